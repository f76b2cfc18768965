/*
 * Reads an image's raw bytes through the reader only when asked, then either decodes them into a
 * cached Bitmap or writes them to a file, dropping the bytes afterwards.
 */
package viva.reader.magazine.oldmag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.reader.util.Log;

public class ZineImage extends ZineObjectSimple
{
	public static final String TAG =ZineImage.class.getName();
	Bitmap mBitmap;
	
	public ZineImage()
	{
		
	}

	public Bitmap getBitmap(VMagReader mReader)
	{
		// Decoding runs only on the first call; later calls return the cached bitmap, and the raw
		// bytes are released to save memory.
		if(mBitmap==null) {
			this.readData(mReader);
			mBitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length);
			mData=null;
		}
		return mBitmap;
	}
	
	public void toFile(VMagReader mReader,File file) {
		readData(mReader);
		if(file!=null&&file.length()==0&&mData!=null)
		{
		 FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			fos.write(mData);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}
		}
		mData=null;
		System.gc();
	}

	public void clearData() {
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
