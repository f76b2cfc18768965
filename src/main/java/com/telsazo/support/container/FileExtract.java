/*
 * Unpacks a content zip archive into a per-group, per-content folder while driving a progress
 * dialog. The archive comes from app assets or from the download or SD card folder. extractFile
 * opens the archive and sums its entry sizes to check free storage and size the dialog. It then
 * reopens the stream and hands it to FileExtractTask, which writes entries on a worker thread and
 * reports through OnExtractListener. The source mode and base folders come from MSContentManager's
 * static settings, so those must be set before extracting.
 */
package com.telsazo.support.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.ErrorCode;
import com.telsazo.utils.debug.MSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileExtract {
	private static final String TAG = "FileExtract";
	private static final int BUFFER_SIZE = 16384;
	private String mTail = "";
	private Context mContext;
	private ContentInfo mInfo;
	private ProgressDialog mProgress;
	protected OnExtractListener mOnExtractListener;

	public FileExtract(Context context) {
		mContext = context;
	}
	
	public void setOnExtractListener(OnExtractListener listener)
	{
		mOnExtractListener = listener;
	}

	/**
	 * Returns ErrorCode.ERR_LACK_STORAGE when space is short, otherwise 0 once the task is
	 * started. Success or failure then arrives only through the listener, and the stored dialog is
	 * used by the task.
	 */
	public int extractFile(ContentInfo info, String extractTail, ProgressDialog progress) {
		mInfo = info;
		mTail = extractTail;
		mProgress = progress;

		String zipName = null;
		InputStream is = null;
		try {
			// In asset mode contentId is the asset name itself; otherwise download/contentId.zip
			// is tried first, then the same name at the SD card root.
			if (MSContentManager.mIsAsset) {
				is = mContext.getAssets().open(mInfo.contentId);
			} else {
				zipName = MSContentManager.mDownloadPath + "/" + mInfo.contentId + ".zip";
				File file = new File(zipName);
				if (file.exists())
					is = new FileInputStream(new File(zipName));
				else {
					zipName = ViewerInfo.PATH_SDCARD +"/"+ mInfo.contentId + ".zip";
					file = new File(zipName);
					if (file.exists())
						is = new FileInputStream(new File(zipName));
					else
						throw new FileNotFoundException(zipName);
				}
			}

			ZipInputStream zipFile = new ZipInputStream(is);
			long unZipSize = getZipFileSize(zipFile);
			long sdCardSize = Utils.getSDCardStorageByte();
			Log.e(TAG, "DEV0001_unZipSize = " + unZipSize + " sdCardSize = " + sdCardSize);
			// Free space must exceed 1.5 times the uncompressed total, so 100 MB of entries needs
			// more than 150 MB free.
			if ((unZipSize * 1.5) >= sdCardSize) {
				return ErrorCode.ERR_LACK_STORAGE;
			}
			// The dialog maximum is the same byte total the task's running count climbs toward.
			mProgress.setMax((int) unZipSize);
			// The size pass consumed the stream and a ZipInputStream cannot rewind, so the source
			// is closed and opened again.
			is.close();
			if (MSContentManager.mIsAsset) {
				is = mContext.getAssets().open(mInfo.contentId);
			} else {
				is = new FileInputStream(new File(zipName));
			}
		} catch (IOException e) {
			MSLog.e(TAG, e);
		}
		new FileExtractTask().execute(is, info);
		return 0;
	}

	/**
	 * Walks every entry header to the end of the stream, summing declared uncompressed sizes.
	 */
	private long getZipFileSize(ZipInputStream file) throws IOException {
		long totalSize = 0;
		ZipEntry zentry;
		while ((zentry = file.getNextEntry()) != null) {
			totalSize += zentry.getSize();
		}
		return totalSize;
	}

	/**
	 * Canonical paths resolve .. segments and links before the prefix test, so /data/a/../b falls
	 * outside base /data/a. The separator suffix stops /data/ab from matching it.
	 */
	private static boolean isInsideFolder(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	public interface OnExtractListener {
		public void onStart();

		public void onError(int errorMessage);

		public void onEnd(ContentInfo info);
	}

	protected class FileExtractTask extends AsyncTask<Object, Integer, Boolean> {
		/**
		 * Cumulative bytes across all entries, not reset per entry.
		 */
		private long mCurrentSize = 0;

		@Override
		protected Boolean doInBackground(Object... param) {
			ZipInputStream zipFile = null;
			try {
				zipFile = new ZipInputStream((InputStream) param[0]);
				ContentInfo info = (ContentInfo) param[1];
				// Output goes to mUnCompressedPath/groupName/contentId/, stored on the shared
				// ContentInfo that onEnd later passes on.
				info.unCompressedPath = MSContentManager.mUnCompressedPath + "/" + info.groupName + "/"
						+ mInfo.contentId + "/";
				// onStart is called on the worker thread, not the UI thread.
				if (mOnExtractListener != null)
					mOnExtractListener.onStart();

				ZipEntry zentry;

				File groupPath = new File(info.unCompressedPath + "/", info.groupName);
				if (!groupPath.exists()) {
					groupPath.mkdirs();
				}

				while ((zentry = zipFile.getNextEntry()) != null) {
					String tmpName = zentry.getName();
					// The tail is appended to every entry name; getSearchContent looks for
					// main.xml plus its own tail, so the two must match.
					File targetFile = new File(info.unCompressedPath + "/", tmpName + mTail);
					// Entries whose names resolve outside the output folder are skipped without
					// writing.
					if (!isInsideFolder(new File(info.unCompressedPath), targetFile)) {
						continue;
					}
					if (!zentry.isDirectory() || targetFile.getAbsolutePath() == null) {
						if (targetFile.getParent() != null) {
							File makeDir = new File(targetFile.getParent());
							makeDir.mkdirs();
						}
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(targetFile);
							byte data[] = new byte[BUFFER_SIZE];
							int len;
							// read returns -1 at the end of the current entry, so each pass of
							// this loop copies one file.
							while ((len = zipFile.read(data)) != -1) {
								if (len == 0)
									Log.e(TAG, "DEV0001 len = " + len);
								fos.write(data, 0, len);
								mCurrentSize += len;
								publishProgress((int) mCurrentSize);
							}
						} catch (FileNotFoundException e) {
						} finally {
							if (fos != null)
								fos.close();
						}
					} else {
						File makeDir = new File(targetFile.getAbsolutePath());
						makeDir.mkdirs();
					}
				}
				zipFile.close();
				// unCompressedPath ends with a slash, so .nomedia lands inside the content folder,
				// which Android media scanning skips.
				File noMedia = new File(info.unCompressedPath + ".nomedia");
				if (!noMedia.exists())
					noMedia.mkdir();
			} catch (IOException e) {
				MSLog.e(TAG, e);

				if (zipFile != null)
					try {
						zipFile.close();
					} catch (IOException e1) {
						MSLog.e(TAG, e);
					}
				return false;
			} catch (Exception e) {
				MSLog.e(TAG, e);
				if (zipFile != null)
					try {
						zipFile.close();
					} catch (IOException e1) {
						MSLog.e(TAG, e);
					}
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			mProgress.setProgress(value[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgress.dismiss();
			// Any exception in the background pass leads here as error code -1015.
			if (result == false) {
				if (mOnExtractListener != null)
					mOnExtractListener.onError(-1015);
			} else {
				if (mOnExtractListener != null)
					mOnExtractListener.onEnd(mInfo);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setProgress(0);
			mProgress.show();
		}
	}
}
