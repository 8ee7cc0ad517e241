/*
 * Drives WeiboBindActivity and WeiboOauthActivity against the StubServer through Robolectric,
 * checking what the bind screen shows, stores and returns. Each test starts from the launch intent
 * with a comeFrom extra. It binds or signs in through the StandInTest helpers and feeds activity
 * results back by hand. Views with ids 1 and 2 exist only while the Sina or Tencent row is bound,
 * and clicking 1 unbinds Sina, so the tests read their presence as the bound state.
 */
package cn.obrodex.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import cn.cybbx.R;
import cn.obrodex.StandInTest;
import cn.obrodex.dataaccess.bean.UserBean;
import cn.obrodex.dataaccess.daoimpl.UserDaoimpl;
import cn.obrodex.util.Constants;
import cn.obrodex.util.sinaweibo.AccessTokenKeeper;
import cn.obrodex.util.sinaweibo.MemberHelper;
import cn.obrodex.util.sinaweibo.SinaWeiboHelper;
import cn.obrodex.util.tencentbind.OAuthV2Client;

import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WeiboBindActivityTest extends StandInTest {

	/** The launcher screen, as the manifest names it. */
	private static WeiboBindActivity launch(int comeFrom) {
		// The package's launch intent, so the activity under test is the one the manifest marks as
		// launcher. comeFrom is 0 for the normal screen and 1 for a caller expecting a result, as
		// the last test shows.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.cybbx").putExtra("comeFrom", comeFrom);
		return Robolectric.buildActivity(WeiboBindActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		// Row labels show the bound nickname, or the Weibo's name when the row is unbound.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listsBothRowsShowsBoundNicknameAndBackCancels() throws Exception {
		// Bound before launch, so the screen finds the account when it is created.
		bind("tencent", "abcdefgh");
		WeiboBindActivity activity = launch(0);

		assertEquals("新浪微博", text(activity, R.id.sina_weibo_item_textview));
		// The nickname abcdefgh is cut to its first six characters followed by three dots.
		assertEquals("abcdef...", text(activity, R.id.tencent_weibo_item_textview));
		assertNull(activity.findViewById(1));
		assertNotNull(activity.findViewById(R.id.tencent_bind_item).findViewById(2));

		// Back ends the screen with RESULT_CANCELED even though a Tencent account is bound.
		activity.findViewById(R.id.top_return_Button).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void sinaSsoBindShowsNickname() throws Exception {
		WeiboBindActivity activity = launch(0);
		activity.findViewById(R.id.sina_bind_item).performClick();
		// Clicking the unbound Sina row starts SSO for a result rather than opening the web page.
		IntentForResult sso = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SinaWeiboHelper.DEFAULT_AUTH_ACTIVITY_CODE, sso.requestCode);

		Bundle token = sinaSignIn("alice", 86400);
		// The sign-in Bundle is returned as the SSO result. The screen finishes the bind in the
		// background, hence the wait for view 1 to appear.
		shadowOf(activity).receiveResult(sso.intent, Activity.RESULT_OK,
				new Intent().putExtras(token));
		waitFor(() -> activity.findViewById(1) != null);

		assertEquals("alice", text(activity, R.id.sina_weibo_item_textview));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The stored uid and the kept token both come from the sign-in Bundle.
		assertEquals(token.getString("uid"), new UserDaoimpl(activity).getUserInfo(1).getWeiboUserId());
		assertEquals(token.getString("access_token"), AccessTokenKeeper.readAccessToken(activity).getToken());
	}

	@Test
	public void tencentWebBindRefreshesList() throws Exception {
		WeiboBindActivity activity = launch(0);
		activity.findViewById(R.id.tencent_bind_item).performClick();
		IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
		// The Tencent row starts the web sign-in page with request code 110.
		assertEquals(110, page.requestCode);

		WeiboOauthActivity oauth = Robolectric.buildActivity(WeiboOauthActivity.class, page.intent)
				.setup().get();
		WebView webview = oauth.findViewById(R.id.webview);
		// The page first loads the authorize address built on OAuthV2Client.SERVER.
		String url = shadowOf(webview).getLastLoadedUrl();
		assertTrue(url, url.startsWith(OAuthV2Client.SERVER + "/cgi-bin/oauth2/authorize?client_id="));
		// The server's redirect for user bob is handed to the WebViewClient as if the page had
		// navigated there. The page finishes once its background work completes.
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview,
				redirect(url + "&user=bob"));
		waitFor(oauth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());

		// The result carries no data, so the row text must come from what the sign-in page stored.
		shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
		assertEquals("bob", text(activity, R.id.tencent_weibo_item_textview));
		assertNotNull(activity.findViewById(2));
	}

	@Test
	public void logoutRemovesBindingAndResetsRow() throws Exception {
		bind("sina", "carol");
		// A token is kept so the test can check that logout clears it.
		AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(),
				new Oauth2AccessToken("kept", "3600"));
		WeiboBindActivity activity = launch(0);
		assertEquals("carol", text(activity, R.id.sina_weibo_item_textview));
		// A bound row has no click listener, so tapping it cannot start a second sign-in.
		assertFalse(activity.findViewById(R.id.sina_bind_item).hasOnClickListeners());

		activity.findViewById(1).performClick();

		assertNull(activity.findViewById(1));
		assertEquals("新浪微博", text(activity, R.id.sina_weibo_item_textview));
		assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
		// Logout must clear the database row, the cached Constants user and the kept token, and
		// give the row its click listener back.
		assertNull(new UserDaoimpl(activity).getUserInfo(1));
		assertNull(Constants.SINA_USER_INFO);
		assertFalse(AccessTokenKeeper.readAccessToken(activity).isSessionValid());
		assertTrue(activity.findViewById(R.id.sina_bind_item).hasOnClickListeners());
	}

	@Test
	public void failedBindsLeaveRowsUnbound() throws Exception {
		// A cancelled SSO sign-in: toast, and the row can be tapped again.
		WeiboBindActivity activity = launch(0);
		activity.findViewById(R.id.sina_bind_item).performClick();
		// The row stops being clickable while a sign-in is pending; the waits below poll for it to
		// become clickable again.
		assertFalse(activity.findViewById(R.id.sina_bind_item).isClickable());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		waitFor(() -> activity.findViewById(R.id.sina_bind_item).isClickable());
		assertEquals("授权失败：用户取消授权", ShadowToast.getTextOfLatestToast());

		// An SSO sign-in whose token has already expired: no lookups, the dialog closes.
		activity.findViewById(R.id.sina_bind_item).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtras(sinaSignIn("judy", 0)));
		waitFor(() -> activity.findViewById(R.id.sina_bind_item).isClickable());
		assertEquals("授权失败：授权无效", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A Tencent sign-in the user denies.
		Intent intent = new Intent(activity, WeiboOauthActivity.class)
				.putExtra("type", "tencent").putExtra("title", "腾讯微博");
		WeiboOauthActivity oauth = Robolectric.buildActivity(WeiboOauthActivity.class, intent)
				.setup().get();
		WebView webview = oauth.findViewById(R.id.webview);
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview,
				redirect(shadowOf(webview).getLastLoadedUrl() + "&deny=1"));
		assertTrue(oauth.isFinishing());
		assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());

		// A Sina account the site refuses: the cached user id is not the token's.
		Bundle token = sinaSignIn("dave", 86400);
		AccessTokenKeeper.keepAccessToken(activity, new Oauth2AccessToken(
				token.getString("access_token"), token.getString("expires_in")));
		AccessTokenKeeper.writeInfo(activity, new SinaWeiboHelper.Info("1", "dave", ""));
		boolean[] ran = { false };
		// The callback given to MemberHelper must not run when the site refuses.
		new MemberHelper(activity, () -> ran[0] = true).registerForNewMember();
		// Four toasts by now: the cancelled SSO, the invalid token, the denied Tencent sign-in and
		// this refusal. The count tells this failure toast apart from the identical one shown
		// after the Tencent denial.
		waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast())
				&& ShadowToast.shownToastCount() == 4);
		assertFalse(ran[0]);
		// A refused bind stores nothing.
		assertTrue(new UserDaoimpl(activity).getUserList().isEmpty());
	}

	@Test
	public void tencentBindingPastExpiresInIsRemovedSilently() {
		UserDaoimpl dao = new UserDaoimpl(RuntimeEnvironment.getApplication());
		// addTime is set 10000 ms before now while expiresIn allows 5 seconds, so 10 seconds have
		// passed against 5 allowed.
		dao.save(new UserBean(2, "erin", "e1", "t", "", "", 5,
				(int) System.currentTimeMillis() - 10000));
		WeiboBindActivity activity = launch(0);

		// The expired Tencent row is dropped on launch, from both the screen and the database,
		// without a toast.
		assertNull(activity.findViewById(2));
		assertEquals("腾讯微博", text(activity, R.id.tencent_weibo_item_textview));
		assertNull(dao.getUserInfo(2));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void tencentBindFromOtherScreenEndsWithResultOk() {
		// comeFrom 1 marks a launch by another screen that waits for a result.
		WeiboBindActivity activity = launch(1);
		activity.findViewById(R.id.tencent_bind_item).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, null);
		// After a successful Tencent sign-in the screen finishes with RESULT_OK instead of staying
		// open.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
