/*
 * Callbacks that the loader fires from its pool threads, not the main thread, for the start,
 * failure, success and download progress of one image URL.
 */
package viva.reader.util.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 载入侦听
 */
public interface LoadImageListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, String failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingProgressChanged(int totalLength, int contentLength, int blockSize);
}
