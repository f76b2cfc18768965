/*
 * Manages one app-wide SQLite file located by FileUtil. A lazily built singleton creates the file
 * and its tables on first use, hands out connections, and copies rows from that file into the
 * app's content provider. instance() builds the object, and the constructor writes the schema only
 * when the file is missing or empty, stamping it with DB_VERSION. getDB() opens a connection to
 * the same file and keeps it in the mDb field, which upgradeData() also uses. upgradeData() reads
 * the user table and the per-user magazine tables row by row, rebuilds model objects from each
 * cursor, and inserts matching ContentValues through the ContentResolver under VivaDBContract
 * URIs, emptying each magazine table once it has been copied.
 */
package viva.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import viva.reader.app.VivaApplication;
import viva.reader.download.Download;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.MessageCenterModel;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.store.VivaDBContract;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.VivaLog;

/**
 * Every public method except tableIsExist, upgradeData and isTableExists is synchronized, so
 * opening connections, deleting the file and creating the schema are serialized on the instance;
 * instance() is synchronized on the class instead.
 */
public class SqlLiteUtil {

	/**
	 * Log tag holding the fully qualified class name, viva.reader.db.SqlLiteUtil.
	 */
	private static final String TAG = SqlLiteUtil.class.getName();
	/**
	 * Written into the file only when createTable builds a fresh file. Files that already exist
	 * keep whatever version they carry, since setVersion is called nowhere else in this class.
	 */
	public static final int DB_VERSION = 6;

	/**
	 * A fixed absolute path string; getDBFrom4X takes its path as an argument rather than reading
	 * this constant.
	 */
	public static final String VIVA_DB4X_PATH = "/data/data/viva.reader/databases/VMAGDATABASE";

	/**
	 * Unlike the other table names this one is not final, so it can be reassigned at run time.
	 */
	public static String MAG_TABLE_NAME = "viva_mag";
	public static final String USER_TABLE_NAME = "viva_user";
	public static final String SUB_TABLE_NAME = "viva_user_sub";
	public static final String MESSAGE_CENTER_TABLE_NAME = "viva_message_center";
	public static final String SUB_CACHE_TABLE_NAME = "viva_cache_sub";
	public static final String HOT_ARTICLE_NAME="viva_hotarticle";
	public static final String TOPICBLOCK_NAME="viva_topicblock";
	public static final String COLLECT_TABLE_NAME="viva_collect";
	public static final String UNCOLLECT_NAME="viva_uncollect";
	public static final String CONTRIBUTE_NAME = "viva_contribute";  // 我的贡献度表
	
	private static String MAG_TABLE = null;

	/**
	 * Singleton holder, set only inside the static synchronized instance(). It is replaced
	 * whenever the database file no longer exists.
	 */
	private static SqlLiteUtil intance;

	/**
	 * Last connection opened by getDB(); instance() closes it before discarding the singleton.
	 * Callers of getDB receive this same object, so closing it elsewhere, as upgradeData does,
	 * leaves it closed until getDB runs again.
	 */
	private SQLiteDatabase mDb = null;

	/**
	 * Private, so instances come only from instance(). Building one makes sure the file and its
	 * schema exist before any connection is requested.
	 */
	private SqlLiteUtil(File dbFile) {
		createTable(dbFile);
	}

	/**
	 * Returns the shared object and rebuilds it when none exists yet or when the file has been
	 * removed, for example after delDB, so the next caller gets a freshly created schema. The path
	 * is asked from FileUtil on every call.
	 */
	public static synchronized SqlLiteUtil instance() {
		File file = FileUtil.instance().getDBFile();

		if (intance == null || !file.exists()) {
			if (intance != null) {
				// Close the old connection first so the discarded instance does not keep a handle
				// to a file that is gone.
				intance.closeDB(intance.mDb);
			}

			intance = new SqlLiteUtil(file);
		}
		return intance;
	}

	/**
	 * 用户表结构
	 */
	private static final String USER_TABLE = "create table if not exists viva_user("
			+ "user_id int primary key,"
			+ "user_name VARCHAR(20),"
			+ "user_image VARCHAR(150),"
			+ "user_type int,"
			+ "user_assesstoken VARCHAR(60),"
			+ "user_expires_in int,"
			+ "user_sid VARCHAR(60),"
			+ "user_haCount int,"
			+ "user_smCount int,"
			+ "popularize text,"
			+ "lvl int,"
			+ "currency int,"
			+ "todayHotCount int,"
			+ "totalHotCount int,"
			+ "readConDays int,"
			+ "readTotalDays int, "
			+ "todayReadCount int,"
			+ "totalReadCount int,"
			+ "isSync int,"
			+ "share_id text," + "user_sub_count int," + "user_collect_count int,"	+ "defHotCount int)";

	/**
	 * 文章收藏表
	 */
	private static final String COLLECT_ACTION_TABLE = "create table if not exists "
			+ COLLECT_TABLE_NAME
			+ "(article_id VARCHAR(20) primary key,"
			+ "stype_id VARCHAR(20),"
			+ "user_id VARCHAR(60)," + "action INT)";
	
	/**
	 * 我的贡献度表
	 */
	private static final String CONTRIBUTE_TABLE = "create table if not exists "
					+ CONTRIBUTE_NAME
					+ "(contribute_today_count INT,"  // 今日新增贡献度,
					+ "contribute_read_count INT,"   // 阅读刊物，阅读文章的数目,
					+ "contribute_read_cuntr INT,"   // 阅读刊物，阅读文章贡献度,
					+ "contribute_collect_count INT,"  // 收藏刊物，收藏文章的数目,
					+ "contribute_collect_cuntr INT,"  // 收藏刊物，收藏文章的贡献度,
					+ "contribute_share_count INT,"  // 分享刊物，分享文章的数目,
					+ "contribute_share_cuntr INT,"  // 分享刊物，分享文章的贡献度,
					+ "contribute_comment_count INT,"  // 评论刊物，评论文章的数目,
					+ "contribute_comment_cuntr INT,"  // 评论刊物，评论文章的贡献度,
					+ "contribute_heat_count INT,"  // 文章热点，该人所有文章的热点,
					+ "contribute_heat_cuntr INT,"  // 所获热点贡献度,
					+ "contribute_tote_count INT,"  // 累计贡献度
					+ "user_id VARCHAR(60))";   // userid 唯一标识
	
	/**
	 * 文章取消收藏表
	 */
	private static final String UNCOLLECT_TABLE = "create table if not exists "
						+ UNCOLLECT_NAME
						+ "(article_id VARCHAR(20),"
						+ "article_idd VARCHAR(20)," 
						+ "delect_id VARCHAR(20))";
	
	
	
	/**
	 * 用户话题文章表
	 */
	private static final String HOT_ARTICLE_TABLE = "create table if not exists "
			+ HOT_ARTICLE_NAME
			+ "(id INT,"
			+ "user_id VARCHAR(60),"
			+ "block_id INT,"
			+ "stypeid INT,"
			+ "action INT," 
			+ "hot INT," 
			+ "piccount INT,"
			+ "status INT,"
			+ "stat INT,"
			+ "stypename VARCHAR(20)," 
			+ "title VARCHAR(60)," 
			+ "subtitle VARCHAR(60)," 
			+ "img VARCHAR(100)," 
			+ "mimg VARCHAR(100)," 
			+ "bigimg VARCHAR(100),"
			+ "url VARCHAR(100)," 
			+ "ext VARCHAR(100)," 
			+ "desc VARCHAR(100)," 
			+ "source VARCHAR(20),"
			+ "time LONG,"   
			+ "template INT,"
			+ "imgwidth INT,"
			+ "imgheight INT)";



	/**
	 * 话题表
	 */
	private static final String TOPICBLOCK_TABLE = "create table if not exists "
			+ TOPICBLOCK_NAME
			+ "(id INT,"
			+ "user_id VARCHAR(60),"
			+ "template INT,"
			+ "time LONG,"
			+ "count INT,"     // 文章的个数
			+ "name VARCHAR(20)," 
			+ "more VARCHAR(20))";  // 是否还有更多

	/**
	 * 用户订阅
	 */
	private static final String USER_SUBSCRIBE = "create table if not exists "
			+ SUB_TABLE_NAME
			+ "(id int,type int,uid int,"
			+ "isSubscribed text,isUpdated text,isMark text,name text,subCount int,"
			+ "createdAt text,logo text,desc text,user_id text)";

	/**
	 * 用户订阅缓存
	 */
	private static final String USER_CACHE_SUBSCRIBE = "create table if not exists "
			+ SUB_CACHE_TABLE_NAME
			+ "(id int,type int,uid int,"
			+ "isSubscribed text,isUpdated text,isMark text,name text,subCount int,"
			+ "createdAt text,logo text,desc text,user_id text)";

	/**
	 * 用户消息中心缓存
	 */
	private static final String MESSAGE_CENTER_TABLE = "create table if not exists "
			+ MESSAGE_CENTER_TABLE_NAME
			+ "(message_action INT,"
			+ "message LONG,"
			+ "user_id VARCHAR(60),"
			+ "message_title VARCHAR(20),"
			+ "message_subtitle VARCHAR(20),"
			+ "message_img VARCHAR(100),"
			+ "message_url VARCHAR(100),"
			+ "message_desc VARCHAR(100),"
			+ "message_time LONG," 
			+ "message_status INT," 
			+ "type INT)"; 

	public synchronized void createTableMag(Context context, int id) {
	}

	/**
	 * 创建表
	 */
	private synchronized boolean createTable(File dbFile) {
		// Starts at true so that a file which already has content reports success. A non-empty
		// file is left untouched, so changes to the table strings above only reach files created
		// from scratch.
		boolean isSuccess = true;
		// A null file reports false and touches nothing.
		if (dbFile == null)
			return false;
		// A length of 0 counts as missing, so an empty file does not return here. createNewFile
		// then returns false for that existing empty file, which takes the else branch: the
		// failure is logged and false is returned without writing any tables.
		if (dbFile.exists() && dbFile.length() > 0)
			return isSuccess;

		SQLiteDatabase db = null;
		try {
			// createNewFile returns false if the file already exists, so only a file created by
			// this call gets the schema.
			isSuccess = dbFile.createNewFile();
			if (isSuccess) {
				// Every CREATE statement uses "if not exists", so running them against a file that
				// already has some of these tables does not fail.
				db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			
				// 文章
				db.execSQL(UNCOLLECT_TABLE); // 文章（未收藏）
				// 用户表
				db.execSQL(USER_TABLE);
				// 用户订阅缓存
				db.execSQL(USER_CACHE_SUBSCRIBE);
				// 消息中心
				db.execSQL(MESSAGE_CENTER_TABLE);
				// 用户贡献度表
				db.execSQL(CONTRIBUTE_TABLE);
				//用户订阅数据表 
				db.execSQL(USER_SUBSCRIBE);
				//用户话题文章表
				db.execSQL(HOT_ARTICLE_TABLE);
				//话题表
				db.execSQL(TOPICBLOCK_TABLE);
				// 收藏  点赞
				db.execSQL(COLLECT_ACTION_TABLE); 

				// The version is stamped after the CREATE statements have run.
				db.setVersion(DB_VERSION);
			} else {
				Log.d("SQlLiteUtil", "create file failed");
			}
		} catch (IOException e) {
			isSuccess = false;
			Log.w(TAG, e.getMessage()); 
		} catch (SQLiteException e) {
			// A failing statement is logged and isSuccess keeps the value from createNewFile,
			// which is true. The result therefore reflects file creation, not whether every table
			// was made.
			Log.w(TAG, e.getMessage());
		} finally {
			// The setup connection is closed in every case; callers open their own through
			// getDB().
			closeDB(db);
		}

		return isSuccess;
	}

	/**
	 * Opens a new connection on every call while the file exists and stores it in mDb, replacing
	 * the previous reference. When the file is absent it returns the earlier mDb unchanged, which
	 * is null if no call has succeeded before. It never creates the file; that happens through
	 * instance().
	 */
	public synchronized SQLiteDatabase getDB() {

		File file = FileUtil.instance().getDBFile();
		if (file.exists()) {
			mDb = SQLiteDatabase.openOrCreateDatabase(file, null);
		}

		return mDb;
	}

	/**
	 * Removes only the file; mDb and the singleton stay as they are. The next instance() call sees
	 * the missing file and rebuilds the schema.
	 */
	public synchronized void delDB() {
		File file = FileUtil.instance().getDBFile();
		if (file.exists()) {
			file.delete();
		}
		
	}

	/**
	 * Opens or creates a database at any given path. Every exception is swallowed and null is
	 * returned, so callers must check for null.
	 */
	public synchronized SQLiteDatabase getDBFrom4X(String destUri) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(destUri, null);
		} catch (Exception ex) {
		}
		return db;
	}

	/**
	 * Accepts null and already closed handles and swallows SQLiteException from close, so it can
	 * be called from finally blocks without checks.
	 */
	public synchronized void closeDB(SQLiteDatabase db) {
		try {
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (SQLiteException e) {
		}
	}

	/**
	 * Matches columnName as a substring of the table's stored CREATE text in sqlite_master, not
	 * against real column names. Example: for viva_user and "lvl" the pattern is %lvl%, which
	 * matches; "id" would also match because it appears inside "user_id". SQLite LIKE ignores case
	 * for ASCII letters, and % or _ inside columnName act as wildcards. Any error returns false.
	 */
	private synchronized boolean checkColumnExists(SQLiteDatabase db,
			String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select * from sqlite_master where name = ? and sql like ?",
					new String[] { tableName, "%" + columnName + "%" });
			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			Log.w(TAG, "checkColumnExists2..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns false for a null name or on any error. The name is trimmed before the lookup, so "
	 * viva_user " finds viva_user. count(*) always gives one row, and a value above 0 means a
	 * table with that name is present.
	 */
	public boolean tableIsExist(String tabName,SQLiteDatabase dbInfo) {
		boolean result = false;
		if (tabName == null) {
			return result;
		}
		
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
			cursor = dbInfo.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
            if (cursor == null) {
            	return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
            if (cursor != null) {  
                cursor.close();     
            }  
		}
		
		return result;
	}
	
	/**
	 * Runs the user copy before the magazine copy. An exception that escapes either one is printed
	 * and ends the migration, and the connection is closed in every case.
	 */
	public void upgradeData() {
		VivaLog.d(TAG, "upgradeData()");
		SQLiteDatabase upDb = null;
		try {
			// If getDB throws, the exception is caught and upDb stays null, so the check below
			// handles it.
			upDb = getDB();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Null means no connection was obtained, for example because the file is absent and no
		// earlier getDB call succeeded.
		if (upDb == null) {
			VivaLog.d(TAG, "file doesn't exist. ");
			return;
		}
		
		try {
			upgradeUserTable(upDb);
			upgradeMagazineTable(upDb);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This is the same object stored in mDb, so anyone else holding getDB's result also
			// loses that connection.
			upDb.close();
		}
	}

	/**
	 * Copies each viva_user row to USER_URI, routing most fields through a UserInfoModel. If a
	 * named column is missing from the result, getColumnIndex returns -1 and the read throws; that
	 * is logged and ends the loop, and rows inserted before it stay inserted.
	 */
	private void upgradeUserTable(SQLiteDatabase updb) {
		VivaLog.d(TAG, "upgradeUserTable()");
		Cursor c = null;
		String sql = "select * from " + USER_TABLE_NAME;
		try {
			c = updb.rawQuery(sql, null);
			VivaLog.d(TAG, "user table. c: "+c);
			// Each row becomes one insert; an empty table inserts nothing.
			while (c != null && c.moveToNext()) {

				UserInfoModel userInfoModel = new UserInfoModel();
				userInfoModel.setId(c.getInt(c.getColumnIndex("user_id")));
				userInfoModel
						.setUser_name(c.getString(c.getColumnIndex("user_name")));
				userInfoModel.setUser_image(c.getString(c.getColumnIndex("user_image")));
				userInfoModel
						.setUser_type(c.getInt(c.getColumnIndex("user_type")));
				userInfoModel.setUser_assesstoken(c.getString(c
						.getColumnIndex("user_assesstoken")));
				userInfoModel.setUser_expires_in(c.getInt(c.getColumnIndex("user_expires_in")));
				userInfoModel.setPopularize(c.getString(c
						.getColumnIndex("popularize")));
				userInfoModel.setHaCount(c.getInt(c.getColumnIndex("user_haCount")));
				userInfoModel.setIsSync(c.getInt(c.getColumnIndex("isSync")));
				userInfoModel.setSid(c.getString(c.getColumnIndex("user_sid")));
				userInfoModel.setSmCount(c.getInt(c.getColumnIndex("user_smCount")));
				userInfoModel.setTodayHotCount(c.getInt(c
						.getColumnIndex("todayHotCount")));
				userInfoModel.setTotalHotCount(c.getInt(c
						.getColumnIndex("totalHotCount")));
				userInfoModel.setReadConDays(c.getInt(c
						.getColumnIndex("readConDays")));
				userInfoModel.setReadTotalDays(c.getInt(c
						.getColumnIndex("readTotalDays")));
				userInfoModel.setTodayReadCount(c.getInt(c
						.getColumnIndex("todayReadCount")));
				userInfoModel.setTotalReadCount(c.getInt(c
						.getColumnIndex("totalReadCount")));
				userInfoModel.setShare_id(c.getString(c.getColumnIndex("share_id")));
				userInfoModel.setUser_sub_count(c.getInt(c.getColumnIndex("user_sub_count")));
				userInfoModel.setUser_collect_count(c.getInt(c.getColumnIndex("user_collect_count")));
				userInfoModel.setDefHotCount(c.getInt(c.getColumnIndex("defHotCount")));
				
					// currency is copied straight from the cursor. lvl is taken from the model,
					// whose lvl setter is not called here, and user_collect_count is written as 0
					// whatever the source row held.
					ContentValues contentValues = new ContentValues();
				contentValues.put("user_id", userInfoModel.getId());
				contentValues.put("share_id", userInfoModel.getShare_id());
				contentValues.put("user_name", userInfoModel.getUser_name());
				contentValues.put("user_image", userInfoModel.getUser_image());
				contentValues.put("user_type", userInfoModel.getUser_type());
				contentValues.put("user_assesstoken",
						userInfoModel.getUser_assesstoken());
				contentValues.put("user_expires_in",
						userInfoModel.getUser_expires_in());
				contentValues.put("user_sid", userInfoModel.getSid());
				contentValues.put("user_haCount", userInfoModel.getHaCount());
				contentValues.put("user_smCount", userInfoModel.getSmCount());
				contentValues.put("popularize", userInfoModel.getPopularize());
				contentValues.put("lvl", userInfoModel.getLvl());
				contentValues.put("currency", c.getInt(c.getColumnIndex("currency")));
				contentValues.put("todayHotCount", userInfoModel.getTodayHotCount());
				contentValues.put("totalHotCount", userInfoModel.getTotalHotCount());
				contentValues.put("readConDays", userInfoModel.getReadConDays());
				contentValues.put("readTotalDays", userInfoModel.getReadTotalDays());
				contentValues.put("todayReadCount", userInfoModel.getTodayReadCount());
				contentValues.put("totalReadCount", userInfoModel.getTotalReadCount());
				contentValues.put("isSync",userInfoModel.getIsSync());  
				contentValues.put("user_sub_count",userInfoModel.getUser_sub_count());
				contentValues.put("user_collect_count",0);
				contentValues.put("defHotCount", userInfoModel.getDefHotCount());
				
				// The returned Uri is only logged, not checked, so the loop goes on to the next
				// row either way.
				Uri uri = VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.USER_URI,
						contentValues);
				VivaLog.d(TAG, "uri: "+uri);
			}
		} catch (Exception e) {
			VivaLog.d(TAG, "exception e:" + e.toString());
			e.printStackTrace(); 
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}

	}

	/**
	 * Copies viva_contribute rows to CONTRIBUTE_URI. Each count passes through a
	 * MyContributeModel, while user_id is read straight from the cursor as a string.
	 */
	private void upgradeContributeTable(SQLiteDatabase updb) {
		VivaLog.d(TAG, "upgradeContributeTable()");
		Cursor c = null;
		
		String sql = "select * from " + CONTRIBUTE_NAME;
		try {
			c = updb.rawQuery(sql, null);
			
			while (c != null && c.moveToNext()) {

				MyContributeModel myContributeModel = new MyContributeModel();
				myContributeModel.setCollectContr(c.getInt(c.getColumnIndex("contribute_collect_cuntr")));
				myContributeModel.setCollectCount(c.getInt(c.getColumnIndex("contribute_collect_count")));
				myContributeModel.setCommentContr(c.getInt(c.getColumnIndex("contribute_comment_cuntr")));
				myContributeModel.setCommentCount(c.getInt(c.getColumnIndex("contribute_comment_count")));
				myContributeModel.setHeatContr(c.getInt(c.getColumnIndex("contribute_heat_cuntr")));
				myContributeModel.setHeatCount(c.getInt(c.getColumnIndex("contribute_heat_count")));
				myContributeModel.setReadContr(c.getInt(c.getColumnIndex("contribute_read_cuntr")));
				myContributeModel.setReadCount(c.getInt(c.getColumnIndex("contribute_read_count")));
				myContributeModel.setShareContr(c.getInt(c.getColumnIndex("contribute_share_cuntr")));
				myContributeModel.setShareCount(c.getInt(c.getColumnIndex("contribute_share_count")));
				// The column contribute_today_count feeds setTodayContr and is written back from
				// getTodayContr, so the value round-trips even though the names differ.
				myContributeModel.setTodayContr(c.getInt(c.getColumnIndex("contribute_today_count")));
				myContributeModel.setTotelContr(c.getInt(c.getColumnIndex("contribute_tote_count")));
				
					ContentValues contentValues = new ContentValues();
					contentValues.put("user_id", c.getString(c.getColumnIndex("user_id")));
					contentValues.put("contribute_today_count", myContributeModel.getTodayContr());
					contentValues.put("contribute_read_count", myContributeModel.getReadCount());
					contentValues.put("contribute_read_cuntr", myContributeModel.getReadContr());
					contentValues.put("contribute_collect_count", myContributeModel.getCollectCount());
					contentValues.put("contribute_collect_cuntr", myContributeModel.getCollectContr());
					contentValues.put("contribute_share_count", myContributeModel.getShareCount());
					contentValues.put("contribute_share_cuntr", myContributeModel.getShareContr());
					contentValues.put("contribute_comment_count", myContributeModel.getCommentCount());
					contentValues.put("contribute_comment_cuntr", myContributeModel.getCommentContr());
					contentValues.put("contribute_heat_count", myContributeModel.getHeatCount());
					contentValues.put("contribute_heat_cuntr", myContributeModel.getHeatContr());
					contentValues.put("contribute_tote_count", myContributeModel.getTotelContr());
					
				VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.CONTRIBUTE_URI,
						contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}

	}
	
	/**
	 * Copies viva_user_sub rows to USER_SUBSCIBE_URI. The flags are stored as the text "true" or
	 * "false", and any other text, such as "1", reads as false. A null flag, or a createdAt that
	 * is not a decimal long, throws; that is logged and stops the loop, with earlier rows already
	 * inserted.
	 */
	private void upgradeUserScribeTable(SQLiteDatabase updb) {
		VivaLog.d(TAG, "upgradeUserScribeTable()");
		Cursor c = null;
		
		String sql = "select * from " + SUB_TABLE_NAME;
		try {
			c = updb.rawQuery(sql, null);
			VivaLog.d(TAG, "c: "+c);
			while (c != null && c.moveToNext()) {

				Subscription subInfo = new Subscription();
				subInfo.setId(c.getInt(c.getColumnIndex("id")));
                subInfo.setType(c.getInt(c.getColumnIndex("type")));
                subInfo.setUid(c.getInt(c.getColumnIndex("uid")));
                subInfo.setName(c.getString(c.getColumnIndex("name")));
                if (c.getString(c.getColumnIndex("isSubscribed")).equals("true")) {
                	subInfo.setIssubscribed(true);
				}
                else
                {
                	subInfo.setIssubscribed(false);
                }
                if (c.getString(c.getColumnIndex("isUpdated")).equals("true")) {
                	subInfo.setIsupdated(true);
				}
                else
                {
                	subInfo.setIsupdated(false);
                }
                if (c.getString(c.getColumnIndex("isMark")).equals("true")) {
                	subInfo.setIsmark(true);
				}
                else
                {
                	subInfo.setIsmark(false);
                }
                subInfo.setSubcount(c.getInt(c.getColumnIndex("subCount")));
                // createdAt is a text column, so Long.valueOf parses it, e.g. "123" becomes 123L;
                // it is written back as a long.
                subInfo.setCreatedat(Long.valueOf(c.getString(c.getColumnIndex("createdAt"))));
                subInfo.setLogo(c.getString(c.getColumnIndex("logo")));
                subInfo.setDesc(c.getString(c.getColumnIndex("desc")));
                subInfo.setUser_id(c.getInt(c.getColumnIndex("user_id")));

				ContentValues contentValues = new ContentValues();
					contentValues.put("id", subInfo.getId());
					contentValues.put("type", subInfo.getType());
					contentValues.put("uid", subInfo.getUser_id());
					// The booleans are turned back into the same "true"/"false" strings, so the
					// target keeps the text format that the reads above expect.
					if (subInfo.isIssubscribed()) {
						contentValues.put("isSubscribed", "true");
					}
					else {
						contentValues.put("isSubscribed", "false");
					}
					if (subInfo.isIsupdated()) {
						contentValues.put("isUpdated", "true");
					}
					else {
						contentValues.put("isUpdated", "false");
					}
					if (subInfo.isIsmark()) {
						contentValues.put("isMark", "true");
					}
					else {
						contentValues.put("isMark", "false");
					}
					contentValues.put("name", subInfo.getName());
					contentValues.put("subCount", subInfo.getSubcount());
				    contentValues.put("createdAt",subInfo.getCreatedat());
					contentValues.put("logo", subInfo.getLogo());
					contentValues.put("desc", subInfo.getDesc());
					contentValues.put("user_id",subInfo.getUser_id());
					
					Log.d("sub======", "插入订阅数据"+subInfo.getId()+"  "+subInfo.getType()+" "+subInfo.isIssubscribed()+"  "+subInfo.getUser_id());	
					
				VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.USER_SUBSCIBE_URI,
						contentValues);
			}
		} catch (Exception e) {
			VivaLog.d(TAG, "exception e:" + e.toString());
			e.printStackTrace();
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}

	}
	
	/**
	 * Does the same conversion as upgradeUserScribeTable, but reads viva_cache_sub and inserts at
	 * USER_CACHE_SUBSCRIBE_URI. Its errors are only printed, not logged through VivaLog.
	 */
	private void upgradeUserCacheSubscribeTable(SQLiteDatabase updb) {
		VivaLog.d(TAG, "upgradeUserCacheSubscribeTable()");
		Cursor c = null;
		
		String sql = "select * from " + SUB_CACHE_TABLE_NAME;
		try {
			c = updb.rawQuery(sql, null);
			
			while (c != null && c.moveToNext()) {

				Subscription subInfo = new Subscription();
				subInfo.setId(c.getInt(c.getColumnIndex("id")));
                subInfo.setType(c.getInt(c.getColumnIndex("type")));
                subInfo.setUid(c.getInt(c.getColumnIndex("uid")));
                subInfo.setName(c.getString(c.getColumnIndex("name")));
                if (c.getString(c.getColumnIndex("isSubscribed")).equals("true")) {
                	subInfo.setIssubscribed(true);
				}
                else
                {
                	subInfo.setIssubscribed(false);
                }
                if (c.getString(c.getColumnIndex("isUpdated")).equals("true")) {
                	subInfo.setIsupdated(true);
				}
                else
                {
                	subInfo.setIsupdated(false);
                }
                if (c.getString(c.getColumnIndex("isMark")).equals("true")) {
                	subInfo.setIsmark(true);
				}
                else
                {
                	subInfo.setIsmark(false);
                }
                subInfo.setSubcount(c.getInt(c.getColumnIndex("subCount")));
                subInfo.setCreatedat(Long.valueOf(c.getString(c.getColumnIndex("createdAt"))));
                subInfo.setLogo(c.getString(c.getColumnIndex("logo")));
                subInfo.setDesc(c.getString(c.getColumnIndex("desc")));
                subInfo.setUser_id(c.getInt(c.getColumnIndex("user_id")));

				ContentValues contentValues = new ContentValues();
				    contentValues.put("id", subInfo.getId());
					contentValues.put("type", subInfo.getType());
					contentValues.put("uid", subInfo.getUser_id());
					if (subInfo.isIssubscribed()) {
						contentValues.put("isSubscribed", "true");
					}
					else {
						contentValues.put("isSubscribed", "false");
					}
					if (subInfo.isIsupdated()) {
						contentValues.put("isUpdated", "true");
					}
					else {
						contentValues.put("isUpdated", "false");
					}
					if (subInfo.isIsmark()) {
						contentValues.put("isMark", "true");
					}
					else {
						contentValues.put("isMark", "false");
					}
					contentValues.put("name", subInfo.getName());
					contentValues.put("subCount", subInfo.getSubcount());
				    contentValues.put("createdAt",subInfo.getCreatedat());
					contentValues.put("logo", subInfo.getLogo());
					contentValues.put("desc", subInfo.getDesc());
					contentValues.put("user_id",subInfo.getUser_id());
					
					Log.d("sub======", "插入订阅数据"+subInfo.getId()+"  "+subInfo.getType()+" "+subInfo.isIssubscribed()+"  "+subInfo.getUser_id());	
					
				VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.USER_CACHE_SUBSCRIBE_URI,
						contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}

	}
	
	/**
	 * Copies viva_message_center rows to MESSAGE_CENTER_URI. The message column holds the message
	 * id as a long, and user_id is passed through unchanged as text.
	 */
	private void upgradeMessageCenterTable(SQLiteDatabase updb) {
		VivaLog.d(TAG, "upgradeMessageCenterTable()");
		Cursor c = null;
		String sql = "select * from " + MESSAGE_CENTER_TABLE_NAME;
		try {
			c = updb.rawQuery(sql, null);

			while (c != null && c.moveToNext()) {

				MessageCenterModel message = new MessageCenterModel();
				message.setId(c.getLong(c.getColumnIndex("message")));
				message.setAction(c.getInt(c.getColumnIndex("message_action")));
				message.setDesc(c.getString(c.getColumnIndex("message_desc")));
				message.setImg(c.getString(c.getColumnIndex("message_img")));
				message.setSubtitle(c.getString(c.getColumnIndex("message_subtitle")));
				message.setStatus(c.getInt(c.getColumnIndex("message_status")));
				message.setTime(c.getLong(c.getColumnIndex("message_time")));
				message.setTitle(c.getString(c.getColumnIndex("message_title")));
				message.setUrl(c.getString(c.getColumnIndex("message_url")));
				// getColumnIndex returns -1 when the result has no type column. In that case
				// setType is skipped and getType supplies whatever the model holds by default.
				if (c.getColumnIndex("type")!=-1) {
					message.setType(c.getInt(c.getColumnIndex("type")));
				}

				ContentValues contentValues = new ContentValues();
				contentValues.put("message", message.getId());
				contentValues.put("user_id", c.getString(c.getColumnIndex("user_id")));
				contentValues.put("message_action", message.getAction());
				contentValues.put("message_title", message.getTitle());
				contentValues.put("message_desc", message.getDesc());
				contentValues.put("message_subtitle", message.getStatus());
				contentValues.put("message_img", message.getImg());
				contentValues.put("message_url", message.getUrl());
				contentValues.put("message_time", message.getTime());
				contentValues.put("message_status", message.getStatus());
				contentValues.put("type", message.getType());
				VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.MESSAGE_CENTER_URI,
						contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}

	}
	
	/**
	 * For each user id in viva_user, copies the table named viva_mag_<id> into the provider and
	 * then empties it. Example: user 42 maps to viva_mag_42, and "42" is passed on as the user_id
	 * string. A missing table makes copyMagTable throw, which lands in the catch below and skips
	 * the remaining users.
	 */
	private void upgradeMagazineTable(SQLiteDatabase updb) {
		VivaLog.d(TAG, "upgradeMagazineTable()");
		Cursor c = null;
		String sql = "select user_id from " + USER_TABLE_NAME;
		try {
			c = updb.rawQuery(sql, null);
			while (c != null && c.moveToNext()) {
				int nameId = c.getInt(c.getColumnIndex("user_id"));
				// getInt yields an integer, so the derived table name is the prefix followed only
				// by digits, possibly with a leading minus sign.
				String magTableName = "viva_mag_" + nameId;
				copyMagTable(updb, magTableName, nameId + "");
				// Rows are deleted only after copyMagTable returns. copyMagTable rethrows its
				// errors, so the rows are kept if copying stopped partway.
				updb.delete(magTableName, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}
	}
	
	
	/**
	 * Rebuilds a MagazineItem and its Download state from each row and inserts the combined fields
	 * at MAGAZINE_URI, tagged with userId. Any failure, including a table that does not exist, is
	 * printed and rethrown as a RuntimeException; rows inserted before the failure stay in the
	 * provider.
	 */
	private void copyMagTable(SQLiteDatabase updb, String tableName,
			String userId) {
		Cursor c = null;
		String sql = "SELECT * FROM " + tableName;
		VivaLog.d(TAG, "tabel name: " + tableName + " userId: " + userId);
		try {
			c = updb.rawQuery(sql, null);
			while (c != null && c.moveToNext()) {
				MagazineItem md = new MagazineItem();
				md.setId(c.getString(c.getColumnIndex("id")));
				md.setCatpion(c.getString(c.getColumnIndex("caption")));

				md.setBrandid(c.getInt(c.getColumnIndex("brand_id")));
				md.setBrandname(c.getString(c.getColumnIndex("brand_name")));
				md.setBrandperiod(c.getString(c.getColumnIndex("brand_period")));
				md.setNodeid(c.getInt(c.getColumnIndex("node_id")));

				md.setNodename(c.getString(c.getColumnIndex("node_name")));
				// img_url fills both the big and the normal image field, and only the normal one
				// is written back under img_url.
				md.setBimg(c.getString(c.getColumnIndex("img_url")));
				md.setImg(c.getString(c.getColumnIndex("img_url")));

				md.setUrl(c.getString(c.getColumnIndex("file_url")));
				md.setPv(c.getInt(c.getColumnIndex("pv")));
				md.setTime(c.getInt(c.getColumnIndex("mag_time")));

				md.setDesc(c.getString(c.getColumnIndex("desc")));
				md.setRealsize(c.getInt(c.getColumnIndex("real_size")));
				md.setSize(c.getString(c.getColumnIndex("size")));

				md.setDowntype(c.getString(c.getColumnIndex("down_type")));
				md.setVmagtype(c.getInt(c.getColumnIndex("vmag_type")));
				md.setType(c.getInt(c.getColumnIndex("type")));

				Download download = new Download(md);
				download.setFilesize(c.getLong(c.getColumnIndex("file_size")));
				download.setDownloadSize(c
						.getLong(c.getColumnIndex("download_size")));
				download.setDownloadTime(c.getLong(c
						.getColumnIndex("download_time")));
				download.setLastReadTime(c.getLong(c
						.getColumnIndex("lastread_time")));
				download.setFinishTime(c.getLong(c.getColumnIndex("finish_time")));

				// download_status is narrowed to a byte, so stored values outside -128..127 wrap;
				// for example 300 becomes 44.
				download.setStatus((byte) c.getInt(c
						.getColumnIndex("download_status")));
				download.setGroupName(c.getString(c
						.getColumnIndex("group_name")));
				download.setDestCoverUri(c.getString(c
						.getColumnIndex("img_uri")));
				download.setDestMagUri(c.getString(c.getColumnIndex("file_uri")));
				download.setPageLastRead(c.getInt(c.getColumnIndex("page_last_num")));
				download.setPageCount(c.getInt(c.getColumnIndex("page_count")));

				ContentValues magValues = new ContentValues();
				magValues.put("id", download.getMagItem().getId());
				magValues.put("caption", download.getMagItem().getCatpion());
				magValues.put("brand_id", download.getMagItem().getBrandid());
				magValues.put("brand_name", download.getMagItem().getBrandname());
				magValues.put("brand_period", download.getMagItem().getBrandperiod());
				magValues.put("node_id", download.getMagItem().getNodeid());
				magValues.put("node_name", download.getMagItem().getNodename());
				magValues.put("img_url", download.getMagItem().getImg());
				magValues.put("file_url", download.getMagItem().getUrl());
				magValues.put("pv", download.getMagItem().getPv());
				magValues.put("mag_time", download.getMagItem().getTime());
				magValues.put("desc", download.getMagItem().getDesc());
				magValues.put("real_size", download.getMagItem().getRealsize());
				magValues.put("size", download.getMagItem().getSize());
				magValues.put("down_type", download.getMagItem().getDowntype());
				magValues.put("vmag_type", download.getMagItem().getVmagtype());
				magValues.put("type", download.getMagItem().getType());
				magValues.put("file_size", download.getFilesize());
				magValues.put("download_status", download.getStatus());
				magValues.put("group_name", download.getGroupName());
				magValues.put("img_uri", download.getDestCoverUri());
				magValues.put("file_uri", download.getDestMagUri());
				magValues.put("download_size", download.getDownloadSize());
				magValues.put("download_time", download.getDownloadTime());
				magValues.put("lastread_time", download.getLastReadTime());
				magValues.put("finish_time", download.getFinishTime());
				magValues.put("page_last_num", download.getPageLastRead());
				magValues.put("page_count", download.getPageCount());
				// user_id comes from the id in the table name, passed in by upgradeMagazineTable,
				// not from a column of the row.
				magValues.put("user_id", userId);
				VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.MAGAZINE_URI, magValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally
		{
			if(c!=null)
			{
				c.close();
			}
		}

	}
	
	/**
	 * Same lookup as tableIsExist, but the name is neither trimmed nor checked for null. Any error
	 * is printed and reported as false.
	 */
	public boolean isTableExists(String tableName, SQLiteDatabase openDb) {
		Cursor cursor = null;
		VivaLog.d(TAG, "table name: "+tableName);
		try {
			String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
			cursor = openDb.rawQuery(sql, new String[] { tableName });
			if (cursor == null) {
				return false;
			}
			// count(*) always yields one row, so read its value
			int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			if(count > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	
}
