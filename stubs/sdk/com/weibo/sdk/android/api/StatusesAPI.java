/* Stand-in for Sina Weibo's Android SDK (no registry serves it): only the members this app calls. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Posts a text status at the given place. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		request("/statuses/update.json", params(content, lat, lon), "POST", null, listener);
	}

	/** Posts a text status with the picture file at path file. */
	public void upload(String content, String file, String lat, String lon,
			RequestListener listener) {
		request("/statuses/upload.json", params(content, lat, lon), "POST", file, listener);
	}

	private WeiboParameters params(String content, String lat, String lon) {
		WeiboParameters params = new WeiboParameters();
		params.add("status", content);
		// Adds lat and long even when they are empty or null; the SDK's StatusesAPI leaves out an
		// empty one.
		params.add("lat", lat);
		params.add("long", lon);
		return params;
	}
}
