/*
 * An empty interface that declares no methods or constants.
 */
package com.telsazo.viewer.bookmarks;

public interface ThumbGroup {
}
