/*
 * Builds the end-of-article panel: source link, related magazines, related news or gallery items,
 * a heat (like) button with counters, the first few comments and optional ad views. newInstance
 * packs the arguments, onCreate unpacks them and picks the page id, and onCreateView binds views,
 * fills the sections, starts the comment request and attaches the ad heat view. A heat press, from
 * the HeatButton or from the ad view's callbacks through longClickStart and longClickEnd, reaches
 * handleMessage as repeated what 4 ticks that raise heatCount, then one what 3 release. The
 * release plays a counter animation whose end calls heat, which raises the hot count and sends it
 * through HeatTask. isStop, heatCount, toastState and the ad flags are shared between these paths
 * and the lifecycle callbacks.
 */
package viva.reader.fragment.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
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

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.GalleryMeta;
import viva.reader.meta.article.NewMeta_Mag;
import viva.reader.meta.article.NewsMeta;
import viva.reader.meta.guidance.Subscription;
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
import viva.reader.util.OpenQQMttLoader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.HeatButton;
import viva.reader.widget.HeatNumberView;

/**
 * Implements Handler.Callback so that a Handler built on this fragment feeds heat ticks and
 * releases into handleMessage on the main thread; one onClick serves every clickable child view.
 */
@SuppressLint("ResourceAsColor")
public class ArticleMoreFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Handler.Callback
{
	/**
	 * Used as the log tag in the VivaLog calls below.
	 */
	private static final String TAG = ArticleMoreFragment.class.getSimpleName();
    /**
     * Bundle key that keeps hasAnimated across recreation, so the heat counter's entrance
     * animation is not replayed after a configuration change.
     */
    private static final String KEY_HAS_ANIMATED = "has_animated";

	private ViewGroup mRelativeContainer;

	private LinearLayout llCommentContainer;
	private ExpandableListView commentListView;
	/**
	 * Created only in onSucceed when comments arrive; until then it is null, which is why onResume
	 * checks it before setting the colour.
	 */
	public CommentAdapter mCommentAdapter;
	private TextView toastNum;
	private TextView toastNumD;
	
	private View mLayout;
	private HeatButton mHeatButton;
	private HeatNumberView mHeatLabel;
	/**
	 * Read from the arguments in onCreate and dereferenced throughout onCreateView, so it must be
	 * present in the arguments; it supplies the category, the related lists, the hot count and the
	 * source URL.
	 */
	private ArticleMoreMetaInterface mArticleMoreMeta;
	private String mArticleId;
	private String mArticleType;

	/**
	 * Set in onStop and cleared in onResume; while it is true, handleMessage consumes messages
	 * without changing any heat state.
	 */
	private boolean isStop;
	private ImageDownloader imgDowner;
	private ArticleActivity articleActivity;
	private LinearLayout sourceUriContainer;
	private LinearLayout con_mag;
	private LinearLayout con_linear_new;
	private ImageView mag_one;
	private ImageView mag_two;
	private ImageView mag_three;
	private ImageView to_Subscribe;
	private TextView from;
	/**
	 * When true, onCreateView gives the source container a 50 dp top margin.
	 */
	private boolean isMoreMargin;
	private PictureActivity pictureActivity;
	private VPlayerActivity magActivity;
	private TextView source_address;
	private TextView source_mag_address;
	/**
	 * Compared with the host activities' TAG values to choose pageID and the pingback ids used by
	 * dataReporting and handleMessage.
	 */
	private String comeFrom = "";
	/**
	 * Running counter used to number related news items 1, 2, 3 and so on; it is not reset in
	 * showRelativeNews, so a second call would carry on from the last number.
	 */
	private int position = 0;
	/**
	 * Background palettes for day (white) and night (black); onResume indexes them with the saved
	 * background choice, so that stored index has to stay within 0 to 3.
	 */
	private String[] white = new String[] { "#f5f5f5", "#fff1e0", "#f2efd7", "#eeebf4" };
	private String[] black = new String[] { "#2e2e2e", "#392e2b", "#3c3a33", "#2e2f39" };
	private ArticleActivity attachedActivity;
	/**
	 * Becomes true once an ad heat view is attached; it then skips creating the SoundPool and
	 * stops the tick sound in handleMessage.
	 */
	private boolean isAdShow;
	private SoundPool soundPool;
	private int music;
	/**
	 * Placeholder drawable for magazine covers, picked by night mode in onCreateView.
	 */
	int resId;
	private String newsTitle;
	private String newsSource;
	/**
	 * A value of 1 marks a magazine source: it shows the related magazine row and makes source
	 * clicks open the magazine player instead of a browser.
	 */
	private int magType;
	private List<NewMeta_Mag> mag_List;
	private String tagid = "";
	private String tagType = "";
	/**
	 * Passed to HeatButton.setBoolean before any ad view exists; addSdkHeatView later sets true on
	 * the button directly when an ad heat view is attached.
	 */
	private boolean isADImage = false;
	private boolean isAll = false;
	private RelativeLayout rlHeatContainer;
	private AdView adHotView = null;
	/**
	 * Timer and task behind the ad press: a tick is posted every 50 ms, and limit counts ticks so
	 * that the timer stops itself after 100.
	 */
	private Timer mAdTimer;
	private TimerTask mAdTask;
	private int limit;
	/**
	 * Scroll animation state: inScreen starts true so onClick works before any scroll, and the
	 * first onScrollChanged call sets it false so the label can animate when it comes into view.
	 */
	boolean inScreen =true;
	int indexScreen =0;
	/**
	 * Heat amount sent by HeatTask, copied in heat() just before the task starts.
	 */
	private int numCount;

	/**
	 * Collects every comment item delivered to onSucceed.
	 */
	public List<CommentListNewModel.CommentListNewModelItem> newModelItems  = new ArrayList<CommentListNewModel.CommentListNewModelItem>();

	/**
	 * The toast shown after a heat release; it is cancelled before a new one is built and also on
	 * pause and detach, so at most one is live.
	 */
	private Toast toast;
	private boolean hasAnimated=false;
	/**
	 * Time of the last accepted call in isFastDoubleClick.
	 */
	private long lastShowTime;
	/**
	 * 0 until the first normal heat toast has been shown, then 1, which switches later toasts to
	 * the second image variant.
	 */
	private int toastState;
	/**
	 * Set by the ad view's popup callback; while true the release suppresses the task tip and the
	 * heat toast, and it is cleared at the end of the release animation.
	 */
	private boolean isAdPopViewShow=false;
	private Handler handler;
	/**
	 * Number of ticks in the current press; reset when an ad press starts and after each release
	 * animation ends.
	 */
	private int heatCount;
	/**
	 * True when the host showed its own heat task animation for this release, in which case the
	 * heat toast is skipped once.
	 */
	private boolean taskTipShow = false;

	/**
	 * Keys written here must match the ones read in onCreate; the meta object is stored with
	 * putSerializable, so its concrete class has to be Serializable.
	 */
	public static ArticleMoreFragment newInstance(ArticleMoreMetaInterface meta, boolean isMoreMargin,String comeFrom,
			String newsTitle,String newsSource,String tagId,String tag)
	{
		ArticleMoreFragment fragment = new ArticleMoreFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("articleRelativeMeta", meta);
		bundle.putBoolean("moreMargin", isMoreMargin);
		bundle.putString("comeFrom", comeFrom);
		bundle.putString("newsTitle", newsTitle);
		bundle.putString("newsSource", newsSource);
		bundle.putString("tagid", tagId);
		bundle.putString("tagtype", tag);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState)
	{
		return super.getLayoutInflater(savedInstanceState);
	}

	/**
	 * Returns the root view built in onCreateView, or null before that.
	 */
	public View getLayout()
	{
		return mLayout;
	}

	/**
	 * Keeps the host only when it is an ArticleActivity; any other host makes the cast throw, the
	 * exception is swallowed and attachedActivity stays null, which turns off touch forwarding in
	 * onCreateView and showRelativeNews.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try {
			attachedActivity = (ArticleActivity) activity;
        }
		catch (Exception e) {
        }
	}

	/**
	 * Restores hasAnimated, reads every argument and sets pageID to "01121" for an ArticleActivity
	 * source or "01127" for a PictureActivity source; any other comeFrom leaves pageID unchanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		adHotView = null;
        if (savedInstanceState != null) {
            hasAnimated = savedInstanceState.getBoolean(KEY_HAS_ANIMATED);
        }

		Bundle bundle = getArguments();
		if (bundle != null) {
			mArticleMoreMeta = (ArticleMoreMetaInterface) bundle.getSerializable("articleRelativeMeta");
			isMoreMargin = bundle.getBoolean("moreMargin");
			comeFrom = bundle.getString("comeFrom");
			newsTitle = bundle.getString("newsTitle");
			newsSource = bundle.getString("newsSource");
			tagid = bundle.getString("tagid");
			tagType = bundle.getString("tagtype");
			if (comeFrom != null) {
				if (comeFrom.equals(ArticleActivity.TAG)) {
					pageID = "01121";
				}
				else if (comeFrom.equals(PictureActivity.TAG)) {
					pageID = "01127";
				}
			}
		}
	}

	/**
	 * Order matters here: views are bound before the magazine, heat and related sections use them,
	 * the handler exists before the HeatButton receives it, and the ad heat view is added last
	 * because it changes isAdShow and the heat container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept apart from attachedActivity: this one drives comment counts and the comment screen,
		// while attachedActivity only receives touch events.
		articleActivity = null;
		if (getActivity() != null && getActivity() instanceof ArticleActivity) {
			articleActivity = (ArticleActivity) getActivity();
		}

		handler = new Handler(this);
		imgDowner = new ImageDownloader(getActivity(), FileUtil.instance().getImgDir());
		mLayout = inflater.inflate(R.layout.article_more, container, false);
		sourceUriContainer = (LinearLayout) mLayout.findViewById(R.id.source_uri_container);
		con_mag = (LinearLayout) mLayout.findViewById(R.id.source_uri_container_mag);
		mag_one = (ImageView) mLayout.findViewById(R.id.relative_mag_one);
		mag_two = (ImageView) mLayout.findViewById(R.id.relative_mag_two);
		mag_three = (ImageView) mLayout.findViewById(R.id.relative_mag_three);
		from = (TextView) mLayout.findViewById(R.id.label_relative_mag);
		to_Subscribe = (ImageView) mLayout.findViewById(R.id.label_relative_dingtye);
		source_address = (TextView) mLayout.findViewById(R.id.source_uri);
		source_mag_address = (TextView) mLayout.findViewById(R.id.source_uri_magazine);
		con_linear_new = (LinearLayout) mLayout.findViewById(R.id.label_relative_linear);
		llCommentContainer = (LinearLayout) mLayout.findViewById(R.id.article_comment_container_ll);
		commentListView = (ExpandableListView) mLayout.findViewById(R.id.article_comment_list_lv);
		rlHeatContainer = (RelativeLayout) mLayout.findViewById(R.id.image_ad);

		mArticleId = null;
		mArticleType = null;
		// Article id and type come from the host; a VPlayerActivity host leaves both null, and
		// HttpTask sends them as they are.
		if (articleActivity != null) {
			mArticleId = articleActivity.getArticleId();
			mArticleType = articleActivity.getArticleType();
		}
		else if (getActivity() != null && getActivity() instanceof PictureActivity){
			pictureActivity = (PictureActivity) getActivity();
			mArticleId = ((PictureActivity) getActivity()).getArticleId();
			mArticleType = ((PictureActivity) getActivity()).getArticleType();
		}
		else if (getActivity() != null && getActivity() instanceof VPlayerActivity) {
			magActivity = (VPlayerActivity) getActivity();
		}

		// Picture pages hide the divider above the source area.
		if (comeFrom.equals(PictureActivity.TAG)) {
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
		}

		mHeatButton = (HeatButton) mLayout.findViewById(R.id.button_heat);
		magType = mArticleMoreMeta.getMagType();
		mag_List = mArticleMoreMeta.getRelativeMag();

		if (VivaApplication.config.isNightMode()) {
			resId = R.drawable.night_default_loading_internest;
		}
		else {
			resId = R.drawable.day_default_loading_internest;
		}

		// The magazine row appears only when magType is 1 and there is at least one related
		// magazine; the plain source text and its side dividers are then swapped for the magazine
		// source text.
		if (magType == 1 && mag_List != null && mag_List.size() > 0) {
			mLayout.findViewById(R.id.relative_mag_linear).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.relative_mag_linearlayout).setVisibility(View.VISIBLE);
			con_mag.setVisibility(View.VISIBLE);
			source_address.setVisibility(View.GONE);
			source_mag_address.setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.source_view_left).setVisibility(View.GONE);
			mLayout.findViewById(R.id.source_view_right).setVisibility(View.GONE);

			// Disable the subscribe button when the brand is already subscribed
			ArrayList<Subscription> serverInfo = VivaApplication.getUser(getActivity()).getmSubScription();
			// Each subscription is compared by id with the brand id and by type with the brand's
			// getIconUrl value, both parsed as integers; the first match disables the button and
			// ends the loop, otherwise each mismatch leaves it enabled.
			if (serverInfo != null) {
				for (int i = 0; i < serverInfo.size(); i++) {
					
					if(mArticleMoreMeta.getNewMeta_Brand_Mag()!=null){
					String serverId = mArticleMoreMeta.getNewMeta_Brand_Mag().getId();
					String serverType = mArticleMoreMeta.getNewMeta_Brand_Mag().getIconUrl();

					int loaclName = serverInfo.get(i).getId();
					int type = serverInfo.get(i).getType();

					if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(serverType)) {
						if ((Integer.parseInt(serverId) == loaclName && Integer.parseInt(serverType) == type)
								|| (Integer.parseInt(serverId) == loaclName && Integer.parseInt(serverType) == type)) {
							to_Subscribe.setEnabled(false);
							break;
						} else {
							to_Subscribe.setEnabled(true);

						}
					}
					}
				}

			}

			// Each cover gets a third of the screen width left after the paddings, with a 3:4
			// aspect; for example a 1080 px screen with 60 px of total padding gives (1080 - 60) /
			// 3 = 340 px wide and 340 * 4 / 3 = 453 px high.
			int width = (VivaApplication.config.getWidth()
					- (mLayout.findViewById(R.id.relative_mag_linearlayout).getPaddingLeft() + mLayout.findViewById(R.id.relative_mag_linearlayout).getPaddingRight()
							+ mLayout.findViewById(R.id.relative_view_one).getPaddingLeft() + mLayout.findViewById(R.id.relative_view_two).getPaddingRight())) / 3;
			int hight = width * 4 / 3;
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width, hight);
			
			// Only the first three magazines fill the three image slots; further entries are not
			// shown.
			for (int i = 0; i < mag_List.size(); i++) {
				if (i == 0) {
					mag_one.setVisibility(View.VISIBLE);
					mag_one.setLayoutParams(para);
					VivaGeneralUtil.downloadImage(getActivity(), mag_one, mag_List.get(i).getImg(), resId, false);

				}
				else if (i == 1) {
					mag_two.setVisibility(View.VISIBLE);
					mag_two.setLayoutParams(para);
					VivaGeneralUtil.downloadImage(getActivity(), mag_two, mag_List.get(i).getImg(), resId, false);

				}
				else if (i == 2) {
					mag_three.setVisibility(View.VISIBLE);
					mag_three.setLayoutParams(para);
					VivaGeneralUtil.downloadImage(getActivity(), mag_three, mag_List.get(i).getImg(), resId, false);

				}
			}
			mLayout.findViewById(R.id.seacher_more).setOnClickListener(this);

			if(mArticleMoreMeta.getNewMeta_Brand_Mag()!=null){
			String Mag_name = mArticleMoreMeta.getNewMeta_Brand_Mag().getName();

			// The caption is set only when the brand name is non-empty.
			if (!TextUtils.isEmpty(Mag_name))
				from.setText("来自《" + Mag_name + "》");
			}
			mag_one.setOnClickListener(this);
			mag_two.setOnClickListener(this);
			mag_three.setOnClickListener(this);
			to_Subscribe.setOnClickListener(this);
			con_mag.setOnClickListener(this);

			source_mag_address.setOnClickListener(this);

		}
		// The plain source text is clickable in both modes; onClick decides between browser and
		// player from magType.
		source_address.setOnClickListener(this);
		// Converts 50 dp to pixels with the display density, for example 150 px at density 3.
		if (isMoreMargin) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sourceUriContainer.getLayoutParams();
			lp.topMargin = (int) (50 * getActivity().getResources().getDisplayMetrics().density);
			sourceUriContainer.setLayoutParams(lp);
		}
		mLayout.findViewById(R.id.button_heat).setOnClickListener(this);

		mRelativeContainer = (ViewGroup) mLayout.findViewById(R.id.relative_list_container);

		toastNum = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview);
		toastNumD = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview_da);

		// The sound is loaded only when no ad heat view is attached at this point; on a first
		// build isAdShow is still false because addSdkHeatView runs later.
		if (!isAdShow) {
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			music = soundPool.load(getActivity(), R.raw.hott, 1);
		}

		// The button gets this fragment's handler, the same one the ad timer posts to, so any
		// message it sends is handled by handleMessage.
		mHeatButton.setBoolean(isADImage);
		mHeatButton.setHandler(handler);

		// The button receives the article's hot count together with the user's default heat count
		// read from the user DAO.
		int hot = mArticleMoreMeta.getHot();
		int baseHot = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
		mHeatButton.setHot(hot, baseHot); 
		mHeatButton.setOnClickListener(this);
		mHeatLabel = (HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);
		mHeatLabel.setTotalNumber(mArticleMoreMeta.getHot());
		// The banner goes in before the related list; it returns early if the fragment has no
		// activity.
		addSdkArticleBannerView();
		// The first build always shows the latest related items rather than the hottest.
		showRelative(true);
		// Touch events are forwarded to an ArticleActivity host so it can react to gestures over
		// these views.
		if (attachedActivity != null)
		{
			mRelativeContainer.setOnTouchListener(attachedActivity);
			mHeatButton.setOnTouchListener(attachedActivity);
			mLayout.setOnTouchListener(attachedActivity);
		}

		// Fetches the first comments in the background; the result comes back on the main thread
		// in onSucceed, or onError on failure.
		AppUtil.startTask(new HttpTask());
		addSdkHeatView();
		return mLayout;
	}

	/**
	 * Clears isStop so heat messages are handled again, then applies the day or night background
	 * picked in settings to the panel and to the comment adapter if it exists.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		isStop = false;

		boolean themeMode = VivaApplication.config.isNightMode();
		if (themeMode)
		{
			int location = SharedPreferencesUtil.getBlackBackgound(getActivity());
			mLayout.setBackgroundColor(Color.parseColor(black[location]));
			if(mCommentAdapter!=null)
				mCommentAdapter.setArticleColor(Color.parseColor(black[location]));
		}
		else
		{
			int location = SharedPreferencesUtil.getWhiteBackgound(getActivity());
			mLayout.setBackgroundColor(Color.parseColor(white[location]));
			if(mCommentAdapter!=null)
				mCommentAdapter.setArticleColor(Color.parseColor(white[location]));
		}
	}

	/**
	 * Saves hasAnimated so onCreate can restore it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_HAS_ANIMATED, hasAnimated);
	}

	/**
	 * Called with scroll offsets by the host. The first call marks the label as out of view; on
	 * later calls, when the label's top lies inside the window, 0 < y < screen height, the button
	 * and label animate once and hasAnimated blocks any repeat.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (indexScreen == 0) {
			inScreen = false;
			indexScreen++;
		}
		if (mHeatLabel != null && !hasAnimated) {
			int[] array = new int[2];
			mHeatLabel.getLocationInWindow(array);
			int screenH = getResources().getDisplayMetrics().heightPixels;
			// Leaving the visible band resets inScreen, so the animation fires when the label
			// comes back into view, unless it has already played.
			if (array[1] > 0 && (array[1] < screenH)) {
				if (!inScreen) {
					mHeatButton.setAnimDuration(1500);
					mHeatButton.startAnimation();
					mHeatLabel.perfromWholeAnim();
					inScreen = true;
					hasAnimated = true;
				}
			} else {
				inScreen = false;
			}
		}
	}

	/**
	 * Clicks are acted on only after the heat animation has played or while inScreen is true;
	 * dataReporting then runs for every handled click, including ids the switch ignores.
	 */
	@Override
	public void onClick(View v)
	{

		if (hasAnimated || inScreen ) {
			switch (v.getId()) {
			case R.id.source_uri_container:
			case R.id.source_uri:
			{
				// Non-magazine sources open the original URL in a browser, while magazine sources
				// open the player with the same URL and the brand id; both send the same pingback
				// id, with the URL or the hot count as extra.
				if (magType != 1) {
					linkUrl(mArticleMoreMeta.getPriurl());

					PingBackBean pbb = new PingBackBean("00021007", "", "", "");
					PingBackExtra pbe = new PingBackExtra();
					pbe.setMap("e52",mArticleMoreMeta.getId());
					pbe.setMap("e53", newsSource);
					pbe.setMap("e64",mArticleMoreMeta.getPriurl());
					pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb, getActivity());

				}
				else {
					VPlayerActivity.invokeOnline(getActivity(), mArticleMoreMeta.getPriurl(),
							mArticleMoreMeta.getNewMeta_Brand_Mag().getId());

					PingBackBean pbb = new PingBackBean("00021007", "", "", "");
					PingBackExtra pbe = new PingBackExtra();
					pbe.setMap("e52",mArticleMoreMeta.getId());
					pbe.setMap("e53", newsSource);
					pbe.setMap("e64",String.valueOf(mArticleMoreMeta.getHot()));
					pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb, getActivity());


				}
			}
			break;
			
		// Opens the magazine in the player, reports the click and closes the host activity.
		case R.id.source_uri_magazine:
			VPlayerActivity.invokeOnline(getActivity(), mArticleMoreMeta.getPriurl(), mArticleMoreMeta.getNewMeta_Brand_Mag().getId());
				
				PingBackBean pbb = new PingBackBean("00021007", "", "", "");
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap("e52",mArticleMoreMeta.getId());
				pbe.setMap("e53", newsSource);
				pbe.setMap("e64",String.valueOf(mArticleMoreMeta.getHot()));
				pbb.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb, getActivity());
				
			getActivity().finish();
			break;
			// Creates a subscription of type 2 for the brand id, parsed as an integer, and
			// subscribes; a result of 1 bumps that object's subscriber count. The button is then
			// realigned right and disabled so it cannot be pressed twice.
			case R.id.label_relative_dingtye:

				Subscription subscription = VivaApplication.getUser(getActivity()).newSubscription(Integer.parseInt(mArticleMoreMeta.getNewMeta_Brand_Mag().getId()),
						2, Login.getLoginId(getActivity()));
				int type = VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getActivity().getSupportFragmentManager());
				if (type == 1)
					subscription.setSubcount(subscription.getSubcount() + 1);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.relative_mag_linear);
				to_Subscribe.setLayoutParams(lp);

				to_Subscribe.setEnabled(false);
				break;
			// Each cover opens the magazine at the same index in mag_List, 0 to 2, then closes the
			// host; the cover is clickable only when that index was filled in onCreateView.
			case R.id.relative_mag_one:

				VPlayerActivity.invokeOnline(getActivity(), String.valueOf(mag_List.get(0).getId()), mArticleMoreMeta.getNewMeta_Brand_Mag().getId());

				getActivity().finish();

				break;
			case R.id.relative_mag_two:
				VPlayerActivity.invokeOnline(getActivity(), String.valueOf(mag_List.get(1).getId()), mArticleMoreMeta.getNewMeta_Brand_Mag().getId());

				getActivity().finish();
				break;
			case R.id.relative_mag_three:
				VPlayerActivity.invokeOnline(getActivity(), String.valueOf(mag_List.get(2).getId()), mArticleMoreMeta.getNewMeta_Brand_Mag().getId());

				getActivity().finish();
				break;
			case R.id.source_uri_container_mag:
				VPlayerActivity.genIntent(getActivity(), mArticleMoreMeta.getPriurl(), mArticleMoreMeta.getNewMeta_Brand_Mag().getId());
				break;
			case R.id.seacher_more:
				Subscription subscription_more = VivaApplication.getUser(getActivity()).newSubscription(Integer.parseInt(mArticleMoreMeta.getNewMeta_Brand_Mag().getId()),
						2, Login.getLoginId(getActivity()));

				BrandActivity.invoke(getActivity(), subscription_more);

				getActivity().finish();

				break;
			// The view tag holds the NewsMeta attached in showRelativeNews.
			case R.id.news_relative_item_container:
				NewsMeta newsMeta = (NewsMeta) v.getTag();
				forwardArticle(newsMeta);
				break;
			default:
				break;

			}
			dataReporting(v);
		}

	}

	/**
	 * Maps the page and the clicked view to a pingback. Magazine covers and the brand button build
	 * and send their own beans at once with nextP set; other cases only choose pingId and an
	 * optional extra, sent at the end. Hosts other than article or picture pages report nothing.
	 */
	private void dataReporting(View view) {

		String pingId = null;
		String currentP = "";
		String nextP = "";
		String extra = null;
		String extraV = null;
		int vId = view.getId();
		if (comeFrom.equals(ArticleActivity.TAG)) {
			currentP = "01121";
			switch (vId) {
				case R.id.button_heat:
					pingId = "011210004";
					break;
				case R.id.news_relative_item_container:
					pingId = "011210009";
					extra = "e45";
					// Reports the related item's 1-based position set in showRelativeNews.
					extraV = String.valueOf(((NewsMeta)view.getTag()).getPosition());
					break;
				case R.id.relative_mag_one:

					nextP = "01132";
					PingBackBean pbb5 = new PingBackBean("011210011", "", currentP, nextP);
					PingBackExtra pbe4 = new PingBackExtra();
					pbe4.setMap("e42", String.valueOf(mag_List.get(0).getId()));
					pbb5.setJsonBeanExtra(pbe4);
					PingBackUtil.JsonToString(pbb5,getActivity());

					break;
				case R.id.relative_mag_two:
					nextP = "01132";
					PingBackBean pbb6 = new PingBackBean("011210011", "", currentP, nextP);
					PingBackExtra pbe5 = new PingBackExtra();
					pbe5.setMap("e42", String.valueOf(mag_List.get(1).getId()));
					pbb6.setJsonBeanExtra(pbe5);
					PingBackUtil.JsonToString(pbb6,getActivity());
					break;
				case R.id.relative_mag_three:
					nextP = "01132";
					PingBackBean pbb7 = new PingBackBean("011210011", "", currentP, nextP);
					PingBackExtra pbe6 = new PingBackExtra();
					pbe6.setMap("e42", String.valueOf(mag_List.get(2).getId()));
					pbb7.setJsonBeanExtra(pbe6);
					PingBackUtil.JsonToString(pbb7,getActivity());
					break;

				case R.id.seacher_more:
					// The button's enabled state separates a brand the user has not subscribed to
					// from one already subscribed, which selects a different next page.
					if(to_Subscribe.isEnabled()){
						nextP = "01137";

						PingBackBean pbb3 = new PingBackBean("011210010", "", currentP, nextP);
						PingBackExtra pbe2 = new PingBackExtra();
						pbe2.setMap("e67", mArticleMoreMeta.getNewMeta_Brand_Mag().getId());
						pbb3.setJsonBeanExtra(pbe2);
						PingBackUtil.JsonToString(pbb3,getActivity());
					}else{
						nextP = "01145";

						PingBackBean pbb4 = new PingBackBean("011210010", "", currentP, nextP);
						PingBackExtra pbe3 = new PingBackExtra();
						pbe3.setMap("e67", mArticleMoreMeta.getNewMeta_Brand_Mag().getId());
						pbb4.setJsonBeanExtra(pbe3);
						PingBackUtil.JsonToString(pbb4,getActivity());
					}
					break;
			}
		}else if (comeFrom.equals(PictureActivity.TAG)) {
			currentP = "01127";
			switch (vId) {
				case R.id.source_uri_container:
				case R.id.source_uri:
					pingId = "011270002";
					break;
				case R.id.button_heat:
					pingId = "011270001";
					break;
				case R.id.news_relative_item_container:
					pingId = "011270003";
					extra = "e45";
					extraV = String.valueOf(((NewsMeta)view.getTag()).getPosition());
					break;
			}
		}
		// A pingback goes out only when a case above chose an id; the extra is attached only when
		// a value was set.
		if (pingId != null) {
			PingBackBean pbb = new PingBackBean(pingId, "", currentP, nextP);
			if (extraV != null) {
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap(extra, extraV);
				pbb.setJsonBeanExtra(pbe);
			}
			PingBackUtil.JsonToString(pbb,getActivity());
		}
	}

	/**
	 * Stores num for HeatTask, raises the stored hot count by exactly one whatever num is, runs
	 * the short button animation and lets the label add num before the request goes out.
	 */
	private void heat(int num)
	{
		numCount = num;
		int curHot = mArticleMoreMeta.getHot() + 1;
		mArticleMoreMeta.setHot(curHot);
		mHeatButton.setAnimDuration(800);
		mHeatButton.heat();
		mHeatLabel.handleHeat(num);

		AppUtil.startTask(new HeatTask());
	}

	/**
	 * Marks the fragment stopped so handleMessage ignores ticks, hides both counters and stops the
	 * ad heat view.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		isStop = true;
		if (toastNumD != null && toastNum != null) {
			if (toastNumD.isShown()) {
				toastNumD.setVisibility(View.GONE);
			}
			if (toastNum.isShown()) {
				toastNum.setVisibility(View.GONE);
			}
		}
		if (adHotView != null) {
			adHotView.stop();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	/**
	 * Category 1 shows related news and 2 shows related galleries; any other value leaves the
	 * container empty.
	 */
	private void showRelative(boolean latest)
	{
		switch (mArticleMoreMeta.getCategory()) {
		case 1:
			showRelativeNews(latest);
			break;
		case 2:
			showRelativeGallery(latest);
			break;
		}
	}

	/**
	 * A null or empty list hides the section heading and divider; a non-null list, even an empty
	 * one, still adds a two-column grid.
	 */
	private void showRelativeGallery(boolean latest)
	{
		mRelativeContainer.removeAllViews();

		List<GalleryMeta> relativeGallery = null;
		if (latest) {
			relativeGallery = (List<GalleryMeta>) mArticleMoreMeta.getRelativeLatest();
		}
		else {
			relativeGallery = (List<GalleryMeta>) mArticleMoreMeta.getRelativeHotest();
		}
		if (relativeGallery == null) {
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			con_linear_new.setVisibility(View.GONE);
		}
		
		else{
			if(relativeGallery.size() == 0) {
			
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			con_linear_new.setVisibility(View.GONE);
		
			}
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GridView gridview = (GridView) inflater.inflate(R.layout.article_relative_pic_layout, mRelativeContainer, false);
			gridview.setOnItemClickListener(this);
			gridview.setAdapter(new GridAdapter(relativeGallery));
			mRelativeContainer.addView(gridview);
		}
	}

	/**
	 * Rebuilds the related news rows; an empty list hides the heading, and each row carries its
	 * NewsMeta as the tag so onClick and dataReporting can read it.
	 */
	private void showRelativeNews(boolean latest)
	{
		mRelativeContainer.removeAllViews();

		List<NewsMeta> relativeNews;
		if (latest) {
			relativeNews = (List<NewsMeta>) mArticleMoreMeta.getRelativeLatest();
		}
		else {
			relativeNews = (List<NewsMeta>) mArticleMoreMeta.getRelativeHotest();
		}
		if (relativeNews.size() == 0) {
			
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			con_linear_new.setVisibility(View.GONE);
			
		
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (NewsMeta newsMeta : relativeNews)
		{
			View layout = inflater.inflate(R.layout.article_relative_layout, mRelativeContainer, false);
			// Pre-increment gives the first row position 1.
			newsMeta.setPosition(++position);
			layout.setTag(newsMeta);
			layout.setOnClickListener(this);

			TextView titleView = (TextView) layout.findViewById(R.id.relative_list_item_title);
			titleView.setText(newsMeta.getTitle());

			TextView subtitleView = (TextView) layout.findViewById(R.id.relative_list_item_subtitle);
			subtitleView.setText(DateUtil.getDistanceTimeForList(newsMeta.getTime()));

			ImageView img = (ImageView) layout.findViewById(R.id.relative_imageview);
			// Rows without an image URL collapse the thumbnail instead of showing an empty frame.
			if (StringUtil.isEmpty(newsMeta.getImg()))
			{
				img.setVisibility(View.GONE);
			}
			else {
				img.setVisibility(View.VISIBLE);
				imgDowner.download(newsMeta.getImg(),img);
			}

			mRelativeContainer.addView(layout);

			if (attachedActivity != null)
			{
				layout.setOnTouchListener(attachedActivity);
				titleView.setOnTouchListener(attachedActivity);
			}
		}
	}

	/**
	 * Builds the click handler for one gallery cell; the reported position is the grid's 0-based
	 * index, and the picture viewer is opened with the item's id and type.
	 */
	private View.OnClickListener getOnGalleryClickListener(final GalleryMeta item, final int position)
	{
		View.OnClickListener li = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				PingBackBean pbb = new PingBackBean("011270003", "", "01127", "01127");
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap("e45", String.valueOf(position));
				pbb.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb,getActivity());

				PictureActivity.invoke(getActivity(), String.valueOf(item.getId()), String.valueOf(item.getType()),true,tagid);
			}
		};

		return li;
	}
	
	/**
	 * tagType is parsed as an integer, so it must hold a numeric string when a related article is
	 * opened; the static SOURCE is set after the launch call, and only picture pages send a
	 * pingback here.
	 */
	private void forwardArticle(NewsMeta newsMeta)
	{
		ArticleActivity.invoke(getActivity(), newsMeta.getId(), newsMeta.getType(), Integer.parseInt(tagType), false, newsSource, tagid, null, newsMeta.getUrl());
		ArticleActivity.SOURCE = "1";
		if(pageID.equals("01127")){
			PingBackBean pbb = new PingBackBean("011270003", "", "01127", "");
			PingBackExtra pbe = new PingBackExtra();
			pbe.setMap("e40", "");
			pbb.setJsonBeanExtra(pbe);
			PingBackUtil.JsonToString(pbb,getActivity());
		}
	}
	
	/**
	 * Two-column gallery grid; cells are 105 dp high and each is half the width left after 25 dp
	 * margins on both sides and a 10 dp gap. For example, a 1080 px screen at density 3 gives
	 * (1080 - 150 - 30) / 2 = 450 px wide and 315 px high.
	 */
	class GridAdapter extends BaseAdapter
	{
		List<GalleryMeta> relativeGallery;
		LayoutInflater inflater;
		private int itemHeight;
		private int itemWidth;

		public GridAdapter(List<GalleryMeta> relativeGallery)
		{
			this.relativeGallery = relativeGallery;
			this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemHeight = (int) (getActivity().getResources().getDisplayMetrics().density * 105f);
			itemWidth = (getActivity().getResources().getDisplayMetrics().widthPixels
							- ((int) (getActivity().getResources().getDisplayMetrics().density * 25f)) * 2 - (int) (getActivity().getResources().getDisplayMetrics().density * 10f)) / 2;
		}

		public int getCount()
		{
			return relativeGallery.size();
		}

		public Object getItem(int position)
		{
			return relativeGallery.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * A new cell is inflated on each call; convertView is not reused, and the cover download
		 * is sized to the computed cell dimensions.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View layout = inflater.inflate(R.layout.article_relative_pic_item, parent, false);
			
			ImageView coverView = (ImageView)layout.findViewById(R.id.imageview);
			
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			titleView.setText(relativeGallery.get(position).getTitle());

			TextView subtitleView = (TextView) layout.findViewById(R.id.time);
			// The time line stays blank when the item has no positive timestamp.
			if(relativeGallery.get(position).getTime() > 0)
				subtitleView.setText(DateUtil.getDistanceTime(relativeGallery.get(position).getTime()));
			final Bundle bundle = new Bundle();
			bundle.putInt("width", itemWidth);
			bundle.putInt("height", itemHeight);
			imgDowner.download(relativeGallery.get(position).getCover(), coverView, bundle);
			
			layout.setOnClickListener(getOnGalleryClickListener(relativeGallery.get(position), position));
			return layout;
		}
	}

  /**
   * Sends the heat amount stored in numCount for this article's id and type off the main thread;
   * the result is ignored.
   */
  private class HeatTask extends AsyncTask<Void, Void, Void>
  {
	private HeatTask() {}

    protected Void doInBackground(Void[] params)
    {
      HttpHelper http = new HttpHelper();
      http.heat(mArticleMoreMeta.getId(), mArticleMoreMeta.getType(), numCount + "");

      return null;
    }
  }
  
  /**
   * Requests the article's comment list in the background; a null result or a non-zero code goes
   * to onError, anything else to onSucceed.
   */
  class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>>
  {
	HttpTask() {}

    protected void onPreExecute()
    {
      super.onPreExecute();
    }

    protected Result<CommentListNewModel> doInBackground(Void[] params)
    {
      return new HttpHelper().getCommentList(mArticleId, mArticleType, "0","5",3);
    }

    protected void onPostExecute(Result<CommentListNewModel> result)
    {
      if ((result == null) || (result.getCode() != 0)) {
        ArticleMoreFragment.this.onError();
      } else {
        ArticleMoreFragment.this.onSucceed(result);
      }
    }
  }

	/**
	 * An empty URL does nothing; otherwise the URL opens in the external browser when
	 * OpenQQMttLoader finds it installed, else in the in-app WebActivity.
	 */
	private void linkUrl(String url)
	{
		if (!TextUtils.isEmpty(url)) {
			if (OpenQQMttLoader.isBrowserInstalled(getActivity())) {
				OpenQQMttLoader.loadUrl(getActivity(), url, null);
			}
			else {
				WebActivity.invoke(getActivity(), url, "");
			}
		}
	}

	/**
	 * Cancels any heat toast so it does not outlive the fragment, and resets isAll.
	 */
	@Override
	public void onDetach()
	{
		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		isAll = false;

		super.onDetach();
	}

	/**
	 * Cancels the heat toast when the fragment leaves the foreground.
	 */
	@Override
	public void onPause()
	{
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		super.onPause();
	}

	// what == 4: one heat tick while pressing; what == 3: press released, submit the heat
	@Override
	public boolean handleMessage(Message msg) {
		VivaLog.d(TAG, "handleMessage(). msg: " + msg.what);
		// Returns true when the message is consumed without work, that is while stopped or on a
		// release with no ticks; other handled messages return false.
		boolean ret = false;

		if (isStop) {
			ret = true;
		}
		else {
			if (msg != null) {
				switch (msg.what)
				{
					case 3 :
						// A release after zero ticks, for example a second release without a
						// press, is ignored so no zero heat is sent.
						if (heatCount == 0) {
							ret = true;
							break;
						}
						// The host may play its own heat task animation; a true result means the
						// toast is skipped once, but a pending ad popup overrides it and clears
						// taskTipShow again.
						taskTipShow = false;
						if (isAdPopViewShow) {
							CommonUtils.getCommonInstance().setIfAdShow(true);
						}
						if (getActivity() instanceof ArticleActivity) {
							if (((ArticleActivity) getActivity()).showArticleAnimation(CommonUtils.CommonAction.common_heat)) {
								taskTipShow = true;
							}
						}
						else if (getActivity() instanceof PictureActivity) {
							if (((PictureActivity) getActivity()).showPicAnimation(CommonUtils.CommonAction.common_heat)) {
								taskTipShow = true;
							}
						}

						CommonUtils.getCommonInstance().setIfAdShow(false);
						if (isAdPopViewShow) {
							taskTipShow = false;
						}

						// Swaps the small live counter for the large one and plays its animation;
						// the heat is submitted only when that animation ends, so it does not run
						// if the fragment has no activity here.
						toastNum.setVisibility(View.GONE);
						toastNumD.setVisibility(View.VISIBLE);
						if (getActivity() != null) {
							final Animation animLong = AnimationUtils.loadAnimation(getActivity(), R.anim.hot_num_long);
							toastNumD.setAnimation(animLong);
							animLong.setFillAfter(true);
							animLong.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {

									toastNumD.setVisibility(View.GONE);

									// heatCount is read at animation end and reset to 0 just
									// after, so ticks from a new press that arrive during the
									// animation are added to this heat.
									heat(heatCount);
									if (toast != null) {
										toast.cancel();
										toast = null;
									}
									// Exactly 100 is the count reached when the ad timer runs its
									// full 100 ticks; that case shows the toast with the first
									// image alone and then moves toastState to 1.
									if (heatCount == 100) {
										View view = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);
										ImageView textone = (ImageView) view.findViewById(R.id.toast_font_imageview_three);
										ImageView texttwo = (ImageView) view.findViewById(R.id.toast_font_imageview_two);
										ImageView textthree = (ImageView) view.findViewById(R.id.toast_font_imageview);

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
											toast.setView(view);
											toast.show();
										}
										else {
											taskTipShow = false;
										}

										toastState = 1;
									}
									else if (toastState == 0) {
										View view = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);
										if (!taskTipShow && !isAdPopViewShow) {
											toast = new Toast(getActivity());
											toast.setDuration(Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.setView(view);
											toast.show();
										}
										else {
											taskTipShow = false;
										}
										toastState = 1;
									}
									else if (toastState == 1) {
										View view = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);
										ImageView textone = (ImageView) view.findViewById(R.id.toast_font_imageview_three);
										ImageView texttwo = (ImageView) view.findViewById(R.id.toast_font_imageview_two);
										ImageView textthree = (ImageView) view.findViewById(R.id.toast_font_imageview);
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
											toast.setView(view);
											toast.show();
										}
										else {
											taskTipShow = false;
										}
									}

									isAdPopViewShow = false;
									heatCount = 0;
								}
							});
						}
						// Reports the heat release with the page's own id; other hosts send
						// nothing.
						String pingId = null;
						String currentP = "";
						if (comeFrom.equals(ArticleActivity.TAG)) {
							pingId = "011210004";
							currentP = "01121";
						}
						else if (comeFrom.equals(PictureActivity.TAG)) {
							pingId = "011270001";
							currentP = "01127";
						}
						if (pingId != null) {
							PingBackBean pbb1 = new PingBackBean(pingId, "", currentP, "");
							PingBackExtra pbe = new PingBackExtra();
							pbb1.setJsonBeanExtra(pbe);
							PingBackUtil.JsonToString(pbb1,getActivity());
						}
						break;
					case 4 :
						// Each tick shows the live counter, plays the tick sound unless an ad heat
						// view is attached, and adds one to heatCount.
						if (!toastNum.isShown()) {
							toastNum.setVisibility(View.VISIBLE);
						}
						if (!isAdShow) {
							soundPool.play(music, 1, 1, 0, 0, 1);
						}

						heatCount++;
						// The text grows one size per tick for the first nine ticks, from 21 to
						// 29, and then stays at 29.
						if (heatCount < 10) {
							try {
								Thread.sleep(0);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
							toastNum.setTextSize(heatCount + 20);
						}
						toastNum.setText(String.valueOf(heatCount));
						toastNumD.setText(String.valueOf(heatCount));
						break;
				}
			}
		}
		return ret;
	}

  /**
   * Runs on the main thread after the comment request and returns at once if the fragment has lost
   * its activity. The comment count goes to the host, and a non-empty list is stored in the host's
   * model, shown through a new adapter and made clickable.
   */
  private void onSucceed(Result<CommentListNewModel> result)
  {
    if (getActivity() == null) {
      return;
    }

    CommentListNewModel mCommentListModel = result.getData();
    int commentCount = 0;
    // A missing data model counts as zero comments.
    if (mCommentListModel != null) {
      commentCount = mCommentListModel.getCommentCount();
    }

    if (articleActivity != null) {
      articleActivity.mHotFinish = true;
      articleActivity.setCommentCount(commentCount);
    }
    else if ((getActivity() != null) && ((getActivity() instanceof PictureActivity))) {
      ((PictureActivity)getActivity()).setCommentCount(commentCount);
    }

    // Only a non-empty list reveals the comment area; the adapter reads the list held by the
    // host's model, not the local copy.
    if ((mCommentListModel != null) && (mCommentListModel.getListNewModelItems().size() > 0)) {
      llCommentContainer.setVisibility(View.VISIBLE);
      newModelItems.addAll(mCommentListModel.getListNewModelItems());
      if (articleActivity != null) {
        articleActivity.newModel.setListNewModelItems(mCommentListModel.getListNewModelItems());
        mCommentAdapter = new CommentAdapter(getActivity(), articleActivity.newModel.getListNewModelItems(), null);
      } else if ((getActivity() != null) && ((getActivity() instanceof PictureActivity))) {
        pictureActivity.newModel.setListNewModelItems(mCommentListModel.getListNewModelItems());
        mCommentAdapter = new CommentAdapter(getActivity(), pictureActivity.newModel.getListNewModelItems(), null);
      }

      commentListView.setAdapter(mCommentAdapter);
      mCommentAdapter.setArticleFlag(true);

	  // Tapping a comment group opens the host's comment screen; returning true consumes the tap
	  // so the group does not expand.
	  commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
          public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (articleActivity != null) {
            	PingBackBean pbb2 = new PingBackBean("011210014", "", "01121", "");
				PingBackUtil.JsonToString(pbb2,articleActivity);
                ArticleMoreFragment.this.articleActivity.intentToComment(false);
            }
            else if ((ArticleMoreFragment.this.getActivity() != null) && ((ArticleMoreFragment.this.getActivity() instanceof PictureActivity))) {
              ((PictureActivity)ArticleMoreFragment.this.getActivity()).intentToComment();
				PingBackBean pgb = new PingBackBean("011250009", "", "01125", "");
				PingBackUtil.JsonToString(pgb, getActivity());
            }
            else if ((ArticleMoreFragment.this.getActivity() != null) && ((ArticleMoreFragment.this.getActivity() instanceof VPlayerActivity))) {
              ((VPlayerActivity)ArticleMoreFragment.this.getActivity()).intentToComment(false);
            }

            return true;
          }
        });
    }

  }

	private void onError()
	{
	}

	/**
	 * Returns true for a call within 8000 ms of the last accepted one and records the time only
	 * when it returns false; for example, calls at 0, 5000 and 9000 ms return false, true and
	 * false, because 9000 is measured from 0.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeDelta = time - lastShowTime;
		boolean ret = true;
		if (0 < timeDelta && timeDelta < 8000L) {
			ret = true;
		}
		else {
			lastShowTime = time;
			ret = false;
		}
		return ret;
	}

	/**
	 * The label's total, or 0 before the view is built.
	 */
	public int getHeatNumber() {
		return mHeatLabel == null ? 0 : mHeatLabel.getTotalNumber();
	}

	/**
	 * Clears both ad flags, builds the channel as tagType.tagid, deriving tagType from tagid when
	 * only the id is known, and asks the ad helper for a heat view. When one is returned it fills
	 * the heat container, the button is switched to ad mode and isAdShow is set; otherwise the
	 * container stays hidden.
	 */
	private void addSdkHeatView() {
		isAdShow = false;
		isAdPopViewShow = false;

		if (getActivity() == null) {
			return;
		}

		String channel = "";
		VivaLog.d(TAG, "tag id: " + tagid);
		VivaLog.d(TAG, "tag type: " + tagType);
		if (!TextUtils.isEmpty(tagType) && !TextUtils.isEmpty(tagid))
			channel = tagType + "." + tagid;
		else if (!TextUtils.isEmpty(tagid)) {
			tagType = CommonUtils.getTagType(tagid);
			channel = tagType + "." + tagid;
		}
		VivaLog.d(TAG, "addSdkHeatView(). channel: " + channel);
		adHotView = GetAd.instance().getHotView(getActivity(), channel, new AdHotView.OnShowPopupListener() {

			@Override
			public void onPopupShow(View arg0) {
				if (arg0 != null) {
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

			// A plain tap is turned into a 50 ms press: the timer's first tick is immediate, so a
			// tap usually yields one or two ticks before the release.
			@Override
			public void onClick() {

				longClickStart();
				// This Handler is bound to the looper of the thread running onClick, which is not
				// the fragment's handler field.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						longClickEnd();
					}
				}, 50);
			}
		});

		rlHeatContainer.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (adHotView != null) {
			adHotView.setShareListener(new OnShareListener() {

				@Override
				public void onShare(AdData adData) {
					GetAd.instance().adShare(getActivity(), adData);
				}

				@Override
				public void onJumpApp(Context arg0, AdData arg1) {
				}
			});
			rlHeatContainer.addView(adHotView, params);
			rlHeatContainer.setVisibility(View.VISIBLE);
			mHeatButton.setBoolean(true);
			isAdShow = true;
		}
	}

	/**
	 * Uses the same channel rules as the heat view and takes the first FOOT_BAN ad; the container
	 * stays hidden unless an ad view can be built for that ad's type.
	 */
	private void addSdkArticleBannerView() {
		if (getActivity() == null) {
			return;
		}
		ViewGroup popularizeContainer = (ViewGroup) mLayout.findViewById(R.id.popularize_container);
		popularizeContainer.setVisibility(View.GONE);

		AdView adView = null;
		String channel = "";

		VivaLog.d(TAG, "tag id: " + tagid);
		VivaLog.d(TAG, "tag type: " + tagType);
		if (!TextUtils.isEmpty(tagType) && !TextUtils.isEmpty(tagid))
			channel = tagType + "." + tagid;
		else if (!TextUtils.isEmpty(tagid)) {
			tagType = CommonUtils.getTagType(tagid);
			channel = tagType + "." + tagid;
		}
		VivaLog.d(TAG, "addSdkArticleBannerView(). channel: " + channel);

		List<AdData> adDatas = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), channel, "FOOT_BAN");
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
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			popularizeContainer.addView(adView, params);
			popularizeContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cancels any earlier timer and restarts counting, then posts a what 4 tick at once and every
	 * 50 ms. TimerTask runs on the timer's own thread, so ticks go through the handler to reach
	 * the main thread; after 100 ticks, about five seconds, the task cancels the timer.
	 */
	private void longClickStart() {
		VivaLog.d(TAG, "longClickStart(). current time: " + System.currentTimeMillis());
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
		heatCount = 0;
		limit = 0;
		mAdTimer = new Timer();
		mAdTask = new TimerTask() {
			@Override
			public void run() {
				Message mess = new Message();
				mess.what = 4;
				if (handler != null) {
					handler.sendMessage(mess);
				}
				limit++;
				if (limit > 99) {
					mAdTimer.cancel();
					mAdTimer = null;
				}
			}
		};
		mAdTimer.schedule(mAdTask, 0, 50);
	}

	/**
	 * Stops the tick timer before posting the what 3 release, so no extra tick is queued after the
	 * release.
	 */
	private void longClickEnd() {
		VivaLog.d(TAG, "longClickEnd(). current time: " + System.currentTimeMillis());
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
