/*
 * Exercises ShareToWeiboServiceimpl against the StubServer. Each share runs through NetDataLoader
 * as the app would, and the test reads the service's result code. A WeiboBindActivity supplies the
 * Context, and a small temporary file serves as the picture. The tests expect 1 for a share, 0
 * when not signed in, with a missing picture or with empty text, 2 for a token the server no
 * longer accepts, and 3 for repeating the same text.
 */
package cn.obrodex.service.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import cn.obrodex.StandInTest;
import cn.obrodex.dataaccess.daoimpl.UserDaoimpl;
import cn.obrodex.protocol.request.ReqBodyShareBean;
import cn.obrodex.ui.more.WeiboBindActivity;
import cn.obrodex.util.NetDataLoader;
import cn.obrodex.util.sinaweibo.AccessTokenKeeper;

import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareToWeiboServiceimplTest extends StandInTest {

	private Activity activity;
	private String picture;

	@Before
	public void openActivity() throws Exception {
		// setup runs the activity through create, start and resume, giving a live Activity to use
		// as Context.
		activity = Robolectric.buildActivity(WeiboBindActivity.class).setup().get();
		File file = File.createTempFile("share", ".png");
		// The file holds only four bytes; the tests use its path.
		Files.write(file.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		picture = file.getPath();
	}

	/** Shares through NetDataLoader, as a caller does, and returns the service's result. */
	private int share(String weiboType, String content, String picUrl) throws Exception {
		ShareToWeiboServiceimpl service = new ShareToWeiboServiceimpl(activity);
		ReqBodyShareBean bean = new ReqBodyShareBean();
		bean.setWeiboType(weiboType);
		bean.setContent(content);
		bean.setPicUrl(picUrl);
		bean.setSharePic(picUrl == null ? 0 : 1);
		service.setReqBodyShareBean(bean);
		boolean[] loaded = { false };
		// Type 0 selects updateData. The callback sets the flag only if it gets back the same
		// service instance.
		new NetDataLoader().loadData(service, s -> loaded[0] = s == service, 0);
		waitFor(() -> loaded[0]);
		// Read after waitFor, by which time updateData has returned and the callback has run on
		// the main looper.
		return service.getResult();
	}

	private void signInToSina(int serverExpiresIn) throws Exception {
		Bundle token = sinaSignIn("grace", serverExpiresIn);
		// Locally the kept token always claims 3600 seconds; serverExpiresIn only sets how long
		// the StubServer accepts it. With 0 the app holds a token it thinks valid, and
		// sinaShareResults expects that share to yield 2.
		AccessTokenKeeper.keepAccessToken(activity,
				new Oauth2AccessToken(token.getString("access_token"), "3600"));
	}

	@Test
	public void sharesTextAndPictureToSina() throws Exception {
		signInToSina(86400);
		assertEquals(1, share("sina", "今天天气好", null));
		assertEquals(1, share("sina", "带图片", picture));
	}

	@Test
	public void sinaShareResults() throws Exception {
		// Runs before any sign-in, with no Sina token kept.
		assertEquals(0, share("sina", "not signed in", null));

		signInToSina(86400);
		// The first share's result is ignored; only the repeat of identical text is expected to
		// return 3.
		share("sina", "twice", null);
		assertEquals(3, share("sina", "twice", null));
		// A path that does not exist, with sharePic set to 1.
		assertEquals(0, share("sina", "missing picture", picture + ".gone"));

		signInToSina(0);
		assertEquals(2, share("sina", "expired", null));
	}

	@Test
	public void sharesTextAndPictureToTencent() throws Exception {
		// A bound Tencent account is the only sign-in in this test; no Sina token is kept.
		bind("tencent", "heidi");
		assertEquals(1, share("tencent", "你好", null));
		assertEquals(1, share("tencent", "带图片", picture));
		// Empty content to Tencent is expected to return 0.
		assertEquals(0, share("tencent", "", null));
	}

	@Test
	public void removeUserDeletesBinding() throws Exception {
		bind("sina", "ivan");
		ShareToWeiboServiceimpl service = new ShareToWeiboServiceimpl(activity);
		// removeUser(1) deletes the Sina row and reports a count: 1 the first time, 0 once nothing
		// is left.
		assertEquals(1, service.removeUser(1));
		assertNull(new UserDaoimpl(activity).getUserInfo(1));
		assertEquals(0, service.removeUser(1));
	}
}
