/*
 * Network helpers that read the WiFi IPv4 address as dotted text, append name-value pairs to a URL
 * as a query string, and report whether an active network is connected.
 */
package com.solnorix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * 网络操作类
 */
public class NetworkUtils {
    /**
     * 获取本地ip地址
     */
    public static String getLocalIpAddress(Context context) {
        // Returns null if the WiFi service or its connection info throws. WiFi that is not
        // associated gives 0.0.0.0.
        String ip = null;
        try {
            WifiManager localWifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
            ip = int2ip(localWifiInfo.getIpAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 获取URL
     */
    public static String getUrl(String url, ArrayList<NameValuePair> valuePairArrayList) {
        // Tracks the names already added, so a repeated name keeps its first value.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if ((valuePairArrayList != null) && (valuePairArrayList.size() != 0)) {
            String builder = "";
            for (int i = 0; i < valuePairArrayList.size(); i++) {
                String paramName = valuePairArrayList.get(i).getName();
                String paramValue = valuePairArrayList.get(i).getValue();
                // Pairs with an empty name or value are skipped.
                if ((!StringUtils.getInstance().isNullOrEmpty(paramName)) && (!StringUtils.getInstance().isNullOrEmpty(paramValue)) && (!hashMap.containsKey(paramName))) {
                    hashMap.put(paramName, paramValue);
                    builder += "&" + paramName + "=" + paramValue;
                }
            }
            if (!StringUtils.getInstance().isNullOrEmpty(builder)) {
                // Each pair is added with a leading &, so the first & becomes ? when the URL has
                // no query yet. With a=1, b=2 and a=3, url x gives x?a=1&b=2, while x?k=v gives
                // x?k=v&a=1&b=2.
                if (!url.contains("?")) {
                    url += builder.replaceFirst("&", "?");
                }
                else {
                    url += builder;
                }
            }
        }
        return url;
    }

    /**
     * 整型转ip地址
     */
    private static String int2ip(int ipInt) {
        // WifiInfo holds the first octet in the low byte, so 0x0100A8C0 becomes 192.168.0.1. Shift
        // binds tighter than &, and the last octet uses >>> so that a top byte of 128 or more is
        // not sign-extended.
        StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append(ipInt & 0xFF).append(".");
            localStringBuilder.append(0xFF & ipInt >> 8).append(".");
            localStringBuilder.append(0xFF & ipInt >> 16).append(".");
            localStringBuilder.append(ipInt >>> 24);
        return localStringBuilder.toString();
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected;
        ConnectivityManager localConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as not connected.
        if (localConnectivityManager == null)
            isConnected = false;
        else {
            NetworkInfo localNetworkInfo = localConnectivityManager
                    .getActiveNetworkInfo();
            if (localNetworkInfo == null)
                isConnected = false;
            else
                isConnected = localNetworkInfo.isConnected();
        }
        return isConnected;
    }
}
