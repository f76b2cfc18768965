/*
 * Comic version of the gallery page. It shows one ChapterItem image in a zoomable view and follows
 * its download progress through a broadcast receiver and a main-thread handler. The indicator is
 * hidden at 99 percent or more. It differs in two ways: before matching, the handler cuts a
 * "?pic_x=" size query from the reported URL. The image is fetched with downloadNoScale, given a
 * width derived from the screen. Lifecycle order matches: onAttach finds the tap listener,
 * onCreate registers the receiver and builds the handler, onCreateView starts the download, and
 * onDetach unregisters.
 */
package viva.reader.fragment.comic;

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
import viva.reader.meta.comic.ChapterItem;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.MD5;
import viva.reader.widget.ImageRoundProgress;
import viva.reader.zoom.ImageViewTouch;
import viva.reader.zoom.ImageViewTouch.OnImageViewTouchSingleTapListener;

public class ComicPicturePageFragment extends Fragment {
	private ChapterItem mGalleryListItem;
	private OnImageViewTouchSingleTapListener mOnSingleTouchListener;
	private Handler mHandler;


	public ComicPicturePageFragment(){

}

	/**
	 * Stores the chapter item and flag in arguments so the page survives recreation through the
	 * empty constructor.
	 */
	public static ComicPicturePageFragment newInstance(ChapterItem item,boolean fromPictureActivity) {
		ComicPicturePageFragment articleBody = new ComicPicturePageFragment();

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
		// With no arguments the item stays null and the flag false.
		if(bundle != null){
			mGalleryListItem = (ChapterItem) bundle.getSerializable("gallery_list_item");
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
					// Hands percent (arg1) and URL (obj) to the handler so the view is touched on
					// the main thread.
					mHandler.sendMessage(msg);
				}

			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_IMAGE_PROGRESS);
		// Registered on the host activity until onDetach.
		getActivity().registerReceiver(mBroadcastReceiver, filter);

		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what ==1){

					// For example "img/a.jpg?pic_x=300" becomes "img/a.jpg". A URL without the
					// marker, or one that starts with it (index 0), is compared unchanged.
					String url = (String)msg.obj;
					// Drop the size query so the URL matches the item's image URL
					if(url != null && url.indexOf("?pic_x=") > 0)
						url = url.substring(0,url.indexOf("?pic_x=") );
					Log.d("ComicPicturePageFragment", "image progress:"+msg.arg1 + " url: " + url);
					// Each open page receives every broadcast, so only this page's exact image URL
					// is acted on.
					if(mProgress != null && url.equals(mGalleryListItem.getImg()) ){
						// At 99 or above the indicator disappears and the shared isFinish flag
						// turns true; below that the percent is shown and the flag is false.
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
		// The indicator is forced visible only for pages opened with the flag.
		if (fromPictureActivity){
			mProgress.setVisibility(View.VISIBLE);
		}



		imageView.setTag(mGalleryListItem);

        // A fresh downloader per view, caching into the directory checked below and reporting
        // through mHandler.
        mImgDownloader = new ImageDownloader(getActivity(),FileUtil.instance().getNewsImgDir());
        mImgDownloader.setUIHandler(mHandler);
		if (mOnSingleTouchListener != null)
			imageView.setSingleTapListener(mOnSingleTouchListener);

		String url = mGalleryListItem.getImg();

		// The cache name is the MD5 of the unstripped item URL. An existing file hides the
		// indicator up front.
		String filename = MD5.md5(url);
		File f = new File(FileUtil.instance().getNewsImgDir(),filename);
		if(f.exists()){
			mProgress.setVisibility(View.GONE);
		}
		Bundle localBundle = new Bundle();
		float width = VivaApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		float density = VivaApplication.getInstance().getResources().getDisplayMetrics().density;
		// Screen width minus 40 dp: at 1080 px wide and density 3.0 this is 1080 - 120 = 960 px,
		// passed under "width" to downloadNoScale.
		int px = (int)(width - 40*density);
		localBundle.putInt("width", px);
		mImgDownloader.downloadNoScale(url, imageView,localBundle,false);


		return rootView;
	}
	ImageDownloader mImgDownloader;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the tap interface, the listener stays null and no
			// tap listener is set on the view.
			mOnSingleTouchListener = (OnImageViewTouchSingleTapListener) activity;
		} catch (ClassCastException e) {
			mOnSingleTouchListener = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mOnSingleTouchListener = null;
		// Removes the receiver registered in onCreate from the same activity.
		if(mBroadcastReceiver != null){
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}

	}
}
