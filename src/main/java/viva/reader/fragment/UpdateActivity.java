/*
 * Shows a translucent update prompt built from an UpdateInfoModel passed in the intent. The
 * model's data type picks the layout: a swipeable picture gallery with a page counter, or a
 * scrolling text message with cancel and confirm buttons. Confirming routes the update URL either
 * to UpdateService or to an external viewer and then closes; for forced updates, closing also
 * calls confirmExit on the TabHome instance. Dismissing a normal update raises a per-version
 * counter in "update_preference". A separate DownloadManager path stores its download id in the
 * default preferences, and queryDownloadStatus reads that id back.
 */
package viva.reader.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import viva.jcwb.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.update.UpdateService;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

public class UpdateActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Set to true in onCreate and cleared in finish, so other code can read whether the prompt is
	 * currently open.
	 */
	public static boolean isShowing = false;
	private UpdateInfoModel model;
	/**
	 * Key in the default preferences holding the DownloadManager id; while it is present,
	 * download() checks status instead of enqueueing again.
	 */
	private static final String DL_ID = "vivadownloadid";
	private SharedPreferences prefs;
	private DownloadManager downloadManager;
	private TextView mCurrentPage;
	private TextView mTotalPage;
	/**
	 * Picture count shown in the total-page view; it is 0 when the model has no pictures.
	 */
	private int mTotalSize;
	/**
	 * Read from the "from_me" extra; when true, dismissals leave the per-version counter
	 * unchanged.
	 */
	private boolean isMeUpdate = false;
	/**
	 * Compared against model.getType() to decide whether leaving the prompt also calls
	 * confirmExit.
	 */
	public static final int NORMAL_UPDATE = 0;
	public static final   int FORCE_UPDATE = 1;
	public static final String  SHAREPREFERENCE_UPDATE = "update_perenference";
	/**
	 * Compared against model.getDataType() to choose the gallery or text layout; any other value
	 * sets no content view.
	 */
	public static final int UPDATE_TYPE_GALLERY = 2;
	public static final int UPDATE_TYPE_NOMAL = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.translucent);
		// In the JCWB configuration the activity closes at once without reading the intent.
		if(AppConfig.isJCWB())
		{
			finish();
		}else {
			isShowing = true;
			VivaApplication.config.showUpdate = true;
			model = (UpdateInfoModel) getIntent().getExtras().getSerializable(
					"updatemodel");
			isMeUpdate = getIntent().getBooleanExtra("from_me", false);
			downloadManager = (DownloadManager) this
					.getSystemService(Context.DOWNLOAD_SERVICE);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (model != null) {
				if (model.getDataType() == UPDATE_TYPE_GALLERY) {
					setContentView(R.layout.update_new);
					Button install = (Button) findViewById(R.id.update_new_install_button);
					install.setOnClickListener(this);
					ImageView close = (ImageView) findViewById(R.id.update_new_close);
					close.setOnClickListener(this);
					mCurrentPage = (TextView) findViewById(R.id.update_new_currentpage);
					mTotalPage = (TextView) findViewById(R.id.update_new_totalpage);
					ViewPager pager = (ViewPager) findViewById(R.id.update_new_pager);
					// The counter starts at "1" of N when pictures exist; for example, 3 pictures
					// show "1" and "3". An empty or null list shows "0" and "0".
					if (model == null || model.getPicList() == null
							|| model.getPicList().isEmpty()) {
						mCurrentPage.setText("0");
						mTotalSize = 0;
					} else {
						mCurrentPage.setText("1");
						mTotalSize = model.getPicList().size();
					}
					mTotalPage.setText(String.valueOf(mTotalSize));
					pager.setAdapter(new PagerAdapter());
					pager.setOnPageChangeListener(new PagerLisenter());
				} else if (model.getDataType() == UPDATE_TYPE_NOMAL) {
					setContentView(R.layout.update_old);
					Button cancel = (Button) findViewById(R.id.update_old_cancel);
					Button comfirm = (Button) findViewById(R.id.update_old_comfirm);
					cancel.setOnClickListener(this);
					comfirm.setOnClickListener(this);
					TextView content = (TextView) findViewById(R.id.update_old_message);
					content.setText(model.getMsg());
					// Lets a long message scroll inside the TextView instead of being cut off.
					content.setMovementMethod(ScrollingMovementMethod
							.getInstance());
				}
			}
		}
	}
	
	@Override
	public void finish() {
		isShowing = false;
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed so the dialog can only be left through its buttons
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_new_close: {
			// For a normal update, closing increments a counter keyed by the version string (for
			// example, stored 2 becomes 3) and closes. A forced update instead closes and calls
			// confirmExit with true.
			if(model.getType() == NORMAL_UPDATE){
			SharedPreferences update_info = getSharedPreferences("update_preference", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING);
			SharedPreferences.Editor editor = update_info.edit();
			int count = update_info.getInt(model.getVersion(), 0);
			++count;
			if(!isMeUpdate){
			editor.putInt(model.getVersion(), count);
			editor.commit();
			}
			finish();
			}else {
				finish();
				TabHome.tabHomeInstance.confirmExit("00010001", true);
			}
			break;
		}
		case R.id.update_new_install_button: {
			if (model != null && !TextUtils.isEmpty(model.getUrl())) {
				// A network URL ending in ".apk" goes to UpdateService. Any other network URL
				// opens through ACTION_VIEW. A non-network URL only leads to the prompt closing.
				if(model.getUrl().endsWith(".apk") && URLUtil.isNetworkUrl(model.getUrl())){
					UpdateService.startService(this, model.getUrl());
				}else if(URLUtil.isNetworkUrl(model.getUrl())){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(model.getUrl());
					intent.setData(content_url);
					startActivity(intent);
				}
			// After the URL is handed off, a forced update passes false to confirmExit, whereas
			// the close and cancel paths pass true.
			if (model.getType() == FORCE_UPDATE) {
				finish();
				TabHome.tabHomeInstance.confirmExit("00010001", false);
			}else {
				finish();
			}
			}

			break;
		}
		// Cancel records the dismissal for every update type, unless isMeUpdate is set.
		case R.id.update_old_cancel: {
			SharedPreferences update_info = getSharedPreferences("update_preference", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING);
			SharedPreferences.Editor editor = update_info.edit();
			int count = update_info.getInt(model.getVersion(), 0);
			++count;
			if(!isMeUpdate){
			editor.putInt(model.getVersion(), count);
			editor.commit();
			}
			finish();
			if (model.getType() == FORCE_UPDATE) {
				finish();
				TabHome.tabHomeInstance.confirmExit("00010001", true);
			}else {
				finish();
			}
			break;
		}
		case R.id.update_old_comfirm: {
			if (model != null && !TextUtils.isEmpty(model.getUrl())) {
				if(model.getUrl().endsWith(".apk") && URLUtil.isNetworkUrl(model.getUrl())){
					UpdateService.startService(this, model.getUrl());
				}else if (URLUtil.isNetworkUrl(model.getUrl())) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(model.getUrl());
					intent.setData(content_url);
					startActivity(intent);
				}
				// Confirming a normal update also counts toward that version's counter.
				if (model.getType() == NORMAL_UPDATE) {
					SharedPreferences update_info = getSharedPreferences("update_preference", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING);
					SharedPreferences.Editor editor = update_info.edit();
					int count = update_info.getInt(model.getVersion(), 0);
					++count;
					if(!isMeUpdate){
					editor.putInt(model.getVersion(), count);
					editor.commit();
					}
				}
			}
			if (model.getType() == FORCE_UPDATE) {
				finish();
				TabHome.tabHomeInstance.confirmExit("00010001", false);
			}else {
				finish();
			}
			break;
		}
		}
	}

	/**
	 * Enqueues the file over mobile or Wi-Fi (roaming off) to the public download directory as
	 * "viva.apk". The MIME type is taken from the URL extension, and the returned id is saved
	 * under DL_ID.
	 */
	private void download(String url) {
		if (!prefs.contains(DL_ID)) {
			Uri resource = Uri.parse(encodeGB(url));
			DownloadManager.Request request = new DownloadManager.Request(
					resource);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
					.getFileExtensionFromUrl(url));
			request.setMimeType(mimeString);
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalPublicDir("/download/", "viva.apk");
			request.setTitle(this.getText(R.string.app_name));
			long id = downloadManager.enqueue(request);
			prefs.edit().putLong(DL_ID, id).commit();
		} else {
			queryDownloadStatus(this);
		}
	}

	public String encodeGB(String string) {
		String[] strArray = string.split("/");
		for (int i = 1; i < strArray.length; i++) {
			try {
				strArray[i] = URLEncoder.encode(strArray[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strArray[0] += "/" + strArray[i];
		}
		strArray[0] = strArray[0].replaceAll("\\+", "%20");
		return strArray[0];
	}

	/**
	 * Looks up the download whose id is stored under DL_ID, using 0 when none is stored. Paused,
	 * pending and running downloads are left alone. A successful one launches the package
	 * installer on the saved file, and a failed one is removed from DownloadManager.
	 */
	public static void queryDownloadStatus(Context context) {
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		// An empty cursor, meaning no download matches the id, leads to no action.
		if (c.moveToFirst()) {
			int status = c
					.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				String path = Environment
						.getExternalStoragePublicDirectory("/download").toString()
						+ "/viva.apk";
				File file = new File(path);
				// The installer is started only if the file still exists at the expected path.
				if (file.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(path)),
							"application/vnd.android.package-archive");
					context.startActivity(intent);
				}
				break;
			case DownloadManager.STATUS_FAILED:
				downloadManager.remove(prefs.getLong(DL_ID, 0));
			}
		}
	}

	/**
	 * Supplies one page per picture URL in the model. Each page is inflated on demand, and its
	 * image is loaded through ImageDownloader, which caches into the app's image cache directory.
	 */
	class PagerAdapter extends android.support.v4.view.PagerAdapter {

		ImageDownloader downloader = new ImageDownloader(UpdateActivity.this,
				FileUtil.instance().getCacheImageDir());

		@Override
		public int getCount() {
			return model.getPicList() == null ? 0 : model.getPicList().size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public PagerAdapter() {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(UpdateActivity.this).inflate(
					R.layout.update_pager_item, null);
			ImageView image = (ImageView) view
					.findViewById(R.id.update_pager_item_image);
			// Loads the picture for this position into the page image; the position indexes
			// directly into the model's picture list.
			downloader.download(model.getPicList().get(position), image);
			((ViewPager) container).addView(view);
			return view;
		}

	}

	/**
	 * Only page selection is handled; it keeps the current-page counter in step with the pager.
	 */
	class PagerLisenter implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Pager positions are zero-based, while the counter is one-based; for example,
			// position 2 shows "3".
			mCurrentPage.setText((arg0 + 1) + "");
		}

	}

}
