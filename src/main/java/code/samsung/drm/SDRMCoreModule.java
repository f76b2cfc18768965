/*
 * Wraps a native DRM library and some Android and device helpers around it. The static block loads
 * the native libraries when the class is first used. SDRM_Module_Init must run before anything
 * that reads m_Context, and native failures are read back through SDRM_GetLastError. Detection
 * codes enter through the static OnDetectOurProtective, are posted to a static Handler, and are
 * handed to one static MediaPlayer error listener that every instance shares. cpm separately
 * checks the promiscuous flag of two network interfaces by reading sysfs through a shell.
 */
package code.samsung.drm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.telsazo.utils.debug.MSLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class SDRMCoreModule {

	private final String TAG = "RH3rdPViewer";
	private Context m_Context = null;
	
	/**
	 * Static, so setting it through any instance replaces the listener for all of them; the
	 * handler reads it on each message.
	 */
	private static MediaPlayer.OnErrorListener errorListener = null;
	
	public final static String DEFAULT_SECURETIME_URL = "http://securetime.example/drm/requestSecureTime";

	public SDRMCoreModule() {
	}

	public Context getContext() {
		return m_Context;
	}
	
	/**
	 * Opens the installed APK at sourceDir as a jar and returns the manifest section for the
	 * AndroidManifest.xml entry, or null when that section is absent. It fails with a
	 * NullPointerException if SDRM_Module_Init has not stored a Context yet.
	 */
	public Attributes getAttribute() throws IOException {
		ApplicationInfo file = m_Context.getApplicationInfo();
		String aPackage = file.sourceDir;
		JarFile jar;

		try {
			jar = new JarFile(aPackage);
		} catch (IOException e) {
			// The thrown exception carries only the path or jar name; the original cause is
			// dropped.
			throw new IOException("source path: " + aPackage);
		}

		Manifest manifest;

		try {
			manifest = jar.getManifest();
		} catch (IOException e) {
			throw new IOException("jarname: " + jar.getName());
		}
		Attributes attrib = (Attributes)manifest.getEntries().get("AndroidManifest.xml");
		
		return attrib;
	}

	/**
	 * Returns null when the package manager cannot find this package, because the exception is
	 * swallowed.
	 */
	public PackageInfo getPackageInfo() {
		PackageManager pm = m_Context.getPackageManager();

		PackageInfo packageInfo = null;

		try {
			packageInfo = pm.getPackageInfo(m_Context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}

		return packageInfo;
	}
	
	public String GetAppName() {
		PackageManager pm = m_Context.getPackageManager();

		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(m_Context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// Falls back to "(unknown)" when the application info lookup fails.
		final String applicationName = (String)(ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		
		return applicationName;
	}
	
	
	/**
	 * Logs the package and version names and returns the package name; returns null when no
	 * Context is set or the lookup fails.
	 */
	public String tempfunc() {
		PackageManager manager;
		PackageInfo info;
		String packageName = null;
		String versionName;
		
		try 
		{
			if (m_Context != null)
			{
				manager = m_Context.getPackageManager();
				info = manager.getPackageInfo(m_Context.getPackageName(), 0);
				
				packageName = info.packageName;
				versionName = info.versionName;
				Log.d(TAG, "packageName: " + packageName);
				Log.d(TAG, "versionName: " + versionName);
			}
		} catch(PackageManager.NameNotFoundException e) {
			packageName = null;
		}
		return packageName;

		
	}

	/**
	 * The order matters: the Context is stored first, then native init is given the VSC directory
	 * and the app files directory, then logging, the server URL and an empty app version are set.
	 * Only then is the error state checked, so a failure in any of these steps ends up in one
	 * exception carrying the code.
	 */
	public void SDRM_Module_Init(Context context, boolean bsideloading, String strServerName) throws Exception {
		Log.d(TAG, "SDRM_Module_Init start ");
		m_Context = context;

		String vscDataPath = context.getFilesDir().getAbsolutePath();
		String vscPath = SDRMUtil.GetVSCDir().getPath();

		SDRM_Init(vscPath, vscDataPath);
		
		// LOG_TAG_ALL is -1, which sets every bit of the mask; otherwise only the JNI tag (0x8000)
		// is enabled.
		if (MSLog.SHOW_TEST_LOG)
			SDRM_SetLogFlag(LOG_TAG_ALL, true);
		else 
			SDRM_SetLogFlag(LOG_TAG_JNI, true);
		
		SDRM_SetServerUrl(bsideloading, strServerName);
		SDRM_SetAppVersion("");

		// Passes -1 as the handle, the same value SDRMFile uses when no file is open, because no
		// file exists at this point.
		int errorCode = SDRM_GetLastError(-1);
		if (errorCode != SDRMError.ERR_SUCCEED)
			throw new Exception("SDRM_Module_Init failed : " + errorCode);

		Log.d(TAG, "SDRM_Module_Init end ");
	}
	
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}
	
	public static void OnDetectOurProtective(int _nType)
	{
		// Posts the type as the message's what field, so the listener runs on the handler's looper
		// thread rather than on the caller's thread.
		detectOurProtective_handler.sendEmptyMessage(_nType);
	}
	
	/**
	 * Created in a static initializer with no Looper argument, so it binds to the Looper of the
	 * thread that initializes this class; that thread must have one, or Handler construction
	 * throws.
	 */
	static Handler detectOurProtective_handler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg) {
			Log.d("SDRM", String.format("Detected number %d", msg.what));
			if(errorListener != null)	{
				// The listener gets a null player, the detection code as what, and 0 as extra.
				errorListener.onError(null, msg.what, 0);
			}
		}
	};
	
	// SDK Utility function
	public long getSystemTick() {
		// Milliseconds since boot, including deep sleep, so it is unaffected by wall-clock
		// changes.
		return SystemClock.elapsedRealtime();
	}


	// true if eth0 or lo reports the promiscuous flag (0x100)
	public boolean cpm(){
		boolean res = true;
		String eth0 = null;
		String lo = null;

		try {
			// Both reads share one try, so if reading eth0 throws, lo is never read and the method
			// returns false.
			eth0 = cat("/sys/class/net/eth0/flags");
			lo = cat("/sys/class/net/lo/flags");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(eth0 != null)
		{
			if(eth0.startsWith("0x"))   eth0 = eth0.substring(2);
			// A value that is not valid hex throws NumberFormatException out of this method. For
			// example "0x1103" becomes 0x1103, and 0x1103 & 0x100 is nonzero, so the result is
			// true; "0x1003" gives 0 and the check falls through to lo.
			long number = java.lang.Long.parseLong(eth0, 16);
			if(number != 0 && (number & 0x100) != 0)
				return res;
		}
		if(lo != null)
		{
			if(lo.startsWith("0x"))   lo = lo.substring(2);
			long number = java.lang.Long.parseLong(lo, 16);
			if(number != 0 && (number & 0x100) != 0)
				return res;
		}
		return false;
	}
	
	/**
	 * Runs "cat" on the path through /system/bin/sh and returns only the first line of its output,
	 * or null when the output is empty. The process is not waited for.
	 */
	private final String cat(String s) throws Exception{
		String cmd = "/system/bin/sh";
		String[] args = new String[3];
		args[0] = cmd;
		args[1] = "-c";
		args[2] = "cat " + s;
		Runtime rt = Runtime.getRuntime();
		Process pc = rt.exec(args);

		BufferedReader stree = new BufferedReader(new InputStreamReader( pc.getInputStream()) );

		String line = stree.readLine();
		stree.close();

		if(line == null){
			return null;
		}

		return line;
	}
	

	/*****************************************************************
	* sdrm native methods... declare native function start. *
	*****************************************************************/
	static public final long LOG_TAG_ALL = -1;			/* for all logs */
	/**
	 * Bit flags that can be ORed together for SDRM_SetLogFlag. They are not declared in numeric
	 * order: 0x800 follows 0x100 and 0x2000 comes last.
	 */
	static public final long LOG_TAG_CORE = 0x1;		/* for core etc */
	static public final long LOG_TAG_RO = 0x2;			/* for ro */
	static public final long LOG_TAG_DB = 0x4;			/* for db */
	static public final long LOG_TAG_RES_MSG = 0x8;		/* for response message */
	static public final long LOG_TAG_REQ_MSG = 0x10;	/* for request message */
	static public final long LOG_TAG_HTTP = 0x20;		/* for http */
	static public final long LOG_TAG_ENT = 0x40;		/* for entitlement */
	static public final long LOG_TAG_CTT = 0x80;		/* for ctt */
	static public final long LOG_TAG_CTN = 0x100;		/* for ctn */
	static public final long LOG_TAG_CYT = 0x800;		/* for cyt */
	static public final long LOG_TAG_SIG = 0x200;		/* for signature */
	static public final long LOG_TAG_HMAC = 0x400;		/* for hmac */
	static public final long LOG_TAG_UTL = 0x1000;		/* for etc util */
	static public final long LOG_TAG_TST = 0x4000;		/* for testcase */
	static public final long LOG_TAG_JNI = 0x8000;		/* for jni */
	static public final long LOG_TAG_FCT_TRA = 0x2000;	/* for function trace */


	public native int SDRM_Init(String wPath, String dbPath);

	public native void SDRM_SetLogFlag(long nTagFlag, boolean bSet);

	public native void SDRM_SetSecureTimeServerUrl(String pUrl);

	public native void SDRM_SetLicenseServerUrl(String pUrl);

	public native void SDRM_SetPath(String wPath, String dbPath);

	public native void SDRM_SetDeviceID(String deviceID);

	public native void SDRM_SetUserID(String userID);

	public native void SDRM_SetDownloadedSize(long nSize);

	/**
	 * Returns an int handle that the other per-file natives take as fd; SDRMFile treats any
	 * negative value as not open.
	 */
	public native int SDRM_Open(String strEsdPath, String content_id, boolean sideloading);

	public native boolean SDRM_IsSdrmFile(int fd, String filepath);

	public native void SDRM_Close(int fd);

	public native int SDRM_Read(int fd, byte[] buffer, int nSize);

	public native long SDRM_Tell(int fd);

	public native int SDRM_Seek(int fd, long lOffset, int nWhence);

	public native String[] SDRM_AcquireLicense(int fd, String strKid, String userId, String[] pOuts);

	public native boolean SDRM_IsValidLicense(int fd, String kid, String[] pOuts);

	/**
	 * Reports the error state for a handle; SDRM_Module_Init and SDRMFile.GetLastError compare the
	 * result against SDRMError codes.
	 */
	public native int SDRM_GetLastError(int fd);

	public native int SDRM_TrimLicense(int fd, char kind);

	public native int SDRM_DeleteLicense(int fd, String key_id, String userId, String uid_extra,
			char trim);

	public native boolean SDRM_IsPromiscuousMode();

	public native void SDRM_RequestSecureTime();

	public native String SDRM_GetSecureTime();

	public native void SDRM_Release();

	public native String SDRM_GetLocalUrl(int fd, String strKid);
	
	public native void SDRM_StopLocalServer(int fd);
	
	public native void SDRM_EnableCheckRooting(boolean bEnable);

	public native int SDRM_SetServerUrl(boolean bsideloading, String url);
	public native int SDRM_SetAppVersion(String version);
	public native String[] SDRM_ReadLicenseInfo(int fd, String pKey, String[] pInfos);

	/**
	 * Runs once, on first use of the class, before any native method can be called; the three
	 * libraries load in the listed order, and a missing one throws UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("SDRMInvLH");
		System.loadLibrary("SDRMSpsCore");
	}

}
