/*
 * Binds a list of comment items into an expandable list. Each item is a group row showing its
 * author, level ring, goods badges, text, time and liker avatars, and its replies appear as child
 * rows under it. The first hot_size items form the hot section and the rest form the latest
 * section; section headers are switched on only when the adapter is not in article mode. Tapping a
 * name or avatar opens the author's community page and sends a pingback, and tapping the like
 * button starts HotTask when a network is connected. HotTask posts the like, prepends the current
 * user to the liker list and copies the change to duplicate entries and to the models behind
 * CommentActivity's static activity references before refreshing. When a comment has more than ten
 * replies, an extra last child row fetches all of them through AllCommentsTask and hands them to
 * AllCommentFragement.
 */
package viva.reader.article;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.CommentActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommentMClickableSpan;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.ShuoMClickableSpan;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;

/**
 * Group rows are indexed by position in commentItems. Child rows are indexed by position in that
 * item's reply list, plus one trailing row when the reply count exceeds ten. The adapter keeps the
 * same list object it was given and HotTask changes the items inside it, so the caller's list sees
 * those changes.
 */
public class CommentAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ImageDownloader mImageDownloader;
	/**
	 * Scratch field. Each name or avatar tap overwrites it with the author uid just before the uid
	 * goes into the launch bundle.
	 */
	int gouupId=0;
	/**
	 * Scratch field. Each reply-row bind overwrites it with the reply author's uid, which the
	 * nickname span reads right after.
	 */
	int childId=0;
	/**
	 * Passed unchanged to every showInput call and to each CommentMClickableSpan.
	 */
	String nikename="";
	/**
	 * Compared with each reply author's uid. Replies with an equal uid get no link movement
	 * method, and tapping them opens no reply input. It stays 0 with the first constructor.
	 */
	int meUserId;
	/**
	 * Filled by HotTask from the user DAO after a successful like, to build the new liker entry.
	 */
	UserInfoModel userInfo;
	/**
	 * Reassigned to the bound item's own liker list on every group bind rather than holding a
	 * separate copy.
	 */
	List<LikeUser> all_Huos = new ArrayList<LikeUser>();
	/**
	 * Reassigned to the bound item's own reply list on every reply-row bind.
	 */
	List<CommentList> all_Pingluns = new ArrayList<CommentList>();
	List<CommentListNewModel.CommentListNewModelItem> commentItems;
	/**
	 * Null with the first constructor. Handlers that call it either check for null first or are
	 * attached only when not in article mode.
	 */
	private CommentActivity activity=null;
	/**
	 * Set through setArticleFlag. When true, group rows take mColor as their background and never
	 * switch section headers on. The like and reply buttons are hidden, and the comment text gets
	 * no long-click or tap handler.
	 */
	private boolean isFromArticle=false;
	private int mColor=0;
	/**
	 * Marks the boundary between sections. The group row at index hot_size gets the latest header,
	 * and HotTask uses this value to decide which part of the list to search for duplicate
	 * entries.
	 */
	int hot_size=0;
	/**
	 * Stays -1 with the first constructor. Otherwise it is passed to every ShuoMClickableSpan and
	 * to AllCommentFragement.
	 */
	int mFromId=-1;
	/**
	 * When true, replaces the pingback page id chosen from activity.fromActivity with 01168 on
	 * name, avatar and like taps.
	 */
	Boolean isFromSelfMedia=false;
	/**
	 * Position of the last like request HotTask sent. A HotTask for that same position sends
	 * nothing and returns null. Nothing in the shown code resets it.
	 */
	int defaultmHotPos=-1;
	
	/**
	 * Leaves activity null, meUserId 0, hot_size 0, mFromId -1 and isFromSelfMedia false.
	 */
	public CommentAdapter(Context context,
			List<CommentListNewModel.CommentListNewModelItem> commentItems, String nam) {
		this.context = context;
		this.commentItems = commentItems;
		this.nikename=nam;
		// Both constructors build the image downloader over FileUtil's image directory.
		mImageDownloader = new ImageDownloader(context, FileUtil.instance()
				.getImgDir());
	}

	/**
	 * hot_size is the number of hot entries at the start of commentItems. fromId is passed to the reply
	 * name spans.
	 */
	public CommentAdapter(CommentActivity activity,Context context,
			List<CommentListNewModel.CommentListNewModelItem> commentItems, String nam,int userid,int hot_size,int fromId,Boolean isFromSelfMedia) {
		// The activity passed here receives showInput, copyUserComment and HideInputManager calls
		// from the row handlers.
		this.activity=activity;
		this.context = context;
		this.commentItems = commentItems;
		this.nikename=nam;
		this.meUserId=userid;
		this.hot_size=hot_size;
		this.mFromId=fromId;
		this.isFromSelfMedia=isFromSelfMedia;
		mImageDownloader = new ImageDownloader(context, FileUtil.instance()
				.getImgDir());
	}

	/**
	 * Binds one comment as a group row, reusing convertView through ViewHolderGroup. Visibility,
	 * images, text and listeners that depend on the item are set again on each bind, because a
	 * recycled row would otherwise keep the previous item's state.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup hodler = null;
		// Only a new row is inflated and has its views looked up. The holder is stored as the tag,
		// so later binds of a recycled row skip findViewById.
		if (convertView == null) {
			hodler = new ViewHolderGroup();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_listview_group, parent, false);
			hodler.layout = (LinearLayout) convertView
					.findViewById(R.id.community_comment_lay);
			hodler.head = (RelativeLayout) convertView
					.findViewById(R.id.comment_list_head);
			hodler.title = (TextView) convertView
					.findViewById(R.id.community_square_title);

			hodler.icon = (ImageView) convertView
					.findViewById(R.id.community_square_icon);
			
			hodler.name = (TextView) convertView
					.findViewById(R.id.community_square_name);
			hodler.time = (TextView) convertView
					.findViewById(R.id.community_square_time);
			hodler.content = (TextView) convertView
					.findViewById(R.id.community_square_content);
			hodler.icon_name = (MasterTextView) convertView
					.findViewById(R.id.community_square_icon_name);
			hodler.bar = (CircleProgressBar) convertView
					.findViewById(R.id.me_layout_new_header_experience);
			hodler.bar2 = (CircleProgressBar) convertView
					.findViewById(R.id.me_layout_black_circle);
			hodler.miter_upper = (ImageView) convertView
					.findViewById(R.id.me_layout_new_header_upper_miter);
			hodler.miter_middle = (ImageView) convertView
					.findViewById(R.id.me_layout_new_header_middle_milter);
			hodler.line = convertView.findViewById(R.id.community_square_line);
			hodler.line_bottom = convertView
					.findViewById(R.id.community_square_line_bottom);
			
			hodler.pinglun = (ImageView) convertView
					.findViewById(R.id.community_comment);
			hodler.huo = (ImageView) convertView
					.findViewById(R.id.community_hot);
			hodler.likesize=(TextView)convertView
					.findViewById(R.id.community_hot_size);
			hodler.like_one=(ImageView)convertView.findViewById(R.id.like_one);
			hodler.like_two=(ImageView)convertView.findViewById(R.id.like_two);
			hodler.like_three=(ImageView)convertView.findViewById(R.id.like_three);
			
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolderGroup) convertView.getTag();
		}
		// Article mode recolours the row with mColor and redraws the divider for the current
		// night-mode setting. The margins passed to setMargins are raw pixels.
		if(isFromArticle){
			hodler.layout.setBackgroundColor(mColor);
			if (VivaApplication.config.isNightMode()) {
				hodler.line.setBackgroundResource(R.drawable.homepage_list_line_night);
			}else{
				hodler.line.setBackgroundResource(R.drawable.homepage_list_line_day);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(25, 0, 30, 0); // l，t，r，b
			hodler.line.setLayoutParams(lp);
		}
		// Example with hot_size 3 in list mode: row 0 shows the hot header, row 3 shows the latest
		// header, and the other rows hide the header. Row 0 never shows the divider.
		if (groupPosition == 0) {
			if(!isFromArticle){
				hodler.line.setVisibility(View.GONE);
				hodler.head.setVisibility(View.VISIBLE);
				hodler.title.setText("热门评论");
			}else{
				hodler.line.setVisibility(View.GONE);
			}
		} else {
			hodler.line.setVisibility(View.VISIBLE);
			hodler.head.setVisibility(View.GONE);
		}
		// This check runs after the branch above, so it can override the GONE set for rows past 0.
		// With hot_size 0, row 0 first gets the hot title and this step then replaces it with the
		// latest title.
		if (hot_size == groupPosition) {
			if(!isFromArticle){
				hodler.head.setVisibility(View.VISIBLE);
				hodler.title.setText("最新评论");
			}
		}
		hodler.bar2.setSignleColor(true, 0x333333);
		// Badge images come from the author's goods list: type 1 loads into miter_upper and type 2
		// into miter_middle. A null list, an empty list or an unknown type loads the default
		// drawable, via a null URL, into both slots so a recycled row does not keep another user's
		// badge.
		if(commentItems.get(groupPosition).getCommunityUser().getGoods()!=null){
			if(commentItems.get(groupPosition).getCommunityUser()
					.getGoods().size() > 0){
				// With two or more goods, the entries are applied in order. A later entry of an
				// unknown type resets both slots after an earlier entry set them. With goods of
				// type 1 then type 2, both slots get images.
				if (commentItems.get(groupPosition).getCommunityUser()
						.getGoods().size() > 1) {
					for(int i=0;i<commentItems.get(groupPosition).getCommunityUser()
							.getGoods().size();i++){
						if(commentItems.get(groupPosition).getCommunityUser()
								.getGoods().get(i).getType()==1){
							VivaGeneralUtil.downloadImageStet(
									context, hodler.miter_upper,
									commentItems.get(groupPosition).getCommunityUser()
											.getGoods().get(i).getImg(),
									R.drawable.community_goods_default, false, 0,
									null);
						}else if(commentItems.get(groupPosition).getCommunityUser()
								.getGoods().get(i).getType()==2){
							VivaGeneralUtil.downloadImageStet(
									context, hodler.miter_middle,
									commentItems.get(groupPosition).getCommunityUser()
											.getGoods().get(i).getImg(),
									R.drawable.community_goods_default, false, 0,
									null);
						}else{
							VivaGeneralUtil.downloadImageStet(
									context, hodler.miter_upper,
									null,
									R.drawable.community_goods_default, false, 0,
									null);
							VivaGeneralUtil.downloadImageStet(
									context, hodler.miter_middle,
									null,
									R.drawable.community_goods_default, false, 0,
									null);
						}
					}
				} else {
					// With exactly one entry, both type 1 and type 2 load into miter_upper, and
					// miter_middle is set to the default.
					if(commentItems.get(groupPosition).getCommunityUser()
							.getGoods().get(0).getType()==1){
						VivaGeneralUtil.downloadImageStet(context,
								hodler.miter_upper, commentItems.get(groupPosition)
										.getCommunityUser().getGoods().get(0)
										.getImg(),
								R.drawable.community_goods_default, false, 0, null);
						VivaGeneralUtil.downloadImageStet(context,
								hodler.miter_middle, null,
								R.drawable.community_goods_default, false, 0, null);
					}else if(commentItems.get(groupPosition).getCommunityUser()
							.getGoods().get(0).getType()==2){
						VivaGeneralUtil.downloadImageStet(context,
								hodler.miter_upper, commentItems.get(groupPosition)
										.getCommunityUser().getGoods().get(0)
										.getImg(),
								R.drawable.community_goods_default, false, 0, null);
						VivaGeneralUtil.downloadImageStet(context,
								hodler.miter_middle, null,
								R.drawable.community_goods_default, false, 0, null);
					}else{
						VivaGeneralUtil.downloadImageStet(
								context, hodler.miter_upper,
								null,
								R.drawable.community_goods_default, false, 0,
								null);
						VivaGeneralUtil.downloadImageStet(
								context, hodler.miter_middle,
								null,
								R.drawable.community_goods_default, false, 0,
								null);
					}
				}
			}else{
				// Reached only for an empty list, since the branch above handles sizes over 0;
				// both slots get the default drawable.
				if(commentItems.get(groupPosition).getCommunityUser().getGoods().size()==0){
					VivaGeneralUtil.downloadImageStet(
							context, hodler.miter_upper,
							null,
							R.drawable.community_goods_default, false, 0,
							null);
					VivaGeneralUtil.downloadImageStet(
							context, hodler.miter_middle,
							null,
							R.drawable.community_goods_default, false, 0,
							null);
				}else{
					VivaGeneralUtil.downloadImageStet(
							context, hodler.miter_upper,
							null,
							R.drawable.community_goods_default, false, 0,
							null);
					VivaGeneralUtil.downloadImageStet(
							context, hodler.miter_middle,
							null,
							R.drawable.community_goods_default, false, 0,
							null);
				}
			}		
		}else{
			VivaGeneralUtil.downloadImageStet(
					context, hodler.miter_upper,
					null,
					R.drawable.community_goods_default, false, 0,
					null);
			VivaGeneralUtil.downloadImageStet(
					context, hodler.miter_middle,
					null,
					R.drawable.community_goods_default, false, 0,
					null);
		}
		// Level ring: a status of at most 1 passes 114 with the flag set and gives icon_name -1.
		// Otherwise lvl picks one fixed value, from 114 for lvl 1 or below up to 10374 for lvl 7
		// or above, and the same value goes to both the bar and icon_name.
		if (commentItems.get(groupPosition).getCommunityUser().getStatus() <= 1) {
			hodler.bar.setSignleColor(114, true);
			hodler.icon_name.setProgressNotUi(-1);
		} else if (commentItems.get(groupPosition).getCommunityUser().getLvl() <= 1) {
			hodler.bar.setSignleColor(114, false);
			hodler.icon_name.setProgressNotUi(114);
		} else if (commentItems.get(groupPosition).getCommunityUser().getLvl() == 2) {
			hodler.bar.setSignleColor(399, false);
			hodler.icon_name.setProgressNotUi(399);
		} else if (commentItems.get(groupPosition).getCommunityUser().getLvl() == 3) {
			hodler.bar.setSignleColor(855, false);
			hodler.icon_name.setProgressNotUi(855);
		} else if (commentItems.get(groupPosition).getCommunityUser().getLvl() == 4) {
			hodler.bar.setSignleColor(1710, false);
			hodler.icon_name.setProgressNotUi(1710);
		} else if (commentItems.get(groupPosition).getCommunityUser().getLvl() == 5) {
			hodler.bar.setSignleColor(3420, false);
			hodler.icon_name.setProgressNotUi(3420);
		} else if (commentItems.get(groupPosition).getCommunityUser().getLvl() == 6) {
			hodler.bar.setSignleColor(5130, false);
			hodler.icon_name.setProgressNotUi(5130);
		} else if (commentItems.get(groupPosition).getCommunityUser().getLvl() >= 7) {
			hodler.bar.setSignleColor(10374, false);
			hodler.icon_name.setProgressNotUi(10374);
		}
		// The name colour is reapplied on every bind so it follows the current night-mode setting.
		if(VivaApplication.config.isNightMode()){
			hodler.name.setTextColor(context.getResources().getColor(R.color.community_ta_night));
		}else{
			hodler.name.setTextColor(context.getResources().getColor(R.color.community_ta));
		}
		hodler.name.setText(commentItems.get(groupPosition).getCommunityUser()
				.getNickName());		
		hodler.time.setText(" "+DateUtil.getDistanceTime(commentItems.get(groupPosition).getCreatedAt()));
		hodler.content
				.setText(commentItems.get(groupPosition).getContent());
		// The title badge shows only for a non-null, non-empty title and is hidden otherwise, so a
		// recycled row does not keep an old title.
		if(commentItems.get(groupPosition).getCommunityUser().getTitle()!=null&&!commentItems.get(groupPosition).getCommunityUser().getTitle().isEmpty()){
			hodler.icon_name.setVisibility(View.VISIBLE);
			hodler.icon_name
					.setText(commentItems.get(groupPosition).getCommunityUser().getTitle());
		}else{
			hodler.icon_name.setVisibility(View.GONE);
		}
		
		//点击昵称，跳转到他关注的社区页面
		hodler.name.setOnClickListener(new OnClickListener() {

			// Opens the author's community page with CLEAR_TOP, passing the uid as id and the row
			// position under the key posititon. It then sends a pingback with action 00050003 and
			// a page id picked from activity.fromActivity: 01124 for article, 01133 for video
			// player, 01128 for picture, 01177 for comic, and empty when nothing matches.
			@Override
			public void onClick(View v) {
				gouupId = commentItems.get(groupPosition).getCommunityUser().getUid();
				Intent intent = new Intent(context, TaCommunityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putInt("id", gouupId);
				b.putInt("posititon",groupPosition);
				intent.putExtra("bundle", b);
				context.startActivity(intent);
				String pId = "";
				if (activity != null && (activity.fromActivity != null)) {
					if (activity.fromActivity
							.equals(ArticleActivity.class.getSimpleName())) {
						pId = "01124";
					}else if (activity.fromActivity.equals(VPlayerActivity.class
							.getSimpleName())) {
						pId = "01133";
					} else if (activity.fromActivity.equals(PictureActivity.class
							.getSimpleName())) {// 相册评论
						pId = "01128";
					} else if (activity.fromActivity
							.equals(ComicPictureActivity.class.getSimpleName())) {
						pId = "01177";
					}
				}
				// Self-media overrides whichever page id was picked above.
				if(isFromSelfMedia){
					pId = "01168";
				}
				String aId = "00050003";
				PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
				PingBackUtil.JsonToString(pbb1, context);
			}
		});
		//点击头像，跳转到他关注的社区页面
		hodler.icon.setOnClickListener(new OnClickListener() {

			// Same navigation and page-id choice as the name tap, but the pingback action id is
			// 00050002.
			@Override
			public void onClick(View v) {
				gouupId = commentItems.get(groupPosition).getCommunityUser().getUid();
				Intent intent = new Intent(context, TaCommunityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putInt("id", gouupId);
				b.putInt("posititon",groupPosition);
				intent.putExtra("bundle", b);
				context.startActivity(intent);
				String pId = "";
				if (activity != null && (activity.fromActivity != null)) {
					if (activity.fromActivity
							.equals(ArticleActivity.class.getSimpleName())) {
						pId = "01124";
					}else if (activity.fromActivity.equals(VPlayerActivity.class
							.getSimpleName())) {
						pId = "01133";
					} else if (activity.fromActivity.equals(PictureActivity.class
							.getSimpleName())) {// 相册评论
						pId = "01128";
					} else if (activity.fromActivity
							.equals(ComicPictureActivity.class.getSimpleName())) {
						pId = "01177";
					}
				}
				if(isFromSelfMedia){
					pId = "01168";
				}
				String aId = "00050002";
				PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
				PingBackUtil.JsonToString(pbb1, context);
			}
		});
		
		// List mode only. Long-pressing the text copies it through the activity and returns false,
		// so the long click is not consumed. A plain tap calls HideInputManager.
		if(!isFromArticle){
			hodler.content.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					activity.copyUserComment(commentItems.get(groupPosition).getContent());
					return false;
				}
			});
			
			hodler.content.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					activity.HideInputManager();
				}
			});
		}

		if (commentItems.get(groupPosition).getCommunityUser().getStatus() <= 1) {
			VivaGeneralUtil
					.downloadImageStet(context, hodler.icon, commentItems.get(
							groupPosition).getCommunityUser().getHeadIcon(),
							R.drawable.ic_launcher, true, 0, null);

		} else {
			VivaGeneralUtil
					.downloadImageStet(context, hodler.icon, commentItems.get(
							groupPosition).getCommunityUser().getHeadIcon(),
							R.drawable.ic_launcher, true, 0, null);

		}
		// Liker avatars: zero likers hide all three slots and the count line. One or two likers
		// fill that many slots. Three or more show only the first three. The count line shows
		// whenever at least one liker is listed.
		all_Huos = commentItems.get(groupPosition).getLikeInfo().getLikeUser();
		switch(all_Huos.size()){
		case 0:
			hodler.like_one.setVisibility(View.GONE);
			hodler.like_two.setVisibility(View.GONE);
			hodler.like_three.setVisibility(View.GONE);
			hodler.likesize.setVisibility(View.GONE);
			break;
			
		case 1:
			hodler.like_one.setVisibility(View.VISIBLE);
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_one, all_Huos.get(
								0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);

			} else {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_one, all_Huos.get(
								0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);

			}
			hodler.like_two.setVisibility(View.GONE);
			hodler.like_three.setVisibility(View.GONE);
			hodler.likesize.setVisibility(View.VISIBLE);
			break;
			
		case 2:
			hodler.like_one.setVisibility(View.VISIBLE);
			hodler.like_two.setVisibility(View.VISIBLE);
			hodler.like_three.setVisibility(View.GONE);
			hodler.likesize.setVisibility(View.VISIBLE);
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_one, all_Huos.get(
								0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);

			} else {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_one, all_Huos.get(
								0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);

			}
			if (all_Huos.get(1).getStatus() <= 1) {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_two, all_Huos.get(
								1).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);
			} else {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_two, all_Huos.get(
								1).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);
			}
			break;
		default:
			hodler.like_one.setVisibility(View.VISIBLE);
			hodler.like_two.setVisibility(View.VISIBLE);
			hodler.like_three.setVisibility(View.VISIBLE);
			hodler.likesize.setVisibility(View.VISIBLE);
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_one, all_Huos.get(
								0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);

			} else {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_one, all_Huos.get(
								0).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);

			}
			if (all_Huos.get(1).getStatus() <= 1) {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_two, all_Huos.get(
								1).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);
			} else {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_two, all_Huos.get(
								1).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);
			}
			if (all_Huos.get(2).getStatus() <= 1) {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_three, all_Huos.get(
								2).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);
			} else {
				VivaGeneralUtil
						.downloadImageStet(context, hodler.like_three, all_Huos.get(
								2).getHeadIcon(), R.drawable.ic_launcher, true, 0,
								null);
			}
			break;
		}
		// Counts of 10000 and up are shown in units of 万 with one decimal digit. That digit is the
		// thousands digit plus one, capped at 9: 12345 gives 1.3万, 19500 gives 1.9万, and 10000
		// gives 1.1万. Counts below 10000 are shown as the plain number.
		int likeCount=commentItems.get(groupPosition).getLikeInfo().getLikeCount();
		String likeCountS="";
		if(likeCount>=10000){
			if(likeCount%10000 >= 9000){
				likeCountS=likeCount/10000+".9万"; 
			}else{
				likeCountS=likeCount/10000+"."+((likeCount%10000)/1000+1)+"万";
			}
		}else if(likeCount<10000){
			likeCountS=likeCount+"";
		}
		hodler.likesize.setText(likeCountS+" V星人留爪");
		// List mode: the like button starts disabled and is enabled only for an item not yet
		// liked. An already-liked item shows the pressed image and stays disabled.
		if(!isFromArticle){
			hodler.huo.setClickable(false);
			hodler.huo.setFocusable(false);
			if (!commentItems.get(groupPosition).getLikeInfo().getLiked()) {
				if(VivaApplication.config.isNightMode()){
					hodler.huo.setImageResource(R.drawable.community_hot_selecter_night);
				}else{
					hodler.huo.setImageResource(R.drawable.community_hot_selecter);
				}
				hodler.huo.setClickable(true);
				final ViewHolderGroup group = hodler;
				hodler.huo.setOnClickListener(new OnClickListener() {

					// The button is disabled at once so repeat taps cannot start more tasks. It is
					// re-enabled here only when there is no network. Otherwise it is re-enabled on
					// the next bind after HotTask refreshes the list, if the item is still not
					// liked.
					@Override
					public void onClick(View v) {
						group.huo.setClickable(false);
						group.huo.setFocusable(false);
						activity.HideInputManager();
						if(NetworkUtil.isNetConnected(context)){
							AppUtil.startTask(new HotTask(groupPosition));	
						}else{
							group.huo.setClickable(true);
							group.huo.setFocusable(true);
							Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
						}
						// Pingback for the like tap uses action 00050001, with the page id picked
						// as for the name tap.
						String pId = "";
						if (activity != null && (activity.fromActivity != null)) {
							if (activity.fromActivity
									.equals(ArticleActivity.class.getSimpleName())) {
								pId = "01124";
							}else if (activity.fromActivity.equals(VPlayerActivity.class
									.getSimpleName())) {
								pId = "01133";
							} else if (activity.fromActivity.equals(PictureActivity.class
									.getSimpleName())) {// 相册评论
								pId = "01128";
							} else if (activity.fromActivity
									.equals(ComicPictureActivity.class.getSimpleName())) {
								pId = "01177";
							}
						}
						if(isFromSelfMedia){
							pId = "01168";
						}
						String aId = "00050001";
						PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
						PingBackUtil.JsonToString(pbb1, context);
					}
				});

			} else {
				hodler.huo.setImageResource(R.drawable.community_hot_pressed);
				hodler.huo.setClickable(false);
			}
			if(VivaApplication.config.isNightMode()){
				hodler.pinglun.setImageResource(R.drawable.community_comment_selecter_night);
			}else{
				hodler.pinglun.setImageResource(R.drawable.community_comment_selecter);
			}
			// Opens the input for a reply to this comment, passing the group position, comment id,
			// nikename, the author uid as a string and the author nickname.
			hodler.pinglun.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.showInput(groupPosition, commentItems.get(groupPosition)
							.getId(), nikename, commentItems.get(groupPosition)
							.getCommunityUser().getUid()+"", commentItems.get(groupPosition)
							.getCommunityUser().getNickName());
				}
			});
		}else{
			// Article mode hides the like and reply buttons entirely.
			hodler.huo.setVisibility(View.GONE);
			hodler.pinglun.setVisibility(View.GONE);
		}

		// The bottom line shows under the last group only when that group has no reply rows;
		// otherwise its last child row draws the line.
		if( groupPosition == getGroupCount()-1 && getChildrenCount(groupPosition) == 0){
			hodler.line_bottom.setVisibility(View.VISIBLE);
			if(isFromArticle){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(25, 0, 25, 0); // l，t，r，b
				hodler.line_bottom.setLayoutParams(lp);
			}
		}else{
			hodler.line_bottom.setVisibility(View.GONE);	
		}
		return convertView;
	}

	/**
	 * Binds one reply row, or the trailing view-all row for a comment with more than ten replies.
	 * A reply row is a single TextView built from clickable spans: the author name, then 回复 and
	 * the target name when grade is 3, then " : " and the content.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild hodler = null;

		if (convertView == null) {
			hodler = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.community_square_listview_three, parent, false);
			hodler.comment_contents = (TextView) convertView
					.findViewById(R.id.community_square_tacomment_name);
			hodler.comment_allcomments = (TextView) convertView
					.findViewById(R.id.community_square_allcomments);

			hodler.comment_layout = (RelativeLayout) convertView
					.findViewById(R.id.community_square_tacomment_layout);
			hodler.vie = convertView
					.findViewById(R.id.community_square_tacomment_view);
			hodler.line_bottom = (RelativeLayout) convertView
					.findViewById(R.id.community_square_tacomment_line_bottom);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolderChild) convertView.getTag();
		}
		// getChildrenCount reports zero children for a null reply list, and this bind returns a
		// null view for that case.
		if (commentItems.get(groupPosition).getCommunityCommentInfo()
				.getCommentList() == null) {
			convertView = null;
		} else {
			// Example: commentCount 25 with 10 loaded replies gives 11 children. Child 10 becomes
			// the row showing the total of 25, and tapping it runs AllCommentsTask for this group.
			if (commentItems.get(groupPosition).getCommunityCommentInfo()
					.getCommentCount() > 10
					&& childPosition == getChildrenCount(groupPosition) - 1) {
				hodler.comment_contents.setVisibility(View.GONE);
				hodler.comment_allcomments.setVisibility(View.VISIBLE);
				hodler.comment_allcomments.setText("查看"
						+ commentItems.get(groupPosition).getCommunityCommentInfo().getCommentCount()
						+ "条评论");
				hodler.comment_allcomments
						.setTextColor(context.getResources().getColor(
								R.color.jingxuan_more_xingqu_title_color));
				hodler.comment_allcomments.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtil.startTask(new AllCommentsTask(groupPosition));
						
					}
				});
				// The layout itself is made non-clickable, so only the view-all text reacts on
				// this row.
				hodler.comment_layout.setClickable(false);
			} else {
				// Restores the clickability that a recycled view-all row may have turned off.
				hodler.comment_layout.setClickable(true);
				hodler.comment_contents.setVisibility(View.VISIBLE);
				hodler.comment_allcomments.setVisibility(View.GONE);
				if(VivaApplication.config.isNightMode()){
					hodler.comment_contents.setTextColor(context.getResources().getColor(R.color.night_010));
				}else{
					hodler.comment_contents.setTextColor(context.getResources().getColor(R.color.day_010));
				}
				all_Pingluns = commentItems.get(groupPosition).getCommunityCommentInfo()
						.getCommentList();
				// childId and userId both hold the reply author's uid. childId, the shared field,
				// feeds the name span, while userId is captured by the listeners.
				childId=commentItems.get(groupPosition).getCommunityCommentInfo()
						.getCommentList().get(childPosition).getUid();
				final String userName=commentItems.get(groupPosition).getCommunityCommentInfo()
						.getCommentList().get(childPosition).getNickName()+"";
				final int userId=commentItems.get(groupPosition).getCommunityCommentInfo()
						.getCommentList().get(childPosition).getUid();
				String mNickName=all_Pingluns.get(childPosition).getNickName()+"";
				String content=" : "+all_Pingluns.get(childPosition)
						.getCommentContent();
				int mGrade=all_Pingluns.get(childPosition).getGrade();
				String mReplyName=all_Pingluns.get(childPosition).getReplyName()+"";
				int replayId=all_Pingluns.get(childPosition).getReplyUid();
				// Grade 3 renders as name回复replyName, each name with its own ShuoMClickableSpan on
				// that user's uid. Any other grade shows only the author name before the content.
				if(mGrade==3){
					SpannableString spanmNickName = new SpannableString(mNickName);
					ClickableSpan clickmNickName = new ShuoMClickableSpan(mNickName,context,childId,groupPosition,mFromId);
					spanmNickName.setSpan(clickmNickName, 0,mNickName.length(),
					         Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					hodler.comment_contents.setText(spanmNickName);
					hodler.comment_contents.append("回复");
					SpannableString spanmReplyName=new SpannableString(mReplyName);
				    ClickableSpan clickmReplyName = new ShuoMClickableSpan(mReplyName,context,replayId,groupPosition,mFromId);
				    spanmReplyName.setSpan(clickmReplyName, 0,mReplyName.length(),
					         Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				    hodler.comment_contents.append(spanmReplyName);
				}else{
					SpannableString spanmNickName = new SpannableString(mNickName);
				    ClickableSpan clickmNickName = new ShuoMClickableSpan(mNickName,context,childId,groupPosition,mFromId);
				    spanmNickName.setSpan(clickmNickName, 0,mNickName.length(),
					         Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				    hodler.comment_contents.setText(spanmNickName);
				}
				// twoID concatenates the comment id and the reply author's uid as strings; for
				// example, id 88 and uid 5 give 885. It is passed to both the content span and
				// showInput.
				final String twoID =commentItems.get(groupPosition).getId()+""+
						commentItems.get(groupPosition).getCommunityCommentInfo()
						.getCommentList().get(childPosition).getUid()+"";
				final String communityCommentId=commentItems.get(groupPosition).getCommunityCommentInfo()
						.getCommentList().get(childPosition).getCommunityCommentId();
				// The content span covers " : " plus the text and hands the positions, names, ids
				// and activity to CommentMClickableSpan.
				SpannableString spanContent = new SpannableString(content);
				ClickableSpan clickContent = new CommentMClickableSpan(content,activity,context,childPosition,groupPosition,nikename,userName,userId,twoID,commentItems.get(groupPosition).getId(),communityCommentId);
				spanContent.setSpan(clickContent, 0,content.length(),
				         Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				hodler.comment_contents.append(spanContent);		
				// LinkMovementMethod makes the spans respond to taps. It is set only for replies
				// written by other users, matching the row tap below, which opens the reply input
				// only for them.
				if(meUserId!=userId){
					hodler.comment_contents.setMovementMethod(LinkMovementMethod.getInstance());
				}
				// Tapping the row outside the spans opens a reply to this reply, but only when
				// someone else wrote it and an activity is present.
				hodler.comment_layout.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						if(meUserId!=userId && activity!=null){
							activity.showInput(childPosition, groupPosition, nikename, userName, userId, twoID, commentItems.get(groupPosition).getId(),communityCommentId);
						}
					}
					
				});
				// Long-pressing the text or the row copies the reply content through the activity
				// when one is present. It returns true, consuming the event so no click follows
				// the long press.
				hodler.comment_contents.setOnLongClickListener(new OnLongClickListener() {	
					@Override
					public boolean onLongClick(View v) {
						if(activity!=null)activity.copyUserComment(commentItems.get(groupPosition).getCommunityCommentInfo()
								.getCommentList().get(childPosition).getCommentContent());
						return true;
					}
				});
				
				hodler.comment_layout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(activity!=null)activity.copyUserComment(commentItems.get(groupPosition).getCommunityCommentInfo()
								.getCommentList().get(childPosition).getCommentContent());
						return true;
					}
				});
				// Both touch listeners recolour the row background: the pressed colour on down and
				// move, the normal colour on up and cancel. They return false, so the views still
				// receive clicks, long clicks and span taps.
				final ViewHolderChild child = hodler;
				hodler.comment_layout
						.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:// 按下事件发生后执行代码的区域
									if(VivaApplication.config.isNightMode()){
										child.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
									}else{
										child.comment_layout.setBackgroundResource(R.color.day_ed26_press);	
									}
									break;
								case MotionEvent.ACTION_UP:// 松开事件发生后
									if(VivaApplication.config.isNightMode()){
										child.comment_layout.setBackgroundResource(R.color.night_eded2626);
									}else{
										child.comment_layout.setBackgroundResource(R.color.day_eded2626);
									}
									break;
								case MotionEvent.ACTION_MOVE:// 滑动事件发生时
									if(VivaApplication.config.isNightMode()){
										child.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
									}else{
										child.comment_layout.setBackgroundResource(R.color.day_ed26_press);
									}
									break;
								case MotionEvent.ACTION_CANCEL:// 取消事件发生时
									if(VivaApplication.config.isNightMode()){
										child.comment_layout.setBackgroundResource(R.color.night_eded2626);
									}else{
										child.comment_layout.setBackgroundResource(R.color.day_eded2626);
									}
									break;
								}
								// 返回值决定监听器是否拦截该事件，false表示不拦截，
								// 这样的话，后续的事件还会向这个View发送
								return false;
							}
						});
				hodler.comment_contents
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:// 按下事件发生后执行代码的区域
							if(VivaApplication.config.isNightMode()){
								child.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
							}else{
								child.comment_layout.setBackgroundResource(R.color.day_ed26_press);	
							}
							break;
						case MotionEvent.ACTION_UP:// 松开事件发生后
							if(VivaApplication.config.isNightMode()){
								child.comment_layout.setBackgroundResource(R.color.night_eded2626);
							}else{
								child.comment_layout.setBackgroundResource(R.color.day_eded2626);
							}
							break;
						case MotionEvent.ACTION_MOVE:// 滑动事件发生时
							if(VivaApplication.config.isNightMode()){
								child.comment_layout.setBackgroundResource(R.color.night_eded2626_press);
							}else{
								child.comment_layout.setBackgroundResource(R.color.day_ed26_press);
							}
							break;
						case MotionEvent.ACTION_CANCEL:// 取消事件发生时
							if(VivaApplication.config.isNightMode()){
								child.comment_layout.setBackgroundResource(R.color.night_eded2626);
							}else{
								child.comment_layout.setBackgroundResource(R.color.day_eded2626);
							}
							break;
						}
						// 返回值决定监听器是否拦截该事件，false表示不拦截，
						// 这样的话，后续的事件还会向这个View发送
						return false;
					
					}
				});
			}
			// Only the first reply row shows the container view, with a background matching night
			// mode.
			if(VivaApplication.config.isNightMode()){
				hodler.vie.setBackgroundResource(R.drawable.black_comment_container);
			}else{
				hodler.vie.setBackgroundResource(R.drawable.white_comment_container);
			}
			if (childPosition == 0) {
				hodler.vie.setVisibility(View.VISIBLE);
			} else {
				hodler.vie.setVisibility(View.GONE);
			}
			// The last child of each group gets bottom padding from jingxuan_item_padding_l. The
			// final row of the whole list clears that padding and instead shows the bottom line
			// with top padding.
			if (childPosition == getChildrenCount(groupPosition) - 1) {
				convertView.setPadding(
						0,
						0,
						0,
						context.getResources().getDimensionPixelSize(
								R.dimen.jingxuan_item_padding_l));
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
			if(groupPosition==getGroupCount()-1 && childPosition == getChildrenCount(groupPosition) - 1){
				hodler.line_bottom.setVisibility(View.VISIBLE);
				hodler.line_bottom
				.setPadding(
						0,
						context.getResources().getDimensionPixelSize(
								R.dimen.jingxuan_item_padding_xl),
						0, 0);
				convertView.setPadding(0, 0, 0, 0);
			}else{
				hodler.line_bottom.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Fetches the full reply list for the comment at mPos on a background thread, showing a
	 * loading dialog while an activity is present. A null result or null data shows the not_net
	 * toast. Otherwise the data goes to AllCommentFragement.invoke with the comment item and the
	 * adapter's mFromId and isFromSelfMedia.
	 */
	private class AllCommentsTask extends AsyncTask<Void, Void, Result<CommunityCommentInfo>> {
		DialogFragment dialog;
		int mPos =0;
		
		public AllCommentsTask(int mPos) {
			this.mPos = mPos;
		}
		@Override
		protected void onPreExecute() {
			if(activity!=null)dialog = AppUtil.showLoadingDialog(activity.getSupportFragmentManager());
		}
		@Override
		protected Result<CommunityCommentInfo> doInBackground(
				Void... params) {
			// Reads the comment id of the group at mPos on the background thread.
			return new HttpHelper().getComments(commentItems.get(mPos).getId());
		}

		@Override
		protected void onPostExecute(Result<CommunityCommentInfo> result) {
			if (dialog != null) {
				// dismissAllowingStateLoss dismisses the dialog even if the activity saved its
				// state while the request ran.
				dialog.dismissAllowingStateLoss();
			}
			if(result==null||result.getData()==null){
				if(activity!=null){
					Toast.makeText(activity, R.string.not_net, Toast.LENGTH_SHORT).show();
				}
			}else{
				CommunityCommentInfo commentInfo = new CommunityCommentInfo();
				commentInfo=result.getData();
				AllCommentFragement.invoke(activity,context,mPos,commentItems.get(mPos),commentInfo,mFromId,isFromSelfMedia);
				
			}

		}
	}
	

	/**
	 * Sends a like for the comment at mHotPos, then updates the local data in onPostExecute. On
	 * success it updates this adapter's items, any duplicate of the same comment in the other
	 * section, and the comment models of any CommentActivity static activity references that are
	 * set, then refreshes.
	 */
	private class HotTask extends
			AsyncTask<Void, Void, Result<Boolean>> {
		int mHotPos = -1;

		public HotTask(int mPos) {
			mHotPos = mPos;
		}

		@Override
		protected Result<Boolean> doInBackground(
				Void... params) {
			Result<Boolean> result=null;
			// The like is sent only when the position differs from the previous request's. A
			// repeated position returns null, which onPostExecute treats the same as a failure.
			if(defaultmHotPos!=mHotPos){
				defaultmHotPos=mHotPos;
				result = new HttpHelper().subLike(
						commentItems.get(mHotPos).getId());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result<Boolean> result) {
			// On success, the current user is read from the user DAO by login id and prepended as
			// a liker, with their user type as status and their image as head icon. The item is
			// then marked liked and its count raised by one.
			if(result!=null&&result.getData()){
				userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
					LikeUser huo = new LikeUser();
					huo.setStatus(userInfo.getUser_type());
					huo.setHeadIcon(userInfo
							.getUser_image());
					huo.setUid(Login.getLoginId(VivaApplication.getAppContext()));
					// all_HuoNew ends up as the item's own list, modified in place. That same list
					// object is then shared with every duplicate entry updated below.
					List<LikeUser> all_HuoNew = new ArrayList<LikeUser>();
					all_HuoNew = commentItems.get(mHotPos).getLikeInfo()
							.getLikeUser();
					all_HuoNew.add(0, huo);
					commentItems.get(mHotPos).getLikeInfo().setLikeUser(all_HuoNew);
					commentItems.get(mHotPos).getLikeInfo().setLiked(true);
					commentItems.get(mHotPos).getLikeInfo().setLikeCount(commentItems.get(mHotPos).getLikeInfo().getLikeCount()+1);
					// The same comment can appear in both sections. A liked latest item, where
					// mHotPos is at least hot_size, is searched for among the hot items. Each
					// match is updated here, and the static activity models are updated at that
					// hot index.
					if(mHotPos>=hot_size){
						for(int i=0;i<hot_size;i++){
							if(commentItems.get(mHotPos).getId().equals(commentItems.get(i).getId())){
								if(mHotPos!=i){
									commentItems.get(i).getLikeInfo().setLikeUser(all_HuoNew);
									commentItems.get(i).getLikeInfo().setLiked(true);
									commentItems.get(i).getLikeInfo().setLikeCount(commentItems.get(i).getLikeInfo().getLikeCount()+1);
									// Each static activity reference is updated only when it is
									// set and its list is longer than the index. The count copied
									// is the liked item's new count rather than an increment.
									if(CommentActivity.articleActivity!=null){
										if((CommentActivity.articleActivity.newModel.getListNewModelItems()!=null)&&(CommentActivity.articleActivity.newModel.getListNewModelItems().size()>i)){
											CommentActivity.articleActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeUser(all_HuoNew);
											CommentActivity.articleActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLiked(true);
											CommentActivity.articleActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeCount(commentItems.get(mHotPos).getLikeInfo().getLikeCount());
											CommentActivity.articleActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
										}
										
									}
									if(CommentActivity.pictureActivity!=null){
										if((CommentActivity.pictureActivity.newModel.getListNewModelItems()!=null)&&(CommentActivity.pictureActivity.newModel.getListNewModelItems().size()>i)){
											CommentActivity.pictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeUser(all_HuoNew);
											CommentActivity.pictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLiked(true);
											CommentActivity.pictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeCount(commentItems.get(mHotPos).getLikeInfo().getLikeCount());
											if(CommentActivity.pictureActivity.mArticleMoreFragment!=null){
												if(CommentActivity.pictureActivity.mArticleMoreFragment.mCommentAdapter!=null){
													CommentActivity.pictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
												}
											}
										}
										
									}
									if(CommentActivity.vPlayerActivity!=null){
										if((CommentActivity.vPlayerActivity.newModel.getListNewModelItems()!=null)&&(CommentActivity.vPlayerActivity.newModel.getListNewModelItems().size()>i)){
											CommentActivity.vPlayerActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeUser(all_HuoNew);
											CommentActivity.vPlayerActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLiked(true);
											CommentActivity.vPlayerActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeCount(commentItems.get(mHotPos).getLikeInfo().getLikeCount());
										}
										
									}
									if(CommentActivity.comicpictureActivity!=null){
										if((CommentActivity.comicpictureActivity.newModel.getListNewModelItems()!=null)&&(CommentActivity.comicpictureActivity.newModel.getListNewModelItems().size()>i)){
											CommentActivity.comicpictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeUser(all_HuoNew);
											CommentActivity.comicpictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLiked(true);
											CommentActivity.comicpictureActivity.newModel.getListNewModelItems().get(i).getLikeInfo().setLikeCount(commentItems.get(mHotPos).getLikeInfo().getLikeCount());
											if(CommentActivity.comicpictureActivity.mArticleMoreFragment!=null){
												if(CommentActivity.comicpictureActivity.mArticleMoreFragment.mCommentAdapter!=null){
													CommentActivity.comicpictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
												}
											}
											
										}
										
									}
									
								}
							}
						}
					}else{
						// A liked hot item is searched for from index hot_size-1 to the end of the
						// list, and other matching entries are updated. The static activity models
						// are then updated at mHotPos itself.
						for(int i=hot_size-1;i<commentItems.size();i++){
							if(commentItems.get(mHotPos).getId().equals(commentItems.get(i).getId())){
								if(mHotPos!=i){
									commentItems.get(i).getLikeInfo().setLikeUser(all_HuoNew);
									commentItems.get(i).getLikeInfo().setLiked(true);
									commentItems.get(i).getLikeInfo().setLikeCount(commentItems.get(i).getLikeInfo().getLikeCount()+1);
								}
							}
						}
						if(CommentActivity.articleActivity!=null){
							if((CommentActivity.articleActivity.newModel.getListNewModelItems()!=null)&&(CommentActivity.articleActivity.newModel.getListNewModelItems().size()>mHotPos)){
								CommentActivity.articleActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeUser(all_HuoNew);
								CommentActivity.articleActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLiked(true);
								CommentActivity.articleActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeCount(commentItems.get(mHotPos).getLikeInfo().getLikeCount());
								CommentActivity.articleActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
							}
							
						}
						if(CommentActivity.pictureActivity!=null){
							if((CommentActivity.pictureActivity.newModel.getListNewModelItems()!=null)&&(CommentActivity.pictureActivity.newModel.getListNewModelItems().size()>mHotPos)){
								CommentActivity.pictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeUser(all_HuoNew);
								CommentActivity.pictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLiked(true);
								CommentActivity.pictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeCount(commentItems.get(mHotPos).getLikeInfo().getLikeCount());
								if(CommentActivity.pictureActivity.mArticleMoreFragment!=null){
									CommentActivity.pictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
								}
							}
							
						}
						if(CommentActivity.vPlayerActivity!=null){
							if((CommentActivity.vPlayerActivity.newModel.getListNewModelItems()!=null)&&(CommentActivity.vPlayerActivity.newModel.getListNewModelItems().size()>mHotPos)){
								CommentActivity.vPlayerActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeUser(all_HuoNew);
								CommentActivity.vPlayerActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLiked(true);
								CommentActivity.vPlayerActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeCount(commentItems.get(mHotPos).getLikeInfo().getLikeCount());
							}
							
						}
						if(CommentActivity.comicpictureActivity!=null){
							if((CommentActivity.comicpictureActivity.newModel.getListNewModelItems()!=null)&&(CommentActivity.comicpictureActivity.newModel.getListNewModelItems().size()>mHotPos)){
								CommentActivity.comicpictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeUser(all_HuoNew);
								CommentActivity.comicpictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLiked(true);
								CommentActivity.comicpictureActivity.newModel.getListNewModelItems().get(mHotPos).getLikeInfo().setLikeCount(commentItems.get(mHotPos).getLikeInfo().getLikeCount());
								if(CommentActivity.comicpictureActivity.mArticleMoreFragment!=null){
									CommentActivity.comicpictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
								}
							}
							
						}
						
					}
					// Refreshes after a success, and the call below refreshes after any result.
					// The like button is therefore rebound: disabled with the pressed image when
					// liked, or re-enabled when still not liked.
					CommentAdapter.this.notifyDataSetChanged();
			}
			
			CommentAdapter.this.notifyDataSetChanged();
		}
	}

	/**
	 * Reply rows equal the loaded list size, plus one view-all row when the total comment count
	 * exceeds ten. For example, count 10 with 10 loaded gives 10, and count 11 with 10 loaded
	 * gives 11. A null list gives 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (commentItems.get(groupPosition).getCommunityCommentInfo().getCommentList() == null) {
			return 0;
		}
		int count = commentItems.get(groupPosition).getCommunityCommentInfo()
				.getCommentCount() > 10 ? (commentItems.get(groupPosition)
				.getCommunityCommentInfo().getCommentList().size() + 1) : commentItems
				.get(groupPosition).getCommunityCommentInfo().getCommentList()
				.size();
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return commentItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// One group per comment item, with the hot and latest sections counted together.
		return commentItems.size();

	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so an id carries no identity beyond
	 * the row's position.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return commentItems.get(groupPosition).getCommunityCommentInfo()
				.getCommentList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children are not selectable; reply rows handle taps through their own span and layout
	 * listeners.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Views looked up once for each inflated group row and reused on every later bind.
	 */
	private class ViewHolderGroup {

		LinearLayout layout;
		RelativeLayout head;
		TextView title;
		View line;
		View line_bottom;
		ImageView icon;
		TextView name;
		TextView content;
		TextView time;
		MasterTextView icon_name;
		CircleProgressBar bar;
		CircleProgressBar bar2;
		ImageView miter_upper;
		ImageView miter_middle;
		ImageView pinglun;
		ImageView huo;
		TextView likesize;
		ImageView like_one;
		ImageView like_two;
		ImageView like_three;

	}

	/**
	 * Views looked up once for each inflated reply row and reused on every later bind.
	 */
	private class ViewHolderChild {
		RelativeLayout comment_layout;
		RelativeLayout line_bottom;
		TextView comment_contents;
		TextView comment_allcomments;
		View vie;
	}
	
	/**
	 * Read during binding, so it affects rows bound after the call; already visible rows change
	 * only after notifyDataSetChanged.
	 */
	public void setArticleFlag(boolean flag){
		isFromArticle = flag ;
	}
	/**
	 * Background colour for group rows, applied only while article mode is on.
	 */
	public  void setArticleColor(int color){
		mColor = color;
	}
}
