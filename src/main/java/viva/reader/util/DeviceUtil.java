/*
 * Reads device identity, network type and screen metrics from Android system services. getIMEI
 * keeps a stable hashed identifier in the machine_set.xml preferences, so only the first call
 * works it out and later calls read it back from storage.
 */
package viva.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Random;

import viva.reader.app.VivaApplication;

public class DeviceUtil {

    public static String getIMSI(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getSubscriberId();
    }

    public static String getTelno(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getLine1Number();
    }

    public static String getConnTypeName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, this returns an empty string instead of a type name.
        return networkInfo == null ? "" : networkInfo.getTypeName();
    }

    public static String getIMEI(Context context) {
    	// A null context falls back to the application context, so callers may pass null here but
    	// not to the other methods.
    	if(context==null){
    		context=VivaApplication.getAppContext();
    	}
        SharedPreferences sharedPreferences = context.getSharedPreferences("machine_set.xml", Context.MODE_PRIVATE);
        String strUserName = sharedPreferences.getString("imei", "");
        // An empty stored value means no identifier has been saved yet, so one is derived now from
        // the device id, then the Wi-Fi MAC address, then the time.
        if ("".equals(strUserName)) {
            String imei;
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            imei = telManager.getDeviceId();
            if (imei == null) {
                try {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wifi != null) {
                        WifiInfo info = wifi.getConnectionInfo();
                        if (info != null && info.getMacAddress() != null) {
                            imei = info.getMacAddress();
                        }
                    }
                } catch (Exception e) {
                    Log.w("error", e);
                }
            }
            if (imei == null || "".equals(imei)) {
                long time = System.currentTimeMillis();
                Random random = new Random();
                // nextInt() can be negative, so the remainder ranges from -999999 to 999999 and
                // the joined string may contain a minus sign.
                long randomnum = random.nextInt() % 1000000;
                imei = time + "" + randomnum;
            }
               // Every source is passed through MD5 before it is stored, so the saved and returned
               // value is always the hash, never the raw id.
               imei= MD5.md5(imei);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("imei", imei);
            // commit writes synchronously, so a later call in the same process sees the stored
            // value and returns it unchanged.
            editor.commit();
            return imei;
        } else {

            return strUserName;
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }
    public static final String getDisplay(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Joins width, height and density with x, for example 1080x1920x3.0.
        return dm.widthPixels + "x" + dm.heightPixels + "x" + dm.density;
    }

    public static final int getScreenWidth(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dm.widthPixels;
    }
    public static final int getScreenHeight(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dm.heightPixels;
    }
}
