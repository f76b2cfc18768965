/*
 * Downloads a content zip over HTTP GET on an AsyncTask background thread, saving it as
 * contentId.zip under MSContentManager.mDownloadPath. Byte counts drive an optional
 * ProgressDialog, and the outcome goes to the listener on the UI thread: onError(-1) on any
 * failure, onEnd(info, false) on success. Each startContentDownload call starts a new inner task,
 * and all tasks share the one dialog field and listener.
 */
package com.telsazo.support.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.telsazo.utils.debug.MSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class contentDownloadAsyncTask {

	private static final String TAG = "contentDownloadAsyncTask";
	
	protected OnContentDownloadListener mOnContentDownloadListener = null;
	
	public static interface OnContentDownloadListener {
		public abstract void onStart();
		public abstract void onError(int error);
		public abstract void onEnd(ContentInfo contentInfo, boolean isAlreadyDown);
	}
	
	public void setOnContentDownloadListener(OnContentDownloadListener onContentDownloadListener) {
		this.mOnContentDownloadListener = onContentDownloadListener;
	}
	
	private Context mContext;
	private ProgressDialog mProgressHDialog;
	private ContentInfoManager mContentDownloadInfo;
	
	/**
	 * Not static, so each task reads the outer object's current dialog and listener fields.
	 */
	private class contentZipDownloadAsyncTask extends AsyncTask<Object, Object, ContentInfo> {

		@Override
		protected ContentInfo doInBackground(Object... params) {
			ContentInfo targetInfo = (ContentInfo)params[0];
			try {
				
				URL url = new URL(targetInfo.contentUrl);
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.connect();
				
				// For contentId "42" the target is mDownloadPath/42.zip; an existing file of that
				// name is overwritten.
				File contentFile = new File(MSContentManager.mDownloadPath, targetInfo.contentId + ".zip");
				if(contentFile.getParent() != null) {
					File parentDir = new File(contentFile.getParent());
					parentDir.mkdirs();
				}
				
				FileOutputStream fileOutput = new FileOutputStream(contentFile);
				InputStream inputStream = urlConnection.getInputStream();

				// getContentLength returns -1 when the server sends no length, and that value
				// becomes the dialog's maximum.
				int totalSize = urlConnection.getContentLength();
				if(mProgressHDialog != null) {
					mProgressHDialog.setMax(totalSize);
				}
				int downloadedSize = 0;
				
				byte[] buffer = new byte[1024*16];
				
				int bufferLength = 0;
				while((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					// Passes the running byte total, not the chunk size, to onProgressUpdate on
					// the UI thread.
					this.publishProgress(downloadedSize);
				}
		         
		        fileOutput.flush();
				fileOutput.close();
				inputStream.close();
			} catch (MalformedURLException e) {
				MSLog.e(TAG, e);
				// Returning null makes onPostExecute report onError(-1).
				return null;
			} catch (IOException e) {
				MSLog.e(TAG, e);
				return null;
			}

			
			return targetInfo;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			if(mProgressHDialog != null) {
				mProgressHDialog.setProgress((Integer)values[0]);
			}
		}
		
		@Override
		protected void onPostExecute(ContentInfo result) {
			if(mProgressHDialog != null) {
				mProgressHDialog.dismiss();
			}
			
			if(mOnContentDownloadListener != null) {
				if(result == null) {
					mOnContentDownloadListener.onError(-1);
				} else {
					mOnContentDownloadListener.onEnd(result, false);
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(mProgressHDialog != null) {
				mProgressHDialog.setProgress(0);
				mProgressHDialog.setTitle("downloading...");
				mProgressHDialog.show();
			}
		}
	}
	
	public contentDownloadAsyncTask(Context context) {
		mContext = context;
		
		mContentDownloadInfo = new ContentInfoManager(context);
	}
	
	/**
	 * The dialog may be null; it is stored before execute so onPreExecute can show it, and a later
	 * call replaces the dialog that an earlier running task updates.
	 */
	public void startContentDownload(ContentInfo info, ProgressDialog dlg) {
		mProgressHDialog = dlg;
		
		new contentZipDownloadAsyncTask().execute(info);
	}
	

}
