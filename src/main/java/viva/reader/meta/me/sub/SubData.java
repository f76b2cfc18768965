/*
 * Describes one group of subscriptions (id, seq, child count and name) and parcels those four
 * fields in a fixed order. SubDataAll and SubDataNew extend it with their lists.
 */
package viva.reader.meta.me.sub;

import android.os.Parcel;
import android.os.Parcelable;

public class SubData implements Parcelable {
	      int id ;
	      int seq ;
	      int childrenCount;
		  String name ;


	public static final Parcelable.Creator<SubData> CREATOR = new Parcelable.Creator<SubData>() {

		// 实现从source中创建出类的实例的功能
		@Override
		public SubData createFromParcel(Parcel source) {
			
			SubData sub = new SubData();
			sub.id = source.readInt(); 
			sub.seq = source.readInt(); 
			sub.childrenCount = source.readInt(); 
			sub.name = source.readString(); 
			return sub;
		}

		@Override
		public SubData[] newArray(int size) {
			return new SubData[size];
		}
	};

	// 返回当前对象的内容描述
	@Override
	public int describeContents() {
		return 0;
	}

	// 将当前对象写入序列化结构中，其中flags标识有两个值：0或PARCELABLE_WRITE_RETURN_VALUE
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Subclasses inherit this unchanged, so their lists are not written, and CREATOR always
		// builds a plain SubData.
		dest.writeInt(id);
		dest.writeInt(seq);
		dest.writeInt(childrenCount);
		dest.writeString(name);
	
	}

}
