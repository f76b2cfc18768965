/*
 * Backs the page shown after the last page of a comic chapter. It sets up previous/next chapter
 * buttons from the saved reading order and night mode, lists up to four newest comics, loads a
 * short comment list and runs a "heat" counter. Setup happens in onCreateView, which reads the
 * arguments, builds the views, starts HttpTask for comments and attaches ad views. A press on the
 * heat ad view goes through longClickStart and longClickEnd. Those post messages 4 and 3 to
 * handleMessage, whose animation end calls heat, and heat starts HeatTask to send the count. The
 * counter i, the toast variant j and the ad flags isAdShow and isAdPopViewShow are shared across
 * these steps, so their order matters.
 */
package viva.reader.fragment.comic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.NewsMeta;
import viva.reader.meta.comic.Chapter;
import viva.reader.meta.comic.ChapterDetail;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.NewestListItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.ScreenManager;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.HeatButton;
import viva.reader.widget.HeatNumberView;

@SuppressLint("ResourceAsColor")
public class ComicArticleMoreFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Handler.Callback

{
	/**
	 * Packs every argument into the fragment's Bundle so the system can rebuild the fragment with
	 * the same data. Each key here must match the key onCreateView reads back, and the
	 * Serializable meta and comic must not be null because onCreateView dereferences both.
	 */
	public static ComicArticleMoreFragment newInstance(
			ChapterDetail mGalleryMeta, boolean moreMargin,
			String comeFrom, String title,
			String source, String tagid,int position, Comic comic) {
		ComicArticleMoreFragment fragment = new ComicArticleMoreFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mGalleryMeta", mGalleryMeta);
		bundle.putBoolean("moreMargin", moreMargin);
		bundle.putString("comeFrom", comeFrom);
		bundle.putString("newsTitle",title);
		bundle.putString("newsSource",source);
		bundle.putString("tagid",tagid);
		bundle.putInt("position",position);
		bundle.putSerializable("comic", comic);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Created in onCreateView with this fragment as its callback, so messages from the timer
	 * thread and the heat button are handled in handleMessage on the thread that created it.
	 */
	private Handler handler;
	private ImageDownloader imgDowner;

	private static final String TAG = ComicArticleMoreFragment.class.getSimpleName();
	private static final String KEY_HAS_ANIMATED = "has_animated";
	/**
	 * Set once the heat label's entrance animation has run and saved across recreation, so
	 * scrolling back into view does not replay the animation.
	 */
	private boolean hasAnimated;

	private ChapterDetail mGalleryMeta;
	private Comic comic;
	private ArticleMoreMetaInterface mArticleMoreMeta;
	private ViewGroup mRelativeContainer;
	private LinearLayout con,con_mag,con_linear_new, llCommentContainer;
	private HeatButton mHeatButton;
	private ArticleActivity articleActivity;
	private ImageView image_Ad, mag_one,mag_two,mag_three,to_Subscribe;
	private TextView toastNum,toastNumD,tvForward,tvBackWard;
	private String comeFrom = "";
	private String newsTitle;
	private String newsSource;
	public CommentAdapter mCommentAdapter;

	private View mLayout;
	private boolean isMoreMargin,isReverse;

	/**
	 * Background palettes indexed by the saved colour choice; onResume reads the same index from
	 * one array or the other, so both arrays need four entries and the stored index must stay in
	 * 0..3.
	 */
	private String[] white = new String[]{"#f5f5f5","#fff1e0","#f2efd7","#eeebf4"};
	private String[] black = new String[]{"#2e2e2e","#392e2b","#3c3a33","#2e2f39"};

	// 文章相关
	private String mArticleId;
	private String mArticleType;

	//声音 堆积
	private SoundPool sp;

	private int music;
	/**
	 * Heat count for the current press: reset by longClickStart, raised by one per message 4, and
	 * consumed and cleared when the long-press animation ends.
	 */
	private int i;
	private boolean isStop;
	private Timer mAdTimer;
	private TimerTask mAdTask;
	/**
	 * Counts timer ticks so one press stops after 100 ticks, which caps i at 100.
	 */
	private int limit;
	
	private Toast toast;
	private boolean taskTipShow=false;   //是否开启任务提示
	private String tagid = "";
	/**
	 * Empty until an ad method derives it from tagid, after which the derived type is reused by
	 * the other ad method.
	 */
	private String tagType = "";

	private int magType;
	private List<NewestListItem> mag_List;

	private boolean isADImage = false;
	private boolean isAdShow;   //是否包含广告图片
	private boolean isAdPopViewShow;  //是否显示分享框

	private ExpandableListView commentListView;

	int resId;

	private boolean isAll = false;
	private AdView adHotView = null;

	private VPlayerActivity magActivity;
	
	private RelativeLayout rlHeatContainer;

	/**
	 * Starts true so clicks work before any scroll; the first onScrollChanged clears it and it
	 * then tracks whether the heat label is on screen.
	 */
	boolean inScreen=true;
	int indexScreen=0;

	/**
	 * Accumulates every comment item received, across all calls to onSucceed.
	 */
	public List<CommentListNewModel.CommentListNewModelItem> newModelItems = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
	/**
	 * Copy of the last heat amount, kept for HeatTask to send in the background.
	 */
	private int numCount;

	private ComicPictureActivity pictureActivity;
	private ArrayList<Chapter> chapterList;
	/**
	 * Index of the current chapter as passed in by the caller. With a reversed reading order it
	 * counts from the end of chapterList, so the real list index is size - 1 - positionChapter.
	 */
	private int positionChapter;
	private int newPosition;
	private HeatNumberView mHeatLabel;

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	public View getLayout() {
		return mLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not an ArticleActivity makes the cast throw; the exception is swallowed
		// and the field keeps its previous value, which onCreateView then resets.
		try{
			articleActivity = (ArticleActivity)activity;
		}catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adHotView = null;
		// Restores only the animation flag; everything else is rebuilt from the arguments in
		// onCreateView.
		if (savedInstanceState != null) {
			hasAnimated = savedInstanceState.getBoolean(KEY_HAS_ANIMATED);
		}
	}

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them; data
	 * arrives through newInstance's Bundle instead.
	 */
	public ComicArticleMoreFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		articleActivity = null;
		// Any other host leaves articleActivity null, so touch forwarding and comment-count updates are
		// skipped.
		if(getActivity()!= null && getActivity() instanceof ArticleActivity){
			articleActivity = (ArticleActivity)getActivity();
		}

		Bundle data = getArguments();
		if (data != null) {
			mGalleryMeta = (ChapterDetail) data.getSerializable("mGalleryMeta");
			isMoreMargin = data.getBoolean("moreMargin");
			comeFrom = data.getString("comeFrom");
			newsTitle = data.getString("newsTitle");
			newsSource = data.getString("newsSource");
			positionChapter = data.getInt("position");
			tagid = data.getString("tagid");
			comic = (Comic)data.getSerializable("comic");
			// pageID becomes the page code of the host; any other comeFrom leaves it unchanged.
			if (comeFrom != null) {
				if (comeFrom.equals(ArticleActivity.TAG)) {
					pageID = "01121";
				} else if (comeFrom.equals(ComicPictureActivity.TAG)) {
					pageID = "01127";
				}
			}
		}

		handler = new Handler(this);
		imgDowner = new ImageDownloader(getActivity(), FileUtil.instance().getImgDir());

		mLayout = inflater.inflate(R.layout.fragment_comic_article_more,
				container, false);

		con = (LinearLayout) mLayout.findViewById(R.id.source_uri_container);
		con_mag = (LinearLayout) mLayout.findViewById(R.id.source_uri_container_mag);
		mag_one = (ImageView) mLayout.findViewById(R.id.relative_mag_one);   //杂志
		mag_two = (ImageView) mLayout.findViewById(R.id.relative_mag_two);
		mag_three = (ImageView) mLayout.findViewById(R.id.relative_mag_three);
		to_Subscribe = (ImageView) mLayout.findViewById(R.id.label_relative_dingtye); //订阅
		con_linear_new = (LinearLayout) mLayout.findViewById(R.id.label_relative_linear);
		//评论
		llCommentContainer = (LinearLayout) mLayout.findViewById(R.id.article_comment_container_ll);
		commentListView = (ExpandableListView) mLayout.findViewById(R.id.article_comment_list_lv);
		rlHeatContainer = (RelativeLayout) mLayout.findViewById(R.id.image_ad);
		tvForward = (TextView)mLayout.findViewById(R.id.comic_more_forward);
		tvBackWard = (TextView) mLayout.findViewById(R.id.comic_more_backward);
		
		// 读取该漫画保存的阅读顺序
		if(FileUtil.instance().getComicXml("ComicComicPageOrder"+comic.getId()) != null){
			// The stored bytes are decoded as UTF-8 and only the exact text "true" selects
			// reversed order; a missing file or any other content keeps normal order. comic must
			// be non-null here.
			String str = EncodingUtils.getString(FileUtil.instance().getComicXml("ComicComicPageOrder"+comic.getId()),"UTF-8");
			if (str.equals("true")) {
				isReverse = true;
			} else {
				isReverse = false;
			}
		} else {
			isReverse = false;
		}
		// Shares the application-wide chapter list when it has entries; otherwise an empty list
		// makes size - 1 equal -1, so only the position 0 case below can match.
		if (!VivaApplication.listChapter.isEmpty()) {
			chapterList = VivaApplication.listChapter;
		} else {
			chapterList = new ArrayList<Chapter>();
		}
		
		// 第几话显示
		if(VivaApplication.config.isNightMode()){
			// 夜间情况下
			if (isReverse) {
				// In reversed order the roles swap: at position 0 the backward button is disabled
				// and forward stays active, the mirror of the normal-order branch. Middle
				// positions match none of these checks and keep the layout's default look and
				// clickability.
				if (positionChapter == 0) { // 我是第一话 上一话不可点击
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
					tvBackWard.setTextColor(Color.parseColor("#777777"));
					tvForward.setBackgroundResource(R.drawable.comic_bg_more_seleter);
					tvBackWard.setClickable(false);
					tvForward.setClickable(true);
				}
				if (positionChapter == chapterList.size() - 1) { // 我是最后一话 下一话不可点击
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_seleter);
					tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
					tvForward.setTextColor(Color.parseColor("#777777"));
					tvBackWard.setClickable(true);
					tvForward.setClickable(false);
				}
				// Runs last on purpose: with a single chapter both earlier checks match and each
				// leaves one button enabled, so this block overrides them and disables both.
				// Example: size 1 and position 0 end with both greyed out.
				if (positionChapter == 0 && positionChapter == (chapterList.size() - 1)) {
					// 第一话，也是最后一话

					tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
					tvForward.setTextColor(Color.parseColor("#777777"));
					tvBackWard.setTextColor(Color.parseColor("#777777"));
					tvForward.setClickable(false);
					tvBackWard.setClickable(false);
				}

			} else {
				// Normal order: position 0 disables forward (previous chapter) and the last
				// position disables backward (next chapter).
				if (positionChapter == 0) { // 我是第一话 上一话不可点击
					tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
					tvForward.setTextColor(Color.parseColor("#777777"));
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_seleter);
					tvForward.setClickable(false);
					tvBackWard.setClickable(true);
				}
				if (positionChapter == chapterList.size() - 1) { // 我是最后一话 下一话不可点击
					tvForward.setBackgroundResource(R.drawable.comic_bg_more_seleter);
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
					tvBackWard.setTextColor(Color.parseColor("#777777"));
					tvForward.setClickable(true);
					tvBackWard.setClickable(false);
				}
				if (positionChapter == 0 && positionChapter == (chapterList.size() - 1)) {
					// 第一话，也是最后一话

					tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
					tvForward.setTextColor(Color.parseColor("#777777"));
					tvBackWard.setTextColor(Color.parseColor("#777777"));
					tvForward.setClickable(false);
					tvBackWard.setClickable(false);
				}
			}

		}else{
			// 白天情况下
			if (isReverse) {
				// Day mode uses the same logic with the day drawables and does not change the text
				// colour.
				if (positionChapter == 0) { // 我是第一话 上一话不可点击
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal);
					tvForward.setBackgroundResource(R.drawable.comic_bg_more_seleter);
					tvBackWard.setClickable(false);
					tvForward.setClickable(true);
				}
				if (positionChapter == chapterList.size() - 1) { // 我是最后一话 下一话不可点击
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_seleter);
					tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal);
					tvBackWard.setClickable(true);
					tvForward.setClickable(false);
				}
				if (positionChapter == 0 && positionChapter == (chapterList.size() - 1)) {
					// 第一话，也是最后一话

					tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal);
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal);
					tvForward.setClickable(false);
					tvBackWard.setClickable(false);
				}

			} else {
				if (positionChapter == 0) { // 我是第一话 上一话不可点击
					tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal);
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_seleter);
					tvForward.setClickable(false);
					tvBackWard.setClickable(true);
				}
				if (positionChapter == chapterList.size() - 1) { // 我是最后一话 下一话不可点击
					tvForward.setBackgroundResource(R.drawable.comic_bg_more_seleter);
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal);
					tvForward.setClickable(true);
					tvBackWard.setClickable(false);
				}
				if (positionChapter == 0 && positionChapter == (chapterList.size() - 1)) {
					// 第一话，也是最后一话

					tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal);
					tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal);
					tvForward.setClickable(false);
					tvBackWard.setClickable(false);
				}
			}
		
		}
		// Listeners are set whatever the state; a disabled button is non-clickable, and onClick
		// also bounds-checks positionChapter before navigating.
		tvForward.setOnClickListener(this);
		tvBackWard.setOnClickListener(this);

		mArticleId = null;
		mArticleType = null;

		// The article id and type used by HttpTask come from whichever host supports them; with a
		// VPlayerActivity host both stay null.
		if(articleActivity!= null){
			mArticleId = articleActivity.getArticleId() ;
			mArticleType = articleActivity.getArticleType() ;
		}else if(getActivity() != null && getActivity() instanceof ComicPictureActivity){
			pictureActivity = (ComicPictureActivity) getActivity();
			mArticleId = ((ComicPictureActivity)getActivity()).getArticleId() ;
			mArticleType = ((ComicPictureActivity)getActivity()).getArticleType();
		}else if(getActivity() != null && getActivity() instanceof VPlayerActivity){
			magActivity = (VPlayerActivity) getActivity();
		}
		// comeFrom must be non-null here, because equals is called on it directly.
		if (comeFrom.equals(ComicPictureActivity.TAG)) {
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
		}
		
		mHeatButton = (HeatButton) mLayout.findViewById(R.id.button_heat);
		// 数据装载
		magType = mGalleryMeta.getType();
		// Fills up to the first four entries of the global newest list; for example, six entries
		// give four rows and three entries give three.
		mag_List = new ArrayList<NewestListItem>();
		
		if(VivaApplication.config.isNightMode()){
			resId = R.drawable.night_default_loading_internest;
		}else{
			resId = R.drawable.day_default_loading_internest;
		}
		
		if (VivaApplication.newestList.size() > 4) {
			for (int i = 0; i < 4; i++) {
				mag_List.add(VivaApplication.newestList.get(i));
			}
		} else {
			mag_List.addAll(VivaApplication.newestList);
		}
		

		if (isMoreMargin) {
			LinearLayout.LayoutParams lp =
				(LinearLayout.LayoutParams)con.getLayoutParams();
			// Converts 50 dp to pixels with the screen density; at density 2.0 this gives a 100 px
			// top margin.
			lp.topMargin = (int) (50 * getActivity().getResources().getDisplayMetrics().density);	
			con.setLayoutParams(lp);
		}

		mLayout.findViewById(R.id.button_heat).setOnClickListener(this);
		mRelativeContainer = (ViewGroup) mLayout.findViewById(R.id.relative_list_container);

		toastNum = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview);
		toastNumD = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview_da);

		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// isAdShow is still false at this point because addSdkHeatView runs at the end of
		// onCreateView, so the sound is loaded on first creation.
		if (!isAdShow) {
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			music = sp.load(getActivity(), R.raw.hott, 1);
		}

		// The heat button gets the ad flag, the shared handler and the current heat plus the
		// logged-in user's default heat count; the user DAO must return a user for the login id.
		mHeatButton.setBoolean(isADImage);
		mHeatButton.setHandler(handler);
		int hot = mGalleryMeta.getHot();
		int baseHot = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
		mHeatButton.setHot(hot, baseHot);
		mHeatButton.setOnClickListener(this);


		mLayout.findViewById(R.id.text_ad).setOnClickListener(this);


		mHeatLabel = (HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);

		// The label starts from the chapter's stored heat, the same value heat() later raises.
		mHeatLabel.setTotalNumber(mGalleryMeta.getHot());
		// 底部广告
		addSdkArticleBannerView();

		// Builds the newest-comics rows from mag_List.
		showRelative(true);

		// Touches on the main views are forwarded to an ArticleActivity host only.
		if (articleActivity != null){
			mRelativeContainer.setOnTouchListener(articleActivity);
			mHeatButton.setOnTouchListener(articleActivity);
			mLayout.setOnTouchListener(articleActivity);
		}
		// 加载评论
		AppUtil.startTask(new HttpTask());
		// Runs after the comment task starts; it may replace the plain heat area with an ad view
		// and turn on isAdShow.
		addSdkHeatView(); // 广告堆积
		return mLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		isStop = false;
		boolean isNightMode = VivaApplication.config.isNightMode();
		if (isNightMode) {
			// 当前是夜间模式，设置背景色为夜间的颜色
			int position = SharedPreferencesUtil.getBlackBackgound(getActivity());
			// The preference index picks the night colour, and the same colour is passed to an
			// existing comment adapter so its rows match the page.
			mLayout.setBackgroundColor(Color.parseColor(black[position]));
			if (mCommentAdapter!=null) {
				mCommentAdapter.setArticleColor(Color.parseColor(black[position]));
			}
		} else {
			// 当前是白天模式，设置白天相应的背景色
			int position = SharedPreferencesUtil.getWhiteBackgound(getActivity());
			mLayout.setBackgroundColor(Color.parseColor(white[position]));
			if (mCommentAdapter!=null) {
				mCommentAdapter.setArticleColor(Color.parseColor(white[position]));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the animation flag is saved; the other state is rebuilt from the arguments.
		outState.putBoolean(KEY_HAS_ANIMATED, hasAnimated);
	}

	/**
	 * Takes scroll offsets but does not use them; it checks the heat label's window position on
	 * each call.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// On the first call inScreen is cleared once, so the animation can fire when the label is
		// found on screen.
		if(indexScreen ==0) {
			inScreen = false;
			indexScreen ++;
		}
		if (mHeatLabel    != null && !hasAnimated) {
			int[] location = new int[2];
			mHeatLabel.getLocationInWindow(location);
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			// The label counts as visible when its top lies strictly between 0 and the screen
			// height; leaving that band clears inScreen, but hasAnimated stops a second run.
			if (location[1] > 0 && location[1] < screenHeight) {
				if(!inScreen) {
					mHeatButton  .setAnimDuration(1500);
					mHeatButton  .startAnimation();
					mHeatLabel.perfromWholeAnim();
					hasAnimated = true;
					inScreen = true;
				}
			}else{
				inScreen = false;
			}
		}
	}

	/**
	 * Handles the chapter buttons, the heat button and the text ad registered in onCreateView.
	 */
	@Override
	public void onClick(View view) {

		// Clicks are handled only when the heat animation has run or the label is on screen.
		if(hasAnimated || inScreen) {
			int id = view.getId();

			switch (id) {


				// 杂志
				case R.id.source_uri_container_mag:
					VPlayerActivity.genIntent(getActivity(), mArticleMoreMeta.getPriurl(),mArticleMoreMeta.getNewMeta_Brand_Mag().getId());

					break;

				case R.id.comic_more_forward:
					// Forward in reversed order opens list index size - 2 - positionChapter and
					// passes positionChapter + 1. Example: size 5 and position 1 open index 2 with
					// position 2.
					if (isReverse) {
						if (positionChapter >= 0 && positionChapter < chapterList.size() - 1) { // 下
							ScreenManager.destroyActivityPic();

							// ScreenManager closes the current picture activity before the new
							// chapter is opened.
							String chapter_id = chapterList.get(chapterList.size() -1 - positionChapter - 1).getId();
							ComicPictureActivity.invoke(getActivity(), chapter_id, "15", false, "", comic.getId(), comic, positionChapter + 1);
						}

					} else {
						// Forward in normal order opens the previous list entry and passes
						// positionChapter - 1, so it needs positionChapter above 0.
						if (positionChapter > 0 && positionChapter <= chapterList.size() - 1) {    // 上
							ScreenManager.destroyActivityPic();

							String chapter_id = chapterList.get(positionChapter - 1).getId();
							ComicPictureActivity.invoke(getActivity(), chapter_id, "15", false, "", comic.getId(), comic, positionChapter - 1);
						}
					}
					break;
				case R.id.comic_more_backward:
					if (isReverse) {

						// Backward in reversed order opens list index size - positionChapter and
						// passes positionChapter - 1. Example: size 5 and position 1 open index 4
						// with position 0.
						if (positionChapter > 0) {    //上
							ScreenManager.destroyActivityPic();

							String chapter_id = chapterList.get(chapterList.size() -1 - positionChapter + 1).getId();
							ComicPictureActivity.invoke(getActivity(), chapter_id, "15", false, "", comic.getId(), comic, positionChapter - 1);
						}

					} else {

						// Backward in normal order opens the next list entry, and so needs a
						// following entry to exist.
						if (positionChapter >= 0 && positionChapter < chapterList.size() - 1) { // 下
							ScreenManager.destroyActivityPic();

							String chapter_id = chapterList.get(positionChapter + 1).getId();
							ComicPictureActivity.invoke(getActivity(), chapter_id, "15", false, "", comic.getId(), comic, positionChapter + 1);

						}

					}
					break;

				default:
					break;
			}

			// Every handled click is reported, including ones whose view id matches no case there.
			dataReporting(view);
		}
	}

	/**
	 * 埋点
	 * 
	 * @param view
	 */
	private void dataReporting(View view) {
		// Builds a report from the host page code and the clicked view id. Cases that set pingId
		// are sent at the end, and a few cases send their own bean directly.
		PingBackBean pbb;
		String pingId = null;
		String currentP = "";
		String nextP = "";
		String extra = null;
		String extraV = null;
		int vId = view.getId();

			// Page codes depend on comeFrom; any other origin leaves pingId null and sends
			// nothing.
			if (comeFrom.equals(ArticleActivity.TAG)) {
				currentP = "01121";
				switch (vId) {
					case R.id.button_heat://热词
						pingId = "011210004";
						break;
					// Magazine rows send their report at once, carrying the destination page code
					// and a comic id in extra e42.
					case R.id.relative_mag_one: //新书推荐
						nextP = "01132";
						pbb = new PingBackBean("011210011",
								"", currentP, nextP);
						PingBackExtra pbe4 = new PingBackExtra();
						pbe4.setMap("e42", String.valueOf(mag_List.get(0).getId()));
						pbb.setJsonBeanExtra(pbe4);
						PingBackUtil.JsonToString(pbb, getActivity());
						break;
					case R.id.relative_mag_two:
						nextP = "01132";
						pbb = new PingBackBean("011210011",
								"", currentP, nextP);
						PingBackExtra pbe5 = new PingBackExtra();
						pbe5.setMap("e42", String.valueOf(mag_List.get(0).getId()));
						pbb.setJsonBeanExtra(pbe5);
						PingBackUtil.JsonToString(pbb, getActivity());
						break;
					case R.id.relative_mag_three:
						nextP = "01132";
						pbb = new PingBackBean("011210011",
								"", currentP, nextP);
						PingBackExtra pbe6 = new PingBackExtra();
						pbe6.setMap("e42", String.valueOf(mag_List.get(0).getId()));
						pbb.setJsonBeanExtra(pbe6);
						PingBackUtil.JsonToString(pbb, getActivity());
						break;
					// Related-reading rows add extra e45 with the position taken from the view's
					// NewsMeta tag; the tag must hold a NewsMeta.
					case R.id.news_relative_item_container://相关阅读
						pingId = "011210009";
						extra = "e45";
						extraV = String.valueOf(((NewsMeta) view.getTag())
								.getPosition());
						break;
					default:
						break;
				}
			} else if (comeFrom.equals(ComicPictureActivity.TAG)) {
				currentP = "01127";
				switch (vId) {
					case R.id.button_heat://热词
						pingId = "011270001";
						break;
					case R.id.news_relative_item_container://相关阅读
						pingId = "011270003";
						extra = "e45";
						extraV = String.valueOf(((NewsMeta) view.getTag())
								.getPosition());
						break;
					default:
						break;
				}
			}
		// A single report covers the cases that set pingId; the extra is attached only when a
		// value was found.
		if (pingId != null) {
			pbb = new PingBackBean(pingId, "", currentP, nextP);
			if (extraV != null) {
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap(extra, extraV);
				pbb.setJsonBeanExtra(pbe);
			}
			PingBackUtil.JsonToString(pbb, getActivity());
		}
	}


	/**
	 * Called at the end of the long-press animation with the final count.
	 */
	private void heat(int num) {
		numCount = num;
		// The stored chapter heat goes up by one per call whatever num is, while the label adds
		// num and HeatTask sends num.
		int hot = mGalleryMeta.getHot();
		hot++;
		mGalleryMeta.setHot(hot);

		mHeatButton.setAnimDuration(800);
		mHeatButton.heat();
		mHeatLabel.handleHeat(num);

		// The server update runs in the background and its result is ignored.
		AppUtil.startTask(new HeatTask());
	}



	/**
	 * Fetches one page of comments for the article id and type picked in onCreateView. It can
	 * finish after the fragment is detached, which onSucceed checks.
	 */
	class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			// The paging and type arguments are passed as given.
			return helper.getCommentList(mArticleId, mArticleType, "0", "5", 3);
		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			// Only a non-null result with code 0 counts as success; everything else goes to
			// onError.
			if (result != null && result.getCode() == 0) {
				onSucceed(result);
			} else {
                onError();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Delegates to showRelativeNews; the flag is passed along and not used there.
	 */
	@SuppressWarnings("deprecation")
	private void showRelative(boolean newsOnly) {
		showRelativeNews(newsOnly);
	}

	/**
	 * Clears old rows first, so calling it again rebuilds the list instead of duplicating rows.
	 */
	private void showRelativeNews(boolean newestMag) {
		mRelativeContainer.removeAllViews();

		List<NewestListItem> relativeNews = mag_List;
		

		// With no items the section header and its container are hidden and no rows are added.
		if (relativeNews.size() == 0) {

			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);

			con_linear_new.setVisibility(View.GONE);

		} 
		LayoutInflater inflater =
			getActivity().getLayoutInflater();
		for (int i = 0; i < relativeNews.size(); i++) {
			final NewestListItem newsMeta = relativeNews.get(i);
			View layout = inflater.inflate(
					R.layout.article_relative_layout,
					mRelativeContainer, false);
			layout.setTag(newsMeta);
			// Closes the open page and picture activities before opening the chosen comic's page
			// by its id.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ScreenManager.destroyActivityPage();
					ScreenManager.destroyActivityPic();
					Intent intentPage = new Intent(getActivity(),ComicPageActivity.class);
					intentPage.putExtra("comicId", newsMeta.getId());
					startActivity(intentPage);
				}
			});
			TextView title = (TextView) layout.findViewById(R.id.relative_list_item_title);

			title.setText(newsMeta.getTitle());
			// 日期
			TextView subTitle = (TextView) layout.findViewById(R.id.relative_list_item_subtitle);
			// The last-update time is formatted by DateUtil.
			subTitle.setText("" + DateUtil.parserComicTimeLongToMD(newsMeta.getLastTime()));
			ImageView img = (ImageView) layout.findViewById(R.id.relative_imageview);
			// Rows without a cover URL hide the image instead of starting a download.
			if (StringUtil.isEmpty(newsMeta.getCover())) {
				img.setVisibility(View.GONE);
			} else {
				img.setVisibility(View.VISIBLE);
				imgDowner.download(newsMeta.getCover(), img);
			}

			mRelativeContainer.addView(layout);

			// Touch forwarding only happens for an ArticleActivity host, as in onCreateView.
			if (articleActivity != null){
				layout.setOnTouchListener(articleActivity);
				title.setOnTouchListener(articleActivity);
			}
		}
	}

	private void forwardArticle(NewestListItem newsMeta) {
	}

	/**
	 * Cancels any heat toast so it does not outlive the fragment.
	 */
	@Override
	public void onDetach() {
		if(toast!=null){
			toast.cancel();
			toast=null;
		}
		isAll = false;
		super.onDetach();
	}

	/**
	 * Cancels the toast when the page goes to the background.
	 */
	@Override
	public void onPause() {
		if(toast!=null){
			toast.cancel();
			toast = null;
		}
		super.onPause();
	}

	/**
	 * Gets 4 for each timer tick while pressed and 3 when the press ends. The return value is
	 * false after handling, and true when stopped or when a release had no ticks.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		if (isStop) {
			return true;
		}
		if(msg != null){
			switch (msg.what) {
			// Release: shows the large count, animates it, then applies the heat and chooses a
			// toast when the animation ends.
			case 3: // 长按结束
				
				// A release with no ticks (i of 0) does nothing, so no heat is sent.
				if (i == 0) {
					 return true;
				}

				taskTipShow=false;
				// While the ad popup is shown, the shared ad flag is on during the host's task-tip
				// check and is then cleared; a shown popup also cancels taskTipShow.
				if (isAdPopViewShow) {
					CommonUtils.getCommonInstance().setIfAdShow(true);
				}
				if(getActivity() instanceof ArticleActivity) {
					if (((ArticleActivity)getActivity()).showArticleAnimation(CommonUtils.CommonAction.common_heat)) {
						taskTipShow = true;
					}
				}else if(getActivity() instanceof ComicPictureActivity) {
					if (((ComicPictureActivity)getActivity()).showPicAnimation(CommonUtils.CommonAction.common_heat)) {
						taskTipShow = true;
					}
				}

				// The flag is reset whatever the host returned, so later checks see ads as not
				// shown.
				CommonUtils.getCommonInstance().setIfAdShow(false);
				if (isAdPopViewShow) {
					taskTipShow = false;
				}
				// Swaps the small live counter for the large one that plays the release animation.
				toastNum.setVisibility(View.GONE);
				toastNumD.setVisibility(View.VISIBLE); 


				if(getActivity() != null) {
					// fillAfter keeps the last animation frame until the end listener hides the
					// view.
					Animation animLong = AnimationUtils.loadAnimation(getActivity(), R.anim.hot_num_long);
					toastNumD.setAnimation(animLong);
					animLong.setFillAfter(true);
					animLong.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						// Applies the heat with the final i and replaces any current toast. Toasts
						// appear only when there is neither a task tip nor an ad popup, and each
						// path ends by clearing i.
						public void onAnimationEnd(Animation animation) {
							toastNumD.setVisibility(View.GONE);
							heat(i);
							if (toast != null) {
								toast.cancel();
								toast = null;
							}
							// A count of exactly 100 (the tick cap) shows the variant with the
							// first image and then sets j to 1.
							if (i == 100) {
								View toastView = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);
								ImageView textone = (ImageView) toastView.findViewById(R.id.toast_font_imageview_three);
								ImageView texttwo = (ImageView) toastView.findViewById(R.id.toast_font_imageview_two);
								ImageView textthree = (ImageView) toastView.findViewById(R.id.toast_font_imageview);
								if (textone.getVisibility() == View.GONE) {
									textone.setVisibility(View.VISIBLE);
								}

								if (textone.getVisibility() == View.VISIBLE) {
									texttwo.setVisibility(View.GONE);
									textthree.setVisibility(View.GONE);
								}

								if (!taskTipShow && !isAdPopViewShow) {
									toast = new Toast(getActivity());
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(toastView);
									toast.show();
								} else {
									taskTipShow = false;
								}
								// After any toast, j is 1, so later releases use the second
								// variant unless the count reaches 100.
								j = 1;

							} else if (j == 0) {
								// j starts at 0, so the first release below 100 shows the layout
								// as inflated.
								View view = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);
								if (!taskTipShow && !isAdPopViewShow) {
									toast = new Toast(getActivity());
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(view);
									toast.show();
								} else {
									taskTipShow = false;
								}
								j = 1;
							} else if (j == 1) {
								// Later releases show only the second image.
								View toastView = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);
								ImageView textone = (ImageView) toastView.findViewById(R.id.toast_font_imageview_three);
								ImageView texttwo = (ImageView) toastView.findViewById(R.id.toast_font_imageview_two);
								ImageView textthree = (ImageView) toastView.findViewById(R.id.toast_font_imageview);
								if (texttwo.getVisibility() == View.GONE) {
									texttwo.setVisibility(View.VISIBLE);
								}

								if (texttwo.getVisibility() == View.VISIBLE) {
									textone.setVisibility(View.GONE);
									textthree.setVisibility(View.GONE);
								}

								if (!taskTipShow && !isAdPopViewShow) {
									toast = new Toast(getActivity());
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(toastView);
									toast.show();
								} else {
									taskTipShow = false;
								}

							} 

							// Resets the popup flag and the count once the heat has been applied.
							isAdPopViewShow = false;
							i = 0;
						}
					});
				}

				// The release is reported with the page code of the host; other origins send
				// nothing.
				String pingId = null;
				String currentP = "";
				if (comeFrom.equals(ArticleActivity.TAG)) {
					pingId = "011210004";
					currentP = "01121";
				} else if (comeFrom.equals(ComicPictureActivity.TAG)) {
					pingId = "011270001";
					currentP = "01127";
				}

				if (pingId != null) {
					PingBackBean pbb = new PingBackBean(pingId, "", currentP, "");
						PingBackExtra pbe = new PingBackExtra();
						pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb, getActivity());
				}
				break;
			// Each tick shows the live counter, plays the click sound when no ad view is attached,
			// and raises i by one.
			case 4: // 长按中
				if (!toastNum.isShown()) {
					toastNum.setVisibility(View.VISIBLE);
				}

				if (!isAdShow) {
					sp.play(music, 1, 1, 0, 0, 1);
				}
				i++;
				// For the first nine ticks the font grows from 21 to 29 sp (i + 20), then stays at
				// 29 while the number keeps counting.
				if (i < 10) {
					try {
						Thread.sleep(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					toastNum.setTextSize(i + 20);
				}
				toastNum.setText(i + "");
				toastNumD.setText(i + "");

				break;
			}
		}
		// Messages handled here return false.
		return false;
	}

	/**
	 * Returns true when less than 8000 ms have passed since the last accepted call. Only accepted
	 * calls update lastShowTime, so the first call (lastShowTime 0) is accepted.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastShowTime;
		if (0 < timeD && timeD < 8000) {
			return true;
		}
		lastShowTime = time;
		return false;
	}
	/**
	 * lastShowTime holds the last accepted time for isFastDoubleClick; j picks which heat toast
	 * variant to show.
	 */
	private long lastShowTime;
	private int j;

	/**
	 * Returns 0 before the view exists.
	 */
	public int getHeatNumber() {
		return mHeatLabel == null ? 0 : mHeatLabel.getTotalNumber();
	}

	/**
	 * Sends the comic id and numCount as text; comic must be non-null.
	 */
	private class HeatTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			new HttpHelper().heatComic(comic.getId(),numCount+"");
			return null;
		}
	}

	/**
	 * 获取评论列表信息
	 *
	 * @param result
	 */
	private void onSucceed(Result<CommentListNewModel> result) {
		// Drops the result if the fragment was detached while the request ran.
		if(getActivity() == null) {
			return;
		}
		int totalCount = 0;
		CommentListNewModel mCommentListModel = result.getData();

		if (mCommentListModel != null) {
			totalCount = mCommentListModel.getCommentCount();
		}

		// The total comment count, 0 when the model is null, goes to whichever host supports it;
		// an ArticleActivity host is also marked as finished.
		if (articleActivity != null){
			articleActivity.mHotFinish = true;
			articleActivity.setCommentCount(totalCount);
		}else if(getActivity() != null && getActivity() instanceof ComicPictureActivity){
			((ComicPictureActivity)getActivity()).setCommentCount(totalCount);
		}

		// The list is shown only when at least one comment came back; otherwise it stays in its
		// layout state.
		if (mCommentListModel != null && mCommentListModel.getListNewModelItems().size()>0 ){
			llCommentContainer.setVisibility(View.VISIBLE);

			// The host's model holds the items the adapter is built from.
			newModelItems.addAll(mCommentListModel.getListNewModelItems());
			if (articleActivity != null){
				articleActivity.newModel.setListNewModelItems(mCommentListModel.getListNewModelItems());
				mCommentAdapter = new CommentAdapter(getActivity(), articleActivity.newModel.getListNewModelItems(), null);
			}else if(getActivity() != null && getActivity() instanceof ComicPictureActivity){
				pictureActivity.newModel.setListNewModelItems(mCommentListModel.getListNewModelItems());
				mCommentAdapter = new CommentAdapter(getActivity(), pictureActivity.newModel.getListNewModelItems(), null);
			}

			commentListView.setAdapter(mCommentAdapter);
			mCommentAdapter.setArticleFlag(true);

			// Clicking any group opens the host's comment screen instead of expanding it, and true
			// marks the click as handled.
			commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					if (articleActivity != null){
						PingBackBean pbb2 = new PingBackBean("011210014", "",
								"01121", "");
						PingBackUtil.JsonToString(pbb2, articleActivity);
						articleActivity.intentToComment(false);
					}else if(getActivity() != null && getActivity() instanceof ComicPictureActivity){
						((ComicPictureActivity)getActivity()).intentToComment();
						// 本评论 点击
						PingBackBean pgb = new PingBackBean("011250009","","01176","");
						PingBackUtil.JsonToString(pgb,getActivity() );
					}else if(getActivity() != null && getActivity() instanceof VPlayerActivity){
						((VPlayerActivity) getActivity()).intentToComment(false);
					}
					return true;
				}
			});
		}
	}

	private void onError() {
	}

	/**
	 * 添加堆积的广告入口
	 */
	private void addSdkHeatView() {
		// Resets both ad flags first, so an empty result leaves the plain heat button with sound.
		isAdShow = false;
		isAdPopViewShow = false;
		if (getActivity() == null) {
			return;
		}

		String channel = "";

		VivaLog.d(TAG, "tag id: " + tagid);
		VivaLog.d(TAG, "tag type: " + tagType);

		// The channel is "type.id"; without a tagid it stays empty, and a missing type is derived
		// from tagid and kept in tagType.
		if (!TextUtils.isEmpty(tagType) && !TextUtils.isEmpty(tagid)) {
			channel = tagType + "." + tagid;
		} else if (!TextUtils.isEmpty(tagid)) {
			tagType = CommonUtils.getTagType(tagid);
			channel = tagType + "." + tagid;
		}

		VivaLog.d(TAG, "addSdkHeatView(). channel: " + channel);


		// The popup listener sets isAdPopViewShow, which suppresses heat toasts; press events from
		// the view drive the same timer as a long press.
		adHotView = GetAd.instance().getHotView(getActivity(), channel, new AdHotView.OnShowPopupListener() {
			@Override
			public void onPopupShow(View view) {
				if (view != null){
					isAdPopViewShow = true;
				}
			}
		}, new AdHotView.OnHotAdViewListener() {

			@Override
			public void onLongClickStart() {
				longClickStart();
			}

			@Override
			public void onLongClickEnd() {
				longClickEnd();
			}

			@Override
			public void onClick() {
				// A single tap is a 50 ms press: the timer fires at once, so the release usually
				// sees one or more ticks.
				longClickStart();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						longClickEnd();
					}
				}, 50);
			}
		});
		// The heat area stays hidden unless an ad view is returned.
		rlHeatContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		if (adHotView != null) {
			adHotView.setShareListener(new OnShareListener() {

				@Override
				public void onShare(AdData adData) {
					GetAd.instance().adShare(getActivity(), adData);
				}

				@Override
				public void onJumpApp(Context arg0, AdData adData) {
				}

			});
			rlHeatContainer.addView(adHotView, params);
            rlHeatContainer.setVisibility(View.VISIBLE);

			// With an ad view in place, the heat button is flagged and isAdShow mutes the tick
			// sound.
			mHeatButton.setBoolean(true);
			isAdShow = true;
		}
	}

	/**
	 * 获取广告对象添加到图文底部的广告入口
	 */
	private void addSdkArticleBannerView() {
		// Needs an attached activity for the ad lookup and the view creation.
		if (getActivity() == null) {
			return;
		}
		ViewGroup popularizeContainer = (ViewGroup) mLayout.findViewById(R.id.popularize_container);
		popularizeContainer.setVisibility(View.GONE);

		AdView adView = null;
		String channel = "";

		VivaLog.d(TAG, "tag id: " + tagid);
		VivaLog.d(TAG, "tag type: " + tagType);

		if (!TextUtils.isEmpty(tagType) && !TextUtils.isEmpty(tagid)) {
			channel = tagType + "." + tagid;
		} else if (!TextUtils.isEmpty(tagid)) {
			tagType = CommonUtils.getTagType(tagid);
			channel = tagType + "." + tagid;
		}

		VivaLog.d(TAG, "addSdkArticleBannerView(). channel: " + channel);

		// Only the first footer-banner entry is used, and its type picks the view class.
		List<AdData> adDatas = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), channel,
				"FOOT_BAN");
		// Null or empty results and a null first entry leave the container hidden.
		if (adDatas != null && adDatas.size() > 0 && adDatas.get(0) != null) {
			AdData adData = adDatas.get(0);
			adView = AdView.getAdViewByAdViewType(getActivity(), adData.type);
			if (adView != null) {
				adView.setAdData(adData);
				adView.setShareListener(new OnShareListener() {

					@Override
					public void onShare(AdData adData) {
						GetAd.instance().adShare(getActivity(), adData);
					}

					@Override
					public void onJumpApp(Context arg0, AdData adData) {
						TopicItemClickUtil.adOnClick(getActivity(), adData, "");
					}

				});
				adView.create();
			}
		}

		if (adView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The banner is pinned to the bottom of its container.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			popularizeContainer.addView(adView, params);
			popularizeContainer.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 长按或者单击开始
	 */
	private void longClickStart() {
		VivaLog.d(TAG, "longClickStart(). current time: " + System.currentTimeMillis());

		// Cancels any running timer so two presses never tick at once.
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
		// Resets the count and tick limit for the new press.
		i = 0;
		limit = 0;
		mAdTimer = new Timer();
		// Runs on the timer thread, so the UI change goes through the handler instead of touching
		// views here.
		mAdTask = new TimerTask() {
			public void run() {
				Message mess = new Message();
				mess.what = 4;
				if (handler != null) {
					handler.sendMessage(mess);
				}
				// After the 100th tick the timer cancels itself; release still arrives from
				// longClickEnd.
				limit++;
				if (limit > 99) {
					mAdTimer.cancel();
					mAdTimer = null;
				}
			}
		};
		// First tick at once, then every 50 ms. Example: holding for one second gives about 20
		// ticks.
		mAdTimer.schedule(mAdTask, 0, 50);
	}

	/**
	 * 长按或者单击结束
	 */
	private void longClickEnd() {
		VivaLog.d(TAG, "longClickEnd(). current time: " + System.currentTimeMillis());

		// Stops ticking before the release message is queued; ticks already queued on the handler
		// are processed first, so i is final when message 3 is handled.
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
		Message mess = new Message();
		mess.what = 3;
		if (handler != null) {
			handler.sendMessage(mess);
		}
	}


}
