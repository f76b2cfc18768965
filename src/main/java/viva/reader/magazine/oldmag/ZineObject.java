package viva.reader.magazine.oldmag;

/**
 * An object of an old-format (.vmag) package: one index entry {tag, type, offset, length} of OldZine and, once
 * read, its bytes.
 */
public abstract class ZineObject {
	int type;
	int offset;
	int length;
	byte[] mData;

	/**
	 * index is {tag, type, offset, length}. Slot 0, the tag, is not kept here.
	 */
	public void setIndex(int[] index) {
		type = index[1];
		offset = index[2];
		length = index[3];
	}
}
