/*
 * A bookmark store keyed by page number, with calls to add, remove and test a page and to read the
 * whole map.
 */
package com.telsazo.viewer.bookmarks;

import java.util.HashMap;

public interface Bookmark {
    public static final int TYPE_XML = 1;
    public static final int TYPE_OUTER_DB = 2;
    public static final int TYPE_INNER_DB = 3;
    
    public void setBookmark(long pages, String chapter, String path);
    public void removeBookmark(long pages);
    /**
     * Each implementation shown returns its live map, not a copy.
     */
    public HashMap<Long, String> getBookmark();
    
    public boolean isBookmark(long pages);
}
