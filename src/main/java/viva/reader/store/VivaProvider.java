/*
 * Exposes the app's SQLite tables through a ContentProvider. The first path segment of a content
 * Uri picks the table, checked against a fixed list. query, insert, update and delete run against
 * the database of the shared VivaSQLiteOpenHelper chosen in onCreate. update and delete also
 * narrow rows by rowid when the Uri has a second segment, while query and insert ignore that
 * segment. Writes that change rows call notifyChange on the same Uri unless the caller passes
 * SHOULD_NOTIFY_UI as false, and query registers its cursor on that Uri so observers see those
 * changes.
 */
package viva.reader.store;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import viva.reader.app.AppConfig;
import viva.reader.util.VivaLog;

public class VivaProvider extends ContentProvider{
	private static final String TAG = "VivaProvider";
	/**
	 * Static, so every provider instance shares the helper set in onCreate; it stays null if
	 * neither AppConfig check is true.
	 */
	private static VivaSQLiteOpenHelper mDbHelper;

	
	/**
	 * {@link ContentValues} key that is not stored in the database.
	 * If it is present with the value false, insert and update do not
	 * trigger {@link android.content.ContentResolver#notifyChange}.
	 */
	public static final String SHOULD_NOTIFY_UI = "SHOULD_NOTIFY_UI";
	
	
	/**
	 * UriMatcher's wildcard for a numeric segment: "viva_user/#" matches viva_user/5 but not
	 * viva_user/abc.
	 */
	private static final String TOKEN_NUMBER = "#";
	
	/** 数据库中已有的表名 */
	private static final List<String> TABLES = Arrays.asList(
			"viva_user", "viva_collect", "viva_uncollect", "viva_topicblock",
			"viva_hotarticle", "viva_contribute", "viva_message_center",
			"viva_user_sub", "viva_cache_sub", "viva_magazine", "viva_miter",
			"viva_community_square_all", "viva_community_square_huo",
			"viva_community_square_pinlun", "viva_community_master_all");
	
	/**
	 * Filled once in the static block below, where each table name and its name/# form map to the
	 * codes that follow.
	 */
	private static UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * Each *_ID code is its base plus one and is registered for the name/# path, e.g. viva_user
	 * gives 1 and viva_user/5 gives 2.
	 */
	private static final int VIVA_USER = 1;						//用户
	private static final int VIVA_USER_ID = VIVA_USER + 1;
	
	private static final int VIVA_COLLECTION = 3;				//收藏
	private static final int VIVA_COLLECTION_ID = VIVA_COLLECTION + 1;
	
	private static final int VIVA_UNCOLLECTION = 5;				//取消收藏
	private static final int VIVA_UNCOLLECTION_ID = VIVA_UNCOLLECTION + 1;
	
	private static final int VIVA_TOPIC = 7;					//话题
	private static final int VIVA_TOPIC_ID = VIVA_TOPIC + 1;
	
	private static final int VIVA_HOT_ARTICLE = 9;				//热点文章
	private static final int VIVA_HOT_ARTICLE_ID = VIVA_HOT_ARTICLE + 1;
	
	private static final int VIVA_CONTRIBUTE = 11;
	private static final int VIVA_CONTRIBUTE_ID = VIVA_CONTRIBUTE + 1;
	
	private static final int VIVA_MESSAGE_CENTER = 13;
	private static final int VIVA_MESSAGE_CENTER_ID = VIVA_MESSAGE_CENTER + 1;
	
	private static final int VIVA_USER_SUBSCRIBE = 15;
	private static final int VIVA_USER_SUBSCRIBE_ID = VIVA_USER_SUBSCRIBE + 1;
	
	private static final int VIVA_USER_CACHE_SUBSCRIBE = 17;
	private static final int VIVA_USER_CACHE_SUBSCRIBE_ID = VIVA_USER_CACHE_SUBSCRIBE + 1;
	
	private static final int VIVA_USER_MAGAZINE = 17;
	private static final int VIVA_USER_MAGAZINE_ID = VIVA_USER_MAGAZINE + 1;
	
	private static final int VIVA_USER_MITER = 19;
	private static final int VIVA_USER_MITER_ID = VIVA_USER_MITER + 1;
	
	
	static{
		// Every registration uses VivaDBContract.AUTHORITY, so only Uris under that authority
		// match.
		sMatcher.addURI(VivaDBContract.AUTHORITY, "viva_user",VIVA_USER );
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_user"+"/"+TOKEN_NUMBER  ,VIVA_USER_ID);
		sMatcher.addURI(VivaDBContract.AUTHORITY, "viva_collect", VIVA_COLLECTION);
		sMatcher.addURI(VivaDBContract.AUTHORITY, "viva_collect"+"/"+TOKEN_NUMBER , VIVA_COLLECTION_ID);
		sMatcher.addURI(VivaDBContract.AUTHORITY, "viva_uncollect", VIVA_UNCOLLECTION);
		sMatcher.addURI(VivaDBContract.AUTHORITY, "viva_uncollect"+"/"+TOKEN_NUMBER , VIVA_UNCOLLECTION_ID);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_topicblock",VIVA_TOPIC);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_topicblock"+"/"+TOKEN_NUMBER,VIVA_TOPIC_ID);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_hotarticle",VIVA_HOT_ARTICLE);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_hotarticle"+"/"+TOKEN_NUMBER  ,VIVA_HOT_ARTICLE_ID);	
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_contribute",VIVA_CONTRIBUTE);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_contribute"+"/"+TOKEN_NUMBER  ,VIVA_CONTRIBUTE_ID);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_message_center",VIVA_MESSAGE_CENTER);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_message_center"+"/"+TOKEN_NUMBER  ,VIVA_MESSAGE_CENTER_ID);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_user_sub",VIVA_USER_SUBSCRIBE);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_user_sub"+"/"+TOKEN_NUMBER  ,VIVA_USER_SUBSCRIBE_ID);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_cache_sub",VIVA_USER_CACHE_SUBSCRIBE);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_cache_sub"+"/"+TOKEN_NUMBER  ,VIVA_USER_CACHE_SUBSCRIBE_ID);
		
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_magazine",VIVA_USER_MAGAZINE);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_magazine"+"/"+TOKEN_NUMBER  ,VIVA_USER_MAGAZINE_ID);
		
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_miter",VIVA_USER_MITER);
		sMatcher.addURI(VivaDBContract.AUTHORITY,"viva_miter"+"/"+TOKEN_NUMBER  ,VIVA_USER_MITER_ID);
	
		}
	
	@Override
	public boolean onCreate() {
		VivaLog.d(TAG,"onCreate()");
		//获得数据库帮助类
		if(AppConfig.isViva()){
			mDbHelper = VivaSQLiteOpenHelper.getInstance(this, VivaSQLiteOpenHelper.DB_NAME_VIVA);
		}else if (AppConfig.isJCWB()) {
			mDbHelper = VivaSQLiteOpenHelper.getInstance(this, VivaSQLiteOpenHelper.DB_NAME_LIFETIME);
		}
		return true;
	}
	
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
		StringBuffer selectionNew = new StringBuffer();
		if(TextUtils.isEmpty(selection) == false){
			selectionNew.append(selection);
		}
		
		/*
		 * 支持"group by"
		 * groupBy以{group by}形式附加在sortOrder前
		 */
		String groupBy = null;
		// Example: "{user_id}time DESC" gives groupBy "user_id" and sortOrder "time DESC". A
		// sortOrder that starts with "{" must contain "}".
		if (sortOrder != null && sortOrder.startsWith("{")) {
            int p = sortOrder.indexOf("}");
            groupBy = sortOrder.substring(1, p);
            sortOrder = sortOrder.substring(p + 1);
            // The literal text "null" after the braces lets a caller group without ordering, e.g.
            // "{user_id}null".
            if (sortOrder.equals("null")) {
                sortOrder = null;
            }
        }
		
		String table = getTable(uri);
		
		Cursor query = null;
		sMatcher.match(uri);
		String log = "query.uri = " + uri + ", table = " + table + ", projection = " + Arrays.toString(projection) +
                ", selection = \"" + selectionNew.toString() + "\", selectionArgs = " + Arrays.toString(selectionArgs) +
                ", groupBy = "
                + groupBy;
		if(table != null){
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(table);
			/* 打印query sql语句： */
            String sql = qb.buildQuery(projection, selectionNew.toString(),selectionArgs, groupBy, null, sortOrder, null);
            log += ", sortOrder = " + sortOrder + ", sql = " + sql;
			VivaLog.d(TAG, log);
			
			query = qb.query(mDbHelper.getReadableDatabase(), projection, selectionNew.toString(),selectionArgs, groupBy, null, sortOrder);
		}
		if (query != null) {
            // Ties the cursor to this Uri, so a notifyChange from insert, update or delete on the
            // same Uri reaches observers of this cursor.
            query.setNotificationUri(getContext().getContentResolver(), uri);
        }
		return query;
	}
	
	
	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any Uri.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// getAsBoolean gives null when the key is absent, and null counts as "notify", so callers
		// must opt out explicitly.
		Boolean notity = values.getAsBoolean(SHOULD_NOTIFY_UI);
		//由于SHOULD_NOTIFY_UI不是数据库字段 要insert前删除
		values.remove(SHOULD_NOTIFY_UI);
		long rowId =  insertItem(uri,values);
		
		Uri uriNewRow = null;
		// Notifies only when a row was actually written; insertItem gives -1 for an unknown table
		// or a failed insert.
		if(rowId != -1 && (notity==null || notity)){
			notifyChange(uri, null);
		}
		// The new rowid is appended to the request Uri, e.g. .../viva_collect with rowid 7 gives
		// .../viva_collect/7.
		uriNewRow = ContentUris.withAppendedId(uri, rowId);
		
		return uriNewRow;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int affectedRowCount = 0;
		
		StringBuffer selectionNew = new StringBuffer();
		if(TextUtils.isEmpty(selection)==false){
			selectionNew.append(selection);
		}
		
		// Example: Uri viva_user/5 with selection "user_type = ?" and args ["1"] becomes
		// "(user_type = ?) AND rowid = ?" with args ["1", "5"].
		selectionArgs = appendIdSelection(uri, selectionNew, selectionArgs);
		String table = getTable(uri);
		sMatcher.match(uri);
		if(table != null){
			// With no row id in the Uri, an empty selection reaches SQLiteDatabase.delete as an
			// empty where clause, which removes every row in the table.
			affectedRowCount = mDbHelper.getWritableDatabase().delete(table, selectionNew.toString(), selectionArgs);
		}
		
		// Observers hear about a delete only when at least one row went away.
		if(affectedRowCount > 0){
			notifyChange(uri, null);
		}
		String log = "delete.uri = " + uri + ", table= " + table + ", selection = \"" +
                selectionNew.toString() + "\", selectionArgs = " + Arrays.toString(selectionArgs);
		VivaLog.d(TAG, log + ", affectedRowCount = " + affectedRowCount);
		return affectedRowCount;
	}

	
	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
		// This check runs before SHOULD_NOTIFY_UI is removed, so it sees the values as the caller
		// sent them.
		if (values == null || values.size() == 0) {
            return 0;
        }
		int affectedRowCount = 0;
		
		Boolean notity = values.getAsBoolean(SHOULD_NOTIFY_UI);
		//由于SHOULD_NOTIFY_UI不是数据库字段 要update前删除
		values.remove(SHOULD_NOTIFY_UI);
		
		StringBuffer selectionNew = new StringBuffer();
		if(TextUtils.isEmpty(selection)==false){
			selectionNew.append(selection);
		}
		
		selectionArgs = appendIdSelection(uri, selectionNew, selectionArgs);
		String table = getTable(uri);
		sMatcher.match(uri);
		if(table != null){
			affectedRowCount = mDbHelper.getWritableDatabase().update(table, values, selectionNew.toString(), selectionArgs);
		}
	    // Same rule as insert: a change is announced only if rows changed and the caller did not
	    // pass false.
	    if (affectedRowCount > 0 && (notity == null || notity)) {
            notifyChange(uri, null);
        }
	    //只打印字段名，不打印字段值（可能含密码、token）
	    String log = "update.uri = " + uri + ", table= " + table + ", selection = \"" +
                selectionNew.toString() + "\", selectionArgs = " + Arrays.toString(selectionArgs) + ", values = " + values.keySet();
		VivaLog.d(TAG, log + ", affectedRowCount = " + affectedRowCount);
		return affectedRowCount;
	}


	/**
	 * Returns the rowid from SQLiteDatabase.insert, or -1 when the table is unknown or the insert
	 * fails. Any path after the table name is ignored, so "viva_user/5" inserts into viva_user.
	 */
	private long insertItem(Uri uri, ContentValues values) {
		
		String table = getTable(uri);
		long rowId = -1;
		if(table != null){
			sMatcher.match(uri);
			rowId = mDbHelper.getWritableDatabase().insert(table, null, values);
		}
		//只打印字段名，不打印字段值（可能含密码、token）
		String log = "insert.uri = " + uri + ", table= " + table + ", values = " + (values == null ? null : values.keySet());
        VivaLog.d(TAG, log + ", rowId = " + rowId);
		return rowId;
	}
	
	
	/**
	 * Limits the selection to the row id given as the second path segment, if any.
	 */
	private String[] appendIdSelection(Uri uri, StringBuffer selectionNew, String[] selectionArgs) {
		// Only the second segment is used; any further segments are ignored, and the value is
		// bound as an argument, not spliced into the SQL.
		List<String> paths = uri.getPathSegments();
		if (paths == null || paths.size() < 2) {
			return selectionArgs;
		}
		if (selectionNew.length() > 0) {
			// The parentheses keep the caller's OR terms inside the id filter: "a OR b" becomes
			// "(a OR b) AND rowid = ?", not "a OR (b AND rowid = ?)".
			selectionNew.insert(0, "(").append(") AND ");
		}
		selectionNew.append("rowid = ?");
		// The id goes into the last slot because its placeholder is appended last; Arrays.copyOf
		// keeps the caller's arguments in their order ahead of it.
		String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
		args[args.length - 1] = paths.get(1);
		return args;
	}
	
	/**
	 * Only the first path segment picks the table, so "viva_user/5" resolves to viva_user like
	 * "viva_user" does. Only delete and update narrow the rows by a second segment.
	 */
	private String getTable(Uri uri) {
		String table = null;
		List<String> paths = uri.getPathSegments();
		// The root Uri with no path has no table, so every operation on it finds nothing.
		if(paths== null ||  paths.isEmpty()){
			return table;
		}   	
		table = paths.get(0);
		if(!TABLES.contains(table)){
			return null;
		}
		return table;
	}
	
	/**
     * 通知数据库数据有更新
     * @param uri
     * @param observer 未使用
     */
    private void notifyChange(Uri uri, ContentObserver observer) {
         // Passing a null observer means every observer registered on this Uri is told, including
         // one in the component that made the change.
         getContext().getContentResolver().notifyChange(uri, null);
    }
	
}
