/*
 * Background thread that downloads an APK from the given URL into the public download folder as
 * viva.apk. It then compares the archive's package name and signing certificates with the
 * installed app. On a mismatch it deletes the file; on a match it opens the system package
 * installer for it. IO errors are printed and end the thread without a retry.
 */
package viva.reader.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * @功能       下载安装包并启动安装
 */
public class UpdateDownloadTask extends Thread{
	
	private String url;
	private Context context;
	
	public UpdateDownloadTask(String url,Context context){
		this.url = url;
		this.context = context;
	}
	
	@Override
	public void run() {
		String newAPK = Environment.getExternalStoragePublicDirectory("/download")+"/viva.apk";	
		if(url.contains("http://")){
			try {
				URL u = new URL(url);
				// An existing viva.apk at that path is overwritten.
				FileOutputStream fos = new FileOutputStream(newAPK);
				HttpURLConnection conn = (HttpURLConnection)u.openConnection();
				InputStream inputStr = conn.getInputStream();			
				byte[] buffer = new byte[1024];
				int len;
				while((len=inputStr.read(buffer))!=-1){
					fos.write(buffer, 0, len);
				}
				
				fos.close();
				inputStr.close();
				
				File file = new File(newAPK);
				// An archive that cannot be parsed or is signed differently is removed instead of
				// being offered for install.
				if(file.exists() && !hasSameSigner(newAPK)){
					file.delete();
				}else if(file.exists()){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Required because the context may not be an Activity, and starting an
					// activity from a non-Activity context needs a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(newAPK)), "application/vnd.android.package-archive");
					context.startActivity(intent);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.run();
	}

	/**
	 * Returns false for an unreadable or unsigned archive, a different package name, or when the
	 * installed package cannot be found. Returns true only when both signature arrays are equal
	 * element by element, in the same order.
	 */
	private boolean hasSameSigner(String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
