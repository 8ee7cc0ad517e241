/* Stand-in for Sina Weibo's Android SDK (no registry serves it): only the members this app calls. */
package com.weibo.sdk.android;

/**
 * An access token and the time, in milliseconds, at which it expires.
 */
public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** expiresIn is the token's lifetime in seconds, counted from now. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (expiresIn != null) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	/** A token is there and it has not expired yet. */
	public boolean isSessionValid() {
		return token != null && token.length() > 0
				&& System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
