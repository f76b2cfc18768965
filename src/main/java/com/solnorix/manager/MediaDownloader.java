/*
 * Caches one ad media file under the ad directory's media folder, named by the MD5 of its URL.
 * getCachePath reports the file only when it exists with nonzero length. startDownload fetches on
 * a new thread into a .tmp file and renames it into place, so a half-written file never passes as
 * cached. A static set shared by all instances keeps the same URL from downloading twice at once.
 */
package com.solnorix.manager;

import com.solnorix.utils.FileUtils;
import com.solnorix.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import viva.reader.util.MD5Util;

/**
 * 广告媒体文件（gif、声音）下载到本地缓存
 */
public class MediaDownloader {
	/**正在下载的地址，避免重复下载**/
	private static final Set<String> sDownloading = new HashSet<String>();
	private String mUrl;

	public void setUrl(String url) {
		mUrl = url;
	}

	private File getCacheFile() {
		return new File(new File(FileUtils.getAdDir(), "media"), MD5Util.getMD5(mUrl));
	}

	/**
	 * @return 已下载完成时返回本地路径，否则返回null
	 */
	public String getCachePath() {
		if (StringUtils.getInstance().isNullOrEmpty(mUrl)) {
			return null;
		}
		File file = getCacheFile();
		return file.exists() && file.length() > 0 ? file.getAbsolutePath() : null;
	}

	/**
	 * 在子线程中下载，先写临时文件，完成后改名
	 */
	public void startDownload() {
		// Captured once, so a later setUrl changes neither what this download fetches nor which
		// entry it removes from sDownloading.
		final String url = mUrl;
		if (StringUtils.getInstance().isNullOrEmpty(url) || getCachePath() != null) {
			return;
		}
		synchronized (sDownloading) {
			// add returns false when another thread is already fetching this URL.
			if (!sDownloading.add(url)) {
				return;
			}
		}
		final File target = getCacheFile();
		new Thread(new Runnable() {
			public void run() {
				File temp = new File(target.getPath() + ".tmp");
				HttpURLConnection connection = null;
				try {
					target.getParentFile().mkdirs();
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10 * 1000);
					connection.setReadTimeout(10 * 1000);
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						FileOutputStream out = new FileOutputStream(temp);
						byte[] buffer = new byte[4096];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
						out.close();
						in.close();
						temp.renameTo(target);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// After a successful rename the .tmp no longer exists, so this only clears
					// leftovers when the download or the rename did not complete.
					temp.delete();
					if (connection != null) {
						connection.disconnect();
					}
					// Released in every case, so a later startDownload can retry the URL after a
					// failure.
					synchronized (sDownloading) {
						sDownloading.remove(url);
					}
				}
			}
		}).start();
	}
}
