/*
 * Static helpers for an Android app that plays DRM content: a DRM error dialog, toasts, string
 * preferences, local file and folder queries, HTTP fetches, size and time formatting, dip and
 * pixel scaling, storage space queries and launching an APK installer. Two pieces of static state
 * are shared: one Toast that every showSimplyMsg overload reuses, and the bitmap cache listIcon,
 * which LoadImage fills lazily and clearLoadedImages drops. The HTTP loaders form a chain
 * (loadHttpJSONFile calls loadHttpFileString, which calls loadHttpFileBytes), and each returns
 * null when the step below fails. All preference getters and setters read and write the same
 * private file, "settingValue".
 */
package code.samsung.drm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so callers use it without creating an instance.
 */
public class SDRMManagerUtils {
	public static final String NOT_AVAILABLE = "Not Available";
	/**
	 * Reference density for pixel2dip and dip2pixel; on a screen whose density is exactly 1.5,
	 * both return their input unchanged.
	 */
	public static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	
	private static final int	SIZE_KB = 1024;
	private static final int	SIZE_MB = 1024*1024;
	/**
	 * 1024*1024*1024 = 1073741824, which still fits in an int (max 2147483647), so this constant
	 * does not overflow.
	 */
	private static final int	SIZE_GB = 1024*1024*1024;	
	/**
	 * Evaluated once, when the class is initialized, so a card mounted or removed later is not
	 * reflected here.
	 */
	static boolean m_isAvailableExternalMemory = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	/**
	 * Created on the first showSimplyMsg call with that call's context and duration; later calls
	 * only replace the text, so the first duration stays in effect.
	 */
	static Toast g_toast = null;
	
	/**
	 * Keyed by the exact path or URL string passed to LoadImage; null until the first load and set
	 * back to null by clearLoadedImages.
	 */
	protected static HashMap<String, Bitmap>	listIcon = null;
	
	/**
	 * Picks a message for the error code and shows a one-button dialog; codes 0 and -99 show
	 * nothing. Unknown codes get a generic message and the code in the title, so err 500 gives the
	 * title "DRM Error [500 ]". Every path returns false, so callers cannot tell from the result
	 * whether a dialog appeared.
	 */
	public static boolean DRMErrorDialog(final Context context, int err) {
		String msg;
		String title = "DRM Error";
		
		if(err == 0 || err == -99)
			return false;
		else if(err == -101 || err == 10004) {
			msg = "DRM License\uc5d0 \ubb38\uc81c\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
		}
		else if(err == -102) {
			msg = "DRM\uc774 \uc0ad\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
		}
		else if(err == -103) {
			msg = "DRM \uae30\uac04\uc774 \ub9cc\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
		}
		else if(err == 10325 || err == 20008) {
			msg ="Network\uc5d0 \uc5f0\uacb0\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\ud574\ub2f9 \ucee8\ud150\uce20\ub294 \ucd5c\ucd08 \ud55c\ubc88 Network\ub85c \ubd80\ud130 DRM \uc815\ubcf4\ub97c \uac00\uc838\uc640\uc57c \ud569\ub2c8\ub2e4.";
		}
		else {
			msg = "DRM\uacfc \uad00\ub828\ud558\uc5ec \ubb38\uc81c\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4."; 
			title += " [" + err + " ]";
		}

		
		AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
		aDialog.setTitle(title);
		aDialog.setMessage(msg);					
		// The click handler casts context to Activity, so a non-Activity context fails with
		// ClassCastException only when the button is pressed.
		aDialog.setPositiveButton("Finish", new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														dialog.dismiss();
														((Activity)context).finish();
													}
												});
		aDialog.show();
		return false;		
	}
	
	/**
	 * Load external xml ui file.
	 * */
    public final static ViewGroup GetExternalView(Context context, int viewLayoutID){
        // Inflating with a null parent means layout params on the XML root are not applied until
        // the view is added to a parent.
        ViewGroup vg = (ViewGroup)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(viewLayoutID,null);
        return vg;
    }    
    /**
     * Opens a TCP connection to port 13 and returns the first line the server sends. It returns ""
     * on an unknown host or any IO error, and null if the stream ends before a line arrives. This
     * is a blocking network call, so it must not run on the main thread.
     */
    public final static String getNetworkTime()
	{
		String machine = "time.nuri.net";												//Ipaddress or URL.
		String timestamp = "";
		Socket so = null;				
		try
		{
           	so = new Socket(machine, 13);												//13: Daytime Protocol 
           	BufferedReader br = new BufferedReader(new InputStreamReader(so.getInputStream()));
           	String str = br.readLine();
           	timestamp = str;
        }
        catch (UnknownHostException e){
        	e.printStackTrace();
        }
        catch (IOException e){
        	e.printStackTrace();
        }
        			
		return timestamp;		
	}
    
    public final static String safeUrlEncoder(String strInput)
	{
		StringBuilder strResult = new StringBuilder();
		// The scheme and the query after "?" are kept as they are; only the path units are encoded.
		final String strScheme = (strInput.startsWith("https://"))? "https:/" : "http:/";
		String strPorcess = (strInput.startsWith(strScheme + "/"))?
				strInput.substring(strScheme.length() + 1) : strInput;
		// The query starts at the first '?' and keeps that '?', so it is appended unchanged after
		// the encoded path.
		final String strQuery = (strPorcess.indexOf('?') > -1)? strPorcess.substring(strPorcess.indexOf('?')) : "";
		strPorcess = strPorcess.substring(0, strPorcess.length() - strQuery.length());
				
		final String[] strURLUnit = strPorcess.split("\\/");
		for(int i = 0; i < strURLUnit.length; i++)
		{
			try {
				// the first unit is the host with its port; a space in a path is %20, not +
				strResult.append("/")
						 .append((i == 0)? strURLUnit[i] : URLEncoder.encode(strURLUnit[i], "UTF-8").replace("+", "%20"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Stops at the first segment that fails to encode; the segments built so far plus
				// the query are still returned.
				break;
			}
		}
		return strScheme + strResult.toString() + strQuery;
	}
    
    /**
     * Get phone storage path.
     * 
     * @param context	Context.
     * @return	String path.
     * */
    public final static String getFilePath(Context context)
	{
    	// Absolute path of the app's private files directory, with no trailing slash.
    	return context.getFilesDir().getAbsolutePath();
	}

	/**
     * Get external storage path.
     * 
     * @return	Absolute path without trail slash.
     * */
    public final static String getExternalPath()
    {
    	return Environment.getExternalStorageDirectory().getAbsolutePath();    			
    }
    
    /**
     * Defaults to the short toast duration.
     */
    public static final void showSimplyMsg(Context context, String msg)
	{
    	showSimplyMsg(context, msg, true);
	}
    
    public static final void showSimplyMsg(Context context, String msg, boolean bShort)
	{
    	if(g_toast == null)
    		g_toast = 
    			Toast.makeText(context, msg, (bShort)? Toast.LENGTH_SHORT: Toast.LENGTH_LONG);
    	else
    		g_toast.setText(msg);
    	g_toast.show();
	}
    
    /**
     * Shares the same toast; if it already exists, its duration is the one chosen when it was
     * first created.
     */
    public static final void showSimplyMsg(Context context, int res_id)
	{
    	if(g_toast == null)
			g_toast = Toast.makeText(context, res_id, Toast.LENGTH_SHORT);
    	else
    		g_toast.setText(res_id);
		g_toast.show();		
	}
    
    public static final boolean isHttp(String strFileOrURL)
	{
		return strFileOrURL.startsWith( "http://");
	}
    
    public static final String getSettingValue(Context context, String key)
    {
    	// A missing key yields "".
    	return getSettingValue(context, key, "");
    }
	
	public static final String getSettingValue(Context context, String key, String defVal) 
	{
		// Context.MODE_PRIVATE keeps the file readable only by this app's UID.
		SharedPreferences pref = context.getSharedPreferences("settingValue", Context.MODE_PRIVATE);
		return pref.getString(key, defVal);
	}
	
	public static final String[] getSettingValue(Context context, String[] keys) 
	{
		SharedPreferences pref = context.getSharedPreferences("settingValue", Context.MODE_PRIVATE);
		// The result matches keys index by index, and a missing key gives "" at its position.
		String[] ret = new String[keys.length];
		for(int i=0; i<keys.length; i++)
			ret[i] = pref.getString(keys[i],"");
		return ret;
	}
	
	public static final void setSettingValue(Context context, String key, String value) 
	{
		SharedPreferences pref = context.getSharedPreferences("settingValue", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString(key, value);
		// commit writes synchronously before returning, so a read that follows sees the new value.
		editor.commit();		
	}
	
	public static final void setSettingValue(Context context, String[] keys, String[] values) 
	{
		SharedPreferences pref = context.getSharedPreferences("settingValue", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		// Extra entries in the longer array are ignored: 3 keys and 2 values store 2 pairs, all in
		// a single commit.
		final int len = Math.min(keys.length, values.length);
		for( int i=0; i<len ; i++) {
			editor.putString(keys[i], values[i]);
		}
		editor.commit();		
	}
	
	/**
	 * Thresholds are strict, so exactly 1024 bytes prints "1024.0 B", while 1536 prints " 1.5 KB"
	 * ("%4.1f" pads to width 4). Zero prints "0" with no unit, and negative sizes fall into the
	 * byte branch. String.format uses the default locale, so the decimal separator can be a comma.
	 */
	public static final String getFileSizeString(long nSize)
	{
		String fileSize;
		if(nSize == 0)
			fileSize = String.format("0");
		else if(nSize > SIZE_GB)
			fileSize = String.format("%4.1f GB", (float)nSize/(float)(SIZE_GB));
		else if(nSize > SIZE_MB)
			fileSize = String.format("%4.1f MB", (float)nSize/(float)(SIZE_MB));
		else if(nSize > SIZE_KB)
			fileSize = String.format("%4.1f KB", (float)nSize/(float)(SIZE_KB));
		else
			fileSize = String.format("%4.1f B", (float)nSize);
		
		return fileSize;
	}
	
	/**
	 * Make file name from url or uri.
	 *     
	 * @param filePath  Original uri string.
	 * @return			Converted string.
	 * */
	public static final String getFilenameFromFilePah(String filePath)
	{
		// Backslashes become slashes so that Windows-style paths split as well; a query is not
		// removed, so "a\b/c.mp4?x" gives "c.mp4?x".
		String ret = filePath.replace('\\', '/');
		String[] token = ret.split("/");
		
		// Because split drops trailing empties, "/x/y/" returns "y"; a string made only of slashes
		// splits to an empty array, and the normalized input is returned unchanged.
		if(token == null)
		 	ret = null;
		else if(token.length >= 1)
			ret = token[token.length-1];
		
		return ret;
	}
	
	/**
	 * Get file extension from uri string.
	 * 
	 * @param filePath	Original uri string	
	 * @return 			String extension without dot(.)
	 * */
	public static final String getFileExtFromFilePah(String filePath) 
	{
		// With no dot, lastIndexOf is -1 and the whole string is used. A query or encoded tail is
		// cut off, so "v.mp4?t=1" and "v.mp4%3Ft" both give "mp4".
		String ext = filePath.substring(filePath.lastIndexOf(".")+1);
		if( ext.indexOf("?") > -1 )
			ext = ext.substring(0, ext.indexOf("?"));
		if( ext.indexOf("%") > -1 )
			ext = ext.substring(0, ext.indexOf("%"));
		return ext;
	}
	
	/**
	 * Get folder list from a base path.
	 * 
	 * @param path	Base path.
	 * @return 	ArrayList<String> of folder names.
	 * */
	public static final ArrayList<String>	getFolderList(String path) 
	{
		ArrayList<String> ret = new ArrayList<String>();
		File f = new File(path);
		// listFiles returns null when the path is not a readable directory; the method then
		// returns an empty list. The order of names is not sorted.
		File[] files = f.listFiles();
		
		if(files != null) {
			for(File file : files) {
				if(file.isDirectory())
					ret.add(file.getName());
			}			
		}
		return ret;
	}
	
	/**
	 * Get file list from a base path.
	 * This function only return file names without path.
	 * 
	 * @param path	Base path of folder.
	 * @return 	ArrayList<String> of file name.
	 * */
	public static final ArrayList<String>	getFileList(String path) 
	{
		ArrayList<String> ret = new ArrayList<String>();
		File f = new File(path);
		File[] files = f.listFiles();
		
		if(files != null) {
			for(File file : files) {
				if(file.isFile())
					ret.add(file.getName());
			}			
		}
		return ret;
	}

	/**
	 * Make new path string.
	 * 
	 * @param path	Path of folder to make.
	 * */
	public static final void mkdir(String path) {
		File newPath = new File(path);
		
		// mkdirs also creates missing parent folders; its boolean result is not checked.
		if(!newPath.isDirectory())
			newPath.mkdirs();		
	}
	
	/**
	 * Check if file exists or not.
	 * 
	 * @param filePath	File of folder path.
	 * @return 	true if the file exists. false otherwise.
	 * */
	public static final boolean checkIfFileExists(String filePath) {
		// A null path gives false instead of throwing.
		boolean ret = false;
		
		if(filePath != null) {
			File file = new File(filePath);
			ret = file.exists();
		}
		return ret;
	}
	
	/**
	 * Delete specific file.
	 * 
	 * @param filePath	path(file name) of file.
	 * */
	public static final void deleteFile(String filePath) {
		File file = new File(filePath);		
		// File.delete removes a folder only when it is empty, and its result is not checked.
		if(file.exists())
			file.delete();		
	}
	
	/**
	 * Clear loaded icon resources.
	 * As default, icon resources(file > bitmap) loaded from LoadImage function 
	 * are not cleared until this function be called.
	 * */
	public static final void clearLoadedImages()
	{
		if(listIcon != null) {
			listIcon.clear();
			listIcon = null;
		}
	}
	
	/**
	 * Returns the cached bitmap if one exists, even when bCached is false. On a miss it reads from
	 * an HTTP GET (used only when the status is 200) or from a local file, decodes it, and caches
	 * it only if bCached is set and decoding succeeded. It returns null for a missing source, a
	 * non-200 status or undecodable data.
	 */
	public static final Bitmap LoadImage(String imgPath, boolean bCached) 
	{
		// Recreated lazily, including after clearLoadedImages has reset it to null.
		if(listIcon == null)
			listIcon = new HashMap<String, Bitmap>();

		Bitmap bm = listIcon.get(imgPath);
		if(bm == null) {			
			InputStream inputStream = null;
			if(isHttp(imgPath)) {
				try {
					URL url = new URL(imgPath);
					HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.connect();
					if(urlConnection.getResponseCode() == 200)
						inputStream = urlConnection.getInputStream();					
				}
				catch (MalformedURLException e) { e.printStackTrace(); }
				catch (IOException e) { e.printStackTrace(); }				
			}
			else {
				File file = new File(imgPath);
				if(file.exists()) {
					try {
						inputStream = new FileInputStream(file);
					}
					catch (FileNotFoundException e) { e.printStackTrace(); }
				}
			}
			
			if(inputStream != null) {
				bm = BitmapFactory.decodeStream(inputStream);
				if(bm != null && bCached)
					listIcon.put(imgPath, bm);
				
				// The stream is closed after decoding, whether or not decoding produced a bitmap.
				try { inputStream.close(); }
				catch (IOException e) { e.printStackTrace(); }			
			}		
		}
		return bm;
	}
	
	/**
	 * Example: 3725000 ms gives hour 1, min 2, sec 5 and "1:02:05"; 65000 ms gives "01:05".
	 * Negative input returns "00:00:00", a format that non-negative values under an hour never
	 * use.
	 */
	public static final String msecInt2timeValue(int msec)
	{
		final int hour = msec/(60*60*1000);
		final int min  = (msec - hour*(60*60*1000))/(60*1000);
		final int sec  = (msec - hour*(60*60*1000) - min*(60*1000))/1000;
		
		String strRet = "00:00:00";
		if(msec >= 0) {
			if(hour == 0)
				strRet = String.format("%02d:%02d", min, sec);
			else
				strRet = String.format("%01d:%02d:%02d", hour, min, sec);	
		}	
		return strRet;
	}
	
	/**
	 * Convert pixel to dip.
	 * 
	 * @param context	Context of applicatoin.
	 * @param pixel		Pixel value to convert.
	 * @return			Converted Density Independent Pixel value.
	 * */
	public static final int pixel2dip(Context context, int pixel) 
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: density 3.0 and pixel 100 give 100*1.5/3.0 = 50; the cast truncates toward
		// zero.
		return (int)(pixel*(DEFAULT_HDIP_DENSITY_SCALE)/scale);
	}
	
	/**
	 * Convert dip to pixel.
	 * 
	 * @param context	Context of applicatoin.	
	 * @param DP		Dip value to convert.
	 * @return			Converted pixel value.
	 * */
	public static final int dip2pixel(Context context, int DP) 
	{
		final float scale = context.getResources().getDisplayMetrics().density;	
		// Example: density 3.0 and DP 100 give 100*3.0/1.5 = 200.
		return (int)(DP*scale/(DEFAULT_HDIP_DENSITY_SCALE));    
	}
	
	/**
	 * Get file size.
	 * 
	 * @param pathOrUrl	Path of file. If it starts with 'http' then this function returns
	 * 					file size using http connection information.
	 * @return 			If success, return file size in bytes. Otherwise zero or -1.
	 * */
	public final static long getFileSize(String pathOrUrl) 
	{
		final String strTempFilename = pathOrUrl.toLowerCase();
		long nRet = 0;
		if(strTempFilename.startsWith("http"))
		{
			try {
				URL url = new URL(pathOrUrl);
				
				// -1 marks both failure and "retry". The loop makes up to 3 HEAD requests and
				// stops at the first 200 or 206 that has a length. A missing Content-Length also
				// gives -1 and triggers another try. A malformed URL throws before this
				// assignment, so it returns 0; an IO error returns -1.
				nRet = -1;
				for(int i=0; i<3 && nRet == -1; i++)
				{
					HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
					urlConnection.setRequestMethod("HEAD");//due to getting fileSize only
					
					nRet = (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK || 
							urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) ?
							urlConnection.getContentLength() : -1;
					urlConnection.disconnect();
				}
			} catch (MalformedURLException e) { 
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}
		else	 
		{
			File file = new File(pathOrUrl);
			// File.length returns 0 for a missing file.
			nRet = file.length();
		}
		return nRet;
	}
	
	/**
	 * Download a remote http file, resuming from the size of an existing local file.
	 */
	public static final boolean downloadRemoteFile(String remoteFile, String localFile, Handler download_handler) 
	{
		try { 
	        URL url = new URL(remoteFile);
	        
	        long localFileSize = 0;
	        final File file = new File(localFile);
	        if(file.exists()) 
	        	localFileSize = file.length();
	        else
	        	file.createNewFile();
	        
	        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
	        urlConnection.setRequestMethod("GET");
	        if(localFileSize > 0)
	        	urlConnection.setRequestProperty("Range", String.format( "bytes=%d-", localFileSize));
	        urlConnection.setDoOutput(false);
	        urlConnection.connect();
	        // Any status other than 206 means the server ignored the range, so resuming is
	        // dropped: the file is opened without append and progress starts at 0.
	        if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
	        	localFileSize = 0;
	        	        
	        // Example: 5000 bytes local and 15000 remaining give a total of 20000; after a first
	        // 1024-byte chunk, progress is 6024*100/20000 = 30.
	        final long nTotalLength = urlConnection.getContentLength() + localFileSize;
	        final InputStream inputStream = urlConnection.getInputStream();
	        // The buffer is at least 1 KB, and larger if available() reports more.
	        final byte[] buffer = new byte[Math.max(inputStream.available(), SIZE_KB)];
	        int nRead;
	        // Countdown of bytes since the last flush; the check runs before the decrement, so a
	        // flush happens on the first write after about 256 KB have passed.
	        long nFlushValue = 256*1024;
	        
	        long downLoadedSize = localFileSize;
	        OutputStream out = null;
	        
	        try {
	        	out = new BufferedOutputStream(new FileOutputStream(file, localFileSize > 0));
	        	boolean bCancel = false;
	        	while( (nRead = inputStream.read(buffer)) > 0) 
	        	{
	        		// message 1000 on the handler signals a cancel request
	        		bCancel = download_handler != null && download_handler.hasMessages(1000);
	        		// Cancel is checked before writing, so the chunk just read is discarded; the
	        		// bytes already in the file can be resumed by a later call.
	        		if(bCancel)
	        			break;
	        		try {
	        			// Pauses 1 ms per chunk before writing it.
	        			Thread.sleep(1);
	        			out.write(buffer, 0, nRead);
		        		if(nFlushValue <= 0) {
		        			out.flush();
		        			nFlushValue = 256*1024;
		        		}
					}
	        		catch (InterruptedException e) { e.printStackTrace(); };
	        		
	        		downLoadedSize += nRead;	        		
	        		nFlushValue -= nRead;
					
					if(download_handler != null)
						download_handler.sendEmptyMessage((int)(downLoadedSize*100.0/(double)(nTotalLength)));
				}
	        	
	        	if(bCancel && download_handler != null) {
	        		// Sent after the percent messages so the handler can tell a cancel from a
	        		// finished download.
	        		download_handler.sendEmptyMessage(-1);
	        	}
	        }
	        finally {
	        	// Closes the file even when a read or write throws, before the IOException reaches
	        	// the outer catch.
	        	if(out != null)
	        		out.close();
	        }	        		
	        inputStream.close();
	        out.close();
			return true;
	    }
	    catch (MalformedURLException e) { e.printStackTrace(); }
	    catch (IOException e) { e.printStackTrace(); }
	    return false;
	}
	
	/**
	 * Reads the whole body into memory. For error statuses HttpURLConnection.getInputStream throws
	 * IOException, so such responses yield null.
	 */
	public static final byte[] loadHttpFileBytes(String serverURL) 
	{
		try { 
	        URL url = new URL(serverURL);
	        
	        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setDoOutput(false);
	        urlConnection.connect();
	        
	        final InputStream inputStream = urlConnection.getInputStream();
	        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	        final byte[] buffer = new byte[Math.max(inputStream.available(), SIZE_KB)];
	        int nRead;
	        
	        while( (nRead = inputStream.read(buffer)) > 0)
				outputStream.write(buffer, 0, nRead);
	        
	        inputStream.close();
	        return outputStream.toByteArray();
		}
		catch (MalformedURLException e) { e.printStackTrace();	}
		catch (IOException e) {	e.printStackTrace(); }
		return null;
	}
	public static final String loadHttpFileString(String serverURL) 
	{
		final byte[] byteResult = loadHttpFileBytes(serverURL);
		// The bytes are decoded with the platform default charset.
		return (byteResult == null)? null :  new String(byteResult); 
	}
	
	/**
	 * Returns null when the download fails or the body is not a JSON object.
	 */
	public static final JSONObject loadHttpJSONFile(String serverURL)
	{		
		final String result = loadHttpFileString(serverURL);
		if(result == null)
			return null;
		
		JSONObject object = null;
		try {
			object = new JSONObject(result);			
		} catch (JSONException e) { e.printStackTrace(); }
		return object;
	}
	
	public static final String getStringFromJSON(JSONObject obj, String key)
	{
		String result = null;
		// getString throws for a missing key; the method then returns null.
		try { result = obj.getString(key);
		} catch (JSONException e1) { e1.printStackTrace();	}
		return result;
	}
	
	/**
	 * Get mobile SD card ID
	 * @return SD card ID string
	 */
	public final static String getSDCardID()
	{
		String strCID = NOT_AVAILABLE;
		
		final File[] fList = new File("/sys/block/").listFiles(); 
		if(fList == null)
			return NOT_AVAILABLE;
		final int nFileCount = fList.length;
		final ArrayList<String> strFilenames = new ArrayList<String>();

		for(int i=0; i<nFileCount; i++) {
			if(fList[i].getAbsolutePath().startsWith("/sys/block/mmcblk")) {
				strFilenames.add(fList[i].getAbsolutePath() + "/device/cid");
			}
		}
		
		// Collator ordering is locale-aware string order, so mmcblk0 comes before mmcblk1 and the
		// highest-sorted device is read last.
		Collections.sort(strFilenames, new Comparator<String>() {
			private final Collator collator = Collator.getInstance();

			@Override
			public int compare(String object1, String object2) {				
				return collator.compare(object1, object2);
			}
		});
		
		final int nTempFileCount = strFilenames.size();
		// Needs at least two mmcblk devices.
		if(nTempFileCount < 2)
			return NOT_AVAILABLE;
		
		try {
			for(int i=0; i<nTempFileCount; i++)
			{
		    	BufferedReader input = new BufferedReader(new FileReader(strFilenames.get(i)));
		    	strCID = input.readLine();
		    	Log.i("Util", "SD Card ID ("+i +", "+strCID.length()+" bytes): "+strCID);		    	
			}										    	
		} catch (Exception e) {
			Log.e("Util", "Can not read SD-card cid");
		}
	    
		return strCID;
	}
	
	/**
	 * Free bytes on the data partition = available blocks × block size, computed in long:
	 * 1,000,000 blocks of 4096 bytes is 4,096,000,000, which exceeds the int range.
	 */
	public static long GetAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long availableBlocks = stat.getAvailableBlocks(); 
		return availableBlocks * blockSize; 
	}
	
	/**
	 * Total bytes on the data partition = block count × block size, also computed in long.
	 */
	public static long GetTotalInternalMemorySize() {
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long totalBlocks = stat.getBlockCount(); 
		return totalBlocks * blockSize; 
	}
	
	
	/**
	 * A read-only mount also returns true, so true does not guarantee that the storage can be
	 * written.
	 */
	public static boolean isExternalStorageAvailable() 
	{
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } 
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
        } 
        
        return mExternalStorageAvailable;
	}
	
	/**
	 * Does not check the mount state itself before querying StatFs.
	 */
	public static long GetAvailableExternalMemorySize() { 
		File path = Environment.getExternalStorageDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long availableBlocks = stat.getAvailableBlocks(); 
		return availableBlocks * blockSize;

	}

	public static long GetTotalExternalMemorySize() {
		Environment.getExternalStorageState();
		File path = Environment.getExternalStorageDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long totalBlocks = stat.getBlockCount(); 
		return totalBlocks * blockSize; 
	}
	
	/** 
	 * Launch the installer for an APK file and finish the activity.
	 * 
	 * @param act		Activity to start the installer from.
	 * @param apkPath	Path of the APK file.
	 */   
	public static void ExecuteApk(Activity act, String apkPath) { 
		File apkFile = new File(apkPath);
		Uri apkUri = Uri.fromFile(apkFile);
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			act.startActivity(intent);
			act.finish();
		}
		catch (Exception e) {
			e.printStackTrace(); 
		}  
	}
}
