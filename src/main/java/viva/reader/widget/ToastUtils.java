/*
 * Holds one reusable Toast and one loading Dialog for the whole process. Each text overload
 * resolves its string and ends in one of the two Context-plus-String methods. Those methods build
 * the Toast from the application context on first use and afterwards only replace its text, so
 * rapid calls update one toast instead of queueing several. The share helpers show fixed resource
 * strings. The loading dialog is shown and dismissed through the shared field.
 */
package viva.reader.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;

public class ToastUtils {
	
	private static ToastUtils mInstance = null;
	
	private Toast toast = null;
	
	private Dialog dia = null;
	
	/**
	 * SHORT and LONG hold the values of Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
	 */
	int SHORT = 0;
	
	int LONG = 1;
	
	public static ToastUtils instance() {
		if (mInstance == null) {
			mInstance = new ToastUtils();
		}
		return mInstance;
	}
	
	/**
	 * Overloads without a Context fall back to the application context.
	 */
	public void showTextToast(int resid) {
		showTextToast(VivaApplication.getAppContext(), 
				VivaApplication.getAppContext().getResources().getString(resid));
	}
	
	public void showTextToast(int resid, int during) {
		showTextToast(VivaApplication.getAppContext(), 
				VivaApplication.getAppContext().getResources().getString(resid), during);
	}
	
	public void showTextToast(Context context, int resid) {
		showTextToast(context, context.getResources().getString(resid));
	}
	
	public void showTextToast(Context context, int resid, int during) {
		showTextToast(context, context.getResources().getString(resid), during);
	}
	
	public void showTextToast(String text) {
		showTextToast(VivaApplication.getAppContext(), text);			
	}
	
	public void showTextToast(String text, int duration) {
		showTextToast(VivaApplication.getAppContext(), text, duration);	
	}
	
	public void showTextToast(Context context, String text) {
		try {
			// The duration set when the Toast is first built stays for good. Later calls through
			// either overload change only the text.
			if (toast == null) {
				toast = Toast.makeText(VivaApplication.getAppContext(), 
						text, SHORT);
			} else {
				toast.setText(text);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void showTextToast(Context context, String text, int duration) {
		try {
			// As in the two-argument form, the duration passed here takes effect only if this call
			// creates the Toast.
			if (toast == null) {
				toast = Toast.makeText(VivaApplication.getAppContext(), 
						text, duration);
			} else {
				toast.setText(text);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void shareSuccess() {
		showTextToast(VivaApplication.getAppContext(), 
				R.string.share_success, SHORT);
	}
	
	public void shareFail() {
		showTextToast(VivaApplication.getAppContext(), 
				R.string.share_fail, SHORT);
	}
	
	public void shareCancel() {
		showTextToast(VivaApplication.getAppContext(), 
				R.string.share_canceled, SHORT);
	}
	
	/**
	 * Hides the toast but keeps the object, so the next call reuses it.
	 */
	public void cancelToast() {
		if (null != toast) {
			toast.cancel();
		}
	}
	
	/**
	 * The caller's context builds the dialog unless one is showing, so a finished Activity's dialog
	 * is not reused. For a non-Activity context, the system-alert window type lets it appear outside
	 * an Activity window where the overlay permission is granted; otherwise it is not shown.
	 */
	public void showLoadingDialog(Context context) {
		if (dia == null || !dia.isShowing()) {
			dia = new Dialog(context, R.style.Loading_Dialog); 
			dia.setContentView(R.layout.dialog_loading);
			dia.setCancelable(false);
			if (!(context instanceof Activity)) {
				dia.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
		}
		if (dia != null) {
			try {
				dia.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing if no dialog was built or it is already hidden. The Dialog stays referenced
	 * until a later call replaces it.
	 */
	public void dismissLoadingDialog() {
		if (dia != null && dia.isShowing()) {
			dia.dismiss();
		}
	}
}
