/*
 * Abstract base for a magazine source. It holds a required workspace directory, a VMagReader and
 * screen DisplayInfo. Subclasses supply page counts, reading of catalog and content pages into
 * file paths, cached-path lookups and article queries. PageMapping and TaskThread rely on these
 * methods.
 */
package viva.reader.magazine;

import java.io.File;
import java.io.Serializable;

import viva.reader.magazine.oldmag.VMagReader;
import viva.reader.util.Log;

public abstract class Zine {
	
	private static final String TAG = Zine.class.getSimpleName();
 
	protected DisplayInfo mDisplayInfo;
	protected File mWorkSpace;
	protected VMagReader mReader;

	public Zine(VMagReader reader, File workspace, DisplayInfo displayInfo){
		// Only the workspace is checked, because it is logged and returned; reader and displayInfo
		// are stored even when null.
		if (workspace == null) {
			throw new NullPointerException("workspace == null");
		}

		mReader = reader;
		mWorkSpace = workspace;
		mDisplayInfo = displayInfo;
		Log.d(TAG, "工作目录" + ":" + workspace.getAbsolutePath());
	}	

	/** 解析初始化 */
	abstract public void onInit() throws ZineException;

	/** 检测目录页目录(文章列表用) */
	abstract public boolean getCatalogPagesName();

	/** 读取目录页面内容 */
	abstract public String readCatalog(int index) throws ZineException;

	/** 读取目录页面缓存文件 */
	abstract public String getCachedCatalogPath(int index);

	/** 读取页面内容 */
	abstract public String readPage(int index) throws ZineException;

	/** 读取页面逻辑 */
	abstract public String readPage(String filePath) throws ZineException;

	/** 读取指定内容页的页码 */
	abstract public int getPageIndex(String filePath);

	/** 读取页面缓存文件 */
	abstract public String getCachedPagePath(int index);

	/** 获取文章ID */
	abstract public String getArticleId(int index);

	/** 获取文章在ID中的(相当于全书)序号排序 */
	abstract public int getPageIndexInArticle(String articleId, int index);

	/** 获取指定文章的起始页码 */
	abstract public int getArticleFirstPageNum(String articleId);

	/** 获取杂志名称 */
	abstract public String getMagName();

	/** 获取杂志页面数量 */
	abstract public int getPageCount();

	/** 获取目录页面数量 */
	abstract public int getCatalogCount();

	/** 获取页面内第一张图片 HTML src=file:// */
	abstract public String getFirstImgFromPage(int index);
	
	public File getWorkSpace(){
		return mWorkSpace;
	}

	/**
	 * Serializable, so it can travel in a Bundle or an Intent extra.
	 */
	public static class DisplayInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public int density;

		/**
		 * @see android.util.DisplayMetrics#widthPixels
		 */
		public int widthPixels;
	}
}
