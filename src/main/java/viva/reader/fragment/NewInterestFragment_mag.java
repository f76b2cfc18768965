/*
 * Manages the ordered list of subscriptions for one of three kinds (interests, magazines,
 * self-media), chosen by manageDataType, in a drag-sortable BookGridView backed by BookAdapter.
 * The list arrives in the fragment arguments under KEY_INTEREST_DATA in onCreate, so it must be
 * set before onCreateView builds the views. For interests only, a second grid offers channels from
 * shared preferences that are not yet subscribed. Edits go through mHandler messages: 5 removes an
 * item and unsubscribes it, 15 moves a channel from the second grid into the list and subscribes
 * it. exit() sends pending unsubscriptions, saves the list per kind when InterestConfig.isEdited
 * is set, and fires pingbacks; the static flags in InterestConfig are shared with the grid and the
 * hosting activity.
 */
package viva.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.SearchActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.BookAdapter;
import viva.reader.app.InterestConfig;
import viva.reader.app.PingBackConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AnimaUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.BookGridView;
import viva.reader.widget.IListener.IGotFocusListener;
import viva.reader.widget.IListener.IHeightChangeListener;
import viva.reader.widget.MyFragmentStatePagerAdapter;

/**
 * Implements focus, click, item-click and height-change callbacks, so this one object handles all
 * input on the page.
 */
public class NewInterestFragment_mag extends BaseFragment implements IGotFocusListener,View.OnClickListener,
AdapterView.OnItemClickListener,IHeightChangeListener {

	private LinearLayout mView;
	public static final String TAG = NewInterestFragment_mag.class.getSimpleName();

	/**
	 * Stops a second popBackStack: the switch button sets it and pops itself, then posts BACK,
	 * whose handler pops only while this is false; other clicks reset it to false.
	 */
	public boolean isPopback=false;

	private BookGridView dgv_interest;
	private OnGridItemMagazineClickListener mOnGridItemClickListener;
	private BookAdapter userAdapter;
	private int uid;
	/**
	 * The list BookAdapter displays; messages 5 and 15 change it in place and then call
	 * updateAdapter to redraw.
	 */
	private ArrayList<Subscription> mTagModelList;
	/**
	 * Items removed in edit mode and waiting to be unsubscribed; the list is cleared only when
	 * unSubscribeList returns true, so a failed call is retried by the next exit() or
	 * saveSubscrition().
	 */
	private ArrayList<Subscription> mDeleteList;
	private LinearLayout ll_top;
	private RelativeLayout rl_title;
	private ImageView iv_interest_switch;
	private TextView tvName,mTvSearch;
	private ImageView mIvSearch;
	private RelativeLayout mRlSearch;
	private LinearLayout no_order_layout;
	public static final int BACK = 4;
	private TextView tvEditChannel,tvDragPrompt;
	private Context mContext;

	/**
	 * pingBack forwards each of these codes as the same number to PingBackConfig.mPingBackHandler.
	 * OnGotFocusListener also posts them to mHandler, where 0 runs dontDelView, 2 clears
	 * long-click and 1 matches no case.
	 */
	private static final int PINGPACK_DEL = 0;
	private static final int PINGPACK_IDETED = 1;
	private static final int PINGPACK_NOT_EDITED = 2;
	private static final int PINGPACK_CLOSE = 3;
	private static final int PINGPACK_DISCOVERVIEW = 5;//更多
	private GridView no_order_gridview;
	private ArrayList<Subscription> noOrderData;
	/**
	 * Start offset and end position of the slide-in that message 10 plays on ll_top; initData sets
	 * them.
	 */
	private int fromTop;
	private int stopPosition;
	private LinearLayout ll_interest_view;
	private BaseAdapter noOrderAdapter;
	/**
	 * Buffer that clearNullData refills and returns, so every caller gets the same object.
	 */
	private ArrayList<Subscription> updateList;
	/**
	 * Number of leading items that cannot be dragged, set in findViewId (interests 0, magazines
	 * and self-media 1) and passed to BookAdapter.
	 */
	public int noSwapCount;
	public static final int MANAGE_TYPE_INTEREST = 101;//订阅兴趣管理
	public static final int MANAGE_TYPE_MAG = 102;//杂志管理
	public static final int MANAGE_TYPE_SELFMEDIA = 103;//自媒体管理
	private int manageDataType;
	
	public static final String KEY_INTEREST_DATA = "intrest_data_key";
	/**
	 * Notified together with userAdapter so that pager pages follow changes to the list; it is
	 * null when the no-argument constructor is used.
	 */
	private MyFragmentStatePagerAdapter mFragmentAdapter;

	/**
	 * Leaves manageDataType at 0, which matches no MANAGE_TYPE constant, so onCreateView inflates
	 * the magazine layout, findViewId sets no title and noSwapCount stays 0.
	 */
	public NewInterestFragment_mag(){
		
	}
	public NewInterestFragment_mag(int manageDataType, MyFragmentStatePagerAdapter mAdapter) {
		this.manageDataType = manageDataType;
		this.mFragmentAdapter=mAdapter;
	}
	private void updateAdapter() {
		userAdapter.notifyDataSetChanged();
		if (mFragmentAdapter != null) {
			mFragmentAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTheme(R.style.AppTheme);
		mContext = getActivity();
		InterestConfig.mHandler = this.mHandler;

		updateList = new ArrayList<Subscription>();
		mTagModelList = (ArrayList<Subscription>) getArguments().getSerializable(KEY_INTEREST_DATA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Resets the shared edit and drag flags each time the view is built, so exit() saves only
		// the edits made during this visit.
		InterestConfig.isEdited = false;
		InterestConfig.isMove = false;
		if(manageDataType==MANAGE_TYPE_INTEREST){
			mView = (LinearLayout) inflater.inflate(R.layout.fragment_new_interest,container, false);
		}else{
			mView = (LinearLayout) inflater.inflate(R.layout.fragment_new_interest_mag,container, false);
		}

		// findViewId must run first, because initData and initView use ll_top, dgv_interest and
		// noSwapCount, which it sets.
		findViewId();
		initData(true);
		updateOrderInfo();
		initView();
		if(manageDataType==MANAGE_TYPE_INTEREST){
			initInterestNoOrderLayout();
		}
		// The brightness value is read only to be logged.
		int postion = getScreenBrightness(getActivity());
		Log.d(TAG, "screenBrightness == "+postion);
		// Hides the tab bar; onDestroyView and the switch button show it again.
		TabHome.hide();
		return mView;
	}

	/**
	 * Fills noOrderData with every stored channel whose id is missing from mTagModelList, leaving
	 * out city channels while the city flag is 0. Example: stored ids {1,2,3} with {2} subscribed
	 * gives {1,3}. When nothing is stored, noOrderData stays null and the grid gets no adapter,
	 * which message 5 allows for with its null check.
	 */
	private void initInterestNoOrderLayout() {
		ArrayList<Subscription> allData = SharedPreferencesUtil.getChannelStringData(VivaApplication.getAppContext());
		if(allData==null||allData.size()==0){
		}else{
			if(noOrderData==null){
				noOrderData = new ArrayList<Subscription>();
			}else{
				noOrderData.clear();
			}
			for(Subscription subscription : allData){
				boolean isOrder = false;
				for(Subscription orderedSubscription : mTagModelList){
					if(orderedSubscription.getId()==subscription.getId()){
						isOrder = true;
					}
				}
				if(!isOrder){
					// Clears the subscribed flag on the stored channel object itself, before the
					// city filter decides whether to show it.
					subscription.setIssubscribed(false);
					//过滤家乡站频道--如果家乡站没开
					if(subscription.getIsVivaCity()==1&&CommonUtils.getCommonInstance().getCityFlag()==0){


					}else{
						noOrderData.add(subscription);
					}

				}
			}
			noOrderAdapter = new BaseAdapter() {
				@Override

				public View getView(int position, View convertView, ViewGroup parent) {
					if(convertView==null){
						convertView=LayoutInflater.from(mContext).inflate(R.layout.book_item, null);
					}
					TextView tView = (TextView) convertView.findViewById(R.id.tv_interest_item);
					tView.setText(noOrderData.get(position).getName());
					return convertView;
				}
				@Override
				public long getItemId(int position) {
					// Uses the hash code as the item id, since the grid never looks items up by
					// id.
					return noOrderData.get(position).hashCode();
				}
				@Override
				public Object getItem(int position) {
					return noOrderData.get(position);
				}
				@Override
				public int getCount() {
					return noOrderData.size();
				}
			};
			no_order_gridview.setAdapter(noOrderAdapter);
			// Posts message 15 rather than subscribing here, so the change runs in the same
			// handler as the other list edits.
			no_order_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Message msg = Message.obtain(mHandler, 15);
					msg.arg1 = position;
					msg.sendToTarget();
				}
			});
		}
	}

	/**
	 * Subscribes locally. Only when that returns 1 does it count the follow task and send the
	 * subscription to the server on a background task. The pingback is sent whatever the result,
	 * with the event id used by deleteIntesterPingBack but with e51 set to 1.
	 */
	protected void subscribe(final Subscription subscription) {
		if(VivaApplication.getUser(getActivity()).subscribe(subscription,getActivity(),getFragmentManager())==1){
			CommonUtils.getCommonInstance().countTask(getActivity(), CommonUtils.TaskType.task_follow);
			AppUtil.startUnImportTask(new Runnable() {
				@Override
				public void run() {
					new HttpHelper().submitSub(subscription);
				}
			});
		}

		PingBackBean pbb=new PingBackBean("00021008", "", "", "");
		PingBackExtra pbe=new PingBackExtra();
		pbe.setMap("e44", subscription.getName());//名称
		pbe.setMap("e61", "0");//类型
		pbe.setMap("e51", "1");//类型
		pbe.setMap("e48", subscription.getId()+"");//iD
		pbb.setJsonBeanExtra(pbe);
		PingBackUtil.JsonToString(pbb, getActivity());
	}

	@Override
	public void onAttach(Activity activity) {

		// The host activity must implement OnGridItemMagazineClickListener, or this cast throws
		// ClassCastException.
		mOnGridItemClickListener = (OnGridItemMagazineClickListener) activity;
		TabHome.hide();
		super.onAttach(activity);
	}

	private Handler mHandler = new Handler(){
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgWhat = msg.what;

			switch (msgWhat) {
			case 0:
				dontDelView();
				break;
			case 2:
				userAdapter.setLongClick(false);
				break;
			// Pops this fragment unless the switch button already did, then exit() saves the edits
			// and backByItem tells the activity which subscription to show.
			case BACK:
				if(!isPopback){
					isPopback=true;
					rl_title.setVisibility(View.GONE);
					FragmentManager fm = getActivity().getSupportFragmentManager();
					fm.popBackStack();
				}
				exit();
				backByItem();
				break;
			// arg1 is the grid position to delete. An interest list with one item or fewer is
			// never emptied: message 2 just cancels the long-click. The item is added to
			// mDeleteList before remove(pos), because removal shifts later indexes. Example: size
			// 3, pos 1 leaves 2 items. saveSubscrition then unsubscribes at once instead of
			// waiting for exit().
			case 5:
				synchronized (this){
					int pos = msg.arg1;
					int size = mTagModelList.size();

					if(manageDataType== MANAGE_TYPE_INTEREST && size <= 1){
						mHandler.sendEmptyMessage(2);
					}else{
						if(manageDataType== MANAGE_TYPE_INTEREST && noOrderData!=null){
							noOrderData.add(0,mTagModelList.get(pos));
							noOrderAdapter.notifyDataSetChanged();
							deleteIntesterPingBack(mTagModelList.get(pos));
						}else if(manageDataType == MANAGE_TYPE_SELFMEDIA){
							deleteSelfMediaPingBack(mTagModelList.get(pos));
						}
						mDeleteList.add(mTagModelList.get(pos));
						mTagModelList.remove(pos);
						updateAdapter();
						mHandler.sendEmptyMessage(12);
						saveSubscrition();
					}
					userAdapter.notifyDataSetChanged();
					InterestConfig.isEdited = true;
					dgv_interest.removeDragImage();
				}
				break;

			// Enters edit mode the same way as the edit button, hiding the unsubscribed grid while
			// items can be dragged.
			case 8:
				userAdapter.setEditable(true);
				dgv_interest.isEdite = true;
				userAdapter.setLongClick(true);
				userAdapter.notifyDataSetChanged();

				tvEditChannel.setBackgroundResource(R.drawable.book_finish);
				tvDragPrompt.setVisibility(View.VISIBLE);

				if(manageDataType==MANAGE_TYPE_INTEREST && no_order_layout!=null){
					no_order_layout.setVisibility(View.GONE);
				}
				break;

			case 10:
				AnimaUtils.setTranslet(ll_top, 0, 0, fromTop, stopPosition, 200L);
				break;

			case 13:
				setOnClick();
				break;
			// Reads the channel before removing it from noOrderData and appends it to the end of
			// the subscribed list; the user is subscribed at once, not at exit().
			case 15:
				int position = msg.arg1;
				Subscription sub = noOrderData.get(position);
				subscribe(sub);
				mTagModelList.add(sub);
				updateAdapter();
				noOrderData.remove(position);
				noOrderAdapter.notifyDataSetChanged();
				InterestConfig.isEdited = true;
				break;

			default:
				break;
			}
		};
	};

	/**
	 * The no-swap fields are declared further down but are initialised before the constructor
	 * runs, so their values are already set here.
	 */
	private void findViewId() {
		ll_top = (LinearLayout) mView.findViewById(R.id.ll_top);
		dgv_interest = (BookGridView) mView.findViewById(R.id.dgv_interest);
		if(manageDataType==MANAGE_TYPE_INTEREST){
			dgv_interest.setNoSwapNum(interestNoSwap);
			dgv_interest.setmItemNoMove(interestNoSwap);
			noSwapCount = interestNoSwap;
		}else if(manageDataType==MANAGE_TYPE_MAG){
			dgv_interest.setNoSwapNum(magNoSwap);
			dgv_interest.setmItemNoMove(magNoSwap);
			noSwapCount = magNoSwap;
		}else if(manageDataType==MANAGE_TYPE_SELFMEDIA){
			dgv_interest.setNoSwapNum(selfNoSwap);
			dgv_interest.setmItemNoMove(selfNoSwap);
			noSwapCount = selfNoSwap;
		}
		dgv_interest.setFromTab(manageDataType);

		rl_title = (RelativeLayout) mView.findViewById(R.id.rl_title);
		tvName = (TextView) mView.findViewById(R.id.tv_take);
		no_order_layout=(LinearLayout)mView.findViewById(R.id.all_interest_order_layout);
		no_order_gridview=(GridView) mView.findViewById(R.id.no_order_interest_gridView);
		if(manageDataType==MANAGE_TYPE_INTEREST){
			tvName.setText(R.string.homepate_interest);
			no_order_layout.setVisibility(View.VISIBLE);
		}else if(manageDataType==MANAGE_TYPE_MAG){
			tvName.setText(R.string.homepage_magazine_take);
		}else if(manageDataType==MANAGE_TYPE_SELFMEDIA){
			tvName.setText(R.string.homepate_wemedia);
		}
		iv_interest_switch = (ImageView) mView.findViewById(R.id.iv_interest_switch);
		iv_interest_switch.setOnClickListener(this);

		ll_interest_view=(LinearLayout) mView.findViewById(R.id.ll_interest_view);
		ll_interest_view.setOnClickListener(this);
		mRlSearch = (RelativeLayout) mView.findViewById(R.id.mag_search_tv);
		mIvSearch = (ImageView) mView.findViewById(R.id.mag_search_icon_iv);
		mTvSearch = (TextView) mView.findViewById(R.id.mag_search_text);
		tvEditChannel = (TextView) mView.findViewById(R.id.mag_book_eidt_iv);
		tvDragPrompt = (TextView) mView.findViewById(R.id.mag_book_sort_prompt_tv);

		tvEditChannel.setOnClickListener(this);
		mRlSearch.setOnClickListener(this);
		mView.setOnClickListener(this);

		//此处设置晚间模式
		if(viva.reader.app.VivaApplication.config.isNightMode()){
			ll_top.setBackgroundColor(Color.parseColor("#323232"));
			dgv_interest.setBackgroundColor(Color.parseColor("#2a2a2a"));
			mRlSearch.setBackgroundResource(R.drawable.book_search_frame_night);
			mIvSearch.setImageResource(R.drawable.book_search_night);
			mTvSearch.setTextColor(Color.parseColor("#4d4d4d"));
		}
	}

	/**
	 * Replaces mDeleteList with a new empty list on each call. With isAnim false, as in
	 * onActivityResult, the slide-in is skipped.
	 */
	private void initData(boolean isAnim) {
		if(updateList.size()>0){
			updateList.clear();
		}
		uid = VivaApplication.getUser(mContext).getUid();

		mDeleteList = new ArrayList<Subscription>();


		fromTop = -100;
		stopPosition = ll_top.getHeight();


		dgv_interest.setClickable(true);
		dgv_interest.setFocusable(true);

		if(isAnim)
			mHandler.sendEmptyMessage(10);

	}

	/**
	 * Builds a new adapter over the current mTagModelList each call, so after onActivityResult the
	 * grid shows the list as it stands.
	 */
	private void initView() {
		userAdapter = new BookAdapter(mContext, mTagModelList,manageDataType,noSwapCount);
		dgv_interest.setAdapter(userAdapter);	
		setOnClick();

	}

	/**
	 * Called again through message 13 and when a tapped tile has empty text, to register the
	 * listeners once more.
	 */
	private void setOnClick() {

		dgv_interest.setFocusListener(this);
		dgv_interest.setOnItemClickListener(this);
		iv_interest_switch.setOnClickListener(this);
		rl_title.setOnClickListener(this);

	}

	@SuppressLint("ResourceAsColor")
	private void updateOrderInfo() {
	}

	/**
	 * Keeps only subscriptions with a non-empty name that is not the "more" label. Example: names
	 * [A, "", more, B] give [A, B]. The result is the shared updateList, so the next call
	 * overwrites it.
	 */
	private ArrayList<Subscription> clearNullData(ArrayList<Subscription> mTagModelList) {
		updateList.clear();
		for (Subscription subscription : mTagModelList) {
			String name = subscription.getName();
			if(!TextUtils.isEmpty(name)&&!name.equals(mContext.getResources().getString(R.string.interest_more))){
				updateList.add(subscription);
			}
		}
		return updateList;
	}
	public int interestNoSwap=0;
	public int magNoSwap=1;
	public int selfNoSwap=1;
	/**
	 * Every action is blocked while InterestConfig.isMove is set, which means a drag is in
	 * progress. Leaving edit mode calls exit(), which saves the order at once.
	 */
	@Override
	public void onClick(View v) {  
		isPopback=false;
		switch (v.getId()) {
		case R.id.mag_book_eidt_iv: 
			if(!InterestConfig.isMove&&userAdapter!=null){
				if(userAdapter.getEditable()){
					userAdapter.setEditable(false);
					dgv_interest.isEdite =false;

					tvEditChannel.setBackgroundResource(R.drawable.book_mag_day);
					tvDragPrompt.setVisibility(View.GONE);
					
					if(manageDataType==MANAGE_TYPE_INTEREST && no_order_layout!=null){
						no_order_layout.setVisibility(View.VISIBLE);
					}
					exit();
				}else{
					userAdapter.setEditable(true);
					dgv_interest.isEdite = true;

					tvEditChannel.setBackgroundResource(R.drawable.book_finish);
					tvDragPrompt.setVisibility(View.VISIBLE);
					if(manageDataType==MANAGE_TYPE_INTEREST && no_order_layout!=null){
						no_order_layout.setVisibility(View.GONE);
					}


				}
				userAdapter.notifyDataSetChanged();
			}

			break;
		// Sets isPopback before popping, so the BACK message that follows runs exit() and
		// backByItem without popping a second time.
		case R.id.iv_interest_switch:
			if(!InterestConfig.isMove){
				isPopback=true;
				FragmentManager fm = getActivity().getSupportFragmentManager();
				fm.popBackStack();
				mHandler.sendEmptyMessage(BACK);
				TabHome.show();
			}
			break;
		// isPopback was reset above, so the BACK message pops this fragment before the search page
		// opens.
		case R.id.mag_search_tv:
			if(!InterestConfig.isMove){
				mHandler.sendEmptyMessage(BACK);
				rl_title.setVisibility(View.GONE);
				SearchActivity.invoke(getActivity(),null,null,null);
			}
			break;
		}   
	}

	/**
	 * A tap right after a long-click only clears the long-click flag; in edit mode taps do
	 * nothing. Otherwise the tile's text decides between the discover page, a normal item click,
	 * or rebinding listeners when the text is empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		isPopback=false;
		if(userAdapter.getLongClick()){
			userAdapter.setLongClick(false);
		}else if(!userAdapter.getEditable()){
			if(mOnGridItemClickListener!=null){
				TextView dragTextView= (TextView) view.findViewById(R.id.tv_interest_item);
				final String text =dragTextView.getText().toString();
				// When the tapped name is a key in mapName whose value is that same name, a worker
				// thread fetches the server list and sets a bookmark for each entry with that
				// name. The entry is then removed, so this happens once per name.
				if(text!=null&&text.equals(VivaApplication.mapName.get(text))){

					new Thread(new Runnable() {

						@Override
						public void run() {
							ArrayList<SubNew> subList = requestMeSubNumAndSave(mContext, DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId());
							for (int i = 0; i < subList.size(); i++) {
								SubNew subNew = subList.get(i);
								if(subNew.getName().equals(text)){
									SharedPreferencesUtil.setBookmark(mContext, DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId(), subNew.getMagId()+"", 1);
								}
							}

						}
					}).start();		
					VivaApplication.mapName.remove(text);

				}
				if(!TextUtils.isEmpty(text)){
					if(dgv_interest.isMore(dragTextView)){  
						exit();
						TabHome.moreActivity("DiscoverViewPagerActivity",2);
						pingBack(PINGPACK_DISCOVERVIEW);
					}else{
						exit();
						// Reads the item from the adapter by position, not from the tile text,
						// before passing it to the host activity.
						Subscription tagModel = (Subscription) (parent.getItemAtPosition(position));
						mOnGridItemClickListener.onGridItemMagazineClick(tagModel, position);
					}
				}else{
					setOnClick();
				}					
			}
			rl_title.setVisibility(View.GONE);
		}
	}

	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);   
		if(102==resultCode){
			initData(false);
			updateOrderInfo();
			initView();
			setOnClick();
		}
	} 

	@Override
	public void OnGotFocusListener(int type) {
		switch (type) {
		case 0:
			mHandler.sendEmptyMessage(PINGPACK_DEL);
			break;
		case 1:
			mHandler.sendEmptyMessage(PINGPACK_IDETED);
			break;
		case 2:
			mHandler.sendEmptyMessage(PINGPACK_NOT_EDITED);
			break;
		default:
			break;
		}
	}

	private void dontDelView() {
		masteRelese();
	}

	/**
	 * Unsubscribes pending deletions first, then saves the cleaned list under the key for the
	 * current kind if anything was edited. A failure in the final commit is only printed, so
	 * exit() always returns normally.
	 */
	public void exit() {
		Log.d(TAG, "mDeleteList 里有" +mDeleteList.size()+" ,个");
		if(mDeleteList != null&&mDeleteList.size() > 0){
			boolean result = VivaApplication.getUser(getActivity()).unSubscribeList(mDeleteList,VivaApplication.getAppContext());
			if(result){
				mDeleteList.clear();
				pingBack(PINGPACK_DEL);
			}
			if(manageDataType==MANAGE_TYPE_INTEREST && getActivity()!=null){
				((InterestPageFragmentActivity)getActivity()).firstLoadMap.put(-4, true);
			}   
		}

		// clearNullData rebuilds updateList from the current list on each call; it also drops
		// blank names and the "more" tile before saving.
		ArrayList<Subscription> list = clearNullData(mTagModelList);

		if(InterestConfig.isEdited){
			if(manageDataType==MANAGE_TYPE_INTEREST){
				// The three kinds are saved under separate keys per uid, so saving one kind leaves
				// the others as they were.
				SharedPreferencesUtil.saveInterestListKey(mContext, uid, list);
			}else if(manageDataType==MANAGE_TYPE_MAG){
				SharedPreferencesUtil.saveMagListKey(mContext, uid, list);
			}else if(manageDataType==MANAGE_TYPE_SELFMEDIA){
				SharedPreferencesUtil.saveSelfMediaListKey(mContext, uid, list);
			}
			pingBack(PINGPACK_IDETED);
		}else{
			pingBack(PINGPACK_NOT_EDITED);
		}
		try {
			Login.commitUserSubWithTask();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Only the five PINGPACK codes send anything; any other id is ignored.
	 */
	private void pingBack(int id) {
		switch (id) {
		case PINGPACK_DEL:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(0);
			break;					
		case PINGPACK_IDETED:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(1); 
			break;
		case PINGPACK_NOT_EDITED:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(2);
			break;
		case PINGPACK_CLOSE:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(3);
			break;
		case PINGPACK_DISCOVERVIEW:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(5);
			break;
		default:
			break;
		}
	}

	private void masteRelese() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pingBack(PINGPACK_CLOSE); 
		InterestConfig.isMove = false;

		TabHome.show();
	}

	/**
	 * Back while editing only leaves edit mode and returns false. Back otherwise posts BACK
	 * through the shared handler and returns true, and any other key also returns true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean temp = false;
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			if(userAdapter!=null&&userAdapter.getEditable()){ 
				userAdapter.setEditable(false);
				dgv_interest.isEdite =false;

				tvEditChannel.setBackgroundResource(R.drawable.book_mag_day);
				tvDragPrompt.setVisibility(View.GONE);
				
				if(manageDataType==MANAGE_TYPE_INTEREST && no_order_layout!=null){
					no_order_layout.setVisibility(View.VISIBLE);
				}


				userAdapter.notifyDataSetChanged();
			}else{
				InterestConfig.mHandler.sendEmptyMessage(BACK);
				temp = true;
			}
		}else{
			temp = true;
		}
		return temp;
	}

	/**
	 * Finds the last item whose name equals the application's current tagModel. Without a match it
	 * uses the first item at position 0, and an empty list passes null with position 0.
	 */
	private void backByItem() {
		List<Subscription> channnelLst = userAdapter.getChannnelLst();
		Subscription subscription = null;
		int position = 0;
		for (int j = 0; j < channnelLst.size(); j++) {
			String name = channnelLst.get(j).getName();
			if(name!=null&&name.equals(VivaApplication.getInstance().tagModel)){
				subscription  = channnelLst.get(j);	
				position = j;
			}
		}
		if(subscription==null&&channnelLst.size()>0){
			subscription = channnelLst.get(0);

		}
		mOnGridItemClickListener.onGridItemMagazineClick(subscription, position);
	}

	public interface OnGridItemMagazineClickListener{
		void onGridItemMagazineClick(Subscription tagModel,int position);
		void onOrderCloseMagazineClick();
	}

	@Override
	public void OnHeightChange(int height) {
		if(height>30){
			ll_interest_view.setBackgroundResource(android.R.color.transparent);
		}
	}


	/**
	 * 获取当前屏幕的亮度
	 */
	public static int getScreenBrightness(Activity act) {
		int value = 0;
		ContentResolver resolver = act.getContentResolver();
		try {
			value = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		return value;
	}


	/**
	 * Makes a blocking HTTP call, so it must run off the main thread, as onItemClick arranges. A
	 * null result, model or data object gives an empty list.
	 */
	private ArrayList<SubNew> requestMeSubNumAndSave(final Context context,int userId){
		Result<Sub_Model> result = new HttpHelper().getSubModel();
		ArrayList<SubNew> subNewList = new ArrayList<SubNew>();
		if(result!= null){
			Sub_Model subModel = result.getData();
			if(subModel!=null){
				SubDataNew subDataNew = subModel.getSubDataNew();
				if(subDataNew !=null){
					ArrayList<SubNew>listNew = subDataNew.getNewList();
					subNewList.addAll(listNew);


				}
			}

		}
		return subNewList;
	}
	/**
	 * Does the same unsubscribe step as the start of exit(), without the pingback, and is called
	 * right after each deletion.
	 */
	public void saveSubscrition(){
		if(mDeleteList != null&&mDeleteList.size() > 0){
			boolean result = VivaApplication.getUser(getActivity()).unSubscribeList(mDeleteList,VivaApplication.getAppContext());
			if(result){
				mDeleteList.clear();
			}
		}
	}


	/**
	 * 删除兴趣订阅的埋点
	 * @param subscription 被删除的订阅
	 */
	private void deleteIntesterPingBack(Subscription subscription){
		PingBackBean pbb=new PingBackBean("00021008", "", "", "");
		PingBackExtra pbe=new PingBackExtra();
		pbe.setMap("e44", subscription.getName());//名称
		pbe.setMap("e61", "0");//类型
		// Same event and fields as the pingback in subscribe, except that e51 is 0 here.
		pbe.setMap("e51", "0");//类型
		pbe.setMap("e48", subscription.getId()+"");//iD
		pbb.setJsonBeanExtra(pbe);
		PingBackUtil.JsonToString(pbb, getActivity());
	}
	/**
	 * 删除自媒体订阅的埋点
	 * @param subscription 被删除的订阅
	 */
	private void deleteSelfMediaPingBack(Subscription subscription){
		// Self-media deletions use their own event id and send e83 instead of e61.
		PingBackBean pbb=new PingBackBean("00021017", "", "", "");
		PingBackExtra pbe=new PingBackExtra();
		pbe.setMap("e44", subscription.getName());//名称
		pbe.setMap("e83", "4");//来源
		pbe.setMap("e51", "0");
		pbe.setMap("e48", subscription.getId()+"");//iD
		pbb.setJsonBeanExtra(pbe);
		PingBackUtil.JsonToString(pbb, getActivity());
	}
}
