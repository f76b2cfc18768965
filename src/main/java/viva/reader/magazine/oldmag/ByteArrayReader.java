/*
 * Serves byte ranges from an in-memory array, so a Container can parse a nested package already
 * loaded into memory.
 */
package viva.reader.magazine.oldmag;

public class ByteArrayReader implements VMagReader {
	private byte[] mData;
	
	public ByteArrayReader(byte[] data) {
		if(data == null) throw new NullPointerException("data == null");
		mData = data;
	}

	@Override
	public byte[] getBytes(int offset, int length) {
		byte[] bytes = null;
		// An out-of-range or non-positive request returns null rather than throwing.
		if (offset >= 0 && length > 0 && offset + length <= mData.length) {
			bytes = new byte[length];
			System.arraycopy(mData, offset, bytes, 0, length);
		}
		return bytes;
	}

}
