/*
 * Carries one Tencent OAuth 2 sign-in: the app id and secret, the redirect address, the authorize
 * code, and the token fields that OAuthV2Client.accessToken fills in. The fields are
 * package-private so OAuthV2Client reads and writes them directly. getTokenParams turns the client
 * id, access token and openid into the parameters QHttpClient adds to API calls.
 */
package cn.obrodex.util.tencentbind;

import cn.obrodex.util.tencentbind.util.QArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Tencent Weibo's OAuth 2 credentials: the app's, the authorize code and the access token.
 */
public class OAuthV2 extends OAuth {

	/**
	 * redirectUri has no setter; only the one-argument constructor sets it.
	 */
	String redirectUri;
	String clientId;
	String clientSecret;
	String authorizeCode;
	String openid;
	String openkey;
	String accessToken;
	/** 有效期（秒） */
	String expiresIn;

	public OAuthV2() {
	}

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	@Override
	public List<NameValuePair> getTokenParams() {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("oauth_consumer_key", clientId));
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("openid", openid));
		// Sent with every signed call alongside the three credentials; openkey and clientSecret
		// never go into these parameters.
		params.add(new BasicNameValuePair("oauth_version", "2.a"));
		return params;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setAuthorizeCode(String authorizeCode) {
		this.authorizeCode = authorizeCode;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
