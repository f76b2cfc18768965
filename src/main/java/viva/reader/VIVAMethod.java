/*
 * Checks the user's magazine subscriptions for unread updates and signals whether the magazine tab
 * should show a marker. getNewMag takes the user id on the calling thread and runs the network
 * request on a new thread. The reply's new list is scanned: entries with a bookmark are flagged as
 * read, and the newest lastUpdate among the rest is compared with a stored tab time to set a
 * config flag and send a broadcast.
 */
package viva.reader;

import android.content.Context;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.SharedPreferencesUtil;

/**
 * 检查杂志订阅更新并通知首页
 * 
 */
public class VIVAMethod {
	private Context mContext;
	private static VIVAMethod mVIVAMethod;

	private VIVAMethod() {

	}

	/**
	 * Creates the single instance on first call and returns that same one afterwards.
	 */
	public static VIVAMethod instance() {
		if (mVIVAMethod == null) {
			mVIVAMethod = new VIVAMethod();
		}
		return mVIVAMethod;
	}

	public void getNewMag(Context context) {
		// Null falls back to the application context; the field is shared by every call on the
		// singleton.
		mContext = context == null ? VivaApplication.getAppContext() : context;
		final int userId = VivaApplication.getUser(mContext).getUid();
		new Thread(new Runnable() {

			@Override
			public void run() {
				requestMeSubNumAndSave(mContext, userId);
			}

		}).start();
	}

	/**
	 * 检查更新
	 */
	private void requestMeSubNumAndSave(Context context, int userId) {
		HttpHelper httpHelper = new HttpHelper();
		Result<Sub_Model> result = httpHelper.getSubModel();
		ArrayList<SubNew> subNewList = new ArrayList<SubNew>();

		if (result != null) {
			Sub_Model sM = result.getData();
			if (sM != null) {
				SubDataNew subDataNew = sM.getSubDataNew();
				if (subDataNew != null) {
					ArrayList<SubNew> listNew = subDataNew.getNewList();
					// Copied into a fresh list that is then passed on to be marked and scanned.
					subNewList.addAll(listNew);
					chckedReadType(context, subNewList);
				}
			}
		}
	}

	/**
	 * 是否阅读过
	 */
	private void chckedReadType(Context context, ArrayList<SubNew> List) {
		// Holds the largest lastUpdate among unread entries, e.g. unread values 100 and 250 give
		// 250; if all are read it stays 0.
		int time = 0;
		for (int i = 0; i < List.size(); i++) {
			SubNew subNew = List.get(i);
			// A bookmark value above -1 means this magazine has been opened.
			if (SharedPreferencesUtil.getBookmark(
					context,
					DAOFactory.getUserDAO()
							.getUser(Login.getLoginId(context)).getId(),
					subNew.getMagId() + "") > -1) { // 书签已读过
				subNew.setReadType(true); // 读过
			} else {
				int lastUpdate = subNew.getLastUpdate();
				if (time <= lastUpdate) {
					time = lastUpdate;
				}
			}
		}
		
		long imageTime = SharedPreferencesUtil.getTabMagazineTime(context);
		// Strictly greater: a time equal to the stored tab time counts as nothing new, so the flag
		// is cleared and false is broadcast.
		if (time > imageTime) {
			VivaApplication.config.setTabIsNeedShow(
					"mag_broadcast_key", true);
			VivaApplication.getInstance().sendMineBroadCast(true,"viva.reader.mag_broadcast_final");
		}else{
			VivaApplication.config.setTabIsNeedShow(
					"mag_broadcast_key", false);
			VivaApplication.getInstance().sendMineBroadCast(false,"viva.reader.mag_broadcast_final");
		}
	}

}
