/*
 * Shared static settings for app version fields and storage paths. The version fields and the
 * scrap, sns and bookmark paths keep their defaults until ViewerActivity's init task fills them in
 * the background.
 */
package com.telsazo.spsviewer;

import android.os.Environment;

public class ViewerInfo {

    public static int          APP_VERSION_CODE = -1;
    public static String       APP_VERSION_NAME;

    public static String       PATH_SDCARD  = Environment.getExternalStorageDirectory().getPath();
    public static String       MAG_PATH     = Environment.getExternalStorageDirectory().getPath()
                                                + "/MAG/";
    public static String       ROOT_FOLDER  = null;
    public static String       FILE_TAIL    = null;
    
    public static String       SCRAP_PATH   = "";
    public static String       SNS_PATH     = "";
    public static String       BOOKMARK_IMAGE_PATH = "";
}
