/*
 * Shows a bottom panel where the user picks one of four reading backgrounds, numbered 1 to 4.
 * showSettingPanel stacks the panel over the activity content, and onCreateView slides it in and
 * wires every tap to onClick. onResume marks the choice stored through SharedPreferencesUtil. A
 * swatch tap saves the new number and broadcasts it, while a tap on the empty or bottom area
 * closes the panel. When the view is torn down after any swatch tap, one pingback carries the
 * stored choice; selectedBackground and isClicked carry that state between the callbacks.
 */
package viva.reader.fragment.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.SharedPreferencesUtil;

/**
 * Background setting panel.
 */
public class BackgroundSettingFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener {
    private static final String TAG = BackgroundSettingFragment.class.getSimpleName();
    public static final String KEY_SHOW_ANIM = "anim";

    /**
     * Adds a fresh instance over android.R.id.content and records the transaction on the back
     * stack, so Back or close() removes it again. The anim flag and the caller tag travel only as
     * fragment arguments.
     */
    public static void showSettingPanel(boolean anim, FragmentManager fManager, Context context,String strFromTag) {
        BackgroundSettingFragment settingFragment = new BackgroundSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SHOW_ANIM, anim);
        bundle.putString("activity",strFromTag);
        settingFragment.setArguments(bundle);
        FragmentTransaction transaction = fManager.beginTransaction();
        transaction.add(android.R.id.content,settingFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static interface OnBackGroundChangedListener {
        void onBackGroundChange(boolean enabled, int position);
    }

    private OnBackGroundChangedListener mOnBackGroundChangedListener;

    private ViewGroup mLayout;
    private LinearLayout mContentPanel;
    private View mEmptyPanel;
    private View mEmptyPanelBottom;
    private ImageView mWhite,mBlack,mBlack1,mBlack2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface causes a ClassCastException,
            // which leaves the listener null instead of failing the attach.
            mOnBackGroundChangedListener = ((OnBackGroundChangedListener) activity);
        } catch (ClassCastException localClassCastException) {
            mOnBackGroundChangedListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = (ViewGroup)inflater.inflate(R.layout.changebackground, container,false);
        // In night mode the panel and bottom strip are repainted dark gray before the views are
        // cached below.
        if (VivaApplication.config.isNightMode()) {
            mLayout.findViewById(R.id.change_background_panel).setBackgroundColor(Color.parseColor("#444444"));
            mLayout.findViewById(R.id.change_background_bottom).setBackgroundColor(Color.parseColor("#444444"));
        }
        mContentPanel = (LinearLayout)mLayout.findViewById(R.id.change_background_panel);
        mEmptyPanel = mLayout.findViewById(R.id.change_background_empty);
        mEmptyPanelBottom = mLayout.findViewById(R.id.change_background_bottom);

        int id = R.anim.bottom_in;
        // The slide-in animation reports back to this fragment, so onAnimationEnd runs once the
        // panel is in place.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), id);
        anim.setAnimationListener(this);
        mContentPanel.startAnimation(anim);
        mEmptyPanel.setVisibility(View.VISIBLE);
        // Alpha 0 keeps the overlay fully transparent while it still receives taps that close the
        // panel.
        mEmptyPanel.getBackground().setAlpha(0);
        // The content panel gets a listener too; its id falls to the default branch in onClick, so
        // taps inside the panel are swallowed and do not close it.
        mContentPanel.setOnClickListener(this);
        mEmptyPanel.setOnClickListener(this);
        mEmptyPanelBottom.setOnClickListener(this);
        mBlack=(ImageView)mLayout.findViewById(R.id.change_background_black);
        mWhite=(ImageView)mLayout.findViewById(R.id.change_background_day);
        mBlack1=(ImageView)mLayout.findViewById(R.id.change_background_black1);
        mBlack2=(ImageView)mLayout.findViewById(R.id.change_background_black2);
        mBlack.setOnClickListener(this);
        mWhite.setOnClickListener(this);
        mBlack1.setOnClickListener(this);
        mBlack2.setOnClickListener(this);
        return mLayout;
    }

    /**
     * Holds the chosen background, 1 to 4, or 0 before onResume reads the stored value; isClicked
     * records whether any swatch was tapped while this view lived.
     */
    int selectedBackground=0;
    Boolean isClicked=false;
    @Override
    public void onResume() {
        //窗口背景
        int locata= SharedPreferencesUtil.getChangeBackgound(getActivity());
        selectedBackground=locata;
        // The stored value picks which image shows the selection mark: 1 for mWhite, 2 for mBlack,
        // 3 for mBlack1, 4 for mBlack2. Any other value leaves the views as inflated.
        switch (locata) {
            case 1:
                mWhite.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                mBlack.setImageDrawable(null);
                mBlack1.setImageDrawable(null);
                mBlack2.setImageDrawable(null);
                break;
            case 2:
                mWhite.setImageDrawable(null);
                mBlack.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                mBlack1.setImageDrawable(null);
                mBlack2.setImageDrawable(null);
                break;
            case 3:
                mWhite.setImageDrawable(null);
                mBlack.setImageDrawable(null);
                mBlack1.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                mBlack2.setImageDrawable(null);
                break;
            case 4:
                mWhite.setImageDrawable(null);
                mBlack.setImageDrawable(null);
                mBlack1.setImageDrawable(null);
                mBlack2.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
                break;
            default:
                break;
        }

        super.onResume();
    }
    @Override
    public void onAnimationStart(Animation paramAnimation) {

    }

    @Override
    public void onAnimationEnd(Animation paramAnimation) {
        // The fade-in runs only while the empty panel is not yet visible, and the same animation
        // object drives both the empty panel and the bottom strip.
        if ((mEmptyPanel != null) && (mEmptyPanel.getVisibility() != View.VISIBLE)) {
            mEmptyPanel.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bg_fade_in);
            mEmptyPanel.startAnimation(anim);
            mEmptyPanelBottom.startAnimation(anim);

        }
    }

    @Override
    public void onAnimationRepeat(Animation paramAnimation) {

    }

    @Override
    public void onClick(View v) {
    	int id = v.getId();
        // The bottom strip and empty area close the panel. Each swatch moves the mark, stores its
        // number, and persists and broadcasts it. Any other id is ignored.
        switch (id) {
        case R.id.change_background_bottom:
            close();
            break;
        case R.id.change_background_empty:
        	close();
            break;
        
        case R.id.change_background_day:
            mWhite.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
            mBlack.setImageDrawable(null);
            mBlack1.setImageDrawable(null);
            mBlack2.setImageDrawable(null);
            selectedBackground=1;
            dataReportingBackground(1);
            isClicked=true;
            break;
        case R.id.change_background_black:
            mWhite.setImageDrawable(null);
            mBlack.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
            mBlack1.setImageDrawable(null);
            mBlack2.setImageDrawable(null);
            selectedBackground=2;
            dataReportingBackground(2);
            isClicked=true;
            break;
        // For example, tapping change_background_black1 marks only mBlack1, sets
        // selectedBackground to 3, saves 3 and broadcasts ba=3.
        case R.id.change_background_black1:
            mWhite.setImageDrawable(null);
            mBlack.setImageDrawable(null);
            mBlack1.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
            mBlack2.setImageDrawable(null);
            selectedBackground=3;
            dataReportingBackground(3);
            isClicked=true;
            break;
        case R.id.change_background_black2:
            mWhite.setImageDrawable(null);
            mBlack.setImageDrawable(null);
            mBlack1.setImageDrawable(null);
            mBlack2.setImageDrawable(getResources().getDrawable(R.drawable.download_background_select));
            selectedBackground=4;
            dataReportingBackground(4);
            isClicked=true;
            break;
        default:
            break;
        }
    }

    /**
     * The fragment is popped first, then an app-wide broadcast with action "asss" and extra "ass"
     * set to true tells receivers the panel closed.
     */
    public void close() {
        getFragmentManager().popBackStack();
        Intent mIntent = new Intent();
        mIntent.setAction("asss");
        mIntent.putExtra("ass", true);
        VivaApplication.getInstance().sendBroadcast(mIntent);

    }

    @Override
    public void onDestroyView() {
        // A pingback is sent only if a swatch was tapped. The value is read back from preferences,
        // which equals selectedBackground after dataReportingBackground. Stored values 1 to 4 map
        // to e76 values b1 to b4; any other value sends the pingback with no e76 entry.
        if (isClicked)
        {
            int locata= SharedPreferencesUtil.getChangeBackgound(getActivity());
            PingBackBean pbb1 = new PingBackBean("011170009","","01117","");
            PingBackExtra extra=new PingBackExtra();
            switch (locata) {
                case 1:

                    extra.setMap("e76","b1");

                    break;
                case 2:

                    extra.setMap("e76","b2");
                    break;
                case 3:

                    extra.setMap("e76","b3");
                    break;
                case 4:

                    extra.setMap("e76","b4");

                    break;
                default:
                    break;
            }
            pbb1.setJsonBeanExtra(extra);
            PingBackUtil.JsonToString(pbb1, getActivity());
        }

        super.onDestroyView();

    }

    private void dataReportingBackground(int location) {
        // This saves selectedBackground rather than location. Every caller assigns the same number
        // to selectedBackground first, so the saved value and the broadcast extra "ba" agree.
        SharedPreferencesUtil.setChangeBackgound(getActivity(),selectedBackground);
        Intent mIntent = new Intent();
        mIntent.setAction("background");
        mIntent.putExtra("ba",location);
        VivaApplication.getInstance().sendBroadcast(mIntent);

    }

}
