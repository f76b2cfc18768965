/*
 * Builds and keeps a list of content entries in contentInfoList, filled either at once from a
 * direct .zip URL or by downloading a text index in the background and parsing it line by line.
 * The listener passed to downloadFile is told onEnd or onError once the list is ready. Other
 * methods add entries by hand, sort them by group name then id and flag the first entry of each
 * group as its header, and look entries up by header flag or group id. Static helpers store one
 * entry as a serialized info.dat in a folder and compare versions against that stored copy to
 * decide whether content needs updating.
 */
package com.telsazo.support.container;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.telsazo.utils.debug.ErrorCode;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContentInfoManager {
	private static final String TAG = "ContentDownloadInfo";
	private static final String INFO_FILENAME = "info.dat";
	private Context mContext;
	/**
	 * Set to -1 by the background task when the URL is malformed or reading fails, then passed to
	 * onError.
	 */
	public int mErrorCode = 0;
	public String mDownloadUrl;
	public int mContentVersion = 0;

	protected OnDownListener mOnDownListener;
	public ArrayList<ContentInfo> contentInfoList = new ArrayList<ContentInfo>();

	public void setOnExtractListener(OnDownListener listener) {
		mOnDownListener = listener;
	}

	public ContentInfoManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns 0 once work has started or finished, or ERR_EMPTY_PATH for a null or empty URL; a
	 * .zip URL calls onEnd before this returns, while any other URL returns before the list is
	 * filled.
	 */
	public int downloadFile(OnDownListener listener, String downloadUrl) {
		mOnDownListener = listener;
		int result = 0;

		if (downloadUrl != null && !TextUtils.isEmpty(downloadUrl)) {
			ContentInfo info = checkDirectZipDownload(downloadUrl);
			if (info != null) {
				contentInfoList.add(info);
				if (mOnDownListener != null) {
					mOnDownListener.onEnd(this);
				}
			} else
				new downloadAsyncTask().execute(downloadUrl);
		} else
			result = ErrorCode.ERR_EMPTY_PATH;

		return result;
	}

	public interface OnDownListener {
		public void onError(int errorMessage);

		public void onEnd(ContentInfoManager manager);

		public void onStart();
	}

	/**
	 * doInBackground returns the URL's file part on success and null on failure, and onPostExecute
	 * uses that null check to choose between onError and onEnd; entries are added to
	 * contentInfoList from the background thread.
	 */
	protected class downloadAsyncTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			URL url = null;
			try {
				url = new URL((String) params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.connect();
				InputStream fis = urlConnection.getInputStream();
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));

				String str;
				int downloadedSize = 0;
				ContentInfo currentInfo = null;
				// True only between the description markers, so blank lines are kept inside a
				// description but skipped everywhere else.
				boolean isText = false;
				while ((str = bufferReader.readLine()) != null) {
					str = str.trim();
					if (!isText && TextUtils.isEmpty(str))
						continue;

					// Markers are matched after trimming and ignoring case; an entry is created at
					// #content_begin and only reaches the list at #content_end.
					if (str.equalsIgnoreCase("#content_begin")) {
						currentInfo = new ContentInfo();
					} else if (str.equalsIgnoreCase("#content_end")) {
						if (currentInfo != null)
							contentInfoList.add(currentInfo);
					} else if (str.equalsIgnoreCase("#content_desc_begin")) {
						isText = true;
					} else if (str.equalsIgnoreCase("#content_desc_end")) {
						isText = false;
					} else if (isText) {
						String desc = currentInfo.desc;
						// Each description line is appended with a CRLF ending, building a
						// multi-line text.
						currentInfo.desc = desc + str + "\r\n";
					} else
						setInfo(currentInfo, str);
					// Counts trimmed characters rather than bytes, and onProgressUpdate does
					// nothing with the value.
					downloadedSize += str.length();
					publishProgress(downloadedSize);
				}

			} catch (MalformedURLException e) {
				MSLog.e(TAG, e);
				mErrorCode = -1;
				return null;
			} catch (IOException e) {
				MSLog.e(TAG, e);
				mErrorCode = -1;
				return null;
			}
			// Any non-null result, even an empty path, counts as success in onPostExecute.
			return url != null ? url.getFile() : null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		}

		@Override
		protected void onPostExecute(String file) {
			if (mOnDownListener != null) {
				if (file == null)
					mOnDownListener.onError(mErrorCode);
				else
					mOnDownListener.onEnd(ContentInfoManager.this);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Adds a non-header entry; see the next overload for the fixed version 1.
	 */
	public void addInfo(int groupId, String groupName, String url, String contentId) {
		addInfo(false, groupId, groupName, url, contentId);
	}

	public void addInfo(boolean isTitle, int groupId, String groupName, String url, String contentId) {
		ContentInfo info = new ContentInfo();
		info.isHeader = isTitle;
		info.groupId = groupId;
		info.groupName = groupName;
		info.contentUrl = url;
		info.contentId = contentId;
		info.contentVersion = 1;
		addInfo(info);
	}

	/**
	 * Entries without a group name are put into group -1 so that group lookups and sorting still
	 * have a value.
	 */
	public void addInfo(ContentInfo info) {
		if (info.groupName == null) {
			info.groupId = -1;
			info.groupName = "NO Group";
		}

		contentInfoList.add(info);
	}

	/**
	 * Returns a new list holding the entries flagged as headers, which sortGroup sets; empty if
	 * none are flagged.
	 */
	public ArrayList<ContentInfo> getAllGroupIds() {
		ArrayList<ContentInfo> listIds = new ArrayList<ContentInfo>();
		for (ContentInfo intfo : contentInfoList) {
			if (intfo.isHeader) {
				listIds.add(intfo);
			}
		}
		return listIds;
	}

	/**
	 * Returns null rather than an empty list when no entry has the given groupId, so callers must
	 * check for null.
	 */
	public ArrayList<ContentInfo> getGroupInfos(int groupId) {
		ArrayList<ContentInfo> listInfos = new ArrayList<ContentInfo>();
		for (ContentInfo intfo : contentInfoList) {
			if (groupId == intfo.groupId) {
				listInfos.add(intfo);
			}
		}
		if (listInfos.size() <= 0)
			listInfos = null;

		return listInfos;
	}

	/**
	 * Orders by groupName with the default-locale Collator, then by contentId when the names
	 * compare equal, and logs every comparison.
	 */
	private static final Comparator<ContentInfo> myComparator = new Comparator<ContentInfo>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(ContentInfo object1, ContentInfo object2) {
			int comp = collator.compare(object1.groupName, object2.groupName);
			if (comp == 0) {
				comp = collator.compare(object1.contentId, object2.contentId);
			}
			Log.e(TAG, "DEV0001 " + comp + " str1 = " + object1.contentId + " str2 = " + object2.contentId);
			return comp;
		}

	};

	/**
	 * After sorting, only the first entry of each run of equal groupId values becomes a header;
	 * for groupIds -1, -1, 3 the flags come out true, false, true. The starting value only needs
	 * to differ from the first entry's groupId.
	 */
	public void sortGroup() {
		Collections.sort(contentInfoList, myComparator);
		int groupId = -20121018;

		for (ContentInfo info : contentInfoList) {
			if (groupId != info.groupId) {
				info.isHeader = true;
			} else
				info.isHeader = false;

			groupId = info.groupId;
		}

	}

	public static ContentInfo checkDirectZipDownload(String downloadUrl) {
		ContentInfo info = null;
		// Compares the last four characters ignoring case; for "pack.zip" the entry gets contentId
		// "pack", version 1 and group -1.
		if (downloadUrl.substring(downloadUrl.length() - 4, downloadUrl.length()).equalsIgnoreCase(".zip")) {
			info = new ContentInfo();
			info.contentUrl = downloadUrl;
			info.contentId = downloadUrl.substring(0, downloadUrl.length() - 4);
			info.contentVersion = 1;
			info.groupId = -1;
			info.groupName = "No Group";
		}

		return info;
	}

	/**
	 * Reads info.dat from the uncompressed path joined with groupName and contentId, and returns
	 * true when nothing is stored or the target version is higher. For target version 2 and stored
	 * version 2 it returns false and copies the stored unCompressedPath onto the target.
	 */
	public static boolean isUpdateContent(ContentInfo targetInfo) {
		ContentInfo prevInfo = ReadInfo(MSContentManager.mUnCompressedPath + "/" + targetInfo.groupName + "/"
				+ targetInfo.contentId);
		boolean result = true;
		if (prevInfo != null && targetInfo.contentVersion <= prevInfo.contentVersion) {
			result = false;
			if (prevInfo != null)
				targetInfo.unCompressedPath = prevInfo.unCompressedPath;
		}
		return result;
	}

	public void setInfo(ContentInfo info, String str) {
		if (info != null && str != null) {
			// The key is the text before the first colon and the value is everything after it;
			// keys that match none of the branches below are ignored.
			int end = str.indexOf(":");
			String key = str.substring(0, str.indexOf(":"));
			String value = str.substring(end + 1, str.length());
			Log.e(TAG, "DEV0001_info key = " + key + " val = " + value);
			if (key.equalsIgnoreCase("#content_id")) {
				info.contentId = TagUtils.getStringTag(key, value);
			} else if (key.equalsIgnoreCase("#content_version")) {
				info.contentVersion = TagUtils.getIntTag(key, value, 0);
			} else if (key.equalsIgnoreCase("#content_url")) {
				info.contentUrl = TagUtils.getStringTag(key, value);
			} else if (key.equalsIgnoreCase("#content_cover_url")) {
				info.coverImageUrl = TagUtils.getStringTag(key, value);
			} else if (key.equalsIgnoreCase("#content_title")) {
				info.Title = TagUtils.getStringTag(key, value);
			} else if (key.equalsIgnoreCase("#content_year")) {
				info.year = TagUtils.getIntTag(key, value, 0);
			} else if (key.equalsIgnoreCase("#content_month")) {
				info.month = TagUtils.getIntTag(key, value, 0);
			}
		}
	}

	/**
	 * Does nothing when the entry has no unCompressedPath, so there is never a folder to write
	 * into.
	 */
	public static void WriteInfo(ContentInfo info) {
		if (info != null && !TextUtils.isEmpty(info.unCompressedPath))
			WriteInfo(info.unCompressedPath, info);
	}

	public static void WriteInfo(String path, ContentInfo info) {
		try {
			// Overwrites any existing info.dat; exceptions are only logged, so the caller cannot
			// tell whether the write failed.
			FileOutputStream fos = new FileOutputStream(path + "/" + INFO_FILENAME);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(info);
			oos.close();
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
	}

	/**
	 * Returns null when info.dat is missing or when reading or casting it fails.
	 */
	public static ContentInfo ReadInfo(String path) {
		ContentInfo info = null;
		try {
			File file = new File(path + "/" + INFO_FILENAME);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				info = (ContentInfo) ois.readObject();
				ois.close();
			}
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		return info;
	}

}
