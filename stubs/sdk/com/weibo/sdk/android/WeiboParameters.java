/* Stand-in for Sina Weibo's Android SDK (no registry serves it): only the members this app calls. */
package com.weibo.sdk.android;

import java.util.LinkedHashMap;

/** Request parameters, in the order they are added. */
public class WeiboParameters extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public void add(String key, String value) {
		put(key, value);
	}
}
