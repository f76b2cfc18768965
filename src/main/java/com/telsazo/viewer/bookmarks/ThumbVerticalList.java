/*
 * Shows a vertical, scrollbar-free list of page thumbnails, either for a chapter or for a set of
 * bookmarked pages, and jumps the toolbar to a page when a row is tapped. A ChapterList must be
 * given through setThumbnail(ChapterList) before any reload, bookmark or chapter lookup, and all
 * of these index it by 1-based page numbers. The inner adapter builds each row from an image, a
 * caption and, on the current row, a selection box. It can also add a logo row after the pages.
 * Row tags hold the zero-based page to move to, or -1 for the logo row.
 */
package com.telsazo.viewer.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.theme.Toolbar;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.Size;
import com.telsazo.utils.makeaction.tag.Chapter;
import com.telsazo.utils.makeaction.tag.ChapterList;
import com.telsazo.utils.makeaction.tag.ChapterPage;
import com.telsazo.utils.makeaction.tag.TagUtils;

import java.util.ArrayList;

public class ThumbVerticalList extends ListView implements ThumbGroup {

	private static final String TAG = "ThumbVerticalList";
	/**
	 * Values returned by getType: the page list after a chapter reload, and the bookmark list
	 * after setBookmark.
	 */
	public static final int TYPE_PAGE_LIST = 1;
	public static final int TYPE_BOOKMARK_LIST = 2;
	
	private BoomarkListAdapter mBookAdapter;
	private String mThumbPath;
	private int mMax;
	/**
	 * Size of the first page's image, used to size this list and every thumbnail view; when it is
	 * null no sizing is done.
	 */
	private Size mImageSize;
	/**
	 * When true the adapter reports one extra row after the last thumbnail and draws the logo in
	 * it.
	 */
	private boolean mIsLogo = false;
	private int mType = TYPE_PAGE_LIST;

	ChapterList mChapterList;
	/**
	 * Chapter index shown by the last reload; its starting value -5 ensures that a first reload
	 * with a positive index or -1 rebuilds the rows.
	 */
	private int beforeChapterIndex = -5;
	private Toolbar mToolbar;
	
	public ThumbVerticalList(Context context, Toolbar toolbar) {
		super(context);
		mToolbar = toolbar;
		init();
	}
	
	private void init()
	{
		setCacheColorHint(Color.TRANSPARENT);
		setDivider(null);
		// With no divider drawable, this height only leaves a 5 pixel gap between rows.
		setDividerHeight(5);
		setOverScrollMode(OVER_SCROLL_NEVER);

		//스크롤바 제거
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		//스크롤바 제거 END
				
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The clicked view is the row's RelativeLayout, tagged in getView with page number
				// minus one, or -1 for the logo row, which is ignored.
				int pos = (Integer)view.getTag();
				if (pos >= 0) {
					mToolbar.movePage(pos);
					getContext().sendBroadcast(new Intent().setAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR"));
				}
			}
		});
	}
	
	/**
	 * Fills a new adapter with pages 1 to max of the current chapter list and sizes the list from
	 * the image at the path pattern formatted with 1.
	 */
	public void setThumbnail(String path, int max) {

		// 이미지 정보를 따로 획득하는 루틴
		mBookAdapter = new BoomarkListAdapter(getContext());
		mThumbPath = path;
		mMax = max;
		
		// Position i holds chapter page i + 1, because chapter pages are numbered from 1.
		for(int i = 0; i <= mMax - 1; i++)
			this.mBookAdapter.addThumb(mChapterList.getChapterPage(i + 1));
					
		setAdapter(this.mBookAdapter);
		
		// The pattern is formatted with 1, so the size comes from the first page's file.
		String samplePath = ViewerInfo.ROOT_FOLDER+"/"+String.format(this.mThumbPath,1)+ViewerInfo.FILE_TAIL;
		mImageSize = ImageDownloader.getImageSize(samplePath);
		if( mImageSize != null )
		{
			// Linear and relative parents get the image width plus 12 with margins; any other
			// params get exactly the image width, and the height always fills the parent.
			if( this.getLayoutParams() instanceof LinearLayout.LayoutParams)
				LayoutUtils.setLinearLayoutParams(this,mImageSize.Width + 12,ViewGroup.LayoutParams.FILL_PARENT, 10, 10, 10, 0, ViewGroup.LayoutParams.FILL_PARENT);
			else if( this.getLayoutParams() instanceof RelativeLayout.LayoutParams)
				LayoutUtils.setRelativeLayoutParams(this,mImageSize.Width + 12,ViewGroup.LayoutParams.FILL_PARENT, 10, 10, 10, 0, ViewGroup.LayoutParams.FILL_PARENT);
			else {
				// If there are no params yet, new ones are created so that the width can still be
				// applied.
				ViewGroup.LayoutParams params = this.getLayoutParams();
				if (params == null)
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
				params.width = mImageSize.Width;
				params.height = ViewGroup.LayoutParams.FILL_PARENT;
				this.setLayoutParams(params);
			}
		}
	}

	public void setThumbnailLogo(boolean isLogo){
		mIsLogo = isLogo;
	}
	
	/**
	 * Stores the chapter list and attaches an empty adapter; rows are filled only by a later
	 * ReloadThumbnail or setBookmark.
	 */
	public void setThumbnail(ChapterList chapterList)
	{
		mBookAdapter = new BoomarkListAdapter(getContext());
		mChapterList = chapterList;

		setAdapter(this.mBookAdapter);
		// Size sampling uses the first chapter page's image.
		String samplePath = TagUtils.getFullPath(chapterList.getChapterPage(1).mPath);
		mImageSize = ImageDownloader.getImageSize(samplePath);
		if( mImageSize != null )
		{
			if( this.getLayoutParams() instanceof LinearLayout.LayoutParams)
				LayoutUtils.setLinearLayoutParams(this,mImageSize.Width + 12,ViewGroup.LayoutParams.FILL_PARENT, 10, 10, 10, 0, ViewGroup.LayoutParams.FILL_PARENT);
			else if( this.getLayoutParams() instanceof RelativeLayout.LayoutParams)
				LayoutUtils.setRelativeLayoutParams(this,mImageSize.Width + 12,ViewGroup.LayoutParams.FILL_PARENT, 10, 10, 10, 0, ViewGroup.LayoutParams.FILL_PARENT);
			else {
				ViewGroup.LayoutParams params = this.getLayoutParams();
				if (params == null)
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
				params.width = mImageSize.Width;
				params.height = ViewGroup.LayoutParams.FILL_PARENT;
				this.setLayoutParams(params);
			}
		}
	}
	
	public int getType() {
		return this.mType;
	}

	public Chapter getCurrentChapter(int pageIndex)
	{
		// pageIndex is zero-based, so page index 0 looks up chapter page 1.
		int chapterIndex = mChapterList.getChapterPage((pageIndex+1)).mChapterIndex;
		return mChapterList.getChapter(chapterIndex);
	}
	
	/**
	 * Shows the thumbnails of the chapter containing the page, and rebuilds only when the resolved
	 * chapter index differs from the last one.
	 */
	public void ReloadThumbnail(int pageIndex)
	{
		int chapterIndex = mChapterList.getChapterPage((pageIndex+1)).mChapterIndex;
		Chapter chapter = mChapterList.getChapter(chapterIndex);
		if(chapter != null){
			// A negative mShowThumb replaces the chapter index; -1 then selects the every-page
			// branch below.
			if(chapter.mShowThumb < 0) {
				chapterIndex = chapter.mShowThumb;
			}
		}

		// If the index is neither positive nor -1, the rows are left as they were, but the type
		// and the last index are still updated.
		if (beforeChapterIndex != chapterIndex)
		{
			if(chapterIndex > 0)
			{
				this.mBookAdapter.clear();
				this.mBookAdapter.addThumb(mChapterList.getChapterInPages(chapterIndex));
			}
			else if(chapterIndex == -1)
			{
				this.mBookAdapter.clear();
				for(int i =0 ; i <= mChapterList.getChapterPagesCount()-1; i++)
					this.mBookAdapter.addThumb(mChapterList.getChapterInPages(chapterIndex));
			}

			this.mType = TYPE_PAGE_LIST;
			this.mBookAdapter.notifyDataSetChanged();
			beforeChapterIndex = chapterIndex;
		}
	}
	
	/**
	 * Replaces the rows with the pages built from the bookmarked page numbers and marks the list
	 * as a bookmark list.
	 */
	public void setBookmark(ArrayList<Long> pages)
	{
		this.mBookAdapter.clear();
		this.mBookAdapter.addThumb(mChapterList.getChapterInPages(pages));
		this.mBookAdapter.notifyDataSetChanged();

		this.mType = TYPE_BOOKMARK_LIST;
	}
	
	public ArrayList<ChapterPage> getThumbnailList()
	{
		// Returns the adapter's own list, not a copy.
		return mBookAdapter.mThumbsList;
	}
	
	public int getPage(int pos)
	{
		return ((ChapterPage)mBookAdapter.getItem(pos)).mPage;
	}
	
	/**
	 * The adapter draws the selection box on the row at this position.
	 */
	public void setCurrentPage(int position)
	{
		this.mBookAdapter.currentPage = position;
		this.mBookAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds rows in code and finds their children on reuse through the ids 0 (image), 1 (caption)
	 * and 2 (selection box).
	 */
	public class BoomarkListAdapter extends BaseAdapter {
		private static final String TAG = "BoomarkListAdapter";
		protected ArrayList<ChapterPage> mThumbsList = new ArrayList<ChapterPage>();
		public int currentPage = 0;
		
		public BoomarkListAdapter(Context context)
		{

		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout thumbMain;
			ImageView imageview;
			TextView text;
			ImageView selectImage = null;


			// A new row has no selection box; one is added only when the row is the current page.
			if (convertView == null) {

				thumbMain = new RelativeLayout(getContext());
				LinearLayout v = new LinearLayout(getContext());
				thumbMain.addView(v);
				LayoutUtils.setRelativeLayoutParams(v, LayoutParams.MATCH_PARENT, -2, -1);
				v.setOrientation(LinearLayout.VERTICAL);
				v.setGravity(Gravity.CENTER_HORIZONTAL);

				imageview = new ImageView(getContext());
				v.addView(imageview);
				imageview.setId(0);

				text = new TextView(getContext());
				v.addView(text);
				LayoutUtils.setLinearLayoutParams(text, LayoutParams.MATCH_PARENT, -2);
				text.setGravity(Gravity.CENTER);
				text.setTextColor(Color.WHITE);
				text.setTextSize(20);
				text.setId(1);

			} else {

				thumbMain = (RelativeLayout) convertView;
				imageview = (ImageView) convertView.findViewById(0);
				text = (TextView) convertView.findViewById(1);
				selectImage = (ImageView) convertView.findViewById(2);
			}

			// The 240x90 logo is scaled by the smaller of the two ratios so it fits the thumbnail
			// size; for example, a 120x180 thumbnail gives ratios 0.5 and 2, so the logo becomes
			// 120x45.
			if( mIsLogo && position == mThumbsList.size() && mImageSize != null )
			{
				float logoW = 240f;
				float logoH = 90f;
				float thumbW = mImageSize.Width;
				float thumbH = mImageSize.Height;

				float xScale = thumbW/logoW;
				float yScale = thumbH/logoH;
				float scale = 0;

				if( xScale < yScale )
					scale = xScale;
				else
					scale = yScale;

				int vWidth = (int)(logoW*scale);
				int vHeight = (int)(logoH*scale);
				LayoutUtils.setLinearLayoutParams(imageview,vWidth,vHeight,0, 25);
			}
			else
			{
				// The image is resized only when its measured size differs from the sampled size.
				if(mImageSize != null && (imageview.getWidth() != mImageSize.Width || imageview.getHeight() != mImageSize.Height))
				{
					LayoutUtils.setLinearLayoutParams(imageview,mImageSize.Width,mImageSize.Height,0, 5);
				}
			}


			// Reused rows may still carry a box from another position, so it is added or removed
			// on every bind.
			if(currentPage == position)
			{
				if(selectImage == null){
					selectImage = new ImageView(getContext());
					thumbMain.addView(selectImage);
					selectImage.setId(2);
					selectImage.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_thumbnail_box"));
					selectImage.setScaleType(ImageView.ScaleType.MATRIX);
					LayoutUtils.setRelativeLayoutParams(selectImage,92,92,0,0, RelativeLayout.ALIGN_PARENT_RIGHT);
				}
			}
			else
			{
				if(selectImage != null){
					thumbMain.removeView(selectImage);
				}
			}


			if(position < this.mThumbsList.size())
			{
				ChapterPage page = this.mThumbsList.get(position);
				// The tag is read by the click listener as the zero-based page to move to.
				thumbMain.setTag(page.mPage-1);

				if( page != null )
				{
					// The first row is captioned "Cover", and the others show their position
					// number.
					if( position == 0 )
						text.setText("Cover");
					else
						text.setText(String.valueOf(position));

					imageview.setTag(-1);
					ImageDownloader.download(TagUtils.getFullPath(page.mPath), imageview, 3, true);
				}
			}
			else if( mIsLogo && position == mThumbsList.size() )
			{
				// The logo row clears its caption and is tagged -1 so that a tap does nothing.
				text.setText("");
				thumbMain.setTag(-1);
				imageview.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_mslogo"));
			}

			return thumbMain;
		}

		@Override
		public int getCount() {
			// Adds one row for the logo when it is enabled.
			return this.mThumbsList != null ?( mIsLogo ? mThumbsList.size() + 1 : mThumbsList.size() ) : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.mThumbsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addThumb(ChapterPage thumb) {
			this.mThumbsList.add(thumb);
		}	
		
		/**
		 * Keeps the given list itself instead of copying it, so a later clear or addThumb acts on
		 * that same list.
		 */
		public void addThumb(ArrayList<ChapterPage> chapterList) {
			this.mThumbsList = chapterList;
		}
		
		public void clear()
		{
			this.mThumbsList.clear();
		}

	}
}
