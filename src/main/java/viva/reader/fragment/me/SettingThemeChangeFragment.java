/*
 * Lets the user preview and choose between the day and night themes. Tapping a theme's row only
 * swaps the preview image. Tapping its button applies that theme, but only when it differs from
 * the mode read when the view was built: it notifies the host activity through
 * ArticleSettingFragment.OnThemeChangedListener and sets the ad screen mode. If the host does not
 * implement that listener, only the flag and the ad mode change.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import viva.jcwb.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;

/**
 * 主题切换设置
 */
@SuppressLint("NewApi")
public class SettingThemeChangeFragment extends BaseFragment implements View.OnClickListener {
	private ImageView showImg1;
	private Button back_image;
	private ArticleSettingFragment.OnThemeChangedListener mOnThemeChangedListener = null;
	private static final String BACKGROUND_STATE = "theme_state";
	private Button btn_write;
	private Button btn_black;
	boolean isNightModel;
	View layout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener leaves it null, and checkedChanged then
			// skips the callback.
			mOnThemeChangedListener = (ArticleSettingFragment.OnThemeChangedListener) activity;
		} catch (ClassCastException e) {
			mOnThemeChangedListener = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setClickable(true);
		back_image.setText(R.string.setting_change_theme);
		back_image.setVisibility(View.VISIBLE);

		layout = LayoutInflater.from(getActivity()).inflate(R.layout.setting_change_theme, null);
		initView(layout);
		return layout;
	}

	private void initView(View layout) {
		showImg1 = (ImageView) layout.findViewById(R.id.setting_change_theme_show_test_layout1);
		// Read once per view. The button checks in onClick compare against this value.
		isNightModel = VivaApplication.config.isNightMode();
		layout.findViewById(R.id.setting_change_theme_write_layout).setOnClickListener(this);
		layout.findViewById(R.id.setting_change_theme_black_layout).setOnClickListener(this);
		btn_write = (Button) layout.findViewById(R.id.setting_change_theme_write_btn);
		btn_write.setOnClickListener(this);
		btn_black = (Button) layout.findViewById(R.id.setting_change_theme_black_btn);
		btn_black.setOnClickListener(this);
		// The preview and the button labels both start on the theme currently in use.
		showImg(!isNightModel);
		showChangeThemeState(!isNightModel);
	}

	@Override
	public void onDestroyView() {
		// Sets the application-wide isRunning flag to true whenever this view is torn down.
		VivaApplication.isRunning = true;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_change_theme_write_layout:
			showImg(true);
			break;
		case R.id.setting_change_theme_write_btn:
			// Day can be applied only while the app is in night mode, and the ad screen mode
			// becomes 0.
			if (isNightModel) {
				PingBackBean pbb = new PingBackBean("011580001", "", "01158", "");
				PingBackUtil.JsonToString(pbb, getActivity());
				checkedChanged(false);
				GetAd.instance().setAdScreenMode(0);
			}
			break;
			
		case R.id.setting_change_theme_black_layout:
			showImg(false);
			break;
		case R.id.setting_change_theme_black_btn:
			if (!isNightModel) {
				PingBackBean pbb = new PingBackBean("011580002", "", "01158", "");
				PingBackUtil.JsonToString(pbb, getActivity());
				checkedChanged(true);
				GetAd.instance().setAdScreenMode(1);
			}
			break;
		}
	}

	/**
	 * true selects night mode and false selects day mode, matching the ad screen modes 1 and 0 set
	 * by the callers.
	 */
	private void checkedChanged(boolean isChecked) {
		if (mOnThemeChangedListener != null)
			mOnThemeChangedListener.onThemeChanged(isChecked);
		VivaApplication.isFromSettingFragment = true;
	}

	/**
	 * 显示主题图标
	 * 
	 * @param isChecked
	 */
	private void showImg(boolean isChecked) {
		if (isChecked) {
			showImg1.setBackgroundResource(R.drawable.theme_change_write);
		} else {
			showImg1.setBackgroundResource(R.drawable.theme_change_black);
		}
	}

	/**
	 * The theme in use gets the "使用中" label and its used-theme background. The other theme gets
	 * "使用" and the shared button background.
	 */
	private void showChangeThemeState(boolean isDay) {
		if (!isDay) {
			btn_black.setText("使用中");
			btn_write.setText("使用");
			btn_black.setBackgroundResource(R.drawable.night_used_theme);
			btn_write.setBackgroundResource(R.drawable.theme_change_btn_proess);
		} else {
			btn_write.setText("使用中");
			btn_black.setText("使用");
			btn_black.setBackgroundResource(R.drawable.theme_change_btn_proess);
			btn_write.setBackgroundResource(R.drawable.day_used_theme);
		}
	}
}
