package code.samsung.drm;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class supports required methods to manage S-DRM license
 *
 */
public class SDRMLicenseMng {
    /**
     * Thin wrapper over the shared native SDRMCoreModule; every call forwards to it and most pass
     * -1 as the file descriptor.
     */
    private final String TAG = "RH3rdPViewer";
    private SDRMCoreModule sdrm_module = null;


    /**
     * Constructor of the class
     *
     * @param cxt : Context
     * @param deviceID : Smart device's ID(e.g. IMEI)
     * @param userID : Usually e-mail or user's account ID
     * @param serverURL : Base URL of license server
     */
    public SDRMLicenseMng(Context cxt, String deviceID, String userID, String serverURL) throws Exception {
        Log.d(TAG, "SDRMLicenseMng ");
        // Avoid exception of JNI when userID or deviceID is null.
        if (userID == null) userID = "";
        if (deviceID == null) deviceID = "";

        // Uses the single module instance held by SDRMFile, so Release() or user changes here also
        // affect file access.
        sdrm_module = SDRMFile.sdrm_module;

        // If init reports an error the constructor returns early, leaving device ID, user ID and
        // paths unset while the object is still usable; callers should check GetLastError().
        sdrm_module.SDRM_Module_Init(cxt, false, serverURL);
        if (sdrm_module.SDRM_GetLastError(-1) != 0) {
            Log.d(TAG, "SDRMLicenseMng  Error return");
            return;
        }
        sdrm_module.SDRM_SetDeviceID(deviceID);
        sdrm_module.SDRM_SetUserID(userID);
        sdrm_module.SDRM_SetPath(SDRMUtil.GetDBDir().getPath(), SDRMUtil.GetCertDir().getPath());
    }

    /**
     * Set by hand instead of in constructor
     *
     * @param strUrl
     *
     */
    public final void SetLicenseServerUrl(final String strUrl) throws Exception {
        if (strUrl == null)
            throw new Exception("strUrl is " + strUrl);

        sdrm_module.SDRM_SetLicenseServerUrl(strUrl);
    }

    /**
     * Set by hand instead of in constructor
     *
     * @param strUrl
     *
     */
    public final void SetSecureTimeServerUrl(final String strUrl) throws Exception {
        if (strUrl == null)
            throw new Exception("strUrl is " + strUrl);

        sdrm_module.SDRM_SetSecureTimeServerUrl(strUrl);
    }

    /**
     * Chang user ID(e.g. Login / Logout)
     *
     * @param strUserID
     *
     */
    public final void SetUserID(String strUserID) {
        // Avoid exception of JNI when userID is null.
        if (strUserID == null) strUserID = "";
        sdrm_module.SDRM_SetUserID(strUserID);
    }

    /**
     * Determine whether the file is SDRM file or not
     *
     * @param strFileName
     *
     * @return true: SDRM file, false: NOT SDRM file
     */
    public final boolean IsSdrmFile(final String strFileName) {
        Log.d(TAG, "IsSdrmFile: " + strFileName);
        if (strFileName == null) return false;
        // Null is answered locally so the native call never receives a null path.
        final boolean bRet;
        bRet = sdrm_module.SDRM_IsSdrmFile(-1, strFileName);
        return bRet;
    }

    /**
     *
     * @param strFileName
     * @param cids()
     *            : Optional
     *
     * @return License information(Only 1 information if file uses ODF method)
     */
    public final ArrayList<SDRMLicenseInfo> ReadLicenseInfo(String strFileName, final String cids[]) {
        Log.i(TAG, "ReadLicenseInfo: " + strFileName);
        return SDRM_ReadLicenseInfo(-1, strFileName, cids);
    }

    /**
     *
     * @param strFileName
     *
     * @return License information(Only 1 information if file uses ODF method)
     */
    private final ArrayList<SDRMLicenseInfo> SDRM_ReadLicenseInfo(int _fd, String strFileName, final String cids[]) {
    	
        ArrayList<SDRMLicenseInfo> retVal = null;
        String[] license_info = sdrm_module.SDRM_ReadLicenseInfo(-1,strFileName, cids);
        if (license_info != null) {
        	
            int cnt = license_info.length;
            if(cnt > 0){
            	retVal = new ArrayList<SDRMLicenseInfo>();
            	// Passed for the serviceID argument, which SDRMLicenseInfo does not use.
            	int nSvcType = 1;
            	for(int i=0; i<cnt; i++){
            		retVal.add(new SDRMLicenseInfo(nSvcType, license_info[i]));
            	}
            }	
        }
        return retVal;
    }

    /**
     * Check Whether there is vaild license or not
     *
     * @param strFileName is a full path
     * @param foo (Optional) content IDs, may be null
     * @return true: valid license, false: no valid license
     */
    public final boolean IsValidLicense(String strFileName, String[] foo) {
        Log.i(TAG, "IsValidLicense: " + strFileName);
        return SDRM_IsValidLicense(-1, strFileName,foo);
    }

    /**
     * Check Whether there is vaild license or not
     *
     * @param strFileName is a full path
     * @param foo (Optional) content IDs, may be null
     * @return true: valid license, false: no valid license
     */
    private final boolean SDRM_IsValidLicense(int _fd, String strFileName,
                                           String[] foo) {
        boolean bRet = false;
        bRet = sdrm_module.SDRM_IsValidLicense(-1, strFileName,foo);
        return bRet;
    }

    /**
     * Acquire license
     *
     * @param strOrderID
     *            : OrderID
     * @param strFileName
     * @param cids()
     *            : Optional
     *
     * @return License information(Only 1 information if file uses ODF method)
     */
    public final ArrayList<SDRMLicenseInfo> AcquireLicense(String strOrderID,
                                                        String strFileName, String cids[]) {
        return SDRM_AcquireLicense(-1, strOrderID, strFileName, cids);
    }

    /**
     * Acquire license
     *
     * @param strOrderID
     *            : OrderID
     * @param strFileName
     * @param cids()
     *            : Optional
     *
     * @return License information(Only 1 information if file uses ODF method)
     */
    private final ArrayList<SDRMLicenseInfo> SDRM_AcquireLicense(int _fd, String strOrderID,
                                                              String strFileName, String cids[]) {

        ArrayList<SDRMLicenseInfo> retVal = null;
        String[] license_info = sdrm_module.SDRM_AcquireLicense(_fd, strOrderID, strFileName, cids);
        if (license_info != null) {
        	
            int cnt = license_info.length;
            if(cnt > 0){
            	retVal = new ArrayList<SDRMLicenseInfo>();
            	int nSvcType = 1;
            	for(int i=0; i<cnt; i++){
            		retVal.add(new SDRMLicenseInfo(nSvcType, license_info[i]));
            	}
            }	
        }
        return retVal;
    }

    /**
     * Get last error information
     *
     * @return error code
     */
    public final int GetLastError() {
        return sdrm_module.SDRM_GetLastError(-1);
    }

    /**
     * Get Secure time
     *
     * @return return Calendar value of secure time
     */
    public final Calendar GetSecureTime() {
        Calendar retCalendar = null;

        final String strTime = sdrm_module.SDRM_GetSecureTime();
        String[] token = strTime.split(":");
        if (token.length == 6) {
            int nYear = Integer.valueOf(token[0]);
            int nMon = Integer.valueOf(token[1]);
            int nDay = Integer.valueOf(token[2]);
            int nHour = Integer.valueOf(token[3]);
            int nMin = Integer.valueOf(token[4]);
            int nSec = Integer.valueOf(token[5]);

            retCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            retCalendar.set(Calendar.YEAR, nYear);
            retCalendar.set(Calendar.MONTH, nMon - 1);
            retCalendar.set(Calendar.DAY_OF_MONTH, nDay);
            retCalendar.set(Calendar.HOUR_OF_DAY, nHour);
            retCalendar.set(Calendar.MINUTE, nMin);
            retCalendar.set(Calendar.SECOND, nSec);
        }

        return retCalendar;
    }

    /**
     * Send a request for getting secure time information to a TimeServer
     * imdediately
     */
    public final void RequestSecureTime() {
        sdrm_module.SDRM_RequestSecureTime();
    }

    /**
     * Check vaildity of License Acquisition by reason of Promiscuous mode
     *
     * @return true : license acquisition is off, false : license acquisition is on
     */
    public final boolean CheckPromiscuousMode(){
        return sdrm_module.cpm();
    }

    /**
     * Destructor
     */
    public void Release() {
        sdrm_module.SDRM_Release();
    }

    /**
     * Delete license
     *
     * @param strFileName
     * @param cid
     * @param uid : if uid is null, delete all license of cid that is joined the param 'cid'
     * @param ltype : 'D'(default), 'A', special value: ' '(delete all type)
     *  @ return
     *             0 : delete all, 1: delete for some, -1 : Failed to delete
     */
    public final int DeleteLicense(String strFileName, String cid, String uid, char ltype) {
        return SDRM_DeleteLicense(-1, strFileName, cid, uid, ltype);

    }

    private final int SDRM_DeleteLicense(int _fd, String strFileName, String cid, String uid, char ltype) {
        int nRet = -1;
        nRet = sdrm_module.SDRM_DeleteLicense(_fd, strFileName, cid, uid, ltype);
        return nRet;
    }

    /**
     * Delete Expired license
     *
     * @param dueDay : int value for remain day when remained days is less than this value, delete
     * @return
     *             0 : delete all, 1: delete for some, -1 : Failed to delete
     */
    public final int TrimLicense(int dueDay){
        return TrimLicense(dueDay, 'A');
    }

    /**
     * Delete Expired license
     *
     * @param dueDay : int value for remain day when remained days is less than this value, delete
     * @param cLType : 'D'(default), 'A', special value: ' '(delete all type)
     * @return
     *             0 : delete all, 1: delete for some, -1 : Failed to delete
     */
    public final int TrimLicense(int dueDay, char cLType){
        return sdrm_module.SDRM_TrimLicense(dueDay, cLType);
    }
}
