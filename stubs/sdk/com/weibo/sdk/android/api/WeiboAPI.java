/* Stand-in for Sina Weibo's Android SDK (no registry serves it): only the members this app calls. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * Sends one request to Sina's API on a thread of its own, with the access token, and tells the
 * listener the reply's body: onComplete for a success, onError otherwise, onIOException when the
 * connection fails.
 */
public abstract class WeiboAPI {
	/** Sina's API address; runs and tests here point it at the server stand-in. */
	public static String API_SERVER = "https://api.weibo.com/2";

	protected Oauth2AccessToken accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** A GET unless method is POST; a POST with a picture file is sent as multipart "pic". */
	protected void request(final String path, final WeiboParameters params,
			final String method, final String pic, final RequestListener listener) {
		params.add("access_token", accessToken.getToken());
		new Thread() {
			@Override
			public void run() {
				try {
					String url = API_SERVER + path;
					HttpURLConnection conn = (HttpURLConnection) new URL(
							"GET".equals(method) ? url + "?" + Utility.encodeUrl(params) : url)
							.openConnection();
					if (!"GET".equals(method)) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", pic == null
								? "application/x-www-form-urlencoded"
								: "multipart/form-data; boundary=" + BOUNDARY);
						conn.getOutputStream().write(pic == null
								? Utility.encodeUrl(params).getBytes("UTF-8") : multipart(params, pic));
					}
					int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					String reply = new String(in.readAllBytes(), "UTF-8");
					conn.disconnect();
					if (status == HttpURLConnection.HTTP_OK) {
						listener.onComplete(reply);
					} else {
						listener.onError(new WeiboException(reply, status));
					}
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}

	private static final String BOUNDARY = "weibo-sdk-boundary";

	private static byte[] multipart(WeiboParameters params, String pic) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		File file = new File(pic);
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
				.getBytes("UTF-8"));
		out.write(Files.readAllBytes(file.toPath()));
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
