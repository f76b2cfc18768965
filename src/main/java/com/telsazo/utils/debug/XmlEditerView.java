/*
 * Shows the lines of an XML file from the viewer's root folder as read-only text and splits them
 * into pages for browsing. The constructor builds the UI. doLoad then reads the whole file, splits
 * it on "\r\n" into mStrBuffer, and calls parsing. parsing records line ranges: one header range
 * running from the version line to the line before the action list, and one range for each
 * action_group, keyed by a zero-based page number. The buttons and setVisibility refill mXmlView
 * from those ranges or with every line. The isTotalShow flag decides whether the page button swaps
 * in a page or only moves the cursor within the full text.
 */
package com.telsazo.utils.debug;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.theme.Toolbar;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class XmlEditerView extends LinearLayout {
    private static final String TAG = "XmlEditerView";
    private XmlView mXmlView;
    private Button mTotalViewBtn;
    private Button mShowPageBtn;
    private EditText mPageNumberText;
    private Toolbar mToolbar;
    
    /**
     * Maps a page number to its line range. Keys run 0, 1, 2 and so on, in the order that complete
     * action_group blocks appear in the file.
     */
    HashMap<Integer, PageInfo> mPageInfo = new HashMap<Integer, PageInfo>();
    /**
     * Header range from the version line to the line before the action list. It stays null if no
     * version line is found.
     */
    PageInfo mContentInfo;
    
    /**
     * Starts empty, so every display loop does nothing if loading fails.
     */
    String[] mStrBuffer = new String[0];
    String mInfo = "";
    /**
     * True while every line is shown. In that mode the page button moves the cursor by character
     * offset instead of replacing the text.
     */
    private boolean isTotalShow = false;
    
    /**
     * Only builds the views and parses the file. No text is shown until setVisibility or a button
     * fills mXmlView.
     */
    public XmlEditerView(Context context, Toolbar tool) {
        super(context);
        mToolbar = tool;
        makeEditerView(context);
        doLoad();
    }
    
    /**
     * Every visibility change, including hiding through Cancel, reloads the toolbar's current page
     * and resets the mode flag and both button labels to page mode.
     */
    @Override
    public void setVisibility(int visibility) {
        showData(mToolbar.getCurrentPage());
        isTotalShow = false;
        mTotalViewBtn.setText("\uc804\uccb4 \ubcf4\uae30");
        mShowPageBtn.setText("Show Page");
        super.setVisibility(visibility);
    }
    
    private void doSave() {
    }
    
    /**
     * Clears the text, then appends lines startLine through lastLine inclusive, restoring "\r\n"
     * after each. For an unknown page number the text stays empty and the number field is left
     * unchanged.
     */
    private void showData(int position) {
        mXmlView.setText("");
        PageInfo info = mPageInfo.get(position);
        if(info != null) {
            for(int i = info.startLine; i <= info.lastLine; i++) {
                mXmlView.append(mStrBuffer[i] + "\r\n");
            }
            mXmlView.setSelection(0);
            // The field mirrors the page on screen, so leaving full-text mode returns to this
            // page.
            mPageNumberText.setText("" + position);
        }
    }
    
    /**
     * Sizes one buffer from the channel's file size and decodes the bytes with the platform
     * default charset. An IOException is logged, and mStrBuffer keeps its earlier value.
     */
    private void doLoad() {
        FileInputStream fis = null;
        FileChannel fileChannel = null;
        try {
            File file = new File(ViewerInfo.ROOT_FOLDER + "/main.xml" + ViewerInfo.FILE_TAIL);
            fis = new FileInputStream(file);
            fileChannel = fis.getChannel();
            long fileSize = fileChannel.size();
            ByteBuffer buf = ByteBuffer.allocate((int)(fileSize));
            fileChannel.read(buf);
            ((Buffer) buf).flip();
            byte strBuf[] = buf.array();
            // String.split drops trailing empty strings. A line ending in a bare "\n" stays joined
            // with the next line in one element.
            mStrBuffer = new String(strBuf).split("\r\n");
            parsing();
        } catch (IOException e) {
            MSLog.e(TAG, e);
        } finally {
            try {
                if(fis != null) {
                    fis.close();
                }
                if(fileChannel != null) {
                    fileChannel.close();
                }
            } catch (IOException e) {
                MSLog.e(TAG, e);
            }
        }
    }
    
    /**
     * Line indexes are inclusive and stay -1 until set. pos is a character offset into the full
     * text that the total view builds.
     */
    private class PageInfo {
        int startLine = -1;
        int lastLine = -1;
        int pos = 0;
    }
    
    /**
     * Plain substring tests match these markers anywhere in a line. Because this check runs first
     * in parsing, the closing action_list tag is skipped before the "<action_list" pattern can
     * test it.
     */
    private boolean isSkipString(String str) {
        if(str.indexOf("<data>") >= 0 || str.indexOf("</data>") >= 0 ||
                str.indexOf("<?xml") >= 0 || str.indexOf("</action_list") >= 0) {
            return true;
        }
        return false;
    }
    
    private void parsing() {
        // character offset into the full text, counting the "\r\n" of each line
        int realPos = 0;
        // count numbers only the pages actually stored, so an action_group with no closing tag
        // gets no page number.
        for(int i = 0, count = 0; i < mStrBuffer.length; i++) {
            // realPos grows before the skip test, so skipped lines still count toward later
            // offsets.
            realPos += mStrBuffer[i].length() + 2;
            if(isSkipString(mStrBuffer[i])) {
                continue;
            } else if(mStrBuffer[i].matches(".*<version.*")) {
                mContentInfo = new PageInfo();
                mContentInfo.startLine = i;
            } else if(mStrBuffer[i].matches(".*<action_list.*")) {
                if(mContentInfo != null) {
                    mContentInfo.lastLine = i - 1;
                }
            } else if(mStrBuffer[i].indexOf("<action_group") >= 0) {
                PageInfo info = new PageInfo();
                info.startLine = i;
                // realPos now points at the start of the next line, so minus one is the last
                // character of this line's "\r\n". For example, "a" then a 17-character group line
                // gives 3 + 19 = 22, and pos is 21.
                info.pos = realPos - 1;
                // A self-closing tag makes a page of one line.
                if(mStrBuffer[i].indexOf("/>") >= 0) {
                    info.lastLine = i;
                    mPageInfo.put(count++, info);
                    Log.e(TAG, "KDS3393_pageInfo " + (count - 1) +
                            " start = " + info.startLine + " last = " + info.lastLine + " pos = " + info.pos);
                } else {
                    // Otherwise scans forward and keeps adding each line's length to realPos until
                    // the closing tag appears. Setting i = j resumes the outer loop after that
                    // line, so lines inside a group are never tested as version lines or new
                    // groups.
                    for(int j = i + 1; j < mStrBuffer.length; j++) {
                        realPos += mStrBuffer[j].length() + 2;
                        if(mStrBuffer[j].indexOf("</action_group>") >= 0) {
                            info.lastLine = j;
                            mPageInfo.put(count++, info);
                            Log.e(TAG, "KDS3393_pageInfo " + (count - 1) +
                                    " start = " + info.startLine + " last = " + info.lastLine + " pos = " + info.pos);
                            i = j;
                            break;
                        }
                    }
                }
            }
        }
    }
    
    private void makeEditerView(Context context) {
        setBackgroundColor(Color.parseColor("#FFFFCC"));
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout editerTitleLayout = new LinearLayout(context);
        editerTitleLayout.setOrientation(HORIZONTAL);
        addView(editerTitleLayout);
        // The title bar sits at the top of this vertical layout. mXmlView is added last, below it.
        LayoutUtils.setLinearLayoutParams(editerTitleLayout, LayoutParams.FILL_PARENT, 66, 0, 0, -1);

        LinearLayout titleLeft = new LinearLayout(context);
        titleLeft.setGravity(Gravity.LEFT);
        editerTitleLayout.addView(titleLeft);
        LayoutUtils.setLinearLayoutParams(titleLeft, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LayoutUtils.setLinearWeight(titleLeft, 2);
        
        TextView editerTitle = new TextView(context);
        editerTitle.setText("XmlEditer");
        editerTitle.setTextSize(30);
        titleLeft.addView(editerTitle);
        LayoutUtils.setLinearLayoutParams(editerTitle, LayoutParams.WRAP_CONTENT, 46, 10, 0, 16);
        
        LinearLayout titleRight = new LinearLayout(context);
        titleRight.setGravity(Gravity.RIGHT);
        editerTitleLayout.addView(titleRight);
        LayoutUtils.setLinearLayoutParams(titleRight, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LayoutUtils.setLinearWeight(titleRight, 1);

        Button btnInfoView = new Button(context);
        btnInfoView.setText("\uae30\ubcf8\uc815\ubcf4 \ubcf4\uae30");
        titleRight.addView(btnInfoView);
        LayoutUtils.setLinearLayoutParams(btnInfoView, LayoutParams.WRAP_CONTENT, 46, 0, 0, 10, 0, 16);
        btnInfoView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Shows the header range and drops full-text mode, so the page button goes back to
                // loading pages.
                mXmlView.setText("");
                if(mContentInfo != null) {
                    for(int i = mContentInfo.startLine; i <= mContentInfo.lastLine; i++) {
                        mXmlView.append(mStrBuffer[i] + "\r\n");
                    }
                    mXmlView.setSelection(0);
                }
                isTotalShow = false;
                mTotalViewBtn.setText("\uc804\uccb4 \ubcf4\uae30");
                mShowPageBtn.setText("Show Page");
            }
        });

        mTotalViewBtn = new Button(context);
        mTotalViewBtn.setText("\uc804\uccb4 \ubcf4\uae30");
        titleRight.addView(mTotalViewBtn);
        LayoutUtils.setLinearLayoutParams(mTotalViewBtn, LayoutParams.WRAP_CONTENT, 46, 0, 0, 10, 0, 16);
        mTotalViewBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Entering full-text mode appends every line with the same "\r\n" separators that
                // parsing counted. This keeps the stored pos offsets valid there.
                isTotalShow = !isTotalShow;
                if(isTotalShow) {
                    mXmlView.setText("");
                    for(int i = 0; i < mStrBuffer.length; i++) {
                        mXmlView.append(mStrBuffer[i] + "\r\n");
                    }
                    mXmlView.setSelection(0);
                    mTotalViewBtn.setText("\ud398\uc774\uc9c0 \ubcf4\uae30");
                    mShowPageBtn.setText("Search Page");
                } else {
                    // Leaving full-text mode reloads the page typed in the field, with 0 passed as
                    // the parse fallback.
                    showData(Utils.parseInt(mPageNumberText.getText().toString(), 0));
                    mTotalViewBtn.setText("\uc804\uccb4 \ubcf4\uae30");
                    mShowPageBtn.setText("Show Page");
                }
            }
        });
        
        mPageNumberText = new EditText(context);
        titleRight.addView(mPageNumberText);
        LayoutUtils.setLinearLayoutParams(mPageNumberText, 70, 46, 0, 0, 0, 0, 16);
        
        mShowPageBtn = new Button(context);
        mShowPageBtn.setText("Show Page");
        titleRight.addView(mShowPageBtn);
        LayoutUtils.setLinearLayoutParams(mShowPageBtn, LayoutParams.WRAP_CONTENT, 46, 0, 0, 10, 0, 16);
        mShowPageBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(isTotalShow) {
                    // In full-text mode only the cursor moves to the stored offset of the page's
                    // opening line. An unknown page number leaves it where it is.
                    PageInfo info = mPageInfo.get(Utils.parseInt(mPageNumberText.getText().toString(), 0));
                    if(info != null) {
                        mXmlView.setSelection(info.pos);
                    }
                } else {
                    showData(Utils.parseInt(mPageNumberText.getText().toString(), 0));
                }
            }
        });
        
        Button btnSave = new Button(context);
        // The Save button is created disabled, so its listener does not run.
        btnSave.setEnabled(false);
        btnSave.setText("Save");
        titleRight.addView(btnSave);
        LayoutUtils.setLinearLayoutParams(btnSave, LayoutParams.WRAP_CONTENT, 46, 0, 0, 10, 0, 16);
        btnSave.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doSave();
            }
        });
        
        Button btnCancel = new Button(context);
        btnCancel.setText("Cancel");
        titleRight.addView(btnCancel);
        LayoutUtils.setLinearLayoutParams(btnCancel, LayoutParams.WRAP_CONTENT, 46, 0, 0, 10, 0, 16);
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Goes through the overridden setVisibility, so the page-mode reset runs on hide.
                setVisibility(View.GONE);
            }
        });
        
        // Created last. The listeners above read mXmlView only when clicked, which happens after
        // construction.
        mXmlView = new XmlView(context);
        mXmlView.setTextSize(20);
        mXmlView.setGravity(Gravity.TOP);
        addView(mXmlView);
        LayoutUtils.setLinearLayoutParams(mXmlView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0, -1);
    }
}
