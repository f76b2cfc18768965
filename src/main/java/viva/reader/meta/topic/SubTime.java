package viva.reader.meta.topic;

import java.io.Serializable;

/**
 * Serializable holder for two long times, old and new; no code here relates or checks them.
 */
public class SubTime implements Serializable{

	private static final long serialVersionUID = 13456768998765L;
	private long oldtime;
	private long newtime;
	public long getOldtime() {
		return oldtime;
	}
	public void setOldtime(long oldtime) {
		this.oldtime = oldtime;
	}
	public long getNewtime() {
		return newtime;
	}
	public void setNewtime(long newtime) {
		this.newtime = newtime;
	}

	

}
