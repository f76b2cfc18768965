/*
 * Copies bundled asset files out of the app's assets into two subfolders, "vsc" and "cert", of a
 * fixed directory on external storage, and compares the version.txt asset with the copy already on
 * the device. Every per-file operation picks its folder by a type code: TAG_VSC selects the vsc
 * folder and any other value selects cert. The folder getters create their directories on each
 * call, so callers can write into them without checking first. CheckVersion reports true only when
 * the device copy of version.txt exists and the asset version string does not sort after it. As a
 * side step, a device version below 0.09 removes sdrm.sys from the db folder.
 */
package code.samsung.drm;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SDRMUtil {

	private static final String TAG = "RH3rdPViewer";
	    
	    /**
	     * Type codes passed as nType: TAG_VSC picks the vsc folder, and every other value,
	     * including TAG_CERT, picks the cert folder.
	     */
	    public static final int TAG_VSC = 0;
	    public static final int TAG_CERT = 1;
	    
		/**
		 * Returns false for a null context; otherwise it returns CompareVersion's answer for
		 * version.txt in the vsc folder, which is also false when that file has not been copied
		 * yet.
		 */
		public static boolean CheckVersion(Context pCxt) throws IOException{
			
			boolean bRC = false;
			
			if(pCxt == null) {
				Log.d(TAG, "context == null" );
				return bRC;
			}
			
			bRC = CompareVersion(pCxt, "version.txt", TAG_VSC);
			
			return bRC;
		}
	    
		/**
		 * Copies five assets into the vsc folder in this order; a missing asset or a write failure
		 * throws out of prepareCert and stops the sequence, so a true result means every copy
		 * succeeded.
		 */
		public static boolean InstallVSC(Context pCxt) throws Exception{
			
			boolean bRC = false;
			
			if(pCxt == null) {
				Log.d(TAG, "context == null" );
				return bRC;
			}
			prepareCert(pCxt, "version.txt", TAG_VSC);
			prepareCert(pCxt, "sdrmVApp.plf", TAG_VSC);
			prepareCert(pCxt, "configfile.cfg", TAG_VSC);
			prepareCert(pCxt, "VSCCert.der", TAG_VSC);
			prepareCert(pCxt, "VSCe.plf", TAG_VSC);
			bRC = true;
			return bRC;
		}
		
	    /**
	     * Works like InstallVSC for seven files in the cert folder; bRC is set before the copies,
	     * but any failure escapes as an IOException, so true is returned only after all seven are
	     * written.
	     */
	    public static boolean InstallCert(Context pCxt) throws IOException{
	    	
	    	boolean bRC = false;
	    	
	    	if(pCxt == null) {
				Log.d(TAG, "context == null" );
				return bRC;
			}

	    	bRC = true;
	    	prepareCert(pCxt, "devca_cert.pem", TAG_CERT);
	    	prepareCert(pCxt, "makecert.cfg", TAG_CERT);
	    	prepareCert(pCxt, "devca_dump.pem", TAG_CERT);
	    	prepareCert(pCxt, "svr_pack_cert.der", TAG_CERT);
	    	prepareCert(pCxt, "svr_lic_cert.der", TAG_CERT);
	    	prepareCert(pCxt, "rootca_cert.pem", TAG_CERT);
	    	prepareCert(pCxt, "version.txt", TAG_CERT);

	    	return bRC;
	    	
	    }
	    
	    /**
	     * Deletes children depth first, because File.delete fails on a non-empty directory; the
	     * first entry that cannot be deleted aborts the walk with an exception, and the remaining
	     * entries stay in place.
	     */
	    public static void DeleteRecursive(File fileOrDirectory) throws Exception{
	    	boolean bRC = false;
	        if (fileOrDirectory.isDirectory()) {
	            for (File child : fileOrDirectory.listFiles()) {
	                DeleteRecursive(child);
	            }
	        }
	        bRC = fileOrDirectory.delete();

	        if(!bRC) {
	        	throw new Exception("coudn't delete " + fileOrDirectory);
	        }
	    }
	    

	    /**
	     * Builds the root path from the external storage directory plus a fixed hidden subpath;
	     * unlike the three getters below, it creates nothing.
	     */
	    public static String GetBaseContextDir( ) {
	    	
	    	String dirStr = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	dirStr += "/.media-story/sdrm";
	    	
	    	return dirStr;
	    }
	    
	    /**
	     * Returns the vsc subfolder, creating it and any missing parents if they are absent.
	     */
	    public static File GetVSCDir() {
	    	File vscDir = new File(GetBaseContextDir(), "vsc");
	    	vscDir.mkdirs();
	    	return vscDir;
	    }
	    
	    public static File GetCertDir() {
	    	File certDir = new File(GetBaseContextDir(), "cert");
	    	certDir.mkdirs();
	    	return certDir;
	    }

	    public static File GetDBDir() {
	    	File dbDir = new File(GetBaseContextDir(), "db");
	    	dbDir.mkdirs();
	    	return dbDir;
	    }

	    /**
	     * Reads the asset and the device copy of Filename as whole strings, strips every 'v' from
	     * the device text, and returns true when the asset string sorts at or before it. A device
	     * text that does not parse as a number throws NumberFormatException, which the IOException
	     * handler below does not catch.
	     */
	    private static boolean CompareVersion(Context pCxt, String Filename, int nType) throws IOException{
	    	
	    	boolean bRC = false;
			InputStream pAssetRd = null;
			InputStream pDeviceRd = null;
			
	    	// Returns false before any stream is opened when no device copy exists yet.
	    	if(CheckCert(Filename , nType ) == false ) {
	    		Log.i(TAG, "Have no files" );
	    		return bRC;
	    	}
	    	
	    	File path;
	    	bRC = false;
	    	if(nType == TAG_VSC) {
	    		path = GetVSCDir();
	    	} else {
	    		path = GetCertDir();
	    	}

			try { 
				pAssetRd = pCxt.getAssets().open( Filename );
				pDeviceRd = new FileInputStream(new File(path, Filename));

				// Each file is sized by available() and then read with a single call into a buffer
				// of that size.
				int nLen = pAssetRd.available();
				byte[] buf_asset =  new byte[nLen];				 
				pAssetRd.read( buf_asset , 0 , nLen  );					
				
				nLen = pDeviceRd.available();
				byte[] buf_device =  new byte[nLen];
				pDeviceRd.read(buf_device, 0, nLen);
				
				String assetVersion = new String(buf_asset);
				String deviceVersion = new String(buf_device);

				Log.i(TAG, "asset version : " + assetVersion);
				Log.i(TAG, "device version : " + deviceVersion);
								
				// Only the device text loses its 'v' characters: for example, "v0.08" becomes
				// "0.08", and 0.08 is below 0.09, so db/sdrm.sys is deleted.
				deviceVersion = deviceVersion.replaceAll("v", "");
				if(Double.parseDouble(deviceVersion) < 0.09) {
					File dbFile = new File(GetDBDir().toString()+"/sdrm.sys");
					if(dbFile.isFile()) {
						dbFile.delete();
					}
				}

				// This is string order, not numeric order: asset "0.10" against device "0.10"
				// gives 0 and true, while asset "0.11" gives a positive result that is logged and
				// leaves bRC false.
				if(assetVersion.compareTo(deviceVersion) <= 0) {
					bRC = true;
				} else {
					int result = assetVersion.compareTo(deviceVersion);
					Log.i(TAG, "Update version : "+result);
				}
				
			} catch (IOException e) {
				// Every IOException in the block, including a failed open or read of the device
				// file, is reported as missing from assets and rethrown without its cause.
				Log.i(TAG, "NOT Founded in assets : " + Filename);
				throw new IOException("NOT Founded in assets : " + Filename);
			} finally {
				// The nested finally closes the device stream even if closing the asset stream
				// throws.
				try { 
					if(pAssetRd != null) {
						pAssetRd.close();
					}
				} finally { 
					if(pDeviceRd != null) {
						pDeviceRd.close();
					}
				}
			}
			return bRC;
	    }
	    
	    /**
	     * Copies one asset byte for byte into the folder chosen by nType, replacing any file with
	     * the same name. Returns false only for a null context; a missing asset or a write failure
	     * throws IOException instead.
	     */
	    public static boolean prepareCert(Context pCxt, String Filename, int nType) throws IOException{
	    	
	    	boolean bRC = false;
			FileOutputStream pWd = null;
			InputStream pRd = null;
			
			if(pCxt == null) {
				Log.d(TAG, "context == null" );
				return bRC;
			}
			
	    	File path;
	    	
	    	if(nType == TAG_VSC) {
	    		path = GetVSCDir();
	    	} else {
	    		path = GetCertDir();
	    	}
	    	
			
			// The asset is opened in its own try, so a missing asset is reported before any output
			// file is created or truncated.
			try {
				pRd = pCxt.getAssets().open( Filename );
			} catch (IOException e) {
				Log.i(TAG, "NOT Founded in assets : " + Filename);
				throw new IOException("NOT Founded in assets : " + Filename);
			}

			try {
				// The output is opened before the length is known, so an empty asset still leaves
				// an empty target file.
				pWd = new FileOutputStream(new File(path, Filename));
				
				int nLen = pRd.available();
				byte[] buf =  new byte[nLen];
				int ret = pRd.read( buf , 0 , nLen  );					
				// ret is the count actually read; a result of 0 or -1 skips the write, and the
				// file stays at zero length.
				if(ret > 0) {
					pWd.write(buf, 0, ret );
					pWd.flush();
				}
				bRC = true;
				
				Log.i(TAG,"[Write] " + path.toString()+"/"+Filename+" : "+ret + "B");
			} catch (IOException e) {
				Log.e(TAG,"File I/O Error" + path.toString() +"/"+Filename);
				throw new IOException("File I/O Error" + path.toString() +"/"+Filename);
			} finally {
				try { 
					if(pWd != null) {
						pWd.close();
					}
				} finally { 
					// pRd cannot be null here, because a failed open has already thrown above.
					pRd.close();
				}
			}
			return bRC;
		}
	    
	    /**
	     * Only tests whether the file exists; calling it also creates the chosen folder through
	     * the getter.
	     */
	    private static boolean CheckCert(String Filename, int nType) {
	    	File path;
	    	
	    	if(nType == TAG_VSC) {
	    		path = GetVSCDir();
	    	} else {
	    		path = GetCertDir();
	    	}
			File f = new File(path, Filename);
			return f.exists();
	    }
	    
	    /**
	     * Removes the named file if it is present; the result is true whether or not the file
	     * existed or the delete succeeded.
	     */
	    public static boolean DeleteFile(String Filename , int nType) {
	    	File path;
	    	
	    	if(nType == TAG_VSC) {
	    		path = GetVSCDir();
	    	} else {
	    		path = GetCertDir();
	    	}
			File f = new File(path, Filename);
			if(f.exists()) {
				f.delete();
			}
	    	return true;
	    }
	}
