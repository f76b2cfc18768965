/*
 * Shares a ShareModel to Sina Weibo and picks a path by what the device supports. Without the
 * Weibo app, shareWithInterface posts the title, link and local picture through HttpHelper, using
 * the stored access token. With the app installed, picture shares go through sendImage. Other
 * shares go through sendMultiMessage, which may fall back to shareUrl to download the image, or
 * through sendSingleMessage for lower app API levels. The multi-message paths all end in sendSina,
 * and share() closes the ad window on every call.
 */
package viva.reader.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboShareException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import viva.jcwb.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;

@Deprecated
public class SinaShare {
	private IWeiboShareAPI mWeiboShareAPI = null;
	private ShareModel shareModel;
	private Context context;
	public Oauth2AccessToken mToken;

	public SinaShare(ShareModel shareModel, Context context) {
		this.shareModel = shareModel;
		this.context = context;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, AppConfig.SINA_APP_KEY);
		// This token is used only by the HTTP path in shareWithInterface.
		mToken = AccessTokenKeeper.readAccessToken(context);

	}

	public void share() {
		// Without the app installed, the environment check and registration below are skipped and
		// the HTTP path is used instead.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			shareWithInterface();
			// 防止弹窗不消失
			GetAd.instance().closeAdWindow();
		} else {
			try {
				// checkEnvironment(true) can throw WeiboShareException. It is caught below and
				// only printed, and the ad window is still closed afterwards.
				if (mWeiboShareAPI.checkEnvironment(true)) {
					mWeiboShareAPI.registerApp();
					if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
						if (shareModel.getShareType() == ShareModel.SHARE_TYPE_PICTURE) {
							sendImage();
						} else {
							int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
							// The success message goes to ShareMenuFragment before any request is
							// sent, so it fires whatever the outcome of the request.
							ShareMenuFragment.mHandler.sendEmptyMessage(1);
							// An app API level at or above 10351 gets the text-plus-image message;
							// any lower level gets text only.
							if (supportApi >= 10351) {
								sendMultiMessage(); // 图文分享
							} else {
								sendSingleMessage(); // 纯文本分享
							}
						}
					} else
						Toast.makeText(context, R.string.weibo_not_support_api_hint, Toast.LENGTH_SHORT).show();
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
			}

			// 防止弹窗不消失
			GetAd.instance().closeAdWindow();
		}
	}

	private void shareWithInterface() {
	
		AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				// A null title or link becomes an empty string, so the posted status never
				// contains the word null. For example, a null title with link L posts " L".
				String title = "";
				//防止发布微博没有标题，出现null现象
				if(shareModel.title==null){
					title = "";
				}else{
					title = shareModel.title;
				}
				String link = "";
				//防止发布微博没有link，出现null现象
				if(shareModel.link == null){
					link = "";
				}else{
					link = shareModel.link;
				}
				return new HttpHelper().commitSinaWbShare(mToken.getToken(), title + " " + link, params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				ShareMenuFragment.mHandler.sendEmptyMessage(1);
			}

		};

		// picPath arrives as params[0] of doInBackground, which is the image passed to
		// commitSinaWbShare. onPostExecute sends message 1 whatever the Boolean result is.
		AppUtil.startTask(task, shareModel.picPath);
	}

	private void sendMultiMessage() {
		// A local picture path takes priority. If that file cannot be decoded, a non-empty image
		// URL is tried next; with neither, the message is sent without an image.
		if (!TextUtils.isEmpty(shareModel.picPath)) { // 有图，有文
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			TextObject textObject = new TextObject();
			textObject.text = shareModel.title + " " + shareModel.link;
			weiboMessage.mediaObject = textObject;

			ImageObject imgObject = new ImageObject();
			imgObject.description = shareModel.content;
			Bitmap tmp = BitmapFactory.decodeFile(shareModel.picPath);
			if (tmp != null) {
				// The picture is scaled to a 90x90 thumbnail and the full-size bitmap is recycled
				// at once, so only the thumbnail stays in the message.
				Bitmap bitmap = Bitmap.createScaledBitmap(tmp, 90, 90, true);
				tmp.recycle();
				if (bitmap != null) {
					imgObject.setImageObject(bitmap);
					weiboMessage.imageObject = imgObject;

					sendSina(weiboMessage);
				}
			} else if (!TextUtils.isEmpty(shareModel.imageUrl)) {
				Log.d("WX-INFO", "xxxxxxxx==2");
				shareUrl();
			} else
				sendSina(weiboMessage);

		} else { // 无图，有文

			// Without a local path, a remote image URL is preferred. The bundled default icon is
			// used as the thumbnail only when that URL is empty too.
			if (!TextUtils.isEmpty(shareModel.imageUrl)) {
				shareUrl();
			} else {
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

				TextObject textObject = new TextObject();
				textObject.text = shareModel.title + " " + shareModel.link;
				weiboMessage.mediaObject = textObject;

				ImageObject imgObject = new ImageObject();
				imgObject.description = shareModel.content;
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default_icon);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
				bmp.recycle();
				if (thumbBmp != null) {
					imgObject.setImageObject(thumbBmp);
					weiboMessage.imageObject = imgObject;
				}
				sendSina(weiboMessage);
			}
		}
	}

	private void shareUrl() {
		// The image URL is opened over the network, so the whole build-and-send runs in
		// doInBackground. The task always returns null and nothing reads the result.
		AppUtil.startTask(new AsyncTask<Void, Void, Result<ShareModel>>() {
			@Override
			protected Result<ShareModel> doInBackground(Void... params) {
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

				TextObject textObject = new TextObject();
				textObject.text = shareModel.title + " " + shareModel.link;
				weiboMessage.mediaObject = textObject;

				// Malformed URLs and read failures are only printed, so in those cases nothing is
				// shared.
				try {
					URL url = new URL(shareModel.imageUrl);

					Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
					// Nothing is sent if the stream does not decode, because bmp is then null.
					if (bmp == null) {
						return null;
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
					bmp.recycle();

					// This image object gets no description, unlike the ones built in
					// sendMultiMessage.
					ImageObject imgObject = new ImageObject();
					if (thumbBmp != null) {
						imgObject.setImageObject(thumbBmp);
						weiboMessage.imageObject = imgObject;

						sendSina(weiboMessage);
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		});

	}

	private void sendSina(WeiboMultiMessage weiboMessage) {
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The request's transaction id is the current time in milliseconds as a decimal string.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * 发送分享图片
	 */
	private void sendImage() {
		if (!TextUtils.isEmpty(shareModel.picPath)) {
			// The picture is sent at full size with the app's default picture description, without
			// the 90x90 scaling of the other paths. A file that fails to decode sends nothing and
			// shows no message.
			Bitmap bitmap = BitmapFactory.decodeFile(shareModel.picPath);
			if (bitmap != null) {
				WeiboMessage weiboMessage = new WeiboMessage(); 
				ImageObject imgObject = new ImageObject(); // 初始化图片对象
				
				imgObject.description = AppConfig.sharePicDefault;
				imgObject.setImageObject(bitmap);
				weiboMessage.mediaObject = imgObject; 
				
				// 初始化请求微博
				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		        request.transaction = String.valueOf(System.currentTimeMillis());
		        request.message = weiboMessage;
		        
				// 上行微博
				mWeiboShareAPI.sendRequest(request);   
			}
		}else{
			Toast.makeText(context, "picture path error", Toast.LENGTH_SHORT).show();
		}
	}

	private void sendSingleMessage() {
		// Used for app API levels below 10351. Only the title and link, joined by a space, are
		// sent, with no image or summary.
		WeiboMessage weiboMessage = new WeiboMessage();
		TextObject textObject = new TextObject();
		textObject.text = shareModel.title+" "+shareModel.link;
		weiboMessage.mediaObject = textObject;

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}
}
