/*
 * Shows a grid of recommended background images fetched from the server, marks the current
 * background, and passes the tapped image's id and url to the host CommunityActivity before
 * popping itself off the back stack. onCreateView builds the views and starts the request. The
 * HTTP callback parses the JSON on its own thread and posts every view change and list swap to the
 * main looper. The grid adapter reads the shared AllImages list directly, so what it shows is
 * whatever the last posted swap put there. The tab bar is hidden in onResume and shown again in
 * onDestroyView.
 */
package viva.reader.fragment.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.CommunityActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.VivaGeneralUtil;

/**
 * 推荐的主题fragment
 *
 */
public class RecommendThemeFragement extends BaseFragment implements View.OnClickListener {
	private Button community_back;
	private GridView glImageGrid;
	/**
	 * 图片adapter
	 */
	private ImageGridAdapter gridAdapter;
	
	/**
	 * 所有图片列表
	 */
	private ArrayList<ImageInfo> AllImages;
	/**
	 * 正在加载loading
	 */
	private LinearLayout mLoadingView;
	/**
	 *  加载失败试图
	 */
	private LinearLayout mFailedView;
	/**
	 * 重新加载按钮
	 */
	private TextView mReloadView;
	/**
	 * 当前背景的url
	 */
	private String curBgUrl;
	
	/**
	 * The fragment must be created with an arguments Bundle. If bg_url is absent, curBgUrl is null
	 * and the default first slot is shown as selected.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommendtheme_layout, container, false);
		AllImages = new ArrayList<ImageInfo>();
		curBgUrl = getArguments().getString("bg_url");
		community_back = (Button) view.findViewById(R.id.community_back);
		community_back.setOnClickListener(this);
		glImageGrid = (GridView) view.findViewById(R.id.community_gridView);
		gridAdapter = new ImageGridAdapter(getActivity());
		glImageGrid.setAdapter(gridAdapter);
		mLoadingView = (LinearLayout) view.findViewById(R.id.load_progressbar);
		mFailedView = (LinearLayout) view.findViewById(R.id.discover_net_error_layout);
		mReloadView = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		mReloadView.setOnClickListener(this);
		getAllRecommendImages();
		return view;
	}
	
	@Override
	public void onResume() {
		// Hides the host tab bar while this screen is visible; onDestroyView shows it again.
		TabHome.hide();
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_net_error_flush_text:
			getAllRecommendImages();
			break;
		case R.id.community_back:
			AppUtil.back(getFragmentManager());
			break;
		}
	}
	@Override
	public void onDestroyView() {
		TabHome.show();
		super.onDestroyView();
	}

	/**
	 * 获取所有推荐图片
	 */
	private void getAllRecommendImages() {
		// Each request, including a retry from the reload link, starts by showing the loading view
		// and hiding the failure view.
		mLoadingView.setVisibility(View.VISIBLE);
		mFailedView.setVisibility(View.GONE);
		String url = HttpHelper.URL_RECOMMEND_BG + HttpReq.buildPublicParams(getActivity(), null, false);
		Log.d("info", "请求个人信息getUserInfo---url" + url);
		VivaHttpRequest request = new VivaHttpRequest(url,
				VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				final int resCode = response.getResponseCode();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						mLoadingView.setVisibility(View.GONE);
						mFailedView.setVisibility(resCode == 200 ? View.GONE : View.VISIBLE);
					}
				});
				// The loading view is hidden for every response code; the failure view, with the
				// reload link inside it, is shown when the request did not return 200.
				if (resCode == 200) {
					byte[] byteArray = response.getBytes();
					// An empty body returns without touching the list. The loading view is still
					// hidden by the runnable already posted above.
					if (byteArray == null || byteArray.length <= 0)
						return;
					String strInfo = new String(byteArray);
					Log.d("请求个人信息info", "getUserInfo_content" + strInfo);
					// 解析数据
					try {
						JSONObject jobj = new JSONObject(strInfo);
						JSONArray data = jobj.getJSONArray("data");
						// The new list is built on the HTTP callback thread and copied into the
						// adapter's list on the main looper together with the notify call below.
						final ArrayList<ImageInfo> newImages = new ArrayList<ImageInfo>();
						// Slot 0 always stands for the default background, with id 0 and an empty
						// url. getView draws it with a fixed drawable, and tapping it sends id
						// "0".
						ImageInfo firstImageInfo = new ImageInfo();
						firstImageInfo.mBgId = 0;
						firstImageInfo.mImageUrl = "";
						newImages.add(firstImageInfo);
						for (int i = 0; i < data.length(); i++) {
							JSONObject cur = data.getJSONObject(i);
							ImageInfo imageInfo = new ImageInfo();
							imageInfo.mBgId = cur.getInt("id");
							imageInfo.mImageUrl = cur.getString("url");
							newImages.add(imageInfo);
						}

						// Skips the swap if the fragment is no longer attached, since
						// getActivity() then returns null.
						if(getActivity() != null){
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
									AllImages.clear();
									AllImages.addAll(newImages);
									gridAdapter.notifyDataSetChanged();
								}
							});
						}				
					} catch (JSONException e) {
						// Malformed JSON, or a missing "data", "id" or "url" key, leaves the
						// current list unchanged.
						e.printStackTrace();
					}
				}else{
					// On a non-200 response the list is reset to hold only the default slot.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							AllImages.clear();
							ImageInfo firstImageInfo = new ImageInfo();
							firstImageInfo.mBgId = 0;
							firstImageInfo.mImageUrl = "";
							AllImages.add(firstImageInfo);
						}
					});
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}

	/**
	 * Works on the outer fragment's AllImages list, so the count and items follow the last
	 * main-looper swap.
	 */
	public class ImageGridAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public ImageGridAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return AllImages.size();
		}

		@Override
		public Object getItem(int position) {
			return AllImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh item layout is inflated on every call, so nothing from a view shown at
			// another position carries over.
			View itemlayout = mInflater.inflate(R.layout.vcomm_bg_image, null);
			ImageView iv = (ImageView) itemlayout.findViewById(R.id.vcomm_bg_image_iv);
			ImageInfo item = AllImages.get(position);
			if(position == 0){		//第一个简单缩略图
				VivaGeneralUtil.downloadImageStet(getActivity(), iv, "", R.drawable.vcomm_default_bg, false, 0, null);
			}else{

				int defaultResID;
				// 根据白天还是夜间设置底图
				if (VivaApplication.config.isNightMode()) {
					defaultResID = R.drawable.night_default_loading_internest;
				} else {
					defaultResID = R.drawable.day_default_loading_internest;
				}

				VivaGeneralUtil.downloadImageStet(getActivity(), iv, item.mImageUrl, defaultResID, false, 0, null);
			}
			//刚开始的时候显示选择状态
			if(TextUtils.isEmpty(curBgUrl) || "0".equals(curBgUrl) || curBgUrl.length() < 2){
				if(position == 0){
					itemlayout.findViewById(R.id.vcomm_bg_selected).setVisibility(View.VISIBLE);
					itemlayout.findViewById(R.id.vcomm_bg_filter_iv).setVisibility(View.VISIBLE);
				}
			}else{
				if(item.mImageUrl != null && item.mImageUrl.equals(curBgUrl)){
					itemlayout.findViewById(R.id.vcomm_bg_selected).setVisibility(View.VISIBLE);
					itemlayout.findViewById(R.id.vcomm_bg_filter_iv).setVisibility(View.VISIBLE);
				}
			}
			// The position is stored in the tag and read back in the click handler to find the
			// chosen item.
			iv.setTag(position);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					ImageInfo img = AllImages.get(pos);
					((CommunityActivity)getActivity()).uploadBgImageById(img.mBgId + "", img.mImageUrl);
					AppUtil.back(getFragmentManager());
				}
			});
			return itemlayout;
		}
	}
	

	/**
	 * Holds one grid entry: the server-side id and the image url, or id 0 and an empty url for the
	 * default slot.
	 */
	public class ImageInfo {
		int mBgId;
		public String mImageUrl;
	}
}
