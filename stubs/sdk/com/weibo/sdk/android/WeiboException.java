/* Stand-in for Sina Weibo's Android SDK (no registry serves it): only the members this app calls. */
package com.weibo.sdk.android;

/** A failed sign-in or API call; an API reply's body is the message. */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * statusCode is dropped in this stub; the SDK's class keeps it for getStatusCode.
	 */
	public WeiboException(String message, int statusCode) {
		super(message);
	}
}
