/*
 * Shares a ShareModel with a QQ friend through the Tencent SDK object held by the app config.
 * share() fills in defaults, packs the fields into a Bundle and closes the ad window. doShareToQQ
 * then posts the shareToQQ call to the main handler. Every callback closes the ad window again,
 * and only a completed share also sends message 1 to ShareMenuFragment's handler.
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

import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;

public class QqFriendShare{
	
	private Context context;
	private ShareModel shareModel;
	private Tencent mTencent;
	
	public QqFriendShare(Context context, ShareModel shareModel) {
		this.context = context;
		this.shareModel = shareModel;
		mTencent = VivaApplication.config.getTencent();
		
	}

	public void share(){
		// An empty title is replaced in the shared model itself, so the default title stays on the
		// model afterwards.
		if (shareModel.title.equals("")) {
			shareModel.title = AppConfig.shareDefaultTitle;
		}

		final Bundle params = new Bundle();
		params.putString("title", shareModel.title);
		params.putString("targetUrl", shareModel.link);
		params.putString("summary", shareModel.content);
		// With no image URL, the app icon is sent instead, so the share always carries an image.
		if (TextUtils.isEmpty(shareModel.imageUrl)) {
			params.putString("imageUrl", AppConfig.APP_ICON);
		} else {
			params.putString("imageUrl", shareModel.imageUrl);
		}
		params.putString("appName", AppConfig.APP_SHARE_NAME);
		/** 分享类型 */
		params.putInt("req_type", 1);
		/** 分享互相跳转 */
		int flag = 0;
		// flag starts at 0 and clearing bit 0 leaves it at 0, so cflag is sent as 0.
		flag &= ~1;
		params.putInt("cflag", flag);
		//防止弹窗不消失
		GetAd.instance().closeAdWindow();
		doShareToQQ(params);
		
		
	}
	
	
	
	private void doShareToQQ(final Bundle params) {
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				// The cast below needs context to be an Activity. When the Tencent object is null,
				// nothing is shared and no callback runs.
				if (mTencent != null)
					mTencent.shareToQQ((Activity) context, params, new IUiListener() {
						@Override
						public void onError(UiError e) {
							//防止弹窗不消失
							GetAd.instance().closeAdWindow();		
						}
						@Override
						public void onCancel(){
							GetAd.instance().closeAdWindow();							
						}
						@Override
						public void onComplete(Object response) {
							//防止弹窗不消失
							GetAd.instance().closeAdWindow();
							//分享成功后需要的操作
							ShareMenuFragment.mHandler.sendEmptyMessage(1);
						}
					});
			}
		});
	}
}
