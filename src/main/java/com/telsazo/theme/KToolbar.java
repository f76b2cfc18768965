/*
 * Builds one themed magazine viewer screen: a page viewer, a top navigation bar and two drop-down
 * panels, one for page thumbnails and one for mail sharing. make() builds the pieces in order and
 * then hands off to the base class. The nested navigator class creates the bar's back button, the
 * title and three buttons. Scrap state is shared through the isCanScrap flag and mScrapBtn. The
 * page viewer's scrap check and the scrap button's click handler both set the flag and the button
 * image, so a page that is already scrapped cannot be scrapped again.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.theme.standard.ThemeBackButton;
import com.telsazo.theme.standard.ThemeDefaultNaviView;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.Chapter;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.viewer.bookmarks.ThumbVerticalList;
import com.telsazo.viewer.listener.OnActionScrapListener;

public class KToolbar extends ToolBarBase{
    private static final String TAG = "KToolbar";
    private boolean mIsTitleShow;
    private Button mScrapBtn;
    /**
     * The activity is passed straight to the base class; the title flag starts false until
     * setShowTitle is called.
     */
    public KToolbar(Activity viewer) {
        super(viewer);
    }
    @Override
    public void setShowTitle(boolean show){
        mIsTitleShow = show;
    }
    @Override
    public BroadcastReceiver getBroadcastReveiver(){
        return new BroadcastReceiver(){
            public void onReceive(Context context, Intent intent) {
                broadcastReceiver(intent);
            }
        };
    }
    @Override
    public void make() {
        // The margins come first because createPageViewer places the viewer at mViewerLeftMargin
        // and mViewerTopMargin.
        setPageViewerMargin();
        
        createPageViewer();
        
        createWebLayout();
        
        // The navigator must exist before the title is set, since mMainNavigator is assigned
        // inside createNavigatorLayout.
        createNavigatorLayout();
        if(mIsTitleShow){
            if(mContentId != null && mContentId.length() > 0){
                // A negative year means there is no issue date, so the title is only the content
                // id; otherwise the id is followed by the year and month in Korean issue form,
                // e.g. id "abc", year 24, month 3 gives "abc 24년 3월호".
                if(mContentYear < 0){
                    mMainNavigator.setTitle(mContentId);
                }else{
                    mMainNavigator.setTitle(mContentId + " " + mContentYear + "년 " + mContentMonth + "월호" );
                }
            }else{
                // An empty or null content id clears the title rather than leaving stale text.
                mMainNavigator.setTitle("");
            }
        }
        
        
        // Runs last, after every child view built here is in place.
        super.make();
    }

    /**
     * Always returns null, so this theme supplies no custom view for any page position.
     */
    public View onLoadCustomPage(int position) {
        return null;
    }
    @Override
    protected void createPageViewer(){
        super.createPageViewer();
        // The viewer is sized to the book's page width and height and offset by the margins
        // computed in setPageViewerMargin.
        LayoutUtils.setRelativeLayoutParams(mPageViewer, Book.width, Book.height, mViewerLeftMargin, mViewerTopMargin, -1);
        
        /**
         * 페이지 선택 함수 정의 
         */
        mPageViewer.setOnPageSelectedListener(new PageViewer.OnPageSelectedListener() {
            public void onPageSelected(View view, int position) {
                // Each page change is passed to setCurrentPage so the toolbar's idea of the
                // current page follows the viewer.
                setCurrentPage(position);
            }
        });
        
        mPageViewer.setOnActionScrapListener(new OnActionScrapListener(){

            // Relies on mScrapBtn, which is created only by createNavigatorLayout, so this
            // callback must not arrive before make() has built the navigator.
            @Override
            public void onActionScrapButtonCheck(int page) {
                // Resyncs the button for each page: a page already scrapped shows the "on" image
                // and blocks a new scrap, any other page shows "off" and allows one.
                if(Utils.isCurrentPageScrap(mContentId, mContentYear, mContentMonth, page)){
                    mScrapBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_scrap_on"));
                    isCanScrap = false;
                }
                else{
                    mScrapBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_scrap_off"));
                    isCanScrap = true;
                }
            }
        });
    }

    @Override
    protected void createNavigatorLayout(){
        // createNaviLayout must run before createSnsLayout; both button handlers read mSnsLayout
        // and mNavigatorRight, and neither is set until both calls finish.
        mMainNavigator = new KThemeNaviView(getContext(), this);
        ((KThemeNaviView)mMainNavigator).createNaviLayout();
        ((KThemeNaviView)mMainNavigator).createSnsLayout();
        addView(mMainNavigator);
    }
    protected void showHideNavigator(boolean show){
        super.showHideNavigator();
    }
    private class KThemeNaviView extends ThemeDefaultNaviView{
        private LinearLayout mSnsLayout;
        public KThemeNaviView(Context context, Toolbar toolbar) {
            super(context, toolbar);
        }
      
        @Override
        public void setVisibility(int visibility){
            super.setVisibility(visibility);
            // The thumbnail panel is a child of this bar, so it would vanish anyway; setting it
            // GONE here keeps it closed when the bar is shown again.
            if(visibility == GONE && mNavigatorRight != null){
                mNavigatorRight.setVisibility(GONE);
            }
        }
      
        public void createNaviLayout() {
            mNavigator = new LinearLayout(getContext());
            addView(mNavigator);
            mNavigator.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_top_800_bg"));
            // A full-width strip 66 high; the thumbnail and sharing panels below use 66 as their
            // top offset to sit just under it.
            LayoutUtils.setRelativeLayoutParams(mNavigator, -1, 66, -1);
            mNavigator.setGravity(Gravity.CENTER_VERTICAL);
   
            LinearLayout mLeftNavi = new LinearLayout(getContext());
            mNavigator.addView(mLeftNavi);
            LayoutUtils.setLinearLayoutParams(mLeftNavi, -1, -1, 0, 0);
            // Left, centre and right columns each get weight 1, so they split the bar width
            // evenly.
            LayoutUtils.setLinearWeight(mLeftNavi, 1);
            mLeftNavi.setGravity(Gravity.LEFT);

             ThemeBackButton mHomeBtn = new ThemeBackButton(getContext(),mToolbar);
             mHomeBtn.addAttribute("type", "FINSIH");    
             mHomeBtn.onSelect();
            mLeftNavi.addView(mHomeBtn);

            LayoutUtils.setLinearLayoutParams(mHomeBtn, 80, 45, 10, 10);

            LinearLayout mCenterNavi = new LinearLayout(getContext());
            mNavigator.addView(mCenterNavi);
            LayoutUtils.setLinearLayoutParams(mCenterNavi, -1, -1, 0, 0);
            LayoutUtils.setLinearWeight(mCenterNavi, 1);
            mCenterNavi.setGravity(Gravity.CENTER);

            mMagTitle = new TextView(getContext());
            mCenterNavi.addView(mMagTitle);
            LayoutUtils.setLinearLayoutParams(mMagTitle, -2, -2, 0, 0, 0, 0, Gravity.CENTER);
            mMagTitle.setTextColor(Color.parseColor("#FFFFFF"));
            mMagTitle.setGravity(Gravity.CENTER);
            mMagTitle.setTextSize(Utils.PixelFromDP(16));
            mMagTitle.setText("");
            mMagTitle.setLines(1);
            
            LinearLayout mRightNavi = new LinearLayout(getContext());
            mNavigator.addView(mRightNavi);
            LayoutUtils.setLinearLayoutParams(mRightNavi, -1, -1, 0, 0);
            LayoutUtils.setLinearWeight(mRightNavi, 1);
            mRightNavi.setGravity(Gravity.RIGHT);

            //scrap btn
            mScrapBtn = new Button(getContext());
            mScrapBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_scrap_off"));
            mRightNavi.addView(mScrapBtn);
            LayoutUtils.setLinearLayoutParams(mScrapBtn, 44, 45, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
            mScrapBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    // Clicks are ignored while the current page is already scrapped.
                    if(isCanScrap){
                        //통계 추가
                        StatisticsUtils.setInteraction(KToolbar.this.getCurrentPage(), 1);
                        
                        Bitmap bitmap = getCaptureImageBitmap();
                        // The capture is saved under the scrap path, keyed by content id, year,
                        // month and the viewer's selected position.
                        String filepath = ImageUtils.saveScrapBitmapImage(ViewerInfo.SCRAP_PATH, bitmap, mContentId, mContentYear, mContentMonth, mPageViewer.getSelectedItemPosition());
                        
                        //edit mode
                        if(KToolbar.mIsEditMode){
                            ImageView img = new ImageView(getContext());
                            KToolbar.this.addView(img);
                            LayoutUtils.setRelativeLayoutParams(img, (int)(Size.DisplayWidth * 0.8), (int)(Size.DisplayHeight * 0.8), RelativeLayout.CENTER_IN_PARENT);
                            img.setOnClickListener(new OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    KToolbar.this.removeView(v);
                                }
                            });
                            img.setImageBitmap(bitmap);
                        }
                        
                        
                        // Only a non-null saved path marks the page scrapped, so a failed save
                        // leaves the button off and the page can be scrapped again.
                        if(filepath != null){
                            mScrapBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_scrap_on"));
                            isCanScrap = false;
                        }
                    }
                }
            });
            
            //      sns button
            Button snsLayoutShowBtn = new Button(getContext());
            snsLayoutShowBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_bookmark_list"));
            mRightNavi.addView(snsLayoutShowBtn);
            LayoutUtils.setLinearLayoutParams(snsLayoutShowBtn, 44, 45, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
            snsLayoutShowBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    // Toggles the sharing panel; opening it closes the thumbnail panel so the two
                    // never show together.
                    if(mSnsLayout.getVisibility() == View.VISIBLE)
                        mSnsLayout.setVisibility(View.GONE);
                    else{
                        mSnsLayout.setVisibility(View.VISIBLE);
                        mNavigatorRight.setVisibility(View.GONE);
                    }
                        
                }
            });
            
            //thumblist button
             mMagThumbnailShowBtn = new Button(getContext());
                mMagThumbnailShowBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_page_list"));
                mRightNavi.addView(mMagThumbnailShowBtn);
                LayoutUtils.setLinearLayoutParams(mMagThumbnailShowBtn, 44, 45, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
                mMagThumbnailShowBtn.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        
                        // Toggles the thumbnail panel; opening it first closes the sharing panel
                        // and scrolls the list so the current page sits near the middle.
                        if(mNavigatorRight.getVisibility() == View.VISIBLE)
                            mNavigatorRight.setVisibility(View.GONE);
                        else{
                            mSnsLayout.setVisibility(View.GONE);
                            int pos = KToolbar.this.getPageViewer().getSelectedItemPosition();
                            mThumbPageList.ReloadThumbnail(pos);
                            int listViewCenter;
                            // When first and last visible positions sum to 0 or less the list has
                            // not laid out yet, so a fixed half-window is used: 3 in portrait, 2
                            // in landscape; otherwise it is half the visible span, e.g. first 10,
                            // last 16 gives 3.
                            if((mThumbPageList.getLastVisiblePosition() + mThumbPageList.getFirstVisiblePosition()) <= 0){
                                listViewCenter = KToolbar.this.mBook.isPortraitOrientation ? 3 : 2;
                            }else
                                listViewCenter = (mThumbPageList.getLastVisiblePosition() - mThumbPageList.getFirstVisiblePosition()) / 2 ;
                            
                            
                            // Example: page 20 with a centre of 3 scrolls the list to row 17.
                            int toPosition = pos - listViewCenter;
                            
                            Chapter chapter = mThumbPageList.getCurrentChapter(pos);
                            // For a chapter with mShowThumb of 0 the row is counted from the
                            // chapter's first page: page 20, chapter page 15 and centre 3 give row
                            // 2.
                            if(chapter!= null && chapter.mShowThumb == 0){
                                int pagePosition = pos - chapter.mPage;
                                toPosition = pagePosition - listViewCenter;
                                
                            }
                             
                            
                            // Pages near the start would give a negative row, so it is clamped to
                            // 0.
                            if(toPosition < 0 )
                                toPosition = 0;
                            mThumbPageList.setCurrentPage(pos);
                            mThumbPageList.setSelection(toPosition);
                            
                            
                            
                            
                            mNavigatorRight.setVisibility(View.VISIBLE);
                        }
                            
                    }
                });
            
                mNavigatorRight = new LinearLayout(getContext());
                mNavigatorRight.setBackgroundColor(Color.parseColor("#77000000"));
           
            addView(mNavigatorRight);
            // Wraps its content width, fills the height and hangs from the right edge 66 below the
            // top, just under the bar.
            LayoutUtils.setRelativeLayoutParams(mNavigatorRight, 
                    -2, -1, 0, 66, RelativeLayout.ALIGN_PARENT_RIGHT);
            mNavigatorRight.setGravity(Gravity.CENTER_HORIZONTAL);
            mNavigatorRight.setVisibility(View.GONE);

            mThumbPageList = new ThumbVerticalList(getContext(), mToolbar);
            mNavigatorRight.addView(mThumbPageList);
        }
        public void createSnsLayout(){
        //SNS button
        mSnsLayout = new LinearLayout(getContext());
        mSnsLayout.setBackgroundDrawable(
                ResourceManager.getResourceDrawable(getContext(), "msv_magazine_sns_box_01"));
       
        addView(mSnsLayout);
        // The box is placed at a fixed x that depends on orientation, 575 in portrait and 1055 in
        // landscape, 66 down so it opens under the bar.
        if(KToolbar.this.mBook.isPortraitOrientation)
            LayoutUtils.setRelativeLayoutParams(mSnsLayout, 
                    203, 93, 575, 66, -1);
        else
            LayoutUtils.setRelativeLayoutParams(mSnsLayout, 
                    203, 93, 1055, 66, -1);
        
        // Starts hidden; the sharing button in the bar toggles it.
        mSnsLayout.setVisibility(GONE);
        
        //email button
        Button emilBtn = new Button(getContext());
        emilBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_magazine_mail")); 
        mSnsLayout.addView(emilBtn);
        LayoutUtils.setLinearLayoutParams(emilBtn, 192, 66, 5, 16);
        emilBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                sendSnsBroadcast("SNS_EMAIL_BUTTON_CLICK");
            }
        });
        
        }
        private void sendSnsBroadcast(String actionStr){
            // Closes the panel first, then sends the content id, year, month, selected page and
            // the path of a freshly saved capture as extras of an intent named by actionStr.
            mSnsLayout.setVisibility(View.GONE);
            Intent rtnIntent = new Intent(actionStr);
            rtnIntent.putExtra("MAG_CONTENT_NAME", mContentId);
            rtnIntent.putExtra("MAG_CONTENT_YEAR", mContentYear);
            rtnIntent.putExtra("MAG_CONTENT_MONTH", mContentMonth);   
            rtnIntent.putExtra("SNS_CAPTURE_IMAGE_PAGE", mPageViewer.getSelectedItemPosition());
            rtnIntent.putExtra("SNS_CAPTURE_IMAGE_PATH", ImageUtils.saveSNSBitmapImage(getCaptureImageBitmap()));
            ((ContextWrapper)getContext()).getBaseContext().sendBroadcast(rtnIntent);
            // The same action string that named the broadcast is logged as the interaction for the
            // current page.
            StatisticsUtils.setInteraction(KToolbar.this.getCurrentPage(), actionStr);
         }
    }
 
}
