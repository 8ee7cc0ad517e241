/* Stand-in for Sina Weibo's Android SDK (no registry serves it): only the members this app calls. */
package com.weibo.sdk.android;

/**
 * The app's key and redirect URL, which the sign-in hands to the Weibo client.
 */
public class Weibo {
	private static Weibo instance;
	public String appKey;
	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
