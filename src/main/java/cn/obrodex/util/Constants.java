/*
 * App-wide settings: the fixed site id and Weibo app credentials, a reassignable site server
 * address, and the two bound accounts that OauthServiceimpl fills after a successful bind.
 */
package cn.obrodex.util;

import cn.obrodex.dataaccess.bean.UserBean;

public class Constants {

	/** 本站编号，绑定时发给站点服务器 */
	public static final String SITE_ID = "1";

	public static final String SINA_WEIBO_APP_KEY = "cybbx_sina_key";
	public static final String SINA_WEIBO_REDIRECT_URI = "https://www.example.com/weibo/callback";
	public static final String TENCENT_WEIBO_APP_KEY = "cybbx_tencent_key";
	public static final String TENCENT_WEIBO_APP_SECRET = "cybbx_tencent_secret";

	/** 站点服务器地址；本机运行和测试时指向 stubs/ 里的替身服务器 */
	public static String SERVER_URL = "http://localhost:8765/site";

	/** 绑定成功后才有值，解除绑定后置空 */
	public static UserBean SINA_USER_INFO;
	public static UserBean TENCENT_USER_INFO;
}
