/* Stand-in for Sina Weibo's Android SDK (no registry serves it): only the members this app calls. */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

/**
 * Sign-in through the Weibo client: starts the client's sign-in screen for a result, and reads
 * the result that the activity hands back to authorizeCallBack.
 */
public class SsoHandler {
	public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32973;
	public static final String ACTION_AUTHORIZE = "com.weibo.sdk.android.sso.AUTHORIZE";

	private Activity activity;
	private Weibo weibo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent(ACTION_AUTHORIZE);
		intent.putExtra("appKey", weibo.appKey);
		intent.putExtra("redirectUri", weibo.redirectUrl);
		// Always starts the client's screen in this stub; the SDK's handler first binds the Weibo
		// client's sign-in service and falls back to web sign-in when that fails.
		activity.startActivityForResult(intent, DEFAULT_AUTH_ACTIVITY_CODE);
	}

	/**
	 * RESULT_OK carries access_token and expires_in, or an error; RESULT_CANCELED is a cancel.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTH_ACTIVITY_CODE) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			String error = data.getStringExtra("error");
			if (error == null) {
				listener.onComplete(data.getExtras());
			} else {
				listener.onWeiboException(new WeiboException(error,
						data.getIntExtra("error_code", 0)));
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		}
	}
}
