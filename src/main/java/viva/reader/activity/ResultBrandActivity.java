package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.ResultBrandFragment;
import viva.reader.meta.guidance.Subscription;

/**
 * Shows one subscription's result page, built either from the id, type and user id passed in the
 * extras or from a bare brand id.
 */
public class ResultBrandActivity extends BaseFragmentActivity{

	/**
	 * Static, so the flag outlives this activity and is shared by every instance.
	 */
	public static boolean isFromHotMedia = false;
	Subscription sub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// The fragment receives this same bundle as its arguments, so "showtop" and the
			// subscription travel with the launch extras.
			mBundle.putBoolean("showtop", true);
			int id = mBundle.getInt("subid");
			int type = mBundle.getInt("subtype");
			int uid = mBundle.getInt("userid");
			sub = VivaApplication.getUser(this).newSubscription(id, type, uid);
		}
		// When the activity is started with no extras, mBundle is null here and this call throws;
		// every invoke overload puts extras, so only other launch paths reach that case.
		mBundle.putSerializable("subscription_key", sub);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ResultBrandFragment mBrandFragment = new ResultBrandFragment();
		mBrandFragment.setArguments(mBundle);
		ft.replace(R.id.activity_brand_frame, mBrandFragment);
		ft.commit();
	}

	public static void invoke(Context context, Subscription sub) {
		Intent intent = new Intent();
		intent.setClass(context, ResultBrandActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("subid", sub.getId());
		bundle.putInt("subtype", sub.getType());
		bundle.putInt("userid", sub.getUser_id());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void invoke(Context context, int bid, int type, int userid) {
		Intent intent = new Intent();
		intent.setClass(context, ResultBrandActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("subid", bid);
		bundle.putInt("subtype", type);
		bundle.putInt("userid", userid);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Passes only "brandid", so onCreate reads subid, subtype and userid as 0 when it builds the
	 * subscription.
	 */
	public static void invoke(Context context, int brandid) {
		Intent intent = new Intent();
		intent.setClass(context, ResultBrandActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("brandid", brandid);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
