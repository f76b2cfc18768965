/*
 * Loads network images into ImageViews. It keeps a process-wide LRU bitmap cache in memory, a disk
 * directory of files named by MD5.md5 of the url, and one shared background HandlerThread. The
 * public download methods add size query parameters and hand loading to VivaImageLoader; when a UI
 * handler is set, a listener sends "notify_image_progress" broadcasts. In the task path,
 * forceDownload puts a transparent DownloadedDrawable holding a BitmapTask on the view and queues
 * the task on the worker thread. The task reads the disk file or fetches over HTTP, then decodes,
 * saves, caches and posts the bitmap back through setImageView. A constructor must run before the
 * static helpers are used, because it sets the shared directory, context and cache.
 */
package viva.reader.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.util.image.ImageLoadOption;
import viva.reader.util.image.LoadImageListener;
import viva.reader.util.image.VivaImageLoader;

/**
 * 
 * 类描述 图片下载，缓存等
 */
@SuppressLint("NewApi")
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";
    /**
     * Shared by every instance and keyed by url. It is built only by the first constructor, so the
     * static cache helpers need one instance to exist first.
     */
    private static LruCache<String, Bitmap> mMemoryCache;
    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();
    /**
     * Used for theme attributes and broadcasts. Each new instance overwrites it, so the most
     * recently built instance's context is the one used everywhere.
     */
    private static Context mContext = null;
    /**
     * Keys read from the args Bundle. Width and height become the pic_x and pic_y query
     * parameters, and the others switch reflection, subsampling, transparency and rounding.
     */
    public static final String ARGS_HEIGHT = "height";
    public static final String ARGS_WIDTH = "width";
    public static final String ARGS_SMAPLESIZE = "samplesize";
    public static final String ARGS_REFLECTION = "reflection";
    public static final String ARGS_TRANSPARENT = "transparent";
    public static final String ARGS_ROUND = "round";
    public static final String FROM_MEDIA = "media";
    /**
     * Sentinel meaning the memory cache is sized from the device memory class rather than given in
     * bytes.
     */
    public static final int DEFAULT_MEMORY_CACHE_CAPACITY = -1;
    /**
     * Only compared with null here. A non-null handler turns on the progress listener and the
     * progress broadcasts.
     */
    private Handler mUIHandler;

    /**
     * One worker thread and handler are shared by all instances. They are created lazily by the
     * first constructor.
     */
    private static Handler sHandler;
    private static HandlerThread sHandlerThread;

    /**
     * When null, disk reads and writes are skipped and both download methods return without doing
     * anything.
     */
    private static File sCacheDirectory;

    public ImageDownloader(Context ctx, File cacheDirectory) {
        this(ctx, cacheDirectory, DEFAULT_MEMORY_CACHE_CAPACITY);

    }

    /**
     * Directory and context are replaced on every construction, while the cache and the worker
     * thread are created only once. Later instances therefore share the first ones.
     */
    private ImageDownloader(Context ctx, File cacheDirectory, int memCacheSize) {

        sCacheDirectory = cacheDirectory;
        mContext = ctx;
        initMemoryCache(ctx, memCacheSize);
        if (sHandlerThread == null) {
            sHandlerThread = new HandlerThread("ImageWorker");
            sHandlerThread.start();
            sHandler = new Handler(sHandlerThread.getLooper());
        }

    }

    /**
     * Returns true when a new task should start: either the view has no pending task, or its task
     * targets another url (or has a null url) and is cancelled. Returns false when the same url is
     * already loading, so the caller does not queue a duplicate.
     */
    private static boolean cancelPotentialDownload(String url,
            ImageView imageView) {
        BitmapTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.getUrl();
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                Log.d(TAG, "cancel===" + bitmapUrl);
                bitmapDownloaderTask.cancel();
            } else {
                Log.d(TAG, "downloading===" + url);
                return false;
            }
        }
        return true;
    }

    /**
     * A pending task is found only while the view's current drawable is a DownloadedDrawable. The
     * result can still be null once the weak reference has been cleared.
     */
    public static BitmapTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof ImageDownloader.DownloadedDrawable) {
                ImageDownloader.DownloadedDrawable downloadedDrawable = (ImageDownloader.DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }

        return null;
    }

    /**
     * Returns null when the directory is unset, the file is missing or decoding fails. Errors such
     * as OutOfMemoryError are caught as Error and logged instead of propagating.
     */
    public static Bitmap getBitmapFromCacheFile(String url) {

        Bitmap bitmap = null;
        if (sCacheDirectory != null) {

            String filename = MD5.md5(url);
            File f = new File(sCacheDirectory, filename);

            if (f.exists()) {
                try {
                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                } catch (Error w) {
                    Log.w(TAG, w);
                }

            }
        }
        return bitmap;

    }

    /**
     * Synchronized on the class, so both overloads are serialized with each other. The file is
     * written only while its length is 0, which File.length also returns for a missing file. An
     * existing non-empty file is never overwritten, so the first writer wins.
     */
    public static synchronized void saveImageCacheFile(String url, byte[] data) {

        if (sCacheDirectory != null) {
            String filename = MD5.md5(url);
            File f = new File(sCacheDirectory, filename);
            if (f.length() == 0) {
                // 保持到本地

                try {
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(data);
                    fos.flush();
                    fos.close();

                    Log.d(TAG, "save Image ==" + url);
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage());
                }

            }

        }
    }

    /**
     * Gives the path the cache would use for this url, whether or not the file exists yet.
     */
    public static File getImageCacheFile(String url) {
        String filename = MD5.md5(url);
        return new File(sCacheDirectory, filename);
    }

    /**
     * Stores the processed bitmap rather than the downloaded bytes. PNG is lossless, so the
     * quality argument of 90 has no effect on the output.
     */
    public static synchronized void saveImageCacheFile(String url, Bitmap bitmap) {

        if (sCacheDirectory != null) {
            String filename = MD5.md5(url);
            File f = new File(sCacheDirectory, filename);
            if (f.length() == 0) {
                // 保持到本地

                try {
                    FileOutputStream fos = new FileOutputStream(f);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    fos.close();

                    Log.d(TAG, "save Image ==" + url);
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage());
                }

            }

        }
    }

    /**
     * Keeps the first bitmap stored under a key. LruCache.put alone would replace it, and the
     * lookup also marks the entry as recently used.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * A null key is answered with null before reaching LruCache, which does not accept null keys.
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    /**
     * With a null bitmap, a placeholder background is posted to the view's thread. With a bitmap,
     * it is optionally rounded and then either set directly, which requires the caller to be on
     * the UI thread, or posted with a fade-in. The args flags are read here, so a null args means
     * not round and not transparent.
     */
    public static void setImageView(final ImageView imageView, Bitmap bitmap,
            Bundle args, boolean isPost) {
        if (imageView != null) {

            if (bitmap == null) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Index 0 is default_image and index 1 is default_image_interest,
                        // following the order of this array.
                        final TypedArray a = mContext
                                .obtainStyledAttributes(new int[] {
                                        R.attr.default_image,
                                        R.attr.default_image_interest });

                        // When the interest flag is set, nothing changes. The good-app flag picks
                        // attribute 1, the magazine flag only centres the scale type, and any
                        // other case picks attribute 0.
                        if (VivaApplication.isFromInternest == false) {
                            if (VivaApplication.isFromGoodApp == true) {
                                // setBackground exists from API 16. Older devices use the
                                // deprecated setBackgroundDrawable, which has the same effect.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    imageView.setBackground(a.getDrawable(1));
                                } else {
                                    imageView
                                            .setBackgroundDrawable(a
                                                    .getDrawable(1));
                                }
                            } else if (VivaApplication.isFromMagazine == true) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER);
                            } else {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    imageView.setBackground(a.getDrawable(0));
                                } else {
                                    imageView
                                            .setBackgroundDrawable(a
                                                    .getDrawable(0));
                                }
                            }
                        }

                    }
                });

            } else {
                // 处理圆角
                if (args != null) {
                    // A missing key reads as false, so rounding happens only when it is asked for.
                    boolean isRound = args.getBoolean(ARGS_ROUND);
                    if (isRound) {
                        Bitmap roundBitmap = BitmapUtil.getRoundBitmap(bitmap);
                        bitmap = roundBitmap;
                    }
                }
                // The possibly rounded bitmap and the flag are copied to finals so the anonymous
                // Runnable can capture them.
                final Bitmap bm = bitmap;
                final boolean t = args == null ? false : args.getBoolean(
                        ARGS_TRANSPARENT, false);
                // The direct path clears the background before setting the image. The posted path
                // sets the image first, clears the background, then plays fade_in.
                if (!isPost) {

                    if (t) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            imageView.setBackground(null);
                        } else {
                            imageView.setBackgroundDrawable(null);
                        }

                    }
                    imageView.setImageBitmap(bm);

                } else {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {

                            imageView.setImageBitmap(bm);
                            if (t) {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    imageView.setBackground(null);
                                } else {
                                    imageView.setBackgroundDrawable(null);
                                }

                            }
                            Animation animation = AnimationUtils
                                    .loadAnimation(
                                            VivaApplication.getAppContext(),
                                            R.anim.fade_in);
                            imageView.startAnimation(animation);

                        }
                    });
                }
            }
        }
    }

    /**
     * Must be called before download for progress broadcasts to be enabled. forceDownload captures
     * the handler into each task when the task is created.
     */
    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }

    /**
     * The transparent DownloadedDrawable marks the view so later calls can find and cancel the
     * task. The 100 ms delay means a second call for the same view within that time cancels the
     * task before run reaches its work.
     */
    @SuppressLint("NewApi")
    private void forceDownload(String url, ImageView imageView, Bundle args) {

        if (cancelPotentialDownload(url, imageView)) {
            Log.d(TAG, "forceDownload====" + url);
            BitmapTask task = new BitmapTask(imageView, args, url, mUIHandler);
            DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);

            imageView.setImageDrawable(downloadedDrawable);

            sHandler.postDelayed(task, 100);
        }
    }

    /**
     * Only the first call builds the cache. getMemoryClass returns megabytes, so a 64 MB class
     * gives 1024*1024*64/4 = 16777216 bytes, a quarter of the app heap limit. Any other value is
     * used directly as bytes.
     */
    private void initMemoryCache(Context ctx, int mCapacity) {
        if (mMemoryCache == null) {
            int capacity = 0;
            if (mCapacity == DEFAULT_MEMORY_CACHE_CAPACITY) {
                ActivityManager am = ((ActivityManager) ctx
                        .getSystemService(Context.ACTIVITY_SERVICE));
                int max = am.getMemoryClass();
                capacity = 1024 * 1024 * max / 4;

            } else {
                capacity = mCapacity;
            }
            // The cache is built with the capacity worked out above, in bytes, since sizeOf
            // counts ARGB bytes (100x100 gives 40000).
            mMemoryCache = new LruCache<String, Bitmap>(capacity) {

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Every bitmap is charged 4 bytes per pixel whatever its actual config, so
                    // 2-byte bitmaps count as if they were ARGB.
                    int height = value.getWidth() * value.getHeight() * 4;

                    return height;
                }

            };
        }
    }

    /**
     * Without args the url is used unchanged, and the image is neither rounded nor transparent.
     */
    public void download(String url, ImageView imageview) {
        download(url, imageview, null);
    }

    /**
     * Returns silently on a null url or view, or when there is no cache directory. If either size
     * key is present, both are read, and a missing one becomes 0.
     */
    public void download(String url, ImageView imageview, Bundle args) {

        if (url == null || imageview == null || sCacheDirectory == null)
            return;

        if (args != null
                && (args.containsKey(ARGS_WIDTH) || args
                        .containsKey(ARGS_HEIGHT))) {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            int width = args.getInt(ARGS_WIDTH);
            int height = args.getInt(ARGS_HEIGHT);
            if (url.indexOf("?") > 0) {
                sb.append("&pic_x=").append(width).append("&pic_y=")
                        .append(height);
            } else {
                sb.append("?pic_x=").append(width).append("&pic_y=")
                        .append(height);
            }

            // Strictly greater than 16, so API 16 itself gets no webp parameter.
            if (Build.VERSION.SDK_INT > 16) {
                sb.append("&webp=1");
            }

            url = sb.toString();

        }

        // fileName is the rewritten url, so each requested size gets its own disk file.
        // bitmapProcess is cleared only when not rounding; otherwise it keeps whatever
        // ImageLoadOption sets by default.
        ImageLoadOption option = new ImageLoadOption();

        option.diskCachePath = sCacheDirectory.getAbsolutePath();
        option.delayed = 100;
        option.fileName = url;
        option.requestHeader = null;
        option.mIsScale = true;
        boolean isRound = false;
        if (args != null) {
            isRound = args.getBoolean(ARGS_ROUND, false);
        }
        if (!isRound) {
            option.bitmapProcess = null;
        }
        option.filePath = null;
        if (mUIHandler != null) {
            // The listener reports under the rewritten url, so receivers must match that form of
            // the address.
            option.loadListener = new ImageLoadListener(url);
        }
        option.mIsTransparent = args != null ? args.getBoolean(ARGS_TRANSPARENT,
                false) : false;

        // Placeholder shown while loading, chosen by the app's night mode setting.
        int defaultResId = R.drawable.day_default_loading_internest;
        if (VivaApplication.config.isNightMode()) {
            defaultResId = R.drawable.night_default_loading_internest;
        }
         // The action name is passed only when a UI handler exists. It matches the action used by
         // every progress broadcast in this class.
         String progressAction = null;
        if (mUIHandler != null) {
            progressAction = "notify_image_progress";
        }
        VivaImageLoader.displayImage(mContext, url, imageview, option, defaultResId, progressAction);

    }

    /**
     * Sets the background from a single theme attribute. When args has "isdayonly" set, it
     * replaces that with the fixed defaultImage resource. args must not be null.
     */
    private void chooesDefaultImage(ImageView imageView, Bundle args,
            int typeValue, int defaultImage) {

        TypedArray a = mContext.obtainStyledAttributes(new int[] { typeValue });
        if (Build.VERSION.SDK_INT >= 16) {
            imageView.setBackground(a.getDrawable(0));
        } else {
            imageView.setBackgroundDrawable(a.getDrawable(0));
        }

        boolean isAlarm = args.getBoolean("isdayonly", false);
        if (isAlarm) {
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(mContext.getResources().getDrawable(
                        defaultImage));
            } else {
                imageView.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(defaultImage));
            }
        }

    }
    
    /**
     * Loads the image with the width capped at 640; the disk cache file is keyed by the original url.
     */
    public void downloadNoScale(String url, ImageView imageview, Bundle args, boolean isScale) {
    	
		VivaLog.d("ImageDownloader" , "downloadNoScale()");
    	// Captured before the rewrite, so the listener's broadcasts carry the url as the caller
    	// passed it.
    	final String oldUrl = url;
        if (url == null || imageview == null || sCacheDirectory == null)
            return;

        // Only pic_x is added. A height key on its own still enters this block and produces
        // pic_x=0 from the default getInt value. For example, width 1080 is capped to 640 and
        // gives ...?pic_x=640.
        if (args != null
                && (args.containsKey(ARGS_WIDTH) || args
                        .containsKey(ARGS_HEIGHT))) {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            int width = args.getInt(ARGS_WIDTH);
            VivaLog.d("ImageDownloader", "width: " + width + "height: " + "h");
            if(width > 640){
            	width = 640;
            }
            if (url.indexOf("?") > 0) {
                sb.append("&pic_x=").append(width);
            } else {
                sb.append("?pic_x=").append(width);
            }

            url = sb.toString();

        }

        ImageLoadOption option = new ImageLoadOption();

        option.diskCachePath = sCacheDirectory.getAbsolutePath();
        option.delayed = 100;
        option.fileName = oldUrl;
        option.requestHeader = null;
        // Scaling stays on unless the caller passes isScale false. The transparent flag is not set
        // here, so it keeps the option's default.
        option.mIsScale = true;
        if(!isScale){
        	option.mIsScale = false;
        }
        boolean isRound = false;
        if (args != null) {
            isRound = args.getBoolean(ARGS_ROUND, false);
        }
        if (!isRound) {
            option.bitmapProcess = null;
        }
        option.filePath = null;
        if (mUIHandler != null) {
            option.loadListener = new ImageLoadListener(oldUrl);
        }

        int defaultResId = R.drawable.day_default_loading_internest;
        String progressAction = null;
        if(VivaApplication.config.isNightMode()){
        	defaultResId = R.drawable.night_default_loading_internest;
        }
        if (mUIHandler != null) {
            progressAction = "notify_image_progress";
        }
        VivaImageLoader.displayImage(mContext, url, imageview, option, defaultResId, progressAction);
    }

    /**
     * Transparent marker drawable that lets a view be traced back to its pending task. It holds
     * the task weakly, but the task stays reachable while it waits in the worker handler's queue.
     */
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<BitmapTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapTask bitmapDownloaderTask) {
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference = new WeakReference<BitmapTask>(
                    bitmapDownloaderTask);
        }

        public BitmapTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Runs on the shared worker thread. View and handler are held weakly, so a destroyed screen
     * can be collected while the task waits. cancel is set from the calling thread and read from
     * the worker.
     */
    private static class BitmapTask implements Runnable {

        private final static String TAG = BitmapTask.class.getName();
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<Handler> mUIHandlerReference;
        private String url;
        private boolean cancel = false;
        private boolean createReflection = false;
        private int sampleSize;
        private Bundle mArgs;

        public BitmapTask(ImageView imageView, Bundle args, String url,
                Handler handler) {
            mUIHandlerReference = new WeakReference<Handler>(handler);
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.url = url;

            // With null args, sampleSize stays 0, reflection stays off and mArgs stays null, which
            // setImageView treats as no rounding or transparency.
            if (args != null) {
                boolean reflection = args.getBoolean(ARGS_REFLECTION);
                this.createReflection = reflection;
                this.sampleSize = args.getInt(ARGS_SMAPLESIZE);
                this.mArgs = args;

            }
        }

        @Override
        public void run() {
            // A task cancelled before it starts does nothing. Any exception is logged, so it never
            // escapes into the worker thread's looper.
            if (!cancel) {
                try {

                    downloadBitmap(mArgs);
                } catch (Exception w) {
                    Log.w(TAG, "err" + w.toString());
                }

            }

        }

        public String getUrl() {
            return url;
        }

        public void cancel() {
            cancel = true;

        }

        /**
         * Cancel is checked again because it may have been set during the download. A null bitmap
         * still reaches setImageView, which then shows the placeholder.
         */
        protected void finishDownload(Bitmap bitmap, Bundle args) {
            if (!cancel) {

                if (bitmap != null) {
                    Log.d("bitmap ", url + "bitmap height = "
                            + bitmap.getHeight());
                    addBitmapToMemoryCache(url, bitmap);
                }
                ImageView imageView = imageViewReference.get();

                if (imageView != null) {
                    setImageView(imageView, bitmap, args, true);
                }
            }

        }

        /**
         * When the view is already gone, neither the disk nor the network is touched. On a disk
         * hit, the second cache add in finishDownload does nothing because the entry already
         * exists.
         */
        private void downloadBitmap(Bundle args) {

            ImageView imageView = imageViewReference.get();
            if (imageView == null) {
                Log.d(TAG, "imageview is null,task cancel");
            } else {

                Bitmap bitmap = ImageDownloader.getBitmapFromCacheFile(url);

                if (bitmap != null) {
                    Log.d(TAG, "从文件中读取");
                    addBitmapToMemoryCache(url, bitmap);
                    finishDownload(bitmap, args);

                } else {

                    finishDownload(getBitmapFromHttp(args), args);

                }
            }

        }

        /**
         * Sends progress 10 once the response is 200. Any other status, or any exception, gives
         * null. The finally block closes the stream and disconnects in all cases.
         */
        private Bitmap getBitmapFromHttp(Bundle args) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            Bitmap bitmap = null;
            Handler uiHandler = mUIHandlerReference.get();
            Log.d(TAG, "从网络获取,createReflection:" + createReflection
                    + "  sampleSize:" + sampleSize);
            try {
                long t = System.currentTimeMillis();
                connection = NetHelper.getHttpConnection(
                        VivaApplication.getAppContext(), url);
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG,
                            "错误 " + responseCode + " 图片地址： "
                                    + url);
                } else {

                    Log.d(TAG,
                            connection.getContentLength() + "===" + url);

                    if (uiHandler != null) {
                        Intent intent = new Intent();
                        intent.putExtra("imageurl", url);
                        intent.putExtra("progress", 10);
                        intent.setAction("notify_image_progress");
                        VivaApplication.getAppContext().sendBroadcast(intent);
                    }

                    inputStream = connection.getInputStream();
                    // getContentLength is -1 when the server sends no length, which selects the
                    // read-until-EOF mode.
                    byte[] data = readBytes(inputStream,
                            connection.getContentLength());

                    if (data != null) {
                        Log.d(TAG, "网络获取花费时间："
                                + (System.currentTimeMillis() - t));
                        t = System.currentTimeMillis();
                        // The image is decoded with sampleSize as given, and BitmapFactory treats
                        // 0 or 1 as full size. The reflected result, not the raw bytes, is what
                        // gets saved.
                        if (createReflection) {
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inSampleSize = sampleSize;
                            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0,
                                    data.length, opt);
                            Log.d(TAG, "解码花费时间："
                                    + (System.currentTimeMillis() - t));
                            t = System.currentTimeMillis();
                            bitmap = BitmapUtil.createReflectedImages(decoded);

                            Log.d(TAG, "生成倒影花费时间："
                                    + (System.currentTimeMillis() - t));
                            t = System.currentTimeMillis();
                            ImageDownloader.saveImageCacheFile(url, bitmap);
                            Log.d(TAG,
                                    "保存到本地花费时间："
                                            + (System.currentTimeMillis() - t)
                                            + "== bit is null ="
                                            + (decoded == null));

                        } else {
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inJustDecodeBounds = false;
                            // One is added to sampleSize, so absent args (0) decode at full size
                            // and 1 decodes at half. BitmapFactory rounds down to a power of two,
                            // so 2 becomes 3, which is treated as 2.
                            opt.inSampleSize = sampleSize + 1;
                            bitmap = BitmapFactory.decodeByteArray(data, 0,
                                    data.length, opt);

                            Log.d(TAG, "解码花费时间："
                                    + (System.currentTimeMillis() - t));

                            t = System.currentTimeMillis();
                            // Above 1, the smaller decoded bitmap is saved as PNG; otherwise the
                            // downloaded bytes are written unchanged.
                            if (sampleSize > 1) {
                                ImageDownloader.saveImageCacheFile(url, bitmap);
                            } else {
                                ImageDownloader.saveImageCacheFile(url, data);
                            }

                            if (uiHandler != null) {
                                Intent intent = new Intent();
                                intent.putExtra("imageurl", url);
                                intent.putExtra("progress", 100);
                                intent.setAction("notify_image_progress");
                                VivaApplication.getAppContext().sendBroadcast(
                                        intent);
                            }

                            Log.d(TAG, "保存到本地花费时间："
                                    + (System.currentTimeMillis() - t)
                                    + " bit is null =" + (bitmap == null));

                        }

                    }
                }
            } catch (IOException w) {
                Log.w(TAG, w);
                bitmap = null;
            } catch (IllegalStateException w) {
                Log.w(TAG, w);
                bitmap = null;
            } catch (Exception w) {
                Log.w(TAG, w);
                bitmap = null;
            } finally {

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException w) {
                        Log.w(TAG, w);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }

            }

            return bitmap;
        }

        /**
         * Returns null for a null stream, an early end of stream or a read exception. In both
         * modes the stream is closed here as well as by the caller.
         */
        private byte[] readBytes(InputStream in, int contentLength)
                throws IOException {

            if (in == null) {
                return null;
            }

            Handler uiHandler = mUIHandlerReference.get();

            // Unknown length: reads 4 KB chunks until EOF, then reports 99 before returning the
            // collected bytes.
            if (contentLength <= 0) {

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[1024 * 4];
                    int length;
                    while ((length = in.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, length);
                    }

                    {
                        if (uiHandler != null) {
                            Intent intent = new Intent();
                            intent.putExtra("imageurl", url);
                            intent.putExtra("progress", 99);
                            intent.setAction("notify_image_progress");
                            VivaApplication.getAppContext().sendBroadcast(
                                    intent);
                        }
                    }
                    return bos.toByteArray();

                } catch (Exception w) {
                    Log.w(TAG, w);

                } finally {
                    bos.close();
                    in.close();
                }
            } else {
                // The buffer is exactly the declared length, and reading stops once it is full.
                // Progress is 10 + 89*count/length, so 5000 of 10000 bytes reports (int) 54.5 =
                // 54.
                int processUnit = contentLength;
                byte[] tempBuffer = new byte[processUnit];

                try {
                    int count = 0;
                    while (count < tempBuffer.length) {

                        int b = in.read(tempBuffer, count, tempBuffer.length
                                - count);

                        if (b == -1) {
                            return null;
                        }

                        count += b;

                        {
                            if (uiHandler != null) {
                                Intent intent = new Intent();
                                intent.putExtra("imageurl", url);
                                intent.putExtra(
                                        "progress",
                                        (int) (10 + (89.0f * count / contentLength)));
                                intent.setAction("notify_image_progress");
                                VivaApplication.getAppContext().sendBroadcast(
                                        intent);
                            }
                        }

                        // Reached only when the buffer is full, which sends 100 and returns the
                        // bytes.
                        if (count == contentLength) {
                            if (uiHandler != null) {
                                Intent intent = new Intent();
                                intent.putExtra("imageurl", url);
                                intent.putExtra("progress", 100);
                                intent.setAction("notify_image_progress");
                                VivaApplication.getAppContext().sendBroadcast(
                                        intent);
                            }
                            return tempBuffer;
                        }
                    }
                } catch (Exception w) {
                    Log.w(TAG, w);
                } finally {
                    in.close();
                }
            }
            return null;
        }
    }

    /**
     * Inner class that uses the outer context. Every broadcast carries the url given at
     * construction rather than imageUri.
     */
    private class ImageLoadListener implements LoadImageListener {

        private int mMaxCount;
        private String mUrl;

        public ImageLoadListener(String url) {
            this.mUrl = url;
            this.mMaxCount = 0;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

            // Start reports 10, and both failure and completion report 100, so receivers finish
            // their progress display either way.
            Intent intent = new Intent();
            intent.putExtra("imageurl", mUrl);
            intent.putExtra("progress", 10);
            intent.setAction("notify_image_progress");
            mContext.sendBroadcast(intent);

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, String resion) {

            Intent intent = new Intent();
            intent.putExtra("imageurl", mUrl);
            intent.putExtra("progress", 100);
            intent.setAction("notify_image_progress");
            mContext.sendBroadcast(intent);

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

            Intent intent = new Intent();
            intent.putExtra("imageurl", mUrl);
            intent.putExtra("progress", 100);
            intent.setAction("notify_image_progress");
            mContext.sendBroadcast(intent);

        }

        @Override
        public void onLoadingProgressChanged(int progress,int contentLen, int blockSize) {

            Intent intent = new Intent();
            intent.putExtra("imageurl", mUrl);
            // For example, calls 1 to 9 report 10, and the 12th call reports 12.
            if(progress < 0 || contentLen <= 0){
            	// unknown length: count calls and report at least 10
            	mMaxCount++;
            	if(mMaxCount < 10){
            		intent.putExtra("progress", 10);
            	}else{
            		intent.putExtra("progress", mMaxCount);
            	}
            	intent.setAction("notify_image_progress");
                VivaLog.d("ImageDownloader", "progress: " + progress + " contentLen: " + contentLen + " blockSize: " + blockSize+ " url: " + mUrl);
                mContext.sendBroadcast(intent);
            	return;
            }
            
            // mMaxCount is fixed from the first known-length callback, at least 1 for an image
            // smaller than one block.
            if(this.mMaxCount == 0){
            	// mMaxCount is shared with the unknown-length branch. If that branch ran first,
            	// its call count becomes the divisor here.
            	this.mMaxCount = Math.max(1, contentLen / blockSize);
            }
            // For example, contentLen 40960 and blockSize 4096 give mMaxCount 10. A progress of
            // 20480 gives 20480/4096 = 5, and 5*100/10 = 50.
            int prog = (progress / blockSize) * 100 / mMaxCount;
            if(prog < 10){
            	prog = 10;
            }
            intent.putExtra("progress", prog);
            intent.setAction("notify_image_progress");
            VivaLog.d("ImageDownloader", "prog: " + prog + " progress: " + progress + " contentLen: " + contentLen + " blockSize: " + blockSize+ " url: " + mUrl);
            mContext.sendBroadcast(intent);

        }
    }
}
