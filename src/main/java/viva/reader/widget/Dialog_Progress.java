/*
 * Builds a progress dialog from the dialog_progress layout with the Dialog style, shows a message
 * in its text view, and stops it from being cancelled by touches outside it. The message and the
 * context live in static fields shared by all builders. So setMessage on one builder affects any
 * later create, and cx is set only when a Builder is constructed.
 */
package viva.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import viva.jcwb.R;

public class Dialog_Progress extends Dialog {

	public Dialog_Progress(Context context, int theme) {
		super(context, theme);
	}

	public Dialog_Progress(Context context) {
		super(context);
	}
	private static String content;
	public static class Builder {
		private Context context;
		private Dialog_Progress dialog;
		public Builder(Context context) {
			this.context = context;
			cx = context;
		}
		public Builder setMessage(String content) {
			Dialog_Progress.content = content;
			return this;
		}
		public Dialog_Progress create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each create makes a new dialog and replaces the one this builder will later dismiss.
			dialog = new Dialog_Progress(context, R.style.Dialog);		
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			View layout1 = inflater.inflate(R.layout.dialog_progress, null);
			dialog.setContentView(layout1, layout);
			TextView textView = (TextView) dialog.findViewById(R.id.dialog_progressbar_tx);
			textView.setText(content);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
		/**
		 * Dismisses only the dialog from the latest create and drops the reference, so a second
		 * call does nothing.
		 */
		public void dismiss(){
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	/**
	 * Loads the animation through the static cx, so a Builder must have been constructed before
	 * this runs.
	 */
	private static void addAnim(View img, int id) {
		Animation animation = AnimationUtils.loadAnimation(cx, id);
		img.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	private static Context cx;
}
