/*
 * Hosts the share menu for an ad. The ad arrives in the intent as a serializable extra, is turned
 * into a ShareModel by GetAd, and the menu is shown over this activity. The static instance field
 * gives other code a handle on the live page, and onDestroy clears it only while it still points
 * at this one.
 */
package viva.reader.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnorix.model.AdData;

import viva.reader.activity.BaseFragmentActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;

/**
 * 广告分享页：承载app的分享菜单，分享广告的标题、图片和链接；分享菜单关闭时（destoryAdShare）结束本页
 */
public class AdShareActivity extends BaseFragmentActivity {
	private static final String KEY_AD_DATA = "ad_data";
	/**当前的广告分享页，GetAd.closeAdWindow与ShareMenuFragment.destoryAdShare用它关闭本页**/
	public static AdShareActivity instance;

	public static void instance(Context context, AdData adData) {
		Intent intent = new Intent(context, AdShareActivity.class);
		intent.putExtra(KEY_AD_DATA, adData);
		// Starting an activity from a context that is not an Activity, such as the application or
		// a service, needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AdData adData = (AdData) getIntent().getSerializableExtra(KEY_AD_DATA);
		ShareModel shareModel = GetAd.instance().adDataToShareModel(adData);
		// When adDataToShareModel returns null the page finishes at once, and the return skips
		// showing the menu.
		if (shareModel == null) {
			finish();
			return;
		}
		// comeFrom为null表示广告分享
		ShareMenuFragment.newInstance(shareModel, null).show(getSupportFragmentManager());
	}

	@Override
	protected void onDestroy() {
		// The check keeps a newer page's reference when an older AdShareActivity is destroyed
		// after the newer one was created.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
