/*
 * Shows a settings panel over the host activity for screen brightness, article text size and
 * reading background, and sends each change to the rest of the app. showSettingPanel adds the
 * fragment on top of android.R.id.content with a back-stack entry, so close() only has to pop it.
 * onCreateView loads the current state into the widgets: system brightness and mode, the stored
 * font-size code, and the day or night background index. User input then flows through onClick and
 * the SeekBar callbacks into Settings.System, VivaApplication.config, SharedPreferencesUtil and
 * local broadcasts. The origin tag passed as "activity" decides which pingback events, if any,
 * each change sends.
 */
package viva.reader.fragment.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;

/**
 * The fragment is the listener for its own clicks, for both seek bars and for the entrance
 * animation, so each callback dispatches on the view id it receives.
 */
public class ArticleSettingFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {
	private static final String TAG = ArticleSettingFragment.class.getSimpleName();

	/**
	 * Local broadcast actions. Of these, changeTextSize sends ACTION_TEXTSIZE_CHANGED and
	 * onBackGroundChange sends ACTION_BACKGROUND_CHANGED.
	 */
	public static final String ACTION_THEME_CHANGED = "broadcast.action.theme.changed";
	public static final String ACTION_BACKGROUND_CHANGED = "broadcast.action.backgroud.changed";
	public static final String ACTION_TEXTSIZE_CHANGED = "broadcast.action.textsize.changed";
	public static final String KEY_SHOW_ANIM = "anim";
	
	private ViewGroup mLayout;
	private ViewGroup mContentPanel;
	private View mEmptyPanel;
	/**
	 * Set from the host in onAttach. It is null when the host does not implement the interface, so
	 * onBackGroundChange checks it before calling.
	 */
	private OnBackGroundChangedListener mOnBackGroundChangedListener;
	/**
	 * Origin tag read from the "activity" argument. It is compared with the activity TAG constants
	 * to choose pageID and the pingback events.
	 */
	private String comeFrom="";
	/**
	 * The four background choices. onClick maps day, black, black1 and black2 to indexes 0, 1, 2
	 * and 3, and those indexes are stored separately for the night and day themes.
	 */
	private RadioButton mBlack,mWhite,mBlack1,mBlack2;
	private LinearLayout grightL;
	private CheckBox checkBoxBright;

    /**
     * Builds the fragment with the animation flag and the origin tag as arguments. It commits an
     * add over the activity content view with a back-stack entry, so the back key or close()
     * removes the panel again.
     */
    public static void showSettingPanel(boolean animate, FragmentManager fManager, Context context, String strFromTag) { 
    	ArticleSettingFragment articleSettingFragment = new ArticleSettingFragment();
    	Bundle bundle = new Bundle();
    	bundle.putBoolean(KEY_SHOW_ANIM, animate);
    	bundle.putString("activity", strFromTag);
    	articleSettingFragment.setArguments(bundle);
        FragmentTransaction transaction = fManager.beginTransaction();
        transaction.add(android.R.id.content, articleSettingFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 try {
			 // A host that does not implement OnBackGroundChangedListener still works. Background
			 // changes are then only persisted and broadcast, with no direct callback.
			 mOnBackGroundChangedListener = (OnBackGroundChangedListener) activity;
		    } catch (ClassCastException e) {
		    	mOnBackGroundChangedListener = null;
		    }
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept in mLayout because showImg later looks up the size indicator views
		// through it.
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_article_setting_new, container, false);
		mContentPanel = (ViewGroup) mLayout.findViewById(R.id.content_panel);
		mLayout.findViewById(R.id.setting_text_cancle).setOnClickListener(this);
		mEmptyPanel = mLayout.findViewById(R.id.panel_empty);
        Bundle bundle = getArguments();
        comeFrom = bundle.getString("activity");
        int animId = R.anim.bottom_in;
        // With animation on, only the content panel animates at first. The dimmed empty panel
        // stays hidden until onAnimationEnd fades it in. Without animation, it is shown at once at
        // alpha 180 of 255.
        if (bundle != null && bundle.getBoolean(KEY_SHOW_ANIM)) {
        	Animation anim = AnimationUtils.loadAnimation(getActivity(), animId);
        	anim.setAnimationListener(this);
            mContentPanel.startAnimation(anim);
        }else {
            mEmptyPanel.setVisibility(View.VISIBLE);
            mEmptyPanel.getBackground().setAlpha(180);
        }   
        mEmptyPanel.setOnClickListener(this);
        seekBar = (SeekBar) mLayout.findViewById(R.id.bright_seekbar);
        seekBarTextSize = (SeekBar) mLayout.findViewById(R.id.font_size_seekbar);
        // Converts the system brightness (0 to 255) to a seek-bar position. For example, with a
        // max of 100 and a system value of 128: 100 * 128 / 255 = 50.19, stored as 50.
        float nSysBrightness = getSysScreenBrightness();
        Log.d(TAG, "init Brightness=" + nSysBrightness);
        float maxInvalue = 255;
        float nTmpBrightness = seekBar.getMax() * nSysBrightness / maxInvalue; 
        Log.d(TAG, "progress Brightness=" + nTmpBrightness);
        seekBar.setProgress((int)nTmpBrightness);
        seekBar.setOnSeekBarChangeListener(this);  
        seekBarTextSize.setOnSeekBarChangeListener(this);    
        // Snaps any touch on the font bar straight to one of six fixed positions and moves the
        // matching indicator, rather than waiting for the drag to finish.
        seekBarTextSize.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Set before setProgress so the resulting onProgressChanged actually applies and
				// broadcasts the size.
				isFirst=true;
				// snap the touch position to one of six equal-width font size steps
				int length=v.getRight() - v.getLeft();
				// Worked example: a bar 600 px wide gives average 100. A touch at x = 250 fails
				// the checks against 100 and 200 but is below 300, so the bar snaps to lager (40)
				// and indicator 2.
				int average=length/6;
				if(average>event.getX()){
					seekBarTextSize.setProgress(small);
					showImg(0);
				}else if(average*2>event.getX()){
					seekBarTextSize.setProgress(medium);
					showImg(1);
				}else if(average*3>event.getX()){
					seekBarTextSize.setProgress(lager);
					showImg(2);
				}else if(average*4>event.getX()){
					seekBarTextSize.setProgress(very);
					showImg(3);
				}else if(average*5>event.getX()){
					seekBarTextSize.setProgress(surpass);
					showImg(4);
				}else{
					seekBarTextSize.setProgress(huge);
					showImg(5);
				}
				// Returning false lets the SeekBar process the same touch as well, so dragging and
				// onStopTrackingTouch still occur.
				return false;
			}
		});
        // Maps the stored font-size code to a bar position: 1 goes to 0, 9 to 20, 2 to 40, 7 to
        // 60, 8 to 80 and 3 to 100. Any other code falls back to 40. isFirst is still false here,
        // so these setProgress calls do not write the size back or broadcast it.
        int nFontSize = VivaApplication.config.getDefaultFontSize(getActivity() == null ? VivaApplication.getAppContext() : getActivity());
        switch (nFontSize) {
		case 1:
			seekBarTextSize.setProgress(small);
			showImg(0);
			break;
		case 9:
			seekBarTextSize.setProgress(medium);
			showImg(1);
			break;
		case 2:
			seekBarTextSize.setProgress(lager);
			showImg(2);
			break;
		case 3:
			seekBarTextSize.setProgress(huge);
			showImg(5);
			break;
		case 7:
			seekBarTextSize.setProgress(very);
			showImg(3);
			break;
		case 8:
			seekBarTextSize.setProgress(surpass);
			showImg(4);
			break;

		default:
			seekBarTextSize.setProgress(lager);
			showImg(2);
			break;
		}
        mBlack=(RadioButton) mLayout.findViewById(R.id.black);
        mWhite=(RadioButton) mLayout.findViewById(R.id.day);
        mBlack1=(RadioButton) mLayout.findViewById(R.id.black1);
        mBlack2=(RadioButton) mLayout.findViewById(R.id.black2);  
        mBlack.setOnClickListener(this);
        mWhite.setOnClickListener(this);
        mBlack1.setOnClickListener(this);
        mBlack2.setOnClickListener(this);
        // Each theme has its own stored background index, so the radio group is restored from the
        // index of the current theme. An index outside 0 to 3 leaves every button unchecked.
        boolean isNightMode=VivaApplication.config.isNightMode();
        if(isNightMode){
        	int tmp=SharedPreferencesUtil.getBlackBackgound(getActivity());
        	switch (tmp) {
    		case 0:
    			mWhite.setChecked(true);
    			break;
    		case 1:
    			mBlack.setChecked(true);
    			break;
    		case 2:
    			mBlack1.setChecked(true);
    			break;
    		case 3:
    			mBlack2.setChecked(true);
    			break;
    		}
        }else {
        	int tmp=SharedPreferencesUtil.getWhiteBackgound(getActivity());
        	switch (tmp) {
				case 0:
					mWhite.setChecked(true);
					break;
				case 1:
					mBlack.setChecked(true);
					break;
				case 2:
					mBlack1.setChecked(true);
					break;
				case 3:
					mBlack2.setChecked(true);
					break;
			}
		}
        // pageID is assigned only for the article and video-player origins and is later used as
        // the current page in their pingbacks.
        if(comeFrom!=null){
        	if(comeFrom.equals(ArticleActivity.TAG))
        		pageID = "01123";
        	else if (comeFrom.equals(VPlayerActivity.TAG)) 
        		pageID = "01130";
        }
        checkBoxBright = (CheckBox) mLayout.findViewById(R.id.checkbox_bright);
        checkBoxBright.setOnClickListener(this);
        grightL = (LinearLayout) mLayout.findViewById(R.id.layout_bright_seekbar);
        // Brightness mode 1 means automatic here. The manual seek bar row is hidden then and shown
        // for any other value, including the 0 that getBrightnessMode returns on failure.
        int nMode = getBrightnessMode();
        if(nMode  == 1){
        	checkBoxBright.setChecked(true);
        	grightL.setVisibility(View.GONE);
        }else{
        	checkBoxBright.setChecked(false);
        	grightL.setVisibility(View.VISIBLE);
        }
		return mLayout;
	}
	
	@Override
	public void onResume() {
		// Re-syncs the checked background each time the fragment resumes, because the stored index
		// for the current theme may have changed while it was paused.
		boolean isNightMode=VivaApplication.config.isNightMode();
        if(isNightMode){
        	int tmp=SharedPreferencesUtil.getBlackBackgound(getActivity());
        	switch (tmp) {
    		case 0:
    			mWhite.setChecked(true);
    			break;
    		case 1:
    			mBlack.setChecked(true);
    			break;
    		case 2:
    			mBlack1.setChecked(true);
    			break;
    		case 3:
    			mBlack2.setChecked(true);
    			break;
    		}
        }else {
        	int tmp=SharedPreferencesUtil.getWhiteBackgound(getActivity());
        	switch (tmp) {
    		case 0:
    			mWhite.setChecked(true);
    			break;
    		case 1:
    			mBlack.setChecked(true);
    			break;
    		case 2:
    			mBlack1.setChecked(true);
    			break;
    		case 3:
    			mBlack2.setChecked(true);
    			break;
		}
	}
		super.onResume();
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The animation can end after the fragment has been detached or its view released, so the
		// fade-in is skipped in that case. The visibility check stops the fade from running twice.
		if(getActivity()==null || mEmptyPanel==null){
			return;
		}else if (mEmptyPanel.getVisibility()!=View.VISIBLE){
			mEmptyPanel.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bg_fade_in);
			mEmptyPanel.startAnimation(anim);
		}
	}
		
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the dimmed area outside the panel closes it. Only the video-player origin sends
		// a close pingback.
		case R.id.panel_empty:
			close();
        	if(comeFrom.equals(ArticleActivity.TAG) ){
				
				
			}else if(comeFrom.equals(VPlayerActivity.TAG)){
	        	PingBackBean pbb = new PingBackBean("011310007", "", pageID, "");
					PingBackUtil.JsonToString(pbb, getActivity());
				
			}
			break;
		case R.id.checkbox_bright:
			// The checkbox state has already toggled when onClick runs, so checked means switching
			// to automatic mode and hiding the manual slider.
			boolean isChecked = checkBoxBright.isChecked() ;
			if(isChecked){
  				setBrightnessMode(1);
  				grightL.setVisibility(View.GONE);
  				mEmptyPanel.getBackground().setAlpha(180);
  			}else{
  				setBrightnessMode(0);
  				grightL.setVisibility(View.VISIBLE);
  				mEmptyPanel.getBackground().setAlpha(180);
  			}
			if(comeFrom.equals(ArticleActivity.TAG)){
	        	PingBackBean pbb = new PingBackBean("011230007", "", "01123", "01123");
	        	PingBackUtil.JsonToString(pbb, getActivity());
	        	
			}else if(comeFrom.equals(VPlayerActivity.TAG)){
				PingBackBean pbb = new PingBackBean("011310008", "", "01130", "01130");
				PingBackUtil.JsonToString(pbb, getActivity());
				
			}
			break;
		// Each background button first stores and broadcasts the new index for the current theme,
		// then reports it.
		case R.id.day:
			onBackGroundChange(VivaApplication.config.isNightMode(), 0);
			dataReportingBackground(0);
			break;
		case R.id.black:
			onBackGroundChange(VivaApplication.config.isNightMode(), 1);
			dataReportingBackground(1);
			break;
		case R.id.black1:
			onBackGroundChange(VivaApplication.config.isNightMode(), 2);
			dataReportingBackground(2);
			break;
			case R.id.black2:
			onBackGroundChange(VivaApplication.config.isNightMode(), 3);
			dataReportingBackground(3);
			break;
		case R.id.setting_text_cancle:
			close();
			if(comeFrom.equals(ArticleActivity.TAG) ){
				
				
			}else if(comeFrom.equals(VPlayerActivity.TAG)){
					PingBackBean pbb = new PingBackBean("011310007", "", pageID, "");
					PingBackUtil.JsonToString(pbb, getActivity());
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Works because showSettingPanel added the fragment with addToBackStack. Popping that entry
	 * removes the panel.
	 */
	private void close(){
		getFragmentManager().popBackStack();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * Sends one pingback per font-size step, with a separate event table for the article and
	 * video-player origins. A progress value that is not one of the six step values, or any other
	 * origin, leaves btnId null, so nothing is sent.
	 */
	private void dataReportingChangeTextSize(int progress){
		String btnId = null,currentP="",nextP="";
		if(comeFrom.equals(ArticleActivity.TAG)  ){
			currentP = "01123";
			switch (progress) {
			case 0:
				btnId = "011230001";
				break;
			case 20:
				btnId = "011230002";
				break;
			case 40:
				btnId = "011230003";
				break;
			case 60:
				btnId = "011230009";
				break;
			case 80:
				btnId = "011230010";
				break;
			case 100:
				btnId = "011230011";
				break;
			}
		}else if(comeFrom.equals(PictureActivity.TAG)){
			
		}else if(comeFrom.equals(VPlayerActivity.TAG)){
			currentP = pageID;
			switch (progress) {
			case 0:
				btnId = "011310001";
				break;
			case 20:
				btnId = "011310002";
				break;
			case 40:
				btnId = "011230003";
				break;
			case 60:
				btnId = "011310010";
				break;
			case 80:
				btnId = "011310011";
				break;
			case 100:
				btnId = "011310012";
				break;
			}
		}else if(comeFrom.equals(VPlayerGalleryActivity.TAG)){
			
		}else if(comeFrom.equals("BrandFragment")){
			
		}
		if(btnId!=null){
			PingBackBean pbb = new PingBackBean(btnId, "", currentP, nextP);
			PingBackUtil.JsonToString(pbb, getActivity());
		}
		
	}
    /**
     * Called when a brightness drag ends, not on every change, so one adjustment yields a single
     * event with an empty extra attached.
     */
    private void dataReportingScreenBrightness(){
      String btnId = null, currentP="",nextP="";
      if(comeFrom.equals(ArticleActivity.TAG)  ){
			currentP = "01123";
			btnId = "011230004";
			}else if(comeFrom.equals(PictureActivity.TAG)){
				
			}else if(comeFrom.equals(VPlayerActivity.TAG)){
				currentP = "01131";
				btnId = "011310004";
			}else if(comeFrom.equals(VPlayerGalleryActivity.TAG)){
				
			}else if(comeFrom.equals("BrandFragment")){
				
			}
      	if(btnId!=null){
			PingBackBean pbb = new PingBackBean(btnId, "", currentP, nextP);
			PingBackExtra be = new PingBackExtra();
			pbb.setJsonBeanExtra(be);
			PingBackUtil.JsonToString(pbb, getActivity());
			}
      }
	/**
	 * Persists the font-size code first, then broadcasts it locally with the code under "textsize"
	 * so that open readers can relayout.
	 */
	private void changeTextSize(int textsize){
		VivaApplication.config.setFontSize(textsize);
		Intent localIntent = new Intent(ACTION_TEXTSIZE_CHANGED).putExtra("textsize", textsize);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
	}
	
	/**
	 * Stores the index under the night or day key chosen by isNightTheme, broadcasts
	 * ACTION_BACKGROUND_CHANGED, then notifies the host directly if it implements the listener.
	 * Receivers reading preferences on the broadcast therefore already see the new value.
	 */
	private void onBackGroundChange(boolean isNightTheme, int location){
    	if(isNightTheme){
    		SharedPreferencesUtil.setBlackBackgound(getActivity(), location);
		}else {
			SharedPreferencesUtil.setWhiteBackgound(getActivity(), location);
		}
		Intent localIntent = new Intent(ACTION_BACKGROUND_CHANGED);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
    	if(mOnBackGroundChangedListener != null){
    		mOnBackGroundChangedListener.onBackGroundChange(isNightTheme, location);
    	}
	}
	
	//seekbar
	SeekBar seekBar;
    SeekBar seekBarTextSize;
    /**
     * The six bar positions, 20 apart on a 0 to 100 scale. They are also the values that
     * onProgressChanged snaps to and that dataReportingChangeTextSize switches on.
     */
    private final int small=0,medium=20,lager=40,very=60,surpass=80,huge=100;
	/**
	 * Indicator views in the same order as the six positions, so an index 0 to 5 given to showImg
	 * selects the matching step.
	 */
	private int[] text_id={R.id.text_small_img,R.id.text_medium_img,R.id.text_lager_img,R.id.text_very_img,R.id.text_supress_img,R.id.text_huge_img};
	/**
	 * Stays false until the user first touches the font bar. This keeps the initial setProgress
	 * calls from onCreateView from rewriting the stored size.
	 */
	private boolean isFirst=false;
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		if(seekBar.getId() == R.id.bright_seekbar){
			Log.d(TAG, "brightness = " + progress + "----=" + seekBar.getMax());
			// Converts the bar position back to 0 to 255 with integer math. For example, progress
			// 50 of max 100 gives 50 * 255 / 100 = 127. Every change, including ones made by code,
			// writes through to the system setting.
			int nBright = progress*255/seekBar.getMax();
	        setSysScreenBrightness(nBright);
	        Log.d(TAG, "onProgressChanged Brightness=" + nBright);
		}
		else if(seekBar.getId() == R.id.font_size_seekbar){
			if(isFirst){
				// Rounds the raw progress to the nearest step. Each band spans 10 below to just
				// under 10 above a step, so 47 falls in 30 to 49 and becomes 40 with code 2.
				// Values under 10 become 0 with code 1.
				if(progress >= 10 && progress < 30){
					font=20;
					changeTextSize(9);
					showImg(1);
				}
				else if(progress >= 30 && progress < 50){
					font=40;
					changeTextSize(2);
					showImg(2);
				}	
				else if(progress >= 50 && progress < 70) {
					font=60;
					changeTextSize(7);
					showImg(3);
				}
				else if(progress >= 70 && progress < 90) {
					font=80;
					changeTextSize(8);
					showImg(4);
				}
				else if(progress >= 90) {	
					font=100;
					changeTextSize(3);
					showImg(5);
				}else {
					font=0;
					changeTextSize(1);
					showImg(0);
				}
				// Moves the thumb onto the chosen step. If that changes the value, this callback
				// runs again with a value inside the same band, so it settles at the step.
				seekBarTextSize.setProgress(font);	
			}
			
				
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Last step chosen in onProgressChanged. onStopTrackingTouch reports it, and it stays 0,
	 * reported as small, until a step has been chosen.
	 */
	int font=0;
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(seekBar.getId() == R.id.bright_seekbar){
			dataReportingScreenBrightness();
	        Log.d(TAG, "onStopTrackingTouch");
		}else if(seekBar.getId() == R.id.font_size_seekbar){
			// Reports the step the thumb settled on, not the raw position where the drag stopped.
			switch (font) {
			case 0:
				dataReportingChangeTextSize(small);
				break;
			case 20:
				dataReportingChangeTextSize(medium);
				break;
			case 40:
				dataReportingChangeTextSize(lager);
				break;
			case 60:
				dataReportingChangeTextSize(very);
				break;
			case 80:
				dataReportingChangeTextSize(surpass);
				break;
			case 100:
				dataReportingChangeTextSize(huge);
				break;

			}
			
			
		}
	}
	/**
	 * 获得当前系统的亮度值返回值为[0-255]
	 * 
	 */
	public int getSysScreenBrightness() {
		// Returns 0 when the setting cannot be read, which puts the slider at its start in
		// onCreateView.
		int screenBrightness = 0;
		try {
			screenBrightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			Log.d(TAG, "获得当前系统的亮度值失败：");
		}
		return screenBrightness;
	}

	/**
	 * 设置当前系统的亮度值[0-255],即：界面设置--显示与亮度--亮度调节值（0-255）
	 * 
	 */
	public void setSysScreenBrightness(int brightness) {
		try {
			// The system value is written first. The window brightness is updated only if that
			// write does not throw, since the exception skips the next line.
			Settings.System.putInt(getActivity().getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, brightness);
			setAppScreenBrightness(brightness);
		} catch (Exception e) {
			Log.d(TAG, "设置当前系统的亮度值失败：");
		}
	}

	/**
	 * 单独设置本App的亮度值
	 * 
	 */
	public void setAppScreenBrightness(int brightness) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Values of 0 or 1 leave the window brightness untouched. Otherwise it is scaled to 0 to
		// 1, so 128 becomes 0.502.
		if(brightness >1){
			float progtess = brightness/255.0F;
			lp.screenBrightness = progtess;
			getActivity().getWindow().setAttributes(lp); 
		}
		
	}

	/**
	 * 获得当前屏幕的亮度模式[0-1],即：界面设置--显示与亮度--亮度调节(自动/手动)
	 * 
	 */
	public int getBrightnessMode() {
		int brightnessMode = 0;
		try {
			brightnessMode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
			Log.d(TAG, "获得当前屏幕的亮度模式失败：");
		}
		return brightnessMode;
	}

	/**
	 * 设置当前屏幕的亮度模式[0-1],即：界面设置--显示与亮度--亮度调节(自动/手动)
	 * 
	 */
	public void setBrightnessMode(int brightnessMode) {
	    {
			try {
				Settings.System.putInt(getActivity().getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
				int nsysBrightness = getSysScreenBrightness();
				
				// In automatic mode the window brightness is set from a fixed 100, giving 100 /
				// 255 = 0.392, rather than from the stored system value.
				if(brightnessMode == 1){
					nsysBrightness = 100;
				}
				setAppScreenBrightness(nsysBrightness);
			} catch (Exception e) {
				Log.d(TAG, "设置当前屏幕的亮度模式失败：");
			}
		}
	}

	public interface OnThemeChangedListener {
		void onThemeChanged(boolean isNightTheme);
	}
	
	public interface OnBackGroundChangedListener {
		void onBackGroundChange(boolean isNightTheme, int location);
	}
	/**
	 * Sends a background pingback only for the video-player and article origins. The "e72" extra
	 * is "b" plus position + 1 in night mode and "w" plus position + 1 in day mode, so position 2
	 * at night gives "b3".
	 */
	private void dataReportingBackground(int position){
		boolean isNightMode=VivaApplication.config.isNightMode();
		if(comeFrom.equals(VPlayerActivity.TAG)){
			  PingBackBean p = new PingBackBean("011310009","01129", "01130", "");
			  PingBackExtra be = new PingBackExtra();
	          if(isNightMode){
	          switch (position) {
	  		case 0:// 日间 白色背景
	  			be.setMap("e72", "b1");
	  			break;
	  		case 1:// 深灰： 夜间黑色背景
	  			be.setMap("e72", "b2");
	  			break;
	  		case 2:// 暗灰（重灰）：夜间灰色背景
	  			be.setMap("e72", "b3");
	  			break;
	  		case 3:// 夜间绿色背景
	  			be.setMap("e72", "b4");
	  			break;
	  		}
	          }else {
	        	 switch (position) {
	   	  		case 0:// 日间 白色背景
	   	  			be.setMap("e72", "w1");
	   	  			break;
	   	  		case 1:// 深灰： 夜间黑色背景
	   	  			be.setMap("e72", "w2");
	   	  			break;
	   	  		case 2:// 暗灰（重灰）：夜间灰色背景
	   	  			be.setMap("e72", "w3");
	   	  			break;
	   	  		case 3:// 夜间绿色背景
	   	  			be.setMap("e72", "w4");
	   	  			break;
	   	  		}
			}
	  		   p.setJsonBeanExtra(be);
	  		   PingBackUtil.JsonToString(p, getActivity());
		}else if(comeFrom.equals(ArticleActivity.TAG)){
			  PingBackBean p = new PingBackBean("011230008","01121", "01123", "");
			  PingBackExtra be = new PingBackExtra();
	          if(isNightMode){
	          switch (position) {
	  		case 0:// 日间 白色背景
	  			be.setMap("e72", "b1");
	  			break;
	  		case 1:// 深灰： 夜间黑色背景
	  			be.setMap("e72", "b2");
	  			break;
	  		case 2:// 暗灰（重灰）：夜间灰色背景
	  			be.setMap("e72", "b3");
	  			break;
	  		case 3:// 夜间绿色背景
	  			be.setMap("e72", "b4");
	  			break;
	  		}
	          }else {
	        	 switch (position) {
	   	  		case 0:// 日间 白色背景
	   	  			be.setMap("e72", "w1");
	   	  			break;
	   	  		case 1:// 深灰： 夜间黑色背景
	   	  			be.setMap("e72", "w2");
	   	  			break;
	   	  		case 2:// 暗灰（重灰）：夜间灰色背景
	   	  			be.setMap("e72", "w3");
	   	  			break;
	   	  		case 3:// 夜间绿色背景
	   	  			be.setMap("e72", "w4");
	   	  			break;
	   	  		}
			}
	  		   p.setJsonBeanExtra(be);
	  		   PingBackUtil.JsonToString(p, getActivity());
		}
	}
	
	/**
	 * Makes exactly the indicator at index id visible and hides the other five, keeping their
	 * layout space. An id outside 0 to 5 hides all six.
	 */
	private void showImg(int id){
		for(int i=0;i<text_id.length;i++){
			if(id==i){
				mLayout.findViewById(text_id[i]).setVisibility(View.VISIBLE);
			}else {
				mLayout.findViewById(text_id[i]).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	ContentObserver myContentObserver = new ContentObserver(null) {
		}; 

}
