/*
 * Shows one gallery image in a zoomable view with a round progress indicator while ImageDownloader
 * fetches it into the news image directory. Progress broadcasts named "notify_image_progress" are
 * turned by the receiver into what=1 messages on mHandler. The same handler is also given to the
 * downloader as its UI handler. The handler updates or hides the indicator only for this page's
 * own image URL. onCreate must run before onCreateView, which uses the item and handler it sets,
 * and onDetach unregisters the receiver that onCreate registered.
 */
package viva.reader.fragment.article;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.article.GalleryListItem;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.MD5;
import viva.reader.widget.ImageRoundProgress;
import viva.reader.zoom.ImageViewTouch;
import viva.reader.zoom.ImageViewTouch.OnImageViewTouchSingleTapListener;

public class PicturePageFragment extends Fragment {
	private GalleryListItem mGalleryListItem;
	private OnImageViewTouchSingleTapListener mOnSingleTouchListener;
	private Handler mHandler;


	/**
	 * The framework recreates fragments through this public no-argument constructor, so all input
	 * travels in the arguments bundle.
	 */
	public PicturePageFragment(){}
	/**
	 * Packs the item and flag under the keys "gallery_list_item" and "frompicture", which onCreate
	 * reads back.
	 */
	public static PicturePageFragment newInstance(GalleryListItem item,boolean fromPictureActivity) {
		PicturePageFragment articleBody = new PicturePageFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("gallery_list_item", item);
		bundle.putBoolean("frompicture", fromPictureActivity);

		articleBody.setArguments(bundle);
		return articleBody;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the item stays null and the flag stays false.
		if(bundle != null){
			mGalleryListItem = (GalleryListItem) bundle.getSerializable("gallery_list_item");
			this.fromPictureActivity = bundle.getBoolean("frompicture",false);
		}

		mBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if (ACTION_NOTIFY_IMAGE_PROGRESS.equals(intent.getAction())){
					Log.d("PicturePageFragment", "onRecive:");
					String url = intent.getStringExtra("imageurl");
					int val = intent.getIntExtra("progress",0);
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = val;
					msg.obj = url;
					// Moves the update onto the main-thread handler, with the percent in arg1 and
					// the image URL in obj.
					mHandler.sendMessage(msg);
				}

			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_IMAGE_PROGRESS);
		// Registered on the host activity; it stays live until onDetach unregisters it.
		getActivity().registerReceiver(mBroadcastReceiver, filter);

		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what ==1){
					Log.d("", "image progress:"+msg.arg1);
					String url = (String)msg.obj;
					// Every open page gets the same broadcast, so only an exact URL match with
					// this page's image is applied.
					if(mProgress != null && url .equals(mGalleryListItem.getImg()) ){
						// 99 or more counts as done: 99 hides the indicator and sets the app-wide
						// isFinish flag true, while 50 shows 50 and sets it false. Since the flag
						// is shared, the last page to report sets it.
						if(msg.arg1>=99){
							VivaApplication.isFinish =true;
							mProgress.setVisibility(View.GONE);
							Log.d("", "image progress: gone");
						}else{
							VivaApplication.isFinish =false;
							mProgress.setProgress(msg.arg1);
						}
					}

				}
				super.handleMessage(msg);
			}
		};
	}
	ImageRoundProgress mProgress;
	private boolean fromPictureActivity;

	private BroadcastReceiver mBroadcastReceiver ;

	public static final String ACTION_NOTIFY_IMAGE_PROGRESS = "notify_image_progress";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.picture_view, container, false);

		ImageViewTouch imageView = (ImageViewTouch) rootView.findViewById(R.id.picture_view);
		mProgress = (ImageRoundProgress)rootView.findViewById(R.id.picture_view_progress);
		// Only pages opened with the flag force the indicator visible; other pages keep the
		// layout's own visibility.
		if (fromPictureActivity){
			mProgress.setVisibility(View.VISIBLE);
		}



		imageView.setTag(mGalleryListItem);

        // A new downloader is made on each view creation. It saves into the same directory that
        // the cache check below reads.
        mImgDownloader = new ImageDownloader(getActivity(),FileUtil.instance().getNewsImgDir());
        mImgDownloader.setUIHandler(mHandler);
		// Set only when onAttach found that the host activity implements the tap interface.
		if (mOnSingleTouchListener != null)
			imageView.setSingleTapListener(mOnSingleTouchListener);
		String url = mGalleryListItem.getImg();

		// Cached files are named by the MD5 of the URL. If the file already exists, the indicator
		// is hidden before the download call.
		String filename = MD5.md5(url);
		File f = new File(FileUtil.instance().getNewsImgDir(),filename);
		if(f.exists()){
			mProgress.setVisibility(View.GONE);
		}
        mImgDownloader.download(url, imageView);
		return rootView;
	}
	ImageDownloader mImgDownloader;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// onAttach runs before onCreateView, so the listener is known by the time the view is
			// built.
			mOnSingleTouchListener = (OnImageViewTouchSingleTapListener) activity;
		} catch (ClassCastException e) {
			mOnSingleTouchListener = null;  
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mOnSingleTouchListener = null;
		// Undoes the registration made in onCreate on the same activity.
		if(mBroadcastReceiver != null){
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}

	}
}
