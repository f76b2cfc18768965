/*
 * Stores and reads per-user message-center entries (MessageCenterModel) in the table reached by
 * MESSAGE_CENTER_URI, through the content resolver of the application context rather than the
 * passed Context. The model's id is kept in the message column. Together with the logged-in user's
 * user_id, that column identifies a row for the status update, the existence check and the single
 * delete. updataMessageReadStatus moves status 0 to 1, and updataMessageStatus sets one message to
 * 2. Reading returns one page of messages, newest first by message_time.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.me.MessageCenterModel;
import viva.reader.store.VivaDBContract;

public class MessageCenterDAOImpl implements MessageCenterDAO {

	@Override
	public boolean addMessage(MessageCenterModel messageCenterModel,
			Context context) {

		Context acontext = VivaApplication.getAppContext();
		boolean isSuccess = false;

		String user_id = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(acontext)).getId()+"";

		ContentValues contentValues = new ContentValues();
		// The model's id goes into the message column, which every later lookup by id matches
		// against.
		contentValues.put("message",
				messageCenterModel.getId());
		contentValues.put("user_id", user_id);
		contentValues.put("message_action",
				messageCenterModel.getAction());
		contentValues.put("message_title",
				messageCenterModel.getTitle());
		contentValues.put("message_desc",
				messageCenterModel.getDesc());
		contentValues.put("message_subtitle",
				messageCenterModel.getStatus());
		contentValues.put("message_img",
				messageCenterModel.getImg());
		contentValues.put("message_url",
				messageCenterModel.getUrl());
		contentValues.put("message_time",
				messageCenterModel.getTime());
		contentValues.put("message_status",
				messageCenterModel.getStatus());
		contentValues.put("type",
				messageCenterModel.getType());

		Uri uri = acontext.getContentResolver().insert(
				VivaDBContract.MESSAGE_CENTER_URI, contentValues);

		// Success means the provider returned a URI whose trailing id is not -1.
		if (uri != null && ContentUris.parseId(uri) != -1) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}

		return isSuccess;

	}

	@Override
	public boolean updataMessageStatus(int id, Context context) {
		Context acontext = VivaApplication.getAppContext();
		String user_id = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(acontext)).getId()+"";
		ContentValues values = new ContentValues();
		// Status 2 is set only on the message whose stored id and user both match.
		values.put("message_status", 2);

		int i = acontext.getContentResolver().update(
				VivaDBContract.MESSAGE_CENTER_URI,
				values,
				"message =? AND user_id =?",
				new String[] { "" + id, user_id });
		return i > 0;
	}

	@Override
	public ArrayList<MessageCenterModel> getMessages(
			ArrayList<MessageCenterModel> messages, Context context,
			int loadmore, int startload) {
		Context acontext = VivaApplication.getAppContext();
		String user_id = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(acontext)).getId() + "";
		if (messages != null) {
			Cursor c = null;
			try {
				// Paging works through LIMIT offset,count: loadmore is the number of rows skipped
				// and startload the number returned. For example, 0 and 15 give the 15 newest
				// messages.
				c = acontext.getContentResolver().query(
						VivaDBContract.MESSAGE_CENTER_URI, null,
						"user_id =?",
						new String[] { user_id },
						" message_time"
								+ " DESC LIMIT " + loadmore + "," + startload);
				if (c != null) {
					// The caller's list is emptied first, so it ends up holding only the requested
					// page. It is cleared only when the query returned a cursor; otherwise it is
					// returned unchanged.
					messages.clear();
					getMessageFromCursor(messages, c);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		}
		return messages;
	}

	private void getMessageFromCursor(ArrayList<MessageCenterModel> messages,
			Cursor c) {
		while (c.moveToNext()) {
			MessageCenterModel message = new MessageCenterModel();
			message = getMessageCenter(c);
			messages.add(message);
		}

	}

	/**
	 * Reads the mapped columns of the cursor's current row; the user_id column is not carried into
	 * the model.
	 */
	private MessageCenterModel getMessageCenter(Cursor c) {
		MessageCenterModel message = new MessageCenterModel();
		message.setId(c.getLong(c
				.getColumnIndex("message")));
		message.setAction(c.getInt(c
				.getColumnIndex("message_action")));
		message.setDesc(c.getString(c
				.getColumnIndex("message_desc")));
		message.setImg(c.getString(c
				.getColumnIndex("message_img")));
		message.setSubtitle(c.getString(c
				.getColumnIndex("message_subtitle")));
		message.setStatus(c.getInt(c
				.getColumnIndex("message_status")));
		message.setTime(c.getLong(c
				.getColumnIndex("message_time")));
		message.setTitle(c.getString(c
				.getColumnIndex("message_title")));
		message.setUrl(c.getString(c
				.getColumnIndex("message_url")));
		message.setType(c.getInt(c
				.getColumnIndex("type")));
		return message;
	}

	@Override
	public boolean updataMessageReadStatus(Context context) {
		Context acontext = VivaApplication.getAppContext();
		String user_id = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(acontext)).getId() + "";
		ContentValues values = new ContentValues();
		// Every status-0 message of the current user becomes status 1; rows already at 2 are not
		// matched.
		values.put("message_status", 1);

		int i = acontext.getContentResolver().update(
				VivaDBContract.MESSAGE_CENTER_URI,
				values,
				"message_status =? AND user_id =?",
				new String[] { "0", user_id });
		return i > 0;
	}

	/**
	 * Returns true when the message is not yet stored for the current user, and false when a row
	 * already exists. Because the flag starts true, a null cursor or a failed query also reports
	 * not stored.
	 */
	@Override
	public boolean checkMessage(long id, Context context) {

		Context acontext = VivaApplication.getAppContext();
		boolean is = true;
		String user_id = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(acontext)).getId() + "";
		Cursor c = null;
		try {
			c = acontext.getContentResolver().query(
					VivaDBContract.MESSAGE_CENTER_URI,
					null,
					"message =? AND user_id =?",
					new String[] { id + "", user_id }, null);
			if (c != null) {
				if (c.getCount() > 0) {
					is = false;
				} else {
					is = true;
				}
			} else {
				is = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return is;
	}

	/**
	 * Removes every message of the given user id, which need not be the logged-in user, and
	 * returns the number of rows deleted.
	 */
	public int deleteAll(int user_id) {

		int i = VivaApplication.getAppContext()
				.getContentResolver()
				.delete(VivaDBContract.MESSAGE_CENTER_URI,
						"user_id =?",
						new String[] { String.valueOf(user_id) });

		return i;

	}

	/**
	 * Matches the message column, which holds the model id, not the provider's row id.
	 */
	public int deleteById(long id, int user_id) {

		int i = VivaApplication.getAppContext().getContentResolver()
				.delete(
				VivaDBContract.MESSAGE_CENTER_URI,
				"message =? AND user_id =?",
				new String[] { String.valueOf(id),
						String.valueOf(user_id) });

		return i;
	}

	/**
	 * Builds a fresh list from the remaining cursor rows, using the same mapping as
	 * getMessageFromCursor.
	 */
	private ArrayList<MessageCenterModel> getMessage(Cursor c) {
		ArrayList<MessageCenterModel> messages = new ArrayList<MessageCenterModel>();
		while (c.moveToNext()) {
			MessageCenterModel message = new MessageCenterModel();
			message = getMessageCenter(c);
			messages.add(message);
		}

		return messages;
	}

	/**
	 * Counts the given user's messages by loading every row; the result is 0 if the cursor is null
	 * or the query fails.
	 */
	public int queryCount(int user_id) {
		ArrayList<MessageCenterModel> messages = null;
		Cursor c = null;
		try {
			c = VivaApplication.getAppContext().getContentResolver().query(
					VivaDBContract.MESSAGE_CENTER_URI, null,
					"user_id =?", new String[] { String.valueOf(user_id) },
					null);
			if (c != null) {
				messages = getMessage(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null)
				c.close();
		}
		return messages == null ? 0 :messages.size();
	}

}
