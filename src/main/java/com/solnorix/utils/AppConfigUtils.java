/*
 * Gathers device and environment values as static methods: Android ID, a SIM carrier label, WiFi
 * IP and MAC, device ID, a network type label, OS name and version, manufacturer, and screen
 * metrics. Android ID, carrier, device ID, OS version and manufacturer are kept in static fields
 * after the first read that isNullOrEmpty accepts, so later calls skip the system services. Device
 * ID and MAC depend on permission checks and return null when the permission is denied. Screen
 * metrics are never measured here; they hold 0 until the setters are called.
 */
package com.solnorix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AppConfigUtils {

    /**
     * Cache for the lazy getters. Each getter reuses its field while isNullOrEmpty reports false,
     * and otherwise reads from the system again.
     */
    private static String androidId = null;
    private static String car = null;
    private static String imei = "";
    private static String osVersion = null;
    /**
     * The screen values are written only through the setters below, so the getters return 0 until
     * the host sets them.
     */
    private static float screenSize;
    private static int screenHeight = 0;
    private static int screenWidth = 0;
    private static int statusBarHeight = 0;
    private static String ua = null;

    private static boolean accessWifi(Context context) {
        // 0 is PackageManager.PERMISSION_GRANTED. checkCallingOrSelfPermission also accepts a
        // permission held by an IPC caller.
        return context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == 0;
    }

    public static String getAndroidId(Context context) {
        String id;
        if (!StringUtils.getInstance().isNullOrEmpty(androidId))
            id = androidId;
        else {
            // A null or empty result is still stored, but the cache test rejects it, so the next
            // call queries Settings again.
            id = Settings.Secure.getString(context.getContentResolver(), "android_id");
            androidId = id;
        }
        return id;
    }

    public static String getCar(Context context) {
        String carrier;
        if (!StringUtils.getInstance().isNullOrEmpty(car))
            carrier = car;
        else {
            TelephonyManager localTelephonyManager = (TelephonyManager) context.getSystemService("phone");
            String simOperator = localTelephonyManager.getSimOperator();
            // A missing SIM operator code gives an empty string, which is not cached, so a later
            // call tries again.
            if (simOperator == null)
                carrier = "";
            else {
                // The field starts at the default label and the checks below may overwrite it, so
                // any code that none of them match keeps the default. The resulting label is
                // cached for later calls.
                car = "CMCC";
                if ((simOperator.equals("46000")) || (simOperator.equals("46002")) || (simOperator.equals("46007")))
                    car = "CMCC";
                if (simOperator.equals("46001"))
                    car = "CUCC";
                if (simOperator.equals("46003"))
                    car = "CTCC";
                carrier = car;
            }
        }
        return carrier;
    }

    public static String getDeviceIp(Context context) {
        String ip = NetworkUtils.getLocalIpAddress(context);
        // WiFi reports address 0 when it is not associated, and NetworkUtils renders that as
        // 0.0.0.0. Both that value and an empty result become null.
        if ((StringUtils.getInstance().isNullOrEmpty(ip)) || (ip.equals("0.0.0.0"))){
            ip = null;
        }
        return ip;
    }

    public static String getImei(Context context) {
        String deviceId;
        if (!StringUtils.getInstance().isNullOrEmpty(imei)){
            deviceId = imei;
        }
        else {
            // A denied permission returns null without touching the cache, so a later grant takes
            // effect on the next call.
            if (!hasPermission(context, "android.permission.READ_PHONE_STATE")){
                deviceId = null;
            }
            else {
                deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
                imei = deviceId;
            }
        }
        return deviceId;
    }

    public static String getMac(Context context) {
        String mac;
        if (!accessWifi(context)){
            mac = null;
        }
        else {
            // Not cached: the WiFi service is queried on every call.
            WifiManager localWifiManager = (WifiManager) context.getSystemService("wifi");
            WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
            mac = localWifiInfo.getMacAddress();
        }
        return mac;
    }

    public static String getNet(Context context) {
        String netType;
        NetworkInfo localNetworkInfo = ((ConnectivityManager) context
                .getSystemService("connectivity")).getActiveNetworkInfo();
        // Mobile connections are classified by subtype below. Every other outcome, including
        // having no connected network, returns the WIFI label.
        if ((localNetworkInfo == null) || (!localNetworkInfo.isConnected()))
            netType = AppInfo.NET_TYPE_WIFI;
        else if (localNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            netType = AppInfo.NET_TYPE_WIFI;
        else if (localNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String subtypeName = localNetworkInfo.getSubtypeName();
            switch (localNetworkInfo.getSubtype()) {

            // Subtypes not listed fall back to the subtype name. TD-SCDMA, WCDMA or CDMA2000, in
            // any case, map to 3G, and any other name is returned as it is; for example, an
            // unlisted code whose name is wcdma gives 3G.
            default:
                if ((subtypeName.equalsIgnoreCase("TD-SCDMA")) || (subtypeName.equalsIgnoreCase("WCDMA")) || (subtypeName.equalsIgnoreCase("CDMA2000")))
                    netType = AppInfo.NET_TYPE_3G;
                else
                    netType = subtypeName;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = AppInfo.NET_TYPE_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = AppInfo.NET_TYPE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netType = AppInfo.NET_TYPE_3G;
            }

        } else
            netType = AppInfo.NET_TYPE_WIFI;
        return netType;
    }

    public static String getOs() {
        return "android";
    }

    public static String getOsVersion(Context context) {
        String version;
        if (!StringUtils.getInstance().isNullOrEmpty(osVersion)) {
            version = osVersion;
        }
        else {
            osVersion = android.os.Build.VERSION.RELEASE;
            version = osVersion;
        }
        return version;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static float getScreenSize() {
        return screenSize;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static String getUa() {
        String userAgent;
        if (!StringUtils.getInstance().isNullOrEmpty(ua))
            userAgent =ua ;
        else {
            // The manufacturer string, trimmed, serves as the ua value and is cached like the
            // other fields.
            ua = android.os.Build.MANUFACTURER;
            if (!StringUtils.getInstance().isNullOrEmpty(ua))
                ua = ua.trim();
            userAgent = ua;
        }
        return userAgent;
    }

    private static boolean hasPermission(Context context, String permission) {
        boolean granted;
        try {
            int result = context.checkCallingOrSelfPermission(permission);
            // Only -1 (PackageManager.PERMISSION_DENIED) counts as denied, and an exception thrown
            // by the check is also treated as granted.
            if (-1 == result)
                granted = false;
            else
                granted = true;
        } catch (Exception localException) {
            granted = true;
        }
        return granted;
    }

    /**
     * The setters store values as given, with no validation, and supply what the matching getters
     * return.
     */
    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    public static void setScreenSize(float size) {
        screenSize = size;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static void setStatusBarHeight(int height) {
        statusBarHeight = height;
    }
}
