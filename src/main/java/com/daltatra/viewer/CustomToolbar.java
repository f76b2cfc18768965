/*
 * Toolbar variant that supplies the viewer's broadcast receiver, fixes the order in which the page
 * viewer and the layouts are built, and finishes the hosting activity when back is not consumed.
 */
package com.daltatra.viewer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsazo.theme.ToolBarBase;
import com.telsazo.theme.Toolbar;

public class CustomToolbar extends ToolBarBase implements Toolbar
{
	public CustomToolbar(Activity pActivity)
	{
		super( pActivity );
	}

	@Override
	public BroadcastReceiver getBroadcastReveiver()
	{
		// Each call returns a new receiver, which passes every action except "Custom_Action" to
		// the base handler.
		return new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if(!intent.getAction().equals("Custom_Action"))
				{
					broadcastReceiver( intent );
				}
			}
		};
	}

	@Override
	public void make()
	{
	    setPageViewerMargin( );
	    createPageViewer();
	    createWebLayout();
	    createThemeToolsLayout();
	    // The base make() runs last, after the margin is set and the page viewer and both layouts
	    // exist.
	    super.make();
	}
	
	@Override
	protected void showHideNavigator()	{
		super.showHideNavigator();
	}

	@Override
	public boolean onBackPressed()
	{
		boolean ret = super.onBackPressed();
		// When the base does not consume back, the activity is finished here, and false is still
		// returned to the caller.
		if ( !ret )
		{
			((Activity)getContext()).finish();
		}
		
		return ret;
	}

	@Override
	public int setActivityIntent(Intent pIntent)
	{
		return super.setActivityIntent(pIntent);
	}

	@Override
	public void setThumbnail(String strImgPrefix, int startNum, int max) {
		// The prefix and range arguments are ignored; thumbnails come from the loaded book's
		// chapter list instead.
		mMainNavigator.setThumbnail( mBook.mChapterList );		
	}
	
}
