/*
 * Hosts a three-page community screen (square, friends and master pages) under a collapsing
 * profile header that shows the avatar, nickname, title, badges and an experience ring. Profile
 * data flows from the local user table and two JSON endpoints into the shared MeUserInfo object.
 * resetUserInfo redraws the header from that object, and network callbacks post the redraw back to
 * the main looper. List scrolling reported through onScroll slides the header up until a compact
 * top bar replaces it, and page switches keep both sets of tab indicators in step. Long-pressing
 * the header background lets a logged-in user change it: pick or shoot a photo, crop it, then
 * upload it as multipart, or choose a recommended theme.
 */
package viva.reader.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.adapter.MyFragmentPagerAdapter;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityMasterFragement;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.fragment.community.RecommendThemeFragement;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpRequest.OnHttpCallback;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.FileUtils;
import viva.reader.util.ImageDownloader;
import viva.reader.util.JsonDataParser;
import viva.reader.util.Log;
import viva.reader.util.MD5Util;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ScrollTabHolder;

public class CommunityActivity extends BaseFragmentActivity implements OnClickListener, OnPageChangeListener, OnLongClickListener,
	ScrollTabHolder{
	
	

	public static final String TAG = CommunityActivity.class.getName();
	private RelativeLayout mHeader;
	private Context mAppContext;
	
	/**
	 * Experience value taken before the latest refresh. It is static, so every instance shares it,
	 * and infoAnimation plays the ring animation only when the current experience differs from it.
	 */
	private static int mOldExp = 0;
	
	CircleProgressBar user_experience;
	CircleProgressBar user_inner_circle;
	ImageView  user_header;
	MasterTextView masterTextView;
	TextView user_name;
	ImageView setting;
	ImageView help;
	ImageView miter_upper;
	ImageView miter_middle;
	TextView collection;
	private int mHeaderHeight;
	private int mMinHeaderHeight;
	/**
	 * Lowest translationY the header may reach, which is the negative of the part that scrolls
	 * away. With a 600 px header and a 150 px minimum it is -450, leaving 150 px visible.
	 */
	private int mMinHeaderTranslation;
	
	TextView friends_num;
	ImageView square_img;
	ImageView friends_img;
	ImageView master_img;
	ImageView square_img_small;
	ImageView friends_img_small;
	ImageView master_img_small;
	ImageView friends;
	LinearLayout friends_l_small;
	TextView top_friends_tt;
	ImageView top_login_gift;
	
	TextView square_tt;
	TextView friends_tt;
	TextView master_tt;
	
	TextView top_square_tt;
	TextView top_master_tt;
	ImageView user_header_small;
	LinearLayout square_l_small;
	LinearLayout master_l_small;
	public static final int HOMEPAGE = 4;
	/**
	 * VGUANGCHUANG, VYOUQUAN and VDAREN are handed to the pager adapter in this order, giving page
	 * indices 0, 1 and 2.
	 */
	public static final int VGUANGCHUANG = 1;
	public static final int VYOUQUAN = 2;
	public static final int VDAREN = 3;
	public static final int VFRIENDS = 5;
	public static final int VFANS = 6;
	/**
	 * Request codes for startActivityForResult: gallery pick, camera capture and crop result.
	 * onActivityResult switches on them.
	 */
	private final int ME_CAPTURE_IMAGE = 2;
	private final int ME_IMAGE_CAMERA = 3;
	private final int ME_BACKGROUND = 6;
	/**
	 * Crop output size in pixels, square to match the 1:1 aspect requested in startBackgroundCrop.
	 */
	private final int CAPTURE_SIZE_WIDTH = 360;
	private final int CAPTURE_SIZE_HEIGHT = 360;
	private Dialog mPromptDialog;
	private Tencent mTencent;
	private ImageView headerBg;
	UserInfoModel userInfo;
	private MeUserInfo mMeInfo;
	private ImageDownloader imageDownloader;
	private RelativeLayout llVcommTopBar;
	/**
	 * When true, the next onResume does the full profile fetch and login display setup instead of
	 * only the fortune refresh. It is static and public, so other code can force that reload, and
	 * onResume clears it.
	 */
	public static boolean isGetInfo = true;
	
	/**
	 * Request code whose results are forwarded to the master page fragment.
	 */
	private final int COMMUNITYMASTER = 100;
	private ViewPager mViewPager;
	private CommunitySquareFragement communitySquareFragement;
	private CommunityFriendsFragement communityFriendsFragement;
	private CommunityMasterFragement mMasterFragement;
	/**
	 * Unread count for the friends tab, set by setNum and cleared when that page is selected.
	 */
	int mNum=0;
	/**
	 * Camera output path. The capture intent writes here, and the ME_IMAGE_CAMERA result crops
	 * this file.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),"jcwb/" + "camera_tmp.jpg");
	/**
	 * True while the header is collapsed and the compact top bar shows. It is passed to a newly
	 * selected page so the page can align its scroll.
	 */
	private boolean isTopBarShow = false;
	/**
	 * Uptime of the last top-bar icon tap, used to detect a double tap.
	 */
	private long preClickTime = 0;
	
	/**
	 * Wall-clock time each page last loaded, updated by the pages through the setters below. A
	 * page older than 30 minutes is scrolled up with toUp(false) on resume or selection.
	 */
	private long squareRefrenceTime = 0;
	private long friendsRefrenceTime = 0;
	private long masterRefrenceTime = 0;
	
	public static final String HEADER_RESTORE = "header_restore";
	public static final String ME_REFRESH_ALL = "me_refresh_all";
	public static final String ME_REFRESH_ACTION = "me_refresh_action";
	
	/**
	 * Created with the activity on the main thread, so Runnables posted to it from
	 * hideLoginWarnImag run on the UI thread.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
		};
	};

	/**
	 * Launches the system crop action on uri with a 1:1 aspect and the given output size.
	 * return-data is true, so the cropped Bitmap comes back in the data extra that the
	 * ME_BACKGROUND branch of onActivityResult reads.
	 */
	private void startBackgroundCrop(Uri uri, int width, int height){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri,"image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		intent.putExtra("circleCrop", false);//是否是圆形
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, ME_BACKGROUND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0,0);
		setContentView(R.layout.community_layout);
		
		mMeInfo = new MeUserInfo();
		// init must run before anything else, because it finds every view that later lifecycle
		// calls use.
		init();
		// All three pages start as freshly loaded, so the 30-minute staleness check in onResume
		// does not fire on the first resume.
		squareRefrenceTime = System.currentTimeMillis();
		friendsRefrenceTime = System.currentTimeMillis();
		masterRefrenceTime = System.currentTimeMillis();
		
		// Records which account this screen was built for. onResume compares the stored id against
		// the current login to spot an account switch.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		SharedPreferencesUtil.setCommunityId(this, userInfo.getId());
		isGetInfo = true;
	}

	private void init() {
		TabHome.show();
		findViewById(R.id.community_layout_attention_layout).setVisibility(View.GONE);
		imageDownloader = new ImageDownloader(CommunityActivity.this,FileUtil.instance().getImgDir());
		mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		llVcommTopBar = (RelativeLayout) findViewById(R.id.vcomm_top_bar_ll);
		mHeader = (RelativeLayout) findViewById(R.id.vcomm_header_rl);
		// The header height comes from app config after its layout params are applied, and the
		// collapse limit is derived from it.
		VivaApplication.config.setLayoutParams(mHeader);
		mHeaderHeight = VivaApplication.config.getListHeaderHeight();
		mMinHeaderTranslation = -mHeaderHeight + mMinHeaderHeight;
		headerBg = (ImageView)findViewById(R.id.vcomm_header_bg_iv);
		user_header_small = (ImageView)findViewById(R.id.me_amsll_icon);
		findViewById(R.id.vcomm_topbar_icon_rl).setOnClickListener(this);
		
		user_experience = (CircleProgressBar)findViewById(R.id.me_layout_new_header_experience);
		user_inner_circle = (CircleProgressBar)findViewById(R.id.me_layout_black_circle);
		user_inner_circle.setSignleColor(true, 0x333333);
		user_header = (ImageView)findViewById(R.id.me_layout_new_header_image_def);
		masterTextView = (MasterTextView)findViewById(R.id.me_layout_new_user_name_master);
		miter_upper = (ImageView)findViewById(R.id.me_layout_new_header_upper_miter);
		miter_middle = (ImageView)findViewById(R.id.me_layout_new_header_middle_milter);
		user_name = (TextView)findViewById(R.id.me_layout_new_user_name);
		user_name.setOnClickListener(this);
		friends_num = (TextView)findViewById(R.id.me_layout_new_user_name_friends_t);
		// mNum is still 0 at this point, so the friends badge starts hidden.
		if(mNum >0){
			friends_num.setVisibility(View.VISIBLE);
		}else{
			friends_num.setVisibility(View.GONE);
		}
		square_img = (ImageView)findViewById(R.id.me_layout_new_user_name_square_img);
		friends_img = (ImageView)findViewById(R.id.me_layout_new_user_name_friends_img);
		master_img = (ImageView)findViewById(R.id.me_layout_new_user_name_master_img);
		
		square_tt = (TextView)findViewById(R.id.me_layout_new_user_name_square_tt);
		friends_tt = (TextView)findViewById(R.id.me_layout_new_user_name_friends_tt);
		master_tt = (TextView)findViewById(R.id.me_layout_new_user_name_master_tt);
		square_tt.setText("V广场");
		friends_tt.setText("V友圈");
		master_tt.setText("V达人");
		
		top_square_tt = (TextView)findViewById(R.id.me_layout_new_user_name_square_tt_small);
		
		top_friends_tt = (TextView)findViewById(R.id.me_layout_new_user_name_friends_tt_small);
		top_master_tt = (TextView)findViewById(R.id.me_layout_new_user_name_master_tt_small);
		top_square_tt.setText("V广场");
		top_friends_tt.setText("V友圈");
		top_master_tt.setText("V达人");
		square_tt.setOnClickListener(this);
		friends_tt.setOnClickListener(this);
		master_tt.setOnClickListener(this);
		
		
		square_img_small = (ImageView)findViewById(R.id.me_layout_new_user_name_square_img_small);
		friends_img_small = (ImageView)findViewById(R.id.me_layout_new_user_name_friends_img_small);
		master_img_small = (ImageView)findViewById(R.id.me_layout_new_user_name_master_img_small);
		square_l_small = (LinearLayout)findViewById(R.id.me_layout_new_user_name_square_l_small);
		friends_l_small = (LinearLayout)findViewById(R.id.me_layout_new_user_name_friends_l_small);
		master_l_small = (LinearLayout)findViewById(R.id.me_layout_new_user_name_master_l_small);
		square_l_small.setOnClickListener(this);
		friends_l_small.setOnClickListener(this);
		master_l_small.setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.vcomm_content_vp);
		mViewPager.setOnPageChangeListener(this);
		// Keeps all three pages alive, so switching tabs does not recreate them.
		mViewPager.setOffscreenPageLimit(3);
		List<Integer> list = new ArrayList<Integer>();
		list.add(VGUANGCHUANG);
		list.add(VYOUQUAN);
		list.add(VDAREN);
		mMasterFragement = new CommunityMasterFragement();
		communitySquareFragement = new CommunitySquareFragement();
		communityFriendsFragement = new CommunityFriendsFragement();
		// The adapter receives the id list and the three fragments. The activity registers itself
		// as the ScrollTabHolder, so pages report their scrolling back to onScroll.
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),list,0,-1,mMasterFragement,communitySquareFragement,communityFriendsFragement);
		adapter.setTabHolderScrollingContent(this);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if(VivaApplication.config.isNightMode()){
			mViewPager.setBackgroundColor(Color.parseColor("#444444"));
		}
		user_header.setOnClickListener(this);
		mAppContext = VivaApplication.getAppContext();
	}
	
	/**
	 * Shows the friends badge: 150 displays as 99+, 7 as 7, and 0 or less hides it. The badge also
	 * stays hidden while the friends page (index 1) is current, since selecting that page clears
	 * the count.
	 */
	public void setNum(int i){
		mNum = i;
		if(mNum >99){
			friends_num.setText("99+");
		}else{
			friends_num.setText(mNum+"");
		}
		if(mNum >0){
			friends_num.setVisibility(View.VISIBLE);
		}else{
			friends_num.setVisibility(View.GONE);
		}
		if(mViewPager.getCurrentItem() == 1){
			friends_num.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Index 2 is the master page.
	 */
	public void toMaster(){
		mViewPager.setCurrentItem(2);
	}
	
	/**
	 * Pages call these setters after loading, so the 30-minute staleness check measures from their
	 * latest data.
	 */
	public void setSquareRefrenceTime(long tim){
	    squareRefrenceTime = tim;
	}
	
	public void setFriendsRefrenceTime(long tim){
		friendsRefrenceTime = tim;
	}
	
	public void setMasterRefrenceTime(long tim){
	    masterRefrenceTime = tim;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The activity runs inside a parent activity, so the soft input mode is set on the
		// parent's window.
		getParent().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Reloads the stored user and snapshots its experience, so that a later change can trigger
		// the ring animation.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
		mOldExp = mMeInfo.mExperence;
		// A different stored account id means the user switched accounts. The new id is stored,
		// listeners get the community_notify broadcast, and a full reload is forced below.
		if(userInfo.getId() != SharedPreferencesUtil.getCommunityId(this)){
			SharedPreferencesUtil.setCommunityId(this, userInfo.getId());
			Intent notifyIntent = new Intent();
			notifyIntent.setAction("community_notify");
			sendBroadcast(notifyIntent);
			isGetInfo = true;
		}
		// A full reload fetches the profile and sets up the login display. Otherwise only
		// experience and currency are refreshed.
		if(isGetInfo){
			isGetInfo = false;
			getUserInfo();
			initLoginMethod();
		}else{
			getExpGold();
		}
		// Picks the newest of the three page load times. Example: square 10:00, friends 10:20,
		// master 10:05 gives 10:20, so resuming at 10:50 or later (1,800,000 ms) refreshes the
		// current page.
		long refrenceTim;
		if(squareRefrenceTime>friendsRefrenceTime){
			if(squareRefrenceTime>masterRefrenceTime){
				refrenceTim = squareRefrenceTime;
			}else{
				refrenceTim = masterRefrenceTime;
			}
		}else{
			if(friendsRefrenceTime>masterRefrenceTime){
				refrenceTim = friendsRefrenceTime;
			}else{
				refrenceTim = masterRefrenceTime;
			}
		}
		if(( System.currentTimeMillis() - refrenceTim) >=1800000){
			switch (mViewPager.getCurrentItem()) {
			case 0:
				communitySquareFragement.toUp(false);
				break;
			case 1:
				communityFriendsFragement.toUp(false);
				break;
			case 2:
				mMasterFragement.toUp(false);
				break;

			default:
				break;
			}
		}
		// Redraws the header from local data right away. The network callbacks redraw it again
		// when they finish.
		resetUserInfo();
		TabHome.show();
	}
	
	/**
	 * When false, the next back key release is swallowed and the flag is re-armed, so
	 * setCanBack(false) blocks exactly one back press.
	 */
	Boolean mCanBack = true;
	public void setCanBack(Boolean can){
		mCanBack = can;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mCanBack){
				backPressLogic();
			}else{
				mCanBack = true;
			}
		}
		return true;
	}
	/**
	 * With the sliding layout open, back sends event 1002 to the me-refresh listener instead of
	 * navigating. Otherwise, an empty back stack starts the two-press exit unless an update
	 * fragment is present. A non-empty stack sets two preference flags and pops one fragment.
	 */
	private void backPressLogic() {
    	// 判断是否处于滑进状态
        if (TabHome.isShowingWithSlidingLayout()) {
        	InterfaceFactory.meReflushInterface.getEvent().reflushMe(1002);
        } else {
        	// 首页逻辑
        	FragmentManager fm = this.getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
            	if(fm.findFragmentByTag("update") == null){
            		TabHome.tabHomeInstance.exitBy2Click(CommunityActivity.this,"01107");
            	}
            } else {
            	SharedPreferencesUtil.setHasShowChangeTheme(this);
            	SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
            	// 其他fragment，返回上一页面
            	fm.popBackStack();
            }
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only successful results are handled. Cancelled picks, captures and crops fall through
		 // to super.
		 if(resultCode==Activity.RESULT_OK){
			 switch (requestCode) {
				case ME_BACKGROUND:
					if (data != null) {
						try {
						// The crop was started with return-data, so the image arrives as a Bitmap
						// extra. It is re-encoded as lossless PNG and uploaded, and any failure,
						// including a missing extra, is caught and printed.
						Bitmap image = (Bitmap) data.getParcelableExtra("data");
					    ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    	image.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] bytes = baos.toByteArray();
						uploadBgImage(bytes);
						} catch (Exception e) {
						e.printStackTrace();
						}
					}
					break;
				// A gallery pick returns a content uri in data. It goes on to the 360×360 crop,
				// whose result returns as ME_BACKGROUND.
				case ME_CAPTURE_IMAGE:
					if(data != null){
						uri = data.getData();
						startBackgroundCrop(data.getData(), CAPTURE_SIZE_WIDTH, CAPTURE_SIZE_HEIGHT);
					}
					break;
				case ME_IMAGE_CAMERA:
					// The camera wrote straight to tempFile through EXTRA_OUTPUT, so data is not
					// read and that file is cropped instead.
					Uri uri = Uri.fromFile(tempFile);
					startBackgroundCrop(uri, CAPTURE_SIZE_WIDTH, CAPTURE_SIZE_HEIGHT);
					break;
				case COMMUNITYMASTER:
					if(mMasterFragement != null ){
						mMasterFragement.onActivityResult(requestCode, resultCode, data);
					}
					break;
			 }
		 }
		 super.onActivityResult(requestCode, resultCode, data);
	}
	Uri uri=null;
	
	/**
	 * User types 3, 2, 4 and 5 each load their cached avatar and nickname through their own
	 * method, and type 3 may also fetch from the server. Every type, known or not, ends with the
	 * name view shown.
	 */
	private void initLoginMethod(){
		if (userInfo != null) {
			int type = userInfo.getUser_type();
			if(type == 3){
				showLoginState();
				getQQImage();
			}else if(type == 2){
				showLoginState();
				getSinaImage();
			}else if(type == 4){
				getPhoneImage();
				showLoginState();
			}else if(type == 5){
				getWXImage();
				showLoginState();
			}else{
				showLoginState();
			}
		}
	}
	
	private void getQQImageFromServer(){
		// Requires the valid session and open id that getQQImage set. The callback reads
		// figureurl_qq_2 and nickname when the response has figureurl; a missing key throws
		// JSONException, which is caught. If updating the local user row changes no rows, a new
		// row is written with type 3 and the current session id. Errors and cancels are ignored.
		if(mTencent.isSessionValid() && (mTencent.getOpenId()!=null)){
			IUiListener iRequestListener = new IUiListener() {
				@Override
				public void onComplete(Object arg) {
					JSONObject arg0;
					try {
						arg0 = (JSONObject) arg;
						if(arg0.has("figureurl")){
							String image =arg0.getString("figureurl_qq_2");
							String username =arg0.getString("nickname");
							int result = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(VivaApplication.getAppContext()), image, username);
							if(result == 0 ){
								UserInfoModel info = new UserInfoModel();
								info.setId(Login.getLoginId(VivaApplication.getAppContext()));
								info.setUser_image(image);
								info.setUser_name(username);
								info.setUser_type(3);
								Login userInfo = VivaApplication.getUser(VivaApplication.getAppContext());
								info.setSid(userInfo.getSid());
								DAOFactory.getUserDAO().addOrUpdateUser(info);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onError(UiError arg0) {
				}
	
				@Override
				public void onCancel() {
				}
			};
			UserInfo mInfo = new UserInfo(this,mTencent.getQQToken());
			mInfo.getUserInfo(iRequestListener); 
		}
	}
	
	private void getQQImage() {
		// Loads the stored open id, access token and expiry into the shared Tencent instance
		// before any SDK call. Cached image and name are shown directly. Only when either is null
		// does it ask the server, and that path stores data without updating the UI.
		if (userInfo.getUser_type() == 3) {
			mTencent = VivaApplication.config.getTencent();
			mTencent.setOpenId(userInfo.getShare_id());
			mTencent.setAccessToken(userInfo.getUser_assesstoken(), String.valueOf(userInfo.getUser_expires_in()));
			String image = userInfo.getUser_image();
			String username = userInfo.getUser_name();
			if(image != null && username != null){
				Bundle bundle = new Bundle();
				bundle.putBoolean("round", true);
				hideLoginWarnImag(image,bundle,username);
			}else{
				getQQImageFromServer();
			}
		}
	}

	private void getSinaImage() {
		// Shows the cached avatar and name. There is no server fallback here, so a null leaves the
		// header untouched.
		String image = userInfo.getUser_image();
		String nickname = userInfo.getUser_name();
		if(image != null && nickname != null){
			Bundle bundle = new Bundle();
			bundle.putBoolean("round", true);
			hideLoginWarnImag(image,bundle,nickname);
		}
	}
	private void getPhoneImage() {
		// Type 4 and type 5 users (getWXImage below) follow the same cached-data path as
		// getSinaImage, guarded by their own type check.
		if (userInfo.getUser_type() == 4) {
			String image = userInfo.getUser_image();
			String username = userInfo.getUser_name();
			if(image != null && username != null){
				Bundle bundle = new Bundle();
				bundle.putBoolean("round", true);
				hideLoginWarnImag(image,bundle,username);
			}
		}
	}
	
	private void getWXImage() {
		if (userInfo.getUser_type() == 5) {
			String image = userInfo.getUser_image();
			String username = userInfo.getUser_name();
			if(image != null && username != null){
				Bundle bundle = new Bundle();
				bundle.putBoolean("round", true);
				hideLoginWarnImag(image,bundle,username);
			}
		}
	}
	
	private void hideLoginState(){
			user_name.setVisibility(View.GONE);
	}
	
	private void showLoginState(){
		user_name.setVisibility(View.VISIBLE);
	}

	private void hideLoginWarnImag(final String image,final Bundle bundle,String name) {
		// Prefers the nickname column of the local user row over the name argument. If the query
		// fails or finds no row, the argument is used. The view update is posted to handler so it
		// runs on the main thread, and the avatar URL it loads comes from mMeInfo.
		Cursor cursor = null;
		String dbName = null;
		try {
			String userId = String.valueOf(Login.getLoginId(VivaApplication.getAppContext()));
			cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{userId}, null);
			if(cursor != null && cursor.moveToFirst()){
				dbName = cursor.getString(cursor.getColumnIndex("nickname"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		final String s  = dbName == null ? name : dbName;
		handler.post(new Runnable() {
			@Override
			public void run() {
				isLoggedIn(image,bundle,s);
			}

			public void isLoggedIn(String image,Bundle bundle,String nickname) {
				// A counter on shared config is raised from 0 to 1 the first time and left alone
				// afterwards.
				if(VivaApplication.config.count == 0){
					VivaApplication.config.count++;
				}
				loadHeadIcon(mMeInfo.mImgUrl, bundle);
				user_name.setText(nickname);
			}
		});
	}

private String getUrl() {
	// Builds the profile request from public parameters plus thirdname. thirdname is the
	// URL-encoded stored user name, or empty when there is none. If UTF-8 encoding fails, the URL
	// is returned without thirdname.
	StringBuilder urlBuilder = new StringBuilder();
	urlBuilder.append("http://203.0.113.10/x1-interface-v5/json/getuserinfo.json?");
	urlBuilder.append(HttpReq.buildPublicParams(this, null,false));
	if (userInfo != null && !TextUtils.isEmpty(userInfo.getUser_name())) {
		try {
			urlBuilder.append("&thirdname="
					+ URLEncoder.encode(userInfo.getUser_name(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return urlBuilder.toString();
		}
	} else {
		urlBuilder.append("&thirdname=");
	}
	return urlBuilder.toString();
}

public void getUserInfo() {
	// Sends a GET request. On HTTP 200 with a non-empty body, it snapshots experience into
	// mOldExp, parses into mMeInfo and posts resetUserInfo to the main looper, so the view work
	// runs on the UI thread whatever thread delivers the callback. Other status codes and empty
	// bodies are ignored.
	String url = getUrl();
	Log.d("info", "请求个人信息getUserInfo---url" + url);
	VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
	request.setOnHttpResponse(new OnHttpCallback() {
		@Override
		public void OnHttpCallback(VivaHttpResponse response) {
			int resCode = response.getResponseCode();
			if (resCode == 200) {
				byte[] content = response.getBytes();
				if (content != null && content.length > 0) {
					String personInfo = new String(content);
					Log.d("请求个人信息info", "getUserInfo_content" + personInfo);
					mOldExp = mMeInfo.mExperence;
					JsonDataParser.parsePersonInfo(personInfo, mMeInfo);
					Handler mHandler = new Handler(Looper.getMainLooper());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							resetUserInfo();
						}
					});

				}
			}
		}
	});
	VivaGeneralUtil.sendHttpRequest(mAppContext, request);
}

private void resetUserInfo(){
	// Redraws the header from mMeInfo. hideGift runs first and overwrites the image URL, nickname,
	// currency and experience with the local user row, so the stored row decides those fields, not
	// the last parse.
	hideGift();
	loadHeadIcon(mMeInfo.mImgUrl, null);
	if(!TextUtils.isEmpty(mMeInfo.mNickname)){
		user_name.setText(mMeInfo.mNickname);
	}
	
	// A badge shows only when its image URL is non-empty. INVISIBLE keeps its layout space, so the
	// header does not shift.
	if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
		miter_upper.setVisibility(View.VISIBLE);
		VivaGeneralUtil.downloadImageStet(mAppContext,
				miter_upper, mMeInfo.mUpper.mImageUrl, 0, false, 0,
				null);
	} else {
		miter_upper.setVisibility(View.INVISIBLE);
	}
	if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
		miter_middle.setVisibility(View.VISIBLE);
		VivaGeneralUtil.downloadImageStet(mAppContext,
				miter_middle, mMeInfo.mMiddle.mImageUrl, 0,
				false, 0, null);
	} else {
		miter_middle.setVisibility(View.INVISIBLE);
	}
	
	masterTextView.setVisibility(View.VISIBLE);
	// Logged-in users see their title with experience progress, or no title if it is empty. Others
	// see an app-specific default title with progress -1.
	if (isLogin()) {
		if (!TextUtils.isEmpty(mMeInfo.mTitle)) {
			masterTextView.setProgressNotUi(mMeInfo.mExperence);
			masterTextView.setText(mMeInfo.mTitle + "");
		} else {
			masterTextView.setVisibility(View.INVISIBLE);
		}
	} else {
		if (AppConfig.isViva()) {
			masterTextView.setText(R.string.commnuity_title);
		} else if (AppConfig.isJCWB()) {
			masterTextView.setText(R.string.lifetime_commnuity_title);
		}
		masterTextView.setProgressNotUi(-1);
	}
	
	// The top bar color follows the grade for the current experience. Logged-out users get a fixed
	// dark color.
	if(isLogin()){
		llVcommTopBar.setBackgroundColor(getResources().getColor(CommonUtils.getCurGrade(mMeInfo.mExperence)));
	}else{
		llVcommTopBar.setBackgroundColor(Color.parseColor("#222020"));
	}
	infoAnimation();
}

private void hideGift(){
	// Reads the user row for the current login id into mMeInfo. If the row is missing or the query
	// fails, those fields keep their previous values. The nickname falls back from the nickname
	// column to user_name, then a header-changed broadcast is sent and the name view is updated.
	Cursor cursor = null;
	String dbNick = null;
	String name = null;
	try {
		String userId = String.valueOf(Login
				.getLoginId(VivaApplication.getAppContext()));
		cursor = getContentResolver().query(VivaDBContract.USER_URI,
				null, "user_id =?", new String[] { userId }, null);
		if (cursor != null && cursor.moveToFirst()) {
			dbNick = cursor.getString(cursor.getColumnIndex("nickname"));
			mMeInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
			name = cursor.getString(cursor.getColumnIndex("user_name"));
			mMeInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
			mMeInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
		}
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (cursor != null) {
			cursor.close();
		}
	}
	mMeInfo.mNickname = (dbNick == null ? name : dbNick);
	VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
	setName(mMeInfo.mNickname);
}

private void setName(String name){
	// An empty name leaves the view as it was. Otherwise every whitespace character is stripped,
	// so "A B" shows as "AB".
	if (!TextUtils.isEmpty(name)) {
		user_name.setVisibility(View.VISIBLE);
		user_name.setText(name.replaceAll("\\s", ""));
	}
}

private void infoAnimation(){
	// User types below 2 pass true to setCircleProgress and all others pass false. The angle
	// animation runs only when experience differs from the mOldExp snapshot, for example 120
	// before a refresh and 150 after.
	int type = userInfo.getUser_type();
	if (type < 2) {
		user_experience.setCircleProgress(mMeInfo.mExperence, true);
	} else {
		user_experience.setCircleProgress(mMeInfo.mExperence, false);
	}
	if (mOldExp != mMeInfo.mExperence) {
		user_experience.startAngleAnimation(true);
	}
}

private boolean isLogin() {
	// Only types 2, 3, 4 and 5 count as logged in. A null user or any other type, such as 0 or 1,
	// is treated as logged out.
	if (userInfo != null) {
		int user_type = userInfo.getUser_type();
		if (user_type == 2 || user_type == 3 || user_type == 4
				|| user_type == 5) {
			return true;
		}
	}
	return false;
}

	@Override
	protected void onStop() {
		// 关闭任务提醒提示框
		CommonUtils.getCommonInstance().closeTaskPromptDialog();

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void finish() {
		// Always reports result code 200 to the caller.
		setResult(200);
		super.finish();
	}
	
	private void loginMethod() {
		// Does nothing when already logged in. Otherwise it opens the login screen, or shows a
		// toast when there is no network.
		if (!isLogin()) {
			if (NetworkUtil.isNetConnected(this)) {
				UserLoginActivityNew.invoke(this);
			} else {
				Toast.makeText(this, R.string.network_not_available,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The avatar or name opens the user's own page with the login id and the current mMeInfo.
		// Each tab tap first hides the keyboard of the square or friends page, and the indicator
		// update and page switch run 200 ms later.
		switch(v.getId()){
		case R.id.me_layout_new_header_image_def:
		case R.id.me_layout_new_user_name:
			Intent intent = new Intent(CommunityActivity.this, TaCommunityActivity.class);
			intent.putExtra("id", Login.getLoginId(VivaApplication.getAppContext()));
			intent.putExtra("user_info",mMeInfo);
			startActivity(intent);
			break;
		case R.id.me_layout_new_user_name_square_tt:
			switch (mViewPager.getCurrentItem()) {
			case 0:
				communitySquareFragement.HideInputManager();
				break;
			case 1:
				communityFriendsFragement.HideInputManager();
				break;
			default:
				break;
			}
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						square_img.setVisibility(View.VISIBLE);
						friends_img.setVisibility(View.INVISIBLE);
						master_img.setVisibility(View.INVISIBLE);
						mViewPager.setCurrentItem(0);
					}
				}, 200);
			break;
		case R.id.me_layout_new_user_name_friends_tt:
			switch (mViewPager.getCurrentItem()) {
			case 0:
				communitySquareFragement.HideInputManager();
				break;
			case 1:
				communityFriendsFragement.HideInputManager();
				break;
			default:
				break;
			}
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						square_img.setVisibility(View.INVISIBLE);
						friends_img.setVisibility(View.VISIBLE);
						master_img.setVisibility(View.INVISIBLE);
						// The friends tab also hides its unread badge.
						friends_num.setVisibility(View.INVISIBLE);
						mViewPager.setCurrentItem(1);
					}
				}, 200);
			
			break;
		case R.id.me_layout_new_user_name_master_tt:
			switch (mViewPager.getCurrentItem()) {
			case 0:
				communitySquareFragement.HideInputManager();
				break;
			case 1:
				communityFriendsFragement.HideInputManager();
				break;
			default:
				break;
			}
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						square_img.setVisibility(View.INVISIBLE);
						friends_img.setVisibility(View.INVISIBLE);
						master_img.setVisibility(View.VISIBLE);
						mViewPager.setCurrentItem(2);
					}
				}, 200);
			
			break;
		// The large tabs update only the header indicators and the small ones only the top-bar
		// indicators. onPageSelected then syncs both sets.
		case R.id.me_layout_new_user_name_square_l_small:
			switch (mViewPager.getCurrentItem()) {
			case 0:
				communitySquareFragement.HideInputManager();
				break;
			case 1:
				communityFriendsFragement.HideInputManager();
				break;
			default:
				break;
			}
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						square_img_small.setVisibility(View.VISIBLE);
						friends_img_small.setVisibility(View.INVISIBLE);
						master_img_small.setVisibility(View.INVISIBLE);
						mViewPager.setCurrentItem(0);
					}
				}, 200);
			
			break;
		case R.id.me_layout_new_user_name_friends_l_small:
			switch (mViewPager.getCurrentItem()) {
			case 0:
				communitySquareFragement.HideInputManager();
				break;
			case 1:
				communityFriendsFragement.HideInputManager();
				break;
			default:
				break;
			}
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						square_img_small.setVisibility(View.INVISIBLE);
						friends_img_small.setVisibility(View.VISIBLE);
						master_img_small.setVisibility(View.INVISIBLE);
						mViewPager.setCurrentItem(1);
					}
				}, 200);
			
			break;
		case R.id.me_layout_new_user_name_master_l_small:
			switch (mViewPager.getCurrentItem()) {
			case 0:
				communitySquareFragement.HideInputManager();
				break;
			case 1:
				communityFriendsFragement.HideInputManager();
				break;
			default:
				break;
			}
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						square_img_small.setVisibility(View.INVISIBLE);
						friends_img_small.setVisibility(View.INVISIBLE);
						master_img_small.setVisibility(View.VISIBLE);
						mViewPager.setCurrentItem(2);
					}
				}, 200);
			break;
		case R.id.vcomm_topbar_icon_rl:
			// a second tap within 300 ms scrolls the current page to the top
			if(SystemClock.uptimeMillis() - preClickTime < 300){
				switch (mViewPager.getCurrentItem()) {
				case 0:
					communitySquareFragement.toUp(true);
					break;
				case 1:
					communityFriendsFragement.toUp(true);
					break;
				case 2:
					mMasterFragement.toUp(true);
					break;
				default:
					break;
				}
			}
			// Stored on every tap, so three taps 200 ms apart give two scroll-ups.
			preClickTime = SystemClock.uptimeMillis();
			break;
			default:
				break;
		
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// The selected page is told how much header is still visible: its height plus the negative
		// translation, for example 600 + (-200) = 400. It also learns whether the top bar shows,
		// so its list can line up with the shared header.
		SparseArrayCompat<ScrollTabHolder> scrollTabHolders = ((MyFragmentPagerAdapter) mViewPager.getAdapter()).getScrollTabHolders();
		ScrollTabHolder currentHolder = scrollTabHolders.valueAt(arg0);
		if (currentHolder != null) {
			currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)), isTopBarShow);
		}
		// Each page refreshes itself when its own load time is 30 minutes old, and both indicator
		// sets are synced to the selection.
		switch (arg0) {
		case 0:
			if(System.currentTimeMillis() - squareRefrenceTime>=1800000){
				communitySquareFragement.toUp(false);
			}
			square_img.setVisibility(View.VISIBLE);
			friends_img.setVisibility(View.INVISIBLE);
			master_img.setVisibility(View.INVISIBLE);
			square_img_small.setVisibility(View.VISIBLE);
			friends_img_small.setVisibility(View.INVISIBLE);
			master_img_small.setVisibility(View.INVISIBLE);
			break;
		case 1:
			if(System.currentTimeMillis() - friendsRefrenceTime>=1800000){
				communityFriendsFragement.toUp(false);
			}
			square_img.setVisibility(View.INVISIBLE);
			friends_img.setVisibility(View.VISIBLE);
			master_img.setVisibility(View.INVISIBLE);
			friends_num.setVisibility(View.INVISIBLE);
			square_img_small.setVisibility(View.INVISIBLE);
			friends_img_small.setVisibility(View.VISIBLE);
			master_img_small.setVisibility(View.INVISIBLE);
			// Unread friends posts clear the count and refresh the page even if the page is not
			// stale.
			if(mNum >0){
				mNum = 0;
				communityFriendsFragement.toUp(false);
			}
			break;
		case 2:
			if(System.currentTimeMillis() - masterRefrenceTime>=1800000){
				mMasterFragement.toUp(false);
			}
			square_img.setVisibility(View.INVISIBLE);
			friends_img.setVisibility(View.INVISIBLE);
			master_img.setVisibility(View.VISIBLE);
			square_img_small.setVisibility(View.INVISIBLE);
			friends_img_small.setVisibility(View.INVISIBLE);
			master_img_small.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
	}

	@Override
	public boolean onLongClick(View v) {
		// Acts only while the top bar is hidden, that is, while the header is expanded. Returns
		// false, so the long click is never reported as consumed.
		switch (v.getId()) {
		case R.id.vcomm_header_bg_iv:
			if(llVcommTopBar.getVisibility()!=View.VISIBLE){
				// Logged-out users log a pingback event and are sent to login instead.
				if(isLogin()){
					changeBackground();
				}else{
					/**Pingback 011090003*/
					PingBackBean pbb=new PingBackBean("011090003","","01109","01101");
					PingBackUtil.JsonToString(pbb, this);
					loginMethod();
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 更改背景图片
	 */
	private void changeBackground() {
		// Builds the background chooser dialog, 10 px narrower than the configured width and
		// recolored in night mode. Each of its three options dismisses the dialog and nulls the
		// field before acting.
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.me_person_background_change_dialog);
		android.view.WindowManager.LayoutParams para = mPromptDialog
				.getWindow().getAttributes();
		para.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(para);
		if (VivaApplication.config.isNightMode()) {
			((LinearLayout) mPromptDialog.findViewById(R.id.me_person_info))
					.setBackgroundResource(R.drawable.me_round_corner_night);
			TextView view = (TextView) mPromptDialog
					.findViewById(R.id.me_person_info_title_background);
			view.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			view.setBackgroundColor(Color.parseColor("#444444"));
			
			view = (TextView) mPromptDialog
					.findViewById(R.id.me_person_change_image_device);
			view.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			view.setBackgroundResource(R.drawable.me_person_info_night);

			view = (TextView) mPromptDialog.findViewById(R.id.me_person_change_nickname_camare);
			view.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			view.setBackgroundResource(R.drawable.me_person_info_night);
			
			view = (TextView) mPromptDialog.findViewById(R.id.me_person_change_image_tuijian);
			view.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			view.setBackgroundResource(R.drawable.me_person_info_night);

		}
		mPromptDialog.findViewById(R.id.me_person_change_image_device).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPromptDialog != null){
							mPromptDialog.dismiss();
							mPromptDialog = null;
						}
						// Gallery pick. The uri returns under ME_CAPTURE_IMAGE and is then
						// cropped.
						Intent intent = new Intent(Intent.ACTION_PICK,null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, ME_CAPTURE_IMAGE);
					}
				});
		mPromptDialog.findViewById(R.id.me_person_change_nickname_camare).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPromptDialog != null){
							mPromptDialog.dismiss();
							mPromptDialog = null;
						}
						// Camera capture writes to tempFile. ME_IMAGE_CAMERA then crops that file.
						Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
						startActivityForResult(getImageByCamera, ME_IMAGE_CAMERA);
					}
				});
		mPromptDialog.findViewById(R.id.me_person_change_image_tuijian).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPromptDialog != null){
							mPromptDialog.dismiss();
							mPromptDialog = null;
						}
						// Recommended themes open as a fragment in community_framelayout, with the
						// current background URL passed as bg_url.
						RecommendThemeFragement recommendThemeFragement = new RecommendThemeFragement();
						Bundle bundle = new Bundle();
						bundle.putString("bg_url", mMeInfo.mBgUrl);
						recommendThemeFragement.setArguments(bundle);
	                    AppUtil.replaceFrament_NoAnimation(R.id.community_framelayout,CommunityActivity.this.getSupportFragmentManager(), recommendThemeFragement, true);
					}
				});
		mPromptDialog.show();
	}
	
	@Override
	public void adjustScroll(int scrollHeight, boolean isTopBarShow) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
			int pagePosition) {
		// Only the current page moves the header. With a 600 px header and a 150 px minimum (limit
		// -450), scrollY 100 gives -100 and scrollY 500 is clamped to -450. The top bar appears
		// once scrollY reaches 450 but hides only below 430, a 20 px band that stops the two views
		// from flipping back and forth near the limit.
		if (mViewPager.getCurrentItem() == pagePosition) {
			int scrollY = getScrollY(view);
			ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
			if (-scrollY <= mMinHeaderTranslation) {
				isTopBarShow = true;
				llVcommTopBar.setVisibility(View.VISIBLE);
				mHeader.setVisibility(View.INVISIBLE);
			} else if(-scrollY - 20 > mMinHeaderTranslation){
				isTopBarShow = false;
				llVcommTopBar.setVisibility(View.GONE);
				mHeader.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public int getScrollY(AbsListView view) {
		// Estimates the list's scroll offset from its first child, assuming rows of equal height.
		// Position 0 is the list header, so positions shift down by one, and from the second row
		// on a full mHeaderHeight is added. If the second child is as tall as the header, the
		// first child's height is added to its top. Example: position 3, top -10, 100 px rows
		// gives 10 + 200 + mHeaderHeight.
		View c = view.getChildAt(0);
		View c2 = view.getChildAt(1);
		// An empty list counts as not scrolled.
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = view.getFirstVisiblePosition() - 1;
		int top = c.getTop();
		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mHeaderHeight;
		}
		if (firstVisiblePosition < 0) {
			firstVisiblePosition = 0;
		}
		if (c2 != null && c2.getHeight() == mHeaderHeight) {
			top += c.getHeight();
		}
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}
	
	@Override
	public void hideHeader() {
		// Collapses the header to its limit and shows the top bar without changing isTopBarShow.
		ViewHelper.setTranslationY(mHeader, mMinHeaderTranslation);
		llVcommTopBar.setVisibility(View.VISIBLE);
	}
	
	private void loadHeadIcon(String meHeadIconUrl,Bundle bundle) {
		// Always reloads the background from mBgUrl, with a default drawable. Users of type above
		// 1 get the large and small avatar from mImgUrl, or the launcher icon when that URL is
		// empty. Everyone else gets the launcher icon.
		VivaGeneralUtil.downloadImageStet(mAppContext, headerBg, mMeInfo.mBgUrl, R.drawable.vcomm_default_bg, false, 0,
				bundle);
		if (userInfo != null && userInfo.getUser_type() > 1) {
			if (TextUtils.isEmpty(mMeInfo.mImgUrl)) {
				user_header.setImageResource(R.drawable.ic_launcher);
				user_header_small.setImageResource(R.drawable.ic_launcher);
			} else {
				VivaGeneralUtil.downloadImageStet(mAppContext, user_header,
						mMeInfo.mImgUrl, R.drawable.ic_launcher, true, 0, bundle);
				VivaGeneralUtil.downloadImageStet(mAppContext, user_header_small,
						mMeInfo.mImgUrl, 0, true, 0, bundle);
			}
		} else {
			user_header.setImageResource(R.drawable.ic_launcher);
			user_header_small.setImageResource(R.drawable.ic_launcher);
		}
	}
	
	public void uploadBgImage(final byte[] bytes) {
		// POSTs the cropped PNG as multipart with boundary *****, which must match the boundary in
		// getHeadOfBody. On code 0 with a URL, the URL becomes mBgUrl and is stored in the
		// password column of the local user row. The bytes are cached under jcwb/stet, named by
		// the MD5 of the URL, and the header reloads on the main thread. Non-200 replies, empty
		// bodies, nonzero codes and empty URLs toast an error; JSON errors are only printed.
		String url = HttpHelper.URL_CHANGE_BG + HttpReq.buildPublicParams(this, null, false);
		String BOUNDARY = "*****";
		VivaHttpRequest request = new VivaHttpRequest(url,
				VivaHttpRequest.POST);
		request.addHeader("ENCTYPE", "multipart/form-data");
		request.addHeader("Content-Type", "multipart/form-data;boundary="
				+ BOUNDARY);
		byte[] headOfBody = getHeadOfBody(bytes);
		request.setBody(headOfBody);
		
		request.setOnHttpResponse(new OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				int resCode = response.getResponseCode();
				if (resCode == 200) {
					byte[] content = response.getBytes();
					if (content != null && content.length > 0) {
						String msg = new String(content);
						try {
							JSONObject obj = new JSONObject(msg);
							String code = obj.getString("code");
							if("0".equals(code)){
								File mRoot = new File(Environment.getExternalStorageDirectory(),"jcwb");
								if(!mRoot.exists()){
									mRoot.mkdir();
								}
								File mDirImg = new File(mRoot, "stet");
								String filePath = mDirImg.getAbsolutePath();
								JSONObject data = obj.getJSONObject("data");
								String url = data.getString("url");
								
								if(TextUtils.isEmpty(url)){
									showTipMessage(R.string.me_net_image_error);
								}else{
									String fileName = MD5Util.getMD5(url);
									mMeInfo.mBgUrl = url;
									ContentValues values = new ContentValues();
									values.put("password", url);
									String userId = String.valueOf(Login
											.getLoginId(VivaApplication.getAppContext()));
									getContentResolver().update(VivaDBContract.USER_URI,
											values, "user_id =?", new String[] { userId });
									File f = new File(filePath, fileName);
									FileUtils.writeBytesToFile(f, bytes);
									Handler mHandler = new Handler(Looper.getMainLooper());
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											VivaGeneralUtil.downloadImageStet(mAppContext, headerBg, mMeInfo.mBgUrl,
													R.drawable.vcomm_default_bg, false, 0,
													null);
										}
									});
								}
							}else{
								showTipMessage(R.string.me_net_image_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						showTipMessage(R.string.me_net_image_error);
					}
				}else{
					showTipMessage(R.string.me_net_image_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
	
	public void uploadBgImageById(final String bgId,final String imageUrl) {
		// Chooses a preset background by id through the bid query parameter, with no request body.
		// A pingback carrying the id is logged before sending. On code 0, the given imageUrl
		// becomes mBgUrl, not anything from the response, and it is stored and shown like an
		// uploaded image.
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HttpHelper.URL_CHANGE_BG);
		urlBuilder.append(HttpReq.buildPublicParams(this, null, false));
		urlBuilder.append("&bid=").append(String.valueOf(bgId));
		String url = urlBuilder.toString();
		
		VivaHttpRequest request = new VivaHttpRequest(url,
				VivaHttpRequest.POST);
		/**Pingback 011660001*/
		PingBackBean pbb=new PingBackBean("011660001","","01166","01167");
		PingBackExtra pbe = new PingBackExtra();
		pbe.setMap("e82", bgId);
		pbb.setJsonBeanExtra(pbe);
		PingBackUtil.JsonToString(pbb, CommunityActivity.this);
		request.setOnHttpResponse(new OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				int resCode = response.getResponseCode();
				if (resCode == 200) {
					byte[] content = response.getBytes();
					if (content != null && content.length > 0) {
						String msg = new String(content);
						try {
							JSONObject obj = new JSONObject(msg);
							String code = obj.getString("code");
							if("0".equals(code)){
								mMeInfo.mBgUrl = imageUrl;
								ContentValues values = new ContentValues();
								values.put("password", imageUrl);
								String userId = String.valueOf(Login
										.getLoginId(VivaApplication.getAppContext()));
								getContentResolver().update(VivaDBContract.USER_URI,
										values, "user_id =?", new String[] { userId });
								Handler mHandler = new Handler(Looper.getMainLooper());
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										VivaGeneralUtil.downloadImageStet(mAppContext, headerBg, mMeInfo.mBgUrl,
												R.drawable.vcomm_default_bg, false, 0,
												null);
									}
								});
							}else{
								showTipMessage(R.string.me_net_image_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						showTipMessage(R.string.me_net_image_error);
					}
				}else{
					showTipMessage(R.string.me_net_image_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
	
	
	private byte[] getHeadOfBody(byte[] bytes){
		// Writes the multipart body: text parts platform, channelno, installversion and uid (the
		// login id), then the image as part ok with filename ok.png, then the closing boundary.
		// Lines end in CRLF. On an exception, the stack trace is printed and whatever was written
		// so far is returned.
		String newName = "ok.png";
		  final String lineEnd = "\r\n";
		  final String twoHyphens = "--";
		  final String BOUNDARY = "*****";
		  String charset = "UTF-8";
		  DataOutputStream dos = null;
		  ByteArrayOutputStream bf = new ByteArrayOutputStream();
		  try {
			  dos = new DataOutputStream(bf);
			  dos.writeBytes(twoHyphens+BOUNDARY+lineEnd);
			  dos.writeBytes("Content-Disposition: form-data; name=\"platform\"" + lineEnd);
			  dos.writeBytes("Content-Type: text/plain; charset=" + charset + lineEnd);
			  dos.writeBytes(lineEnd);
			  dos.writeBytes("android");
			  dos.writeBytes(lineEnd);
			  
			  dos.writeBytes(twoHyphens+BOUNDARY+lineEnd);
			  dos.writeBytes(twoHyphens+BOUNDARY+lineEnd);
			  dos.writeBytes("Content-Disposition: form-data; name=\"channelno\"" + lineEnd);
			  dos.writeBytes("Content-Type: text/plain; charset=" + charset + lineEnd);
			  dos.writeBytes(lineEnd);
			  dos.writeBytes("12dddd");
			  dos.writeBytes(lineEnd);
			  
			  dos.writeBytes(twoHyphens+BOUNDARY+lineEnd);
			  dos.writeBytes(twoHyphens+BOUNDARY+lineEnd);
			  dos.writeBytes("Content-Disposition: form-data; name=\"installversion\"" + lineEnd);
			  dos.writeBytes("Content-Type: text/plain; charset=" + charset + lineEnd);
			  dos.writeBytes(lineEnd);
			  dos.writeBytes("5.5");
			  dos.writeBytes(lineEnd);
			  
			  dos.writeBytes(twoHyphens+BOUNDARY+lineEnd);
			  dos.writeBytes(twoHyphens+BOUNDARY+lineEnd);
			  dos.writeBytes("Content-Disposition: form-data; name=\"uid\"" + lineEnd);
			  dos.writeBytes("Content-Type: text/plain; charset=" + charset + lineEnd);
			  dos.writeBytes(lineEnd);
			  dos.writeBytes(String.valueOf(Login.getLoginId(this)));
			  dos.writeBytes(lineEnd);
			  
			  /* Pictures */
			  dos.writeBytes(twoHyphens+BOUNDARY+lineEnd);
			  dos.writeBytes("Content-Disposition: form-data; name=ok;filename=" + newName + lineEnd);
			  dos.writeBytes(lineEnd);
			  dos.write(bytes);
			  dos.writeBytes(lineEnd);
			  dos.writeBytes(twoHyphens + BOUNDARY + twoHyphens + lineEnd); 

			  // 写完后，清空
			  dos.flush();
		  } catch (Exception e) {
			  e.printStackTrace();
		  } finally{
			  if(dos != null){
				  try {
					dos.close();
				}  catch (IOException e) {
					e.printStackTrace();
				}
			  }
		  }
		  return bf.toByteArray();
	  }
	
	public void showTipMessage(int id) {
		// Can be called from HTTP callbacks, because the toast is shown by tipHandler, which was
		// created with the activity on the main thread.
		String msg = this.getResources().getString(id);
		Message message = Message.obtain();
		message.obj = msg;
		tipHandler.sendMessage(message);
	}

	private Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tips = (String) msg.obj;
			Toast.makeText(CommunityActivity.this, tips, Toast.LENGTH_SHORT).show();
		};
	};
	
	public void getExpGold() {
		// Fetches currency, experience, level and sign-in state. On HTTP 200 and code 0, it
		// snapshots the old experience, writes currency, exp_scores and lvl to the local user row,
		// then posts resetUserInfo. The row must be written first, because resetUserInfo reloads
		// those fields from it. A missing field throws JSONException, which is caught and skips
		// the whole update.
		String url = "http://203.0.113.10/x1-interface-v5/json/userfortune.json?" + HttpReq.buildPublicParams(this, null, false);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				int resCode = response.getResponseCode();
				if (resCode == 200) {
					byte[] content = response.getBytes();
					String body = new String(content);
					if (!TextUtils.isEmpty(body)) {
						try {
							JSONObject all = new JSONObject(body);
							String code = all.getString("code");
							if ("0".equals(code)) {
								mOldExp = mMeInfo.mExperence;
								JSONObject data = all.getJSONObject("data");
								mMeInfo.mCurrency = data.getInt("currency");
								mMeInfo.mExperence = data.getInt("experience");
								mMeInfo.mLevel = data.getInt("lvl");
								mMeInfo.mSignin = data.getInt("signin");

								data.getInt("isLimited");

								/**
								 * update DB
								 */
								ContentValues values = new ContentValues();
								values.put("currency", mMeInfo.mCurrency);
								values.put("exp_scores", mMeInfo.mExperence);
								values.put("lvl", mMeInfo.mLevel);
								String userId = String.valueOf(Login
										.getLoginId(VivaApplication.getAppContext()));

								mAppContext.getContentResolver().update(VivaDBContract.USER_URI,
										values, "user_id =?",
										new String[] { userId });

								Handler mHandler = new Handler(Looper.getMainLooper());
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										resetUserInfo();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
	
	public void clickBgImageView(){
	
		// Public entry to the same flow as the long press on the header background: it acts only
		// while the header is expanded, and sends logged-out users to login.
		if (llVcommTopBar.getVisibility() != View.VISIBLE) {
			if (isLogin()) {
				changeBackground();
			} else {
				/**
				 * Pingback 011090003
				 */
				PingBackBean pbb = new PingBackBean("011090003", "", "01109",
						"01101");
				PingBackUtil.JsonToString(pbb, this);
				loginMethod();
			}
		}
	
	}
}
