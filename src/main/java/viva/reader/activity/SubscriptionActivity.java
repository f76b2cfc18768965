package viva.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import viva.jcwb.R;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.fragment.me.subscription.AllFragment;
import viva.reader.fragment.me.subscription.NewFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;

public class SubscriptionActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public static final String TAG = "SubscriptionActivity";

	/**
	 * Both fragments are created once and reused; the task sets their arguments before the first
	 * one is shown.
	 */
	Fragment[] fragments = new Fragment[] { new NewFragment(),
			new AllFragment() };

	TextView textNew;
	TextView textAll;
	RelativeLayout reLayoutLoading;

	UserInfoModel userInfo;

	MAsync myAS = null;

	public static void invoke(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, SubscriptionActivity.class);
		// Request code 88; finish() always returns result code 100 with the unread count in the
		// "count" extra.
		context.startActivityForResult(intent, 88);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		findViewById(R.id.activity_subscription_back_textView)
				.setOnClickListener(SubscriptionActivity.this);

		textNew = (TextView) findViewById(R.id.me_sub_text_new);
		textAll = (TextView) findViewById(R.id.me_sub_text_all);
		textNew.setOnClickListener(this);
		textAll.setOnClickListener(this);
		textNew.setSelected(true);
		textAll.setSelected(false);

		reLayoutLoading = (RelativeLayout) findViewById(R.id.progress_container);
		userInfo = DAOFactory.getUserDAO().getUser(
				Login.getLoginId(SubscriptionActivity.this));

		myAS = new MAsync(this);
		AppUtil.startTask(myAS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Forwards the result to both fragments, since neither may be attached to receive it
		// through the fragment manager.
		fragments[0].onActivityResult(requestCode, resultCode, data);
		fragments[1].onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_subscription_back_textView:
			finish();
			break;
		case R.id.me_sub_text_new:
			if (!textNew.isSelected()) {
				AppUtil.replaceFrament(R.id.me_sub_framelayout,
						getSupportFragmentManager(), fragments[0], false);
				textNew.setSelected(true);
				textAll.setSelected(false);
			}
			break;
		case R.id.me_sub_text_all:
			if (!textAll.isSelected()) {
				AppUtil.replaceFrament(R.id.me_sub_framelayout,
						getSupportFragmentManager(), fragments[1], false);
				textAll.setSelected(true);
				textNew.setSelected(false);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// The count is whatever checkReadeType last set, including when the task has not finished.
		int count = ((NewFragment) fragments[0]).getUnreadCount();
		intent.putExtra("count", count);
		setResult(100, intent);
		Log.d(TAG, "Subsc = " + count);
		// myAS is created in onCreate, so it is not null here.
		myAS.cancel(true);
		super.finish();
	}

	/**
	 * Runs on the background thread. It starts from the list size and subtracts each magazine that
	 * has a stored bookmark above -1, marking it read: for 5 items with 2 bookmarked the count is
	 * 3.
	 */
	public void checkReadeType(ArrayList<SubNew> listNew) {
		SubNew subNew = null;
		int count = listNew.size();
		for (int i = 0; i < listNew.size(); i++) {
			subNew = listNew.get(i);
			if (SharedPreferencesUtil.getBookmark(this,
					userInfo.getId(), String.valueOf(subNew.getMagId())) > -1) {
				count--;
				subNew.setReadType(true);
			}
		}

		((NewFragment) fragments[0]).setUnreadCount(count);
	}

	public Hashtable<String, String> checkDownloadType(ArrayList<SubNew> list) {

		Hashtable<String, String> htDownloadType = new Hashtable<String, String>();
		for (SubNew subNew : list) {
			Download download = DAOFactory.getDownloadDAO().getDownload(
					subNew.getMagId() + "");
			if (download != null) {
				if (download.getMagItem().getId() != null) {
					// Only status 103 is recorded, with the magazine id as the key and "download"
					// as the value.
					if (download.getStatus() == 103) {
						htDownloadType.put(subNew.getMagId() + "", "download");
					}
				}
			}
		}
		return htDownloadType;
	}

	public static class MAsync extends AsyncTask<String, Void, Sub_Model> {
		SubscriptionActivity sA = null;
		Hashtable<String, String> ht = null;

		public MAsync(SubscriptionActivity sA) {
			this.sA = sA;
		}

		@Override
		protected Sub_Model doInBackground(String... params) {
			Result<Sub_Model> result = new HttpHelper().getSubModel();
			Sub_Model sM = null;
			SubDataNew subDataNew = null;
			ArrayList<SubNew> listNew = null;

			// A negative code yields null, which shows the network error view; a null payload
			// instead yields a model with the subscribed flag false, which shows the
			// no-subscription view.
			if (result.getCode() < 0) {
				return null;
			}

			sM = result.getData();
			if (sM == null) {
				sM = new Sub_Model(null);
				sM.setSub(false);
				return sM;
			}

			subDataNew = sM.getSubDataNew();

			// Without new-list data the task also returns null, so the user sees the network error
			// view instead of the all list.
			if (subDataNew != null) {
				listNew = subDataNew.getNewList();
				sA.checkReadeType(listNew);
				((NewFragment) sA.fragments[0]).setDownloadTypes(sA.checkDownloadType(listNew));
				return result.getData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Sub_Model sModel) {

			if (sModel != null) {
				if (!sModel.isSub()) {
					sA.findViewById(R.id.me_sub_text_nosub).setVisibility(
							View.VISIBLE);
				} else {
					Bundle bunN = new Bundle();
					bunN.putParcelable("new", sModel.getSubDataNew());
					sA.fragments[0].setArguments(bunN);

					Bundle bunA = new Bundle();
					bunA.putParcelable("all", sModel.getSubDataAll());
					sA.fragments[1].setArguments(bunA);

					sA.findViewById(R.id.me_sub_top_selector).setVisibility(
							View.VISIBLE);
					AppUtil.replaceFrament(R.id.me_sub_framelayout,
							sA.getSupportFragmentManager(), sA.fragments[0],
							false);
				}
			} else {
				sA.findViewById(R.id.me_sub_img_neterr).setVisibility(
						View.VISIBLE);
			}
			sA.reLayoutLoading.setVisibility(View.GONE);
		}
	}

}
