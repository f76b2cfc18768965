/*
 * Static helpers that report a view's edges, adding its translation offsets when
 * MenuDrawer.USE_TRANSLATIONS is set, and its layout direction on any API level.
 */
package com.ixnoria.reader;

import android.os.Build;
import android.view.View;

final class ViewHelper {

    private ViewHelper() {
    }

    public static int getLeft(View view) {
        if (MenuDrawer.USE_TRANSLATIONS) {
            // The int cast truncates the sum toward zero, so a left of 10 with a translation of
            // 2.7 yields 12.
            return (int) (view.getLeft() + view.getTranslationX());
        }
        return view.getLeft();
    }

    public static int getTop(View view) {
        if (MenuDrawer.USE_TRANSLATIONS) {
            return (int) (view.getTop() + view.getTranslationY());
        }
        return view.getTop();
    }

    public static int getRight(View view) {
        if (MenuDrawer.USE_TRANSLATIONS) {
            return (int) (view.getRight() + view.getTranslationX());
        }
        return view.getRight();
    }

    public static int getBottom(View view) {
        if (MenuDrawer.USE_TRANSLATIONS) {
            return (int) (view.getBottom() + view.getTranslationY());
        }
        return view.getBottom();
    }

    public static int getLayoutDirection(View view) {
        // View.getLayoutDirection exists only from API 17; earlier versions are treated as
        // left-to-right.
        return Build.VERSION.SDK_INT >= 17 ? view.getLayoutDirection() : View.LAYOUT_DIRECTION_LTR;
    }
}
