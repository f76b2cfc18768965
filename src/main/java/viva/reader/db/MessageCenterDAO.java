/*
 * Declares the message-centre calls: adding a message, marking one by int id, filling a caller's
 * list using loadmore and startload, marking all read, and checking one by long id.
 */
package viva.reader.db;

import java.util.ArrayList;

import android.content.Context;

import viva.reader.meta.me.MessageCenterModel;

/**
 * The messages of the current user's message centre (table viva_message_center).
 */
public interface MessageCenterDAO {

	public boolean addMessage(MessageCenterModel messageCenterModel, Context context);

	public boolean updataMessageStatus(int id, Context context);

	public ArrayList<MessageCenterModel> getMessages(ArrayList<MessageCenterModel> messages, Context context, int loadmore, int startload);

	public boolean updataMessageReadStatus(Context context);

	public boolean checkMessage(long id, Context context);
}
