/*
 * Lists recommended apps fetched over the network and opens a tapped app's link in a browser.
 * onCreateView sets up the views and the title button, then starts HttpTask. Its result goes to
 * success, which installs RecommendSoftAdapter over mRecommendSoftModels, or to fail, which shows
 * the empty text and a toast. The lifecycle methods switch VivaApplication.isFromGoodApp and the
 * TabHome bar on and off while this screen is showing.
 */
package viva.reader.fragment.me;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.me.RecommendSoftModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.UtilPopups;

/**
 * @description: 推荐软件
 */
public class RecommendSoftFragment extends BaseFragment implements OnItemClickListener {

	private ListView recommend_soft_lv;
	/**
	 * Filled only by success; the adapter and onItemClick both read it by position.
	 */
	private List<RecommendSoftModel> mRecommendSoftModels;
	private ImageDownloader imageDownloader;
	private TextView recommend_soft_tv;

	public static RecommendSoftFragment newInstance() {
		RecommendSoftFragment recommendFragment = new RecommendSoftFragment();

		return recommendFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set here and again in onResume; onPause clears it.
		VivaApplication.isFromGoodApp = true;
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_recomment_soft, null);
		recommend_soft_lv = (ListView) layout.findViewById(R.id.recomment_soft_list);
		recommend_soft_lv.setOnItemClickListener(this);
		recommend_soft_tv = (TextView) layout.findViewById(R.id.me_recomment_soft_tv);
		imageDownloader = new ImageDownloader(getActivity(), FileUtil.instance().getImgDir());
		// The title button lives in the hosting activity's layout, not this fragment's, so it is
		// found through getActivity().
		Button back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setText(R.string.setting_recommentsoft);
		back_image.setVisibility(View.VISIBLE);
		HttpTask task = new HttpTask();
		// Starts the network load. The dialog is shown on the UI thread first, and the fetch runs
		// off it.
		AppUtil.startTask(task, new String[]{""});

		return layout;
	}

	@Override
	public void onDestroyView() {
		// Undoes the TabHome.hide() done in onResume.
		TabHome.show();

		super.onDestroyView();
	}

	public void onResume() {
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		TabHome.hide();
		VivaApplication.isFromGoodApp = true;

		super.onResume();
	}

	public void onPause() {
		VivaApplication.isFromGoodApp = false;
		super.onPause();
	}

	/**
	 * Runs getRecommendSoftList on a worker thread. onPreExecute and onPostExecute run on the UI
	 * thread, so they can show and dismiss the dialog and touch views.
	 */
	class HttpTask extends AsyncTask<String, Void, Result<ArrayList<RecommendSoftModel>>> {
		LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();

		@Override
		protected void onPreExecute() {
			dia.show(getFragmentManager(), "loading");
			super.onPreExecute();
		}

		@Override
		protected Result<ArrayList<RecommendSoftModel>> doInBackground(String... params) {
			return new HttpHelper().getRecommendSoftList();
		}

		@Override
		protected void onPostExecute(Result<ArrayList<RecommendSoftModel>> result) {
			if (dia != null) {
				dia.dismissAllowingStateLoss1();
			}
			// A negative result code counts as failure; zero or any positive code counts as
			// success.
			if (result.getCode() < 0) {
				fail(result);
			} else {
				success(result);
			}

		}

	}

	/**
	 * The list is made visible and the empty text hidden first, then the two are swapped back if
	 * the data has no entries.
	 */
	public void success(Result<ArrayList<RecommendSoftModel>> result) {
		if (recommend_soft_lv.isShown() == false) {
			recommend_soft_lv.setVisibility(View.VISIBLE);
		}
		if (recommend_soft_tv.isShown() == true) {
			recommend_soft_tv.setVisibility(View.GONE);
		}
		mRecommendSoftModels = result.getData();
		if (mRecommendSoftModels.size() == 0) {
			recommend_soft_lv.setVisibility(View.GONE);
			recommend_soft_tv.setVisibility(View.VISIBLE);
		}
		// The adapter reads mRecommendSoftModels directly, so that field must be set before the
		// adapter is installed.
		RecommendSoftAdapter adapter = new RecommendSoftAdapter();
		recommend_soft_lv.setAdapter(adapter);
	}

	public void fail(Result<ArrayList<RecommendSoftModel>> result) {
		recommend_soft_lv.setVisibility(View.GONE);
		recommend_soft_tv.setVisibility(View.VISIBLE);
		// Guarded because the task can finish after the fragment has left its activity.
		if (getActivity() != null) {
			UtilPopups.instance().showTextToast(getActivity(), R.string.error_phone_signal);
		}
	}

	class RecommendSoftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRecommendSoftModels.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the model; callers get the model from
			// mRecommendSoftModels.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			if (convertView == null) {
				item = new Item();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_recomment_soft_item, null);
				item.recommend_soft_icon = (ImageView) convertView.findViewById(R.id.recomment_soft_icon);
				item.recommend_soft_title = (TextView) convertView.findViewById(R.id.recomment_soft_title);
				item.recommend_soft_desc = (TextView) convertView.findViewById(R.id.recomment_soft_desc);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			item.recommend_soft_desc.setText(mRecommendSoftModels.get(position).getDesc());
			item.recommend_soft_title.setText(mRecommendSoftModels.get(position).getName());
			// Passes a "transparent" option to ImageDownloader with each icon request.
			Bundle bundle = new Bundle();
			bundle.putBoolean("transparent", true);
			
			imageDownloader.download(mRecommendSoftModels.get(position).getIcon(), item.recommend_soft_icon, bundle);
			return convertView;
		}

		class Item {
			ImageView recommend_soft_icon;
			TextView recommend_soft_title;
			TextView recommend_soft_desc;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A pingback is recorded for every tap, even when the URL turns out empty or invalid.
		PingBackBean pbb = new PingBackBean("011110002", "", "01111", "");
		PingBackUtil.JsonToString(pbb, getActivity());
		String url = mRecommendSoftModels.get(position).getUrl();
		// Null and empty URLs are ignored without any message.
		if (url != null && !TextUtils.isEmpty(url)) {
			// Only http and https URLs are opened, through an ACTION_VIEW intent; anything else
			// shows an error toast.
			if (URLUtil.isHttpUrl(url) == false && URLUtil.isHttpsUrl(url) == false) {
				Toast.makeText(getActivity(), R.string.incrrect_url, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				getActivity().startActivity(intent);
			}
		}

	}
}
