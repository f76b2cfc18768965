/*
 * Downloads ad images over HTTP into the external ad folder, one file per URL named by the MD5 of
 * the URL, and displays them. loadImage first asks adIsExist for a usable cached bitmap and
 * downloads only when there is none. Before writing the file, it records the server's content
 * length in shared preferences, and adIsExist and getPicInputStream later compare that length with
 * the file size to reject files that are too short. show reads the file on a worker thread and
 * sets the bitmap on the handler's thread.
 */
package com.solnorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import viva.reader.util.MD5Util;

/**
 * 图片操作类
 */
public class ImageUtils {
    /**
     * 检查本地广告图片缓存，完整时返回其位图，否则删除缓存
     */
    private static Bitmap adIsExist(Context context, String adUrl) {
        Bitmap localBitmap = null;
        File adDir = FileUtils.getAdDir();
        File adFile = new File(adDir, MD5Util.getMD5(adUrl));
        if (adFile.exists()) {
            long adFileLength = getADLength(context, adUrl);
            // Keeps the file only if a length L was recorded and the file is less than about 5%
            // short of it. With L = 1000, round(50) = 50, so a 960-byte file passes (1000 < 1010)
            // and a 940-byte file is deleted (1000 >= 990).
            if ((adFileLength == 0L) || (adFileLength >= adFile.length() +
                    Math.round(0.05D * adFileLength)))
                adFile.delete();
            else {
                localBitmap = BitmapFactory.decodeFile(adFile
                        .getAbsolutePath());
                // A file that passes the length check but fails to decode is also deleted, so the
                // next loadImage fetches it again.
                if (localBitmap == null)
                    adFile.delete();
            }
        }
        return localBitmap;
    }

    /**
     * 获取图片文件长度
     */
    private static long getADLength(Context context, String adUrl) {
        // Reads the value that saveADLength stored under ad_length plus the URL, passing 0L, which
        // adIsExist treats as no recorded length.
        return Utils.getSharedPreferences("ad_length" + adUrl, context, 0L);
    }

    /**
     * 获取图片文件输入流
     */
    static InputStream getPicInputStream(Context context, String adUrl) {
        FileInputStream localFileInputStream = null;
        String fileName = MD5Util.getMD5(adUrl);
        File adDir = FileUtils.getAdDir();
        File adFile = new File(adDir, fileName);
        long adLength = getADLength(context, adUrl);
        // Opens the file when it is missing or no more than about 5% short of L. The test is
        // inclusive, so with L = 1000 a 950-byte file opens (1000 <= 1000). A missing file makes
        // the constructor throw, which is caught, and null is returned. The caller owns any stream
        // that is returned.
        if ((!adFile.exists()) || (adLength <= adFile.length()
                + Math.round(0.05D * adLength)))
            try {
                localFileInputStream = new FileInputStream(adFile);
            } catch (java.io.FileNotFoundException localFileNotFoundException) {
                localFileNotFoundException.printStackTrace();
            }
        return localFileInputStream;
    }

    /**
     * 加载图片
     */
    public static void loadImage(Context context, String adUrl) {
        // Downloads only when no valid cached bitmap exists. The request blocks the calling thread
        // for up to the timeouts below.
        if ((context != null)
                && (!StringUtils.getInstance().isNullOrEmpty(adUrl))
                && (adIsExist(context, adUrl) == null)) {
            HttpGet get = new HttpGet(adUrl);
            BasicHttpParams paramHttpParams = new BasicHttpParams();
            // 3000 ms applies both to connecting and to each socket read.
            HttpConnectionParams
                    .setConnectionTimeout(paramHttpParams, 3000);
            HttpConnectionParams.setSoTimeout(paramHttpParams, 3000);
            get.setParams(paramHttpParams);
            AndroidHttpClient localAndroidHttpClient = AndroidHttpClient
                    .newInstance("VIVAANDROID", context);
            try {
                HttpResponse localHttpResponse = localAndroidHttpClient
                        .execute(get);
                // Only a 200 response is stored; any other status, or an IOException, leaves
                // nothing cached.
                if (localHttpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity localHttpEntity = localHttpResponse
                            .getEntity();
                    InputStream inputStream = localHttpEntity
                            .getContent();
                    // The length is recorded before the body is written, so a download cut short
                    // leaves a file that the length checks later reject.
                    saveADLength(context,
                            localHttpEntity.getContentLength(), adUrl);
                    saveAdImage(inputStream, adUrl);
                }
            } catch (java.io.IOException localIOException) {
            } finally {
                // AndroidHttpClient has to be closed to release its connections, whether or not
                // the request succeeded.
                if (localAndroidHttpClient != null)
                    localAndroidHttpClient.close();
            }
        }
    }

    /**
     * 缓存图片长度
     */
    private static void saveADLength(Context context, long length, String adUrl) {
        Utils.setSharedPreferences("ad_length" + adUrl, length, context);
    }

    /**
     * 缓存广告图片
     */
    private static void saveAdImage(InputStream inputStream, String adUrl) {
        File adDir = FileUtils.getAdDir();
        if (adDir == null)
            try {
                inputStream.close();
            } catch (java.io.IOException localIOException1) {
                localIOException1.printStackTrace();
            }
        else {
            File adFile = new File(adDir, MD5Util.getMD5(adUrl));
            // An existing file is left untouched, so an old file is replaced only after adIsExist
            // deletes it.
            if (!adFile.exists()) {
                if (!adDir.exists())
                    adDir.mkdirs();
                // If an IOException stops the copy, the partial file stays on disk for the length
                // checks to reject later.
                try {
                    adFile.createNewFile();
                    FileOutputStream localFileOutputStream = new FileOutputStream(
                            adFile);
                    byte[] arrayOfByte = new byte[1024];
                    while (true) {
                        int read = inputStream.read(arrayOfByte);
                        if (read == -1)
                            break;
                        localFileOutputStream.write(arrayOfByte, 0, read);
                    }
                    localFileOutputStream.close();
                    inputStream.close();
                } catch (java.io.IOException localIOException2) {
                    localIOException2.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示图片
     */
    public static void show(Context context, String adUrl, Handler handler, ImageView imageView) {
        // Does nothing unless all four arguments are present.
        if ((context != null)
                && (!StringUtils.getInstance().isNullOrEmpty(adUrl))
                && (handler != null) && (imageView != null))
            new Thread(new Runnable() {
                public final void run() {
                    // The file is opened on the new thread, while decoding runs in the posted
                    // runnable on the handler's thread.
                    final InputStream stream = ImageUtils.getPicInputStream(
                            context, adUrl);
                    // A null stream means the file is missing or too short, and the view is left
                    // unchanged.
                    if (stream != null) {
                        handler.post(new Runnable() {
                            public final void run() {
                                imageView.setImageBitmap(BitmapFactory
                                        .decodeStream(stream));
                            }
                        });
                    }
                }
            }).start();
    }
}
