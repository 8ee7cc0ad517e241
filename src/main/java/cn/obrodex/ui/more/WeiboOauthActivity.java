/*
 * Runs a web OAuth login inside a WebView for the account type named by the "type" extra, either
 * "sina" or "tencent". For "sina", the page is the implicit-token authorize URL, and the redirect
 * is parsed in sinahandleRedirectUrl and reported to the WeiboAuthListener held by the application
 * object. For "tencent", handleRedirectUrl trades the returned code for a token through
 * OAuthV2Client and fetches the user's name and avatar. It then fills the service's request bean
 * and sends it through NetDataLoader; the callback judges the result from the shared Constants
 * user info. AppWebViewClient detects both redirects against the same SINA_WEIBO_REDIRECT_URI
 * constant. The shared flags hasLoading and bindSucc track whether the loading overlay is attached
 * and stop redirect handling after a success.
 */
package cn.obrodex.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cybbx.R;
import cn.obrodex.AppStormInfoApplication;
import cn.obrodex.protocol.request.ReqBodyOauthBean;
import cn.obrodex.protocol.respond.RspBodyWeiboBean;
import cn.obrodex.service.BaseService;
import cn.obrodex.service.more.OauthServiceimpl;
import cn.obrodex.util.Constants;
import cn.obrodex.util.NetDataLoader;
import cn.obrodex.util.sinaweibo.SinaWeiboHelper;
import cn.obrodex.util.tencentbind.OAuthV2;
import cn.obrodex.util.tencentbind.OAuthV2Client;
import cn.yunlai.component.LoadingUI;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.util.Utility;

import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 微博绑定页面
 * 
 */
public class WeiboOauthActivity extends Activity {

	/**
	 * Base address; onCreate appends the URL-encoded parameters as the query string.
	 */
	public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://open.weibo.cn/oauth2/authorize";

	private final String TAG = "WeiboOauthActivity";

	private OAuthV2 oAuth;

	private WebView webview;
	private ImageView backBtn;
	private NetDataLoader netDataLoader;

	private String url;
	private TextView titleTextView;

	private String type;

	// 微博数据
	private RspBodyWeiboBean rspBodyWeiboBean;
	private String weiboUserName;
	private String profileImage;
	private int expiresIn;
	private String uid;
	private String oauthToken;
	private String oauthTokenSecret;
	private LoadingUI loadingUI;
	private RelativeLayout webviewLayout;
	private RelativeLayout.LayoutParams pbLP;

	/**
	 * 1 while loadingUI is attached to webviewLayout. Adds and removes check it and flip it, so
	 * the overlay is never added twice.
	 */
	private int hasLoading; // 是否正在进行加载数据
	/**
	 * Set to 1 after a Sina success or a successful server reply. Redirect handling only runs
	 * while it is 0.
	 */
	private int bindSucc; // 是否绑定成功
	public static final String KEY_TOKEN = "access_token";
	public static final String KEY_EXPIRES = "expires_in";
	public static final String KEY_REFRESHTOKEN = "refresh_token";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {
			setContentView(R.layout.weibo_oauth);
			netDataLoader = new NetDataLoader();
			Intent intent = getIntent();
			type = intent.getStringExtra("type").trim();
			String title = intent.getStringExtra("title").trim();

			oauthTokenSecret = "";
			weiboUserName = "";
			profileImage = "";
			uid = "";
			bindSucc = 0;
			titleTextView = findViewById(R.id.webview_title_TextView);
			titleTextView.setText(title);
			webview = findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			webview.requestFocus();

			webviewLayout = findViewById(R.id.webview_relativelayout);
			loadingUI = new LoadingUI(this, getResources().getString(
					R.string.loading_tip));
			pbLP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			pbLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			webviewLayout.addView(loadingUI, pbLP);
			// The overlay is shown before the first page loads, and onPageFinished removes it.
			hasLoading = 1;

			if (type.equals("sina")) {
				WeiboParameters params = new WeiboParameters();

				params.add("client_id", Constants.SINA_WEIBO_APP_KEY);
				// With the "token" response type, the token comes back in the redirect itself and
				// no code exchange is needed.
				params.add("response_type", "token");
				params.add("redirect_uri", Constants.SINA_WEIBO_REDIRECT_URI);
				params.add("display", "mobile");
				Oauth2AccessToken accessToken = SinaWeiboHelper.getInstance(
						this).readAccessToken();
				// A stored token that is still valid is sent along with the request.
				if (accessToken != null && accessToken.isSessionValid()) {
					params.add("access_token", accessToken.getToken());
				}
				final String url = URL_OAUTH2_ACCESS_AUTHORIZE + "?"
						+ Utility.encodeUrl(params);
				// Clears the WebView cookies so the login page does not reuse an earlier web
				// session.
				CookieSyncManager.createInstance(this).sync();
				CookieManager.getInstance().removeAllCookie();
				webview.setWebViewClient(new AppWebViewClient());
				webview.loadUrl(url);
			} else if (type.equals("tencent")) {
				// Tencent uses the same redirect URI constant as Sina, which is why a single
				// prefix check detects both redirects.
				oAuth = new OAuthV2(Constants.SINA_WEIBO_REDIRECT_URI);
				oAuth.setClientId(Constants.TENCENT_WEIBO_APP_KEY);
				oAuth.setClientSecret(Constants.TENCENT_WEIBO_APP_SECRET);

				url = OAuthV2Client.generateAuthorizationURL(oAuth);
				webview.loadUrl(url);
				webview.setWebViewClient(new AppWebViewClient());
			}

			backBtn = findViewById(R.id.brwoser_top_back_button);
			backBtn.setOnClickListener(onClickListener);
		} catch (Exception e) {
			Log.e("yunlai", e.getMessage());
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.brwoser_top_back_button:
				setResult(RESULT_CANCELED, null);
				finish();
				break;
			}
		}
	};

	private class AppWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e("AppWebViewClient", "onReceivedError");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("AppWebViewClient", "shouldOverrideUrlLoading:" + url);
			boolean override = true;
			// sms: links open the messaging app with the number taken from the link. override
			// stays true, so the WebView does not load them.
			if (url.startsWith("sms:")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("address", url.replace("sms:", ""));
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);

			} else if (type.equals("sina")
					&& url.startsWith(Constants.SINA_WEIBO_REDIRECT_URI)
					&& bindSucc == 0) {
				// 新浪的回调地址交给 onPageStarted 处理
				override = super.shouldOverrideUrlLoading(view, url);
			} else {
				// For Tencent, the redirect is handled here and true is returned, so the WebView
				// does not load the redirect target.
				try {
					if (url.startsWith(Constants.SINA_WEIBO_REDIRECT_URI)) {
						if (bindSucc == 0) {
							handleRedirectUrl(view, url);
						}
					}
				} catch (Exception e) {
					Log.e("yunlai", e.getMessage());
				}
			}

			return override;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("AppWebViewClient", "onPageFinished:" + url);
			super.onPageFinished(view, url);

			// The overlay is removed only when it is attached, and the flag is cleared so the next
			// page start adds it again.
			if (hasLoading == 1) {
				webviewLayout.removeView(loadingUI);
				hasLoading = 0;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("AppWebViewClient", "onPageStarted:" + url);
			if (hasLoading == 0) {
				webviewLayout.addView(loadingUI, pbLP);
				hasLoading = 1;
			}
			// The Sina redirect is parsed, and then loading stops so the redirect page itself is
			// never shown.
			if (type.equals("sina")
					&& url.startsWith(Constants.SINA_WEIBO_REDIRECT_URI)
					&& bindSucc == 0) {
				Log.e("AppWebViewClient", "before sinahandleRedirectURL");
				sinahandleRedirectUrl(view, url);
				view.stopLoading();
			} else {
				// For other types, a redirect reaching a page start is also stopped and sent to
				// handleRedirectUrl.
				if (url.startsWith(Constants.SINA_WEIBO_REDIRECT_URI)) {
					view.stopLoading();
					handleRedirectUrl(view, url);
				}
				super.onPageStarted(view, url, favicon);
			}

		}
	}

	private void sinahandleRedirectUrl(WebView view, String url) {
		Log.e("sinahandleRedirectUrl", "sinahandleRedirectUrl");
		Bundle values = Utility.parseUrl(url);

		String error = values.getString("error");
		String error_code = values.getString("error_code");
		AppStormInfoApplication application = (AppStormInfoApplication) getApplication();
		// The listener lives on the application object. When it is null, nothing is reported and
		// the page stays open.
		WeiboAuthListener mListener = application.listener;

		if (mListener != null) {
			// No error and no error_code means success. bindSucc is set first so that later
			// redirect callbacks skip Sina handling.
			if (error == null && error_code == null) {
				bindSucc = 1;
				mListener.onComplete(values);
			} else if ("access_denied".equals(error)) {
				// 用户或授权服务器拒绝授予数据访问权限
				Log.e("sina oauth", "用户或授权服务器拒绝授予数据访问权限");
				mListener.onCancel();
			} else {
				// A missing error_code is reported as code 0. Otherwise it is parsed, so "21330"
				// becomes 21330.
				if (error_code == null) {
					mListener.onWeiboException(new WeiboException(error, 0));
				} else {
					mListener.onWeiboException(new WeiboException(error,
							Integer.parseInt(error_code)));
				}
			}
			finish();

		}
	}

	/*
	 * 处理URL重定向
	 */
	private void handleRedirectUrl(WebView view, String url) {
		try {
			rspBodyWeiboBean = new RspBodyWeiboBean();
			URL u = new URL(url);
			// Parameters from the query and the fragment are merged. putAll overwrites, so a
			// fragment value wins when a key appears in both.
			Bundle b = decodeUrl(u.getQuery());
			b.putAll(decodeUrl(u.getRef()));
			String error = b.getString("error");
			String checkType = b.getString("checkType");

			// && binds tighter than ||, so either error=access_denied or checkType=error counts as
			// failure.
			if (error != null && error.equals("access_denied")
					|| checkType != null && checkType.equals("error")) {
				removeLoading();
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.weibo_bind_fail),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				OauthServiceimpl oauthServiceimpl = new OauthServiceimpl(this);
				ReqBodyOauthBean reqBodyOauthBean = oauthServiceimpl
						.getReqBodyOauthBean();
				reqBodyOauthBean.setSite_id(Constants.SITE_ID);
				// A missing code becomes "".
				String code = b.getString("code") != null ? b.getString("code")
						: "";

				if (!type.equals("sina")) { // 腾讯
					if (type.equals("tencent")) {
						if (code != "") {
							String openId = b.getString("openid") != null ? b
									.getString("openid") : "";
							String openKey = b.getString("openkey") != null ? b
									.getString("openkey") : "";
							oAuth.setAuthorizeCode(code);
							oAuth.setOpenid(openId);
							oAuth.setOpenkey(openKey);
							if (OAuthV2Client.accessToken(oAuth)) {
								oauthToken = oAuth.getAccessToken();
								// expires_in must parse as an integer; otherwise the outer catch
								// reports the failure and no request is sent.
								expiresIn = Integer.parseInt(oAuth
										.getExpiresIn());

								String userinfostr = OAuthV2Client
										.getUserInfo(oAuth);

								// A null or empty user-info reply ends the page with a failure
								// toast before any bean field is set.
								if (userinfostr == null
										|| userinfostr.length() == 0) {
									removeLoading();
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.weibo_bind_fail),
											Toast.LENGTH_LONG).show();
									finish();
									return;
								}

								JSONObject userinfoJsonObject = new JSONObject(
										userinfostr);
								weiboUserName = userinfoJsonObject.optJSONObject(
										"data")
										.optString("name");
								// The avatar address is the "head" value with "/100" appended, so
								// a value h becomes h/100.
								profileImage = userinfoJsonObject.optJSONObject(
										"data")
										.optString("head")
										+ "/100";
								reqBodyOauthBean.setWeibo_type("tencent");
								reqBodyOauthBean
										.setWeibo_user_name(weiboUserName);
								reqBodyOauthBean.setProfile_image(profileImage);
								reqBodyOauthBean.setOauth_token(oauthToken);
								reqBodyOauthBean
										.setOauth_token_secret(oauthTokenSecret);

								// The openid from the redirect is stored as the user id.
								reqBodyOauthBean.setWeibo_user_id(openId);

								reqBodyOauthBean.setExpires_in(expiresIn);
							}
						}

					}
				}
				// No code, or no token for it: the catch below reports the failure, and no request
				// is sent.
				if (type.equals("tencent") && reqBodyOauthBean.getOauth_token() == null) {
					throw new IllegalStateException("no Tencent access token");
				}

				// The reply is judged by whether the shared user info for this type is still null,
				// which counts as failure.
				NetDataLoader.DataCallback dataCallback = new NetDataLoader.DataCallback() {

					@Override
					public void dataLoaded(BaseService rspBeans) {
						try {
							// 如果没有添加成功
							if ((type.equals("sina") && null == Constants.SINA_USER_INFO)
									|| type.equals("tencent")
									&& null == Constants.TENCENT_USER_INFO) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.weibo_bind_fail),
										Toast.LENGTH_LONG).show();

								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.weibo_bind_succ),
										Toast.LENGTH_LONG).show();
								bindSucc = 1;
								Log.d(TAG, "done successful");
								setResult(RESULT_OK, null);
								finish();
							}
						} catch (Exception e) {
							Log.e("yunlai", e.getMessage());
						}
					}

				};

				// The request is sent with the oauth service and flag 0, and the overlay is taken
				// off right after.
				netDataLoader.loadData(oauthServiceimpl, dataCallback, 0);
				webviewLayout.removeView(loadingUI);
			}
		} catch (Exception e1) {
			Log.e("yunlai", e1.getMessage());
			removeLoading();
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.weibo_bind_fail),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void removeLoading() {
		if (hasLoading == 1) {
			webviewLayout.removeView(loadingUI);
			hasLoading = 0;
		}
	}

	/**
	 * Splits on "&" and then on "=", and URL-decodes each key and value. For example, "a=1&b"
	 * gives a→"1" and b→"". A null input returns an empty Bundle.
	 */
	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				if (v.length > 1) {
					params.putString(URLDecoder.decode(v[0]),
							URLDecoder.decode(v[1]));
				} else {
					params.putString(URLDecoder.decode(v[0]), "");
				}
			}
		}
		return params;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
