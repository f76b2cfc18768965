/*
 * Base for objects whose parameters are a packed byte list: readParameters reads the object's byte
 * range through the reader, decodes each entry and passes it to the subclass's handlePara.
 */
package viva.reader.magazine.oldmag;

import viva.reader.magazine.ZineException;

public abstract class ZineObjectComplex extends ZineObject {
	public static final String TAG = ZineObjectComplex.class.getSimpleName();

	public boolean readParameters(OldZine mag) throws ZineException {
		boolean bResult = false;
		VMagReader mReader = mag.getVmagReader();

		try {
			byte[] para = mReader.getBytes(offset, length);
			if (para == null)
				throw new ZineException("read parameters fail");
			
			byte[] tmpU = new byte[2];
			int offset = 0; // continue pointer
			while (offset < para.length) // check whether continue
			{
				// Each entry is a flag byte and a two-byte type key; flag 2 adds a two-byte length
				// and that many payload bytes, so a 3-byte payload uses 1+2+2+3 = 8 bytes.
				byte persistent = para[offset++]; // parameter flag
				System.arraycopy(para, offset, tmpU, 0, 2);
				offset += 2;
				int iType = OldZine.getInt2(tmpU);
				byte[] data = null;
				if (persistent == 2) // parameter carries a length-prefixed payload
				{
					System.arraycopy(para, offset, tmpU, 0, 2);
					offset += 2;
					int len = OldZine.getInt2(tmpU);
					data = new byte[len];
					System.arraycopy(para, offset, data, 0, len);
					offset += len;
				}
				int[] index = (int[])mag.getInedx().get(iType);
				handlePara(mag, index, data);
			}
			bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return bResult;
	}

	abstract void handlePara(OldZine pDoc, int[] nIndex, byte[] uData);
}
