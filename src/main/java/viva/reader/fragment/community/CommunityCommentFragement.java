/*
 * Shows one community post with its poster, linked object, likes and comments, and lets the user
 * like it, comment on it or reply to one of its comments. A feed screen opens it through one of
 * the static invoke overloads, which stores the calling feed fragment in a static field and passes
 * the post model, its comment info, a source code fr and the row index pos. onCreate reads those
 * extras, then init builds the header and setCommentBar wires the input bar. onClick, showInput,
 * replyUserComment and HideInputManager move a shared set of target fields (commentID, clickTwo,
 * clickThree, tagid, userNAME, userID) between "comment on the post" and "reply to a comment".
 * Unsent text is kept as a draft in SharedPreferences chosen by fr and target, and CommitTask and
 * HotTask post to the server and then patch both this screen and the caller's row at pos.
 */
package viva.reader.fragment.community;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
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
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.adapter.CommunityCommentAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.meta.community.Goods;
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

/**
 * Runs as an activity and is its own click listener for the back button, the header comment icon
 * and the send button, and its own touch listener for the comment list, where any touch resets the
 * input bar through HideInputManager.
 */
public class CommunityCommentFragement extends BaseFragmentActivity implements
		OnClickListener, OnTouchListener {

	Button community_comment_back;
	View mHeaderView;
	private ListView commentListView;
	/**
	 * Replaced in onCreate by the "allModel" extra; init, the click handlers and both tasks read
	 * the poster, the linked object and the like info from it.
	 */
	CommunitySquareAllModel allModel = new CommunitySquareAllModel();
	/**
	 * The list shown by commentAdapter, taken from the "commentInfo" extra; CommitTask inserts
	 * each new comment at index 0, and it stays null when the extra carries no list.
	 */
	List<CommentList> commentLists = new ArrayList<CommentList>();
	CommunityCommentAdapter commentAdapter;
	CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();

	/**
	 * huo is the like button; like_one, like_two and like_three show the avatars of the first
	 * three entries of all_Huos.
	 */
	ImageView like_one, like_two, like_three, huo;
	/**
	 * The like-user list of allModel's like info, set in init; HotTask inserts the current user at
	 * index 0 after a successful like.
	 */
	List<LikeUser> all_Huos;
	TextView likesize;
	/**
	 * Head icon of the logged-in user, read in onCreate and used as the avatar of the LikeUser
	 * that HotTask adds.
	 */
	String img = "";
	KeyboardListenRelativeLayout comment_menu;

	private ImageDownloader mImageDownloader;
	/**
	 * Source code from the intent: 1, 2 and 3 select the SQUARE, FRIENDS and HOME draft files and
	 * the static fragment that CommitTask and HotTask patch. It must match the invoke overload
	 * used, because the tasks dereference the fragment stored by that overload.
	 */
	int fr;
	/**
	 * Index of this post in the caller's allsa list; both tasks replace the item at this index,
	 * and it is also passed to the poster's page as "posititon".
	 */
	int mPos;
	/**
	 * Set only by the matching invoke overload; being static, each keeps its last value after this
	 * activity ends, and the tasks read it in onPostExecute.
	 */
	static CommunitySquareFragement communitySquareFragement;
	static CommunityFriendsFragement communityFriendsFragement;
	static CommunityHomepPageFragement communityHomepPageFragement;
	// 临时的内容
	String content = "";
	/**
	 * Holds the dialog most recently built by replyUserComment or copyUserComment; their click
	 * handlers dismiss it and set it back to null.
	 */
	private Dialog mPromptDialog;
	/**
	 * True from keyboard state -3 until state -2. While true, tapping a new target with non-empty
	 * text opens the confirm dialog instead of switching at once, and the toggleSoftInput calls
	 * are skipped.
	 */
	private boolean mIsHideKeyBorad = false;
	private EditText mComment_Edit;
	private TextView mComment_Comment;
	private RelativeLayout mComment_Count_l;
	/**
	 * Message id of the post, read from the model in onCreate; it is the draft key for top-level
	 * comments and the value clickTwo holds while the post input is open.
	 */
	String communityID = "";
	/**
	 * Id of the comment being replied to, given to showInput; it is the draft key in the _TWO
	 * files and the value clickThree holds while that reply is open.
	 */
	String tagid = "";
	/**
	 * Tag id of the post's comment object, sent with every commit whether it is a comment or a
	 * reply.
	 */
	String tagID = "";
	/**
	 * Equals communityID while the post input is open and "" otherwise, so a second tap on the
	 * comment icon closes the input instead of reopening it.
	 */
	String clickTwo = "";
	/**
	 * Holds tagid of the reply that is open, or ""; showInput compares it with the new tag to
	 * decide between toggling and switching.
	 */
	String clickThree = "";
	/**
	 * 1 while commenting on the post, 2 while replying. It picks the draft file (with or without
	 * the _TWO suffix), the hint text, the commit type passed to the server and the grade of the
	 * displayed comment.
	 */
	int commentID = 1;
	/**
	 * Reply target's name used in hints, in the dialog title and in the commit; HideInputManager
	 * resets it to the poster's nickname.
	 */
	String userNAME = "";
	/**
	 * Reply target's uid, set by showInput and sent with replies; it is also copied into each
	 * CommentList that CommitTask builds.
	 */
	int userID = 0;
	UserInfoModel userInfo;
	/**
	 * While true, afterTextChanged writes no draft. It is set true before each programmatic
	 * clearing of the edit box so that the empty text does not wipe the stored draft, and becomes
	 * false only in keyboard state -3.
	 */
	private Boolean mHideInput = true;
	/**
	 * Loaded from SharedPreferencesUtil in onCreate; getKeyboardHeight measures and stores it only
	 * while it is still zero or less, and getScrollOffset subtracts it.
	 */
	int keyboardHeight = 0;
	/**
	 * List position of the current reply target; -1 until showInput first runs.
	 */
	int replyRow = -1;

	/**
	 * The extras must be read before init, which reads allModel, and before commentLists,
	 * communityID and tagID are taken from them; a missing "allModel" or "commentInfo" extra makes
	 * the direct getter calls here throw a NullPointerException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communitycomment);
		mImageDownloader = new ImageDownloader(this, FileUtil.instance()
				.getImgDir());

		Intent intent = getIntent();
		allModel = (CommunitySquareAllModel) intent
				.getSerializableExtra("allModel");
		communityCommentInfo = (CommunityCommentInfo) intent
				.getSerializableExtra("commentInfo");
		fr = intent.getIntExtra("fr", 0);
		mPos = intent.getIntExtra("pos", 0);
		commentLists = communityCommentInfo.getCommentList();
		communityID = allModel.getCommentObject().getCommunityMessageId();
		tagID = allModel.getCommentObject().getTagId();
		community_comment_back = (Button) findViewById(R.id.community_comment_back);
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.community_comment_header, null, false);
		community_comment_back.setOnClickListener(this);
		commentListView = (ListView) findViewById(R.id.community_comment_listView);
		// The list background follows night mode; the input bar gets its own colours in
		// setCommentBar.
		if (VivaApplication.config.isNightMode())
			commentListView.setBackgroundColor(Color.parseColor("#303030"));
		else
			commentListView.setBackgroundColor(Color.parseColor("#ededed"));
		// The header is added before setAdapter, so it occupies list position 0 ahead of the
		// comment rows.
		commentListView.addHeaderView(mHeaderView);
		commentListView.setOnTouchListener(this);
		// With no comment list there is no adapter, and CommitTask then skips the list update.
		if (commentLists != null) {
			// The adapter gets this activity twice and the constant 6 together with the shared
			// commentLists, so CommitTask only has to notify it after inserting.
			commentAdapter = new CommunityCommentAdapter(CommunityCommentFragement.this, CommunityCommentFragement.this,
					commentLists, 6);
			commentListView.setAdapter(commentAdapter);
		}
		// 赞的内容
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));

		// Cached for HotTask, which builds the new like avatar from this value and from userInfo's
		// user type.
		img = userInfo.getUser_image();
		// init runs after the header is inflated and the extras are read, since it fills
		// mHeaderView from allModel and calls setCommentBar.
		init();

		// 键盘高度
		keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(this);

	}

	/**
	 * Fills the header views from allModel, attaches the header click handlers, and sets up the
	 * input bar through setCommentBar first, so mComment_Edit exists before any handler calls
	 * HideInputManager.
	 */
	public void init() {
		// 评论输入框的内容
		mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
		comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		this.setCommentBar();
		// 评论结束
		TextView name, time, content, contact_contact;
		ImageView pinglun, icon;
		ImageView miter_upper, miter_middle, contact_icon;

		MasterTextView icon_name;
		CircleProgressBar bar, bar2;
		RelativeLayout lay;

		// Hides the divider line that the shared header layout carries, since this header stands
		// alone above the comments.
		mHeaderView.findViewById(R.id.community_square_line).setVisibility(
				View.GONE);
		icon = (ImageView) mHeaderView.findViewById(R.id.community_square_icon);
		name = (TextView) mHeaderView.findViewById(R.id.community_square_name);
		time = (TextView) mHeaderView.findViewById(R.id.community_square_time);
		content = (TextView) mHeaderView
				.findViewById(R.id.community_square_content);
		icon_name = (MasterTextView) mHeaderView
				.findViewById(R.id.community_square_icon_name);
		bar = (CircleProgressBar) mHeaderView
				.findViewById(R.id.me_layout_new_header_experience);
		bar2 = (CircleProgressBar) mHeaderView
				.findViewById(R.id.me_layout_black_circle);
		miter_upper = (ImageView) mHeaderView
				.findViewById(R.id.me_layout_new_header_upper_miter);
		miter_middle = (ImageView) mHeaderView
				.findViewById(R.id.me_layout_new_header_middle_milter);
		lay = (RelativeLayout) mHeaderView
				.findViewById(R.id.community_content_lay);
		contact_contact = (TextView) mHeaderView
				.findViewById(R.id.contact_contact);
		contact_icon = (ImageView) mHeaderView.findViewById(R.id.contact_icon);
		pinglun = (ImageView) mHeaderView.findViewById(R.id.community_comment);
		huo = (ImageView) mHeaderView.findViewById(R.id.community_hot);
		likesize = (TextView) mHeaderView.findViewById(R.id.community_hot_size);
		like_one = (ImageView) mHeaderView.findViewById(R.id.like_one);
		like_two = (ImageView) mHeaderView.findViewById(R.id.like_two);
		like_three = (ImageView) mHeaderView.findViewById(R.id.like_three);

		// Loads the poster's avatar with ic_launcher as the fallback drawable; the status check
		// leads to the same call either way.
		if (allModel.getCommunityUser().getStatus() <= 1)
			VivaGeneralUtil.downloadImageStet(this, icon, allModel
					.getCommunityUser().getHeadIcon(),
					R.drawable.ic_launcher, true, 0, null);
		else
			VivaGeneralUtil.downloadImageStet(this, icon, allModel
					.getCommunityUser().getHeadIcon(),
					R.drawable.ic_launcher, true, 0, null);
		// Tapping the avatar opens the poster's page with FLAG_ACTIVITY_CLEAR_TOP and a bundle
		// holding the poster's uid under "id" and mPos under "posititon", then records a pingback
		// event.
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityCommentFragement.this,
						TaCommunityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putInt("id", allModel.getCommunityUser().getUid());
				b.putInt("posititon", mPos);
				intent.putExtra("bundle", b);
				startActivity(intent);

				String aId = "00050002";
				String pId = "01182";
				PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
				PingBackUtil.JsonToString(pbb1, CommunityCommentFragement.this);

			}
		});
		// Tapping the linked-object area first resets the input, then opens a screen chosen by
		// getObjectType: 1 or 10 the article, 2 the player with "magId:pageNum", 3 the picture
		// viewer, 6 the list screen with code 105 and the object title, 15 the comic page by link
		// id; any other type only shows a toast.
		lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HideInputManager();
				if (allModel.getCommentObject().getObjectType() == 1
						|| allModel.getCommentObject().getObjectType() == 10) {
					ArticleActivity.invoke(CommunityCommentFragement.this,
							allModel.getCommentObject().getObjectId(), String
									.valueOf(allModel.getCommentObject()
											.getObjectType()), 0, false, "",
							allModel.getCommentObject().getTagId());
				} else if (allModel.getCommentObject().getObjectType() == 2) {
					VPlayerActivity.invokeOnline(CommunityCommentFragement.this,
							allModel.getCommentObject().getMagId() + ":"
									+ allModel.getCommentObject().getPageNum(),
							allModel.getCommentObject().getTagId());
				} else if (allModel.getCommentObject().getObjectType() == 3) {
					PictureActivity.invoke(
							CommunityCommentFragement.this,
							allModel.getCommentObject()
									.getObjectId(),
							String.valueOf(allModel.getCommentObject()
									.getObjectType()), true, allModel
									.getCommentObject().getTagId());
				} else if (allModel.getCommentObject().getObjectType() == 6) {
					ReflashListActivity.invoke(CommunityCommentFragement.this,
							105, allModel.getCommentObject().getObjectId()
									+ "", false, allModel.getCommentObject()
									.getObjectTitle());

				} else if (allModel.getCommentObject().getObjectType() == 15) {
					Intent intent = new Intent(CommunityCommentFragement.this,
							ComicPageActivity.class);
					intent.putExtra("comicId", allModel.getCommentObject()
							.getLinkId());
					startActivity(intent);
				} else
					Toast.makeText(CommunityCommentFragement.this,
							R.string.click_type_not_find, Toast.LENGTH_SHORT)
							.show();
			}
		});

		bar2.setSignleColor(true, 0x333333);
		// Goods images are set only when the goods list is non-null. With two or more items, each
		// item goes to the upper view if its type is 1 and to the middle view otherwise, so a
		// later item of the same type replaces an earlier one. With one item, both branches put
		// its image in the upper view and give the middle view only the default drawable. An empty
		// list gives both views the default.
		if (allModel.getCommunityUser().getGoods() != null) {
			// 这里显示角色
			if (allModel.getCommunityUser().getGoods().size() > 0) {
				if (allModel.getCommunityUser().getGoods().size() > 1) {
					for (int i = 0; i < allModel.getCommunityUser().getGoods()
							.size(); i++) {
						if (allModel.getCommunityUser().getGoods().get(i).getType() == 1) {
							VivaGeneralUtil
									.downloadImageStet(
											this,
											miter_upper,
											allModel.getCommunityUser()
													.getGoods().get(i).getImg(),
											R.drawable.community_goods_default,
											false, 0, null);
						} else {
							VivaGeneralUtil
									.downloadImageStet(
											this,
											miter_middle,
											allModel.getCommunityUser()
													.getGoods().get(i).getImg(),
											R.drawable.community_goods_default,
											false, 0, null);
						}
					}
				} else {
					if (allModel.getCommunityUser().getGoods().get(0).getType() == 1) {
						VivaGeneralUtil
								.downloadImageStet(
										this,
										miter_upper,
										allModel.getCommunityUser().getGoods()
												.get(0).getImg(),
										R.drawable.community_goods_default,
										false, 0, null);
						VivaGeneralUtil
								.downloadImageStet(
										this,
										miter_middle,
										null,
										R.drawable.community_goods_default,
										false, 0, null);
					} else {
						VivaGeneralUtil
								.downloadImageStet(
										this,
										miter_upper,
										allModel.getCommunityUser().getGoods()
												.get(0).getImg(),
										R.drawable.community_goods_default,
										false, 0, null);
						VivaGeneralUtil
								.downloadImageStet(
										this,
										miter_middle,
										null,
										R.drawable.community_goods_default,
										false, 0, null);
					}
				}
			} else if (allModel.getCommunityUser().getGoods().size() == 0) {
				VivaGeneralUtil.downloadImageStet(this, miter_upper, null,
						R.drawable.community_goods_default, false, 0, null);
				VivaGeneralUtil.downloadImageStet(this, miter_middle, null,
						R.drawable.community_goods_default, false, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(this, miter_upper, null,
						R.drawable.community_goods_default, false, 0, null);
				VivaGeneralUtil.downloadImageStet(this, miter_middle, null,
						R.drawable.community_goods_default, false, 0, null);
			}
		}
		// 这里显示等级虚的部分就不需要变了
		if (allModel.getCommunityUser().getLvl() <= 1) {
			// 这里显示等级实的部分
			bar.setSignleColor(114f, false);
			icon_name.setProgressNotUi(114);
		} else if (allModel.getCommunityUser().getLvl() == 2) {
			bar.setSignleColor(399f, false);
			icon_name.setProgressNotUi(399);
		} else if (allModel.getCommunityUser().getLvl() == 3) {
			bar.setSignleColor(855f, false);
			icon_name.setProgressNotUi(855);
		} else if (allModel.getCommunityUser().getLvl() == 4) {
			bar.setSignleColor(1710f, false);
			icon_name.setProgressNotUi(1710);
		} else if (allModel.getCommunityUser().getLvl() == 5) {
			bar.setSignleColor(3420f, false);
			icon_name.setProgressNotUi(3420);
		} else if (allModel.getCommunityUser().getLvl() == 6) {
			bar.setSignleColor(5130f, false);
			icon_name.setProgressNotUi(5130);
		} else if (allModel.getCommunityUser().getLvl() >= 7) {
			bar.setSignleColor(10374f, false);
			icon_name.setProgressNotUi(10374);
		}
		if (VivaApplication.config.isNightMode())
			name.setTextColor(getResources().getColor(
					R.color.community_ta_night));
		else
			name.setTextColor(getResources().getColor(R.color.community_ta));
		// userNAME starts as the poster's nickname, so hints and commits target the post until
		// showInput switches to a reply.
		userNAME = allModel.getCommunityUser().getNickName();
		name.setText(allModel.getCommunityUser().getNickName());
		// The creation time is shown as a distance from now, prefixed with a space.
		time.setText(" "
				+ DateUtil.getDistanceTime(allModel.getCommentObject()
						.getCreateTime()));
		content.setText(allModel.getCommentObject().getContent());
		// A long press on the post text opens the copy dialog; returning true stops the press from
		// also counting as a click.
		content.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyUserComment(allModel.getCommentObject().getContent());
				return true;
			}
		});
		// The title badge is shown only for a non-null, non-empty title; otherwise the view is
		// removed from layout with GONE.
		if (allModel.getCommunityUser().getTitle() != null
				&& !allModel.getCommunityUser().getTitle().isEmpty()) {
			icon_name.setVisibility(View.VISIBLE);
			icon_name.setText(allModel.getCommunityUser().getTitle());
		} else {
			icon_name.setVisibility(View.GONE);
		}
		// Only template 139 loads the object image into contact_icon through mImageDownloader;
		// every other template hides the icon and shows the title text alone.
		if (allModel.getCommentObject().getTemplate() == 139) {
			mImageDownloader.download(allModel.getCommentObject()
					.getObjectImg(), contact_icon);
			// 其余的是文字结构
		} else {
			mHeaderView.findViewById(R.id.contact_icon).setVisibility(
					View.GONE);
		}

		contact_contact.setText(allModel.getCommentObject().getObjectTitle());

		// all_Huos is the like info's own list, not a new one, so HotTask's insertion changes
		// allModel's like info as well.
		all_Huos = allModel.getLikeInfo().getLikeUser();
		// 这里显示赞
		switch (all_Huos.size()) {
		case 0:
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			likesize.setVisibility(View.GONE);
			break;
		case 1:
			if (all_Huos.get(0).getStatus() <= 1)
				VivaGeneralUtil.downloadImageStet(this, like_one, all_Huos
						.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			else
				VivaGeneralUtil.downloadImageStet(this, like_one, all_Huos
						.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			break;
		case 2:
			like_three.setVisibility(View.GONE);
			if (all_Huos.get(0).getStatus() <= 1)
				VivaGeneralUtil.downloadImageStet(this, like_one, all_Huos
						.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			else
				VivaGeneralUtil.downloadImageStet(this, like_one, all_Huos
						.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			if (all_Huos.get(1).getStatus() <= 1)
				VivaGeneralUtil.downloadImageStet(this, like_two, all_Huos
						.get(1).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			else
				VivaGeneralUtil.downloadImageStet(this, like_two, all_Huos
						.get(1).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			break;

		default:
			if (all_Huos.get(0).getStatus() <= 1)
				VivaGeneralUtil.downloadImageStet(this, like_one, all_Huos
						.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			else
				VivaGeneralUtil.downloadImageStet(this, like_one, all_Huos
						.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			if (all_Huos.get(1).getStatus() <= 1)
				VivaGeneralUtil.downloadImageStet(this, like_two, all_Huos
						.get(1).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			else
				VivaGeneralUtil.downloadImageStet(this, like_two, all_Huos
						.get(1).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			if (all_Huos.get(2).getStatus() <= 1)
				VivaGeneralUtil.downloadImageStet(this, like_three, all_Huos
						.get(2).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			else
				VivaGeneralUtil.downloadImageStet(this, like_three, all_Huos
						.get(2).getHeadIcon(), R.drawable.ic_launcher, true, 0,
						null);
			break;
		}

		// Counts under 10000 are shown as they are. From 10000 up the text is whole ten-thousands,
		// a dot, the thousands digit plus one, then 万, with 9 as the cap: 12345 gives 1.3万, 10000
		// gives 1.1万, 19500 falls in the at-least-9000 branch and gives 1.9万.
		int likeCount = allModel.getLikeInfo().getLikeCount();
		String likeCountS = "";
		if (likeCount >= 10000) {
			if (likeCount % 10000 >= 9000)
				likeCountS = likeCount / 10000 + ".9万";
			else
				likeCountS = likeCount / 10000 + "."
						+ (likeCount % 10000 / 1000 + 1) + "万";
		} else if (likeCount < 10000)
			likeCountS = likeCount + "";
		likesize.setText(likeCountS + " V星人留爪");
		// A post the user already liked shows the pressed image and gets no listener; otherwise
		// the button is clickable and starts HotTask.
		if (allModel.getLikeInfo().getLiked()) {
			huo.setImageResource(R.drawable.community_hot_pressed);
			huo.setClickable(false);
		} else {
			if (VivaApplication.config.isNightMode())
				huo.setImageResource(R.drawable.community_hot_selecter_night);
			else
				huo.setImageResource(R.drawable.community_hot_selecter);
			huo.setClickable(true);
			huo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String aId = "00050001";
					String pId = "01182";
					PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
					PingBackUtil.JsonToString(pbb1,
							CommunityCommentFragement.this);
					// The button is disabled before the task starts, so repeated taps cannot post
					// more than one like request; the network check runs before the task and shows
					// a toast when offline.
					huo.setClickable(false);
					HideInputManager();
					if (NetworkUtil.isNetConnected(CommunityCommentFragement.this))
						AppUtil.startTask(new HotTask());
					else
						Toast.makeText(CommunityCommentFragement.this,
								R.string.network_not_available,
								Toast.LENGTH_SHORT).show();

				}
			});
		}

		if (VivaApplication.config.isNightMode())
			pinglun.setImageResource(R.drawable.community_comment_selecter_night);
		else
			pinglun.setImageResource(R.drawable.community_comment_selecter);
		// The comment icon shares the activity's onClick, where case community_comment toggles the
		// post input.
		pinglun.setOnClickListener(this);
	}

	/**
	 * Styles the input bar, restores a saved top-level draft, and attaches the focus,
	 * keyboard-state and text listeners that keep drafts and targets in step.
	 */
	private void setCommentBar() {

		// The send button starts in its inactive look; afterTextChanged switches it to the active
		// look once the text is non-blank.
		if (VivaApplication.config.isNightMode()) {
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
			mComment_Comment.setTextColor(Color.parseColor("#555555"));
		} else {
			mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
			mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
		}
		if (VivaApplication.config.isNightMode())
			comment_menu.setBackgroundColor(Color.parseColor("#2B2B2B"));
		else
			comment_menu.setBackgroundColor(Color.parseColor("#F0F0F0"));
		// Draft lookup by fr: 1, 2 and 3 read the SQUARE, FRIENDS and HOME files under key
		// communityID. Any other fr, or a missing key (null default), leaves the box empty with
		// the default hint.
		String content = "";
		// 用于记录最后一次的回复
		switch (fr) {
		case 1:
			content = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", 0)
					.getString(communityID, null);
			break;
		case 2:
			content = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", 0)
					.getString(communityID, null);
			break;
		case 3:
			content = getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0)
					.getString(communityID, null);
			break;
		}
		if (!TextUtils.isEmpty(content)) {
			mComment_Edit.setText(content);
			mComment_Edit.setSelection(content.length());
		} else {
			mComment_Edit.setHint(R.string.i_say_words);
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}
		mComment_Comment.setOnClickListener(this);
		// Long press stays off until keyboard state -3 turns it on; on API 11 and above, a
		// callback whose onCreateActionMode returns false stops the text-selection action mode
		// from opening.
		mComment_Edit.setLongClickable(false);
		if (Build.VERSION.SDK_INT >= 11) {
			mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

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
				public boolean onActionItemClicked(ActionMode mode,
						MenuItem item) {
					return false;
				}
			});
		}
		// Gaining focus while commentID is 1 marks the post input as open and reloads its draft,
		// or shows the hint "回复<poster>:" when none is stored.
		mComment_Edit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (commentID == 1) {
						clickTwo = communityID;
						String content = "";
						// 用于记录最后一次的回复
						switch (fr) {
						case 1:
							content = getSharedPreferences(
									"COMMUNITY_COMMENTS_SQUARE", 0).getString(
									communityID, null);
							break;
						case 2:
							content = getSharedPreferences(
									"COMMUNITY_COMMENTS_FRIENDS", 0).getString(
									communityID, null);
							break;
						case 3:
							content = getSharedPreferences(
									"COMMUNITY_COMMENTS_HOME", 0).getString(
									communityID, null);
							break;
						}
						if (!TextUtils.isEmpty(content)) {
							mComment_Edit.setText(content);
							mComment_Edit.setSelection(content.length());
						} else {
							mComment_Edit.setHint("回复"
									+ allModel.getCommunityUser()
											.getNickName() + ":");
							mComment_Edit.setText("");
							mComment_Edit.setSelection(0);
						}
						mComment_Edit.requestFocus();
					}

				}
			}
		});
		// Reacts to the keyboard states reported by the layout; only -3 and -2 change anything,
		// every other value is ignored.
		comment_menu
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						case -3:
							// State -3 turns long press on, records keyboardHeight if none is
							// stored, and sets the two flags that let afterTextChanged save drafts
							// and route target switches through the confirm dialog.
							mComment_Edit.setLongClickable(true);
							getKeyboardHeight();
							mIsHideKeyBorad = true;
							mHideInput = false;
							break;

						case -2:
							// State -2 turns long press off again, reinstalls the blocking
							// callback, and resets the bar to its default; mHideInput is set
							// before setText("") so that the clearing does not reach the draft
							// file.
							mComment_Edit.setLongClickable(false);
							if (Build.VERSION.SDK_INT >= 11) {
								mComment_Edit
										.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

											@Override
											public boolean onPrepareActionMode(
													ActionMode mode, Menu menu) {
												return false;
											}

											@Override
											public void onDestroyActionMode(
													ActionMode mode) {

											}

											@Override
											public boolean onCreateActionMode(
													ActionMode mode, Menu menu) {
												return false;
											}

											@Override
											public boolean onActionItemClicked(
													ActionMode mode,
													MenuItem item) {
												return false;
											}
										});
							}

							mHideInput = true;
							mIsHideKeyBorad = false;
							mComment_Edit.setText("");
							mComment_Edit.setHint(R.string.i_say_words);
							mComment_Edit.clearFocus();
							// Both open-target markers are cleared, so the next tap on the comment
							// icon or on a comment opens its input instead of closing it.
							clickTwo = "";
							clickThree = "";
							break;

						default:
							break;
						}
					}
				});
		mComment_Edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Drafts are written only while mHideInput is false. The file is chosen by
				// commentID and fr, and editor.clear() runs first, so each file holds at most one
				// draft: the post's under communityID or one reply's under tagid. Typing a reply
				// to tag "a" and then to tag "b" leaves only b's draft; blank text removes the
				// draft.
				if (!mHideInput) {
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setTextColor(Color.BLACK);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					} else {
						mComment_Comment.setTextColor(Color.WHITE);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}
					String content = mComment_Edit.getText().toString();
					SharedPreferences.Editor editor = null;
					// 用于记录最后一次的回复
					if (commentID == 1) {
						switch (fr) {
						case 1:
							editor = getSharedPreferences(
									"COMMUNITY_COMMENTS_SQUARE", 0).edit();
							break;
						case 2:
							editor = getSharedPreferences(
									"COMMUNITY_COMMENTS_FRIENDS", 0).edit();
							break;
						case 3:
							editor = getSharedPreferences(
									"COMMUNITY_COMMENTS_HOME", 0).edit();
							break;
						}
						editor.clear();
						if (!TextUtils.isEmpty(content)) {
							editor.putString(communityID, content);
						}
					} else {
						switch (fr) {
						case 1:
							editor = getSharedPreferences(
									"COMMUNITY_COMMENTS_SQUARE_TWO", 0).edit();
							break;
						case 2:
							editor = getSharedPreferences(
									"COMMUNITY_COMMENTS_FRIENDS_TWO", 0).edit();
							break;
						case 3:
							editor = getSharedPreferences(
									"COMMUNITY_COMMENTS_HOME_TWO", 0).edit();
							break;
						}
						editor.clear();
						if (!TextUtils.isEmpty(content)) {
							editor.putString(tagid, content);
						}
					}
					editor.commit();
				}
				// Blank text, spaces included, puts the send button back in its inactive look and
				// shows a hint naming the poster for comments or userNAME for replies.
				if (s.toString().trim().isEmpty()) {
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setBackgroundResource(R.drawable.comment_send_night_one);
						mComment_Comment.setTextColor(Color
								.parseColor("#555555"));
					} else {
						mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
						mComment_Comment.setTextColor(Color
								.parseColor("#C8C8C8"));
					}
					if (commentID == 1)
						mComment_Edit.setHint("回复"
								+ allModel.getCommunityUser().getNickName()
								+ ":");
					else
						mComment_Edit.setHint("回复" + userNAME + ":");
				} else {
					if (VivaApplication.config.isNightMode()) {
						mComment_Comment.setTextColor(Color.BLACK);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					} else {
						mComment_Comment.setTextColor(Color.WHITE);
						mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					}
				}
			}
		});
	}

	/**
	 * Entry point from the square feed: stores the fragment in the static field that the tasks use
	 * when fr is 1, then starts this activity with fr, pos, the post model and its comment info as
	 * extras.
	 */
	public static void invoke(CommunitySquareFragement communitysquareFragement,
			Context context, int fr, int pos, CommunitySquareAllModel allModel,
			CommunityCommentInfo commentInfo) {
		communitySquareFragement = communitysquareFragement;
		Intent intent = new Intent(context, CommunityCommentFragement.class);
		intent.putExtra("fr", fr);
		intent.putExtra("pos", pos);
		intent.putExtra("allModel", allModel);
		intent.putExtra("commentInfo", commentInfo);
		context.startActivity(intent);
	}

	/**
	 * Entry point from the friends feed; the tasks reach this fragment only when fr is 2.
	 */
	public static void invoke(
			CommunityFriendsFragement communityfriendsFragement,
			Context context, int fr, int pos, CommunitySquareAllModel allModel,
			CommunityCommentInfo commentInfo) {
		communityFriendsFragement = communityfriendsFragement;
		Intent intent = new Intent(context, CommunityCommentFragement.class);
		intent.putExtra("fr", fr);
		intent.putExtra("pos", pos);
		intent.putExtra("allModel", allModel);
		intent.putExtra("commentInfo", commentInfo);
		context.startActivity(intent);
	}

	/**
	 * Entry point from the home feed; the tasks reach this fragment only when fr is 3.
	 */
	public static void invoke(
			CommunityHomepPageFragement homepPageFragement, Context context,
			int fr, int pos, CommunitySquareAllModel allModel,
			CommunityCommentInfo commentInfo) {
		communityHomepPageFragement = homepPageFragement;
		Intent intent = new Intent(context, CommunityCommentFragement.class);
		intent.putExtra("fr", fr);
		intent.putExtra("pos", pos);
		intent.putExtra("allModel", allModel);
		intent.putExtra("commentInfo", commentInfo);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_comment:
			// The old target is saved first so that cancelling the confirm dialog can put it back
			// after the fields below are switched to the post.
			final int oldCommentID = commentID;
			final String oldClickThree = clickThree, oldUserNAME = userNAME;
			commentID = 1;
			clickThree = "";
			userNAME = allModel.getCommunityUser().getNickName();
			// A second tap while the post input is open closes it, which also resets every target
			// field through HideInputManager.
			if (clickTwo.equals(communityID)) {
				clickTwo = "";
				HideInputManager();
			}

			else {
				// 判断是否是回复
				if (mIsHideKeyBorad
						&& !TextUtils.isEmpty(mComment_Edit.getText()
								.toString().trim())) {
					replyUserComment(0, 1);
					mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							commentID = oldCommentID;
							clickThree = oldClickThree;
							userNAME = oldUserNAME;
						}
					});
				} else {
					// Otherwise the post input opens directly with its draft or hint;
					// toggleSoftInput is called only when the keyboard is not already up, since
					// toggling a visible keyboard would close it.
					clickTwo = communityID;
					String content = "";
					// 用于记录最后一次的回复
					switch (fr) {
					case 1:
						content = getSharedPreferences(
								"COMMUNITY_COMMENTS_SQUARE", 0).getString(
								communityID, null);
						break;
					case 2:
						content = getSharedPreferences(
								"COMMUNITY_COMMENTS_FRIENDS", 0).getString(
								communityID, null);
						break;
					case 3:
						content = getSharedPreferences(
								"COMMUNITY_COMMENTS_HOME", 0).getString(
								communityID, null);
						break;
					}
					if (!TextUtils.isEmpty(content)) {
						mComment_Edit.setText(content);
						mComment_Edit.setSelection(content.length());
					} else {
						mComment_Edit.setHint("回复"
								+ allModel.getCommunityUser().getNickName()
								+ ":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					mComment_Edit.requestFocus();

					if (!mIsHideKeyBorad) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}

			}
			break;

		// Send records a pingback, keeps the text in the content field, and starts CommitTask only
		// for non-blank text; blank text just shows a toast.
		case R.id.comment_menu_commit:
			String aId = "011730005";
			String pId = "01182";
			PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
			PingBackUtil.JsonToString(pbb1,
					CommunityCommentFragement.this);
			content = mComment_Edit.getText().toString();
			String text = String.valueOf(content);
			if (TextUtils.isEmpty(content.trim()) || text == null)
				Toast.makeText(CommunityCommentFragement.this,
						R.string.input_comment_articlecotent,
						Toast.LENGTH_SHORT).show();
			else
				AppUtil.startTask(new CommitTask(content));
			break;
		case R.id.community_comment_back:
			finish();
			break;

		}
	}

	/**
	 * Measures only while no height is stored. The local mVisibleHeight starts at 0, so the first
	 * branch runs: it stores the visible window frame height into keyboardHeight and persists it
	 * through SharedPreferencesUtil for later launches.
	 */
	private void getKeyboardHeight() {
		if (keyboardHeight <= 0) {
			int mVisibleHeight = 0;
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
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
		} else {
			keyboardHeight = keyboardHeight;
		}
	}

	/**
	 * Returns the top edge of the window's visible display frame, which getScrollOffset adds back.
	 */
	private int getTopHeight() {
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		return r.top;
	}

	/**
	 * Scroll offset for setSelectionFromTop: configured screen height minus keyboardHeight minus
	 * the measured bar height plus the frame top. With 1920, 1000, 100 and 50 it returns 870. The
	 * bar must already be measured, or its height counts as 0.
	 */
	public int getScrollOffset() {
		int hight = VivaApplication.config.getHeight() - keyboardHeight
				- comment_menu.getMeasuredHeight() + getTopHeight();
		return hight;
	}

	/**
	 * Switches the input to a reply to the comment at row pos, keyed by tagiD and naming username
	 * and userid. Tapping the same comment on the same row again closes the input; tapping a new
	 * comment either switches at once or asks through the confirm dialog.
	 */
	public void showInput(int pos, String nikename, String username,
			int userid, String tagiD) {
		// Old target values are saved before the fields below change, so the dialog's cancel
		// listener can restore them.
		final int oldCommentID = commentID, oldUserID = userID, oldReplyRow = replyRow;
		final String oldTagid = tagid, oldClickTwo = clickTwo, oldUserNAME = userNAME;
		// Moving to a reply target clears clickTwo, so the next tap on the comment icon reopens
		// the post input rather than closing it.
		commentID = 2;
		tagid = tagiD;
		clickTwo = "";
		userNAME = username;
		userID = userid;
		communityID = allModel.getCommentObject().getCommunityMessageId();
		// Same tag on a different row reopens the reply there with its draft; same tag on the same
		// row closes the input, which also resets replyRow's meaning through HideInputManager.
		if (clickThree.equals(tagid)) {
			if (pos != replyRow) {
				replyRow = pos;
				clickThree = tagid;
				String content = "";
				// Scrolls row pos + 2 so that it sits at getScrollOffset from the top of the list.
				commentListView.setSelectionFromTop(pos + 2, getScrollOffset());
				// 用于记录最后一次的回复
				switch (fr) {
				case 1:
					content = getSharedPreferences(
							"COMMUNITY_COMMENTS_SQUARE_TWO", 0).getString(
							tagiD, null);
					break;
				case 2:
					content = getSharedPreferences(
							"COMMUNITY_COMMENTS_FRIENDS_TWO", 0).getString(
							tagiD, null);
					break;
				case 3:
					content = getSharedPreferences(
							"COMMUNITY_COMMENTS_HOME_TWO", 0).getString(tagiD,
							null);
					break;
				}
				if (!TextUtils.isEmpty(content)) {
					mComment_Edit.setText(content);
					mComment_Edit.setSelection(content.length());
				} else {
					// mHideInput is set before setText("") so that the empty text leaves the reply
					// draft file untouched; saving resumes at the next keyboard state -3.
					mComment_Edit.setHint("回复" + username + ":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				mComment_Edit.requestFocus();

				if (!mIsHideKeyBorad) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				clickThree = "";
				HideInputManager();
			}
		} else {

			// A different tag takes this branch; replyRow is updated before the dialog check so
			// the dialog's pos and this field agree.
			replyRow = pos;
			// 判断是否是回复
			if (mIsHideKeyBorad
					&& !TextUtils.isEmpty(mComment_Edit.getText().toString()
							.trim())) {
				// replyUserComment must run first because it creates the mPromptDialog that the
				// cancel listener is attached to.
				replyUserComment(pos, 2);
				mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						commentID = oldCommentID;
						tagid = oldTagid;
						clickTwo = oldClickTwo;
						userNAME = oldUserNAME;
						userID = oldUserID;
						replyRow = oldReplyRow;
					}
				});
			} else {
				// No confirmation needed: the reply opens directly, scrolls the row into place and
				// loads its draft or the "回复<name>:" hint.
				clickThree = tagiD;
				String content = "";
				commentListView.setSelectionFromTop(pos + 2, getScrollOffset());
				// 用于记录最后一次的回复
				switch (fr) {
				case 1:
					content = getSharedPreferences(
							"COMMUNITY_COMMENTS_SQUARE_TWO", 0).getString(
							tagiD, null);
					break;
				case 2:
					content = getSharedPreferences(
							"COMMUNITY_COMMENTS_FRIENDS_TWO", 0).getString(
							tagiD, null);
					break;
				case 3:
					content = getSharedPreferences(
							"COMMUNITY_COMMENTS_HOME_TWO", 0).getString(tagiD,
							null);
					break;
				}
				if (!TextUtils.isEmpty(content)) {
					mComment_Edit.setText(content);
					mComment_Edit.setSelection(content.length());
				} else {
					mComment_Edit.setHint("回复" + username + ":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				mComment_Edit.requestFocus();

				if (!mIsHideKeyBorad) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}

	}

	/**
	 * Builds a dialog whose only text, "回复<userNAME>:", confirms the switch. Tapping it dismisses
	 * the dialog and opens the post input when iid is 1 or the reply at pos when iid is 2, each
	 * with its stored draft; the callers have already set userNAME and the other target fields.
	 */
	private void replyUserComment(final int pos, final int iid) {
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams para = mPromptDialog.getWindow()
				.getAttributes();
		// The dialog spans the configured screen width less 10 pixels.
		para.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(para);
		TextView titleView = (TextView) mPromptDialog
				.findViewById(R.id.communitycommentselectTextView);
		// Only night mode recolours the title; the day look comes from the layout.
		if (VivaApplication.config.isNightMode()) {
			titleView.setTextColor(this.getResources().getColor(
					R.color.color_f3f3f3));
			titleView.setBackgroundColor(Color.parseColor("#444444"));
		}
		titleView.setText("回复" + userNAME + ":");
		mPromptDialog.findViewById(R.id.communitycommentselectTextView)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mPromptDialog != null) {
							mPromptDialog.dismiss();
							mPromptDialog = null;
						}
						if (iid == 1) {
							commentID = 1;
							clickTwo = communityID;
							String content = "";
							// 用于记录最后一次的回复
							switch (fr) {
							case 1:
								content = getSharedPreferences(
										"COMMUNITY_COMMENTS_SQUARE", 0)
										.getString(communityID, null);
								break;
							case 2:
								content = getSharedPreferences(
										"COMMUNITY_COMMENTS_FRIENDS", 0)
										.getString(communityID, null);
								break;
							case 3:
								content = getSharedPreferences(
										"COMMUNITY_COMMENTS_HOME", 0).getString(
										communityID, null);
								break;
							}
							if (!TextUtils.isEmpty(content)) {
								mComment_Edit.setText(content);
								mComment_Edit.setSelection(content.length());
							} else {
								mComment_Edit.setHint("回复"
										+ allModel.getCommunityUser()
												.getNickName() + ":");
								mComment_Edit.setText("");
								mComment_Edit.setSelection(0);
							}
							mComment_Edit.requestFocus();

							if (!mIsHideKeyBorad) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
						} else {
							// The reply branch marks tagid as open, scrolls row pos + 2 into
							// place, and reads the reply draft from the _TWO file for fr.
							commentID = 2;
							clickThree = tagid;
							commentListView.setSelectionFromTop(pos + 2,
									getScrollOffset());
							String content = "";
							// 用于记录最后一次的回复
							switch (fr) {
							case 1:
								content = getSharedPreferences(
										"COMMUNITY_COMMENTS_SQUARE_TWO", 0)
										.getString(tagid, null);
								break;
							case 2:
								content = getSharedPreferences(
										"COMMUNITY_COMMENTS_FRIENDS_TWO", 0)
										.getString(tagid, null);
								break;
							case 3:
								content = getSharedPreferences(
										"COMMUNITY_COMMENTS_HOME_TWO", 0)
										.getString(tagid, null);
								break;
							}
							if (!TextUtils.isEmpty(content)) {
								mComment_Edit.setText(content);
								mComment_Edit.setSelection(content.length());
							} else {
								mComment_Edit.setHint("回复"
										+ userNAME + ":");
								mComment_Edit.setText("");
								mComment_Edit.setSelection(0);
							}
							mComment_Edit.requestFocus();

							if (!mIsHideKeyBorad) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}

					}
				});
		mPromptDialog.show();
		// The keyboard is toggled only when it is not already up, the same guard as the other
		// toggleSoftInput calls.
		if (!mIsHideKeyBorad) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Reuses the confirm layout as a one-item menu: tapping its text dismisses the dialog and
	 * copies concents to the clipboard. API 11 and above use ClipData with the label "simple
	 * text"; older versions use the text-package ClipboardManager. A toast confirms the copy.
	 */
	@SuppressLint("NewApi")
	public void copyUserComment(final String concents) {
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams para = mPromptDialog.getWindow()
				.getAttributes();
		para.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(para);
		if (VivaApplication.config.isNightMode()) {
			TextView titleView = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentselectTextView);
			titleView.setTextColor(this.getResources().getColor(
					R.color.color_f3f3f3));
			titleView.setBackgroundColor(Color.parseColor("#444444"));
		}
		mPromptDialog.findViewById(R.id.communitycommentselectTextView)
				.setOnClickListener(new OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						if (mPromptDialog != null) {
							mPromptDialog.dismiss();
							mPromptDialog = null;
						}
						if (Build.VERSION.SDK_INT >= 11) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData data = ClipData.newPlainText(
									"simple text", concents);
							cmb.setPrimaryClip(data);
						} else {
							android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(concents);
						}
						UtilPopups.instance().showTextToast(
								CommunityCommentFragement.this,
								R.string.copy_line);
					}
				});
		mPromptDialog.show();
	}

	@Override
	protected void onResume() {
		// Each return to the screen resets the input to the post target and clears the box.
		HideInputManager();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Any touch on the comment list resets the input bar; returning false leaves the event to the
	 * list so it can still scroll.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HideInputManager();
		return false;
	}

	/**
	 * Resets every target field to the post target and clears the box. mHideInput is set before
	 * setText("") so the clearing does not delete the saved draft. The keyboard is hidden only
	 * when mIsHideKeyBorad is set; that flag itself is cleared later by keyboard state -2.
	 */
	public void HideInputManager() {
		userNAME = allModel.getCommunityUser().getNickName();
		commentID = 1;
		mHideInput = true;
		clickTwo = "";
		clickThree = "";
		mComment_Edit.setText("");
		mComment_Edit.setHint(R.string.i_say_words);
		mComment_Edit.clearFocus();
		if (mComment_Edit != null && mIsHideKeyBorad) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mComment_Edit.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Posts the comment text, then on success updates both this screen's list and the caller's
	 * feed row at mPos. commentID, userID and userNAME are read when the task runs, not when it is
	 * created.
	 */
	private class CommitTask extends
			AsyncTask<Void, Void, Result<String>> {
		String commentContent;
		DialogFragment dialog;
		long commitTime;
		String nikeName;
		/**
		 * Shadows the activity's communityID and is refreshed from the model in doInBackground.
		 */
		String communityID;

		public CommitTask(String content) {
			this.commentContent = content;
		}

		@Override
		protected void onPreExecute() {
			commitTime = System.currentTimeMillis();
			// The loading dialog covers the screen until onPostExecute dismisses it.
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			// Looks up the current user's nickname through the user content provider by login id.
			// It stays null when no row matches or the query throws, and the cursor is closed in
			// finally on every path.
			communityID = allModel.getCommentObject().getCommunityMessageId();
			Cursor cursor = null;
			try {
				String myID = new StringBuilder().append(
						Login.getLoginId(VivaApplication.getAppContext()))
						.toString();
				cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
						new String[] { myID }, null);
				if (null != cursor && cursor.moveToFirst())
					nikeName = cursor.getString(cursor
							.getColumnIndex("nickname"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			// Top-level comments are sent with type 2 and the post's tagID and no reply user;
			// replies with type 3, userID and userNAME.
			if (commentID == 1)
				return new HttpHelper().commitComment(communityID, "",
						nikeName, commentContent, "", "", "", "", 2, tagID, 0,
						"", "");
			else
				return new HttpHelper().commitComment(communityID, "",
						nikeName, commentContent, "", "", "", "", 3,
						communityID, userID, userNAME, tagID);
		}

		@Override
		protected void onPostExecute(Result<String> result) {

			if (dialog != null) {
				// dismissAllowingStateLoss avoids the exception that a plain dismiss throws once
				// the activity has saved its state.
				dialog.dismissAllowingStateLoss();
			}
			// Code 0: clear the COMMENT file for this target and then the draft file for fr and
			// commentID. clear() removes every key in the file, not only this post's.
			if (result != null && result.getCode() == 0) {
				// 清空上次异常时的内容
				if (commentID == 1)
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", 0).edit()
							.clear().commit();
				else
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", 0)
							.edit().clear().commit();
				// 用于记录最后一次的回复
				switch (fr) {
				case 1:
					getSharedPreferences(commentID == 1 ? "COMMUNITY_COMMENTS_SQUARE"
							: "COMMUNITY_COMMENTS_SQUARE_TWO", 0).edit()
							.clear().commit();
					break;
				case 2:
					getSharedPreferences(commentID == 1 ? "COMMUNITY_COMMENTS_FRIENDS"
							: "COMMUNITY_COMMENTS_FRIENDS_TWO", 0)
							.edit().clear().commit();
					break;
				case 3:
					getSharedPreferences(commentID == 1 ? "COMMUNITY_COMMENTS_HOME"
							: "COMMUNITY_COMMENTS_HOME_TWO", 0).edit()
							.clear().commit();
					break;
				}
				// The local row gets the nickname, the content, the login uid and the reply
				// fields; grade is 2 for a comment and 3 for a reply.
				CommentList commentList = new CommentList();
				commentList.setNickName(nikeName);
				commentList.setCommunityCommentId(communityID);
				commentList.setCommentContent(commentContent);
				commentList.setUid(Login.getLoginId(VivaApplication
						.getAppContext()));
				commentList.setReplyName(userNAME);
				commentList.setReplyUid(userID);
				if (commentID == 1)
					commentList.setGrade(2);
				else
					commentList.setGrade(3);
				if (commentLists != null)
					commentLists.add(0, commentList);
				// These locals shadow the activity's allModel and communityCommentInfo; they build
				// a new model for the caller's row and leave this screen's model alone.
				CommunitySquareAllModel allModel = new CommunitySquareAllModel();
				CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
				List<CommentList> communitycommentLists = new ArrayList<CommentList>();
				switch (fr) {
				case 1:
					// The caller's preview list keeps the newest comments: if it holds more than
					// two, index 2 is removed, then the new comment is put first. [a,b,c] becomes
					// [new,a,b] and [a] becomes [new,a]. The count is the old count plus one, and
					// the row at mPos is replaced by a model reusing its object, user and like
					// info.
					communitycommentLists = communitySquareFragement.allsa.get(
							mPos).getCommunityCommentInfo().getCommentList();
					if (communitycommentLists.size() > 2) {
						communitycommentLists.remove(2);
					}
					communitycommentLists.add(0, commentList);
					communityCommentInfo.setCommentList(communitycommentLists);
					communityCommentInfo
							.setCommentCount(communitySquareFragement.allsa
									.get(mPos).getCommunityCommentInfo()
									.getCommentCount() + 1);

					allModel.setCommentObject(communitySquareFragement.allsa
							.get(mPos).getCommentObject());
					allModel.setCommunityUser(communitySquareFragement.allsa
							.get(mPos).getCommunityUser());
					allModel.setLikeInfo(communitySquareFragement.allsa
							.get(mPos).getLikeInfo());
					allModel.setCommunityCommentInfo(communityCommentInfo);

					communitySquareFragement.allsa.remove(mPos);
					communitySquareFragement.allsa.add(mPos, allModel);
					communitySquareFragement.adapter.notifyDataSetChanged();
					break;
				case 2:
					communitycommentLists = communityFriendsFragement.allsa
							.get(mPos).getCommunityCommentInfo().getCommentList();
					if (communitycommentLists.size() > 2) {
						communitycommentLists.remove(2);
					}
					communitycommentLists.add(0, commentList);
					communityCommentInfo.setCommentList(communitycommentLists);
					communityCommentInfo
							.setCommentCount(communityFriendsFragement.allsa
									.get(mPos).getCommunityCommentInfo()
									.getCommentCount() + 1);

					allModel.setCommentObject(communityFriendsFragement.allsa
							.get(mPos).getCommentObject());
					allModel.setCommunityUser(communityFriendsFragement.allsa
							.get(mPos).getCommunityUser());
					allModel.setLikeInfo(communityFriendsFragement.allsa
							.get(mPos).getLikeInfo());
					allModel.setCommunityCommentInfo(communityCommentInfo);

					communityFriendsFragement.allsa.remove(mPos);
					communityFriendsFragement.allsa.add(mPos, allModel);
					communityFriendsFragement.ad.notifyDataSetChanged();
					break;
				case 3:
					communitycommentLists = communityHomepPageFragement.allsa
							.get(mPos).getCommunityCommentInfo().getCommentList();
					if (communitycommentLists.size() > 2) {
						communitycommentLists.remove(2);
					}
					communitycommentLists.add(0, commentList);
					communityCommentInfo.setCommentList(communitycommentLists);
					communityCommentInfo
							.setCommentCount(communityHomepPageFragement.allsa
									.get(mPos).getCommunityCommentInfo()
									.getCommentCount() + 1);

					allModel.setCommentObject(communityHomepPageFragement.allsa
							.get(mPos).getCommentObject());
					allModel.setCommunityUser(communityHomepPageFragement.allsa
							.get(mPos).getCommunityUser());
					allModel.setLikeInfo(communityHomepPageFragement.allsa
							.get(mPos).getLikeInfo());
					allModel.setCommunityCommentInfo(communityCommentInfo);

					communityHomepPageFragement.allsa.remove(mPos);
					communityHomepPageFragement.allsa.add(mPos, allModel);
					communityHomepPageFragement.ad.notifyDataSetChanged();
					break;
				}

				// After the caller's row is patched, the local adapter is refreshed, the box
				// emptied and the target reset to the post.
				if (commentAdapter != null)
					commentAdapter.notifyDataSetChanged();
				mComment_Edit.setText("");
				HideInputManager();
			} else if (result != null && result.getCode() == -1605) {
				if (commentID == 1)
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", 0).edit()
							.clear().commit();
				else
					getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", 0)
							.edit().clear().commit();
				// 用于记录最后一次的回复
				switch (fr) {
				case 1:
					getSharedPreferences(commentID == 1 ? "COMMUNITY_COMMENTS_SQUARE"
							: "COMMUNITY_COMMENTS_SQUARE_TWO", 0).edit()
							.clear().commit();
					break;
				case 2:
					getSharedPreferences(commentID == 1 ? "COMMUNITY_COMMENTS_FRIENDS"
							: "COMMUNITY_COMMENTS_FRIENDS_TWO", 0)
							.edit().clear().commit();
					break;
				case 3:
					getSharedPreferences(commentID == 1 ? "COMMUNITY_COMMENTS_HOME"
							: "COMMUNITY_COMMENTS_HOME_TWO", 0).edit()
							.clear().commit();
					break;
				}
				HideInputManager();
				Toast.makeText(CommunityCommentFragement.this,
						R.string.commentbanned, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CommunityCommentFragement.this,
						R.string.commentfail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts a like for the post's message id; only a result whose data is true changes the screen
	 * and the caller's row.
	 */
	private class HotTask extends
			AsyncTask<Void, Void, Result<Boolean>> {

		@Override
		protected Result<Boolean> doInBackground(Void... params) {
			return new HttpHelper().subLike(allModel.getCommentObject()
					.getCommunityMessageId());
		}

		@Override
		protected void onPostExecute(Result<Boolean> result) {
			if (result != null && result.getData()) {
				// The new liker gets the current user's type, cached head icon and login uid and
				// is put first, so that avatar appears in the first slot; the count goes up by one
				// and the button is locked.
				LikeUser likeUser = new LikeUser();
				likeUser.setStatus(userInfo.getUser_type());
				likeUser.setHeadIcon(img);
				likeUser.setUid(Login.getLoginId(VivaApplication
						.getAppContext()));
				all_Huos.add(0, likeUser);
				allModel.getLikeInfo().setLikeCount(
						allModel.getLikeInfo().getLikeCount() + 1);
				huo.setImageResource(R.drawable.community_hot_pressed);
				huo.setClickable(false);
				// Visibility is set explicitly in each case because init may have hidden slots;
				// after the insertion the list always holds at least one liker.
				switch (all_Huos.size()) {
				case 0:
					like_one.setVisibility(View.GONE);
					like_two.setVisibility(View.GONE);
					like_three.setVisibility(View.GONE);
					likesize.setVisibility(View.GONE);
					break;
				case 1:

					if (all_Huos.get(0).getStatus() <= 1)
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_one,
								all_Huos.get(0).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					else
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_one,
								all_Huos.get(0).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					like_one.setVisibility(View.VISIBLE);
					like_two.setVisibility(View.GONE);
					like_three.setVisibility(View.GONE);
					break;
				case 2:
					like_one.setVisibility(View.VISIBLE);
					like_two.setVisibility(View.VISIBLE);
					like_three.setVisibility(View.GONE);
					if (all_Huos.get(0).getStatus() <= 1)
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_one,
								all_Huos.get(0).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					else
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_one,
								all_Huos.get(0).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					if (all_Huos.get(1).getStatus() <= 1)
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_two,
								all_Huos.get(1).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					else
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_two,
								all_Huos.get(1).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					break;

				default:
					like_one.setVisibility(View.VISIBLE);
					like_two.setVisibility(View.VISIBLE);
					like_three.setVisibility(View.VISIBLE);
					if (all_Huos.get(0).getStatus() <= 1)
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_one,
								all_Huos.get(0).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					else
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_one,
								all_Huos.get(0).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					if (all_Huos.get(1).getStatus() <= 1)
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_two,
								all_Huos.get(1).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					else
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_two,
								all_Huos.get(1).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					if (all_Huos.get(2).getStatus() <= 1)
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_three,
								all_Huos.get(2).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					else
						VivaGeneralUtil.downloadImageStet(
								CommunityCommentFragement.this, like_three,
								all_Huos.get(2).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
					break;
				}
				// Same count text as in init, using the updated count: for example 9999 becoming
				// 10000 shows 1.1万.
				int likeCount = allModel.getLikeInfo().getLikeCount();
				String likeCountS = "";
				if (likeCount >= 10000) {
					if (likeCount % 10000 >= 9000)
						likeCountS = likeCount / 10000 + ".9万";
					else
						likeCountS = likeCount / 10000 + "."
								+ (likeCount % 10000 / 1000 + 1) + "万";
				} else if (likeCount < 10000)
					likeCountS = likeCount + "";
				likesize.setText(likeCountS + " V星人留爪");
				// 做一次替换
				CommunitySquareAllModel communityallModel = new CommunitySquareAllModel();
				List<LikeUser> communitylikeUsers = new ArrayList<LikeUser>();
				LikeInfo communitylikeInfo=new LikeInfo();
				switch (fr) {
				case 1:
					communitylikeUsers = communitySquareFragement.allsa
							.get(mPos).getLikeInfo().getLikeUser();
					communitylikeUsers.add(likeUser);
					communitylikeInfo.setLikeUser(communitylikeUsers);
					communitylikeInfo.setLiked(true);
					communitylikeInfo.setLikeCount(communitySquareFragement.allsa.get(mPos).getLikeInfo().getLikeCount() + 1);
					communityallModel.setCommentObject(communitySquareFragement.allsa
							.get(mPos).getCommentObject());
					communityallModel.setCommunityUser(communitySquareFragement.allsa
							.get(mPos).getCommunityUser());
					communityallModel.setCommunityCommentInfo(communitySquareFragement.allsa
							.get(mPos).getCommunityCommentInfo());
					communityallModel.setLikeInfo(communitylikeInfo);
					communitySquareFragement.allsa.remove(mPos);
					communitySquareFragement.allsa.add(mPos,communityallModel);
					communitySquareFragement.adapter.notifyDataSetChanged();
					break;
				case 2:
					communitylikeUsers = communityFriendsFragement.allsa
							.get(mPos).getLikeInfo().getLikeUser();
					communitylikeUsers.add(likeUser);
					communitylikeInfo.setLikeUser(communitylikeUsers);
					communitylikeInfo.setLiked(true);
					communitylikeInfo.setLikeCount(communityFriendsFragement.allsa.get(mPos).getLikeInfo().getLikeCount() + 1);
					communityallModel.setCommentObject(communityFriendsFragement.allsa
							.get(mPos).getCommentObject());
					communityallModel.setCommunityUser(communityFriendsFragement.allsa
							.get(mPos).getCommunityUser());
					communityallModel.setCommunityCommentInfo(communityFriendsFragement.allsa
							.get(mPos).getCommunityCommentInfo());
					communityallModel.setLikeInfo(communitylikeInfo);
					communityFriendsFragement.allsa.remove(mPos);
					communityFriendsFragement.allsa.add(mPos,communityallModel);
					communityFriendsFragement.ad.notifyDataSetChanged();
					break;
				case 3:
					communitylikeUsers = communityHomepPageFragement.allsa
							.get(mPos).getLikeInfo().getLikeUser();
					communitylikeUsers.add(likeUser);
					communitylikeInfo.setLikeUser(communitylikeUsers);
					communitylikeInfo.setLiked(true);
					communitylikeInfo.setLikeCount(communityHomepPageFragement.allsa.get(mPos).getLikeInfo().getLikeCount() + 1);
					communityallModel.setCommentObject(communityHomepPageFragement.allsa
							.get(mPos).getCommentObject());
					communityallModel.setCommunityUser(communityHomepPageFragement.allsa
							.get(mPos).getCommunityUser());
					communityallModel.setCommunityCommentInfo(communityHomepPageFragement.allsa
							.get(mPos).getCommunityCommentInfo());
					communityallModel.setLikeInfo(communitylikeInfo);
					communityHomepPageFragement.allsa.remove(mPos);
					communityHomepPageFragement.allsa.add(mPos,communityallModel);
					communityHomepPageFragement.ad.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
