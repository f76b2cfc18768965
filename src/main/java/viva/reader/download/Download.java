/*
 * Holds the state of one magazine download: the magazine item, total and downloaded sizes,
 * percent, timestamps, target paths, a status byte, a separate message byte, a group name and the
 * reading position. It is a Parcelable so copies can travel in Intents between callers and the
 * download service. writeToParcel and CREATOR must handle the fields in the same order. Equality
 * is by magazine id, so a parceled copy matches the object held in the task's queue or running
 * slot.
 */
package viva.reader.download;

import android.os.Parcel;
import android.os.Parcelable;

import viva.reader.meta.brand.MagazineItem;
import viva.reader.util.FileUtil;

public class Download implements Parcelable {
	public static final int MAGAZINE_TYPE_XUAN = 1;
	/**
	 * Values 100 to 105 are for status; the values 11 to 14 below are used as msgStatus, so a
	 * download can carry both at once, e.g. STOP with REMOVE.
	 */
	public static final byte ERROR = 104;
	public static final byte WAITING = 105;
	public static final byte FINISH = 103;
	public static final byte STOP = 102;
	public static final byte DOWNLOADING = 100;
	public static final byte REMOVE = 11;
	public static final byte  FREE_SPACE = 12;
	public static final byte  FAILED_REMOVE = 14;
	public static final byte UPDATE_VIEW = 13;
	
	private MagazineItem magItem = null;
	
	private long filesize;
	private long downloadSize;
	int percent;
	boolean isChecked;
	
	private long downloadTime;
	private long lastReadTime;
	private long finishTime;
	
	private String destMagUri;
	private String destCoverUri;
	
	/**
	 * A fresh download starts as WAITING until the task or service sets another status.
	 */
	private byte status = WAITING;
	/**
	 * Zero matches no case in the service's message switch, so a download with this value is only
	 * written and broadcast.
	 */
	private byte msgStatus = 0;
	
	String groupName = "viva";
	private int pageCount;
	private int pageLastRead;
	
	public byte getMsgStatus() {
		return msgStatus;
	}
	public void setMsgStatus(byte msgStatus) {
		this.msgStatus = msgStatus;
	}
	/**
	 * md may be null; the service builds new Download(null) as a bare removal signal that is
	 * broadcast without touching the magazine item.
	 */
	public Download(MagazineItem md) {
		this.downloadTime = System.currentTimeMillis();
		this.magItem = md;
	}
	/**
	 * Builds the target path from the download directory plus the URL's last segment, e.g.
	 * ".../files/abc.zip" gives "<dir>/abc.zip"; a URL with no '/' gives index -1 + 1 = 0, so the
	 * whole URL is used. With no item or URL the old path is kept.
	 */
	public void resetMagUri(){
		if(magItem == null || magItem.getUrl() == null){
			return;
		}
		destMagUri = new StringBuilder().append(FileUtil.instance().getVmagDownload().getPath())
				.append("/")
				.append(magItem.getUrl().substring(magItem.getUrl().lastIndexOf('/') + 1))
				.toString();
	}
	public MagazineItem getMagItem() {
		return magItem;
	}
	public void setMagItem(MagazineItem magItem) {
		this.magItem = magItem;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public long getFilesize() {
		return filesize;
	}
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	public String getDestMagUri() {
		return destMagUri;
	}
	public void setDestMagUri(String destUri) {
		this.destMagUri = destUri;
	}
	public long getDownloadTime() {
		return downloadTime;
	}
	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}
	public long getLastReadTime() {
		return lastReadTime;
	}
	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}
	public String getDestCoverUri() {
		return destCoverUri;
	}
	public void setDestCoverUri(String destCoverUri) {
		this.destCoverUri = destCoverUri;
	}
	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	public long getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}
	public long getDownloadSize() {
		return downloadSize;
	}
	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
	public void setChecked(boolean isCheck) {
		isChecked = isCheck;
	}
	public boolean getCheckState(){
		return isChecked;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupName() {
		return groupName;
	}
	
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public int getPageLastRead() {
		return pageLastRead;
	}
	public void setPageLastRead(int pageLastRead) {
		this.pageLastRead = pageLastRead;
	}
	@Override
	public boolean equals(Object o) {
		// Both sides' magazine ids are compared, which is what lets removeAll and the
		// running-download check in the service match copies made from an Intent.
		if(o instanceof Download){
			return ((Download)o).magItem.getId().equals(magItem.getId());
		}
		return super.equals(o);
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each field read in createFromParcel must come in this exact order. isChecked is not
		// written, so an unparceled copy starts unchecked. The magazine item goes through Java
		// serialization.
		dest.writeSerializable(magItem);
		dest.writeLong(filesize);
		dest.writeLong(downloadSize);
		dest.writeLong(downloadTime);
		dest.writeLong(lastReadTime);
		dest.writeLong(finishTime);
		dest.writeString(destMagUri);
		dest.writeString(destCoverUri);
		dest.writeByte(status);
		dest.writeInt(percent);
		dest.writeString(groupName);
		dest.writeInt(pageCount);
		dest.writeInt(pageLastRead);
		dest.writeByte(msgStatus);
	}
	public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
		@Override
		public Download createFromParcel(Parcel source) {
			// The constructor stamps the current time, but the parceled downloadTime read two
			// lines later replaces it.
			Download dd = new Download((MagazineItem)source.readSerializable());
			dd.setFilesize(source.readLong());
			dd.setDownloadSize(source.readLong());
			dd.setDownloadTime(source.readLong());
			dd.setLastReadTime(source.readLong());
			dd.setFinishTime(source.readLong());
			dd.setDestMagUri(source.readString());
			dd.setDestCoverUri(source.readString());
			dd.setStatus(source.readByte());
			dd.setPercent(source.readInt());
			dd.setGroupName(source.readString());
			dd.setPageCount(source.readInt());
			dd.setPageLastRead(source.readInt());
			dd.setMsgStatus(source.readByte());
			return dd;
		}

		@Override
		public Download[] newArray(int size) {
			return new Download[size];
		}
	};

}
