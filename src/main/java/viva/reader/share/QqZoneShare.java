/*
 * Shares a ShareModel to QQ Zone through the Tencent SDK object held by the app config. share()
 * defaults an empty title and builds a Bundle with the text fields and a one-element image list.
 * doShareToQQ then posts shareToQzone to the main handler. Each callback closes the ad window, and
 * only completion also sends message 1 to ShareMenuFragment's handler. Unlike the friend share,
 * nothing closes the window before the request is posted.
 */
package viva.reader.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;

public class QqZoneShare{
	
	private Context context;
	private ShareModel shareModel;
	private Tencent mTencent;
	
	public QqZoneShare(Context context, ShareModel shareModel) {
		this.context = context;
		this.shareModel = shareModel;
		mTencent = VivaApplication.config.getTencent();
		
	}

	public void share(){

		if (shareModel.title.equals("")) {
			shareModel.title = AppConfig.shareDefaultTitle;
		}

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareModel.title);
		params.putString("summary", shareModel.content);
		params.putString("targetUrl", shareModel.link);
		params.putString("appName", AppConfig.APP_SHARE_NAME);
		/** 分享的图片URL */
		ArrayList<String> url = new ArrayList<String>();
		if(!TextUtils.isEmpty(shareModel.imageUrl)){
			url.add(shareModel.imageUrl);			
		}else{
			url.add(AppConfig.APP_ICON);
		}

		params.putStringArrayList("imageUrl", url);

		doShareToQQ(params);
		
	}
	
	
	
	private void doShareToQQ(final Bundle params) {
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				if (mTencent != null) {
					// The cast needs context to be an Activity. When the Tencent object is null,
					// the posted runnable does nothing.
					mTencent.shareToQzone((Activity) context, params, new IUiListener() {
						@Override
						public void onError(UiError e) {
							//防止弹窗不消失
							GetAd.instance().closeAdWindow();
						}
						@Override
						public void onCancel() {
							//防止弹窗不消失
							GetAd.instance().closeAdWindow();
						}
						@Override
						public void onComplete(Object response) {
							//分享成功后需要的操作
							ShareMenuFragment.mHandler.sendEmptyMessage(1);
							//防止弹窗不消失
							GetAd.instance().closeAdWindow();
						}
					});
				}
			}
		});
	}
}
