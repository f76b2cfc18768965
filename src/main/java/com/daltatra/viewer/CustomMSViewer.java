/*
 * Hosts a CustomToolbar as the whole screen and hands it the launch intent. Only when the intent
 * is accepted and parsing succeeds does it build the pages, jump to a start page and register for
 * the viewer's broadcast actions. The start page comes from the intent extra, falling back to
 * ConfigXml's saved continue page. Leaving with back saves the current page back to ConfigXml, and
 * lifecycle calls are forwarded to the toolbar.
 */
package com.daltatra.viewer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.theme.Toolbar;
import com.telsazo.utils.DialogPopupManager;
import com.telsazo.viewer.bookmarks.ConfigXml;

public class CustomMSViewer extends Activity
{
	private Toolbar mToolbar;
	private int mStartPageNum = 0;
	private BroadcastReceiver mReceiver = null;
	private ConfigXml mConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Title removal has to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		mToolbar = new CustomToolbar(this);
		setContentView((RelativeLayout) mToolbar);

		int retVal = mToolbar.setActivityIntent(getIntent());
		
		switch (retVal){
		// 1 means the intent was accepted
		case DialogPopupManager.VIEWER_OK:
			// The receiver is assigned whenever the intent is accepted, but it is registered below
			// only when parsing reports no error.
			mReceiver = mToolbar.getBroadcastReveiver();
			mToolbar.doParsing();
			
			if(mToolbar.isError()) {
				if (retVal < 0) {
					DialogPopupManager.ErrorDialog(this, retVal);
				}
			}
			else {
				mToolbar.make();
				
				// A missing extra yields -1, and any negative value falls back to the saved
				// continue page, which is cast to int.
				mStartPageNum = getIntent().getIntExtra(ViewerActivity.EXTRA_MOVE_PAGE, -1);

				mConfig = new ConfigXml();
				if(mStartPageNum < 0) {
					mStartPageNum = (int)mConfig.getContinuePage();
				}
				mToolbar.movePage(mStartPageNum);

				// Registration comes after make and movePage, so broadcasts arrive only once the
				// pages exist.
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR");
				mIntentFilter.addAction("ACTION_MAG_SHOW_MAP");
				mIntentFilter.addAction("ACTION_MAG_CLOSE_MAP");
				mIntentFilter.addAction("ACTION_MAG_MOVE_PAGE");
				mIntentFilter.addAction("ACTION_MAG_FORCE_FINISH");
				mIntentFilter.addAction("ACTION_MOVE_PREV");
				mIntentFilter.addAction("ACTION_MOVE_NEXT");
				mIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
				registerReceiver(mReceiver, mIntentFilter);
			}
			break;
		default:
			if (retVal < 0) {
				DialogPopupManager.ErrorDialog(this, retVal);
			}
			break;
		}			
	}
	
	@Override
	public void onPause() {
		super.onPause();

		mToolbar.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		mToolbar.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// mReceiver stays null when the intent was rejected, so unregistering is skipped in that
		// case.
		if( mReceiver != null )
	    {
			unregisterReceiver(mReceiver);
	    }	
		
		mToolbar.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// When the toolbar does not consume back, the current page is saved only if a ConfigXml
		// was created, which happens only on successful parsing.
		if(!mToolbar.onBackPressed()){
			if (mConfig != null) {
				mConfig.setConfig(mToolbar.getCurrentPage());
			}
			finish();
		}
	}
}
