/*
 * Shows a list of image paths as a swipeable full-screen gallery and lets the user share or save
 * the current image. onCreate reads the paths, start index and share link/title from the Intent,
 * then wires the ViewPager to GalleryAdapter, which inflates one zoomable image page per path, and
 * to onPageSelected, which keeps the "n / total" counter in step. Saving runs through saveImg,
 * which skips files already saved and may first write a cached bitmap to the source path. It then
 * hands off to SaveImageTask, which copies the file on a background thread into the save-photo
 * directory and registers it with MediaStore. Share, save and every close also send a pingback
 * event.
 */
package viva.reader.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.MD5;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.zoom.ImageViewTouch;

public class VPlayerGalleryActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Intent extra keys read in onCreate: KEY_CUR_ITEM is a zero-based page index and
	 * KEY_IMAGE_PATHS must hold a String[].
	 */
	public static final String KEY_CUR_ITEM = "cur_item";
	public static final String KEY_IMAGE_PATHS = "image_paths";
	public static final String KEY_LINK = "share_link";
	public static final String KEY_TITLE = "share_title";

	public static final String TAG = VPlayerGalleryActivity.class
			.getSimpleName();

	private ViewPager mViewPager;
	private String[] paths;

	private String imgLink = null;
	private String imgTitle = null;

	private TextView mPageIndexView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vp_layout_gallary);

		Intent intent = getIntent();
		int initPageIndex = intent.getIntExtra(KEY_CUR_ITEM, 0);
		// paths must be non-null: its length is used right below and by GalleryAdapter.getCount.
		paths = (String[]) intent.getSerializableExtra(KEY_IMAGE_PATHS);
		this.imgLink = intent.getStringExtra(KEY_LINK);
		this.imgTitle = intent.getStringExtra(KEY_TITLE);

		findViewById(R.id.share_picture).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.gally_linearlayout).setOnClickListener(this);

		mPageIndexView = (TextView) findViewById(R.id.page_index_textview);

		// The counter is set directly here so it is correct before any page-change callback
		// arrives.
		mPageIndexView.setText(buildPageIndex(initPageIndex, paths.length));
		mViewPager = (ViewPager) findViewById(R.id.gallery);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new GalleryAdapter());
		mViewPager.setCurrentItem(initPageIndex);
	}

	/**
	 * Turns a zero-based position into a one-based label, e.g. position 0 with count 5 gives "1 /
	 * 5".
	 */
	public static String buildPageIndex(int position, int count) {
		return new StringBuilder(String.valueOf(position + 1)).append(" /").append(" ").append(count).toString();
	}

	/**
	 * instantiateItem returns the inflated page itself as the key object, which is why
	 * isViewFromObject compares by identity and destroyItem can cast the object back to a View.
	 */
	class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return paths.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = getLayoutInflater();
			RelativeLayout view = (RelativeLayout) inflater.inflate(
					R.layout.picture_view, container, false);
			ImageViewTouch imageView = (ImageViewTouch) view
					.findViewById(R.id.picture_view);
			// The listener returns true for every event, so it consumes all touches on the image
			// and closes the gallery when the finger lifts.
			imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						finish();
					}
					return true;
				}
			});
			imageView.setImageURI(Uri.parse(paths[position]));
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void sharePicture() {
		ShareModel shareModel = new ShareModel(2);
		int index = mViewPager.getCurrentItem();
		shareModel.picPath = paths[index];
		// The version is joined with "&", so imgLink is expected to already carry a query string.
		shareModel.link = this.imgLink + "&installversion=" + VivaApplication.sVersion;
		shareModel.title = this.imgTitle;
		ShareMenuFragment fragment = ShareMenuFragment.newInstance(shareModel, TAG);
		fragment.show(getSupportFragmentManager());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.share_picture:
			sharePicture();
			PingBackBean pbb = new PingBackBean("011350002", "", "01134", "");
			PingBackUtil.JsonToString(pbb, this);
			break;
		case R.id.save:
			try {
				// The save pingback is sent only if saveImg returns without throwing.
				saveImg(this, paths[mViewPager.getCurrentItem()], "");
				PingBackBean pb = new PingBackBean("011350003", "", "01134", "");
				PingBackUtil.JsonToString(pb, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.gally_linearlayout:
			break;
		}
	}

	@Override
	public void finish() {
		// Runs on every close, including the tap-to-close path in GalleryAdapter.
		PingBackBean pb = new PingBackBean("011350001", "", "01134", "");
		PingBackUtil.JsonToString(pb, this);
		super.finish();
	}

	/**
	 * Three outcomes: a toast if a copy already exists; the copy task if the source file exists;
	 * otherwise the copy task runs only after a cached bitmap for url is found, and nothing
	 * happens when none is.
	 */
	public static void saveImg(Context context, String srcFPath, String url) {
		if (isImageSaved(srcFPath, url)) {
			Toast.makeText(context, R.string.picture_already_saved,
					Toast.LENGTH_SHORT).show();
		} else {
			File srcFile = new File(srcFPath);
			if (!srcFile.exists()) {
				Bitmap bm = VivaGeneralUtil.getCacheBitmap(url);
				if (bm != null) {
					try {
						srcFile.createNewFile();
						// The bitmap is written only into an empty file. PNG is lossless, so the
						// quality argument 90 has no effect.
						if (srcFile.length() == 0) {
							FileOutputStream fos = new FileOutputStream(srcFile);
							bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						Log.d(TAG, e.getMessage());
					}
					new SaveImageTask(context).execute(srcFPath);
				}
			} else {
				new SaveImageTask(context).execute(srcFPath);
			}
		}
	}

	/**
	 * The check must build the name exactly as SaveImageTask.doInBackground does, the MD5 of the
	 * source path plus ".jpg", or saved images would not be detected.
	 */
	private static boolean isImageSaved(String path, String url) {
		boolean saved = false;
		File dirFile = FileUtil.instance().getSavePhotoDir();
		if (dirFile != null && dirFile.exists() && dirFile.isDirectory()) {
			String fName = new StringBuilder(String.valueOf(MD5.md5(path))).append(".jpg").toString();
			File imgFile = new File(dirFile, fName);
			if (imgFile.exists()) {
				saved = true;
			}
		}
		return saved;
	}

	/**
	 * destPath is set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards
	 * on the main thread.
	 */
	public static class SaveImageTask extends AsyncTask<String, Void, Boolean> {

		private Context mContext;
		private String destPath = null;

		public SaveImageTask(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			File dir = FileUtil.instance().getSavePhotoDir();
			// With no save directory the task reports failure and the fail toast is shown.
			if (dir == null) {
				return Boolean.FALSE;
			}
			String fName = new StringBuilder(String.valueOf(MD5.md5(params[0]))).append(".jpg").toString();
			File srcFile = new File(params[0]);
			this.destPath = new StringBuilder(String.valueOf(dir.getAbsolutePath())).append("/").append(fName).toString();
			return FileUtil.instance().copyFile(srcFile, destPath);
		}

		@Override
		protected void onPostExecute(Boolean succ) {
			if (succ) {
				Toast.makeText(mContext, R.string.save_picture_succ,
						Toast.LENGTH_SHORT).show();
				exportToGallery(this.destPath);
			} else {
				Toast.makeText(mContext, R.string.save_picture_fail,
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Inserts a MediaStore row pointing at the copied file, then broadcasts a media-scan
		 * request for the same path. Any exception yields null.
		 */
		private Uri exportToGallery(String filename) {
			try {
				ContentValues values = new ContentValues(2);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.Media.DATA, filename);
				Uri uri = mContext
						.getContentResolver()
						.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
				this.mContext
						.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.parse("file://" + filename)));
				return uri;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	@Deprecated
	private void savePicture() {
		String path = paths[mViewPager.getCurrentItem()];
		addBitmapToAlbum(this, path);
	}

	@Deprecated
	public static boolean addBitmapToAlbum(Context context, String picPath) {
		boolean added = false;
		try {
			String uriStr = MediaStore.Images.Media.insertImage(
					context.getContentResolver(), picPath, "viva pictures", "");
			if (uriStr != null) {
				Toast.makeText(context, R.string.save_img_succ,
						Toast.LENGTH_SHORT).show();
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Toast.makeText(context, R.string.save_img_fail, Toast.LENGTH_SHORT)
				.show();
		return added;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the counter in step with swipes using the same formatting as onCreate.
		mPageIndexView.setText(buildPageIndex(position, paths.length));
	}
}
