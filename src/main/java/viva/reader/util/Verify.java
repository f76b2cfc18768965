/*
 * Compares the hash code of the app's first signing signature with a fixed constant to decide
 * whether this install is the release build.
 */
package viva.reader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Verify {
    private static final String TAG = Verify.class.getSimpleName();
    //发布版本签名
    private static final int RELEASE_SIGNATURE = 81333344;

    public static int getSignature(Context context) {
        int signatureCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only signatures[0] is hashed. If the package lookup fails, 0 is logged and returned;
            // 0 differs from the constant, so isReleaseVersion returns false.
            signatureCode = packageInfo.signatures[0].hashCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "Signature hashCode = " + signatureCode);
        return signatureCode;
    }

    public static boolean isReleaseVersion(Context context) {

        int signatureCode = getSignature(context);
        boolean isRelease = RELEASE_SIGNATURE == signatureCode;
        return isRelease;
    }

}
