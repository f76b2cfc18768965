/*
 * Leaf object whose bytes readData fetches once from the reader and caches in mData.
 */
package viva.reader.magazine.oldmag;

public class ZineObjectSimple extends ZineObject
{
	public static final String TAG =ZineObjectSimple.class.getSimpleName();

	void readData(VMagReader mReader)
	{
		if (mData == null)
			mData = mReader.getBytes(offset, length);
	}
}
