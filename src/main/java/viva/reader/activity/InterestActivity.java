/*
 * Shows one subscription's channel in a ChannelFragment, with a button to subscribe to it or drop
 * it. invoke and getIntent pack the ids into extras. onCreate turns them into a Subscription
 * through the current user, sets the button from the user's subscription list and passes the
 * Subscription to the fragment as arguments. onResume rebuilds the Subscription and syncs the
 * button again. onClick uses mOrderType as shared state: 1 means subscribed, so the button shows a
 * cancel label and is unselected; 0 means not subscribed and selected. onClick calls the user's
 * subscribe or unsubscribe, then submits to the server in the background and sends a pingback.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.home.ChannelFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionType;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;

public class InterestActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	
	private Button mBack;
	private TextView mOrder;
	private int mOrderType;
	String name;
	
	private Subscription sub;
	private static SubscriptionType mediaItem;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_interest);
		
		mBack = (Button) findViewById(R.id.activity_interest_back_textView);
		mOrder = (TextView) findViewById(R.id.activity_interest_order_textView);
		// Starts in the not-subscribed look; the loop below unselects the button only when the
		// user already holds this subscription.
		mOrder.setSelected(true);
		mBack.setOnClickListener(this);
		mOrder.setOnClickListener(this);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ChannelFragment cf = new ChannelFragment();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			int id = bundle.getInt("subid");
			int type = bundle.getInt("subtype");
			int uid = bundle.getInt("userid");
			int action = bundle.getInt("action");
			String url = bundle.getString("url");
			//浅搜
			name = bundle.getString("name");
			// The Subscription is built from the passed id, type and user id. Later steps may
			// change its id and name before it goes to the fragment.
			sub = VivaApplication.getUser(this).newSubscription(id, type, uid);
			ArrayList<Subscription> subList = VivaApplication.getUser(this).getmSubScription();
			
			// For action 107 or 108 the url extra carries the real id. A url of "23456" gives id
			// 23456. Text that is not a number only prints the stack trace and keeps the passed
			// id.
			if((action == 107 || action == 108) && !TextUtils.isEmpty(url)){
				try {
					sub.setId(Integer.parseInt(url));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (sub!=null) {
				// The back button gets the name before the name override below, so it shows the
				// Subscription's own name. The fragment gets the overridden one.
				mBack.setText(sub.getName());
				if(action == 10){
					mBack.setText("");
				}
			}
			// A match needs both id and type to be equal. With no match, mOrderType keeps its
			// default of 0 and the subscribe look set above.
			for (Subscription subs : subList) {
				if (subs.getId() == sub.getId() && subs.getType()==sub.getType()) {
					mOrderType=1;
					onUnSub();
					mOrder.setSelected(false);
				}
			}
			if (!TextUtils.isEmpty(name)) {
				sub.setName(name);
			}
			// The intent's own extras bundle is reused as the fragment's arguments, with the
			// Subscription, action and initLoadStatus 1 added to it.
			bundle.putSerializable("subscription", sub);
			bundle.putInt("action", action);
			bundle.putInt("initLoadStatus", 1);
			cf.setArguments(bundle);
		}
		// The fragment is shown even when there were no extras, and then it has no arguments.
		ft.replace(R.id.activity_interest_container, cf,ChannelFragment.TAG);
		ft.commit();
	}
	
	@Override
	protected void onResume() {
		if (sub!=null) {
			// The Subscription is rebuilt with the current login id, not the passed user id, so
			// isIssubscribed matches the current account each time the screen comes back. The
			// passed name is put back on because the rebuild does not keep it.
			sub = VivaApplication.getUser(this).newSubscription(sub.getId(), sub.getType(), Login.getLoginId(this));
			if (!TextUtils.isEmpty(name)) {
				sub.setName(name);
			}
			if (sub.isIssubscribed()) {
				mOrderType=1;
				onUnSub();
				mOrder.setSelected(false);
			}else{
				onSub();
				mOrder.setSelected(true);
				mOrderType=0;
			}
		}
		
		super.onResume();
	}
	
	/**
	 * mediaDiscoverItem is cleared before the start, so onClick only updates a discover item that
	 * was set after this call.
	 */
	public static void invoke(Context context, int id, int type, int uid, int action, String url) {
		Intent intent = getIntent(context, id,type, uid,action,url);
		CommonUtils.getCommonInstance().mediaDiscoverItem = null;
		context.startActivity(intent);
	}
	//浅搜 传name
	public static void invoke(Context context, int id, int type, int uid, int action, String url,String name) {
		Intent intent = getIntent(context, id,type, uid,action,url,name);
		CommonUtils.getCommonInstance().mediaDiscoverItem = null;
		context.startActivity(intent);
	}
		
	/**
	 * These keys must match the ones onCreate reads. This form has no "name", so onCreate's name
	 * override is skipped.
	 */
	protected static Intent getIntent(Context context, int id,int type,int uid,int action,String url) {
		Intent intent = new Intent();
		intent.setClass(context, InterestActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("subid", id);
		bundle.putInt("subtype", type);	
		bundle.putInt("userid", uid);
		bundle.putInt("action", action);
		bundle.putString("url", url);
		intent.putExtras(bundle);
		return intent;
	}
	protected static Intent getIntent(Context context, int id,int type,int uid,int action,String url,String name) {
		Intent intent = new Intent();
		intent.setClass(context, InterestActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("subid", id);
		bundle.putString("name", name);
		bundle.putInt("subtype", type);	
		bundle.putInt("userid", uid);
		bundle.putInt("action", action);
		bundle.putString("url", url);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_interest_back_textView:
			this.finish();
			break;
		case R.id.activity_interest_order_textView:
				// The type is saved so the label after subscribing can be chosen by isMedia.
				int where=sub.getType()	;
				if(mOrderType==1) {
					if (CommonUtils.getCommonInstance().mediaDiscoverItem != null) {
						CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(false);
					}
					// Only a result of 1 flips the button, changes the local count, submits to the
					// server and sends the pingback. Any other result leaves the screen as it is.
					int type = VivaApplication.getUser(InterestActivity.this).unSubscribe(sub,this);
					if (type == 1) {
						onSub();
						mOrderType=0;
						mOrder.setSelected(true);
						// Runs off the UI thread. The cached subscription entry is deleted only
						// when the server reports success.
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								Result<Boolean> result = new HttpHelper().submitSub(sub);
								if (result.getData()) {
									DAOFactory.getSubscriptionDAO().delSubInCache(sub, Login.getLoginId(VivaApplication.getAppContext()));
								}
							}
						});
						sub.setSubcount(sub.getSubcount()-1);
						//ping back
						/*
						 * e44	+ topic_name	立体玫瑰花的 
						 * e51	+ 是否关注	1	是关注，0是取消关注
						 * e48	+ 关注的id	23456	
						 */
						PingBackBean pbb = new PingBackBean("00021008", "", "", "");
						PingBackExtra pbe = new PingBackExtra();
							// The pingback code and extras depend on the type: 1, 2 or 10. Any
							// other type sends the default bean with empty extras. Here e51 is "0"
							// for the cancel.
							if(sub.getType()==1){
								pbe.setMap("e44", sub.getName());
								pbe.setMap("e61", "3");
								pbe.setMap("e51", "0");
								pbe.setMap("e48", sub.getId()+"");
							}else if (sub.getType()==2) {
								pbb=new PingBackBean("00021003", "", "", "");
								pbe.setMap("e48", sub.getId()+"");
								pbe.setMap("e44", sub.getName());
								pbe.setMap("e56", "1");
								pbe.setMap("e51", "0");	
								pbe.setMap("e66", sub.getType()+"");	
							}else if (sub.getType()==10) {
								pbb=new PingBackBean("00021017", "", "", "");
								pbe.setMap("e48", sub.getId()+"");
								pbe.setMap("e44", sub.getName());
								pbe.setMap("e51", "0");	
								pbe.setMap("e83", "2");	
							}
						pbb.setJsonBeanExtra(pbe);
						PingBackUtil.JsonToString(pbb, this);
						}
						break;
				}else{
					if (CommonUtils.getCommonInstance().mediaDiscoverItem != null) {
						CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(true);
					}
				// Subscribing also takes the fragment manager, unlike unSubscribe.
				int type = VivaApplication.getUser(InterestActivity.this).subscribe(sub,this,getSupportFragmentManager());
				if(type == 1) {
					sub.setSubcount(sub.getSubcount()+1);
					// Same label choice as onUnSub, made from the saved type.
					if (isMedia(where)) {
						mOrder.setText(R.string.cancel_order);
					} else {
						mOrder.setText(R.string.cancel_care);
					}
					mOrderType=1;
					mOrder.setSelected(false);
					AppUtil.startUnImportTask(new Runnable() {
						@Override
						public void run() {
							Result<Boolean> result = new HttpHelper().submitSub(sub);
							if (result.getData()) {
								DAOFactory.getSubscriptionDAO().delSubInCache(sub, Login.getLoginId(VivaApplication.getAppContext()));
									
							}
						}
					});
					// ping back e51: 是否关注 0取消关注1关注
					PingBackBean pbb = new PingBackBean("00021008", "", "", "");
					PingBackExtra pbe = new PingBackExtra();
					if(sub.getType()==1){
						pbe.setMap("e44", sub.getName());
						pbe.setMap("e61", "3");
						pbe.setMap("e51", "1");
						pbe.setMap("e48", sub.getId()+"");
						// Only a type 1 follow is also counted as a follow task.
						CommonUtils.getCommonInstance().countTask(this, CommonUtils.TaskType.task_follow);
					}else if (sub.getType()==2) {
							pbb=new PingBackBean("00021003", "", "", "");
							pbe.setMap("e48", sub.getId()+"");
							pbe.setMap("e44", sub.getName());
							pbe.setMap("e56", "1");
							pbe.setMap("e51", "1");	
							pbe.setMap("e66", sub.getType()+"");	
					}else if (sub.getType()==10) {
						pbb=new PingBackBean("00021017", "", "", "");
						pbe.setMap("e48", sub.getId()+"");
						pbe.setMap("e44", sub.getName());
						pbe.setMap("e51", "1");	
						pbe.setMap("e83", "2");	
				}
							pbb.setJsonBeanExtra(pbe);
							PingBackUtil.JsonToString(pbb, this);
							
						}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the label for the subscribed state. Type 10 gets cancel_order and other types get
	 * cancel_care.
	 */
	private void onUnSub() {
		if (isMedia(sub.getType())) {
			mOrder.setText(R.string.cancel_order);
		} else {
			mOrder.setText(R.string.cancel_care);
		}
	}

	/**
	 * Sets the label for the not-subscribed state. Type 10 gets order and other types get care.
	 */
	private void onSub() {
		if (isMedia(sub.getType())) {
			mOrder.setText(R.string.order);
		} else {
			mOrder.setText(R.string.care);
		}
	}

	/**
	 * Type 10 is the only type treated as media.
	 */
	private boolean isMedia(int where) {
		return where == 10;
	}
}
