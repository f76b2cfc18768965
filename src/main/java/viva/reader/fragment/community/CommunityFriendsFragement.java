/*
 * Shows a community friends feed as an expandable list, where groups come from allsa and the
 * children are comments under each group. The first page comes from MyHttpTask, or from a
 * serialized local cache when offline. Scrolling to the end at idle starts loadMore, which runs on
 * a plain thread and hands its result to handleMessage through mHandler. The two showInput
 * overloads and replyUserComment record the reply target in shared fields (commentID, communityID,
 * twoID, mPos, userNAME), open the input bar and restore a per-target draft from
 * SharedPreferences. CommitTask sends the text using those same fields and splices the new comment
 * into allsa at mPos, and HideInputManager resets the input state.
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
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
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
import viva.reader.widget.XExpandableListView.IXListViewListener;

public class CommunityFriendsFragement extends BaseFragment implements OnTouchListener, OnScrollListener,
		OnClickListener, ScrollTabHolder, IXListViewListener, Callback
{
	CommunitySquareAdapter ad;
	KeyboardListenRelativeLayout comment_menu;
	CommunityBroadCast communityBroadCast;
	String communityID;
	private View errorView;
	private View friends_null_layout;
	private RelativeLayout input_layout;
	/**
	 * Set in onScroll to firstVisibleItem plus visibleItemCount. onScrollStateChanged compares it
	 * with totalCount to detect that the last row is on screen.
	 */
	private int lastVisibleIndex;
	public XExpandableListView listView;
	private Context mAppContext;
	private TextView mCommentLoad;
	private TextView mComment_Comment;
	private RelativeLayout mComment_Count_l;
	private EditText mComment_Edit;
	private View mFootView;
	private Handler mHandler;
	int mPos;
	private int mPosition;
	private CircularProgress mProgressBar;
	private View mProgressView;
	private Dialog mPromptDialog;
	private ScrollTabHolder mTabHolder;
	private ImageView netConnectionFailedImg;
	private LinearLayout netFailedLayout;
	private TextView netReflushText;
	String nikeName;
	private View nullView;
	private int totalCount;
	String twoID;
	View view;
	/**
	 * Time in milliseconds of the last refresh request that was actually sent. onRefresh and toUp
	 * skip a new request within 60000 ms of it.
	 */
	private long loadTime = 0;
	private volatile long ot = 0, nt = 0;
	/**
	 * isLoadingMore blocks a second loadMore until handleMessage clears it. isPullRefrsh
	 * suppresses one end-of-list check after a pull refresh. isFinish marks a short list that
	 * needs no paging. enableLoad is false while the empty-state or error footer is in place.
	 */
	private boolean isLoadingMore = false;
	private boolean isPullRefrsh = false;
	private boolean isFinish = false;
	private boolean enableLoad = true;
	String content = "";
	CommunityActivity activity = null;
	/**
	 * Names of the two SharedPreferences stores that hold unsent drafts. FRIENDS is keyed by
	 * communityID for replies opened by the first showInput, and FRIENDSTWO is keyed by twoID for
	 * replies opened by the second.
	 */
	String FRIENDS = "COMMUNITYFRIENDS", FRIENDSTWO = "COMMUNITYFRIENDSTWO";
	// 首页显示的数据（广场页面所有数据）
	public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>();
	/**
	 * Set to true when showInput or replyUserComment opens the bar. The keyboard listener flips it
	 * as the keyboard appears and disappears, and HideInputManager resets it to false.
	 */
	Boolean mInputShow = false;
	// 本地首页缓存的文件名
	String cacheFileId = "community_friends_cache";
	String tagID = "";
	String clickThree = "";// 三级点击
	String clickTwo = "";// 二级点击
	/**
	 * 0 until a reply target is chosen, 1 after the first showInput, 2 after the second. It
	 * selects the draft store, the commit type sent by CommitTask and the grade of the locally
	 * inserted comment.
	 */
	int commentID = 0;
	/**
	 * Non-zero makes replyUserComment reposition the list before showing the input. The second
	 * showInput fills it with the list's row count.
	 */
	int selNum = 0;
	String userNAME = "";
	int userID = 0;
	String userName = "";
	/**
	 * Set to true when the keyboard listener reports state -3, and false on -2 or in
	 * HideInputManager. While true, showInput does not toggle the soft keyboard, and with a
	 * non-empty draft it asks for confirmation before switching targets.
	 */
	private boolean mIsHideKeyBorad = false;
	String communityCommentId = "";
	/**
	 * While true, afterTextChanged does not save drafts, so programmatic setText calls are not
	 * stored. It turns false once the keyboard listener reports state -3.
	 */
	private Boolean mHideInput = true;
	/**
	 * Both values are loaded from SharedPreferencesUtil in onAttach and measured by
	 * getKeyboardHeight only while they are zero or negative. They feed the scroll offsets used
	 * when the list is positioned above the input bar.
	 */
	int keyboardHeight = 0;
	int mTop = 0;
	/**
	 * Joined group and child index of the last opened second-level reply. The second showInput
	 * uses it to tell a repeat tap on the same row apart from a tap on another row with the same
	 * twoID.
	 */
	String replyRowKey = "";
	int lastVisibleItem = 0;

	// 获取本地缓存
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.community_square, container, false);
		// The Handler is built on the UI thread with this fragment as its Callback, so messages
		// from the loadMore thread run in handleMessage on the main thread.
		mHandler = new Handler(this);
		IntentFilter filter = new IntentFilter("community_notify");
		communityBroadCast = new CommunityBroadCast();
		// The receiver registered here reloads the first page on a "community_notify" broadcast.
		// onDestroyView unregisters it, so the two calls must stay paired.
		getActivity().registerReceiver(communityBroadCast, filter);
		activity = (CommunityActivity) getActivity();
		listView = (XExpandableListView) view.findViewById(R.id.community_square_ListView);
		getArguments();
		listView.setIsCommunity(true);
		listView.addHeaderView(initHeader(0));
		// mAppContext is already set because onAttach runs before onCreateView. This footer is the
		// paging indicator that onScrollStateChanged and handleMessage update.
		mFootView = LayoutInflater.from(mAppContext).inflate(R.layout.comment_loading, null, false);
		mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
		// The adapter is built over the allsa list itself, so later addAll and clear calls on
		// allsa show up after notifyDataSetChanged without rebinding.
		ad = new CommunitySquareAdapter(mAppContext, this, allsa);
		listView.setAdapter(ad);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Returning true consumes group clicks, so groups never collapse on tap. Every
				// group is expanded in code after each data change.
				return true;
			}
		});
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(this);
		listView.setXListViewListener(this);
		// The widget's own pull-up paging is disabled. Paging is driven by onScrollStateChanged
		// and mFootView instead.
		listView.setPullLoadEnable(false);
		listView.setEnableLoadMore(false);
		listView.setShowFooter(false);
		listView.noToast(true);
		mProgressView = view.findViewById(R.id.sign_progressbar);
		input_layout = (RelativeLayout) view.findViewById(R.id.vcomm_content_input);
		mComment_Count_l = (RelativeLayout) view.findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment = (TextView) view.findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText) view.findViewById(R.id.comment_menu_edit);
		comment_menu = (KeyboardListenRelativeLayout) view.findViewById(R.id.comment_menu_layout);
		// setCommentBar wires listeners on mComment_Edit, mComment_Comment and comment_menu, so it
		// must run after all three are looked up.
		setCommentBar();
		input_layout.setVisibility(View.GONE);
		// Offline, the list is filled from the serialized cache. Online, the first page is
		// requested with manual set to 0, and the loading indicator is shown because isPullLoading
		// is false.
		if (!NetworkUtil.isNetConnected(mAppContext))
		{
			initLocalFile();
		}
		else
		{
			AppUtil.startTask(new MyHttpTask(0, false));
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The Activity is kept as the context for inflating views, reading SharedPreferences and
		// reaching system services. Saved keyboard and top heights are restored so they need not
		// be measured again.
		mAppContext = activity;
		keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(mAppContext);
		mTop = SharedPreferencesUtil.getTopHeight(mAppContext);
	}

	@Override
	public void onResume()
	{
		// Each resume starts with the input bar hidden and the reply state cleared.
		HideInputManager();
		super.onResume();
	}

	/**
	 * 设置输入框样式
	 * */
	private void setCommentBar()
	{
		mComment_Comment.setOnClickListener(this);
		// Send button starts in its inactive style, grey text on the day or night background.
		// afterTextChanged switches it to the active style once the user types.
		if (VivaApplication.config.isNightMode())
		{
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
			mComment_Comment.setTextColor(Color.parseColor("#555555"));
		}
		else
		{
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
			mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
		}
		String str = null;
		// Restores any saved draft for the current target. The store is chosen the same way as in
		// afterTextChanged: FRIENDSTWO by twoID when commentID is 2, otherwise FRIENDS by
		// communityID.
		if (commentID == 2)
		{
			SharedPreferences p = getActivity().getSharedPreferences(FRIENDSTWO, 0);
			str = p.getString(twoID, null);
		}
		else
		{
			SharedPreferences g = getActivity().getSharedPreferences(FRIENDS, 0);
			str = g.getString(communityID, null);
		}
		if (!TextUtils.isEmpty(str))
		{
			mComment_Edit.setText(str);
			mComment_Edit.setSelection(str.length());
		}
		else
		{
			mComment_Edit.setSelection(0);
		}
		mComment_Comment.setOnClickListener(this);
		mComment_Edit.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					// Losing focus hides the input. HideInputManager itself calls clearFocus,
					// which can re-enter here once; the second call finds no focus and stops.
					HideInputManager();
				}
			}
		});
		comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener()
		{
			@Override
			public void onKeyboardStateChanged(int state)
			{
				switch (state)
				{
					case -3: // 键盘弹出
						// Only a keyboard that showInput asked for (mInputShow true) reveals the
						// input bar, hides the tab bar and measures the keyboard. mInputShow is
						// then cleared, so the next -2 state closes the bar.
						if (mInputShow)
						{
							input_layout.setVisibility(View.VISIBLE);
							TabHome.hide();
							getKeyboardHeight();
							mInputShow = false;
							activity.setCanBack(true);
						}
						mIsHideKeyBorad = true;
						mHideInput = false;
						break;
					case -2: // 键盘退让
						// Runs only after a -3 has cleared mInputShow: it hides the bar and shows
						// the tab bar again. The posted runnable repeats TabHome.show and
						// refreshes the list after the current layout pass.
						if (!mInputShow)
						{
							input_layout.setVisibility(View.GONE);
							TabHome.show();
							mInputShow = true;
							activity.setCanBack(false);
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								public void run()
								{
									TabHome.show();
									ad.notifyDataSetChanged();
								}
							});
						}
						mIsHideKeyBorad = false;
						break;
				}
			}
		});
		mComment_Edit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Drafts are saved only after the keyboard has been reported up, so setText calls
				// made while opening a target are not stored. editor.clear() drops every other key
				// first, so each store keeps at most the one current draft.
				if (!mHideInput)
				{
					if (VivaApplication.config.isNightMode())
					{
						mComment_Comment.setTextColor(Color.BLACK);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}
					else
					{
						mComment_Comment.setTextColor(Color.WHITE);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}
					if (commentID == 2)
					{
						SharedPreferences p = getActivity().getSharedPreferences(FRIENDSTWO, 0);
						Editor editor = p.edit();
						editor.clear();
						content = mComment_Edit.getText().toString();
						editor.putString(twoID, content);
						editor.commit();
					}
					else
					{
						SharedPreferences g = getActivity().getSharedPreferences(FRIENDS, 0);
						Editor editor = g.edit();
						editor.clear();
						content = mComment_Edit.getText().toString();
						editor.putString(communityID, content);
						editor.commit();
					}
				}
				// Whitespace-only text puts the send button back in its inactive style and
				// restores the reply hint built from userNAME.
				if (s.toString().trim().isEmpty())
				{
					if (VivaApplication.config.isNightMode())
					{
						mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
						mComment_Comment.setTextColor(Color.parseColor("#555555"));
					}
					else
					{
						mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
						mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
					}
					mComment_Edit.setHint("回复" + userNAME + ":");
				}
			}
		});
	}

	/**
	 * 获取键盘高度
	 * */
	private void getKeyboardHeight()
	{
		int mVisibleHeight = 0;
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		// Reads the window's visible display frame while the keyboard is up. Its top becomes mTop
		// and its height becomes keyboardHeight, each only if not already known. For example, a
		// frame with top 50 and height 1100 stores mTop 50 and keyboardHeight 1100, and both are
		// persisted for later sessions.
		if (mTop <= 0)
		{
			mTop = r.top;
			SharedPreferencesUtil.setTopHeight(mAppContext, mTop);
		}
		if (keyboardHeight <= 0)
		{
			int visibleHeight = r.height();
			if (mVisibleHeight == 0)
			{
				mVisibleHeight = visibleHeight;
				keyboardHeight = mVisibleHeight;
				SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
			}
			else if (mVisibleHeight == visibleHeight)
			{
				keyboardHeight = mVisibleHeight;
				SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
			}
			else
			{
				mVisibleHeight = visibleHeight;
				keyboardHeight = mVisibleHeight;
				SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
			}
		}
		else
		{
			int height = keyboardHeight;
		}
	}

	/**
	 * 缓存 communityID(二级editview tag) tagId(ListView一级评论位置) nikeName(二级评论
	 * nickname) username (二级)
	 * */
	public void showInput(int sel, int pos, String iD, String nikename, String tagiD, String username)
	{
		// Snapshot of the current reply target. If the confirmation dialog from replyUserComment
		// is cancelled, the listener below restores these values, so the earlier draft stays bound
		// to its own target.
		final String oldUserNAME = userNAME, oldClickThree = clickThree, oldCommunityID = communityID, oldNikeName = nikeName;
		final int oldPos = mPos, oldCommentID = commentID;
		selNum = sel;
		userName = username;
		userNAME = username;
		clickThree = "";// 清空三级点击条件
		communityID = iD;
		tagID = tagiD;// 记录点击的一级id
		mPos = pos;
		nikeName = nikename;
		commentID = 1;
		// clickTwo holds the communityID of the last opened first-level target. Tapping the same
		// target again falls to the else branch and closes the input, so taps toggle it.
		if (!clickTwo.equals(communityID))// 屏蔽了点击重复点击
		{
			// With the keyboard up and a non-empty draft, switching targets goes through a
			// confirmation dialog. replyUserComment assigns mPromptDialog, which is why the cancel
			// listener can be attached right after it.
			if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim()))
			{
				replyUserComment(pos, -1);
				mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						userNAME = oldUserNAME;
						clickThree = oldClickThree;
						communityID = oldCommunityID;
						nikeName = oldNikeName;
						mPos = oldPos;
						commentID = oldCommentID;
					}
				});
			}
			else
			{
				activity.setCanBack(false);
				// A positive sel rebinds the adapter, expands every group and selects child 0 of
				// group pos. The scroll runs in a posted runnable so it sees the list after that
				// layout.
				if (sel > 0)
				{
					listView.setAdapter(ad);
					for (int i = 0; i < ad.getGroupCount(); i++)
					{
						listView.expandGroup(i);
					}
					listView.setSelectedChild(pos, 0, true);
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						public void run()
						{
							float headerHeight = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
							if (!mIsHideKeyBorad)
							{
								// Offset when the keyboard is not yet up. For example,
								// keyboardHeight 800, menu height 100, mTop 50 and header 96 give
								// -800 + 100 + 50 + 50 - 96 = -696.
								listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - headerHeight));
							}
							else
							{
								listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + headerHeight));
							}
						}
					});

					input_layout.setVisibility(View.VISIBLE);
					TabHome.hide();
					mComment_Edit.requestFocus();
					SharedPreferences p = getActivity().getSharedPreferences(FRIENDS, 0);
					String str = p.getString(communityID, null);
					if (!TextUtils.isEmpty(str))
					{
						mComment_Edit.setText(str);
						mComment_Edit.setSelection(str.length());
					}
					else
					{
						mComment_Edit.setHint("回复" + userName + ":");
						// mHideInput is set to true before clearing the text, so the empty string
						// does not overwrite a stored draft.
						mHideInput = true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					if (!mIsHideKeyBorad)
					{
						InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is toggled only when not already shown, since toggling a
						// visible keyboard would hide it.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					mInputShow = true;
					// Recording the target lets a second tap on the same one close the input
					// instead of reopening it.
					clickTwo = communityID;
				}
				else
				{
					// Non-positive sel opens the input for the target without rebinding or
					// scrolling the list.
					input_layout.setVisibility(View.VISIBLE);
					TabHome.hide();
					mComment_Edit.requestFocus();
					SharedPreferences p = getActivity().getSharedPreferences(FRIENDS, 0);
					String str = p.getString(communityID, null);
					if (!TextUtils.isEmpty(str))
					{
						mComment_Edit.setText(str);
						mComment_Edit.setSelection(str.length());
					}
					else
					{
						mComment_Edit.setHint("回复" + userName + ":");
						mHideInput = true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					if (!mIsHideKeyBorad)
					{
						InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					mInputShow = true;
					clickTwo = communityID;
				}
			}
		}
		else
		{
			HideInputManager();
		}
	}

	/**
	 * 点击二级评论
	 * */
	public void showInput(int childPosition, int pos, String nikename, String userName, int userid, String twoId,
			String communityid, String communityCommentid)
	{
		// Snapshot of every field this overload changes, restored by the cancel listener below if
		// the switch is declined in the confirmation dialog.
		final String oldClickTwo = clickTwo, oldNikeName = nikeName, oldUserNAME = userNAME, oldTwoID = twoID;
		final String oldCommunityID = communityID, oldCommunityCommentId = communityCommentId, oldReplyRowKey = replyRowKey;
		final int oldPos = mPos, oldCommentID = commentID, oldUserID = userID;
		// Any non-empty list gives a positive selNum, so replyUserComment takes its repositioning
		// branch for second-level replies.
		selNum = listView.getCount();
		commentID = 2;
		// Clearing clickTwo means the next first-level tap opens the input instead of being
		// treated as a repeat.
		clickTwo = "";// 进入三级评论时 改变二级的符号
		mPos = pos;
		nikeName = nikename; // 登入名字
		userNAME = userName;
		userID = userid;
		twoID = twoId;
		communityID = communityid;
		communityCommentId = communityCommentid;
		// clickThree holds the twoID of the last opened second-level target. A different twoID
		// opens the input, and the same one goes to the row check below.
		if (!clickThree.equals(twoID))
		{
			// replyRowKey joins the group and child index as text to detect a repeat tap on the same
			// row. For example, group 1 with child 12 gives "112", which is the same as group 11
			// with child 2.
			replyRowKey = pos + "" + childPosition;
			if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim()))
			{
				// The child index is offset by one, matching the setSelectedChild call used when
				// no confirmation is needed.
				replyUserComment(pos, childPosition + 1);
				mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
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
				activity.setCanBack(false);
				listView.setAdapter(ad);
				for (int i = 0; i < ad.getGroupCount(); i++)
				{
					listView.expandGroup(i);
				}
				listView.setSelectedChild(pos, childPosition + 1, true);
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{

					@Override
					public void run()
					{
						float headerHeight = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
						if (!mIsHideKeyBorad)
						{
							listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - headerHeight));
						}
						else
						{
							listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + headerHeight));
						}
					}
				});
				input_layout.setVisibility(View.VISIBLE);
				TabHome.hide();
				mComment_Edit.requestFocus();
				// Second-level drafts live in FRIENDSTWO keyed by twoID, separate from first-level
				// drafts keyed by communityID.
				SharedPreferences p = getActivity().getSharedPreferences(FRIENDSTWO, 0);
				String str = p.getString(twoID, null);
				if (!TextUtils.isEmpty(str))
				{
					mComment_Edit.setText(str);
					mComment_Edit.setSelection(str.length());
				}
				else
				{
					mComment_Edit.setHint("回复" + userName + ":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				if (!mIsHideKeyBorad)
					((InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mInputShow = true;
				clickThree = twoID;
			}
		}
		else
		{
			// Same twoID but a different row key still opens the input for the new row. Only a tap
			// on the same row closes it.
			if (!replyRowKey.equals(pos + "" + childPosition))
			{
				replyRowKey = pos + "" + childPosition;
				activity.setCanBack(false);
				listView.setAdapter(ad);
				for (int i = 0; i < ad.getGroupCount(); i++)
				{
					listView.expandGroup(i);
				}
				listView.setSelectedChild(pos, childPosition + 1, true);
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{

					@Override
					public void run()
					{
						float headerHeight = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
						if (!mIsHideKeyBorad)
						{
							listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - headerHeight));
						}
						else
						{
							listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + headerHeight));
						}
					}
				});

				input_layout.setVisibility(View.VISIBLE);
				TabHome.hide();
				mComment_Edit.requestFocus();
				SharedPreferences p = getActivity().getSharedPreferences(FRIENDSTWO, 0);
				String str = p.getString(twoID, null);
				if (!TextUtils.isEmpty(str))
				{
					mComment_Edit.setText(str);
					mComment_Edit.setSelection(str.length());
				}
				else
				{
					mComment_Edit.setHint("回复" + userName + ":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				if (!mIsHideKeyBorad)
					((InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mInputShow = true;
				clickThree = twoID;
			}
			else
			{
				HideInputManager();
			}
		}
	}

	/**
	 * Builds the list header. A tap on its empty area is passed to the activity's
	 * clickBgImageView.
	 */
	private View initHeader(int logo)
	{
		LayoutInflater inflator = LayoutInflater.from(mAppContext);
		View headerView = inflator.inflate(R.layout.vcomm_list_header, listView, false);
		VivaApplication.config.setNullLayoutHeight(headerView);
		headerView.findViewById(R.id.vcomm_lv_empty_header).setOnClickListener(this);
		return headerView;
	}

	@Override
	public void onRefresh(XExpandableListView listview)
	{
		// Marks a pull refresh so the scroll-idle check that follows it does not also start
		// loadMore.
		isPullRefrsh = true;
		int time = 1000 * 60 * 1;
		long curTime = System.currentTimeMillis();
		// Refreshes are limited to one per 60000 ms. A pull 30000 ms after the last sent request
		// only stops the refresh and load-more indicators.
		if ((curTime - loadTime < time))
		{
			listView.stopLoadMore();
			listView.stopRefresh();
		}
		else
		{
			loadTime = curTime;
			if (mFootView != null)
				listView.removeFooterView(mFootView);
			// manual is 1, and isPullLoading is true because the pull header already shows
			// progress, so onPreExecute skips startLoading.
			AppUtil.startTask(new MyHttpTask(1, true));
			// Stamps the refresh time for all three community tabs.
			activity.setSquareRefrenceTime(System.currentTimeMillis());
			activity.setFriendsRefrenceTime(System.currentTimeMillis());
			activity.setMasterRefrenceTime(System.currentTimeMillis());
		}
	}

	/**
	 * 顶部刷新(滑动屏幕，刷新数据的刷新方法)
	 * */
	public void toUp(final Boolean mSet)
	{
		// Refresh started from code rather than by pulling: show loading, drop the paging footer
		// and jump to the top before deciding whether to send a request.
		listView.startLoading();
		if (mFootView != null)
			listView.removeFooterView(mFootView);
		listView.setSelection(0);

		int time = 1000 * 60 * 1;
		long curTime = System.currentTimeMillis();
		if (curTime - loadTime < time)
		{
			// Inside the 60000 ms window no request is sent. The indicators stop after 500 ms, so
			// the loading state is still seen briefly.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}, 500);
		}
		else
		{
			loadTime = curTime;
			AppUtil.startTask(new MyHttpTask(1, false));
			activity.setFriendsRefrenceTime(System.currentTimeMillis());
			// The friends time is always stamped when a request is sent, and mSet also stamps the
			// square and master tabs.
			if (mSet)
			{
				activity.setSquareRefrenceTime(System.currentTimeMillis());
				activity.setMasterRefrenceTime(System.currentTimeMillis());
			}
		}
	}

	@Override
	public void onLoadMore(XExpandableListView listview)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Any touch on the list closes the input. Returning false lets the list still handle the
		// touch and scroll.
		HideInputManager();
		return false;
	}

	/**
	 * 隐藏键盘
	 * */
	public void HideInputManager()
	{
		// Resets all input state. Clearing clickTwo and clickThree means the next tap on any
		// target opens the input instead of toggling it closed.
		activity.setCanBack(true);
		mComment_Edit.clearFocus();
		if (mComment_Edit != null)
		{
			InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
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
	 * 滑动加载更多
	 * */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			// The end is reached when the index after the last visible row equals the row count.
			// For example, 10 visible rows starting at 40 with totalCount 50 give 50, which
			// matches.
			if (lastVisibleIndex == totalCount && !isFinish && !isPullRefrsh && enableLoad && !isLoadingMore)
			{
				listView.stopRefresh();
				listView.stopLoadMore();
				if (NetworkUtil.isNetConnected(mAppContext))
				{
					mCommentLoad.setText(R.string.dataloading);
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.startSpinning();
					// Once allsa holds 1000 items the spinner is shown but no further page is
					// requested.
					if (allsa.size() >= 1000)
						return;
					loadMore();
				}
				else
				{
					// Offline, the footer is restored and a toast is shown after 100 ms, and no
					// request is made.
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							mProgressBar.stopSpinning();
							mProgressBar.setVisibility(View.GONE);
							mCommentLoad.setText(R.string.loadmoretext_comment);
							Toast.makeText(mAppContext, R.string.network_disable, Toast.LENGTH_SHORT).show();
						}
					}, 100);
				}
			}
		}
		// The pull flag suppresses only the one scroll-state change that follows a pull refresh.
		isPullRefrsh = false;
	}

	private void loadMore()
	{
		// Set before the thread starts so a second idle scroll cannot start another load.
		// handleMessage clears it for what values 1, 2 and 3.
		isLoadingMore = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpHelper mHttpHelper = new HttpHelper();
				Result<CommunityMessageList> mResults = mHttpHelper.getCommunityFriendes(ot, 0, 1);
				// Result mapping: a non-empty list updates ot and nt and sends what 1, an empty
				// list or a code-0 reply without usable data sends what 2, and anything else sends
				// what 3.
				if (mResults != null && mResults.getData() != null && mResults.getCode() == 0 && mResults.getData().getOldTimeStamp() != 0)
				{

					if (mResults.getData().getCommunitySquareAllModels() != null && mResults.getData().getCommunitySquareAllModels().size() > 0)
					{
						// ot and nt are written on this worker thread and read by later requests.
						// The response's old timestamp becomes the ot passed to the next loadMore.
						ot = mResults.getData().getOldTimeStamp();
						nt = mResults.getData().getNewTimeStamp();
						Message mess = new Message();
						Bundle b = new Bundle();
						// The model list is wrapped in an ArrayList so it fits
						// Bundle.putParcelableArrayList. handleMessage unwraps element 0.
						ArrayList list = new ArrayList();
						list.add(mResults.getData().getCommunitySquareAllModels());
						b.putParcelableArrayList("list", list);
						mess.setData(b);
						mess.what = 1;
						mHandler.sendMessage(mess);
					}
					else if (mResults.getData().getCommunitySquareAllModels() != null && mResults.getData().getCommunitySquareAllModels().size() <= 0)
					{
						Message mess = new Message();
						mess.what = 2;
						mHandler.sendMessage(mess);
					}
				}
				else if (mResults != null && mResults.getCode() == 0)
				{
					Message mess = new Message();
					mess.what = 2;
					mHandler.sendMessage(mess);
				}
				else
				{
					Message mess = new Message();
					mess.what = 3;
					mHandler.sendMessage(mess);
				}
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 0:
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				Toast.makeText(mAppContext, R.string.magnotexsit, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				isLoadingMore = false;
				// Appends the page to allsa and rewrites the cache with the whole list. Every
				// group is then expanded, including the new ones.
				List<CommunitySquareAllModel> mlists = (List<CommunitySquareAllModel>) msg.getData().getParcelableArrayList("list").get(0);
				allsa.addAll(mlists);
				writeFriendsFile(allsa);
				ad.notifyDataSetChanged();
				for (int i = 0; i < ad.getGroupCount(); i++)
				{
					listView.expandGroup(i);
				}
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				break;
			case 2:
				isLoadingMore = false;
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				break;
			case 3:
				isLoadingMore = false;
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				Toast.makeText(mAppContext, R.string.network_disable, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
		// Returning false leaves the message for any further default handling.
		return false;
	}

	/**
	 * 滑动联动顶部导航
	 * */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Forwards scrolling to the tab holder with this page's position, then records the counts
		// that onScrollStateChanged uses for end detection.
		if (mTabHolder != null)
		{
			mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
		}
		totalCount = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition)
	{
	}

	public void setPosition(int position)
	{
		mPosition = position;
	}

	public void setListener(ScrollTabHolder listener)
	{
		mTabHolder = listener;
	}

	@Override
	public void hideHeader()
	{
	}

	@Override
	public void adjustScroll(int scrollHeight, boolean isTopBarShow)
	{
		// A zero scrollHeight leaves the list alone once it has scrolled past its first row.
		if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1)
		{
			return;
		}
		int item = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// Puts row 2 at scrollHeight from the top. If the top bar is shown and the user was beyond
		// row 2, the saved row and offset are restored instead. For example, item 5 with top -20
		// returns to row 5 at -20.
		listView.setSelectionFromTop(2, scrollHeight);
		if (isTopBarShow && item > 2)
		{
			listView.setSelectionFromTop(item, top);
		}
	}

	@Override
	public void onDestroyView()
	{
		// The text is emptied before the stores are cleared, so a draft saved by afterTextChanged
		// is wiped too.
		mComment_Edit.setText("");
		getActivity().getSharedPreferences(FRIENDSTWO, 0).edit().clear().commit();
		getActivity().getSharedPreferences(FRIENDS, 0).edit().clear().commit();
		getActivity().getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", 0).edit().clear().commit();
		getActivity().getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", 0).edit().clear().commit();
		getActivity().unregisterReceiver(communityBroadCast);
		super.onDestroyView();
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.discover_net_error_image:
			case R.id.discover_net_error_flush_text:// 刷新
				// Retry from the error footer hides it, shows the progress view and sends a
				// pull-style refresh.
				errorView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				AppUtil.startTask(new MyHttpTask(1, true));
				break;
			case R.id.comment_menu_commit:
				// 加统计
				String aId = "011730005";// 当前id
				String pId = "01167";
				PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
				PingBackUtil.JsonToString(pbb1, mAppContext);

				content = mComment_Edit.getText().toString();
				String text = String.valueOf(content);
				// Whitespace-only input is rejected with a toast before any request is made.
				if (TextUtils.isEmpty(content.trim()) || text == null)
				{
					Toast.makeText(mAppContext, R.string.input_comment_articlecotent, Toast.LENGTH_SHORT).show();
					return;
				}
				AppUtil.startTask(new CommitTask(content));
				break;
			// Button in the empty-friends footer switches the activity to its master tab.
			case R.id.community_friends_to_botton:
				activity = (CommunityActivity) getActivity();
				activity.toMaster();
				break;
			case R.id.vcomm_lv_empty_header:
				if (activity != null)
				{
					activity.clickBgImageView();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the comment in the background behind a loading dialog. The target fields (commentID,
	 * communityID, nikeName, userID, userNAME, communityCommentId) are read when doInBackground
	 * runs, not when the task is created.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Result<String>>
	{
		String commentContent;
		DialogFragment dialog;
		long commitTime;

		public CommitTask(String content)
		{
			commentContent = content;
		}

		@Override
		protected void onPreExecute()
		{
			commitTime = System.currentTimeMillis();
			dialog = AppUtil.showLoadingDialog(getFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params)
		{
			HttpHelper mHttpHelper = new HttpHelper();
			// A commentID of 2 sends type 3 with the reply user's id, name and communityCommentId.
			// Otherwise type 2 is sent with empty reply fields.
			if (commentID == 2)
			{
				return mHttpHelper.commitComment(communityID, "", nikeName, commentContent, "", "", "", "", 3, communityID, userID, userNAME, communityCommentId);
			}
			return mHttpHelper.commitComment(communityID, "", nikeName, commentContent, "", "", "", "", 2, communityID, 0, "", "");
		}

		@Override
		protected void onPostExecute(Result<String> result)
		{
			if (dialog != null)
			{
				dialog.dismissAllowingStateLoss();
			}
			// On success the input closes, the matching draft store is cleared and the new comment
			// is inserted locally instead of reloading the feed.
			if (result != null && result.getCode() == 0)
			{
				HideInputManager();
				if (commentID == 2)
				{
					mAppContext.getSharedPreferences(FRIENDSTWO, 0).edit().clear().commit();
				}
				else
				{
					mAppContext.getSharedPreferences(FRIENDS, 0).edit().clear().commit();
				}
				CommunitySquareAllModel allModel = new CommunitySquareAllModel();
				CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
				List<CommentList> oneList = new ArrayList<CommentList>();
				CommentList commentList = new CommentList();
				commentList.setNickName(nikeName);
				commentList.setCommunityCommentId(communityID);
				// Text is read from the edit field before the setText("") at the end of this
				// block, so that order must be kept.
				commentList.setCommentContent(mComment_Edit.getText().toString());
				commentList.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				commentList.setReplyName(userNAME);
				commentList.setReplyUid(userID);
				// Grade is commentID plus one: 2 for a reply opened by the first showInput, 3 for
				// one opened by the second.
				commentList.setGrade(commentID + 1);
				List<CommentList> commentLists = allsa.get(mPos).getCommunityCommentInfo().getCommentList();
				// With more than nine comments, the one at index 9 is removed before the new one
				// goes to the front. For example, ten entries drop to nine and return to ten.
				if (commentLists.size() > 9)
				{
					commentLists.remove(9);
				}
				commentLists.add(0, commentList);
				communityCommentInfo.setCommentList(commentLists);
				communityCommentInfo.setCommentCount(allsa.get(mPos).getCommunityCommentInfo().getCommentCount() + 1);
				allModel.setCommentObject(allsa.get(mPos).getCommentObject());
				allModel.setCommunityUser(allsa.get(mPos).getCommunityUser());
				allModel.setLikeInfo(allsa.get(mPos).getLikeInfo());
				allModel.setCommunityCommentInfo(communityCommentInfo);
				// The group at mPos is replaced by a new model with the same object, user and like
				// info, plus the updated comment list and a count raised by one.
				allsa.remove(mPos);
				allsa.add(mPos, allModel);
				ad.notifyDataSetChanged();
				mComment_Edit.setText("");
			}
			else if (result != null && result.getCode() == -1605)
			{
				HideInputManager();
				if (commentID == 2)
				{
					mAppContext.getSharedPreferences(FRIENDSTWO, 0).edit().clear().commit();
				}
				else
				{
					mAppContext.getSharedPreferences(FRIENDS, 0).edit().clear().commit();
				}
				Toast.makeText(mAppContext, R.string.commentbanned, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(mAppContext, R.string.commentfail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class CommunityBroadCast extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			// On the broadcast, the first page is reloaded from the top with manual 0 and all
			// three tab refresh times are stamped.
			listView.startLoading();
			if (mFootView != null)
			{
				listView.removeFooterView(mFootView);
			}
			listView.setSelection(0);
			AppUtil.startTask(new MyHttpTask(0, false));
			activity.setFriendsRefrenceTime(System.currentTimeMillis());
			activity.setSquareRefrenceTime(System.currentTimeMillis());
			activity.setMasterRefrenceTime(System.currentTimeMillis());
		}
	}

	public class MyHttpTask extends AsyncTask<Object, Void, Result<CommunityMessageList>>
	{
		boolean isPullLoading;
		/**
		 * Sent as the third argument of getCommunityFriendes. isPullLoading skips startLoading
		 * because the pull header already shows progress.
		 */
		int manual = 1;

		public MyHttpTask(int manual, boolean isPullLoading)
		{
			this.manual = manual;
			this.isPullLoading = isPullLoading;
		}

		@Override
		protected void onPreExecute()
		{
			if (listView != null && !isPullLoading)
			{
				listView.startLoading();
			}
		}

		@Override
		protected Result<CommunityMessageList> doInBackground(Object... params)
		{
			HttpHelper mHttpHelper = new HttpHelper();
			// First-page request uses 0 as the old timestamp and the stored nt as the new one.
			return mHttpHelper.getCommunityFriendes(0, nt, manual);
		}

		protected void onPostExecute(Result<CommunityMessageList> result)
		{
			if (result != null && result.getData() != null && result.getCode() == 0)
			{
				// Every earlier footer (error, empty state, filler) is removed first, so each
				// outcome adds at most one new footer.
				if (errorView != null)
					listView.removeFooterView(errorView);
				if (friends_null_layout != null)
					listView.removeFooterView(friends_null_layout);
				if (nullView != null)
					listView.removeFooterView(nullView);
				listView.stopRefresh();
				listView.stopLoadMore();
				mProgressView.setVisibility(View.GONE);
				// A null list is shown as the empty-friends state. The footer padding fills the
				// screen: height 1920, footer 400, min header 150 and density 3 give 1920 - 400 -
				// 150 - 210 = 1160.
				if (result.getData().getCommunitySquareAllModels() == null)
				{
					allsa.clear();
					ad.notifyDataSetChanged();
					listView.removeFooterView(mFootView);
					friends_null_layout = LayoutInflater.from(mAppContext).inflate(R.layout.community_friends_null_layout, null, false);
					friends_null_layout.findViewById(R.id.community_friends_to_botton).setOnClickListener(CommunityFriendsFragement.this);
					if (isAdded())
					{
						friends_null_layout.measure(0, 0);
						int hight = (int) (VivaApplication.config.getHeight() - friends_null_layout.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height) - 70
								* VivaApplication.config.getDensity());
						friends_null_layout.setPadding(0, 0, 0, hight);
					}
					listView.addFooterView(friends_null_layout);
					enableLoad = false;
				}
				else
				{
					enableLoad = true;
					// 有数据加载
					ot = result.getData().getOldTimeStamp();
					nt = result.getData().getNewTimeStamp();
					CommunityMessageList communityMessageList = new CommunityMessageList();
					communityMessageList = result.getData();
					if (communityMessageList.getCommunitySquareAllModels().size() > 0)
					{
						isPullRefrsh = false;
						isFinish = false;
						// The contents of allsa are replaced and cached, and a fresh adapter is
						// built over the same list.
						if (allsa.size() > 0)
							allsa.clear();
						allsa.addAll(communityMessageList.getCommunitySquareAllModels());
						writeFriendsFile(allsa);
						ad = new CommunitySquareAdapter(mAppContext, CommunityFriendsFragement.this, allsa);
						listView.setAdapter(ad);
						for (int i = 0; i < ad.getGroupCount(); i++)
						{
							listView.expandGroup(i);
						}
						// Fewer than 8 posts means no paging: the invisible filler footer pads the
						// list to screen height, isFinish stops load-more, and the return skips
						// adding mFootView.
						if (allsa.size() > 0 && allsa.size() < 8)
						{
							listView.removeFooterView(mFootView);
							ad.notifyDataSetChanged();
							int heig = myHight();
							if (heig > 0)
							{
								nullView = LayoutInflater.from(mAppContext).inflate(R.layout.community_tahomepage_null_layout, null, false);
								nullView.findViewById(R.id.community_homepage_null).setVisibility(View.GONE);
								nullView.measure(0, 0);
								nullView.setVisibility(View.INVISIBLE);
								nullView.setPadding(0, 0, 0, heig);
								listView.addFooterView(nullView);
							}
							isFinish = true;
							return;
						}
						listView.addFooterView(mFootView);
					}
					else
					{
						// An empty list gets the same empty-friends footer as a null one, and
						// paging is turned off.
						allsa.clear();
						ad.notifyDataSetChanged();
						listView.removeFooterView(mFootView);
						friends_null_layout = LayoutInflater.from(mAppContext).inflate(R.layout.community_friends_null_layout, null, false);
						friends_null_layout.findViewById(R.id.community_friends_to_botton).setOnClickListener(CommunityFriendsFragement.this);
						if (isAdded())
						{
							friends_null_layout.measure(0, 0);
							int hight = (int) (VivaApplication.config.getHeight() - friends_null_layout.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height) - 70
									* VivaApplication.config.getDensity());
							friends_null_layout.setPadding(0, 0, 0, hight);
						}
						listView.addFooterView(friends_null_layout);
						enableLoad = false;
					}
				}
			}
			else
			{

				listView.stopRefresh();
				// When data is already on screen a failure keeps it and shows a toast only if
				// offline.
				if (allsa.size() > 0)
				{
					if (!NetworkUtil.isNetConnected(mAppContext))
					{
						Toast.makeText(mAppContext, R.string.network_disable, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					mProgressView.setVisibility(View.GONE);
					if (errorView != null)
						errorView.setVisibility(View.VISIBLE);
					// enableLoad stops repeat failures from stacking error footers. It is set
					// again only when a later request succeeds.
					if (enableLoad)
					{
						enableLoad = false;
						mProgressView.setVisibility(View.GONE);
						if (errorView != null)
							errorView.setVisibility(View.VISIBLE);
						errorView = LayoutInflater.from(mAppContext).inflate(R.layout.net_connection_failed, null, false);
						if (isAdded())
						{
							errorView.measure(0, 0);
							int hight = (int) (VivaApplication.config.getHeight() - errorView.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height) - 70
									* VivaApplication.config.getDensity());
							errorView.setPadding(0, 0, 0, hight);
						}
						netConnectionFailedImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
						netReflushText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
						netConnectionFailedImg.setOnClickListener(CommunityFriendsFragement.this);
						netReflushText.setOnClickListener(CommunityFriendsFragement.this);
						listView.addFooterView(errorView);
					}
				}
			}
		}
	}

	/**
	 * 复制留言
	 * */
	public void copyUserComment(final String concents)
	{
		// Dialog width is the configured screen width minus 10. Its one text item, when tapped,
		// closes the dialog and copies the comment text.
		mPromptDialog = new Dialog(activity, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		Window window = mPromptDialog.getWindow();
		LayoutParams para = window.getAttributes();
		para.width = VivaApplication.config.getWidth() - 10;
		window.setAttributes(para);
		if (VivaApplication.config.isNightMode())
		{
			TextView titleView = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
			titleView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			titleView.setBackgroundColor(Color.parseColor("#444444"));
		}
		TextView selectBtn = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
		selectBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mPromptDialog != null)
				{
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				// API 11 and later use ClipData with the content ClipboardManager. Older versions
				// fall back to android.text.ClipboardManager.setText.
				if (Build.VERSION.SDK_INT >= 11)
				{
					ClipboardManager cmb = (ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData data = ClipData.newPlainText("simple text", concents);
					cmb.setPrimaryClip(data);
				}
				else
				{
					android.text.ClipboardManager clip = (android.text.ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(concents);
				}
				UtilPopups.instance().showTextToast(mAppContext, R.string.copy_line);
			}
		});
		mPromptDialog.show();
	}

	/**
	 * 回复留言
	 * */
	private void replyUserComment(final int gorup, final int child)
	{
		// Confirmation dialog shown when switching reply targets with a draft open. Tapping the
		// prompt opens the input for the target that showInput already stored. Cancelling runs the
		// listener the caller attached, which restores the earlier target.
		mPromptDialog = new Dialog(activity, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		Window window = mPromptDialog.getWindow();
		LayoutParams para = window.getAttributes();
		para.width = VivaApplication.config.getWidth() - 10;
		window.setAttributes(para);
		TextView titleView = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
		if (VivaApplication.config.isNightMode())
		{
			titleView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			titleView.setBackgroundColor(Color.parseColor("#444444"));
		}
		titleView.setText("回复" + userNAME + ":");
		TextView selectBtn = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
		selectBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mPromptDialog != null)
				{
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				activity.setCanBack(false);
				// A positive selNum repositions the list first. A child of -1 comes from the first
				// showInput and selects child 0 of the group.
				if (selNum > 0)
				{
					listView.setAdapter(ad);
					for (int i = 0; i < ad.getGroupCount(); i++)
					{
						listView.expandGroup(i);
					}
					if (child == -1)
					{
						listView.setSelectedChild(gorup, 0, true);
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							public void run()
							{
								float headerHeight = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
								if (!mIsHideKeyBorad)
								{
									listView.scrollVertical(listView, getActivity(),
											(int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - headerHeight));
								}
								else
								{
									listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + headerHeight));
								}
							}
						});
					}
					else
					{
						listView.setSelectedChild(gorup, child, true);
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							public void run()
							{
								float headerHeight = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
								if (!mIsHideKeyBorad)
								{
									listView.scrollVertical(listView, getActivity(),
											(int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - headerHeight));
								}
								else
								{
									listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + headerHeight));
								}
							}
						});
					}
					input_layout.setVisibility(View.VISIBLE);
					TabHome.hide();
					mComment_Edit.requestFocus();
					String str = null;
					// Draft lookup and the later clickThree or clickTwo choice both follow
					// commentID, as in showInput.
					if (commentID == 2)
					{
						SharedPreferences p = getActivity().getSharedPreferences(FRIENDSTWO, 0);
						str = p.getString(twoID, null);
					}
					else
					{
						SharedPreferences g = getActivity().getSharedPreferences(FRIENDS, 0);
						str = g.getString(communityID, null);
					}
					if (!TextUtils.isEmpty(str))
					{
						mComment_Edit.setText(str);
						mComment_Edit.setSelection(str.length());
					}
					else
					{
						mComment_Edit.setHint("回复" + userNAME + ":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					if (!mIsHideKeyBorad)
						((InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					mInputShow = true;
					// Recording the opened target keeps the repeat-tap toggle in showInput working
					// after a confirmed switch.
					if (commentID == 2)
					{
						clickThree = twoID;
					}
					else
					{
						clickTwo = communityID;
					}
				}
				else
				{
					input_layout.setVisibility(View.VISIBLE);
					TabHome.hide();
					mComment_Edit.requestFocus();
					String str = null;
					if (commentID == 2)
					{
						SharedPreferences p = getActivity().getSharedPreferences(FRIENDSTWO, 0);
						str = p.getString(twoID, null);
					}
					else
					{
						SharedPreferences g = getActivity().getSharedPreferences(FRIENDS, 0);
						str = g.getString(communityID, null);
					}
					if (!TextUtils.isEmpty(str))
					{
						mComment_Edit.setText(str);
						mComment_Edit.setSelection(str.length());
					}
					else
					{
						mComment_Edit.setHint("回复" + userNAME + ":");
						mHideInput = true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					if (!mIsHideKeyBorad)
						((InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					mInputShow = true;
					if (commentID == 2)
					{
						clickThree = twoID;
					}
					else
					{
						clickTwo = communityID;
					}

				}
			}
		});
		mPromptDialog.show();
	}

	/**
	 * Builds and measures every group and child view from the adapter, then returns screen height
	 * minus that total, the min header height and 70 density-scaled pixels. For example, 1920 -
	 * 900 - 150 - 210 = 660. A positive result is used as filler padding.
	 */
	private int myHight()
	{
		int listviewHight = 0;
		int len = ad.getGroupCount();
		for (int i = 0; i < len; i++)
		{
			int childHight = 0;
			for (int a = 0; a < ad.getChildrenCount(i); a++)
			{
				View listItem = ad.getChildView(i, a, true, null, listView);
				listItem.measure(0, 0);
				childHight += listItem.getMeasuredHeight();
			}
			View groupItem = ad.getGroupView(i, true, null, listView);
			groupItem.measure(0, 0);
			listviewHight += groupItem.getMeasuredHeight() + childHight;
		}

		float headerHeight = 0;
		if (isAdded())
			headerHeight = getResources().getDimension(R.dimen.min_header_height);
		return (int) (VivaApplication.config.getHeight() - listviewHight - headerHeight - 70 * VivaApplication.config.getDensity());
	}

	/**
	 * 本地缓存首页数据
	 * */
	private void writeFriendsFile(List<CommunitySquareAllModel> data)
	{
		// Serializes the whole list with Java serialization and saves the bytes under cacheFileId.
		// writeObject needs every element to be Serializable.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ByteArrayOutputStream baossub = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			ObjectOutputStream oos = new ObjectOutputStream(baossub);
			objectOutputStream.writeObject(data);
			objectOutputStream.flush();
			objectOutputStream.close();
			oos.flush();
			objectOutputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		FileUtil.instance().saveXml(cacheFileId, byteArrayOutputStream.toByteArray());
	}

	/**
	 * 读取本地首页数据
	 * */
	private List<CommunitySquareAllModel> readFriendsFile()
	{
		// Returns null when nothing is cached or deserialization fails. initLocalFile treats null
		// as no cache.
		byte[] data = FileUtil.instance().getXml(cacheFileId);
		if (data == null)
		{
			return null;
		}
		List<CommunitySquareAllModel> list;
		try
		{
			ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(data));
			list = (List<CommunitySquareAllModel>) objectInputStream.readObject();
			objectInputStream.close();
			return list;
		}
		catch (IOException e)
		{
			Log.w("IOException", e.toString());
		}
		catch (ClassNotFoundException e)
		{
			Log.w("ClassNotFoundException", e.toString());
		}
		return null;
	}

	public void initLocalFile()
	{
		List<CommunitySquareAllModel> allsaFriends = new ArrayList<CommunitySquareAllModel>();
		allsaFriends = readFriendsFile();
		if (allsaFriends != null)
		{
			// Cached posts are appended to allsa and every group is expanded. Fewer than 20 rows,
			// counting header and child rows, also adds the filler footer and marks the list
			// finished.
			allsa.addAll(allsaFriends);
			ad.notifyDataSetChanged();
			int i;
			for (i = 0; i < ad.getGroupCount(); i++)
			{
				listView.expandGroup(i);
			}
			listView.setPullLoadEnable(false);
			for (i = 0; i < ad.getGroupCount(); i++)
			{
				listView.expandGroup(i);
			}
			listView.removeFooterView(mFootView);
			if (listView.getCount() < 20)
			{
				listView.removeFooterView(mFootView);
				ad.notifyDataSetChanged();
				int heig = myHight();
				if (heig > 0)
				{
					nullView = LayoutInflater.from(mAppContext).inflate(R.layout.community_tahomepage_null_layout, null, false);
					nullView.findViewById(R.id.community_homepage_null).setVisibility(View.GONE);
					nullView.measure(0, 0);
					nullView.setVisibility(View.INVISIBLE);
					nullView.setPadding(0, 0, 0, heig);
					listView.addFooterView(nullView);
				}
				isFinish = true;
			}
		}
		else
		{
			// With no cache, the error footer with a retry button is shown once, guarded by
			// enableLoad the same way as in MyHttpTask.
			if (enableLoad)
			{
				enableLoad = false;
				mProgressView.setVisibility(View.GONE);
				if (errorView != null)
					errorView.setVisibility(View.VISIBLE);
				errorView = LayoutInflater.from(mAppContext).inflate(R.layout.net_connection_failed, null, false);
				if (isAdded())
				{
					errorView.measure(0, 0);
					int hight = (int) (VivaApplication.config.getHeight() - errorView.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height) - 70
							* VivaApplication.config.getDensity());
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
}
