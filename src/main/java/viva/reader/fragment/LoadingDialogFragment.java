/*
 * Shows a modal progress dialog with an optional message while data loads. The message is held
 * statically and read when the view is created. show ignores repeated calls until onDismiss clears
 * the shown flag. Cancelling by back key is forwarded to a LoadingCancel callback, and teardown of
 * the view to an OnLoadingDimissListener.
 */
package viva.reader.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import viva.jcwb.R;

/**
 * 加载数据时的弹出的进度框等待
 */
public class LoadingDialogFragment extends DialogFragment {
	/**
	 * Static, so every instance shares it; getLoadingDialogInstance resets it to null, so call
	 * setText after that and before the view is created.
	 */
	private static String text=null;
	private	OnLoadingDimissListener loadingDimiss;
	private LoadingCancel loadingC=null;
	/**
	 * Set on the first show and cleared in onDismiss, so a second show on this instance before
	 * dismissal is ignored.
	 */
	private boolean isShow=false;

	/**
	 * Mirrors the base cancelable flag; as there, the dialog is cancelable unless set to false.
	 */
	private boolean isCancelable=true;

	public static LoadingDialogFragment getLoadingDialogInstance(){
		text=null;
		return new LoadingDialogFragment();
	}

	public  void setOnCancel(LoadingCancel loadingC){
		this.loadingC=loadingC;
	}

	public void setOnLoadingDimissListener(OnLoadingDimissListener loadingDimiss){
		this.loadingDimiss=loadingDimiss;
	}
	public  void setText(String value){
		text=value;
	}

	@Override
	public void setCancelable(boolean cancelable) {

		// Stored as well as passed up, so onCreateView can apply it again once the dialog exists.
		isCancelable = cancelable;
		super.setCancelable(cancelable);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(loadingC!=null){
			loadingC.onOnCancel();
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		if(!isShow){
			isShow=true;
		show(manager, tag);
		super.show(manager, tag);
		}
	}

	@Override
    public void onDismiss(DialogInterface dialog) {
		isShow=false;
		super.onDismiss(dialog);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getDialog().requestWindowFeature(Window.FEATURE_PROGRESS);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Applies the stored flag to the new dialog; touches outside never cancel it, so only the
		// back key can, and only when cancelable.
		super.setCancelable(isCancelable);
		getDialog().setCanceledOnTouchOutside(false);
		// The base class replaces this listener after onCreateView; onCancel forwards the callback.
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(loadingC!=null){
					loadingC.onOnCancel();
				}
			}
		});
		
		// Inflated against the container without attaching to it; the message is replaced only
		// when text was set, otherwise the layout's own text stays.
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, container, false);
		if(text!=null){
			TextView textV=(TextView)layout.findViewById(R.id.loading_text);
			textV.setText(text);
		}
		return layout;
	}

	@Override
	public void dismiss() {

		super.dismiss();
	}

	public void dismissAllowingStateLoss1(){
		// Dismisses without the saved-state check and swallows any exception that dismissal
		// throws.
		try{
			this.dismissAllowingStateLoss();
		}catch(Exception ignored){}
	}

	@Override
	public void onDestroyView() {
		// Fires whenever the view is destroyed, not only after an explicit dismiss.
		if (loadingDimiss!=null){
			loadingDimiss.onDismiss();
		}
		super.onDestroyView();
	}

	public interface LoadingCancel{
		void onOnCancel();
	}

	public interface OnLoadingDimissListener{
		void onDismiss();
	}
}
