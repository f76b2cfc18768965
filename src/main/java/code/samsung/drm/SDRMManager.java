/*
 * Wraps SDRMLicenseMng to check or obtain a license for a file, then decrypts the file into text
 * or a bitmap through SDRMFile. The constructor creates the license manager; if that throws, the
 * manager stays null, and decryptTextfile and checkLicense then both report RESULT_ISNT_SDRM. Text
 * files go through onReadLicenseFromFile and, on a nonzero result, one AcquireLicense call; images
 * go through checkLicense. decryptTextfile records each outcome in mDrmStatus, and
 * decryptImagefile records only license failures there; getDrmStatus reads the value back.
 * onDestroy releases the license manager.
 */
package code.samsung.drm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.telsazo.utils.PreferencesUtils;
import com.telsazo.utils.debug.MSLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class SDRMManager {
	private static final String TAG = "SDRMManager";
	public final int READERS_HUB=1;
	private Context mContext;
	private String mUserId;
	private String mDeviceId;
	private String mOrderId;
    private SDRMLicenseMng sdrm_lic_mgr=null;
    
    /**
     * Preference key that onAcquireLicenseFromFile sets to true once acquisition returns a license
     * list.
     */
    private final String TAG_PREFERENCES_DRM = "TAG_PREFERENCES_DRM";
  
    
	/**
	 * strSecureUrl and strBsVersion are not read. When CheckPromiscuousMode returns true, the
	 * context is cast to Activity and finished, so in that case it must be an Activity.
	 */
	public SDRMManager(Context context, final String strDeviceID, final String strUserID, String strServerUrl,
			final String strSecureUrl, final String strBsVersion, final String strOrderID)  {
    	mDeviceId = strDeviceID;
    	mUserId = strUserID;
    	mOrderId = strOrderID;
  
        mContext = context;        
		try {
			sdrm_lic_mgr = new SDRMLicenseMng(mContext, mDeviceId, mUserId, strServerUrl);
		} catch (Exception e) {
			MSLog.e(TAG, e);
			return;
		}
        // The error code is only logged, and construction goes on whatever its value.
        int nErrorCode = sdrm_lic_mgr.GetLastError();
        Log.d(TAG, "sdrm_lic_mgr.GetLastError() generated SDRM error: " + nErrorCode);
        if(sdrm_lic_mgr.CheckPromiscuousMode()){
    		SDRMManagerUtils.showSimplyMsg(mContext,"Please exit packet capture App.");
    		((Activity)mContext).finish();
    		mDrmStatus = RESULT_IS_DRM;
    	}
        
    }

    public void onDestroy() {
    	Log.d(TAG, "onDestroy");
    	// The manager is null when its constructor threw, so Release runs only after a successful
    	// construction.
    	if(sdrm_lic_mgr!=null)
    		sdrm_lic_mgr.Release();
    }

	/**
	 * SDRM 상태를 관리하기 위한 변수들.
	 */
	public static final int RESULT_IS_DRM 		            =    0;		//DRM
	/**
	 * The negative codes are this class's own results; other nonzero values stored in mDrmStatus
	 * come directly from GetLastError, so callers may see either kind.
	 */
	public static final int RESULT_ISNT_SDRM	            =   -99;	//NOT DRM
	public static final int RESULT_LICENSE_ERROR	        =  -101;	//RESULT_LICENSE_ERROR
	public static final int RESULT_DELETED_LICENSE	        =  -102;	//LICENSE_STATUS_DELETE
	public static final int RESULT_EXPIRED_LICENSE	        = -103; // LICENSE_STATUS_EXPIRED
	public static final int RESULT_NETWORK_ERROR	        = -104;
	public static final int RESULT_INVALID_LICENSE 			= -105;

	/**
	 * 마지막 DRM 처리 결과
	 */
	private int mDrmStatus = SDRMManager.RESULT_IS_DRM;

	/**
	 * drm status를 return한다.
	 * @return
	 */
	public int getDrmStatus() {
		return mDrmStatus;
	}

	/**
	 * Returns RESULT_ISNT_SDRM for a non-SDRM file and 0 when a valid license already exists;
	 * otherwise it acquires a license with mOrderId and maps the result.
	 */
	private int onAcquireLicenseFromFile(String strFileName) {
		Log.i(TAG, "onAcquireLicenseFromFile: " + strFileName);
        final boolean bIsSdrmFile = sdrm_lic_mgr.IsSdrmFile(strFileName);

        if (!bIsSdrmFile)
    		return SDRMManager.RESULT_ISNT_SDRM;
        
        boolean bRet = sdrm_lic_mgr.IsValidLicense(strFileName, null);

        int nRet = 0;
        if (!bRet) {
            ArrayList<SDRMLicenseInfo> lic_infos = sdrm_lic_mgr.AcquireLicense(mOrderId, strFileName, null);
            
            if(lic_infos!=null)
            {
            	char license_status=0;
	            // Stops at the first license whose status is 'A'. Otherwise license_status ends as
	            // the last license's status, and an empty list leaves it 0, which matches no case
	            // and keeps nRet at 0.
	            for (SDRMLicenseInfo lic : lic_infos) {
	            	license_status = (char)lic.status;
	            	if(license_status == 'A'){
						lic.Print();
						break;
					}
				}
            	switch(license_status){
            		case 'A'://if 'A' status break the above loop
            			break;
            		case 'E':
            			nRet = SDRMManager.RESULT_EXPIRED_LICENSE;
						break;
            		// The cast keeps 10000 unchanged because it is below 65536, so this matches a
            		// status of 10000, and the method returns 10000 itself.
            		case (char)10000:
            			Toast.makeText(mContext, "\nset time error\ncheck the device time\n", Toast.LENGTH_SHORT).show();
            			nRet = 10000;
						break;
            		case 'D':
            			nRet = SDRMManager.RESULT_DELETED_LICENSE;
            			break;
            	}

                // Set whenever a list came back, whatever the statuses, and the cast requires the
                // context to be an Activity.
                PreferencesUtils.setAppPreferences((Activity)mContext, TAG_PREFERENCES_DRM, true);
                
                return nRet;
            }
            else
            {
            	// With no list, the GetLastError code is returned unchanged. It is 0 when no error
            	// was recorded, and only 20008 and 10004 get their own toast.
            	nRet =sdrm_lic_mgr.GetLastError();
            	if(nRet != 0){
            			 
            	switch(nRet){
            	case 20008:
            		Toast.makeText(mContext, "App authentication fail", Toast.LENGTH_SHORT).show();
            	
            		break;
            	case 10004:
            		Toast.makeText(mContext, "License response errror", Toast.LENGTH_SHORT).show();
            	
            		break;
            	default:
            		Toast.makeText(mContext, "license error", Toast.LENGTH_SHORT).show();
                	
            		break;
            	}
            	}
            
            	return nRet;
            }
        }

		return nRet;
	}

	private int onReadLicenseFromFile(Context context, String strFileName) {
		Log.i(TAG, "onReadLicenseFromFile: " + strFileName);
        int nRet = 0;
        boolean bRet = sdrm_lic_mgr.IsValidLicense(strFileName, null);
        Log.i(TAG, "ret = " + bRet);
        if (bRet) {
            ArrayList<SDRMLicenseInfo> lic_infos = sdrm_lic_mgr.ReadLicenseInfo(strFileName, null);
            if (lic_infos != null) {
                String strLicense = "";
                char license_status=0;
                for (SDRMLicenseInfo lic : lic_infos) {
                	
                	// Once a status of 'A' is seen, license_status stays at 'A'; before that it
                	// follows the latest license. Statuses 'E', 'A', 'D' give 'A', and 'D', 'E'
                	// give 'E'.
                	if(license_status != 'A'){
                		license_status = (char)lic.status;
                	}
        	
                    // Print logs every license, not only the one whose status is kept.
                    strLicense += lic.Print();

                }
                switch(license_status)
                {
                	case 'A'://if 'A' status
                		break;
                	case 'E':
                		nRet = SDRMManager.RESULT_EXPIRED_LICENSE;
                		break;
                	case (char)10000:
                		SDRMManagerUtils.showSimplyMsg(mContext, "Time fail.");
                		nRet = 10000;
                		break;
                	case 'D':
                		nRet = SDRMManager.RESULT_DELETED_LICENSE;
                		break;
                }
            }
            else {
                // The license was reported valid but no info came back, so the raw error code is
                // returned after a toast.
                nRet = sdrm_lic_mgr.GetLastError();
                Log.i(TAG, "onReadLicenseFromFile error_code: " + nRet);                
                switch(nRet){
                case 10002 :
                case 10103 :
                	Toast.makeText(mContext, "Can't find license in RO DB.", Toast.LENGTH_SHORT).show();
                	break;
                default : 
                	Toast.makeText(mContext, "Error license", Toast.LENGTH_SHORT).show();
                	break;
                }
            }
        }
        else {

            // When IsValidLicense is false, a code of 1 becomes RESULT_LICENSE_ERROR and 0 becomes
            // RESULT_INVALID_LICENSE, so this path never returns 0; other codes pass through
            // unchanged.
            nRet = sdrm_lic_mgr.GetLastError();
            Log.i(TAG, "onReadLicenseFromFile error_code: " + nRet);
            if (nRet == 1) {
                nRet = SDRMManager.RESULT_LICENSE_ERROR;
            }else if(nRet == 0){
            	nRet = SDRMManager.RESULT_INVALID_LICENSE;
            }
        }
        Log.e(TAG, "DRM_Step 3 = " + nRet);
		return nRet;			
	}

	/**
	 * Reads license info only for its error code. For 10000, 10001 or 10002 it tries
	 * AcquireLicense with no order id and turns any failure there into RESULT_LICENSE_ERROR after
	 * a toast. Other read errors are returned as they are. A clean read or a successful
	 * acquisition returns RESULT_IS_DRM, which is 0.
	 */
	private int checkLicense(String strFileName) {
		if (sdrm_lic_mgr != null && sdrm_lic_mgr.IsSdrmFile(strFileName)) {
		    ArrayList<SDRMLicenseInfo> lic_infos = sdrm_lic_mgr.ReadLicenseInfo(strFileName, null);
			int nErrorCode = sdrm_lic_mgr.GetLastError();
	    	if (nErrorCode != 0) {
				switch (nErrorCode) {
				case 10000:
				case 10001:
				case 10002:
					lic_infos = sdrm_lic_mgr.AcquireLicense(null, strFileName, null);
					nErrorCode = sdrm_lic_mgr.GetLastError();
					if (nErrorCode != 0) {
		    			switch (nErrorCode) {
			    		case 10000:
			    			Toast.makeText(mContext, "[" + strFileName + "] time set error", Toast.LENGTH_SHORT).show();
			    			Log.d(TAG, String.format("'%s' time set error", strFileName));
			    			break;
			    		case 10001:
			    			Toast.makeText(mContext, "[" + strFileName + "] expired license", Toast.LENGTH_SHORT).show();
			    			Log.d(TAG, String.format("'%s' expired license", strFileName));
			    			break;
			    		case 10002:
								Toast.makeText(mContext, "[" + strFileName + "] don't have valid license", Toast.LENGTH_SHORT).show();
								Log.d(TAG, String.format("'%s' don't have valid license", strFileName));
			    			break;
			    		}
		
		    	        Log.d(TAG, "file.open generated SDRM error: " + nErrorCode);
		    			nErrorCode = SDRMManager.RESULT_LICENSE_ERROR;
		    		}
					break;
				default:
					Toast.makeText(mContext, "[" + strFileName + "] can't open file [" + nErrorCode + "]", Toast.LENGTH_SHORT).show();
					Log.d(TAG, String.format("'%s' can't open file [%d]", strFileName, nErrorCode));
					break;
				}
				return nErrorCode;
			}
		} 
		else {
			return SDRMManager.RESULT_ISNT_SDRM;
		}
    	return SDRMManager.RESULT_IS_DRM;
	}
	
	/**
	 * SDRM 파일이면 라이선스를 확인한 뒤 복호화한 텍스트를 Reader로 돌려준다.
	 * @param strFileName
	 * @return
	 */
	public Reader decryptTextfile(String strFileName) {
		Reader inReader;
		SDRMFile sdrm_file = null;

		if ( null == sdrm_lic_mgr ) {
			mDrmStatus = SDRMManager.RESULT_ISNT_SDRM;
			return null;
		}
		if (!sdrm_lic_mgr.IsSdrmFile(strFileName)) {
			mDrmStatus = SDRMManager.RESULT_ISNT_SDRM;
			return null;
		}
		// Any nonzero read result, including 10000, leads to one AcquireLicense attempt. Its error
		// replaces mDrmStatus only on failure; on success the read result stays until the file
		// open below overwrites it.
		mDrmStatus = onReadLicenseFromFile(mContext, strFileName);
		if (mDrmStatus != 0) {
			sdrm_lic_mgr.AcquireLicense(mOrderId, strFileName, null);
			int nErrorCode = sdrm_lic_mgr.GetLastError();
			 Log.e(TAG, "DRM_Step 4 = " + nErrorCode+" mOrderId = "+ mOrderId);
			if (nErrorCode != 0) {
				mDrmStatus = nErrorCode;
				return null;
			}
		}

		try {
			// The file is opened only after the license step, and the finally block closes it on
			// every path.
			sdrm_file = new SDRMFile(mContext, strFileName);
			int nErrorCode = sdrm_file.GetLastError();
			mDrmStatus = nErrorCode;
			if (nErrorCode != 0) {
				Log.d(TAG, String.format("'%s' can't open file", strFileName));
				return null;
			}
			String ret = "";
			int nRead = 0;
			ByteArrayBuffer sb = new ByteArrayBuffer(20480);
			byte[] Buff = new byte[20480];
			long totalSize = 0;

			// The chunks are collected as bytes and decoded once with the platform charset, so a
			// multibyte character split across the 20480-byte boundary stays intact.
			while ((nRead = sdrm_file.read(Buff)) > 0) {
				totalSize += nRead;
				sb.append(Buff, 0, nRead);
			}
			 Log.e(TAG, "DRM_Step 5 = " + totalSize);
			// A file that decrypts to zero bytes is reported as RESULT_LICENSE_ERROR rather than
			// as an empty text.
			if (0 >= totalSize) {
				mDrmStatus = SDRMManager.RESULT_LICENSE_ERROR;
				return null;
			}

			// escape '&' so the text can be parsed as markup
			ret = new String(sb.buffer(), 0, sb.length());
			// Every '&' is escaped, including ones already part of an entity, for example "&amp;"
			// becomes "&amp;amp;".
			ret = ret.replaceAll("&", "&amp;");
			inReader = new StringReader(ret);

		} catch (FileNotFoundException e) {
			MSLog.e(TAG, e);
			inReader = null;
		} catch (IOException e) {
			MSLog.e(TAG, e);
			inReader = null;
		} finally {
			if (sdrm_file != null) {
				try {
					sdrm_file.close();
				} catch (Exception e) {
					Log.e(TAG, "close failed", e);
				}
			}
		}

		return inReader;
	}
	
	/**
	 * img file
	 * @param strFileName 
	 *               파일 이름. path 포함.
	 * @param imgOption
	 * 				   decode options
	 * */
	public Bitmap decryptImagefile(String strFileName, BitmapFactory.Options imgOption) {
		SDRMFile sdrm_file = null;
		final String fileExt = SDRMManagerUtils.getFileExtFromFilePah(strFileName);

		try {
			// Both RESULT_IS_DRM and RESULT_ISNT_SDRM go on to open the file, so a non-SDRM path,
			// or a missing license manager, still reaches SDRMFile.
			int nLicenseResult = checkLicense(strFileName);
			if (nLicenseResult != SDRMManager.RESULT_IS_DRM && nLicenseResult != SDRMManager.RESULT_ISNT_SDRM) {
				mDrmStatus = nLicenseResult;
				return null;
			}
			sdrm_file = new SDRMFile(mContext, strFileName);
			int nErrorCode = sdrm_file.GetLastError();
			// An open error returns null without changing mDrmStatus.
			if (nErrorCode != 0) {
				Log.d(TAG, String.format("'%s' can't open file", strFileName));
				return null;
			}

			int nRead = 0;
			byte[] Buff = new byte[20480];
			// The length only sets the buffer's starting capacity; append grows the buffer if more
			// bytes arrive.
			int arraySize = (int)sdrm_file.length();
			Log.e(TAG, "DEV7781 arraySize = "+arraySize);
			ByteArrayBuffer byteArray = new ByteArrayBuffer(arraySize);

			while ((nRead = sdrm_file.read(Buff)) > 0) {
				byteArray.append(Buff, 0, nRead);
			}
			// BitmapFactory returns null when the bytes cannot be decoded as an image.
			return BitmapFactory.decodeByteArray(byteArray.buffer(), 0, byteArray.length(), imgOption);
		} catch (FileNotFoundException e) {
			MSLog.e(TAG, e);
		} catch (IOException e) {
			MSLog.e(TAG, e);
		} finally {
			if (sdrm_file != null) {
				try {
					sdrm_file.close();
				} catch (Exception e) {
					Log.e(TAG, "close failed", e);
				}
			}
		}
		// Reached only after a caught exception.
		return null;
	}
}
