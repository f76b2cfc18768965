/*
 * Test screen whose layout holds a splash view that plays its animation when tapped, plus helper
 * methods that exercise other parts of the app. test inserts download records from two threads at
 * once through the download DAO. init2 swaps the content for a button that opens WBAuthActivity.
 * init subscribes to network location fixes, which makeUseOfNewLocation writes to the log.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import viva.jcwb.R;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.util.FileUtil;
import viva.reader.widget.SplashView;

@Deprecated
public class ActivityTest extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		// Declared final so the click listener below can call start on it.
		final SplashView splash = (SplashView)findViewById(R.id.splash);
		splash.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				splash.start();
			}
		});
	}



	/**
	 * The outer thread prepares FileUtil first, then starts a second thread for prefix "a" while
	 * it writes prefix "b" itself, so both insert loops run at the same time.
	 */
	public void test(View v){
		new Thread(){
			@Override
			public void run() {
				FileUtil.instance();
				new Thread(){
					@Override
					public void run() {
						testDB("a");
					}
				}.start();
				testDB("b");
			}
		}.start();
	}
		/**
		 * One Download is reused for all twenty inserts with only its item id changed, so ids run
		 * from prefix40 to prefix59, e.g. "a40" to "a59".
		 */
		private void testDB(String prefix){
			MagazineItem mi = new MagazineItem();
			mi.setBimg("xxx");
			mi.setUrl("http://ssd.sd/s");
			Download d = new Download(mi);
			for(int i=40;i<60;i++){
				d.getMagItem().setId(prefix+i);
				DAOFactory.getDownloadDAO().addDownload(d);
			}
		}
	private void wuwenTest(){
	}
	private void init2(){
		Button b = new Button(this);
		b.setLayoutParams(new ViewGroup.LayoutParams(100,100));
		setContentView(b);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityTest.this, WBAuthActivity.class));
			}
		});
	}


	private void init() {
		// A minimum time and distance of zero ask for every network-provider update.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 定义监听器
		LocationListener locationListener = new LocationListener() {
			// 当位置发生变化时，执行
			public void onLocationChanged(Location location) {
				// 把location传递到方法中进行处理
				makeUseOfNewLocation(location);
			}

			// 当监听器状态发生变化时，执行
			public void onStatusChanged(String provider, int status,
									   Bundle extras) {
			}

			// 当位置提供者被启用时，执行
			public void onProviderEnabled(String provider) {
			}

			// 当位置提供者被禁用时，执行
			public void onProviderDisabled(String provider) {
			}
		};
		// 向locationManager注册位置监听器,4个参数分别为，位置提供者，发送通知的最短时间，发送通知的最短距离，监听器
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

	}

	protected void makeUseOfNewLocation(Location location) {
		Log.d("ActivityTest", location.toString());
	}
	

}
