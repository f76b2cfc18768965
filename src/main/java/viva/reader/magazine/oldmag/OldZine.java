/*
 * Parses an old-format package through mReader and renders its pages as HTML in the workspace.
 * onInit reads the header and index into mIndex, loads ZineInfo from the META entry, then walks
 * next-page tags from the first page to fill mPages and the parallel mPageTags in reading order;
 * it must run before the read methods, which use mInfo and mPages. readPage and readCatalog write
 * a file once and return the existing file on later calls, and they are synchronized so two
 * callers never build the same file at once. The directory entries tie article ids to page ranges
 * for the article lookups.
 */
package viva.reader.magazine.oldmag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import viva.reader.magazine.Zine;
import viva.reader.magazine.ZineException;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;

/**
 * The old magazine format (.vmag). A package starts with "VMAG", a 4-byte entry count and the index: per entry
 * a 2-byte tag, a 2-byte type, a 4-byte offset and a 4-byte length (numbers little-endian). The entry tagged
 * ZineInfo.META holds the magazine's parameters (name, date, directory, first page); each page is an entry of
 * parameters (ZinePage) that names its previous, own and next page tags, its background and its hot spots.
 * Pages are written to the workspace as HTML files page_N.html with their images.
 */
public class OldZine extends Zine {
	private static final String TAG = OldZine.class.getSimpleName();
	private static final String PAGE_PREFIX = "page_";

	@SuppressWarnings("rawtypes")
	private HashMap mIndex = new HashMap();
	private ZineInfo mInfo;
	private ArrayList<ZinePage> mPages = new ArrayList<ZinePage>();
	/**
	 * Holds the tag of the page at the same position in mPages; it maps hot-spot targets to page
	 * indexes and stops the walk at a tag seen before.
	 */
	private ArrayList<Integer> mPageTags = new ArrayList<Integer>();

	public OldZine(VMagReader reader, File workspace, DisplayInfo displayInfo) {
		super(reader, workspace, displayInfo);
	}

	/**
	 * Little-endian; & 0xff stops sign extension, so {0x34, 0x12} gives 0x1234.
	 */
	public static int getInt2(byte[] b) {
		return (b[0] & 0xff) | ((b[1] & 0xff) << 8);
	}

	/**
	 * The top byte shifted by 24 makes values of 2^31 and up negative.
	 */
	public static int getInt4(byte[] b) {
		return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
	}

	public VMagReader getVmagReader() {
		return mReader;
	}

	@SuppressWarnings("rawtypes")
	public HashMap getInedx() {
		return mIndex;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onInit() throws ZineException {
		byte[] head = mReader.getBytes(0, 8);
		if (head == null || !"VMAG".equals(new String(head, 0, 4))) {
			throw new ZineException("vmag包错误");
		}
		int count = getInt4(new byte[] { head[4], head[5], head[6], head[7] });
		// count entries of 12 bytes each follow the 8-byte header.
		byte[] entries = mReader.getBytes(8, count * 12);
		if (entries == null) {
			throw new ZineException("读取索引失败");
		}
		byte[] u2 = new byte[2];
		byte[] u4 = new byte[4];
		for (int i = 0; i < count; i++) {
			int[] index = new int[4];
			System.arraycopy(entries, i * 12, u2, 0, 2);
			index[0] = getInt2(u2);
			System.arraycopy(entries, i * 12 + 2, u2, 0, 2);
			index[1] = getInt2(u2);
			System.arraycopy(entries, i * 12 + 4, u4, 0, 4);
			index[2] = getInt4(u4);
			System.arraycopy(entries, i * 12 + 8, u4, 0, 4);
			index[3] = getInt4(u4);
			mIndex.put(index[0], index);
		}
		int[] meta = (int[]) mIndex.get(ZineInfo.META);
		if (meta == null) {
			throw new ZineException("vmag包错误，未找到meta");
		}
		mInfo = new ZineInfo();
		mInfo.setIndex(meta);
		if (!mInfo.readParameters(this) || mInfo.getFirstPage() == null) {
			throw new ZineException("读取杂志信息失败");
		}
		ZinePage page = mInfo.getFirstPage();
		int tag = ZineInfo.FIRSTPAGE;
		// Stops when a tag repeats, so a cycle of next links ends, or when the next tag is 0 or
		// absent from the index.
		while (page != null && !mPageTags.contains(tag)) {
			if (!page.readParameters(this)) {
				throw new ZineException("读取页面" + tag + "出错");
			}
			mPages.add(page);
			mPageTags.add(tag);
			// With fewer than three named pages there is no next tag, and 0 ends the walk.
			tag = page.mPages.size() > 2 ? page.getNextPage() : 0;
			int[] next = (int[]) mIndex.get(tag);
			page = null;
			if (tag > 0 && next != null) {
				page = new ZinePage();
				page.setIndex(next);
			}
		}
	}

	@Override
	public boolean getCatalogPagesName() {
		return mInfo != null && mInfo.getDirectory() != null && !mInfo.getDirectory().isEmpty();
	}

	@Override
	public synchronized String readCatalog(int index) throws ZineException {
		File file = new File(mWorkSpace, "catalog_" + index + ".html");
		// An existing catalog file is returned as is; titles are escaped and each link goes to the
		// article's first page, counted from 0.
		if (!file.exists()) {
			StringBuilder html = new StringBuilder("<ul>");
			for (String[] entry : mInfo.getDirectory()) {
				int first = getArticleFirstPageNum(entry[0]);
				html.append("<li><a href=\"javascript:Android.actionForwardPage('").append(PAGE_PREFIX).append(first)
						.append(".html')\">").append(TextUtils.htmlEncode(entry[1])).append("</a></li>");
			}
			write(file, page(mInfo.getName(), html.append("</ul>").toString()));
		}
		return file.getAbsolutePath();
	}

	@Override
	public String getCachedCatalogPath(int index) {
		File file = new File(mWorkSpace, "catalog_" + index + ".html");
		return file.exists() ? file.getAbsolutePath() : null;
	}

	@Override
	public synchronized String readPage(int index) throws ZineException {
		// index is the position in mPages, counted from 0.
		if (index < 0 || index >= mPages.size()) {
			throw new ZineException("read page " + index + " error");
		}
		File file = new File(mWorkSpace, PAGE_PREFIX + index + ".html");
		// Pages already rendered are not rebuilt; removing the workspace file forces a new render.
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		ZinePage page = mPages.get(index);
		StringBuilder body = new StringBuilder("<div style=\"position:relative\">");
		int width = 0, height = 0;
		ZineObjectSimple background = page.getBackground();
		if (background instanceof ZineImage) {
			File image = new File(mWorkSpace, "images/" + PAGE_PREFIX + index + "_1.png");
			image.getParentFile().mkdirs();
			((ZineImage) background).toFile(mReader, image);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bounds are decoded, giving the pixel size needed to turn hot-spot
			// coordinates into percentages.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(image.getAbsolutePath(), options);
			width = options.outWidth;
			height = options.outHeight;
			body.append("<img style=\"width:100%\" src=\"images/").append(image.getName()).append("\">");
		}
		page.readZineFocusResource(mReader);
		for (ZineFocus focus : page.getFocusList()) {
			String href = null;
			// A jump to a loaded page tag becomes a link to that page's position; otherwise the
			// external link is used if there is one.
			if (focus.skipTo >= 0 && mPageTags.contains(focus.skipTo)) {
				href = "javascript:Android.actionForwardPage('" + PAGE_PREFIX + mPageTags.indexOf(focus.skipTo) + ".html')";
			} else if (!TextUtils.isEmpty(focus.link)) {
				href = focus.link;
			}
			// Without a background image size no percentages can be computed, so such pages get no
			// hot spots.
			if (href == null || width <= 0 || height <= 0) {
				continue;
			}
			// x1 100 and x2 300 on an 800-pixel-wide image give left 12.5% and width 25%.
			body.append("<a style=\"position:absolute;display:block;left:").append(100f * focus.x1 / width).append("%;top:")
					.append(100f * focus.y1 / height).append("%;width:").append(100f * (focus.x2 - focus.x1) / width)
					.append("%;height:").append(100f * (focus.y2 - focus.y1) / height).append("%\" href=\"")
					.append(TextUtils.htmlEncode(href)).append("\"></a>");
		}
		write(file, page(mInfo.getName(), body.append("</div>").toString()));
		return file.getAbsolutePath();
	}

	@Override
	public String readPage(String filePath) throws ZineException {
		return readPage(getPageIndex(filePath));
	}

	@Override
	public int getPageIndex(String filePath) {
		if (filePath == null) {
			return -1;
		}
		String name = new File(filePath).getName();
		if (!name.startsWith(PAGE_PREFIX) || !name.endsWith(".html")) {
			return -1;
		}
		try {
			// page_12.html gives 12, with 5 being the length of ".html"; any other name gives -1,
			// which readPage(String) turns into a ZineException.
			return Integer.parseInt(name.substring(PAGE_PREFIX.length(), name.length() - 5));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public String getCachedPagePath(int index) {
		File file = new File(mWorkSpace, PAGE_PREFIX + index + ".html");
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/** Directory entry {article id, title, first page (from 1), page count} that holds the page. */
	private String[] entryOf(int index) {
		if (!getCatalogPagesName()) {
			return null;
		}
		for (String[] entry : mInfo.getDirectory()) {
			try {
				// entry[2] counts pages from 1 and entry[3] is the page count: first "5" and count
				// "3" cover indexes 4 to 6. A malformed entry is logged and skipped.
				int first = Integer.parseInt(entry[2]) - 1;
				if (index >= first && index < first + Integer.parseInt(entry[3])) {
					return entry;
				}
			} catch (NumberFormatException e) {
				Log.w(TAG, e.getMessage());
			}
		}
		return null;
	}

	@Override
	public String getArticleId(int index) {
		String[] entry = entryOf(index);
		return entry == null ? null : entry[0];
	}

	@Override
	public int getPageIndexInArticle(String articleId, int index) {
		// Index 6 in an article starting at index 4 gives 2.
		return index - getArticleFirstPageNum(articleId);
	}

	@Override
	public int getArticleFirstPageNum(String articleId) {
		if (getCatalogPagesName()) {
			for (String[] entry : mInfo.getDirectory()) {
				if (entry[0].equals(articleId)) {
					return Integer.parseInt(entry[2]) - 1;
				}
			}
		}
		return -1;
	}

	@Override
	public String getMagName() {
		return mInfo == null ? null : mInfo.getName();
	}

	@Override
	public int getPageCount() {
		return mPages.size();
	}

	@Override
	public int getCatalogCount() {
		// One catalog when the directory has entries, none otherwise.
		return getCatalogPagesName() ? 1 : 0;
	}

	@Override
	public String getFirstImgFromPage(int index) {
		// Exists only after readPage has rendered that page with an image background.
		File image = new File(mWorkSpace, "images/" + PAGE_PREFIX + index + "_1.png");
		return image.exists() ? image.getAbsolutePath() : null;
	}

	private static String page(String title, String body) {
		// The title is escaped; the body goes in unchanged, since callers already escape the text
		// they insert.
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + TextUtils.htmlEncode(title == null ? "" : title)
				+ "</title></head><body style=\"margin:0\">" + body + "</body></html>";
	}

	private static void write(File file, String text) throws ZineException {
		try {
			byte[] bytes = text.getBytes("UTF-8");
			// Missing directories are created first; an IOException comes back as a ZineException
			// with its message.
			file.getParentFile().mkdirs();
			FileUtil.saveFile(file, bytes, 0, bytes.length);
		} catch (IOException e) {
			throw new ZineException(e.getMessage());
		}
	}
}
