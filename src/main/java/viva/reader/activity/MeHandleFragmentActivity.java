/*
 * Opens one personal-area screen in activity_me_setting_framelayout, chosen by the toIndexView
 * extra that invoke sets. 1 is collections, 2 is the sign calendar, 3 is the property shop and 4
 * is feedback. Cases 1, 2 and 4 also send a pingback. The title click and back press both go
 * through AppUtil.back and finish when it returns true. While the property shop is showing, back
 * opens its dialog instead. Opening and finishing use no transition animation.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.FeedBackInputFragment;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.fragment.me.PropertyShopFragment;
import viva.reader.fragment.me.SigneCalendarFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;

public class MeHandleFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private int toIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_me_setting);
		VivaApplication.config.count = 1;

		// With no extra the value is 0, which hits the default case, so no fragment is added.
		toIndex = getIntent().getIntExtra("toIndexView", 0);
		findViewById(R.id.me_title).setOnClickListener(this);
		
		
		toView(toIndex);
	}

	

	private void toView(int to) {
		switch (to) {
		case 1: {
			PingBackBean collect = new PingBackBean(
					"011090008",
					"", "01109", "01119");
			PingBackUtil.JsonToString(collect, this);
			MyCollectionFragment myCollectionFragment = new MyCollectionFragment();
			AppUtil.replaceFrament_NoAnimation(
					R.id.activity_me_setting_framelayout,
					getSupportFragmentManager(), myCollectionFragment, false);
		}
			break;
		case 2: {
			PingBackBean signe = new PingBackBean("011090018", "",
					"01109", "01119");
			PingBackUtil.JsonToString(signe, this);
			SigneCalendarFragment mySigneFragment = SigneCalendarFragment
					.instance();
			AppUtil.replaceFrament_NoAnimation(
					R.id.activity_me_setting_framelayout,
					getSupportFragmentManager(), mySigneFragment, false);
		}
			break;
		case 3:
			// The shop is added, not replaced, under the tag "property_shop". onBackPressed finds
			// it by that tag, so the two strings must stay the same.
			AppUtil.addFramentWithTag(R.id.activity_me_setting_framelayout,
					getSupportFragmentManager(),
					PropertyShopFragment.newInstance(), false, "property_shop");
			break;
		case 4:
			FeedBackInputFragment feedBackFragment = FeedBackInputFragment.newInstance(0);
			
			AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout,
					getSupportFragmentManager(), feedBackFragment, false);
			//viva圈 -个人-我的反馈 反馈一次
			PingBackBean feedBack = new PingBackBean("011090012", "",
					"01109", "01112");
			PingBackUtil.JsonToString(feedBack, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing transition is also suppressed.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_title:
			// The title click does not check for the shop tag, so it skips the shop's back dialog.
			if (AppUtil.back(this.getSupportFragmentManager())) {
				finish();
			}
			break;
		default:
			break;
		}

	}

	public static void invoke(Context ct, int toView) {
		Intent intent = new Intent(ct, MeHandleFragmentActivity.class);
		intent.putExtra("toIndexView", toView);
		ct.startActivity(intent);
	}

	private Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tips = (String) msg.obj;
			Toast.makeText(MeHandleFragmentActivity.this, tips, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Posting through tipHandler lets fragments or background work call this from any thread.
	 */
	public void showTipMessage(int id) {
		String tips = getResources().getString(id);
		Message msg = Message.obtain();
		msg.obj = tips;
		tipHandler.sendMessage(msg);
	}

	@Override
	public void onBackPressed() {
		// While the shop fragment is present, back only asks it to show its dialog and never
		// finishes here.
		if(getSupportFragmentManager().findFragmentByTag("property_shop") != null) {
			PropertyShopFragment shopFragment = (PropertyShopFragment) getSupportFragmentManager().findFragmentByTag("property_shop");
			shopFragment.showBackDialog();
		} else {
		if (AppUtil.back(this.getSupportFragmentManager())) {
			finish();
		}
	}}

}
