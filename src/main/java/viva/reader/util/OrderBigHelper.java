/*
 * SQLite helper for the database "node_name.db", whose single table mcheck pairs an integer jid
 * with a name. It supports adding a row, wiping every row and looking up a jid by name. Each of
 * those methods opens the writable database itself and closes it before returning, so callers hold
 * no connection between calls.
 */
package viva.reader.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本类适用于数据库第一次创建的时候执行，同时在数据库版本升级时调用
 */
public class OrderBigHelper extends SQLiteOpenHelper
{
    
	// 数据库名
	public static final String DBNAME = "node_name.db";
	// 数据库版本
	public static final int VERSION = 2;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public OrderBigHelper(Context context)
	{
		super(context, DBNAME, null, VERSION);
	}

	/*
	 * 表格的创建
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Column order is id, jid, name, which select relies on when it reads index 1.
		db.execSQL("create table if not exists mcheck(" +
				"id integer primary key autoincrement," +
				"jid integer," +
				"name varchar(100)) ");

	}

	/*
	 * 表格的升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}


	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		
	}
	
	public void insert(int jid,String name){
		ContentValues values = new ContentValues();
		values.put("jid", jid);
		values.put("name", name);
		SQLiteDatabase db = getWritableDatabase();
		// If the insert throws, the transaction ends without being marked successful, so the row
		// is rolled back.
		db.beginTransaction();
		try {
			db.insert("mcheck", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return;
		}finally {
			db.endTransaction();
		}
		db.close();  
	}
	
	public void delete(){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from mcheck");
		db.close();
	}
	
	public int select(String name){
		// Returned unchanged when no row has this name.
		int iid = 15;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from mcheck where name=?", new String[]{String.valueOf(name)});
		// If several rows share the name, the last row the cursor visits decides the result.
		while(cursor.moveToNext()){
			// Index 1 is jid because select * returns columns in table order.
			iid = cursor.getInt(1);
		}
		cursor.close();
		db.close();
		return iid;
	}

}
