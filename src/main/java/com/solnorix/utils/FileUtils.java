/*
 * Stores cache text as Base64 files named after the cache name plus .txt, in an ad folder under
 * the app's internal files directory. It reads those files back decoded and deletes them, and it
 * also names a folder on external storage for cached ad images. saveStringToCache and
 * getStringCache both call checkAndCreateFolder first, and getStringCache returns null whenever
 * the folder or file is missing or reading fails. ImageUtils uses getAdDir for its image files.
 */
package com.solnorix.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件操作类
 */
public class FileUtils {

    private static final String CACHE_AD = "ad";   //cache id
    private static final String WORK_ROOT = "viva5";   //work folder path

    /**
     * 检查并创建文件夹路径
     */
    public static boolean checkAndCreateFolder(String folderPath) {
        // Returns true when the path already exists or when mkdirs creates it along with any
        // missing parents. Returns false when creation fails or throws.
        boolean result = false;
        try {
            File localFile = new File(folderPath);
            if (!localFile.exists() && !localFile.isDirectory()) {
                result = localFile.mkdirs();
            }
            else
                result = true;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }

    /**
     * 删除广告在本地的缓存
     */
    public static void deleteCacheFile(Context context, String cacheFolderName, String fileName) {
        // Works on the folder name it is given, whereas the read and save methods always use ad.
        // If that path is a plain file, it is deleted instead, and a missing .txt file is ignored.
        File cacheFolder = new File(context.getFilesDir() + "/" + cacheFolderName);
        if (cacheFolder.exists())
            if (!cacheFolder.isDirectory())
                cacheFolder.delete();
            else {
                File cacheFile = new File(cacheFolder + "/" + fileName + ".txt");
                try {
                    cacheFile.delete();
                } catch (Exception localException) {
                }
            }
    }

    /**
     * 获取ADDIR
     */
    public static File getAdDir() {

        // Built from the external storage root without creating anything; saveAdImage creates the
        // folders when it first writes a file.
        File workRoot = new File(Environment
                .getExternalStorageDirectory(), "viva5");
        return new File(workRoot, "ad");
    }

    /**
     * 获取缓存文件数据对象
     */
    public static CacheFile getStringCache(String cacheFileName, Context context) {
        CacheFile cacheObject = null;
        if (context != null) {
            // Returns null if the context is null, the folder can't be created, the file is
            // absent, or any read or decode step throws before the object is created.
            String cacheFilePath = context.getFilesDir() + "/" + "ad";
            if (checkAndCreateFolder(cacheFilePath)) {
                String cacheFileFullPath = cacheFilePath + "/" + cacheFileName + ".txt";
                File cacheFile = new File(cacheFileFullPath);
                if (cacheFile.exists()) {
                    FileInputStream inputStream = null;
                    ByteArrayOutputStream cacheOutputStream = null;
                    try {
                        inputStream = new FileInputStream(cacheFileFullPath);
                        cacheOutputStream = new ByteArrayOutputStream();
                        // Reads the whole file into memory in 1024-byte chunks before decoding.
                        byte[] arrayOfByte = new byte[1024];
                        while (true) {
                            int read = inputStream.read(arrayOfByte);
                            if (read == -1) {
                                break;
                            }
                            cacheOutputStream.write(arrayOfByte, 0, read);
                        }
                        // Flag 0 is Base64.DEFAULT, which matches the encoder in
                        // saveStringToCache. Malformed input throws IllegalArgumentException,
                        // which is caught below, and the bytes become text in the platform default
                        // charset.
                        String content = new String(Base64.decode(
                                cacheOutputStream.toByteArray(), 0));
                        cacheObject = new CacheFile();
                        // An empty decoded string still returns a CacheFile, with fileContent left
                        // null.
                        if (!StringUtils.getInstance().isNullOrEmpty(content)) {
                            cacheObject.fileContent = content;
                        }
                    } catch (java.io.FileNotFoundException localFileNotFoundException) {
                        localFileNotFoundException.printStackTrace();
                    } catch (java.io.IOException localIOException) {
                        localIOException.printStackTrace();
                    } catch (java.lang.IllegalArgumentException localIllegalArgumentException) {
                        localIllegalArgumentException.printStackTrace();
                    } catch (java.lang.Exception localException1) {
                        localException1.printStackTrace();
                    } catch (java.lang.OutOfMemoryError error) {
                    } finally {
                        // If the FileInputStream fails to open, both streams are still null
                        // here, so each is closed only when it was opened.
                        try {
                            if (cacheOutputStream != null)
                                cacheOutputStream.close();
                            if (inputStream != null)
                                inputStream.close();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return cacheObject;
    }

    /**
     * 缓存数据到本地文件
     */
    public static void saveStringToCache(Context context, String cacheFileName, String strValue) {
        if (context != null) {
            String cacheFilePath = context.getFilesDir() + "/" + "ad";
            if (checkAndCreateFolder(cacheFilePath)) {
                String cacheFileFullPath = cacheFilePath + "/" + cacheFileName + ".txt";
                File cacheFile = new File(cacheFileFullPath);
                if (!cacheFile.exists()) {
                    try {
                        // Errors from creating the file are ignored, because the rename below puts
                        // the new content in place either way.
                        cacheFile.createNewFile();
                    } catch (java.io.IOException localIOException) {
                    }
                }
                // The content is stored Base64-encoded with the platform default charset, and the
                // whole file is replaced on each save (written aside, then renamed over it, so that
                // a reader on another thread never sees it empty).
                String encoded = Base64.encodeToString(strValue.getBytes(), 0);
                try {
                    // Write errors are dropped without notice, which leaves the previous cache
                    // file in place if the rename was not reached.
                    FileOutputStream localFileOutputStream = new FileOutputStream(cacheFileFullPath + ".tmp");
                    localFileOutputStream.write(encoded.getBytes());
                    localFileOutputStream.close();
                    new File(cacheFileFullPath + ".tmp").renameTo(cacheFile);
                } catch (java.io.FileNotFoundException localFileNotFoundException) {
                } catch (java.io.IOException localIOException) {
                }
            }
        }
    }
}
