/*
 * Keeps one row of contribution counts per logged-in user behind VivaDBContract.CONTRIBUTE_URI,
 * going through the application's content resolver. toValues turns a model into column values and
 * tags them with userId(). getContributeModel and updataContribute select with user_id=? on the
 * same id, so every call works on the row of whoever is logged in at that moment. A null from
 * getContributeModel means no row matched yet, and an update would then change nothing, so that is
 * the case for addContribute.
 */
package viva.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.store.VivaDBContract;

public class ContributeDAOSqlImpl implements ContributeDAO {

	/**
	 * Read fresh on each call and not cached, so after a login change later reads and writes
	 * address the new user's row.
	 */
	private static String userId() {
		return String.valueOf(Login.getLoginId(VivaApplication.getAppContext()));
	}

	/**
	 * Column names here must match the ones getContributeModel reads back, the *_cuntr columns
	 * included; user_id is written too, so an update also rewrites it to the current id.
	 */
	private static ContentValues toValues(MyContributeModel m) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("user_id", userId());
		contentValues.put("contribute_today_count", m.getTodayContr());
		contentValues.put("contribute_read_count", m.getReadCount());
		contentValues.put("contribute_read_cuntr", m.getReadContr());
		contentValues.put("contribute_collect_count", m.getCollectCount());
		contentValues.put("contribute_collect_cuntr", m.getCollectContr());
		contentValues.put("contribute_share_count", m.getShareCount());
		contentValues.put("contribute_share_cuntr", m.getShareContr());
		contentValues.put("contribute_comment_count", m.getCommentCount());
		contentValues.put("contribute_comment_cuntr", m.getCommentContr());
		contentValues.put("contribute_heat_count", m.getHeatCount());
		contentValues.put("contribute_heat_cuntr", m.getHeatContr());
		contentValues.put("contribute_tote_count", m.getTotelContr());
		return contentValues;
	}

	@Override
	public void addContribute(MyContributeModel model, Context context) {
		VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.CONTRIBUTE_URI, toValues(model));
	}

	@Override
	public MyContributeModel getContributeModel(Context context) {
		MyContributeModel m = null;
		Cursor c = VivaApplication.getAppContext().getContentResolver()
				.query(VivaDBContract.CONTRIBUTE_URI, null, "user_id=?", new String[] { userId() }, null);
		if (c != null) {
			// An empty cursor leaves m null; with several matching rows only the first is read.
			if (c.moveToFirst()) {
				m = new MyContributeModel();
				m.setTodayContr(c.getInt(c.getColumnIndex("contribute_today_count")));
				m.setReadCount(c.getInt(c.getColumnIndex("contribute_read_count")));
				m.setReadContr(c.getInt(c.getColumnIndex("contribute_read_cuntr")));
				m.setCollectCount(c.getInt(c.getColumnIndex("contribute_collect_count")));
				m.setCollectContr(c.getInt(c.getColumnIndex("contribute_collect_cuntr")));
				m.setShareCount(c.getInt(c.getColumnIndex("contribute_share_count")));
				m.setShareContr(c.getInt(c.getColumnIndex("contribute_share_cuntr")));
				m.setCommentCount(c.getInt(c.getColumnIndex("contribute_comment_count")));
				m.setCommentContr(c.getInt(c.getColumnIndex("contribute_comment_cuntr")));
				m.setHeatCount(c.getInt(c.getColumnIndex("contribute_heat_count")));
				m.setHeatContr(c.getInt(c.getColumnIndex("contribute_heat_cuntr")));
				m.setTotelContr(c.getInt(c.getColumnIndex("contribute_tote_count")));
			}
			// Closed whether or not a row was found.
			c.close();
		}
		return m;
	}

	@Override
	public void updataContribute(MyContributeModel model, Context context) {
		VivaApplication.getAppContext().getContentResolver()
				.update(VivaDBContract.CONTRIBUTE_URI, toValues(model), "user_id=?", new String[] { userId() });
	}
}
