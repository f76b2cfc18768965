/*
 * Uploads every file in the ping-back directory and deletes each one whose upload returned a
 * non-null response, leaving failed ones for a later run. It runs on the IntentService worker
 * thread, one intent at a time.
 */
package viva.reader.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

import viva.reader.network.NetworkUtil;
import viva.reader.util.FileUtil;

public class PingBackService extends IntentService {

    private static final String SERVICE_NAME = "ping-back";

    public PingBackService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File dirFile = FileUtil.instance().getPingBackDir();
        if (dirFile == null){
        	return;
        }
        if (dirFile.exists() &&
                dirFile.isDirectory()){
            File[] files = dirFile.listFiles();
            if (files != null){
				for (File file : files) {
	                boolean succ = commitFile(file);
	                if(succ){
	                    file.delete();
	                }
	            }
            }
            
        }
    }

    /**
     * Success means only that NetworkUtil.postFile returned some non-null string; its content is
     * not checked.
     */
    private boolean commitFile(File file) {
        String result = postPingBackFile(file);
        if(result == null){
            return false;
        }
        return true;
    }
    
    /**
     * Public and static so a single file can be posted to the fixed endpoint without this service
     * running.
     */
    public static String postPingBackFile(File file){
        String url = "http://pingback.example/log/interface/ping_back.jsp";
        
        return NetworkUtil.postFile(url, file);
    }
}
