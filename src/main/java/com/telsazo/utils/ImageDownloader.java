/*
 * Caches decoded bitmaps in static maps keyed by URL and sets them as view backgrounds, loading
 * either synchronously through ImageUtils or in an ImageDownloaderTask. mImageCache holds the
 * bitmaps, mViewCache lists the views using each one, and mPreLoadCache marks URLs already queued
 * by preDownload. While a task runs, its view carries a DownloadedDrawable placeholder that lets a
 * later request for the same view cancel or reuse it. doRecycle frees bitmaps whose views are
 * tagged with pages away from the current one; the synchronous load and the recycle and log
 * methods take the mutex flag through tryLockCache and release it by clearing the field.
 */
package com.telsazo.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import code.samsung.drm.SDRMManager;

import com.telsazo.utils.debug.MSLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ImageDownloader {
	private static final String TAG			= "ImageDownloader";
	
	/**
	 * These two codes equal the page tags -1 and -2 that doRecycle keeps regardless of the current
	 * page.
	 */
	public static final int TYPE_TOOLBAR_IMAGE			= -1;
	public static final int TYPE_BACKGROUND_IMAGE		= -2;
	public static final int IMAGE_FILE_TYPE 			= 3;
	public static final int IMAGE_FILE_IN_THREAD_TYPE 	= 4;
	public static final int IMAGE_CAROUSEL 				= 5;
	/**
	 * Types above 100 are preload variants: download treats them like IMAGE_FILE_TYPE on a cache
	 * hit, and hands IMAGE_FILE_TYPE to the task when the URL was not preloaded.
	 */
	public static final int IMAGE_PRELOAD 				= 100;
	public static final int IMAGE_PRELOAD_SCALE 		= 101;
	public static final int IMAGE_WAIT_PRELOAD_DRAW 	= 102;
	public static final int IMAGE_WAIT_PRELOAD_INVALIDATE 	= 103;
	
	/**
	 * Not an eviction limit: doRecycle only logs the cached URLs when more than 30 entries remain
	 * after a pass.
	 */
	public static final int IMGAE_CACHE_LIMIT_SIZE		= 30;

	private static SDRMManager 	mDrmManager;
	public static HashMap<String, Bitmap>			mImageCache 	= new HashMap<String, Bitmap>();
	public static HashMap<String, ArrayList<View>>	mViewCache 		= new HashMap<String, ArrayList<View>>();
	public static HashMap<String, Boolean>			mPreLoadCache	= new HashMap<String, Boolean>();
	
    /**
     * Busy flag over the caches; it is taken only through tryLockCache, so two threads never
     * hold it at once.
     */
    public static volatile boolean mutex = false;

    /**
     * Synchronized check-and-set that returns false without waiting when the flag is already set,
     * so callers either spin on it or skip their work.
     */
    static synchronized boolean tryLockCache() {
    	if(mutex)	return false;
    	mutex = true;
    	return true;
    }

    
    /**
     * Null or empty URLs and missing entries all give null.
     */
    public static Bitmap getBitmapInCache(String url) {
    	Bitmap bmp = (url == null || url.isEmpty())
    				? null : mImageCache.get(url) == null ? null : mImageCache.get(url);
    	return bmp;
    }

    public static BitmapDrawable getBitmapDrawableInCache(String url) {
    	Bitmap bmp = (url == null || url.isEmpty())
    				? null : mImageCache.get(url) == null ? null : mImageCache.get(url);
    	return bmp == null ? null : new BitmapDrawable(bmp);
    }
	
	public static void setDRMManager(SDRMManager aDrmManager) {
		mDrmManager = aDrmManager;
	}
	public static SDRMManager getDRMManager() {
		return mDrmManager;
	}
    public static boolean isDrm() {
    	return null != mDrmManager ? true : false;
    }

    
    public static void download(String url, View component, int aLoadType, boolean isASync) {
    	if(url == null || url.isEmpty())	return;
        Bitmap bitmap = mImageCache.get(url);

        // Only types 3, 5 and those above 100 reuse a cached bitmap; for example a cached URL
        // requested with IMAGE_FILE_IN_THREAD_TYPE (4) falls to the else branch and is loaded
        // again.
        if(null != bitmap && (aLoadType == IMAGE_FILE_TYPE || aLoadType == IMAGE_CAROUSEL || aLoadType > 100)) {
        	if(null != component) {
        		component.setBackgroundDrawable(new BitmapDrawable(bitmap));
        		
            	if(mViewCache.get(url) == null)	mViewCache.put(url, new ArrayList<View>());
        		boolean isHasView = false;
        		for (View view : mViewCache.get(url)) {
					if(view == component)	{
						isHasView = true;
						break;
					}
				}
        		if(!isHasView)	mViewCache.get(url).add(component);
        	}
        }
        else {
        	if (cancelPotentialDownload(url, component)) {
        		if(!isASync) {
        			bitmap = ImageUtils.getImageScaleBitmap(url, false);
    				while(!tryLockCache());
    				mImageCache.put(url, bitmap);
                	if(mViewCache.get(url) == null)	mViewCache.put(url, new ArrayList<View>());
                	if(null != component)	mViewCache.get(url).add(component);
    		        mutex = false;
    				// Only IMAGE_FILE_TYPE gets its background set here; other types are only
    				// cached and recorded.
    				if (aLoadType == IMAGE_FILE_TYPE && null != component)
    					component.setBackgroundDrawable(new BitmapDrawable(bitmap));
    				
        		} else {
        			MSLog.e(TAG,"KDS3393 " + aLoadType + " Download = " + url);
        			ImageDownloaderTask task = null;
        			// Example: aLoadType 102 for a URL preDownload never queued starts a task of
        			// type 3, while the same call after a preload passes 102 through unchanged.
        			if(mPreLoadCache.get(url) == null) {
        				if (aLoadType > 100)	task = new ImageDownloaderTask(url, component, IMAGE_FILE_TYPE);
        				else					task = new ImageDownloaderTask(url, component, aLoadType);
        			} else {
    					task = new ImageDownloaderTask(url, component, aLoadType);
        			}
	            	DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
	            	// The placeholder is set before execute so getBitmapDownloaderTask can find
	            	// the running task from the view.
	            	if(null != component)	component.setBackgroundDrawable(downloadedDrawable);
	                task.execute(url);
        		}
        	}
        }
    }
    
    public static void preDownload(String url, View component, int aLoadType) {
    	if(url == null || url.isEmpty())	return;
        Bitmap bitmap = mImageCache.get(url);
        
        // The URL is marked before the task starts, so repeated calls for it start one task; this
        // class clears the marks only in doDestroy.
        if(bitmap == null && mPreLoadCache.get(url) == null) {
        	mPreLoadCache.put(url, true);
			ImageDownloaderTask task = new ImageDownloaderTask(url, component, aLoadType);
			task.execute(url);
        }
    }
    
    public static void logCurrentPage(int currentPage) {
    	if(tryLockCache()) {
    		
    		Iterator<String> itr = mImageCache.keySet().iterator();
    		
    		while(itr.hasNext()) {
    			String key = itr.next();
    			
    			if(mViewCache.get(key) != null)
    			{
    				for (View view : mViewCache.get(key)) {
    					Integer page = (Integer)view.getTag();
    					if(page != null && page == currentPage)
    						MSLog.e(TAG,"KDS3393 page = " + page + " view = " + mViewCache.get(key) + " mIndexPage = " + currentPage + " key = " + key);
    				}
    			}
    		}
    		mutex = false;
    	}
    }
    
    /**
     * A cached URL with a view list is kept when any of its views is tagged within one page of
     * currentPage or tagged -1 or -2; otherwise its bitmap is recycled and the entry dropped. URLs
     * without a view list, or with an empty one, are kept.
     */
    public static void doRecycle(int currentPage) {
    	if(tryLockCache()) {
	    	Iterator<String> itr = mImageCache.keySet().iterator();
	    	ArrayList<String> removeList = new ArrayList<String>();
	    	
	    	while( itr.hasNext() ) {
	    		String key = itr.next();
	    		boolean isRemove = false;
	    		
	    		if(mViewCache.get(key) != null)
	    		{
	    			for (View view : mViewCache.get(key)) {
	    				if(view != null) {
	    					Integer page = (Integer)view.getTag();
	    					MSLog.e(TAG,"KDS3393 page = " + page + " view = " + view + " mIndexPage = " + currentPage + " key = " + key);
							// With currentPage 5, tags 4, 5 and 6 keep the bitmap and stop the
							// scan, while tag 8 or a null tag marks it for removal unless a later
							// view keeps it.
							if(page != null && (page >= currentPage-1 && page <= currentPage+1)) {
		            			// 현재 페이지를 기준으로 1개의 앞과 뒤에 이미지는 유지한다.
		            			isRemove = false;
		            			break;
		            		}else if(page != null && (page == -1 || page == -2)) { // 해당 BG, Toolbar는 메모리 유지.
		            			isRemove = false;
		            			break;
		            		}else {
		            			isRemove = true;
		            		}
	    				}else {
	    					isRemove = true;
	    				}
	    			}
	    		}else if(mViewCache.get(key) == null) {
	    			MSLog.e(TAG,"KDS3393 page = " + mViewCache.get(key));
	    			continue;
	    		}
	    		
	    		if(isRemove) {
	    			MSLog.e(TAG,"KDS3393 remove = " + mImageCache.get(key) + " key = " + key);
	    			// Backgrounds are cleared before recycle() so no view keeps drawing a freed
	    			// bitmap; put on an existing key does not change the key set, so the iteration
	    			// can go on.
	    			if(mImageCache.get(key) != null) {
	    				if(mViewCache.get(key) != null)
	    				{
	    					for (View view : mViewCache.get(key)) {
	    						if (view != null) {
	    							view.setBackgroundDrawable(null);
	    						}
							}
	    					mViewCache.put(key, null);
	    				}
	    				mImageCache.get(key).recycle();
		    			mImageCache.put(key, null);
		    			removeList.add(key);
	    			}else {
	    				removeList.add(key);
	    			}
	    		}
	    	}
	    	
	    	// Keys are removed only after the scan, since removing them from mImageCache while
	    	// iterating its key set would throw ConcurrentModificationException.
	    	Iterator<String> removeItr = removeList.iterator();
	    	while (removeItr.hasNext()) {
	    		String string = removeItr.next();
	    		MSLog.e(TAG,"KDS3393 Remove key = " + string );
	    		mImageCache.remove(string);
	    		mViewCache.remove(string);
			}
	    	
	    	if(mImageCache.size() > IMGAE_CACHE_LIMIT_SIZE) {
	    		logImageCacheUrl();
	    	}
	    	
	    	mutex = false;
    	}
    }
    
    /**
     * Frees the bitmap only when every listed view has a null background; a URL with no view list,
     * or an empty one, is left alone.
     */
    public static void doRecycleItem(String url) {
    	if(tryLockCache()) {
	    	
	    	if(mViewCache.get(url) != null) {
	    		boolean isRemove = false;
	    		for (View view : mViewCache.get(url)) {
	    			if(view.getBackground() != null) {
	    				isRemove = false;
	    				break;
	    			}else {
	    				isRemove = true;
	    			}
				}
	    		
	    		if(isRemove) {
	    			if(mImageCache.get(url) != null) {
	    				mImageCache.get(url).recycle();
		    			mImageCache.put(url, null);
	    			}
	    			mImageCache.remove(url);
	    			mViewCache.put(url, null);
	    			mViewCache.remove(url);
	    		}
	    	}
	    	
	    	mutex = false;
    	}
    }
    
    
    
    /**
     * Recycles every cached bitmap, clears the listed views' backgrounds and empties all three
     * maps, without taking the mutex flag.
     */
    public static void doDestroy() {
    	Iterator<String> itr = mImageCache.keySet().iterator();
    	
    	while(itr.hasNext()) {
    		String key = itr.next();
    		
    		Log.e(TAG,"KDS3393 remove = " + mImageCache.get(key) + " key = " + key);
    		if(mImageCache.get(key) != null) {
    			mImageCache.get(key).recycle();
    			mImageCache.put(key, null);
    		}
    		
    		if(mViewCache.get(key) != null)
    		{
    			for (View view : mViewCache.get(key)) {
    				view.setBackgroundDrawable(null);
				}
    			mViewCache.put(key, null);
    		}
    	}
    	mViewCache.clear();
    	mImageCache.clear();
    	mPreLoadCache.clear();
    }

    public static void logImageCacheUrl() {
    	Iterator<String> itr = mImageCache.keySet().iterator();
    	MSLog.e(TAG,"KDS3393 Log Start ================================ ");
    	while(itr.hasNext()) {
    		String key = itr.next();
    		
    		if(mViewCache.get(key) != null) {
				for (View view : mViewCache.get(key)) {
					// Views without a tag are skipped.
					Integer page = (Integer)view.getTag();
					// Only positive page tags are logged, so entries tagged -1 and -2 are left
					// out.
					if(page != null && page > 0) {
						MSLog.e(TAG,"KDS3393 page = " + page + " url = " + key);
					}
				}
			}
    	}
    	MSLog.e(TAG,"KDS3393 Log End ================================== ");
    }
    
    
    
    /**
     * A cached bitmap gives its size directly; otherwise ImageUtils.getSizeOfBitmap supplies it
     * from the URL.
     */
    public static Size getImageSize(String url) {
    	if( mImageCache.get(url) == null )	return ImageUtils.getSizeOfBitmap(url);
    	else								return new Size(mImageCache.get(url));
    }
    
    /**
     * Null when nothing is cached; both sizes come from a BitmapDrawable built around the cached
     * bitmap.
     */
    public static Size getImageIntrinsicSize(String url) {
    	return mImageCache.get(url) == null ? null
    										: new Size( new BitmapDrawable(mImageCache.get(url)).getIntrinsicWidth()
    												  , new BitmapDrawable(mImageCache.get(url)).getIntrinsicHeight());
    }
    
    /**
     * A null URL counts as present and returns true; any other URL, empty included, is true only
     * when a non-null bitmap is cached.
     */
    public static boolean hasImage(String url) {
    	return url == null ? true
    						: mImageCache.get(url) == null ? false 
    													  : true;
    }

    
    
    /**
     * Returns false only when the view's placeholder belongs to a task for the same URL, ignoring
     * case; a task for a different or null URL is cancelled and true is returned, as it is when
     * there is no task.
     */
    private static boolean cancelPotentialDownload(String url, View imageView) {
        ImageDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.targetUrl;
            if ((bitmapUrl == null) || (!bitmapUrl.equalsIgnoreCase(url))) {
                    bitmapDownloaderTask.cancel(true);
            } else {
                return false; // url already is downloading.
            }
        }
        return true;
    }

    /**
     * Returns null for a null view, for any background that is not a DownloadedDrawable, or when
     * the weakly held task has been collected.
     */
    private static ImageDownloaderTask getBitmapDownloaderTask(View imageView) {
        if (imageView != null) {
        	Drawable drawable = imageView.getBackground();
        	if (drawable instanceof DownloadedDrawable) {
        		DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
        		return downloadedDrawable.getBitmapDownloaderTask();
        	}
        }
        return null;
    }

    
    
    
    /**
     * Transparent placeholder background that links a view to its download task; the weak
     * reference lets the task be collected while the view still shows the placeholder.
     */
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<ImageDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(ImageDownloaderTask bitmapDownloaderTask) {
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference = new WeakReference<ImageDownloaderTask>(bitmapDownloaderTask);
        }

        public ImageDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }
}
