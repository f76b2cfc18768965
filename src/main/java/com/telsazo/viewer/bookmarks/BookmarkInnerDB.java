/*
 * Keeps one book's bookmarks in a content-provider table and mirrors them in the inherited map,
 * from page to thumbnail path. The constructor loads every row for the book id. setBookmark
 * updates the map and then saves a row. removeBookmark deletes the row, then the thumbnail file,
 * then the map entry.
 */
package com.telsazo.viewer.bookmarks;

import android.content.Context;
import android.database.Cursor;

import com.telsazo.provider.BookmarkData;
import com.telsazo.provider.Provider;

import java.io.File;
import java.util.HashMap;

public class BookmarkInnerDB extends BookmarkManager{
    private static final String TAG = "XmlCreateor";
    private String mBookId = "";
    
    public BookmarkInnerDB(Context context, String id) {
        super(context);
        mBookId = id;
        loadBookmark();
    }

    private void loadBookmark() {
        // Only rows whose Book_Id equals this book's id are selected; the id is put inside single
        // quotes in the selection string, and no selection arguments are passed.
        String where = "Book_Id" + "=" + "'" + mBookId + "'";
        Cursor cursor = mContext.getContentResolver().query(Provider.BOOKMARK_URI,
                BookmarkData.LIST_PROJECTION,
                where, null,
                null);
        if(cursor != null && cursor.getCount() > 0) {
            // One BookmarkData is reused for every row, which loses nothing because only its page
            // and thumb path are copied into the map. If two rows share a page, the later row's
            // path replaces the earlier one.
            BookmarkData loadData = new BookmarkData();
            cursor.moveToFirst();
            do {
                loadData.mId = cursor.getLong(0);
                loadData.mDate = cursor.getString(1);
                loadData.mBookmark_id = cursor.getString(2);
                loadData.mChapterName = cursor.getString(3);
                loadData.mPage = cursor.getLong(4);
                loadData.mThumbPath = cursor.getString(5);
                mBookmarkList.put(loadData.mPage, loadData.mThumbPath); 
            } while(cursor.moveToNext());
        }
        // The cursor is closed whether or not it returned rows.
        if(cursor != null) cursor.close();
    }
    
    @Override
    public void setBookmark(long pages, String chapter, String path) {
        mBookmarkList.put(pages, path);
        BookmarkData data = new BookmarkData(mBookId, chapter, pages, path);
        BookmarkData.save(data, mContext.getContentResolver());
    }
    
    @Override
    public void removeBookmark(long pages) {
        BookmarkData data = new BookmarkData(mBookId, "", pages);
        BookmarkData.removeBookmark(data, mContext.getContentResolver());
        
        // If the page has no entry, deletePath is null and new File(null) throws
        // NullPointerException, after the provider row has already been removed.
        String deletePath = mBookmarkList.get(pages);
        File file = new File(deletePath);
        if(file.exists()) {
            file.delete();
        }
        
        mBookmarkList.remove(pages);
    }
    
    @Override
    public HashMap<Long, String> getBookmark() {
        return mBookmarkList;
    }

    @Override
    public boolean isBookmark(long pages) {
        return mBookmarkList.get(pages) != null ? true : false;
    }
}
