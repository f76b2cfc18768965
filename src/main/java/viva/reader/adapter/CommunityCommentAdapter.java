/*
 * Renders each CommentList entry as one row of styled text: the author's nickname, then "回复" and
 * the replied-to name when the grade is 3, then the comment body, with each part a clickable span.
 * Each constructor stores one fragment and leaves the other null, and the row callbacks go only to
 * the non-null fragment: a tap opens its reply input and a long press passes the comment to its
 * copy method. Every getView call re-reads the logged-in user's nickname and id into fields. Those
 * fields decide whether taps and links respond for that row.
 */
package viva.reader.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.article.AllCommentFragement;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.store.VivaDBContract;
import viva.reader.util.CommentMClickableSpan;
import viva.reader.util.ShuoMClickableSpan;

public class CommunityCommentAdapter extends BaseAdapter{
	private Context context;
	private List<CommentList> commentLists;
	AllCommentFragement allCommentFragement;
	CommunityCommentFragement communityCommentFragement;
	/**
	 * Overwritten with the current row's author uid in getView and read right away to build that
	 * row's nickname span.
	 */
	int iid = 0;
	/**
	 * Logged-in user's nickname; keeps its previous value when the user query finds no row or
	 * fails.
	 */
	String nikename = "";
	/**
	 * Passed unchanged to every ShuoMClickableSpan built for the rows.
	 */
	int mFromId = -1;
	/**
	 * Logged-in user's id, 0 until a matching user row is read; compared with each row's uid to
	 * tell the user's own comments apart.
	 */
	int meUserId;
    
	/**
	 * Article-comment variant: communityCommentFragement stays null, so only allCommentFragement
	 * gets reply and copy callbacks.
	 */
	public CommunityCommentAdapter(Context context,AllCommentFragement allCommentFragement,List<CommentList> commentLists,int fromId ){
		super();
		this.context = context;
		this.allCommentFragement = allCommentFragement;
		this.commentLists = commentLists;
		mFromId = fromId;
	}
	
	/**
	 * Community variant: allCommentFragement stays null, so only communityCommentFragement gets
	 * reply and copy callbacks.
	 */
	public CommunityCommentAdapter(Context context,CommunityCommentFragement communityCommentFragement,List<CommentList> commentLists,int fromId ){
		super();
		this.context = context;
		this.communityCommentFragement = communityCommentFragement;
		this.commentLists = commentLists;
		mFromId = fromId;
	}

	@Override
	public int getCount() {
		// Reads the caller's list directly, so the row count follows whatever that list holds when
		// the ListView asks.
		return commentLists.size();
	}

	@Override
	public Object getItem(int position) {
		return commentLists.get(position);
	}
	@Override
	public boolean isEnabled(int position) {
		// Rows are never enabled as list items; taps reach the listeners set on each row's own
		// views in getView instead.
		return false;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Cursor cursor = null;
		// 拿出你的用户名和昵称
		try {
			// Looks up the user row whose user_id equals the current login id; only the first
			// matching row is read.
			cursor = context.getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { Login.getLoginId(VivaApplication.getAppContext()) + "" }, null);
			if (cursor != null && cursor.moveToFirst()) {
				nikename = cursor.getString(cursor.getColumnIndex("nickname"));
				meUserId =  cursor.getInt(cursor.getColumnIndex("user_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// A fresh row is inflated on every call; convertView is replaced rather than reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.community_comment_layout, parent, false);
		final TextView  allContent=(TextView)convertView.findViewById(R.id.community_comment_all_content);
		final RelativeLayout comment_layout = (RelativeLayout)convertView.findViewById(R.id.community_square_tacomment_layout);
		iid = commentLists.get(position).getUid();
		final String twoID = commentLists.get(position).getUid()+"";
		final String userName = commentLists.get(position).getNickName() + "";
		final int userid = commentLists.get(position).getUid();
		String mNickName = commentLists.get(position).getNickName()+"";
		final String mCommentContent = " : " + commentLists.get(position).getCommentContent();
		int mGrade = commentLists.get(position).getGrade();
		String mReplyName = commentLists.get(position).getReplyName();
		int replayId = commentLists.get(position).getReplyUid();
		
		// Tapping the row opens the reply input only for comments written by someone other than
		// the logged-in user.
		comment_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(meUserId!=userid){
					if(allCommentFragement!=null){
						allCommentFragement.showInput(position,nikename,userName,userid, twoID);
					}
					if(communityCommentFragement!=null){
						communityCommentFragement.showInput(position,nikename,userName,userid, twoID);
					}
				}
			}
		});
		// Grade 3 marks a reply: nickname "A" replying to "B" with text "hi" shows "A回复B : hi".
		// Both names link through ShuoMClickableSpan, the first with the author uid and the second
		// with the reply uid.
		if(mGrade==3){
			SpannableString spanmNickName = new SpannableString(mNickName);
			ClickableSpan clickmNickName = new ShuoMClickableSpan(userName,context,iid,position,mFromId);
			spanmNickName.setSpan(clickmNickName, 0, mNickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			allContent.setText(spanmNickName);
		    // append keeps the span already set by setText, so both names stay clickable.
		    allContent.append("回复");
		    SpannableString spanmReplyName = new SpannableString(mReplyName);
			ClickableSpan clickmReplyName = new ShuoMClickableSpan(userName,context,replayId,position,mFromId);
			spanmReplyName.setSpan(clickmReplyName, 0, mReplyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			allContent.append(spanmReplyName);
		}else{
			// Any other grade shows only the author's nickname before the comment body.
			SpannableString spanmNickName = new SpannableString(mNickName);
			ClickableSpan clickmNickName = new ShuoMClickableSpan(userName,context,iid,position,mFromId);
			spanmNickName.setSpan(clickmNickName, 0, mNickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			allContent.setText(spanmNickName);
		}
		
		// Built from the same parts as mCommentContent, so the body reads " : " followed by the
		// comment.
		String commentText = " : " + commentLists.get(position).getCommentContent();
		SpannableString spanCommentText = new SpannableString(commentText);
		ClickableSpan clickCommentText = null;
		if(allCommentFragement!=null){
			clickCommentText = new CommentMClickableSpan(commentText,allCommentFragement,context,position,nikename,userName,userid,twoID);
		}
		if(communityCommentFragement!=null){
			clickCommentText = new CommentMClickableSpan(commentText,communityCommentFragement,context,position,nikename,userName,userid,twoID);
		}

		// The span covers the whole body, including the leading " : ", so a tap anywhere on it
		// reaches CommentMClickableSpan.
		spanCommentText.setSpan(clickCommentText, 0, commentText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		allContent.append(spanCommentText);
		
		// ClickableSpans only receive taps once LinkMovementMethod is set, so name and body links
		// stay inert on the user's own comments.
		if(meUserId!=userid){
			allContent.setMovementMethod(LinkMovementMethod.getInstance());
		}
	
		// 长按复制评论内容
		allContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if(allCommentFragement!=null){
					allCommentFragement.copyUserComment(commentLists.get(position).getCommentContent());
			    }
				if(communityCommentFragement!=null){
					communityCommentFragement.copyUserComment(commentLists.get(position).getCommentContent());
			    }
				return true;
			}
		});
		
		// The same copy action on the row itself, so long-pressing outside the text also works.
		comment_layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if(allCommentFragement!=null){
					allCommentFragement.copyUserComment(commentLists.get(position).getCommentContent());
				}
				if(communityCommentFragement!=null){
					communityCommentFragement.copyUserComment(commentLists.get(position).getCommentContent());
				}
				return true;
			}
		});

		// DOWN and MOVE paint the pressed colour and UP and CANCEL restore the normal one, each
		// picked for day or night mode. Returning false lets the click and long-click listeners
		// still fire.
		comment_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (VivaApplication.config.isNightMode()) {
						comment_layout.setBackgroundResource(R.color.night_eded2626_press);
					} else {
						comment_layout.setBackgroundResource(R.color.day_ed26_press);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (VivaApplication.config.isNightMode()) {
						comment_layout.setBackgroundResource(R.color.night_eded2626);
					} else {
						comment_layout.setBackgroundResource(R.color.day_eded2626);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (VivaApplication.config.isNightMode()) {
						comment_layout.setBackgroundResource(R.color.night_eded2626_press);
					} else {
						comment_layout.setBackgroundResource(R.color.day_ed26_press);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (VivaApplication.config.isNightMode()) {
						comment_layout.setBackgroundResource(R.color.night_eded2626);
					} else {
						comment_layout.setBackgroundResource(R.color.day_eded2626);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		// Touches on the text repaint comment_layout, not the text view, so the whole row shows
		// the pressed state. Returning false keeps the span clicks and the long press working.
		allContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (VivaApplication.config.isNightMode()) {
						comment_layout.setBackgroundResource(R.color.night_eded2626_press);
					} else {
						comment_layout.setBackgroundResource(R.color.day_ed26_press);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (VivaApplication.config.isNightMode()) {
						comment_layout.setBackgroundResource(R.color.night_eded2626);
					} else {
						comment_layout.setBackgroundResource(R.color.day_eded2626);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (VivaApplication.config.isNightMode()) {
						comment_layout.setBackgroundResource(R.color.night_eded2626_press);
					} else {
						comment_layout.setBackgroundResource(R.color.day_ed26_press);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (VivaApplication.config.isNightMode()) {
						comment_layout.setBackgroundResource(R.color.night_eded2626);
					} else {
						comment_layout.setBackgroundResource(R.color.day_eded2626);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		// The newly inflated row, with all listeners bound to this position.
		return convertView;
	}
}
