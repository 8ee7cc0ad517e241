/*
 * Robolectric tests of WeiboOauthActivity's Sina sign-in. Each test opens the activity for type
 * "sina", hands its WebView client a redirect URL and checks what the listener set on
 * AppStormInfoApplication was told. The listener writes each callback as one line in told, so a
 * test compares the exact sequence of outcomes. A URL reaches the activity through load, which
 * offers it to shouldOverrideUrlLoading and calls onPageStarted only when that returns false,
 * since a WebViewClient can catch a redirect in either place.
 */
package cn.obrodex.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.cybbx.R;
import cn.obrodex.AppStormInfoApplication;
import cn.obrodex.StandInTest;
import cn.obrodex.util.Constants;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeiboOauthActivityTest extends StandInTest {

	/**
	 * JUnit makes a new instance for each test method, so each test starts with an empty list.
	 * Every page opened within one test writes to it, in call order.
	 */
	private final List<String> told = new ArrayList<String>();

	/** Opens the Sina page with a listener that notes what it is told. */
	private WeiboOauthActivity openSinaPage() {
		((AppStormInfoApplication) RuntimeEnvironment.getApplication()).listener = new WeiboAuthListener() {
			public void onComplete(Bundle values) {
				told.add("complete " + values.getString("access_token"));
			}

			public void onWeiboException(WeiboException e) {
				told.add("exception " + e.getMessage());
			}

			public void onError(WeiboDialogError e) {
				told.add("error " + e.getMessage());
			}

			public void onCancel() {
				told.add("cancel");
			}
		};
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboOauthActivity.class)
				.putExtra("type", "sina").putExtra("title", "新浪微博");
		return Robolectric.buildActivity(WeiboOauthActivity.class, intent).setup().get();
	}

	/** Hands the page's redirect to the WebView's client, as the WebView does when it loads it. */
	private static void load(WeiboOauthActivity page, String url) {
		WebView webview = page.findViewById(R.id.webview);
		if (!shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, url)) {
			shadowOf(webview).getWebViewClient().onPageStarted(webview, url, null);
		}
	}

	@Test
	public void sinaSignInPageReportsTokenToListener() throws Exception {
		WeiboOauthActivity page = openSinaPage();
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(WeiboOauthActivity.URL_OAUTH2_ACCESS_AUTHORIZE
				+ "?client_id=" + Constants.SINA_WEIBO_APP_KEY + "&response_type=token"));

		String redirect = redirect(url + "&user=frank");
		load(page, redirect);

		// The regex keeps only the access_token value. For a redirect ending
		// "#access_token=t1&expires_in=86400" the expected line is "complete t1".
		assertEquals("complete " + redirect.replaceAll(".*access_token=([^&]*).*", "$1"), told.get(0));
		assertTrue(page.isFinishing());
	}

	@Test
	public void sinaSignInDeniedOrFailedTellsListener() throws Exception {
		WeiboOauthActivity page = openSinaPage();
		load(page, redirect(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
				+ "&deny=1"));
		assertTrue(page.isFinishing());

		load(openSinaPage(), Constants.SINA_WEIBO_REDIRECT_URI + "?error=invalid_client&error_code=21323");
		load(openSinaPage(), Constants.SINA_WEIBO_REDIRECT_URI + "?error_code=21327");

		// The last redirect has error_code but no error, so the exception's message is null, and
		// string concatenation prints that as "null".
		assertEquals("[cancel, exception invalid_client, exception null]", told.toString());
	}
}
