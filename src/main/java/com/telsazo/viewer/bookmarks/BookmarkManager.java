/*
 * Base store that holds a map from page number to a string, plus the Context. Its set and remove
 * do nothing, so subclasses provide storage, while getBookmark and isBookmark work straight from
 * the map.
 */
package com.telsazo.viewer.bookmarks;

import android.content.Context;

import java.util.HashMap;

public class BookmarkManager implements Bookmark{
    private static final String TAG = "XmlCreateor";
    protected HashMap<Long, String> mBookmarkList = new HashMap<Long, String>();
    protected Context mContext;

    public BookmarkManager(Context context) {
        mContext = context;
    }

    @Override
    public void setBookmark(long pages, String chapter, String path) {
    }

    @Override
    public void removeBookmark(long pages) {
    }

    @Override
    public HashMap<Long, String> getBookmark() {
        return mBookmarkList;
    }

    @Override
    public boolean isBookmark(long pages) {
        // True only when the page key maps to a non-null value.
        return mBookmarkList.get(pages) != null ? true : false;
    }
}
