/*
 * Keeps process-wide content settings in static fields that FileExtract reads: source mode,
 * download and output folders, and a file name tail. The setters return this for chaining but
 * write those statics, so a change made through any instance applies to all. getSearchContent
 * finds an extracted content folder by its main file.
 */
package com.telsazo.support.container;

import android.util.Log;

import com.telsazo.spsviewer.ViewerInfo;

import java.io.File;

public class MSContentManager {
	private static final String TAG = "MSContentManager";
	public static final int BUFFER_SIZE = 16384;
	public static final String EXTENSION = ".zip";
	public static String mContentUrl = "";
	public static String mUnCompressedPath = ViewerInfo.PATH_SDCARD + "/MAG/UnCompressed";
	public static String mDownloadPath = ViewerInfo.PATH_SDCARD + "/MAG/download";
	public static String mContentTail = "";
	public static boolean mIsAsset = false;

	public MSContentManager setContentUrl(String url) {
		mContentUrl = url;
		return this;
	}

	/**
	 * mkdir creates only the last path level, so the parent folder must already exist.
	 */
	public MSContentManager setUnCompressedPath(String unCompressed) {
		mUnCompressedPath = unCompressed;
		File compressdir = new File(mUnCompressedPath);
		if (!compressdir.exists()) {
			compressdir.mkdir();
		}
		return this;
	}

	public MSContentManager setDownloadPath(String download) {
		mDownloadPath = download;
		File downloaddir = new File(mDownloadPath);
		if (!downloaddir.exists()) {
			downloaddir.mkdir();
		}
		return this;
	}

	public MSContentManager setContentTail(String tail) {
		mContentTail = tail;
		return this;
	}

	public MSContentManager setIsAsset(boolean asset) {
		mIsAsset = asset;
		return this;
	}

	/**
	 * Returns the absolute path of the first child folder holding a regular file named main.xml
	 * plus mContentTail. It returns null when the folder cannot be listed or nothing matches.
	 * listFiles has no fixed order, so with several matches any one may be returned.
	 */
	public static String getSearchContent(String folder) {
		File file = new File(folder);
		File[] childFileList = file.listFiles();
		if (childFileList == null)
			return null;
		for (File childFile : childFileList) {
			if (childFile.isDirectory()) {
				File mainPath = new File(childFile.getAbsolutePath() + "/main.xml" + mContentTail);
				Log.e(TAG, "DEV0001 " + mainPath.exists() + "::" + mainPath.isFile());
				Log.e(TAG, "DEV0001 " + mainPath);
				if (mainPath.exists() && mainPath.isFile())
					return childFile.getAbsolutePath();
			}
		}
		return null;
	}

}
