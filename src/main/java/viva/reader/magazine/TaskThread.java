/*
 * Queues page-loading jobs on one background looper shared by all instances. Each job asks
 * PageMapping for the page type, reads the catalog or content page from Zine, and posts the
 * resulting path back to the constructing thread. A ZineException delivers a null path. Ad pages
 * and unknown types also deliver null. Cancelling removes only jobs still waiting in the queue.
 */
package viva.reader.magazine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;

import viva.reader.util.Log;

public class TaskThread{
	private Handler mAsyncHandler;
	/**
	 * Binds to the Looper of the thread that constructs this object; constructing on a thread
	 * without one throws.
	 */
	private Handler mUiThreadHandler = new Handler();
	
	private ArrayList<AsyncTaskRunnable> mTaskRunnableList;
	private PageMapping mPageMapping;
	private Zine mZine;

	private static final String TAG = TaskThread.class.getSimpleName();
	/** The one background looper, started by the first object and shared by every later one. */
	private static Looper sWorkLoop;
	
	public TaskThread(PageMapping pageMapping, Zine zine){
		mPageMapping = pageMapping;
		mZine = zine;
		mTaskRunnableList = new ArrayList<AsyncTaskRunnable>();
		// The first instance starts the HandlerThread; later instances post to the same looper, so
		// all their jobs run one at a time.
		if (sWorkLoop == null) {
			HandlerThread thread = new HandlerThread("work-thread");
			thread.start();
			sWorkLoop = thread.getLooper();
		}
		mAsyncHandler = new Handler(sWorkLoop);
	}
	
	/**
	 * With front true the job runs before jobs already queued. The runnable is also recorded so
	 * cancelTask can find it.
	 */
	public void addTask(int position, OnPageLoadFinishedListener listener, boolean front){
		AsyncTaskRunnable runnable = new AsyncTaskRunnable(position, listener);
		if(front){
			mAsyncHandler.postAtFrontOfQueue(runnable);
		}else{
			mAsyncHandler.post(runnable);
		}
		// Entries stay in the list after their job runs; removeCallbacks on a finished runnable
		// has no effect.
		mTaskRunnableList.add(runnable);
	}
	
	/**
	 * Matches every recorded job for the position; a job already running still delivers its
	 * callback.
	 */
	public void cancelTask(int position){
		for(AsyncTaskRunnable runnable : mTaskRunnableList){
			if(runnable.pageIndex == position){
				mAsyncHandler.removeCallbacks(runnable);
			}
		}
	}
	
	public void cancelAllTask(){
		for(AsyncTaskRunnable runnable : mTaskRunnableList){
			mAsyncHandler.removeCallbacks(runnable);
		}
	}
	
	class AsyncTaskRunnable implements Runnable{
		int pageIndex;
		OnPageLoadFinishedListener listener;
		
		public AsyncTaskRunnable(int position, OnPageLoadFinishedListener listener) {
			pageIndex = position;
			this.listener = listener;
		}

		@Override
		public void run() {
			Log.d(TAG, "download page:"+pageIndex);
			try {
				// path can be null here for ad pages or unknown types, and the listener receives
				// it unchanged.
				String path = handleTask(pageIndex);
				mUiThreadHandler.post(new UiCallbackRunnable(listener, path));
			} catch (ZineException e) {
				e.printStackTrace();
				mUiThreadHandler.post(new UiCallbackRunnable(listener, null));
			}

		}
	}
	
	class UiCallbackRunnable implements Runnable{
		OnPageLoadFinishedListener listener;
		String path;
		
		public UiCallbackRunnable(OnPageLoadFinishedListener listener,	String path) {
			this.listener = listener;
			this.path = path;
		}

		@Override
		public void run() {
			if(listener != null){
				listener.onLoadFinished(path);
			}
		}
	}
	
	private String handleTask(int pagePosition) throws ZineException{
		String result = null;
		int pageType = mPageMapping.getPageType(pagePosition);
		switch(pageType){
		case PageMapping.TYPE_CATALOG:
			// A catalog node's index equals its position, because catalog nodes fill positions 0
			// to mCatalogCount - 1.
			int index = pagePosition;
			result = mZine.readCatalog(index);
			break;
		case PageMapping.TYPE_ARTICLE:
		case PageMapping.TYPE_COVER:
		case PageMapping.TYPE_BACKCOVER:
			int pageIndex = mPageMapping.getPageIndexFromPosition(pagePosition);
			result = mZine.readPage(pageIndex);
			break;
		}	
		return result;
	}

}
