/*
 * Lists a folder's entries as absolute paths, oldest last-modified time first. Sorting uses a
 * comparator on File.lastModified.
 */
package viva.reader.magazine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileLastModifiedSort {
	
	/**
	 * Returns null when listFiles gives null, as it does for a missing path or a plain file. An
	 * empty folder gives an empty list.
	 */
	public static ArrayList<String> sort(String folderPath) {
		ArrayList<String> list = null;
		File folder = new File(folderPath);
		File fs[] = folder.listFiles();
		if (fs == null) {
			return null;
		}
		Arrays.sort(fs, new LastModifiedFileComparator());
		list = new ArrayList<String>();
		for (int i = 0; i < fs.length; i++) {
			list.add(fs[i].getAbsolutePath());
		}
		return list;
	}

	public static class LastModifiedFileComparator implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			// The long difference is reduced to -1, 0 or 1 instead of being cast to int, which
			// keeps its sign. For example, a difference of 4294967296 ms would cast to 0.
			long lastModifiedTimeDiff = file1.lastModified() - file2.lastModified();
			if (lastModifiedTimeDiff < 0) {
				return -1;
			} else if (lastModifiedTimeDiff > 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
