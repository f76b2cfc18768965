/*
 * Stores and reads per-user hot-article blocks (TopicBlock) and their items (TopicItem) through
 * the content resolver, in two tables reached by TOPIC_URI and HOT_ARTICLE_URI and linked by the
 * item's block_id column. Every insert, query and update is scoped to a user_id string taken from
 * the logged-in user through DAOFactory and Login. The Context arguments are not used; the
 * application context is. Items carry a status column: insertion writes 0,
 * updataHotArticleReadStatus turns the user's 0 rows into 1, and updataHotArticleStatus marks one
 * item 2, which getTopicItem maps to the new-message and read flags. Reading runs in two steps: a
 * paged query of blocks, then one item query per block.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.store.VivaDBContract;

public class HotArticleDaoSqlImpl implements HotArticleDAO{
	
	@Override
	public boolean addHotArticle(TopicBlock mTopicBlock, Context context) {
		Context acontext = VivaApplication.getAppContext();
		boolean isSuccess = false;
		// The user id is turned into a string because it is both stored in the user_id column and
		// bound as a selection argument.
		String user_id = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(acontext)).getId()+"";
		// 存TopicBlock
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", mTopicBlock.getId());
		contentValues.put("user_id", user_id);
		contentValues.put("template", mTopicBlock.getTemplate());
		contentValues.put("count", mTopicBlock.getCount());
		contentValues.put("name", mTopicBlock.getName());
		contentValues.put("more", mTopicBlock.getMore());
		// The block's time is copied from its first item, so a block with a null or empty item
		// list throws here before any row is inserted. This stored time is what getHotArticle
		// sorts blocks by.
		contentValues.put("time", mTopicBlock.getTopicItems().get(0).getTime());
		Uri uri = acontext.getContentResolver().insert(
				VivaDBContract.TOPIC_URI, contentValues);
	
		// The block insert counts as successful only if a URI came back and its trailing id parses
		// to something other than -1; items are written only after that.
		if(uri != null && ContentUris.parseId(uri) != -1){
			isSuccess = true;
		}else{
			isSuccess = false;
		}
		
		//存TopicItem
		if(isSuccess){
			ArrayList<TopicItem> items = mTopicBlock.getTopicItems();
			if(items !=null && items.size() > 0){
				// Each item row repeats the user id and points back to its block through block_id.
				// The result of each item insert is not checked, so the return value reflects only
				// the block insert and whether items were present.
				for(TopicItem item : items){
					ContentValues contentValue = new ContentValues();
					contentValue.put("id", item.getId());
					contentValue.put("user_id", user_id);
					contentValue.put("bigimg", item.getBigimg());
					contentValue.put("desc", item.getDesc());
					contentValue.put("block_id", mTopicBlock.getId());
					contentValue.put("ext", item.getExt());
					contentValue.put("img", item.getImg());
					contentValue.put("mimg", item.getMimg());
					contentValue.put("source",item.getSource());
					contentValue.put("stypename", item.getStypename());
					contentValue.put("subtitle", item.getSubtitle());
					contentValue.put("title", item.getTitle());
					contentValue.put("url", item.getUrl());
					contentValue.put("action", item.getAction());
					contentValue.put("hot", item.getHot());
					contentValue.put("imgheight", item.getImgheight());
					contentValue.put("imgwidth", item.getImgwidth());
					contentValue.put("piccount", item.getPiccount());
					// New items start at status 0, which getTopicItem reads as show-new-message.
					contentValue.put("status", 0);
					contentValue.put("stypeid", item.getStypeid());
					contentValue.put("template", item.getTemplate());
					contentValue.put("time", item.getTime());

					acontext.getContentResolver().insert(VivaDBContract.HOT_ARTICLE_URI, contentValue);
				}
			}else{
				isSuccess = false;
			}
		}else{
			isSuccess = false;
		}
		
		
		return isSuccess;
	}

	@Override
	public boolean updataHotArticleStatus(int id, Context context) {
		Context acontext = VivaApplication.getAppContext();
		String user_id = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(acontext)).getId()+"";
		ContentValues values = new ContentValues();
		// Status 2 marks one item as read. The match is on item id and the current user, so the
		// same item id stored under another user is untouched.
		values.put("status", 2);
		
		int i =  acontext.getContentResolver().update(
				VivaDBContract.HOT_ARTICLE_URI, values,
				"id =? AND user_id =?",
				new String[] { "" + id, user_id });
		
		// True if at least one row changed.
		return i>0;
	}

	@Override
	public ArrayList<TopicBlock> getHotArticle(ArrayList<TopicBlock> mTopicBlocks, Context context, int loadmore, int startload) {
		Context acontext = VivaApplication.getAppContext();
		String user_id = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(acontext)).getId()+"";
		if(mTopicBlocks != null){
			Cursor c = null;
			Cursor cursor = null;
			try {
				// The sort clause carries the paging: SQLite reads LIMIT a,b as offset a, count b.
				// So loadmore is the number of blocks skipped and startload the number returned;
				// for loadmore 20 and startload 10, the 21st to 30th newest blocks are read.
				c =  acontext.getContentResolver().query(
						VivaDBContract.TOPIC_URI, null,
						"user_id =?",
						new String[] { user_id }," time DESC LIMIT "+loadmore+","+startload);
				if(c != null){
					// Blocks are appended to the caller's list and do not replace what it already
					// held.
					getMessageFromCursor(mTopicBlocks, c);
					if(mTopicBlocks.size() != 0){
						// Every block in the list has its items queried again, including any that
						// were in it before this call. A failure for one block is caught here, so
						// the rest still load.
						for(TopicBlock block : mTopicBlocks){
							try{
								cursor =  acontext.getContentResolver().query(
										VivaDBContract.HOT_ARTICLE_URI, null, 
										"block_id =? AND user_id =?",
										new String[]{block.getId()+"",user_id}, null);
								getHotArticle(block, cursor);
							}catch (Exception e) {
								e.printStackTrace();
							}finally{
								// Each per-block cursor is closed before the next query opens a
								// new one.
								if(cursor != null)
									cursor.close();
							}
							
						}
					}
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(c!= null)
					c.close();
			}
		}
		return mTopicBlocks;
	}

	/**
	 * Replaces the block's items with every remaining row of the cursor, in whatever order the
	 * provider returns them, since the query gives no sort order.
	 */
	private void getHotArticle(TopicBlock block, Cursor cursor) {
		ArrayList<TopicItem> items = new ArrayList<TopicItem>();
		while (cursor.moveToNext()) {
			TopicItem item = new TopicItem();
			item = getTopicItem(cursor);
			items.add(item);
		}
		block.setTopicItems(items);
	}

	/**
	 * 从游标当前行读取一个TopicItem
	 * 
	 * @param cursor
	 * @return
	 */
	private TopicItem getTopicItem(Cursor cursor) {
		TopicItem item = new TopicItem();
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setAction(cursor.getInt(cursor.getColumnIndex("action")));
		item.setBigimg(cursor.getString(cursor.getColumnIndex("bigimg")));
		item.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
		item.setExt(cursor.getString(cursor.getColumnIndex("ext")));
		item.setHot(cursor.getInt(cursor.getColumnIndex("hot")));
		item.setImg(cursor.getString(cursor.getColumnIndex("img")));
		item.setImgheight(cursor.getInt(cursor.getColumnIndex("imgheight")));
		item.setImgwidth(cursor.getInt(cursor.getColumnIndex("imgwidth")));
		item.setMimg(cursor.getString(cursor.getColumnIndex("mimg")));
		item.setPiccount(cursor.getInt(cursor.getColumnIndex("piccount")));
		item.setSource(cursor.getString(cursor.getColumnIndex("source")));
		item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		// Status 0 and 1 turn the new-message flag on or off, and 2 sets the read flag. Any other
		// value leaves both at the TopicItem defaults.
		switch (item.getStatus()) {
		case 0:
			item.setShowNewMessage(true);
			break;
		case 1:
			item.setShowNewMessage(false);
			break;
		case 2:
			item.setIsread(true);
			break;

		default:
			break;
		}
		item.setStypeid(cursor.getInt(cursor.getColumnIndex("stypeid")));
		item.setStypename(cursor.getString(cursor.getColumnIndex("stypename")));
		item.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
		item.setTemplate(cursor.getInt(cursor.getColumnIndex("template")));
		item.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		return item;
	}
	
	/**
	 * Appends one TopicBlock per remaining cursor row to the given list.
	 */
	private void getMessageFromCursor(List<TopicBlock> mTopicBlocks,Cursor c){
		while (c.moveToNext()) {
			TopicBlock mTopicBlock = new TopicBlock();
			mTopicBlock = getMessageCenter(c);
			mTopicBlocks.add(mTopicBlock);
		}
	}
	/**
	 * Maps only id, count, more, name and template; the block's time and user_id columns are not
	 * read back.
	 */
	private TopicBlock getMessageCenter(Cursor c){
		TopicBlock mTopicBlock = new TopicBlock();
		mTopicBlock.setId(c.getInt(c.getColumnIndex("id")));
		mTopicBlock.setCount(c.getInt(c.getColumnIndex("count")));
		mTopicBlock.setMore(c.getString(c.getColumnIndex("more")));
		mTopicBlock.setName(c.getString(c.getColumnIndex("name")));
		mTopicBlock.setTemplate(c.getInt(c.getColumnIndex("template")));
		return mTopicBlock;
	}

	@Override
	public boolean checkHotArticle(int id, Context context) {
		return false;
	
	}

	@Override
	public boolean updataHotArticleReadStatus(Context context) {
		Context acontext = VivaApplication.getAppContext();
		String user_id = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(acontext)).getId()+"";
		ContentValues values = new ContentValues();
		// Turns every status-0 item of the current user into status 1. This clears the new-message
		// flag without marking the item read, and rows already at 2 keep their read state.
		values.put("status", 1);
		
		int i =  acontext.getContentResolver().update(
				VivaDBContract.HOT_ARTICLE_URI, values,
				"status =? AND user_id =?",
				new String[] { "0" , user_id});
		return i>0;
	}

	/**
	 * Removes the given user's items first and then their blocks. The returned count covers only
	 * item rows.
	 */
	public int deleteAll(int user_id) {
		int i = VivaApplication.getAppContext().getContentResolver().delete(
				VivaDBContract.HOT_ARTICLE_URI,
				"user_id =?",
				new String[] { String.valueOf(user_id) });
		VivaApplication.getAppContext().getContentResolver().delete(
				VivaDBContract.TOPIC_URI,
				"user_id =?",
				new String[] { String.valueOf(user_id) });
		return i;
	}

	/**
	 * The same id is matched against both the item table and the block table, so one call removes
	 * an item and any block of that user whose id has the same value. Only the item count is
	 * returned.
	 */
	public int deleteById(int id,int user_id) {
		int i = VivaApplication.getAppContext().getContentResolver().delete(
				VivaDBContract.HOT_ARTICLE_URI,
				"id =? AND user_id =?",
				new String[] { String.valueOf(id),String.valueOf(user_id) });
		
		VivaApplication.getAppContext().getContentResolver().delete(
				VivaDBContract.TOPIC_URI,
				"id =? AND user_id =?",
				new String[] { String.valueOf(id),String.valueOf(user_id) });
		return i;
	}

	/**
	 * Same row mapping as getMessageFromCursor, but into a fresh list that it returns.
	 */
	private ArrayList<TopicBlock> queryByCursor(Cursor c) {
		ArrayList<TopicBlock> mTopicBlocks = new ArrayList<TopicBlock>();
		while (c.moveToNext()) {
			TopicBlock mTopicBlock = new TopicBlock();
			mTopicBlock = getMessageCenter(c);
			mTopicBlocks.add(mTopicBlock);
		}
		return mTopicBlocks;
	}

	/**
	 * Counts the given user's stored blocks by loading all of them; a null cursor or a failed
	 * query yields 0.
	 */
	public int queryCount(int user_id) {
		ArrayList<TopicBlock> mTopicBlocks = null;
		Cursor c = null;
		try {
			c = VivaApplication.getAppContext().getContentResolver().query(
					VivaDBContract.TOPIC_URI, null,
					"user_id =?",
					new String[] { String.valueOf(user_id) }, null);
			if (c != null) {
				mTopicBlocks = queryByCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null)
				c.close();
		}
		return mTopicBlocks == null ? 0 :mTopicBlocks.size();
	}



}
