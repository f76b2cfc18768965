/*
 * One-time hint overlay, where the "guide_key" argument picks which hint is shown. Showing a hint
 * records the app's version code under that hint's own key in the "guild_perference_i"
 * preferences. onCreate reads the type and version code. onCreateView sets the hint text, or
 * reveals an image for G_DISCOVER_SUB_MAG, and commits the preference write. In onClick, the ids
 * guide_layout_con and guide_layout_close pop the back stack, and other ids do nothing.
 */
package viva.reader.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import viva.jcwb.R;

public class GuideFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = GuideFragment.class.getSimpleName();
    /**
     * Argument key that holds one of the G_ type codes.
     */
    private static final String KEY_GUIDE_I = "guide_key";
    private static final String KEY_G_ARTICLE_OPEN_I = "g_article_open_i";
    /**
     * Hint type codes; in onCreateView each maps to its own preference key and text, and the codes
     * are not contiguous (8 to 10 are not used).
     */
    public  static final int  G_ARTICLE_OPEN = 3 ;
    public  static final int  G_EXPEND_INTREST = 0;
    public  static final int  G_HOT_CLICK = 1;
    public  static final int  G_INTREST_CLICK = 2;
    public  static final int  G_MAGAZINE_CLICK = 4;
    public  static final int  G_DISCOVER_SUB_INTEREST=5;
    public  static final int  G_DISCOVER_SUB_MEDIA=6;
    public  static final int  G_DISCOVER_SUB_MAG=7;

    private static final String KEY_G_DISCOVER_SUB_INTEREST="g_discover_sub_interest";
    private static final String KEY_G_DISCOVER_SUB_MEDIA="g_discover_sub_media";
    private static final String KEY_G_DISCOVER_SUB_MAG="g_discover_sub_mag";

    private static final String KEY_G_EXPEND_INTREST_I = "expend_intrest_i";
    private static final String KEY_G_MAGAZINE_OPEN_I = "g_magazine_open_i";
    private static final String KEY_G_HOT_CLICK_I = "hot_click_i";
    private static final String KEY_G_INTREST_CLICK_I = "key_intrest_click_i";
    public static final  int G_JINGXUAN_CLICK = 11;
    public static final  int G_HOTREADER_CLICK = 12;
    public static final  int G_JINGDU_CLICK = 13;

    private static final String KEY_G_JINGXUAN_CLICK = "g_jingxuan_open_mag";
    private static final String KEY_G_HOTREADER_CLICK = "g_hotreader_open_mag";
    private static final String KEY_G_JINGDU_CLICK = "g_jingdu_open_mag";

    /**
     * Defaults to 0, which is G_EXPEND_INTREST, so a fragment created without arguments shows the
     * expand-interest hint.
     */
    private int type;
    private int versionCode; 
    private static final String PERFERENCE_GUIDE_NAME_I = "guild_perference_i";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle b = getArguments();
        if (b != null) {
            type = b.getInt(KEY_GUIDE_I);
        }
        // Read once per creation; a value of 0 means the package lookup failed.
        versionCode = getVersionCode(getActivity());
        super.onCreate(savedInstanceState);    
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from XML are not applied.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.guide_layout,null);
        TextView text = (TextView) view.findViewById(R.id.guide_layout_text);
        ImageView image = (ImageView) view.findViewById(R.id.guide_mag_sub);
        SharedPreferences sh = getActivity().getSharedPreferences(PERFERENCE_GUIDE_NAME_I, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sh.edit();
        // A type code not listed here changes no text and writes no key, though the empty edit is
        // still committed.
        if (type == GuideFragment.G_ARTICLE_OPEN){
            text.setText(R.string.artile_open_text);
            edit.putInt(KEY_G_ARTICLE_OPEN_I, versionCode);
        }
        else if(type == GuideFragment.G_EXPEND_INTREST){
            edit.putInt(KEY_G_EXPEND_INTREST_I, versionCode);
            text.setText(R.string.intrest_open_text);
        }
        else if(type == GuideFragment.G_HOT_CLICK){
            edit.putInt(KEY_G_HOT_CLICK_I, versionCode);
            text.setText(R.string.hotclick_text);
        }
        else if(type == GuideFragment.G_INTREST_CLICK){
            edit.putInt(KEY_G_INTREST_CLICK_I, versionCode);
            text.setText(R.string.intrestclick_text);
        }
        else if(type == GuideFragment.G_MAGAZINE_CLICK){
            edit.putInt(KEY_G_MAGAZINE_OPEN_I, versionCode);
            text.setText(R.string.magazineclick_text);
        }else if(type == G_DISCOVER_SUB_INTEREST){
             edit.putInt(KEY_G_DISCOVER_SUB_INTEREST,versionCode);
             text.setText(R.string.discover_sub_interest_text);
        }else if(type == G_DISCOVER_SUB_MEDIA){
            edit.putInt(KEY_G_DISCOVER_SUB_MEDIA,versionCode);
            text.setText(R.string.discover_sub_media_text);
        }else if(type ==G_DISCOVER_SUB_MAG){
            edit.putInt(KEY_G_DISCOVER_SUB_MAG,versionCode);
            // This hint shows an image and leaves the text as the layout set it.
            image.setVisibility(View.VISIBLE);
        }else if(type ==G_JINGXUAN_CLICK){
            edit.putInt(KEY_G_JINGXUAN_CLICK,versionCode);
            text.setText(R.string.interest_jingxuan_open_text);
        }else if(type ==G_HOTREADER_CLICK) {
            edit.putInt(KEY_G_HOTREADER_CLICK, versionCode);
            text.setText(R.string.interest_hotreader_open_text);
        }else if (type ==G_JINGDU_CLICK ) {
            edit.putInt(KEY_G_JINGDU_CLICK, versionCode);
            text.setText(R.string.interest_jingdu_open_text);
        }
        // commit writes synchronously, so the record exists before the view is returned.
        edit.commit();
        ImageView close = (ImageView) view.findViewById(R.id.guide_layout_close);
        close.setOnClickListener(this);
        view.setOnClickListener(this);
        return view;
    }
    
    TimerTask mTimerTask;
    /**
     * Created for each instance and cancelled in onDetach, which ends its background thread.
     */
    Timer mTimer = new Timer();
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.guide_layout_con:
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            break;
        case R.id.guide_layout_close:
            // Unlike the guide_layout_con case, this branch does not check getActivity for null.
            getActivity().getSupportFragmentManager().popBackStack();
            break;

        default:
            break;
        }
    }
    @Override
    public void onDetach() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDetach();       
    }
    
    /**
     * Returns the installed versionCode, or 0 if the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        int i = 0;
        try {
            // Flags 0 asks only for the basic PackageInfo, which includes versionCode.
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            i = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return i;
    }
}
