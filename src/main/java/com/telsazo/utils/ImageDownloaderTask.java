/*
 * Loads a bitmap for one URL off the UI thread, then shares it through ImageDownloader's static
 * caches and the target view. doInBackground either decodes the image through ImageUtils (load
 * types 3, 100 and 101) or, for types above 101, only reads what another task has already put in
 * mImageCache. onPostExecute runs on the UI thread and takes one of two paths. With no bitmap and
 * a type above 101, it starts a thread that polls until the other load finishes; otherwise it
 * starts a thread that stores the bitmap under the cache lock and registers the view in
 * mViewCache.
 */
package com.telsazo.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telsazo.utils.debug.MSLog;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap>
{
	private static final String TAG = "ImageDownloaderTask";
	public String targetUrl;
	/**
	 * Held weakly so a pending task does not keep a discarded view alive; any read can give null,
	 * which setViewBackground and getBitmapDownloaderTask both accept.
	 */
	private WeakReference<View> imageViewReference;
	/**
	 * Chooses where the bitmap comes from and how it is applied: types up to 101 decode it, types
	 * above 101 look it up in mImageCache, type 5 sets ImageView content and type 103 leaves the
	 * view unchanged.
	 */
	private int mLoadType = -1;
	private Bitmap mBitmap;
	private Handler mHandler;

	public ImageDownloaderTask(String targetUrl, View imageView, int loadType) {
		// The Handler binds to the Looper of the thread that builds the task, so view updates
		// posted from the polling thread run there.
		this.mHandler = new Handler();
		this.mLoadType = loadType;
		this.targetUrl = targetUrl;
		this.imageViewReference = new WeakReference<View>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Type 101 decodes from the URL, while type 102 returns whatever mImageCache holds at that
		// moment, which is null if another load has not finished.
		return this.mLoadType <= 101?downloadBitmap(params[0]):ImageDownloader.mImageCache.get(params[0]);
	}

	   protected void onPostExecute(final Bitmap poolBitmap) {
		      if(this.isCancelled()) {
		         Log.e(TAG, "KDS3393 isCancelled = " + this.targetUrl + " mBitmap = " + this.mBitmap);
		         poolBitmap.recycle();
		      } else {
		         // A null bitmap with a type below 100 stops here and leaves the view unchanged.
		         if(poolBitmap != null || this.mLoadType >= 100) {
		            if(poolBitmap == null && this.mLoadType > 101) {
		               (new Thread(new Runnable() {
		                  public void run() {
		                     do {
		                        try {
		                           Thread.sleep(10L);
		                        } catch (InterruptedException e) {
		                        	MSLog.e(TAG, e);
		                        }

		                        // While the URL stays in mPreLoadCache, another load is still
		                        // running, so the loop sleeps in 10 ms steps until mImageCache has
		                        // the bitmap. Once the URL leaves mPreLoadCache, the thread breaks
		                        // out if the bitmap is cached; otherwise it returns without
		                        // touching the view.
		                        if(ImageDownloader.mPreLoadCache.get(ImageDownloaderTask.this.targetUrl) == null) {
		                           if(ImageDownloader.mImageCache.get(ImageDownloaderTask.this.targetUrl) == null) {
		                              return;
		                           }
		                           break;
		                        }
		                     }
		                     while(ImageDownloader.mImageCache.get(ImageDownloaderTask.this.targetUrl) == null);
		                     if(ImageDownloader.mImageCache.get(ImageDownloaderTask.this.targetUrl) != null) {
		                        // Views may only be changed on the UI thread, so the update is
		                        // posted through the Handler, and the posted code reads the cache
		                        // again when it runs.
		                        ImageDownloaderTask.this.mHandler.post(new Runnable() {
		                           public void run() {
		                              View imageView = ImageDownloaderTask.this.imageViewReference.get();
		                              ImageDownloaderTask.this.setViewBackground(ImageDownloader.mImageCache.get(ImageDownloaderTask.this.targetUrl), imageView);
		                           }
		                        });
		                     }

		                  }
		               })).start();
		            } else {
		               ImageDownloaderTask.this.mBitmap = poolBitmap;
		               if(this.imageViewReference != null) {
		                  View imageView = this.imageViewReference.get();
		                  if(imageView != null) {
		                     (new Thread(new Runnable() {
		                        public void run() {
		                           View imageView = ImageDownloaderTask.this.imageViewReference.get();

		                           boolean hasObject;
		                           // spin until the shared cache lock is free
		                           while(imageView != null) {
		                              // After tryLockCache succeeds, this block works on the
		                              // shared caches until it sets ImageDownloader.mutex to false
		                              // just before returning.
		                              if(ImageDownloader.tryLockCache()) {
		                                 ImageDownloader.mImageCache.put(ImageDownloaderTask.this.targetUrl, ImageDownloaderTask.this.mBitmap);
		                                 if(ImageDownloader.mViewCache.get(ImageDownloaderTask.this.targetUrl) == null) {
		                                    ImageDownloader.mViewCache.put(ImageDownloaderTask.this.targetUrl, new ArrayList());
		                                 }

		                                 hasObject = false;
		                                 // Views are compared by identity, so a given view is
		                                 // added once per URL while several different views can
		                                 // share one list.
		                                 Iterator iterator = ImageDownloader.mViewCache.get(ImageDownloaderTask.this.targetUrl).iterator();

		                                 while(iterator.hasNext()) {
		                                    View childView = (View)iterator.next();
		                                    if(childView == imageView) {
		                                       hasObject = true;
		                                       break;
		                                    }
		                                 }

		                                 if(!hasObject) {
		                                    ((ArrayList)ImageDownloader.mViewCache.get(ImageDownloaderTask.this.targetUrl)).add(imageView);
		                                 }

		                                 // Removing the URL from mPreLoadCache is what lets other
		                                 // tasks' polling threads for this URL stop waiting and
		                                 // pick up the bitmap just stored.
		                                 ImageDownloader.mPreLoadCache.remove(ImageDownloaderTask.this.targetUrl);
		                                 ImageDownloader.mutex = false;
		                                 return;
		                              }
		                           }

		                        }
		                     })).start();
		                  }

		                  // Types 100 and 101 only fill the cache; every other type also shows the
		                  // bitmap now.
		                  if(ImageDownloaderTask.this.mLoadType != 100 && ImageDownloaderTask.this.mLoadType != 101) {
		                     ImageDownloaderTask bitmapDownloaderTask = this.getBitmapDownloaderTask(imageView);
		                     // The bitmap is shown only if the view's DownloadedDrawable still
		                     // points at this task. A view since reused for another URL links a
		                     // newer task and is left alone, and a null view gives a null task, so
		                     // nothing is drawn.
		                     if(this == bitmapDownloaderTask) {
		                        this.setViewBackground(poolBitmap, imageView);
		                     }
		                  }
		               }
		            }

		         }
		      }
		   }

	private void setViewBackground(Bitmap bitmap, View imageView) {
	    if(imageView != null) {
	    	if(mLoadType == 5) {
	    		((ImageView)imageView).setImageBitmap(bitmap);
	    	} else if(mLoadType != 103) {
	    		imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
	    	}
	        imageView.invalidate();
	    }
	}

	private ImageDownloaderTask getBitmapDownloaderTask(View imageView) {
		if(imageView != null) {
			Drawable drawable = imageView.getBackground();
			if(drawable instanceof ImageDownloader.DownloadedDrawable) {
				ImageDownloader.DownloadedDrawable downloadedDrawable = (ImageDownloader.DownloadedDrawable)drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}

		return null;
	}

	/**
	 * Only types 3, 100 and 101 decode: 3 and 100 pass false to getImageScaleBitmap and 101 passes
	 * true. Any other type, or a logged exception, yields null.
	 */
	private Bitmap downloadBitmap(String url){
		Bitmap bitmap = null;

		try {
	    	if(mLoadType == 3
	    			|| mLoadType == 100) {
	    		bitmap = ImageUtils.getImageScaleBitmap(url, false);
	        } else if(mLoadType == 101) {
	        	bitmap = ImageUtils.getImageScaleBitmap(url, true);
	        }
		} catch(Exception e) {
			MSLog.e(TAG, e);
		}
		return bitmap;
	}

	static class FlushedInputStream extends FilterInputStream {
	      public FlushedInputStream(InputStream inputStream) {
	         super(inputStream);
	      }

	      /**
	       * A zero from the wrapped stream's skip does not mean end of stream, so one byte is read
	       * to check: -1 returns the partial count, otherwise the byte counts as skipped. For n =
	       * 100, a skip of 60, then 0 plus one byte read, then 39 reaches 100.
	       */
	      public long skip(long n) throws IOException {
	         long totalBytesSkipped;
	         long bytesSkipped;
	         for(totalBytesSkipped = 0L; totalBytesSkipped < n; totalBytesSkipped += bytesSkipped) {
	            bytesSkipped = this.in.skip(n - totalBytesSkipped);
	            if(bytesSkipped == 0L) {
	               int bytes = this.read();
	               if(bytes < 0) {
	                  return totalBytesSkipped;
	               }

	               bytesSkipped = 1L;
	            }
	         }

	         return totalBytesSkipped;
	      }
	   }
}
