/*
 * A shop screen where the user tries on, buys and wears items in two slots, upper and middle,
 * drawn over the avatar. init reads the signed-in user's row from the local content provider
 * through getPersonInfo, which fills the worn items, gold and experience, then requests the goods
 * list; parsePropertyFromData splits it into owned and not-owned lists for the adapter. Taps reach
 * setMiter, which keeps at most one try-on item per slot in mTryingMiter and recomputes the price
 * of the unbought ones. Buying calls buyprops-style requests through buyProperty, and leaving
 * through showBackDialog stores bought choices locally and sends them with wearProperty. Network
 * callbacks post their UI work to the main looper through a Handler.
 */
package viva.reader.fragment.me;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.PropertyItemBean;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.JsonDataParser;
import viva.reader.util.Log;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;

/**
 * Fragment behind the item shop; it implements OnClickListener for the cancel, buy and back
 * controls, which are registered in init.
 */
public class PropertyShopFragment extends BaseFragment implements View.OnClickListener{
	
	private final static String TAG = "PropertyShopFragment";
	/**
	 * Static, so the expanded state of the two list groups carries over to later instances of this
	 * fragment. The group click listener flips it, and init reads it to expand the groups again.
	 */
	private static boolean isGroupOneOpen = true;
	private static boolean isGroupTwoOpen = true;
	private View mLayout;		//该界面的根布局 
	private ExpandableListView elListView;	//列表
	private TextView tvTotalGold;	//购买按钮中的总共需要的金币数
	private TextView tvCancelProperty;	//撤销试穿按钮
	private TextView tvUpperMiterName; //正在试穿上层装饰名
	private TextView tvMiddleMilterName;  //正在试穿中层名
	private RelativeLayout rlMiterBuy; //购买按钮
	private ImageView ivMiddleMilter;	//中层头像
	private ImageView ivUpperMilter;	//上层头像
	private TextView tvPersonGold;	//用户的金币数
	private ImageView ivHeadImage;	//用户头像
	private CircleProgressBar mCircleExp;	//用户经验

	/**
	 * Keys into mTryingMiter, one per slot; setMiter files items of type 1 under the upper key and
	 * any other type under the middle key.
	 */
	private final String MITER_UPPER = "miter_upper";	//miter_upper
	private final String MITER_MIDDLE = "miter_middle"; //miter_middle
	/**
	 * When the buy response carries this code, or -4602 or -4603, the callback returns without
	 * showing any message or changing state.
	 */
	private final String BUY_ERROR_CODE = "-4601"; //购买商品 积分不够
	private PropertyShopAdapter mAdapter;	//属性列表数据适配器
	/**
	 * The current try-on per slot. It drives the buy total, whether the cancel button shows, and
	 * what showBackDialog saves and wears.
	 */
	private HashMap<String, PropertyItemBean> mTryingMiter = new HashMap<String, PropertyItemBean>(); //正在试穿的miter
	/**
	 * Starts from the local currency column and is replaced by the balance the server returns
	 * after a successful purchase. The buy click compares the try-on total against it.
	 */
	private int mPersonGold = 0;	//用户金币数
	private int mPersonExp = 0;	//用户积分数

	private final String mBackBGColor = "#444444";	//返回dialog的最外层背景
	private final String mBackTitleColor = "#999999";	//返回dialog的标题颜色
	private final String mBackContentColor = "#f3f3f3";	//返回dialog的文字的颜色
	private final String mBtnBgColor = "#4e4e4e";	//返回dialog的按钮的背景颜色
	/**
	 * Built from the local user row in getPersonInfo. Their mPropertyId values decide which owned
	 * goods start selected and whether showBackDialog sees a change.
	 */
	private PropertyItemBean wearedUpperItem = null;	//正在穿戴的上层部分
	private PropertyItemBean wearedMiddleItem = null;	//正在穿戴的中层部分
	/**
	 * Set in the buy click to the tried items that are not yet bought. On success the callback
	 * moves them from mBuyItems to mBoughtItems.
	 */
	private PropertyItemBean buyingUpperItem = null;	//正在购买的上层部分
	private PropertyItemBean buyingMiddleItem = null;	//正在购买的中层部分
	
	/**
	 * Set when the buy button sends a logged-out user to the login screen; onResume consumes it
	 * once.
	 */
	private boolean isChangeLogin = false;	//用户登陆状态是否已经改变
	/**
	 * The user_type column from the local row. A value above 1 picks the progress-ring mode and
	 * lets the post-sync refresh reload the goods.
	 */
	private int mUserType = 0;	//用户的身份状态
	
	private MeHandleFragmentActivity meActivity = null;
	/**
	 * True from just before the buy request is sent until its callback starts. While it is set,
	 * both a second buy and cancelling the try-on are refused, so the buyingXItem objects stay in
	 * place.
	 */
	private boolean isMitersInBuying = false;	//用户是否正在购买商品

	//试穿dialog相关
	private Dialog mBackPrompt;	//购买返回提示
	/**
	 * Ids of bought items that are being tried on, computed by showBackDialog and read later by
	 * the dialog's continue listener; 0 means the slot sends no id.
	 */
	private int upperId;
	private int middleId;

	/**
	 * Owned and not-owned goods, rebuilt by parsePropertyFromData and handed together to the
	 * adapter's setData.
	 */
	private List<PropertyItemBean> mBoughtItems = new ArrayList<PropertyItemBean>();
	private List<PropertyItemBean> mBuyItems = new ArrayList<PropertyItemBean>();
    
    
    public PropertyShopFragment() {
    	
    }
    
    
    public static PropertyShopFragment newInstance() {
        return new PropertyShopFragment();
    }
    
    /**
     * The cast requires the host activity to be MeHandleFragmentActivity, because tip messages go
     * through it. The header is hidden and the dialog and buying flag reset, since a reused
     * instance may still hold values from before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	 super.onCreateView(inflater, container, savedInstanceState);
    	 getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);;	//隐藏标题
    	 mBackPrompt = null;
    	 meActivity = (MeHandleFragmentActivity) getActivity();
    	 isMitersInBuying = false;
    	 return init();
    }
    
    @Override
    public void onResume() {
    	// The back button was disabled when it was tapped; coming back to the screen makes it
    	// usable again.
    	mLayout.findViewById(R.id.me_property_back).setEnabled(true);
    	// Runs only after the buy button sent the user to log in. If that worked, all try-on and
    	// list state is dropped, so nothing priced for the old account stays on screen, and
    	// syncUserInfo reloads the user and the goods.
    	if(isChangeLogin) {
    		isChangeLogin = false;
    		if(isLogin()) {	//此时已经有登陆，则需要重新同步本地数据库并刷新界面
    			mTryingMiter.clear();
    			rlMiterBuy.setVisibility(View.INVISIBLE);
    			tvCancelProperty.setVisibility(View.INVISIBLE);
    			tvUpperMiterName.setVisibility(View.INVISIBLE);
    			tvMiddleMilterName.setVisibility(View.INVISIBLE);
    			tvTotalGold.setText("");
    			ivUpperMilter.setVisibility(View.INVISIBLE);
    			ivMiddleMilter.setVisibility(View.INVISIBLE);
    			mBoughtItems.clear();
    			mBuyItems.clear();
    			mAdapter.notifyDataSetChanged();
    			syncUserInfo();
    		}
    	}
    	super.onResume();
    }
    
    /**
     * The adapter is created before getPersonInfo runs, because getPersonInfo may call setMiter,
     * which notifies the adapter. getPersonInfo also runs before getPropertyItems, so the worn
     * items exist by the time the goods response is parsed and marked selected.
     */
    private View init() {
    	mLayout = LayoutInflater.from(getActivity()).inflate(
    			R.layout.fragment_property_shop, null);
    	rlMiterBuy = (RelativeLayout) mLayout.findViewById(R.id.me_property_buy);
    	tvTotalGold = (TextView) mLayout.findViewById(R.id.me_property_total_gold);
    	tvCancelProperty = (TextView) mLayout.findViewById(R.id.me_property_cancel);
    	tvUpperMiterName = (TextView) mLayout.findViewById(R.id.me_property_upper_miter_name);
    	tvMiddleMilterName = (TextView) mLayout.findViewById(R.id.me_property_middle_miter_name);
    	ivUpperMilter = (ImageView) mLayout.findViewById(R.id.me_layout_new_header_upper_miter); //上层头像
    	ivMiddleMilter = (ImageView) mLayout.findViewById(R.id.me_layout_new_header_middle_milter);	//中层头像
    	tvPersonGold = (TextView) mLayout.findViewById(R.id.me_layout_person_gold_number);	//用户的金币数
    	ivHeadImage = (ImageView) mLayout.findViewById(R.id.me_layout_new_header_image);	//用户默认头像
    	mCircleExp = (CircleProgressBar) mLayout.findViewById(R.id.me_layout_new_header_experience);
    	CircleProgressBar circle_blank = (CircleProgressBar) mLayout.findViewById(R.id.me_layout_black_circle);	//经验条的背景圈
    	// Draws the grey background ring behind the experience ring in one colour.
    	circle_blank.setSignleColor(true, 0x333333);   
    	elListView = (ExpandableListView) mLayout.findViewById(R.id.me_property_lv);
    	// Returning false leaves the default expand and collapse in place; the listener only
    	// records the new state in the static flags.
    	elListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
    	    
    	    @Override
    	    public boolean onGroupClick(ExpandableListView parent, View v,
    	        int groupPosition, long id) {
    	    	if(groupPosition == 0) {
    	    		if(isGroupOneOpen) {
    	    			isGroupOneOpen = false;
    	    		} else {
    	    			isGroupOneOpen = true;
    	    		}
    	    	}
    	    	if(groupPosition == 1) {
    	    		if(isGroupTwoOpen) {
    	    			isGroupTwoOpen = false;
    	    		} else {
    	    			isGroupTwoOpen = true;
    	    		}
    	    	}
    	        return false;
    	    }
    	});
    	mAdapter = new PropertyShopAdapter(getActivity(), this);
    	elListView.setAdapter(mAdapter);
    	// Restores the expanded state recorded by an earlier instance, since both groups start
    	// collapsed.
    	if(isGroupOneOpen) {
    		elListView.expandGroup(0);
    	}
    	if(isGroupTwoOpen) {
    		elListView.expandGroup(1);
    	}
    	// The buy, cancel and slot-name views stay hidden until setMiter puts something in a slot.
    	rlMiterBuy.setVisibility(View.INVISIBLE);
    	tvCancelProperty.setVisibility(View.INVISIBLE);
    	tvUpperMiterName.setVisibility(View.INVISIBLE);
    	tvMiddleMilterName.setVisibility(View.INVISIBLE);
    	tvCancelProperty.setOnClickListener(this);
    	mLayout.findViewById(R.id.me_property_back).setEnabled(true);
    	mLayout.findViewById(R.id.me_property_back).setClickable(true);
    	mLayout.findViewById(R.id.me_property_back).setFocusable(true);
    	mLayout.findViewById(R.id.me_property_buy).setOnClickListener(this);
    	mLayout.findViewById(R.id.me_property_back).setOnClickListener(this);
    	getPersonInfo();	//从本地数据库获取用户数据并更新界面
    	//get the property items
    	getPropertyItems();
    	// Loads the head image again from the DAO user record, after getPersonInfo has already
    	// loaded it from the content provider.
    	UserInfoModel user_info = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		String user_image = user_info.getUser_image();
    	VivaGeneralUtil.downloadImageStet(getActivity(), ivHeadImage, user_image, 0, true,0,null);
    	// Night mode picks a dark list background and day mode a light one.
    	if(VivaApplication.config.isNightMode()){
    		elListView.setBackgroundColor(Color.parseColor("#383838"));
    	}else {
    		elListView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
    	return mLayout;
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_property_cancel:	//取消按钮
			// Cancelling in the middle of a purchase would clear the try-on that the pending buy
			// callback is about to mark as bought.
			if(isMitersInBuying) {	//有购买商品，则不允许取消item
				meActivity.showTipMessage(R.string.error_me_shop_in_buying);
			} else {
				cancelItem();
			}
			break;
		case R.id.me_property_buy:	//购买按钮
			// Checks run in order: network first, then login, then a pending purchase, then the
			// balance. The login branch logs a pingback and sets isChangeLogin, so onResume
			// refreshes after the login screen returns.
			if (!NetworkUtil.isNetConnected(getActivity())) {
				Toast.makeText(getActivity(),R.string.me_no_network,
						Toast.LENGTH_SHORT).show();
			} else if (!isLogin()) {
				PingBackBean userInfoBack = new PingBackBean("011090003", "", "01109",
						"01101");
				PingBackUtil.JsonToString(userInfoBack, getActivity());
				if (NetworkUtil.isNetConnected(getActivity())) {
					isChangeLogin = true;
					UserLoginActivityNew.invoke(getActivity());
				} else {
					Toast.makeText(getActivity(),R.string.network_not_available,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if(isMitersInBuying) {	//购买商品中，不允许重复购买
					meActivity.showTipMessage(R.string.error_me_shop_in_buying);
				} else {
					// Only tried items that are not bought are charged; an owned item in a slot
					// leaves its id at 0. For example, an unbought upper item priced "30" plus an
					// owned middle item gives goldNum 30 and buyProperty(upperId, 0).
					buyingUpperItem = null;
					buyingMiddleItem = null;
					int upperid = 0;
					int middleId = 0;
					int goldNum = 0;	//需要花费的金币数
					PropertyItemBean upperItem = mTryingMiter.get(MITER_UPPER);
					if(upperItem != null && !upperItem.isBought) {
						upperid = Integer.parseInt(upperItem.mPropertyId);
						goldNum = goldNum + Integer.parseInt(upperItem.mValue);
						buyingUpperItem = upperItem;
					} 
					
					PropertyItemBean middleItem = mTryingMiter.get(MITER_MIDDLE);
					if(middleItem != null && !middleItem.isBought) {
						middleId = Integer.parseInt(middleItem.mPropertyId);
						goldNum = goldNum + Integer.parseInt(middleItem.mValue);
						buyingMiddleItem = middleItem;
					}
					
					
					// The check is strictly greater-than, so a balance of exactly 30 for a total
					// of 30 still buys.
					if(goldNum > mPersonGold) {	//金币不足
						Toast.makeText(getActivity(),R.string.error_me_property_buy_balance, Toast.LENGTH_SHORT).show();
					} else {
						buyProperty(upperid, middleId); //购买商品请求，购买成功会更新本地用户数据库并刷新该界面
					}
				}
			}
			break; 
		case R.id.me_property_back:	//返回按钮
			// Disabled to stop repeated taps while the back logic or its dialog is running. The
			// dialog's cancel button or onResume turns it back on.
			mLayout.findViewById(R.id.me_property_back).setEnabled(false);
			showBackDialog();
			break;
		}
	}
    /**
	 * 判断当前是否在登陆状态
	 * 
	 * @return true:已经登陆 false:未登陆.
	 */
	private boolean isLogin() {
		// Only user types 2 to 5 count as logged in; a missing local row or any other type returns
		// false.
		boolean ret = false;
		UserInfoModel model = DAOFactory.getUserDAO().getUser(
				Login.getLoginId(VivaApplication.getAppContext()));
		if (model != null) {
			int userType = model.getUser_type();
			if (userType == 2 || userType == 3 || userType == 4 || userType == 5) {
				ret = true;
			}
		}
		return ret;
	}
    
	/**
	 * Fills each list with ten placeholder beans named "miter0" to "miter9", whose value string
	 * equals the index. They are type 0 in the owned list and type 1 in the buy list, and none has
	 * an id.
	 */
	private void getProperItems() {
    	int count = 10;
    	for(int i = 0; i < count; i++) {
    		PropertyItemBean item = new PropertyItemBean();
    		item.mName = "miter" + i;
    		item.mValue = new StringBuilder(String.valueOf(i)).toString();
    		item.mType = 0;
    		mBoughtItems.add(item);
    	}
    	
    	for(int i = 0; i < count; i++) {
    		PropertyItemBean item = new PropertyItemBean();
    		item.mName = "miter" + i;
    		item.mValue = new StringBuilder(String.valueOf(i)).toString();
    		item.mType = 1;
    		mBuyItems.add(item);
    	}
    }
    
    /**
     * 请求miter数据
     */
    private void getPropertyItems() {
		//show wait dialog
		showWaitDialog(R.string.me_property_shop_waiting_notice);
    	// The wait dialog shown just above is dismissed first thing in the callback, whatever the
    	// response code.
    	String url = "http://203.0.113.10/x1-interface-v5/json/goodslist.json?" + HttpReq.buildPublicParams(getActivity(), null, false);
    	final VivaHttpRequest request = new VivaHttpRequest(url,VivaHttpRequest.GET);
    	request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				VivaApplication.config.dismissDialogP();
				// The body is parsed on the callback's thread. Only the selection pass and adapter
				// update are posted to the main looper, because they touch views.
				if(response.getResponseCode() == 200) {
					String content = new String(response.getBytes());
					VivaLog.d(TAG, "" + content);
					parsePropertyFromData(content);
					Handler handler = new Handler(Looper.getMainLooper());
	            	handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A selected owned item matches a worn item. Its id is removed from
							// whichever slot holds it first, so setMiter sees no old bean and does
							// not treat the call as un-trying. The slot then holds the bean from
							// the fresh list instead of the one built from the database.
							for(PropertyItemBean item : mBoughtItems) { //如果购买的商品已经被用户选中，则直接添加进去
								if(item.isSelected) {
									PropertyItemBean oldBean = mTryingMiter.get(MITER_UPPER);
									if(oldBean != null && oldBean.mPropertyId.equals(item.mPropertyId)) {
										mTryingMiter.remove(MITER_UPPER);
									} else {
										oldBean = mTryingMiter.get(MITER_MIDDLE);
										if(oldBean != null && oldBean.mPropertyId.equals(item.mPropertyId)) {
											mTryingMiter.remove(MITER_MIDDLE);
										} 
									}
									setMiter(item);
								}
							}
							//refresh the adapter
							mAdapter.setData(mBoughtItems, mBuyItems);
						}
					});
				} else {//请求失败
					meActivity.showTipMessage(R.string.error_net);
				}
			}
		});
    	VivaGeneralUtil.sendHttpRequest(getActivity(), request);
    }
    
    /**
     * 购买miter,成功后同时穿上试穿的miter,并且更新本地数据库并刷新界面
     * 
     * @param id1
     * @param id2
     */
    private void buyProperty(int id1, int id2) {
    	StringBuilder builder = new StringBuilder();
    	builder.append("http://203.0.113.10/x1-interface-v5/json/buygoods.json?");
    	builder.append(HttpReq.buildPublicParams(getActivity(), null, false));
    	// Builds the id list. With ids 12 and 34 it gives goodids=12,34&issave=1&saveids=12,34;
    	// with 12 and 0 it gives goodids=12&issave=1&saveids=12. With both at 0 it returns before
    	// sending anything or setting the buying flag.
    	if(id1 > 0 && id2 > 0) {
    		builder.append("&" + "goodids" + "=" + id1 + "," + id2);
    		builder.append("&" + "issave" + "=" + "1");
    		builder.append("&" + "saveids" + "=" + id1 + "," + id2);
    	} else if(id1 > 0) {
    		builder.append("&" + "goodids" + "=" + id1);
    		builder.append("&" + "issave" + "=" + "1");
    		builder.append("&" + "saveids" + "=" + id1);
    	} else if(id2 > 0) {
    		builder.append("&" + "goodids" + "=" + id2);
    		builder.append("&" + "issave" + "=" + "1");
    		builder.append("&" + "saveids" + "=" + id2);
    	} else {
    		return;
    	}
    	//add type & token parames to url
    	String loginToken = null;	//用户token
		String loginType = null;	//用户类型
    	// The type and token come from the local user row. A query failure is only printed, and
    	// the request then goes out without those parameters.
    	Cursor cursor = null;	
		try {
			String loginId = String.valueOf(Login.getLoginId(VivaApplication
					.getAppContext()));
			cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI,
					null, "user_id =?",
					new String[] { loginId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				loginType = cursor.getString(cursor.getColumnIndex("user_type"));
				loginToken = cursor.getString(cursor.getColumnIndex("login_token"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Set only after the zero-id early return, so a call with nothing to buy never leaves the
		// flag stuck on.
		isMitersInBuying = true;
		if(!TextUtils.isEmpty(loginType)) {
			builder.append("&" + "type" + "=" + loginType);
		}
		if(!TextUtils.isEmpty(loginToken)) {
			builder.append("&" + "token" + "=" + loginToken);
		}
		String url = builder.toString();
    	final VivaHttpRequest request = new VivaHttpRequest(url,VivaHttpRequest.GET);
    	request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				// Cleared before any response check, so even a failed or unparsable response
				// allows another purchase.
				isMitersInBuying = false;
				if(response.getResponseCode() == 200 ) {
					String content = new String(response.getBytes());
					VivaLog.d(TAG, "" + content);
					try {
						JSONObject object = new JSONObject(content);
						// getString throws JSONException when code or data is missing; the catch
						// below only prints it, so the user sees no message.
						String code = object.getString("code"); //获取code值
						final String gold = object.getString("data");///获取金币（积分）值
						
						if(BUY_ERROR_CODE.equals(code) || "-4602".equals(code) || "-4603".equals(code)) {	//这些错误码直接不处理
							return;
						} else if("0".equals(code)) {		
							// With code "0", data "-1" means the balance is too low, "-2" means
							// the goods are already owned, and any other value is the remaining
							// balance.
							if("-1".equals(gold)) {	//如果返回data字段为-1说明余额不足
								meActivity.showTipMessage(R.string.error_me_property_buy_balance);
							} else if("-2".equals(gold)) {
								meActivity.showTipMessage(R.string.error_me_property_buy_exist);
							} else {	//购买成功，data为剩余金币数
								mPersonGold = Integer.parseInt(gold);
								
								// The database write runs whether or not the fragment is still
								// attached. The view updates are skipped once getActivity()
								// returns null.
								Handler handler = new Handler(Looper.getMainLooper());
				            	handler.post(new Runnable() {
									
									@Override
									public void run() {
										String loginId = String.valueOf(Login.getLoginId(VivaApplication
												.getAppContext()));
										ContentValues value = new ContentValues();
										value.put("currency", mPersonGold);
										VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, value, "user_id =?", new String[] {loginId});
										
										if(getActivity() != null) { //界面已被回收则不更新ui
											rlMiterBuy.setVisibility(View.INVISIBLE);
											// Each purchased slot item is marked bought, added to
											// the head of the owned list and removed from the buy
											// list; the isBought check keeps it from being moved
											// twice. The items stay in mTryingMiter, so a later
											// setMiter leaves them out of the total.
											if(buyingUpperItem != null && !buyingUpperItem.isBought) {	//在成功购买的商品里面有上层miter
												buyingUpperItem.isBought = true;
												mBoughtItems.add(0, buyingUpperItem);
												mBuyItems.remove(buyingUpperItem);
											}
											
											if(buyingMiddleItem != null && !buyingMiddleItem.isBought) {	//在成功购买的商品里面有中层miter
												buyingMiddleItem.isBought = true;
												mBoughtItems.add(0, buyingMiddleItem);
												mBuyItems.remove(buyingMiddleItem);
											}
											tvPersonGold.setText(new StringBuilder(String.valueOf(mPersonGold)).toString());	//更新界面上的用户金币数
											tvTotalGold.setText("");
											mAdapter.setData(mBoughtItems, mBuyItems);
											mAdapter.notifyDataSetChanged();
											meActivity.showTipMessage(R.string.me_miter_buy_succes);
										}
									}
								});
							}
						} else { //其他错误，提示购买失败
							meActivity.showTipMessage(R.string.me_miter_buy_error);
						}
					} catch (JSONException e) {
						//json解析错误直接返回,不做其他处理
						e.printStackTrace();
					}
					
					
				} else {//请求失败,不更新ui
					meActivity.showTipMessage(R.string.error_net);
				}
			}
		});
    	VivaGeneralUtil.sendHttpRequest(getActivity(), request);
    }
    
    /**
     * 穿上商品
     * 
     * @param id1
     * @param id2
     */
    private void wearProperty(int id1, int id2) {
	StringBuilder builder = new StringBuilder();
	builder.append("http://203.0.113.10/x1-interface-v5/json/savemodelling.json?");
	builder.append(HttpReq.buildPublicParams(getActivity(), null, false));
	// Ids are joined the same way as in buyProperty, but without issave or saveids. With both ids
	// at 0 it still sends the request with an empty goodids value; showBackDialog relies on this
	// to wear nothing.
	if (id1 > 0 && id2 > 0) {
		builder.append("&" + "goodids" + "=" + id1 + "," + id2);
	} else if (id1 > 0) {
		builder.append("&" + "goodids" + "=" + id1);
	} else if (id2 > 0) {
		builder.append("&" + "goodids" + "=" + id2);
	} else {
		builder.append("&" + "goodids" + "=");
	}

	// add type & token parames
	Cursor cursor = null;
	String loginToken = null;
	String loginType = null;
	try {
		String loginId = String.valueOf(Login.getLoginId(VivaApplication
				.getAppContext()));
		cursor = getActivity().getContentResolver().query(
				VivaDBContract.USER_URI, null,
				"user_id =?",
				new String[] { loginId }, null);
		if (cursor != null && cursor.moveToFirst()) {
			loginType = cursor.getString(cursor
					.getColumnIndex("user_type"));
			loginToken = cursor.getString(cursor
					.getColumnIndex("login_token"));
		}
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (cursor != null) {
			cursor.close();
		}
	}

	// Type and token are added only when the local row supplied them.
	if (!TextUtils.isEmpty(loginType)) {
		builder.append("&" + "type" + "=" + loginType);
	}
	if (!TextUtils.isEmpty(loginToken)) {
		builder.append("&" + "token" + "=" + loginToken);
	}

	String url = builder.toString();
	final VivaHttpRequest request = new VivaHttpRequest(url,
			VivaHttpRequest.GET);
	request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

		@Override
		public void OnHttpCallback(VivaHttpResponse response) {
			if (response.getResponseCode() == 200) {
				String content = new String(response.getBytes());
				VivaLog.d(TAG, "" + content);
				try {
					JSONObject object = new JSONObject(content);
					String code = object.getString("code");	//获取返回码
					String data = object.getString("data");	//获取时候有权操作这装饰的标识
					
					// Codes -3604 and -3605, and data "-2" under code "0", are left without any
					// action.
					if("-3604".equals(code) || "-3605".equals(code)) {	//passort 验证处理
						
					} else if("0".equals(code)) {
						if("-2".equals(data)) {
							
						} else if("-1".equals(data)) {
							meActivity.showTipMessage(R.string.error_me_keep_failure);
						} else if("0".equals(data)) {
							meActivity.showTipMessage(R.string.error_me_nonown_miter);
						} else {	//設置成功
							Intent intent = new Intent("me_refresh_action");
							intent.putExtra("me_refresh_all", 1);
							VivaApplication.getAppContext().sendBroadcast(intent);
							meActivity.showTipMessage(R.string.me_miter_wear_success);
						}
					} else {
						// For any other code, the success tip is shown when the user still counts
						// as logged in; otherwise nothing is shown.
						if(isLogin()) {
							meActivity.showTipMessage(R.string.me_miter_wear_success);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// toast request fail
				meActivity.showTipMessage(R.string.me_miter_wear_failure);
			}
		}
	});
	VivaGeneralUtil.sendHttpRequest(getActivity(), request);
    }
    
    /**
     * 解析服务器返回的商店miter数据
     * @param data
     */
    private void parsePropertyFromData(String data) {
    	// The lists are cleared before parsing. A JSON error partway through leaves only the beans
    	// added before it, and a null body leaves both lists empty.
    	mBoughtItems.clear();
    	mBuyItems.clear();
    	if(data != null) {
    		try {
				JSONObject object = new JSONObject(data);
				JSONObject json_data = object.getJSONObject("data");
				JSONArray hasObject = json_data.getJSONArray("haveGoods");
				for(int i = 0; i < hasObject.length(); i++) {
					PropertyItemBean bean = new PropertyItemBean();
					JSONObject itemObject = (JSONObject) hasObject.get(i);
					bean.mName = itemObject.getString("name");
					// The price is read as a long, cast to int and kept as a string; setMiter and
					// the buy click later parse it back with Integer.parseInt.
					bean.mValue = String.valueOf((int) itemObject.getLong("price"));
					bean.mImageUrl = itemObject.getString("img");
					bean.mType = itemObject.getInt("type");
					bean.mPropertyId = itemObject.getString("id");
					bean.isBought = true;
					// An owned item starts selected when its id matches the worn upper or middle
					// item. Not-owned items are never marked selected here.
					if(wearedUpperItem != null && wearedUpperItem.mPropertyId != null && wearedUpperItem.mPropertyId.equals(bean.mPropertyId)) { //是否为正在穿戴的上层miter
						bean.isSelected = true;
					} else if(wearedMiddleItem != null && wearedMiddleItem.mPropertyId != null && wearedMiddleItem.mPropertyId.equals(bean.mPropertyId)) { //是否为正在穿戴的中层miter
						bean.isSelected = true;
					}
					mBoughtItems.add(bean);
				}
				
				JSONArray noObject = json_data.getJSONArray("notHaveGoods");
				for(int i = 0; i < noObject.length(); i++) {
					PropertyItemBean bean = new PropertyItemBean();
					JSONObject itemObject = (JSONObject) noObject.get(i);
					bean.mName = itemObject.getString("name");
					bean.mValue = String.valueOf((int) itemObject.getLong("price"));
					bean.mImageUrl = itemObject.getString("img");
					bean.mType = itemObject.getInt("type");
					bean.mPropertyId = itemObject.getString("id");
					bean.isBought = false;
					mBuyItems.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * 设置显示的miter
     * @param item
     */
    public void setMiter(final PropertyItemBean item) {
    	boolean isShowBuyBtn = false;	//是否显示购买按钮
    	// The old bean in the slot loses its selection and is removed either way. Tapping the same
    	// id again is an un-try that hides the slot; a different id replaces it. For example,
    	// tapping item "7" once shows it, and tapping it again empties the slot.
    	if(item.mType == 1) {	//上装部分
    		PropertyItemBean oldBean = mTryingMiter.get(MITER_UPPER);
    		if(oldBean != null) {
    			oldBean.isSelected = false;
    		}
    		mTryingMiter.remove(MITER_UPPER);
    		if(oldBean != null && oldBean.mPropertyId.equals(item.mPropertyId)) { //撤回试穿
    			tvUpperMiterName.setVisibility(View.INVISIBLE);
    			ivUpperMilter.setVisibility(View.INVISIBLE);
    			item.isSelected = false;
    		} else {	//試穿
    			mTryingMiter.put(MITER_UPPER, item);
    			tvUpperMiterName.setVisibility(View.VISIBLE);
    			tvUpperMiterName.setText(item.mName);
    			ivUpperMilter.setVisibility(View.VISIBLE);
    	    	VivaGeneralUtil.downloadImageStet(getActivity(), ivUpperMilter, item.mImageUrl, 0, false,0,null);
    		}
    		
    	} else {	//中层部分
    		PropertyItemBean oldBean = mTryingMiter.get(MITER_MIDDLE);
    		if(oldBean != null) {
    			oldBean.isSelected = false;
    		}
    		mTryingMiter.remove(MITER_MIDDLE);
    		if(oldBean != null && oldBean.mPropertyId.equals(item.mPropertyId)) {
    			tvMiddleMilterName.setVisibility(View.INVISIBLE);
    			ivMiddleMilter.setVisibility(View.INVISIBLE);
    			item.isSelected = false;
    		} else {
    			mTryingMiter.put(MITER_MIDDLE, item);
    			tvMiddleMilterName.setVisibility(View.VISIBLE);
    			tvMiddleMilterName.setText(item.mName);
    			ivMiddleMilter.setVisibility(View.VISIBLE);
    	    	VivaGeneralUtil.downloadImageStet(getActivity(), ivMiddleMilter, item.mImageUrl, 0, false,0,null);
    		}
    	}
    	
    	// Sums the prices of unbought items in both slots. An unbought upper at "20" and an
    	// unbought middle at "15" show 35; if the middle is owned, 20 shows. When neither is
    	// unbought, the buy button hides.
    	int goldNum = 0;	//购买需要的积分数
    	PropertyItemBean upItem = mTryingMiter.get(MITER_UPPER);
    	if(upItem != null && !upItem.isBought) {
    		isShowBuyBtn = true;
    		goldNum = goldNum + Integer.parseInt(upItem.mValue);
    	}
    	
    	PropertyItemBean middleItem = mTryingMiter.get(MITER_MIDDLE);
    	if(middleItem != null && !middleItem.isBought) {
    		isShowBuyBtn = true;
    		goldNum = goldNum + Integer.parseInt(middleItem.mValue);
    	}
    	
    	//dispose the buy button
    	if(isShowBuyBtn) {
    		tvTotalGold.setText(new StringBuilder(String.valueOf(goldNum)).toString());
    		rlMiterBuy.setVisibility(View.VISIBLE);
    	} else {
    		rlMiterBuy.setVisibility(View.INVISIBLE);
    	}
    	
    	//dispose the cancel button
    	if(upItem == null && middleItem == null) {
    		tvCancelProperty.setVisibility(View.INVISIBLE);
    	} else {
    		tvCancelProperty.setVisibility(View.VISIBLE);
    	}
    	
    	mAdapter.notifyDataSetChanged();
    }
    /**
     * 撤销试穿
     */
    private void cancelItem() {
    	// Only the try-on is cleared. The worn items in the local row and the owned and not-owned
    	// lists are not touched.
    	PropertyItemBean upItem = mTryingMiter.get(MITER_UPPER);
    	if(upItem != null) {
    		upItem.isSelected = false;
    	}
    	PropertyItemBean middleItem = mTryingMiter.get(MITER_MIDDLE);
    	if(middleItem != null) {
    		middleItem.isSelected = false;
    	}
    	mTryingMiter.clear();	//清空试穿列表
    	tvTotalGold.setText("");
    	tvUpperMiterName.setVisibility(View.INVISIBLE);
    	tvMiddleMilterName.setVisibility(View.INVISIBLE);
    	rlMiterBuy.setVisibility(View.INVISIBLE);
    	tvCancelProperty.setVisibility(View.INVISIBLE);
    	ivMiddleMilter.setVisibility(View.INVISIBLE);
    	ivUpperMilter.setVisibility(View.INVISIBLE);
    	mAdapter.notifyDataSetChanged();
    }
    
    /**
	 * 从本地获取用户信息
	 */
	private void getPersonInfo() {
		// get user info based on id
		Cursor cursor = null;
		// Every value on screen is taken from the local row of the logged-in id. When no row is
		// found nothing changes, and any exception is printed and swallowed; the cursor is closed
		// in every case.
		try {
			String loginId = String.valueOf(Login.getLoginId(VivaApplication
					.getAppContext()));
			cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI,
					null, "user_id =?",
					new String[] { loginId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				// set user currency money
				mPersonGold = cursor.getInt(cursor
						.getColumnIndex("currency"));
				// set user experience
				mPersonExp = cursor.getInt(cursor
						.getColumnIndex("exp_scores"));
				tvPersonGold.setText(new StringBuilder(String.valueOf(mPersonGold)).toString());
				
				//get uppper property
				wearedUpperItem = new PropertyItemBean();
				wearedUpperItem.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_up_id"));
				wearedUpperItem.mName = cursor.getString(cursor.getColumnIndex("miter_up_name"));
				wearedUpperItem.mType = cursor.getInt(cursor.getColumnIndex("miter_up_type"));
				wearedUpperItem.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_up_url"));
				wearedUpperItem.mValue = "0";
				wearedUpperItem.isBought = true;
				wearedUpperItem.isSelected = true;
				
				//get middle property
				wearedMiddleItem = new PropertyItemBean();
				wearedMiddleItem.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_middle_id"));
				wearedMiddleItem.mName = cursor.getString(cursor.getColumnIndex("miter_middle_name"));
				wearedMiddleItem.mType = cursor.getInt(cursor.getColumnIndex("miter_middle_type"));
				wearedMiddleItem.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_middle_url"));
				wearedMiddleItem.mValue = "0";
				wearedMiddleItem.isBought = true;
				wearedMiddleItem.isSelected = true;
			
				// user smalli image
				String user_image = cursor.getString(cursor
						.getColumnIndex("user_image"));
				VivaGeneralUtil.downloadImageStet(getActivity(), ivHeadImage,
						user_image, 0,true,0,null);
				mUserType = cursor.getInt(cursor.getColumnIndex("user_type"));
				// setCircleProgress receives false when user_type is above 1 and true otherwise.
				if(mUserType > 1) {
					mCircleExp.setCircleProgress(mPersonExp, false);
				} else {
					mCircleExp.setCircleProgress(mPersonExp, true);
				}
				
				//如果有上层部分和中层部分，则显示
				if(!TextUtils.isEmpty(wearedUpperItem.mImageUrl)) {
					setMiter(wearedUpperItem);
				}
				
				if(!TextUtils.isEmpty(wearedMiddleItem.mImageUrl)) {
					setMiter(wearedMiddleItem);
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
	
	public void showBackDialog() {
		// Ids are reset first, because the continue listener reads these fields after this method
		// returns.
		upperId = 0;
		middleId = 0;
		boolean isHasUpper = false;	//是否有待购买的头像上部分
		boolean isHasMiddle = false;	//是否有代购买的头像中部
		
		boolean isUpperSame = false;	//上层部分是否跟原来一样
		boolean isMiddleSame = false;
		
		// For each slot it records whether an unbought item is being tried and, for an owned one,
		// its id. A slot counts as unchanged when it holds the worn id, or when it is empty and
		// the worn item has no image.
		PropertyItemBean upperItem = mTryingMiter.get(MITER_UPPER);
		if( upperItem != null) {	//有上层部分
			if(!upperItem.isBought) {
				isHasUpper = true;
			} else {
				upperId = Integer.parseInt(upperItem.mPropertyId);
			}
			
			if(wearedUpperItem != null && wearedUpperItem.mPropertyId != null && wearedUpperItem.mPropertyId.equals(upperItem.mPropertyId)) { //是否为正在穿戴的上层miter
				isUpperSame = true;
			}
		} else {	//没有上层部分
			isUpperSame = true;
			if(wearedUpperItem != null && !TextUtils.isEmpty(wearedUpperItem.mImageUrl)) {
				isUpperSame = false;
			}
		}
		
		PropertyItemBean middleItem = mTryingMiter.get(MITER_MIDDLE);
		if(middleItem != null) { //有中层部分
			if(!middleItem.isBought) {
				isHasMiddle = true;
			} else {
				middleId = Integer.parseInt(middleItem.mPropertyId);
			}
			
			if(wearedMiddleItem != null && wearedMiddleItem.mPropertyId != null && wearedMiddleItem.mPropertyId.equals(middleItem.mPropertyId)) { //是否为正在穿戴的中层miter
				isMiddleSame = true;
			}
			
		} else {	//没有中层部分
			isMiddleSame = true;
			if(wearedMiddleItem != null && !TextUtils.isEmpty(wearedMiddleItem.mImageUrl)) {
				isMiddleSame = false;
			}
		}
		
		// With neither slot changed it leaves without saving or contacting the server. When
		// AppUtil.back returns true the host activity is finished too.
		if(isUpperSame && isMiddleSame) {	//如果上层部分跟中层部分均没有变化，则直接推出
			boolean ret = AppUtil.back(getFragmentManager());
			if (ret) {
				getActivity().finish();
			}
			return;
		}
		
		// Bought or empty slots are written to the local row before the branches below, so the
		// stored look follows the choice before the server hears of it.
		saveTableItem(upperItem, middleItem); //保存数据到本地数据库
		
		// Emptying both slots sends wearProperty(0, 0), which carries an empty goodids value, and
		// then leaves.
		if(upperItem == null && middleItem == null) {	//如果都没试穿任何部分，直接穿戴成原来的为空
			wearProperty(0, 0);
			boolean ret = AppUtil.back(getFragmentManager());
			if (ret) {
				getActivity().finish();
			}
		} else {
			// Example: an unbought upper with id 5 and a newly chosen owned middle with id 9 give
			// isHasUpper true, upperId 0 and middleId 9. The dialog opens, and continue calls
			// wearProperty(0, 9), which wears only the owned item.
			if(isHasUpper || isHasMiddle) {	//如果试穿有待购买商品，显示dialog
				mBackPrompt = new Dialog(getActivity(), R.style.person_info_dialog);
		    	mBackPrompt.setContentView(R.layout.me_property_back_dialog);
		    	if(VivaApplication.config.isNightMode()){
		    		mBackPrompt.findViewById(R.id.me_miter_back).setBackgroundColor(Color.parseColor(mBackBGColor));
		    		TextView tvTitle = ((TextView)mBackPrompt.findViewById(R.id.me_miter_back_title));
		    		tvTitle.setTextColor(Color.parseColor(mBackTitleColor));
		    		TextView tvContent1 = ((TextView)mBackPrompt.findViewById(R.id.me_miter_prompt_one));
		    		tvContent1.setTextColor(Color.parseColor(mBackContentColor));
		    		TextView tvContent2 = ((TextView)mBackPrompt.findViewById(R.id.me_miter_prompt_two));
		    		tvContent2.setTextColor(Color.parseColor(mBackContentColor));
		    	}
		    	WindowManager.LayoutParams para = mBackPrompt.getWindow().getAttributes();
		    	// The dialog takes the configured screen width minus 10.
		    	para.width = VivaApplication.config.getWidth() - 10;
		    	mBackPrompt.getWindow().setAttributes(para);	//控制宽度
		    	mBackPrompt.findViewById(R.id.me_miter_cancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mBackPrompt != null) {
							mBackPrompt.dismiss();
							mBackPrompt = null;
						}
						// Cancel keeps the user on the screen and re-enables back, which was
						// disabled when back was tapped.
						mLayout.findViewById(R.id.me_property_back).setEnabled(true);
					}
				});
		    	mBackPrompt.findViewById(R.id.me_miter_continue).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mBackPrompt != null) {
							mBackPrompt.dismiss();
							mBackPrompt = null;
						}
						wearProperty(upperId, middleId); //穿戴已购买的试穿商品
						boolean ret = AppUtil.back(getFragmentManager());
						if (ret) {
							getActivity().finish();
						}
					}
				});
		    	mBackPrompt.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		    	// Touches outside do not close the dialog, so back is re-enabled only through
		    	// cancel, or by onResume.
		    	mBackPrompt.setCanceledOnTouchOutside(false);
		    	mBackPrompt.show();
			} else {	//不是购买商品的穿戴
				wearProperty(upperId, middleId);
				boolean ret = AppUtil.back(getFragmentManager());
				if (ret) {
					getActivity().finish();
				}
			}
		}
	}
	
	/**
	 * 保存当前试穿的部分稍后读取
	 * @param up
	 * @param middle
	 */
	private void saveTableItem(PropertyItemBean up, PropertyItemBean middle) {
		// Nothing is written while offline, so the stored look stays as it was.
		if(!NetworkUtil.isNetConnected(getActivity())) {
			return;
		}
		Cursor cursor = null;
		// An empty slot clears its columns to empty strings and type 0, and an owned item
		// overwrites them. An unbought item in the slot leaves the stored values unchanged. Each
		// slot is written in its own update on the logged-in user's row.
		if((up != null && up.isBought) || up == null) {
			try {
				ContentValues cv = new ContentValues();
				if(up == null) {
					cv.put("miter_up_id", "");
					cv.put("miter_up_name", "");
					cv.put("miter_up_url", "");
					cv.put("miter_up_type", 0);
				} else {
					cv.put("miter_up_id", up.mPropertyId);
					cv.put("miter_up_name", up.mName);
					cv.put("miter_up_url", up.mImageUrl);
					cv.put("miter_up_type", up.mType);
				}
				
				String loginId = String.valueOf(Login.getLoginId(VivaApplication
						.getAppContext()));
				getActivity().getContentResolver().update(VivaDBContract.USER_URI, cv, "user_id =?", new String[] { loginId }); 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		if((middle != null && middle.isBought) || middle == null) {
			try {
				ContentValues cv = new ContentValues();
				if(middle == null) {
					cv.put("miter_middle_id", "");
					cv.put("miter_middle_name", "");
					cv.put("miter_middle_url","");
					cv.put("miter_middle_type", 0);
				} else {
					cv.put("miter_middle_id",
							middle.mPropertyId);
					cv.put("miter_middle_name",
							middle.mName);
					cv.put("miter_middle_url", middle.mImageUrl);
					cv.put("miter_middle_type",
							middle.mType);
				}
				
				String loginId = String.valueOf(Login.getLoginId(VivaApplication
						.getAppContext()));
				getActivity().getContentResolver().update(VivaDBContract.USER_URI, cv, "user_id =?", new String[] { loginId });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			} 
		}
	}
    /**
     * 显示加载弹窗
     */
    private void showWaitDialog(int id) {
    	// Paired with dismissDialogP in the goods and user-info callbacks.
    	VivaApplication.config.showDialogP(id, getActivity());
	}
    
    /**
     * The user name is URL-encoded as UTF-8 into thirdname, so "a b" becomes "a+b". With no DAO
     * record or an empty name, thirdname is sent empty.
     */
    private String getUrl() { //获取请求url
    	UserInfoModel model = DAOFactory.getUserDAO().getUser(
				Login.getLoginId(getActivity()));
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://203.0.113.10/x1-interface-v5/json/getuserinfo.json?");
		urlBuilder.append(HttpReq.buildPublicParams(getActivity(), null, false));

		if (model != null && !TextUtils.isEmpty(model.getUser_name())) {

			try {
				urlBuilder.append("&thirdname="
						+ URLEncoder.encode(model.getUser_name(),
								"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return urlBuilder.toString();
			}
		} else {
			urlBuilder.append("&thirdname=");
		}

		return urlBuilder.toString();
	}
    
    private void syncUserInfo(){
    	showWaitDialog(R.string.me_shop_sync_message);
		String getUserInfoUrl = getUrl();
		Log.d("info", "请求个人信息getUserInfo---url"
				+ getUserInfoUrl);
		final VivaHttpRequest requstPerson = new VivaHttpRequest(getUserInfoUrl,
				VivaHttpRequest.GET);
		requstPerson.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				// The wait dialog closes on any response. A non-200 code or an empty body does
				// nothing else.
				VivaApplication.config.dismissDialogP();
				if (response.getResponseCode() == 200) {
					final byte[] mByte = response.getBytes();
					if (null != mByte && mByte.length > 0) {
						final String content = new String(mByte);
						Log.d("请求个人信息info",
								"getUserInfo_content" + content);
						// The body is parsed into a new MeUserInfo. The posted task then re-reads
						// the local user row and, for user types above 1, fetches the goods list
						// again.
						MeUserInfo mUserInfo = new MeUserInfo();
						JsonDataParser.parsePersonInfo(content, mUserInfo);
						Handler handler = new Handler(Looper.getMainLooper());
						
		            	handler.post(new Runnable() {
							
							@Override
							public void run() {
								PropertyShopFragment.this.getPersonInfo();
								
								if(mUserType > 1) {
									PropertyShopFragment.this.getPropertyItems();
								}
							}
						});
					}
				}
			}
		});
		// Sent with the application context, unlike the other requests here, which pass
		// getActivity().
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),
				requstPerson);
    }
}
