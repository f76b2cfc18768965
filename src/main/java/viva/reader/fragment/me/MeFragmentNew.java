/*
 * Shows the signed-in user's profile screen: header image, nickname, currency, sign-in count, an
 * experience ring, two badge images and a grid of items from SourceData. Data takes two paths.
 * First, the local user row from the content provider is read into the shared MeUserInfo and
 * painted at once. Then getUserInfo or getExpGold fetch from the server, update MeUserInfo and the
 * database, and post resetUserInfo to the main looper, which re-reads the row and redraws. The
 * header and nickname dialogs run a pick, crop and multipart upload flow or a nickname request. A
 * receiver registered in onCreateView and removed in onDestroyView triggers grid or full
 * refreshes.
 */
package viva.reader.fragment.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.Config;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.MeActivityNew;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.SettingActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.activity.VPlayerActivity;
import viva.reader.adapter.MeLayoutNewAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.SourceData;
import viva.reader.fragment.me.data.SourceDataBean;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpRequest.OnHttpCallback;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtils;
import viva.reader.util.JsonDataParser;
import viva.reader.util.Log;
import viva.reader.util.MD5Util;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;

/**
 * The fragment is its own click listener, and onClick tells the header, name, sign-in, collection
 * and setting views apart by id.
 */
public class MeFragmentNew extends BaseFragment implements OnClickListener{
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
	 * gallery pick from the crop result, so the two values must stay different.
	 */
	private final int ME_CAPTURE_IMAGE = 2;
	private final int ME_IMAGE_CROP = 3;
	/**
	 * Side length in pixels for the square crop, sent as both outputX and outputY, so the crop
	 * returns a 150 by 150 bitmap in the "data" extra.
	 */
	private final int ME_CAPTURE_SIZE = 150;
	
	/**
	 * Night-mode colours, parsed with Color.parseColor when the profile and nickname dialogs are
	 * styled for night mode.
	 */
	private static final String nightTextColor="#f7f7f7";
	private static final String nightNicknameBG="#444444";
	private static final String nightBtnBG="#4e4e4e";
	
	private final int VIBRATE_DURATION = 500;
	
	/**
	 * In-memory profile shared by every refresh path: database reads, server parses and upload
	 * callbacks all write into it, and resetUserInfo and infoAnimation render from it.
	 */
	private MeUserInfo mMeInfo = null;
	
	TextView meSignName;
	
	TextView meSignNum;
	
	TextView meGoldNum;
	
	ImageView miter_upper;
	
	ImageView miter_middle;
	
	TextView user_name;
	
	// Use customized radial progress bar to display exp level
	CircleProgressBar user_experience;
	
	/**
	 * Second ring drawn behind the experience ring; init sets it to a single fixed colour.
	 */
	CircleProgressBar user_inner_circle;
	
	ImageView user_header;
	
	ImageView user_header_gift;
	
	ImageView user_header_gift_bg;
	
	ImageView user_login_warn;
	
	LinearLayout meAniGold;
	
	LinearLayout meAniExp;
	
	LinearLayout setting;
	
	RelativeLayout signLayout;
	
	ImageView top_login_gift;
	
	TextView collection;
	
	public  static String TAG = MeFragmentNew.class.getName();
	
	private Context mAppContext;
	
	MeLayoutNewAdapter adapter;
	
	SourceData data;
	
	private  Dialog mPromptDialog;
	
	private  Dialog mNameDialog;
	
	private EditText mNameEdit;
	
	View view;
	
	/**
	 * Broadcast action the RefreshReceiver listens for, together with the mine-item action added
	 * in onCreateView.
	 */
	public final static String ME_REFRESH_ACTION="me_refresh_action";
	
	/**
	 * Int extra read by RefreshReceiver; a value of 1 triggers a fresh getUserInfo request, and
	 * any other value or a missing extra does nothing beyond the adapter refresh.
	 */
	public final static String ME_REFRESH_ALL="me_refresh_all";
	
	private RefreshReceiver mReceiver = null;
	
	/**
	 * Experience value before the latest fetch; getUserInfo and getExpGold store the old value
	 * here before overwriting mMeInfo, and infoAnimation runs the ring animation only when the two
	 * differ. It is static, so it outlives a single fragment instance.
	 */
	private static int mOldExp =0;
	
	/**
	 * Host activity, cast in onCreateView; the network callbacks use it to show tip messages, so
	 * this fragment needs a MeActivityNew host.
	 */
	private MeActivityNew meActivity = null;
	
	/**
	 * Timer used only to clear isClicked 500 ms after a grid item click.
	 */
	Timer tExit = null;
	
	/**
	 * Guard set while a grid click is being handled, so taps inside the 500 ms window are dropped.
	 */
	boolean isClicked = false;
	
	GridView gridview;
	
	LinearLayout gvPLayout;
	
	/**
	 * One-shot flag. When onResume sees it true, it clears it, runs the full getUserInfo request
	 * and rebuilds the grid; otherwise it only refreshes currency and experience. init and the
	 * login clicks set it so that the next resume does the full reload.
	 */
	public static boolean isGetUserInfo=false;
	
	/**
	 * Local user row, reloaded from the DAO at several points; null means no stored user, and
	 * onResume then skips all profile work.
	 */
	UserInfoModel userInfo;
	
	private View layout;
	
	/**
	 * Static, so the limited-visitor tip in getExpGold is shown at most once while the class stays
	 * loaded.
	 */
	private static boolean isShowVisitorPrompt = true;
	
	int width;
	
	 /**
	 * 初始化：签到，阅豆，经验，勋章，用户,登录等信息
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		meActivity = (MeActivityNew) getActivity();
		tExit = new Timer();
		
		mPromptDialog = null;
		mNameDialog = null;
		
		mMeInfo = new  MeUserInfo();
		
		// One receiver covers both the refresh action and the mine-item broadcast; RefreshReceiver
		// tells them apart by action.
		IntentFilter filter = new IntentFilter(ME_REFRESH_ACTION);
		filter.addAction("viva.reader.mine_item_broadcast_final");
		mReceiver = new RefreshReceiver();
		// Registered on the activity here and removed in onDestroyView; the pair must stay
		// balanced or the activity keeps a receiver that points at a dead view.
		getActivity().registerReceiver(mReceiver, filter);	
		return init();
	}
	
	@Override
	public void onDestroyView() {
		if (mReceiver != null) {
			// Setting the field to null keeps a second onDestroyView call from unregistering
			// twice, which would throw IllegalArgumentException.
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * 初始化：签到，阅豆，经验，勋章，用户,登录等信息
	 * @return 
	 */
	private View init() {
		// Fresh SourceData supplies the grid items and also handles item clicks forwarded from the
		// handler.
		data = new SourceData();
		Log.d("info", "\twidth="+width
				+"\theight="+VivaApplication.config.getHeight()
				+"\t density="+VivaApplication.config.getDensity()
				+ "\tdensityDpi"+VivaApplication.config.getDensityDpi());
		// Resets the static push-source markers on both player and article activities each time
		// this view is built.
		VPlayerActivity.PUSH_SOURCE="-1";
		ArticleActivity.PUSH_SOURCE="-1";
		layout = LayoutInflater.from(getActivity())
				.inflate(R.layout.new_fragment_me, null);
		
		gridview = (GridView) layout.findViewById(R.id.me_layout_new_bottom_gv);
		// ColorDrawable(0) is fully transparent, so grid items show no selection highlight.
		gridview.setSelector(new ColorDrawable(0));
		// The adapter gets this fragment's handler and sends HIDE_MINE_RED_POINT and CLICK_ME_ITEM
		// messages back through it.
		adapter = new MeLayoutNewAdapter(getActivity(),data.getData(),VivaApplication.config.getWidth(),handler,VivaApplication.config.getDensity());
		gridview.setAdapter(adapter);	
		// Before the grid is laid out, getChildAt can return null; showAnim then uses child 0
		// instead.
		view=gridview.getChildAt(1);

		// user_login_warn and top_login_gift below are bound to the same view id, so both fields
		// refer to one image.
		user_login_warn = (ImageView) layout.findViewById(R.id.me_layout_new_no_login_img);
		
		// The default header image for the user
		user_header = (ImageView) layout.findViewById(R.id.me_layout_new_header_image_def);
		user_header_gift = (ImageView) layout.findViewById(R.id.me_layout_new_header_image);
		user_header_gift_bg = (ImageView) layout.findViewById(R.id.me_layout_new_header_image_bg);
		
		// User exp level display
		user_experience = (CircleProgressBar) layout.findViewById(R.id.me_layout_new_header_experience);
		// Global black circle display
		user_inner_circle = (CircleProgressBar) layout.findViewById(R.id.me_layout_black_circle);		
		final int globalOddsColor = 0x333333;
		user_inner_circle.setSignleColor(true, globalOddsColor);
		
		meAniGold = (LinearLayout) layout.findViewById(R.id.me_bottom_animation_gold);
		meAniExp = (LinearLayout) layout.findViewById(R.id.me_bottom_animation_experence);
		meSignNum = (TextView) layout.findViewById(R.id.me_layout_sign_num);
		meSignName = (TextView) layout.findViewById(R.id.me_layout_sign_name);
		
		
		signLayout = (RelativeLayout) layout.findViewById(R.id.me_layout_new_sign_in);
		signLayout.setOnClickListener(this);
		meGoldNum = (TextView) layout.findViewById(R.id.me_layout_new_gold_number);
		
		miter_upper = (ImageView) layout.findViewById(R.id.me_layout_new_header_upper_miter);
		miter_middle = (ImageView) layout.findViewById(R.id.me_layout_new_header_middle_milter);
		user_name = (TextView) layout.findViewById(R.id.me_layout_new_user_name);
		
		setting = (LinearLayout) layout.findViewById(R.id.me_layout_new_top_right_setting_layout_setting);
		collection = (TextView) layout.findViewById(R.id.me_layout_new_collection);
		top_login_gift = (ImageView) layout.findViewById(R.id.me_layout_new_no_login_img);
		gvPLayout=(LinearLayout) layout.findViewById(R.id.new_me_fragment_gv_p_layout);
		
		top_login_gift.setOnClickListener(this);
		user_header.setOnClickListener(this);
		collection.setOnClickListener(this);
		setting.setOnClickListener(this);
		user_name.setOnClickListener(this);
		
		// The application context is used for requests and the image loader, because it stays
		// valid after this fragment's activity goes away.
		mAppContext = VivaApplication.getAppContext();
		
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		// Paints the cached database values straight away, so the screen is filled before any
		// server reply arrives.
		getPersonInfoFromDb();

		// init calls onResume itself with the flag set, so the first build already runs the full
		// server fetch and grid rebuild; the framework calls onResume again later.
		isGetUserInfo=true;
		onResume();
		return layout;
	}
	
	/**
	 * 根据usertype设置登录 log in method
	 */
	private void initLoginMethod() {
		// Only types 2 to 5 load a stored image and name; any other type just shows the name view.
		// Types 3 and 5 call showLoginState first, and types 4 and 5 call it after the image step.
		if (userInfo != null) {
			int type = userInfo.getUser_type();
			if (type == 3) {
				//更新来自服务器qq用户信息，更新数据库
				showLoginState();
				// For type 3 this also prepares the Tencent session, then shows the cached image
				// and name or asks the SDK for them.
				getQQImage();
			} else if (type == 2) {
				showLoginState();
				getSinaImage();
			} else if(type==4){
				getPhoneImage();
				showLoginState();
			}else if(type==5){
				getWXImage();
				showLoginState();
			}else {
				showLoginState();
			}
		}
	}

	private void showLoginState(){
		user_name.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		
		// Rebuilds the grid when the root view exists but grid, adapter or data were never set.
		if (layout != null && (gridview == null || adapter == null || data == null)) {
			refreshGV();
		}
		
		VivaLog.d(TAG, "onResume()");
		// The user row is read again on each resume, so a login or logout made in another activity
		// shows up here.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		if (userInfo == null) {
			// super.onResume must still be called on the early exit, because the framework throws
			// if a fragment skips it.
			super.onResume();
			return;
		}
		CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
		Log.d("info", "name=="+userInfo.toString());
		VivaApplication.isFromMeFavorite=false;
		initLoginMethod();

		// A full reload is done on the first resume and after a login attempt; other resumes only
		// fetch currency and experience.
		if(isGetUserInfo){
			isGetUserInfo=false;
			getUserInfo();
			refreshGV();
		}else{
			getExpGold();
		}
		
		// Puts the warning image and gift views back into their resting state when there is no
		// gift to show, or when the user is a logged-in type.
		if (!userInfo.isHasGiftPacks() || isLogin()) {
			backNormalPos();
		}
		
		if (mMeInfo.mIsSigned) {
			meSignName.setText(R.string.me_sign_name_signed);
		} else {
			meSignName.setText(R.string.me_sign_name_no);
		}
		
		// Types above 1 pass false to the ring and types 0 and 1 pass true; the same split appears
		// in hideGift, infoAnimation and getPersonInfoFromDb.
		if (userInfo.getUser_type()>1) {
			user_experience.setCircleProgress(mMeInfo.mExperence, false);
		} else {
			user_experience.setCircleProgress(mMeInfo.mExperence, true);
		}	
		// resetUserInfo re-reads the database row through hideGift, so values cached there win
		// over what onResume set above.
		resetUserInfo();
		super.onResume();
	}
	
	public void refreshGV(){
		  data=new SourceData();
			gridview = (GridView) layout.findViewById(R.id.me_layout_new_bottom_gv);
			gridview.setSelector(new ColorDrawable(0));
			// When the fragment is detached and getActivity returns null, the static
			// BaseFragmentActivity.my is used as the adapter context.
			adapter = new MeLayoutNewAdapter(getActivity()==null?BaseFragmentActivity.my:getActivity(),data.getData(),VivaApplication.config.getWidth(),handler,VivaApplication.config.getDensity());
			gridview.setAdapter(adapter);
	}
	
	/**
	 * 根据id处理相关事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_layout_new_header_image:
		case R.id.me_layout_new_no_login_img:
		case R.id.me_layout_new_header_image_def:
		case R.id.me_layout_new_user_name:
			// Any of the four header views opens the change dialog for a logged-in type and starts
			// login otherwise.
			if (isLogin()) {
				changeImageAndNickname();
			} else {
				// The flag is set before leaving, so returning from the login screen triggers a
				// full profile reload in onResume.
				isGetUserInfo=true;
				PingBackBean pbb = new PingBackBean("011090003","", "01109", "01101");
				PingBackUtil.JsonToString(pbb, getActivity());
				loginMethod();
			}
			break;
			
		case R.id.me_layout_new_collection:
			MeHandleFragmentActivity.invoke(getActivity(),1);
			break;
			
		case R.id.me_layout_new_sign_in:
			// Sign-in needs the network: without it only a toast is shown and nothing else runs.
			if (!NetworkUtil.isNetConnected(getActivity())) {
				Toast.makeText(getActivity(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
				return;
			} 
			if (!isLogin()) {
				isGetUserInfo=true;
				PingBackBean pbb = new PingBackBean("011090003","", "01109", "01101");
				PingBackUtil.JsonToString(pbb, getActivity());
				loginMethod();
			} else {
				MeHandleFragmentActivity.invoke(getActivity(),2);
			}
			break;
			
		case R.id.me_layout_new_top_right_setting_layout_setting:
			// config.count is set to 1 and a ping-back is sent before the settings screen opens.
			VivaApplication.config.count=1;
			PingBackBean bean=new PingBackBean("011090002","","01109","01110");
			PingBackUtil.JsonToString(bean, getActivity());		
			SettingActivity.invoke(getActivity());
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 is checked before RESULT_OK and for any request code; it swaps in a
		// ContributeFragment in place of the current content.
		if(resultCode==20){
			ContributeFragment contributeFragment = ContributeFragment.newInstance();
			AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(), contributeFragment, true);
		}else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ME_CAPTURE_IMAGE:
				if (data != null) {
					// The picked image's URI goes straight into the crop step, which reports back
					// under ME_IMAGE_CROP.
					startImageCrop(data.getData(),ME_CAPTURE_SIZE);
				}
				break;
			case ME_IMAGE_CROP:
				ByteArrayOutputStream baos = null;
				try {
					
					if (data != null) {
						// The crop returns a bitmap in the "data" extra; if it is missing, bmp is
						// null and the NullPointerException is caught below, so nothing is
						// uploaded.
						Bitmap bmp = data.getParcelableExtra("data");
						baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument of 100 has no effect on the
						// encoded bytes.
						bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] bytes = baos.toByteArray();
						
						uploadImage(bytes);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}  finally {
					if (baos != null) {
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 微信登录完成后需重新获取身份信息
	 */
	private void getWXImage() {
		// For type 5, the name and image stored at login are shown through the gift or name path;
		// nothing is shown if either one is null.
		if (userInfo.getUser_type()==5) {
			String image=userInfo.getUser_image();
			String username=userInfo.getUser_name();
			if (image!=null&&username!=null) {
				Bundle bundle = new Bundle();
		        bundle.putBoolean("round",true);
				hideLoginWarnImag(image, bundle, username);
			}	
		}
	}

	/**
	 * 手机号登录完成后需重新获取身份信息
	 */
	private void getPhoneImage() {
		if (userInfo.getUser_type()==4) {
			String image=userInfo.getUser_image();
			String username=userInfo.getUser_name();
			if (image!=null&&username!=null) {
				Bundle bundle = new Bundle();
		        bundle.putBoolean("round",true);
				hideLoginWarnImag(image, bundle, username);
			}	
		}
	}
	
	/**
	 * 更新数据库中qq用户的账号信息
	 */
	private void getQQImage() {
		if (userInfo.getUser_type()==3) {
			// The shared Tencent instance gets the stored open id, access token and expiry (as a
			// string) before any SDK call, since getQQImageFromServer checks that session.
			mTencent = VivaApplication.config.getTencent();
			mTencent.setOpenId(userInfo.getShare_id());
			mTencent.setAccessToken(userInfo.getUser_assesstoken(), String.valueOf(userInfo.getUser_expires_in()));
			String image=userInfo.getUser_image();
			String username=userInfo.getUser_name();
			if (image!=null&&username!=null) {
				Bundle bundle = new Bundle();
		        bundle.putBoolean("round",true);
				hideLoginWarnImag(image, bundle, username);
			}else {
				// With no cached image or name, the SDK is asked for them; the reply only updates
				// the database row.
				getQQImageFromServer();
			}
		}
	}


	/**
	 * 微博登录完成后需重新获取身份信息
	 */
	private void getSinaImage() {
		// Unlike the other per-type methods there is no type check here; initLoginMethod calls it
		// only for type 2.
		String image=userInfo.getUser_image();
		String nickname=userInfo.getUser_name();
		if (image!=null&&nickname!=null) {
			Bundle bundle = new Bundle();
	        bundle.putBoolean("round",true);
			hideLoginWarnImag(image, bundle, nickname);
		}
	}
	
	/**
	 * 登录
	 */
	private void loginMethod() {
		// Opens the login activity only for types not logged in, and only when the network is up;
		// otherwise a toast is shown.
		if (!isLogin()) {
			if (NetworkUtil.isNetConnected(getActivity())) {
				UserLoginActivityNew.invoke(getActivity());
			} else {
				Toast.makeText(getActivity(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
		}
	} 
	
	/**
	 * 是否登录
	 * @return
	 */
   private boolean isLogin() {
	   // Logged-in types are exactly 2, 3, 4 and 5; a null user row, type 0, 1 or any other value
	   // counts as not logged in.
	   boolean status=false;
	   if (userInfo!=null) {
		   int user_type=userInfo.getUser_type();
		   if (user_type==2 || user_type==3 || user_type==4 || user_type==5) {
		       status = true;
		   }
	   }
       return status;
   }
	
	/**
	 * Data processing during handler me_layout_item_view
	 * 
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Config.HIDE_MINE_RED_POINT:
				if (gridview!=null &&adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case  Config.CLICK_ME_ITEM:
				// Debounce: the first click sets isClicked and a timer clears it 500 ms later. A
				// second tap 200 ms after the first is ignored, while one at 600 ms is handled.
				// The flag is written from the timer thread and read here.
				if (!isClicked) {
                    isClicked = true;
                    tExit.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 500);
					SourceDataBean bean = (SourceDataBean) msg.obj;
					data.ItemClickedRep(handler,getActivity(), bean,getFragmentManager());
				}
				break;
			}
		};
	};

	/*
	 * 读取昵称，有礼包时播放礼包动画，否则显示昵称
	 * @param image
	 * @param bundle
	 * @param nickname
	*/
	private void hideLoginWarnImag(String image, Bundle bundle, String nickname) {
		// The stored nickname from the content provider wins over the name passed in; if the row
		// or its nickname is missing, the caller's name is used.
		String homeDbName = null;
		Cursor cursor = null;
		
		try {
			String homeDbItemId = new StringBuilder().append(Login.getLoginId(VivaApplication.getAppContext())).toString();
			cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{homeDbItemId}, null);
			if (cursor != null && cursor.moveToFirst()) {
				homeDbName = cursor.getString(cursor.getColumnIndex("nickname"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (homeDbName == null) {
			homeDbName = nickname;
		}
		final String nameForUser=homeDbName;
		// The view work is posted to the handler, so it runs on that handler's thread after the
		// current message finishes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The gift flag is cleared in memory and set to "0" in the database before the
				// animation starts, so the gift sequence plays once per gift; later calls go to
				// the plain name branch.
				if (userInfo.isHasGiftPacks()) {
					userInfo.setHasGiftPacks(false);
					String userId = new StringBuilder().append(Login.getLoginId(VivaApplication.getAppContext())).toString();
					ContentValues values = new ContentValues();
					values.put("is_receive_gift", "0");

					VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{ userId });
					user_header_gift.setVisibility(View.VISIBLE);
					user_header_gift_bg.setVisibility(View.VISIBLE);
					user_header_gift.bringToFront();
					vibrateGift(image, bundle, nameForUser);
				} else {
					backNormalPos();
					setName(nameForUser);
				}
			}
		});
	}
	
	/**
	 * try to vibrate the gift
	 * @param image
	 * @param bundle
	 * @param nickname
	 */
	private void vibrateGift(final String image, final Bundle bundle, final String nickname){
		// First step of a chained animation, each link started from the previous one's
		// onAnimationEnd: a 500 ms squeeze to 0.9 by 1.1, a 500 ms squeeze to 0.8 by 1.1, then
		// showAnimFirst and showAnim. Pivots use the gift view's current size, so a view that is
		// not yet measured pivots at 0,0.
		user_header_gift.setVisibility(View.VISIBLE);
		ScaleAnimation one = new ScaleAnimation(1f , 0.9f, 1f, 1.1f, user_header_gift.getWidth()/2, user_header_gift.getHeight()/2);
		one.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ScaleAnimation two = new ScaleAnimation(1f, 0.8f, 1f, 1.1f, user_header_gift.getWidth()/2, user_header_gift.getHeight()/2);
				two.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						AnimationSet animationSE=new AnimationSet(true);
						animationSE.addAnimation(new ScaleAnimation(1f, 2f, 1f, 2f, user_header_gift.getWidth()/2, user_header_gift.getHeight()/2));
						showAnimFirst(animationSE, image, bundle, nickname);
					}
				});
				two.setDuration(500);
				two.setFillAfter(false);
				user_header_gift.startAnimation(two);
			}
		});
		one.setDuration(500);
		one.setFillAfter(false);
		user_header_gift.startAnimation(one);
	}
	
	/*
	 * 隐藏 获取网络头像等逻辑
	 */
	private void hideGift() {
		// Reloads nickname, image URL, currency, experience and sign-in days from the database
		// into mMeInfo and redraws them; the nickname falls back to user_name. A non-numeric
		// sig_days value throws inside the try, so the fields after it keep their old values.
		Cursor cursor = null;
		String homeDbName = null;
		String username = null;
		try {
			String homeDbItemId = new StringBuilder().append(Login.getLoginId(VivaApplication.getAppContext())).toString();
	        cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{homeDbItemId}, null);
	        if (cursor != null && cursor.moveToFirst()) {
	        	homeDbName = cursor.getString(cursor.getColumnIndex("nickname"));
	        	mMeInfo.mImgUrl= cursor.getString(cursor.getColumnIndex("user_image"));
	        	username =cursor.getString(cursor.getColumnIndex("user_name"));
	        	
	        	mMeInfo.mCurrency=cursor.getInt(cursor.getColumnIndex("currency"));
	        	mMeInfo.mExperence=cursor.getInt(cursor.getColumnIndex("exp_scores"));
	        	String sigDays=cursor.getString(cursor.getColumnIndex("sig_days"));
				if (sigDays!=null) {
					mMeInfo.mSignin=Integer.parseInt(sigDays);
				} else {
					mMeInfo.mSignin=0;
				}	
	        }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		
		if (homeDbName == null) {
			homeDbName = username;	
		}
		mMeInfo.mNickname=homeDbName;
		// The header is loaded and the header-changed broadcast is sent on every call, including
		// each resetUserInfo run.
		loadHeadIcon(mMeInfo.mImgUrl, null);
		VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
		setName(homeDbName);
		meGoldNum.setText(mMeInfo.mCurrency+"");
		meSignNum.setText(mMeInfo.mSignin+"");
		
		if (userInfo.getUser_type()>1) {
			user_experience.setCircleProgress(mMeInfo.mExperence, false);
		} else {
			user_experience.setCircleProgress(mMeInfo.mExperence, true);
		}
		
	}
	
	/*
	 * 获取网络头像等逻辑
	 */
	private void loadHeadIcon(String dbUrl, Bundle bundle) {
		// Null users and types 0 and 1 always get the launcher icon. Otherwise mMeInfo.mImgUrl is
		// tried before dbUrl, so a passed URL is used only when the in-memory one is empty; with
		// both empty the launcher icon is shown.
		if (userInfo==null || userInfo.getUser_type()<=1) {
			user_header.setImageResource(R.drawable.ic_launcher);
			return;
		}
		if (TextUtils.isEmpty(mMeInfo.mImgUrl) && TextUtils.isEmpty(dbUrl)) {
			user_header.setImageResource(R.drawable.ic_launcher);
		} else if (!TextUtils.isEmpty(mMeInfo.mImgUrl)) {
			VivaGeneralUtil.downloadImageStet(mAppContext, user_header, mMeInfo.mImgUrl, R.drawable.ic_launcher, true, 0, bundle);
		} else if (!TextUtils.isEmpty(dbUrl)) {
			VivaGeneralUtil.downloadImageStet(mAppContext, user_header, dbUrl, R.drawable.ic_launcher, true, 0, bundle);
		}
	}
	
	private void setName(String name) {
		// Empty or null names leave the label untouched. Otherwise all whitespace is removed
		// before display, so "a b c" shows as "abc".
		if (!TextUtils.isEmpty(name)) {
			user_name.setVisibility(View.VISIBLE);
			user_name.setText(name.replaceAll("\\s", ""));
		}
	}
	
	/*
	 * 恢复现场
	 */
	private void backNormalPos() {
		// The warning image's height is picked from the window height, then the image is hidden
		// and both gift views are removed. For example, a window height of 1800 gets 0.4 times the
		// dimension. When the grid-height integer resource is 5, densities below 2.7 get 1.8 times
		// it and a 15sp name; everything else uses the plain dimension.
		int where= VivaApplication.getAppContext().getResources().getInteger(R.integer.grid_view_height);
		int window_height=VivaApplication.config.getHeight();
		// New params start from the view's current measured size; only the height is changed
		// below.
		RelativeLayout.LayoutParams lp_warn = new RelativeLayout.LayoutParams(user_login_warn.getWidth(), user_login_warn.getHeight());
		if (window_height<1920 && window_height>1700) {
			lp_warn.height=(int) (VivaApplication.getAppContext().getResources().getDimension(R.dimen.new_me_warn_height)*0.4);
		} else if(where==5) {
			if (VivaApplication.config.getDensity()<2.7) {
				user_name.setTextSize(15);
				lp_warn.height=(int) (VivaApplication.getAppContext().getResources().getDimension(R.dimen.new_me_warn_height)*1.8);
			} else {
				lp_warn.height=(int) VivaApplication.getAppContext().getResources().getDimension(R.dimen.new_me_warn_height);
			}	
		} else {
			lp_warn.height=(int) VivaApplication.getAppContext().getResources().getDimension(R.dimen.new_me_warn_height);
		}
		user_login_warn.setLayoutParams(lp_warn);
		user_login_warn.setVisibility(View.INVISIBLE);
		user_header_gift.setVisibility(View.GONE);
		user_header_gift_bg.setVisibility(View.GONE);
	}
	
	public void showAnim(final AnimationSet animation, final String image,final Bundle bundle,final String nickname) {
		if (view==null) {
			view=gridview.getChildAt(0);
		}
		// The Y offset moves the gift's centre down to the middle of the first grid row. For
		// example, if the gift top is 100 and its height 80, filefrom is 140; a grid parent top of
		// 900 and a child height of 200 give fileH 100, so fileto = 900 + 100 - 140 = 860 pixels.
		int filefrom=user_header_gift.getTop()+user_header_gift.getHeight()/2;
		int fileH=view.getHeight()/2;
		int fileto=gvPLayout.getTop() + fileH - filefrom;
		// Type 0 is Animation.ABSOLUTE, so every value here is in pixels and only the Y end point
		// is non-zero.
		TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, fileto);
		translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end of the flight the gift is hidden and the real header image and name
				// take its place.
				backNormalPos();	
			    loadHeadIcon(image, bundle);
			    setName(nickname);
			}
		});
		animation.addAnimation(translateAnimation);
		animation.setDuration(800);
		animation.setFillAfter(false);
		user_header_gift.startAnimation(animation);
	}
	
	public void showAnimFirst(AnimationSet animation, final String image,final Bundle bundle,final String nickname) {
		// A zero-distance translate is added only so that its end callback can start the next
		// phase. The set's own scale grows the gift to twice its size over 800 ms, then showAnim
		// scales it back from 2 to 1 while it moves.
		TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, 0, 0, 0, 0, 0,0);
		translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AnimationSet animationSE=new AnimationSet(true);
				animationSE.addAnimation(new ScaleAnimation(2f, 1f, 2f, 1f, user_header_gift.getWidth()/2, user_header_gift.getHeight()/2));
				showAnim(animationSE, image, bundle, nickname);
			}
		});
		animation.addAnimation(translateAnimation);
		animation.setDuration(800);
		animation.setFillAfter(false);
		user_header_gift.startAnimation(animation);
	}
	
	/**
	* 调用 更改头像、昵称 
	 */
	private void changeImageAndNickname(){
		// The dialog is made 10 pixels narrower than the configured screen width; in night mode
		// its card and both option rows are restyled.
		mPromptDialog= new Dialog(getActivity(),R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.me_person_change_dialog);
		WindowManager.LayoutParams para = mPromptDialog.getWindow().getAttributes();
		para.width=VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(para);
		
		if(VivaApplication.config.isNightMode()){
			
			((LinearLayout)mPromptDialog.findViewById(R.id.me_person_info)).setBackgroundResource
			(R.drawable.me_round_corner_night);
			
			TextView tvTitle=(TextView)mPromptDialog.findViewById(R.id.me_person_info_title);
			tvTitle.setTextColor(getActivity().getResources().getColor(R.color.color_f3f3f3));
			tvTitle.setBackgroundColor(Color.parseColor(nightNicknameBG));
			
			TextView tvChangeImage=(TextView)mPromptDialog.findViewById(R.id.me_person_change_image);
			tvChangeImage.setTextColor(getActivity().getResources().getColor(R.color.color_f3f3f3));
			tvChangeImage.setBackgroundResource(R.drawable.me_person_info_night);
			
			TextView tvChangeNickname=(TextView)mPromptDialog.findViewById(R.id.me_person_change_nickname);
			tvChangeNickname.setTextColor(getActivity().getResources().getColor(R.color.color_f3f3f3));
			tvChangeNickname.setBackgroundResource(R.drawable.me_person_info_night);
		}
		//更换头像
		mPromptDialog.findViewById(R.id.me_person_change_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The prompt dialog is dismissed and its field cleared before the gallery opens,
				// so a repeated tap later builds a new dialog.
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				getImage();
			}
		});
		//更改昵称
		mPromptDialog.findViewById(R.id.me_person_change_nickname).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The prompt is dismissed 100 ms after the nickname dialog is built and shown, not
				// at once.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mPromptDialog != null) {
							mPromptDialog.dismiss();
							mPromptDialog = null;
						}
					}
				}, 100);
				mNameDialog = new Dialog(getActivity(), R.style.person_info_dialog);
				mNameDialog.setContentView(R.layout.me_person_modify_name);
				mNameEdit = (EditText) mNameDialog.findViewById(R.id.me_nickname_ed);
				// The edit box starts with the name as displayed, which setName has already
				// stripped of whitespace, and the whole text is selected so typing replaces it.
				final String nickname = user_name.getText().toString();
				mNameEdit.requestFocus();
				mNameEdit.setText(nickname);
				mNameEdit.setSelection(nickname.length());
				mNameEdit.selectAll();
				mNameEdit.addTextChangedListener(new TextWatcher() {
					// inner keeps the start of the last change; afterTextChanged deletes a space
					// found there, or a space at the end when the change reached the last
					// character. Typing a space inside "ab" gives "a b" with inner 1, and it is
					// removed. Pasting "x y" into an empty box leaves inner 0 on 'x', so that
					// space stays.
					private int inner = 0;

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						inner = start;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() > 0) {
							if ( inner < s.length() - 1 ) {
								char lastLetter = s.charAt(inner);
								if ( lastLetter == ' ') {
									s.delete( inner, inner + 1 );
								} 
							} else {
								int pos = s.length() - 1;
								char lastLetter = s.charAt(pos);
								if ( lastLetter == ' ') {
									s.delete( pos, pos + 1 );
								}
							}
						}
					}
				});
				ImageView mInputCancel = (ImageView) mNameDialog.findViewById(R.id.me_nickname_input_cancel);
				mInputCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mNameEdit.setText("");
					}

				});
				if(VivaApplication.config.isNightMode()){
					
					mNameDialog.findViewById(R.id.me_person_nickname).setBackgroundResource(R.drawable.me_round_corner_night);
					
					TextView tvTitle=(TextView)mNameDialog.findViewById(R.id.me_person_name_title);
					tvTitle.setTextColor(Color.parseColor(nightTextColor));
					
					mNameEdit.setTextColor(Color.parseColor(nightTextColor));
					mNameEdit.setBackgroundColor(Color.parseColor(nightNicknameBG));
					
					TextView tvCancel=(TextView)mNameDialog.findViewById(R.id.me_nickname_cancel);
					tvCancel.setBackgroundColor(Color.parseColor(nightBtnBG));
					
					TextView tvSave=(TextView)mNameDialog.findViewById(R.id.me_nickname_save);
					tvSave.setBackgroundColor(Color.parseColor(nightBtnBG));
					
					mInputCancel.setImageResource(R.drawable.me_input_cancel_night);
				}
				WindowManager.LayoutParams para = mNameDialog.getWindow().getAttributes();
				para.width=VivaApplication.config.getWidth() - 10;
				mNameDialog.getWindow().setAttributes(para);

				mNameDialog.findViewById(R.id.me_nickname_cancel).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mNameDialog != null) {
							mNameDialog.dismiss();
							mNameDialog = null;
						}
					}
				});
				mNameDialog.findViewById(R.id.me_nickname_save).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String nickname = mNameEdit.getText().toString();
						// Empty input keeps the dialog open with a toast; other text closes it and
						// is sent to the server as typed.
						if (nickname != null && nickname.length() > 0) {
							if (mNameDialog != null) {
								mNameDialog.dismiss();
								mNameDialog = null;
							}
							submitNickname(nickname);
						} else {
							Toast.makeText(getActivity(), mAppContext.getResources().getString(R.string.me_nickname_empty), Toast.LENGTH_SHORT).show();
						}
					}
				});
				mNameDialog.show();
				
				// After 200 ms, so the dialog window exists, the soft keyboard is toggled on for
				// the edit box.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) mNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						inputManager.showSoftInputFromInputMethod(mNameEdit.getWindowToken(), 0);
					}
				}, 200);
			}
		});
		mPromptDialog.show();
	}

	/**
	 * Calls the system image crop
	 * @param uri
	 * @param size
	 */
	private void startImageCrop(Uri uri, int size) {
		// Asks the system crop activity for a 1:1 crop scaled to size by size and returned inline
		// through return-data, not written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		intent.putExtra("circleCrop", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, ME_IMAGE_CROP);
	}
	
	/**
	 * 获取图片资源
	 */
	private void getImage() {
		// ACTION_PICK on external image media; the chosen URI comes back under ME_CAPTURE_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, ME_CAPTURE_IMAGE);
	}
	
	/**
	 * 上传图片
	 * @param body
	 */
	private void uploadImage(final byte[] body) {
		String url = "http://203.0.113.10/x1-interface-v5/json/changeheadicon.json?" + HttpReq.buildPublicParams(getActivity(), null, false);
		final String boundary = "*****";
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
		request.addHeader("ENCTYPE", "multipart/form-data");
		// The boundary in this header must match the one hard-coded in getHeadOfBody, or the
		// server cannot split the parts.
		request.addHeader("Content-Type", "multipart/form-data;boundary=" + boundary);
		byte[] result = getHeadOfBody(body);
		request.setBody(result);
		
		request.setOnHttpResponse(new OnHttpCallback() {

			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				int resCode = response.getResponseCode();
				if (resCode == 200) {
					byte[] bytes = response.getBytes();
					if (bytes != null && bytes.length > 0) {
						String resBody = new String(bytes);
						try {
							JSONObject obj = new JSONObject(resBody);
							String code = obj.getString("code");
							// On code "0", data.headIcon holds the new image URL; an empty URL
							// counts as a failure.
							if ("0".equals(code)) {
								File mRoot = new File(Environment.getExternalStorageDirectory(), "jcwb");
								if (!mRoot.exists()) {
									mRoot.mkdir();
								}
								File mDirImg = new File(mRoot, "stet");
								final String filePath = mDirImg.getAbsolutePath();
								
								JSONObject data = obj.getJSONObject("data");
								String url = data.getString("headIcon");
								if (TextUtils.isEmpty(url)) {
									meActivity.showTipMessage(R.string.me_net_image_error);
								} else {
									// The uploaded bytes are written under the external jcwb/stet
									// directory, named by the MD5 of the returned URL.
									String fileName = MD5Util.getMD5(url);
									mMeInfo.mImgUrl=url;
									ContentValues values = new ContentValues();
									values.put("user_image",url );
									String homeDbItemId = new StringBuilder().append(Login.getLoginId(VivaApplication.getAppContext())).toString();
									// The new URL is stored in memory and in the user row, so
									// later database reads through hideGift keep it.
									VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{homeDbItemId});
									
									File saveFile = new File(filePath, fileName);
									FileUtils.writeBytesToFile(saveFile, body);
									
									// The header reload and broadcast are posted to the main
									// looper, because view updates must run on the UI thread
									// whatever thread delivers this callback.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											loadHeadIcon(mMeInfo.mImgUrl, null);
											VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
										}
									});
									// A taskInfo status of 1 shows the task-complete dialog for
									// setting an image; any other status shows nothing.
									if (data.has("taskInfo")) {
										JSONObject taskInfo = data.getJSONObject("taskInfo");
										int finish = taskInfo.getInt("status");
										if (finish == 1) {
										    new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													CommonUtils.getCommonInstance().showTaskDialog(getActivity(), VivaApplication.getAppContext().getResources().getString(R.string.task_set_image_tips));
												}
											});
										}
									}
								}
							} else {
							    meActivity.showTipMessage(R.string.me_net_image_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
					    meActivity.showTipMessage(R.string.me_net_image_error);
					}
				} else {
				    meActivity.showTipMessage(R.string.me_net_image_error);
				}
			
			}});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}
	
	/**
	 * 如果是线上用户的用第三方头像跳转，修改头像接口
	 * @param thirdUrl
	 */
	private void uploadImageByUrl(String thirdUrl) {
		// POSTs the given third-party image URL, URL-encoded as the url query value, to the same
		// head-icon endpoint; the reply is read but nothing is updated from it. getUserInfo calls
		// this when the server has no image but the local row has one.
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://203.0.113.10/x1-interface-v5/json/changeheadicon.json?");
		urlBuilder.append(HttpReq.buildPublicParams(getActivity(), null, false));
		try {
			urlBuilder.append("&url=").append(URLEncoder.encode(thirdUrl, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = urlBuilder.toString();
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
		request.setOnHttpResponse(new OnHttpCallback() {

			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == 200) {
					byte[] bytes = response.getBytes();
					if (bytes != null) {
						int length = bytes.length;
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}
	
	/**
	 * 修改昵称
	 * @param name
	 */
	private void submitNickname(String name) {
		// GETs the nickname change with the UTF-8 encoded name in the query string.
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://203.0.113.10/x1-interface-v5/json/changenickname.json?");
		urlBuilder.append(HttpReq.buildPublicParams(getActivity(), null, false));
		try {
			urlBuilder.append("100&nickname=" + URLEncoder.encode(name, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = urlBuilder.toString();
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpCallback() {

			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == 200) {
					byte[] bytes = response.getBytes();
					if (bytes != null && bytes.length > 0) {
						String body = new String(bytes);
						VivaLog.d(TAG, "body: " + body);
						try {
							JSONObject object = new JSONObject(body);
							String code = object.getString("code");
							// Code "0" returns the accepted name in data.nickName, which is stored
							// in memory and the database and then shown on the main looper. Codes
							// -6602, -6603 and -6604 each map to their own message string, and
							// every other code gets the generic nickname error.
							if ("0".equals(code)) {
								JSONObject data = object.getJSONObject("data");
								String nickName = data.getString("nickName");
								ContentValues values = new ContentValues();
								mMeInfo.mNickname=nickName;
								values.put("nickname", nickName );
								String homeDbItemId = new StringBuilder().append(Login.getLoginId(VivaApplication.getAppContext())).toString();
								VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{homeDbItemId});
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										setName(mMeInfo.mNickname);							
									}
								});
								if (data.has("taskInfo")) {
									JSONObject taskInfo = data.getJSONObject("taskInfo");
									int finish = taskInfo.getInt("status");
									if (finish == 1) {
									    new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												CommonUtils.getCommonInstance().showTaskDialog(getActivity(),VivaApplication.getAppContext().getResources().getString(R.string.task_change_nickname_tips ));
											}
										});
									}
								}
							} else if ("-6602".equals(code)) {
								meActivity.showTipMessage(R.string.me_nickname_length_exceed);
							} else if ("-6603".equals(code)) {
								meActivity.showTipMessage( R.string.me_nicknmae_same);
							} else if ("-6604".equals(code)) {
							    meActivity.showTipMessage( R.string.me_nickname_ban);
							} else {
								meActivity.showTipMessage(R.string.me_net_nickname_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					} else {
						meActivity.showTipMessage(R.string.me_net_nickname_error);
					}
				} else {
					meActivity.showTipMessage(R.string.me_net_nickname_error );
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}
	
	/**
	 * 生成上传头像的multipart请求体
	 * @param body
	 */
	private byte[] getHeadOfBody(byte []body){
		// Builds the multipart body by hand: text parts for platform, channelno, installversion
		// and uid, then one file part named ok carrying the image bytes, closed by the boundary
		// with trailing dashes.
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		String charset = "UTF-8";
		DataOutputStream dos=null;
		ByteArrayOutputStream bf = new ByteArrayOutputStream();
		try {
			dos = new DataOutputStream(bf); 
			// writeBytes keeps only the low eight bits of each char, so every text written this
			// way must be single-byte characters.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"platform\"" + lineEnd);
			dos.writeBytes("Content-Type: text/plain; charset=" + charset + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes("android");
			dos.writeBytes(lineEnd);
			
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"channelno\"" + lineEnd);
			dos.writeBytes("Content-Type: text/plain; charset=" + charset + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes("12dddd");
			dos.writeBytes(lineEnd);
			
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"installversion\"" + lineEnd);
			dos.writeBytes("Content-Type: text/plain; charset=" + charset + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes("5.5");
			dos.writeBytes(lineEnd);
			
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			
			dos.writeBytes(twoHyphens+boundary+lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"uid\"" + lineEnd);
			dos.writeBytes("Content-Type: text/plain; charset=" + charset + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(new StringBuilder().append(Login.getLoginId(getActivity())).toString());
			dos.writeBytes(lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			// The file part has no Content-Type line; the raw PNG bytes follow the blank line
			// directly.
			dos.writeBytes("Content-Disposition: form-data; name=ok;filename=ok.png" + lineEnd);	
			
			dos.writeBytes(lineEnd);
			dos.write(body);
			dos.writeBytes(lineEnd);
			
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.flush();	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If writing fails, the exception is caught and the bytes written so far are returned, so
		// the request still goes out with a shortened body.
		return bf.toByteArray();
	}
	
	/**
	 * 经验通过动画显示
	 */
	private void infoAnimation() {
		// Redraws currency and the experience ring from mMeInfo, then animates the ring only when
		// experience changed since mOldExp was last set.
		meGoldNum.setText(mMeInfo.mCurrency+"");
		
		if (userInfo.getUser_type()<2) {
			user_experience.setCircleProgress(mMeInfo.mExperence, true);
		} else {
			user_experience.setCircleProgress(mMeInfo.mExperence, false);
        }		
		if (mOldExp != mMeInfo.mExperence) {
            user_experience.startAngleAnimation(true);
		} 
	}
	
	private void resetUserInfo() {
		// hideGift reloads the database row first, so the values drawn below are those just stored
		// in mMeInfo. A badge with an empty image URL is made invisible and keeps its space.
		hideGift();	
		meGoldNum.setText(mMeInfo.mCurrency+"");
		meSignNum.setText(mMeInfo.mSignin+"");
		if (mMeInfo.mIsSigned) {
			meSignName.setText(R.string.me_sign_name_signed);
		} else {
			meSignName.setText(R.string.me_sign_name_no);
		}
		if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
			miter_upper.setVisibility(View.VISIBLE);
			VivaGeneralUtil.downloadImageStet(mAppContext, miter_upper, mMeInfo.mUpper.mImageUrl, 0, false, 0, null);
		} else {
			miter_upper.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
			miter_middle.setVisibility(View.VISIBLE);
			VivaGeneralUtil.downloadImageStet(mAppContext, miter_middle, mMeInfo.mMiddle.mImageUrl, 0, false, 0, null);
		} else {
			miter_middle.setVisibility(View.INVISIBLE);
		}
		
		infoAnimation();
		
	    // VivaApplication.listAll is emptied on each redraw whenever it exists.
	    if(VivaApplication.listAll!=null){
    		VivaApplication.listAll.clear();
    	}
	}
	
	/**
	 * /getUserInfo获取头像和昵称
	 */
	private void getUserInfo() {
		// Fetches the full profile; on a 200 reply with a body it parses into mMeInfo, rechecks
		// the promotion state and posts resetUserInfo to the main looper. Non-200 or empty replies
		// are silently ignored.
		String url = getUrl();
		
		Log.d("info", "请求个人信息getUserInfo---url"+ url);
		
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == 200) {
					byte[] bytes = response.getBytes();
					if (bytes != null && bytes.length > 0) {	
						String body = new String(bytes);
						Log.d("请求个人信息info", "getUserInfo_content" + body);
						
						// The current experience is saved before parsing overwrites it, so
						// infoAnimation can tell whether it changed.
						mOldExp=mMeInfo.mExperence;
						JsonDataParser.parsePersonInfo(body, mMeInfo);
						// If the server has no image for the user but the local row holds one,
						// that image URL is sent to the server through uploadImageByUrl.
						if (TextUtils.isEmpty(mMeInfo.mImgUrl) && !TextUtils.isEmpty(userInfo.getUser_image())) {
							uploadImageByUrl(userInfo.getUser_image());
						}
						
						userInfo=DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
						if (userInfo != null) {
						
							String popularize=userInfo.getPopularize();
							
							// A non-empty popularize value marks the grid item as needing display
							// and broadcasts the change. That happens when the config holds no
							// stored state for this user, or the stored state differs from the
							// value.
							if(!TextUtils.isEmpty(popularize)){
								
								String local_value = VivaApplication.config.getMeItemState(userInfo);

								if (!TextUtils.isEmpty(local_value)) {
									if (!popularize.equals(local_value)) {
										VivaApplication.config.setNeedShow(userInfo,true);
										VivaApplication.getInstance().sendMineItemBroadCast();
									}

								} else {
									VivaApplication.config.setNeedShow(userInfo,true);
									VivaApplication.getInstance().sendMineItemBroadCast();
								}
							}
						}
						
						new Handler(Looper.getMainLooper()).post(new Runnable() {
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
	
	private String getUrl() {
		// Reloads the user row so thirdname carries the current user_name, URL-encoded; with no
		// user or an empty name the parameter is sent empty.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://203.0.113.10/x1-interface-v5/json/getuserinfo.json?");
		urlBuilder.append(HttpReq.buildPublicParams(mAppContext, null, false));

		if(userInfo != null && !TextUtils.isEmpty(userInfo.getUser_name())){
			try {
				urlBuilder.append("&thirdname="+URLEncoder.encode(userInfo.getUser_name(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			urlBuilder.append("&thirdname=");
		}
		return urlBuilder.toString();
	}
	
	//QQ登录 ：
	private Tencent mTencent;
	// 该方法用来获取QQ的用户信息（包括昵称、头像等）
	private void getQQImageFromServer() {
		// Does nothing unless the SDK session is valid and has an open id; getQQImage sets both
		// from the stored row just before.
		boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
		if (!ready) {
			return;
		}
		// 这个监听器是Tencent对应要求我们实现的接口，
		// 我们自己可以根据需求对他定制，
		// 但是它的核心方法onCompelete(Object response)的实现，
		// 当SDK把数据获取回来后由它通过参数response返回给我们，
		// 我们程序中目前就是靠这个方法来对登录后的信息进行处理。
		IUiListener iRequestListener = new IUiListener() {

			@Override
			public void onError(UiError arg0) {
			}

			@Override
			public void onComplete(Object arg) {
				
				try {
					JSONObject arg0 = ((JSONObject) arg);
					if (arg0.has("figureurl")) {
						String image = arg0.getString("figureurl_qq_2");
						String username = arg0.getString("nickname");
			
						// The image and nickname are written into the existing row. If no row was
						// updated (count 0), a new type 3 user is saved with the current session
						// sid. A missing figureurl_qq_2 or nickname makes getString throw, and the
						// catch drops the update.
						int i = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(VivaApplication.getAppContext()), image, username);
						if (i == 0) {
							UserInfoModel userInfo = new UserInfoModel();
							userInfo.setId(Login.getLoginId(VivaApplication.getAppContext()));
							userInfo.setUser_image(image);
							userInfo.setUser_name(username);
							userInfo.setUser_type(3);
							Login user = VivaApplication.getUser(VivaApplication.getAppContext());
							userInfo.setSid(user.getSid());
							DAOFactory.getUserDAO().addOrUpdateUser(userInfo);	
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}

			@Override
			public void onCancel() {
			}

		};
		// 在这里获取QQ用户图像以及名称

		UserInfo mInfo = new UserInfo(getActivity(), mTencent.getQQToken());
		mInfo.getUserInfo(iRequestListener);

	}
	
	/**
	 * Inner class, so it holds this fragment; it is registered in onCreateView and removed in
	 * onDestroyView.
	 */
	public class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String tag =intent.getAction();
			// The mine-item action only redraws the grid. The refresh-all extra is checked for
			// every action, so either action can also trigger a full reload.
			if (!TextUtils.isEmpty(tag) && tag.equals("viva.reader.mine_item_broadcast_final")) {
				if (gridview!=null && adapter!=null) {
					adapter.notifyDataSetChanged();
				}
			}
			int isRefresh  =intent.getIntExtra(ME_REFRESH_ALL, 0);
			if (isRefresh== 1) {
				intent.putExtra(ME_REFRESH_ALL, 0);
				getUserInfo();
			}
			
		}
		
	}
	
	public void getExpGold() {
		// Lighter refresh used on ordinary resumes: it fetches currency, experience, level and
		// sign-in count, writes the first three back to the user row, then posts resetUserInfo.
		String url="http://203.0.113.10/x1-interface-v5/json/userfortune.json?" + HttpReq.buildPublicParams(getActivity(), null, false);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpCallback() {
			
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == 200) {
					byte[] bytes = response.getBytes();
					String body = new String(bytes);
					if (!TextUtils.isEmpty(body)) {
						try {
							JSONObject all=new JSONObject(body);
							String code=all.getString("code");
							if ("0".equals(code)) {
								mOldExp=mMeInfo.mExperence;
								JSONObject data=all.getJSONObject("data");
								
								mMeInfo.mCurrency=data.getInt("currency");
								mMeInfo.mExperence=data.getInt("experience");
								mMeInfo.mLevel=data.getInt("lvl");
								mMeInfo.mSignin=data.getInt("signin");
								int limitNum = data.getInt("isLimited");
								// The limited-visitor tip is shown only for types below 2 when
								// isLimited is 1, and only the first time; after that the static
								// flag stays false.
								if (userInfo.getUser_type() < 2 && limitNum == 1 && isShowVisitorPrompt) {
									meActivity.showTipMessage(R.string.me_visitor_range_prompt);
									isShowVisitorPrompt = false;
								}
								// Sign-in count is not written here; resetUserInfo then reloads it
								// from sig_days in the row.
								ContentValues values = new ContentValues();
								values.put("currency", mMeInfo.mCurrency);
								values.put("exp_scores",mMeInfo.mExperence );
								values.put("lvl", mMeInfo.mLevel);
								
								String userId = new StringBuilder().append(Login.getLoginId(VivaApplication.getAppContext())).toString();
								mAppContext.getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{ userId });
								
								new Handler(Looper.getMainLooper()).post(new Runnable() {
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
	
	/**
	 * Fills mMeInfo and the header views from the stored user row before any network reply,
	 * including both badge slots, the signed flag and the type used to pick the ring mode. A
	 * missing row leaves every view as inflated.
	 */
	private void getPersonInfoFromDb() {
		String homeDbName = null;
		Cursor cursor = null;
		try {
			String homeDbItemId = new StringBuilder().append(Login.getLoginId(VivaApplication.getAppContext())).toString();
	        cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{homeDbItemId}, null);
	        if (cursor != null && cursor.moveToFirst()) {
	        	mMeInfo.mUpper.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_up_id"));
	        	mMeInfo.mUpper.mName = cursor.getString(cursor.getColumnIndex("miter_up_name"));
	        	mMeInfo.mUpper.mType = cursor.getInt(cursor.getColumnIndex("miter_up_type"));
	        	mMeInfo.mUpper.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_up_url"));
	        	mMeInfo.mMiddle.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_middle_id"));
	        	mMeInfo.mMiddle.mName = cursor.getString(cursor.getColumnIndex("miter_middle_name"));
	        	mMeInfo.mMiddle.mType = cursor.getInt(cursor.getColumnIndex("miter_middle_type"));
	        	mMeInfo.mMiddle.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_middle_url"));

	        	mMeInfo.mImgUrl= cursor.getString(cursor.getColumnIndex("user_image"));
	        	homeDbName = cursor.getString(cursor.getColumnIndex("nickname"));
	        	String username =cursor.getString(cursor.getColumnIndex("user_name"));
	        	
	        	mMeInfo.mCurrency=cursor.getInt(cursor.getColumnIndex("currency"));
	        	mMeInfo.mExperence=cursor.getInt(cursor.getColumnIndex("exp_scores"));
	        	
	        	mMeInfo.mType=cursor.getInt(cursor.getColumnIndex("user_type"));
	        	String sigDays=cursor.getString(cursor.getColumnIndex("sig_days"));
	        	// Only a stored value of 1 counts as signed; any other value, including a null
	        	// read as 0, counts as not signed.
	        	int signed=cursor.getInt(cursor.getColumnIndex("signed"));
	        	if (signed==1) {
	        		mMeInfo.mIsSigned=true;
	        	} else {
	        		mMeInfo.mIsSigned=false;
	        	}
				if (sigDays!=null) {
					mMeInfo.mSignin=Integer.parseInt(sigDays);
				} else {
					mMeInfo.mSignin=0;
				}	
				
				// Currency and experience at or below zero are raised to 1 for display; a stored 0
				// shows as 1.
				if (mMeInfo.mCurrency<=0) {
					mMeInfo.mCurrency=1;
				}
				if (mMeInfo.mExperence<=0) {
					mMeInfo.mExperence=1;
				}
				
				if (homeDbName == null) {
					homeDbName = username;	
				}
				mMeInfo.mNickname=homeDbName;
				setName(homeDbName);
				meGoldNum.setText(mMeInfo.mCurrency+"");
				meSignNum.setText(mMeInfo.mSignin+"");
				// mOldExp is set to the cached experience, so the first infoAnimation does not
				// animate; only a later server value that differs starts the ring animation.
				mOldExp = mMeInfo.mExperence;
				if (mMeInfo.mType>1) {
					user_experience.setCircleProgress(mMeInfo.mExperence, false);
				} else {
					user_experience.setCircleProgress(mMeInfo.mExperence, true);
				}
				
				if (!TextUtils.isEmpty(mMeInfo.mImgUrl)) {
					loadHeadIcon(mMeInfo.mImgUrl, null);
				}	
				if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
					miter_upper.setVisibility(View.VISIBLE);
					VivaGeneralUtil.downloadImageStet(mAppContext, miter_upper, mMeInfo.mUpper.mImageUrl, 0, false, 0, null);
				} else {
					miter_upper.setVisibility(View.INVISIBLE);
				}

				if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
					miter_middle.setVisibility(View.VISIBLE);
					VivaGeneralUtil.downloadImageStet(mAppContext, miter_middle, mMeInfo.mMiddle.mImageUrl, 0, false, 0, null);
				} else {
					miter_middle.setVisibility(View.INVISIBLE);
				}
				
	        }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
	
	/**
	 * 重新执行onResume刷新页面
	 */
	public void invokeResume() {
		// Public entry for other classes to rerun the whole onResume refresh without a lifecycle
		// event.
		this.onResume();
	}
}
