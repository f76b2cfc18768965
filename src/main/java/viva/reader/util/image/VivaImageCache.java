/*
 * Holds the app's shared image state in one lazily created instance: an LruCache of bitmaps sized
 * in bytes, a map from view hash codes to the image key last requested for that view, and a
 * per-uri lock table. VivaCheckImgCache also trims the on-disk image folder on external storage
 * when it grows too large or free space runs low. The first call to initFeitonImageCache or
 * getInstance fixes the cache size, so initFeitonImageCache must run before any getInstance call
 * for its size to apply.
 */
package viva.reader.util.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

import viva.reader.util.VivaLog;

/**
 * 应用缓存
 */
public class VivaImageCache {
	private static final String TAG = "VivaImageCache";
	
	private final LruCache<String, Bitmap> cache;
	private final Map<Integer, String> cacheKeysForImageViews;
	private final Map<String, ReentrantLock> uriLocks;
	private static final int MB = 1024 * 1024;
	private static final int MAX_MEMORY = 5 * MB;
	private static final int IMG_CACHE_MAX_SIZE = 100;
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 60;
	private static VivaImageCache mVivaImageCache = null;

	private VivaImageCache(int maxMemory) {
		// Each entry is charged four bytes per pixel, so a 100x100 bitmap counts as 40000 bytes
		// against maxMemory.
		cache = new LruCache<String, Bitmap>(maxMemory){
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number  of items.
				return bitmap.getWidth() * bitmap.getHeight() * 4;
			}
		};
		// Synchronized because both the lookups and the removals in displayImage and
		// clearVivaBitmapCache go through this shared map.
		cacheKeysForImageViews = Collections.synchronizedMap(new HashMap<Integer, String>());
		// Locks are weakly keyed, so a lock can be dropped once no caller holds its uri string.
		// Access is synchronized on the map.
		uriLocks = new WeakHashMap<String, ReentrantLock>();
	}
	/**
	 * Uses a quarter of the app's memory class, but never less than 5 MB; with a memory class of
	 * 64 the cache gets 16 MB, while 18 gives 18/4 = 4 MB in integer math, so the floor of 5 MB
	 * wins. Does nothing if an instance already exists.
	 */
	public static void initFeitonImageCache(Context context) {
		ActivityManager localActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int max = Math.max(MAX_MEMORY, localActivityManager.getMemoryClass() / 4 * MB);
		if (null == mVivaImageCache) {
			mVivaImageCache = new VivaImageCache(max);
		}
	}
	/**
	 * Creates the instance with only the 5 MB default when initFeitonImageCache has not run first;
	 * that size then stays for the life of the process.
	 */
	public static VivaImageCache getInstance(){
		if (null == mVivaImageCache) {
			mVivaImageCache = new VivaImageCache(MAX_MEMORY);
		}
		return mVivaImageCache;
	}

	public LruCache<String, Bitmap> getBitmapCache() {
		return cache;
	}

	public Map<Integer, String> getCacheKeysForImageView() {
		return cacheKeysForImageViews;
	}

	/**
	 * Returns the same lock for equal uri strings while the entry is held, so callers can
	 * serialize work on one uri.
	 */
	public ReentrantLock getLockForUri(String uri) {
		synchronized (uriLocks) {
			ReentrantLock lock = uriLocks.get(uri);
			if (lock == null) {
				lock = new ReentrantLock();
				uriLocks.put(uri, lock);
			}
			return lock;
		}
	}
	/**
	 * Clears the view-key map as well, so views no longer hold pending keys that point into the
	 * emptied bitmap cache.
	 */
	public void clearVivaBitmapCache() {
		VivaLog.d(TAG, "clearVivaBitmapCache()");
		cacheKeysForImageViews.clear();
		cache.evictAll();
	}
	/**
	 * Returns early when the folder is missing, cannot be listed, or the storage is not mounted.
	 * Only the files directly inside the img folder are counted.
	 */
	public void VivaCheckImgCache() {
		File mRoot = new File(Environment.getExternalStorageDirectory(), "jcwb");
		if (!mRoot.exists()) {
			return;
		}
		File mDirImg = new File(mRoot, "img");
		File[] files = mDirImg.listFiles();
		if (files == null || (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))
			return;
		int mSize = 0;
		int i = 0;
		for (i = 0; i < files.length; i++) {
			mSize += files[i].length();
		}
		VivaLog.d(TAG, "size of image is : " + mSize / MB + " M");
		VivaLog.d(TAG, "size of free space is : " + freeSpaceOnSd() + " M");

		VivaLog.d(TAG, "Start time: " + System.currentTimeMillis());
		try {
			if ((mSize > MB * IMG_CACHE_MAX_SIZE)
					|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
				// Deletes about 80% of the files, oldest first; with 10 files, (int)(8 + 1) = 9
				// are removed.
				int removeFactor = (int) ((0.8 * files.length) + 1);
				Arrays.sort(files, new FileLastModifSort());
				for (i = 0; i < removeFactor; i++) {
					files[i].delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		VivaLog.d(TAG, "end time: " + System.currentTimeMillis());

	}
	/**
	 * Multiplies available blocks by block size as doubles, then truncates to whole megabytes.
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;

		return (int) sdFreeMB;
	}

	/**
	 * Sorts by last-modified time in ascending order, so the oldest files come first.
	 */
	private class FileLastModifSort implements Comparator<File> {

		@Override
		public int compare(File arg0, File arg1) {

			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
