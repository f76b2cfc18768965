/*
 * Shows a community profile page for the user id passed in the launching intent, in one of two
 * modes held in PAGELOGO: 0 when that id equals the logged-in user's id, 1 for anyone else.
 * onCreate picks the mode and init builds the header and a three-page ViewPager; onResume then
 * fills the shared MeUserInfo (mMeInfo) from the local user table or a server request, and
 * resetUserInfo repaints the header from it. Network callbacks post their UI work through
 * main-looper Handlers or showTipMessage. In mode 0 the avatar and name open dialogs to upload a
 * cropped picture or submit a new nickname; in mode 1 a button follows or unfollows the user. List
 * scrolls reported by the pages reach onScroll, which slides the header and swaps it for a compact
 * top bar, and finish hands the follow state, id and position back to the caller.
 */
package viva.reader.fragment.community;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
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

import org.json.JSONArray;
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
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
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
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ScrollTabHolder;

public class TaCommunityActivity extends BaseFragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ScrollTabHolder
{
	public static final String TAG = TaCommunityActivity.class.getName();

	/**
	 * Holds the experience value mMeInfo had just before the latest profile response was parsed;
	 * being static, it is shared by every instance of this activity.
	 */
	private static int mOldExp = 0;
	private Context mAppContext;
	private Dialog mPromptDialog;
	private Tencent mTencent;
	/**
	 * Broadcast action sent from onResume whenever the logged-in user's id differs from the
	 * community id kept in SharedPreferencesUtil.
	 */
	public static String TACOMMUNITY_NOTIFY = "TACOMMUNITY_NOTIFY";

	@SuppressWarnings("unused")
	private boolean isUserLogin = false;
	/**
	 * Request code for the gallery pick started by getImage; its result is sent on to the crop
	 * screen.
	 */
	private final int ME_CAPTURE_IMAGES = 4;
	/**
	 * Request code whose result carries a bitmap in the "data" extra, which becomes the header
	 * background.
	 */
	private final int ME_IMAGE_CAMERA = 3;
	/**
	 * Request code for the crop result; its bitmap is compressed and uploaded as the new head
	 * icon.
	 */
	private final int ME_IMAGE = 5;
	/**
	 * Width and height in pixels of the square crop, so the uploaded icon is 100 x 100.
	 */
	private final int ME_CAPTURE_SIZE = 100;
	private Dialog mNameDialog;
	private EditText mNameEdit;

	public static final String ME_REFRESH_ACTION = "me_refresh_action";
	public static final String ME_REFRESH_ALL = "me_refresh_all";
	/**
	 * Static flag checked in mode-0 onResume: when true the activity fetches the profile from the
	 * server once and clears it. onClick sets it back to true before sending the user to log in,
	 * so the next resume refetches.
	 */
	public static boolean isGetInfo = true;
	/**
	 * Reads the target id either from a nested "bundle" extra, which also carries posititon, or
	 * from a top-level "id" extra; both default to -1. mMeInfo must exist before init runs,
	 * because init reads mMeInfo.mNickname for mode 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 去掉切换动画
		overridePendingTransition(0, 0);
		setContentView(R.layout.ta_community_layout);
		isUserLogin = isLogin();
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		if(bundle!=null){
			id = bundle.getInt("id",-1);
			posititon = bundle.getInt("posititon",-1);
		}else{
			id = intent.getIntExtra("id", -1);
		}
		// Comparing against the logged-in id picks the mode; in mode 0 mMeInfo is seeded from the
		// local user table, so cached values can show before any request returns.
		int userId = Login.getLoginId(VivaApplication.getAppContext());
		mMeInfo = new MeUserInfo();
		// 表示在线用户
		if (id == userId)
		{
			PAGELOGO = 0;
			CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
		}
		else
		{
			PAGELOGO = 1;
		}

		init(PAGELOGO);
	}

	/**
	 * 0 shows the logged-in user's own page and 1 another user's page. onResume and resetUserInfo
	 * can switch 1 to 0 when the login id turns out equal to id, for example after logging in as
	 * that user.
	 */
	int PAGELOGO ;

	/**
	 * Looks up and wires every view, sizes the header and builds the pager with its three
	 * fragments; pagelogo decides whether the follow area appears.
	 */
	private void init(int pagelogo)
	{
		imageDownloader = new ImageDownloader(this, FileUtil.instance().getImgDir());
		llVcommTopBar = (RelativeLayout) findViewById(R.id.vcomm_top_bar_ll);

		mHeader = (RelativeLayout)findViewById(R.id.vcomm_header_rl);
		VivaApplication.config.setLayoutParams(mHeader);
		// These heights fix how far the header may slide. With a 400 px header and a 120 px
		// minimum, mMinHeaderTranslation is -280, so onScroll always leaves 120 px of header in
		// view.
		mHeaderHeight = VivaApplication.config.getListHeaderHeight();
		mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		mMinHeaderTranslation = -mHeaderHeight + mMinHeaderHeight;
		headerBg = (ImageView)findViewById(R.id.vcomm_header_bg_iv);


		attention_layout  = (RelativeLayout) findViewById(R.id.community_layout_attention_layout);
		attention = (ImageView) findViewById(R.id.community_layout_attention);
		attention.setOnClickListener(this);
		community_back = (TextView) findViewById(R.id.community_back);
		community_back.setOnClickListener(this);


		findViewById(R.id.vcomm_topbar_icon_rl).setOnClickListener(this);
		user_header_small = (ImageView) findViewById(R.id.me_amsll_icon); 
		user_header_small.setVisibility(View.INVISIBLE);
		user_experience = (CircleProgressBar) findViewById(R.id.me_layout_new_header_experience);

		user_inner_circle = (CircleProgressBar) findViewById(R.id.me_layout_black_circle);
		user_inner_circle.setSignleColor(true, 3355443);

		user_header = (ImageView) findViewById(R.id.me_layout_new_header_image_def);

		masterTextView = (MasterTextView)findViewById(R.id.me_layout_new_user_name_master);
		// In the JCWB configuration the title view shows a fixed string, and a progress of -1 is
		// passed as it is for logged-out users elsewhere.
		if(AppConfig.isJCWB())
		{
			masterTextView.setText(R.string.lifetime_commnuity_title);
			masterTextView.setProgressNotUi(-1);
		}

		miter_upper = (ImageView) findViewById(R.id.me_layout_new_header_upper_miter);
		miter_middle = (ImageView) findViewById(R.id.me_layout_new_header_middle_milter);
		user_name = (TextView) findViewById(R.id.me_layout_new_user_name);
		user_name.setOnClickListener(this);

		square_img = (ImageView) findViewById(R.id.me_layout_new_user_name_square_img);
		friends_img = (ImageView) findViewById(R.id.me_layout_new_user_name_friends_img);
		master_img = (ImageView) findViewById(R.id.me_layout_new_user_name_master_img);

		square_tt = (TextView) findViewById(R.id.me_layout_new_user_name_square_tt);
		friends_tt = (TextView) findViewById(R.id.me_layout_new_user_name_friends_tt);
		master_tt = (TextView) findViewById(R.id.me_layout_new_user_name_master_tt);
		square_tt.setOnClickListener(this);
		friends_tt.setOnClickListener(this);
		master_tt.setOnClickListener(this);

		//小标题部分

		square_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_square_img_small);
		friends_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_friends_img_small);
		master_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_master_img_small);

		square_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_square_l_small);
		friends_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_friends_l_small);
		master_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_master_l_small);
		square_l_small.setOnClickListener(this);
		friends_l_small.setOnClickListener(this);
		master_l_small.setOnClickListener(this);
		background = (RelativeLayout) findViewById(R.id.vcomm_header_rl);

		mViewPager = (ViewPager) findViewById(R.id.vcomm_content_vp);
		mViewPager.setOnPageChangeListener(this);
		// A limit of 3 covers all three pages, so no fragment is torn down while the user switches
		// tabs.
		mViewPager.setOffscreenPageLimit(3);
		List<Integer> titleTypes = new ArrayList<Integer>();
		titleTypes.add(4);
		titleTypes.add(5);
		titleTypes.add(6);

		communityHomepPageFragement = new CommunityHomepPageFragement();
		communityGgBoyFragment = new CommunityGgBoyFragment();
		communityFansFragment = new CommunityFansFragment();
		// The adapter gets the same mode and id as the activity. The activity keeps its own
		// references to the three fragments for the toUp and HideInputManager calls in onClick.
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), titleTypes,pagelogo ,id ,communityHomepPageFragement
				,communityGgBoyFragment
				,communityFansFragment);
		// Registers this activity with the adapter as the ScrollTabHolder, whose onScroll moves
		// the header.
		adapter.setTabHolderScrollingContent(this);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		if (VivaApplication.config.isNightMode())
		{
			mViewPager.setBackgroundColor(Color.parseColor(nightNicknameBG));
		}

		user_header.setOnClickListener(this);
		mAppContext = VivaApplication.getAppContext();
		// The home tab bar stays hidden on this page; mode-0 onResume shows it again through
		// TabHome.show().
		TabHome.hide();
		
		// Only another user's page shows the follow area. Here the title view is hidden only when
		// the title is empty and the viewer is logged in; otherwise it keeps whatever text it has.
		if(pagelogo == 0){
			attention_layout.setVisibility(View.GONE);
		}else{
			user_name.setText(mMeInfo.mNickname);
			masterTextView.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(mMeInfo.mTitle)){
				if(isLogin()){
					masterTextView.setVisibility(View.INVISIBLE);
				}
			}else{
				masterTextView.setText(mMeInfo.mTitle);
			}
			attention_layout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Row for the logged-in user, reloaded from the DAO on every onResume. isLogin,
	 * initLoginMethod, the get*Image methods, loadHeadIcon and resetUserInfo all read it.
	 */
	UserInfoModel userInfo ;

	/**
	 * Refreshes the page each time it returns to the foreground. Mode 1 asks the server for the
	 * other user's profile, unless the login now matches id. Mode 0 reloads mMeInfo from the
	 * database, goes to the server only while isGetInfo is set, and repaints at once from cached
	 * data.
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onResume() {
		super.onResume();
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		// getUser's result is dereferenced here without a null check.
		if(userInfo.getId() != SharedPreferencesUtil.getCommunityId(this)){
			Intent restoreIntent = new Intent();
			restoreIntent.setAction(TACOMMUNITY_NOTIFY);
			sendBroadcast(restoreIntent);
		}
			// Mode 1 may become mode 0 here when the viewer has logged in as the viewed user. In
			// that case the own-profile request runs and the follow button is hidden.
			if(PAGELOGO == 1){
				int userId = Login.getLoginId(VivaApplication.getAppContext());
				if (id == userId)
				{
					PAGELOGO = 0;
					getUserInfo();
					attention.setVisibility(View.GONE);
				}else{
					getOtherInfo();
				}
			}else{
				CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
				if(isGetInfo)
				{
					isGetInfo = false;
					getUserInfo();
					initLoginMethod();
				}
				// Paints the cached database values straight away; getUserInfo repaints again when
				// its response arrives.
				resetUserInfo();
				TabHome.show();
			}
	}

	// 当照相或者选取本地图片后，进行裁剪缩放等
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are handled. Cancelled or failed picks fall through to the super
		// call below.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case ME_IMAGE_CAMERA:
				// 设置背景图案
				Bitmap myBitmap = null;
				try
				{
					super.onActivityResult(requestCode, resultCode, data);
					Bundle extras = data.getExtras();
					// The "data" extra holds the returned bitmap, which is set as the header
					// background further down.
					myBitmap = (Bitmap) extras.get("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					// 内存数组
					byte[] image = baos.toByteArray();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				BitmapDrawable bd = new BitmapDrawable(myBitmap);
				findViewById(R.id.vcomm_header_rl)
						.setBackground(bd);
				break;
			// A gallery pick returns a content Uri, which goes to the crop screen at
			// ME_CAPTURE_SIZE pixels.
			case ME_CAPTURE_IMAGES:
				if (data != null)
				{
					Uri uri = data.getData();
					startImageCrop(uri, ME_CAPTURE_SIZE);
				}
				break;
			case ME_IMAGE:
				if (data != null)
				{
					Bitmap bmp = null;
					ByteArrayOutputStream baos = null;
					try
					{
						// Because startImageCrop asks for return-data, the cropped bitmap arrives
						// in the "data" extra rather than as a file.
						bmp = data.getParcelableExtra("data");
						baos = new ByteArrayOutputStream();
						// PNG at quality 100 gives the byte array that uploadImage wraps in a
						// multipart body; the stream is closed in finally even when compress or
						// upload throws.
						bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
						// 内存数组
						byte[] image = baos.toByteArray();
						uploadImage(image);
					} catch (Exception e)
					{
						e.printStackTrace();
					} finally
					{
						if (baos != null)
						{
							try
							{
								baos.close();
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the system crop action on the given image at a 1:1 aspect ratio and size x size
	 * output, scaling up smaller images. The result comes back under ME_IMAGE.
	 */
	private void startImageCrop(Uri uri, int size)
	{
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
		startActivityForResult(intent, ME_IMAGE);
	}

	/**
	 * Lets other code make the next back-key release be swallowed instead of closing the page.
	 */
	public void setCanBack(Boolean can)
	{
		mCanBack = can;
	}

	/**
	 * On back-key release the activity finishes only when mCanBack is true; otherwise that one
	 * press is consumed and the flag is re-armed. It returns true for every key, so no key-up
	 * reaches the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mCanBack)
			{
				finish();
			} else
			{
				mCanBack = true;
			}
		}
		return true;
	}

	/**
	 * Sends the stored login type to the matching loader: 3 to getQQImage, 2 to getSinaImage, 4 to
	 * getPhoneImage and 5 to getWXImage. Every branch, including other types, makes the name
	 * visible; a null userInfo does nothing.
	 */
	private void initLoginMethod()
	{
		if (userInfo != null)
		{
			int type = userInfo.getUser_type();

			if (type == 3)
			{
				showLoginState();
				getQQImage();
			} else if (type == 2)
			{
				showLoginState();
				getSinaImage();
			} else if (type == 4)// 手机用户
			{
				getPhoneImage();
				showLoginState();
			} else if (type == 5)
			{
				getWXImage();
				showLoginState();
			}else
			{
				showLoginState();
			}
		}
	}

	/**
	 * Needs mTencent to have been set up by getQQImage first. It asks the Tencent SDK for the
	 * profile only when the session is valid and an open id exists.
	 */
	private void getQQImageFromServer()
	{
		if (mTencent.isSessionValid())
		{
			if (mTencent.getOpenId() == null)
			{
				return;
			}
			IUiListener iRequestListener = new IUiListener()
			{
				@Override
				public void onError(UiError arg0)
				{
				}

				@Override
				public void onComplete(Object arg0)
				{
					// When the response has "figureurl", its figureurl_qq_2 picture and nickname
					// update the local row. If the update changes no rows, a new type-3 row is
					// inserted with the sid from the current Login. Errors and cancel are ignored,
					// and nothing on screen is refreshed here.
					JSONObject json = (JSONObject) arg0;
					try
					{
						{
							if (json.has("figureurl"))
							{
								String image = json.getString("figureurl_qq_2");
								String username = json.getString("nickname");
								int result = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(VivaApplication.getAppContext()), image, username);
								if (result == 0)
								{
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
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel()
				{
				}
			};
			UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(iRequestListener);
		}
	}

	/**
	 * POSTs the image as multipart data to the head-icon endpoint, with the public params in the
	 * query string. The boundary here has to match the one that getHeadOfBody writes into the
	 * body. Any non-200 status, empty body, non-zero code or empty headIcon leads to the same
	 * error tip.
	 */
	private void uploadImage( final byte[] body)
	{
		String param = HttpReq.buildPublicParams(this, null, false);

		StringBuilder builder = new StringBuilder();
		String url = builder.append("http://203.0.113.10/x1-interface-v5/json/changeheadicon.json?").append(param).toString();
		final String boundary = "*****";
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
		request.addHeader("ENCTYPE", "multipart/form-data");
		request.addHeader("Content-Type", "multipart/form-data;boundary=" + boundary);
		byte[] result = getHeadOfBody(body);
		request.setBody(result);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback()
		{
			@Override
			public void OnHttpCallback(VivaHttpResponse response)
			{
				int resCode = response.getResponseCode();
				if (resCode == 200)
				{
					byte[] bytes = response.getBytes();

					if (bytes != null && bytes.length > 0)
					{
						String resBody = new String(bytes);
						try
						{
							JSONObject obj = new JSONObject(resBody);
							String code = obj.getString("code");
							if ("0".equals(code))
							{
								// The image directory is built under external storage from a fixed
								// folder name plus a subfolder.
								File mRoot = new File(Environment.getExternalStorageDirectory(), "jcwb");

								if (!mRoot.exists())
								{
									mRoot.mkdir();
								}
								File mDirImg = new File(mRoot, "stet");
								String filePath = mDirImg.getAbsolutePath();
								JSONObject data = obj.getJSONObject("data");
								final String url = data.getString("headIcon");
								if (TextUtils.isEmpty(url))
								{
									showTipMessage(R.string.me_net_image_error);
								} else
								{
									// Saves the uploaded bytes locally under the MD5 of the
									// returned URL and records the URL both in mMeInfo and in the
									// user's database row.
									String fileName = MD5Util.getMD5(url);
									mMeInfo.mImgUrl = url;
									ContentValues values = new ContentValues();
									values.put("user_image", url);
									String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
									getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[] { userId });
									File saveFile = new File(filePath, fileName);
									FileUtils.writeBytesToFile(saveFile, body);
									// loadHeadIcon reads mMeInfo.mImgUrl, which was set just
									// above, so it shows the new icon; a broadcast then tells
									// other screens the header changed.
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											loadHeadIcon(mMeInfo.mImgUrl, null);
											VivaApplication.getInstance().sendUserHeaderChangedBroadCast();

										}
									});
									// A taskInfo status of 1 means a task was completed; the task
									// dialog is posted to the main thread.
									if (data.has("taskInfo"))
									{
										JSONObject taskInfo = data.getJSONObject("taskInfo");
										int finish = taskInfo.getInt("status");
										if (finish == 1)
										{
											new Handler(Looper.getMainLooper()).post(new Runnable()
											{
												@Override
												public void run()
												{
													CommonUtils.getCommonInstance().showTaskDialog(TaCommunityActivity.this, TaCommunityActivity.this.getResources().getString(R.string.task_set_image_tips));
												}
											});
										}
									}
								}
							} else
							{
								showTipMessage(R.string.me_net_image_error);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					} else
					{
						showTipMessage(R.string.me_net_image_error);
					}
				} else
				{
					showTipMessage(R.string.me_net_image_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(this, request);
	}

	/**
	 * Builds the multipart/form-data body: text parts platform, channelno, installversion and uid,
	 * then a file part named ok holding the raw image, closed by --*****--. Each part starts with
	 * -- plus the boundary and CRLF, then header lines, a blank line and the content.
	 */
	private byte[] getHeadOfBody( final byte[] body)
	{
		final String newLine = "\r\n";
		final String prefix = "--";
		final String boundary = "*****";
		final String charset = "UTF-8";
		DataOutputStream dos = null;
		ByteArrayOutputStream bf = new ByteArrayOutputStream();
		try
		{
			// DataOutputStream.writeBytes keeps only the low byte of each char, so the text parts
			// must stay ASCII; a login id of 42 is written as the two bytes "42".
			dos = new DataOutputStream(bf);
			/**
			 * 文本字段
			 */
			dos.writeBytes(prefix + boundary + newLine);
			dos.writeBytes("Content-Disposition: form-data; name=\"platform\"" + newLine);
			dos.writeBytes("Content-Type: text/plain; charset=" + charset + newLine);
			dos.writeBytes(newLine);
			dos.writeBytes("android");
			dos.writeBytes(newLine);

			dos.writeBytes(prefix + boundary + newLine);
			dos.writeBytes(prefix + boundary + newLine);
			dos.writeBytes("Content-Disposition: form-data; name=\"channelno\"" + newLine);
			dos.writeBytes("Content-Type: text/plain; charset=" + charset + newLine);
			dos.writeBytes(newLine);
			dos.writeBytes("12dddd");
			dos.writeBytes(newLine);

			dos.writeBytes(prefix + boundary + newLine);
			dos.writeBytes(prefix + boundary + newLine);
			dos.writeBytes("Content-Disposition: form-data; name=\"installversion\"" + newLine);
			dos.writeBytes("Content-Type: text/plain; charset=" + charset + newLine);
			dos.writeBytes(newLine);
			dos.writeBytes("5.5");
			dos.writeBytes(newLine);

			dos.writeBytes(prefix + boundary + newLine);
			dos.writeBytes(prefix + boundary + newLine);
			dos.writeBytes("Content-Disposition: form-data; name=\"uid\"" + newLine);
			dos.writeBytes("Content-Type: text/plain; charset=" + charset + newLine);
			dos.writeBytes(newLine);
			dos.writeBytes(Login.getLoginId(mAppContext) + "");
			dos.writeBytes(newLine);
			dos.writeBytes(prefix + boundary + newLine);
			dos.writeBytes("Content-Disposition: form-data; name=ok;filename=ok.png" + newLine);
			dos.writeBytes(newLine);
			dos.write(body);
			dos.writeBytes(newLine);
			// The trailing -- after the boundary marks the end of the body.
			dos.writeBytes(prefix + boundary + prefix + newLine);
			dos.flush();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (dos != null)
			{
				try
				{
					dos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// If writing throws, the bytes written before the failure are still returned.
		return bf.toByteArray();
	}

	/**
	 * Points the shared Tencent instance at this user's open id, access token and expiry from the
	 * database row. It goes to the server only when the stored picture or name is missing;
	 * otherwise it displays the stored values with a round-image flag.
	 */
	private void getQQImage()
	{
		if (userInfo.getUser_type() == 3)
		{
			mTencent = VivaApplication.config.getTencent();
			mTencent.setOpenId(userInfo.getShare_id());
			mTencent.setAccessToken(userInfo.getUser_assesstoken(), String.valueOf(userInfo.getUser_expires_in()));
			String image = userInfo.getUser_image();
			String username = userInfo.getUser_name();
			if (image == null || username == null)
			{
				getQQImageFromServer();
			} else
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("round", true);
				hideLoginWarnImag(image, bundle, username);
			}
		}
	}

	/**
	 * Unlike the QQ, phone and WX loaders it does not check the type, and it relies on
	 * initLoginMethod calling it only for type 2. Nothing is shown unless both picture and name
	 * are stored.
	 */
	private void getSinaImage()
	{
		String image = userInfo.getUser_image();
		String nickname = userInfo.getUser_name();
		if (image != null && nickname != null)
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("round", true);
			hideLoginWarnImag(image, bundle, nickname);
		}
	}

	/**
	 * Same pattern for type 4: it displays only when the stored picture and name are both
	 * non-null.
	 */
	private void getPhoneImage()
	{
		if (userInfo.getUser_type() == 4)
		{
			String image = userInfo.getUser_image();
			String username = userInfo.getUser_name();
			if (image != null && username != null)
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("round", true);
				hideLoginWarnImag(image, bundle, username);
			}
		}
	}

	/**
	 * Same pattern for type 5 users.
	 */
	private void getWXImage()
	{
		if (userInfo.getUser_type() == 5)
		{
			String image = userInfo.getUser_image();
			String username = userInfo.getUser_name();
			if (image != null && username != null)
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("round", true);
				hideLoginWarnImag(image, bundle, username);
			}
		}
	}

	private void showLoginState()
	{
		user_name.setVisibility(View.VISIBLE);
	}

	Boolean mCanBack = true;

	/**
	 * Works only in mode 0. The nickname column of the logged-in user's row wins over the passed
	 * name, which is used only when the row or column is missing. The UI step is posted to
	 * handler.
	 */
	private void hideLoginWarnImag(final String image, final Bundle bundle, String name)
	{
			if(PAGELOGO != 1){
			String dbName = null;
			Cursor cursor = null;
			try
			{
				String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
				cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { userId }, null);
				if (cursor != null && cursor.moveToFirst())
				{
					dbName = cursor.getString(cursor.getColumnIndex("nickname"));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			if (dbName == null)
			{
				dbName = name;
			}
			final String displayName = dbName;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					isLoggedIn(image, bundle, displayName);
				}

				public void isLoggedIn(String image, Bundle bundle, String name)
				{
					// The shared config counter is raised from 0 to 1 the first time only; later
					// calls leave it unchanged.
					if (VivaApplication.config.count == 0)
					{
						++VivaApplication.config.count;
					}
					// The avatar comes from mMeInfo.mImgUrl, because loadHeadIcon ignores its URL
					// argument; the image parameter only decides whether this path runs at all.
					loadHeadIcon(mMeInfo.mImgUrl, bundle);
					user_name.setText(name);
				}
			});
			}
	}

	/**
	 * GETs the logged-in user's profile. On a 200 reply with a body, JsonDataParser fills mMeInfo
	 * and resetUserInfo repaints on the main thread. Failures are silent.
	 */
	private void getUserInfo()
	{
		String param = HttpReq.buildPublicParams(this, null, false);
		StringBuilder builder = new StringBuilder();
		String url = builder.append("http://203.0.113.10/x1-interface-v5/json/getuserinfo.json?").append(param).toString();
		Log.d("info", "请求个人信息" + "getUserInfo---url" + url);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback()
		{
			@Override
			public void OnHttpCallback(VivaHttpResponse response)
			{
				int resCode = response.getResponseCode();
				
				if (resCode == 200)
				{
					byte[] bytes = response.getBytes();
					if (bytes != null && bytes.length > 0)
					{
						String body = new String(bytes);
						Log.d("请求个人信息info", "getUserInfo_content" + body);
						mOldExp = mMeInfo.mExperence;
						JsonDataParser.parsePersonInfo(body, mMeInfo);
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								resetUserInfo();
							}
						});
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(mAppContext, request);
	}

	/**
	 * GETs another user's profile, passing id as communityuid, and fills mMeInfo field by field.
	 * Any missing key makes org.json throw, which leaves mMeInfo partly updated and posts no
	 * repaint.
	 */
	private void getOtherInfo()
	{
		StringBuilder builder = new StringBuilder();
		String param = HttpReq.buildPublicParams(this, null, false);
		builder.append(HttpHelper.URL_OTHER_INFO).append(param);
		builder.append("&communityuid=").append(id+"");
		String url = builder.toString();
		Log.d("info", "请求个人信息" + "getUserInfo---url" + url);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback()
		{
			@Override
			public void OnHttpCallback(VivaHttpResponse response)
			{
				int resCode = response.getResponseCode();
				if (resCode == 200)
				{
					byte[] bytes = response.getBytes();
					if (bytes != null && bytes.length > 0)
					{
						String body = new String(bytes);
						Log.d("请求个人信息info", "getUserInfo_content" + body);
						try {
							mOldExp = mMeInfo.mExperence;

							JSONObject object = new JSONObject(body);
							JSONObject objData = object.getJSONObject("data");
							JSONObject objUser = objData.getJSONObject("user");

							mMeInfo.mType = objUser.getInt("status");
							mMeInfo.mNickname = objUser.getString("nickName");
							mMeInfo.mImgUrl = objUser.getString("headIcon");
							mMeInfo.mLevel = objUser.getInt("lvl");
							mMeInfo.mTitle = objUser.getString("title");

							// The friends flag is copied into isFreinds, which finish returns, and
							// into mMeInfo.isFriend, which drives the follow button.
							isFreinds = objData.getInt("friends");
							mMeInfo.isFriend = isFreinds;

							mMeInfo.mBgUrl = objData.getString("background");
							

							JSONArray array = objUser.getJSONArray("goods");
							JSONObject prop = null;
							int objLen = array.length();
							// Case 2 has no break, so it fills the middle item from index 1 and
							// then falls into case 1 for the upper item from index 0; goods [A, B]
							// gives upper A and middle B. An empty array, or one with three or
							// more items, clears both slots.
							switch (objLen)
							{
								case 2:
									prop = array.getJSONObject(1);
									mMeInfo.mMiddle.mPropertyId = prop.getInt("id") + "";
									mMeInfo.mMiddle.mImageUrl = prop.getString("img");
									mMeInfo.mMiddle.mType = prop.getInt("type");
								case 1:
									prop = array.getJSONObject(0);
									mMeInfo.mUpper.mPropertyId = prop.getInt("id") + "";
									mMeInfo.mUpper.mImageUrl = prop.getString("img");
									mMeInfo.mUpper.mType = prop.getInt("type");
									break;
								default:
									mMeInfo.mUpper.mPropertyId = "";
									mMeInfo.mUpper.mName = "";
									mMeInfo.mUpper.mImageUrl = "";
									mMeInfo.mUpper.mType = 0;

									mMeInfo.mMiddle.mPropertyId = "";
									mMeInfo.mMiddle.mName = "";
									mMeInfo.mMiddle.mImageUrl = "";
									mMeInfo.mMiddle.mType = 0;
									break;
							}
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									resetUserInfo();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(mAppContext, request);
	}

	/**
	 * Repaints the header from mMeInfo and userInfo. In mode 0 it first reloads the row with
	 * hideGift and runs the experience ring; in mode 1 it uses the server status, level and friend
	 * flag.
	 */
	private void resetUserInfo()
	{
		// If the viewed id now equals the login id, it switches to mode 0 and returns early. The
		// request's own callback calls this method again to do the painting.
		if(PAGELOGO == 1 ){
			int userId = Login.getLoginId(VivaApplication.getAppContext());
			if (id == userId)
			{
				PAGELOGO = 0;
				getUserInfo();
				return;
			}
		}
		if(PAGELOGO ==0){
			hideGift();
		}
		if(!TextUtils.isEmpty(mMeInfo.mNickname)){
			user_name.setText(mMeInfo.mNickname);
		}
		loadHeadIcon(mMeInfo.mImgUrl, null);

		// The decorations are only ever made visible here; an empty URL leaves each one as it was.
		if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl))
		{
			miter_upper.setVisibility(View.VISIBLE);
			VivaGeneralUtil.downloadImageStet(mAppContext, miter_upper, mMeInfo.mUpper.mImageUrl, 0,
					false, 0, null);
		}
		if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl))
		{
			miter_middle.setVisibility(View.VISIBLE);
			VivaGeneralUtil.downloadImageStet(mAppContext, miter_middle,
					mMeInfo.mMiddle.mImageUrl, 0, false, 0, null);
		}
		int color = CommonUtils.getCurColor(mMeInfo.mLevel);

		// Own page: a grade colour from experience when logged in, dark otherwise. Other user: a
		// grade colour from the level colour when mType is above 1, dark otherwise.
		if(PAGELOGO ==0){
			if(isLogin()){
				llVcommTopBar.setBackgroundColor(getResources().getColor(CommonUtils.getCurGrade(mMeInfo.mExperence)));
			}else{
				llVcommTopBar.setBackgroundColor(Color.parseColor("#222020"));
			}
		}else{
			if(mMeInfo.mType>1){
				llVcommTopBar.setBackgroundColor(getResources().getColor(CommonUtils.getCurGrade(color)));
			}else{
				llVcommTopBar.setBackgroundColor(Color.parseColor("#222020"));
			}

		}

		user_name.setText(mMeInfo.mNickname);
		masterTextView.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(mMeInfo.mTitle)){
			if(isLogin()){
				masterTextView.setVisibility(View.INVISIBLE);
			}
		}else{
			masterTextView.setText(mMeInfo.mTitle);
		}

		// In mode 0, whether the ring takes its plain style depends on the login type being above
		// 1; the title progress gets the experience value, or -1 when logged out.
		if(PAGELOGO ==0)
		{
			if(userInfo.getUser_type()>1){
				user_experience.setCircleProgress(mMeInfo.mExperence,false);
			}else{
				user_experience.setCircleProgress(mMeInfo.mExperence,true);
			}
			if(isLogin())
			{
				masterTextView.setProgressNotUi(mMeInfo.mExperence);
			}else{
				masterTextView.setProgressNotUi(-1);
			}

			infoAnimation();
			attention.setVisibility(View.GONE);
		}else{
			// Only a friend value of 1 changes the icon here; followBlogger handles switching back
			// to the follow icon.
			if(mMeInfo.isFriend == 1){
				attention.setImageResource(R.drawable.vcomm_unfollow);
			}
			user_experience.setSignleColor(color, false);
			if(mMeInfo.mType >1){
				masterTextView.setProgressNotUi(color);
			}else{
				// Other users with mType 1 or below get a fixed progress of 49 in the plain style.
				user_experience.setCircleProgress(49, true);
				masterTextView.setProgressNotUi(-1);
			}
		}
		
	}
	/**
	 * Loads the nickname, picture URL, currency and experience of the logged-in user's row into
	 * mMeInfo. It falls back to user_name when nickname is null, then broadcasts the header change
	 * and shows the name. With no row the nickname becomes null, and setName leaves the label
	 * unchanged.
	 */
	private void hideGift()
	{
		String dbName = null;
		String userName = null;
		Cursor cursor = null;
		try
		{
			String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { userId }, null);
			if (cursor != null && cursor.moveToFirst())
			{
				dbName = cursor.getString(cursor.getColumnIndex("nickname"));
				mMeInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
				userName = cursor.getString(cursor.getColumnIndex("user_name"));
				mMeInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
				mMeInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		if (null == dbName)
		{
			dbName = userName;
		}
		mMeInfo.mNickname = dbName;
		VivaApplication.getInstance().sendUserHeaderChangedBroadCast(); 
		setName(dbName);
	}
	
	/**
	 * 虚拟币经验值动画
	 */
	private void infoAnimation()
	{
		// The ring animation runs only when isUserLogin was true at creation.
		if (isUserLogin)
		{
			user_experience.startAngleAnimation(false);
		}
	}

	/**
	 * True only when userInfo is loaded and its type is 2, 3, 4 or 5; type 1 or a null row counts
	 * as logged out.
	 */
	private boolean isLogin()
	{
		boolean isLogin = false;
		if (userInfo != null)
		{
			int user_type = userInfo.getUser_type();
			if(user_type == 2
					|| user_type == 3
					|| user_type == 4
					|| user_type == 5)
			isLogin = true;
			else
				isLogin = false;
		}
		return isLogin;
	}
	@Override
	protected void onStop()
	{
		// The task prompt is closed before the activity stops, so the dialog does not stay
		// attached to a hidden window.
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Only isFromPush is put on the intent, so onCreate falls back to -1 for id.
	 */
	public static void invoke(Context context, boolean isFromPush)
	{
		Intent intent = new Intent();
		intent.putExtra("isFromPush", isFromPush);
		intent.setClass(context, TaCommunityActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Every way out of the page, including the back view and the back key, returns RESULT_OK with
	 * the friend flag, the user id and the list position. isFreinds stays -1 until a profile load
	 * or a follow sets it.
	 */
	@Override
	public void finish() {
		Intent it = new Intent();
		it.putExtra("isFriend", isFreinds);
		it.putExtra("uid", id);
		it.putExtra("isPosititon", posititon);
		setResult(RESULT_OK, it);
		super.finish();
	}
	
	/**
	 * When logged in it does nothing. Otherwise it opens login if the network is up, or shows a
	 * no-network toast.
	 */
	private void loginMethod()
	{
		if (!isLogin())
		{
			if (NetworkUtil.isNetConnected(this))
			{
				UserLoginActivityNew.invoke(this);
			} else
			{
				Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onBackPressed()
	{
		// AppUtil.back decides whether the fragment stack is exhausted; only then is the press
		// handed to the home screen's press-twice-to-exit logic.
		if (AppUtil.back(getSupportFragmentManager()))
		{
			TabHome.tabHomeInstance.exitBy2Click(this,"01109");
		}
	}
	
	/**
	 * Created with the activity, so its Toasts run on the main thread no matter which thread sent
	 * the message.
	 */
	private Handler tipHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String tips = (String) msg.obj;
			Toast.makeText(TaCommunityActivity.this, tips, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Resolves the string resource here and posts it to tipHandler, which lets network callbacks
	 * report errors without touching views themselves.
	 */
	public void showTipMessage(int id)
	{
		String tips = getResources().getString(id);
		Message msg = Message.obtain();
		msg.obj = tips;
		tipHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_layout_new_header_image_def:		//头像
		case R.id.me_layout_new_user_name :                      //用户名称 
			// Editing applies only on one's own page. A logged-in user gets the change dialog; a
			// logged-out user gets a pingback and the login screen, with isGetInfo set so the
			// profile refetches on return.
			if(PAGELOGO != 1){
				if(isLogin()){
					isGetInfo = false;
					changeImageAndNickname();
				}else{
					isGetInfo = true;
					PingBackBean pbb = new PingBackBean("011090003","","01109","01101");
					 PingBackUtil.JsonToString(pbb, this);
					loginMethod();
				}
			}
			break;
		case R.id.community_back ://返回
			finish();
			break;
		case R.id.community_layout_attention://关注
			// The request direction follows the current friend flag: 1 unfollows and anything else
			// follows. Logged-out users go to login instead.
			if(isLogin()){
				isGetInfo = false;
				if(mMeInfo.isFriend == 1){
					followBlogger(false);
				}else{
					followBlogger(true);
				}
			}else{
				isGetInfo = true;
				PingBackBean pbb = new PingBackBean("011090003","","01109","01101");
				 PingBackUtil.JsonToString(pbb, this);
				loginMethod();
			}
			break;
		case R.id.me_layout_new_user_name_square_tt ://广场
			// Each tab click first closes the home page's soft keyboard and switches page and
			// indicator only 200 ms later. onPageSelected then also syncs both indicator sets.
			communityHomepPageFragement.HideInputManager();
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
		case R.id.me_layout_new_user_name_friends_tt://好友
			communityHomepPageFragement.HideInputManager();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					square_img.setVisibility(View.INVISIBLE);
					friends_img.setVisibility(View.VISIBLE);
					master_img.setVisibility(View.INVISIBLE);
					mViewPager.setCurrentItem(1);

				}
			}, 200);

			break;
		case R.id.me_layout_new_user_name_master_tt ://大师  

			communityHomepPageFragement.HideInputManager();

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

		case R.id.me_layout_new_user_name_square_l_small : //广场   点击图片部分

			communityHomepPageFragement.HideInputManager();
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
		case R.id.me_layout_new_user_name_friends_l_small://好友  点击图片部分

			communityHomepPageFragement.HideInputManager();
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
		case R.id.me_layout_new_user_name_master_l_small : //大师  点击图片部分

			communityHomepPageFragement.HideInputManager();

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
			// Two taps within 300 ms scroll the current page's list back to the top. With taps at
			// 1000 and 1250 ms the gap is 250 ms, so toUp runs; preClickTime is updated on every
			// tap, so a third tap at 1600 ms (gap 350) does nothing.
			if(SystemClock.uptimeMillis()-preClickTime< 300)
			{
				switch (mViewPager.getCurrentItem())
				{
					case 0:
						communityHomepPageFragement.toUp();
						break;
					case 1:
						communityGgBoyFragment.toUp();
						break;
					case 2:
						communityFansFragment.toUp();
						break;
				}
			}
			preClickTime = SystemClock.uptimeMillis();
			break;
		default:
			break;
		}

	}

	private long preClickTime = 0;
	int id = 0;
	int posititon = 0;
	//只做回掉刷新，无其它作用。
	private int isFreinds = -1;
	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}
	/**
	 * Handles no message types; hideLoginWarnImag uses it only as a main-thread target for post().
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {

			default:
				break;
			}
		};
	};

	/**
	 * Hands the newly selected page the visible header bottom, which is height plus translation:
	 * 400 + (-280) = 120 when collapsed. It also passes whether the compact bar is showing, then
	 * moves both indicator sets.
	 */
	@Override
	public void onPageSelected(int position) {
		SparseArrayCompat<ScrollTabHolder> scrollTabHolders = ((MyFragmentPagerAdapter) mViewPager.getAdapter())
				.getScrollTabHolders();
		// valueAt takes a storage index, not a key, so this matches the page only while the
		// holders are registered under keys 0, 1 and 2.
		ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
		if (currentHolder != null)
		{
			currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)), isTopBarShow);
		}


		switch (position)
		{
			case 0:
				square_img.setVisibility(View.VISIBLE);
				friends_img.setVisibility(View.INVISIBLE);
				master_img.setVisibility(View.INVISIBLE);

				square_img_small.setVisibility(View.VISIBLE);
				friends_img_small.setVisibility(View.INVISIBLE);
				master_img_small.setVisibility(View.INVISIBLE);

				break;
			case 1:
				square_img.setVisibility(View.INVISIBLE);
				friends_img.setVisibility(View.VISIBLE);
				master_img.setVisibility(View.INVISIBLE);

				square_img_small.setVisibility(View.INVISIBLE);
				friends_img_small.setVisibility(View.VISIBLE);
				master_img_small.setVisibility(View.INVISIBLE);
				break;
			case 2:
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



	//从图库中选择图片
	private void getImage(){
		// Opens the image picker on external media; the result returns under ME_CAPTURE_IMAGES and
		// goes on to cropping.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, ME_CAPTURE_IMAGES);
	}
	
	/**
	 * Shows the change-picture / change-nickname chooser, 10 px narrower than the screen, restyled
	 * for night mode. The picture option closes the chooser and opens the gallery. The nickname
	 * option builds a second dialog, prefilled with the current name, whose save button submits
	 * it.
	 */
	private void changeImageAndNickname()
	{
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.me_person_change_dialog);
		android.view.WindowManager.LayoutParams para = mPromptDialog.getWindow().getAttributes();
		para.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(para);
		if (VivaApplication.config.isNightMode())
		{
			((LinearLayout) mPromptDialog.findViewById(R.id.me_person_info)).setBackgroundResource(R.drawable.me_round_corner_night);
			TextView titleView = (TextView) mPromptDialog.findViewById(R.id.me_person_info_title);
			titleView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			titleView.setBackgroundColor(Color.parseColor(nightNicknameBG));
			TextView imageView = (TextView) mPromptDialog.findViewById(R.id.me_person_change_image);
			imageView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			imageView.setBackgroundResource(R.drawable.me_person_info_night);
			TextView nameView = (TextView) mPromptDialog.findViewById(R.id.me_person_change_nickname);
			nameView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			nameView.setBackgroundResource(R.drawable.me_person_info_night);
		}
		mPromptDialog.findViewById(R.id.me_person_change_image).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mPromptDialog != null)
				{
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				getImage();
			}
		});

		mPromptDialog.findViewById(R.id.me_person_change_nickname).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The chooser is dismissed 100 ms later, after the name dialog has begun to show.
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						if (mPromptDialog != null)
						{
							mPromptDialog.dismiss();
							mPromptDialog = null;
						}
					}
				}, 100);

				mNameDialog = new Dialog(TaCommunityActivity.this, R.style.person_info_dialog);
				mNameDialog.setContentView(R.layout.me_person_modify_name);
				mNameEdit = (EditText)mNameDialog.findViewById(R.id.me_nickname_ed);
				String name = user_name.getText().toString();
				mNameEdit.requestFocus();
				mNameEdit.setText(name);
				// The cursor is set to the end first, but selectAll then selects the whole name,
				// so the first keystroke replaces it.
				mNameEdit.setSelection(name.length());
				mNameEdit.selectAll();
				// Removes a typed space: onTextChanged stores where the edit began, and
				// afterTextChanged checks that character, or the last one when the edit was at the
				// end. Typing a space after "ab" gives "ab " with start 2, and the last character
				// is deleted. Only one character is checked per edit.
				mNameEdit.addTextChangedListener(new TextWatcher(){
					private int inner = 0;
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						inner = start;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						if(s.length() > 0){
							if(inner < (s.length()-1)){
								char last = s.charAt(inner);
								if(last == ' '){
									s.delete(inner, inner+1);
								}
							}else{
								int pos = (s.length()-1);
								char last = s.charAt(pos);
								if(last == ' '){
									s.delete(pos, pos+1);
								}
							}
							
						}
						
					}
				});
				ImageView inputCancel = (ImageView)mNameDialog.findViewById(R.id.me_nickname_input_cancel);
				inputCancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mNameEdit.setText("");
					}
				});
				if (VivaApplication.config.isNightMode())
				{
					mNameDialog.findViewById(R.id.me_person_nickname).setBackgroundResource(R.drawable.me_round_corner_night);
					TextView tvTitle = (TextView)mNameDialog.findViewById(R.id.me_person_name_title);
					tvTitle.setTextColor(Color.parseColor("#f7f7f7"));
					mNameEdit.setTextColor(Color.parseColor("#f7f7f7"));
					mNameEdit.setBackgroundColor(Color.parseColor("#444444"));
					TextView tvCancel = (TextView)mNameDialog.findViewById(R.id.me_nickname_cancel);
					tvCancel.setBackgroundColor(Color.parseColor("#4e4e4e"));
					TextView tvSave = (TextView)mNameDialog.findViewById(R.id.me_nickname_save);
					tvSave.setBackgroundColor(Color.parseColor("#4e4e4e"));
					inputCancel.setImageResource(R.drawable.me_input_cancel_night);
				}

				android.view.WindowManager.LayoutParams para = mNameDialog.getWindow().getAttributes();
				para.width = VivaApplication.config.getWidth() - 10;
				mNameDialog.getWindow().setAttributes(para);

				mNameDialog.findViewById(R.id.me_nickname_cancel).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (mNameDialog != null)
						{
							mNameDialog.dismiss();
							mNameDialog = null;
						}
					}
				});

				mNameDialog.findViewById(R.id.me_nickname_save).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String nickname = mNameEdit.getText().toString();
						// getText().toString() never returns null, so this rejects only an empty
						// field; the dialog stays open.
						if (null == nickname || nickname.length() <= 0)
						{
							Toast.makeText(TaCommunityActivity.this, mAppContext.getResources().getString(R.string.me_nickname_empty), Toast.LENGTH_SHORT).show();
							return;
						}
						if (mNameDialog != null)
						{
							mNameDialog.dismiss();
							mNameDialog = null;
						}
						submitNickname(nickname);
					}
				});
				mNameDialog.show();
				// The keyboard is requested 200 ms after show(), once the dialog window exists.
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager)mNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						imm.showSoftInputFromInputMethod(mNameEdit.getWindowToken(), 0);
					}
					
				}, 200);
			}
		});
		mPromptDialog.show();
	}
	


    /**
     * GETs the nickname endpoint with the public params and the name URL-encoded as UTF-8. The
     * callback stores the server's returned name, not the typed one, in mMeInfo and the local row,
     * then shows it on the main thread.
     */
    private void submitNickname(String name) {
    	StringBuilder urlBuilder = new StringBuilder();
    	urlBuilder.append("http://203.0.113.10/x1-interface-v5/json/changenickname.json?");
    	urlBuilder.append(HttpReq.buildPublicParams(this, null, false));
    	try {
			urlBuilder.append("100"+"&nickname="+URLEncoder.encode(name, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = urlBuilder.toString();
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
            	int resCode = response.getResponseCode();
            	if(resCode == 200){
            		byte[] bytes = response.getBytes();
            		if(bytes!=null && bytes.length>0){
            			String body = new String(bytes);
            			VivaLog.d(TAG, "body: "+body);
            			try {
							JSONObject object = new JSONObject(body);
							String code = object.getString("code");
							if("0".equals(code)){
								JSONObject data = object.getJSONObject("data");
								String nickName = data.getString("nickName");
								ContentValues values = new ContentValues();
								mMeInfo.mNickname = nickName;
								values.put("nickname", nickName);
								String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
								getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[] { userId });
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run()
									{
										setName(mMeInfo.mNickname);
									}
								});
								if(data.has("taskInfo")){
									JSONObject taskInfo = data.getJSONObject("taskInfo");
									int finish = taskInfo.getInt("status");
									if(finish==1){
										new Handler(Looper.getMainLooper()).post(new Runnable() {

											@Override
											public void run()
											{
												CommonUtils.getCommonInstance().showTaskDialog(TaCommunityActivity.this, TaCommunityActivity.this.getResources().getString(R.string.task_change_nickname_tips));
											}
										});
									}
								}
							}else if("-6602".equals(code)){
								// The -6602, -6603 and -6604 codes each get their own tip; any
								// other code, an empty body or a non-200 status shows the generic
								// nickname error.
								showTipMessage(R.string.me_nickname_length_exceed);
							}else if("-6603".equals(code)){
								showTipMessage(R.string.me_nicknmae_same);
							}else if("-6604".equals(code)){
								showTipMessage(R.string.me_nickname_ban);
							}else{
								showTipMessage(R.string.me_net_nickname_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
            		}else{
            			showTipMessage(R.string.me_net_nickname_error);
            		}
            	}else{
            		showTipMessage(R.string.me_net_nickname_error);
            	}
            }
        });
        VivaGeneralUtil.sendHttpRequest(this, request);
    }

	/**
	 * Intentionally empty here; the pages receive adjustScroll from onPageSelected.
	 */
	@Override
	public void adjustScroll(int scrollHeight, boolean isTopBarShow) {
		
	}

	/**
	 * True while the compact top bar replaces the header. onScroll sets it, and onPageSelected
	 * passes it on to the page being shown.
	 */
	private boolean isTopBarShow = false;
	/**
	 * Only the visible page may move the header. Its translation is -scrollY clamped at
	 * mMinHeaderTranslation; with -280, a scrollY of 100 gives -100. The bar appears once -scrollY
	 * - 10 reaches -280 (scrollY 270 or more) and goes away once -scrollY - 20 is above -280
	 * (scrollY below 260). Between those two points nothing changes, so the bar does not flicker
	 * at the boundary.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount,int pagePosition) {

		if (mViewPager.getCurrentItem() == pagePosition)
		{
			int scrollY = getScrollY(view);
			VivaLog.d(CommonUtils.class.getName(), "y is: " + -scrollY);
			ViewHelper.setTranslationY(mHeader,
					Math.max(-scrollY, mMinHeaderTranslation));
			if (-scrollY - 10 <= mMinHeaderTranslation)
			{
				llVcommTopBar.setVisibility(View.VISIBLE);
				isTopBarShow = true;
				mHeader.setVisibility(View.INVISIBLE);
			} else if (-scrollY - 20 > mMinHeaderTranslation)
			{
				isTopBarShow = false;
				llVcommTopBar.setVisibility(View.GONE);
				mHeader.setVisibility(View.VISIBLE);

			}




		}
	
		
	}

	ImageView user_header;
	TextView community_back;
	private ImageView headerBg;
	private RelativeLayout llVcommTopBar;
	ImageView master_img;
	ImageView square_img;
	ImageView friends_img;
	MasterTextView masterTextView;
	private ImageView attention ;
	private RelativeLayout mHeader;
	private int mHeaderHeight;
	CircleProgressBar user_experience;
	CircleProgressBar user_inner_circle;
	ImageView miter_upper;
	ImageView miter_middle;
	TextView user_name;
	ImageView user_header_small;
	TextView master_tt;
	TextView square_tt;
	TextView friends_tt;
	LinearLayout master_l_small ;
	LinearLayout square_l_small;
	LinearLayout friends_l_small;

	ImageView master_img_small;
	ImageView square_img_small;
	ImageView friends_img_small;
	RelativeLayout attention_layout;
	RelativeLayout background;
	TextView collection;
	/**
	 * The activity keeps its own references so onClick can call toUp and HideInputManager on them
	 * directly.
	 */
	private CommunityHomepPageFragement communityHomepPageFragement;
	private CommunityGgBoyFragment communityGgBoyFragment;
	private CommunityFansFragment communityFansFragment;

	public ViewPager mViewPager;
	private int mMinHeaderHeight;
	private int mMinHeaderTranslation;
	/**
	 * Estimates the list's scroll distance, assuming all rows are as tall as the first visible
	 * child: minus that child's top, plus rows scrolled past times its height, plus mHeaderHeight
	 * once the first row is gone. With first position 3, top -50, height 200 and header 400 the
	 * result is 50 + 600 + 400 = 1050. An empty list gives 0.
	 */
	public int getScrollY(AbsListView view)
	{
		View c = view.getChildAt(0);
		if (c == null)
		{
			return 0;
		}
		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		if (firstVisiblePosition >= 1)
		{
			headerHeight = mHeaderHeight;
		}

		VivaLog.d(CommonUtils.class.getName(), "pos: " + firstVisiblePosition + " top: " + top
				+ " header height: " + headerHeight);

		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	/**
	 * Pins the header in its collapsed position and shows the compact bar, without changing
	 * isTopBarShow.
	 */
	@Override
	public void hideHeader()
	{
		ViewHelper.setTranslationY(mHeader, mMinHeaderTranslation);
		llVcommTopBar.setVisibility(View.VISIBLE);
	}

	private ImageDownloader imageDownloader;

	private static final String nightNicknameBG = "#444444";
	private static final String nightBtnBG = "#4e4e4e";
	private static final String nightTextColor = "#f7f7f7";
	/**
	 * Shared profile model. Database reads, network callbacks and the edit dialogs write it, and
	 * resetUserInfo and loadHeadIcon paint from it.
	 */
	private MeUserInfo mMeInfo;

	/**
	 * Always loads the background from mMeInfo.mBgUrl with a default. The avatar comes from
	 * mMeInfo.mImgUrl, not the imageUrl argument, so callers must store the URL in mMeInfo first.
	 */
	private void loadHeadIcon(String imageUrl, Bundle bundle)
	{
		VivaGeneralUtil.downloadImageStet(mAppContext, headerBg, mMeInfo.mBgUrl, R.drawable.vcomm_default_bg, false, 0, bundle);
		// For another user the avatar is loaded from mImgUrl whatever mType is.
		if(PAGELOGO == 1){
			if (mMeInfo.mType > 1)
			{
				VivaGeneralUtil.downloadImageStet(mAppContext, user_header, mMeInfo.mImgUrl, R.drawable.ic_launcher, true, 0, bundle);
			}else{
				VivaGeneralUtil.downloadImageStet(mAppContext, user_header, mMeInfo.mImgUrl, R.drawable.ic_launcher, true, 0, bundle);
			}
		}else{
			// On one's own page a logged-in user with a stored URL gets both the large and the
			// small avatar loaded; an empty URL or a logged-out user shows the launcher icon in
			// both.
			if (userInfo != null && userInfo.getUser_type()>1)
			{
				if(TextUtils.isEmpty(mMeInfo.mImgUrl)){
					user_header.setImageResource(R.drawable.ic_launcher);
					user_header_small.setImageResource(R.drawable.ic_launcher);
				}else{
					VivaGeneralUtil.downloadImageStet(mAppContext, user_header, mMeInfo.mImgUrl, R.drawable.ic_launcher, true, 0, bundle);
					VivaGeneralUtil.downloadImageStet(mAppContext, user_header_small, mMeInfo.mImgUrl, R.drawable.ic_launcher, true, 0, bundle);
				}
			}else{
				user_header.setImageResource(R.drawable.ic_launcher);
				user_header_small.setImageResource(R.drawable.ic_launcher);
			}
		}
	}


	/**
	 * GETs the follow endpoint for id with type 1 to follow or 0 to unfollow. On code "0" it flips
	 * the state from the current mMeInfo.isFriend rather than from yes, updating isFreinds for
	 * finish and the button icon. The -9201 to -9206 codes map to their own tips, and anything
	 * else reports the network as unavailable.
	 */
	private void followBlogger(boolean yes)
	{
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(HttpHelper.URL_FOLLOW);
		urlBuilder.append(HttpReq.buildPublicParams(this, null, false));
		urlBuilder.append("&communityuid=").append(id+"");
		if (yes)
		{
			urlBuilder.append("&type=").append("1");
		} else
		{
			urlBuilder.append("&type=").append("0");
		}
		String url = urlBuilder.toString();
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback()
		{
			@Override
			public void OnHttpCallback(VivaHttpResponse response)
			{
				int resCode = response.getResponseCode();
				if (resCode == 200)
				{
					byte[] bytesa = response.getBytes();
					if (bytesa != null && bytesa.length > 0)
					{
						String body = new String(bytesa);
						VivaLog.d(TAG, "body: " + body);
						try
						{
							JSONObject jsonObj = new JSONObject(body);
							String code = jsonObj.getString("code");
							if ("0".equals(code))
							{
							    
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										//关注（关注）
										if(mMeInfo.isFriend == 0){
											isFreinds = 1;
											mMeInfo.isFriend = 1;
											attention.setImageResource(R.drawable.vcomm_unfollow);
										}else{
											//取消关注
											isFreinds = 0;
											mMeInfo.isFriend = 0;
											attention.setImageResource(R.drawable.vcomm_follow);
										}
									}
							});
							}
							else if (code.equals("-9201")){
								showTipMessage(R.string.vcomm_follow_id_null);
							}
							else if (code.equals("-9202")){
								showTipMessage(R.string.vcomm_follow_type_null);
							}
							else if (code.equals("-9203")){
								showTipMessage(R.string.v_maxnum);
							}
							else if (code.equals("-9204")){
								showTipMessage(R.string.vcomm_follow_no_self);
							}
							else if (code.equals("-9205")){
								showTipMessage(R.string.vcomm_follow_ok);
							}
							else if (code.equals("-9206")){
								showTipMessage(R.string.vcomm_follow_cancel);
							}
							else{
								showTipMessage(R.string.network_not_available);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}else{
						showTipMessage(R.string.network_not_available);
					}
				}else{
					showTipMessage(R.string.network_not_available);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(TaCommunityActivity.this, request);
	}

	/**
	 * Does nothing for null or empty names; otherwise it shows the label and removes all
	 * whitespace with the \s regex, so "a b\tc" is displayed as "abc".
	 */
	private void setName(String nickname)
	{   
		if(!TextUtils.isEmpty(nickname)){
		user_name.setVisibility(View.VISIBLE);
		user_name.setText(nickname.replaceAll("\\s", ""));} 
	}
	/**
	 * Public hook for refetching: another user's profile in mode 1, the own profile otherwise.
	 * Either request repaints through resetUserInfo when it returns.
	 */
	public void reloadUserInfo()
	{
		if (PAGELOGO == 1) {
			getOtherInfo();
		} else {
			getUserInfo();
		}
	}
}
