/*
 * Creates a file together with any missing parent folders and writes a byte array into it, logging
 * I/O failures instead of throwing them.
 */
package viva.reader.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static void createNewFileAndParentDir(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	public static void writeBytesToFile(File file, byte[] data) {
		FileOutputStream fos = null;
		try {
			createNewFileAndParentDir(file);
			// Opening without append replaces whatever the file held before.
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (IOException e) {
			Log.w("FileUtils", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
