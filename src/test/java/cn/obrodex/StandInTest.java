/*
 * Base for Robolectric tests that talk to a StubServer started once per test JVM on a free port.
 * Before every test it points the site, Sina API, Sina authorize and Tencent addresses at that
 * server and clears the cached bound users. Subclasses use redirect and sinaSignIn to sign in
 * without a browser, bind to go through OauthServiceimpl end to end, and waitFor to pump the main
 * looper for NetDataLoader callbacks.
 */
package cn.obrodex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import cn.obrodex.dataaccess.bean.UserBean;
import cn.obrodex.protocol.request.ReqBodyOauthBean;
import cn.obrodex.service.more.OauthServiceimpl;
import cn.obrodex.ui.more.WeiboOauthActivity;
import cn.obrodex.util.Constants;
import cn.obrodex.util.sinaweibo.SinaWeiboHelper;
import cn.obrodex.util.tencentbind.OAuthV2;
import cn.obrodex.util.tencentbind.OAuthV2Client;

import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.util.Utility;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** Points every server setting at the stand-in in stubs/server, and signs users in there. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	/**
	 * Static so one server serves every test. Port 0 lets the system pick a free port, so all
	 * addresses come from server.address().
	 */
	private static StubServer server;

	@Before
	public void pointAtStandIn() throws Exception {
		if (server == null) {
			server = new StubServer(0);
		}
		// Reassigned every time because these fields are static and would otherwise keep whatever
		// an earlier test left.
		Constants.SERVER_URL = server.address() + "/site";
		WeiboAPI.API_SERVER = server.address() + "/sina/2";
		WeiboOauthActivity.URL_OAUTH2_ACCESS_AUTHORIZE = server.address() + "/sina/oauth2/authorize";
		OAuthV2Client.SERVER = server.address() + "/tencent";
		// Cleared so an assertion on a bind cannot see an account bound in an earlier test.
		Constants.SINA_USER_INFO = null;
		Constants.TENCENT_USER_INFO = null;
		SinaWeiboHelper.destroyInstance();
	}

	/** Where the sign-in page sends the browser: the page's address with the user's answer. */
	protected static String redirect(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// With redirects not followed, the redirect response itself is read and its Location
		// header returned, or null when the server sends none.
		conn.setInstanceFollowRedirects(false);
		return conn.getHeaderField("Location");
	}

	/** A Sina sign-in at the stand-in: access_token, expires_in and uid. */
	protected static Bundle sinaSignIn(String user, int expiresIn) throws Exception {
		// user names who signs in, and expires_in sets the lifetime the server gives the token,
		// for example 86400 seconds.
		return Utility.parseUrl(redirect(WeiboOauthActivity.URL_OAUTH2_ACCESS_AUTHORIZE
				+ "?redirect_uri=" + Constants.SINA_WEIBO_REDIRECT_URI + "&user=" + user
				+ "&expires_in=" + expiresIn));
	}

	/** Signs the user in at the stand-in and binds the account through OauthServiceimpl. */
	protected static UserBean bind(String type, String user) throws Exception {
		// updateData is called directly on the test thread rather than through NetDataLoader, so
		// the bind has finished when this method returns.
		OauthServiceimpl service = new OauthServiceimpl(RuntimeEnvironment.getApplication());
		ReqBodyOauthBean req = service.getReqBodyOauthBean();
		req.setSite_id(Constants.SITE_ID);
		req.setWeibo_type(type);
		req.setWeibo_user_name(user);
		if (type.equals("sina")) {
			Bundle token = sinaSignIn(user, 86400);
			req.setOauth_token(token.getString("access_token"));
			req.setWeibo_user_id(token.getString("uid"));
		} else {
			// The Tencent flow reuses the Sina redirect address. The server's redirect carries
			// code and openid, and the code is then traded for a token.
			OAuthV2 oAuth = new OAuthV2(Constants.SINA_WEIBO_REDIRECT_URI);
			Bundle code = Utility.parseUrl(redirect(OAuthV2Client.generateAuthorizationURL(oAuth)
					+ "&user=" + user));
			oAuth.setAuthorizeCode(code.getString("code"));
			OAuthV2Client.accessToken(oAuth);
			req.setOauth_token(oAuth.getAccessToken());
			req.setWeibo_user_id(code.getString("openid"));
			req.setExpires_in(Long.parseLong(oAuth.getExpiresIn()));
		}
		service.updateData();
		// Returns the Constants field updateData sets, which stays null when the site refused the
		// bind or the call failed.
		return type.equals("sina") ? Constants.SINA_USER_INFO : Constants.TENCENT_USER_INFO;
	}

	/** Runs the main looper until done holds, as the app's background work posts back to it. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds. Each round idles the main looper so
		// callbacks posted by worker threads get to run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
