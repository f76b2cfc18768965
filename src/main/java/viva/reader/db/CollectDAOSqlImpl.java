/*
 * Implements CollectDAO over the collection content provider. Each call takes the login id and the
 * ContentResolver from VivaApplication's context, so the Context arguments are not used.
 * addCollect stores the action as 0 for collect and 1 for uncollect with send status 0; getCollect
 * turns rows back into detail strings through HttpHelper.buildCollectDetail. synCollectFrom4X
 * feeds the rows of an old database through addCollect and then drops the old table.
 */
package viva.reader.db;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.network.HttpHelper;
import viva.reader.store.VivaDBContract;
import viva.reader.store.VivaDBContract.VivaCollection;
import viva.reader.util.Log;

public class CollectDAOSqlImpl implements CollectDAO {
	private static final String TAG = CollectDAOSqlImpl.class.getSimpleName();

	private static String userId() {
		// The login id becomes a string because user_id is matched with string selection
		// arguments.
		return String.valueOf(Login.getLoginId(VivaApplication.getAppContext()));
	}

	private static ContentResolver resolver() {
		return VivaApplication.getAppContext().getContentResolver();
	}

	@Override
	public boolean addCollect(String articleId, String stypeId, Context context, boolean ifcollected, String tagId) {
		// Without an article id there is no key to write, so nothing is stored.
		if (articleId == null) {
			return false;
		}
		String uid = userId();
		// article_id is the table's primary key: one pending action an article, the last one
		resolver().delete(VivaDBContract.COLLECTION_URI, VivaCollection.ACTICL_ID + "=?", new String[] { articleId });
		ContentValues values = new ContentValues();
		values.put(VivaCollection.ACTICL_ID, articleId);
		values.put(VivaCollection.STYPE_ID, stypeId);
		values.put(VivaCollection.ACTICL_TAGID, tagId);
		values.put(VivaCollection.USER_ID, uid);
		// ifcollected true stores 0 and false stores 1; getCollect maps 0 back to true.
		values.put(VivaCollection.ACTION, ifcollected ? 0 : 1);
		values.put(VivaCollection.SEND_STATUS, 0);
		Uri uri = resolver().insert(VivaDBContract.COLLECTION_URI, values);
		// Success needs a row URI back whose id isn't -1; a null URI from the provider counts as
		// failure.
		return uri != null && ContentUris.parseId(uri) != -1;
	}

	@Override
	public boolean deleteCollect(String articleId, Context context) {
		int count;
		if (articleId == null) {
			count = resolver().delete(VivaDBContract.COLLECTION_URI, VivaCollection.USER_ID + "=?", new String[] { userId() });
		} else {
			count = resolver().delete(VivaDBContract.COLLECTION_URI, VivaCollection.ACTICL_ID + "=? and " + VivaCollection.USER_ID + "=?",
					new String[] { articleId, userId() });
		}
		// True only if at least one row went away, so deleting an article with no pending row
		// returns false.
		return count > 0;
	}

	@Override
	public List<String> getCollect(Context context, String articleId) {
		List<String> list = new ArrayList<String>();
		String selection = VivaCollection.USER_ID + "=?";
		String[] args = new String[] { userId() };
		if (articleId != null) {
			selection += " and " + VivaCollection.ACTICL_ID + "=?";
			// The arguments follow the placeholders: user id first, then article id.
			args = new String[] { userId(), articleId };
		}
		Cursor c = resolver().query(VivaDBContract.COLLECTION_URI, null, selection, args, null);
		if (c != null) {
			while (c.moveToNext()) {
				list.add(HttpHelper.buildCollectDetail(c.getString(c.getColumnIndex(VivaCollection.ACTICL_ID)),
						c.getString(c.getColumnIndex(VivaCollection.STYPE_ID)),
						c.getInt(c.getColumnIndex(VivaCollection.ACTION)) == 0,
						c.getString(c.getColumnIndex(VivaCollection.ACTICL_TAGID))));
			}
			c.close();
		}
		return list;
	}

	@Override
	public boolean synCollectFrom4X(String oldDbPath) {
		SQLiteDatabase db4x = null;
		try {
			db4x = SqlLiteUtil.instance().getDBFrom4X(oldDbPath);
			if (db4x != null && SqlLiteUtil.instance().tableIsExist(SqlLiteUtil.COLLECT_TABLE_NAME, db4x)) {
				Cursor c = db4x.rawQuery("select * from " + SqlLiteUtil.COLLECT_TABLE_NAME, null);
				while (c.moveToNext()) {
					// Old rows are re-inserted with no tag id and under the current login id,
					// since addCollect reads the user itself.
					addCollect(c.getString(c.getColumnIndex(VivaCollection.ACTICL_ID)), c.getString(c.getColumnIndex(VivaCollection.STYPE_ID)),
							null, c.getInt(c.getColumnIndex(VivaCollection.ACTION)) == 0, null);
				}
				c.close();
				// The table is dropped only after every row was copied; if the copy throws, the
				// table stays, and a later run re-inserts the same article ids, which addCollect
				// replaces rather than duplicates.
				db4x.execSQL("DROP TABLE " + SqlLiteUtil.COLLECT_TABLE_NAME);
			}
			// Also true when the old file can't be opened or has no collect table.
			return true;
		} catch (Exception e) {
			Log.w(TAG, e);
			return false;
		} finally {
			// The old database is closed on every path, including after an exception.
			SqlLiteUtil.instance().closeDB(db4x);
		}
	}
}
