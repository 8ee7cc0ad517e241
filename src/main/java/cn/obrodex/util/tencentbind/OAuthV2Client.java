/*
 * Drives the Tencent sign-in and posts. generateAuthorizationURL builds the page the user signs in
 * on, and accessToken trades the returned code for a token stored in the OAuthV2. getUserInfo, add
 * and add_pic then call the API with that token attached. All requests go through one shared
 * QHttpClient to the reassignable SERVER base. The API calls send whatever accessToken holds, so
 * they follow a successful accessToken.
 */
package cn.obrodex.util.tencentbind;

import cn.obrodex.util.tencentbind.util.QArrayList;
import cn.obrodex.util.tencentbind.util.QHttpClient;
import cn.obrodex.util.tencentbind.util.RequestAPI;

import org.apache.http.message.BasicNameValuePair;

/**
 * Tencent Weibo's sign-in and the API calls this app makes.
 */
public class OAuthV2Client {

	/** 腾讯开放平台地址；本机运行和测试时指向 stubs/ 里的替身服务器 */
	public static String SERVER = "https://open.t.qq.com";

	/**
	 * One static client shared by every call. QHttpClient keeps no per-request fields, so calls do
	 * not share state through it.
	 */
	private static RequestAPI requestAPI = new QHttpClient();

	/** 授权页地址：client_id、response_type=code 与 redirect_uri */
	public static String generateAuthorizationURL(OAuthV2 oAuth) {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("client_id", oAuth.clientId));
		params.add(new BasicNameValuePair("response_type", "code"));
		params.add(new BasicNameValuePair("redirect_uri", oAuth.redirectUri));
		// Parameters are URL-encoded in insertion order: client_id, then response_type=code, then
		// redirect_uri, after the authorize path.
		return SERVER + "/cgi-bin/oauth2/authorize?" + QHttpClient.encode(params);
	}

	/**
	 * Trades the authorize code for an access token and its expires_in, kept in oAuth; true when
	 * a token came back.
	 */
	public static boolean accessToken(OAuthV2 oAuth) throws Exception {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("client_id", oAuth.clientId));
		params.add(new BasicNameValuePair("client_secret", oAuth.clientSecret));
		params.add(new BasicNameValuePair("redirect_uri", oAuth.redirectUri));
		params.add(new BasicNameValuePair("grant_type", "authorization_code"));
		params.add(new BasicNameValuePair("code", oAuth.authorizeCode));
		// A GET with no OAuth object, because no token exists yet; the app secret and code travel
		// in the query string.
		String reply = requestAPI.getResource(SERVER + "/cgi-bin/oauth2/access_token",
				params, null);
		// Reply pieces are name=value pairs joined by &. For example,
		// access_token=abc&expires_in=3600&x=1 sets accessToken to abc and expiresIn to 3600. A
		// piece like access_token= splits into one element and is skipped, and so is a value
		// containing another =.
		for (String pair : reply.split("&")) {
			String[] kv = pair.split("=");
			if (kv.length == 2 && kv[0].equals("access_token")) {
				oAuth.accessToken = kv[1];
			} else if (kv.length == 2 && kv[0].equals("expires_in")) {
				oAuth.expiresIn = kv[1];
			}
		}
		// Also true when oAuth already held a token, because nothing clears accessToken first.
		return oAuth.accessToken != null;
	}

	/** JSON whose data holds the user's name and head. */
	public static String getUserInfo(OAuthV2 oAuth) throws Exception {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("format", "json"));
		// Passing oAuth makes QHttpClient append the token parameters after format.
		return requestAPI.getResource(SERVER + "/api/user/info", params, oAuth);
	}

	/** 发表一条微博；返回的 ret 为 0 时成功 */
	public static String add(OAuthV2 oAuth, String format, String content,
			String clientip, String jing, String wei) throws Exception {
		// Form-encoded post of the five fields from postParams plus the token parameters.
		return requestAPI.postContent(SERVER + "/api/t/add",
				postParams(format, content, clientip, jing, wei), oAuth);
	}

	/** 发表一条带图片的微博，picPath 为图片文件路径 */
	public static String add_pic(OAuthV2 oAuth, String format, String content,
			String clientip, String jing, String wei, String picPath) throws Exception {
		QArrayList files = new QArrayList();
		// The pair's name becomes the multipart field name, and its value is the path QHttpClient
		// reads the file from.
		files.add(new BasicNameValuePair("pic", picPath));
		return requestAPI.postFile(SERVER + "/api/t/add_pic",
				postParams(format, content, clientip, jing, wei), files, oAuth);
	}

	/**
	 * jing goes out as longitude and wei as latitude, after format, content and clientip.
	 */
	private static QArrayList postParams(String format, String content, String clientip,
			String jing, String wei) {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("format", format));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("clientip", clientip));
		params.add(new BasicNameValuePair("longitude", jing));
		params.add(new BasicNameValuePair("latitude", wei));
		return params;
	}
}
