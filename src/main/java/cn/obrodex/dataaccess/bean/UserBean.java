/*
 * Immutable value object for one bound Weibo account: built once through the constructor and read
 * only through getters. UserDaoimpl stores it one column per field, and OauthServiceimpl builds
 * one after the site server accepts a binding.
 */
package cn.obrodex.dataaccess.bean;

/**
 * One bound Weibo account.
 */
public class UserBean {

	/** 1：新浪微博；2：腾讯微博 */
	private int weiboType;
	private String weiboUserName;
	private String weiboUserId;
	private String oauthToken;
	private String oauthTokenSecret;
	private String profileImage;
	/** 授权有效期（秒） */
	private long expiresIn;
	/** 绑定时的 (int) System.currentTimeMillis() */
	private int addTime;

	/**
	 * Parameters follow the column order of the weibo_user table, because UserDaoimpl.query passes
	 * cursor columns 0 to 7 to this constructor by position. Reordering them means changing the
	 * table, save and query together.
	 */
	public UserBean(int weiboType, String weiboUserName, String weiboUserId,
			String oauthToken, String oauthTokenSecret, String profileImage,
			long expiresIn, int addTime) {
		this.weiboType = weiboType;
		this.weiboUserName = weiboUserName;
		this.weiboUserId = weiboUserId;
		this.oauthToken = oauthToken;
		this.oauthTokenSecret = oauthTokenSecret;
		this.profileImage = profileImage;
		this.expiresIn = expiresIn;
		this.addTime = addTime;
	}

	public int getWeiboType() {
		return weiboType;
	}

	public String getWeiboUserName() {
		return weiboUserName;
	}

	public String getWeiboUserId() {
		return weiboUserId;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public int getAddTime() {
		return addTime;
	}
}
