/*
 * Shows the user's subscription sets as a scrolling list: each row lays out up to three
 * subscription tiles with a cover image, name, subscriber count and subscribe checkbox, and the
 * list gets a looping banner header when banner items exist. Data comes from the logged-in user's
 * subscription set, falling back to the copy held on VivaApplication. When there is none and the
 * network is up, getData fetches it, stores it through setNewDiscoverData and rebuilds the list
 * with initFragment. The network callback routes every view change through runOnMainThread with
 * integer flags. Toggling a subscribe box updates the tile at once, sends the change to the server
 * in a background task, marks the matching entry in the user's nested subscription tree and
 * notifies the shared subscription interface.
 */
package viva.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.discover.DiscoverDetailActivity;
import viva.reader.app.VivaApplication;
import viva.reader.home.MagazineActivity;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.interface_viva.SubOrUnsubInterface;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.MagPageView;
import viva.reader.widget.TipGallery;

/**
 * 订阅期刊的碎片
 */
@SuppressLint("ValidFragment")
public class MagRemitFragment extends BaseFragment implements View.OnClickListener {

	public static final int MAG = 2;
	/**
	 * Compared against Subscription.getType(); a MEDIA first child selects the wider, shorter
	 * image and row proportions.
	 */
	public static final int MEDIA = 8;

	private LayoutInflater mLayoutInflater;
	/**
	 * Kept across onCreateView calls so a recreated fragment view reuses the same inflated layout,
	 * list and header instead of inflating again.
	 */
	View layout;
	private ImageDownloader imageDownloader;

	private Activity context;

	private TipGallery mTipGallery = null;
	/**
	 * Screen width in pixels, set in onCreateView; every tile, row and banner size below is a
	 * fraction of it.
	 */
	private int width;
	/**
	 * Last clicked gallery position; a rebuilt banner header starts from it so the banner does not
	 * jump back to the first item.
	 */
	private int bannerPosition;
	private boolean hasBanner;
	private ArrayList<TopicItem> banners = new ArrayList<TopicItem>();
	private ListView magListView;

	private MagAdapter magAdapter;
	Handler handler = new Handler();
	private LinearLayout netFailedLayout; // 网络连接错误UI
	private ImageView netConnectionFailedImg; // 网络连接错误图片
	private TextView netReflushText; // 网络连接错误UI刷新按钮
	private LinearLayout progressView;
	/**
	 * Backs MagAdapter; initData may swap in another list, and the adapter reads this field on
	 * every call, so it must not be null once setList has run.
	 */
	public ArrayList<SubscriptionSet> mData;

	/**
	 * Codes passed to runOnMainThread to pick which view change to apply on the UI thread.
	 */
	private final int showProgressFlag = 1;
	private final int hideProgressFlag = 2;
	private final int showErrorFlag = 3;
	private final int hideErrorFlag = 4;
	private final int loadFragment = 5;


	public MagRemitFragment() {

	}

	/**
	 * Data given here only survives while this instance lives; a fragment recreated through the
	 * no-argument constructor reloads it in initData.
	 */
	public MagRemitFragment(ArrayList<SubscriptionSet> data) {
		mData = data;
	}
	/**
	 * 更新ui及订阅状态
	 */
	public void updateUI() {

		// magAdapter stays null until setList builds the list, so calls made before that do
		// nothing.
		if (magAdapter != null) {
			magAdapter.notifyDataSetChanged();
		}
	}
    /**
     * Precedence: the user's own set, which is also copied into VivaApplication.mData when
     * non-empty; otherwise the shared copy; otherwise an empty list, so mData is non-null after
     * this runs.
     */
    private void initData(){
		mData = VivaApplication.getUser(getActivity()).getSubscriptionSet();
		if(mData!=null&&mData.size()!=0){
			VivaApplication.mData = mData;
		}else{
			if(VivaApplication.mData!=null){
				mData=VivaApplication.mData;
			}else{
				mData = new ArrayList<SubscriptionSet>();
			}
		}
    }
    /**
     * A null topic keeps the current banners. A null item list becomes an empty list so later
     * size() calls do not throw. An empty list leaves hasBanner as it was.
     */
    private void initBanner(){
         TopicBlock topic = VivaApplication.getUser(getActivity()).getMagBannerList();
         if (topic != null) {
			banners = topic.getTopicItems();
			if(banners!=null){
				if(banners.size()>0){
					hasBanner=true;
				}
			}else{
				banners = new ArrayList<TopicItem>();
			}
		}

    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		mLayoutInflater = LayoutInflater.from(context);
		imageDownloader = new ImageDownloader(context, FileUtil.instance()
				.getImgDir());
		
		// Reusing the inflated layout keeps the list header added earlier, which setList checks
		// before adding another.
		if(layout==null){
			layout = inflater.inflate(
					R.layout.fragment_discover_mag, null);
		}
		width = getActivity().getResources().getDisplayMetrics().widthPixels;
		initView();
		return layout;
	}

	private void initView() {
		magListView = (ListView) layout.findViewById(R.id.discover_mag_list);
		netFailedLayout = (LinearLayout) layout
				.findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) layout
				.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) layout
				.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		progressView = (LinearLayout) layout.findViewById(R.id.progressbar);
		// On first open, or when no login change is flagged, initCreate decides between fetching
		// and local data; after a login change the list is rebuilt straight from stored data.
		if(MagazineActivity.isFirst){
			initCreate();
		}else{
			if(MagazineActivity.isChangeLogin){
				initFragment();
			}else{
				initCreate();
				MagazineActivity.isChangeLogin=false;
			}
		}
		
	}

	/**
	 * Online without user data fetches it; online or offline with user data builds the list
	 * directly; offline without data shows the error layout instead of a spinner.
	 */
	public void initCreate() {
		if (NetworkUtil.isNetConnected(getActivity())) {
			if (!isDiscoverDataRight()) {
				getData();
			} else {
				initFragment();
			}
		} else {
			if(isDiscoverDataRight()){
				initFragment();
			}else{
				hideProgress();
                netFailedLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 初始化fragment
	 */
	private void initFragment() {
		// The list is shown only when data is already present; the fetch path reaches here again
		// through loadFragment after the user data is stored.
		if(mData!=null&&mData.size()>0)
		{
			magListView.setVisibility(View.VISIBLE);
		}
		if(mData == null || mData.size() == 0){
			 initData();
		}
	    initBanner();
		// Resets this Login flag to false once the list has been built from local data.
		Login.setIsGetDiscoverFromHttp(VivaApplication.getAppContext(), false);
		setList();
		updateUI();
	}

	private void setList() {
		// On the first build the header is added before the adapter is set, an order older
		// ListView implementations require; the header count check keeps repeated calls from
		// stacking banners.
		if (banners.size() > 0 && magListView.getHeaderViewsCount() == 0) {
			magListView.addHeaderView(getBannerView());
		}
		if (null == magListView) {
			return;
		}
		if (magAdapter == null) {
			magAdapter = new MagAdapter();
			magListView.setAdapter(magAdapter);
		}
		// mIsFling is read by BannerAdapter.getView to skip image downloads while the list is
		// moving.
		mIsFling = false;
		magListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The banner's auto-advance timer is stopped while the user drags or flings the
				// list and restarted when it settles; nothing happens before a banner exists.
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					if (mTipGallery != null) {
						mIsFling = false;
						mTipGallery.startTimer();
					}

					break;
				// 当开始滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (mTipGallery != null) {
						mIsFling = true;
						mTipGallery.stopTimer();
					}
					break;

				// 当滑屏滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if (mTipGallery != null) {
						mIsFling = true;
						mTipGallery.stopTimer();
					}
					break;
				default:
					if (mTipGallery != null) {
						mTipGallery.startTimer();
						mIsFling = false;
					}
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	
	@Override
	public void onResume() {
		// Data and banners are reloaded on every resume, so changes made on other screens show up
		// when returning here.
		initData();
		// The empty-data error is skipped on the first visit because initView has already chosen
		// between fetching and showing the error.
		if (!MagazineActivity.isFirst && (mData == null || mData.size() == 0)){
			showLoadError();
		} 
		initBanner();
		updateUI();
		// Cleared here, so later view creations in initView go through the isChangeLogin check.
		MagazineActivity.isFirst=false;
		super.onResume();
	}

	/**
	 * Builds the banner header: a TipGallery over BannerAdapter plus a page indicator sized to the
	 * real banner count.
	 */
	private View getBannerView() {
		final Banner banner = new Banner();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_discover_banner, null);
		banner.gallery = (TipGallery) view
				.findViewById(R.id.discover_banner_gallery);
		banner.radio = (MagPageView) view.findViewById(R.id.discover_banner_count);
		banner.radio.setVisibility(View.VISIBLE);
		// With a single banner there is nothing to page through, so the indicator is hidden but
		// still keeps its space.
		if (banners.size() == 1) {
			banner.radio.setVisibility(View.INVISIBLE);
		}
		banner.radio.setCount(banners.size());
		banner.gallery.setAdapter(new BannerAdapter());
		banner.gallery.init(); // 初始化设置
		banner.gallery.setSelection(bannerPosition);
		banner.radio.setSelected(bannerPosition);
		banner.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Gallery positions run past the banner count, so they are folded back:
						// with 3 banners, position 7 selects indicator dot 7 % 3 = 1.
						int size = banners.size() > 1 ? position
								% banners.size() : position;
						banner.radio.setSelected(size);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		banner.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same modulo mapping as the indicator turns the gallery position into a
				// banner index before opening it.
				TopicItem item=null;
				if( banners.size() > 1){
					item=banners.get(position
							% banners.size());
				}else{
					item=banners.get(position);
				}
				TopicItemClickUtil.onFocusClick(item, getActivity(), position, true,item.getBlockid());
					// Stores the raw gallery position, not the folded index, so setSelection on a
					// rebuilt header lands on the same looping slot.
					bannerPosition = position;
			}
		});

		// Once set, the list's scroll listener starts controlling this gallery's timer.
		mTipGallery = banner.gallery;
		return view;
	}

	private boolean mIsFling;

	/**
	 * Fills one row from its subscriptions; mags must hold at least one item. All three images are
	 * sized by the first item's type. With two items the left and middle tiles are filled and the
	 * right tile is made INVISIBLE, keeping its space in the layout.
	 */
	public void initMagLayout(RelativeLayout magPage,ArrayList<Subscription> mags) {
		MagItem magItem = new MagItem();
		Subscription mag = mags.get(0);
		findView(magPage, magItem,mag.getType());
		imageDownloader.download(mag.getLogo(), magItem.left_mag,getBundle(mag));
		magItem.left_title.setText(mag.getName());// 名字
		magItem.left_desc.setText(mag.getSubcount() + this.getActivity().getResources().getString(R.string.sub_count));
		magItem.left_sub.setOnClickListener(getOnSubListener(mag,magItem.left_sub, magItem.left_desc,0));
		magItem.left_mag.setOnClickListener(getOnClickListener(mag));;
		if (mag.isIssubscribed()) {
			magItem.left_sub.setChecked(true);
		} else {
			magItem.left_sub.setChecked(false);
		}
		if (1 < mags.size()) {
			magItem.middle.setVisibility(View.VISIBLE);
			Subscription middle = mags.get(1);
			imageDownloader.download(middle.getLogo(), magItem.middle_mag,getBundle(middle));
			magItem.middle_title.setText(middle.getName());
			magItem.middle_desc.setText(middle.getSubcount()+ context.getResources().getString(R.string.sub_count));
			magItem.middle_mag.setOnClickListener(getOnClickListener(middle));
			magItem.middle_sub.setOnClickListener(getOnSubListener(middle,magItem.middle_sub, magItem.middle_desc,1));
			if (middle.isIssubscribed()) {
				magItem.middle_sub.setChecked(true);
			} else {
				magItem.middle_sub.setChecked(false);
			}
		} else {
			magItem.middle = (RelativeLayout) magPage
					.findViewById(R.id.middle);
			magItem.middle.setVisibility(View.INVISIBLE);

		}
		if (2 < mags.size()) {
			magItem.right.setVisibility(View.VISIBLE);
			Subscription right = mags.get(2);
			imageDownloader.download(right.getLogo(), magItem.right_mag,getBundle(right));
			magItem.right_title.setText(right.getName());
			magItem.right_desc.setText(right.getSubcount()+ context.getResources().getString(R.string.sub_count));
			magItem.right_mag.setOnClickListener(getOnClickListener(right));
			magItem.right_sub.setOnClickListener(getOnSubListener(right,magItem.right_sub, magItem.right_desc,2));
			if (right.isIssubscribed()) {
				magItem.right_sub.setChecked(true);
			} else {
				magItem.right_sub.setChecked(false);
			}
		} else {
			magItem.right = (RelativeLayout) magPage
					.findViewById(R.id.right);
			magItem.right.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Hands the subscription type to the image downloader under the "media" key.
	 */
	private Bundle getBundle(Subscription mag){
		int type = mag.getType();
		Bundle data = new Bundle();
		data.putInt("media", type);
		return data;
	}

	/**
	 * Looks up all three tiles' views and sizes each image by the one type given, so a row's tiles
	 * share proportions.
	 */
	private void findView(View view, MagItem magItem,int type) {
		magItem.left = (RelativeLayout) view
				.findViewById(R.id.left);
		magItem.left_mag = (ImageView) view
				.findViewById(R.id.left_mag);
		magItem.left_title = (TextView) view
				.findViewById(R.id.left_mag_title);
		magItem.left_desc = (TextView) view
				.findViewById(R.id.left_mag_desc);
		magItem.left_sub = (CheckBox) view
				.findViewById(R.id.left_mag_sub);
		calImageView(magItem.left_mag,type);
		magItem.middle = (RelativeLayout) view
				.findViewById(R.id.middle);
		magItem.middle_mag = (ImageView) view
				.findViewById(R.id.middle_mag);
		magItem.middle_title = (TextView) view
				.findViewById(R.id.middle_mag_title);
		magItem.middle_desc = (TextView) view
				.findViewById(R.id.middle_mag_desc);
		magItem.middle_sub = (CheckBox) view
				.findViewById(R.id.middle_mag_sub);
		calImageView(magItem.middle_mag, type);
		magItem.right = (RelativeLayout) view
				.findViewById(R.id.right);
		magItem.right_mag = (ImageView) view
				.findViewById(R.id.right_mag);
		magItem.right_title = (TextView) view
				.findViewById(R.id.right_mag_title);
		magItem.right_desc = (TextView) view
				.findViewById(R.id.right_mag_desc);
		magItem.right_sub = (CheckBox) view
				.findViewById(R.id.right_mag_sub);
		calImageView(magItem.right_mag,type);
	}

	/**
	 * Width is 28% of the screen; MEDIA height is 0.63 times that, others 1.33 times. On a 1080 px
	 * screen: width 302, MEDIA height 190, otherwise 401.
	 */
	private void calImageView(ImageView imageView,int type){
		ViewGroup.LayoutParams param = imageView.getLayoutParams();
		if(type==MEDIA){
			param.width = (int) (width * 0.28);
			param.height = (int) (param.width * 0.630);
		}else{
			param.width = (int) (width * 0.28);
			param.height = (int) (param.width * 1.330);
		}
		imageView.setLayoutParams(param);
	}

	/**
	 * Chooses subscribe or unsubscribe from the subscription's current flag. Type 10 shows the
	 * sub_care_count label after unsubscribing, while other types keep sub_count. Only subscribing
	 * counts the task_book task, and both outcomes notify the shared subscription interface with
	 * event 2.
	 */
	private View.OnClickListener getOnSubListener(final Subscription subscription, final CheckBox checkBox,
			final TextView count, final int resId) {
		View.OnClickListener listener;
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(subscription != null && subscription.getType() == 10){
					if (!subscription.isIssubscribed()) {
						sub(subscription,checkBox,count,R.string.sub_count,6);
						CommonUtils.getCommonInstance().countTask(getActivity(), CommonUtils.TaskType.task_book);
					} else {
						unSub(subscription,checkBox,count,R.string.sub_care_count);
					}
				}else{
					if (!subscription.isIssubscribed()) {
						sub(subscription,checkBox,count,R.string.sub_count,7);
						CommonUtils.getCommonInstance().countTask(getActivity(), CommonUtils.TaskType.task_book);
					} else {
						unSub(subscription,checkBox,count,R.string.sub_count);
					}
				}
				// 通知订阅状态变化
				SubOrUnsubInterface subScribeUnsubInterface = InterfaceFactory.subInterface;
				if(subScribeUnsubInterface != null){
					subScribeUnsubInterface.getSubEvent().subOrUnsubEvent(2);
				}
			}

			// subscribe returns 1 on success: the box is checked, the count goes up by one (41
			// becomes 42) and the server is told in a background task. Any other result unchecks
			// the box, undoing the toggle the click already made.
			private void sub(final Subscription subscription,final CheckBox checkBox, final TextView count, final int resId, int types) {
				int type = VivaApplication.getUser(context)
						.subscribe(subscription, context,((FragmentActivity)context).getSupportFragmentManager());
				if (type == 1) {
					checkBox.setChecked(true);
					subscription.setSubcount(subscription.getSubcount() + 1);
					count.setText(subscription.getSubcount()
							+ context.getString(resId));
					AppUtil.startUnImportTask(new Runnable() {

						@Override
						public void run() {
							new HttpHelper().submitSub(subscription);
						}
					});

					// 更新订阅状态
					updateSubState(subscription, true);
				} else {
					checkBox.setChecked(false);
				}
			}

			// On success the count drops by one; a stored value that goes below zero is displayed
			// as 0 while the negative value stays on the object. A failed call re-checks the box.
			private void unSub(final Subscription subscription, final CheckBox checkBox,
					final TextView count, final int resId) {
				int type = VivaApplication.getUser(context).unSubscribe(
						subscription, context);
				if (type == 1) {
					checkBox.setChecked(false);
					AppUtil.startUnImportTask(new Runnable() {

						@Override
						public void run() {
							new HttpHelper().submitSub(subscription);
						}
					});

					subscription.setSubcount(subscription.getSubcount() - 1);
					if (subscription.getSubcount() < 0) {
						count.setText("0" + context.getString(resId));
					} else {
						count.setText(subscription.getSubcount()
								+ context.getString(resId));
					}
					// 更新订阅状态
					updateSubState(subscription, false);
				} else {
					checkBox.setChecked(true);
				}

			}

		};
		return listener;
	}

	/**
	 * 更新订阅状态
	 * @param subscription 当前订阅对象
	 * @param isSub 当前订阅状态
	 */
	private void updateSubState(Subscription subscription, boolean isSub) {
		// 更新备份列表的订阅状态
		ArrayList<SubscriptionSet> disData = null;
		// A failure reading the user's set leaves disData null, and then no entry in the tree is
		// updated.
		try {
			disData = VivaApplication.getUser(getActivity()).getSubscriptionSet();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (disData != null && disData.size() != 0) {
			// Each top-level set is searched, matching by id rather than by object, so the user's
			// own copy gets the new flag even when the tile holds a different instance.
			for (SubscriptionSet set : disData) {
				if (set == null)
					continue;
				updateChrildSub(set, subscription, isSub);
			}
		}
	}

	/**
	 * Walks the tree recursively. The class of a set's first child decides whether the level holds
	 * nested sets or subscriptions. It returns true on the first id match, which ends the search
	 * within that set.
	 */
	private boolean updateChrildSub(SubscriptionSet set,
			Subscription subscription, boolean isSub) {

		if (set.getChildren() == null || set.getChildren().size() <= 0) 
			return false;
		if(set.getChildren().get(0) instanceof SubscriptionSet){
			for (int index = 0; index < set.getChildren().size(); index++) {
				if (updateChrildSub((SubscriptionSet) set.getChildren().get(index), subscription,
						isSub))
					return true;
			}
		}else{
			for (int index = 0; index < set.getChildren().size(); index++) {
				if (((Subscription) set.getChildren().get(index)).getId() == subscription
						.getId()) {
					((Subscription) set.getChildren().get(index))
							.setIssubscribed(isSub);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Type 1 opens InterestActivity with mode 1 and type 10 opens it with mode 10; every other
	 * type opens BrandActivity.
	 */
	private View.OnClickListener getOnClickListener(final Subscription subscription) {
		View.OnClickListener listener;
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(subscription != null && subscription.getType() == 10){
					if (subscription.getType() == 1) {
						InterestActivity.invoke(context, subscription.getId(),
								subscription.getType(), subscription
										.getUser_id(), 1, "");
					}else if(subscription.getType() == 10){
						InterestActivity.invoke(context, subscription.getId(),
								subscription.getType(), subscription
								.getUser_id(), 10, "");
					} else {
						BrandActivity.invoke(context, subscription,
								true, true);
					}
				}else{
					if (subscription.getType() == 1) {
						InterestActivity.invoke(context, subscription.getId(),
								subscription.getType(), subscription
										.getUser_id(), 1, "");
					} else {
						BrandActivity.invoke(context, subscription,
								true, true);
					}
				}
			}
		};
		return listener;
	}
	/**
	 * 网络加载
	 */
	private void getData() {
		// Fetching happens only while the firststartdiscover preference is false, which is also
		// the default when the key is missing.
		SharedPreferences sf = getActivity().getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		boolean isFirstStartDiscover = sf.getBoolean("firststartdiscover", false);
		
		if(!isFirstStartDiscover){
			runOnMainThread(showProgressFlag);
			// The request URL gets the signed task parameters from HttpReq appended as its query
			// string.
			String discoverSign =HttpReq.addTaskParams(getActivity(), -1, -1);
			String discoverUrl = "http://203.0.113.10/x1-interface-v5/json/headmag.json?" + discoverSign;
			VivaHttpRequest discoverReq = new VivaHttpRequest(discoverUrl, VivaHttpRequest.GET);
			discoverReq.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
				
				@Override
				public void OnHttpCallback(VivaHttpResponse response) {
					runOnMainThread(hideProgressFlag);
					// A non-200 code, an empty body, an empty string, a missing "data" key or a
					// JSON parse failure all end in showErrorFlag. Only a parsed "data" object is
					// stored and followed by loadFragment.
					if(response.getResponseCode() == 200){
						byte[] result = response.getBytes();
						if(result != null && result.length > 0){
							String s = new String(result);
							if(!TextUtils.isEmpty(s)){
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(s);
									if(jsonObject.has("data")){
										JSONObject data = jsonObject.getJSONObject("data");
										if(data != null){
											runOnMainThread(hideErrorFlag);
											// Stores the result on the user; initFragment, run
											// through loadFragment, then reads it back via
											// initData.
											VivaApplication.getUser(context).setNewDiscoverData(data, context);
										}else{
											runOnMainThread(showErrorFlag);
										}
										// 重新加载界面
										runOnMainThread(loadFragment);
									}else{
										runOnMainThread(showErrorFlag);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									runOnMainThread(showErrorFlag);
								}

							}else{
								runOnMainThread(showErrorFlag);
							}
						}else{
							runOnMainThread(showErrorFlag);
						}
					}else{
						runOnMainThread(showErrorFlag);
					}
				}
			});
			VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), discoverReq);
		}
	}
	/**
	 * 在主线程中运行
	 * @param flag
	 */
	public void runOnMainThread(final int flag){
		// A separate thread only posts the work to runOnUiThread. If the fragment is detached and
		// getActivity returns null, the flag is dropped, and unknown flags are ignored.
		new Thread(){
			public void run() {
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch (flag) {
							case showProgressFlag:
								showProgress();
								break;
							case hideProgressFlag:
								hideProgress();
								break;
							case showErrorFlag:
								showNetError();
								break;
							case hideErrorFlag:
								hideNetError();
								break;
							case loadFragment:
								initFragment();
								break;
							default:
								break;
							}
						}
					});
				}
			};
		}.start();
	}
	
	/**
	 * Holds the banner gallery and its page indicator so the listeners created in getBannerView
	 * can reach both.
	 */
	class Banner {
		TipGallery gallery;
		MagPageView radio;
	}

	/**
	 * View references for the left, middle and right tiles of one row, filled by findView.
	 */
	class MagItem {
		RelativeLayout left;
		RelativeLayout middle;
		RelativeLayout right;

		ImageView left_mag;
		TextView left_title;
		TextView left_desc;
		CheckBox left_sub;
		ImageView middle_mag;
		TextView middle_title;
		TextView middle_desc;
		CheckBox middle_sub;
		ImageView right_mag;
		TextView right_title;
		TextView right_desc;
		CheckBox right_sub;


	}

	/**
	 * Row holder for a banner image, stored as the convertView tag.
	 */
	class BannerItem {
		ImageView imageView;
	}

	/**
	 * Row holder for a subscription set: title, tile area and the "more" link.
	 */
	class MagViewhold {
		TextView title;
		RelativeLayout magPage;
		TextView more;
	}

	class BannerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// With more than one banner the count is inflated by 500 so the gallery keeps
			// scrolling forward: 3 banners give 503 positions that map to items 0, 1, 2, 0 and so
			// on. A single banner gives exactly one.
			return (banners.size() > 1) ? banners.size() + 500 : banners.size();
		}

		@Override
		public Object getItem(int position) {
			return (banners.size() > 1) ? banners.get(position
					% banners.size()) : banners.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids use the same folding, so the repeated positions of one banner share its id.
			return (banners.size() > 1) ? position % banners.size() : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			TopicItem item;
			if (banners.size() > 1){
				item = banners.get(position % banners.size());
			}else{
				item = banners.get(position);
			}
			BannerItem holder;
			if (convertView == null) {
				holder = new BannerItem();
				convertView = mLayoutInflater.inflate(
						R.layout.fragment_discover_banner_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.discover_banner_image);
				// Banner images are full screen width and 0.48 of it high: 1080 px wide gives 518
				// px high.
				holder.imageView.setLayoutParams(new Gallery.LayoutParams(width,
						(int) (width * 0.48f)));
				convertView.setTag(holder);
			} else {
				holder = (BannerItem) convertView.getTag();
			}

			// Only http and https image URLs are loaded. A view bound during a fling gets no
			// download until it is bound again.
			if (URLUtil.isHttpUrl(item.getImg())
					|| URLUtil.isHttpsUrl(item.getImg())) {
				VivaLog.d("DiscoverMagFragment", "mIsFling is: " + mIsFling);
				if (!mIsFling) {
					VivaGeneralUtil.downloadImage(getActivity(),
							holder.imageView, item.getImg(), 0, false);
				}
			}
			return convertView;
		}
	}

	class MagAdapter extends BaseAdapter {
		/**
		 * One holder field shared by all rows, reassigned on every getView call, so it is only
		 * valid during that call.
		 */
		MagViewhold magItem;

		@Override
		public int getCount() {
			// Reads mData directly, so initData's non-null result is what this depends on.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			return getMagView(position, convertView, parent);
		}

		private View getMagView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled view is reused only if it is this row layout, checked by its id; anything
			// else is inflated fresh with a new holder.
			if (convertView != null
					&& convertView.getId() == R.id.discover_mag_item_layout) {
				magItem = (MagViewhold) convertView.getTag();
			} else {
				magItem = new MagViewhold();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_discover_mag_item, null);
				magItem.title = (TextView) convertView.findViewById(R.id.title);
				magItem.magPage = (RelativeLayout) convertView
						.findViewById(R.id.mag_page_layout);
				magItem.more = (TextView) convertView.findViewById(R.id.more);
				convertView.setTag(magItem);

			}
			final SubscriptionSet set = mData.get(position);
			magItem.title.setText(set.getName());
			// Row height follows the first child's type: MEDIA rows are 0.46 of the width, others
			// 0.66; at 1080 px that is 496 or 712.
			if (set.getChildCount() > 0 && set.getChildren().size() > 0) {
				Subscription d = (Subscription) set.getChildren().get(0);
				ViewGroup.LayoutParams params = magItem.magPage
						.getLayoutParams();
				if (d.getType() == MEDIA) {
					params.width = width;
					params.height = (int) (width * 0.460);
					magItem.magPage.setLayoutParams(params);
				} else {
					params.width = width;
					params.height = (int) (width * 0.660);
				}
				initMagLayout(magItem.magPage,set.getChildren());
			} else {
				ViewGroup.LayoutParams params = magItem.magPage
						.getLayoutParams();
				params.width = width;
				params.height = 0;
				magItem.magPage.setLayoutParams(params);
			}
			// The "more" link is INVISIBLE for empty sets and MEDIA sets, GONE for the first row
			// when it has a name, and VISIBLE otherwise.
			if (set.getChildCount() == 0 || set.getChildren() ==null ||set.getChildren().size() <= 0) {
				magItem.more.setVisibility(View.INVISIBLE);
			} else {
				Subscription d = (Subscription) set.getChildren().get(0);
				if (d.getType() == MEDIA) {
					magItem.more.setVisibility(View.INVISIBLE);
				} else if(!TextUtils.isEmpty(set.getName()) && position == 0){//第一个item没有VIEW ALL
					magItem.more.setVisibility(View.GONE);
				}else{
					magItem.more.setVisibility(View.VISIBLE);
				}
			}

			// A new listener is made on each bind so it captures the set now shown in this
			// recycled row.
			magItem.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiscoverDetailActivity.invoke(getActivity(), String.valueOf(set.getId()));

				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// The error image and its refresh text both retry the fetch.
		switch(v.getId()){
		// 网络连接错误，刷新请求
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			getData();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 显示Progress
	 */
	public void showProgress(){
		// The error layout is hidden first so the spinner and the error message are never shown
		// together.
		netFailedLayout.setVisibility(View.GONE);
		if(progressView != null && progressView.getVisibility() != View.VISIBLE){
			progressView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏Progress
	 */
	public void hideProgress(){
		if(progressView != null && progressView.getVisibility() != View.GONE){
			progressView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示网络加载错误
	 */
	public void showNetError(){
		hideProgress();
		netFailedLayout.setVisibility(View.VISIBLE);
		// The application context is used for the toast when the fragment is no longer attached.
		Toast.makeText(getActivity() == null?VivaApplication.getAppContext():getActivity(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示数据加载错误
	 */
	public void showLoadError(){
		hideProgress();
		netFailedLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏网络加载错误
	 */
	public void hideNetError(){
		netFailedLayout.setVisibility(View.GONE);
		hideProgress();
	}
	/**
	 * 判断用户是否已有订阅数据
	 */
	private boolean isDiscoverDataRight(){
		// True only when a user exists and has a non-empty subscription set; a missing user is
		// logged and counts as no data.
		Login user = VivaApplication.getUser(getActivity());
		boolean isData =false;
		if(user == null){
			Log.d("info", "user==null \t ");
		}else{
			Log.d("info", "user=id \t " + user.getUid());
			ArrayList<SubscriptionSet> mMagData = user.getSubscriptionSet();
			if (mMagData == null || mMagData.size() <= 0) {
				isData=false;
			}else{
				isData=true;
			}
		}
		return isData;
	}
	/**
	 * 判断是否有缓存的数据
	 */
	public boolean isHasData() {
		// Any non-null list counts, including an empty one.
		if(mData==null){
			return false;
		}else {
			return true;
		}
	}
	
}
