/*
 * Binds a Weibo account in three steps. The caller fills the bean from getReqBodyOauthBean, and
 * updateData posts it to the site server. Only when the server answers result 1 is the account
 * saved through UserDaoimpl and published in the matching Constants field. getUserList and logout
 * read and delete that same table directly. There is one request bean per instance, so a service
 * is filled once and then run, directly or through NetDataLoader.
 */
package cn.obrodex.service.more;

import android.content.Context;
import android.util.Log;

import cn.obrodex.dataaccess.bean.UserBean;
import cn.obrodex.dataaccess.daoimpl.UserDaoimpl;
import cn.obrodex.protocol.request.ReqBodyOauthBean;
import cn.obrodex.protocol.respond.RspBodyWeiboBean;
import cn.obrodex.service.BaseService;
import cn.obrodex.util.Constants;
import cn.obrodex.util.tencentbind.util.QArrayList;
import cn.obrodex.util.tencentbind.util.QHttpClient;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Binds a Weibo account to the site's member, and keeps the bound accounts.
 */
public class OauthServiceimpl extends BaseService {

	/**
	 * Created with the service and handed out by reference; whatever callers set on it is what
	 * updateData sends.
	 */
	private ReqBodyOauthBean reqBodyOauthBean = new ReqBodyOauthBean();

	/**
	 * The last parsed reply. It is null until a reply parses, and it keeps its previous value when
	 * the post or parsing throws.
	 */
	private RspBodyWeiboBean rspBodyWeiboBean;

	private UserDaoimpl userDaoimpl;

	public OauthServiceimpl(Context context) {
		super(context);
		userDaoimpl = new UserDaoimpl(context);
	}

	/** 调用方填好后由 updateData 发送 */
	public ReqBodyOauthBean getReqBodyOauthBean() {
		return reqBodyOauthBean;
	}

	public List<UserBean> getUserList() {
		return userDaoimpl.getUserList();
	}

	/** 删除该类型的绑定，返回删除的条数 */
	public int logout(int weiboType) {
		return userDaoimpl.delete(weiboType);
	}

	/**
	 * Sends the binding to the site's server. When the server takes it, the binding is stored
	 * and Constants.SINA_USER_INFO or TENCENT_USER_INFO is set to it.
	 */
	@Override
	public void updateData() {
		ReqBodyOauthBean req = reqBodyOauthBean;
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("site_id", req.getSite_id()));
		params.add(new BasicNameValuePair("weibo_type", req.getWeibo_type()));
		params.add(new BasicNameValuePair("weibo_user_name", req.getWeibo_user_name()));
		params.add(new BasicNameValuePair("weibo_user_id", req.getWeibo_user_id()));
		params.add(new BasicNameValuePair("profile_image", req.getProfile_image()));
		params.add(new BasicNameValuePair("oauth_token", req.getOauth_token()));
		params.add(new BasicNameValuePair("oauth_token_secret", req.getOauth_token_secret()));
		// expires_in is the only non-text field, so for example 86400 goes out as the text 86400.
		params.add(new BasicNameValuePair("expires_in", String.valueOf(req.getExpires_in())));
		try {
			// QHttpClient returns the body even for error statuses. A reply that is not JSON
			// therefore fails in the JSONObject constructor and lands in the catch below.
			rspBodyWeiboBean = new RspBodyWeiboBean(new JSONObject(new QHttpClient()
					.postContent(Constants.SERVER_URL + "/weibo/bind", params, null)));
			if (rspBodyWeiboBean.getResult() != 1) {
				Log.e("OauthServiceimpl", "bind refused: " + rspBodyWeiboBean.getMessage());
				return;
			}
			// Any weibo_type other than exactly sina, including null, is stored as type 2.
			int weiboType = "sina".equals(req.getWeibo_type()) ? 1 : 2;
			UserBean user = new UserBean(weiboType, req.getWeibo_user_name(),
					req.getWeibo_user_id(), req.getOauth_token(), req.getOauth_token_secret(),
					req.getProfile_image(), req.getExpires_in(), (int) System.currentTimeMillis());
			// The binding is saved before it is published, and both happen only after the server
			// accepts. A refused bind therefore leaves the table and the cached user unchanged.
			userDaoimpl.save(user);
			if (weiboType == 1) {
				Constants.SINA_USER_INFO = user;
			} else {
				Constants.TENCENT_USER_INFO = user;
			}
		} catch (Exception e) {
			Log.e("OauthServiceimpl", "bind failed: " + e);
		}
	}

	/**
	 * Does nothing, so NetDataLoader with a nonzero type runs no work for this service but still
	 * calls back.
	 */
	@Override
	public void getMoreData() {
	}
}
