/*
 * Shares content to WeChat through its SDK, to a chat session or to the timeline depending on the
 * constructor flag. The constructor creates and registers the API object. share() shows a toast
 * and stops when WeChat is missing, or when a timeline share meets a client whose supported API
 * value is below the threshold; otherwise it dispatches on the ShareModel type to an image share
 * or an article (web page) share. The article path fills the shared msg field, picks a 150x150
 * thumbnail (possibly downloading it on a background task), and sendWX then posts msg.
 */
package viva.reader.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import viva.jcwb.R;
import viva.reader.ad.util.GetAd;
import viva.reader.magazine.Zine;
import viva.reader.meta.ShareModel;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.wxapi.WXUtil;

/**
 * 
 * 调用WeiXin sdk 进行分享
 * 
 */
public class WxShare {

	private static final String TAG = WxShare.class.getSimpleName();
	// 支持朋友圈分享的最低微信版本
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private Context mContext;
	private IWXAPI wxapi;
	private boolean timeline;
	private ShareModel mShareModel;
	/**
	 * Message built by shareArticle and read by sendWX; when the thumbnail comes from imageUrl,
	 * shareUrl's background task sets it later, so sendWX must run only after msg is complete.
	 */
	WXMediaMessage msg;

	public WxShare(Context context, boolean timeline, ShareModel shareModel) {
		this.mContext = context;
		this.timeline = timeline;
		this.mShareModel = shareModel;
		// The same app id creates and registers the API, and every send in this class goes through
		// this one instance.
		wxapi = WXAPIFactory.createWXAPI(context, WXUtil.getWXAPP_ID(), false);
		wxapi.registerApp(WXUtil.getWXAPP_ID());
	}

	public void share() {
		if (!wxapi.isWXAppInstalled()) {// 判断用手机有无安装微信
			String failText = mContext.getResources().getString(
					R.string.fail_no_weixin);
			Toast.makeText(mContext, failText,Toast.LENGTH_SHORT).show();
			return;
		}
		// Timeline shares need getWXAppSupportAPI() to reach TIMELINE_SUPPORTED_VERSION;
		// chat-session shares skip this check.
		if (timeline && wxapi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			String failText = mContext.getResources().getString(
					R.string.fail_not_support_wx_timeline);
			Toast.makeText(mContext, failText,Toast.LENGTH_LONG).show();
			return;
		}

		// Share types other than article and picture fall through and send nothing, with no
		// feedback to the user.
		switch (mShareModel.getShareType()) {
		case ShareModel.SHARE_TYPE_ARTICLE: {
			shareArticle();
			break;
		}
		case ShareModel.SHARE_TYPE_PICTURE: {
			shareImage();
			break;
		}
		default:
			break;
		}

	}

	// 将Bitmap转换成byte用于微信分享
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// PNG is lossless, so the quality value 100 does not change the output; recycling happens
		// only after compress has written every byte, so the caller must not use bmp afterwards
		// when needRecycle is true.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Prefixes the current millisecond time with type, e.g. type "img" at time 12345 gives
	 * "img12345"; a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();

	}

	/**
	 * 分享的纯图片
	 */
	private void shareImage() {

		WXImageObject imageObject = new WXImageObject();
		imageObject.setImagePath(mShareModel.picPath);

		Bitmap bitmap = BitmapFactory.decodeFile(mShareModel.picPath);

		Bitmap thumbBitmap = null;
		if(bitmap!=null)
		{
			// The thumbnail is forced to 150x150 regardless of aspect ratio; createScaledBitmap
			// can return the source itself, so the source is recycled only when a new bitmap came
			// back.
			thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150,150, true);
			if (thumbBitmap != bitmap)
				bitmap.recycle();
		}

		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = imageObject;
		// If the file could not be decoded, the image is still sent, only without a thumbnail.
		if(thumbBitmap!=null)
			mediaMessage.setThumbImage(thumbBitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mediaMessage;
		req.scene = (!timeline) ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		wxapi.sendReq(req);
	}

	/*
	 * 杂志封面分享
	 * 
	 * @param vmagid
	 * 
	 * @param zine
	 */
	@Deprecated
	public void shareCover(int type, String vmagid, Zine zine) {
		String title = zine.getMagName();
		String weburl = "http://wap.solnorix.cn/u.ashx?i=fenxiang;" + vmagid;
		String imagePath = zine.getFirstImgFromPage(0);
		Bitmap bmp = genThumbnail(imagePath);
		sendWebPage(type, weburl, title, bmp);
	}

	/*
	 * 生成杂志封面缩略图
	 */
	private Bitmap genThumbnail(String imagePath) {
		Bitmap bmp = null;
		if (imagePath != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// Decodes at roughly one tenth of each dimension to save memory (the decoder may round
			// the factor down to a power of two, giving 1/8); no further scaling is applied.
			opts.inSampleSize = 10;
			bmp = BitmapFactory.decodeFile(imagePath, opts);
		}
		// 图片缩放待完成
		return bmp;
	}

	/*
	 * 微信分享杂志或文章网页
	 * 
	 * @param type 分享场景
	 * 
	 * @param url 网址
	 * 
	 * @param title 主标题
	 * 
	 * @param bmp 缩略图
	 */
	private void sendWebPage(int type, String url, String title, Bitmap bmp) {
		// Webpage Object
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		// msg
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		// The description repeats the URL, and type is passed unchanged as the SDK scene.
		msg.description = url;
		if (bmp != null)
			msg.setThumbImage(bmp);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = type;
		wxapi.sendReq(req);
	}

	/**
	 * 分享文章
	 */
	@SuppressWarnings("deprecation")
	public String shareArticle() {
		// Repeats share()'s installation and version checks because this public method can be
		// called directly; every path returns null.
		if (!wxapi.isWXAppInstalled()) {// 判断用手机有无安装微信
			String failText = mContext.getResources().getString(
					R.string.fail_no_weixin);
			Toast.makeText(mContext, failText,Toast.LENGTH_SHORT).show();
			return null;
		}
		if (timeline && wxapi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			String failText = mContext.getResources().getString(
					R.string.fail_not_support_wx_timeline);
			Toast.makeText(mContext, failText,Toast.LENGTH_LONG).show();
			return null;
		}

		// Thumbnail sources are tried in order: a bitmap already on the model, the local file at
		// picPath, the remote imageUrl, then the bundled default icon; only the remote case sends
		// from a background task instead of from here.
		WXWebpageObject webpageObject = new WXWebpageObject();

		webpageObject.webpageUrl = mShareModel.link;
		msg = new WXMediaMessage();
		msg.mediaObject = webpageObject;

		// Both branches set the title; only chat-session shares also carry the model's content as
		// description.
		if (timeline) {
			msg.title = mShareModel.title;
		} else {
			msg.title = mShareModel.title;
			msg.description = mShareModel.content;
		}
		/*
		 * 网页类型的缩略图大小（宽x高：150x150px）
		 */
		if (mShareModel.getThumbBmp() != null) {
			msg.setThumbImage(mShareModel.getThumbBmp());
			sendWX();
		} else if (!TextUtils.isEmpty(mShareModel.picPath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(mShareModel.picPath);
			if(bitmap!=null)
			{
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150,
						150, true);
				if (scaledBitmap != bitmap)
					bitmap.recycle();
				if(scaledBitmap!=null)
				{
					msg.setThumbImage(scaledBitmap);
					sendWX();
				}
				
			}
			else if(!TextUtils.isEmpty(mShareModel.imageUrl)){
				// Reached when picPath is set but cannot be decoded; without an imageUrl the
				// article goes out with no thumbnail.
				shareUrl();
			}
			else {
				sendWX();
			}
		} else if(!TextUtils.isEmpty(mShareModel.imageUrl)){
			shareUrl();
		}
		else {
			Bitmap bitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.share_default_icon);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150,
					true);
			if (scaledBitmap != bitmap)
				bitmap.recycle();
			if(scaledBitmap!=null)
			{
				msg.setThumbImage(scaledBitmap);
			}
				sendWX();
		}
		
		return null;
	}
	
	// 后台下载网络图片作为缩略图后再分享
	private void shareUrl(){
		// Download, decoding and sendWX all run inside doInBackground, so the request is posted
		// from a worker thread; a bad URL or I/O error is only printed, and the article is still
		// sent without a downloaded thumbnail.
		AppUtil.startTask(new AsyncTask<Void, Void, Result<ShareModel>>() {

			@Override
			protected Result<ShareModel> doInBackground(Void... params) {
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(new URL(
							mShareModel.imageUrl).openStream());
					if (bitmap != null) {
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
								150, 150, true);
						if (scaledBitmap != bitmap)
							bitmap.recycle();
						if(scaledBitmap!=null)
						{
							msg.setThumbImage(scaledBitmap);
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				sendWX();
				return null;
			}

		}, new Void[0]);
	}

	/**
	 * 发送分享请求到微信
	 */
	private void sendWX() {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = (timeline) ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// The scene follows the constructor flag, and the ad window is closed before the request
		// leaves for WeChat.
		GetAd.instance().closeAdWindow();
		wxapi.sendReq(req);
	}

}
