/*
 * Opens a URL in an installed external browser that handles either of two LOADURL intent actions,
 * falling back to the in-app WebActivity. openUCBrowser resolves the first action. If any activity
 * matches, it picks the highest-versioned matching package whose name contains "uc" and calls
 * openUCMobile. Otherwise it tries the second action and calls openUCweb, and if neither resolves
 * it calls openUrl. Both launch methods also fall back to openUrl when startActivity finds no
 * activity. judgeBiggestVersionName supplies the three-part version comparison used during
 * selection.
 */
package viva.reader.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

import viva.reader.activity.WebActivity;

public class OpenUCbRowerUtil {
		/**
	 *1. 获取手机中uc或uc浏览器的相关包名版本号
	 *2. 将url加壳后跳转到uc或uc浏览器
	 *3. 存在多个uc或uc浏览器，以版本号大的优先跳转
	 *4. 不存在uc或uc浏览器则以应用内网页打开
	 * @param url
	 * @param context
	 */
	public void openUCBrowser(String url, Context context) {
		// packageName stays null when no candidate passes the filter. versionName starts at
		// "0.0.0", so any valid three-part version above zero can win.
		String packageName = null;
		String versionName = "0.0.0";
		
		//UCMobile
		Intent UcIntent = new Intent("com.UCMobile.intent.action.LOADURL");
		// MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, which
		// startActivity needs for an implicit intent.
		List<ResolveInfo> rList = context.getApplicationContext().getPackageManager().queryIntentActivities(UcIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
		if(rList.size() > 0){
			for(int i = 0; i < rList.size(); i++){
				String pkgName = rList.get(i).activityInfo.packageName;
				try {
					String targetVersionName = context.getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0).versionName;
					boolean isBiggerVerName = judgeBiggestVersionName(targetVersionName, versionName);
					// The comparison is strict, so among equal versions the first package listed
					// is kept. A non-numeric version part throws NumberFormatException, which is
					// caught so the loop goes on to the next package.
					if(pkgName.toLowerCase().contains("uc") && isBiggerVerName){
						versionName = targetVersionName;
						packageName = pkgName;
						
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Runs even when packageName is null; setPackage(null) then leaves the intent
			// implicit, so the system picks the handler.
			openUCMobile(url, context, packageName);
		} else {
			//UC
			Intent UCwebIntent = new Intent("com.uc.browser.intent.action.LOADURL");
			List<ResolveInfo> mList = context.getApplicationContext().getPackageManager().queryIntentActivities(UCwebIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
			if(mList.size() > 0) {
				for(int i = 0; i < mList.size(); i++){
					String pkgName = mList.get(i).activityInfo.packageName;
					try {
						String targetVersionName = context.getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0).versionName;
						boolean isBiggerVerName = judgeBiggestVersionName(targetVersionName, versionName);
						if(pkgName.toLowerCase().contains("uc") && isBiggerVerName){
							versionName = targetVersionName;
							packageName = pkgName;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				openUCweb(url, context, packageName);
			} else {
				// Neither action resolves, so the page opens inside this app.
				openUrl(url, context);
			}
		}
	}
	
	/**
	 * 以应用内网页打开
	 * @param url
	 * @param context
	 */
	private void openUrl(String url, Context context){
		WebActivity.invoke(context, url, null);
	}
	
	/**
	 * 跳转到uc分享浏览器
	 */
	private void openUCweb(String url, Context context, String packageName) {
		// Stays 0 when the package lookup fails.
		int ucWebVersionCode = 0;
		try {
			ucWebVersionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent UCwebIntent = new Intent("com.uc.browser.intent.action.LOADURL");
		if(ucWebVersionCode < 30){
			UCwebIntent.putExtra("UC_LOADURL", url);
		} else {
			UCwebIntent.putExtra("UC_LOADURL", "ext:cm_page/" + url);
		}
		// Current wall-clock milliseconds are sent with the request.
		UCwebIntent.putExtra("time_stamp", System.currentTimeMillis());
		UCwebIntent.putExtra("UC_LOADURL", "ext:cm_page/" + url);
		// Tells the target app which package sent the request.
		UCwebIntent.putExtra("pd", "addon:" + context.getPackageName());
		UCwebIntent.setPackage(packageName);
		// NEW_TASK is required because the context may not be an Activity.
		UCwebIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(UCwebIntent);
		} catch (ActivityNotFoundException e) {
			//未安装UC浏览器,以应用内网页打开
			e.printStackTrace();
			openUrl(url, context);
		}
	}
	
	/**
	 * 跳转到uc分享浏览器
	 */
	private void openUCMobile(String url, Context context, String packageName) {
		Intent UcMobileIntent = new Intent("com.UCMobile.intent.action.LOADURL");
		// The URL is passed as given, with no prefix and no time_stamp extra.
		UcMobileIntent.putExtra("UC_LOADURL", url);
		UcMobileIntent.putExtra("pd", "addon:" + context.getPackageName());
		UcMobileIntent.setPackage(packageName);
		UcMobileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(UcMobileIntent);
		} catch (ActivityNotFoundException e) {
			//未安装UC浏览器,以应用内网页打开
			e.printStackTrace();
			openUrl(url, context);
		}
	}
	
	/**
	 * Returns true only when both names split into exactly three numeric parts and the target is
	 * strictly greater, compared part by part from the left. For example "10.2.1" against
	 * "10.1.9": the first parts match and 2 > 1, so true. "10.2" against "0.0.0" gives false
	 * because it has two parts. A non-numeric part throws NumberFormatException to the caller.
	 */
	private boolean judgeBiggestVersionName(String targetVerName, String sourceVerName){
		boolean isBiggerVersionName = false;
		if(TextUtils.isEmpty(targetVerName) || TextUtils.isEmpty(sourceVerName)){
			isBiggerVersionName = false;
		} else {
			String[] targetArray = targetVerName.split("\\.");
			String[] sourceArray = sourceVerName.split("\\.");
			if(targetArray.length == 3 && sourceArray.length == 3){
				if(Integer.valueOf(targetArray[0]) > Integer.valueOf(sourceArray[0])){
					isBiggerVersionName = true;
				} else if(Integer.valueOf(targetArray[0]) == Integer.valueOf(sourceArray[0])){
					if(Integer.valueOf(targetArray[1]) > Integer.valueOf(sourceArray[1])){
						isBiggerVersionName = true;
					} else if(Integer.valueOf(targetArray[1]) == Integer.valueOf(sourceArray[1])){
						if(Integer.valueOf(targetArray[2]) > Integer.valueOf(sourceArray[2])){
							isBiggerVersionName = true;
						} else {
							isBiggerVersionName = false;
						}
					} else {
						isBiggerVersionName = false;
					}
				} else {
					isBiggerVersionName = false;
				}
			}
		}
		
		return isBiggerVersionName;

	}
}
