/*
 * Computes MD5 digests of a file's contents, a string or a byte array. The file, string and byte
 * overloads pass the digest to TypeUtil.bytesToHexString and return its text, while getMD5Bytes
 * returns the raw digest bytes. checkMD5 hashes a string and compares the result with an expected
 * value. Failures are logged or printed and give null rather than throwing.
 */
package viva.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	/**
	 * Log tag shared by every log call in this class.
	 */
	private static String sTag="MD5Util";
    /** 
     * 获取文件的MD5值 
     * @param file 要求MD5值的文件 
     * @return 文件MD5值 
     */  
    public static String getMD5(File file) {  
	   MessageDigest mMessageDigest=null;
	   try {
		   	mMessageDigest=MessageDigest.getInstance("MD5");
	   } catch (Exception e) {
		   	e.printStackTrace();
	   }
	   // Without a digest instance the method returns null before it opens the file.
	   if(null==mMessageDigest)return null;
    	
       FileInputStream fis = null;
       try {
           fis = new FileInputStream(file);
           // Reads in 8192-byte chunks, so memory use stays fixed whatever the file size; passing
           // length hashes only the filled part of a short final chunk.
           byte[] buffer = new byte[8192];
           int length;
           while ((length = fis.read(buffer)) != -1) {
        	   mMessageDigest.update(buffer, 0, length);
           }
           byte[] hash=mMessageDigest.digest();
           return TypeUtil.bytesToHexString(hash);
       } catch (FileNotFoundException e) {
           VivaLog.e(sTag, "getFileMD5.Exception : " + e.getMessage());
           return null;
       } catch (IOException e) {
           VivaLog.e(sTag, "getFileMD5.Exception : " + e.getMessage());
           return null;
       } catch (OutOfMemoryError e) {
           VivaLog.e(sTag, "getFileMD5.Exception : " + e.getMessage());
           return null;
       } catch (Exception e) {
           VivaLog.e(sTag, "getFileMD5.Exception : " + e.getMessage());
           return null;
       } finally {
           // Closing in finally releases the stream on success and on failure; a failed close is
           // only logged and does not change the returned value.
           try {
               if (fis != null) {
                   fis.close();
               }
           } catch (IOException e) {
               VivaLog.e(sTag, "getFileMD5.Exception : " + e.getMessage());
           }
       }
    }  
    
    /** 
     * 获取字符串的MD5值 
     * @param pInput 要求MD5值的字符串 
     * @return 字符串MD5值 
     */  
    public static String getMD5(String pInput) {
    	if(pInput==null)return null;
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return getMD5(pInput.getBytes());
    }
    
    public static String getMD5(byte[] bytes) {
    	String result=null;
    	try {
           	MessageDigest mMessageDigest=MessageDigest.getInstance("MD5");
           	mMessageDigest.update(bytes);
           	result=TypeUtil.bytesToHexString(mMessageDigest.digest());
    	} catch (NoSuchAlgorithmException e) {
    		VivaLog.e(sTag, "MessageDigest.init.Exception : " + e.getMessage());

    	}
    	
		return result;
	}
    
    public static byte[] getMD5Bytes(byte[] bytes) {
    	byte[] result = null;
    	MessageDigest mMessageDigest=null;
    	try {
           	mMessageDigest = MessageDigest.getInstance("MD5");     		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// A null input or a missing algorithm gives null; otherwise the result is the raw digest
    	// bytes, not text.
    	if (mMessageDigest!=null && bytes!=null){
    		mMessageDigest.update(bytes);
    		result = mMessageDigest.digest();
    	}    	
		return result;
	}
    
    public static boolean checkMD5(String input,String md5)
    {
        if(input==null || md5==null)
          return false;
        String imd5=getMD5(input);
       
        // String.equals is case-sensitive, so md5 must use the same letter case as the text
        // TypeUtil.bytesToHexString produces.
        return  imd5.equals(md5);
    }
}
