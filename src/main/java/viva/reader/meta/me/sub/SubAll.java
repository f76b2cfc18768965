/*
 * Holds one subscription entry parsed from JSON by Sub_Model and lets it pass between Android
 * components as a Parcelable. writeToParcel and CREATOR must handle the same fields in the same
 * order: seven ints, one boolean array of three, then seven strings. equals matches entries by id.
 */
package viva.reader.meta.me.sub;

import android.os.Parcel;
import android.os.Parcelable;

public class SubAll  implements Parcelable  {

	      /**
	       * Package-private, like every field below, so Sub_Model in this package assigns them
	       * straight from JSON without the setters.
	       */
	      int id ;
	      int type ;
	      int  uid ;
	      int subCount;
	      int createdAt ;
	      int lastUpdate ;
	      int magId ;
	      boolean isSubscribed ;
	      boolean isUpdated ;
	      boolean isMark ;
		  String name ;
	      String cover ;
	      String logo ;
	      String desc ;
	      String caption ;
	      String downType ;
	      String url ;
	

	      public int getId() {
				return id;
			}

			 public void setId(int id) {
				this.id = id;
			}

			 public int getType() {
				return type;
			}

			 public void setType(int type) {
				this.type = type;
			}

			 public int getUid() {
				return uid;
			}

			 public void setUid(int uid) {
				this.uid = uid;
			}

			 public int getSubCount() {
				return subCount;
			}

			 public void setSubCount(int subCount) {
				this.subCount = subCount;
			}

			 public int getCreatedAt() {
				return createdAt;
			}

			 public void setCreatedAt(int createdAt) {
				this.createdAt = createdAt;
			}

			 public int getLastUpdate() {
				return lastUpdate;
			}

			 public void setLastUpdate(int lastUpdate) {
				this.lastUpdate = lastUpdate;
			}

			 public int getMagId() {
				return magId;
			}

			 public void setMagId(int magId) {
				this.magId = magId;
			}

			 public boolean isSubscribed() {
				return isSubscribed;
			}

			 public void setSubscribed(boolean isSubscribed) {
				this.isSubscribed = isSubscribed;
			}

			 public boolean isUpdated() {
				return isUpdated;
			}

			 public void setUpdated(boolean isUpdated) {
				this.isUpdated = isUpdated;
			}

			 public boolean isMark() {
				return isMark;
			}

			 public void setMark(boolean isMark) {
				this.isMark = isMark;
			}

			 public String getName() {
				return name;
			}

			 public void setName(String name) {
				this.name = name;
			}

			 public String getCover() {
				return cover;
			}

			 public void setCover(String cover) {
				this.cover = cover;
			}

			 public String getLogo() {
				return logo;
			}

			 public void setLogo(String logo) {
				this.logo = logo;
			}

			 public String getDesc() {
				return desc;
			}

			 public void setDesc(String desc) {
				this.desc = desc;
			}

			 public String getCaption() {
				return caption;
			}

			 public void setCaption(String caption) {
				this.caption = caption;
			}

			 public String getDownType() {
				return downType;
			}

			 public void setDownType(String downType) {
				this.downType = downType;
			}

			 public String getUrl() {
				return url;
			}

			 public void setUrl(String url) {
				this.url = url;
			}

	/**
	 * Rebuilds a SubAll by reading back exactly what writeToParcel wrote. Adding or reordering a
	 * field needs the same change in both places, or every later read lands on the wrong value.
	 */
	public static final Parcelable.Creator<SubAll> CREATOR = new Parcelable.Creator<SubAll>() {

		// 实现从source中创建出类的实例的功能
		@Override
		public SubAll createFromParcel(Parcel source) {
			
			SubAll sub = new SubAll();
			sub.id = source.readInt(); 
			sub.type = source.readInt(); 
			sub.uid = source.readInt(); 
			sub.subCount = source.readInt(); 
			sub.createdAt = source.readInt(); 
			sub.lastUpdate = source.readInt(); 
			sub.magId = source.readInt(); 
			// Sized 3 to match the array written by writeToParcel, since readBooleanArray rejects
			// a length that differs from the one stored in the parcel.
			boolean[] booleans = new boolean[3];  
			source.readBooleanArray(booleans);  
			// Index order mirrors the write: subscribed, updated, mark.
			sub.isSubscribed = booleans[0];  
			sub.isUpdated = booleans[1];  
			sub.isMark = booleans[2];  
			
			sub.name = source.readString(); 
			sub.cover = source.readString(); 
			sub.logo = source.readString(); 
			sub.desc = source.readString(); 
			sub.caption = source.readString();
			sub.downType = source.readString(); 
			sub.url = source.readString(); 
			return sub;
		}

		@Override
		public SubAll[] newArray(int size) {
			return new SubAll[size];
		}
	};

	// 返回当前对象的内容描述
	@Override
	public int describeContents() {
		// Zero because no file descriptors are written into the parcel.
		return 0;
	}

	// 将当前对象写入序列化结构中，其中flags标识有两个值：0或PARCELABLE_WRITE_RETURN_VALUE
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeInt(uid);
		dest.writeInt(subCount);
		dest.writeInt(createdAt);
		dest.writeInt(lastUpdate);
		dest.writeInt(magId);
		// The three flags go out as one array so the reader pulls them back with a single
		// readBooleanArray call.
		dest.writeBooleanArray(new boolean[] {isSubscribed,isUpdated, isMark});
		// writeString accepts null, so entries with missing text still parcel and the reader gets
		// null back in the same slot.
		dest.writeString(name);
		dest.writeString(cover);
		dest.writeString(logo);
		dest.writeString(desc);
		dest.writeString(caption);
		dest.writeString(downType);
		dest.writeString(url);
	}
	
	@Override
	public boolean equals(Object o) {
		// Two entries are equal whenever their id values match, whatever their other fields; for
		// example, two objects with id 7 but different names compare equal. Anything else falls
		// back to reference identity.
		if(o != null) {
			SubAll sub = (SubAll) o;
			if(sub.id == this.id){
				return true;
			}
		}
		return super.equals(o);
	}

}
