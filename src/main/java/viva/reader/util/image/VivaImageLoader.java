/*
 * Shows images in views through the shared VivaImageCache, and uses cached resource drawables as
 * defaults. displayImage first draws a default or cached bitmap right away, then passes the
 * request to LoadImageThread, either at once or after a delay. Delayed requests go through a
 * main-thread Handler that keeps only the newest pending request for each view. Cache keys come
 * from the load option's fileName rather than the url, and resource defaults are stored under
 * "R.drawable." plus the resource id.
 */
package viva.reader.util.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;

import viva.reader.util.MD5Util;
import viva.reader.util.VivaLog;

public class VivaImageLoader {
	public static final int USER_INFO_ROUND_PORTRAIT_SIZE = 150;
	public static final int DOWNLOAD_PHOTO_SIZE = 96;
	public final static String TAG = "VivaImageLoader";

	/**
	 * Unpacks the array built in displayImageDely, whose order is url, view reference, option,
	 * context; the index order here must match it.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			//主线程中处理消息
			Object[] obj = (Object[]) msg.obj;
			loadImage((Context)obj[3],(String) obj[0], (WeakReference<View>) obj[1], (ImageLoadOption) obj[2]);
		}
	};

	/**
	 * Shows the cached bitmap for fileName, or the default drawable if it is not cached.
	 * 
	 * @param view
	 * @param fileName
	 * @param defaultImageRid
	 * @param setBackGround
	 */
	public static void displayCacheImage(Context context, View view, String fileName, int defaultImageRid, boolean setBackGround){

		LruCache<String, Bitmap> imageCache = VivaImageCache.getInstance().getBitmapCache();
		// A default bitmap is decoded once and then reused from the same LRU cache under its
		// resource-id key, so it can be evicted like any other entry.
		Bitmap defaultImage = imageCache.get("R.drawable." + defaultImageRid);
		if(defaultImage == null){
			defaultImage = ((BitmapDrawable) context.getResources().getDrawable(defaultImageRid)).getBitmap();
			imageCache.put("R.drawable." + defaultImageRid, defaultImage);
		}
		Bitmap image = imageCache.get(fileName);
		if(image == null){
			image = defaultImage;
		}
		if(setBackGround){
			view.setBackgroundDrawable(new BitmapDrawable(image));
		}else{
			try {
				((ImageView) view).setImageBitmap(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static Bitmap getCacheBitmap(String fileName){
		LruCache<String, Bitmap> imageCache = VivaImageCache.getInstance().getBitmapCache();
		return imageCache.get(fileName);
	}

	public static Bitmap getCacheBitmapByResouceId(Context context, int resourseId){
		LruCache<String, Bitmap> imageCache = VivaImageCache.getInstance().getBitmapCache();
		Bitmap defaultImage = imageCache.get("R.drawable." + resourseId);
		if(defaultImage == null){
			defaultImage = ((BitmapDrawable) context.getResources().getDrawable(resourseId)).getBitmap();
			imageCache.put("R.drawable." + resourseId, defaultImage);
		}
		return defaultImage;
	}
	
	
	public static void removeKeyFroImage(Integer key){
	}

	/**
	 * Throws a ClassCastException when the view is not an ImageView on paths that clear the
	 * background, and when the default drawable is not a BitmapDrawable.
	 */
	@SuppressLint("NewApi")
	public static void displayImage(Context context, String url, View view, ImageLoadOption loadOption, int defaultImageRid, String action){
		VivaLog.d(TAG,"displayImage(). url: " + url + " rid: " + defaultImageRid + " action: " + action);

		LruCache<String, Bitmap> imageCache = VivaImageCache.getInstance().getBitmapCache();
		Map<Integer, String> keysCache = VivaImageCache.getInstance().getCacheKeysForImageView();
		Bitmap defaultImage = null;
		if(defaultImageRid > 0){
			defaultImage = imageCache.get("R.drawable." + defaultImageRid);
			if(defaultImage == null){
				defaultImage = ((BitmapDrawable) context.getResources().getDrawable(defaultImageRid)).getBitmap();
				imageCache.put("R.drawable." + defaultImageRid, defaultImage);
			}
		}

		// Records the url most recently requested for this view. The entry is removed again on the
		// paths that finish synchronously, which are an empty url and a cache hit, so it stays
		// only while a load is still pending.
		keysCache.put(view.hashCode(), (url == null ? "" : url));
		if(TextUtils.isEmpty(url)){
			keysCache.remove(view.hashCode());
			if(defaultImageRid > 0){
				loadOption.showDefaultImage(view, defaultImage);
			}
		}else{
			Bitmap bitmap = imageCache.get(loadOption.fileName);
			VivaLog.d(TAG,"displayImage(). filename: " + loadOption.fileName);
			// A cache hit counts only when userCache is set. It also sends a broadcast with
			// progress 100, so listeners see the image as complete.
			if(bitmap != null && loadOption.userCache){	// 使用缓存并且存在效果
				VivaLog.d(TAG,"displayImage(). bitmap is retrieved from cache");
				keysCache.remove(view.hashCode());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
					((ImageView)view).setBackground(null);
				} else {  
					((ImageView)view).setBackgroundDrawable(null);
				}
				loadOption.showImage(view, bitmap);
				if(action != null){
					Intent intent = new Intent();
					intent.putExtra("imageurl", url);
					intent.putExtra("progress", 100);
					intent.setAction(action);
					context.sendBroadcast(intent);
				}
			}else{
				// With caching off, a bitmap already in the cache is still shown as a placeholder,
				// yet the image is downloaded again. The default image is drawn only when no
				// loadListener is set.
				if(bitmap != null){
					loadOption.showImage(view, bitmap);
				}else if(defaultImageRid > 0 && loadOption.loadListener == null){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
						((ImageView)view).setBackground(null);
					} else {  
						((ImageView)view).setBackgroundDrawable(null);
					}
					loadOption.showDefaultImage(view, defaultImage);
				}
				VivaLog.d(TAG,"displayImage(). bitmap is download from net");
				if(loadOption.delayed > 0){
					displayImageDely(context,url, new WeakReference<View>(view), loadOption);
				}else{
					loadImage(context,url, new WeakReference<View>(view), loadOption);
				}
			}
		}
	}
	
	/**
	 * The message's what field is the view's hash code, or 0 if the view is gone. Removing
	 * messages with that code first means repeated calls for the same view within the delay keep
	 * only the last request.
	 */
	public static void displayImageDely(Context context, String url, WeakReference<View> imageView, ImageLoadOption loadOption){
		int hashcode = 0;
		if(imageView != null){
			View view = imageView.get();
			if(view != null){
				hashcode = view.hashCode();
			}
		}
		handler.removeMessages(hashcode);
		Message msg = new Message();
		msg.what = hashcode;
		msg.obj = new Object[]{url, imageView, loadOption,context};
		handler.sendMessageDelayed(msg, loadOption.delayed);
	}
	
	public static void loadImage(Context context,String url, WeakReference<View> view, ImageLoadOption loadOption){
		LoadImageThread.getInstence().loadImage(context, url, view, loadOption);
	}

	/**
	 * The file name on disk is the MD5 of fileName, placed directly under diskCachePath.
	 */
	public static String getFilePathByFileName(String diskCachePath, String fileName) {  
		return diskCachePath + "/" + MD5Util.getMD5(fileName);
	}  
}
