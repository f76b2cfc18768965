/*
 * Unpacks the zip named in the launch intent into a folder named after it, working on a background
 * thread. Back on the main thread, it hides the progress bar and opens the viewer through an
 * implicit intent carrying that folder and fixed extras. The worker and the Handler share
 * fileDestPath and hand over through a Message whose what field is -1 on failure. Back is
 * swallowed while the progress bar is still showing.
 */
package com.daltatra.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;

import viva.jcwb.R;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.ZipUtil;

public class DaltaTraActivity extends Activity {
    public static final String TAG = "MainActivity";
    String fileDestPath = null;
    String zipFilePath = null;
    ProgressBar progress = null;
    
    
	/**
	 * Starts this activity with the zip path stored under the "zipPath" extra that onCreate reads.
	 */
	public static void invoke(Context context, String zipPath) {
    	Intent intent = new Intent();
    	intent.setClass(context, DaltaTraActivity.class);
    	intent.putExtra("zipPath", zipPath);
    	context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daltatra);
        progress = (ProgressBar)findViewById(R.id.daltatra_progress);
        
        zipFilePath = getIntent().getStringExtra("zipPath");
        
        // Unzipping runs off the main thread; han was created on the main thread when the activity
        // was constructed, so handleMessage runs there.
        new Thread(){
        	@Override
        	public void run() {
        		// what starts at 0, meaning success; only an unzip exception changes it to -1.
        		Message msg = Message.obtain();
        		
        		// For example, "a/b/issue.zip" gives the name "issue", so fileDestPath becomes the
        		// DaltaTra directory followed by "/issue/".
        		String floderName = zipFilePath.substring(zipFilePath.lastIndexOf('/')+1);
                floderName = floderName.substring(0,floderName.lastIndexOf('.'));
                fileDestPath = FileUtil.instance().getDaltaTra().getAbsolutePath()+"/"+floderName+"/";
                
                // Unzip only when the target folder is missing or incomplete
                File file = new File(fileDestPath);
                // The threshold is six top-level entries; for example, a folder that holds only
                // five is unpacked again.
                if(file != null && file.exists() && (file.list().length >= 6)) {
                	
                } else {
                	try {
                        Log.d(TAG, "开始进行解压。。。");
                        ZipUtil.UnZipFolder(new FileInputStream(zipFilePath), fileDestPath);
                    } catch (Exception ex) {
                    	Log.d("=====", ""+zipFilePath);
                        ex.printStackTrace();
                        // Any failure, including a missing zip file, is caught here and marked for
                        // the handler.
                        msg.what = -1;
                    }
                }
                // The message is sent on both the skip path and the unzip path.
                han.sendMessage(msg);
        	}
        }.start();
    }

    Handler han = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // On failure the progress bar is still hidden, but the activity stays open and no
            // viewer is started.
            progress.setVisibility(View.GONE);

            if (msg.what != -1) {
                // The viewer is reached by action string rather than by class, so it must declare
                // a matching intent filter.
                Intent intent = new Intent("com.telsazo.viewer.ViewerActivity");

                intent.putExtra("ROOT_FOLDER", fileDestPath);
                intent.putExtra("ZIP_NAME", "xxd");
                intent.putExtra("PAGE", 1);
                intent.putExtra("MAG_CONTENT_NAME", "sample");

                intent.putExtra("MAG_MAP_API_KEY", "YOUR_MAPS_API_KEY");
                intent.putExtra("MAG_CONTENT_YEAR", 2012);
                intent.putExtra("MAG_CONTENT_MONTH", 4);
                intent.putExtra("MAG_IS_SHOW_TITLE", false);

                startActivity(intent);
                // Finishing removes this screen, so back from the viewer does not return to it.
                finish();
            }
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed while unzipping is in progress, as shown by the visible progress bar;
    	// once handleMessage hides the bar, back works normally.
    	if(keyCode == KeyEvent.KEYCODE_BACK && progress.getVisibility() == View.VISIBLE)
    		return true;
        return super.onKeyDown(keyCode, event);
    }
}
