/*
 * Application subclass whose one public field lets activities share a WeiboAuthListener through
 * the application object.
 */
package cn.obrodex;

import android.app.Application;

import com.weibo.sdk.android.WeiboAuthListener;

public class AppStormInfoApplication extends Application {

	/** 新浪网页授权（WeiboOauthActivity）把结果交给它，由打开该页面的调用方设置 */
	public WeiboAuthListener listener;
}
