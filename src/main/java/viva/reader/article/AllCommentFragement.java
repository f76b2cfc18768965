/*
 * Shows one community post with its full comment thread and lets the user like the post, reply to
 * it, or reply to a single comment. invoke stores the calling CommentActivity and a self-media
 * flag in static fields and starts this screen with the post, its comment info, its list position
 * and a source id as extras; onCreate and both background tasks read those statics, so invoke must
 * come first. The bottom EditText is shared by two reply modes held in commentID: 1 answers the
 * post and keeps its draft in COMMUNITY_COMMENTS_COMMENT under communityID, 2 answers a comment
 * and keeps its draft in COMMUNITY_COMMENTS_COMMENT_TWO under tagiid. The header comment icon,
 * showInput and HideInputManager switch between these modes. CommitTask and HotTask send the
 * comment or like through HttpHelper off the UI thread, then update this screen and rebuild the
 * item at mPos in commentActivity.commentListNewModelItems so the caller's list matches.
 */
package viva.reader.article;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.CommentActivity;
import viva.reader.adapter.CommunityCommentAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.UtilPopups;

public class AllCommentFragement extends BaseFragmentActivity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * Adapter over commentLists, created in onCreate; CommitTask notifies it after putting a new
	 * comment at index 0 of that list.
	 */
	CommunityCommentAdapter commentAdapter;
	private ListView commentListView;
	View mHeaderView;
	/**
	 * Index of this post in commentActivity.commentListNewModelItems; both tasks replace the item
	 * at this index, and the avatar click passes it to TaCommunityActivity.
	 */
	int mPos;
	/**
	 * Source id from the intent, -1 when absent; only the values 1 to 5 select pingback ids in the
	 * click handlers, and other values send empty ids.
	 */
	private int mFromId;
	/**
	 * Preferences file for the draft reply to the post, keyed by communityID; each save clears the
	 * whole file before writing, so it holds at most one entry.
	 */
	private final static String COMMUNITY_COMMENTS_COMMENT= "COMMUNITY_COMMENTS_COMMENT";	
	/**
	 * Preferences file for the draft reply to a single comment, keyed by tagiid, cleared before
	 * each save in the same way.
	 */
	private final static String COMMUNITY_COMMENTS_COMMENT_TWO= "COMMUNITY_COMMENTS_COMMENT_TWO";	
	Button community_comment_back;
	private RelativeLayout mComment_Count_l;
	private TextView mComment_Comment;
	private EditText mComment_Edit;
	/**
	 * The post shown in the header; onCreate replaces this instance with the intent extra, and
	 * every later read goes through that value.
	 */
	CommentListNewModel.CommentListNewModelItem allModel = new CommentListNewModel.CommentListNewModelItem();
	/**
	 * Comments shown below the header; CommitTask inserts each newly sent comment at index 0.
	 */
	List<CommentList> commentLists = new ArrayList<CommentList>();
	CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
	/**
	 * Launching CommentActivity set by invoke; CommitTask and HotTask write into its
	 * commentListNewModelItems and notify its mAdapter, so it must still be set when they finish.
	 */
	static CommentActivity commentActivity;
	private ImageDownloader mImageDownloader;
	/**
	 * huo is the like button that starts HotTask; like_one to like_three show the first three
	 * liker avatars.
	 */
	ImageView huo,like_one ,like_two,like_three;
	KeyboardListenRelativeLayout comment_menu;
	/**
	 * Avatar url of the logged-in user, taken in onCreate and given to the LikeUser that HotTask
	 * adds.
	 */
	String img = "";
	UserInfoModel userInfo;
	String content = "";
	TextView likesize;
	/**
	 * True after the keyboard listener reports KEYBOARD_STATE_SHOW and false after
	 * KEYBOARD_STATE_HIDE; it decides whether a tap must toggle the keyboard open and whether
	 * typed text needs a prompt before the target changes.
	 */
	private boolean mIsHideKeyBorad = false;
	/**
	 * Post id, used as the draft key in the first preferences file and as the post id CommitTask
	 * sends.
	 */
	String communityID = "";
	/**
	 * Id of the comment being answered in mode 2; the draft key in the second preferences file.
	 */
	String tagiid="";
	/**
	 * Post id sent with every commit in both modes.
	 */
	String tagID = "";
	/**
	 * Equals communityID while the bar is open for the post; a tap on the comment icon while it
	 * matches closes the bar instead of reopening it.
	 */
	String clickTwo = "";
	/**
	 * Equals tagiid while the bar is open for a comment; showInput compares it with the tapped
	 * comment to tell a repeat tap from a new target.
	 */
	String clickThree ="";
	/**
	 * Reply mode, 1 for the post and 2 for a comment; it picks the draft file, the hint text, the
	 * grade stored locally and the arguments CommitTask sends. HideInputManager and a successful
	 * send put it back to 1.
	 */
	int commentID = 1;
	/**
	 * Nickname of the current reply target, used in hints, the prompt title and the sent reply;
	 * HideInputManager resets it to the post author's nickname.
	 */
	String userNAME = "";
	/**
	 * Uid of the comment author being answered; sent by CommitTask only in mode 2.
	 */
	int userID = 0;
	/**
	 * One dialog slot shared by replyUserComment and copyUserComment; a newer dialog overwrites
	 * the reference, and tapping the option dismisses it and sets the slot to null.
	 */
	private Dialog mPromptDialog;
	/**
	 * Set by invoke and read in onCreate; being static, the value from the last invoke applies to
	 * whichever instance is created next.
	 */
	private static Boolean isFromSelfMedia;
	/**
	 * While true, afterTextChanged skips saving drafts. Code that empties the field sets it true
	 * first, because saving with empty text clears the whole draft file for the mode.
	 */
	private Boolean mHideInput = true;
	/**
	 * Loaded in onCreate from SharedPreferencesUtil; a value of 0 or less makes getKeyboardHeight
	 * measure and store it on the next keyboard show.
	 */
	int keyboardHeight = 0;
	/**
	 * Position last passed to showInput, -1 before any; a tap on the same comment id at this
	 * position closes the bar.
	 */
	int replyRow = -1;
	
	/**
	 * Reads the extras set by invoke, adds the header and adapter to the list, loads the logged-in
	 * user's record and then builds the header and bar in init. allModel and commentInfo are
	 * dereferenced without null checks, so both extras must be present; only a null comment list
	 * inside commentInfo is tolerated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communitycomment);
		mImageDownloader = new ImageDownloader(this, FileUtil.instance().getImgDir());
		
		Intent intent = getIntent();
		allModel = (CommentListNewModel.CommentListNewModelItem) intent.getSerializableExtra("allModel");
		communityCommentInfo = (CommunityCommentInfo) intent.getSerializableExtra("commentInfo");
		mPos = intent.getIntExtra("pos",0);
		mFromId = intent.getIntExtra("mFromId", -1);
		// Self-media launches always use mFromId 5, whatever was passed. An unset isFromSelfMedia
		// counts as false.
		if(Boolean.TRUE.equals(isFromSelfMedia)){
			mFromId = 5;
		}
		commentLists = communityCommentInfo.getCommentList();
		if (commentLists == null) commentLists = new ArrayList<CommentList>();
		// Both ids start as the post id; showInput sets communityID from allModel again before
		// each reply.
		communityID = allModel.getId();
		tagID = allModel.getId();
		community_comment_back = (Button) findViewById(R.id.community_comment_back);
		// Inflated without a parent so the ListView can own it as a header; it is added before
		// setAdapter, which older ListView versions require.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.community_comment_header, null, false);
		community_comment_back.setOnClickListener(this);
		commentListView = (ListView) findViewById(R.id.community_comment_listView);
		if (VivaApplication.config.isNightMode()) {
			commentListView.setBackgroundColor(Color.parseColor("#303030"));
		} else {
			commentListView.setBackgroundColor(Color.parseColor("#ededed"));
		}
		commentListView.addHeaderView(mHeaderView);
		// Any touch on the list goes to onTouch, which resets and closes the input bar before the
		// list handles the event.
		commentListView.setOnTouchListener(this);
		if(commentLists != null ){
			// The adapter gets mFromId offset by 6. A missing comment list is replaced by an
			// empty one above.
			commentAdapter = new CommunityCommentAdapter(this, this, commentLists,mFromId + 6);
			commentListView.setAdapter(commentAdapter);
		}
		// Loads the local user record for the logged-in id; its image url becomes img for a later
		// like.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(AllCommentFragement.this));

		img = userInfo.getUser_image();
		init();
		// Read after init, so the keyboard listener installed there may fire before this value is
		// loaded.
		keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(this);
	}

	/**
	 * Finds the bar and header views and fills the header from allModel: author avatar and badges,
	 * level ring, name, relative time, content, liker avatars, like count and the like and comment
	 * buttons. It needs allModel, communityID and mHeaderView set, which onCreate does before
	 * calling it.
	 */
	public void init() {
		mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
		// The count box is hidden and the send text shown, so the bar offers only typing and
		// sending.
		mComment_Count_l.setVisibility(View.GONE); 
		
		mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE); 
		
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
		comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		
		// Runs before the header is filled; the draft it restores is keyed by communityID, which
		// must already be set.
		setCommentBar();
		
		mHeaderView.findViewById(R.id.community_square_line).setVisibility(View.GONE);
		ImageView icon = (ImageView) mHeaderView.findViewById(R.id.community_square_icon);
		TextView name = (TextView) mHeaderView.findViewById(R.id.community_square_name);
		TextView time = (TextView) mHeaderView.findViewById(R.id.community_square_time);
		TextView content = (TextView) mHeaderView.findViewById(R.id.community_square_content);
		MasterTextView icon_name = (MasterTextView) mHeaderView.findViewById(R.id.community_square_icon_name);
		CircleProgressBar bar = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_new_header_experience);
		CircleProgressBar bar2 = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_black_circle);
		ImageView miter_upper = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_upper_miter);
		ImageView miter_middle = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_middle_milter);
		RelativeLayout lay = (RelativeLayout) mHeaderView.findViewById(R.id.community_content_lay);
		TextView view  = (TextView) mHeaderView.findViewById(R.id.contact_contact);
		ImageView view1  = (ImageView) mHeaderView.findViewById(R.id.contact_icon);
		ImageView pinglun = (ImageView) mHeaderView.findViewById(R.id.community_comment);
		
		huo = (ImageView) mHeaderView.findViewById(R.id.community_hot);
		likesize = (TextView) mHeaderView.findViewById(R.id.community_hot_size);
		like_one = (ImageView) mHeaderView.findViewById(R.id.like_one);
		like_two = (ImageView) mHeaderView.findViewById(R.id.like_two);
		like_three = (ImageView) mHeaderView.findViewById(R.id.like_three);

		
		if(allModel.getCommunityUser().getStatus()<=1){
			VivaGeneralUtil.downloadImageStet(this,icon,
					allModel.getCommunityUser().getHeadIcon(), R.drawable.ic_launcher,
			true, 0, null);	
		}else{
			VivaGeneralUtil.downloadImageStet(this,icon,
					allModel.getCommunityUser().getHeadIcon(), R.drawable.ic_launcher,
			true, 0, null);	
		}
		// Opens TaCommunityActivity with the author's uid and this position in a bundle, then
		// sends a pingback whose page id depends on mFromId.
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllCommentFragement.this, TaCommunityActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if TaCommunityActivity is already in the task, the
				// activities above it are finished instead of stacking a new copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putInt("id", allModel.getCommunityUser().getUid());
				b.putInt("posititon", mPos);
				intent.putExtra("bundle", b);
				AllCommentFragement.this.startActivity(intent);
				String pId = "";
				// mFromId 1 to 5 each give a page id; any other value leaves pId empty and the
				// pingback is still sent.
				switch (mFromId) {
				case 1:
					pId = "01178";
					break;
				case 2:
					pId = "01181";
					break;
				case 3:
					pId = "01179";
					break;
				case 4:
					pId = "01183";
					break;
				case 5:
					pId = "01180";
					break;

				default:
					break;
				}
				String aId ="00050002";
				PingBackBean pbb1 = new PingBackBean(aId,"",pId,"");
				PingBackUtil.JsonToString(pbb1, AllCommentFragement.this);
			}
		});
		// The content block in the header is hidden on this screen.
		lay.setVisibility(View.GONE);
		bar2.setSignleColor(true, 0x00333333);
		// With two or more goods, each type-1 item is loaded into the upper badge slot and every
		// other type into the middle one, so a later item of a type is requested for the same slot
		// after an earlier one. One item always goes to the upper slot whatever its type, with a
		// null url for the middle; an empty list gives null urls to both. A null list leaves both
		// slots as laid out.
		if(allModel.getCommunityUser().getGoods() != null){
			if(allModel.getCommunityUser().getGoods().size() >0){
				if(allModel.getCommunityUser().getGoods().size() >1){
					for (int i = 0; i < allModel.getCommunityUser().getGoods().size(); i++) {
						if(allModel.getCommunityUser().getGoods().get(i).getType() == 1){
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,miter_upper,
									allModel.getCommunityUser().getGoods().get(i).getImg(),
									R.drawable.community_goods_default, false, 0, null);	
						}else{
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,miter_middle,
									allModel.getCommunityUser().getGoods().get(i).getImg(),
									R.drawable.community_goods_default, false, 0, null);	
						}
					}
				}else{ 
					if(allModel.getCommunityUser().getGoods().get(0).getType() == 1){
						VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,miter_upper,
								allModel.getCommunityUser().getGoods().get(0).getImg(),
								R.drawable.community_goods_default, false, 0, null);	
						VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,miter_middle,
								null,
								R.drawable.community_goods_default, false, 0, null);	
					}else{
						VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,miter_upper,
								allModel.getCommunityUser().getGoods().get(0).getImg(),
								R.drawable.community_goods_default, false, 0, null);	
						VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,miter_middle,
								null,
								R.drawable.community_goods_default, false, 0, null);	
					}
				}
			}else if(allModel.getCommunityUser().getGoods().size() == 0){
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,miter_upper,
						null,
						R.drawable.community_goods_default, false, 0, null);	
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,miter_middle,
						null,
						R.drawable.community_goods_default, false, 0, null);	
			}else{
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,miter_upper,
						null,
						R.drawable.community_goods_default, false, 0, null);	
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,miter_middle,
						null,
						R.drawable.community_goods_default, false, 0, null);	
			}
		}
		// Each level from 2 to 6 maps to its own fixed progress value for the ring and the title
		// view; level 1 or below shares the first value and 7 or above the last.
		if (allModel.getCommunityUser().getLvl() <= 1) {
			bar.setSignleColor(114,false);
			icon_name.setProgressNotUi(114);
		} else if (allModel.getCommunityUser().getLvl() == 2) {
			bar.setSignleColor(399,false);
			icon_name.setProgressNotUi(399);
		} else if (allModel.getCommunityUser().getLvl() == 3) {
			bar.setSignleColor(855,false);
			icon_name.setProgressNotUi(855);
		} else if (allModel.getCommunityUser().getLvl() == 4) {
			bar.setSignleColor(1710,false);
			icon_name.setProgressNotUi(1710);
		} else if (allModel.getCommunityUser().getLvl() == 5) {
			bar.setSignleColor(3420,false);
			icon_name.setProgressNotUi(3420);
		} else if (allModel.getCommunityUser().getLvl() == 6) {
			bar.setSignleColor(5130,false);
			icon_name.setProgressNotUi(5130);
		}	else if (allModel.getCommunityUser().getLvl() >= 7) {
			bar.setSignleColor(10374,false);
			icon_name.setProgressNotUi(10374);
		}
		if (VivaApplication.config.isNightMode()) {
			name.setTextColor(getResources().getColor(R.color.community_ta_night));
		} else {
			name.setTextColor(getResources().getColor(R.color.community_ta));
		}
		userNAME = allModel.getCommunityUser().getNickName();
		name.setText(allModel.getCommunityUser().getNickName());
		// DateUtil.getDistanceTime turns the creation time into text relative to now, shown after
		// a leading space.
		time.setText(" "+ DateUtil.getDistanceTime(allModel.getCreatedAt()));
		content.setText(allModel.getContent());
	
		// A long press on the post text opens the copy prompt; returning true keeps the press from
		// also counting as a click.
		content.setOnLongClickListener( new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyUserComment(allModel.getContent());
				return true;
			}
		});
		 // The title view is shown only for a non-null, non-empty title.
		 if(allModel.getCommunityUser().getTitle() != null && !allModel.getCommunityUser().getTitle().isEmpty()){
    		 icon_name.setVisibility(View.VISIBLE);
    		 icon_name.setText(allModel.getCommunityUser().getTitle());
    	 }else{
    		 icon_name.setVisibility(View.GONE);
    	 }
		 
		 // HotTask inserts into this list later and redraws the avatar row from it.
		 all_Huos = allModel.getLikeInfo().getLikeUser(); 
		 // Size 0 hides the three avatar slots and the count text, size 1 or 2 fills that many
		 // slots and hides the rest, and 3 or more fills all three from the first three entries.
		 switch (all_Huos.size()) {
		case 0:
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			likesize.setVisibility(View.GONE);
			break;
		case 1: 
			if(all_Huos.get(0).getStatus()<=1){
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
						all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}else{
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
						all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			break;
		case 2: 
			like_three.setVisibility(View.GONE);
			if(all_Huos.get(0).getStatus()<=1){
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
						all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}else{
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
						all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}
			if(all_Huos.get(1).getStatus()<=1){
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_two,
						all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}else{
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_two,
						all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}

			break;
		default:
			if(all_Huos.get(0).getStatus()<=1){
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
						all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}else{
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
						all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}
			if(all_Huos.get(1).getStatus()<=1){
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_two,
						all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}else{
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_two,
						all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}
			if(all_Huos.get(2).getStatus()<=1){
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_three,
						all_Huos.get(2).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}else{
				VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_three,
						all_Huos.get(2).getHeadIcon(), R.drawable.ic_launcher,
				true, 0, null);	
			}
			break;
		} 
		// Counts under 10000 are shown as plain digits, for example 9876 as "9876".
		int likeCount = allModel.getLikeInfo().getLikeCount();
		String likeCountS = "";
		// From 10000 up, the whole part is likeCount/10000 and the single decimal is the thousands
		// digit plus one, capped at 9. For 12345 that is 1 and 2+1, giving "1.3万"; for 19500 the
		// remainder 9500 reaches 9000, giving "1.9万".
		if(likeCount >= 10000 ){
			if(likeCount%10000 >= 9000){
				likeCountS = likeCount/10000 + ".9万";
			}else{
				likeCountS = likeCount/10000 + "." + (likeCount%10000/1000+1) + "万";
			}
		}else if( likeCount < 10000){
			likeCountS = likeCount+"";
		}
		likesize.setText(likeCountS+" V星人留爪");
		
		// Only a post the user has not liked gets a clickable like button with a listener; a liked
		// one shows the pressed image and takes no taps.
		if(!allModel.getLikeInfo().getLiked()){
			if (VivaApplication.config.isNightMode()) {
				huo.setImageResource(R.drawable.community_hot_selecter_night);
			} else {
				huo.setImageResource(R.drawable.community_hot_selecter);
			}
			huo.setClickable(true);
			 huo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clickability is dropped before the request so a second tap cannot start
					// another HotTask while the first runs.
					huo.setClickable(false);
					// Closing the bar first ends any reply in progress and empties the field
					// without touching saved drafts.
					HideInputManager();
					if(NetworkUtil.isNetConnected(AllCommentFragement.this)){
						AppUtil.startTask(new HotTask(), new Void[0]);
					}else{
						Toast.makeText( AllCommentFragement.this,R.string.network_not_available, Toast.LENGTH_SHORT).show();
					}
					String pId = "";
					switch (mFromId) {
					case 1:
						pId = "01178";
						break;
					case 2:
						pId = "01181";
						break;
					case 3:
						pId = "01179";
						break;
					case 4:
						pId = "01183";
						break;
					case 5:
						pId = "01180";
						break;
		 
					default:
						break;
					}
					String aId ="00050001" ;
					PingBackBean pbb1 = new PingBackBean(aId,"",pId,"");
					PingBackUtil.JsonToString(pbb1, AllCommentFragement.this);
				}
			});
		}else{
			huo.setImageResource(R.drawable.community_hot_pressed);
			huo.setClickable(false);
		}
		// The comment icon's image follows night mode; its tap is handled in onClick under
		// R.id.community_comment.
		if (VivaApplication.config.isNightMode()) {
			pinglun.setImageResource(R.drawable.community_comment_selecter_night);
		} else {
			pinglun.setImageResource(R.drawable.community_comment_selecter);
		}
		pinglun.setOnClickListener(this);
	}

	/**
	 * Styles the bar for day or night, restores the post draft and installs three listeners: focus
	 * loads the post draft in mode 1, keyboard changes turn draft saving and text selection on or
	 * off, and the text watcher saves drafts and recolours the send button.
	 */
	private void setCommentBar() {

		if (VivaApplication.config.isNightMode()) {
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
			mComment_Comment.setTextColor(Color.parseColor("#555555"));
			comment_menu.setBackgroundColor(Color.parseColor("#2B2B2B"));
		} else {
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
			mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
			comment_menu.setBackgroundColor(Color.parseColor("#F0F0F0"));
		}
		// On start the field shows the post draft under communityID with the cursor at its end, or
		// the default hint when there is none.
		SharedPreferences comments = getSharedPreferences(COMMUNITY_COMMENTS_COMMENT, MODE_PRIVATE);
		String savedText = comments.getString(communityID, null);
		if(!TextUtils.isEmpty(savedText)) {
			mComment_Edit.setText(savedText);
			mComment_Edit.setSelection(savedText.length());
		}else {
			mComment_Edit.setHint(R.string.i_say_words);
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}
		mComment_Comment.setOnClickListener(this);
		// Long press and the selection toolbar stay off until the keyboard shows; returning false
		// from onCreateActionMode stops the selection action mode from starting.
		mComment_Edit.setLongClickable(false);
		// setCustomSelectionActionModeCallback exists only from API 11, so older platforms keep
		// just the long-click block.
		if (Build.VERSION.SDK_INT >= 11) {
			mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode,
						MenuItem item) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {

				}
			});
		}

		// Gaining focus in mode 1 marks the bar as open for the post and loads its draft, or a
		// reply hint naming the post author when there is none. In mode 2 a focus change leaves
		// the field as showInput set it.
		mComment_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus&&commentID == 1){
					clickTwo = communityID;
					SharedPreferences comments = getSharedPreferences(COMMUNITY_COMMENTS_COMMENT, MODE_PRIVATE);
					String savedText = comments.getString(communityID, null);
					if(!TextUtils.isEmpty(savedText)) {
						mComment_Edit.setText(savedText);
						mComment_Edit.setSelection(savedText.length());
					}else {
						mComment_Edit.setHint("回复"+allModel.getCommunityUser().getNickName()+":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					mComment_Edit.requestFocus();
				}
			}
		});
		// Keyboard state comes from KeyboardListenRelativeLayout, which reports show and hide;
		// other states are ignored.
		comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
					case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW: // keyboard shown
						// A shown keyboard re-enables long press, turns draft saving on and stores
						// the keyboard height the first time it is unknown.
						mComment_Edit.setLongClickable(true);
						mHideInput = false;
						getKeyboardHeight();
						mIsHideKeyBorad = true;

						break;
					case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE: // keyboard hidden
						// A hidden keyboard blocks selection again, turns saving off before
						// emptying the field so the stored draft survives, and clears both open
						// markers so the next tap on the same target reopens the bar. commentID
						// keeps its value.
						mComment_Edit.setLongClickable(false);
						if (Build.VERSION.SDK_INT >= 11) {
							mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
								@Override
								public boolean onCreateActionMode(ActionMode mode, Menu menu) {
									return false;
								}

								@Override
								public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
									return false;
								}

								@Override
								public boolean onActionItemClicked(ActionMode mode,
																   MenuItem item) {
									return false;
								}

								@Override
								public void onDestroyActionMode(ActionMode mode) {

								}
							});

						}

						mHideInput = true;
						mIsHideKeyBorad = false;
						mComment_Edit.setText("");
						mComment_Edit.setHint(R.string.i_say_words);
						mComment_Edit.clearFocus();
						clickTwo = "";
						clickThree = "";
						break;
					default:
						break;
				}
			}
		});
		// Fires on every text change, including the setText calls made elsewhere in this class,
		// which is why mHideInput gates the saving.
		mComment_Edit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// With saving on, the file for the current mode is cleared and, if the text is not
				// empty, rewritten with only the current key; commit writes synchronously on the
				// UI thread. Typing "hi" in mode 1 leaves just communityID mapped to "hi".
				if(!mHideInput) {
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setTextColor(0xff000000);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}else {
						mComment_Comment.setTextColor(0xffffffff);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}

					String content = mComment_Edit.getText().toString();
					SharedPreferences.Editor editor ;
					if(commentID == 1){
						editor = getSharedPreferences(COMMUNITY_COMMENTS_COMMENT, MODE_PRIVATE).edit();
						editor.clear();
						if(!TextUtils.isEmpty(content)) {
							editor.putString(communityID,content);
						}
					}else{
						editor = getSharedPreferences(COMMUNITY_COMMENTS_COMMENT_TWO, MODE_PRIVATE).edit();
						editor.clear();
						if(!TextUtils.isEmpty(content)) {
							editor.putString(tagiid,content);
						}
					}
					editor.commit();
				}
				// Blank or whitespace-only text puts the send button back in its inactive colours
				// and sets the hint to the post author in mode 1 or to userNAME in mode 2.
				if(s.toString().trim().isEmpty()){
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
						mComment_Comment.setTextColor(Color.parseColor("#555555"));
					}else {
						mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
						mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
					}
					if(commentID == 1){
						mComment_Edit.setHint("回复"+allModel.getCommunityUser().getNickName()+":");
					}else{
						mComment_Edit.setHint("回复"+userNAME+":");
					}
				}else{
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setTextColor(0xff000000);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}else {
						mComment_Comment.setTextColor(0xffffffff);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}
				}
			}
		});
	}

	/**
	 * Saves commentactivity and isFromSelf in static fields, which outlive this call and are seen
	 * by every instance, then starts the screen with the other values as extras; allModel and
	 * commentInfo travel as Serializable extras.
	 */
	public static void invoke(CommentActivity commentactivity,Context context,int pos,CommentListNewModel.CommentListNewModelItem allModel,CommunityCommentInfo commentInfo,int fromId,
			Boolean isFromSelf) {
		commentActivity = commentactivity;
		Intent intent = new Intent(context, AllCommentFragement.class);
		intent.putExtra("pos", pos);
		intent.putExtra("allModel",allModel);
		intent.putExtra("commentInfo", commentInfo);
		intent.putExtra("mFromId", fromId);
		isFromSelfMedia = isFromSelf;
		context.startActivity(intent);
	}
	
	/**
	 * Sends the typed text as a comment in the current mode. onPreExecute shows a loading dialog,
	 * doInBackground looks up the user's nickname and calls commitComment, and onPostExecute
	 * dismisses the dialog and applies the result. commentID is read when the request is built and
	 * again in onPostExecute, not stored when the task is created.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
		DialogFragment dialog;
		long commitTime;
		/**
		 * This field hides the outer communityID inside the task; doInBackground sets it from
		 * allModel.
		 */
		String communityID;
		String commentContent;
		String nikeName;
		public CommitTask(String content) {
			commentContent = content;
		}
		@Override
		protected void onPreExecute() {
			commitTime = System.currentTimeMillis();
			// The loading dialog is shown on the UI thread before the background work starts and
			// is dismissed in onPostExecute.
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}
		@Override
		protected Result<String> doInBackground(Void... params) {
			communityID = allModel.getId();
			Cursor c = null;

			try {
				// The nickname comes from the user_id row of VivaDBContract.USER_URI; if the query
				// throws or finds no row, nikeName stays null and is sent as it is.
				String userId = Login.getLoginId(VivaApplication
						.getAppContext()) + "";
				c = getContentResolver().query(VivaDBContract.USER_URI, null,
						"user_id =?",
						new String[] { userId }, null);
				if (c != null && c.moveToFirst()) {
					nikeName = c.getString(c
							.getColumnIndex("nickname"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed in finally so a failed read does not leave it open.
				if (c != null) 
					c.close();
			} 
			// Mode 1 passes grade 2, tagID as target and uid 0 with empty reply fields; mode 2
			// passes grade 3, communityID as target, userID, userNAME and tagID. Both send the
			// post id first and the same nickname and text.
			return commentID == 1 ? new HttpHelper().commitComment(communityID,"",nikeName,commentContent,"","","","",2,tagID,0,"","") :  new HttpHelper().commitComment(communityID,"",nikeName,commentContent,"","","","",3,communityID,userID,userNAME,tagID);
		}
		@Override
		protected void onPostExecute(Result<String> result) {
			// dismissAllowingStateLoss does not throw if the activity has already saved its state
			// when the request returns.
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}
			// Code 0 counts as success; -1605 shows the banned message and also drops the draft; a
			// null result or any other code keeps the draft and shows the failure toast.
			if (result != null && result.getCode() == 0) {
				if(commentID == 1){
					getSharedPreferences(COMMUNITY_COMMENTS_COMMENT, MODE_PRIVATE).edit().clear().commit();
				} else{
					getSharedPreferences(COMMUNITY_COMMENTS_COMMENT_TWO, MODE_PRIVATE).edit().clear().commit();
				}
				// Both branches build the same local CommentList with the user's name and id and
				// the reply target, with grade 2 for mode 1 and 3 for mode 2, put it at the top of
				// this screen's list and rebuild the caller's item at mPos.
				if(commentID == 1){
					CommentList commentList = new CommentList( );
					commentList.setNickName(nikeName);
					commentList.setCommunityCommentId(communityID);
					commentList.setCommentContent(commentContent);
					commentList.setUid(Login.getLoginId(VivaApplication.getAppContext()));
					commentList.setReplyName(userNAME);
					commentList.setReplyUid(userID);
					if(commentID == 1){
						commentList.setGrade(2);
					} else{
						commentList.setGrade(3);
					}
					commentLists.add(0, commentList);

					CommentListNewModel.CommentListNewModelItem allModel = new CommentListNewModel.CommentListNewModelItem();
					CommunityCommentInfo communityallModel = new CommunityCommentInfo();
					List<CommentList>  communitycommentLists = new ArrayList<CommentList>();
					// The caller's preview list drops its entry at index 2 when it has more than
					// two before the new comment goes to the front; with [a, b, c] the result is
					// [new, a, b].
					communitycommentLists = commentActivity.commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentList();
					if(communitycommentLists.size() >2){
						communitycommentLists.remove(2);
					}
					communitycommentLists.add(0,commentList);

					communityallModel.setCommentList(communitycommentLists);
					// The rebuilt item's comment count is the caller's old count plus one; its
					// author, like info, content, time and id are taken from the old item.
					communityallModel.setCommentCount(commentActivity.commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentCount() + 1);
					allModel.setCommunityUser(commentActivity.commentListNewModelItems.get(mPos).getCommunityUser());
					allModel.setLikeInfo(commentActivity.commentListNewModelItems.get(mPos).getLikeInfo());
					allModel.setContent(commentActivity.commentListNewModelItems.get(mPos).getContent());
					allModel.setCreatedAt(commentActivity.commentListNewModelItems.get(mPos).getCreatedAt());
					allModel.setId(commentActivity.commentListNewModelItems.get(mPos).getId());
					allModel.setCommunityCommentInfo(communityallModel);
					// Removing and re-adding at mPos keeps the item's position; notifying the
					// caller's adapter redraws that list, and notifying this adapter shows the new
					// row.
					commentActivity.commentListNewModelItems.remove(mPos);
					commentActivity.commentListNewModelItems.add(mPos,allModel);
					commentActivity.mAdapter.notifyDataSetChanged();
					
					commentAdapter.notifyDataSetChanged();

					// Emptying the field while saving is on only clears the draft file that was
					// already cleared above; HideInputManager then ends the reply and hides the
					// keyboard.
					mComment_Edit.setText("");
					commentID = 1;
					HideInputManager();
				}else{
					CommentList commentList = new CommentList( );
					commentList.setNickName(nikeName);
					commentList.setCommunityCommentId(communityID);
					commentList.setCommentContent(commentContent);
					commentList.setUid(Login.getLoginId(VivaApplication.getAppContext()));
					commentList.setReplyName(userNAME);
					commentList.setReplyUid(userID);
					if(commentID == 1){
						commentList.setGrade(2);
					} else{
						commentList.setGrade(3);
					}
					commentLists.add(0, commentList);
					
					CommentListNewModel.CommentListNewModelItem allModel = new CommentListNewModel.CommentListNewModelItem();
					CommunityCommentInfo communityallModel = new CommunityCommentInfo();
					List<CommentList>  communitycommentLists = new ArrayList<CommentList>();
					communitycommentLists = commentActivity.commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentList();
					if(communitycommentLists.size() >2){
						communitycommentLists.remove(2);
					}
					communitycommentLists.add(0,commentList);

					communityallModel.setCommentList(communitycommentLists);
					communityallModel.setCommentCount(commentActivity.commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentCount() + 1);
					allModel.setCommunityUser(commentActivity.commentListNewModelItems.get(mPos).getCommunityUser());
					allModel.setLikeInfo(commentActivity.commentListNewModelItems.get(mPos).getLikeInfo());
					allModel.setContent(commentActivity.commentListNewModelItems.get(mPos).getContent());
					allModel.setCreatedAt(commentActivity.commentListNewModelItems.get(mPos).getCreatedAt());
					allModel.setId(commentActivity.commentListNewModelItems.get(mPos).getId());
					allModel.setCommunityCommentInfo(communityallModel);
					commentActivity.commentListNewModelItems.remove(mPos);
					commentActivity.commentListNewModelItems.add(mPos,allModel);
					commentActivity.mAdapter.notifyDataSetChanged();
					
					commentAdapter.notifyDataSetChanged();

					mComment_Edit.setText("");
					commentID = 1;
					HideInputManager();

				}
			}else if (result != null && result.getCode() == -1605) {
				if(commentID == 1){
					getSharedPreferences(COMMUNITY_COMMENTS_COMMENT, MODE_PRIVATE).edit().clear().commit();
				} else{
					getSharedPreferences(COMMUNITY_COMMENTS_COMMENT_TWO, MODE_PRIVATE).edit().clear().commit();
				}
				HideInputManager();
				Toast.makeText(AllCommentFragement.this, R.string.commentbanned, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(AllCommentFragement.this, R.string.commentfail, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Liker list taken from allModel in init; HotTask puts the current user at its front and
	 * redraws from it.
	 */
	List<LikeUser> all_Huos ;
	/**
	 * Sends a like for the post. When the result's data is true, it puts the user first in
	 * all_Huos, adds one to the count, locks the button in its pressed image, redraws the avatars
	 * and count text, and rebuilds the caller's item at mPos with liked set. Any other result
	 * leaves the screen unchanged.
	 */
	private class HotTask extends AsyncTask<Void, Void, Result<Boolean>> {
		@Override
		protected Result<Boolean> doInBackground(Void... params) {
			return new HttpHelper().subLike(allModel.getId());
		}
		@Override
		protected void onPostExecute(Result<Boolean> result) {
			if (result != null&&result.getData().booleanValue()) {
				 LikeUser likeUser = new LikeUser();
				 // The new liker's status comes from the local user type, read by the same status
				 // check the avatar drawing uses.
				 likeUser.setStatus(userInfo.getUser_type());
				 likeUser.setHeadIcon(img);
				 likeUser.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				 all_Huos.add(0, likeUser);
				 allModel.getLikeInfo().setLikeCount(allModel.getLikeInfo().getLikeCount()+1);
				 huo.setImageResource(R.drawable.community_hot_pressed);
				 huo.setClickable(false);
				 // Same slot rules as init, but each case also sets visibility, since init may
				 // have hidden slots that should now appear for the larger list.
				 switch (all_Huos.size()) {
					case 0:
						like_one.setVisibility(View.GONE);
						like_two.setVisibility(View.GONE);
						like_three.setVisibility(View.GONE);
						likesize.setVisibility(View.GONE);
						break;
					case 1: 
						if(all_Huos.get(0).getStatus()<=1){
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
									all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}else{
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
									all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}
						like_one.setVisibility(View.VISIBLE);
						like_two.setVisibility(View.GONE);
						like_three.setVisibility(View.GONE);
						break;
					case 2: 
						like_one.setVisibility(View.VISIBLE);
						like_two.setVisibility(View.VISIBLE);
						like_three.setVisibility(View.GONE);
						if(all_Huos.get(0).getStatus()<=1){
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
									all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}else{
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
									all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}
						if(all_Huos.get(1).getStatus()<=1){
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_two,
									all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}else{
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_two,
									all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}
						break;
					default:
						like_one.setVisibility(View.VISIBLE);
						like_two.setVisibility(View.VISIBLE);
						like_three.setVisibility(View.VISIBLE);
						if(all_Huos.get(0).getStatus()<=1){
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
									all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}else{
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_one,
									all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}
						if(all_Huos.get(1).getStatus()<=1){
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_two,
									all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}else{
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_two,
									all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}
						if(all_Huos.get(2).getStatus()<=1){
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_three,
									all_Huos.get(2).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}else{
							VivaGeneralUtil.downloadImageStet(AllCommentFragement.this,like_three,
									all_Huos.get(2).getHeadIcon(), R.drawable.ic_launcher,
							true, 0, null);	
						}
						break;
					}  
				 // The count text uses the same rounding as init, applied to the count after the
				 // increment.
				 int likeCount = allModel.getLikeInfo().getLikeCount();
					String likeCountS = "";
					if(likeCount >= 10000 ){
						if(likeCount%10000 >= 9000){
							likeCountS = likeCount/10000 + ".9万";
						}else{
							likeCountS = likeCount/10000 + "." + (likeCount%10000/1000+1) + "万";
						}
					}else if( likeCount < 10000){
						likeCountS = likeCount+"";
					}
				 likesize.setText(likeCountS+" V星人留爪");
				// The caller's item gets a new LikeInfo: the new liker added at the end of the
				// caller's liker list, liked true and the caller's count plus one; the other
				// fields are copied from the old item.
				CommentListNewModel.CommentListNewModelItem communityallModel = new CommentListNewModel.CommentListNewModelItem();
				 List<LikeUser>  communitylikeUsers = new ArrayList<LikeUser> ();
				 LikeInfo communitylikeInfo = new LikeInfo();
				 communitylikeUsers = commentActivity.commentListNewModelItems.get(mPos).getLikeInfo().getLikeUser();
				 communitylikeUsers.add(likeUser);
				 communitylikeInfo.setLikeUser(communitylikeUsers);
				 communitylikeInfo.setLiked(true);
				 communitylikeInfo.setLikeCount(commentActivity.commentListNewModelItems.get(mPos).getLikeInfo().getLikeCount() + 1);
				 communityallModel.setContent(commentActivity.commentListNewModelItems.get(mPos).getContent());
				 communityallModel.setCreatedAt(commentActivity.commentListNewModelItems.get(mPos).getCreatedAt());
				 communityallModel.setId(commentActivity.commentListNewModelItems.get(mPos).getId());
				 communityallModel.setCommunityUser(commentActivity.commentListNewModelItems.get(mPos).getCommunityUser());
				 communityallModel.setCommunityCommentInfo(commentActivity.commentListNewModelItems.get(mPos).getCommunityCommentInfo());
				 communityallModel.setLikeInfo(communitylikeInfo);
				 commentActivity.commentListNewModelItems.remove(mPos);
				 commentActivity.commentListNewModelItems.add(mPos,communityallModel);
				 commentActivity.mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Handles the send button, the header comment icon and the back button; other ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A pingback with action and page ids chosen by mFromId goes out before the text is
		// checked, so it is sent even when sending is refused.
		case R.id.comment_menu_commit:
			String aId = "";
			String pId = "";
			switch (mFromId) {
			case 1:
				aId = "011730001";
				pId = "01178";
				break;
			case 2:
				aId = "011730004";
				pId ="01181";
				break;
			case 3:
				aId = "011730002";
				pId = "01179";
				break;
			case 4:
				aId = "011730006";
				pId = "01183";
				break;
			case 5:
				aId = "011730003";
				pId = "01180";
				break;

			default:
				break;
			}
			PingBackBean pbb1 = new PingBackBean(aId,"",pId,"");
			PingBackUtil.JsonToString(pbb1, AllCommentFragement.this);
			content = mComment_Edit.getText().toString();
			String text = String.valueOf(content);
			if (TextUtils.isEmpty(content.trim()) || text == null) {
				Toast.makeText(AllCommentFragement.this, R.string.input_comment_articlecotent,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Blank text is refused above; otherwise the untrimmed text goes to CommitTask in the
			// current mode.
			AppUtil.startTask(new CommitTask(content), new Void[0]);
			break;
		// Switches to mode 1 after saving the old mode values for a cancelled prompt. If the bar
		// is already open for the post it closes; if the keyboard is up with text typed,
		// replyUserComment asks first; otherwise the post draft or hint is loaded and the keyboard
		// opened.
		case R.id.community_comment:
				final int oldCommentID = commentID;
				final String oldClickThree = clickThree, oldUserNAME = userNAME;
				commentID = 1;
				clickThree = "";
				userNAME = allModel.getCommunityUser().getNickName();
				if(clickTwo.equals(communityID)){
					clickTwo = "";
					HideInputManager();
				}else{
					if(mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
						replyUserComment(0,1);
						// This listener goes on the dialog replyUserComment just created;
						// cancelling it with back or an outside tap restores the saved mode.
						// Tapping the option calls dismiss, which does not trigger onCancel, so
						// the new mode stays.
						mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								commentID = oldCommentID;
								clickThree = oldClickThree;
								userNAME = oldUserNAME;
							}
						});
					}else{
						clickTwo = communityID;
						SharedPreferences comments = getSharedPreferences(COMMUNITY_COMMENTS_COMMENT, MODE_PRIVATE);
						String savedText = comments.getString(communityID, null);
						if(!TextUtils.isEmpty(savedText)) {
							mComment_Edit.setText(savedText);
							mComment_Edit.setSelection(savedText.length());
						}else {
							mComment_Edit.setHint("回复"+allModel.getCommunityUser().getNickName()+":");
							mComment_Edit.setText("");
							mComment_Edit.setSelection(0);
						}
						mComment_Edit.requestFocus();
						// The keyboard is toggled only while the listener reports it hidden, so
						// the toggle opens it.
						if (!mIsHideKeyBorad) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				}
			break;
		
		case R.id.community_comment_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Called on each keyboard show but measures only while keyboardHeight is 0 or less; the first
	 * value stored through SharedPreferencesUtil then serves later sessions, and a positive value
	 * is left as it is.
	 */
	private void getKeyboardHeight() {
		if(keyboardHeight <=0){
			// visible part of the window, used as the stored keyboard height
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			int visibleHeight = r.height();
			int mVisibleHeight = 0;
			if( mVisibleHeight == 0 ){
				mVisibleHeight = visibleHeight;
				keyboardHeight = mVisibleHeight;
				SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
			}else if(mVisibleHeight == visibleHeight){
				keyboardHeight = mVisibleHeight;
				SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
			}else{
				mVisibleHeight = visibleHeight;
				keyboardHeight = mVisibleHeight;
				SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
			}
		}else{
			int windowHeigh = keyboardHeight;
		}

	}

	/**
	 * getCommentScrollOffset calls this on each reply tap, so it reflects the window layout at
	 * that moment.
	 */
	private int getTopHeight(){
		Rect r = new Rect();
		// top edge of the visible part of the window
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

		return r.top;
	}

	/**
	 * Offset from the list top at which showInput places a row: screen height minus keyboardHeight
	 * minus the bar's measured height plus the frame top. For a 1920 screen, keyboardHeight 1000,
	 * a 120 bar and a top of 60 it returns 860.
	 */
	public int getCommentScrollOffset(){
		return VivaApplication.config.getHeight()-keyboardHeight-comment_menu.getMeasuredHeight()+getTopHeight();
	}

	/**
	 * Opens the bar to reply to one comment. commentID 2 switches sending and draft storage to the
	 * reply file keyed by tagiD. Tapping the same comment at the same position again closes the
	 * bar. replyRow remembers the last tapped position.
	 */
	public void showInput(int pos,final String nikename,final String username,final int userid,final String tagiD){
		// The current values are captured so a cancelled prompt can put them back.
		final int oldCommentID = commentID, oldUserID = userID, oldReplyRow = replyRow;
		final String oldTagiid = tagiid, oldClickTwo = clickTwo, oldUserNAME = userNAME;
		commentID = 2;
		tagiid = tagiD;
		clickTwo = "";
		userNAME = username;
		userID = userid;
		communityID = allModel.getId();
		// The same comment id tapped at a new row moves the reply to that row and reloads its
		// draft.
		if(clickThree.equals(tagiid)){
			if(pos != replyRow){
				replyRow = pos;
				clickThree = tagiid;
				// List index pos+2, counting the header as index 0, is placed with its top at
				// getCommentScrollOffset pixels from the list top.
				commentListView.setSelectionFromTop(pos+2, getCommentScrollOffset());
				SharedPreferences comments = getSharedPreferences(COMMUNITY_COMMENTS_COMMENT_TWO, MODE_PRIVATE);
				String savedText = comments.getString(tagiid, null);
				if(!TextUtils.isEmpty(savedText)) {
					mComment_Edit.setText(savedText);
					mComment_Edit.setSelection(savedText.length());
				}else {
					mComment_Edit.setHint("回复"+username+":");
					// Saving is turned off before the field is emptied, so the empty text does not
					// clear the reply draft file.
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				mComment_Edit.requestFocus();
				if (!mIsHideKeyBorad) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}else{
				// Clearing clickThree before HideInputManager leaves no open marker, so the next
				// tap on this comment opens the bar again.
				clickThree = "";
				HideInputManager();
			}
		}else{
			// A different comment id: if the keyboard is up with text typed, the prompt asks
			// before switching; otherwise the bar opens for this comment with its draft.
			replyRow = pos;
			if(mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
				replyUserComment(pos,2);
				mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						commentID = oldCommentID;
						tagiid = oldTagiid;
						clickTwo = oldClickTwo;
						userNAME = oldUserNAME;
						userID = oldUserID;
						replyRow = oldReplyRow;
					}
				});
			}else{
				clickThree = tagiid;
				commentListView.setSelectionFromTop(pos+2, getCommentScrollOffset());

				SharedPreferences comments = getSharedPreferences(COMMUNITY_COMMENTS_COMMENT_TWO, MODE_PRIVATE);
				String savedText = comments.getString(tagiid, null);
				if(!TextUtils.isEmpty(savedText)) {
					mComment_Edit.setText(savedText);
					mComment_Edit.setSelection(savedText.length());
				}else {
					mComment_Edit.setHint("回复"+username+":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				mComment_Edit.requestFocus();
				if (!mIsHideKeyBorad) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}


	}

	/**
	 * Shows a one-option dialog titled with a reply to userNAME. Tapping the option dismisses it
	 * and opens the bar for the post when iid is 1 or for the comment at pos otherwise, loading
	 * that target's draft. Both callers set the new target fields before calling and attach a
	 * cancel listener to mPromptDialog right after it returns.
	 */
	private void replyUserComment(final int pos,final int iid) {
		
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams para = mPromptDialog.getWindow().getAttributes();
		// The dialog is as wide as the screen width from config minus 10 pixels.
		para.width = VivaApplication.config.getWidth() - 10;

		mPromptDialog.getWindow().setAttributes(para);
		TextView titleView  = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
		if (VivaApplication.config.isNightMode()) {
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
				// In mode 1 the option marks the bar open for the post and loads the post draft or
				// a hint naming the post author.
				if(iid == 1){
					commentID = 1;
					clickTwo = communityID;
					SharedPreferences comments = getSharedPreferences(COMMUNITY_COMMENTS_COMMENT, MODE_PRIVATE);
					String savedText = comments.getString(communityID, null);
					if(!TextUtils.isEmpty(savedText)) {
						mComment_Edit.setText(savedText);
						mComment_Edit.setSelection(savedText.length());
					}else {
						mComment_Edit.setHint("回复"+allModel.getCommunityUser().getNickName()+":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					mComment_Edit.requestFocus();
					if (!mIsHideKeyBorad) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}else{
					// Otherwise it sets mode 2, marks the comment open, scrolls it into place and
					// loads the draft stored under tagiid.
					commentID = 2;
					clickThree = tagiid;
					commentListView.setSelectionFromTop(pos+2, getCommentScrollOffset());
					SharedPreferences comments = getSharedPreferences(COMMUNITY_COMMENTS_COMMENT_TWO, MODE_PRIVATE);
					String savedText = comments.getString(tagiid, null);
					if(!TextUtils.isEmpty(savedText)) {
						mComment_Edit.setText(savedText);
						mComment_Edit.setSelection(savedText.length());
					}else {
						mComment_Edit.setHint("回复"+userNAME+":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					mComment_Edit.requestFocus();
					if (!mIsHideKeyBorad) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});
		mPromptDialog.show();
		if (!mIsHideKeyBorad) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Shows the one-option dialog; tapping the option dismisses it, copies concents to the
	 * clipboard and shows a toast. Called from the header's long press.
	 */
	public void copyUserComment(final String concents) {
		
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams para = mPromptDialog.getWindow().getAttributes();
		para.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(para);
		if (VivaApplication.config.isNightMode()) {
			TextView titleView  = (TextView) mPromptDialog.findViewById(R.id.communitycommentselectTextView);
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
				if (Build.VERSION.SDK_INT >= 11){
					ClipboardManager cmb = (ClipboardManager) AllCommentFragement.this.getSystemService(Context.CLIPBOARD_SERVICE);
					// ClipData needs API 11, so older platforms use the text ClipboardManager;
					// "simple text" is only the clip's label.
					ClipData data = ClipData.newPlainText("simple text", concents);
					cmb.setPrimaryClip(data);
				}else{
					android.text.ClipboardManager clip = (android.text.ClipboardManager) AllCommentFragement.this.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(concents);
				}
				UtilPopups.instance().showTextToast(AllCommentFragement.this, R.string.copy_line);
			}
		});
		mPromptDialog.show();
	}

	/**
	 * Each return to the screen resets the bar to mode 1 and empties the field; drafts saved
	 * earlier stay in their files.
	 */
	@Override
	protected void onResume() {
		HideInputManager();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returning false leaves the event unconsumed, so the list still scrolls and handles taps
	 * after the bar is reset.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HideInputManager();
		return false;
	}

	/**
	 * Puts the bar back to idle: mode 1 with the post author as target, both open markers cleared,
	 * saving turned off before the field is emptied so drafts survive, focus dropped, and the
	 * keyboard hidden only when the listener last reported it shown.
	 */
	public void HideInputManager(){
		userNAME = allModel.getCommunityUser().getNickName();
		mHideInput = true;
		commentID = 1;
		clickTwo = "";
		clickThree ="";
		mComment_Edit.setText("");
		mComment_Edit.setHint(R.string.i_say_words);
		mComment_Edit.clearFocus();
		if (mComment_Edit != null && mIsHideKeyBorad) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
