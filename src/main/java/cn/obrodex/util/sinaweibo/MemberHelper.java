/*
 * Binds the Sina Weibo account saved by SinaWeiboHelper to the app's own service.
 * registerForNewMember reads the stored user info and access token, fills an OAuth request body
 * for this site and sends it through NetDataLoader. When the load finishes, dataCallback shows a
 * success or failure toast depending on whether Constants.SINA_USER_INFO was filled, and on
 * success runs the caller's Runnable. Weibo authorization must already have stored the token and
 * info, because they are read with no checks.
 */
package cn.obrodex.util.sinaweibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import cn.cybbx.R;
import cn.obrodex.protocol.request.ReqBodyOauthBean;
import cn.obrodex.service.BaseService;
import cn.obrodex.service.more.OauthServiceimpl;
import cn.obrodex.util.Constants;
import cn.obrodex.util.NetDataLoader;

import com.weibo.sdk.android.Oauth2AccessToken;

public class MemberHelper {

	SinaWeiboHelper wHelper;
	Activity context;
	
	@SuppressWarnings("unused")
	ProgressDialog dialog;
	/**
	 * Caller's action, run on the UI thread only after a successful binding.
	 */
	Runnable mRunner;
	
	public MemberHelper(Activity act,Runnable r) {
		context = act;
		wHelper = SinaWeiboHelper.getInstance(act);
		mRunner = r;
	}
	
	public void registerForNewMember() {
		
				// Cleared before the request so that the callback's null check reflects this
				// request alone, not a value left from an earlier binding.
				Constants.SINA_USER_INFO = null;
				OauthServiceimpl oauthservice =  new OauthServiceimpl(context);
				ReqBodyOauthBean reqbody = oauthservice.getReqBodyOauthBean();
				reqbody.setSite_id(Constants.SITE_ID);
				reqbody.setWeibo_type("sina");
				// Both values come from storage written by SinaWeiboHelper.authorize, so info is
				// null until authorization has completed once.
				SinaWeiboHelper.Info info = SinaWeiboHelper.getInstance(context).readInfo();
				Oauth2AccessToken accessToken = SinaWeiboHelper.getInstance(context).readAccessToken();
				reqbody.setWeibo_user_name(info.name);			
				reqbody.setProfile_image(info.img_url);
				reqbody.setOauth_token(accessToken.getToken());
				// The token is an OAuth 2 token with no secret, so an empty string is sent.
				reqbody.setOauth_token_secret("");
				reqbody.setWeibo_user_id(info.uid);				
				// Divided by 1000 to send seconds; for example, 1500000 ms is sent as 1500.
				reqbody.setExpires_in(accessToken.getExpiresTime()/1000);
				
				NetDataLoader loader = new NetDataLoader();
				loader.loadData(oauthservice, dataCallback, 0);
	}
	
	
	public void saveInfoToTable(Runnable runnable){
		wHelper.isAccessTokenValid();
	}
	
	private NetDataLoader.DataCallback dataCallback = new NetDataLoader.DataCallback() {
		
		@Override
		public void dataLoaded(BaseService service) {
			try {
					// Still null after the load means the response supplied no user info, so the
					// binding counts as failed.
					if (Constants.SINA_USER_INFO == null) {
						Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.weibo_bind_fail), Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.weibo_bind_succ), Toast.LENGTH_LONG).show();
						context.runOnUiThread(mRunner);
					}
					
					
				
			} catch (Exception e) {
				Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.weibo_bind_fail), Toast.LENGTH_LONG).show();
				Log.e("yunlai",e.getMessage());
			}
			
		}
	};
}
