/*
 * Shows a modal dialog with either a caller-supplied view or one line of text, plus up to two
 * buttons whose labels arrive as strings, where a null label hides that button. Callers get the
 * shared instance from newInstance and call one of the two showView overloads. Each stores the
 * listener (and the view, if any), packs the content kind and labels into the arguments Bundle,
 * and calls show. onCreateView later reads that Bundle back to build the layout. The isShow flag
 * is set on show and cleared in onDismiss, so a showView call made while the dialog is up is
 * dropped.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import viva.jcwb.R;

public class AlertDialogFragment extends DialogFragment {


    /**
     * Content-kind codes stored under the "type" argument and switched on in onCreateView.
     */
    public static final byte SHOW_TYPE_TEXT1ROW = 0;
    public static final byte SHOW_TYPE_TEXT2ROW = 1;
    public static final byte SHOW_TYPE_VIEW=100;
    /**
     * Single shared instance, only assigned in newInstance, so the listener and view fields carry
     * over from one show to the next.
     */
    private static AlertDialogFragment adf = null;
    OnButtonListener mOnButtonListener;
    /**
     * Held in a field because a View cannot go into the arguments Bundle.
     */
    View viewContent=null;
    String mLeft;
    String mRight;
    private boolean isShow = false;

    /**
     * 获取单例对象
     *
     * @return
     */
    public static AlertDialogFragment newInstance() {
        // Built on the first call, then the same object is returned to every caller.
        if (adf == null) {
            adf = new AlertDialogFragment();
        }
        return adf;
    }

    /**
     * 显示AlertDialogFragment,外部传递view进来
     * @param fm
     * @param viewCon
     * @param strLeft 按钮文字，NULL表示不显示按钮
     * @param strRight 按钮文字，NULL表示不显示按钮
     * @param mOnButtonListener 按钮单击监听
     */
    public synchronized void showView(FragmentManager fm, View viewCon,String strLeft,String strRight, OnButtonListener mOnButtonListener) {
        // While a dialog is showing, the whole call is skipped, including the new listener and
        // content.
        if (!isShow) {
            isShow = true;
            this.mOnButtonListener = mOnButtonListener;
            viewContent=viewCon;
            Bundle args = new Bundle();
            // Only the content kind and the two labels go into the Bundle; the view itself stays
            // in viewContent.
            args.putByte("type", SHOW_TYPE_VIEW);
            args.putString("strLeft",strLeft);
            args.putString("strRight",strRight);
            setArguments(args);
            show(fm, "alert");
        }
    }

    /**
     * 显示AlertDialogFragment，显示文字内容
     *
     * @param fm
     * @param strCon  文字内容
     * @param strLeft  按钮文字，NULL表示不显示按钮
     * @param strRight  按钮文字，NULL表示不显示按钮
     * @param mOnButtonListener 按钮单击监听
     */
    public synchronized void showView(FragmentManager fm, String strCon, String strLeft, String strRight, OnButtonListener mOnButtonListener) {
        if (!isShow) {
            isShow = true;
            this.mOnButtonListener = mOnButtonListener;
            Bundle args = new Bundle();
            // Unlike the view overload, the text travels in the Bundle under "strCon" and is read
            // back in onCreateView.
            args.putByte("type", SHOW_TYPE_TEXT1ROW);
            args.putString("strCon", strCon);
            args.putString("strLeft",strLeft);
            args.putString("strRight",strRight);
            setArguments(args);
            show(fm, "alert");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, and
        // onCreateView runs before DialogFragment attaches the view to the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With back-key and outside-touch cancel turned off, the dialog closes only through a
        // button's dismiss or a dismiss call from code.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
        View v = inflater.inflate(R.layout.fragment_dialog, null);
        FrameLayout layoutCon = (FrameLayout) v.findViewById(R.id.dialog_content);
        View vCon = viewContent;
        // Any other code, including SHOW_TYPE_TEXT2ROW, takes the default branch and leaves the
        // content frame empty.
        switch (getArguments().getByte("type")) {
            default:
                break;
            case SHOW_TYPE_VIEW:
                // A null view also leaves the frame empty, so only the buttons show.
                if(vCon!=null){

                layoutCon.addView(viewContent);
                }
            break;
            case SHOW_TYPE_TEXT1ROW:

                  View vCon1 = inflater.inflate(R.layout.fragment_dialog_content_text1, null);
                    String str = getArguments().getString("strCon");
                    TextView textV1 = (TextView) vCon1.findViewById(R.id.dialog_content_text1);
                    textV1.setText(str);
                    layoutCon.addView(vCon1);

                break;
        }
        // A null label hides its button, while an empty string still shows a blank button.
        mLeft = getArguments().getString("strLeft");
        mRight=getArguments().getString("strRight");
        Button left = (Button) v.findViewById(R.id.dialog_button_left);
        if(mLeft==null) left.setVisibility(View.GONE);
        else {
            left.setVisibility(View.VISIBLE);
            left.setText(mLeft);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, and onClickLeft is always
                    // passed null here.
                    dismiss();
                    if (mOnButtonListener != null) mOnButtonListener.onClickLeft(null);
                }
            });
        }
        Button right = (Button) v.findViewById(R.id.dialog_button_right);
        if(mRight==null) right.setVisibility(View.GONE);
        else {
            right.setVisibility(View.VISIBLE);
            right.setText(mRight);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOnButtonListener != null) mOnButtonListener.onClickRight();
                }
            });
        }

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag on every dismissal path, not just button clicks, lets the next
        // showView go through.
        isShow = false;
    }

    /**
     * Button callbacks; this class never passes text to onClickLeft.
     */
    public interface OnButtonListener {

        public void onClickLeft(String text);

        public void onClickRight();

    }

}
