/* Stand-in for Sina Weibo's Android SDK (no registry serves it): only the members this app calls. */
package com.weibo.sdk.android.util;

import android.os.Bundle;

import com.weibo.sdk.android.WeiboParameters;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Utility {

	/** URL-encoded key=value pairs joined by &. */
	public static String encodeUrl(WeiboParameters parameters) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), UTF_8))
					.append('=').append(URLEncoder.encode(e.getValue(), UTF_8));
		}
		return sb.toString();
	}

	/** The decoded values of the URL's query and of its #fragment. */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		try {
			URL u = new URL(url);
			for (String part : new String[] { u.getQuery(), u.getRef() }) {
				for (String pair : part == null ? new String[0] : part.split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2) {
						values.putString(URLDecoder.decode(kv[0], UTF_8),
								URLDecoder.decode(kv[1], UTF_8));
					}
				}
			}
		} catch (MalformedURLException e) {
			// A malformed URL gives a bundle with its message under "error" in this stub, unlike
			// the SDK's parseUrl, which gives an empty bundle.
			values.putString("error", e.getMessage());
		}
		return values;
	}
}
