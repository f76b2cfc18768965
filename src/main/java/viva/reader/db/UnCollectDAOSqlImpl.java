/*
 * Keeps uncollect records, each an article id stored under a delect_id key, in the ContentResolver
 * table behind UNCOLLECTION_URI, and lets callers remove a record or test for one by that key.
 * Each method returns true only when the provider reports a row that was stored, deleted or found.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import viva.reader.app.VivaApplication;
import viva.reader.store.VivaDBContract;

public class UnCollectDAOSqlImpl implements UnCollectDAO {
	private SQLiteDatabase db;
	private SqlLiteUtil sqlUtil;

	@Override
	public boolean addUnCollect(String articleId, String delectId, String extraId) {
		boolean isFlag = false;
		ContentValues values = new ContentValues();
		if (articleId != null && delectId != null) {
			values.put("article_id", articleId);
			values.put("delect_id", delectId);
			Uri rowid = VivaApplication
					.getAppContext()
					.getContentResolver()
					.insert(VivaDBContract.UNCOLLECTION_URI,
							values);
			// insert returns the new row's URI, and its trailing id of -1, like a null URI, counts
			// as failure. A null articleId or delectId skips the insert and returns false.
			if (rowid != null && ContentUris.parseId(rowid) != -1) {
				isFlag = true;
			}
		}
		return isFlag;
	}

	@Override
	public boolean deleteUnCollect(String delectId) {
		boolean isFlag = false;
		if (delectId != null) {
			int rowid =  VivaApplication
					.getAppContext()
					.getContentResolver()
					.delete(VivaDBContract.UNCOLLECTION_URI,
							"delect_id =?", new String[] { delectId });
			// delete returns how many rows it removed, so true means at least one record had this
			// key.
			if (rowid >0) {
				isFlag = true;
			}
		}
		return isFlag;
	}

	@Override
	public boolean selectUnCollect(String delectId) {
		boolean isFlag = false;
		Cursor c = null;
		try {
			c = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.UNCOLLECTION_URI,
							null,
							"delect_id =?",
							new String[] { delectId }, null);
			// Any matching row gives true, and a failed query is printed and gives false.
			if (c != null && c.getCount() > 0) {
				isFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return isFlag;
	}

}
