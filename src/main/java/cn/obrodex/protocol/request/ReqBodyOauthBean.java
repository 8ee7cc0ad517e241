/*
 * Mutable request body for binding a Weibo account. The caller fills it field by field, and
 * OauthServiceimpl.updateData posts each field as a form parameter of the same name. That is why
 * the field names use underscores. expires_in is a count of seconds kept as a long and sent as its
 * decimal text.
 */
package cn.obrodex.protocol.request;

/**
 * A Weibo account to bind to the site's member, as sent to the site's server.
 */
public class ReqBodyOauthBean {

	/**
	 * Callers put Constants.SITE_ID here, as the bind helper in the tests does.
	 */
	private String site_id;
	/** "sina" 或 "tencent" */
	private String weibo_type;
	private String weibo_user_name;
	private String weibo_user_id;
	private String profile_image;
	/**
	 * For a sign-in through the Tencent flow in the tests, the token from OAuthV2.getAccessToken
	 * goes here. oauth_token_secret is left unset there.
	 */
	private String oauth_token;
	private String oauth_token_secret;
	private long expires_in;

	public String getSite_id() {
		return site_id;
	}

	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}

	public String getWeibo_type() {
		return weibo_type;
	}

	public void setWeibo_type(String weibo_type) {
		this.weibo_type = weibo_type;
	}

	public String getWeibo_user_name() {
		return weibo_user_name;
	}

	public void setWeibo_user_name(String weibo_user_name) {
		this.weibo_user_name = weibo_user_name;
	}

	public String getWeibo_user_id() {
		return weibo_user_id;
	}

	public void setWeibo_user_id(String weibo_user_id) {
		this.weibo_user_id = weibo_user_id;
	}

	public String getProfile_image() {
		return profile_image;
	}

	public void setProfile_image(String profile_image) {
		this.profile_image = profile_image;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}
}
