/*
 * Keeps one saved record per comic, holding device IMEI, user, chapter and position, as a
 * fastjson-serialised list in SharedPreferences. setData loads the list, drops entries for the
 * same comicId, appends the new record and writes the whole list back. getData parses the stored
 * string, or starts an empty list when it is empty. isServiceRunning checks the running services
 * for a class name.
 */
package viva.reader.util;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import viva.reader.meta.comic.ComicDownLoad;

public class ComicDownLoadUtil {
	private static ArrayList<ComicDownLoad> comicDownLoadListSet;
	private static ArrayList<ComicDownLoad> comicDownLoadList;

	public static void setData(Context mContext, String IMEI, String userId, String comicId, String chapterId, int position) {
		comicDownLoadListSet = getData(mContext);
		for (int i = 0; i < comicDownLoadListSet.size(); i++) {
			if (comicDownLoadListSet.get(i).getComicId().equals(comicId)) {
				comicDownLoadListSet.remove(i);
			}
		}

		// The new record is always appended at the end of the list.
		ComicDownLoad c = new ComicDownLoad();
		c.setIMEI(IMEI);
		c.setUserId(userId);
		c.setComicId(comicId);
		c.setChapterId(chapterId);
		c.setPosition(position);
		comicDownLoadListSet.add(c);

		String json = JSON.toJSONString(comicDownLoadListSet);
		SharedPreferencesUtil.setComicSharePreference(mContext, json);
	}

	public static ArrayList<ComicDownLoad> getData(Context mContext) {
		String result = SharedPreferencesUtil.getComicSharePreference(mContext);
		if (!result.isEmpty()) {
			List<ComicDownLoad> list = JSON.parseArray(result, ComicDownLoad.class);
			comicDownLoadList = (ArrayList<ComicDownLoad>) list;
		} else {
			comicDownLoadList = new ArrayList<ComicDownLoad>();
		}
		return comicDownLoadList;
	}

	// 判断service是否已启动
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Class names are compared exactly, so a fully qualified name is required; the loop stops
		// at the first match.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
