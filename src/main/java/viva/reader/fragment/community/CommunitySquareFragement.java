/*
 * Shows the community square feed in an expandable list whose groups are always kept expanded, and
 * lets the user reply to the comments in it. MyHttpTask loads the first page on create, on pull,
 * on toUp and on the "community_notify" broadcast. loadMore pages backwards on a worker thread and
 * hands results to handleMessage through mHandler. Each successful load rewrites a serialized
 * cache file, and initLocalFile reads that cache when there is no network. The two showInput
 * overloads and replyUserComment open the comment bar for a group-level (commentID 1) or
 * child-level (commentID 2) reply, keep drafts in the SQUARE or SQUARETWO preference files, and
 * CommitTask posts the reply and patches the row at mPos in allsa.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.TabHome;
import viva.reader.adapter.CommunitySquareAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.CommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.UtilPopups;
import viva.reader.widget.XExpandableListView;

public class CommunitySquareFragement extends BaseFragment implements View.OnTouchListener, AbsListView.OnScrollListener,View.OnClickListener,ScrollTabHolder,
		XExpandableListView.IXListViewListener, Handler.Callback {

	private View errorView;
	private View nullView;
	private CircularProgress mProgressBar;
	private LinearLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	View view;
	private View mProgressView;
	private TextView mCommentLoad;
	private View mFootView;
	/**
	 * Total row count from the last onScroll call; onScrollStateChanged compares it with
	 * lastVisibleIndex to detect that the end of the list is on screen.
	 */
	private int totalCount;
	/**
	 * Paging cursor for older items; loadMore sends it as the first argument of
	 * getCommunitySquare, and both MyHttpTask and loadMore overwrite it from each usable response.
	 */
	private long oldTimeStamp = 0;
	/**
	 * Passed by MyHttpTask as the second argument of getCommunitySquare; refreshed together with
	 * oldTimeStamp.
	 */
	private long newTimeStamp = 0;
	CommunitySquareAdapter adapter;
	CommunityBroadCast communityBroadCast;
	private Context mAppContext;
	public XExpandableListView listView;
	private Handler mHandler;
	/**
	 * Last text read from the edit box, either when a draft is saved or when the send button is
	 * tapped.
	 */
	String content="";
	/**
	 * Name of the user being replied to; used in the edit-box hint and the reply dialog title, and
	 * sent with the request when commentID is 2.
	 */
	String userNAME="";
	/**
	 * Reply target uid; only the child-level showInput sets it, and CommitTask sends it for
	 * commentID 2 and copies it into the locally built CommentList.
	 */
	int userID = 0;
	String nikeName;
	String userName = "";
	/**
	 * Id of the comment being replied to; it is the draft key in the SQUARE file, the id passed to
	 * commitComment, and the value clickTwo is compared against.
	 */
	String communityID;
	/**
	 * Child comment id; it is the draft key in the SQUARETWO file and the value clickThree is
	 * compared against.
	 */
	String twoID;
	KeyboardListenRelativeLayout comment_menu;
	CommunityActivity activity = null;
	/**
	 * Start time of the last refresh that was let through; toUp and onRefresh skip a request while
	 * less than 60000 ms have passed since it.
	 */
	private long loadTime = 0;
	/**
	 * Preference file names for drafts: SQUARE holds group-level reply drafts and SQUARETWO holds
	 * child-level ones, each keyed by the comment id.
	 */
	String SQUARE = "COMMUNITYSQUARE";
	String SQUARETWO = "COMMUNITYSQUARETWO";
    /**
     * Data behind the adapter. MyHttpTask replaces this reference with the response list, so it
     * also builds a new adapter on that list; loadMore and initLocalFile append to it instead.
     */
    public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>();
	private int lastVisibleIndex;
	/**
	 * Set by onRefresh and cleared at the end of every onScrollStateChanged, so the scroll-state
	 * change that ends a pull does not also start a load-more.
	 */
	private boolean isPullRefrsh = false;
	/**
	 * True once a short list is known to fit on screen; it blocks load-more until a later refresh
	 * returns items again.
	 */
	private boolean isFinish = false;
	/**
	 * Cleared when the error footer is added, which keeps a second error footer from being added
	 * and stops load-more; set again when a response carries a model list.
	 */
	private boolean enableLoad = true;
	/**
	 * True while a loadMore thread is running; cleared by handleMessage when the thread posts its
	 * result.
	 */
	private boolean isLoadingMore = false;
	Boolean mInputShow = false;
	private RelativeLayout mComment_Count_l;
	private TextView mComment_Comment;
	private EditText mComment_Edit;
	/**
	 * Group index in allsa of the comment being replied to; CommitTask replaces the model at this
	 * index.
	 */
	int mPos;
	String cacheFileId = "community_square_cache";
	String tagID = "";
	/**
	 * 1 after the group-level showInput, 2 after the child-level one, 0 before either; it picks
	 * the draft file, the request type and the local grade.
	 */
	int commentID = 0;
	/**
	 * Checked by replyUserComment: above zero means reset the adapter and scroll to the target row
	 * before opening the bar.
	 */
	int selNum = 0;
	/**
	 * Sent with a child-level reply (commentID 2) only.
	 */
	String communityCommentId = "";
	int lastVisibleItem = 0;
	
	
	/**
	 * Builds the list with its header and its own load footer, registers the refresh receiver,
	 * wires the comment bar, then either reads the cache (offline) or starts the first MyHttpTask.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.community_square, container, false);
		mHandler = new Handler(this);
		// The receiver registered here is unregistered in onDestroyView; each broadcast restarts a
		// refresh without the 60-second throttle.
		IntentFilter filter = new IntentFilter("community_notify"); 
		communityBroadCast = new CommunityBroadCast();
		getActivity().registerReceiver(communityBroadCast, filter);
		listView = (XExpandableListView) view.findViewById(R.id.community_square_ListView);
		getArguments();
		listView.setIsCommunity(true);
		listView.addHeaderView(initHeader(0));
		// mAppContext is set in onAttach, which runs before onCreateView, so it can inflate here.
		mFootView = LayoutInflater.from(mAppContext).inflate(R.layout.comment_loading, null, false);
		mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
		listView.setGroupIndicator(null);
		adapter = new CommunitySquareAdapter(mAppContext,this,allsa);
		listView.setAdapter(adapter);
		
		// Returning true consumes every group click, so a group never collapses; the expandGroup
		// loops elsewhere keep all groups open.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				return true;
			}
		});
				
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(this);
		listView.setXListViewListener(this);
		// The list's own load-more is switched off; paging is driven by onScrollStateChanged and
		// the footer mFootView.
		listView.setPullLoadEnable(false);
		listView.setEnableLoadMore(false);
		listView.setShowFooter(false);
		listView.noToast(true);
		mProgressView = view.findViewById(R.id.sign_progressbar);
		activity = (CommunityActivity)getActivity();
		input_layout = (RelativeLayout)view.findViewById(R.id.vcomm_content_input);
		mComment_Count_l = (RelativeLayout) view.findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment = (TextView) view.findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText) view.findViewById(R.id.comment_menu_edit);
		comment_menu = (KeyboardListenRelativeLayout)view.findViewById(R.id.comment_menu_layout);
		setCommentBar();
		input_layout.setVisibility(View.GONE);
		// Offline the cached feed is shown; online, MyHttpTask with manual 1 and isPullLoading
		// false also starts the list's loading indicator.
		if (!NetworkUtil.isNetConnected(mAppContext)){
			initLocalFile();
		}else {
			AppUtil.startTask(new MyHttpTask(1,false));
		}
		return view;
	}
	
	private RelativeLayout input_layout;
	/**
	 * Loads the stored heights early so the scroll offsets in showInput work before
	 * getKeyboardHeight has measured anything in this session.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppContext = activity;
		keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(mAppContext);
		mTop = SharedPreferencesUtil.getTopHeight(mAppContext);
	}

	/**
	 * Closes the comment bar and resets the reply toggles every time the fragment resumes.
	 */
	@Override
	public void onResume() {
		HideInputManager();
		super.onResume();
	}
	
	/**
	 * Sets the send button to its empty-text look, restores the draft for the current comment id,
	 * and installs the focus, keyboard-state and text listeners that keep drafts and bar
	 * visibility in step.
	 */
	private void setCommentBar(){
		
		if(VivaApplication.config.isNightMode()){
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
			mComment_Comment.setTextColor(Color.parseColor("#555555"));
		} else {
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
			mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));		
		}
		String savedText;
		if(commentID==2){
			savedText = getActivity().getSharedPreferences(SQUARETWO, 0).getString(twoID, null);
		}else{
			savedText = getActivity().getSharedPreferences(SQUARE, 0).getString(communityID, null);
		}
		if(!TextUtils.isEmpty(savedText)) {
			mComment_Edit.setText(savedText);
			mComment_Edit.setSelection(savedText.length());
		}else{
			mComment_Edit.setSelection(0);
		}
		mComment_Comment.setOnClickListener(this);
		// Losing focus runs HideInputManager, which also clears clickTwo and clickThree so the
		// next tap on any comment opens the bar again.
		mComment_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					HideInputManager();
				}
			}
		});
		
		comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			
			@Override
			public void onKeyboardStateChanged(int state) {
				switch(state){
				// State -3: if mInputShow is set, the bar is shown, the tab bar hidden, back
				// enabled and the heights recorded; mHideInput is cleared so later typing is saved
				// as a draft.
				case -3:
					if (mInputShow) {
						input_layout.setVisibility(View.VISIBLE);
						TabHome.hide();
						mInputShow = false;
						activity.setCanBack(true);						
						getKeyboardHeight();
					}
					mIsHideKeyBorad = true;
					mHideInput = false;
					break;
				// State -2: if mInputShow is not set, the bar is hidden and the tab bar shown; the
				// posted runnable shows the tab bar again and redraws the list after the current
				// layout pass.
				case -2:					
					if (!mInputShow) {
						input_layout.setVisibility(View.GONE);
						TabHome.show();
						mInputShow = true;
						activity.setCanBack(false);
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								TabHome.show();
								adapter.notifyDataSetChanged();
							}
						});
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// mHideInput is true while the code itself clears or fills the box, so those
				// changes do not overwrite a stored draft; only edits after state -3 are saved.
				if(!mHideInput){
					if(VivaApplication.config.isNightMode()){
						mComment_Comment.setTextColor(0xff000000);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					} else {
						mComment_Comment.setTextColor(0xffffffff);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);				
					}
						if (commentID == 2) {
							SharedPreferences.Editor editor = getActivity().getSharedPreferences(SQUARETWO, 0).edit();
							// clear() before putString means each preference file holds one draft
							// at a time: starting a draft on another comment drops the earlier
							// one.
							editor.clear();
							content = mComment_Edit.getText().toString();
							editor.putString(twoID, content);
							editor.commit();
						}else{
							SharedPreferences.Editor editor = getActivity().getSharedPreferences(SQUARE, 0).edit();
							editor.clear();
							content = mComment_Edit.getText().toString();
							editor.putString(communityID, content);
							editor.commit();
						}
				}

				// A blank or whitespace-only text puts the send button back to its disabled look
				// and restores the hint with the reply target's name.
				if (s.toString().trim().isEmpty()) {
					
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
						mComment_Comment.setTextColor(Color.parseColor("#555555"));
					} else {
						mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
						mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
					}
					mComment_Edit.setHint("回复"+userNAME+":");
				} 
			}
		});
	}
	
	int keyboardHeight = 0;
	int mTop = 0;
	/**
	 * Reads the visible window frame and stores its top as mTop and its height as keyboardHeight,
	 * each only when no positive value is held yet; both are persisted through
	 * SharedPreferencesUtil. For a frame with top 72 and height 1200, mTop becomes 72 and
	 * keyboardHeight 1200.
	 */
	private void getKeyboardHeight() {
		
		Rect r = new Rect();
	    view.getWindowVisibleDisplayFrame(r);
	    
	    if(mTop <= 0){
	    	mTop = r.top;
	    	SharedPreferencesUtil.setTopHeight(mAppContext, mTop);
	    }
	    if (keyboardHeight <= 0) {
	    	int visibleHeight = r.height();
	    	int mVisibleHeight = 0;
	    	if (mVisibleHeight == 0) {
	    		mVisibleHeight = visibleHeight;
	    		keyboardHeight = mVisibleHeight;
	    		SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
			} else if (mVisibleHeight == visibleHeight) {
				keyboardHeight = mVisibleHeight;
				SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
			} else {
				mVisibleHeight = visibleHeight;
				keyboardHeight = mVisibleHeight;
				SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
			}
		}else{
			int height = keyboardHeight;
		}
	    
	}
	//该选项做记录，如果再点击一次则收起评论。
	String clickTwo = "";
	/**
	 * Holds the comment id whose reply bar is open. Used with replyRowKey to tell a repeat tap from a
	 * tap on another comment.
	 */
	String clickThree = "";
	/**
	 * Opens the reply bar for a group-level comment at group pos, or closes it when the same
	 * comment is tapped again. If a non-blank draft exists while mIsHideKeyBorad is set, a confirm
	 * dialog is shown instead, and cancelling it restores the fields that were overwritten.
	 */
	@SuppressWarnings("deprecation")
	public void showInput(int sel,final int pos,String communityid,String nikename,String tagiD,String username) {
		// Snapshot of the reply state, used by the dialog's cancel listener to undo the
		// assignments below.
		final String oldUserNAME = userNAME, oldClickThree = clickThree, oldCommunityID = communityID, oldNikeName = nikeName;
		final int oldPos = mPos, oldCommentID = commentID;
		
		selNum = sel;
		userName = username;
		userNAME = username;
		// Clearing clickThree means the next child-level tap is never taken as a repeat tap.
		clickThree= "";
		communityID = communityid;
		tagID = tagiD;
		mPos = pos;
		nikeName = nikename;
		commentID=1;
		if(clickTwo.equals(communityID)){
			HideInputManager();
		} else {
			// The fields already hold the new target here, so the dialog title shows the new user
			// name while the old draft is still in the box.
			if(mIsHideKeyBorad&&!TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
				replyUserComment(pos,-1);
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
			}else{
				activity.setCanBack(false);
				if(sel>0){
					// Resetting the adapter and expanding every group first makes sure the row
					// passed to setSelectedChild exists.
					listView.setAdapter(adapter);
					for(int i = 0;i<adapter.getGroupCount();i++){
						listView.expandGroup(i);
					}
					listView.setSelectedChild(pos, 0, true);
					// Posted so it runs after the selection has been laid out. With
					// mIsHideKeyBorad false the offset is -keyboardHeight + bar height + 2*mTop -
					// top bar height; for 1000, 120, 50 and 96 that is -876. Otherwise it is
					// -keyboardHeight + top bar height, giving -904.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							float dimen = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
							if(!mIsHideKeyBorad){
								listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight +comment_menu.getMeasuredHeight() +mTop +mTop -dimen));
							}else{
								listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight +dimen));
							}
						}
					});
					input_layout.setVisibility(View.VISIBLE);
					TabHome.hide();
					mComment_Edit.requestFocus();
					String savedText = getActivity().getSharedPreferences(SQUARE, 0).getString(communityID,null);
					if (!TextUtils.isEmpty(savedText)) {
						mComment_Edit.setText(savedText);
						mComment_Edit.setSelection(savedText.length());
					} else {
						mComment_Edit.setHint("回复" + userName + ":");
						// mHideInput is set before the clear so afterTextChanged does not store
						// the empty text as a draft.
						mHideInput=true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					
					// The keyboard is toggled only when mIsHideKeyBorad is false; when it is true
					// the bar was opened while that flag was set and no toggle is sent.
					if (!mIsHideKeyBorad) {
						InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}

					mInputShow = true;
					// Remembered so a second tap on the same comment takes the close path at the
					// top of this method.
					clickTwo = communityID;
					return;
				}else{
					input_layout.setVisibility(View.VISIBLE);
					TabHome.hide();
					mComment_Edit.requestFocus();
					String savedText = getActivity().getSharedPreferences(SQUARE, 0).getString(communityID,null);
					if (!TextUtils.isEmpty(savedText)) {
						mComment_Edit.setText(savedText);
						mComment_Edit.setSelection(savedText.length());
					} else {
						mComment_Edit.setHint("回复" + userName + ":");
						mHideInput=true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					
					if (!mIsHideKeyBorad) {
						InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
					mInputShow = true;
					clickTwo = communityID;
				}
			}
			
		}

	}

	/**
	 * Group and child position joined as text, for example group 3 and child 12 give "312"; it
	 * tells a repeat tap on the same child row from a tap on another row that has the same twoID.
	 */
	String replyRowKey="";
	/**
	 * 二级评论显示评论栏
	 * @param childPosition
	 * @param pos
	 * @param nikename
	 * @param userName2
	 * @param userid
	 * @param twoId
	 * @param communityid
	 * @param communityCommentid
	 */
	public void showInput(int childPosition,int pos, String nikename,
			String userName2, int userid, String twoId ,String communityid,String communityCommentid) {
		// Snapshot of every field the cancel listener of the confirm dialog restores.
		final String oldClickTwo = clickTwo, oldNikeName = nikeName, oldUserNAME = userNAME, oldTwoID = twoID;
		final String oldCommunityID = communityID, oldCommunityCommentId = communityCommentId, oldReplyRowKey = replyRowKey;
		final int oldPos = mPos, oldCommentID = commentID, oldUserID = userID;
		// getCount includes header rows, so with the header added in onCreateView this is above
		// zero and replyUserComment takes its scroll-and-select path.
		selNum = listView.getCount();
		commentID = 2;
		clickTwo = "";
		mPos = pos;
		nikeName = nikename;
		userNAME = userName2;
		userID = userid;
		twoID = twoId;
		communityID = communityid;
		communityCommentId =communityCommentid;
		
		// A different child id opens the bar directly unless mIsHideKeyBorad is set and the box
		// holds non-blank text, in which case the confirm dialog is shown first.
		if(!clickThree.equals(twoID)){
			replyRowKey = pos+""+childPosition;
			if(!mIsHideKeyBorad||TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
				activity.setCanBack(false);
				listView.setAdapter(adapter);
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
				// The row is selected at childPosition + 1, one past the index the caller passes;
				// the group-level path selects child 0.
				listView.setSelectedChild(pos, childPosition + 1, true);
				Handler handler=new Handler(Looper.getMainLooper());
				handler.post(new Runnable(){
					@Override
					public void run() {
						float dimen = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
						if(!mIsHideKeyBorad){
							listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight +comment_menu.getMeasuredHeight() +mTop +mTop -dimen));
						}else{
							listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight +dimen));
						}
					}
				});
				input_layout.setVisibility(View.VISIBLE);
				TabHome.hide();
				mComment_Edit.requestFocus();
				String savedText = getActivity().getSharedPreferences(SQUARETWO, 0).getString(twoID,null);
				if(!TextUtils.isEmpty(savedText)) {
					mComment_Edit.setText(savedText);
					mComment_Edit.setSelection(savedText.length());
				}else{
					mComment_Edit.setHint("回复"+userName2+":");
					mHideInput=true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
						
				if(!mIsHideKeyBorad){
					InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	
				}
				mInputShow =true;
				clickThree = twoID;
				return;
			}else{
				replyUserComment(pos, childPosition+1);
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
		}else{
			// Same child id: a different row key reopens the bar on the new row, and the same key
			// closes it.
			if(!replyRowKey.equals(pos+""+childPosition)){

				replyRowKey = pos+""+childPosition;

				activity.setCanBack(false);
				listView.setAdapter(adapter);
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
				listView.setSelectedChild(pos, childPosition + 1, true);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						float dimen = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
						if (!mIsHideKeyBorad) {
							listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - dimen));
						} else {
							listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + dimen));
						}
					}
				});
				input_layout.setVisibility(View.VISIBLE);
				TabHome.hide();
				mComment_Edit.requestFocus();
				String savedText = getActivity().getSharedPreferences(SQUARETWO, 0).getString(twoID, null);
				if (!TextUtils.isEmpty(savedText)) {
					mComment_Edit.setText(savedText);
					mComment_Edit.setSelection(savedText.length());
				} else {
					mComment_Edit.setHint("回复" + userName2 + ":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}

				if (!mIsHideKeyBorad) {
					InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				mInputShow = true;
				clickThree = twoID;
			}
			else{
				HideInputManager();
			}
		}
	}
	
	/**
	 * The logo argument is not read. Touches on the header close the comment bar through onTouch,
	 * and the empty-header view forwards clicks to the activity.
	 */
	private View initHeader(int logo) {
		LayoutInflater inflator = LayoutInflater.from(mAppContext);
		View headerView = inflator.inflate(R.layout.vcomm_list_header, listView, false);
		VivaApplication.config.setNullLayoutHeight(headerView);
		headerView.findViewById(R.id.vcomm_lv_empty_header).setOnClickListener(this);
		headerView.setOnTouchListener(this);
		return headerView;
	}

	/**
	 * Scrolls to the top and refreshes with manual 0. Within 60 seconds of the last refresh no
	 * request is made and the indicator started above is stopped after 500 ms. When mSet is true
	 * the friends and master refresh times are also updated.
	 */
	public void toUp(Boolean mSet) {
		listView.startLoading();
		if (mFootView != null) {
			listView.removeFooterView(mFootView);
		}
		listView.setSelection(0);
		long curTime = System.currentTimeMillis();
		//1分钟内不再刷新
		if ((curTime - loadTime) < 60 * 1000) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}, 500);
		} else {
			loadTime = curTime;
			AppUtil.startTask(new MyHttpTask(0,false));
			activity.setSquareRefrenceTime(System.currentTimeMillis());
			if (mSet) {
				activity.setFriendsRefrenceTime(System.currentTimeMillis());
				activity.setMasterRefrenceTime(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Pull-to-refresh callback. It is throttled like toUp, but it sends manual 1 and isPullLoading
	 * true, so MyHttpTask does not start a second loading indicator on top of the pull header.
	 */
	@Override
	public void onRefresh(XExpandableListView listview) {
		isPullRefrsh = true;
		long curTime = System.currentTimeMillis();
		//1分钟内不做刷新
		if ((curTime - loadTime) < 60 * 1000) {
			listView.stopRefresh();
			listView.stopLoadMore();
		} else {
			loadTime = curTime;
			if (mFootView != null) {
				listView.removeFooterView(mFootView);
			}
			AppUtil.startTask(new MyHttpTask(1, true));
			activity.setSquareRefrenceTime(System.currentTimeMillis());
			activity.setFriendsRefrenceTime(System.currentTimeMillis());
			activity.setMasterRefrenceTime(System.currentTimeMillis());
		}
	}

	@Override
	public void onLoadMore(XExpandableListView listview) {
	}

	/**
	 * Any touch on the list or the header closes the comment bar. Returning false lets the list
	 * still scroll and handle clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HideInputManager();
		return false;
	}

	/**
	 * Resets all comment-bar state: the bar is hidden, the tab bar and back handling are restored,
	 * and both toggles are cleared. mHideInput is set so later programmatic text changes are not
	 * saved as drafts.
	 */
	public void HideInputManager() {
		activity.setCanBack(true);
		mComment_Edit.clearFocus();
		if (mComment_Edit != null) {
	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
        input_layout.setVisibility(View.GONE);
		TabHome.show();
		mInputShow = false;
		mIsHideKeyBorad = false;
		mHideInput = true;
		clickTwo = "";
		clickThree = "";
	}
	

	/**
	 * Starts a load-more when scrolling stops with the last row visible, for example first 15 plus
	 * 5 visible equals a total of 20. It needs no finished list, no pull in progress, enableLoad
	 * set and no load running. No request is made once allsa holds 1000 items. Offline, the footer
	 * is reset and a toast shown after 100 ms.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == totalCount && !isFinish && !isPullRefrsh && enableLoad && !isLoadingMore) {
			listView.stopRefresh();
			listView.stopLoadMore();
			if (NetworkUtil.isNetConnected(mAppContext)) {
				mCommentLoad.setText(R.string.dataloading);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				if (allsa.size() >= 1000) {
					return;
				} else {
					loadMore();
				}
			} else {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mProgressBar.stopSpinning();
						mProgressBar.setVisibility(View.GONE);
						mCommentLoad.setText(R.string.loadmoretext_comment);
						Toast.makeText(mAppContext, R.string.network_disable, Toast.LENGTH_SHORT).show();
					}
				}, 100);
			}
		}
		isPullRefrsh = false;
	}

	
	/**
	 * Fetches the page older than oldTimeStamp on a plain thread and reports through mHandler.
	 * Message 1 carries a non-empty page, 2 means the server returned no more items, and 3 means
	 * the request failed. The cursors are updated on this thread only for a non-empty page.
	 */
	private void loadMore() {
		isLoadingMore = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Result<CommunityMessageList> result = new HttpHelper().getCommunitySquare(oldTimeStamp, 0, 1);
				if (result != null && result.getData() != null && result.getCode() == 0 && result.getData().getOldTimeStamp() != 0) {
					if(result.getData().getCommunitySquareAllModels()!=null&&result.getData().getCommunitySquareAllModels().size()>0){
						oldTimeStamp = result.getData().getOldTimeStamp();
						newTimeStamp = result.getData().getNewTimeStamp();
						Message mess = new Message();
						Bundle b = new Bundle();
						// The page is wrapped as the single element of a raw ArrayList so it fits
						// putParcelableArrayList; handleMessage unwraps it with get(0).
						@SuppressWarnings("rawtypes")
						ArrayList list = new ArrayList();
						list.add(result.getData().getCommunitySquareAllModels());
						b.putParcelableArrayList("list", list);
						mess.setData(b);
						mess.what = 1;
						mHandler.sendMessage(mess);
					} else if(result.getData().getCommunitySquareAllModels()!=null&&result.getData().getCommunitySquareAllModels().size()<=0){
						Message mess = new Message();
						mess.what = 2;
						mHandler.sendMessage(mess);
					}
				} else if (result != null && result.getCode() == 0) {
					Message mess = new Message();
					mess.what = 2;
					mHandler.sendMessage(mess);
				} else {
					Message mess = new Message();
					mess.what = 3;
					mHandler.sendMessage(mess);
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the thread that created mHandler in onCreateView, so the views can be updated here.
	 * Every message clears isLoadingMore. Message 1 appends the page, expands all groups and
	 * rewrites the cache with the whole list. Messages 2 and 3 only reset the footer, and 3 also
	 * shows a network toast.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		isLoadingMore = false;
		switch (msg.what) {
			case 0:
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				Toast.makeText(mAppContext, R.string.magnotexsit, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Bundle b = msg.getData();
				@SuppressWarnings("unchecked")
				List<CommunitySquareAllModel> mlists = (List<CommunitySquareAllModel>) b.getParcelableArrayList("list").get(0);
				allsa.addAll(mlists);
				adapter.notifyDataSetChanged();
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				
				writeSquareFile(allsa);
				
				break;
			case 2:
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
		}
		return false;
	}

	/**
	 * Forwards the scroll to the tab holder with this page's position, then records the counts
	 * that onScrollStateChanged uses to detect the end of the list.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mTabHolder != null) {
			mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
		}
		totalCount = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {}

	/**
	 * Page index handed to mTabHolder with each scroll event.
	 */
	private int mPosition;

	public void setPosition(int position) {
		mPosition = position;
	}

	private ScrollTabHolder mTabHolder;
	
	public void setListener(ScrollTabHolder listener) {
		mTabHolder = listener;
	}
	
	/**
	 * Keeps the list aligned with a shared header offset. Nothing happens when scrollHeight is 0
	 * and the list is at the top. Otherwise row 2 is placed at scrollHeight. If the top bar is
	 * shown and the first visible row was past 2, that row is restored at its old top, for example
	 * row 5 at -30.
	 */
	@Override
	public void adjustScroll(int scrollHeight, final boolean isTopBarShow) {
		if (scrollHeight == 0 && listView.getFirstVisiblePosition() < 1) {
			return;
		}
		int item = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int i = 0;
		if (v != null)
			i = v.getTop();
		listView.setSelectionFromTop(2, scrollHeight);
		if (isTopBarShow && item > 2) {
			listView.setSelectionFromTop(item, i);
		}
	}

	@Override
	public void hideHeader() {
		
	}
	
	/**
	 * Posts the typed reply. Only the text is captured at construction; nikeName, userNAME,
	 * userID, communityID and commentID are read when the task runs. A child reply (commentID 2)
	 * is sent with type 3 and the reply target, a group reply with type 2. On success the row at
	 * mPos is rebuilt with the new comment first.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Result<String>> {

		DialogFragment dialog;
		long commitTime;
		String commentContent;
		
		public CommitTask(String content) {
			commentContent = content;
		}

		@Override
		protected void onPreExecute() {
			commitTime = System.currentTimeMillis();
			dialog = AppUtil.showLoadingDialog(getFragmentManager());
		}
		
		@Override
		protected Result<String> doInBackground(Void... params) {
			
			if(commentID == 2){
				return new HttpHelper().commitComment(communityID, "", nikeName, commentContent, "",  "", "", "", 3,communityID,userID,userNAME,communityCommentId);
				}else{
					return new HttpHelper().commitComment(communityID, "", nikeName, commentContent, "",  "", "", "", 2,communityID,0,"","");		
				}
		}
		
		@Override
		protected void onPostExecute(Result<String> result) {
			if (dialog != null)
				dialog.dismissAllowingStateLoss();
			// If the fragment has left its activity, the preferences and views below cannot be
			// reached, so nothing more is done.
			if (getActivity() == null)
				return;
			if(result == null||result.getCode()!=0){
				// For code -1605 the bar is closed, the drafts are cleared and the commentbanned
				// toast is shown; any other failure keeps the bar and draft and shows commentfail.
				if (result!=null&&result.getCode() == -1605){
					HideInputManager();
					if(commentID == 2){
						getActivity().getSharedPreferences(SQUARETWO, 0).edit().clear().commit();
					}else{
						getActivity().getSharedPreferences(SQUARE, 0).edit().clear().commit();
					}
					Toast.makeText(mAppContext, R.string.commentbanned, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mAppContext, R.string.commentfail, Toast.LENGTH_SHORT).show();	
				}
			}else if(result.getCode() == 0){
				HideInputManager();
				if(commentID == 2){
					getActivity().getSharedPreferences(SQUARETWO, 0).edit().clear().commit();
				}else{
					getActivity().getSharedPreferences(SQUARE, 0).edit().clear().commit();
				}
				  // A fresh model is built that copies the object, user and like info from the old
				  // row, while the row's existing comment list is changed in place and reused.
				  CommunitySquareAllModel allModel = new CommunitySquareAllModel();
				  CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
				  new ArrayList<CommentList>();
				
				  CommentList commentList = new CommentList();
				  commentList.setNickName(nikeName);
				  commentList.setCommunityCommentId(communityID);
				  // The text is read again from the edit box, which HideInputManager leaves
				  // filled; it is cleared only at the end of this block.
				  commentList.setCommentContent(mComment_Edit.getText().toString());
				  commentList.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				  commentList.setReplyName(userNAME);
				  commentList.setReplyUid(userID);
				  // Gives 2 for a group-level reply and 3 for a child-level one, matching the type
				  // sent to commitComment.
				  commentList.setGrade(commentID+1);
				  List<CommentList> commentLists = allsa.get(mPos).getCommunityCommentInfo().getCommentList();
				  // With 10 entries the tenth is dropped and the new one inserted at index 0,
				  // leaving 10; only one entry is dropped per reply.
				  if (commentLists.size()>9) {
					  commentLists.remove(9);
				  }
				  commentLists.add(0, commentList);
				  communityCommentInfo.setCommentList(commentLists);

				  // The displayed count is the old count plus one; no server count is read back.
				  communityCommentInfo.setCommentCount(allsa.get(mPos).getCommunityCommentInfo().getCommentCount()+1);
					
				  allModel.setCommentObject(allsa.get(mPos).getCommentObject());
				  allModel.setCommunityUser(allsa.get(mPos).getCommunityUser());
				  allModel.setLikeInfo(allsa.get(mPos).getLikeInfo());
				  allModel.setCommunityCommentInfo(communityCommentInfo);
				  
				  // Remove then add at the same index keeps the row order the adapter shows.
				  allsa.remove(mPos);
				  allsa.add(mPos, allModel);
				  
				  adapter.notifyDataSetChanged();
				  // mHideInput was set by HideInputManager above, so clearing the box here does
				  // not store an empty draft.
				  mComment_Edit.setText("");
			}
		}
	}
	
	/**
	 * Loads the newest page. manual is passed as the third request argument, and isPullLoading
	 * skips startLoading when a pull header or the progress view already shows progress.
	 */
	public class MyHttpTask extends AsyncTask<Object, Void, Result<CommunityMessageList>> {

		int manual = 1;
		boolean isPullLoading = false;
		
		public MyHttpTask(int manual,boolean isPullLoading) {
			this.manual = manual;
			this.isPullLoading = isPullLoading;
		}

		@Override
		protected void onPreExecute() {
			if (listView != null&&!isPullLoading) {
				listView.startLoading();
			}
		}

		@Override
		protected Result<CommunityMessageList> doInBackground(Object... params) {
			
			return new HttpHelper().getCommunitySquare(0, newTimeStamp,manual);
		}

		@Override
		protected void onPostExecute(Result<CommunityMessageList> result) {
			// On failure, rows already shown are kept and only an offline toast is given. With no
			// rows, the network-error footer is built once, guarded by enableLoad.
			if (result == null || result.getData() == null || result.getCode() != 0) {
				listView.stopRefresh();
				if (allsa.size()>0) {
					mProgressView.setVisibility(View.GONE);
					if(!NetworkUtil.isNetConnected(mAppContext)){
						Toast.makeText(mAppContext, R.string.network_disable, Toast.LENGTH_SHORT).show();
					}
				}else {
					mProgressView.setVisibility(View.GONE);
					if (errorView != null) {
						errorView.setVisibility(View.VISIBLE);
					}
					if (enableLoad) {
						enableLoad = false;
						mProgressView.setVisibility(View.GONE);
						if (errorView != null)
							errorView.setVisibility(View.VISIBLE);
						errorView = LayoutInflater.from(mAppContext).inflate(R.layout.net_connection_failed, null, false);
						if (isAdded()) {
							errorView.measure(0, 0);
							// Bottom padding fills the screen below the error view: screen height
							// minus its measured height, the minimum header height and 70 times
							// the density. For 1920, 400, 150 and density 3 that is 1920 - 400 -
							// 150 - 210 = 1160.
							int hight = (int) (VivaApplication.config.getHeight()- errorView.getMeasuredHeight()-getResources().getDimension(R.dimen.min_header_height) - (VivaApplication.config.getDensity() * 70));
							errorView.setPadding(0, 0, 0, hight);
						}
						netConnectionFailedImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
						netReflushText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
						netConnectionFailedImg.setOnClickListener(CommunitySquareFragement.this);
						netReflushText.setOnClickListener(CommunitySquareFragement.this);
						
						listView.addFooterView(errorView);
					}
				}
			} else {
				listView.stopRefresh();
				listView.stopLoadMore();
				mProgressView.setVisibility(View.GONE);
				// A response without a model list only stops the indicators; footers, cursors and
				// the list stay as they were.
				if(result.getData().getCommunitySquareAllModels()!=null){

					enableLoad = true;
					if (errorView != null) {
						listView.removeFooterView(errorView);
					}
					if (nullView != null){
						listView.removeFooterView(nullView);
					}
					
					// Both cursors are taken from this response, so the next loadMore continues
					// from the newest page rather than from older pages fetched earlier.
					oldTimeStamp = result.getData().getOldTimeStamp();
					newTimeStamp = result.getData().getNewTimeStamp();
					
					CommunityMessageList communityMessageList = new CommunityMessageList();
					communityMessageList = result.getData();

					if (communityMessageList.getCommunitySquareAllModels().size()>0) {
						isPullRefrsh = false;
						isFinish = false;
						int newNum = communityMessageList.getUpdateCount();
						activity.setNum(newNum);
						// allsa is cleared and then pointed at the response list, and a new
						// adapter is built on it so the list shows the new data.
						allsa.clear();
						allsa = communityMessageList.getCommunitySquareAllModels();
						adapter = new CommunitySquareAdapter(mAppContext,CommunitySquareFragement.this,allsa);
						listView.setAdapter(adapter);
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							listView.expandGroup(i);
						}
						// With 1 to 7 items the load footer is removed, and when myHight reports
						// free space an invisible footer padded by that amount fills it. isFinish
						// is set so scrolling to the end does not page further.
						if (allsa.size()>0&&allsa.size() < 8) {
							listView.removeFooterView(mFootView);
							adapter.notifyDataSetChanged();
							int heig = myHight();
							if (heig>0) {
								nullView = LayoutInflater.from(mAppContext).inflate(R.layout.community_tahomepage_null_layout,null, false);
								nullView.findViewById(R.id.community_homepage_null).setVisibility(View.GONE);
								nullView.measure(0, 0);
								nullView.setVisibility(View.INVISIBLE);
								nullView.setPadding(0, 0, 0, heig);
								listView.addFooterView(nullView);
							}
							isFinish = true;
						}else{
							listView.addFooterView(mFootView);
						}
						writeSquareFile(allsa);
						return;
					}else {
						// An empty page with a success code gets the same error footer as a
						// failure, once per enableLoad cycle, and the update count is set to 0
						// below.
						if (enableLoad) {
							enableLoad = false;
							mProgressView.setVisibility(View.GONE);
							if (errorView != null)
								errorView.setVisibility(View.VISIBLE);
							errorView = LayoutInflater.from(mAppContext).inflate(R.layout.net_connection_failed, null, false);
							if (isAdded()) {
								errorView.measure(0, 0);
								int hight = (int) (VivaApplication.config.getHeight()- errorView.getMeasuredHeight()-getResources().getDimension(R.dimen.min_header_height) - (VivaApplication.config.getDensity() * 70));
								errorView.setPadding(0, 0, 0, hight);
							}
							netConnectionFailedImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
							netReflushText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
							netConnectionFailedImg.setOnClickListener(CommunitySquareFragement.this);
							netReflushText.setOnClickListener(CommunitySquareFragement.this);
							
							listView.addFooterView(errorView);
						}
					}
					activity.setNum(0);
					
				}
			}
		}
	}
	
	/**
	 * Drafts do not outlive the view: both draft files and two more named preference files are
	 * cleared. The receiver registered in onCreateView is released before the superclass call.
	 */
	@Override
	public void onDestroyView() {
		mComment_Edit.setText("");
		getActivity().getSharedPreferences(SQUARETWO, 0).edit().clear().commit();
		getActivity().getSharedPreferences(SQUARE, 0).edit().clear().commit();
		getActivity().getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", 0).edit().clear().commit();
		getActivity().getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", 0).edit().clear().commit();
		getActivity().unregisterReceiver(communityBroadCast);
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Acts like toUp with mSet true, but always starts a request and leaves loadTime untouched.
	 */
	public class CommunityBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			listView.startLoading();
			if (mFootView != null) {
				listView.removeFooterView(mFootView);
			}
			listView.setSelection(0);
			AppUtil.startTask(new MyHttpTask(0,false));
			activity.setSquareRefrenceTime(System.currentTimeMillis());
			activity.setFriendsRefrenceTime(System.currentTimeMillis());
			activity.setMasterRefrenceTime(System.currentTimeMillis());
		}
	}
	
	/**
	 * The send button records a pingback and starts CommitTask when the text is not blank. The two
	 * error-footer views hide the footer, show the progress view and retry with isPullLoading
	 * true. The empty header is forwarded to the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comment_menu_commit:
				String aId = "011730005";
				String pId = "01167";
				PingBackBean pingBackBean = new PingBackBean(aId, "", pId, "");
				PingBackUtil.JsonToString(pingBackBean, mAppContext);
				content = mComment_Edit.getText().toString();
				String text = String.valueOf(content);
				if (TextUtils.isEmpty(content.trim())||text == null) {
					Toast.makeText(mAppContext, R.string.input_comment_articlecotent, Toast.LENGTH_SHORT).show();
				} else {
						AppUtil.startTask(new CommitTask(content));
				}
				break;
			case R.id.discover_net_error_image:
			case R.id.discover_net_error_flush_text:
				errorView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				AppUtil.startTask(new MyHttpTask(1,true));
				break;
			case R.id.vcomm_lv_empty_header:
				if (activity != null) {
					activity.clickBgImageView();
				}
				break;
		}
	}
	/**
	 * Shared by the copy and reply dialogs. The showInput overloads attach their cancel listener
	 * right after replyUserComment creates it, and a tap inside the dialog dismisses it and sets
	 * it back to null.
	 */
	private Dialog mPromptDialog;
	/**
	 * Shows a one-row dialog; tapping the row copies concents to the clipboard, using
	 * android.content.ClipboardManager from Honeycomb on and the older
	 * android.text.ClipboardManager before it, then shows a toast.
	 */
	public void copyUserComment(final String concents) {
		
		mPromptDialog = new Dialog(activity, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams para = mPromptDialog.getWindow().getAttributes();
		para.width = VivaApplication.config.getWidth()-10;
		mPromptDialog.getWindow().setAttributes(para);
		if(VivaApplication.config.isNightMode()) {
			TextView titleView = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
			titleView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			titleView.setBackgroundColor(Color.parseColor("#444444"));
		}
		mPromptDialog.findViewById(R.id.communitycommentselectTextView).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
					ClipboardManager cmb = (ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE); 
					//创建一个新的ClipData。
					ClipData data = ClipData.newPlainText("simple text", concents);  
					//把数据集设置（复制）到剪贴板。  
					cmb.setPrimaryClip(data);
				} else { 
					android.text.ClipboardManager clip = (android.text.ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE); 
					clip.setText(concents);
				}
				UtilPopups.instance().showTextToast(mAppContext, R.string.copy_line);
			}
		});
		mPromptDialog.show();
	}
	/**
	 * Confirm dialog shown when the user picks another comment while a draft is in the box.
	 * Tapping it opens the bar for group gorup, selecting child 0 when child is -1 or the given
	 * child otherwise. The draft is loaded from the file that matches commentID, and clickThree or
	 * clickTwo is set the same way as in showInput.
	 */
	private void replyUserComment(final int gorup,final int child){
		mPromptDialog = new Dialog(activity, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams para = mPromptDialog.getWindow().getAttributes();
		para.width = VivaApplication.config.getWidth()-10;
		mPromptDialog.getWindow().setAttributes(para);
		TextView titleView = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
		if(VivaApplication.config.isNightMode()) {
			titleView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			titleView.setBackgroundColor(Color.parseColor("#444444"));
		}
		titleView.setText("回复"+userNAME+":");
		mPromptDialog.findViewById(R.id.communitycommentselectTextView).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				activity.setCanBack(false);
				if(selNum>0){
					listView.setAdapter(adapter);
					for(int i = 0;i<adapter.getGroupCount();i++){
						listView.expandGroup(i);
					}
					if(child==-1){
						listView.setSelectedChild(gorup, 0, true);
						Handler handler=new Handler(Looper.getMainLooper());
						handler.post(new Runnable(){
							@Override
							public void run() {
								float dimen = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
								if(!mIsHideKeyBorad){
									listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight +comment_menu.getMeasuredHeight() +mTop +mTop -dimen));
								}else{
									listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight +dimen));
								}
							}
						});
					}else{
						listView.setSelectedChild(gorup, child, true);
						Handler handler=new Handler(Looper.getMainLooper());
						handler.post(new Runnable(){
							@Override
							public void run() {
								float dimen = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
								if(!mIsHideKeyBorad){
									listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight +comment_menu.getMeasuredHeight() +mTop +mTop -dimen));
								}else{
									listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight +dimen));
								}
							}
						});						
					}
					input_layout.setVisibility(View.VISIBLE);
					TabHome.hide();
					mComment_Edit.requestFocus();

					String savedText;
					if(commentID == 2){
						savedText = getActivity().getSharedPreferences(SQUARETWO, 0).getString(twoID,null);
					}else{
						savedText = getActivity().getSharedPreferences(SQUARE, 0).getString(communityID,null);						
					}
					if(!TextUtils.isEmpty(savedText)) {
						mComment_Edit.setText(savedText);
						mComment_Edit.setSelection(savedText.length());
					}else{
						mComment_Edit.setHint("回复"+userNAME+":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
									
					if(!mIsHideKeyBorad){
						InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	
					}
					mInputShow = true;
					if(commentID == 2){
						clickThree = twoID;	
					}else{
						clickTwo = communityID;
					}
					return; 
				}
				// Reached only when selNum is not above zero: the bar opens at the current scroll
				// position without resetting the adapter.
				input_layout.setVisibility(View.VISIBLE);
				TabHome.hide();
				mComment_Edit.requestFocus();

				String savedText;
				if(commentID == 2){
					savedText = getActivity().getSharedPreferences(SQUARETWO, 0).getString(twoID,null);
				}else{
					savedText = getActivity().getSharedPreferences(SQUARE, 0).getString(communityID,null);						
				}
				if(!TextUtils.isEmpty(savedText)) {
					mComment_Edit.setText(savedText);
					mComment_Edit.setSelection(savedText.length());
				}else{
					mComment_Edit.setHint("回复"+userNAME+":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				if(!mIsHideKeyBorad){
					InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	
				}
				mInputShow =true;
				if(commentID == 2){
					clickThree = twoID;	
				}else{
					clickTwo = communityID;
				}
			}
								
		});
		mPromptDialog.show();

	}
	
	/**
	 * Returns the screen height left after the measured content. It sums the unconstrained height
	 * of every group view and each of its child views, then subtracts the minimum header height
	 * and 70 times the density. For a 1920 screen, 1200 of rows, a 150 header and density 3 it
	 * returns 360; zero or less means the rows fill the screen.
	 */
	private int myHight() {
		int hight = 0;
		int listviewHight = 0;
		int len = adapter.getGroupCount();
		for (int i = 0; i < len; i++) {
			int childHight = 0;
			for (int a = 0; a < adapter.getChildrenCount(i); a++) {
				View listItem = adapter.getChildView(i, a, true, null, listView);
				listItem.measure(0, 0);
				childHight += listItem.getMeasuredHeight();
			}
			View groupItem = adapter.getGroupView(i, true, null, listView);
			groupItem.measure(0, 0);
			listviewHight += groupItem.getMeasuredHeight() + childHight;
		}
		float dimen = 0;
		if (isAdded()){
			dimen = getResources().getDimension(R.dimen.min_header_height);
		}
		hight = (int) (VivaApplication.config.getHeight() - listviewHight - dimen - (VivaApplication.config.getDensity() * 70));
		return hight;
	}
	/**
	 * Serializes the list with ObjectOutputStream and saves the bytes under cacheFileId, so every
	 * element must be Serializable. On an IOException the trace is printed and whatever the buffer
	 * holds is still saved.
	 */
	private void writeSquareFile(List<CommunitySquareAllModel> data) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ByteArrayOutputStream baossub = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream;
		try {
			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			ObjectOutputStream oos=new ObjectOutputStream(baossub);
			objectOutputStream.writeObject(data);
			objectOutputStream.flush();
			objectOutputStream.close();
			oos.flush();
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileUtil.instance().saveXml(cacheFileId, byteArrayOutputStream.toByteArray());
	}

	/**
	 * Returns the cached list, or null when there is no cached data, when reading fails or when a
	 * stored class cannot be found; the last two are logged.
	 */
	@SuppressWarnings("unchecked")
	private List<CommunitySquareAllModel> readSquareFile() {
		byte[] data = FileUtil.instance().getXml(cacheFileId);
		List<CommunitySquareAllModel> bookList = null;
		if (data == null)
			return null;
		try {
			// 得到输入流
			ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(data));
			bookList = (List<CommunitySquareAllModel>) objectInputStream.readObject();
			objectInputStream.close();
			return bookList;
		} catch (IOException e) {
			Log.w("IOException", e.toString());
		} catch (ClassNotFoundException e) {
			Log.w("ClassNotFoundException", e.toString());
		}
		return null;
	}
	/**
	 * Offline start-up: appends the cached items, expands every group and removes the load footer.
	 * When the list has fewer than 20 rows (header included), a filler footer sized by myHight is
	 * added and isFinish is set. Without a cache, the network-error footer is added once, guarded
	 * by enableLoad.
	 */
	public void initLocalFile() {
		 new ArrayList<CommunitySquareAllModel>();
		 // 从本地读取数据
		 List<CommunitySquareAllModel> allsaSquare = readSquareFile();
		if (allsaSquare != null) {
			int i;
		    allsa.addAll(allsaSquare);
		    adapter.notifyDataSetChanged();
	        for(i = 0;i<adapter.getGroupCount();i++){
		        listView.expandGroup(i);
		    }
		 listView.setPullLoadEnable(false);
		 for(i = 0;i<adapter.getGroupCount();i++){
			 listView.expandGroup(i);
			 }
		listView.removeFooterView(mFootView);
			if (listView.getCount()<20) {
				listView.removeFooterView(mFootView);
				adapter.notifyDataSetChanged();
				int heig = myHight();
				if (heig>0) {
					nullView = LayoutInflater.from(mAppContext).inflate(R.layout.community_tahomepage_null_layout,null, false);
					nullView.findViewById(R.id.community_homepage_null).setVisibility(View.GONE);
					nullView.measure(0, 0);
					nullView.setVisibility(View.INVISIBLE);
					nullView.setPadding(0, 0, 0, heig);
					listView.addFooterView(nullView);
				}
				isFinish = true;
			}
		} else {
			if (enableLoad) {
				enableLoad = false;
				mProgressView.setVisibility(View.GONE);
				if (errorView != null)
					errorView.setVisibility(View.VISIBLE);
				errorView = LayoutInflater.from(mAppContext).inflate(R.layout.net_connection_failed, null, false);
				if (isAdded()) {
					errorView.measure(0, 0);
					int hight = (int) (VivaApplication.config.getHeight()- errorView.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height) - (VivaApplication.config.getDensity() * 70));
					errorView.setPadding(0, 0, 0, hight);
				}
				netConnectionFailedImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
				netReflushText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
				netConnectionFailedImg.setOnClickListener(this);
				netReflushText.setOnClickListener(this);
				listView.addFooterView(errorView);
			}
		}
	}
	/**
	 * Set by keyboard state -3 and cleared by state -2 and by HideInputManager. It chooses the
	 * scroll offset, whether the keyboard is toggled, and whether an existing draft triggers the
	 * confirm dialog.
	 */
	private boolean mIsHideKeyBorad = false;
	/**
	 * While true, afterTextChanged does not save the box as a draft. HideInputManager sets it, as
	 * do the branches that clear the box themselves; keyboard state -3 clears it.
	 */
	private Boolean mHideInput = true;
}
