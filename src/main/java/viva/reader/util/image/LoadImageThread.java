/*
 * Loads images for views in two stages on background pools. loadImage queues a cache task that
 * decodes the cached file and hands the bitmap to the view or listener. Only when that yields
 * nothing does the cache task queue a network task, which downloads the file and then decodes it
 * the same way. The two stages share a per-URL ReentrantLock from VivaImageCache: the network task
 * holds it for its whole run, and the cache task skips the file while it is held. Decoding goes
 * through createBitmap, and view updates are posted to the main looper.
 */
package viva.reader.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import viva.reader.network.VivaHttpClient;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.AndroidUtil;
import viva.reader.util.FileUtils;
import viva.reader.util.MD5Util;
import viva.reader.util.VivaLog;

/**
 * 该线程将载入图片异步上传到缓存，并通知更新view
 */
public class LoadImageThread {

    private static final String TAG = "LoadImageThread";

    /**
     * Runs cache tasks. With an unbounded queue, threads beyond the core size are only created
     * when the queue is full, so this pool stays at one thread and lookups run one after another.
     */
    private final ThreadPoolExecutor loadImageThreadPoolF;
    /**
     * Runs downloads, five at a time. LoadImageTask removes an older pending download for the same
     * view from this pool's queue.
     */
    private final ThreadPoolExecutor loadImageThreadPoolN;

    private static LoadImageThread loadImageThread;
    private static Object lock = new Object();
    /**
     * Serializes every BitmapFactory call in this class, so only one decode or bounds read runs at
     * a time across both pools.
     */
    private static Object decodeBitmapLock = new Object();
    /**
     * Serializes bitmapProcess calls across threads.
     */
    private static Object doprocessLock = new Object();
    /**
     * Static and shared by every thread. decodeSaveFile sets it when it runs out of memory, and
     * createBitmap clears it before each decode.
     */
    private static boolean isOOM;

    private LoadImageThread() {
        loadImageThreadPoolF = new ThreadPoolExecutor(1, 3, 1000L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        loadImageThreadPoolN = new ThreadPoolExecutor(5, 5, 1000L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Creates the single instance on the first call while holding lock. Later calls return the
     * same object.
     */
    public static LoadImageThread getInstence() {
        synchronized (lock) {
            if (loadImageThread == null) {
                loadImageThread = new LoadImageThread();
            }
        }
        return loadImageThread;
    }

    /**
     * Only queues the cache stage and returns at once. The network stage, listener calls and view
     * update all follow from LoadImageTask.run on pool threads.
     */
    public void loadImage(Context context, String url,
                          WeakReference<View> view, ImageLoadOption loadOption) {
        LoadImageTask loadCache = new LoadImageTask(context, url, view, loadOption);
        loadImageThreadPoolF.execute(loadCache);
    }

    /**
     * Downloads one URL into the disk cache and decodes it. Each instance has its own
     * VivaHttpClient.
     */
    public class LoadImageTaskNet implements Runnable {

        private final Context context;
        private final String url;
        private final WeakReference<View> view;
        private final ImageLoadOption loadOption;
        private final VivaHttpClient client;

        private LoadImageTaskNet(Context context, String url,
                                 WeakReference<View> view, ImageLoadOption loadOption) {
            super();
            this.context = context;
            this.url = url;
            this.view = view;
            this.loadOption = loadOption;
            client = new VivaHttpClient();
        }

        /**
         * Two tasks are equal when their weak references yield the same View, which includes both
         * being cleared to null. This lets ThreadPoolExecutor.remove find a queued download for
         * the same view. A null argument gives false, and an argument of another type falls back
         * to identity through the caught ClassCastException.
         */
        @Override
        public boolean equals(Object o) {
            boolean isequal = false;
            try {
                if (o == null)
                    isequal = super.equals(o);
                else {
                    WeakReference<View> tempView = ((LoadImageTaskNet) o).view;
                    if (view != null && tempView != null)
                        isequal = view.get() == tempView.get();
                    else {
                        isequal = super.equals(o);
                    }
                }

            } catch (Exception e) {
                isequal = super.equals(o);
            }

            return isequal;
        }

        @Override
        public void run() {

            // Holding the URL's lock for the whole run queues concurrent downloads of one URL
            // behind each other. It also makes LoadImageTask skip the file while it is being
            // written.
            final ReentrantLock lock = VivaImageCache.getInstance()
                    .getLockForUri(url);
            lock.lock();

            Bitmap bitmap = null;
            // Reads the cache again first, because a task that waited for the lock may find the
            // file another task has just downloaded.
            if (loadOption.userCache) {
                bitmap = LoadImageThread.getBitmapFromFile(view, url, loadOption);
            }
            // Downloads when nothing was decoded and either errorNeedDown is set or filePath is
            // null. The read above sets filePath whenever the file exists, so a file that exists
            // but fails to decode is only fetched again when errorNeedDown is set.
            if (bitmap == null && ((loadOption.errorNeedDown) || (!(loadOption.filePath != null)))) {

                if (getBitmapFromNet(context, client, url, loadOption)) {
                    // The download only writes the file. The bitmap, cache entry and view update
                    // all come from this second read.
                    bitmap = LoadImageThread.getBitmapFromFile(view, url, loadOption);
                }
            }

            // Listener calls run on this pool thread, and view.get() may be null if the view has
            // been collected.
            if (loadOption.loadListener != null) {
                if (bitmap == null) {
                    loadOption.loadListener.onLoadingFailed(url, view.get(),
                            "load fail");
                } else {
                    loadOption.loadListener.onLoadingComplete(url, view.get(),
                            bitmap);
                }
            } else {
                if (bitmap != null && bitmap.isRecycled() == false) {
                }
            }

            lock.unlock();
        }
    }

    public class LoadImageTask implements Runnable {

        private final Context context;
        private final String url;
        private final WeakReference<View> view;
        private final ImageLoadOption loadOption;

        private LoadImageTask(Context context, String url,
                              WeakReference<View> view, ImageLoadOption loadOption) {
            super();
            this.context = context;
            this.url = url;
            this.view = view;
            this.loadOption = loadOption;
        }

        @Override
        public void run() {

            // The lock is only inspected, never taken. If a download of this URL holds it, the
            // cache read is skipped and another network task is queued. That task waits for the
            // lock and then reads the finished file.
            final ReentrantLock lock = VivaImageCache.getInstance()
                    .getLockForUri(url);

            Bitmap bitmap = null;
            if (loadOption.userCache && !lock.isLocked()) {
                bitmap = LoadImageThread.getBitmapFromFile(view, url, loadOption);
                VivaLog.d(TAG, "LoadImageTask. get data from file. bitmap: " + bitmap);
                // Clears the out-of-memory flag left by a failed decode.
                if (bitmap == null && isOOM) {
                    isOOM = false;
                }
            }
            if (bitmap == null) {
                // Follows the same rule as the network task. With filePath set and errorNeedDown
                // false, a miss ends here with no listener call.
                if (loadOption.errorNeedDown || loadOption.filePath == null) {
                    if (loadOption.loadListener != null) {
                        loadOption.loadListener.onLoadingStarted(url, view.get());
                    }
                    LoadImageTaskNet loadNet;
                    loadNet = new LoadImageTaskNet(context, url, view, loadOption);
                    // Drops a still-queued download for the same view, matched by
                    // LoadImageTaskNet.equals. This way a view rebound to another URL keeps only
                    // its newest pending download. A download that is already running is not
                    // affected.
                    boolean b = loadImageThreadPoolN.remove(loadNet);
                    VivaLog.e("==>",(b + "网络移除"));
                    VivaLog.d(TAG, "LoadImageTask. get data from net");
                    loadImageThreadPoolN.execute(loadNet);
                }
            } else {

                if (loadOption.loadListener != null) {
                    loadOption.loadListener.onLoadingComplete(url, view.get(),
                            bitmap);
                } else {
                    if (bitmap != null && bitmap.isRecycled() == false) {
                    }
                }
            }

        }

    }

    public static VivaHttpResponse getStreamFromNetwork(Context context, VivaHttpClient client, String url, Map<String, String> headers)
    throws IOException {
        @SuppressWarnings("all")
        VivaHttpRequest req = new VivaHttpRequest(url, VivaHttpRequest.GET);

        req.addHeader("Accept", "*/*");
        if (headers != null) {
            Set<Map.Entry<String, String>> entrys = headers.entrySet();
            for (Map.Entry<String, String> e : entrys) {
                req.addHeader(e.getKey(), e.getValue());
            }
        }
        req.setNeedStream(true);

        VivaHttpResponse res = client.send(req, AndroidUtil.isNetworkConnectedByCmwap(context));

        return res;
    }

    /**
     * Downloads a URL that starts with "http" into diskCachePath and returns true once the file is
     * in place; it keeps no bitmap. It returns false for other URLs, for status codes other than
     * 200 and 404, when the tmp file can't be created, and on any exception.
     */
    public static boolean getBitmapFromNet(Context context,
                                           VivaHttpClient client, String url, ImageLoadOption loadOption) {
        long downStartTime = System.currentTimeMillis();
        InputStream inputStream = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        BufferedWriter writer = null;
        if (url != null) {
            try {
                if (url.startsWith("http")) {  // 网络上的图片加入缓存
                    String fileName = null;
                    // The cache name is the MD5 of loadOption.fileName, the same name
                    // getBitmapFromFile looks for.
                    if (loadOption.uri == null || "".equals(loadOption.uri)) {
                        fileName = MD5Util.getMD5(loadOption.fileName);
                    }

                    VivaHttpResponse response = getStreamFromNetwork(context, client, url, loadOption.requestHeader);

                    //文件总长度
                    int downLength = response.getContentLength();
                    int responseCode = response.getResponseCode();
                    if (responseCode == 200) {
                        inputStream = response.getInputStream();
                    } else if (responseCode == 404) {
                        // A 404 is still cached, with the bytes of the text "404" as its content.
                        inputStream = new ByteArrayInputStream("404".getBytes());
                    }

                    if (inputStream != null) {

                        // Writes go to name_tmp first and are renamed to the final name at the
                        // end. A reader that checks the final name therefore does not pick up a
                        // half-written download.
                        File tmpFile = new File(loadOption.diskCachePath, fileName + "_tmp");
                        final File file = new File(loadOption.diskCachePath, fileName);
                        FileUtils.createNewFileAndParentDir(tmpFile);

                        bis = new BufferedInputStream(inputStream);
                        if (tmpFile.exists()) {
                            bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
                        } else {
                            return false;
                        }

                        byte[] buffer = new byte[2048];
                        int readNum;

                        //已下载的长度
                        int curLength = 0;
                        // Each progress call passes the bytes read so far, the response's content
                        // length, and always 2048 as blockSize rather than the size of this read.
                        while ((readNum = bis.read(buffer)) != -1) {
                            curLength += readNum;
                            bos.write(buffer, 0, readNum);
                            if (loadOption.loadListener != null) {
                                loadOption.loadListener.onLoadingProgressChanged(curLength, downLength, buffer.length);
                            }
                        }

                        bos.flush();
                        if (bis != null) {
                            bis.close();
                        }

                        bos.flush();
                        // Decoding with first set rewrites the tmp file as a PNG of the decoded,
                        // possibly sampled, image. The returned bitmap is only needed for that
                        // step and is recycled.
                        Bitmap bimappTmp = createBitmap(tmpFile.getAbsolutePath(), loadOption, true);
                        if (bimappTmp != null) {
                            bimappTmp.recycle();
                        }
                        // The version is written next to the final file as name_version, and
                        // FileWriter replaces any earlier content.
                        if (loadOption.imageVersion != null) {
                            File versionFile = new File(file.getAbsolutePath() + "_version");
                            if (!versionFile.exists()) {
                                versionFile.createNewFile();
                            }
                            writer = new BufferedWriter(new FileWriter(versionFile));
                            writer.write(loadOption.imageVersion);
                            writer.flush();
                        }
                        File tmpToFile = new File(tmpFile.getAbsolutePath());
                        if (tmpToFile.exists()) {
                            tmpToFile.renameTo(file);
                        }

                        long downEndTime = System.currentTimeMillis();
                        VivaLog.e("===>", "下载耗时：" + (downEndTime - downStartTime));
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Closes whatever was opened, skipping nulls, on every exit path, including the
                // early return false.
                closeStream(bis, bos, writer);
            }
        }
        return false;
    }

    /**
     * Decodes the file for this request. While the view is alive, it stores the bitmap in the
     * shared cache under loadOption.fileName and shows it if the view is still bound to this URL.
     * Returns null when the file is missing, decoding fails or anything throws.
     */
    public static Bitmap getBitmapFromFile(WeakReference<View> view, final String url, final ImageLoadOption loadOption) {

        File file = null;
        String fileName = null;
        final Bitmap bitmap;
        BufferedReader fileReader = null;

        try {
            if (loadOption.filePath != null) {
                file = new File(loadOption.filePath);
            } else {
                if (loadOption.uri == null || "".equals(loadOption.uri)) {
                    fileName = MD5Util.getMD5(loadOption.fileName);
                }
                String diskCachePath = loadOption.diskCachePath;

                file = new File(diskCachePath, fileName);
            }
            if (!file.exists()) {
                return null;
            }

            // Recording the resolved path means later calls with the same option read that path
            // directly, and the callers' download checks see a non-null filePath.
            loadOption.filePath = file.getAbsolutePath();

            bitmap = createBitmap(file.getAbsolutePath(), loadOption, false);
            if (bitmap != null) {

                boolean finish = false;
                final View imageView = view.get();
                if (imageView != null) {
                    // The map holds, for each view hashCode, the URL that view currently wants. A
                    // view rebound to another URL no longer matches and gets no update.
                    final Map<Integer, String> map = VivaImageCache.getInstance().getCacheKeysForImageView();
                    String url2 = map.get(imageView.hashCode());
                    VivaLog.d(TAG, "get url before keep bitmap. url2: " + url2);
                    VivaLog.d(TAG, "keep bitmap in table. fileName: " + loadOption.fileName);
                    // The bitmap is cached even when the view has moved on to another URL.
                    VivaImageCache.getInstance().getBitmapCache().put(loadOption.fileName, bitmap);
                    finish = true;
                    if (url2 != null && url.equals(url2)) {
                        // 更新UI需要放到主UI线程中
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String currentUrl = map.get(imageView.hashCode());
                                if (currentUrl != null && url.equals(currentUrl)) {
                                    map.remove(imageView.hashCode());
                                    loadOption.showImage(imageView, bitmap);
                                }
                            }
                        });

                    }
                }

                // When the view is gone and there is no listener, it was not put in the cache and
                // nothing else receives it, so it is recycled at once.
                if (!finish && loadOption.loadListener == null) {
                    bitmap.recycle();
                }
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeStream(fileReader);
        }
        return null;
    }

    /**
     * Decodes a file scaled toward loadMaxWidth x loadMaxHeight. It reads only the bounds first,
     * picks an integer sample size and decodes. For non-local files it then may overwrite the file
     * with the decoded image and runs bitmapProcess. first marks the call made right after a
     * download.
     */
    public static Bitmap createBitmap(String fileName, ImageLoadOption loadOption, boolean first) {
        VivaLog.d(TAG, "createBitmap(). mIsScale: " + loadOption.mIsScale);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFileSize(fileName, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Integer division picks the larger shrink ratio. 1280x960 against 640x320 gives max(2, 3)
        // = 3, while 600x300 gives 0, which is clamped to 1 below.
        int simpleSize = Math.max(width / loadOption.loadMaxWidth, height / loadOption.loadMaxHeight);
        if (simpleSize < 1)
            simpleSize = 1;
        VivaLog.d(TAG, "scale: " + simpleSize + " width: " + width + " height: " + height);
        options = new BitmapFactory.Options();
        // A sample size above 1 is only applied when mIsScale is true, and BitmapFactory may round
        // it down to a power of two. Without sampling, the decode is marked purgeable with a 16 KB
        // temp buffer. A large file with mIsScale false gets neither.
        if (simpleSize > 1) {
            if (loadOption.mIsScale) {
                options.inSampleSize = simpleSize;
            }
        } else {
            options.inPurgeable = true;//设置位图如果发生系统内存不足是否可以被回收
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];
        }
        isOOM = false;
        Bitmap bitmap = decodeSaveFile(fileName, options);

        if (loadOption.isLocalFile == true) {
            VivaLog.d(TAG, "isLocalFile: " + loadOption.isLocalFile + " filePath: " + loadOption.filePath);
        } else {
            // Rewriting the file with the smaller decoded image means the next load of the same
            // file usually needs no sampling. After a download the rewrite always happens. PNG
            // ignores the quality argument 0, so the rewrite loses no detail beyond the sampling.
            if (simpleSize > 1 || first) {
                OutputStream outputStream = null;
                try {
                    if (bitmap != null) {
                        outputStream = new BufferedOutputStream(new FileOutputStream(fileName));
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The file is written before processing, so it keeps the unprocessed image.
            // bitmapProcess, the circular crop by default, therefore runs again on every decode,
            // and a null result from it makes this method return null.
            if (bitmap != null && loadOption.bitmapProcess != null && !"caiyun".equals(loadOption.imageVersion)) {
                synchronized (doprocessLock) {
                    bitmap = loadOption.bitmapProcess.doProcess(bitmap);
                }
            }
        }
        return bitmap;
    }


    /**
     * Decodes under decodeBitmapLock through a file descriptor. Any exception yields null with no
     * log, and running out of memory yields null and sets isOOM.
     */
    public static Bitmap decodeSaveFile(String pathName, BitmapFactory.Options opts) {
        Bitmap bm = null;
        synchronized (decodeBitmapLock) {
            FileInputStream fis = null;
            try {
                File f = new File(pathName);
                fis = new FileInputStream(f);
                bm = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                isOOM = true;
            } finally {
                closeStream(fis);
            }
            return bm;
        }
    }

    /**
     * When inJustDecodeBounds is set, as createBitmap does, this returns null and only fills
     * outWidth and outHeight in opts. Exceptions are logged and give null.
     */
    public static Bitmap decodeFileSize(String pathName, BitmapFactory.Options opts) {
        synchronized (decodeBitmapLock) {
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeFile(pathName, opts);
            } catch (Exception e) {
                VivaLog.e(LoadImageThread.class.getName(), e.toString());
            }
            return bm;
        }
    }

    /**
     * Closes each non-null argument in order. An IOException on one is logged, and the rest are
     * still closed.
     */
    private static void closeStream(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null)
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

}
