/*
 * Opens a vmag package through a VMagReader and, in onInit, reads the top-level container's header
 * and index, parses meta.xml into ordered page and catalog id lists, and extracts the first
 * type-1003 container's entries into the workspace. Pages are extracted lazily, one article at a
 * time: the part of a page id before "/" names an article, whose container is loaded into memory
 * and whose entries are written as workspace files. A "succ" file in the article directory then
 * marks it as done. Page extraction needs onInit to have run first, because mVmag is only set
 * there.
 */
package viva.reader.magazine.newmag;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import viva.reader.magazine.Zine;
import viva.reader.magazine.ZineException;
import viva.reader.magazine.oldmag.ByteArrayReader;
import viva.reader.magazine.oldmag.VMagReader;
import viva.reader.util.FileUtil;

public class NewZine extends Zine {
	private static final String TAG = NewZine.class.getSimpleName();
	
	/**
	 * Filled by readMeta; its ordered page and catalog id lists are what every page-number lookup
	 * indexes into.
	 */
	private Meta mMeta = new Meta();
	/**
	 * Top-level container read from offset 0 of mReader.
	 */
	private Container mVmag;
	
	public NewZine(VMagReader reader, File workspace, DisplayInfo displayInfo) {
		super(reader, workspace, displayInfo);
	}

	@Override
	public void onInit() throws ZineException{
		mVmag = new Container("vmag",0, mReader);
		try {
			mVmag.readHeader();
			// The header has to be read before the type can be checked; anything other than type
			// 1000 stops init before the index is read.
			if(mVmag.mType != 1000) throw new ZineException("vmag包错误，未找到vmag");
			mVmag.readIndexs();
			readMeta();
			readShare();
		} catch (IOException e) {
			e.printStackTrace();
			// Each of the three failure kinds is rethrown as a ZineException that carries only the
			// original message.
			throw new ZineException(e.getMessage());
		} catch (ParserException e) {
			e.printStackTrace();
			throw new ZineException(e.getMessage());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new ZineException(e.getMessage());
		}
	}
	
	private void readShare() throws IOException, ParserException {
		for(Container.Index index : mVmag.getIndexs()) {
			// only the first entry of type 1003 holds the shared resources
			if(index.type != 1003) continue;
			Container share = new Container(index.id, index.offset, mReader);
			share.readHeader();
			share.readIndexs();
			for(Container.Index i : share.getIndexs()) {
				share.readObjectInFile(i, resolveInWorkspace(i.id));
			}
			break;
		}
	}
	
	private void readMeta() throws IOException, ParserException, XmlPullParserException {
		// Scans every index without stopping, so each entry named meta.xml, in any letter case, is
		// passed to mMeta.parser.
		for(Container.Index index : mVmag.getIndexs()) {
			if(index.id.equalsIgnoreCase("meta.xml")) {
				byte [] data = mVmag.readObjectInBytes(index);
				mMeta.parser(data);
			}
		}
	}

	@Override
	public synchronized String readCatalog(int pageIndex) throws ZineException {
		// A pageIndex outside the catalog list throws IndexOutOfBoundsException from ArrayList.
		String id = mMeta.getCatalogPages().get(pageIndex);
		String path = mWorkSpace.getAbsolutePath() + File.separator + id;
		// Extraction runs only when the article's succ marker is missing; the path is returned
		// either way, even if no matching article was found.
		if (!isCached(id)) {
			readVMagPage(id);
		}
		return path;
	}

	@Override
	public synchronized String readPage(int pageIndex) throws ZineException {
		String id = mMeta.getPages().get(pageIndex);
		return readPage(id);
	}

	@Override
	public synchronized String readPage(String pageId) throws ZineException {
		// A null id is rejected here, before getArticleId would fail on it.
		if(pageId == null) throw new ZineException("read page "+pageId + "error");
		String path = mWorkSpace.getAbsolutePath() + File.separator + pageId;
		if (!isCached(pageId)) {
			readVMagPage(pageId);
		}
		return path;
	}

	@Override
	public int getPageIndex(String pageId) {
		ArrayList<String> pageList = mMeta.getPages();
		// Returns -1 when the id is not in the page list.
		return pageList.indexOf(pageId);
	}
	
	/**
	 * An article counts as cached only when workspace/articleID/succ exists, which mark writes
	 * after a full extraction.
	 */
	private boolean isCached(String pageId) {
		String articleID = getArticleId(pageId);
		File pdir = new File(mWorkSpace, articleID);
		if (pdir.exists()) {
			File succ = new File(pdir, "succ");
			return succ.exists();
		}
		return false;
	}
	
	private void readVMagPage(String pageId) throws ZineException {
		String articleID = getArticleId(pageId);
		for(Container.Index index : mVmag.getIndexs()) {
			if(index.id.equals(articleID)) {
				try {
					// The article's whole byte range is loaded into memory, so the nested
					// Container below reads from offset 0 of that buffer instead of the package.
					byte[] data = mReader.getBytes(index.offset, index.length);
					if(data == null) throw new ZineException("读取数据失败");
					ByteArrayReader reader = new ByteArrayReader(data);
					
					Container atricle = new Container(index.id, 0, reader);
					atricle.readHeader();
					atricle.readIndexs();
					
					for(Container.Index i : atricle.getIndexs()) {
						// entries at offsets 1 and 2 are not extracted
						if(i.offset == 1 || i.offset == 2) {
							continue;
						}
						
						// type 2006 entries are decoded as utf-8 text before saving
						if(i.type == 2006) {
							byte[] bytes = atricle.readObjectInBytes(i);
							if(bytes != null) {
								String link= new String(bytes,"utf-8");
								FileUtil.saveFile(resolveInWorkspace(i.id), link.getBytes(), 0, link.getBytes().length);
							}
						}else {
							atricle.readObjectInFile(i, resolveInWorkspace(i.id));
						}
						
					}
					// The marker is written only after every entry has been saved, so a failure
					// partway leaves no marker and the next read retries the article.
					mark(articleID);
				} catch (IOException e) {
					e.printStackTrace();
					throw new ZineException("读取页面"+pageId+"出错");
				} catch (ParserException e) {
					e.printStackTrace();
					throw new ZineException("读取页面"+pageId+"出错");
				}
				// Stops at the first index whose id matches; if none matches, nothing is extracted
				// and no error is raised.
				break;
			}
		}
	}
	
	/**
	 * Rejects any id whose canonical path falls outside the workspace, e.g. "../x" throws
	 * IOException instead of returning a File.
	 */
	private File resolveInWorkspace(String id) throws IOException {
		File target = new File(mWorkSpace, id);
		String basePath = mWorkSpace.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/ws2" from passing the prefix test for
		// base "/ws".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("invalid entry id " + id);
		}
		return target;
	}
	
	private void mark(String articleID) {
		File pdir = new File(mWorkSpace, articleID);
		// The marker is only created when extraction produced the article directory; a
		// createNewFile failure is only printed.
		if (pdir.exists()) {
			File succ = new File(pdir, "succ");
			try {
				succ.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getArticleId(String pageId) {
		// The pageId must contain "/", e.g. "a12/p1.html" gives "a12"; without one, indexOf
		// returns -1 and substring throws.
		int index = pageId.indexOf("/");
		return pageId.substring(0, index);		
	}

	@Override
	public int getPageCount() {
		// Returns -1 rather than 0 when meta has no page list.
		return mMeta.getPages() != null ? mMeta.getPages().size() : -1;
	}
	
	@Override
	public int getCatalogCount() {
		return mMeta.getCatalogPages() != null ? mMeta.getCatalogPages().size() : -1;
	}

	/**
	 * 根据页码，获取页面所在文章的ID
	 */
	@Override
	public String getArticleId(int pageNum) {
		String articleId = null;
		ArrayList<String> pages = mMeta.getPages();
		// Returns null when pageNum is past the end of the list.
		if (null != pages && pages.size() > pageNum) {
			String pageId = pages.get(pageNum);
			articleId = getArticleId(pageId);
		}
		return articleId;
	}

	/**
	 * 获取指定文章初始的首页页码
	 */
	@Override
	public int getArticleFirstPageNum(String articleId) {
		int pageNum = -1;
		for (int i = 0; i < mMeta.getPages().size(); i++) {
			String pageId = mMeta.getPages().get(i);
			if (null != pageId) {
				// Matches by prefix and keeps the earliest page; the result stays -1 if no page
				// matches.
				if (pageId.startsWith(articleId)) {
					pageNum = i;
					break;
				}
			}
		}
		return pageNum;
	}

	/**
	 * 根据页码与文章id，获取该页为该文章中的第几页
	 */
	@Override
	public int getPageIndexInArticle(String articleId, int pageNum) {
		// E.g. an article that starts on page 4 puts pageNum 6 at index 2; when the article is not
		// found, the result is pageNum + 1.
		return pageNum - getArticleFirstPageNum(articleId);
	}

	/**
	 * 获取某页的首图
	 */
	@Override
	public String getFirstImgFromPage(int pageIndex) {
		String articleId = getArticleId(pageIndex);
		String imgFolderPath = mWorkSpace.getAbsolutePath() + File.separator + articleId + "/images";
		File file = new File(imgFolderPath);
		FilenameFilter fileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Names beginning with "ym" or "yj" are never candidates.
				if (name.startsWith("ym") || name.startsWith("yj")){
					return false;
				}
				return true;
			}
		};
		int index;
		File[] fileArray = file.listFiles(fileFilter);
		if (null != fileArray) {
			for (File tempFile : fileArray) {
				String fileName = tempFile.getName();
				index = fileName.indexOf(".");
				// Names with no dot, or with a dot at the start, are skipped.
				if (index <= 0) {
					continue;
				}
				// E.g. "cover_1.jpg" has its dot at 7, "1" at 6 and "_" at 5, so it is returned;
				// "cover1.jpg" fails the underscore test. listFiles gives no fixed order, so which
				// of several matches comes back depends on the listing.
				if (fileName.substring(index - 1, index).equals("1")) {
					if (index > 1 && fileName.subSequence(index - 2, index - 1).equals("_")) {
						return imgFolderPath + "/" + fileName;
					}
				}
			}
		}
		return null;
	}

	@Override
	public String getMagName() {
		return mMeta.getMagName();
	}

	@Override
	public String getCachedCatalogPath(int pageIndex) {
		ArrayList<String> ids = mMeta.getCatalogPages();
		// A missing list or an index past the end throws NullPointerException; an uncached entry
		// gives null, and nothing is extracted here.
		if (ids == null || pageIndex >= ids.size()) {
			throw new NullPointerException("No catalog id in meta");
		}
		String catalogPath = null;
		String id = ids.get(pageIndex);
		if (isCached(id)) {
			catalogPath = mWorkSpace.getAbsolutePath() + File.separator + id;
		}
		return catalogPath;
	}

	@Override
	public String getCachedPagePath(int pageIndex) {
		ArrayList<String> pageIds = mMeta.getPages();
		// Same rules as getCachedCatalogPath, applied to the page list.
		if (pageIds == null || pageIndex >= pageIds.size()) {
			throw new NullPointerException("no page id in meta");
		}
		String pagePath = null;
		String id = pageIds.get(pageIndex);
		if (isCached(id)) {
			pagePath = mWorkSpace.getAbsolutePath() + File.separator + id;
		}
		return pagePath;
	}

	@Override
	public boolean getCatalogPagesName() {
		return mMeta.getCatalogPagesName();
	}
}
