/*
 * Owns the one SQLiteOpenHelper the provider uses. It creates fifteen tables on a fresh database
 * and adds columns when an existing database is upgraded to version 2. getInstance builds the
 * helper lazily under a class lock and returns that same object on later calls, so their database
 * name is ignored. SQLiteOpenHelper calls onCreate or onUpgrade the first time the database is
 * opened for reading or writing. onUpgrade records the old version in a static field that
 * getOldVersion returns.
 */
package viva.reader.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import viva.reader.util.Log;
import viva.reader.util.VivaLog;

public class VivaSQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "VivaSQLiteOpenHelper";
	/**
	 * Written only inside the class lock in getInstance; once set, it is never replaced.
	 */
	private static VivaSQLiteOpenHelper mDbInstance = null;
	/**
	 * 数据库版本号，SQL变动时更改，触发onUpgrade方法
	 */
	private static final int VERSION = 2;
	public static final String DB_NAME_VIVA = "viva.db";
	public static final String DB_NAME_LIFETIME = "lifetime.db";
	
	
	
	private VivaSQLiteOpenHelper(Context context,String dbName) {  
       // A null CursorFactory means queries return SQLite's default cursors.
       super(context, dbName, null, VERSION); 
       VivaLog.d(TAG,"VivaSQLiteOpenHelper()");
	}
	/**
	 * 单例模式，获取VivaSQLiteOpenHelper实例
	 * @param provider
	 * @param dbName 数据库名，仅在首次创建实例时使用
	 * @return
	 */
	public static final  VivaSQLiteOpenHelper getInstance(VivaProvider provider,String dbName){  
		// The lock keeps two threads from building two helpers, and so two connections to the same
		// file, when the first calls race.
		synchronized (VivaSQLiteOpenHelper.class) {
		    if(mDbInstance == null){                                                
		      mDbInstance = new VivaSQLiteOpenHelper(provider.getContext(),dbName);  
		    } 
		}
        return mDbInstance;  
	}  
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "SQLiteDatabase-onCreate()");
		createVivaTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG,"onUpgrade()-oldVersion is: "+oldVersion+" newVersion: "+newVersion);
		// Lets other code learn which version was upgraded from; it stays 0 when no upgrade ran in
		// this process, e.g. after a fresh install.
		mOldVersion = oldVersion;
		if(oldVersion!=newVersion){
			// Only version 2 has steps. A fresh install skips this path, because its create
			// statements already contain the version 2 columns.
			switch(newVersion)
			{
			case 2:
				updateSubTable(db);
				break;
			}
		}
		
	}
	
	/** 升级到数据库版本2时新增字段 */
	public void updateSubTable(SQLiteDatabase db){
		Log.e(TAG, "db-update-start");
		// ALTER TABLE fails if the column already exists, so these steps must only run on a
		// version 1 database, where the tables lack them.
		addColumn(db,"viva_user_sub", "specialIndex" , "INTEGER",null);
		addColumn(db,"viva_user_sub", "specialType" , "INTEGER",null);
		addColumn(db,"viva_cache_sub", "specialIndex" , "INTEGER",null);
		addColumn(db,"viva_cache_sub", "specialType" , "INTEGER",null);
		addColumn(db,"viva_collect", "article_tagid" , "VARCHAR(20)",null);
		Log.e(TAG, "db-update-end");
	}
	
	
	/**
	 * 增加字段
	 * @param db 数据库
	 * @param tableName 表名
	 * @param colum 字段
	 * @param type  字段类型
	 * @param other 其他（暂时未用到）
	 */
	private void addColumn(SQLiteDatabase db,String tableName, String colum,
			String type, String other) {
		Log.e(TAG, "addColumn");
		// Example: addColumn(db, "viva_collect", "article_tagid", "VARCHAR(20)", null) runs "ALTER
		// TABLE viva_collect ADD COLUMN article_tagid VARCHAR(20);". Names are concatenated
		// unquoted.
		StringBuffer sql = new StringBuffer("ALTER TABLE ");
		sql.append(tableName)
		   .append(" ADD COLUMN ")
		   .append(colum)
		   .append(" ")
		   .append(type);
		if(other!=null){
			sql.append(" ")
			   .append(other);
		}
		sql.append(";");
		Log.e(TAG, sql.toString());
		db.execSQL(sql.toString());
	}

	/**
	 * The statements have no IF NOT EXISTS, so this must only run on an empty database, which is
	 * when onCreate calls it. SQLite does not enforce VARCHAR lengths, so a longer string is
	 * stored whole.
	 */
	private void createVivaTables(SQLiteDatabase db){
	    // user_id is an INTEGER primary key, which makes it an alias of rowid, so the provider's
	    // viva_user/5 Uri targets the user whose user_id is 5.
	    String viva_user = "create table viva_user"
	    +"(user_id INTEGER primary key,"
	    +"user_name VARCHAR(20),"
	    +"user_image VARCHAR(150),"
	    +"user_type INTEGER,"
	    +"user_assesstoken VARCHAR(60),"
	    +"user_expires_in INTEGER,"
	    +"user_sid VARCHAR(60),"
	    +"user_haCount INTEGER,"
        +"user_smCount INTEGER,"
        +"popularize text,"		
        +"lvl INTEGER,"		
        +"currency INTEGER,"			
        +"todayHotCount INTEGER,"	
        +"totalHotCount INTEGER,"	
        +"readConDays INTEGER,"	
        +"readTotalDays INTEGER,"		
        +" todayReadCount INTEGER,"	
        +"totalReadCount INTEGER,"		
        +"isSync INTEGER,"
        +"share_id text,"
        +"user_sub_count INTEGER,"
        +"user_collect_count INTEGER,"
        +"defHotCount INTEGER,"
        +"nickname  text,"
       
        
        +"miter_up_id text,"
        +"miter_up_name text,"
        +"miter_up_url text,"
        +"miter_up_type INTEGER,"
        
        +"miter_middle_id text,"
        +"miter_middle_name text,"
        +"miter_middle_url text,"
        +"miter_middle_type INTEGER,"
        
        +"exp_scores text,"
        +"user_grade text,"
        +"user_title text,"
        +"sig_days text,"
        
        +"password text,"
        +"cur_user text,"
        +"phone_number text,"
        
        +"signed int,"
        +"is_update text,"
        +"is_receive_gift text,"
        +"refresh_token text,"
        +"login_token  text)";
        
		
		// article_id is a text primary key, so inserting a second row with the same article_id
		// fails and the provider then sends no notification. It is not a rowid alias, so id Uris
		// for this table go by the hidden rowid.
		String viva_collect = "create table viva_collect"
		+"(article_id VARCHAR(20) primary key,"
		+"stype_id VARCHAR(20),"
		+"article_tagid VARCHAR(20),"
		+"user_id VARCHAR(60),"
		+"action INTEGER,"
		+"send_status INTEGER )";	
		
		String viva_uncollect = "create table viva_uncollect"
		+"(article_id VARCHAR(20),"
		+"article_idd VARCHAR(20),"
		+"delect_id VARCHAR(20))";
		
		String viva_contribute = "create table viva_contribute"
		+"(contribute_today_count INTEGER,"
		+"contribute_read_count INTEGER,"
		+"contribute_read_cuntr INTEGER,"
		+"contribute_collect_count INTEGER,"
		+"contribute_collect_cuntr INTEGER,"
		+"contribute_share_count INTEGER,"
		+"contribute_share_cuntr INTEGER,"
		+"contribute_comment_count INTEGER,"
		+"contribute_comment_cuntr INTEGER,"
		+"contribute_heat_count INTEGER,"
		+"contribute_heat_cuntr INTEGER,"
		+"contribute_tote_count INTEGER,"
		+"user_id VARCHAR(60))";
		
		
		// SQLite gives a LONG column numeric affinity, so times stored as numbers keep their
		// numeric form.
		String viva_topic = "create table viva_topicblock"
		+"(id INTEGER,"
		+"user_id VARCHAR(60),"
		+"template INTEGER,"
		+"time LONG,"
		+"count INTEGER,"
		+"name VARCHAR(20),"
		+"more VARCHAR(20))";

		String viva_hot_article = "create table viva_hotarticle"
		+"(id INTEGER,"
		+"user_id VARCHAR(60),"
		+"block_id INTEGER,"
		+"stypeid INTEGER,"
		+"action INTEGER,"
		+"hot INTEGER,"
		+"piccount INTEGER,"
		+"status INTEGER,"
		+"stat INTEGER,"
		+"stypename VARCHAR(20),"
		+"title VARCHAR(60),"
		+"subtitle VARCHAR(60),"
		+"img VARCHAR(100),"
		+"mimg VARCHAR(100),"
		+"bigimg VARCHAR(100),"
		+"url VARCHAR(100),"
		+"ext VARCHAR(100),"
		+"desc VARCHAR(100),"
		+"source VARCHAR(20),"
		+"time LONG,"
		+"template INTEGER,"
		+"imgwidth INTEGER,"
		+"imgheight INTEGER)";
		
		String viva_message_center = "create table viva_message_center"
		+"(message_action INTEGER,"
		+"message LONG,"
		+"user_id VARCHAR(60),"
		+"message_title VARCHAR(20),"
		+"message_subtitle VARCHAR(20),"
		+"message_img VARCHAR(100),"
		+"message_url VARCHAR(100),"
		+"message_desc VARCHAR(100),"
		+"message_time LONG,"
		+"message_status INTEGER,"
		+"type INTEGER)";
		
		
		String viva_sub = "create table viva_user_sub"
		+"(id INTEGER,"
		+"type INTEGER,"
		+"uid INTEGER,"
		+"isSubscribed text,"
		+"isUpdated text,"
		+"isMark text,"
		+"name text,"
		+"subCount INTEGER,"		
		+"createdAt text,"
		+"lastUpdate text,"
		+"cover text,"
		+"coverUrl text,"
		+"logo text,"
		+"logoDay text,"
		+"logoNight text,"
		+"logoBlank text,"
		+"desc text,"
		+"sub_index INTEGER,"
		+"bannerSequence INTEGER,"
		+"topSequence INTEGER,"
		+"user_id text,"
		+"specialIndex INTEGER,"
		+"specialType INTEGER)";
		
		String viva_cache_sub = "create table viva_cache_sub"
		+"(id INTEGER,"
		+"type INTEGER,"
		+"uid INTEGER,"
		+"isSubscribed text,"
		+"isUpdated text,"
		+"isMark text,"
		+"name text,"
		+"subCount INTEGER,"		
		+"createdAt text,"
		+"lastUpdate text,"
		+"cover text,"
		+"coverUrl text,"
		+"logo text,"
		+"logoDay text,"
		+"logoNight text,"
		+"logoBlank text,"
		+"desc text,"
		+"sub_index INTEGER,"
		+"bannerSequence INTEGER,"
		+"topSequence INTEGER,"
		+"user_id text,"
		+"specialIndex INTEGER,"
		+"specialType INTEGER)";
		
		String viva_magazine = "create table viva_magazine"
		+"(id VARCHAR(20) ,"
		+"caption VARCHAR(20),"
		+"brand_id INTEGER,"
		+"brand_name VARCHAR(20),"
		+"brand_period VARCHAR(20),"
		+"node_id INTEGER,"
		+"node_name VARCHAR(20),"
		+"img_url VARCHAR(100),"
		+"file_url VARCHAR(100),"		
		+"pv INTEGER,"
		+"mag_time LONG,"
		+"desc VARCHAR(100),"
		+"real_size INTEGER,"
		+"size VARCHAR(20),"
		+"down_type VARCHAR(100),"
		+"vmag_type INTEGER,"
		+"type INTEGER,"
		
		+"file_size LONG,"
		+"download_size LONG,"
		+"download_time LONG,"
		+"lastread_time LONG,"
		+"finish_time LONG,"
		+"download_status INTEGER,"
		
		+"group_name VARCHAR(100),"
		+"img_uri VARCHAR(100),"
		+"file_uri VARCHAR(100),"
		
		+"page_count INTEGER,"
		+"page_last_num INTEGER,"
		
		+"user_id text )";
		
		// Like most tables here it has no declared key, so the provider's id Uris address its rows
		// by the implicit rowid.
		String viva_miter = "create table viva_miter"
		+"(user_id text,"
		+"miter_id text,"
		+"miter_url text,"
		+"miter_name text,"
		+"miter_type INTEGER,"
		+"miter_is_buy INTEGER,"
		+"miter_gold INTEGER,"
		+"miter_wear INTEGER )";

		/*所有-信息 社群模块*/
		String community_square_All = "create table viva_community_square_all"
				+"(id INTEGER,"
				+"icon text,"
				+"name text,"
				+"time text,"
				+"contact text,"
				+"contact_icon text,"
				+"contact_contact text)";

		/*活动模块*/
		String community_square_Huo = "create table viva_community_square_huo"
				+"(id INTEGER,"
				+"name_id text,"
				+"name text,"
				+"icon text)";
		/*热评模块*/
		String community_square_Pinlun = "create table viva_community_square_pinlun"
				+"(id INTEGER,"
				+"name_id text,"
				+"name text,"

				+"contact text)";
		/*达人排行模块*/
		String community_master_all = "create table viva_community_master_all"
				+"(id INTEGER,"
				+"daren text,"
				+"icon text,"
				+"jingyang INTEGER,"
				+"name text,"
				+"renqi INTEGER)";

		// SQLiteOpenHelper runs onCreate inside a transaction, so if one of these statements
		// fails, all the tables created before it are rolled back as well.
		db.execSQL(viva_user);
		db.execSQL(viva_collect);
		db.execSQL(viva_uncollect);
		db.execSQL(viva_topic);
		db.execSQL(viva_hot_article);
		db.execSQL(viva_contribute);
		db.execSQL(viva_message_center);
		db.execSQL(viva_sub);
		db.execSQL(viva_cache_sub);
		db.execSQL(viva_magazine);
		db.execSQL(viva_miter);
		db.execSQL(community_square_All);
		db.execSQL(community_square_Huo);
		db.execSQL(community_square_Pinlun);
		db.execSQL(community_master_all);
	}
	/**
	 * Static, so the value outlives any one helper.
	 */
	private static int mOldVersion = 0 ;
	public static int getOldVersion() {
		VivaLog.d(TAG, "getOldVersion");
		return  mOldVersion;
	}
	
}
