/*
 * Shows one binding row for each of two account types, read from the stored user list: weiboType 1
 * is the Sina row and weiboType 2 the Tencent row. A bound row shows the shortened user name and a
 * logout image button, and its own click listener is removed. An unbound row keeps the listener,
 * so a tap starts binding. Sina binding goes through SinaWeiboHelper.authorize and then
 * MemberHelper, which is handed `runner`. Tencent binding opens WeiboOauthActivity with request
 * code 110. Both completion paths use comeFrom to pick between rebuilding the rows and finishing
 * with RESULT_OK. logout deletes a binding through the service and calls initList again, so
 * initList has to cope with being called several times.
 */
package cn.obrodex.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cybbx.R;
import cn.obrodex.dataaccess.bean.UserBean;
import cn.obrodex.service.more.OauthServiceimpl;
import cn.obrodex.util.Constants;
import cn.obrodex.util.sinaweibo.MemberHelper;
import cn.obrodex.util.sinaweibo.SinaWeiboHelper;

import java.util.List;

public class WeiboBindActivity extends Activity {

	private TextView sinaNick;
	private TextView tencentNick;
	private RelativeLayout sinaBindItemLayout;
	private RelativeLayout tencentBindItemLayout;
	/**
	 * Set to true by initList when an account of that type is found, and set back to false by
	 * logout. initList reads them to decide whether the row listens for taps.
	 */
	private boolean sinaBind;
	private boolean tencentBind;
	/**
	 * Created once in onCreate and only attached or detached after that, so initList can tell
	 * whether one is already attached by looking up its fixed id.
	 */
	private ImageView sinaLogoutButton;
	private ImageView tencentLogoutButton;
	/**
	 * Also the ids given to the logout buttons in initList, because onClick dispatches on the view
	 * id.
	 */
	private final int SINA_LOGOUT = 1;
	private final int TENCENT_LOGOUT = 2;
	private ImageView backBtn;

	private OauthServiceimpl oauthServiceimpl;

	// 0：绑定成功后刷新列表；1：绑定成功后返回 RESULT_OK 并关闭页面
	private int comeFrom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.weibo_bind_index);
		// Defaults to 0 when the extra is absent, so the rows are refreshed after binding.
		comeFrom = getIntent().getIntExtra("comeFrom", 0);

		sinaNick = findViewById(R.id.sina_weibo_item_textview);
		tencentNick = findViewById(R.id.tencent_weibo_item_textview);
		sinaNick.setText(getResources().getString(R.string.sina_weibo));
		tencentNick.setText(getResources().getString(R.string.tencent_weibo));

		sinaBindItemLayout = findViewById(R.id.sina_bind_item);
		tencentBindItemLayout = findViewById(R.id.tencent_bind_item);
		backBtn = findViewById(R.id.top_return_Button);
		backBtn.setOnClickListener(onClickListener);
		sinaBind = false;
		tencentBind = false;
		// Built in code rather than from the layout, so initList gives them their ids, layout
		// params and background.
		sinaLogoutButton = new ImageView(this);
		tencentLogoutButton = new ImageView(this);
		oauthServiceimpl = new OauthServiceimpl(this);
		initList();
	}

	/**
	 * Each call also plays the slide-in transition before returning this activity.
	 */
	public Activity getActivity() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		return this;
	}

	private void initList() {
		List<UserBean> userBeanList = oauthServiceimpl.getUserList();
		if (userBeanList.size() > 0) {
			// Milliseconds compared with getAddTime for the Tencent expiry check below.
			int currentTime = (int) System.currentTimeMillis();
			for (int i = 0; i < userBeanList.size(); i++) {
				UserBean userBean = userBeanList.get(i);
				if (userBean.getWeiboType() == 1) {
					// A view with id SINA_LOGOUT under the row means the button is already attached.
					// Adding it again would throw, since it already has a parent.
					if (sinaBindItemLayout.findViewById(SINA_LOGOUT) == null) {
						// Names longer than six characters are cut to the first six plus "...", so
						// "abcdefgh" is shown as "abcdef...".
						if (userBean.getWeiboUserName().length() > 6) {
							sinaNick.setText(userBean.getWeiboUserName()
									.substring(0, 6)
									+ "...");
						} else {
							sinaNick.setText(userBean.getWeiboUserName());
						}
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Puts the button at the right edge of the row, 10 px below the top.
						lp.setMargins(0, 10, 0, 0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						sinaLogoutButton.setLayoutParams(lp);
						sinaLogoutButton
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.logout_default));
						sinaLogoutButton.setId(SINA_LOGOUT);
						sinaBindItemLayout.addView(sinaLogoutButton);
						sinaLogoutButton.setOnClickListener(onClickListener);
					}
					sinaBind = true;
				}
				if (userBean.getWeiboType() == 2) {
					// Elapsed seconds are compared with expiresIn. Added 7,300,000 ms ago gives
					// 7300 s, which is past an expiresIn of 7200, so the binding is logged out
					// with no toast and the loop stops.
					if ((currentTime - userBean.getAddTime()) / 1000L > userBean
							.getExpiresIn()) {
						logout(userBean.getWeiboType(), false);
						break;
					}
					if (tencentBindItemLayout.findViewById(TENCENT_LOGOUT) == null) {
						if (userBean.getWeiboUserName().length() > 6) {
							tencentNick.setText(userBean.getWeiboUserName()
									.substring(0, 6)
									+ "...");
						} else {
							tencentNick.setText(userBean.getWeiboUserName());
						}
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 10, 0, 0);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						tencentLogoutButton.setLayoutParams(lp);
						tencentLogoutButton
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.logout_default));
						tencentLogoutButton.setId(TENCENT_LOGOUT);
						tencentBindItemLayout.addView(tencentLogoutButton);
						tencentLogoutButton.setOnClickListener(onClickListener);
					}
					tencentBind = true;
				}
			}
		}

		// A bound row gets no listener, so a tap on it does nothing and only its logout button
		// responds.
		if (!sinaBind) {
			sinaBindItemLayout.setOnClickListener(onClickListener);
		} else {
			sinaBindItemLayout.setOnClickListener(null);
		}

		if (!tencentBind) {
			tencentBindItemLayout.setOnClickListener(onClickListener);
		} else {
			tencentBindItemLayout.setOnClickListener(null);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_return_Button:
				setResult(RESULT_CANCELED, null);
				finish();
				break;

			case R.id.sina_bind_item:
				// Blocks repeated taps while authorization is pending; it is enabled again on
				// error or by the Sina logout button.
				findViewById(R.id.sina_bind_item).setClickable(false);
				// Drops the cached helper and clears the new one, so authorization starts from an
				// empty state.
				SinaWeiboHelper.destroyInstance();
				SinaWeiboHelper.getInstance(WeiboBindActivity.this).clear();
				SinaWeiboHelper.getInstance(WeiboBindActivity.this).authorize(
						new SinaWeiboHelper.OAuthListener() {

							@Override
							public void onError(String message) {
								Toast.makeText(WeiboBindActivity.this,
										"授权失败：" + message, Toast.LENGTH_LONG)
										.show();
								Log.e("MemberLoginActivity", "授权失败！！"
										+ message);
								findViewById(R.id.sina_bind_item).setClickable(
										true);
							}

							@Override
							public void onComplete(SinaWeiboHelper.Info info) {
								// On success, registration is passed to MemberHelper together with
								// `runner`, which applies the comeFrom choice.
								MemberHelper helper = new MemberHelper(
										WeiboBindActivity.this, runner);
								helper.registerForNewMember();
							}
						});

				break;

			case R.id.tencent_bind_item:
				Intent intent = new Intent(WeiboBindActivity.this,
						WeiboOauthActivity.class);
				intent.putExtra("title", WeiboBindActivity.this.getResources()
						.getString(R.string.tencent_weibo));
				intent.putExtra("type", "tencent");
				// Request code 110 is the one onActivityResult checks before acting on a Tencent
				// result.
				startActivityForResult(intent, 110);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			case SINA_LOGOUT:
				// Undoes the setClickable(false) done when Sina binding started.
				findViewById(R.id.sina_bind_item).setClickable(true);
				logout(1, true);
				break;

			case TENCENT_LOGOUT:
				logout(2, true);
				break;
			default:
				break;
			}
		}

	};

	private void logout(int userType, boolean showtip) {

		// Only a service result of 1 changes the UI. Any other value leaves the rows, flags and
		// toasts as they are.
		int result = oauthServiceimpl.logout(userType);
		if (result == 1) {
			if (userType == 1) {
				// A userType of 1 also clears the helper and the shared Sina user info. Any other
				// userType is handled as Tencent.
				SinaWeiboHelper.getInstance(this).clear();
				Constants.SINA_USER_INFO = null;
				sinaLogoutButton.setOnClickListener(null);
				sinaBindItemLayout.removeView(sinaLogoutButton);
				sinaBind = false;
				sinaNick.setText(getResources().getString(R.string.sina_weibo));
			} else {
				Constants.TENCENT_USER_INFO = null;
				tencentLogoutButton.setOnClickListener(null);
				tencentBindItemLayout.removeView(tencentLogoutButton);
				tencentBind = false;
				tencentNick.setText(getResources().getString(
						R.string.tencent_weibo));
			}
			if (showtip) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.weibo_logout),
						Toast.LENGTH_LONG).show();
			}
			// Rebuilding the rows puts back the tap-to-bind listener on the row just logged out.
			initList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 32973：新浪微博 SSO 授权的请求码
		if (requestCode == SinaWeiboHelper.DEFAULT_AUTH_ACTIVITY_CODE) {
			SinaWeiboHelper.getInstance(this).authorizeCallback(requestCode,
					resultCode, data);
		}else {
			// Apart from the Sina SSO code, only request 110 with RESULT_OK is acted on. A
			// cancelled Tencent bind leaves the page unchanged.
			if (requestCode == 110 && resultCode == RESULT_OK) {
				switch (comeFrom) {
				case 0:
					Log.d("WeiboBindActivity", "initList");
					initList();
					break;
				case 1:
					setResult(RESULT_OK, null);
					finish();
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Applies the same comeFrom choice as the request-110 branch of onActivityResult, for the Sina
	 * path.
	 */
	Runnable runner = new Runnable() {

		@Override
		public void run() {
			switch (comeFrom) {
			case 0:
				Log.d("WeiboBindActivity", "initList");

				initList();
				break;
			case 1:
				setResult(RESULT_OK, null);
				finish();
				break;
			default:
				break;
			}

		}
	};

}
