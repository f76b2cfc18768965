/*
 * A lazily created singleton with one shared Toast and one shared loading Dialog. Text toasts are
 * built from the application context with a long duration on first use and afterwards only have
 * their text replaced. The loading dialog is built once and then shown or dismissed on demand.
 */
package viva.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;

public class UtilPopups {
	
	private static UtilPopups up = null;
	
	private Toast toast = null;
	
	private Dialog dia = null;
	
	public static UtilPopups instance() {
		if (up == null) {
			up = new UtilPopups();
		}
		return up;
	}
	
	public void showTextToast(Context context, int resid) {
		showTextToast(context, context.getResources().getString(resid));
	}
	
	public void showTextToast(Context context, String text) {
		try {
			if (toast == null) {
				toast = Toast.makeText(VivaApplication.getAppContext(), 
						text, Toast.LENGTH_LONG);
			} else {
				toast.setText(text);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void showTextToast(Context context,int text,int selection) {
		// An existing Toast is reused and only its view is replaced, so it keeps the duration it
		// was created with.
		if (toast == null) {
			toast = Toast.makeText(VivaApplication.getAppContext(), 
					"", Toast.LENGTH_SHORT);
		}
		TextView tv = new TextView(context);
		tv.setText("fdafdasfads");
	    toast.setView(tv);
	    toast.show();
	}
	
	public void cancelToast() {
		if (null != toast) {
			toast.cancel();
		}
	}
	
	/**
	 * Built once with the first caller's context and reused afterwards; the system-alert window
	 * type lets it show outside an Activity window where the overlay permission is granted;
	 * otherwise it is not shown.
	 */
	public void showLoadingDialog(Context context) {
		if (dia == null) {
			dia = new Dialog(context, R.style.Loading_Dialog); 
			dia.setContentView(R.layout.dialog_loading);
			dia.setCancelable(false);
			dia.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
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
	 * After dismissing, the same Dialog is kept for the next showLoadingDialog().
	 */
	public void dismissLoadingDialog() {
		if (dia != null && dia.isShowing()) {
			dia.dismiss();
		}
	}
}
