/*
 * Connects to an FTP server, copies server files into local storage while escaping each '&' byte
 * as "&amp;", then parses an account XML and a content-list XML from the app's external files
 * directory to fill a ContentInfoManager. setInfo must run before accountParser, since it supplies
 * the account file name and the admin id. accountParser must run before contentListParser: it sets
 * mIsAdmin and mErrorCode, and its group map decides which groups contentListParser keeps. Errors
 * are logged rather than thrown, so callers learn of them through return values, isConnected() or
 * mErrorCode.
 */
package com.telsazo.support.container;

import android.content.Context;

import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.XmlParserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MSFTPClient {
	
	private static final String TAG = "MSFTPClient";
	
	Context mContext;
	String mServerIp;
	int mPort;
	String mId;
	String mPassword;
	
	FTPClient mFtp;
	
	private boolean mIsAdmin = false;
	private String mAdminName;
	private String mAccountFileName;
	
	/**
	 * Connection and login failures are only logged, so the object can exist unconnected; callers
	 * should check isConnected() and call reConnect() if needed.
	 */
	public MSFTPClient(Context context, String server, int port, String id, String password) {
		mContext = context;
		
		mServerIp = server;
		mPort = port;
		mId = id;
		mPassword = password;
		
		mFtp = new FTPClient();
		mFtp.setControlEncoding("UTF-8");
		try { 
			mFtp.connect(mServerIp, mPort);
			mFtp.login(mId, mPassword); 
			mFtp.enterLocalPassiveMode();
			mFtp.changeWorkingDirectory("/"); 
			mFtp.setListHiddenFiles(true);
			mFtp.setFileType(FTP.BINARY_FILE_TYPE);
		} catch ( SocketException e){ 
				MSLog.e(TAG, e);
		} catch ( IOException e){ 
			MSLog.e(TAG, e);
		}
	}
	
	public void setInfo(String accountFileName, String adminName) {
		mAccountFileName = accountFileName;
		mAdminName = adminName;
	}
	
	/**
	 * Repeats the constructor's connect, login and session setup on the same FTPClient, using the
	 * stored server, port and credentials.
	 */
	public void reConnect() {	
		mFtp.setControlEncoding("UTF-8");
		try { 
			mFtp.connect(mServerIp, mPort);
			mFtp.login(mId, mPassword); 
			mFtp.enterLocalPassiveMode();
			mFtp.changeWorkingDirectory("/"); 
			mFtp.setListHiddenFiles(true);
			mFtp.setFileType(FTP.BINARY_FILE_TYPE);
		} catch ( SocketException e){ 
				MSLog.e(TAG, e);
		} catch ( IOException e){ 
			MSLog.e(TAG, e);
		}
	}
	//ftp 루트의 파일을 local 경로에 받는다 (& 는 &amp; 로 치환)
	public void getContentFileStream(String localPath, String fileName) {
		// The server file is looked up in the FTP root and written to localPath/fileName.
		File downloadfile =  new File(localPath+"/"+fileName);
		if(mFtp.isConnected()){
			try { 
				if (mFtp.changeWorkingDirectory("/")) {
					
					// retrieveFileStream returns null when the server refuses the transfer; the
					// method then returns without creating the local file.
					InputStream inputStream = mFtp.retrieveFileStream(fileName);
					if (inputStream == null) {
						return;
					}
					byte[] buffer = new byte[2048];
					int nRead = 0; 
					FileOutputStream fos = new FileOutputStream(downloadfile);
					while((nRead = inputStream.read(buffer)) > 0){
						//replace&
						writeEscaped(fos, buffer, nRead);
					}
					
					fos.flush();
					fos.close();
					
					inputStream.close();
					// The data stream must be closed before completePendingCommand, which reads
					// the server's reply that ends the transfer; without it the next FTP command
					// on this connection would read the wrong reply.
					mFtp.completePendingCommand();
				}

			} catch ( FileNotFoundException e){ 
				MSLog.e(TAG, e);
			} catch ( IOException e){ 
				MSLog.e(TAG, e);
			}
		}
	}

	//local 경로에 ftp내의 fullpath루트 디렉토리를 가진다
	public boolean getReloadFileStream(String fullPath, String targetPath, String tailPath) {
		File downloadfile =  new File(fullPath);
		if(mFtp.isConnected()){
			try { 
				if (mFtp.changeWorkingDirectory(downloadfile.getParent())) {
					
					File f = new File(targetPath+"/"+fullPath+tailPath);
					
					File parentDir = new File(f.getParent());
					// Creates any missing local directories so the FileOutputStream can open the
					// file.
					if(!parentDir.exists())
						parentDir.mkdirs();
					
					FileOutputStream output = new FileOutputStream(f); 
					
					InputStream inputStream = mFtp.retrieveFileStream(downloadfile.getName());
					if (inputStream == null) {
						output.close();
						return false;
					}
					byte[] buffer = new byte[2048];
					int nRead = 0; 
					FileOutputStream fos = new FileOutputStream(f);
					while((nRead = inputStream.read(buffer)) > 0){
						//replace&
						writeEscaped(fos, buffer, nRead);
					}
					
					fos.flush();
					fos.close();
					
					output.close();
					inputStream.close();
					mFtp.completePendingCommand();
					return true;
				}

			} catch ( FileNotFoundException e){ 
				MSLog.e(TAG, e);
			} catch ( IOException e){ 
				MSLog.e(TAG, e);
			}
		}
		
		return false;
	}
	
	// '&' is one byte in UTF-8, so the bytes are escaped as they come, without decoding a buffer
	// that may end inside a character.
	private static void writeEscaped(FileOutputStream fos, byte[] buffer, int nRead) throws IOException {
		int start = 0;
		for (int i = 0; i < nRead; i++) {
			if (buffer[i] == '&') {
				fos.write(buffer, start, i - start);
				fos.write("&amp;".getBytes());
				start = i + 1;
			}
		}
		fos.write(buffer, start, nRead - start);
	}

	public boolean isConnected() {
		return mFtp.isConnected();
	}
	
	/**
	 * The logout runs on a new thread because it does network I/O; once it finishes mFtp is null,
	 * so this instance is not meant for further use.
	 */
	public void logout() {
		if(mFtp.isConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if(mFtp != null && mFtp.isConnected()){
							mFtp.logout();
							mFtp = null;
						}
					} catch (IOException e) {
						MSLog.e(TAG, e);
					}
				}
			}).start();
		}
	}

	//accountParse
	public HashMap<Integer, Boolean> accountParser(ContentInfoManager mContentInfoManager, String id, String pw) {
		// Starts at 0 so that a later 0 means the account was found.
		mContentInfoManager.mErrorCode = 0;
		
		mIsAdmin = false;
		HashMap<Integer, Boolean> idxList = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new FileReader ( mContext.getExternalFilesDir(null)+"/"+mAccountFileName) );
			
			idxList = new HashMap<Integer, Boolean>();
			int eventType = xpp.getEventType(); 
			boolean isSuccess = false;
			while (eventType != XmlPullParser.END_DOCUMENT) { 
			 switch (eventType) { 
			  case XmlPullParser.START_TAG: 	  
				   // 여는 태그 종류에 따라 다르게 작동
				   if (xpp.getName().equalsIgnoreCase("account")){
					   String readId = XmlParserUtils.getAttrString(xpp, "id");
					   String readPw = XmlParserUtils.getAttrString(xpp, "pw");
					   if(id.equals(readId) && pw.equals(readPw)) {
						   if(id.equals(mAdminName)) {
							   // admin may see every group
							   mIsAdmin = true;
							   // A null result together with mIsAdmin true is what lets
							   // contentListParser accept every group.
							   return null;
						   }
						   
						   isSuccess = true;
					   }
				   } else if(xpp.getName().equalsIgnoreCase("group")){
						if(isSuccess) {
							int idx = XmlParserUtils.getAttrInt(xpp, "idx");
							idxList.put(idx, true);
						}
				   }
				   break;
				    
			   case XmlPullParser.END_TAG:
				   if (xpp.getName().equalsIgnoreCase("account")){
					   if(isSuccess){
						   return idxList;
					   }
				   }
				   break;
			  case XmlPullParser.TEXT:
				   break; 
			  }
			 
			  XmlParserUtils.next(xpp);
			  eventType = xpp.getEventType(); 
			} 
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		
		// account not found or parsing failed
		mContentInfoManager.mErrorCode = -1004;
		return idxList;
	}
	
	//global contentList 뽑아오기
	public void contentListParser(ContentInfoManager mContentInfoManager, String path, HashMap<Integer, Boolean> idxList) {
		if(mContentInfoManager.mErrorCode == 0) {
			// A non-admin caller with a null map gets -1001; a map with no entries gets -1002.
			if(!mIsAdmin && idxList == null) {
				mContentInfoManager.mErrorCode = -1001;
				return;
			} else if(idxList != null && idxList.size() <= 0) {
				mContentInfoManager.mErrorCode = -1002;
				return;
			} else {
				mContentInfoManager.mErrorCode = 0;
			}
			
			
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput( new FileReader ( mContext.getExternalFilesDir(null)+"/"+path) );
					
				int eventType = xpp.getEventType(); 
				int id = 0;
				String name = "";
				boolean isHeader = false;
				boolean isSuccess = false;
				while (eventType != XmlPullParser.END_DOCUMENT) { 
				 switch (eventType) { 
				  case XmlPullParser.START_TAG: 
					   
					   // 여는 태그 종류에 따라 다르게 작동
					   
					   if (xpp.getName().equalsIgnoreCase("group")){ 
						   id = XmlParserUtils.getAttrInt(xpp, "id");
						   
						  Boolean canPlaySuccess = false;
						  if(idxList != null) {
							  // Ids missing from the map give null, which is treated as not
							  // allowed.
							  canPlaySuccess = idxList.get(id);
							  if(canPlaySuccess == null) {
								  canPlaySuccess = false;
							  } 
						  }
						  
						  if(mIsAdmin || canPlaySuccess) {
							  isSuccess = true;
						  } else {
							  isSuccess = false;
							  // Leaving isSuccess false makes the items that follow be skipped
							  // until the next allowed group.
							  break;
						  }
						   
						   name = XmlParserUtils.getAttrString(xpp, "name");
						   // Marks the next item as the first of its group, so addInfo receives
						   // the group name with it once.
						   isHeader = true;
					   }
					   else if (xpp.getName().equalsIgnoreCase("item")){
						   if(!isSuccess) {
							   isHeader = false;
							   break;
						   }
						   
						   String url = XmlParserUtils.getAttrString(xpp, "url");
						   String artistName = XmlParserUtils.getAttrString(xpp, "name");
						   mContentInfoManager.addInfo(isHeader, id, name, url, artistName);
						   
						   isHeader = false;
					   }
					   
					   break;
					    
				   case XmlPullParser.END_TAG:
					  break;
				  case XmlPullParser.TEXT:
					   break;
				  
				  }
				 
				  XmlParserUtils.next(xpp);
				  eventType = xpp.getEventType(); 
				} 
			} catch (Exception e) {
				MSLog.e(TAG, e);
				
				mContentInfoManager.mErrorCode = -1003;
			}
		}
	}
	
}
