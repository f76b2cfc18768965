/*
 * Shows modal error and info dialogs whose single Finish button dismisses the dialog and ends the
 * hosting Activity. Error codes map to messages through if-chains, and any unmatched code keeps
 * the generic default message. The context passed in must be an Activity, because each button
 * handler casts it to one.
 */
package com.telsazo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogPopupManager {

	/**
	 * Result codes appear in the dialog title as ERROR <code>; ErrorDialog has no branch for
	 * CONTENT_ERROR_MOV_PLAY, so that code gets a specific message only through
	 * ContentErrorDialog.
	 */
	public static final int DO_VIEWER_INFO			= 10;
	public static final int VIEWER_OK				= 1;
	public static final int ERROR_ROOT_PATH			= -1;
	public static final int CONTENT_ERROR_MOV_PLAY	= -1001;
    public static final int ERROR_OPEN_FAILED		= -2;
	public static final int ERROR_NOT_MAIN_CONTENT	= -3;
	public static final int ERROR_NOT_MAIN			= -4;
	public static final int ERROR_INVALID_CONTENT	= -5;

	
	public static void ErrorDialog(final Context context, int result) {
		String msg = "알수 없는 에러가 발생했습니다.";
		
		if(result == ERROR_ROOT_PATH) {
			msg = "content의 root path가 정상적이지 않습니다.";
		} else if(result == ERROR_OPEN_FAILED) {
			msg = "content의 file을 여는데 실패했습니다.";
        } else  if(result == ERROR_NOT_MAIN_CONTENT) {
			msg = "Main content이 없습니다.";
        } else  if(result == ERROR_NOT_MAIN) {
			msg = "Main이 없습니다.";
        } else  if(result == ERROR_INVALID_CONTENT) {
			msg = "정상적이지 않은 컨텐츠입니다.";
		}
		
		// Declared final because the Runnable below reads it, possibly after this method has
		// returned.
		final AlertDialog.Builder aDialog = new AlertDialog.Builder(context);

    	aDialog.setTitle("ERROR " + result);
    	aDialog.setMessage(msg);
    	aDialog.setPositiveButton("Finish", new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// finish
				((Activity)context).finish();
			}

   		});
		
		// The parser calls this from its background task; the dialog is shown on the UI thread.
		((Activity)context).runOnUiThread(new Runnable() {
			@Override public void run() {
				aDialog.show();
			}
		});
	}

	/**
	 * Unlike ErrorDialog it calls show() directly, so it must be called on the UI thread; for
	 * example result -1001 gets the MOV message and any other code the generic one.
	 */
	public static void ContentErrorDialog(final Context context, int result) {
		String msg = "알수 없는 에러가 발생했습니다.";
		
		if(result == CONTENT_ERROR_MOV_PLAY) {
			msg = "MOV 동영상 파일은 Viewer에서 재생할 수 없습니다.";
		}
		
		AlertDialog.Builder aDialog = new AlertDialog.Builder(context);

    	aDialog.setTitle("ERROR " + result);
    	aDialog.setMessage(msg);
    	aDialog.setPositiveButton("Finish", new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// finish
				((Activity)context).finish();
			}

   		});
		
    	aDialog.show();
	}
	
	private static final String ACTION_REQUEST_INFO		= "CHECK_REQUEST_INFO";
	/**
	 * Returns false and shows nothing unless mAction equals CHECK_REQUEST_INFO ignoring case, so
	 * "check_request_info" opens the info dialog and returns true; a null mAction throws
	 * NullPointerException.
	 */
	public static boolean CheckInfoDialog(final Context context, String mAction) {
		boolean isAction = false;
		if(mAction.equalsIgnoreCase(ACTION_REQUEST_INFO)) {
			isAction = true;
		}else {
			return false;
		}
		
		String msg = "Viewer version = 1.3.4";
		
		AlertDialog.Builder aDialog = new AlertDialog.Builder(context);

    	aDialog.setTitle("Viewer info");
    	aDialog.setMessage(msg);
    	aDialog.setPositiveButton("Finish", new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// finish
				((Activity)context).finish();
			}

   		});
		
    	aDialog.show();
    	
		return isAction;
	}
}
