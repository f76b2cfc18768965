/*
 * Stores per-user magazine download records through the app's content resolver at the magazine
 * URI, with most reads and writes scoped to the current login id turned into a string. Rows are
 * mapped into Download objects by the cursor reader and built back from them by two value
 * builders. The second builder leaves brand_id, node_id, real_size and type out, so updates keep
 * those columns as stored. Rows can be hidden by setting type to 22, which the main list queries
 * skip, then restored to type 2 or purged for all users. Records can also be copied from another
 * user id or from a legacy database whose table is dropped afterwards. The post methods run the
 * writes on fresh threads.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import viva.reader.app.VivaApplication;
import viva.reader.download.Download;
import viva.reader.meta.Login;
import viva.reader.meta.MagDetailModel;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.store.VivaDBContract;
import viva.reader.util.Log;
import viva.reader.util.OrderBigHelper;

class DownloadDAOImpl implements DownloadDAO{

	public static final String TAG = "DownloadDAOImpl";
	/**
	 * Looks up the current user's row for the item's id first and inserts a new row only when none
	 * exists, so a duplicate add never overwrites the stored record.
	 */
	@Override
	public int addDownload(Download download) {
		Log.d(TAG, "addDownload = open");
		Download df = getDownload(download.getMagItem().getId());
		if(df!=null){
			// already stored: the result code depends on its current status
			switch (df.getStatus()) {
    		// Statuses 100 and 105 both give 1, 102 gives 3, 103 gives 2 and 104 gives 4. Any
    		// other stored status falls out of the switch and returns 0, the same as a fresh
    		// insert.
    		case 100:
    			return 1;
    		case 102:
    			return 3;
    		case 103:
    			return 2;
    		case 104:
    			return 4;
    		case 105:
    			return 1;
    		}
		}else{
			ContentValues magValues = putContentValues(download,true);
			Uri uri = VivaApplication.getAppContext().getContentResolver()
					.insert(VivaDBContract.MAGAZINE_URI, magValues);
			// A null URI or a parsed id of -1 means the provider reported no inserted row; this is
			// the only path that returns 5.
			if (uri == null || ContentUris.parseId(uri) == -1) {
				return 5;
			}
		}
		return 0;
	}
	
	/**
	 * Rewrites the current user's row for this item using putContentValues2, so brand_id, node_id,
	 * real_size and type keep their stored values. If no row matches, the update touches nothing
	 * and nothing is inserted.
	 */
	@Override
	public void updateDownload(Download download) {
		Log.d(TAG, "updateDownload(). download"+download.toString());
		Log.d(TAG, "updateDownload = open = "+System.currentTimeMillis());
		String userId = Login.getLoginId(VivaApplication
				.getAppContext())
				+ "";
		Log.d(TAG, "userId: " + userId);
		ContentValues magValues = putContentValues2(download,true);
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.MAGAZINE_URI, magValues,
						"id =? AND user_id =?",
						new String[] { download.getMagItem().getId(), userId });
	}
	
	/**
	 * Saves only reading progress for the current user's row, leaving every download field as
	 * stored.
	 */
	@Override
	public void updateDownload(String id, int lastPageNum,int pageCount) {
		
		Log.d(TAG,"updateDownload(). id: "+id+" lastPageNum: " + lastPageNum+" pageCount: " + pageCount);
		String userId = Login.getLoginId(VivaApplication
				.getAppContext())
				+ "";
		Log.d(TAG, "userId: " + userId);
		ContentValues values = new ContentValues();
		values.put("page_last_num ", lastPageNum);
		values.put("page_count", pageCount);
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.MAGAZINE_URI, values,
						"id=? AND user_id =?",
						new String[] { id, userId });
	
	}
	
	/**
	 * Changes only download_status; every other column of the matching row is left alone.
	 */
	@Override
	public void updateDownload(String id, int downloadStatus) {
		ContentValues values = new ContentValues();
		values.put("download_status", downloadStatus);
		String userId = Login.getLoginId(VivaApplication
				.getAppContext())
				+ "";
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.MAGAZINE_URI, values,
						"id =? AND user_id =?",
						new String[] { id, userId });
	}

	/**
	 * When several rows match, the loop leaves the last one read. No match, or any exception
	 * during the query, yields null, which addDownload treats as not stored.
	 */
	@Override
	public Download getDownload(String id) {
		Download download = null;
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication
					.getAppContext())
					+ "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI,
							null,
							"id =? AND user_id =?",
							new String[] { id, userId }, null);
			while (cursor != null && cursor.moveToNext()) {
				download = getDownload(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return download;
	}

	/**
	 * True as soon as the current user has at least one row with this id; a swallowed query
	 * exception reads as false.
	 */
	@Override
	public boolean isExist(String id) {
		boolean exists = false;
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication
					.getAppContext())
					+ "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI,
							null,
							"id =? AND user_id =?",
							new String[] { id, userId }, null);
			while (cursor != null && cursor.moveToNext()) {
				exists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return exists;
	}

	/**
	 * Physically removes the current user's row for this id. The result is fixed at true, whatever
	 * the provider reports about rows deleted.
	 */
	@Override
	public boolean deleteDownload(String id) {
		boolean isD = true;
		String userId = Login.getLoginId(VivaApplication
				.getAppContext())
				+ "";
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.delete(VivaDBContract.MAGAZINE_URI,
						"id =? AND user_id =?",
						new String[] { id, userId });
		return isD;
	}
	
	
	/**
	 * Keeps the row but sets its type to 22, which getAllDownload and getAllDownload2 filter out.
	 * deleteDownload3 reverses this, and deleteDownload4 removes such rows for good.
	 */
	@Override
	public boolean deleteDownload2(String id) {
		boolean isD = true;
		String userId = Login.getLoginId(VivaApplication
				.getAppContext())
				+ "";
		ContentValues values = new ContentValues();
		values.put("type", 22);
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.MAGAZINE_URI,values,
						"id =? AND user_id =?",
						new String[] { id, userId });
		
		return isD;
	}
	
	/**
	 * Sets every type-22 row of the current user to type 2. A row hidden by deleteDownload2
	 * therefore reappears in the lists with type 2, whatever its type was before it was hidden.
	 */
	@Override
	public boolean deleteDownload3() {
		boolean isD = true;
		String userId = Login.getLoginId(VivaApplication
				.getAppContext())
				+ "";
		ContentValues values = new ContentValues();
		values.put("type", 2);
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.MAGAZINE_URI,values,
						"user_id =? AND type =?",
						new String[] { userId, "22" });
		return isD;
	}
	
	/**
	 * Has no user_id condition, so type-22 rows of every user are deleted, not just the current
	 * one's.
	 */
	@Override
	public boolean deleteDownload4() {
		boolean isD = true;
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.delete(VivaDBContract.MAGAZINE_URI,
						"type =?",
						new String[] { "22" });
		return isD;
	}
	
	/**
	 * Lists the current user's rows that are not type 22, most recently read first with ties
	 * broken by newer download time. The result is never null: an empty list stands for no rows or
	 * for a swallowed exception.
	 */
	@Override
	public List<Download> getAllDownload() {
		ArrayList<Download> downloads = null;
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication
					.getAppContext())
					+ "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI,
							null,
							"user_id =? AND type !=?",
							new String[] { userId, "22" },
							" lastread_time DESC ,download_time DESC");
			if (cursor != null)
				downloads = getDownloadList(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (downloads == null)
			downloads = new ArrayList<Download>();
		return downloads;
	}
	
	/**
	 * Uses the same filter as getAllDownload but orders for grouping: by node, then brand, with
	 * the largest real_size first inside each brand.
	 */
	@Override
	public List<Download> getAllDownload2() {
		ArrayList<Download> downloads = null;
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication
					.getAppContext())
					+ "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI,
							null,
							"user_id =? AND type !=?",
							new String[] { userId, "22" },
							"node_id ASC ,brand_id ASC ,real_size DESC");
			if (cursor != null)
				downloads = getDownloadList(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (downloads == null)
			downloads = new ArrayList<Download>();
		return downloads;
	}
	
	/**
	 * Takes rows stored under user id "0" with no type filter, so type-22 rows are included; the
	 * current login plays no part here.
	 */
	@Override
	public List<Download> getAllDownload3() {
		ArrayList<Download> downloads = null;
		Cursor cursor = null;
		try {
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI, null,
							"user_id =?",
							new String[] { 0 + "" }, null);
			if (cursor != null)
				downloads = getDownloadList(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (downloads == null)
			downloads = new ArrayList<Download>();
		return downloads;
	}

	/**
	 * Returns all of the current user's rows, including those marked with type 22.
	 */
	@Override
	public List<Download> getOrderDownload() {
		ArrayList<Download> downloads = null;
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication
					.getAppContext())
					+ "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI, null,
							"user_id =?",
							new String[] { userId }, "{ brand_id }");
			if (cursor != null)
				downloads = getDownloadList(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (downloads == null)
			downloads = new ArrayList<Download>();
		return downloads;
	}

	/**
	 * Reads every row stored under uid and inserts each one again through putContentValues, which
	 * stamps the current login id. The source rows stay, and copies appear under the current user.
	 * Returns true once the cursor was read, even if it held no rows; false when the query gives
	 * no cursor or something throws.
	 */
	@Override
	public boolean copyDownloadListFromAnonymity(String uid) {
		Cursor anonyCursor = null;
		try {
			anonyCursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI,
							null,
							"user_id =?",
							new String[] { uid }, null);
			if (anonyCursor != null) {
				ArrayList<Download> downloads = getDownloadList(anonyCursor);
				if (downloads != null) {
					Iterator<Download> iterator = downloads.iterator();
					while (iterator.hasNext()) {
						Download download = iterator.next();
						// re-inserted under the current user's id
						ContentValues magValues = putContentValues(download,false);
						VivaApplication.getAppContext()
								.getContentResolver()
								.insert(VivaDBContract.MAGAZINE_URI, magValues);
					}
					return true;
				}
			}
		} catch (Exception e) {
		e.printStackTrace();
		} finally {
			if (anonyCursor != null)
				anonyCursor.close();
		}
		return false;
	}

	/**
	 * Copies every row of the legacy Download table, opened through SqlLiteUtil for destUri, into
	 * the provider under the current user, then drops that table. Returns true when the copy
	 * finished or when no legacy database was returned, and false when anything throws, such as a
	 * non-numeric brandid. An opened database is closed on every path.
	 */
	@Override
	public boolean copyDownloadListFrom4X(String destUri) {
		 SQLiteDatabase db4x = null;
		try {
		db4x = SqlLiteUtil.instance().getDBFrom4X(destUri);
		if(db4x!=null){
			 String str4x="SELECT *  FROM Download";
			 Cursor c4x = db4x.rawQuery(str4x, null);
			 while(c4x.moveToNext()){
				 new MagDetailModel();
				 Download download = getDownloadFrom4X(c4x);
				 ContentValues magValues = putContentValues(download,false);
					VivaApplication.getAppContext()
							.getContentResolver()
							.insert(VivaDBContract.MAGAZINE_URI, magValues);
			 }
			 c4x.close();
			 // The drop runs only after the loop completes. A failure mid-copy leaves the table in
			 // place, while the rows inserted so far stay in the provider.
			 String strDeleteTable="DROP TABLE Download";
			 db4x.execSQL(strDeleteTable);
			 Log.d(TAG,"Copy success");
			 return true;
		}
		}catch (Exception e) {
			return false;
		} finally {
			if (db4x != null)
				SqlLiteUtil.instance().closeDB(db4x);
		}
		return true;
	}
	
	/**
	 * Reads from the cursor's current position onward; each caller passes a freshly queried
	 * cursor, so every row is taken.
	 */
	private ArrayList<Download> getDownloadList(Cursor c) {
		ArrayList<Download> downloads = new ArrayList<Download>();
		if (c != null) {
			while (c.moveToNext()) {
				downloads.add(getDownload(c));
			}
		}
		return downloads;
	}

	/**
	 * Maps one provider row to a Download: img_url fills both the big and normal image fields, and
	 * download_status is narrowed to a byte.
	 */
	private Download getDownload(Cursor c) {
		MagazineItem md = new MagazineItem();
		md.setId(c.getString(c.getColumnIndex("id")));
		md.setCatpion(c.getString(c.getColumnIndex("caption")));
		md.setBrandid(c.getInt(c.getColumnIndex("brand_id")));
		md.setBrandname(c.getString(c.getColumnIndex("brand_name")));
		md.setBrandperiod(c.getString(c.getColumnIndex("brand_period")));
		md.setNodeid(c.getInt(c.getColumnIndex("node_id")));
		md.setNodename(c.getString(c.getColumnIndex("node_name")));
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
		download.setFilesize(c.getLong(c
				.getColumnIndex("file_size")));
		download.setDownloadSize(c.getLong(c
				.getColumnIndex("download_size")));
		download.setDownloadTime(c.getLong(c
				.getColumnIndex("download_time")));
		download.setLastReadTime(c.getLong(c
				.getColumnIndex("lastread_time")));
		download.setFinishTime(c.getLong(c
				.getColumnIndex("finish_time")));
		download.setStatus((byte) c.getInt(c
				.getColumnIndex("download_status")));
		download.setGroupName(c.getString(c
				.getColumnIndex("group_name")));
		download.setDestCoverUri(c.getString(c
				.getColumnIndex("img_uri")));
		download.setDestMagUri(c.getString(c
				.getColumnIndex("file_uri")));
		download.setPageLastRead(c.getInt(c.getColumnIndex("page_last_num")));
		download.setPageCount(c.getInt(c.getColumnIndex("page_count")));
		return download;
	}
	
	/**
	 * Legacy columns carry other names: period becomes the caption, title the brand name, and
	 * brandName the brand period. Download size, finish time and page fields are not read here, so
	 * the row built from the result stores whatever Download holds for them.
	 */
	private Download getDownloadFrom4X(Cursor c) {
		MagazineItem md = new MagazineItem();
		md.setId(getColumeString(c,"id"));
		md.setCatpion(getColumeString(c,"period"));
		md.setBrandname(getColumeString(c,"title"));
		String bId=getColumeString(c,"brandid");
		// A missing brandid is stored as 0. A present but non-numeric one makes parseInt throw,
		// which aborts the whole legacy copy.
		if(bId==null){
			bId="0";
		}
		md.setBrandid(Integer.parseInt(bId));
		md.setBrandperiod(getColumeString(c,"brandName"));
		md.setDesc(getColumeString(c,"desc"));
		md.setImg(getColumeString(c,"coverUrl"));
		md.setUrl(getColumeString(c,"url"));
		int type = getColumeInt(c,"magazineType");
		int newType = 0;
		// map the old magazine type codes to the current ones
		switch (type) {
		// For example, legacy type 1 becomes vmag_type 3, and any code outside 0 to 2 becomes 0.
		case 0:
			newType=1;
			break;
		case 1:
			newType=3;
			break;
		case 2:
			newType=2;
			break;
		default:
			break;
		}
		md.setVmagtype(newType);
		
		Download download = new Download(md);
		download.setFilesize(getColumeLong(c,"fileSize"));
		download.setDownloadTime(getColumeLong(c,"downloadTime"));
		download.setLastReadTime(getColumeLong(c,"lastReadTime"));
		download.setStatus((byte) getColumeInt(c,"status"));
		download.setDestMagUri(getColumeString(c,"destUri"));
		Log.d(TAG,"magUri == "+c.toString());
		return download;
	}

	/**
	 * Each getColume helper swallows any read failure, such as a column the legacy table lacks,
	 * and returns its default: null, 0 or 0L.
	 */
	private String getColumeString(Cursor c,String columnName){
		String paramsString = null;
		try {
			paramsString = c.getString(c.getColumnIndex(columnName));
		} catch (Exception e) {
			e.toString();
		}
		return paramsString;
	}
	private int getColumeInt(Cursor c,String columnName){
		int paramsInt = 0;
		try {
			paramsInt = c.getInt(c.getColumnIndex(columnName));
		} catch (Exception e) {
			e.toString();
		}
		return paramsInt;
	}
	private Long getColumeLong(Cursor c,String columnName){
		Long paramsInt = (long) 0;
		try {
			paramsInt = c.getLong(c.getColumnIndex(columnName));
		} catch (Exception e) {
			e.toString();
		}
		return paramsInt;
	}
	/**
	 * Builds a full row from the download and the current login id. node_id is not taken from the
	 * item but looked up from the node name through OrderBigHelper, so it may differ from
	 * getNodeid().
	 */
	private ContentValues putContentValues(Download download,boolean isSameUsert){
		ContentValues magValues = new ContentValues();
		magValues.put("id", download.getMagItem().getId());
		magValues.put("caption", download.getMagItem().getCatpion());
		magValues.put("brand_id", download.getMagItem().getBrandid());
		magValues.put("brand_name", download.getMagItem().getBrandname());
		magValues.put("brand_period", download.getMagItem().getBrandperiod());
		magValues.put("node_id", new OrderBigHelper(VivaApplication.getAppContext()).select(download.getMagItem().getNodename()));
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
		String userId = Login.getLoginId(VivaApplication.getAppContext())+"";
		magValues.put("user_id", userId);
		return magValues;
	}
	
	/**
	 * Omits brand_id, node_id, real_size and type, so an update written with these values keeps
	 * the stored ones, including a type-22 mark.
	 */
	private ContentValues putContentValues2(Download download,boolean isSameUsert){
		ContentValues magValues = new ContentValues();
		magValues.put("id", download.getMagItem().getId());
		magValues.put("caption", download.getMagItem().getCatpion());
		magValues.put("brand_name", download.getMagItem().getBrandname());
		magValues.put("brand_period", download.getMagItem().getBrandperiod());
		magValues.put("node_name", download.getMagItem().getNodename());
		magValues.put("img_url", download.getMagItem().getImg());
		magValues.put("file_url", download.getMagItem().getUrl());
		magValues.put("pv", download.getMagItem().getPv());
		magValues.put("mag_time", download.getMagItem().getTime());
		magValues.put("desc", download.getMagItem().getDesc());
		magValues.put("size", download.getMagItem().getSize());
		magValues.put("down_type", download.getMagItem().getDowntype());
		magValues.put("vmag_type", download.getMagItem().getVmagtype());
	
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
		String userId = Login.getLoginId(VivaApplication.getAppContext())+"";
		magValues.put("user_id", userId);
		return magValues;
	}

	/**
	 * Each post method starts a new thread per call, so posts have no guaranteed order and the
	 * caller gets no result. Here only SQLiteException is caught.
	 */
	@Override
	public void postAddDownload(final Download download) {
		new Thread(){

			@Override
			public void run() {
				try {
					DownloadDAOImpl.this.addDownload(download);
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
			}
			
		}.start();
	}

	/**
	 * Runs the full-row update on its own thread, with no exception handling in the thread body.
	 */
	@Override
	public void postUpdateDownload(final Download download) {
		new Thread(){

			@Override
			public void run() {
				DownloadDAOImpl.this.updateDownload(download);
			}
			
		}.start();
	}

	/**
	 * Status changes queued this way may land before or after other posted writes for the same id,
	 * because each runs on an independent thread.
	 */
	@Override
	public void postUpdateDownload(final String id, final int downloadStatus) {
		new Thread(){

			@Override
			public void run() {
				try {
					DownloadDAOImpl.this.updateDownload(id, downloadStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
	}

	/**
	 * Posts a reading-progress save; any exception is printed and dropped, so the caller never
	 * learns whether it was stored.
	 */
	@Override
	public void postUpdateDownload(final String id, final int lastPageNum,final int pageCount) {
		new Thread(){

			@Override
			public void run() {
				try {
					DownloadDAOImpl.this.updateDownload(id, lastPageNum,pageCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
	
	}
	
}
