/*
 * Stores the Sina token and the signed-in user's uid, name and image in one private preferences
 * file, so clear drops both at once. The write methods commit synchronously. The read methods
 * rebuild fresh objects from what is stored, using defaults for missing keys.
 */
package cn.obrodex.util.sinaweibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Sina access token and the signed-in user's Info in the app's preferences.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_weibo";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		// Only the token string and its absolute expiry time are kept, taken as Oauth2AccessToken
		// reports them.
		preferences(context).edit().putString("token", token.getToken())
				.putLong("expiresTime", token.getExpiresTime()).commit();
	}

	/** Never null: with nothing kept, a token that is not valid. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = preferences(context);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		// With nothing stored the token is empty with expiry 0. The logout test expects
		// isSessionValid to report such a token as not valid.
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}

	/** Drops the token and the Info. */
	public static void clear(Context context) {
		preferences(context).edit().clear().commit();
	}

	public static void writeInfo(Context context, SinaWeiboHelper.Info info) {
		preferences(context).edit().putString("uid", info.uid).putString("name", info.name)
				.putString("img_url", info.img_url).commit();
	}

	public static SinaWeiboHelper.Info readInfo(Context context) {
		SharedPreferences pref = preferences(context);
		// Missing keys give an Info whose fields are null, never a null Info.
		return new SinaWeiboHelper.Info(pref.getString("uid", null),
				pref.getString("name", null), pref.getString("img_url", null));
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
