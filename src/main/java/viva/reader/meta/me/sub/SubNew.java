/*
 * Holds one subscription entry from the first JSON group parsed by Sub_Model, with the same
 * fields, parcel layout and accessors as SubAll plus an extra read flag. The parcel carries seven
 * ints, a boolean array of three and seven strings, written and read in the same order. equals
 * matches entries by magId rather than by id.
 */
package viva.reader.meta.me.sub;

import android.os.Parcel;
import android.os.Parcelable;

public class SubNew implements Parcelable {
	      
          /**
           * Starts false and changes only through setReadType. It is not part of the parcel
           * layout, so an instance rebuilt by createFromParcel has it false again.
           */
          boolean isReadType = false;
          public void setReadType(boolean isRead) {
 			this.isReadType = isRead;
 		  }
 		  public boolean getReadeType() {
 			return isReadType;
 		  }	      
	      /**
	       * Package-private so Sub_Model fills these fields straight from JSON.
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
			 * Returns the same CREATOR instance that the Parcelable machinery looks up by field
			 * name.
			 */
			public static Parcelable.Creator<SubNew> getCreator() {
						return CREATOR;
					}

					/**
					 * Reads back in the exact order writeToParcel writes; a field added on one
					 * side only shifts every later read onto the wrong value.
					 */
					public static final Parcelable.Creator<SubNew> CREATOR = new Parcelable.Creator<SubNew>() {

						// 实现从source中创建出类的实例的功能
						@Override
						public SubNew createFromParcel(Parcel source) {
							
							SubNew sub = new SubNew();
							sub.id = source.readInt(); 
							sub.type = source.readInt(); 
							sub.uid = source.readInt(); 
							sub.subCount = source.readInt(); 
							sub.createdAt = source.readInt(); 
							sub.lastUpdate = source.readInt(); 
							sub.magId = source.readInt(); 
							// Must have length 3 to match the written array, because
							// readBooleanArray rejects a length differing from the stored one.
							boolean[] booleans = new boolean[3];  
							source.readBooleanArray(booleans);  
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
						public SubNew[] newArray(int size) {
							return new SubNew[size];
						}
					};

					// 返回当前对象的内容描述
					@Override
					public int describeContents() {
						// Zero because no file descriptors are placed in the parcel.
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
						// Flags are packed as one array in subscribed, updated, mark order, which
						// the reader unpacks by index.
						dest.writeBooleanArray(new boolean[] {isSubscribed,isUpdated, isMark});
						// Null strings are allowed here and come back as null in the same slot.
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
						// Entries with the same magId are equal even if their id differs; for
						// example, magId 12 with ids 3 and 4 compares equal. Otherwise the result
						// is reference identity.
						if(o != null) {
							SubNew sub = (SubNew) o;
							if(sub.magId == this.magId){
								return true;
							}
						}
						return super.equals(o);
					}
					
}
