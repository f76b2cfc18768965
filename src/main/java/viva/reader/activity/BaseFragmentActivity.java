/*
 * Provides the shared base activity for the app's screens: it applies the day or night theme,
 * forwards resume and pause to JPush on non-Mi phones, and sends page enter and leave pingbacks.
 * onStart and onStop stamp the enter and leave times, and getPageTimeDuration turns them into the
 * stay length that the leave pingback reports. onResume compares the configured night mode with
 * the theme the activity was built with; on a mismatch it relaunches TabHome through restartSelf,
 * otherwise it restores any saved state carried in the intent and records the enter event. The
 * Tencent listener receives QQ login results from onActivityResult and continues a pending share.
 */
package viva.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.activity.discover.DiscoverDetailActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.Constant;
import viva.reader.home.CommunityActivity;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.share.QqFriendShare;
import viva.reader.share.QqZoneShare;
import viva.reader.share.TencentShare;
import viva.reader.util.Log;

public class BaseFragmentActivity extends FragmentActivity
{
	/**
	 * The key is prefixed with the class name so it cannot clash with other intent extras;
	 * getSavedState reads it, and onResume restores it and then removes it so it is applied only
	 * once.
	 */
	private static final String KEY_SAVED_STATE = BaseFragmentActivity.class.getName() + ".savedState";
	public final  int moveDistance =20;
	/**
	 * This holds the most recently created instance, because each onCreate overwrites it.
	 */
	public static BaseFragmentActivity my;
	private boolean mIsNightTheme;
	public final int dividend=10;
	public final int maxXEdg=140;
	private long pageEnterTimeMillis;
	private long pageLeaveTimeMillis;
	public void setNightTheme(boolean night)
	{
		mIsNightTheme = night;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		my = this;	
		mIsNightTheme = VivaApplication.config.isNightMode();
		// The theme is set before super.onCreate and before any layout is inflated, so that views
		// are built with the day or night style.
		setTheme(mIsNightTheme ? R.style.AppTheme_Night : R.style.AppTheme);
		
		super.onCreate(savedInstanceState);
		VivaApplication.isRunning = true;
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		VivaApplication.config.isBackground = false;
		if (!VivaApplication.isMiPhone()){
			JPushInterface.onResume(this);
		}
		
		boolean nightThemeMode = VivaApplication.config.isNightMode();
    	// This check only detects a theme change made while the activity was in the background,
    	// since mIsNightTheme holds the mode it was created with.
    	if (nightThemeMode != mIsNightTheme)
    	{
    		mIsNightTheme = nightThemeMode;
    		Intent i = getIntent();
    		// The component class name picks the argument passed to restartSelf: 4, 3, 2 or 1 for
    		// the four listed home screens, and -1 for any other screen or an empty name.
    		String tag = i.getComponent().getClassName();
    		if (!TextUtils.isEmpty(tag))
    		{
    			if (tag.equals(CommunityActivity.TAG))
    			{
    				restartSelf(4);
    			}
    			else if (tag.equals(SelfMediaActivity.TAG))
    			{
    				restartSelf(3);
    			}
    			else if (tag.equals(MagazineActivity.TAG))
    			{
    				restartSelf(2);
    			}
    			else if (tag.equals(InterestPageFragmentActivity.TAG))
    			{
    				restartSelf(1);
    			}
    			else 
    			{
    				restartSelf(-1);
    			}
    		}
    		else
    		{
    			restartSelf(-1);
    		}
    	}
    	else
    	{
    		Intent i = getIntent();
            Bundle savedState = i.getBundleExtra(KEY_SAVED_STATE);
            if(savedState != null) 
            {
            	onRestoreInstanceState(savedState);
            	i.removeExtra(KEY_SAVED_STATE);
            }
            	pingBackEnterRecord();
            
            //如果离上次离开时间小于3秒就先把该值清空
    		if ( (VivaApplication.lastLeaveTime > 0) && (System.currentTimeMillis()- VivaApplication.lastLeaveTime) < 3000 ){
    			VivaApplication.lastLeaveTime = 0;
    		}           
    	}
	}
	
	//开启定时器，200毫秒后重置radioGroupClicked
    Timer timer = null;
    public boolean radioGroupClicked= false;
    TimerTask timerTask = null;
    /**
     * This arms a one-shot 200 ms timer that clears radioGroupClicked, and the task then cancels
     * and nulls its own timer. Each call replaces the previous timer and task fields with new
     * ones.
     */
    public synchronized void closeState(){
    	try {
    		timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                	radioGroupClicked = false;
                	if(timerTask != null){
    	            	timerTask.cancel();
    	            	timerTask = null;
    	            }
    	            if(timer != null){
    	            	timer.cancel();
    	            	timer.purge();
    	            	timer = null;
    	            }
                }
            };
            timer.schedule(timerTask, 200);
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    }
	
	IUiListener iUiListener = new IUiListener() {
		
		@Override
		public void onError(UiError arg0) {
			Log.w("info","onError");
			
		}
		
		@Override
		public void onComplete(Object arg0) {
			if(TencentShare.isFromShare){
				TencentShare.isFromShare = false;
				AuthorizeModel authorizeModel = new AuthorizeModel();
				try {
					JSONObject jo = (JSONObject) arg0;
					authorizeModel.setShare_id(jo.getString("openid"));
					authorizeModel.setToken(jo.getString("access_token"));
					authorizeModel.setTime(jo.getLong("expires_in"));
					authorizeModel.setType(3);
					if (authorizeModel.getType() == 3) {
			            if (VivaApplication.config.shareModel != null) {
			            	int shareType = VivaApplication.config.shareModel.getQqShareType();
			            	if (shareType == 3) {
			            		new TencentShare(VivaApplication.config.shareModel,BaseFragmentActivity.this).share();
			            	}else if (shareType == 5) {
								new QqFriendShare(BaseFragmentActivity.this,VivaApplication.config.shareModel).share();
			            	}else if(shareType ==2){
			            		new QqZoneShare(BaseFragmentActivity.this,VivaApplication.config.shareModel).share();
			            	}else {
			            		new QqZoneShare(BaseFragmentActivity.this,VivaApplication.config.shareModel).share();
			            	}

			            }
			        }
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		@Override
		public void onCancel() {
			Log.w("info","onCancel");
			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//腾讯SDK的请求码
		if (requestCode == 11101 || requestCode == 10102 || requestCode == 10104
                || requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		if (!VivaApplication.isMiPhone()){
			JPushInterface.onPause(this);
		}
		// The leave time is overwritten only if it is unset or less than 30 minutes old
		// (HOME_TIME_LONG). An older timestamp is kept, which preserves a long absence.
		if (VivaApplication.lastLeaveTime == 0 || (System.currentTimeMillis()- VivaApplication.lastLeaveTime) < Constant.HOME_TIME_LONG){
			VivaApplication.lastLeaveTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * This marks the theme as changed, stores TabHome's current tab index, and relaunches TabHome
	 * by reusing this activity's intent with CLEAR_TOP and NEW_TASK, so activities above TabHome
	 * are cleared.
	 */
	public void restartSelf(int isFromMine)
	{
		VivaApplication.themeChanged = true;
		VivaApplication.tabIndex = TabHome.getTabIndex();
        Bundle savedState = new Bundle();
        onSaveInstanceState(savedState);
		Intent intent = getIntent();
		intent.setClass(VivaApplication.getAppContext(), TabHome.class);
		intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
	}
	
	public Bundle getSavedState()
	{
		return getIntent().getBundleExtra(KEY_SAVED_STATE);
	}
	
	/**
	 * 得到页面停留的时间差
	 * @return
	 */
	public long getPageTimeDuration()
	{
		// The duration is leave minus enter. For example, enter 1000 and leave 6000 gives 5000 ms.
		// If onStart has run again since the last onStop, leave is older than enter and the result
		// is clamped to 0.
		long duration = pageLeaveTimeMillis - pageEnterTimeMillis;
		if (duration < 0)
		{
			duration = 0;
		}
		return duration;
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		pageEnterTimeMillis = System.currentTimeMillis();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// The leave time must be stamped before pingBackLeaveRecord, which reads
		// getPageTimeDuration.
		pageLeaveTimeMillis = System.currentTimeMillis();
		
		pingBackLeaveRecord();
	}

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
    
    /**
     * 用于记录如过程中缓存的页面ID
     */
    public String pageID;
    /**
     * This sets pageID from the concrete subclass and sends event 00030001. Because pageID is a
     * field, a value set by an earlier call, or directly by a subclass, stays unless it is
     * overwritten. A video player screen with no earlier ID therefore sends nothing.
     */
    private void pingBackEnterRecord()
    {
    	if (this instanceof InterestPageFragmentActivity)
    	{
    		if (!VivaApplication.isFromSettingFragment)
    		{
    			pageID = "01107";
    		}
    	}
    	else if (this instanceof VPlayerActivity)
    	{
    		//视频播放页不设置页面ID
    	}
    	else if (this instanceof PictureActivity)
    	{
    		pageID = "01125";
    	}
    	else if (this instanceof UserLoginActivityNew)
    	{
    		pageID = "01101";
    	}
		else if (this instanceof DiscoverDetailActivity){
			pageID = "01150";
		}
		else if (this instanceof SubscriptionActivity){
			pageID = "01151";
		}
      
    	if (pageID != null){
			PingBackBean pbb = new PingBackBean(
					"00030001",
					"",
					pageID,
					"");
			PingBackUtil.JsonToString(pbb, this);
    	}
    }
    
    /**
     * 记录页面离开情况
     */
    private void pingBackLeaveRecord()
    {
    	// When the interest page was reached from settings, pageID is not reset here and the flag
    	// is cleared, so the next visit records normally.
    	if (this instanceof InterestPageFragmentActivity)
    	{
    		if (!VivaApplication.isFromSettingFragment) 
    		{
        		pageID = "01107";        		
    		}
     		else
     		{
     			VivaApplication.isFromSettingFragment = false;
     		}
    	}

      
    	if (pageID != null){
			PingBackBean pbb = new PingBackBean(
					"00030002",
					"",
					pageID,
					"");
			PingBackExtra pbe = new PingBackExtra();
			// The e28 extra carries the stay length in milliseconds as a decimal string, sent with
			// leave event 00030002.
			pbe.setMap("e28", getPageTimeDuration() + "");
			pbb.setJsonBeanExtra(pbe);
			PingBackUtil.JsonToString(pbb, this);
    	}
    }
}
