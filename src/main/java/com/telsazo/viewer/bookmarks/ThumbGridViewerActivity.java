/*
 * Shows a grid of page thumbnails so the user can pick a page, and returns that page to the
 * caller. onCreate reads the intent extras, locks the orientation, and builds a vertical layout
 * with a title bar above a GridView. The grid's adapter holds one thumbnail name per page from
 * start to max. Tapping a cell sets RESULT_OK with EXTRA_MOVE_PAGE and finishes. Pausing also
 * finishes, so the caller gets RESULT_CANCELED unless a tap set a result first.
 */
package com.telsazo.viewer.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.ResourceManager;

import java.util.ArrayList;

public class ThumbGridViewerActivity extends Activity {
    public static final String EXTRA_THUMB_PATH = "EXTRA_THUMB_PATH";
    public static final String EXTRA_THUMB_START = "EXTRA_THUMB_START";
    public static final String EXTRA_THUMB_MAX = "EXTRA_THUMB_MAX";
    public static final String EXTRA_IS_PORTRAIT = "EXTRA_IS_PORTRAIT";
    
    private ResourceManager mResource = null;
    
    private String mContentID;
    private int mContentYear;
    private int mContentMonth;
    /**
     * A format pattern taking one integer, the page number.
     */
    private String mThumbPath;
    /**
     * mStart and mMax bound an inclusive range of page numbers.
     */
    private int mStart;
    private int mMax;
    private boolean mIsPortrait;
    private GridView mGrid;
    /**
     * The grid position to scroll to once the layout is ready.
     */
    private int mCurrentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResource = ResourceManager.getInstance(this);
        
        mContentID = getIntent().getStringExtra("MAG_CONTENT_NAME");
        mContentYear = getIntent().getIntExtra("MAG_CONTENT_YEAR", -1);
        mContentMonth = getIntent().getIntExtra("MAG_CONTENT_MONTH", -1);
        mThumbPath = getIntent().getStringExtra(EXTRA_THUMB_PATH);
        // Both bounds default to -1, so with neither extra present the loop in createGrid adds
        // exactly one thumbnail, formatted with -1.
        mStart = getIntent().getIntExtra(EXTRA_THUMB_START, -1);
        mMax = getIntent().getIntExtra(EXTRA_THUMB_MAX, -1);
        mIsPortrait = getIntent().getBooleanExtra(EXTRA_IS_PORTRAIT, true);

        // Defaults to 0, the cover cell.
        mCurrentPage = getIntent().getIntExtra(ViewerActivity.EXTRA_MOVE_PAGE, 0);
        
        // The SENSOR variants still let the device flip between the two portrait or the two
        // landscape directions.
        if(mIsPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundResource(mResource.s_reader_thumnail_view_bg_p_Draw);
        
        setContentView(mainLayout);

        // The bar is added before the grid, so it sits above it in the vertical layout.
        createbar(mainLayout);
        
        createGrid(mainLayout);
    }

    private void createbar(LinearLayout mainLayout) {
        RelativeLayout bar = new RelativeLayout(this);
        mainLayout.addView(bar);
        LayoutUtils.setLinearLayoutParams(bar, 
                LayoutParams.MATCH_PARENT,
                110);
        
        TextView textView = new TextView(this);
        bar.addView(textView);
        LayoutUtils.setRelativeLayoutParams(textView, 
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, 
                52, 0, 15);
        // The title is the content name taken from the intent.
        textView.setText(mContentID);
        textView.setTextSize(24);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(0xFFFFFFFF);
        textView.setShadowLayer(1.0f, 1.0f, 1.0f, 0xFF000000);
    }
    
    private void createGrid(LinearLayout mainLayout){
        mGrid = new GridView(this);
        mainLayout.addView(mGrid);
        LayoutUtils.setLinearLayoutParams(mGrid, 
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                0, 0);
        
        mGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
        mGrid.setGravity(Gravity.CENTER);
        // Portrait uses 3 columns and landscape 4; vertical spacing is the same in both.
        if(mIsPortrait) {
            mGrid.setNumColumns(3);
            mGrid.setVerticalSpacing(40);
        } else {
            mGrid.setNumColumns(4);
            mGrid.setVerticalSpacing(40);
        }

        mGrid.setHorizontalSpacing(0);
        
        ThumbAdapter ta = new ThumbAdapter(this);
        // The bounds are inclusive, so mStart 0 and mMax 11 give 12 cells. If mMax is below
        // mStart, the grid is empty.
        for (int i = mStart; i <= mMax; i++) {
                String thumbFullPath = String.format(
                        mThumbPath,
                        i);
                
                // Only the formatted name is stored; getView adds the root folder and file tail
                // when it binds the cell.
                ta.addThumb(thumbFullPath);
        }
        
        mGrid.setAdapter(ta);
        
        // Scroll to the current page once the grid has been laid out
        mainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The selection is an adapter position, which counts from mStart; it equals the
                // page number only when mStart is 0.
                mGrid.setSelection(mCurrentPage);
            }
        },  15);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means the grid never stays behind in the back stack.
        finish();
    }

    /**
     * A list-backed adapter of thumbnail names that builds each cell once and rebinds it when the
     * view is recycled.
     */
    public class ThumbAdapter extends BaseAdapter {

        private ArrayList<String> mThumbsList = new ArrayList<String>();

        public ThumbAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return mThumbsList.size();
        }

        @Override
        public String getItem(int position) {
            return mThumbsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is always one this adapter built, so the cast to LinearLayout
            // holds.
            LinearLayout v = (LinearLayout)convertView;
            
            String filePath = ViewerInfo.ROOT_FOLDER + getItem(position) + ViewerInfo.FILE_TAIL;
            
            ThumbnailButton imageview;
            RelativeLayout layout;
            TextView text;
            // A new cell is built only when none is recycled. The ids 1, 2 and 3 let the recycled
            // branch find the children again.
            if(v == null){
                v = new LinearLayout(ThumbGridViewerActivity.this);
                v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                v.setOrientation(LinearLayout.VERTICAL);
                v.setGravity(Gravity.CENTER_HORIZONTAL);
                
                layout = new RelativeLayout(ThumbGridViewerActivity.this);
                v.addView(layout);
                // The cell's width and height swap between portrait and landscape, and the
                // thumbnail size below follows the same swap.
                if(mIsPortrait)
                    LayoutUtils.setLinearLayoutParams(layout,
                            224, 282);
                else
                    LayoutUtils.setLinearLayoutParams(layout,
                            282, 224);
                layout.setId(1);
                
                ImageView line = new ImageView(ThumbGridViewerActivity.this);
                // The shadow is added first, so it draws beneath the thumbnail.
                layout.addView(line);
                LayoutUtils.setRelativeLayoutParams(line,
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                        0, 0, -1);
                line.setBackgroundResource(mResource.s_reader_scrapbook_shadow_1_9_Draw);
                
                imageview = new ThumbnailButton(ThumbGridViewerActivity.this);
                layout.addView(imageview);
                LayoutUtils.setRelativeLayoutParams(imageview,
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 
                        5, 3, 13, 10, -1);
                imageview.setId(2);
                if(mIsPortrait)
                    imageview.setSize(206, 269);
                else
                    imageview.setSize(267, 211);
                // The listener is attached once per built cell, but it reads the position from the
                // button when clicked, so it follows whatever row the cell was last bound to.
                imageview.setActionButtonClickListener(new ThumbnailButton.OnThumbnailButtonClickListener() {
                    
                    @Override
                    public void onClick(ThumbnailButton action) {
                        // This is the adapter position, not the loop value i from createGrid; the
                        // two match when mStart is 0.
                        int page = action.getPosition();
                        Intent result = new Intent();
                        result.putExtra(ViewerActivity.EXTRA_MOVE_PAGE, page);
                        setResult(RESULT_OK,result);
                        finish();
                        return;
                    }
                });
                
                text = new TextView(ThumbGridViewerActivity.this);
                v.addView(text);
                if(mIsPortrait)
                    LayoutUtils.setLinearLayoutParams(text, 
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 
                            0, 14, 0, 37);
                else
                    LayoutUtils.setLinearLayoutParams(text, 
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 
                            0, 14, 0, 20);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(0xFFFFFFFF);
                text.setTextSize(18);
                text.setId(3);
            }else{
                layout = (RelativeLayout)convertView.findViewById(1);
                imageview = (ThumbnailButton)convertView.findViewById(2);
                text = (TextView)convertView.findViewById(3);
            }
            // Rebinding the position here keeps a recycled button's click result pointed at its
            // current row.
            imageview.setPosition(position);
            
            // Position 0 is labelled Cover; the rest show their position, such as 5 for the sixth
            // cell.
            if(position == 0) {
                text.setText("Cover");
            } else {
                text.setText(String.valueOf(position));
            }
            
            imageview.setTag(-1);
            // The image is set again on every bind, so a recycled cell never keeps the previous
            // row's thumbnail.
            imageview.setThumbnailImage(filePath);
            
            return v;
        }

        public void addThumb(String thumb) {
            mThumbsList.add(thumb);
        }
    }
}
