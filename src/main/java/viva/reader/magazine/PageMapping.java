/*
 * Maps a gallery position to a page type and an index within that type. init builds an ordered
 * node list: catalog pages first, then magazine pages, the first marked as cover and the last as
 * back cover. At most one insert-ad node is spliced in at the page given by the first AdModel
 * entry's mag_page. Lookups by position read this list and clamp positions past its end to the
 * last node. mapPositionByPageNum converts a 1-based magazine page number into a position.
 */
package viva.reader.magazine;

import com.solnorix.model.AdData;

import java.util.ArrayList;

import viva.reader.meta.AdModel;

public class PageMapping {

	public static final int TYPE_CATALOG = 1;
	public static final int TYPE_ARTICLE = 2;
	public static final int TYPE_COVER = 3;
	public static final int TYPE_BACKCOVER = 4;
	public static final int TYPE_INSERT_PAGE_AD = 7; //插页广告

	/**
	 * type is one of the TYPE_ constants. index counts within its kind: the catalog index, the
	 * page index, or 0 for the ad node.
	 */
	class PositionNode {
		int type;
		int index;

		PositionNode(int type, int index) {
			this.type = type;
			this.index = index;
		}
	}

	private int mCatalogCount;
	private int mPageCount;
	private int mInsertPageAdCount;//插页广告个数
	private ArrayList<PositionNode> mPositionNodes;
	private AdModel mAdModel;
	
	/**
	 * Passing a null AdModel means no ad node is ever added.
	 */
	public PageMapping(Zine zine) {
		this(zine, null);
	}

	/**
	 * mAdModel stays null here, so init adds no ad node, and neither getItemCount nor
	 * mapPositionByPageNum counts one.
	 */
	public PageMapping(Zine zine, int insertPageCount) {
		mCatalogCount = 0;
		mPageCount = 0;
		mInsertPageAdCount = 0;
		if (zine != null) {
			mCatalogCount = zine.getCatalogCount();
			mPageCount = zine.getPageCount();
			mInsertPageAdCount = insertPageCount; 
		}
		init(zine);
	}
	public PageMapping(Zine zine,AdModel adModel) {
		mCatalogCount = 0;
		mPageCount = 0;
		mInsertPageAdCount = 0;
		mAdModel = adModel;
		if (zine != null) {
			mCatalogCount = zine.getCatalogCount();
			mPageCount = zine.getPageCount();
		}
		// The count is the list size, but init and mapPositionByPageNum read only entry 0.
		if (mAdModel != null && mAdModel.insertPageAdList != null) {
			mInsertPageAdCount = mAdModel.insertPageAdList.size();
		}
		init(zine);
	}

	public int getMagPageCount (){
		return mPageCount;
	}
	private void init(Zine zine) {
		mPositionNodes = new ArrayList<PositionNode>();
		for (int i = 0; i < mCatalogCount; i++) {
			PositionNode node = new PositionNode(TYPE_CATALOG, i);
			mPositionNodes.add(node);
		}
		for (int i = 0; i < mPageCount; i++) {
			int type = TYPE_ARTICLE;

			if (i == 0) {// 第一页
				type = TYPE_COVER;
			}
			// This check runs after the cover check, so a one-page magazine gets a single
			// back-cover node.
			if (i == mPageCount - 1) {// 封底
				type = TYPE_BACKCOVER;
			}

			PositionNode node = new PositionNode(type, i);
			mPositionNodes.add(node);
		}
		
		if(mInsertPageAdCount > 0 && mAdModel != null){ //有插页广告
			AdData insertPageAd = mAdModel.insertPageAdList.get(0);
			
				// The slot is mag_page - 1 + mCatalogCount. With 2 catalog pages and mag_page 3 it
				// is 4, so the ad takes position 4 and page index 2 moves to 5. A slot equal to
				// the size appends; a larger one adds nothing.
				insertPagePosition = insertPagePosition + insertPageAd.mag_page - 1;
				insertPagePosition = insertPagePosition + mCatalogCount;
				PositionNode node = new PositionNode(TYPE_INSERT_PAGE_AD, 0);
				if(insertPagePosition <= mPositionNodes.size()){
					mPositionNodes.add(insertPagePosition, node);
				}
			
		}//end if 有插页广告
		
	}

	/**
	 * Kept as a field so getItemCount can test the computed slot. Its initializer runs before the
	 * constructor body, so it is 0 when init starts.
	 */
	int insertPagePosition = 0;

	/**
	 * An empty list gives 0, which matches no type. A position past the end returns the last
	 * node's type, and a negative position makes get throw.
	 */
	public int getPageType(int position) {
		if (!mPositionNodes.isEmpty()) {
			if (position >= mPositionNodes.size()) {
				PositionNode node = mPositionNodes.get(mPositionNodes.size() - 1);
				return node.type;
			} else {
				PositionNode node = mPositionNodes.get(position);
				return node.type;
			}
		}
		return 0;
	}

	public int getItemCount() {
		// Adds one for the ad page when an AdModel is present and the computed slot is not past
		// the end of the current node list.
		if (mInsertPageAdCount > 0 && mAdModel != null && insertPagePosition <= mPositionNodes.size()) { //添加广告页数量
			return mCatalogCount + mPageCount + 1;
		} else {
			return mCatalogCount + mPageCount;
		}
	}

	/**
	 * Clamps like getPageType but has no empty check, so with no nodes get(-1) throws.
	 */
	public int getPageIndexFromPosition(int position) {
		if (position >= mPositionNodes.size()) {
			PositionNode node = mPositionNodes.get(mPositionNodes.size() - 1);
			return node.index;
		} else {
			PositionNode node = mPositionNodes.get(position);
			return node.index;
		}
	}

	/**
	 * Any failed lookup is printed and yields 0, the same index the ad node itself carries.
	 */
	public int getInsertPageAdIndexFromPosition(int position) {
		int index = 0;
		try {
			PositionNode node = mPositionNodes.get(position);
			index = node.index;
		} catch (Exception e) {
			e.printStackTrace();
			index = 0;
		}
		return index;
	}

	public int getCatalogIndex() {
		return 0;
	}

	public boolean isAdPage(int position) {
		return getPageType(position) == TYPE_INSERT_PAGE_AD;
	}

	/*
	 * 根据指定的杂志页码转换为GalleryView中的position
	 * @param pagenum 指定的杂志页码 从1开始
	 * 
	 * 现支持规则：指定页码带目录！
	 */
	public int mapPositionByPageNum (int pagenum){
		// Example: with 2 catalog pages, pagenum 5 gives position 6. If the ad's mag_page is 3,
		// the ad sits before page 5, so the result is 7. A pagenum above mPageCount is clamped to
		// the last page.
		int position = 0;

		//杂志页码为0及以下的时候，从目录开始
		if (pagenum <= 0) return position;
		if (pagenum > mPageCount)pagenum = mPageCount;

		position = pagenum-1+mCatalogCount;	

		//根据广告页加号！注意需要小于pagenum！
		if (mInsertPageAdCount>0 && mAdModel != null){
			AdData insertPageAd = mAdModel.insertPageAdList.get(0);
			if (insertPageAd.mag_page <= pagenum ) {
				position++;
			}
		}
		
		return position;
	}
}
