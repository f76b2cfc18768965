/*
 * Reads a two-byte target page once and caches it in mSkipTo, where -1 means not yet read.
 */
package viva.reader.magazine.oldmag;

public class ZineSkip extends ZineObjectSimple {
	int mSkipTo = -1;
	
	public int getSkipPage(VMagReader mReader)
	{
		if(mSkipTo == -1) {
			if(mData==null)
				this.readData(mReader);
			mSkipTo = OldZine.getInt2(mData);
			mData = null;
		}
		return mSkipTo;
	}
	
	public int getSkipPage()
	{
		return mSkipTo;
	}

}
