/*
 * Shows one comic chapter as a swipeable pager of picture pages followed by one final "more" page,
 * with a title bar, a page counter and a bottom bar of back, comment, share, collect and download
 * actions. onCreate reads the intent extras, then HttpTask loads the chapter detail while
 * HttpCountTask loads the comment count; onSucceed builds PictureAdapter from the returned items
 * and copies the chapter's newest list into VivaApplication.newestList. A single tap on a picture
 * toggles the bars through isFullScreen, and the last page disables the actions and hides the
 * bars. ComicDownloadService is started unless a stored close flag is set; its broadcast opens a
 * bottom popup, and dismissing that popup usually stores the close flag. Screen-off and the home
 * key stop the service, and the receivers registered in onCreate are released in onDestroy.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.comic.ComicArticleMoreFragment;
import viva.reader.fragment.comic.ComicPicturePageFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.comic.ChapterDetail;
import viva.reader.meta.comic.ChapterDetailModel;
import viva.reader.meta.comic.ChapterItem;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.NewestListItem;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.receiver.ScreenListener;
import viva.reader.service.ComicDownloadService;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.ComicDownLoadUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.ScreenManager;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.CustomViewPager;
import viva.reader.zoom.ImageViewTouch;

public class ComicPictureActivity extends BaseFragmentActivity implements View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, ImageViewTouch.OnImageViewTouchSingleTapListener {
	public static final String TAG = ComicPictureActivity.class.getSimpleName();
	public static final String KEY_ID   = "id";
	public static final String KEY_TYPE = "type";

	private boolean fromPictureActiity, hasExpand, isFromPush;

	private CustomViewPager mViewPager;
	private String comicId;
	private PictureAdapter mAdapter;
	private ChapterDetail mGalleryMeta;
	public ComicArticleMoreFragment mArticleMoreFragment;
	private boolean isFullScreen, isCollected;
	private ImageView     netConnectionFailedImg;
	private LinearLayout  netFailedLayout;
	private TextView      netReflushText;
	private TextView      mMenuComment_count;
	private ViewGroup mProgressBarContainer;
	private RelativeLayout relaLayout;
	private TextView tvTitle;
	private TextView tvPagenum;
	private CollectMenu mMenuCollect;
	private LinearLayout  bottom_bar_container;
	private ArrayList<ChapterItem> items;
	/**
	 * Stays true until the first onPageSelected call, so the initial selection does not send the
	 * page-swipe pingback.
	 */
	private boolean first = true;

	private HttpTask httpTask;

	private int mPageNum;
	/**
	 * Static, so it is shared by every instance of this activity; quitArticleActivity copies the
	 * more page's heat into it when ids match and then sets it back to null.
	 */
	private static TopicItem mOrgItem;

	LinearLayout mAniGold;
	LinearLayout mAniExp;
	private TextView mGoldNum;
	private TextView mExpNum;

	private String mArticleId;
	private String mArticleType;

	private String fromAction;
	public CommentListNewModel newModel = new CommentListNewModel();
	private PicAnimationReceiver mAniReceiver;

	private String mTagId;

	/**
	 * Last non-zero comment count shown on the bottom bar; it is passed to CommentActivity when
	 * the comment button is pressed.
	 */
	private int countn;
	private Comic comic;
	private ArrayList<NewestListItem> newestList;
	private TopicItem mChangeItem;
	/**
	 * Set to true at the end of onCreate so that the first onResume does not repeat the
	 * comment-count request and the service start that onCreate has just done.
	 */
	private boolean isFirst;
	private int positionChapter;
	/**
	 * In-memory copy of the stored comic-close preference; while it is true the download service
	 * is not started.
	 */
	private boolean isClose = false;
	private Intent intent;
	/**
	 * Starts this activity with the extras built by genIntent.
	 */
	public static void  invoke(Context context ,String id , String type , boolean from ,String tagid,String comicId,Comic comic,int position){
		context.startActivity(genIntent(context, id, type, from,tagid, comicId,comic ,position));
	}

	/**
	 * The chapter id goes under KEY_ID and the comic under a Bundle as a Serializable; onCreate
	 * reads them back with the same keys, including "position" into positionChapter.
	 */
	public static  Intent  genIntent(Context context, String id , String type , boolean from ,String tagid,String comicId,Comic comic,int position){
		Intent i =  new Intent(context, ComicPictureActivity.class);
		i.putExtra(KEY_ID, id);
		i.putExtra(KEY_TYPE, type);
		i.putExtra("from", from);
		i.putExtra("tagid", tagid);
		i.putExtra("comicId", comicId);
		i.putExtra("position", position);
		Bundle bundle=new Bundle();
		bundle.putSerializable("comic", comic);
		i.putExtras(bundle);
		return i;
	}
	/**
	 * -1 means no page has been selected yet; onPageSelected compares it with the new position to
	 * detect a move from the last page to the one before it.
	 */
	private int preSelectedPage = -1;
	private View parent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!VivaApplication.isRunning) {
			fromAction = "viva.intent.action.odp_view";
		}
		super.onCreate(savedInstanceState);
		parent = LayoutInflater.from(ComicPictureActivity.this).inflate(R.layout.activity_comic_picture, null);
		setContentView(parent);
		ScreenManager.addActivityPic(this);
		mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
		mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
		mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);
		// Share completion is announced by this broadcast; PicAnimationReceiver answers it by
		// playing the +3 reward animation.
		IntentFilter filter = new IntentFilter("share_ani_action");
		mAniReceiver = new PicAnimationReceiver();
		this.registerReceiver(mAniReceiver, filter);

		Intent i = getIntent();
		fromAction = i.getAction();
		mArticleId = i.getStringExtra(KEY_ID);
		mArticleType = i.getStringExtra(KEY_TYPE);
		fromPictureActiity = i.getBooleanExtra("from", false);
		isFromPush = i.getBooleanExtra("content_open_from_push", false);
		mTagId=i.getStringExtra("tagid");
		comicId=i.getStringExtra("comicId");
		positionChapter=i.getIntExtra("position", 0);
		comic=(Comic) i.getSerializableExtra("comic");
		// Cleared here and set to true by registerReceiver() further down, so the flag follows the
		// registration of broadcastReciver.
		isregisterReceiver=false;
		mChangeItem=(TopicItem) i.getSerializableExtra("topic_item");
		relaLayout = (RelativeLayout) findViewById(R.id.title_container);
		tvTitle = (TextView) findViewById(R.id.title);
		tvPagenum = (TextView) findViewById(R.id.page_index);
		netFailedLayout = (LinearLayout)findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView)findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView)findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);

		bottom_bar_container=(LinearLayout)findViewById(R.id.bottom_bar_container);
		// Alpha 175 of 255 makes the bar background partly transparent; the bar stays invisible
		// until onSucceed has data to show.
		bottom_bar_container.getBackground().setAlpha(175);
		bottom_bar_container.setVisibility(View.INVISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		mMenuComment_count = (TextView) findViewById(R.id.magazine_comment_count);
		mMenuComment_count.setVisibility(View.GONE);
		mMenuCollect = (CollectMenu) findViewById(R.id.collect);
		mMenuCollect.setOnClickListener(this);
		findViewById(R.id.download).setOnClickListener(this);

		mViewPager = (CustomViewPager)findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(this);

		// Kept in a field so the retry click can cancel a request that is still running before it
		// starts a new one.
		httpTask=new HttpTask();
		AppUtil.startTask(httpTask);
		// The chapter request runs even without a network because its failure shows the retry
		// layout; the comment count is only asked for when connected.
		if (NetworkUtil.isNetConnected(this)) {
			AppUtil.startTask(new HttpCountTask());
		}
		saveReadInfo();
		isStartService();
		registerReceiver();
		registerScreenListenerReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home key is pressed;
		// mHomeKeyEventReceiver checks its reason extra.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		isFirst=true;
		HttpHelper httpHelper = new HttpHelper();
		httpHelper.reportRead(mArticleId,mArticleType);
	}
    private ScreenListener mScreenListener;
	/**
	 * Starts ComicDownloadService only when it is not already running and the stored close flag is
	 * false; on start it stores the current time in preferences and keeps the Intent in a field.
	 */
	private void isStartService(){
		isClose=SharedPreferencesUtil.getComicClose(this);
		intent=new Intent(this,ComicDownloadService.class);
		if (!ComicDownLoadUtil.isServiceRunning(this, "viva.reader.service.ComicDownloadService")&&!isClose) {
			startService(intent);
			SharedPreferencesUtil.setComicCurrentTime(this, DateUtil.getCurrentTime());
		}
	}
	/**
	 * Stores the device IMEI, the login id as a string, the comic id, the chapter id and the
	 * chapter position through ComicDownLoadUtil.
	 */
	private void saveReadInfo() {
		String Imei=DeviceUtil.getIMEI(this);
		String userId=String.valueOf(Login.getLoginId(this));
		ComicDownLoadUtil.setData(this, Imei, userId, comicId, mArticleId,positionChapter);
	}
	
	/**
	 * Replaces the content with the retry layout and hides the progress view and both bars; a tap
	 * on the retry image or text calls onClick again.
	 */
	private void onError() {
		netFailedLayout.setVisibility(View.VISIBLE);
		mProgressBarContainer.setVisibility(View.GONE);
		bottom_bar_container.setVisibility(View.GONE);
		relaLayout.setVisibility(View.GONE);
	}
	private ChapterDetailModel chapterDetailModel;
	/**
	 * The order of steps matters: items must be set before PictureAdapter is built, because its
	 * constructor reads items.size(), and mGalleryMeta must be set before setPageNum, which reads
	 * its count.
	 */
	private void onSucceed(Result<ChapterDetailModel> result) {

		// isCollected is written by HttpTask.doInBackground before onPostExecute calls this
		// method, so it already holds the local collection state.
		if (isCollected) {
			mMenuCollect.setCollected(true, true);
		}

		chapterDetailModel=result.getData();
	    mGalleryMeta =chapterDetailModel.getDetail(); 
		items=chapterDetailModel.getItems();
		newestList=chapterDetailModel.getNewestList();
		// Clearing first makes the global list hold only this chapter's newest entries and not
		// those of a chapter opened before.
		VivaApplication.newestList.clear();
		VivaApplication.newestList.addAll(newestList);
		mAdapter = new PictureAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		//倒计时完成
		 if(!CommonUtils.getCommonInstance().countTask(this, CommonUtils.TaskType.task_read)){
			 showPicAnimation(CommonUtils.CommonAction.common_read);
			}
		bottom_bar_container.setVisibility(View.VISIBLE);
		relaLayout.setVisibility(View.VISIBLE);
		netFailedLayout.setVisibility(View.GONE);
		mProgressBarContainer.setVisibility(View.GONE);
		setPageNum(mPageNum);
		String titleText = mGalleryMeta.getTitle();
		if(titleText==null)
			titleText = "";
		tvTitle.setText(titleText);
	}

	/**
	 * quitArticleActivity runs before super.finish so the heat value is copied while the more
	 * fragment still exists; clearUserInput runs afterwards.
	 */
	@Override 
	public void finish() {
		quitArticleActivity();
		if(isFromPush && !TextUtils.isEmpty(fromAction)) {
			//确保只执行一次
			isFromPush = false;
			fromAction = null;
			InterestPageFragmentActivity.invokeFromOdp(this);
		}
		super.finish();

		CommentActivity.clearUserInput(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
			    PingBackBean ppb=new PingBackBean("011250001", "","01174", "");
			    PingBackUtil.JsonToString(ppb, ComicPictureActivity.this);
			    if(isregisterReceiver){
			    	unregisterReceiver();
			    }
				// While the download popup is showing, back only dismisses it and stores the close
				// flag; a second back then finishes the activity.
				if(popupwindow!=null&&popupwindow.isShowing()){
					 isClose=true;
					 popupwindow.dismiss();
					 popupwindow=null;
					SharedPreferencesUtil.setComicClose(this, true);
				}else {
					finish();
				}
				break;
			case R.id.share://分享
				if(isregisterReceiver){
					unregisterReceiver();
				}
				 PingBackBean pps=new PingBackBean("011250005", "","01174", "");
		         PingBackUtil.JsonToString(pps, ComicPictureActivity.this);
				intentToShare();
				break;
			case R.id.collect:
				if (mGalleryMeta != null) {
					// handleCollect gets the inverse of the current state, so a collected comic is
					// uncollected and the other way round.
					boolean isCollected = mMenuCollect.isCollected();
					ArticleActivity.handleCollect(ComicPictureActivity.this, mMenuCollect, !isCollected, comicId, String.valueOf(mGalleryMeta.getType()),
						getSupportFragmentManager(), true,1,"");
					PingBackBean pingBackBean=new PingBackBean("011250004", "","01174", "");
			        PingBackUtil.JsonToString(pingBackBean, ComicPictureActivity.this);
				}
				// The state is read again after handleCollect, so the +1 reward animation plays
				// only when the comic ends up collected.
				if (mMenuCollect.isCollected()) {
	 				mGoldNum.setText("+1");
	 				mExpNum.setText("+1");
	 				showPicAnimation(CommonUtils.CommonAction.common_collect);
	 			}
				break;
			case R.id.download:
				// Saving waits for VivaApplication.isFinish; until then only a toast asking to
				// wait is shown.
				if (VivaApplication.isFinish) {
					saveImage();
					PingBackBean pgb=new PingBackBean("011250008", "01174", "01174", "");
			        PingBackUtil.JsonToString(pgb, ComicPictureActivity.this);
				} else {
					Toast.makeText(ComicPictureActivity.this, "请等待内容加载完成", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.discover_net_error_image:
			case R.id.discover_net_error_flush_text:
				if(ComicPictureActivity.this!=null){
					if(NetworkUtil.isNetConnected(ComicPictureActivity.this)){
						// The old task is cancelled so its late result cannot call onSucceed or
						// onError over the new one.
						if(httpTask!=null){
							httpTask.cancel(true);
						}
						httpTask=new HttpTask();
						AppUtil.startTask(httpTask);
						AppUtil.startTask(new HttpCountTask());
						netFailedLayout.setVisibility(View.GONE);
						mProgressBarContainer.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(ComicPictureActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.comment://评论
				intentToComment();
				PingBackBean ppc=new PingBackBean("011250003", "","01174", "01177");
		        PingBackUtil.JsonToString(ppc, ComicPictureActivity.this);
		        if(isregisterReceiver){
		        	unregisterReceiver();
		        }
				break;
			case R.id.share_picture:
				intentToShare();
				break;
			// Dismisses the popup and stores the close flag, opens the web page in WebActivity and
			// stops the download service.
			case R.id.pop_comic_down_btn:
				if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
					popupwindow=null;
					SharedPreferencesUtil.setComicClose(this, true);
				}
				String url="http://a.app.qq.com/o/simple.jsp?pkgname=com.u17.comic.phone";
				WebActivity.invoke(this, url, "");
				stopService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
				PingBackBean pDown=new PingBackBean("011740003", "","01174", "");
		        PingBackUtil.JsonToString(pDown, ComicPictureActivity.this);
				break;
			// Unlike the back branch, this one also unregisters broadcastReciver and stops the
			// service, but only while the popup is showing; the pingback is sent in both cases.
			case R.id.pop_comic_down_btnclose:
				if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
					popupwindow=null;
					SharedPreferencesUtil.setComicClose(this, true);
					unregisterReceiver();
					stopService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
				}
				PingBackBean pClose=new PingBackBean("011740004", "","01174", "");
		        PingBackUtil.JsonToString(pClose, ComicPictureActivity.this);
				break;
			default:
				break;
		}
	}

	/**
	 * The current pager index selects an entry of items; the download button is disabled on the
	 * last page, where the index would equal items.size().
	 */
	private void saveImage() {
		int index = mViewPager.getCurrentItem();
		String url = items.get(index).getImg() ;


		String picPath = ImageDownloader.getImageCacheFile(url).getAbsolutePath();
		VPlayerGalleryActivity.saveImg(ComicPictureActivity.this, picPath, url);
}


	/**
	 * Builds the share title as 《comic name》 followed by the chapter title; the share image is
	 * always the first item's cached image file, whatever page is showing.
	 */
	private void intentToShare() {
		if (mGalleryMeta == null) {
			Toast.makeText(this, R.string.data_error, Toast.LENGTH_LONG).show();
		} else {
			ShareModel shareModel = new ShareModel(1);
			shareModel.setId(mGalleryMeta.getId());
			shareModel.setType(String.valueOf(mGalleryMeta.getType()));
			shareModel.title=new StringBuilder("《").append(comic.getName()).append("》").append(mGalleryMeta.getTitle()).toString();
			int index = mViewPager.getCurrentItem();
			// On the last "more" page the index equals items.size(), so no share menu opens there.
			if(index < items.size()) {
				shareModel.content=comic.getDescription();
				String url = items.get(0).getImg();
				File file = ImageDownloader.getImageCacheFile(url);
				shareModel.picPath = file.getAbsolutePath();
				shareModel.link=(String) new HttpHelper().getComicShare(comicId, mGalleryMeta.getId());
				shareModel.imageUrl=url;
				ShareMenuFragment.newInstance(shareModel,TAG).show(getSupportFragmentManager());
			}
		}
	}
	/**
	 * Sets mArticleType to "15" before opening comments, which also changes what getArticleType
	 * returns and what later HttpCountTask runs send.
	 */
	public void intentToComment() {
		String titleText = mGalleryMeta.getTitle();
		mArticleType="15";
		CommentActivity.invoke(this,mArticleId , mArticleType, "01127",countn,titleText,mTagId,newModel,this);
	}

	/**
	 * Runs the collection check and the chapter request off the UI thread; onPostExecute then
	 * switches to onError or onSucceed.
	 */
	class HttpTask extends AsyncTask<Void,Void, Result<ChapterDetailModel>> {
		@Override
		protected Result<ChapterDetailModel> doInBackground(Void... params) {
			// A comic in the local collected list counts as collected unless the uncollect table
			// also has a record for its id; if the id is not listed, isCollected keeps its earlier
			// value.
			List<String> collectedIdList = CollectionUtil.checkIsCollection(ComicPictureActivity.this);
			if(collectedIdList != null && collectedIdList.contains(comicId)) {
				boolean isHave = DAOFactory.getUnCollectDAO().selectUnCollect(
						comicId);
				if (isHave) {
					isCollected = false;
				} else {
					isCollected = true;
				}
			}
			HttpHelper httpHelper = new HttpHelper();
			Result<ChapterDetailModel> galleryModel = httpHelper.getChapterDetail(
					comicId,
					mArticleId);
			return galleryModel;
		}

		@Override
		protected void onPostExecute(Result<ChapterDetailModel> result) {
			mProgressBarContainer.setVisibility(View.GONE);
			// A null result and a result without data are both treated as a failed load.
			if(result == null || result.getData() == null) {
				onError();
			} else {
				onSucceed(result);
			}
		}
	}

	/**
	 * showFloatLayer and hideFloatLayer register this activity as the animation listener only when
	 * animating; these callbacks do nothing.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}


	/**
	 * Only onPageSelected of the pager listener does any work.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}
	/**
	 * The first resume right after onCreate is skipped, and later resumes refresh the comment
	 * count and restart the service unless the close flag is set.
	 */
	@Override
	protected void onResume() {
        super.onResume();
        if (isFirst) {
        	isFirst=false;
        }else {
        	if (NetworkUtil.isNetConnected(this)) {
    			AppUtil.startTask(new HttpCountTask());
    		}
        	isClose=SharedPreferencesUtil.getComicClose(this);
        	if (!ComicDownLoadUtil.isServiceRunning(this, "viva.reader.service.ComicDownloadService")&&!isClose) {
        		startService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
        	}
		}
        // The reward animation views are reset on every resume so an animation cut off by leaving
        // the screen does not stay visible.
        if(mAniGold!=null){
        	mAniGold.clearAnimation();
        	mAniGold.setVisibility(View.INVISIBLE);
        }
        if(mAniExp!=null){
        	mAniExp.clearAnimation();
        	mAniExp.setVisibility(View.INVISIBLE);
        }
	}
	@Override
	protected void onStop() {
		// Clears the reward animations and closes the task prompt dialog before the activity
		// becomes hidden.
		if(mAniGold!=null){
			mAniGold.clearAnimation();
        	mAniGold.setVisibility(View.INVISIBLE);
        }
        if(mAniExp!=null){
        	mAniExp.clearAnimation();
        	mAniExp.setVisibility(View.INVISIBLE);
        }
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mAniReceiver);
		if(!(VivaApplication.newestList==null || newestList==null)){
			VivaApplication.newestList.clear();
		    VivaApplication.newestList.addAll(newestList);
		    newestList.clear();
		}
		mScreenListener.unregisterListener();
		unregisterReceiver(mHomeKeyEventReceiver);
        // broadcastReciver may already have been released by onPause or a button, so it is only
        // unregistered while the flag says it is registered.
        if(isregisterReceiver){
		   unregisterReceiver();
        }
	}

	@Override
	public void onPageSelected(int position) {
		if(popupwindow!=null&&popupwindow.isShowing()){
			isClose=true;
			popupwindow.dismiss();
			popupwindow=null;
			SharedPreferencesUtil.setComicClose(this, true);
		}
		setPageNum(position);
		if(!first){
			PingBackBean pps=new PingBackBean("011250007", "","01174", "01174");
	        PingBackUtil.JsonToString(pps, ComicPictureActivity.this);
		}
		first=false;
		// The last page is the "more" fragment, so the picture actions are disabled and the bars
		// are hidden there.
		if(isLastPage()){
			findViewById(R.id.share).setEnabled(false);
			findViewById(R.id.comment).setEnabled(false);
			findViewById(R.id.download).setEnabled(false);
			mMenuCollect.setEnabled(false);
			hideFloatLayer(false);
		} else {
			findViewById(R.id.share).setEnabled(true);
			findViewById(R.id.comment).setEnabled(true);
			findViewById(R.id.download).setEnabled(true);
			mMenuCollect.setEnabled(true);
			if(isFullScreen) {
				hideFloatLayer(false);
			} else {
				showFloatLayer(false);
			}
		}
		// Example: with 10 pictures getCount returns 11 and lastPosition is 10, so this branch
		// runs when moving from page 10 back to page 9.
		int lastPosition = mAdapter.getCount() - 1;
		if(preSelectedPage == lastPosition && position == lastPosition - 1) {
			//如果上一页是最后一页，且点击屏幕退出全屏，而滑的是倒数第二页，那么显示的时候也应该恢复为全屏状态
			if(isFullScreen) {
				hideFloatLayer(false);
			} else {
				showFloatLayer(false);
			}
		}


		// Finds the picture view whose tag is the ChapterItem at this position and hands it the
		// pager; a view with that tag that is not an ImageViewTouch causes a ClassCastException,
		// which is ignored.
		if (!isLastPage() && items != null) {
			Object tag = items.get(position);

			if (tag != null) {
				try {
					ImageViewTouch imgView = (ImageViewTouch) mViewPager.findViewWithTag(tag);

					if (imgView != null) {
						imgView.setViewPager(mViewPager);
					}
				} catch (ClassCastException e) {
				}
			}
		}
		preSelectedPage = position;
	}

	/**
	 * True only on the "more" page, whose index is items.size() because PictureAdapter adds one
	 * page after the pictures.
	 */
	private boolean isLastPage() {
		return mViewPager.getCurrentItem() == mAdapter.getCount() - 1;
	}

	@Override
	public void onSingleTapConfirmed() {
		PingBackBean pps=new PingBackBean("011250006", "","01174", "01177");
        PingBackUtil.JsonToString(pps, ComicPictureActivity.this);
		handlePictureClick();
		if(popupwindow!=null&&popupwindow.isShowing()){
			isClose=true;
			popupwindow.dismiss();
			popupwindow=null;
			SharedPreferencesUtil.setComicClose(this, true);
		}
	}
	/**
	 * Example: with isFullScreen false, a tap hides both bars and sets isFullScreen to true; the
	 * next tap shows them again.
	 */
	private void handlePictureClick() {
		if(isFullScreen) {
			showFloatLayer(false);
		} else {
			hideFloatLayer(false);
		}
		isFullScreen = !isFullScreen;
	}
	/**
	 * 图集动画
	 */
	public boolean showPicAnimation(CommonUtils.CommonAction action){
		// Returns the result of aniCommonAction; every caller in this class ignores it.
		return CommonUtils.getCommonInstance().aniCommonAction(this, action, mAniGold, mAniExp);
	}

	/**
	 * Registered in onCreate for "share_ani_action" and released in onDestroy; it sets both labels
	 * to +3 before playing the share animation.
	 */
	public class PicAnimationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("share_ani_action".equals(intent.getAction())){
    			mGoldNum.setText("+3");
  				mExpNum.setText("+3");
  				showPicAnimation(CommonUtils.CommonAction.common_share);
    		}
		}

	}

	/**
	 * Serves one picture fragment per ChapterItem plus one ComicArticleMoreFragment at position
	 * endIndex.
	 */
	private class PictureAdapter extends FragmentStatePagerAdapter{

		private int endIndex;
		FragmentManager fm;

		public PictureAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
			// endIndex is fixed when the adapter is built. Example: 8 items give 9 pages, with
			// positions 0 to 7 for pictures and position 8 for the more page.
			endIndex=items.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment= null;
			if (position == endIndex) {
				fragment = ComicArticleMoreFragment.newInstance(mGalleryMeta, true,TAG,"","",mTagId,ComicPictureActivity.this.positionChapter,comic);
				// Kept in the activity so quitArticleActivity can read its heat number when the
				// activity finishes.
				mArticleMoreFragment = (ComicArticleMoreFragment)fragment;
			} else {
				fragment = ComicPicturePageFragment.newInstance(items.get(position), true);
		   }
			return fragment;
		}

		@Override
		public int getCount() {
			return endIndex+1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			fm.beginTransaction().detach(this.getItem(position));
		}
		
	}

	/**
	 * 退出Activity时调用，知道退出的是哪个页面然后修改列表中该页面的热度
	 */
	public void quitArticleActivity() {
		// Acts only if the more page was created and both topic items exist; the heat is copied
		// only when their ids are equal, and mOrgItem is cleared whenever it was not null.
		if(mArticleMoreFragment != null) {
			if (mChangeItem != null) {
				if (mOrgItem != null) {
					if (mChangeItem.getId() == mOrgItem.getId()) {
						mOrgItem.setHot(mArticleMoreFragment.getHeatNumber());
					}
					mOrgItem = null;
				}
			}
		}
	}

	public String getArticleId() {
		return mArticleId;
	}
	public String getArticleType() {
		return mArticleType;
	}

	/**
	 * A count of 0 leaves the label hidden; above 10000 it shows "10000+", below 10000 it shows
	 * the number, e.g. 25 shows "25"; exactly 10000 matches neither branch and leaves the label as
	 * it was.
	 */
	public void setCommentCount(int count) {
        if (count != 0) {
                if (count > 10000) {
                            mMenuComment_count.setVisibility(View.VISIBLE);
                            mMenuComment_count.setText("10000+");
                            countn = count;

                } else if (count < 10000) {
                            mMenuComment_count.setVisibility(View.VISIBLE);
                            mMenuComment_count.setText(count + "");
                            countn = count;
                }
        }
}

	/**
	 * Loads the comment count for mArticleId and mArticleType and shows it with the same rules as
	 * setCommentCount.
	 */
	class HttpCountTask extends AsyncTask<Void,Void, Result<CommentListNewModel>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {
			HttpHelper httpHelper = new HttpHelper();
			return httpHelper.getCommentList(mArticleId,mArticleType,"1","1",3);
		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			// A null result or missing data leaves count at 0, so the label and countn keep their
			// earlier values.
			int count = 0;
			if(result == null || result.getData() == null) {
			} else {
				count = result.getData().getCommentCount();
				// The fetched comment items are stored in newModel, which intentToComment passes
				// to CommentActivity.
				newModel.setListNewModelItems(result.getData().getListNewModelItems());
			}

			if (count != 0) {
				if (count > 10000) {
					mMenuComment_count.setVisibility(View.VISIBLE);
					mMenuComment_count.setText("10000+");
					countn = count;

				} else if (count < 10000) {
					mMenuComment_count.setVisibility(View.VISIBLE);
					mMenuComment_count.setText(count+"");
					countn = count;
				}
			}

		}
	}
	@Override
	protected void onPause() {
		if(isregisterReceiver){
			unregisterReceiver();
		}
		if (popupwindow!=null&&popupwindow.isShowing()) {
			isClose=true;
			popupwindow.dismiss();
			popupwindow=null;
			SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
		}
		super.onPause();
	}

    /**
     * Tracks whether broadcastReciver is registered, because Android throws
     * IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    private boolean isregisterReceiver;
    private void registerReceiver() {
		IntentFilter filter =new IntentFilter();
		filter.addAction("ComicDownloadService");
		registerReceiver(broadcastReciver, filter);
		isregisterReceiver=true;
	}
	private void unregisterReceiver() {
		if (broadcastReciver!=null) {
			unregisterReceiver(broadcastReciver);
		}
		isregisterReceiver=false;
	}
	/**
	 * Opens the download popup when ComicDownloadService broadcasts its action name.
	 */
	private BroadcastReceiver broadcastReciver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		    if (intent.getAction().equals("ComicDownloadService")) {
				initPopWindowView();
			}
		}
	};
	
	/**
	 * Only the "homekey" reason is handled: the service is stopped and a showing popup is
	 * dismissed with the close flag stored.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                	if (ComicDownLoadUtil.isServiceRunning(ComicPictureActivity.this, "viva.reader.service.ComicDownloadService")) {
						stopService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
					}
					if(popupwindow!=null&&popupwindow.isShowing()){
						popupwindow.dismiss();
						SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
						if(isregisterReceiver){
					    	unregisterReceiver();
					    }
					}
                    //表示按了home键,程序到了后台
                }
            }
        }
    };
    public PopupWindow popupwindow;
    private Button btnDownLoad,btnDownColse;
    /**
     * Builds a full-width popup anchored to the bottom of the root view; each call makes a new
     * PopupWindow and replaces the one held in popupwindow.
     */
    public void initPopWindowView() {
		View customView = LayoutInflater.from(this).inflate(R.layout.view_popwindow_comic_download, null);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		btnDownLoad=(Button)customView.findViewById(R.id.pop_comic_down_btn);
		btnDownColse=(Button)customView.findViewById(R.id.pop_comic_down_btnclose);
		TextView mTextView=(TextView)customView.findViewById(R.id.pop_comic_down_tvsize);
		mTextView.setText("7.5M");
		btnDownLoad.setOnClickListener(this);
		btnDownColse.setOnClickListener(this);
		// Any touch on the popup content dismisses it and stores the close flag; returning false
		// leaves the touch unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
					popupwindow=null;
					SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
				}
				return false;
			}
		});
		// Touches outside the popup are not sent to it.
		popupwindow.setOutsideTouchable(false);
		popupwindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
    /**
     * The screen state callbacks follow the same rules as the rest of the class: screen-on
     * restarts the service unless the close flag is set, and screen-off stops it and dismisses the
     * popup.
     */
    private void registerScreenListenerReceiver(){
    	  //注册屏幕状态监听器
    	mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {
            
            @Override
            public void onUserPresent() {
            }
            
            @Override
            public void onScreenOn() {
            	isClose=SharedPreferencesUtil.getComicClose(ComicPictureActivity.this);
    			if (!ComicDownLoadUtil.isServiceRunning(ComicPictureActivity.this, "viva.reader.service.ComicDownloadService")&&!isClose) {
    				startService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
    			}
            }
            
            @Override
            public void onScreenOff() {
            	if (ComicDownLoadUtil.isServiceRunning(ComicPictureActivity.this, "viva.reader.service.ComicDownloadService")) {
					stopService(new Intent(ComicPictureActivity.this, ComicDownloadService.class));
				}
				if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
					SharedPreferencesUtil.setComicClose(ComicPictureActivity.this, true);
					if(isregisterReceiver){
				    	unregisterReceiver();
				    }
				}
            }
        });
    }
    /**
     * The total comes from the chapter metadata and not from items.size(). Example: pageNum 0 with
     * a count of 12 shows "1 / 12".
     */
    private void setPageNum(int pageNum) {
    	mPageNum = pageNum;
    	int count = mGalleryMeta.getCount();
    	tvPagenum.setText((pageNum+1) + " / " + count);
    }

    /**
     * Visibility changes at once; the animation runs only when isAnim is true, and every call in
     * this class passes false.
     */
    private void showFloatLayer(boolean isAnim) {
    	relaLayout.setVisibility(View.VISIBLE);
    	bottom_bar_container.setVisibility(View.VISIBLE);
    	if(isAnim) {
    	    Animation presentAnimation = AnimationUtils.loadAnimation(this,R.anim.picture_layer_in);
    	    relaLayout.startAnimation(presentAnimation);
    	    relaLayout.startAnimation(presentAnimation);
    	    presentAnimation.setAnimationListener(this);
    	}
    }

    /**
     * Hides both bars; like showFloatLayer, it animates only when isAnim is true.
     */
    private void hideFloatLayer(boolean isAnim) {
    	relaLayout.setVisibility(View.GONE);
    	bottom_bar_container.setVisibility(View.GONE);
		if(isAnim) {
    	    Animation presentAnimation = AnimationUtils.loadAnimation(this,R.anim.picture_layer_out);
    	    relaLayout.startAnimation(presentAnimation);
    	    relaLayout.startAnimation(presentAnimation);
    	    presentAnimation.setAnimationListener(this);
    	}
    }

}
