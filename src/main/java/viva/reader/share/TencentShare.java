/*
 * Shares a ShareModel to Tencent Weibo with the QQ SDK and logs in first when needed. The
 * constructor builds the Weibo client from the app's Tencent token and, for users of type 3,
 * copies the stored open id and access token into Tencent. share() starts a login when the session
 * is invalid, and on success the login callback sets the returned credentials and calls share()
 * again. A valid, ready session sends the title and link, plus the local picture when it decodes.
 * TQQApiListener reports the result with a toast and a server share report.
 */
package viva.reader.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;

public class TencentShare{
	
	private Context context;
	private Weibo mWeibo;
	private Tencent mTencent;
	private ShareModel shareModel;
	public static boolean isFromShare = false;
	
	public TencentShare(ShareModel shareModel, Context context) {
		this.context = context;
		this.shareModel = shareModel;
		mWeibo = new Weibo(context,VivaApplication.config.getTencent().getQQToken());
		mTencent = VivaApplication.config.getTencent();
		mTencent = VivaApplication.config.getTencent();
		setQQUser();
	}

	private void setQQUser(){
    	// Looks up the logged-in user by id. Setting credentials here can let share() skip the
    	// login prompt when the saved session is still valid.
    	UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
		if(userInfoModel.getUser_type() == 3){
			mTencent.setOpenId(userInfoModel.getShare_id());
			// The expiry is converted to a string because setAccessToken takes both values as
			// strings.
			mTencent.setAccessToken(userInfoModel.getUser_assesstoken(), String.valueOf(userInfoModel.getUser_expires_in()));
		}
	}
	
	private void getQQFromTencent(){
		// The flag is set before the login starts; nothing in this class reads it.
		isFromShare = true;
		  IUiListener iUiListener = new IUiListener() {	
			
			@Override
			public void onError(UiError e) {
				//防止弹窗不消失
				GetAd.instance().closeAdWindow();		
			}
			
			@Override
			public void onComplete(Object response) {
				try {
					// The response must be a JSON object with openid, access_token and expires_in.
					// A missing key is only printed, and the share does not resume.
					JSONObject json = (JSONObject) response;
					mTencent.setOpenId(json.getString("openid"));
					mTencent.setAccessToken(json.getString("access_token"), String.valueOf(json.getLong("expires_in")));
					share();
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			@Override
			public void onCancel() {	
				//防止弹窗不消失
				GetAd.instance().closeAdWindow();		
			}
		};

		mTencent.login(((Activity) context), "all", iUiListener);
	}
	public void share(){
		  // When the session is valid but isReady() is false, the method returns without sharing
		  // and without closing the ad window.
		  if(!mTencent.isSessionValid()){  
			  getQQFromTencent();
		  }else{
			  if(mTencent.isReady()) {
					Bundle bundle = new Bundle();
					bundle.putString("format", "json");
					// The default title is written back into the model before the text is built.
					// The text joins title and link with two spaces.
					if (shareModel.title.equals("")) {
						shareModel.title = "VIVA分享";
					}
					bundle.putString("content", shareModel.title+"  "+shareModel.link);
					if(!TextUtils.isEmpty(shareModel.picPath)){
						// Decoding here only checks that the file is a readable image; sendPicText
						// receives the path, not this bitmap.
						Bitmap tmp = BitmapFactory.decodeFile(shareModel.picPath);
						if (tmp != null) {
							mWeibo.sendPicText(shareModel.title+"  "+shareModel.link, shareModel.picPath, new TQQApiListener());
						}else{
							mWeibo.sendText(shareModel.title+"  "+shareModel.link, new TQQApiListener());
						}
					}else{
						mWeibo.sendText(shareModel.title+"  "+shareModel.link, new TQQApiListener());
					}
			  }
		  }
	}
	
	class TQQApiListener implements IUiListener{

		@Override
		public void onComplete(Object response) {
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) response;
				// getString throws JSONException when msg is absent, so that case ends in the
				// catch with no toast.
				if (jsonObject.getString("msg")!= null) {
					if (jsonObject.getString("msg").equals("ok")) {
						Toast.makeText(context, R.string.share_tencent_weibo_success, Toast.LENGTH_SHORT).show();
						String id = shareModel.getId();
						String type = shareModel.getType();
						// The share is reported to the server only when the model has both an id
						// and a type.
						if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
							HttpHelper helper = new HttpHelper();
							helper.reportShare(id, type);
						}

					} else {
						Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
					}
					// 防止弹窗不消失
					GetAd.instance().closeAdWindow();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
			//防止弹窗不消失
			GetAd.instance().closeAdWindow();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
			//防止弹窗不消失
			GetAd.instance().closeAdWindow();	
		}
		
	}
}
