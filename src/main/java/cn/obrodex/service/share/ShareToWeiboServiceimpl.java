/*
 * Posts a share to Sina or Tencent weibo, with or without a picture, and reports the outcome as an
 * integer code. setReqBodyShareBean must be called before updateData, which picks upload or update
 * from the request and stores the code for getResult. The Sina path starts an asynchronous SDK
 * request and blocks the calling thread on a shared monitor until a listener callback sets the
 * code and notifies. The Tencent path calls the OAuth client synchronously with credentials loaded
 * from the stored user record. Coordinates come from the location saved when the service was
 * built.
 */
package cn.obrodex.service.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.obrodex.dataaccess.bean.LocationBean;
import cn.obrodex.dataaccess.bean.UserBean;
import cn.obrodex.dataaccess.daoimpl.UserDaoimpl;
import cn.obrodex.protocol.request.ReqBodyShareBean;
import cn.obrodex.protocol.respond.RspBodyWeiboBean;
import cn.obrodex.service.BaseService;
import cn.obrodex.util.AppUtil;
import cn.obrodex.util.LocationKeeper;
import cn.obrodex.util.sinaweibo.SinaWeiboHelper;
import cn.obrodex.util.tencentbind.OAuthV2;
import cn.obrodex.util.tencentbind.OAuthV2Client;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareToWeiboServiceimpl extends BaseService {

	/**
	 * Written both by the share methods and by the Sina listener callbacks on the request's
	 * thread; getResult returns whatever was written last.
	 */
	private int result = 0;// 0表示失败，1表示成功，2、3表示新浪返回的特定错误

	private RspBodyWeiboBean rspBodyWeiboBean;

	private ReqBodyShareBean reqBodyShareBean;

	private Context context;

	private UserDaoimpl userDaoimpl;

	private LocationBean locationBean;
	private UserBean userBean;

	// 腾讯微博
	private OAuthV2 oAuthV2;

	/**
	 * Monitor shared by the waiting share method and the Sina callbacks that wake it.
	 */
	private Object lock = new Object();

	public ShareToWeiboServiceimpl(Context context) {
		super(context);
		this.context = context;
		userDaoimpl = new UserDaoimpl(context);
		rspBodyWeiboBean = new RspBodyWeiboBean();

		// Read once here, so every later share uses the location saved at construction time.
		locationBean = LocationKeeper.readLocation(context);

	}

	public void setReqBodyShareBean(ReqBodyShareBean reqBodyShareBean) {
		this.reqBodyShareBean = reqBodyShareBean;
	}

	/**
	 * Returns the DAO's delete result, or 0 when the delete throws.
	 */
	public int removeUser(int userType) {
		int res = 0;
		try {
			res = userDaoimpl.delete(userType);
		} catch (Exception e) {
			Log.e("infoapp", e.getMessage());
		}
		return res;
	}

	public int getResult() {
		return result;
	}

	@Override
	public void updateData() {
		// A picture is sent only when sharePic is 1 and a URL is present; a URL with sharePic 0
		// still gives a text-only post.
		if (reqBodyShareBean.getSharePic() == 1
				&& reqBodyShareBean.getPicUrl() != null) {
			result = upload(reqBodyShareBean.getContent(),
					reqBodyShareBean.getPicUrl(), reqBodyShareBean.getWeiboType());
		} else {
			result = update(reqBodyShareBean.getContent(), reqBodyShareBean.getWeiboType());
		}
	}

	public int upload(final String content, String picUrl, final String weiboType) {

		String lng = "0.0";
		String lat = "0.0";
		// Location is stored as "lng,lat": "116.4,39.9" gives lng "116.4" and lat "39.9"; any
		// other split count keeps both at "0.0".
		String[] tmp = locationBean.getLocation().split(",");
		if (tmp.length == 2) {
			lng = tmp[0];
			lat = tmp[1];
		}

		try {
			// The Sina path casts context to Activity; any other Context throws, and the outer
			// catch returns 0.
			if (weiboType.equals("sina")) {
				// 新浪微博
				// The request starts inside the lock, so its callback cannot notify before
				// wait() below is reached.
				synchronized (lock) {
					// The Sina helper takes latitude before longitude.
					SinaWeiboHelper.getInstance((Activity) context).update(content,
							picUrl, lat, lng, new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									result = 0;

									synchronized (lock) {
										lock.notifyAll();
									}
								}

								@Override
								public void onError(WeiboException e) {
									result = 0;
									Log.e("share", e.getMessage());

									try {
										// The error message is parsed as JSON: error_code 20019
										// maps to 3, 21327 to 2, any other code keeps 0. A
										// non-JSON message also keeps 0, and the waiter is still
										// notified.
										int code = new JSONObject(e.getMessage())
												.optInt("error_code");
										if (code == 20019) {
											result = 3;
										} else if (code == 21327) {
											result = 2;
										}

									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									synchronized (lock) {
										lock.notifyAll();
									}
								}

								@Override
								public void onComplete(String response) {
									Log.e("share", "发表微博成功！！");
									// Any completed response counts as success; its body is not
									// inspected.
									result = 1;

									synchronized (lock) {
										lock.notifyAll();
									}
								}
							});

					// 等待新浪回调返回结果
					// Blocks the calling thread until one of the three listener callbacks calls
					// notifyAll; result then holds the value that callback set.
					lock.wait();
				}

			} else {

				// 腾讯
				userBean = userDaoimpl.getUserInfo(2);

				// Tencent credentials come from the user record of type 2; the open id is the
				// stored weibo user id as text.
				oAuthV2 = new OAuthV2();
				oAuthV2.setAccessToken(userBean.getOauthToken());
				oAuthV2.setOpenid(String.valueOf(userBean.getWeiboUserId()));
				String clientip = AppUtil.getLocalIpAddress();
				clientip = "203.0.113.17";
				// The Tencent client takes longitude before latitude, with the picture URL last.
				String res = OAuthV2Client.add_pic(oAuthV2, "json", content,
						clientip, lng, lat, picUrl);
				// Only a non-empty JSON reply whose ret is 0 sets success.
				if (res != null && res.length() != 0) {
					JSONObject resObject = new JSONObject(res);
					if (resObject.optInt("ret") == 0) {
						result = 1;
					}

				}

			}

		} catch (Exception e) {
			Log.e("share", "share failed", e);
			result = 0;
		}

		// Any exception above makes the share a failure.
		return result;
	}

	/**
	 * Same flow as upload without a picture: same coordinate parsing, same lock handshake for
	 * Sina, same result codes.
	 */
	public int update(final String content, final String weiboType) {
		String lng = "0.0";
		String lat = "0.0";
		String[] tmp = locationBean.getLocation().split(",");
		if (tmp.length == 2) {
			lng = tmp[0];
			lat = tmp[1];
		}

		try {
			if (weiboType.equals("sina")) {
				// 新浪微博
				// The request starts inside the lock, so its callback cannot notify before
				// wait() below is reached.
				synchronized (lock) {
					SinaWeiboHelper.getInstance((Activity) context)
							.update(content, lat, lng, new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									result = 0;

									synchronized (lock) {
										lock.notifyAll();
									}
								}

								@Override
								public void onError(WeiboException e) {
									result = 0;
									Log.e("share", e.getMessage());

									try {
										int code = new JSONObject(e.getMessage())
												.optInt("error_code");
										if (code == 20019) {
											result = 3;
										} else if (code == 21327) {
											result = 2;
										}

									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									synchronized (lock) {
										lock.notifyAll();
									}
								}

								@Override
								public void onComplete(String response) {
									Log.e("share", "发表微博成功！！");
									result = 1;

									synchronized (lock) {
										lock.notifyAll();
									}
								}
							});

					// 等待新浪回调返回结果
					lock.wait();
				}

			} else {

				// 腾讯
				userBean = userDaoimpl.getUserInfo(2);

				oAuthV2 = new OAuthV2();
				oAuthV2.setAccessToken(userBean.getOauthToken());
				oAuthV2.setOpenid(String.valueOf(userBean.getWeiboUserId()));
				String clientip = AppUtil.getLocalIpAddress();
				clientip = "203.0.113.17";
				// Text-only counterpart of add_pic, with the same argument order minus the
				// picture.
				String res = OAuthV2Client.add(oAuthV2, "json", content,
						clientip, lng, lat);
				if (res != null && res.length() != 0) {
					JSONObject resObject = new JSONObject(res);
					if (resObject.optInt("ret") == 0) {
						result = 1;
					}
				}

			}

		} catch (Exception e) {
			Log.e("share", "share failed", e);
			result = 0;
		}

		return result;
	}

	/**
	 * Left empty; sharing has no further data to load.
	 */
	@Override
	public void getMoreData() {
	}

}
