/*
 * Shows one discovery category as a grid of subscription sources, three per row, and lets the user
 * subscribe to or unsubscribe from each source. The category id comes from the launching intent.
 * initView titles the screen from the user's cached subscription sets. searchMagId then either
 * fetches the category's list (getData) or reuses the stored one (initActivity). The network
 * callback routes each outcome through runOnMainThread: a loadFragment flag merges subscribed
 * flags and builds the list, and a showNull flag shows whatever is stored plus an error state. The
 * shared fields id, list, mLocalData and mCacheData, together with a per-id memory flag in
 * VivaApplication.config, decide whether a later visit refetches.
 */
package viva.reader.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.UtilPopups;

/**
 * Also the click listener for the back, search, popup and retry views that initView and showView
 * register.
 */
public class DiscoverDetailActivity extends BaseFragmentActivity implements OnClickListener{
	private ImageView filter;
	private PopupWindow popupWindow;
	private TextView discover_title;
	/**
	 * Flat list of sources for the current id; Adapter groups it into rows of three.
	 */
	private ArrayList<Subscription> list;
	private ArrayList<SubscriptionSet> magData;
	private Adapter adapter;
	private Context context;
	private ListView listView;
	private int width;
	private ImageDownloader imageDownloader;
	private RelativeLayout discover_header;
	/**
	 * Tags for calImageView: MAG gives a tall cover shape, MEDIA a square one.
	 */
	public static final int MAG = 1;
	public static final int MEDIA = 2;
	private int id;
	private LinearLayout loading;
	private View viewFailed;
	private TextView reFreshTv;
    private ImageView netConnectionFailedImg;
	public static final String DETAIL_KEY = "discovery_detail"; 
    /**
     * Flag values for runOnMainThread's switch; they must stay distinct because they are case
     * labels.
     */
    private final  int showProgressFlag=1;
    private final  int showNull =3;
    private final  int loadFragment =5;
    /**
     * The user's own subscription tree from getSubscriptionSet; it supplies the first title, the
     * subscribed flags copied into fresh data, and the popup grid entries.
     */
    ArrayList<SubscriptionSet> mCacheData;
    /**
     * Sets stored for the discover detail screen and read back after each fetch; it stays null
     * until the first callback runs, which makes searchMagId fetch.
     */
    ArrayList<SubscriptionSet> mLocalData;
	private String name;
    
    public int mSearchId;
	
	/**
	 * The id travels as a String, and initView parses it with Integer.parseInt, so it must be a
	 * decimal integer or creation throws NumberFormatException.
	 */
	public static void invoke(Context context, String id) {
		Intent intent = new Intent(context, DiscoverDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(DETAIL_KEY, id);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_detail);
		context = DiscoverDetailActivity.this;
		// This local shadows the name field, so the restored title only affects this call and does
		// not set the field.
		String name = null;
		if(savedInstanceState!=null){
			 // getInt yields 0 when the key is absent.
			 mSearchId =(Integer)savedInstanceState.getInt("mSearchId");
			 name=savedInstanceState.getString("name");
		}
		initView();
		// Without saved state mSearchId is 0, so on a fresh start this runs only when the intent
		// id is 0; after recreation it runs when the saved id equals the intent id.
		if(mSearchId==id){
			if(TextUtils.isEmpty(name)){
				setTitle(" ");
			}else{
				setTitle(name);
			}
		}
		
		// mLocalData is always null on creation, so this always starts a network fetch here.
		searchMagId();
	}

	private void initView() {
		findViewById(R.id.discover_to_search).setOnClickListener(this);
		findViewById(R.id.discover_back).setOnClickListener(this);
		filter = (ImageView) findViewById(R.id.filter);
		discover_title = (TextView) findViewById(R.id.discover_title);
		discover_header = (RelativeLayout) findViewById(R.id.discover_header);
		listView = (ListView) findViewById(R.id.detail_list);
		loading = (LinearLayout) findViewById(R.id.discover_detail_loading_layout);
		width = getResources().getDisplayMetrics().widthPixels;
		imageDownloader = new ImageDownloader(this, FileUtil.instance().getImgDir());
		String ids = (String)this.getIntent().getSerializableExtra(DETAIL_KEY);
		// Throws NumberFormatException for a null or non-numeric extra.
		id = Integer.parseInt(ids);
		mCacheData= VivaApplication.getUser(context).getSubscriptionSet();
		SubscriptionSet set =null;
		// Titles the screen from cached data at once, before any network result arrives; if no set
		// has this id, the layout's default title stays.
		for(SubscriptionSet sc:mCacheData){
			if(id==sc.getId()){
				set=sc;
				break;
			}
		}
		if(set != null){
			if(!TextUtils.isEmpty(set.getName())){
				discover_title.setText(set.getName());
			}
		}
		viewFailed=findViewById(R.id.view_connection_failed);
		reFreshTv=(TextView)findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg=(ImageView)findViewById(R.id.discover_net_error_image);
		netConnectionFailedImg.setOnClickListener(this);
		reFreshTv.setOnClickListener(this);
		viewFailed.setVisibility(View.GONE);
	}

	/**
	 * Chooses between a network fetch and the stored data; initActivity may still fetch if the
	 * memory flag for id is not set.
	 */
	private void searchMagId() {
		if(mLocalData==null){
			getData(id);
		}else{
			initActivity();
		}
	}
	
	public void initActivity(){
		SubscriptionSet set =null;
		for(SubscriptionSet sc:mLocalData)
		{
			if(id==sc.getId()){
				set=sc;
				break;
			}
		}
		// The flag is set true after a successful load and false after a failed one, so only a
		// failed or never-loaded id triggers another request.
		if(!VivaApplication.config.getAllMemKey(id)){
			getData(id);
		}else{
			// When the flag is true but no stored set has this id, the current list and adapter
			// are left unchanged.
			if(set!=null){
				list=(ArrayList<Subscription>)set.getChildren();
				setList();
			}
		}
	}

	/**
	 * Besides updating the view, it records the found name in the field that onSaveInstanceState
	 * saves; when there is no match the field keeps its old value.
	 */
	public void setTitle(ArrayList<SubscriptionSet> data){
		SubscriptionSet set =null;
		for(SubscriptionSet sc:data){
			if(id==sc.getId()){
				set=sc;
				break;
			}
		}
		if(set != null && !TextUtils.isEmpty(set.getName())){
			discover_title.setText(set.getName());
			name=set.getName();
		}else{
			discover_title.setText(" ");
		}
	};
	
	public void setTitle(String name){
		if(!TextUtils.isEmpty(name)){
			discover_title.setText(name);
		}else{
			discover_title.setText(" ");
		}
	}
	private void getData(int id){
		// The spinner is posted before the request, so it is visible while the request is pending.
		runOnMainThread(showProgressFlag);
		// For id 12 this yields "sortid=12&", and the task parameters from HttpReq are appended
		// after the ampersand.
		String strUrl = "sortid=" + id + "&";
		strUrl = strUrl + HttpReq.addTaskParams(this,-1,-1);
		VivaHttpRequest request = new VivaHttpRequest( "http://203.0.113.148/x1-interface-v5/json/brandbysort.json?" + strUrl , VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback(){
			public void OnHttpCallback(VivaHttpResponse response){
				// Every outcome goes through runOnMainThread rather than touching views here; any
				// non-200 code, empty body or missing "data" key ends in the showNull path.
				if(response.getResponseCode() == 200) {
					byte[] bytes = response.getBytes();
					if(bytes != null && bytes.length > 0) {
						String data = new String(bytes);
						if (!TextUtils.isEmpty(data)) {
							try {
									JSONObject taskData = new JSONObject(data);
									if(taskData.has("data")){
										// org.json throws JSONException when "data" is not an
										// array, so that case is handled by the catch below, not
										// by the null check.
										JSONArray json = taskData.getJSONArray("data");
										if(json != null){
											// Stores the array in the user object for this id; the
											// loadFragment branch reads it back with
											// getDiscoverDetailSubscriptionSet instead of using
											// the array here.
											VivaApplication.getUser(context).setDiscoverDetailData(json,context,id);
											runOnMainThread(loadFragment);				
										}else{
											runOnMainThread(showNull);
										}
									}else{
										runOnMainThread(showNull);
									}
							} catch (JSONException e) {
								runOnMainThread(showNull);
								e.printStackTrace();
							}
						} else {
							
							runOnMainThread(showNull);
						}
					}else{
						runOnMainThread(showNull);
					}
				}else{
					runOnMainThread(showNull);
				}
			}	
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}

	public void runOnMainThread(final int flag){
		// A throwaway thread exists only to post back to the UI thread, so the switch always runs
		// on the UI thread and after the caller has returned.
		new Thread(){
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						switch (flag){
						case showProgressFlag:
							showProgress();
							break;
						case showNull:
							// Records the failure for this id with a null array before reading
							// back the stored sets, so the screen still shows whatever data the
							// user object holds.
							VivaApplication.getUser(context).setDiscoverDetailData(null,context,id);
							mLocalData= VivaApplication.getUser(context).getDiscoverDetailSubscriptionSet();
							setTitle(mLocalData);
							SubscriptionSet set1=null;
							for(SubscriptionSet sc:mLocalData)
							{
								if(id==sc.getId()){
									set1=sc;
									break;
								}
							}
							if(set1!=null&&set1.getChildren()!=null){
								list=(ArrayList<Subscription>)set1.getChildren();
							}else{
								// An empty list makes Adapter.getCount return 0, so the grid is
								// cleared rather than left showing another id's rows.
								list=new ArrayList<Subscription>();
							}
							setList();
							// Clearing the flag makes a retry through searchMagId and initActivity
							// request the data again.
							VivaApplication.config.setMemKey(id, false);
							hideProgress();
							failt();
							break;
						case loadFragment:
							// Subscribed flags from the cached sets are copied into the fresh data
							// before initActivity builds the list, so the toggles match the user's
							// state. The memory flag is set before initActivity, so initActivity
							// shows the fresh data instead of fetching again.
							mLocalData= VivaApplication.getUser(context).getDiscoverDetailSubscriptionSet();
							// Only the set whose id equals the current id is updated, by matching
							// child ids.
							updateChrildSub(mLocalData, mCacheData, id);
							setTitle(mLocalData);
							VivaApplication.config.setMemKey(id, true);
							initActivity();
							hideProgress();
							viewFailed.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
			};
		}.start();
	}

	/**
	 * When the device reports a connection it shows only a toast; otherwise it swaps the list for
	 * the retry view, whose image and text call searchMagId again.
	 */
	private void failt(){
			if(NetworkUtil.isNetConnected(this)){
				UtilPopups.instance().showTextToast(this, R.string.network_not_available);
			}else{
				viewFailed.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
	}
	public void showProgress(){
		// The null check covers calls made before initView; the visibility check makes repeated
		// calls no-ops.
		if(loading != null && loading.getVisibility() != View.VISIBLE){
			loading.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgress(){
		if(loading != null && loading.getVisibility() != View.GONE){
			loading.setVisibility(View.GONE);
		}
	}
	
	private void setList() {
		// A new adapter is created for every list change instead of notifying the old one.
		adapter = new Adapter();
		listView.setAdapter(adapter);
	}

	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Rounds up, so 7 sources give 7 / 3 = 2 with remainder 1, that is 3 rows, and the
			// last row holds only index 6.
			if(list == null || list.size() == 0){
				return 0;
			}
			if(list.size() % 3 == 0){
				return list.size() / 3;
			}else{
				return list.size() / 3 + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row gets
			// fresh listeners bound to its own Subscription objects.
			View view = LayoutInflater.from(context).inflate(R.layout.fragment_discover_detail_mag_item, null);
			ImageView left_mag = (ImageView) view.findViewById(R.id.left_mag);
			TextView left_title = (TextView) view.findViewById(R.id.left_mag_title);
			TextView left_desc = (TextView) view.findViewById(R.id.left_mag_desc);
			CheckBox left_sub = (CheckBox) view.findViewById(R.id.left_mag_sub);
			// All three slots use the MAG shape.
			calImageView(left_mag,MAG);
			
			RelativeLayout middle = (RelativeLayout) view.findViewById(R.id.middle);
			ImageView middle_mag = (ImageView) view.findViewById(R.id.middle_mag);
			TextView middle_title = (TextView) view.findViewById(R.id.middle_mag_title);
			TextView middle_desc = (TextView) view.findViewById(R.id.middle_mag_desc);
			CheckBox middle_sub = (CheckBox) view.findViewById(R.id.middle_mag_sub);
			calImageView(middle_mag, MAG);
			
			RelativeLayout right = (RelativeLayout) view.findViewById(R.id.right);
			ImageView right_mag = (ImageView) view.findViewById(R.id.right_mag);
			TextView right_title = (TextView) view.findViewById(R.id.right_mag_title);
			TextView right_desc = (TextView) view.findViewById(R.id.right_mag_desc);
			CheckBox right_sub = (CheckBox) view.findViewById(R.id.right_mag_sub);
			calImageView(right_mag, MAG);
			
			// The left slot always exists, because getCount rounds up and so position * 3 is
			// always below list.size().
			Subscription leftS = list.get(position * 3);
			imageDownloader.download(leftS.getLogo(), left_mag);
			left_title.setText(leftS.getName());
			left_mag.setOnClickListener(getOnClickListener(leftS));
			left_desc.setText(leftS.getSubcount() + getResources().getString(R.string.sub_count));
			left_sub.setOnClickListener(getOnSubListener(leftS,left_sub,left_desc,position * 3));
			if(leftS.isIssubscribed()){
				left_sub.setChecked(true);
			}else{
				left_sub.setChecked(false);
			}
			// Missing middle and right slots are INVISIBLE rather than GONE, so a short last row
			// keeps the same column widths.
			if(position * 3 + 1 < list.size()){
				middle.setVisibility(View.VISIBLE);
				Subscription middleS = list.get(position * 3 + 1);
				imageDownloader.download(middleS.getLogo(), middle_mag);
				middle_title.setText(middleS.getName());
				middle_mag.setOnClickListener(getOnClickListener(middleS));
				middle_desc.setText(middleS.getSubcount() + getResources().getString(R.string.sub_count));
				middle_sub.setOnClickListener(getOnSubListener(middleS,middle_sub,middle_desc,position * 3 + 1));
				if(middleS.isIssubscribed()){
					middle_sub.setChecked(true);
				}else{
					middle_sub.setChecked(false);
				}
			}else{
				middle.setVisibility(View.INVISIBLE);
			}
			if(position * 3 + 2 < list.size()){
				right.setVisibility(View.VISIBLE);
				Subscription rightS = list.get(position * 3 + 2);
				imageDownloader.download(rightS.getLogo(), right_mag);
				right_title.setText(rightS.getName());
				right_mag.setOnClickListener(getOnClickListener(rightS));
				right_desc.setText(rightS.getSubcount() + getResources().getString(R.string.sub_count));
				right_sub.setOnClickListener(getOnSubListener(rightS,right_sub,right_desc,position * 3 + 2));
				if(rightS.isIssubscribed()){
					right_sub.setChecked(true);
				}else{
					right_sub.setChecked(false);
				}
			}else{
				right.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_back:{
			finish();
			break;
		}
		case R.id.discover_to_search:{
			SearchActivity.invoke(this, null, null, null);
			break;
		}
		case R.id.discover_pop:{
			// discover_pop is the popup's own root view, so tapping it closes the popup if it is
			// showing.
			filter.performClick();
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			break;
		}
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retrying while offline leaves the failure view in place and only shows a toast.
			if(NetworkUtil.isNetConnected(this)){
				viewFailed.setVisibility(View.GONE);
				searchMagId();
			}else{
				Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
		// The retry case falls through to default, which does nothing more.
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void finish() {
		// The posted copy runs on this thread's looper after finish returns, so it does not delay
		// closing the screen.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				updateChrildSub(mCacheData, mLocalData);
				
			}
		});
		super.finish();
	}
	@Override
	protected void onResume() {
		// Rebinds the rows so checkboxes and counts reflect the current flags on the Subscription
		// objects, which may have changed while this screen was in the background.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	private void showView() {
		// The popup is built once; later calls only toggle it between shown and dismissed.
		if(popupWindow == null){
			View view = LayoutInflater.from(context).inflate(R.layout.activity_discover_detail_popup, null);
			view.findViewById(R.id.discover_pop).setOnClickListener(this);
			getGridViewData();
			GridView gridView = (GridView) view.findViewById(R.id.gridview);
			gridView.setAdapter(new GridViewAdapter());
			// Being focusable, with a background and outside touch enabled, lets a tap outside
			// dismiss the popup.
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,false);
			
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(discover_header);
			
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int position, long itemId) {
					// Switches the screen to another category: the new id goes through
					// searchMagId, which refetches unless its memory flag is already set.
					id = mCacheData.get(position).getId();
					searchMagId();
					if(mCacheData!=null&&mCacheData.size()>position&&mCacheData.get(position)!= null
							&&!TextUtils.isEmpty(mCacheData.get(position).getName())){
						discover_title.setText(mCacheData.get(position).getName());
					}else{
						discover_title.setText(" ");
					}
					popupWindow.dismiss();
				}
			});
		}else{
			if(!popupWindow.isShowing()){
				popupWindow.showAsDropDown(discover_header);
			}else{
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * Keeps the previous magData when the user object returns null.
	 */
	private void getGridViewData() {
		ArrayList<SubscriptionSet> set = VivaApplication.getUser(this).getDiscoverDetailSubscriptionSet();
		if(set != null){
			magData = set;
		}
	}
	
	class GridViewAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// The grid lists the user's cached sets, the same list the item click reads by
			// position.
			return mCacheData.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			PopItem popItem = null;
			// Reuses the holder stored in the tag, so recycled cells skip findViewById.
			if (view == null) {
				popItem = new PopItem();
				view = LayoutInflater.from(context).inflate(R.layout.activity_discover_detail_popup_item, null);
				popItem.title = (TextView) view.findViewById(R.id.title);
				view.setTag(popItem);
			}else {
				popItem = (PopItem) view.getTag();
			}
			if(getCount()<mCacheData.size()){
				popItem.title.setText(mCacheData.get(position + 1).getName());
			}else{
				popItem.title.setText(mCacheData.get(position).getName());
			}
			   
			return view;
		}

		class PopItem {
			TextView title;
		}

	}
	
	private OnClickListener getOnClickListener(final Subscription subscription){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 10 and 1 open InterestActivity with the type passed twice; every other
				// type opens BrandActivity with the whole Subscription.
				if(subscription.getType() == 10) {
					InterestActivity.invoke(context, subscription.getId(), subscription.getType(),subscription.getUser_id(),10,"");
				} else if(subscription.getType() == 1) {
					InterestActivity.invoke(context, subscription.getId(), subscription.getType(),subscription.getUser_id(),1,"");
				}else{
					BrandActivity.invoke(context, subscription);
				}
			}
		};
		return listener;
	}
	
	private OnClickListener getOnSubListener(final Subscription subscription,final CheckBox checkBox,final TextView count,final int position){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The Subscription's flag, not the checkbox state, decides the direction; a
				// CheckBox has already flipped itself when this listener runs, so every branch
				// below sets it explicitly.
				if(!subscription.isIssubscribed()){
					int type = VivaApplication.getUser(context).subscribe(subscription,DiscoverDetailActivity.this,getSupportFragmentManager());
					// A return of 1 means the user object accepted the change; only then are the
					// server call and the count update made.
					if(type == 1){
						checkBox.setChecked(true);
						// After the server call, if it reports true but the source is no longer
						// flagged subscribed, the local database record for the logged-in user is
						// removed.
						AppUtil.startUnImportTask(new Runnable() {
							
							@Override
							public void run() {
								Result<Boolean> result = new HttpHelper(). submitSub(subscription);
				                if(result.getData() == true && !subscription.isIssubscribed()) {
				                	DAOFactory.getSubscriptionDAO().deleteSubscription(subscription,Login.getLoginId(context));
				                }
							}
						});
						subscription.setSubcount(subscription.getSubcount() + 1);
						count.setText(subscription.getSubcount() + getString(R.string.sub_count));
					}else{
						// Undoes the checkbox's own toggle when subscribing was refused.
						checkBox.setChecked(false);
					}
					// Mirrors the flag into every set of the user's subscription tree, so
					// mCacheData and other screens see the change.
					updateSourceData(subscription,true);
					// This bean and extra serve type 1; types 2 and 10 replace the bean, and any
					// other type sends this bean with an empty extra.
					PingBackBean pbb = new PingBackBean("00021008","","","");
					PingBackExtra pbe = new PingBackExtra();
					if(subscription.getType() == 1){
						pbe.setMap("e53",String.valueOf(subscription.getId()));
						pbe.setMap("e44", subscription.getName());
						pbe.setMap("e61", "0");
						pbe.setMap("e66", subscription.getType() + "");
						pbe.setMap("e51", "1");
					} else if(subscription.getType() == 2){
						pbb = new PingBackBean("00021003","","","");
						pbe.setMap("e48",subscription.getId() + "");
						pbe.setMap("e44", subscription.getName());
						pbe.setMap("e56", "0");
						pbe.setMap("e51", "1"); 
						pbe.setMap("e66", subscription.getType() + ""); 
						// Only type 2 subscriptions are counted as a book task.
						CommonUtils.getCommonInstance().countTask(context,CommonUtils.TaskType.task_book);
					} else if(subscription.getType() == 10){
						pbb = new PingBackBean("00021017","","01164","");
						pbe.setMap("e48", subscription.getId()+"");
						pbe.setMap("e44", subscription.getName());
						pbe.setMap("e51", "1");
						pbe.setMap("e83", "1");
					}
					pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb,context);
					
				}else{
					int type = VivaApplication.getUser(context).unSubscribe(subscription,context);
					if(type == 1){
						checkBox.setChecked(false);
						AppUtil.startUnImportTask(new Runnable() {
							
							@Override
							public void run() {
								Result<Boolean> result = new HttpHelper().submitSub(subscription);
				                if(result.getData() == true && !subscription.isIssubscribed()) {
				                	DAOFactory.getSubscriptionDAO().  deleteSubscription(subscription, Login.getLoginId(context));
				                }
							}
						});
						subscription.setSubcount(subscription.getSubcount() - 1);
						// The stored count can go below zero, but the label is clamped to show 0.
						if(subscription.getSubcount() < 0){
							count.setText("0" + getString(R.string.sub_count));
						}else{
							count.setText(subscription.getSubcount() + getString(R.string.sub_count));
						}
					}else{
						checkBox.setChecked(true);
					}
					updateSourceData(subscription,false);
					PingBackBean pbb = new PingBackBean("00021008","","","");
					PingBackExtra pbe = new PingBackExtra();
					if(subscription.getType() == 1){
						pbe.setMap("e53",String.valueOf(subscription.getId()));
						pbe.setMap("e44", subscription.getName());
						pbe.setMap("e61", "0");
						pbe.setMap("e66", subscription.getType() + "");
						pbe.setMap("e51", "0");
					} else if(subscription.getType() == 2){
						pbb = new PingBackBean("00021003","","","");
						pbe.setMap("e48",subscription.getId() + "");
						pbe.setMap("e44", subscription.getName());
						pbe.setMap("e56", "0");
						pbe.setMap("e51", "0");
						pbe.setMap("e66", subscription.getType() + "");
					} else if(subscription.getType() == 10){
						pbb = new PingBackBean("00021017","","01164","");
						pbe.setMap("e48", subscription.getId()+"");
						pbe.setMap("e44", subscription.getName());
						pbe.setMap("e51", "1");
						pbe.setMap("e83", "1");
					}
					pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb,context);
				}
			}
			
		};
		return listener;
	}

	/**
	 * On a 1080 px wide screen the width is (int)(1080 * 0.28) = 302; MAG makes the height
	 * (int)(302 * 1.33) = 401, while MEDIA keeps it at 302.
	 */
	private void calImageView(ImageView imageView,int tag){
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
			if(tag == MEDIA){
				params.width = (int) (width * 0.28);
				params.height = params.width;
			}else{
				params.width = (int) (width * 0.28);
				params.height = (int) (params.width * 1.33);
			}
		imageView.setLayoutParams(params);
	}
	
	private void updateSourceData(Subscription sub,boolean isSub){
		ArrayList<SubscriptionSet> disData = null;
		try {
			// A failure here leaves disData null, and the loop below is skipped.
			disData =VivaApplication.getUser(this).getSubscriptionSet();;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(disData!=null){
			for (SubscriptionSet subSet : disData) {
				if(subSet!=null){
				 updateChrildSub(subSet, sub, isSub);
				}
			}
		}
	}
	
	/**
	 * Walks a set tree depth-first and updates the first leaf whose id matches; returning true
	 * stops the search, so only one matching source per top-level set is changed.
	 */
	private boolean updateChrildSub(SubscriptionSet set1,Subscription sub,boolean isSub){
		if(set1.getChildren()!=null&&set1.getChildren().size()>0){
			// Only the first child's type decides whether this level holds nested sets or leaf
			// Subscriptions, so a level must not mix the two.
			if(set1.getChildren().get(0) instanceof SubscriptionSet){
				for (int i = 0; i < set1.getChildren().size(); i++) {
					if(updateChrildSub((SubscriptionSet)set1.getChildren().get(i),sub,isSub)) return true;
				}
				return false;
			}else{
				for (int i = 0; i < set1.getChildren().size(); i++) {
					if(((Subscription)set1.getChildren().get(i)).getId()==sub.getId()){
						((Subscription)set1.getChildren().get(i)).setIssubscribed(isSub);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Copies the subscribed state between sets with matching ids.
	 */
	private void updateChrildSub(ArrayList<SubscriptionSet> mLocalData,ArrayList<SubscriptionSet> mCacheData){
		// Compares every set of the second list with every set of the first by id and then loops
		// over children; any exception is caught and printed, so the call from finish cannot abort
		// closing the screen.
		try {
			if(mCacheData!=null&&mCacheData.size()>0&&mLocalData!=null&&mLocalData.size()>0){
				for(int i=0;i<mCacheData.size();i++){
					SubscriptionSet mCacheDataItem=mCacheData.get(i);
					for(int j=0;j<mLocalData.size();j++){
						SubscriptionSet mLocalDataItem=mLocalData.get(j);
						if(mCacheDataItem.getId()==mLocalDataItem.getId()){
							for(int k=0;k<mCacheDataItem.getChildCount();k++){
								Subscription mCacheDataItemChildren=(Subscription)mCacheDataItem.getChildren().get(k);
								for(int l=0;l<mLocalDataItem.getChildCount();l++){
									Subscription mLocalDataItemChildren=(Subscription)mCacheDataItem.getChildren().get(l);
									if(mCacheDataItemChildren.getId()==mLocalDataItemChildren.getId()){
										mLocalDataItemChildren.setIssubscribed(mCacheDataItemChildren.isIssubscribed());
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies the subscribed state for the set with the given id.
	 */
	private void updateChrildSub(ArrayList<SubscriptionSet> mLocalData,ArrayList<SubscriptionSet> mCacheData,int id){
		// Returns without changes when either list lacks the id; when the second list has several
		// children with the same id, the last match sets the flag.
		SubscriptionSet setLocal=null,setCahce=null;
		for (SubscriptionSet item: mLocalData) {
			if(item.getId()==id){
				setLocal=item;
				break;
			}
		}
		for (SubscriptionSet item: mCacheData) {
			if(item.getId()==id){
				setCahce=item;
				break;
			}
		}
		if(setLocal==null||setCahce==null)return;
		for(int m=0;m<setLocal.getChildCount();m++){
			Subscription lc=(Subscription)setLocal.getChildren().get(m);
			for(int n=0;n<setCahce.getChildCount();n++){
				Subscription cl=(Subscription)setCahce.getChildren().get(n);
				if(lc.getId()==cl.getId()){
					lc.setIssubscribed(cl.isIssubscribed());
				}
			}
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the current id, which can differ from the intent id after a popup selection,
		// together with the name last recorded by setTitle(ArrayList).
		outState.putInt("mSearchId", id);
		outState.putString("name", name);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and reassigns the same two fields from the bundle.
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			 mSearchId =(Integer)savedInstanceState.getInt("mSearchId");
			 name=savedInstanceState.getString("name");
		}
	}

}
