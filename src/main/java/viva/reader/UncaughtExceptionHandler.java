/*
 * Installs itself as the process-wide default uncaught-exception handler and turns each crash into
 * a log file on external storage, which a later run uploads. On a crash, collectDeviceInfo fills
 * the shared infos map with the package version and the Build fields. saveCrashInfo2File then
 * appends those entries and the stack traces to crash-viva.log, and exit sends the user to the
 * home screen and kills the process. When the handler is next constructed, checkLogCommitToServer
 * reads that file back and posts it on a background thread with the public query parameters. It
 * deletes the file only if the server replies with code 0.
 */
package viva.reader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpReq;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.GetRandomCode;
import viva.reader.util.Log;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	
	/**
	 * Holds the handler that was the default before this one, so a crash can still be passed on to
	 * it.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Filled by collectDeviceInfo and written to the top of the log by saveCrashInfo2File. A
	 * second crash in the same process overwrites the same keys, and HashMap gives no fixed order
	 * for the lines.
	 */
	private Map<String, String> infos = new HashMap<String, String>();  
	Context context;
	public static final String LOGFILENAME = "crash-viva.log"; 
	/**
	 * The previous default must be read before setDefaultUncaughtExceptionHandler runs, or
	 * mDefaultHandler would point back at this object. The leftover-log check runs last, once the
	 * handler is already installed.
	 */
	public UncaughtExceptionHandler(Context context){
		this.context = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		checkLogCommitToServer();
	}
	
	/**
	 * Reading happens on the calling thread, but the upload runs on a new thread because
	 * sendException waits for the HTTP result. A null result (storage not mounted) or an empty
	 * file only logs. Any read exception is caught and logged, so construction still completes.
	 */
	private void checkLogCommitToServer(){
		try {
			final String exception = readException();
			
			if (!TextUtils.isEmpty(exception)) {
				Thread t = new Thread() {
					public void run() {
						sendException(exception);
					}
				};
				
				t.start();
			} else {
				Log.d("error_viva", "本地日志为空,十秒钟已经崩溃了两次不进行记录日志,只进行退出客户端操作");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("error_viva", "读取本地日志异常。捕捉到异常崩溃，只进行退出操作");
		}
	}
	
	public void uncaughtException(Thread thread, Throwable ex) {
	  	if ("release_edition".equals("release_edition")) {
			handleException(ex);
			if(mDefaultHandler !=null){
				mDefaultHandler.uncaughtException(thread, ex);
			}
		} else {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The error code is the stored count plus one, so a stored 4 gives 5, which GetRandomCode
	 * turns into a string. The count is saved only after a successful reply, so a failed upload
	 * reuses the same number on the next launch.
	 */
	public void sendException(String exception) {
		long errorCode = VivaApplication.config.getErrorBackCount() + 1L;
		
		String errorCodeString = new GetRandomCode().createCode(errorCode);
		
		StringBuilder sb = new StringBuilder();
		sb.append("https://203.0.113.10/x1-interface-v5/json/clientlog.json").append('?').append(buildPublicParams());
		String data;
		try {
			// URLEncoder writes spaces as '+', and the replace turns them into %20. A literal '+'
			// has already become %2B, so only spaces change: "a b+c" becomes "a%20b%2Bc". If UTF-8
			// is unsupported, the raw text is sent instead.
			data = "data=" + URLEncoder.encode(exception, "UTF-8").replace("+", "%20") + "&errorCode=" + errorCodeString;
		} catch (UnsupportedEncodingException e) {
			data = "data=" + exception + "&errorCode=" + errorCodeString;
		}
		
		HttpReq req = new HttpReq(context);
		JSONObject result = req.getPostResult(sb.toString(), data, false);
		
		// Only a reply that has a "code" key equal to 0 counts as success. Any other reply, or
		// null, leaves the log file in place for the next attempt.
		if (result!=null && result.has("code") && result.optInt("code") == 0) {
			VivaApplication.config.setErrorBackCount(errorCode);
			PingBackBean pbb = new PingBackBean("00010007", "", "", "");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e84", errorCodeString);
			pbb.setJsonBeanExtra(extra);
			
			PingBackUtil.JsonToString(pbb, context);
			
			try {
				deleteFile();
				
				Log.d("error_viva", "sendException-to-server");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false only for a null throwable. Otherwise the order matters: device info must be
	 * collected before the file is written, and the file must be written before exit kills the
	 * process.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null){
			return false;
		}
		collectDeviceInfo(context);
		saveCrashInfo2File(ex);
		Log.d("error_viva", "saveCrashInfo2File");
		exit(true);
		return true;
	}

	/**
	 * Uses the same directory and file name as saveCrashInfo2File and readException. The boolean
	 * result of delete is ignored, so an absent file is not an error.
	 */
	private void deleteFile() throws IOException {
		Log.d("error_viva", "deleteFile");
		File rawFile = new File(Environment.getExternalStorageDirectory(), "jcwb/crash");
		File internalFile = new File(rawFile,LOGFILENAME);
		if(internalFile.exists()){
			internalFile.createNewFile();
		}
		internalFile.delete();
		
		Log.d("error_viva", "deleteFile_finish");
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the stored context is not necessarily an Activity.
	 * The home screen is started before the process kills its own pid.
	 */
	private synchronized void exit(boolean isNotToRestart){
		Log.d("error_viva", "退出");
		Intent intent = new Intent(Intent.ACTION_MAIN);   
		intent.addCategory(Intent.CATEGORY_HOME);   
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		// 回到桌面后杀掉本进程
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
/**
 * Passing null selects the uid/sid branch of the private overload.
 */
public String buildPublicParams(){
	return this.buildPublicParams(null);
}

/**
 * Channel and version are read from manifest meta-data only while either static field is null. The
 * results stay cached on VivaApplication for later calls. If the package is not found, the
 * fallbacks "Error001" and "0.0.0" are used.
 */
private String buildPublicParams(AuthorizeModel authorizeModel) {
	if(VivaApplication.sVersion==null || VivaApplication.sChannel==null) {
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = app.metaData;
			VivaApplication.sChannel = metaData.getString("CHANNEL");
			VivaApplication.sVersion = metaData.getString("VERSION");
			VivaApplication.sJPUSH_APPKEY = metaData.getString("JPUSH_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			VivaApplication.sChannel = "Error001";
			VivaApplication.sVersion = "0.0.0";
			Log.d(TAG, e);
		}
	}
	StringBuilder builder = new StringBuilder();
	builder.append("platform=");
	builder.append("android");
	builder.append("&installversion=");
	builder.append(VivaApplication.sVersion);
	builder.append("&channelno=");
	builder.append(VivaApplication.sChannel);
	builder.append("&mid=");
	builder.append(DeviceUtil.getIMEI(context));
	
	// Coordinates are added only when a location is known, for example "&latlng=39.9,116.4".
	Location currentLocation = VivaApplication.getsLocation();
	if (currentLocation != null) {
		double latitude = currentLocation.getLatitude();
		double longitude = currentLocation.getLongitude();
		builder.append("&latlng=");
		builder.append(latitude);
		builder.append(",");
		builder.append(longitude);
	}
	if (authorizeModel == null) {
		builder.append("&uid=");
		builder.append(Login.getLoginId(context));
		builder.append("&sid=");
		builder.append(Login.getSessionId(context));
	} else {
		builder.append("&sign=");
		builder.append(15);
		// When the model has type -1 and no share id, the user type is looked up in the database
		// and written back into the model. Types 2 to 5 send the share id as uid, for example
		// "&sign=15&uid=<share_id>&type=3". Any other type sends "&type=1" with no uid.
		if (authorizeModel.getType() == -1 && authorizeModel.getShare_id() == null) {
			UserInfoModel user=DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
			int type = user.getUser_type();
			authorizeModel.setType(type);
			if (type == 3 || type == 2||type==5||type==4) {
				builder.append("&uid=");
				builder.append(user.getShare_id());
				builder.append("&type=");
				builder.append(user.getUser_type());
			} else {
				builder.append("&type=");
				builder.append(1);
			}
		} else {
			builder.append("&type=");
			builder.append(authorizeModel.getType());
			if (authorizeModel.getShare_id() != null) {
				builder.append("&uid=");
				builder.append(authorizeModel.getShare_id());
			}
		}
	}
	return builder.toString();
}

/**
 * Writes the infos lines as key=value first, then the exception's stack trace. After that, the
 * trace of every cause in the chain is appended in turn.
 */
private String saveCrashInfo2File(Throwable ex){
    StringBuffer sb = new StringBuffer();  
    for(Map.Entry<String , String> entry : infos.entrySet()){  
        String key = entry.getKey();  
        String value = entry.getValue();  
        sb.append(key+"="+value+"\n");  
    }  
      
    Writer writer = new StringWriter();  
    PrintWriter printWriter = new PrintWriter(writer);  
    ex.printStackTrace(printWriter);  
    Throwable cause = ex.getCause();  
    while(cause!=null){  
        cause.printStackTrace(printWriter);  
        cause = cause.getCause();  
    }  
    printWriter.close();  
    String result = writer.toString();  
    sb.append(result);  
    try{  
        if(Environment.getExternalStorageState(). 
                    equals(Environment.MEDIA_MOUNTED)){  
            File rawFile = new File(Environment.getExternalStorageDirectory(), "jcwb/crash");
            if(!rawFile.exists()){  
                rawFile.mkdirs();  
            }  
            File logFile = new File(rawFile,LOGFILENAME);
            
            if(logFile.exists()){
            	logFile.createNewFile();
            }
            
            // The file is opened in append mode, so logs from several crashes build up until
            // deleteFile runs after a successful upload. The file name is returned even when
            // storage is not mounted and nothing was written.
            FileOutputStream fos = new FileOutputStream(logFile,true);
            // getBytes uses the platform default charset.
            fos.write(sb.toString().getBytes());
            fos.close();  
        }  
        return LOGFILENAME;  
    }catch(Exception e){  
        Log.d(TAG, "an error occured while writing file...::" + e.getMessage());
    }  
    return null;  
}

/**
 * Returns null when external storage is not mounted. Each line is rejoined with "\r\n", so a file
 * with no lines yields "", which the caller treats as empty.
 */
private String readException() throws IOException{
	
	if(Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED)){
		File rawFile = new File(Environment.getExternalStorageDirectory(), "jcwb/crash");
		if(!rawFile.exists()){
			rawFile.mkdirs();
		}
		File internalFile = new File(rawFile,LOGFILENAME);
		if(internalFile.exists()){
			internalFile.createNewFile();
		}
		
		if(internalFile.exists()){
			FileReader fr = new FileReader(internalFile);
			BufferedReader br = new BufferedReader(fr); 
			String line = "";  
			StringBuffer resultBuf = new StringBuffer();
			while((line = br.readLine()) != null){
				resultBuf.append(line).append("\r\n");
			}
			br.close();
			
			return resultBuf.toString();
		}
	}
	return null;
}

/**
 * First records the version name, with "null" if it is missing, and the version code. Then every
 * declared field of Build is read reflectively with a null receiver. Each field has its own try,
 * so a failing get or a null value that cannot be converted to a string skips only that field.
 */
public void collectDeviceInfo(Context ctx) {  
    try {  
        PackageManager pm = ctx.getPackageManager();  
        PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);  
        if (pi != null) {  
            String versionName = pi.versionName == null ? "null" : pi.versionName;  
            String versionCode = pi.versionCode + "";  
            infos.put("versionName", versionName);  
            infos.put("versionCode", versionCode);  
        }  
    } catch (PackageManager.NameNotFoundException e) {  
       Log.d(TAG, e);
    }  
    Field[] fields = Build.class.getDeclaredFields();  
    for(Field field : fields){  
        try {  
            field.setAccessible(true);  
            infos.put(field.getName(), field.get(null).toString());  
            Log.d(TAG, field.getName() + " : " + field.get(null));  
        } catch (Exception e) {  
         Log.d(TAG, e);
        }  
    }  
}  
}
