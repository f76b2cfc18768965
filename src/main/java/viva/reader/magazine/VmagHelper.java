/*
 * Static helpers for magazine page files. replaceHTML swaps a marked block in a page template for
 * a viewport meta tag scaled from a 480-pixel template width. getFilterArticleImages lists the
 * image files beside an article, excluding names starting with ym or yj. The copy methods write
 * bundled CSS and script resources from the classpath into a magazine directory.
 */
package viva.reader.magazine;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import viva.reader.util.FileUtil;
import viva.reader.util.Log;

public class VmagHelper {

	private static final String TAG = VmagHelper.class.getSimpleName();
	public static final String FLAG_YM = "ym";
	public static final String FLAG_YJ = "yj";
	public static final float TEMPLATE_WIDTH = 480f;

	/** 替换页面模版HTML宽高 */
	public static String replaceHTML(String html, final int virtualWidth)
			throws ZineException {
		if (html == null) {
			throw new NullPointerException("html string == null");
		}
		// Example: a virtualWidth of 720 gives scale 1.5, and 360 gives 0.75.
		float scale = virtualWidth / TEMPLATE_WIDTH;
		String remark = "<!--never delete-->";
		int index1 = html.indexOf(remark);
		// The second marker is searched for after the first, and both must exist.
		int index2 = html.indexOf(remark, index1 + 1);
		if (index1 == -1 || index2 == -1) {
			throw new ZineException(remark + " tag is not found");
		}
		// Spans from the start of the first marker to the end of the second, so both markers and
		// the text between them are replaced.
		String oldStr = html.substring(index1, remark.length() + index2);
		String newStr = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi,initial-scale=" + scale + "\"/>";
		// oldStr is quoted so that replaceFirst matches the marked block as literal text.
		return html.replaceFirst(Pattern.quote(oldStr), newStr);
	}

	/** 获取文章图片位置 */
	public static String[] getFilterArticleImages(String articleFilePath) {
		if (articleFilePath == null)
			return null;
		// The images are looked up in the article file's directory; a path without a separator
		// gives null.
		int index = articleFilePath.lastIndexOf(File.separator);
		if (index == -1)
			return null;
		String directoryPath = articleFilePath.substring(0, index);
		File dir = new File(directoryPath);
		if (!dir.exists() || !dir.isDirectory())
			return null;
		String[] imgs = dir.list(new CustomFilter());
		if (imgs == null)
			return null;
		for (int i = 0; i < imgs.length; i++) {
			// Names from dir.list are made into full paths in place. Their order is whatever
			// File.list returns.
			imgs[i] = directoryPath + File.separator + imgs[i];
		}
		return imgs;
	}

	static class CustomFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			// Extensions are matched as written, so a name ending in .JPG is rejected, while the
			// ym/yj prefix test ignores case.
			return (filename.endsWith(".jpg") || filename.endsWith(".png")
					|| filename.endsWith(".bmp") || filename.endsWith(".webp")) && isContentImage(filename);
		}
	}

	/** 文章插图 */
	private static boolean isContentImage(String filename) {
		if (filename != null) {
			// Example: YM01.jpg is lowercased to ym01.jpg and excluded.
			filename = filename.toLowerCase(Locale.getDefault());
			return !(filename.startsWith(FLAG_YM) || filename
					.startsWith(FLAG_YJ));
		}
		return false;
	}

	private static void copyAssets(File dir, String path, String dist)
			throws ClassNotFoundException, IOException {
		// dist may contain a subdirectory, as in js/viva_X1_action.js. Any existing target is
		// deleted before writing.
		File distFile = new File(dir.getAbsoluteFile() + File.separator + dist);
		if (distFile.exists())
			distFile.delete();

		InputStream inputStream = null;
		try {
			// The resource path is absolute on the classpath. The stream is closed in finally
			// whether or not saving succeeds, and close errors are only printed.
			inputStream = VmagHelper.class.getResource(path).openStream();
			FileUtil.saveFile(inputStream, distFile);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 拷贝杂志X1样式文件 */
	public static boolean copyX1Assets(File dir) {
		new File(dir, "x1.css").delete();
		new File(dir, "x1.js").delete();
		// Returns false if either copy throws IOException or ClassNotFoundException. A failure on
		// the CSS file skips the script copy.
		boolean succ = true;
		try {
			copyAssets(dir, "/assets/css/x1.css", "x1.css");
			copyAssets(dir, "/assets/js/x1.js", "x1.js");
		} catch (ClassNotFoundException e) {
			succ = false;
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			succ = false;
			Log.d(TAG, e.getMessage());
		}
		return succ;
	}

	/** 拷贝杂志X1动作脚本 */
	public static boolean copyX2Assets(File dir) {
		boolean succ = true;
		try {
			// Writes the script into the js subdirectory of dir and returns false on the same
			// exceptions as copyX1Assets.
			copyAssets(dir, "/assets/js/viva_X1_action.js", "js/viva_X1_action.js");
		} catch (ClassNotFoundException e) {
			succ = false;
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			succ = false;
			Log.d(TAG, e.getMessage());
		}
		return succ;
	}

}
