/*
 * Declares the contract a viewer toolbar theme implements. It covers the broadcast action and
 * extra names, type and mode codes, lifecycle hooks, page navigation, bookmarks and content setup.
 * All fields are interface fields, so each is implicitly public, static and final. A nested
 * WebViewClient keeps link navigation inside a WebView.
 */
package com.telsazo.theme;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.bookmarks.ActionBookmark;

/**
 * 테마 Toolbar
 *
 */

public interface Toolbar {
    /**
     * Action strings for intents that move pages, open or close the map, force the viewer to
     * finish, or toggle the navigator.
     */
    final static String ACTION_MOVE_PAGE = "ACTION_MAG_MOVE_PAGE";
    final static String ACTION_MOVE_NEXT = "ACTION_MOVE_NEXT";
    final static String ACTION_MOVE_PREV = "ACTION_MOVE_PREV";
    final static String ACTION_SHOW_MAP = "ACTION_MAG_SHOW_MAP";
    final static String ACTION_CLOSE_MAP = "ACTION_MAG_CLOSE_MAP";
    final static String ACTION_FORCE_FINISH = "ACTION_MAG_FORCE_FINISH";
    final static String ACTION_SHOW_HIDE_NAVIGATOR = "ACTION_MAG_SHOW_HIDE_NAVIGATOR";

    /**
     * Extra keys for a reload request; the type extra carries TYPE_FULL_RELOAD or
     * TYPE_MAIN_XML_RELOAD.
     */
    final static String EXTRA_RELOAD_TYPE = "EXTRA_MAG_RELOAD_TYPE";
    final static String EXTRA_RELOAD_CONTENT = "EXTRA_MAG_RELOAD_CONTENT";
    
    //type
    public static final int TYPE_FULL_RELOAD = 1;
    public static final int TYPE_MAIN_XML_RELOAD = 2;
    
    
    static final int K_TOOLBAR = 0;
    static final int S_TOOLBAR = 1;
    static final int I_TOOLBAR = 2;
    public static final int BOOKMARK_ID = 99;
    
    /**
     * Equal to BOOKMARK_ID (99), so code that compares against these ids cannot tell the two apart
     * by value alone.
     */
    public final static int D480_800_TOOLBAR = 0x63;  // 99
    public final static int D_TOOLBAR = 0x62;         // 98
    
    /**
     * Although written like a variable, this is a constant in an interface, fixed to D_TOOLBAR;
     * the same holds for the two font sizes below.
     */
    public int TOOLBAR_TYPE = D_TOOLBAR;
    
    public int TitleFontSize = 20;
    public int TextFontSize = 16;
    
    public static final int MODE_BACK = 1;
    public static final int MODE_HOME = 2;
    
    public void setShowTitle(boolean show);
    public boolean onBackPressed();

    public void showExternWebView(String linkUrl);
    
    public boolean isSaveContinue();
    
    public void setMAGInfo(String magPath, int year, int month);
    public int getCurrentPage();
    public void setIsKeyguard(boolean isKeyguard);
    public void movePage(int PageNumber);
    public void onPause();
    public void onResume();
    public void onDestroy();
    public void updateApplication();    
    public BroadcastReceiver getBroadcastReveiver();
    public void setPageViewer(Book book, int startPage);
    
    public void setThumbnail(String folderPath, int startPage, int endPage);
    public String getThumbPath(int nCurrentPage);
    public void setMapKey(String mapKey);
    public void make();
    public Book getBook();
    public PageViewer getPageViewer();
    public View onLoadCustomPage(int position);
    public void onGotoLink(ActionGroup actData, int targetType, Object obj);
    public int setActivityIntent(Intent intent);
    public ActionBookmark makeBookmark(RelativeLayout bookMarkRoot);
    
    public void setEditMode();
    public int getVersionCode();
    
    public void doParsing();
    public boolean isError();
    
    /**
     * Loads every clicked URL back into the same WebView and returns true, so the WebView handles
     * the link itself instead of passing it to another app.
     */
    class DraptWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView darptView, String url) {
            darptView.loadUrl(url);
            return true;
        }
    }

    public void onSelect(int position);
}
