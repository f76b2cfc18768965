/*
 * Deletes the directory tree named by the start intent's cache_path extra. The deletion runs on a
 * new background thread, so onStartCommand returns at once. A null intent or a missing extra does
 * nothing.
 */
package viva.reader.magazine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import viva.reader.util.FileUtil;

public class ClearCacheService extends Service{
	public static final String KEY_CACHE_PATH = "cache_path";
	private static final String TAG = ClearCacheService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			final String cachePath = intent.getStringExtra(KEY_CACHE_PATH);
			if(cachePath != null){
				Log.d(TAG, "onStart clear cache,path="+cachePath);
				// Each start request gets its own thread, so two requests for the same path can
				// delete at the same time.
				new Thread(new Runnable() {
					@Override
					public void run() {
						File cacheDir = new File(cachePath);
						FileUtil.deleteFileTree(cacheDir);
					}
				}).start();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
