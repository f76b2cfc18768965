/*
 * Shows one brand's page: a header with logo, icon, name, subscriber count and description,
 * followed by a list of the brand's newest topic blocks. The brand id comes from the fragment
 * arguments, and the Brand is fetched on a background HttpTask that loadData starts. onPreExecute
 * adds the header and an empty adapter once, and sucessful or failt then update the views with the
 * result. The order button subscribes or unsubscribes through the current user object, keeps
 * mOrderType and the shown count in step, and sends a pingback event. The fields isPullloading,
 * isAddHeader, mAdapter and the load-throttle pair mIsLoadAble and mLastLoadTime are shared
 * between the click handlers, the list callbacks and the task.
 */
package viva.reader.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.brand.Brand;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.UtilPopups;
import viva.reader.widget.XListView;

/**
 * Implements XListView's refresh and scroll callbacks itself. Of these, only onRefresh does any
 * work, starting a reload.
 */
public class ResultBrandFragment extends BaseFragment implements
		View.OnClickListener,XListView.IXListViewListener,XListView.OnXScrollListener {
	
	/********************************** Define The Types *************************************/
	
	public static final String TAG = "ResultBrandFragment";
	/**
	 * Argument key for a serialized Subscription. initView uses its id, type and user id to build
	 * a fresh Subscription from the current user.
	 */
	public static final String KEY_SUBSCRIBTION = "subscription_key";
	
	private Subscription mSub;
	private XListView mListView;
	private TopicInfoListAdapter mAdapter;
	private ImageDownloader mImageDownloader;
	private TextView mBack;
	private TextView mOrder;
	private Brand mBrandInfo;
	/**
	 * The HttpTask started most recently. onDetach cancels it, so that its onPostExecute does not
	 * run once the fragment is detached.
	 */
	private HttpTask task;

	/**
	 * The id sent to the server. It is taken from the "brandid" argument and replaced by the
	 * subscription id when the subscription has a non-zero id and user id.
	 */
	private int mBrandId;
	
	/********************************** Define The Variables *************************************/
	
	private boolean isPullloading;
	/**
	 * Set once initHeader has added the header view, so that onPreExecute and sucessful never add
	 * a second header to the list.
	 */
	private boolean isAddHeader;
	
	/********************************** Define The Views *************************************/
	
	/** 加载包含有Brand数据的Header **/
	private View mHeader;
	private ImageView mHeaderLogo;
	private ImageView mHeaderIcon;
	private TextView mCatption;
	private TextView mHeaderSubCount;
	private Button mHeaderRecommend;
	private TextView mHeaderDesc;
	
	public static final String KEY_ISLOADDATA = "isLoadData";
	private int mOrderType;//1:取消订阅  0订阅
	private RelativeLayout mTop;
	
	/** 加载失败和刷新的View **/
	private View viewFailed;
	private TextView reFreshTv;
	private CircularProgress progressBar;
	private TextView loadInfoTv;
	
	/********************************** Define The Features *************************************/
	
	private LoadListener mLoadListener;
	/**
	 * Must be true before loadData starts a request. It starts false, loadData sets it after more
	 * than 15000 ms since the last start, and onPostExecute sets it again after each result.
	 */
	private boolean mIsLoadAble = false;
	/**
	 * Time in milliseconds when loadData last started a task. It starts at 0, so the first call is
	 * always more than 15000 ms later.
	 */
	private long mLastLoadTime = 0;
	
	public void setLoadListener(LoadListener mLoadListener) {
		this.mLoadListener = mLoadListener;
	}

	/**
	 * Informs an outside listener that a load has begun or ended. onPreExecute calls onLoadStart
	 * and onPostExecute calls onLoadEnd, even when the activity is gone.
	 */
	public interface LoadListener{
		void onLoadStart();
		void onLoadEnd();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	

	
	@Override
	public void onDetach() {
		if(task !=null)
		{
			task.cancel(true);
		}
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.result_fragment_brand, null);
		initView(view,getArguments());
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resets the static push-source markers of both player activities to "-1" every time this
		// fragment starts.
		ArticleActivity.PUSH_SOURCE = "-1";
		VPlayerActivity.PUSH_SOURCE = "-1";
	}
	
	public Brand getBrand(){
		return mBrandInfo;
	}
	
	private void initView(View view,Bundle savedInstanceState) {
		// The Bundle passed in as savedInstanceState is really getArguments(), so the
		// KEY_ISLOADDATA flag is read from the arguments. It defaults to true when absent.
		boolean showtop = false;
		Bundle args = getArguments();
		if(args != null){
			Subscription subscription = (Subscription) args.getSerializable(KEY_SUBSCRIBTION);
			if(subscription != null){
				mSub = VivaApplication.getUser(getActivity()).newSubscription(subscription.getId(), subscription.getType(), subscription.getUser_id());
			}
			mBrandId = args.getInt("brandid");
			// Example: with brandid=5 and a subscription whose id is 12 and user id is 3, mBrandId
			// becomes 12. With user id 0 it stays 5.
			if(mSub != null && mSub.getId() != 0 && mSub.getUser_id() != 0)
				mBrandId = mSub.getId();
			
			showtop = args.getBoolean("showtop");
		}
		mTop = (RelativeLayout) view.findViewById(R.id.result_fragment_brand_top);
		if(showtop){
			mTop.setVisibility(View.VISIBLE);
		}
		viewFailed = view.findViewById(R.id.view_connection_failed);
		reFreshTv = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		progressBar = (CircularProgress) view.findViewById(R.id.channel_page_progressbar);
		loadInfoTv = (TextView) view.findViewById(R.id.channel_page_loadinfo);
		viewFailed.setOnClickListener(this);
		reFreshTv.setOnClickListener(this);
		viewFailed.setVisibility(View.GONE);
		mBack = (TextView) view.findViewById(R.id.result_fragment_brand_back_textView);
		mOrder = (TextView) view.findViewById(R.id.result_fragment_brand_order_textView);
		mOrder.setSelected(true);
		mBack.setOnClickListener(this);
		mOrder.setOnClickListener(this);
		mImageDownloader = new ImageDownloader(getActivity(), FileUtil.instance().getImgDir());
		mListView = (XListView) view.findViewById(R.id.result_fragment_brand_listview);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		// mOrderType 1 means subscribed, so the button offers cancel. The default 0 keeps the
		// "order" label and the selected state set above.
		if(mSub != null && mSub.isIssubscribed()){
			mOrderType = 1;
			mOrder.setText(R.string.cancel_order);
			mOrder.setSelected(false);
		}
		boolean isLoadData = true;
		if(savedInstanceState != null) {
			Boolean loadDataFlag = savedInstanceState.getBoolean(KEY_ISLOADDATA, true);
			if(loadDataFlag != null) isLoadData = loadDataFlag;
		}
		if(isLoadData) {
			loadData();
		}
	}
	
	private void initHeader(int type) {
		// The logo is as wide as the screen and four ninths as tall. On a 1080 px screen it
		// becomes 1080 by 480 px.
		int screenW = getResources().getDisplayMetrics().widthPixels;
		mHeader = LayoutInflater.from(getActivity()).inflate(
				R.layout.template_zhuanti_header,null);
		mHeaderLogo = (ImageView) mHeader
				.findViewById(R.id.template_zhuanti_header_bigimage);
		mHeaderLogo.setOnClickListener(this);
		mHeaderLogo.setLayoutParams(new RelativeLayout.LayoutParams(
				screenW, screenW * 4 / 9));
		mHeaderIcon = (ImageView) mHeader
				.findViewById(R.id.template_zhuanti_header_smallimage);
		// Type 8 gets a 75 by 70 dp icon, and every other type gets 110 by 70 dp. At density 3.0,
		// 75 dp becomes 225 px.
		if(type == 8){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(75 * getResources().getDisplayMetrics().density), (int)(70 * getResources().getDisplayMetrics().density));
			params.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.template_zhuanti_header_bigimage);
			// The negative bottom margin, together with ALIGN_BOTTOM, makes the icon hang 28 dp
			// below the logo's lower edge.
			params.bottomMargin = (int)(-28 * getResources().getDisplayMetrics().density);
			params.leftMargin = (int)(17 * getResources().getDisplayMetrics().density);
			mHeaderIcon.setLayoutParams(params);
		}else{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(110 * getResources().getDisplayMetrics().density), (int)(70 * getResources().getDisplayMetrics().density));
			params.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.template_zhuanti_header_bigimage);
			params.leftMargin = (int)(17 * getResources().getDisplayMetrics().density);
			params.bottomMargin = (int)(-28 * getResources().getDisplayMetrics().density);
			mHeaderIcon.setLayoutParams(params);
		}
		mCatption = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_caption);
		mHeaderSubCount = (TextView) mHeader
				.findViewById(R.id.template_zhuanti_header_ordercount);
		mHeaderRecommend = (Button) mHeader
				.findViewById(R.id.template_zhuanti_header_recommendbutton);
		mHeaderRecommend.setOnClickListener(this);
		mHeaderDesc = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_desc);
		// The header has to be added before setAdapter is called on the list. onPreExecute and
		// sucessful both call initHeader ahead of setting an adapter.
		mListView.addHeaderView(mHeader);
		isAddHeader = true;
	}
	

	@Override
	public void onResume() {
		if(mSub != null) {
			// Rebuilds the subscription with the currently logged-in id on every resume, so the
			// button shows changes made on other screens. It does nothing when no subscription
			// argument was given and none was created by a click.
			mSub = VivaApplication.getUser(getActivity()).newSubscription(mSub.getId(),mSub.getType(),Login.getLoginId(getActivity()));
			if(mSub.isIssubscribed()) {
				mOrderType = 1;
				mOrder.setText(R.string.cancel_order);
				mOrder.setSelected(false);
			} else {
				mOrder.setText(R.string.order);
				mOrder.setSelected(true);
				mOrderType = 0;
			}
		}
		super.onResume();
	}

	private void initHeaderData(Brand brand) {
		mImageDownloader
				.download(brand.getLogo(), mHeaderLogo);
		mImageDownloader.download(brand.getIcon(), mHeaderIcon);

		// Type 2 uses the care_mag label and other types use orderwithpix. The count is formatted
		// with getFormater, unlike the raw number used after a click.
		if (brand.getType() == 2) {
			mHeaderSubCount.setText(new StringBuilder(getResources()
					.getString(R.string.care_mag)).append(" ")
					.append(getFormater(brand.getSubcount())).toString());
		}else{
			mHeaderSubCount.setText(new StringBuilder(getResources()
					.getString(R.string.orderwithpix)).append(" ")
					.append(getFormater(brand.getSubcount())).toString());
		}
		mHeaderDesc.setText(brand.getDesc());
	}
	
	/**
	 * True only when an adapter exists and the loaded brand has newest info with a non-empty topic
	 * block list.
	 */
	public boolean isHasData(){
		return mAdapter != null && mBrandInfo != null && mBrandInfo.getNewestInfo() != null && mBrandInfo.getNewestInfo().getTopicBlockList() != null && mBrandInfo.getNewestInfo().getTopicBlockList().size() != 0;
	}
	
	public void loadData(){
		long curTime = System.currentTimeMillis();
		// Throttle step one: when mIsLoadAble is false and more than 15000 ms have passed since
		// the last start, loading becomes allowed.
		if(curTime - mLastLoadTime > 15000 && !mIsLoadAble) {
			mIsLoadAble = true;
		}
		// Throttle step two: a request starts only when at least 5000 ms have passed. For example,
		// a call 3000 ms after a start falls through to the toast branch, while one 6000 ms after
		// it runs.
		if((curTime - mLastLoadTime >= 5000) && mIsLoadAble) {
			mLastLoadTime = curTime;
			task = new HttpTask();
			AppUtil.startTask(task, new String[]{String.valueOf(mBrandId)});
		} else {
			// A refused load has to reset the pull and spinner state that the caller set up. If
			// the list is hidden, the failed view is shown again so the user can retry.
			Toast.makeText(getActivity(), R.string.refresh_overflow, 5000).show();
			mListView.stopRefresh();
			isPullloading = false;
			progressBar.stopSpinning();
			progressBar.setVisibility(View.GONE);
			loadInfoTv.setVisibility(View.GONE);
			if(mListView.getVisibility() != View.VISIBLE) viewFailed.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 数据返回后更新UI
	 */
	private void sucessful(Result<Brand> result) {
		// result.getData() is known to be non-null here, because onPostExecute calls this method
		// only in that case.
		mBrandInfo = result.getData();
		// If no header exists yet, it is built for the brand's real type. Otherwise the header
		// from onPreExecute is kept, even if it was built for the default type 2.
		if(!isAddHeader){
			initHeader(mBrandInfo.getType());
		}
		mCatption.setText(mBrandInfo.getName());
		initHeaderData(mBrandInfo);
		// When newest info is missing, the earlier adapter stays in place, possibly the empty
		// placeholder one.
		if (mBrandInfo.getNewestInfo() != null) {
			
			mAdapter = new TopicInfoListAdapter(getActivity(), mBrandInfo.getNewestInfo()
					.getTopicBlockList(), String.valueOf(mBrandInfo.getId()), mBrandInfo.getType(), true);
			mListView.setAdapter(mAdapter);
		}
		viewFailed.setVisibility(View.GONE);
		progressBar.stopSpinning();
		progressBar.setVisibility(View.GONE);
		loadInfoTv.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 数据返回结果异常
	 */
	private void failt(Result<Brand> info) {
		// When the network is connected, only a toast appears and the list stays visible. Without
		// a network, the list is swapped for the failed view so that a click can retry.
		if(NetworkUtil.isNetConnected(getActivity())){
			UtilPopups.instance().showTextToast(getActivity(), R.string.guidance_network_error);
		} else {
			viewFailed.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			progressBar.stopSpinning();
			progressBar.setVisibility(View.GONE);
			loadInfoTv.setVisibility(View.GONE);
		}
	}
	

	/********************************** Views Listener *********************************/
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_connection_failed:
		case R.id.discover_net_error_flush_text:
			// The retry shows the spinner itself and sets isPullloading, so onPreExecute skips
			// startLoading and placeholder setup.
			if(NetworkUtil.isNetConnected(getActivity())){
				progressBar.setVisibility(View.VISIBLE);
				progressBar.startSpinning();
				loadInfoTv.setVisibility(View.VISIBLE);
				loadInfoTv.setText(R.string.homepage_loading);
				viewFailed.setVisibility(View.GONE);
				isPullloading = true;
				loadData();
			} else {
				UtilPopups.instance().showTextToast(getActivity(), R.string.guidance_network_error);
			}
			break;
		case R.id.result_fragment_brand_back_textView:
			// The activity is finished first and the back pingback is then sent with the activity
			// reference.
			getActivity().finish();
			PingBackBean pbbback = new PingBackBean("011380001","","01137","");
			PingBackUtil.JsonToString(pbbback,getActivity());
			break;
		case R.id.result_fragment_brand_order_textView:
			// mOrderType 1 means the brand is currently subscribed, so a click unsubscribes. Any
			// other value subscribes.
			if(mOrderType == 1){
				//取消订阅操作
				if(mBrandInfo != null){
					if(mSub == null){
						mSub = new Subscription();
						mSub.setId(mBrandInfo.getId());
						mSub.setName(mBrandInfo.getName());
						mSub.setType(mBrandInfo.getType());
					}
					// When brand data is loaded, mSub is built from the brand if missing. The
					// brand's count is lowered by one but never below zero, so a count of 0 stays
					// 0.
					int count = mBrandInfo.getSubcount();
					if(count > 0){
						count--;
						mBrandInfo.setSubcount(count);
					}
					mSub.setSubcount(count);
					// A return of 1 is treated as success. Only then are the button, mOrderType
					// and pingback updated.
					int type = VivaApplication.getUser(getActivity()).unSubscribe(mSub,getActivity());
					if(type == 1){
						mOrder.setText(R.string.order);
						mOrder.setSelected(true);
						mOrderType = 0;
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						// Pingback events exist only for types 1, 10 and 2. Other types leave pbb
						// null and send nothing. In this branch e51 is "0", marking an
						// unsubscribe.
						if(mSub.getType() == 1 || mSub.getType() == 10){
							pbb = new PingBackBean("00021008","","","");
							pbe.setMap("e53", String.valueOf(mSub.getId()));
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e61", "3");
							pbe.setMap("e66", mSub.getType()+"");
							pbe.setMap("e51", "0");
						}else if(mSub.getType() == 2){
							//电子刊
							pbb = new PingBackBean("00021003","","","");
							pbe.setMap("e48", mSub.getId()+"");
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e56", "1");
							pbe.setMap("e51", "0");
							pbe.setMap("e66", mSub.getType()+"");
						}
						if(pbb != null) {
							pbb.setJsonBeanExtra(pbe);
							PingBackUtil.JsonToString(pbb,getActivity());
							// Here the header shows the plain count without locale grouping. For
							// example, 1234 shows as "1234", whereas initHeaderData shows "1,234"
							// in a US locale.
							if(mSub.getType() == 2){
								mHeaderSubCount.setText(new StringBuilder(getResources().getString(R.string.care_mag))
									.append(" ").append(String.valueOf(mBrandInfo.getSubcount())).toString());
							}else{
								mHeaderSubCount.setText(new StringBuilder(getResources().getString(R.string.orderwithpix))
									.append(" ").append(String.valueOf(mBrandInfo.getSubcount())).toString());
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}else{
					// Without brand data, only mSub's own count is changed. The header and adapter
					// are not touched, since no header data was loaded.
					int count = mSub.getSubcount();
					if(count > 0){
						count--;
					}
					mSub.setSubcount(count);
					int type = VivaApplication.getUser(getActivity()).unSubscribe(mSub,getActivity());
					if(type == 1){
						mOrder.setText(R.string.order);
						mOrder.setSelected(true);
						mOrderType = 0;
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						if(mSub.getType() == 1 || mSub.getType() == 10){
							pbb = new PingBackBean("00021008","","","");
							pbe.setMap("e53", String.valueOf(mSub.getId()));
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e61", "3");
							pbe.setMap("e66", mSub.getType()+"");
							pbe.setMap("e51", "0");
						}else if(mSub.getType() == 2){
							//电子刊
							pbb = new PingBackBean("00021003","","","");
							pbe.setMap("e42", mSub.getId()+"");
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e56", "1");
							pbe.setMap("e51", "0");
							pbe.setMap("e66", mSub.getType()+"");
						}
						if(pbb != null) {
							pbb.setJsonBeanExtra(pbe);
							PingBackUtil.JsonToString(pbb,getActivity());
						}
					}
				}
			}else{
				//订阅操作
				if(mBrandInfo != null){
					if(mSub == null){
						mSub = new Subscription();
						mSub.setId(mBrandInfo.getId());
						mSub.setName(mBrandInfo.getName());
						mSub.setType(mBrandInfo.getType());
					}
					// The incremented count is stored on mSub before the call, but it is written
					// to the brand only after subscribe returns 1.
					int count = mBrandInfo.getSubcount();
					count++;
					mSub.setSubcount(count);
					// subscribe also receives the fragment manager, so it can show a fragment of
					// its own.
					int type = VivaApplication.getUser(getActivity()).subscribe(mSub, getActivity(), getFragmentManager());
					if(type == 1){
						mOrder.setText(R.string.cancel_order);
						mOrder.setSelected(false);
						mOrderType = 1;
						mBrandInfo.setSubcount(count);
						if(mSub.getType() == 2){
							mHeaderSubCount.setText(new StringBuilder(getResources().getString(R.string.care_mag))
								.append(" ").append(String.valueOf(mBrandInfo.getSubcount())).toString());
						}else{
							mHeaderSubCount.setText(new StringBuilder(getResources().getString(R.string.orderwithpix))
								.append(" ").append(String.valueOf(mBrandInfo.getSubcount())).toString());
						}
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						if(mSub.getType() == 1 || mSub.getType() == 10){
							pbb = new PingBackBean("00021008","","","");
							pbe.setMap("e53", String.valueOf(mSub.getId()));
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e61", "3");
							pbe.setMap("e66", mSub.getType()+"");
							pbe.setMap("e51", "1");
						}else if(mSub.getType() == 2){
							//电子刊
							pbb = new PingBackBean("00021003","","","");
							pbe.setMap("e48", mSub.getId()+"");
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e56", "1");
							pbe.setMap("e51", "1");
							pbe.setMap("e66", mSub.getType()+"");
						}
						// For types without a pingback event, this break leaves the switch early
						// and skips the notifyDataSetChanged below.
						if(pbb == null) {
							break;
						}
						pbb.setJsonBeanExtra(pbe);
						PingBackUtil.JsonToString(pbb,getActivity());
					}
					// Runs whether or not subscribe returned 1, except for the early break above.
					mAdapter.notifyDataSetChanged();
				}else if(mSub != null){
					int count =  mSub.getSubcount();
					count++;
					mSub.setSubcount(count);
					int type = VivaApplication.getUser(getActivity()).subscribe(mSub, getActivity(), getFragmentManager());
					if(type == 1){
						mOrder.setText(R.string.cancel_order);
						mOrder.setSelected(false);
						mOrderType = 1;
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						if(mSub.getType() == 1 || mSub.getType() == 10){
							pbb = new PingBackBean("00021008","","","");
							pbe.setMap("e53", String.valueOf(mSub.getId()));
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e61", "3");
							pbe.setMap("e66", mSub.getType()+"");
							pbe.setMap("e51", "1");
						}else if(mSub.getType() == 2){
							//电子刊
							pbb = new PingBackBean("00021003","","","");
							pbe.setMap("e48", mSub.getId()+"");
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e56", "1");
							pbe.setMap("e51", "1");
							pbe.setMap("e66", mSub.getType()+"");
						}
						if(pbb != null) {
							pbb.setJsonBeanExtra(pbe);
							PingBackUtil.JsonToString(pbb,getActivity());
						}
					}
				}
			}
			break;
		case R.id.fragment_brand_footer_bottom:
			
			// Uses mBrandInfo without a null check. This view id is not among those whose listener
			// is set here.
			BrandListActivity.invoke(getActivity(), mBrandInfo.getId(), mBrandInfo.getName());
			break;
		
			// 头图跳转
		case R.id.template_zhuanti_header_bigimage:
			if(mBrandInfo != null 
					&& mBrandInfo.getLogoUrl() != null && URLUtil.isHttpUrl(mBrandInfo.getLogoUrl())
					&& mBrandInfo.getType() != 8)
				WebActivity.invoke(getActivity(), mBrandInfo.getLogoUrl(), mBrandInfo.getName());
			break;
		case R.id.template_zhuanti_header_recommendbutton:
			if(mBrandInfo == null) break;
			ShareModel shareModel = new ShareModel(1);
			shareModel.title = mBrandInfo.getName();
			shareModel.content = VivaApplication.config.adShareDefaultContent;
			// The share image path points at the logo's cache file, which ImageDownloader fills
			// when the header logo is downloaded.
			shareModel.picPath = ImageDownloader.getImageCacheFile(mBrandInfo.getLogo()).getAbsolutePath();
			shareModel.imageUrl = mBrandInfo.getLogo();
			ShareMenuFragment.newInstance(shareModel,TAG).show(getActivity().getSupportFragmentManager());
			break;
		default:
			break;
		}
	}
	
	private String getFormater(int number) {
		// Uses the default locale's grouping. For example, 12345 becomes "12,345" in a US locale.
		NumberFormat formater = NumberFormat.getNumberInstance();
		return formater.format(number);
	}
	
	/*******************************************************************
	 * Define the inner http task to load data from server
	 * 
	 * 
	 */
	class HttpTask extends AsyncTask<String, Integer, Result<Brand>>{

		@Override
		protected Result<Brand> doInBackground(String... params) {
			HttpHelper helper = new HttpHelper();
			// params[0] is the brand id string that loadData passes in.
			return helper.getBrandById(params[0]);
		}

		@Override
		protected void onPostExecute(Result<Brand> result) {
			// mIsLoadAble and the refresh state are reset before the activity check, so the next
			// load can start even after a failure.
			if(mLoadListener != null) mLoadListener.onLoadEnd();
			mIsLoadAble = true;
			mListView.stopRefresh();
			mListView.stopLoadMore();
			isPullloading = false;
			// A response with null data shows the magnotexsit toast. A null response goes to
			// failt, while a result with data goes to sucessful.
			if(result != null && result.getData() == null && getActivity() != null){
				UtilPopups.instance().showTextToast(getActivity(), R.string.magnotexsit);
			}else if(getActivity() != null){
				if (result != null && result.getData() != null && getActivity() != null) {
					sucessful(result);
				} else {
					failt(result);
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			if(mLoadListener != null) mLoadListener.onLoadStart();
			// Only the first non-pull load adds the header, using the subscription type or 2 when
			// there is none, and an empty placeholder adapter. Pull and retry loads skip this step
			// and the startLoading animation.
			if(!isPullloading) {
				if(mAdapter == null) {
					if(!isAddHeader){
						initHeader(mSub != null ? mSub.getType() : 2);
					}
					mAdapter = new TopicInfoListAdapter(ResultBrandFragment.this.getActivity(), new ArrayList(), "", true);
					mListView.setAdapter(mAdapter);
				}
				mListView.startLoading();
			}
			super.onPreExecute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onXScrolling(View view) {
		
	}

	@Override
	public void onRefresh(XListView listview) {
		// Marks the load as a pull, so onPreExecute leaves the list's own refresh indicator in
		// charge.
		isPullloading = true;
		loadData();
	}

	@Override
	public void onLoadMore(XListView listview) {
		
	}

	
}
