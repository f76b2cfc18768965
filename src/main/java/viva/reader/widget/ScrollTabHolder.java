/*
 * Declares scroll callbacks: adjust to a scroll height, hide a header, and receive list scroll
 * events with a page position.
 */
package viva.reader.widget;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    public void adjustScroll(int scrollHeight, boolean isAnimation);
    public void hideHeader();
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
