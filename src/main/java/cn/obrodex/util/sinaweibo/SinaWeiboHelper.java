/*
 * Wraps the Sina Weibo SDK in one process-wide instance. authorize runs SSO login, keeps the
 * token, then chains two API calls (account uid, then user profile) before reporting to an
 * OAuthListener. The token and user info persist through AccessTokenKeeper, and the update methods
 * post only while the stored token is still valid. Results and errors both reach the listener on
 * the activity's UI thread, where the progress dialog opened after SSO success is dismissed. The
 * hosting activity must pass its activity results to authorizeCallback so the SSO handler can
 * finish.
 */
package cn.obrodex.util.sinaweibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.obrodex.util.Constants;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboHelper {
	
	public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32973;
	/**
	 * Tell UserRequestListener which step of the authorization chain a response belongs to.
	 */
	private static final int TYPE_UID = 1;
	private static final int TYPE_INFO = 2;
	
	private Weibo mWeibo;
	private Oauth2AccessToken sinaAccessToken;
	private SsoHandler mSsoHandler;
	/**
	 * Set by each authorize call; handleComplete and handleError call it, so authorize must run
	 * before either.
	 */
	private OAuthListener listener; 
	
	private static SinaWeiboHelper sinaWeiboHelper;
	private Activity act;
	
	ProgressDialog dialog;
	/**
	 * Written on the SDK callback and read in onCancel, both within one authorize attempt.
	 */
	boolean ssoCompleted = false;

	private SinaWeiboHelper(Activity act) {
		this.act = act;
		mWeibo = Weibo.getInstance(Constants.SINA_WEIBO_APP_KEY,
				Constants.SINA_WEIBO_REDIRECT_URI);
		mSsoHandler = new SsoHandler(act, mWeibo); 
	}
	
	/**
	 * 获取一个实例
	 * @return
	 */
	public static SinaWeiboHelper getInstance(Activity act) {
		// Only the first call's Activity is kept; later calls with another activity still get the
		// instance bound to the first one until destroyInstance runs.
		if (sinaWeiboHelper == null) {
			sinaWeiboHelper = new SinaWeiboHelper(act);
		}
		return sinaWeiboHelper;
	}
	
	/**
	 * 销毁一个实例
	 */
	public static void destroyInstance() {
		// The next getInstance then builds a new Weibo handle and SSO handler around its activity.
		sinaWeiboHelper = null;
	}
	
	/**
	 * 上传图片并发表
	 * @param statuses
	 * @param file
	 * @param lat
	 * @param lon
	 * @param listener
	 */
	public void update(String statuses, String file, String lat, String lon, RequestListener listener) { 
		// Validity is checked against the stored token, and the upload uses that same stored
		// token.
		if(isAccessTokenValid()){
			StatusesAPI api = new StatusesAPI(readAccessToken());
			api.upload(statuses, file, lat, lon, listener);
		} else{
			Toast.makeText(act, "您还没授权登陆新浪微博或者授权已过期。", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 发表微博
	 * @param statuses
	 * @param lat
	 * @param lon
	 * @param listener
	 */
	public void update(String statuses, String lat, String lon, RequestListener listener) { 
		if(isAccessTokenValid()){
			StatusesAPI api = new StatusesAPI(readAccessToken());
			api.update(statuses, lat, lon, listener);
		} else{
			Toast.makeText(act, "您还没授权登陆新浪微博或者授权已过期。", Toast.LENGTH_LONG).show();
		}
	} 
	
	/**
	 * 判断Token是否可以用，true为可用
	 * @return
	 */
	public boolean isAccessTokenValid() {
		// Reads storage on every call rather than the sinaAccessToken field, so a token kept in an
		// earlier session still counts.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(act);
		return accessToken.isSessionValid();
	}
	
	/**
	 * 读取缓存的用户信息
	 * @return
	 */
	public Info readInfo() {
		return AccessTokenKeeper.readInfo(act);
	}
	
	/**
	 * 清除缓存
	 */
	public void clear() {
		AccessTokenKeeper.clear(act);
	}
	
	/**
	 * 读取Oauth2AccessToken
	 * @return
	 */
	public Oauth2AccessToken readAccessToken() {
		return AccessTokenKeeper.readAccessToken(act);
	}
	
	public void authorize(OAuthListener listener) {
		this.listener = listener;
		// A valid stored token skips login entirely: cached info is reported at once with no
		// network call.
		if(readAccessToken().isSessionValid()){
			handleComplete(readInfo());
		}else{
			// Removes any expired token and old info before starting a fresh login.
			clear();
			// ssoCompleted marks that SSO returned a token, so a later onCancel is not reported as
			// a failure.
			ssoCompleted = false;
			mSsoHandler.authorize(new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException e) {
					handleError(e.getMessage());
				}
				
				@Override
				public void onError(WeiboDialogError e) {
					handleError(e.getMessage());
				}
				
				@Override
				public void onComplete(Bundle values) {
					ssoCompleted = true;
					Log.e("mSsoHandler.authorize", "mSsoHandler.authorize");
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Built inside runOnUiThread because onComplete may be called off the
							// UI thread.
							dialog = new ProgressDialog(act);
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dialog.setIndeterminate(true);
							dialog.setMessage("授权成功，正在为您联系新浪微博。");
							dialog.setCancelable(false);
							dialog.show();
						}
					});
					String token = values.getString("access_token");
					String expires_in = values.getString("expires_in");
					// Built from the two strings in the SSO result bundle; a missing or expired
					// value makes isSessionValid false and leads to the error branch.
					sinaAccessToken = new Oauth2AccessToken(token, expires_in);
					if (sinaAccessToken.isSessionValid()) {
						Log.e("sinaAccessToken.isSessionValid()", "sinaAccessToken.isSessionValid()");
						// Kept before the user lookup; if a later step fails, handleError clears
						// it again.
						AccessTokenKeeper.keepAccessToken(act, sinaAccessToken);
						AccountAPI accountAPI = new AccountAPI(sinaAccessToken);
						// Starts the chain: the uid response goes to the TYPE_UID branch, which
						// calls users/show, whose response goes to the TYPE_INFO branch.
						accountAPI.getUid(new UserRequestListener(TYPE_UID));
					} else {
						handleError("授权无效");
					}
				}
				
				@Override
				public void onCancel() {
					// 授权未完成时取消，通知失败并关闭进度框
					if(!ssoCompleted){
						handleError("用户取消授权");
					}
					Log.e("authorize onCancel", "authorize onCancel");
				}
			});
		}
	}

	/**
	 * OAuth回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data){
		/* SSO Callback */
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}
	
	protected void handleComplete(final Info info){
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(info);
				dismissDialog();
			}
		});
	}
	
	protected void handleError(final String message){
		// Clearing here means a failure at any step leaves no partial token or info in storage.
		clear();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onError(message);
				dismissDialog();
			}
		});
	}
	
	private void dismissDialog(){
		// The dialog is null on the cached-token path and on errors raised before SSO success,
		// hence the check.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	private class UserRequestListener implements RequestListener {
		private int type;
		
		public UserRequestListener(int type){
			this.type = type;
		}
		
		@Override
		public void onComplete(String response) {
			switch (type) {
			case TYPE_UID:
				try {
					JSONObject jObject = new JSONObject(response);
				    // optLong yields 0 when "uid" is absent, and the profile request is then sent
				    // with uid 0.
				    long uid = jObject.optLong("uid");
				    UsersAPI usersAPI = new UsersAPI(sinaAccessToken);
					usersAPI.show(uid, new UserRequestListener(TYPE_INFO));
				} catch (JSONException e) {
					e.printStackTrace();
					handleError(e.getMessage());
				}
				break;
			case TYPE_INFO:
				try {
					JSONObject jObject = new JSONObject(response);
					String name = jObject.optString("screen_name");
					String img_url = jObject.optString("profile_image_url");
					// Read with optString, so a numeric id arrives as its decimal text and a
					// missing one as an empty string.
					String uid = jObject.optString("id");
					Info info = new Info(uid,name, img_url);
					// Persisted so that readInfo, and MemberHelper through it, can use the profile
					// after this callback.
					AccessTokenKeeper.writeInfo(act, info);
					handleComplete(info);
				} catch (JSONException e) {
					e.printStackTrace();
					handleError(e.getMessage());
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(WeiboException e) {
			handleError(e.getMessage());
		}
		
		@Override
		public void onIOException(IOException e) {
			handleError(e.getMessage());
		}
	}

	public static interface OAuthListener {
		public void onComplete(Info info);
		public void onError(String error);
	}
	
	public static class Info {
		public String uid;
		public String name;
		public String img_url;
		
		public Info(String uid, String name, String img_url) {
			this.uid = uid;
			this.name = name;
			this.img_url = img_url;
		}
	}
	
	

}
