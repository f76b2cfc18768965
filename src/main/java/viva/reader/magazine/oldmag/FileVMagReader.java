/*
 * Reads a byte range from a file on disk, opening a new stream for each request so that no handle
 * stays open between calls.
 */
package viva.reader.magazine.oldmag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import viva.reader.util.BytesUtil;
import viva.reader.util.Log;

public class FileVMagReader implements VMagReader{
	private static final String TAG = FileVMagReader.class.getSimpleName();
	private File file;
	
	public FileVMagReader(File file) {
		if(file == null) throw new NullPointerException("file == null");
		this.file = file;
	}

	@Override
	public byte[] getBytes(int offset, int length) {
		byte[] bytes = null;
		// An invalid offset or length, a missing file or a read error each give null; I/O errors
		// are only logged.
		if (offset >= 0 && length > 0) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				bytes = BytesUtil.readBytes(fis, offset, length);
			} catch (FileNotFoundException e) {
				Log.w(TAG, e.getMessage());
			} catch (IOException e) {
				Log.w(TAG, e.getMessage());
			} finally {
				// The stream is closed on every path, and a close failure is only logged.
				if (fis != null) {
					try { 
						fis.close();
					} catch (IOException e) {
						Log.w(TAG, e.getMessage());
					}
				}
			}
		}
		return bytes;
	}
	
}
