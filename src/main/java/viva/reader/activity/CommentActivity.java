/*
 * Lists an article's comments and lets the user post a comment, reply to a comment, or reply to a
 * reply. A static invoke overload packs the article details into the Intent and sets static fields
 * that record the caller. onCreate reads them and starts HttpTask for the first page. onSucceed
 * then puts the hot comments passed in the Intent ahead of the fetched ones and builds the
 * adapter. Scrolling to the end calls load for further pages, whose results come back through the
 * handler. showInput picks a reply target by setting commentID and the id fields; CommitTask, the
 * per-target draft preferences and HideInputManager all read or reset these.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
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
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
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
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.Goods;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.CommonUtils.CommonAction;
import viva.reader.util.DeviceUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.TouchObserver;
import viva.reader.util.TouchObserver.TouchMoveEvent;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener;
import viva.reader.widget.UtilPopups;

/**
 * Besides handling clicks, the activity is the list's scroll and touch listener, the edit box's
 * text watcher and the swipe callback handed to TouchObserver, so all of those callbacks below
 * share the same reply and paging fields.
 */
public class CommentActivity extends BaseFragmentActivity implements OnClickListener,OnScrollListener,TextWatcher, TouchMoveEvent, OnTouchListener{
    private static final String TAG = CommentActivity.class.getSimpleName();
    private         TextView mCommentLoad;
    /**
     * Extra key for the serializable CommentListNewModel of hot comments; onSucceed puts its items
     * at the head of the list before the fetched page.
     */
    public static final String KEY_HOT_COMMENTS  = "hot_comments";
    private View mView;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout null_layout,failed_layout;
    private RelativeLayout mComment_Count_l;
    private TextView mComment_Comment;
    private EditText mComment_Edit;
    private TextView noMessage;
    private String mArticleId;
    private String mNickName;
    public CommentAdapter mAdapter;
    private int mCount;
    LinearLayout mAniExp,mAniGold;
    private TextView netReflushText;
    private ImageView netConnectionFailedImg;
    private int totalCount;
    /**
     * Backing list handed to CommentAdapter. The first hot_comments_size entries are hot comments
     * and the rest are latest comments in fetch order. It is changed in place, and each change is
     * followed by notifyDataSetChanged and expanding every group.
     */
    public List<CommentListNewModel.CommentListNewModelItem> commentListNewModelItems = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
    private ExpandableListView mListView;
    /**
     * Draft file for a top-level comment, keyed by article id; COMMUNTTWO keys reply drafts by
     * comment id (communityID) and COMMUNTTHREE keys reply-to-reply drafts by twoID.
     */
    private static final String PREF_EDIT = "pref_edit";
    static String COMMUNTTWO = "COMMUNTTWO";
    static String COMMUNTTHREE = "COMMUNTTHREE";
    public String mArticleType;
    private String title;
    private int lastVisibleIndex;
    private boolean isLoading;
    private String magId = "";
    private String pageNo = "";
    private String sName = "";
    private boolean isNight;
    /**
     * Paging window passed to getCommentList. startCount is the offset, recomputed before each
     * extra page from the number of latest comments held; endCount stays 20 for every request.
     */
    private int startCount = 0;
    private int endCount = 20;
    private TouchObserver touchObserver;
    private CircularProgress mProgressBar;
    /**
     * canLoadMore turns false, and the footer is removed, the first time a page comes back empty;
     * mIsFinish keeps that teardown from running a second time.
     */
    private boolean canLoadMore = true;
    private boolean mIsFinish = true;
    String tagId = "";
    private String pageID;
    /**
     * True while the soft keyboard is up, as reported by the keyboard-state listener. It decides
     * whether a focus change must toggle the keyboard open and which scroll offset is used.
     */
    private boolean mIsHideKeyBorad = false;
    KeyboardListenRelativeLayout comment_menu;
    /**
     * Marks an open input session; a keyboard hide while it is set clears the text and both click
     * ids.
     */
    Boolean mInputShow = false;
    private Dialog mPromptDialog;
    public static final String KEY_ARTICLE_ID = "article_id";
    public static final String KEY_ARTICLE_TYPE = "article_type";
    public static final String KEY_ARTICLE_TITLE = "artilce_title";
    public static final String KEY_MAG_ID = "mag_id";
    public static final String LEY_MAG_PAGE = "mag_page";
    public static final String KEY_ARTICLE_SOURCE = "source";
    public static final String KEY_PAGE_ID = "page_id";
    public static final String KEY_COUNT_NUM = "page_size";
    public static final String KEY_FROM_ACTIVITY = "from_activity";
    public static final String KEY__MAG_TAGID = "tagId";
    public String fromActivity;
    /**
     * Static flag set by the article and video invoke overloads; onCreate plays the comment reward
     * animation once when it is true and then resets it.
     */
    private static Boolean isShow = false;
    
    /**
     * Launch from the article screen. The caller is kept in a static field with activityTag 1 so a
     * successful reply can patch the caller's hot comment list. The caller's simple class name
     * goes in KEY_FROM_ACTIVITY and later selects the pingback ids. Every invoke overwrites the
     * static fields, so they describe the latest launch only.
     */
    public static void invoke(Context context,String mArticleId,String articleType,int mCount,String title,String magId, String pageNo,String sName,Boolean isCommit,String tagID,CommentListNewModel commentcountmodel,ArticleActivity act,Boolean isSelfArticle) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, mArticleId);
        intent.putExtra(KEY_ARTICLE_TYPE, articleType);
        intent.putExtra(KEY_FROM_ACTIVITY, context.getClass().getSimpleName());
        intent.putExtra(KEY_COUNT_NUM, mCount);
        intent.putExtra(KEY_ARTICLE_TITLE, title);
        intent.putExtra(KEY_MAG_ID, magId);
        intent.putExtra(LEY_MAG_PAGE, pageNo);
        intent.putExtra(KEY_ARTICLE_SOURCE, sName);
        intent.putExtra(KEY__MAG_TAGID, tagID);
        intent.putExtra(KEY_HOT_COMMENTS, commentcountmodel);
        isShow = isCommit;
        activityTag = 1;//1 表示从articleActivity进入
        isFromSelfMedia = isSelfArticle;
        context.startActivity(intent);
        articleActivity = act;
    }
    /**
     * Same as the article overload but for the video screen, recorded as activityTag 3; magId,
     * pageNo and sName travel as extras and are sent with every commit.
     */
    public static void invoke(Context context,String mArticleId,String articleType,int mCount,String title,String magId, String pageNo,String sName,Boolean isCommit,String tagID,CommentListNewModel commentcountmodel,VPlayerActivity act,Boolean isSelfArticle) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, mArticleId);
        intent.putExtra(KEY_ARTICLE_TYPE, articleType);
        intent.putExtra(KEY_FROM_ACTIVITY, context.getClass().getSimpleName());
        intent.putExtra(KEY_COUNT_NUM, mCount);
        intent.putExtra(KEY_ARTICLE_TITLE, title);
        intent.putExtra(KEY_MAG_ID, magId);
        intent.putExtra(LEY_MAG_PAGE, pageNo);
        intent.putExtra(KEY_ARTICLE_SOURCE, sName);
        intent.putExtra(KEY__MAG_TAGID, tagID);
        intent.putExtra(KEY_HOT_COMMENTS, commentcountmodel);
        isShow = isCommit;
        activityTag = 3;//3 表示从VPlayerActivity进入
        isFromSelfMedia = isSelfArticle;
        context.startActivity(intent);
        vPlayerActivity = act;
    }
    
    /**
     * Picture overload: adds a page id extra, leaves out the magazine extras and isShow, and
     * always clears isFromSelfMedia.
     */
    public static void invoke(Context context,String mArticleId,String articleType,String pageId,int mCount,String title,String tagID,CommentListNewModel newModel,PictureActivity act) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, mArticleId);
        intent.putExtra(KEY_ARTICLE_TYPE, articleType);
        intent.putExtra(KEY_FROM_ACTIVITY, context.getClass().getSimpleName());
        intent.putExtra(KEY_PAGE_ID, pageId);
        intent.putExtra(KEY_COUNT_NUM, mCount);
        intent.putExtra(KEY_ARTICLE_TITLE, title);
        intent.putExtra(KEY__MAG_TAGID, tagID);
        intent.putExtra(KEY_HOT_COMMENTS, newModel);
        activityTag = 2;//2 表示从PictureActivity进入
        isFromSelfMedia = false;
        context.startActivity(intent);
        pictureActivity = act;
    }
    
    /**
     * Comic picture overload, matching the picture one apart from activityTag 4 and the caller
     * field it fills.
     */
    public static void invoke(Context context,String mArticleId,String articleType,String pageId,int mCount,String title,String tagID,CommentListNewModel newModel,ComicPictureActivity act) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, mArticleId);
        intent.putExtra(KEY_ARTICLE_TYPE, articleType);
        intent.putExtra(KEY_FROM_ACTIVITY, context.getClass().getSimpleName());
        intent.putExtra(KEY_PAGE_ID, pageId);
        intent.putExtra(KEY_COUNT_NUM, mCount);
        intent.putExtra(KEY_ARTICLE_TITLE, title);
        intent.putExtra(KEY__MAG_TAGID, tagID);
        intent.putExtra(KEY_HOT_COMMENTS, newModel);
        activityTag = 4;//4 表示从ComicPictureActivity进入
        isFromSelfMedia = false;
        context.startActivity(intent);
        comicpictureActivity = act;
    }
    
    /**
     * Callers stored by the invoke overloads; only CommitTask reads them, to replace a replied-to
     * comment in the caller's newModel list.
     */
    public static ArticleActivity articleActivity = null;
    public static VPlayerActivity vPlayerActivity = null;
    public static PictureActivity pictureActivity = null;
    public static ComicPictureActivity comicpictureActivity = null;
    public static Boolean isFromSelfMedia = false;
    /**
     * CommitTask's patch of the caller's list has branches for tags 1, 2 and 3.
     */
    static int activityTag = 0; //从哪个Activity 进入 CommentActivity
    
    /**
     * Reads the launch extras, looks up the user's nickname, wires the views and styles the bar
     * for night or day. Then it starts the first page fetch and loads the cached keyboard
     * measurements last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_main);
        // Swipe detection is bounded by the screen size; events reach it from onTouchEvent and
        // from the list's onTouch.
        touchObserver = new TouchObserver(DeviceUtil.getScreenWidth(this),DeviceUtil.getScreenHeight(this));
        Intent intent = getIntent();
        mArticleId = intent.getStringExtra(KEY_ARTICLE_ID);
        mArticleType = intent.getStringExtra(KEY_ARTICLE_TYPE);
        pageID = intent.getStringExtra(KEY_PAGE_ID);
        fromActivity = intent.getStringExtra(KEY_FROM_ACTIVITY);
        mCount = intent.getIntExtra(KEY_COUNT_NUM, 0);
        title = intent.getStringExtra(KEY_ARTICLE_TITLE);
        magId = intent.getStringExtra(KEY_MAG_ID);
        pageNo = intent.getStringExtra(LEY_MAG_PAGE);
        sName = intent.getStringExtra(KEY_ARTICLE_SOURCE);
        tagId = intent.getStringExtra(KEY__MAG_TAGID);
        // Hot comments passed by the caller; this replaces the empty model the field is created
        // with.
        listNewModel =   (CommentListNewModel) intent.getSerializableExtra(KEY_HOT_COMMENTS);
        
        isNight = VivaApplication.config.isNightMode();
        // The logged-in user's nickname is read from the user content provider and sent as the
        // author name with each commit. A missing row leaves mNickName null, and a query failure
        // is only printed.
        Cursor cursor = null;
        try {
            String userId=Login.getLoginId(VivaApplication.getAppContext())+"";
            cursor = getContentResolver().query(VivaDBContract.USER_URI, null, 
                    "user_id =?", 
                    new String[]{userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                mNickName = cursor.getString(cursor.getColumnIndex("nickname"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        
        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        noMessage = (TextView) findViewById(R.id.comment_nomessage);
        findViewById(R.id.back).setOnClickListener(this);
        mListView = (ExpandableListView) findViewById(R.id.comment_list);
        // Footer holding the load-more text and the spinner. onSucceed adds it when the first page
        // holds 20 or more comments, and the handler removes it when paging ends.
        mView = LayoutInflater.from(this).inflate(R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mView.findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mView.findViewById(R.id.comment_footer_progress);
        mListView.setOnScrollListener(this);
        // The touch listener hides the input on every touch of the list, so tapping the comments
        // closes the reply box.
        mListView.setOnTouchListener(this);
        
        null_layout = (RelativeLayout) findViewById(R.id.comment_main_null);
        null_layout.setOnClickListener(this);
        failed_layout = (RelativeLayout) findViewById(R.id.comment_main_failed);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        
        // Only the send button is shown in the bottom bar; the count layout stays hidden on this
        // screen.
        mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
        mComment_Count_l.setVisibility(View.GONE);
        mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
        mComment_Comment.setVisibility(View.VISIBLE);
        mComment_Comment.setOnClickListener(this);
        
        mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
        comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
        // Must run after mComment_Edit and comment_menu are found, since it installs listeners on
        // both.
        setCommentBar();
        
        if (VivaApplication.config.isNightMode()) {
            mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
            mComment_Comment.setTextColor(Color.parseColor("#555555"));
            comment_menu.setBackgroundColor(Color.parseColor("#2B2B2B"));
        } else {
            mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
            mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
            comment_menu.setBackgroundColor(Color.parseColor("#F0F0F0"));
        }
        
        // First page fetch at offset 0 with size 20, shown with the loading dialog; the result
        // goes to onSucceed or onError.
        AppUtil.startTask(new HttpTask(), new Void[0]);
        
        // isShow is static, so it is cleared after playing to keep a later launch through the
        // picture overloads, which do not set it, from replaying the animation.
        if(isShow){
            CommonUtils.getCommonInstance().aniCommonAction(this,CommonAction.common_comment, mAniGold, mAniExp);
            isShow = false;
        }
        // Measurements cached from an earlier keyboard show; 0 means none yet, and the first
        // keyboard show measures and stores them.
        keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(this);
        mTop = SharedPreferencesUtil.getTopHeight(this);
    }

    /**
     * Installs the edit box's focus, selection, keyboard-state and text listeners. The keyboard
     * listener drives mIsHideKeyBorad, mHideInput and mInputShow, which the rest of the class
     * reads.
     */
    public void setCommentBar(){
        mComment_Edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a top-level comment restores its draft on focus, looked up by article id in
                // PREF_EDIT; reply targets load their drafts in showInput or replyUserComment.
                if (hasFocus && commentID == 0) {
                    SharedPreferences preferences = getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE);
                    String savedText = preferences.getString(mArticleId, null);
                    if(!TextUtils.isEmpty(savedText)){
                        mComment_Edit.setText(savedText);
                        mComment_Edit.setSelection(savedText.length());
                    }else{
                        mComment_Edit.setHint(R.string.i_say_words);
                        mComment_Edit.setText("");
                        mComment_Edit.setSelection(0);
                    }
                    mComment_Edit.requestFocus();
                    // toggleSoftInput is used only when the keyboard is not already up according
                    // to mIsHideKeyBorad, because toggling while it is shown would close it.
                    if(!mIsHideKeyBorad){
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        
        // Long press and the selection toolbar stay off until the keyboard is shown; returning
        // false from onCreateActionMode keeps the toolbar from opening.
        mComment_Edit.setLongClickable(false);
        if (Build.VERSION.SDK_INT >= 11) {
            mComment_Edit.setCustomSelectionActionModeCallback(new Callback() {
                
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
                
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    
                }
                
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
                
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        }
        comment_menu.setOnKeyboardStateChangedListener(new IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                // mHideInput goes false here, which lets afterTextChanged start saving drafts; the
                // show also measures keyboardHeight and mTop if they are still unset.
                case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW: { // 软键盘显示
                    mHideInput = false;
                    if(!mInputShow){
                        mInputShow = true;
                    }
                    mComment_Edit.setLongClickable(true);
                    getKeyboardHeight();
                    mIsHideKeyBorad = true;
                }
                    break;
                // The blocking selection callback is installed again so long press cannot open the
                // toolbar while the keyboard is down.
                case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE: { // 软键盘隐藏
                    mComment_Edit.setLongClickable(false);
                    if (Build.VERSION.SDK_INT >= 11) {
                        mComment_Edit.setCustomSelectionActionModeCallback(new Callback() {
                            
                            @Override
                            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                return false;
                            }
                            
                            @Override
                            public void onDestroyActionMode(ActionMode mode) {
                            }
                            
                            @Override
                            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                return false;
                            }
                            
                            @Override
                            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                return false;
                            }
                        });
                    }
                    // If an input session was open, the text and both click ids are reset.
                    // mHideInput is set before setText("") so afterTextChanged does not write the
                    // empty text over the saved draft.
                    if (mInputShow) {
                        mInputShow = false;
                        mHideInput = true;
                        mComment_Edit.setText(""); 
                        mComment_Edit.setHint(R.string.i_say_words);
                        mComment_Edit.clearFocus();
                        clickTwo = "";
                        clickThree = "";
                    }
                    mIsHideKeyBorad = false;
                }
                    break;
                default:
                    break;
                }
            }
        });
        // The activity is the watcher: onTextChanged styles the send button and afterTextChanged
        // saves drafts.
        mComment_Edit.addTextChangedListener(this);  
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches no view consumed reach the swipe observer before the normal handling.
        touchObserver.ontouchEvent(event, this);
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The gold and experience animation views are stopped and hidden so they are not left
        // showing when the screen returns.
        mAniGold.clearAnimation();
        mAniGold.setVisibility(View.INVISIBLE);
        mAniExp.clearAnimation();
        mAniExp.setVisibility(View.INVISIBLE);
    }
    
    @Override
    protected void onStop() {
        // CommonUtils' task prompt dialog is closed whenever the screen stops being visible.
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    
    /**
     * Wipes every draft file: the three this class writes plus two further files it never writes.
     * commit() writes each one synchronously.
     */
    public static void clearUserInput(Context context) {
        context.getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(COMMUNTTWO, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(COMMUNTTHREE, Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE).edit().clear().commit(); 
    }
    
    
    /**
     * Created with the activity on the main thread, so messages sent from load's worker thread are
     * handled on the UI thread. what 0 appends a page, 1 ends paging, and 3 disables the send
     * button and closes the input.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                CommentListNewModel comment = (CommentListNewModel) msg.getData().getSerializable("CommentListNewModel");
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                // New items go after the hot and already loaded comments. Group clicks are
                // swallowed again and every group expanded so each comment keeps its replies
                // visible.
                commentListNewModelItems.addAll(comment.getListNewModelItems());
                mAdapter.notifyDataSetChanged();
                mListView.setOnGroupClickListener(new OnGroupClickListener() {
                    
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                            int groupPosition, long id) {
                        return true;
                    }
                }); 
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                isLoading = false;
            } else if(msg.what == 1){
                // Runs once: the footer is removed and canLoadMore turned off, which stops
                // onScrollStateChanged from asking for more. isLoading stays true here, but
                // canLoadMore already blocks further loads.
                if(mIsFinish){
                    mIsFinish = false;
                    mListView.removeFooterView(mView);
                    canLoadMore = false;
                }
            }else if (msg.what == 3) {
                // Disables the send button, then resets the input to a top-level comment with the
                // keyboard hidden.
                if (mComment_Comment.isEnabled()) {
                    mComment_Comment.setEnabled(false);
                } 
                HideInputManager();
            }
        };
    };
    
    // 评论接口调用
    class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
        /**
         * Each task shows the dialog in onPreExecute and dismisses it in onPostExecute before
         * branching on the result code.
         */
        LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();
        @Override
        protected void onPreExecute() {
            
                dia.show(getSupportFragmentManager(), "loading");
            super.onPreExecute();
        }
        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            // Uses the current startCount, which is 0 until paging has started; the trailing 4 is
            // passed as it stands.
            return new HttpHelper().getCommentList(mArticleId, mArticleType, startCount+"", endCount+"",4);
        }
        
        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {
            if(dia!=null)
                dia.dismissAllowingStateLoss1();
            // Only code 0 counts as success; a null result or any other code shows the failure
            // layout and its retry views.
            if (result != null && result.getCode() == 0) {
                onSucceed(result);
        
            } else {
                onError();
            }
        };
    }
    
    /**
     * Sets a reply target for a top-level comment: commentID 1, the comment id in communityID, and
     * its row in mPos. The previous target is saved first so that cancelling the switch prompt can
     * restore it. Tapping the comment already being answered, where clickTwo equals the id, closes
     * the input instead.
     */
    public void showInput(int pos,String iD,String nikename,String tagiD,String username){
        final String oldUserName = userName, oldUserNAME = userNAME, oldClickThree = clickThree;
        final String oldCommunityID = communityID, oldTagID = tagID, oldNikeName = nikeName;
        final int oldPos = mPos, oldCommentID = commentID;
        userName = username;
        userNAME = username;
        clickThree = "";
        communityID = iD;
        tagID = tagiD;
        mPos = pos;
        nikeName = nikename;
        commentID = 1;
        if (!clickTwo.equals(communityID)) {
            // With the keyboard up and unsent text in the box, switching targets asks first
            // through replyUserComment. The cancel listener is attached after that call because
            // replyUserComment creates mPromptDialog; cancelling puts every saved field back.
            if(mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
                replyUserComment(pos,0,1);
                mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        userName = oldUserName;
                        userNAME = oldUserNAME;
                        clickThree = oldClickThree;
                        communityID = oldCommunityID;
                        tagID = oldTagID;
                        nikeName = oldNikeName;
                        mPos = oldPos;
                        commentID = oldCommentID;
                    }
                });
            }else{
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                // The list is scrolled to the row only when it is past the first group and more
                // than three groups exist. The scroll is posted so it runs after the selection
                // change.
                if (pos>=1 &&mAdapter.getGroupCount() > 3) {
                    mListView.setSelectedChild(pos,0, true);
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // With the keyboard still down, the offset also adds the bar height
                            // and twice mTop. For example, keyboardHeight 1200, bar 100 and mTop
                            // 60 give -1200 + 100 + 120 = -980. With the keyboard up, the offset
                            // is just -1200.
                            if(!mIsHideKeyBorad){
                                scrollVertical(mListView, CommentActivity.this,-keyboardHeight+comment_menu.getMeasuredHeight()+mTop+mTop);
                            }else{
                                scrollVertical(mListView, CommentActivity.this,-keyboardHeight);
                            }
                        }
                    });
                }
                // A saved reply draft for this comment is put back with the cursor at its end.
                // Otherwise mHideInput is set so clearing the box saves no empty draft, and the
                // hint names the user being answered.
                SharedPreferences preferences = getSharedPreferences(COMMUNTTWO,Context.MODE_PRIVATE); 
                String savedText = preferences.getString(communityID, null); 
                if(!TextUtils.isEmpty(savedText)){
                    mComment_Edit.setText(savedText);
                    mComment_Edit.setSelection(savedText.length());
                } else {
                    mHideInput = true;
                    String content = "回复" + userNAME +":";
                    mComment_Edit.setHint(content);
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }
                mComment_Edit.requestFocus();
                if (!mIsHideKeyBorad) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                mInputShow = true;
                // Remembered so that a second tap on the same comment closes the input.
                clickTwo = communityID;
            }
        } else {
            HideInputManager();
        }

    }
    /**
     * Starts a reply to a reply. replyRowKey keys the row as group plus child, so tapping the same reply
     * from a different row repositions rather than closing.
     */
    public void showInput(int childPosition, int pos, String nikename,String userName,int userid,String twoId,String communityid,String communityCommentid){
        // Saves every field this call overwrites so the cancel listener below can undo a switch
        // the user declines. commentID 2 marks a reply to a reply; twoID identifies that reply,
        // and communityCommentId is sent with the commit.
        final String oldClickTwo = clickTwo, oldNikeName = nikeName, oldUserNAME = userNAME, oldTwoID = twoID;
        final String oldCommunityID = communityID, oldCommunityCommentId = communityCommentId, oldReplyRowKey = replyRowKey;
        final int oldPos = mPos, oldCommentID = commentID, oldUserID = userID;
        commentID = 2;
        clickTwo = "";
        mPos = pos;
        nikeName = nikename;
        userNAME = userName;
        userID = userid;
        twoID = twoId;
        communityID = communityid;
        communityCommentId = communityCommentid;
        // A different reply from the current one records the row key and opens the input, or shows
        // the switch prompt if unsent text is in the box. The prompt and setSelectedChild both
        // take childPosition+1 as the child index.
        if (!clickThree.equals(twoID)) {
            replyRowKey = pos+""+childPosition;
            if(mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
                    replyUserComment(pos,childPosition+1,2);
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
            }else{
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                mListView.setSelectedChild(pos,childPosition+1, true);
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!mIsHideKeyBorad){
                            scrollVertical(mListView, CommentActivity.this,-keyboardHeight+comment_menu.getMeasuredHeight()+mTop+mTop);
                        }else{
                            scrollVertical(mListView, CommentActivity.this,-keyboardHeight);
                        }
                    }
                });
                
                // Drafts for replies to replies live in COMMUNTTHREE under the reply's twoID.
                SharedPreferences preferences = getSharedPreferences(COMMUNTTHREE,Context.MODE_PRIVATE); 
                String savedText = preferences.getString(twoID, null); 
                if(!TextUtils.isEmpty(savedText)){
                    mComment_Edit.setText(savedText);
                    mComment_Edit.setSelection(savedText.length());
                } else {
                    mHideInput = true;
                    String content = "回复" + userNAME +":";
                    mComment_Edit.setHint(content);
                    mComment_Edit.setText("");
                 
                    mComment_Edit.setSelection(0);
                }
                mComment_Edit.requestFocus();
                if (!mIsHideKeyBorad) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                mInputShow = true;
                clickThree = twoID;
            }
        } else {
            // Group 2, child 3 gives the key "23". A different key means the same reply was tapped
            // from another row, so the input is reopened there; an equal key closes the input.
            if(!replyRowKey.equals(pos+""+childPosition)){
                replyRowKey = pos+""+childPosition;
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                mListView.setSelectedChild(pos,childPosition+1, true);
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!mIsHideKeyBorad){
                            scrollVertical(mListView, CommentActivity.this,-keyboardHeight+comment_menu.getMeasuredHeight()+mTop+mTop);
                        }else{
                            scrollVertical(mListView, CommentActivity.this,-keyboardHeight);
                        }
                    }
                });
                
                SharedPreferences preferences = getSharedPreferences(COMMUNTTHREE,
                        Context.MODE_PRIVATE);
                String savedText = preferences.getString(twoID, null);
                if (!TextUtils.isEmpty(savedText)) {
                    mComment_Edit.setText(savedText);
                    mComment_Edit.setSelection(savedText.length());
                } else {
                    mHideInput = true;
                    String content = "回复" + userNAME + ":";
                    mComment_Edit.setHint(content);
                    mComment_Edit.setText("");
                    
                    mComment_Edit.setSelection(0);
                }
                mComment_Edit.requestFocus();
                if (!mIsHideKeyBorad) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
     * Shows a one-line prompt titled with the new target's name, and tapping it accepts the
     * switch. gorup and child pick the row to select. commentiid chooses the draft file and click
     * field: 1 for a comment reply, 2 for a reply to a reply. The caller has already set the reply
     * fields, so accepting only moves the list and the input to them.
     */
    private void replyUserComment(int gorup,int child,int commentiid) {
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams para = mPromptDialog.getWindow()
                .getAttributes();
        // The dialog spans the configured screen width less 10 pixels.
        para.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(para);
        TextView titleView = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
        if(VivaApplication.config.isNightMode()){
            TextView textView = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
            textView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
            textView.setBackgroundColor(Color.parseColor("#444444"));
        }
        titleView.setText("回复"+userNAME+":");
        mPromptDialog.findViewById(R.id.communitycommentselectTextView)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPromptDialog != null) {
                            mPromptDialog.dismiss();
                            mPromptDialog = null;
                        }
                        mAdapter.notifyDataSetChanged();
                        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                            mListView.expandGroup(i);
                        }
                        mListView.setSelectedChild(gorup,child, true);
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if(!mIsHideKeyBorad){
                                    scrollVertical(mListView, CommentActivity.this,-keyboardHeight+comment_menu.getMeasuredHeight()+mTop+mTop);
                                }else{
                                    scrollVertical(mListView, CommentActivity.this,-keyboardHeight);
                                }
                            }
                        });
                        SharedPreferences preferences;
                        String savedText = "";
                        // A missing draft comes back as null, which TextUtils.isEmpty treats as
                        // empty, so the hint branch below runs.
                        switch (commentiid) {
                        case 1:
                            preferences = getSharedPreferences(COMMUNTTWO,
                                    Context.MODE_PRIVATE);
                            savedText = preferences.getString(communityID, null);
                            break;
                        case 2:
                            preferences = getSharedPreferences(COMMUNTTHREE,
                                    Context.MODE_PRIVATE);
                            savedText = preferences.getString(twoID, null);
                            break;
                        }
                        if (!TextUtils.isEmpty(savedText)) {
                            mComment_Edit.setText(savedText);
                            mComment_Edit.setSelection(savedText.length());
                        } else {
                            mHideInput = true;
                            String content = "回复" + userNAME + ":";
                            mComment_Edit.setHint(content);
                            mComment_Edit.setText("");
                            mComment_Edit.setSelection(0);
                        }
                        mComment_Edit.requestFocus();
                        switch (commentiid) {
                        case 1:
                            clickTwo = communityID;
                            break;
                        case 2:
                            clickThree = twoID;
                            break;
                        }
                        // The keyboard is toggled 200 ms later rather than at once, and only if it
                        // is not already up.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                if (!mIsHideKeyBorad) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        }, 200);
                        
                        // Set last, after the draft is loaded; showInput already set commentID to
                        // this same value before opening the dialog.
                        commentID = commentiid;
                        mInputShow = true;
                    }
                });
        mPromptDialog.show();
    }
    
    /**
     * The string pos is what gets copied. Tapping the prompt copies it with ClipData from
     * Honeycomb on, or with the older text ClipboardManager before that, then shows a toast.
     */
    public void copyUserComment(final String pos) {
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams para = mPromptDialog.getWindow()
                .getAttributes();
        para.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(para);
        if (VivaApplication.config.isNightMode()) {
            TextView textView = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentselectTextView);
            textView.setTextColor(getResources().getColor(R.color.color_f3f3f3));
            textView.setBackgroundColor(Color.parseColor("#444444"));
        }
        
        mPromptDialog.findViewById(R.id.communitycommentselectTextView)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPromptDialog != null) {
                            mPromptDialog.dismiss();
                            mPromptDialog = null;
                        }
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
                            ClipData data = ClipData.newPlainText("simple text", pos);
                            cmb.setPrimaryClip(data);
                        }else{
                            @SuppressWarnings("deprecation")
                            android.text.ClipboardManager clip = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                             // 复制
                            clip.setText(pos);
                        }
                        UtilPopups.instance().showTextToast(CommentActivity.this, R.string.copy_line);  
                    }
                });
        mPromptDialog.show();
    }
    
    
    
    /** 通过反射调用列表的 trackMotionScroll 进行滚动 */
    public void scrollVertical(ListView listView, Activity activity, int y) {
        // y is negated for both trackMotionScroll arguments, so an offset of -980 is passed as 980
        // and 980. Reflection failures are printed and the list stays where it is.
        if (listView != null) {
            Method method = getDeclaredMethod(listView, "trackMotionScroll", int.class, int.class);
            method.setAccessible(true);
            try {
                method.invoke(listView, -y, -y);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 沿类层次向上查找对象声明的方法，找不到时返回 null
     */
    public static Method getDeclaredMethod(Object object, String methodName,
            Class<?>... parameterTypes) {
        // 初始化返回结果
        Method method = null;
        // 得到类对象
        Class<?> clazz = object.getClass();
        // Each miss moves to the superclass, and the walk stops before Object. For the
        // ExpandableListView passed here, the walk climbs its superclasses until one declares the
        // method.
        while (clazz != Object.class) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                // 如果子类没有该成员，那么则返回父类的
            }
            // 向上循环查找
            clazz = clazz.getSuperclass();
        }
        
        return null;
    }
    
    /**
     * While true, afterTextChanged saves no drafts. It is set before each programmatic clear and
     * turns false only when the keyboard is shown.
     */
    private Boolean mHideInput = true;
    /**
     * clickTwo and clickThree hold the comment id and the reply id currently being answered, or ""
     * when there is none; showInput compares against them to toggle the input.
     */
    String clickTwo = "";
    String clickThree = "";
    /**
     * communityID is the answered comment's id and is also the commit target for replies. twoID
     * keys reply-to-reply drafts, and replyRowKey is group plus child of the tapped reply row.
     */
    String communityID = "";
    String twoID = "";
    String replyRowKey = "";
    String tagID = "";
    String communityCommentId = "";
    
   
    /**
     * Both are 0 until measured and are persisted through SharedPreferencesUtil; they only feed
     * the scroll offsets in showInput and replyUserComment.
     */
    int keyboardHeight = 0;
    int mTop = 0;
    /**
     * Returns the bar to a top-level comment with no target: commentID 0, no click ids, empty text
     * with the default hint, focus cleared and keyboard hidden. mHideInput is set first so
     * setText("") does not overwrite a saved draft. Runs on resume, on back, on every list touch
     * and after a commit.
     */
    public void HideInputManager() {
        mHideInput = true;
        clickTwo = "";
        clickThree = "";
        commentID = 0;
        mInputShow = false;
        mComment_Edit.setText(""); 
        mComment_Edit.setHint(R.string.i_say_words);
        mComment_Edit.clearFocus();
        if (mComment_Edit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mComment_Edit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            HideInputManager();
            finish();
            break;
        case R.id.comment_menu_commit:
            clickCommit();
            break;
        case R.id.commit:
            clickCommit();
            break;
        case R.id.comment_main_null:
            HideInputManager();
            break;
        case R.id.comment_empty_view:
            HideInputManager();
            break;
        // Both network error views share the retry path: the failure layout hides, the footer
        // spinner shows, and the first page is fetched again.
        case R.id.discover_net_error_image:
        case R.id.discover_net_error_flush_text:
            failed_layout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            AppUtil.startTask(new HttpTask(), new Void[0]);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    protected void onResume() {
        // Every resume starts with a closed, top-level input.
        HideInputManager();
        super.onResume();
    }
    
    /**
     * Sends the text untrimmed and refuses only text that is blank after trimming. The pingback
     * and the reward animation both fire as soon as the task starts, before the server answers.
     */
    private void clickCommit() {
        String content = mComment_Edit.getText().toString();
        content = String.valueOf(content);
        if (!TextUtils.isEmpty(content.trim()) && content != null) {
            AppUtil.startTask(new CommitTask(content), new Void[0]);
            
            PingBackBean pbb1;
            String aId = "";
            String pId = "";
            
            // The pingback ids follow the caller's class name; a self-media launch overrides them,
            // and an unmatched caller sends empty ids.
            if (fromActivity != null) {
                if (fromActivity.equals(ArticleActivity.class.getSimpleName())) {
                    aId = "011730001";
                    pId = "01124";
                } else if (fromActivity.equals(VPlayerActivity.class.getSimpleName())) {
                    aId = "011730004";
                    pId = "01133";
                } else if (fromActivity.equals(PictureActivity.class.getSimpleName())) {
                    aId = "011730002";
                    pId = "01128";
                } else if (fromActivity.equals(ComicPictureActivity.class.getSimpleName())) {
                    aId = "011730006";
                    pId = "01177";
                }
            }
            if (isFromSelfMedia) {
                aId = "011730003";
                pId = "01168";
            }
            pbb1 = new PingBackBean(aId, "", pId, "");
            PingBackUtil.JsonToString(pbb1,
                    CommentActivity.this);
            
            if(commentID == 0){
                CommonUtils.getCommonInstance().aniCommonAction(this,CommonAction.common_comment, mAniGold, mAniExp);
            }
        } else {
            Toast.makeText(this, R.string.input_comment_articlecotent, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Looks up the user's nickname and id for the adapter, then builds the list with the hot
     * comments first and the fetched page after them. Group clicks are swallowed and all groups
     * expanded so every comment shows its replies.
     */
    private void onSucceed(Result<CommentListNewModel> result) {
        Cursor cursor = null;
        try {
            String userId=Login.getLoginId(VivaApplication.getAppContext())+"";
            cursor = getContentResolver().query(VivaDBContract.USER_URI, null, 
                    "user_id =?", 
                    new String[]{userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                nikename = cursor.getString(cursor.getColumnIndex("nickname"));
                useriid = cursor.getInt(cursor.getColumnIndex("user_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        // Hot items come first, so indexes below hot_comments_size are hot comments; with 3 hot
        // comments, the first fetched comment lands at index 3.
        if(listNewModel.getListNewModelItems()!=null){
            hot_comments_size = listNewModel.getListNewModelItems().size();
            commentListNewModelItems.addAll(listNewModel.getListNewModelItems());
        }
        CommentListNewModel mCommentListModel = new CommentListNewModel();
        mCommentListModel = result.getData();
        if (!mListView.isShown()) {
            mListView.setVisibility(View.VISIBLE);
            noMessage.setVisibility(View.GONE);
            null_layout.setVisibility(View.GONE);
        }
        // An empty first page shows the empty layout and hides the list even when hot comments
        // exist; a page of 20 or more adds the load-more footer.
        if (mCommentListModel.getListNewModelItems().size() <= 0) {
            null_layout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            noMessage.setVisibility(View.GONE);
            mListView.removeFooterView(mView);
        } else if (mCommentListModel.getListNewModelItems().size() >= 20) {
            mListView.addFooterView(mView);
        }
        commentListNewModelItems.addAll(mCommentListModel.getListNewModelItems());
        // pingBackFrom tells the adapter the caller: 1 article, 2 video, 3 picture, 4 comic
        // picture, and -1 otherwise.
        int pingBackFrom = -1;
        if (fromActivity != null) {
            if (fromActivity.equals(ArticleActivity.class.getSimpleName())) {
                pingBackFrom = 1;
            } else if (fromActivity.equals(VPlayerActivity.class.getSimpleName())) {
                pingBackFrom = 2;
            } else if (fromActivity.equals(PictureActivity.class.getSimpleName())) {
                pingBackFrom = 3;
            } else if (fromActivity.equals(ComicPictureActivity.class.getSimpleName())) {
                pingBackFrom = 4;
            }
        }
        mAdapter = new CommentAdapter(this, this, commentListNewModelItems, nikename, useriid, hot_comments_size,pingBackFrom,isFromSelfMedia);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return  true;
            }
        });
        
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }
    
    /**
     * Kind of comment the bar will send: 0 a comment on the article, 1 a reply to a comment, 2 a
     * reply to a reply. It picks the commit type, the draft file and the hint.
     */
    int commentID = 0;    
    /**
     * Posts the text in the background, then updates the local list without fetching again. A
     * reply rebuilds its parent comment, while a top-level comment is inserted at the head of the
     * latest comments.
     */
    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
        String commentContent;
        long commitTime;
        DialogFragment dialog;
        public CommitTask(String content) {
            commentContent = content;
        }
        
        @Override
        protected void onPreExecute() {
            // Time of sending, used as the created time of the comment inserted locally.
            commitTime = System.currentTimeMillis();
            dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
        }
        
        @Override
        protected Result<String> doInBackground(Void... params) {
            // TextUtils.isEmpty also accepts null, so these turn missing magazine extras into
            // empty strings before they are sent.
            if (TextUtils.isEmpty(pageNo)) {
                pageNo = "";
            }
            if(TextUtils.isEmpty(magId)){
                magId = "";
            }
            if(TextUtils.isEmpty(sName)){
                sName = "";
            }

            Result<String> result = null;
            // The ninth argument gives the kind: 1 for the article comment, 2 for a reply to
            // communityID, and 3 for a reply to a reply, which also sends the answered user and
            // communityCommentId. For replies, communityID also takes the place of tagId.
            if (commentID == 0) {
                result = new HttpHelper().commitComment(mArticleId,mArticleType, mNickName, commentContent, title,magId, pageNo, sName,1,tagId,0,"",""); // 评论
            } else if(commentID == 1) {
                result = new HttpHelper().commitComment(communityID,mArticleType,mNickName, commentContent, title ,magId, pageNo, sName,2,communityID,0,"","");
            } else{
                result = new HttpHelper().commitComment(communityID,mArticleType, mNickName, commentContent, title ,magId, pageNo, sName,3,communityID,userID,userNAME,communityCommentId);//对于评论的评论
            }
            return result;
        }
        
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Result<String> result) {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }

            if (result != null && result.getCode() == 0) {
                if (!mListView.isShown()) {
                    mListView.setVisibility(View.VISIBLE);
                    noMessage.setVisibility(View.GONE);
                    null_layout.setVisibility(View.GONE);
                }
                CommentListNewModel.CommentListNewModelItem item = new CommentListNewModel.CommentListNewModelItem();
                // For a reply, the parent at mPos is rebuilt as a new item that copies its user,
                // likes, content, time and id and carries the updated reply list.
                if(commentID !=0){
                    // The parent's id is read before the list is changed and is used below to find
                    // its other copies.
                    String id = commentListNewModelItems.get(mPos).getId();
                    CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
                    List<CommentList> mCommentList = new ArrayList<CommentList>();
                    CommentList mComment = new CommentList();
                    mComment.setNickName(mNickName);
                    mComment.setUid(DAOFactory.getUserDAO().getUser(Login.getLoginId(CommentActivity.this)).getId());
                    mComment.setCommentContent(commentContent);
                    mComment.setReplyName(userNAME);
                    mComment.setReplyUid(userID);
                    mComment.setCommunityCommentId(communityID);
                    if(commentID == 1){
                        mComment.setGrade(2);
                    }else{
                        mComment.setGrade(3);
                    }
                    
                    // The parent's own reply list is changed in place. The entry at index 9 is
                    // dropped when more than 9 exist, then the new reply goes to the front, so a
                    // list of 10 stays at 10. The reply author's id comes from the user DAO for
                    // the logged-in id.
                    List<CommentList> commentLists = commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentList();
                    if(commentLists.size()>9){
                        commentLists.remove(9);
                    }
                    commentLists.add(0,mComment);
                    communityCommentInfo.setCommentList(commentLists);
                    communityCommentInfo.setCommentCount(commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentCount()+1);

                    item.setCommunityCommentInfo(communityCommentInfo);
                    item.setCommunityUser(commentListNewModelItems.get(mPos).getCommunityUser());
                    item.setLikeInfo(commentListNewModelItems.get(mPos).getLikeInfo());
                    item.setContent(commentListNewModelItems.get(mPos).getContent());
                    item.setCreatedAt(commentListNewModelItems.get(mPos).getCreatedAt());
                    item.setId(commentListNewModelItems.get(mPos).getId());
                  
                    commentListNewModelItems.remove(mPos);
                    commentListNewModelItems.add(mPos, item);
                    // A comment can appear both among the hot comments and among the latest ones,
                    // so every other index with the same id gets the new item too.
                    for(int i = 0;i<commentListNewModelItems.size();i++){
                         if(id.equals(commentListNewModelItems.get(i).getId())){
                             if(mPos!=i){
                                 commentListNewModelItems.remove(i);
                                 commentListNewModelItems.add(i, item);
                             }
                        }
                    }
                    
                    // Only when hot comments exist is the caller's newModel list patched, by
                    // matching id; activityTag 1, 2 and 3 select the article, picture and video
                    // caller.
                    if(hot_comments_size >0){
                        switch (activityTag) {
                        case 1:
                            if (articleActivity != null) {
                                for (int i = 0; i < articleActivity.newModel.getListNewModelItems().size(); i++) {
                                    if (id.equals(articleActivity.newModel
                                            .getListNewModelItems().get(i)
                                            .getId())) {
                                        articleActivity.newModel
                                                .getListNewModelItems()
                                                .remove(i);
                                        articleActivity.newModel
                                                .getListNewModelItems().add(i, item);
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (pictureActivity != null) {
                                for (int i = 0; i < pictureActivity.newModel
                                        .getListNewModelItems().size(); i++) {
                                    if (id.equals(pictureActivity.newModel
                                            .getListNewModelItems().get(i)
                                            .getId())) {
                                        pictureActivity.newModel
                                                .getListNewModelItems()
                                                .remove(i);
                                        pictureActivity.newModel
                                                .getListNewModelItems().add(i, item);
                                    }
                                }
                            }
                            break;
                        case 3:
                            if (vPlayerActivity != null) {
                                for (int i = 0; i < vPlayerActivity.newModel
                                        .getListNewModelItems().size(); i++) {
                                    if (id.equals(vPlayerActivity.newModel
                                            .getListNewModelItems().get(i)
                                            .getId())) {
                                        vPlayerActivity.newModel
                                                .getListNewModelItems()
                                                .remove(i);
                                        vPlayerActivity.newModel
                                                .getListNewModelItems().add(i, item);
                                    }
                                }
                            }
                            break; 
                        }
                    }
                    
                    
                }else{
                    // A top-level comment is built locally from the server-returned id, the sent
                    // text, commitTime and the user's profile from the local database, with no
                    // likes and no replies.
                    MeUserInfo mMeInfo = new MeUserInfo();
                    CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
                    item.setId(result.getData());
                    item.setContent(commentContent);
                    item.setCreatedAt(commitTime);
                    
                    CommunityUserModel mCommunityUser = new CommunityUserModel();
                    mCommunityUser.setUid(0);
                    mCommunityUser.setNickName(mNickName);
                    mCommunityUser.setLvl(mMeInfo.mLevel);
                    mCommunityUser.setHeadIcon(mMeInfo.mImgUrl);
                    List<Goods> mGoods = new ArrayList<Goods>();
                    // Middle and upper goods are added to the user's goods list in that order,
                    // each one only when present.
                    if(mMeInfo.mMiddle != null){
                        Goods mGood = new Goods();
                        mGood.setImg(mMeInfo.mMiddle.mImageUrl);
                        mGood.setId(0);
                        mGood.setType(mMeInfo.mMiddle.mType);
                        mGood.setStatus(0);
                        mGoods.add(mGood);
                    }
                    if(mMeInfo.mUpper != null){
                        Goods mGood = new Goods();
                        mGood.setImg(mMeInfo.mUpper.mImageUrl);
                        mGood.setId(0);
                        mGood.setType(mMeInfo.mUpper.mType);
                        mGood.setStatus(0);
                        mGoods.add(mGood);
                    }
                    mCommunityUser.setGoods(mGoods);
                    mCommunityUser.setTitle(mMeInfo.mTitle);
                    mCommunityUser.setStatus(mMeInfo.mType);
                    item.setCommunityUser(mCommunityUser);
                    
                    LikeInfo likeInfo = new LikeInfo();
                    likeInfo.setLikeCount(0);
                    likeInfo.setLiked(false);
                    List<LikeUser> likeUsers = new ArrayList<LikeUser>();
                    likeInfo.setLikeUser(likeUsers);
                    item.setLikeInfo(likeInfo);
                    
                    CommunityCommentInfo mCommentInfo = new CommunityCommentInfo();
                    mCommentInfo.setCommentCount(0);
                    List<CommentList> cList = new ArrayList<CommentList>();
                    mCommentInfo.setCommentList(cList);
                    
                    item.setCommunityCommentInfo(mCommentInfo);
                    
                    commentListNewModelItems.add(hot_comments_size,item);//添加到最新评论的最前面
                }
                // onCommitFinish reads commentID to choose which draft file to clear, so it runs
                // before anything resets commentID; it then hides the input.
                onCommitFinish();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged(); 
                    mListView.setOnGroupClickListener(new OnGroupClickListener() {
                        
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
                            return  true;
                        }
                    });
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        mListView.expandGroup(i);
                    }
                }
            } else if(result != null && result.getCode() == -1605){
                // Code -1605 clears the draft and closes the input as a success does, but adds
                // nothing and shows the commentbanned message; any other failure keeps both the
                // draft and the input.
                onCommitFinish();
                if (getApplicationContext( )!= null) {
                    Toast.makeText(getApplicationContext(), R.string.commentbanned, Toast.LENGTH_SHORT).show();
                } 
            }else{
                if (getApplicationContext( )!= null) {
                    Toast.makeText(getApplicationContext(), R.string.commentfail, Toast.LENGTH_SHORT).show();
                } 
            }
        }
    }
    
    /**
     * Shows the failed layout, whose image and text retry through onClick.
     */
    private void onError() {
        failed_layout.setVisibility(View.VISIBLE);
        Toast.makeText(this, R.string.error_phone_signal, Toast.LENGTH_SHORT).show();
    }
    
    // 记录状态栏顶部位置与可见区域高度，供列表滚动计算使用
    private void getKeyboardHeight() {
        // keyboardHeight ends up as the height of the visible frame while the keyboard is up:
        // mVisibleHeight is 0 at the start of every call, so the first branch sets it from
        // r.height(). Each value is measured only while it is 0 or less, then persisted.
        int mVisibleHeight = 0;
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (mTop <= 0) {
            mTop = r.top;
            SharedPreferencesUtil.setTopHeight(this, mTop);
        }
        if (keyboardHeight <= 0) {
            int visibleHeight = r.height();
            if (mVisibleHeight == 0) {
                mVisibleHeight = visibleHeight;
                keyboardHeight = mVisibleHeight;
                SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
            } else if (mVisibleHeight == visibleHeight) {
                keyboardHeight = mVisibleHeight;
                SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
            } else {
                mVisibleHeight = visibleHeight;
                keyboardHeight = mVisibleHeight;
                SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
            }
        }
    }
    
    /**
     * Clears the whole draft file for the current kind. afterTextChanged keeps at most one entry
     * per file, so that entry is the draft just sent.
     */
    private void onCommitFinish() {
        Editor editor = null;
        switch (commentID) {
        case 0:
            editor = getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE).edit();
            break;
        case 1:
            editor = getSharedPreferences(COMMUNTTWO, Context.MODE_PRIVATE).edit();
            break;
        case 2:
            editor = getSharedPreferences(COMMUNTTHREE, Context.MODE_PRIVATE).edit();
            break;
        }
        editor.clear();
        editor.commit();
        HideInputManager();
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // More is requested only once the list is idle, the last visible row is the last row,
        // paging has not ended and no request is in flight; isLoading is cleared when a page
        // arrives or a request fails.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE&& lastVisibleIndex == totalCount && canLoadMore && !isLoading) {
            isLoading = true;
            // With no network the spinner is shown for 100 ms and then reset, and isLoading is
            // cleared so a later scroll to the end can retry.
            if (!NetworkUtil.isNetConnected(CommentActivity.this)) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                mCommentLoad.setText(R.string.dataloading);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                        mCommentLoad.setText(R.string.loadmoretext_comment);
                        Toast.makeText(CommentActivity.this,
                                R.string.network_disable,
                                Toast.LENGTH_SHORT).show();
                        isLoading = false;
                    }
                }, 100);
                
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                mCommentLoad.setText(R.string.dataloading);
                // The offset counts only latest comments: with 3 hot and 20 latest held, 23 - 3 =
                // 20 is sent as the start. A result of 1 is sent as 2.
                startCount = commentListNewModelItems.size() - hot_comments_size;
                if(startCount == 1){
                    startCount = 2;
                }
                load(startCount, endCount);
            }
            
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // These two values feed onScrollStateChanged; lastVisibleIndex equals totalCount only when the
        // final row, footer included, is on screen.
        totalCount = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }
    
    /**
     * The fetch runs on a plain thread and reports through the main-thread handler: what 0 carries
     * a non-empty page, what 1 means no more items. A null result or null data stops the spinner
     * and allows paging again.
     */
    private void load(final int start, final int end) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so every UI change goes through handler; end is always
                // endCount, which stays 20.
                Result<CommentListNewModel> r = new HttpHelper().getCommentList(mArticleId, mArticleType,start +"",end+"",4);
                if (r != null && r.getData() != null && r.getData().getListNewModelItems() != null) {
                    CommentListNewModel comment = r.getData();
                    Message mess = new Message();
                    if(comment.getListNewModelItems()!=null){
                       if (comment.getListNewModelItems().size() > 0){
                          mess.what = 0;
                          Bundle bundle = new Bundle();
                          bundle.putSerializable("CommentListNewModel", comment);
                          mess.setData(bundle);
                          handler.sendMessage(mess);
                       } else {
                          mess.what = 1;
                          handler.sendMessage(mess);
                       }
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.stopSpinning();
                            mProgressBar.setVisibility(View.GONE);
                            mCommentLoad.setText(R.string.loadmoretext_comment);
                            isLoading = false;
                        }
                    });
                }
            }
        }).start();
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text that is blank after trimming disables the send button and restores its idle look,
        // while any visible character enables it. The enabled background is the same drawable in
        // both modes; night mode only changes the text color.
        String trext = String.valueOf(s).trim();
        if (trext != null && !TextUtils.isEmpty(trext)) {
            mComment_Comment.setEnabled(true);
            if (isNight) {
                mComment_Comment.setTextColor(Color.BLACK);
            } else {
                mComment_Comment.setTextColor(Color.WHITE);
            }
            mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
        } else {
            mComment_Comment.setEnabled(false);
            if (isNight) {
                mComment_Comment.setText(R.string.menu_send);
                mComment_Comment.setBackgroundResource(R.drawable.night_input_editext_bg);
                mComment_Comment.setTextColor(Color.parseColor("#555555"));
            } else {
                mComment_Comment.setText(R.string.menu_send);
                mComment_Comment.setBackgroundResource(R.drawable.input_editext_bg);
                mComment_Comment.setTextColor(Color.parseColor("#c8c8c8"));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Drafts are saved on every change while mHideInput is false. Each file is cleared before
        // writing, so it holds only the current target's draft: typing on article A after article
        // B drops B's draft. An empty top-level draft is removed, while the reply files keep an
        // empty string.
        if (!mHideInput) {

            Editor editor = null;
            switch (commentID) {
            case 0:
                editor = getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE).edit().clear();
                content = mComment_Edit.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    editor.putString(mArticleId, content);
                }
                editor.commit();
                break;
            case 1:
                editor = getSharedPreferences(COMMUNTTWO, Context.MODE_PRIVATE).edit();
                editor.clear();
                content = mComment_Edit.getText().toString();
                editor.putString(communityID, content);
                editor.commit();
                break;
            case 2:
                editor = getSharedPreferences(COMMUNTTHREE, Context.MODE_PRIVATE).edit();
                editor.clear();
                content = mComment_Edit.getText().toString();
                editor.putString(twoID, content);
                editor.commit();
                break;
            }
        }
        // When the box is blank, the hint is reset for the current kind, naming the answered user
        // for replies.
        if (s.toString().trim().isEmpty()) {
            switch (commentID) {
            case 0:
                mComment_Edit.setHint(R.string.i_say_words);
                break;
            case 1:
                mComment_Edit.setHint("回复"+userNAME+":");
                break;
            case 2:
                mComment_Edit.setHint("回复"+userNAME+":");
                break;
            }

        } 
    }
    
    /**
     * nikename and useriid are read from the user table in onSucceed and passed to the adapter;
     * content is scratch space for afterTextChanged.
     */
    String nikename = "";
    /**
     * Count of hot comments at the head of commentListNewModelItems; it sets the paging offset and
     * the index where a new top-level comment is inserted.
     */
    int hot_comments_size = 0;
    int useriid;
    String content = "";
    /**
     * Replaced in onCreate by the hot comments model from the Intent.
     */
    CommentListNewModel listNewModel =new CommentListNewModel();

    @Override
    public void leftToRight() {
       // A left-to-right swipe closes the screen with a slide-out animation; the other three
       // directions do nothing.
       finish();
       this.overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out);
    }

    @Override
    public void rightToLeft() {
        
    }

    @Override
    public void topToBottom() {
        
    }

    @Override
    public void bottomToTop() {
        
    }
    /**
     * Reply target fields: userNAME is the name shown in hints and sent with replies to replies,
     * userID is that user's id, and mPos is the group row whose comment is being answered.
     */
    String userName = "";
    String nikeName = "";
    String userNAME = "";
    int userID = 0;
    int mPos = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the list closes the input before the event goes to the swipe observer;
        // the observer's result becomes the listener's return value, and true keeps the list from
        // handling the touch.
        HideInputManager();
       return touchObserver != null ?  touchObserver.ontouchEvent(event,this):false;
    }
       
}
