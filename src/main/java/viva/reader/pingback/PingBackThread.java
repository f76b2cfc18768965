/*
 * Runs a background looper thread that turns numbered messages into PingBackBean events and passes
 * each one to PingBackUtil. For messages to arrive, a Handler must be created on this thread's
 * looper after start(), with this object as its callback.
 */
package viva.reader.pingback;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class PingBackThread extends HandlerThread implements Handler.Callback{

	private Context context;
	public PingBackThread(String name ,Context context) {
		super(name);
		this.context = context;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			PingBackBean noteditpb = new PingBackBean(ReportID.R011080001, ReportPageID.P01108, ReportPageID.P01108, ReportPageID.P01108);
			PingBackUtil.JsonToString(noteditpb,context);
			break;
		case 3:
			PingBackBean pbb3 = new PingBackBean(ReportID.R011080004, ReportPageID.P01108, ReportPageID.P01108, ReportPageID.P01107);
			PingBackUtil.JsonToString(pbb3,context);
			break;
		case 4:
			// Message 4 expects obj to be a String and the ints in arg1 and arg2. For example,
			// arg1 12 and arg2 3 give a TAGID of "12_3".
			String itemName = (String) msg.obj;
			int id = msg.arg1;
			int type = msg.arg2;
			PingBackBean pbb = new PingBackBean(ReportID.R011080005, ReportPageID.P01108, ReportPageID.P01108, ReportPageID.P01107);
			PingBackExtra pbe = new PingBackExtra();
			pbe.setMap(PingBackExtra.EVENTNAME, itemName);
			pbe.setMap(PingBackExtra.TAGID, String.valueOf(id)+"_"+type);
			pbb.setJsonBeanExtra(pbe);
			PingBackUtil.JsonToString(pbb,context);
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well. Any what value other
		// than 2, 3 or 4 records nothing.
		return false;
	}

}
