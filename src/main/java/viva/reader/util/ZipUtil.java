/*
 * Extracts each entry of a zip stream below a target folder, creating folders as needed, and
 * closes the stream whether extraction ends normally or fails.
 */
package viva.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Unpacks the zip read from in into the folder outPath (created as needed).
	 */
	public static void UnZipFolder(FileInputStream in, String outPath) throws IOException {
		ZipInputStream zin = new ZipInputStream(in);
		File root = new File(outPath);
		// Canonical paths resolve ".." and links, so the check in the loop compares real
		// locations.
		String rootPath = root.getCanonicalPath();
		byte[] buffer = new byte[8192];
		ZipEntry entry;
		try {
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(root, entry.getName());
				String outCanonical = out.getCanonicalPath();
				// An entry such as "../x" resolves outside rootPath and ends the whole extraction
				// with IOException; files written before it stay.
				if (!outCanonical.equals(rootPath) && !outCanonical.startsWith(rootPath + File.separator)) {
					throw new IOException("Zip entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are made here because a file entry need not follow an entry for
				// its folder.
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				int n;
				while ((n = zin.read(buffer)) != -1) {
					fos.write(buffer, 0, n);
				}
				fos.close();
			}
		} finally {
			zin.close();
		}
	}
}
