package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.me.SettingFragment;
import viva.reader.fragment.me.SettingThemeChangeFragment;
import viva.reader.util.AppUtil;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener, ArticleSettingFragment.OnThemeChangedListener {
	
	SettingFragment setting;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_me_setting);
		setting=new SettingFragment();
		// When the flag is set, the theme page opens on top of the settings page, and the flag is
		// cleared so later launches open on settings alone.
		if (VivaApplication.isFromSettingFragment) {
			AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), setting, false);
			SettingThemeChangeFragment settingThemeFragment = new SettingThemeChangeFragment();
			AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), settingThemeFragment, true);
			VivaApplication.isFromSettingFragment = false;
			
		} else {
			AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout,
					getSupportFragmentManager(), setting, false);
		}
		findViewById(R.id.me_title).setOnClickListener(this);
	}
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() to suppress the exit animation, matching the zero transition
		// set in onCreate.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_title:
			// Closes the activity only when AppUtil.back returns true; otherwise it is expected to
			// have handled the back step itself.
			if (AppUtil.back(this.getSupportFragmentManager()))
				this.finish();
			break;
		}
	}
	public static void invoke(Context ct){
		Intent intent = new Intent(ct,SettingActivity.class);
		ct.startActivity(intent);
	}
	@Override
	public void onThemeChanged(boolean isNightTheme) {
		// The theme is set and stored before restarting so that the new instance starts in the
		// chosen mode.
		setTheme(isNightTheme ? R.style.AppTheme_Night : R.style.AppTheme);
		VivaApplication.config.setNightMode(isNightTheme);
		restartSelf(4);
	}
}
