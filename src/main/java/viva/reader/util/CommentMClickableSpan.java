/*
 * Makes a span of comment text clickable so that tapping it opens a reply input on whichever
 * screen built it. Each of the six constructors stores one host screen along with the reply data:
 * positions, nikename, userName, userId, twoid and, for some hosts, the community ids. It also
 * sets the from code to a value from 1 to 6. onClick switches on from to choose the one host field
 * that was filled and passes the stored values to that host's showInput.
 */
package viva.reader.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import viva.reader.activity.CommentActivity;
import viva.reader.article.AllCommentFragement;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityHomepPageFragement;
import viva.reader.fragment.community.CommunitySquareFragement;

public class CommentMClickableSpan extends ClickableSpan {

	Context context;
	String string;
	/**
	 * Selects the host in onClick: 1 square, 2 friends, 3 homepage, 4 CommentActivity, 5 community
	 * comment fragment, 6 all-comment fragment; the initial -1 matches no case.
	 */
	int from = -1;
	private CommunityFriendsFragement communityFriendsFragement;
	private CommunitySquareFragement communitySquareFragement;
	private CommunityHomepPageFragement communityHomepPageFragement;
	int childPosition;

	private CommunityCommentFragement communityCommentFragement;

	private AllCommentFragement allCommentFragement;

	private CommentActivity commentActivity;

	int groupPosition;

	int childId;

	/**
	 * The constructors for from 5 and 6 never set communityID or communityCommentId, so those keep
	 * their "" defaults; their showInput calls do not take them anyway.
	 */
	String nikename = "";

	String userName = "";

	int userId = 0;

	String twoid = "";

	String communityID = "";

	String communityCommentId="";

	public CommentMClickableSpan(int childPosition, 
			String string,
			CommunityFriendsFragement csf,
			Context context,
			int articldId,
			int childId,
			String nikename,
			String userName,
			int userId,
			String twoid,
			String communityID,
			String communityCommentId) {

		this.childPosition = childPosition;
		this.string = string;
		this.communityFriendsFragement = csf;
		this.context = context;
		// The articldId argument goes into the childId field, and the childId argument into
		// groupPosition, which onClick passes as the second position to showInput.
		this.childId = articldId;
		this.groupPosition = childId;
		this.nikename = nikename;
		this.userName = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.communityCommentId = communityCommentId;
		from = 2;
	}


	public CommentMClickableSpan(int childPosition, 
			String string,
			CommunityHomepPageFragement communityHomepPageFragement,
			Context context,
			int articldId,
			int childId,
			String nikename,
			String username,
			int userId,
			String twoId,
			String communityID,
			String communityCommentId) {

		this.childPosition = childPosition;
		this.string = string;
		this.communityHomepPageFragement = communityHomepPageFragement;
		this.context = context;
		this.childId = articldId;
		this.groupPosition = childId;
		this.nikename = nikename;
		this.userName = username;
		this.userId = userId;
		this.twoid = twoId;
		this.communityID = communityID;
		this.communityCommentId = communityCommentId;
		from = 3;
	}

	public CommentMClickableSpan(int childPosition, 
			String string,
			CommunitySquareFragement css,
			Context context,
			int articldId,
			int childId,
			String nikename,
			String userName,
			int userId,
			String twoid,
			String communityID,
			String communityCommentId) {

		this.childPosition = childPosition;
		this.string = string;
		this.communitySquareFragement = css;
		this.context = context;
		this.childId = articldId;
		this.groupPosition = childId;
		this.nikename = nikename;
		this.userName = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.communityCommentId = communityCommentId;
		from = 1;
	}

	public CommentMClickableSpan(String string, CommentActivity commentActivity,
			Context context, int articldId, int childId, String nikename,
			String username,int userId,String twoId,String communityID,String communityCommentId) {

		this.string = string;
		this.commentActivity = commentActivity;
		this.context = context;
		this.groupPosition = childId;
		// Unlike the community constructors, here articldId becomes childPosition rather than
		// childId.
		this.childPosition = articldId;
		this.nikename = nikename;
		this.userName = username;
		this.userId = userId;
		this.twoid = twoId;
		this.communityID = communityID;
		this.communityCommentId =communityCommentId;
		from = 4;
	}

	public CommentMClickableSpan(String string,
			AllCommentFragement allCommentFragement, Context context,
			int articldId, String nikename,String userName,int userId,String twoId) {

		this.string = string;
		this.allCommentFragement = allCommentFragement;
		this.context = context;
		// articldId becomes groupPosition, the only position the five-argument showInput receives.
		this.groupPosition = articldId;
		this.nikename = nikename;
		this.userName=userName;
		this.userId = userId;
		this.twoid = twoId;
		from = 6;
	}

	public CommentMClickableSpan(String string,
			CommunityCommentFragement communityCommentFragement,
			Context context, int articldId, String nikename,String userName,int userId,String twoId) {

		this.string = string;
		this.communityCommentFragement = communityCommentFragement;
		this.context = context;
		this.groupPosition = articldId;
		this.nikename = nikename;
		this.userName=userName;
		this.userId = userId;
		this.twoid = twoId;
		from = 5;
	}

	/**
	 * The empty body leaves the paint unchanged, so the span text does not get ClickableSpan's
	 * default link colour and underline.
	 */
	@Override
	public void updateDrawState(TextPaint tp) {
	}

	@Override
	public void onClick(View widget) {
		// A click does nothing when nikename equals userName; nikename must be non-null or this
		// throws NullPointerException.
		if(!nikename.equals(userName)){
			switch (from) {
			case 1:
				communitySquareFragement.showInput(childPosition, groupPosition,nikename,userName,userId,twoid,communityID,communityCommentId);
				break;
			case 2: 
				communityFriendsFragement.showInput(childPosition, groupPosition,nikename,userName,userId,twoid,communityID,communityCommentId);
				break;
			case 3: 
				communityHomepPageFragement.showInput(childPosition, groupPosition,nikename,userName,userId,twoid,communityID,communityCommentId);
				break;                                      
			case 4: 
				commentActivity.showInput(childPosition, groupPosition,nikename,userName,userId,twoid,communityID,communityCommentId);
				break;
			case 5:
				// Hosts 5 and 6 use the shorter showInput, which has no child position and no
				// community ids.
				communityCommentFragement.showInput(groupPosition,nikename,userName,userId,twoid);
				break;
			case 6:
				allCommentFragement.showInput(groupPosition,nikename,userName,userId,twoid);
				break;
			default:
				break;
			}
		}
	}
}
