/*
 * Shows a community feed as an expandable list of posts with their comments, pages it in from the
 * server, and lets the user type and send replies at two levels. MyHttpTask loads the first page
 * from timestamp 0 and rebuilds the adapter, while loadMore fetches older pages on a worker
 * thread, passing ot as the cursor, and hands results to handleMessage through mHandler. The
 * showInput overloads and replyUserComment point shared fields such as communityID, twoID, mPos
 * and commentID at the comment being answered, scroll it above the keyboard by reflection, and
 * open the input bar. Drafts are saved per target in two preference files as the user types, and
 * CommitTask posts the text and splices the new reply into allsa.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.adapter.CommunitySquareAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.UtilPopups;

/**
 * Acts as its own touch, scroll, click and Handler callback, so the listeners set in onCreateView
 * and the messages from loadMore all land in methods of this class.
 */
public class CommunityHomepPageFragement extends BaseFragment implements View.OnTouchListener,AbsListView.OnScrollListener,View.OnClickListener,ScrollTabHolder, Handler.Callback{
	View view;
	public ExpandableListView listView;
	private View errorView;//网络加载异常界面
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private LinearLayout netFailedLayout;
	
	private View noView;
	private View nullView;

	/**
	 * lastVisibleIndex and totalCount come from onScroll. When they are equal, the last row, footer
	 * included, is on screen, and that is what starts a page load.
	 */
	private int lastVisibleIndex;
	private int totalCount;
	
	private long loadTime = 0;
	/**
	 * ot holds the oldest timestamp of the loaded items and is sent by loadMore as the paging
	 * cursor; nt keeps the newest one and is only stored here.
	 */
	private long ot = 0;
	private long nt = 0;
	/**
	 * isFinish becomes true when the first page brings fewer than eight entries, which stops
	 * onScrollStateChanged from paging further until a new first page resets it.
	 */
	private boolean isFinish = false;
	
	private View mFootView;
	private TextView mCommentLoad;
	CommunitySquareAdapter ad;
	private View mProgressView; // 加载图
	private CircularProgress mProgressBar;
	private ScrollTabHolder mTabHolder;
	private  Handler    mHandler;	
	private Context mAppContext=null;
	private Dialog mPromptDialog;
	
	/**
	 * enableLoad is cleared when the first page fails and the error footer is added, which blocks
	 * paging and a second error footer; a successful first page sets it back to true.
	 */
	private boolean enableLoad = true;
	private int mPosition;
	
	 private EditText mComment_Edit;
	 private TextView mComment_Comment;
	 private RelativeLayout input_layout; 
	 private RelativeLayout mComment_Count_l;
	 String nikeName,communityID;
	 String twoID;
	 KeyboardListenRelativeLayout comment_menu;
	 String content = "";
	 /**
	  * Names of the two preference files holding drafts: HOMEPAGE keyed by communityID for
	  * first-level replies, HOMEPAGETWO keyed by twoID for second-level ones. Each write clears
	  * the file first, so each holds at most one draft.
	  */
	 String HOMEPAGE = "COMMUNITYHOMEPAGE";
	 String HOMEPAGETWO = "COMMUNITYHOMEPAGETWO";
	 /**
	  * allsa is the list the adapter shows; MyHttpTask replaces it with a new list on each
	  * first-page load and builds a new adapter for it, so code must not keep the old reference.
	  */
	 public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>(); //第一个界面的数据
	 private int userType=0;//分辨是哪个界面
	 private int userUid = -1;
	 RestoreBroadCast restoreBroadCast;
	 /**
	  * mInputShow flips inside the keyboard callbacks in setCommentBar and decides whether a
	  * keyboard state change shows or hides the input bar.
	  */
	 Boolean mInputShow = false; 
	 TaCommunityActivity taCommunityActivity=null;//上下文
	 int mPos;
	 String tagID = "";
	 /**
	  * clickThree and clickTwo remember the target whose input is open; tapping the same target
	  * again hides the input instead of reopening it. HideInputManager resets both to empty.
	  */
	 String clickThree = "";//二级点击ID
	 String clickTwo = "";//一级点击ID
	 /**
	  * commentID is 1 for a reply to a first-level comment and 2 for a reply to a second-level
	  * one; it picks the draft file, the grade sent by CommitTask and the grade of the local
	  * entry.
	  */
	 int commentID = 0;
	 /**
	  * selNum carries a count into replyUserComment; when it is above zero the adapter is reset
	  * and the list scrolled to the target before the input opens.
	  */
	 int selNum = 0;
	 String userNAME = "";//二级评论名称
	 int userID = 0;//二级评论UID
	 String userName = "";//一级评论名字
	 /**
	  * mIsHideKeyBorad is set true by keyboard state -3 and false by state -2 and
	  * HideInputManager; when true, showInput offers the prompt dialog for a non-empty draft and
	  * skips toggling the soft keyboard.
	  */
	 private boolean mIsHideKeyBorad = false;
	 String communityCommentId = "";
	 /**
	  * While true, afterTextChanged only restyles the send button, so programmatic setText calls
	  * don't overwrite a stored draft.
	  */
	 private Boolean mHideInput = true; //判断文字变化 存入文件还是显示内容
	 /**
	  * volatile because the worker thread in loadMore clears it while the UI thread reads and sets
	  * it in onScrollStateChanged.
	  */
	 private volatile boolean mLoadingMore = false;
	 /**
	  * keyboardHeight and mTop are read from SharedPreferencesUtil in onAttach and measured again
	  * by getKeyboardHeight only while they are zero or less.
	  */
	 int keyboardHeight = 0;
	 int mTop = 0;
	 /**
	  * replyRowKey joins group and child position as text, e.g. group 3 and child 4 give "34", and
	  * lets the second showInput tell apart rows that carry the same twoID.
	  */
	 String replyRowKey="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
	     view = inflater.inflate(R.layout.community_homepage, container, false);
	     taCommunityActivity=(TaCommunityActivity)getActivity();
	     // mHandler runs handleMessage on the main thread, where loadMore's results must be
	     // applied to the list and footer views.
	     mHandler=new Handler(this);
	     
	     IntentFilter restorefilter = new IntentFilter(TaCommunityActivity.TACOMMUNITY_NOTIFY);
	     restoreBroadCast= new RestoreBroadCast();
	     // Registered here and unregistered in onDestroyView, so the two calls stay paired each
	     // time the view is created and destroyed.
	     getActivity().registerReceiver(restoreBroadCast, restorefilter);
	     
		 listView = (ExpandableListView) view.findViewById(R.id.community_homepage_ListView);
		 
		 Bundle bundle = getArguments();
		 if(bundle != null){
			userType = bundle.getInt("userType");
			userUid = bundle.getInt("uid");
		 }
		 // Started before the list is set up; onPostExecute runs later on the main thread, after
		 // this method has finished building the header, footer and adapter it relies on.
		 AppUtil.startTask(new MyHttpTask());
		 
		 // The header is added before setAdapter, the order older ListView versions require.
		 listView.addHeaderView(initHeader(0));
		 // The loading footer is only inflated here; MyHttpTask decides whether to attach it,
		 // based on how many entries the first page has.
		 mFootView = LayoutInflater.from(mAppContext).inflate(R.layout.comment_loading, null, false);
		 mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		 mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
		 listView.setGroupIndicator(null);
		 ad=new CommunitySquareAdapter(mAppContext,CommunityHomepPageFragement.this,allsa);
		 listView.setAdapter(ad);
		 // Returning true consumes group clicks, so groups stay expanded as expandGroup left them.
		 listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// Any touch on the list hides the input bar through onTouch, which returns false so the
		// list still scrolls.
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(this);
		mProgressView = view.findViewById(R.id.sign_progressbar);
		
		input_layout = (RelativeLayout) view.findViewById(R.id.vcomm_content_input);
		mComment_Count_l = (RelativeLayout) view.findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment = (TextView) view.findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText) view.findViewById(R.id.comment_menu_edit);
		comment_menu = (KeyboardListenRelativeLayout) view.findViewById(R.id.comment_menu_layout);
		setCommentBar();
		// The input bar starts hidden and is shown only by showInput, replyUserComment or the
		// keyboard callback below.
		input_layout.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mAppContext is set here, before onCreateView uses it to inflate the footer and build the
		// adapter; MyHttpTask checks it for null before touching views.
		mAppContext = activity;
		
		// Cached values let getKeyboardHeight skip measuring after its first successful run.
		keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(mAppContext);
		mTop =  SharedPreferencesUtil.getTopHeight(mAppContext);
	}

	@Override
	public void onResume() {
		// Hides any leftover input bar and keyboard each time the fragment returns to the
		// foreground.
		HideInputManager();
		super.onResume();
	}
	/**
	 * Styles the send button for day or night, restores any saved draft, and installs the focus,
	 * keyboard-state and text listeners that drive the input bar; it runs once from onCreateView.
	 */
	private void setCommentBar(){
		mComment_Comment.setOnClickListener(this);
		if(VivaApplication.config.isNightMode()){
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
			mComment_Comment.setTextColor(Color.parseColor("#555555"));				
		}else{
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
			mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
		}
		String text="";
		// The draft is looked up in the file matching commentID, by twoID for second-level replies
		// and communityID otherwise.
		if(commentID==2){
			text=getActivity().getSharedPreferences(HOMEPAGETWO, 0).getString(twoID, null);
		}else{
			text=getActivity().getSharedPreferences(HOMEPAGE, 0).getString(communityID, null);
		}
		if(!TextUtils.isEmpty(text)){
			mComment_Edit.setText(text);
			mComment_Edit.setSelection(text.length());
		}else{
			mComment_Edit.setSelection(0);
		}
		mComment_Comment.setOnClickListener(this);
		mComment_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus closes the whole input bar and resets its flags, not just the
					// keyboard.
					if(hasFocus==false){
						HideInputManager();
					}
				}
			});
		comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
					// On state -3, a bar flagged by mInputShow is shown, the keyboard height is
					// captured and back handling is enabled; mHideInput false makes later typing
					// save drafts.
					case -3:
						if(mInputShow)
						{
							input_layout.setVisibility(View.VISIBLE);
							mInputShow = false;
							getKeyboardHeight();
							taCommunityActivity.setCanBack(true);//设置返回键
						}
						mIsHideKeyBorad = true;
						mHideInput = false;
						break;
					// On state -2, the bar is hidden and back handling turned off; mInputShow true
					// lets the next -3 show it again.
					case -2:
						if(mInputShow == false)
						{
							input_layout.setVisibility(View.GONE);
							mInputShow = true;
							taCommunityActivity.setCanBack(false);//设置返回键
						}
						mIsHideKeyBorad = false;
						break;
					}
				}
		});
			
		mComment_Edit.addTextChangedListener(new TextWatcher() {
			@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Only typing after state -3 is saved; the button switches to its active style
					// first.
					if(!mHideInput){
						if(VivaApplication.config.isNightMode()){
							mComment_Comment.setTextColor(0xFF000000);
							mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
						}else{
							mComment_Comment.setTextColor(0xFFFFFFFF);
							mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
						}
						if(commentID==2){
							// clear() before putString keeps one draft per file, so starting a
							// reply to another comment at the same level drops the previous draft.
							SharedPreferences.Editor mEditor = getActivity().getSharedPreferences(HOMEPAGETWO, 0).edit();
							mEditor.clear();
							content = mComment_Edit.getText().toString();
							mEditor.putString(twoID, content);
							mEditor.commit();
						}else{
							SharedPreferences.Editor mEditor = getActivity().getSharedPreferences(HOMEPAGE, 0).edit();
							mEditor.clear();
							content = mComment_Edit.getText().toString();
							mEditor.putString(communityID, content);
							mEditor.commit();
						}
						
					}
	                // Blank text returns the button to its idle style and sets the hint to address
	                // userNAME.
	                if (s.toString().trim().isEmpty()) {
	                	if(VivaApplication.config.isNightMode()){
							mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
							mComment_Comment.setTextColor(Color.parseColor("#555555"));
						}else{
							mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
							mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
						}
	                	mComment_Edit.setHint("回复"+userNAME+":");
					}
				}
	        });
	}
	
	/**
	 * Measures the window's visible frame and stores its top offset and its height, used as
	 * keyboardHeight, in SharedPreferencesUtil, each only while its cached value is not positive;
	 * later calls reuse the stored values.
	 */
	private void getKeyboardHeight()
	{
		int mVisibleHeight=0;
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		if(mTop<=0)
		{
			mTop = r.top;
			SharedPreferencesUtil.setTopHeight(mAppContext, mTop);
		}
		if(keyboardHeight<=0)
		{
			
			int visibleHeight = r.height();
			if(mVisibleHeight==0)
			{
				mVisibleHeight = visibleHeight;
				keyboardHeight = mVisibleHeight;
				SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
			}else
			{
				if(mVisibleHeight==visibleHeight)
				{
					keyboardHeight = mVisibleHeight;
					SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
				}else
				{
					mVisibleHeight = visibleHeight;
					keyboardHeight = mVisibleHeight;
					SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
				}
			}
		}
		
	}
	/**
	 * Opens the input bar for a reply to a first-level comment in group pos. It snapshots the
	 * fields it overwrites so cancelling the prompt dialog can restore them. If text is typed and
	 * mIsHideKeyBorad is set, replyUserComment asks before switching targets; otherwise the bar
	 * opens with the target's draft and the keyboard is toggled.
	 */
	public void showInput(int sel,int pos,String iD,String nikename,String tagiD,String username){
		final String oldUserNAME = userNAME, oldClickThree = clickThree, oldCommunityID = communityID, oldNikeName = nikeName;
		final int oldPos = mPos, oldCommentID = commentID;
		selNum = sel;
		userName= username;
		userNAME = username;
		clickThree = "";
		communityID = iD;
		tagID = tagiD;
		mPos = pos;
		nikeName = nikename;
		commentID = 1;
		// clickTwo holds the communityID of the open reply, so a second tap on the same comment
		// takes the else branch and hides the input.
		if(!clickTwo.equals(communityID)){
			if(mIsHideKeyBorad&&!TextUtils.isEmpty(mComment_Edit.getText().toString().trim()))//底部有评论方式
			{
				replyUserComment(pos,-1);
				// mPromptDialog is created inside replyUserComment, so the cancel listener can
				// only be attached after that call.
				mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						userNAME = oldUserNAME;
						clickThree = oldClickThree;
						communityID = oldCommunityID;
						nikeName = oldNikeName;
						mPos = oldPos;
						commentID = oldCommentID;
					}
				});
			}else
			{
				taCommunityActivity.setCanBack(false);
				// With sel above zero, the adapter is reset and every group expanded so the target
				// row exists before setSelectedChild brings it into view.
				if(sel>0){
					listView.setAdapter(ad);
					for(int i=0;i<ad.getGroupCount();i++){
						listView.expandGroup(i);
					}
					listView.setSelectedChild(pos,0, true);
					
					// Posted so the scroll runs after the list has laid out the new selection.
					// With keyboardHeight 800, a 120 px menu, mTop 60 and a 150 px header, the
					// first branch scrolls by -800+120+60+60-150 = -710.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
							float headerHeight = mAppContext.getResources().getDimension(
									R.dimen.top_bar_height); 
							if (!mIsHideKeyBorad) {
								scrollVertical(listView,getActivity(),(int)(-keyboardHeight+comment_menu.getMeasuredHeight()+mTop+mTop-headerHeight));
							} else {
								scrollVertical(listView,getActivity(),(int)(-keyboardHeight+headerHeight));
								
							}
						
					}
				  });
					
					input_layout.setVisibility(View.VISIBLE);
					mComment_Edit.requestFocus();
					String text = getActivity().getSharedPreferences(HOMEPAGE, 0).getString(communityID, null);
					if(!TextUtils.isEmpty(text)){
						mComment_Edit.setText(text);
						mComment_Edit.setSelection(text.length());
					}else{
						mComment_Edit.setHint("回复"+userName+":");
						// mHideInput is set before clearing the text so afterTextChanged won't
						// save the empty string as a draft.
						mHideInput = true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					if(!mIsHideKeyBorad)
					{
						InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Only toggled when mIsHideKeyBorad is false; toggleSoftInput switches the
						// keyboard's current state rather than forcing it open.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					mInputShow = true;
					clickTwo = communityID;
				}else{
					input_layout.setVisibility(View.VISIBLE);
					mComment_Edit.requestFocus();
					String text = getActivity().getSharedPreferences(HOMEPAGE, 0).getString(communityID, null);
					if(!TextUtils.isEmpty(text)){
						mComment_Edit.setText(text);
						mComment_Edit.setSelection(text.length());
					}else{
						mComment_Edit.setHint("回复"+userName+":");
						mHideInput = true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					if(!mIsHideKeyBorad)
					{
						InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					mInputShow = true;
					clickTwo = communityID;
				}
			}
		}else{
			HideInputManager();
		}
		
	}
	/**
	 * Same flow for a reply to a second-level comment, selecting child childPosition+1 of group
	 * pos. selNum takes the list's row count, so the replyUserComment path rebuilds and scrolls
	 * whenever the list has rows. All overwritten fields are snapshotted for the cancel listener.
	 */
	public void showInput(int childPosition,int pos,String nikename,String userName,int userid,String twoId,String communityid,String communityCommentid){
		final String oldClickTwo = clickTwo, oldNikeName = nikeName, oldUserNAME = userNAME, oldTwoID = twoID;
		final String oldCommunityID = communityID, oldCommunityCommentId = communityCommentId, oldReplyRowKey = replyRowKey;
		final int oldPos = mPos, oldCommentID = commentID, oldUserID = userID;
		selNum = listView.getCount();
		commentID = 2;
		clickTwo = "";
		mPos = pos;
		nikeName = nikename;
		userNAME = userName;
		userID = userid;
		twoID = twoId;
		communityID = communityid;
		communityCommentId = communityCommentid;
		// clickThree holds the open twoID; when it matches, replyRowKey decides whether the same
		// twoID at another row reopens the bar or the tap closes it.
		if(!clickThree.equals(twoID)){
			replyRowKey=pos+""+childPosition;
			if(mIsHideKeyBorad&&!TextUtils.isEmpty(mComment_Edit.getText().toString().trim()))//底部有评论方式
			{
				// The child index passed is childPosition+1, matching the row selected in the
				// direct path; -1 is kept for first-level replies.
				replyUserComment(pos,childPosition+1);
				mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						clickTwo = oldClickTwo;
						nikeName = oldNikeName;
						userNAME = oldUserNAME;
						twoID = oldTwoID;
						communityID = oldCommunityID;
						communityCommentId = oldCommunityCommentId;
						replyRowKey = oldReplyRowKey;
						mPos = oldPos;
						commentID = oldCommentID;
						userID = oldUserID;
					}
				});
			}
			else
			{
				taCommunityActivity.setCanBack(false);
				listView.setAdapter(ad);
				for(int i=0;i<ad.getGroupCount();i++){
					listView.expandGroup(i);
				}
				listView.setSelectedChild(pos, childPosition+1, true);
				
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {

						float headerHeight = mAppContext.getResources().getDimension(
								R.dimen.top_bar_height); 
						if (!mIsHideKeyBorad) {
							scrollVertical(listView,getActivity(),(int)(-keyboardHeight+comment_menu.getMeasuredHeight()+mTop+mTop-headerHeight));
						} else {
							scrollVertical(listView,getActivity(),(int)(-keyboardHeight+headerHeight));
						}
					
					
				}
				});
				
				input_layout.setVisibility(View.VISIBLE);
				mComment_Edit.requestFocus();
				String text = getActivity().getSharedPreferences(HOMEPAGETWO, 0).getString(twoID, null);
				if(!TextUtils.isEmpty(text)){
					mComment_Edit.setText(text);
					mComment_Edit.setSelection(text.length());
				}else{
					mComment_Edit.setHint("回复"+userName+":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				if(!mIsHideKeyBorad)
				{
					InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				mInputShow = true;
				clickThree = twoID;
			}
			
		}else{
			// The same twoID at a different row updates the key and reopens the bar there without
			// the prompt dialog.
			if(!replyRowKey.equals(pos+""+childPosition)){
				replyRowKey=pos+""+childPosition;
				taCommunityActivity.setCanBack(false);
				listView.setAdapter(ad);
				for(int i=0;i<ad.getGroupCount();i++){
					listView.expandGroup(i);
				}
				listView.setSelectedChild(pos, childPosition+1, true);
				
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {

						float headerHeight = mAppContext.getResources().getDimension(
								R.dimen.top_bar_height); 
						if (!mIsHideKeyBorad) {
							scrollVertical(listView,getActivity(),(int)(-keyboardHeight+comment_menu.getMeasuredHeight()+mTop+mTop-headerHeight));
						} else {
							scrollVertical(listView,getActivity(),(int)(-keyboardHeight+headerHeight));
						}
					
					
				}
				});
				
				input_layout.setVisibility(View.VISIBLE);
				mComment_Edit.requestFocus();
				String text = getActivity().getSharedPreferences(HOMEPAGETWO, 0).getString(twoID, null);
				if(!TextUtils.isEmpty(text)){
					mComment_Edit.setText(text);
					mComment_Edit.setSelection(text.length());
				}else{
					mComment_Edit.setHint("回复"+userName+":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				if(!mIsHideKeyBorad)
				{
					InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				mInputShow = true;
				clickThree = twoID;
			}else{
				HideInputManager();
			}
		}
	}
	
	/**
	 * Jumps the list to its first row, the header.
	 */
	public void toUp(){
		listView.setSelection(0);
	}
	@SuppressWarnings("deprecation")
	private View initHeader(int logo) { 
	     LayoutInflater inflator = LayoutInflater.from(mAppContext);
	     View headerView = inflator.inflate(R.layout.vcomm_list_header, listView, false);
	     VivaApplication.config.setNullLayoutHeight(headerView);
	     headerView.setOnTouchListener(this);
	     return headerView; 
	} 
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HideInputManager();
		return false;
	}
	
	/**
	 * Closes the keyboard and the bar and resets the flags so the next showInput starts fresh:
	 * mHideInput true stops draft saving, and emptying clickTwo and clickThree means the next tap
	 * on any target opens it. Saved drafts stay in the preference files.
	 */
	public void HideInputManager()
	{
		mComment_Edit.clearFocus();
		if (null != mComment_Edit) {
			InputMethodManager imm = (InputMethodManager) mAppContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		input_layout.setVisibility(View.GONE);
		mInputShow = false;
		mIsHideKeyBorad = false;
		mHideInput = true;
		clickTwo = "";
		clickThree = "";
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == totalCount && !isFinish && enableLoad) {
			if (NetworkUtil.isNetConnected(mAppContext)) {
				mCommentLoad.setText(R.string.dataloading);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				// The spinner starts either way; the request needs fewer than 1000 loaded items
				// and no request already in flight.
				if (allsa.size()<1000 && !mLoadingMore) {
					mLoadingMore = true;
					loadMore();
				}
			} else {
				// Offline, no request is made; after 100 ms the spinner is reset and a toast
				// shown.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mProgressBar.stopSpinning();
						mProgressBar.setVisibility(View.GONE);
						mCommentLoad.setText(R.string.loadmoretext_comment);
						Toast.makeText(mAppContext,
								R.string.network_disable, Toast.LENGTH_SHORT)
								.show();
					}
				}, 100);
			}
		} 
	}

	/**
	 * Fetches the page older than ot on a new thread and reports through mHandler: what 1 carries
	 * the new items, what 2 means code 0 with no more items (an empty list or an old timestamp of
	 * 0), and what 3 covers a null result or an error code.
	 */
	private void loadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				viva.reader.network.Result<CommunityMessageList> result = null;
				result = new HttpHelper().getCommunityHomePage(ot, 0,userType,userUid);
				
				if(result!=null && result.getData()!=null && result.getCode()==0 && result.getData().getOldTimeStamp()!=0){
					if(result.getData().getCommunitySquareAllModels()!=null &&result.getData().getCommunitySquareAllModels().size()>0){
						// The cursors advance only when items arrived, so an empty page leaves ot
						// unchanged.
						ot = result.getData().getOldTimeStamp();
						nt = result.getData().getNewTimeStamp();
						Message mess = new Message();
						Bundle b = new Bundle();
						// The item list is wrapped as the single element of a raw ArrayList so it
						// fits putParcelableArrayList; handleMessage reads it back with get(0).
						ArrayList list = new ArrayList();
						list.add(result.getData().getCommunitySquareAllModels());
						b.putParcelableArrayList("list", list);
						mess.setData(b);
						mess.what = 1;
						mHandler.sendMessage(mess);
					}else if(result.getData().getCommunitySquareAllModels()!=null && result.getData().getCommunitySquareAllModels().size()<=0){
						Message mess = new Message();
						mess.what = 2;
						mHandler.sendMessage(mess);
					}
				}else if(result!=null && result.getCode() == 0){//判断没有评论了的问题
					Message mess = new Message();
					mess.what = 2;
					mHandler.sendMessage(mess);
				}
				else{
					Message mess = new Message();
					mess.what = 3;
					mHandler.sendMessage(mess);
				}
				// Cleared once the message is sent, so a new request can start even before
				// handleMessage has run.
				mLoadingMore = false;
			}
		}).start();

	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public boolean handleMessage(Message msg) {
		// Case 1 appends the page to allsa and re-expands every group, since newly added groups
		// start collapsed. Every case stops the footer spinner and restores its text; cases 0 and
		// 3 also show a toast.
		switch (msg.what) {
		case 0:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			Toast.makeText(mAppContext, R.string.magnotexsit,Toast.LENGTH_SHORT).show();
			break;
		case 1:
			List<CommunitySquareAllModel> mlists = (List) msg.getData().getParcelableArrayList("list").get(0);
			allsa.addAll(mlists);
			ad.notifyDataSetChanged();
			for(int i=0;i<ad.getGroupCount();i++){
				 listView.expandGroup(i);
			}
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			break;
		case 2://没有评论了
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			break;
		case 3:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			Toast.makeText(mAppContext, R.string.network_disable, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Returning false lets the Handler go on with its own handleMessage, which this class does
		// not override.
		return false;
	}

	/**
	 * This ScrollTabHolder variant does nothing here; the list calls the four-argument onScroll
	 * below.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwards the scroll to the tab holder with this page's mPosition, then records the
		// values onScrollStateChanged compares.
		if (mTabHolder != null)
			mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mPosition);
		totalCount = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	public void setPosition(int pos) {
		mPosition = pos;
	}

	public void setListener(ScrollTabHolder listener) {
		mTabHolder = listener;
	}
	@Override
	public void adjustScroll(int scrollHeight, boolean isTopBarShow) {//top_bar 打开关闭
		// Called by the tab holder when the top bar opens or closes. Nothing changes when
		// scrollHeight is 0 and the list is past the header. Otherwise row 1, the first after the
		// header, is placed scrollHeight pixels from the top; if the bar is shown and the list was
		// beyond row 1, the old row and its offset are restored.
		if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
			return;
		} else {
			int item = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			listView.setSelectionFromTop(1, scrollHeight);
			if (isTopBarShow && item > 1) {
				listView.setSelectionFromTop(item, top);
			}
		}
	}

	
	@Override
	public void onDestroyView() {
	    // Empties the edit box and wipes all four draft preference files, so drafts don't outlive
	    // the view, then unregisters the receiver registered in onCreateView.
	    mComment_Edit.setText("");
	    getActivity().getSharedPreferences(HOMEPAGETWO, 0).edit().clear().commit();
	    getActivity().getSharedPreferences(HOMEPAGE, 0).edit().clear().commit();
	    getActivity().getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0).edit().clear().commit();
	    getActivity().getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", 0).edit().clear().commit();
	    getActivity().unregisterReceiver(restoreBroadCast);
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The pingback is sent on every tap of send, before the empty check.
		case R.id.comment_menu_commit:
	        String aId = "011730005";
	        String pId = "01167";
	        PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
	        PingBackUtil.JsonToString(pbb1, mAppContext);
			content = mComment_Edit.getText().toString();
			String s = String.valueOf(content);
			// Blank text only shows a toast; otherwise CommitTask posts the text using the target
			// fields last set by showInput or replyUserComment.
			if (TextUtils.isEmpty(content.trim())|| s == null) {// judge post content null
				Toast.makeText(mAppContext,R.string.input_comment_articlecotent, Toast.LENGTH_SHORT).show();
				return;
			} else {// edittext content is not null
				AppUtil.startTask(new CommitTask(content));
			}
			break;
		case R.id.discover_net_error_image:
		// Retry from the error footer: hides it, shows the progress view, reloads the first page
		// and asks the activity to reload user info.
		case R.id.discover_net_error_flush_text:
			errorView.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			AppUtil.startTask(new MyHttpTask());
			taCommunityActivity.reloadUserInfo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a dialog with one text row, styled for night mode; tapping the row dismisses the
	 * dialog and copies concents to the clipboard, through the android.content ClipboardManager
	 * from API 11 and the android.text one below that.
	 */
	public void copyUserComment(final String concents) {
		mPromptDialog = new Dialog(taCommunityActivity, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams para = mPromptDialog.getWindow().getAttributes();
		// The dialog spans the config width less 10 px.
		para.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(para);
		if(VivaApplication.config.isNightMode()){
			TextView titleView = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
			titleView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			titleView.setBackgroundColor(Color.parseColor("#444444"));
		}
	
		mPromptDialog.findViewById(R.id.communitycommentselectTextView).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if(mPromptDialog != null){
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				if(android.os.Build.VERSION.SDK_INT >= 11) {
		            android.content.ClipboardManager cm = 
		                (android.content.ClipboardManager)(mAppContext.getSystemService(Context.CLIPBOARD_SERVICE));
		            android.content.ClipData clip =
		                android.content.ClipData.newPlainText("simple text", concents);
		            cm.setPrimaryClip(clip);
		        } else { // For API < 11 
		            android.text.ClipboardManager clip =
		                (android.text.ClipboardManager)
		                mAppContext.getSystemService(Context.CLIPBOARD_SERVICE); 
		            clip.setText(concents);
					
		        }
				UtilPopups.instance().showTextToast(mAppContext, R.string.copy_line);
			}
		});
		
		mPromptDialog.show();
	}
	/**
	 * Shows a one-row prompt naming the new reply target when the user taps another target while
	 * text is typed. Tapping the row moves the input there with the same steps as showInput;
	 * cancelling lets the callers' listeners restore the old target. A child of -1 selects child 0
	 * of the group, for first-level replies.
	 */
	private void replyUserComment(int gorup,int child) {
		mPromptDialog = new Dialog(taCommunityActivity, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams para = mPromptDialog.getWindow().getAttributes();
		para.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(para);
		TextView titleView = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
		if(VivaApplication.config.isNightMode()){
			titleView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			titleView.setBackgroundColor(Color.parseColor("#444444"));
		}
		titleView.setText("回复"+userNAME+":");
		mPromptDialog.findViewById(R.id.communitycommentselectTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPromptDialog != null){
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				taCommunityActivity.setCanBack(false);
				// As in showInput, a positive selNum resets the adapter, expands every group and
				// scrolls the target into view above the keyboard.
				if(selNum>0){
					listView.setAdapter(ad);
					for(int i=0;i<ad.getGroupCount();i++){
						listView.expandGroup(i);
					}
					if(child==-1){
						listView.setSelectedChild(gorup, 0, true);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
								float headerHeight = mAppContext.getResources().getDimension(
										R.dimen.top_bar_height); 
								if (!mIsHideKeyBorad) {
									scrollVertical(listView,getActivity(),(int)(-keyboardHeight+comment_menu.getMeasuredHeight()+mTop+mTop-headerHeight));
								} else {
									scrollVertical(listView,getActivity(),(int)(-keyboardHeight+headerHeight));
								}
								
							}
						  });
					}else{
						listView.setSelectedChild(gorup, child, true);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							float headerHeight = mAppContext.getResources().getDimension(
									R.dimen.top_bar_height); 
							if (!mIsHideKeyBorad) {
								scrollVertical(listView,getActivity(),(int)(-keyboardHeight+comment_menu.getMeasuredHeight()+mTop+mTop-headerHeight));
								} else {
							scrollVertical(listView,getActivity(),(int)(-keyboardHeight+headerHeight));
								}
							}
						 });
					}
					
					input_layout.setVisibility(View.VISIBLE);
					mComment_Edit.requestFocus();
					String text;
					// The draft lookup follows commentID: twoID in HOMEPAGETWO or communityID in
					// HOMEPAGE.
					if(commentID==2){
						text = getActivity().getSharedPreferences(HOMEPAGETWO, 0).getString(twoID, null);
					}else{
						text = getActivity().getSharedPreferences(HOMEPAGE, 0).getString(communityID, null);
					}
					if(!TextUtils.isEmpty(text)){
						mComment_Edit.setText(text);
						mComment_Edit.setSelection(text.length());
					}else{
						mComment_Edit.setHint("回复"+userNAME+":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					if(!mIsHideKeyBorad)
					{
						InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					mInputShow = true;
					// The open target is recorded in the matching click field so a repeat tap
					// closes the input.
					if(commentID==2){
						clickThree = twoID;
					}else{
						clickTwo = communityID;
					}
				}else{
					input_layout.setVisibility(View.VISIBLE);
					mComment_Edit.requestFocus();
					String text;
					if(commentID==2){
						text = getActivity().getSharedPreferences(HOMEPAGETWO, 0).getString(twoID, null);
					}else{
						text = getActivity().getSharedPreferences(HOMEPAGE, 0).getString(communityID, null);
					}
					if(!TextUtils.isEmpty(text)){
						mComment_Edit.setText(text);
						mComment_Edit.setSelection(text.length());
					}else{
						mComment_Edit.setHint("回复"+userNAME+":");
						mHideInput = true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					if(!mIsHideKeyBorad)
					{
						InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					mInputShow = true;
					if(commentID==2){
						clickThree = twoID;
					}else{
						clickTwo = communityID;
					}
				}
			}
		});
		mPromptDialog.show();
	}
	 /**
     * listView滚动特定高度
     * 
     * @param listView
     * @param activity 
     * @param y 所需要滚动的高度
     */
    public void scrollVertical(ListView listView, Activity activity, int y) {
        
    	
        // Calls AbsListView's internal trackMotionScroll through reflection with -y as both
        // deltas, moving the rows directly; the offsets come from the cached keyboard and top
        // heights computed in showInput.
        if (listView != null) {
      	
            // The lookup walks up from the ListView's runtime class because the method is declared
            // on a superclass and isn't public, which getMethod would not find.
            Method method = getDeclaredMethod(listView, "trackMotionScroll", new Class[]{int.class, int.class});
            method.setAccessible(true);
            try {
                // Reflection failures are only printed, leaving the list where it was.
                method.invoke(listView, -y, -y);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Walks from the object's class up to, but not including, Object and returns the first
     * declared method with this name and parameter types, non-public ones included; returns null
     * when no class declares it.
     */
    public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        
        Method method = null ;
        for(Class<?> clazz = object.getClass() ; clazz != Object.class ; clazz = clazz.getSuperclass()) { 
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                // 未找到时继续在父类中查找
            }
        }
        
        return null;
    }

	/**
	 * Part of ScrollTabHolder; this page has nothing to hide.
	 */
	@Override
	public void hideHeader() {
		
	}
	/**
	 * Posts commentContent for the current target and updates the post locally on success. It
	 * reads commentID, communityID, nikeName, userID, userNAME and communityCommentId when it
	 * runs, so it uses the target current at that moment.
	 */
	private class CommitTask extends AsyncTask<Void, Void, viva.reader.network.Result<String>>{
		String commentContent ;
		public CommitTask(String content){
			commentContent = content;
		}
		long commitTime;
		
		DialogFragment dialog;
		
		@Override
		protected void onPreExecute() {
			commitTime = System.currentTimeMillis();
			// The loading dialog stays up until onPostExecute dismisses it, allowing state loss in
			// case the fragment state was already saved.
			dialog = AppUtil.showLoadingDialog(getFragmentManager());
		}
	
		@Override
		protected viva.reader.network.Result<String> doInBackground(Void... voids) {
			viva.reader.network.Result<String> result;
			// Second-level replies send grade 3 with the replied user's id, name and
			// communityCommentId; first-level replies send grade 2 with empty reply fields.
			if(commentID==2){
				result = new HttpHelper().commitComment( communityID, "", nikeName,commentContent, "", "", "", "",3,communityID,userID,userNAME,communityCommentId);
			}else{
				result = new HttpHelper().commitComment( communityID, "", nikeName,commentContent, "", "", "", "",2,communityID,0,"","");
			}
			return result;
		}
	
		@Override
		protected void onPostExecute(viva.reader.network.Result<String> result) {
			if(dialog!=null){
				dialog.dismissAllowingStateLoss();
			}
			// On code 0 the input closes and the current level's draft file is wiped before the
			// post is rebuilt with the new reply.
			if(result != null && result.getCode() == 0){
				HideInputManager();
				if(commentID==2){
					mAppContext.getSharedPreferences(HOMEPAGETWO, 0).edit().clear().commit();
				}else{
					mAppContext.getSharedPreferences(HOMEPAGE, 0).edit().clear().commit();
				}
				CommunitySquareAllModel allModel = new CommunitySquareAllModel();
				CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
				CommentList commentList = new CommentList();
				commentList.setNickName(nikeName);
				commentList.setCommunityCommentId(communityID);
				// The text is read from the edit box here; HideInputManager above does not clear
				// it, and it is emptied only at the end of this branch.
				commentList.setCommentContent(mComment_Edit.getText().toString());
				commentList.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				commentList.setReplyName(userNAME);
				commentList.setReplyUid(userID);
				// commentID+1 gives the same grade as the request: 2 for first-level, 3 for
				// second-level.
				commentList.setGrade(commentID+1);
				List<CommentList> commentLists = allsa.get(mPos).getCommunityCommentInfo().getCommentList();
				// When the list holds ten entries, the tenth is dropped before the new one goes
				// first, keeping ten shown.
				if(commentLists.size()>9){
					commentLists.remove(9);
				}
				commentLists.add(0, commentList);
				communityCommentInfo.setCommentList(commentLists);
				// A new model copies the object, user and like info from the old one and takes the
				// comment info with the count raised by one.
				communityCommentInfo.setCommentCount(allsa.get(mPos).getCommunityCommentInfo().getCommentCount()+1);
				allModel.setCommentObject(allsa.get(mPos).getCommentObject());
				allModel.setCommunityUser(allsa.get(mPos).getCommunityUser());
				allModel.setLikeInfo(allsa.get(mPos).getLikeInfo());
				allModel.setCommunityCommentInfo(communityCommentInfo);
				// Replacing at mPos keeps the post in its place, and the adapter refresh shows the
				// new reply.
				allsa.remove(mPos);
				allsa.add(mPos, allModel);
				ad.notifyDataSetChanged();
				mComment_Edit.setText("");
			}else if(result != null && result.getCode() == -1605){
				HideInputManager();
				if(commentID==2){
					mAppContext.getSharedPreferences(HOMEPAGETWO, 0).edit().clear().commit();
				}else{
					mAppContext.getSharedPreferences(HOMEPAGE, 0).edit().clear().commit();
				}
				Toast.makeText(mAppContext, R.string.commentbanned, Toast.LENGTH_SHORT).show();
			}
			else{//失败
				Toast.makeText(mAppContext, R.string.commentfail, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Returns the space left below the list content: screen height minus the measured height of
	 * every group and child row, the min header height and 20 dp. E.g. 1920 - 1200 - 300 - 20*3 =
	 * 360, which becomes the filler footer's bottom padding.
	 */
	private int myHight(){
		int listviewHight=0;
		int len=ad.getGroupCount();
		int childHight=0;
		for(int i=0;i<len;i++){
			childHight=0;
			for(int a=0;a<ad.getChildrenCount(i);a++){
				View listItem = ad.getChildView(i,a,true,null,listView);
				// measure(0,0) measures with unspecified size, giving each row its natural height.
				listItem.measure(0,0);
				childHight+=listItem.getMeasuredHeight();
			}
			View groupItem=ad.getGroupView(i,true, null, listView);
			groupItem.measure(0,0);
			listviewHight+=groupItem.getMeasuredHeight()+childHight;
		}
		
		float headerHeight = 0;
		// getResources needs an attached fragment; otherwise the header height counts as 0.
		if (isAdded()) {
			headerHeight = getResources().getDimension(R.dimen.min_header_height);
		} 
		int hight = (int) (VivaApplication.config.getHeight() - listviewHight
				- headerHeight - 20 * VivaApplication.config.getDensity());

		return hight;
	}
	
	/**
	 * Loads the first page from timestamp 0 and rebuilds the list and its footers; it runs at
	 * creation, on retry from the error footer and on the restore broadcast.
	 */
	class MyHttpTask extends AsyncTask<String, Void,viva.reader.network.Result<CommunityMessageList>> {

		
		
		@Override
		protected viva.reader.network.Result<CommunityMessageList> doInBackground(String... param) {
			viva.reader.network.Result<CommunityMessageList> result = null;
			
			result = new HttpHelper().getCommunityHomePage(0, 0,userType,userUid);
			return result;
		}

		@Override
		protected void onPostExecute(viva.reader.network.Result<CommunityMessageList> result) {

			// A null mAppContext means the fragment was never attached, so no view is touched.
			if (null == mAppContext){
				return;
			}
			 
			if(result!=null && result.getData() != null && result.getCode() == 0 ){
				ot = result.getData().getOldTimeStamp();
				nt = result.getData().getNewTimeStamp();
				
				mProgressView.setVisibility(View.GONE);
				enableLoad = true;
				
				// Removes whichever status footers an earlier load added so a reload doesn't stack
				// them.
				if (errorView != null) {
					listView.removeFooterView(errorView);
				}
				if(nullView!=null){
					listView.removeFooterView(nullView);
				}
				if(noView!=null){
					listView.removeFooterView(noView);
				}
				CommunityMessageList communityMessageList=new CommunityMessageList();
				communityMessageList=result.getData();
				if(communityMessageList.getCommunitySquareAllModels().size()>0){
					isFinish = false;
					// allsa now points at the server's list, so a new adapter is built for it;
					// pages loaded earlier by loadMore are replaced.
					allsa=communityMessageList.getCommunitySquareAllModels();
					
					ad=new CommunitySquareAdapter(mAppContext,CommunityHomepPageFragement.this,allsa);
					listView.setAdapter(ad);
					for(int i=0;i<ad.getGroupCount();i++){
						 listView.expandGroup(i);
					}
					// One to seven entries: the paging footer is removed and an invisible footer
					// padded by myHight fills the rest of the screen, and isFinish stops further
					// paging.
					if (allsa.size() > 0&&allsa.size() < 8) {
						listView.removeFooterView(mFootView);
						ad.notifyDataSetChanged();
						int heig=myHight();
						if(heig>0){
							nullView=LayoutInflater.from(mAppContext).inflate(R.layout.community_tahomepage_null_layout, null, false);
							nullView.findViewById(R.id.community_homepage_null).setVisibility(View.GONE);
							nullView.measure(0,0);
						
							nullView.setVisibility(View.INVISIBLE);
							nullView.setPadding(0, 0, 0, heig);
							listView.addFooterView(nullView);
						}
						isFinish = true;
					}else{
						listView.addFooterView(mFootView);
					}
					
				}else{
					// An empty page shows noView, whose layout depends on userType being 1, padded
					// to fill the screen below the header.
					allsa.clear();
					ad.notifyDataSetChanged();
					
					if(userType==1){
						noView=LayoutInflater.from(mAppContext).inflate(R.layout.community_tahomepage_null_layout, null, false);
					}else{
						noView=LayoutInflater.from(mAppContext).inflate(R.layout.community_homepage_null_layout, null, false);
					}
					if(isAdded()){
						noView.measure(0,0);
						int hight = (int) (VivaApplication.config.getHeight()-noView.getMeasuredHeight()
								-getResources().getDimension(R.dimen.min_header_height)-VivaApplication.config.getDensity()*20);
						noView.setPadding(0, 0, 0, hight);
					}
					listView.addFooterView(noView);
				}
			}else{	
				mProgressView.setVisibility(View.GONE);
				if (errorView != null) {
		          errorView.setVisibility(View.VISIBLE);
		        }
				
				// enableLoad lets only the first failure build and add errorView; later failures
				// just make the existing one visible.
				if(enableLoad){
					enableLoad = false;
					errorView = LayoutInflater.from(mAppContext).inflate(R.layout.net_connection_failed, null, false);
					if(isAdded()){
						errorView.measure(0,0);
						int hight = (int) (VivaApplication.config.getHeight()-errorView.getMeasuredHeight()
								-getResources().getDimension(R.dimen.min_header_height)-VivaApplication.config.getDensity()*20);
						errorView.setPadding(0, 0, 0, hight);
					}
					netConnectionFailedImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
					netReflushText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);    
					netConnectionFailedImg.setOnClickListener(CommunityHomepPageFragement.this);
					netReflushText.setOnClickListener(CommunityHomepPageFragement.this);
					listView.addFooterView(errorView);
				}
			}
		}
	}
	/**
	 * On the TACOMMUNITY_NOTIFY broadcast, reloads the first page. Removing mFootView first keeps
	 * it from being added twice when the reload attaches it again.
	 */
	public class RestoreBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mFootView!=null){
				listView.removeFooterView(mFootView);
			}
			AppUtil.startTask(new MyHttpTask());
		}
	}
}
