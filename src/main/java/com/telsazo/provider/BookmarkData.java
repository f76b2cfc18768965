/*
 * BookmarkData holds one bookmark row and offers static helpers that read and write it through a
 * ContentResolver at Provider.BOOKMARK_URI. save inserts a row, update rewrites a row by its _id,
 * load reads one by _id, and isBookmark finds the row matching book id, chapter and page. Rows can
 * be removed by matching fields, by _id, or all at once. Every method that writes calls the one
 * static ChangeDBListener after the resolver call, so only the most recently registered listener
 * hears of changes.
 */
package com.telsazo.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.telsazo.utils.makeaction.tag.TagUtils;

import java.util.ArrayList;

public class BookmarkData {
	private static final String TAG = "BookmarkData";
	/**
	 * The column order here fixes the index constants below, so reordering or adding columns means
	 * updating those indices too.
	 */
	public static final String[] LIST_PROJECTION = new String[] { 
		Provider._ID, //
		Provider.BOOKMARK_DATE, //
		Provider.BOOKMARK_ID, //
		Provider.BOOKMARK_CHAPTER_NAME, //
		Provider.BOOKMARK_PAGE, //
		Provider.BOOKMARK_THUMBNAIL //
	};
	
	/**
	 * Positions into LIST_PROJECTION, read by load and isBookmark through the cursor getters.
	 */
	public static final int INDEX_ID = 0;
	public static final int BOOKMARK_DATE = 1;
	public static final int INDEX_BOOKMARK_ID = 2;
	public static final int INDEX_CHAPTER_NAME = 3;
	public static final int INDEX_PAGE = 4;
	public static final int THUMB_PATH = 5;
	//fields
	public String mBookmark_id;
	public String mDate;
	public String mChapterName;
	public String mThumbPath;
	public long mPage;
	/**
	 * Table row key (_id), separate from mBookmark_id; load sets it and update matches on it,
	 * while the constructors leave it at 0.
	 */
	public long mId;
	
	public BookmarkData() {

	}

	public BookmarkData(String id, String chapter_name, long page) {
		mBookmark_id = id;
		mChapterName = chapter_name;
		mPage = page;
		
		// Stamps the creation time in the given pattern; the thumbnail is set to an empty string
		// so insert stores text rather than null.
		mDate = DateFormat.format("yyyy-MM-dd hh:mm:ss", System.currentTimeMillis()).toString();
		mThumbPath = "";
	}
	
	public BookmarkData(String id, String chapter_name, long page, String thumbPath) {
		mBookmark_id = id;
		mChapterName = chapter_name;
		mPage = page;
		
		mDate = DateFormat.format("yyyy-MM-dd hh:mm:ss", System.currentTimeMillis()).toString();
		mThumbPath = thumbPath;
	}
	
	/**
	 * Inserts unconditionally, so calling it twice for the same book, chapter and page creates two
	 * rows unless the caller checks isBookmark first.
	 */
	public static void save (BookmarkData data, ContentResolver resolver) {
		
		
		ContentValues values = new ContentValues();
		Log.e(TAG,"save data id = " + data.mBookmark_id + " data.mImage = " + data.mChapterName + " mPage = " + data.mPage);
		Log.e(TAG,"save data thumb = " + data.mThumbPath);
		values.clear();
		values.put(Provider.BOOKMARK_ID, data.mBookmark_id);
		values.put(Provider.BOOKMARK_DATE, data.mDate);
		values.put(Provider.BOOKMARK_CHAPTER_NAME, data.mChapterName);
		values.put(Provider.BOOKMARK_PAGE, data.mPage);
		values.put(Provider.BOOKMARK_THUMBNAIL, data.mThumbPath);
		resolver.insert(Provider.BOOKMARK_URI, values);
		
		if (mChangeViewListener != null)
			mChangeViewListener.onDBChange();
	}
	
	public static void update (BookmarkData data, ContentResolver resolver) {
		
		
		ContentValues values = new ContentValues();
		// With mId still 0, as after any constructor, no row matches, because AUTOINCREMENT keys
		// start at 1; Provider.update then returns 0.
		String where = Provider._ID + "=" + data.mId;
		Log.e(TAG,"update data id = " + data.mId);
		values.clear();
		values.put(Provider.BOOKMARK_ID, data.mBookmark_id);
		values.put(Provider.BOOKMARK_DATE, data.mDate);
		values.put(Provider.BOOKMARK_CHAPTER_NAME, data.mChapterName);
		values.put(Provider.BOOKMARK_PAGE, data.mPage);
		values.put(Provider.BOOKMARK_THUMBNAIL, data.mThumbPath);
		resolver.update(Provider.BOOKMARK_URI, values, where, null);
		
		if (mChangeViewListener != null)
			mChangeViewListener.onDBChange();
	}
	
	/**
	 * Returns null when the cursor is null or empty; the cursor is closed on both paths, and on
	 * the found path even if a getter throws.
	 */
	public static BookmarkData load (long _id, ContentResolver resolver) {
    	BookmarkData result = null;
    	
    	String where = Provider._ID + "=" + _id;
    	Cursor cursor = resolver.query(Provider.BOOKMARK_URI, LIST_PROJECTION, where, null, null);
    	if (cursor != null && cursor.getCount() > 0){
    		result = new BookmarkData();
    		try {
    			cursor.moveToFirst();
    			result.mId = _id;
    			result.mDate = cursor.getString(BOOKMARK_DATE);
    			result.mBookmark_id = cursor.getString(INDEX_BOOKMARK_ID);
    			result.mChapterName = cursor.getString(INDEX_CHAPTER_NAME);
    			result.mPage = cursor.getLong(INDEX_PAGE);
    			result.mThumbPath = cursor.getString(THUMB_PATH);
    			
    		} finally {
    			cursor.close();
    		}
    	} else {
    		if (cursor != null)
    			cursor.close();
    	}
    	return result;
	}
	
	/**
	 * Returns the _id of the first matching row, or -1 if none; a null book id or chapter name is
	 * bound as the text "null", and page 12 as "12".
	 */
	public static long isBookmark (BookmarkData intent, ContentResolver resolver) {
		
		long resultId = -1;
		String where = Provider.BOOKMARK_ID +  "=? AND " + Provider.BOOKMARK_CHAPTER_NAME + "=? AND " + Provider.BOOKMARK_PAGE + "=?";
		String[] whereArgs = new String[] {
			String.valueOf(intent.mBookmark_id), String.valueOf(intent.mChapterName), Long.toString(intent.mPage)
		};
		Cursor cursor = resolver.query(Provider.BOOKMARK_URI, LIST_PROJECTION, where , whereArgs, null);
		
		if (cursor != null && cursor.getCount() > 0){
    		cursor.moveToFirst();
    		resultId = cursor.getLong(INDEX_ID);
    		
			
    		
    	}
		
		if (cursor != null)
			cursor.close();
		
		return resultId;
	}
	
	public static void removeBookmark (BookmarkData intent, ContentResolver resolver) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		String where;
		String[] whereArgs;
		
		// The null check keeps getFullPath from seeing null; when the chapter is missing or
		// resolves to empty, the match uses book id and page only, so rows of every chapter at
		// that page are deleted.
		if (intent.mChapterName == null || TextUtils.isEmpty(TagUtils.getFullPath(intent.mChapterName))) {
			where =  Provider.BOOKMARK_ID +  "=? AND " + Provider.BOOKMARK_PAGE + "=?";
			whereArgs = new String[] { String.valueOf(intent.mBookmark_id), Long.toString(intent.mPage) };
		} else {
			where =  Provider.BOOKMARK_ID +  "=? AND " + Provider.BOOKMARK_CHAPTER_NAME + "=? AND " + Provider.BOOKMARK_PAGE + "=?";
			whereArgs = new String[] { String.valueOf(intent.mBookmark_id), intent.mChapterName, Long.toString(intent.mPage) };
		}
		
		Log.e(TAG, "where = " + where);

		resolver.delete(Provider.BOOKMARK_URI, where, whereArgs);
		
		if (mChangeViewListener != null)
			mChangeViewListener.onDBChange();
	}
	
	/**
	 * Deletes by _id through a one-operation batch; a failure is only logged, and the listener is
	 * still notified.
	 */
	public static void removeBookmark (long resultId, ContentResolver resolver) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		String where = Provider._ID + " =?";
		String[] whereArgs = new String[] {
			Long.toString(resultId)
		};
		
		
		Log.e(TAG, "id = " + whereArgs[0]);
		ContentProviderOperation.Builder deleteBuild = ContentProviderOperation.newDelete(Provider.BOOKMARK_URI);
		deleteBuild.withSelection(where, whereArgs);
		ops.add(deleteBuild.build());
		
		try {
			resolver.applyBatch(Provider.AUTHORITY, ops);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException");
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			Log.e(TAG, "OperationApplicationException");
		}
		
		if (mChangeViewListener != null)
			mChangeViewListener.onDBChange();
	}
	
	public static void removeBookmarkAll (ContentResolver resolver) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		ContentProviderOperation.Builder deleteBuild = ContentProviderOperation.newDelete(Provider.BOOKMARK_URI);
		// A null selection matches every row, so the whole bookmark table is emptied.
		deleteBuild.withSelection(null, null);
		ops.add(deleteBuild.build());
		
		try {
			resolver.applyBatch(Provider.AUTHORITY, ops);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException");
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			Log.e(TAG, "OperationApplicationException");
		}
		
		if (mChangeViewListener != null)
			mChangeViewListener.onDBChange();
	}
	public interface ChangeDBListener {
		public void onDBChange();
	}
	/**
	 * Only one listener is held; setting a new one replaces the old, and null stops notifications.
	 */
	private static ChangeDBListener mChangeViewListener;
    public static void setOnDBChangeListener( ChangeDBListener listener) {
    	mChangeViewListener = listener;
    }
}
