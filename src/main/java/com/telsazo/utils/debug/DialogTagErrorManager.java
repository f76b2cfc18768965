/*
 * Shows a modal error dialog for a bad tag value or movie, but only while the toolbar is in edit
 * mode; the message text is chosen by error code.
 */
package com.telsazo.utils.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telsazo.theme.ToolBarBase;

public class DialogTagErrorManager {
	public static final int INVALID_COLOR = -1, INVALID_MOVIE = -2, VIEWER_OK = 1;
	public static void ErrorDialog(Context context, int err, int page, String name, String value){
		if( !ToolBarBase.mIsEditMode )
			return;
		
		// Codes other than the two handled below keep this generic text while the title still
		// carries the code.
		String msg = "Unknown Error";
		if(err == INVALID_COLOR){
			msg = "Invalid color\n";
			// A negative page leaves the page line out.
			if(page >= 0){
				msg += "page : "+page+"\n";
			}
			msg += "Tag name : "+name+"\n"+"Value : "+value;
		}else if(err == INVALID_MOVIE){
			msg = "Invalid movie";
		}
		// Showing the dialog needs a context that can host a window, such as an Activity.
		AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
		aDialog.setTitle("ERROR "+err);
		aDialog.setMessage(msg);
		aDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		aDialog.show();
	}
}
