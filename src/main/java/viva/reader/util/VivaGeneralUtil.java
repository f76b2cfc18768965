/*
 * Static helpers that each fill in a fresh ImageLoadOption and pass it, with the target ImageView,
 * the URL or local path and a default image resource id, to VivaImageLoader.displayImage. Apart
 * from the first overload, the disk cache path is built under external storage and the parent
 * folder is created on demand. The other helpers forward to the NetworkManager singleton or to the
 * VivaImageCache singleton. The class itself keeps no state, so its methods can be called in any
 * order.
 */
package viva.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;

import viva.reader.network.NetworkManager;
import viva.reader.network.VivaHttpRequest;
import viva.reader.util.image.ImageLoadOption;
import viva.reader.util.image.LoadImageListener;
import viva.reader.util.image.VivaImageCache;
import viva.reader.util.image.VivaImageLoader;

public class VivaGeneralUtil {
    /**
     * The caller chooses the cache directory, listener and imageSize here; the other image helpers
     * fix the cache path and pass a null listener and a null size.
     */
    public static void downloadImage(Context contextTarget,
                                     ImageView imageViewTarget, File cacheDir, String imageUriTarget,
                                     int defaultImageIdResource, LoadImageListener loadListener, String imageSize, boolean needRond) {
        ImageLoadOption imagOptions = new ImageLoadOption();
        // cacheDir must not be null, because getAbsolutePath is called on it directly.
        imagOptions.diskCachePath = cacheDir.getAbsolutePath();
        imagOptions.delayed = 100;
        imagOptions.fileName = imageUriTarget;
        imagOptions.requestHeader = null;
        // bitmapProcess is cleared only when needRond is false; when it is true, whatever default
        // ImageLoadOption holds is kept.
        if (!needRond) {
            imagOptions.bitmapProcess = null;
        }

        // A null filePath marks a remote load; loadLocalImage is the only helper that sets it.
        imagOptions.filePath = null;

        imagOptions.loadListener = loadListener;

        // imageSize goes straight to the loader; every other overload passes null in this
        // position.
        VivaImageLoader.displayImage(contextTarget, imageUriTarget,
                imageViewTarget, imagOptions, defaultImageIdResource, imageSize);
    }

    /**
     * 作用：下载图片需要调用的方法
     * 参数：imageViewTarget:图片要显示的位置， imageUriTarget:图片的URL
     * defaultImageIdResource:默认图片ID,
     * */
    public static void downloadImage(Context contextTarget,
                                     ImageView imageViewTarget,
                                     String imageUriTarget,
                                     int defaultImageIdResource, boolean needRond) {
        ImageLoadOption imagOptions = new ImageLoadOption();
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "jcwb");
        // mkdir creates only this one directory and its result is ignored; the img subfolder below
        // is named but not created here.
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        File cacheFilePath = new File(cacheDir, "img");

        imagOptions.diskCachePath = cacheFilePath.getAbsolutePath();
        imagOptions.delayed = 100;
        imagOptions.fileName = imageUriTarget;
        imagOptions.requestHeader = null;
        if (!needRond) {
            imagOptions.bitmapProcess = null;
        }

        imagOptions.filePath = null;

        // With no listener, the caller gets no callback when the load finishes or fails.
        imagOptions.loadListener = null;

        VivaImageLoader.displayImage(contextTarget, imageUriTarget,
                imageViewTarget, imagOptions, defaultImageIdResource, null);
    }

    /**
     * 作用：下载图片需要调用的方法
     * 参数：imageViewTarget:图片要显示的位置， imageUriTarget:图片的URL delay:延迟时间
     * defaultImageIdResource:默认图片ID,
     * */
    public static void downloadImageDelay(Context contextTarget,
                                          ImageView imageViewTarget,
                                          String imageUriTarget,
                                          int defaultImageIdResource,
                                          boolean needRond,
                                          int delay) {
        ImageLoadOption imagOptions = new ImageLoadOption();
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "jcwb");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        File cacheFilePath = new File(cacheDir, "img");

        imagOptions.diskCachePath = cacheFilePath.getAbsolutePath();
        // A delay that is not positive falls back to the usual 100, so 0 or -5 becomes 100, while
        // 250 stays 250.
        if (delay <= 0) {
            imagOptions.delayed = 100;
        } else {
            imagOptions.delayed = delay;
        }
        imagOptions.fileName = imageUriTarget;
        imagOptions.requestHeader = null;
        if (!needRond) {
            imagOptions.bitmapProcess = null;
        }

        imagOptions.filePath = null;

        imagOptions.loadListener = null;

        VivaImageLoader.displayImage(contextTarget,
                imageUriTarget, imageViewTarget, imagOptions,
                defaultImageIdResource, null);
    }

    /**
     * 作用：下载图片需要调用的方法
     * 参数：imageViewTarget:图片要显示的位置， imageUriTarget:图片的URL
     * defaultImageIdResource:默认图片ID,params:传需要修改的参数，width：图片要设置成的宽，height：图片要设置成的高
     * */
    public static void downloadImageStet(Context contextTarget,
                                         ImageView imageViewTarget,
                                         String imageUriTarget,
                                         int defaultImageIdResource,
                                         boolean needRond,
                                         int delay,
                                         Bundle params) {
        ImageLoadOption imagOptions = new ImageLoadOption();
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "jcwb");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // These images use a stet subfolder instead of img, which keeps them apart from the other
        // helpers' files.
        File cacheFilePath = new File(cacheDir, "stet");

        imagOptions.diskCachePath = cacheFilePath.getAbsolutePath();
        if (delay <= 0) {
            imagOptions.delayed = 100;
        } else {
            imagOptions.delayed = delay;
        }

        // Either key is enough to enter this branch; Bundle.getInt returns 0 for a missing key, so
        // passing only width=300 gives pic_x=300&pic_y=0.
        if (params != null
                && (params.containsKey("width") || params.containsKey("height"))) {
            StringBuilder builder = new StringBuilder();
            builder.append(imageUriTarget);
            int picX = params.getInt("width");
            int picY = params.getInt("height");
            if (imageUriTarget.indexOf("?") > 0) {
                // the URL already has a query, so join with '&' unless it ends with a separator
                if (!imageUriTarget.endsWith("?") && !imageUriTarget.endsWith("&")) {
                    builder.append("&");
                }
                builder.append("pic_x=").append(picX).append("&pic_y=").append(picY);
            } else {
                builder.append("?pic_x=").append(picX).append("&pic_y=").append(picY);
            }
            // From here on, the sized URL rather than the original is used both as fileName and as
            // the URI given to displayImage.
            imageUriTarget = builder.toString();
        }
        imagOptions.fileName = imageUriTarget;
        imagOptions.requestHeader = null;
        if (!needRond) {
            imagOptions.bitmapProcess = null;
        }

        imagOptions.filePath = null;

        imagOptions.loadListener = null;

        VivaImageLoader.displayImage(contextTarget,
                imageUriTarget, imageViewTarget, imagOptions,
                defaultImageIdResource, null);
    }

    /**
     * 作用：根据本地路径加载图片需要调用的方法
     * 参数：imageViewTarget:图片要显示的位置， filePath:图片的本地路径
     * defaultImageIdResource:默认图片ID,w:用于压缩的指定宽，h:用于压缩的指定高
     * */
    public static void loadLocalImage(Context contextTarget,
                                      ImageView imageViewTarget,
                                      String filePath,
                                      int defaultImageIdResource,
                                      boolean needRond,
                                      int w,
                                      int h) {
        ImageLoadOption imagOptions = new ImageLoadOption();
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "jcwb");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        File cacheFilePath = new File(cacheDir, "img");

        imagOptions.diskCachePath = cacheFilePath.getAbsolutePath();
        imagOptions.delayed = 100;
        // The local path serves as fileName, filePath and the URI passed to the loader.
        imagOptions.fileName = filePath;
        imagOptions.requestHeader = null;
        if (!needRond) {
            imagOptions.bitmapProcess = null;
        }

        imagOptions.filePath = filePath;

        imagOptions.loadListener = null;

        // w and h become the maximum decode size; isLocalFile and a fixed CENTER_CROP scale type
        // are set together for local loads.
        imagOptions.loadMaxWidth = w;
        imagOptions.loadMaxHeight = h;
        imagOptions.isLocalFile = true;
        imagOptions.orgScaleType = ImageView.ScaleType.CENTER_CROP;

        VivaImageLoader.displayImage(contextTarget, filePath,
                imageViewTarget, imagOptions, defaultImageIdResource, null);
    }

    /**
     * 作用：下载图片需要调用的方法
     * 参数：imageViewTarget:图片要显示的位置， imageUriTarget:图片的URL defaultImageIdResource:默认图片ID,needRond:真为圆角，假正常拉伸,orgScale:是否全展示
     * */
    public static void downloadImageWithScaleType(Context contextTarget,
                                                  ImageView imageViewTarget,
                                                  String imageUriTarget,
                                                  int defaultImageIdResource,
                                                  boolean needRond,
                                                  boolean orgScale) {
        ImageLoadOption imagOptions = new ImageLoadOption();
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "jcwb");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        File cacheFilePath = new File(cacheDir, "img");

        imagOptions.diskCachePath = cacheFilePath.getAbsolutePath();
        imagOptions.delayed = 100;
        imagOptions.fileName = imageUriTarget;
        imagOptions.requestHeader = null;
        if (!needRond) {
            imagOptions.bitmapProcess = null;
        }
        imagOptions.filePath = null;
        imagOptions.loadListener = null;
        // Only a true orgScale changes the scale type; false leaves whatever ImageLoadOption sets
        // by default.
        if (orgScale) {
            imagOptions.orgScaleType = ImageView.ScaleType.FIT_XY;
        }

        VivaImageLoader.displayImage(contextTarget,
                imageUriTarget, imageViewTarget, imagOptions,
                defaultImageIdResource, null);
    }

    public static void sendHttpRequest(Context contextTarget,
                                       VivaHttpRequest vivaRequest) {
        // getInstance is called with both extra arguments null, and the request is handed to the
        // returned manager.
        NetworkManager nwManagerTarget =
        NetworkManager.getInstance(contextTarget, null, null);
        nwManagerTarget.sendHttpRequest(vivaRequest);
    }

    /**
     * 作用：清除缓存
     * */
    public static void clearVivaCache() {
        // Delegates to the shared VivaImageCache instance, so the clear affects every caller that
        // uses that cache.
        VivaImageCache imageCache = VivaImageCache.getInstance();
        imageCache.clearVivaBitmapCache();
    }

    /**
     * 作用：获取内存缓存中的bitmap
     **/
    public static Bitmap getCacheBitmap(String imageUrl) {
        // Looks only in the in-memory LruCache keyed by the URL string; it returns null when the
        // bitmap is not held there and never reads disk or network.
        VivaImageCache imageCache = VivaImageCache.getInstance();
        LruCache<String, Bitmap> bitmapLru = imageCache.getBitmapCache();
        return bitmapLru.get(imageUrl);
    }

    public static void uploadFileRequest(Context context, VivaHttpRequest vivaRequest, UploadCallback uploadCallback) {
        // Same singleton lookup as sendHttpRequest; the callback is passed through unchanged.
        NetworkManager vivaNwManager = NetworkManager.getInstance(context, null, null);
        vivaNwManager.uploadFileRequest(vivaRequest, uploadCallback);
    }

    public static void cancelUploadFileRequest(Context context, VivaHttpRequest vivaRequest) {
        // Uses the same NetworkManager singleton as uploadFileRequest.
        NetworkManager vivaNwManager = NetworkManager.getInstance(context, null, null);
        vivaNwManager.cancelUploadFileRequest();
    }
}
