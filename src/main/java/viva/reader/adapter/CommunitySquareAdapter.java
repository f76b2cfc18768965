/*
 * Binds a list of community posts to an expandable list. Each group row is a post header with the
 * author, a level ring, badge images, the post content, the linked object, like avatars and
 * like/comment buttons. Its child rows are the post's inline comments, plus a trailing row that
 * opens the full list when the post has more than 10 comments. The field from (1, 2 or 3) records
 * which of the three constructors ran, and the callbacks that need a fragment switch on it to
 * reach the one fragment passed in. HotTask sends a like in the background, then edits the shared
 * model list and refreshes. AllCommentsTask fetches all comments behind a loading dialog and hands
 * them to CommunityCommentFragement.
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityHomepPageFragement;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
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
 * Holds the caller's post list by reference, so like updates made here show in any other holder of
 * that list. Every group and child id is 0 and hasStableIds is false, so the list view cannot
 * match rows by id across refreshes.
 */
public class CommunitySquareAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Only one of these three fragment fields is set, by whichever constructor ran; the other two
     * stay null, which is why every fragment call goes through a switch on from.
     */
    private CommunitySquareFragement communitySquareFragement;
    private CommunityFriendsFragement communityFriendsFragement;
    private CommunityHomepPageFragement communityHomepPageFragement;
    /**
     * Post models in display order; a group position indexes straight into this list, and HotTask
     * changes entries in place.
     */
    List<CommunitySquareAllModel> allsa;
    /**
     * 1 for the square fragment, 2 for the friends fragment, 3 for the homepage fragment; any
     * other value makes the fragment switches do nothing.
     */
    int from = 0;
    /**
     * Scratch value written by the name and icon click handlers just before they start the profile
     * activity.
     */
    int gouupId = 0;
    /**
     * Uid of the comment being bound in getChildView; it is read right away to build that row's
     * name and content spans, so it only has meaning during that call.
     */
    int childId = 0;
    String img = "";
    /**
     * Signed-in user's nickname. Each header bind refreshes it from the user DAO and each child
     * bind from the content provider. The comment input callbacks read it when they are clicked,
     * not when they are bound.
     */
    String nikename = "";
    /**
     * Replaced on each header bind by the current post's like-user list, then read by the avatar
     * switch in the same call.
     */
    List<LikeUser> all_Huos = new ArrayList<LikeUser>();
    /**
     * Replaced on each child bind by the current post's comment list, which childPosition indexes
     * into.
     */
    List<CommentList> all_Pingluns = new ArrayList<CommentList>();
    /**
     * Used only for the linked-object thumbnail; avatars and badges load through
     * VivaGeneralUtil.downloadImageStet.
     */
    private ImageDownloader mImageDownloader;
    /**
     * Viewer's uid as read from the user table in getChildView. It stays 0 until a row is found
     * there, and it decides whether comment rows react to taps.
     */
    int myUserId;

    /**
     * Group position of the last like request sent. HotTask drops a request for the same position
     * twice in a row. Starting at -1 lets position 0 through the first time.
     */
    int defaultmHotPos = -1;
    UserInfoModel userInfo;

    /**
     * Friends-fragment variant, from = 2. The three constructors differ only in which fragment
     * they keep and the from code. Each builds an ImageDownloader that caches into the app's image
     * directory.
     */
    public CommunitySquareAdapter(Context context,
                                  CommunityFriendsFragement communityFriendsFragement,
                                  List<CommunitySquareAllModel> allsa) {
        super();
        this.communityFriendsFragement = communityFriendsFragement;
        this.context = context;
        this.allsa = allsa;
        from = 2;
        mImageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
    }

    /**
     * Homepage-fragment variant, from = 3.
     */
    public CommunitySquareAdapter(Context context,
                                  CommunityHomepPageFragement communityHomepPageFragement,
                                  List<CommunitySquareAllModel> allsa) {
        super();
        this.communityHomepPageFragement = communityHomepPageFragement;
        this.context = context;
        this.allsa = allsa;
        from = 3;
        mImageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
    }

    /**
     * Square-fragment variant, from = 1.
     */
    public CommunitySquareAdapter(Context context, CommunitySquareFragement communitySquareFragement,
                                  List<CommunitySquareAllModel> allsa) {
        super();
        this.communitySquareFragement = communitySquareFragement;
        this.context = context;
        this.allsa = allsa;
        from = 1;
        mImageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
    }

    /**
     * Sends a like for one post and, on success, updates that post's model so the next bind shows
     * the liked state without reloading the feed.
     */
    private class HotTask extends AsyncTask<Void, Void, Result<Boolean>> {

        int mHotPos = -1;

        public HotTask(int mPos) {
            mHotPos = mPos;
        }

        @Override
        protected Result<Boolean> doInBackground(Void... params) {
            Result<Boolean> result = null;
            // Example: two HotTasks for group 5 in a row send one request. The second sees
            // defaultmHotPos already at 5 and returns null.
            if (defaultmHotPos != mHotPos) {
                defaultmHotPos = mHotPos;
                result = new HttpHelper().subLike(allsa.get(mHotPos).getCommentObject().getCommunityMessageId());
            }
            return result;

        }

        @Override
        protected void onPostExecute(Result<Boolean> result) {

            // A null result means the request was skipped; getData true means the like was
            // accepted.
            if (result != null) {
                if (result.getData()) {
                    // Builds the viewer's LikeUser from the stored profile so the viewer's avatar
                    // can appear at once.
                    userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
                    LikeUser huo = new LikeUser();
                    huo.setStatus(userInfo.getUser_type());
                    huo.setHeadIcon(userInfo.getUser_image());
                    huo.setUid(Login.getLoginId(VivaApplication.getAppContext()));

                    List<LikeUser> all_Huos = new ArrayList<LikeUser>();
                    all_Huos = allsa.get(mHotPos).getLikeInfo().getLikeUser();
                    // Index 0 makes the viewer the first of the up-to-three avatars drawn in
                    // getGroupView; the list is then stored back and the post marked as liked.
                    all_Huos.add(0, huo);
                    allsa.get(mHotPos).getLikeInfo().setLikeUser(all_Huos);
                    allsa.get(mHotPos).getLikeInfo().setLiked(true);
                    // The count goes up by one locally, for example 2 becomes 3, rather than being
                    // fetched again.
                    allsa.get(mHotPos).getLikeInfo().setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount() + 1);
                    notifyDataSetChanged();
                }
            }
            // Runs even when the like failed or was skipped. Binding the row again makes the like
            // button clickable again, because its liked flag is still false, so the user can
            // retry.
            notifyDataSetChanged();
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupCount() {
        return allsa.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return allsa.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Example: commentCount 25 with 10 loaded comments gives 11 children, the last being the
     * view-all row. commentCount 7 with 7 loaded gives 7. A post without comment info has none.
     * getChildView tests the same > 10 rule to choose the row kind, so the two must change
     * together.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // more than 10 comments adds an extra "view all" row
        return allsa.get(groupPosition).getCommunityCommentInfo() != null ? (((allsa.get(groupPosition)
                .getCommunityCommentInfo().getCommentCount() <= 10) ? allsa.get(groupPosition).getCommunityCommentInfo()
                .getCommentList().size() : (allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().size() + 1)))
                : 0;
    }

    /**
     * Binds a post header, reusing convertView through ViewHolderSquare. Every listener is set
     * again on each bind so it captures the current groupPosition rather than the one the recycled
     * view last showed.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderSquare hodler;

        if (convertView == null) {
            hodler = new ViewHolderSquare();
            convertView = LayoutInflater.from(context).inflate(R.layout.community_comment_header, parent, false);

            hodler.icon = (ImageView) convertView.findViewById(R.id.community_square_icon);
            hodler.name = (TextView) convertView.findViewById(R.id.community_square_name);
            hodler.time = (TextView) convertView.findViewById(R.id.community_square_time);
            hodler.content = (TextView) convertView.findViewById(R.id.community_square_content);

            hodler.icon_name = (MasterTextView) convertView.findViewById(R.id.community_square_icon_name);
            hodler.bar = (CircleProgressBar) convertView.findViewById(R.id.me_layout_new_header_experience);
            hodler.bar2 = (CircleProgressBar) convertView.findViewById(R.id.me_layout_black_circle);

            hodler.miter_upper = (ImageView) convertView.findViewById(R.id.me_layout_new_header_upper_miter);
            hodler.miter_middle = (ImageView) convertView.findViewById(R.id.me_layout_new_header_middle_milter);

            hodler.line = convertView.findViewById(R.id.community_square_line);

            hodler.contact_contact = (TextView) convertView.findViewById(R.id.contact_contact);//参与的话题
            hodler.contact_icon = (ImageView) convertView.findViewById(R.id.contact_icon);
            hodler.lay = (RelativeLayout) convertView.findViewById(R.id.community_content_lay);

            hodler.pinglun = (ImageView) convertView.findViewById(R.id.community_comment);
            hodler.huo = (ImageView) convertView.findViewById(R.id.community_hot);

            hodler.likesize = (TextView) convertView.findViewById(R.id.community_hot_size);

            hodler.like_one = (ImageView) convertView.findViewById(R.id.like_one);
            hodler.like_two = (ImageView) convertView.findViewById(R.id.like_two);
            hodler.like_three = (ImageView) convertView.findViewById(R.id.like_three);

            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolderSquare) convertView.getTag();
        }


        // The divider above a header is hidden only for the first post.
        if (groupPosition == 0) {
            hodler.line.setVisibility(View.GONE);
        } else {
            hodler.line.setVisibility(View.VISIBLE);
        }

        // Reloads the viewer's profile on every bind so the comment button passes the current
        // nickname.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        nikename = userInfo.getNickName();

        hodler.bar2.setSignleColor(true, 0x333333);

        // Badge images. With two or more goods, type 1 goes to the upper slot and any other type
        // to the middle slot, and a later entry overwrites an earlier one in the same slot. A
        // single entry always goes to the upper slot, and the middle slot falls back to the
        // default drawable. An empty list resets both. A null list skips this block.
        if (allsa.get(groupPosition).getCommunityUser().getGoods() != null) {

            if (allsa.get(groupPosition).getCommunityUser().getGoods().size() > 0) {
                if (allsa.get(groupPosition).getCommunityUser().getGoods().size() > 1) {

                    for (int i = 0; i < allsa.get(groupPosition).getCommunityUser().getGoods().size(); i++) {
                        if (allsa.get(groupPosition).getCommunityUser().getGoods().get(i).getType() == 1) {
                            VivaGeneralUtil.downloadImageStet(context, hodler.miter_upper, allsa.get(groupPosition).getCommunityUser().getGoods().get(i).getImg(), R.drawable.community_goods_default, false, 0, null);
                        } else {
                            VivaGeneralUtil.downloadImageStet(context, hodler.miter_middle, allsa.get(groupPosition).getCommunityUser().getGoods().get(i).getImg(), R.drawable.community_goods_default, false, 0, null);
                        }
                    }

                } else {
                    if (allsa.get(groupPosition).getCommunityUser().getGoods().get(0).getType() == 1) {
                        VivaGeneralUtil.downloadImageStet(context, hodler.miter_upper, allsa.get(groupPosition).getCommunityUser().getGoods().get(0).getImg(), R.drawable.community_goods_default, false, 0, null);
                        VivaGeneralUtil.downloadImageStet(context, hodler.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
                    } else {
                        VivaGeneralUtil.downloadImageStet(context, hodler.miter_upper, allsa.get(groupPosition).getCommunityUser().getGoods().get(0).getImg(), R.drawable.community_goods_default, false, 0, null);
                        VivaGeneralUtil.downloadImageStet(context, hodler.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
                    }
                }
            } else if (allsa.get(groupPosition).getCommunityUser().getGoods().size() == 0) {
                VivaGeneralUtil.downloadImageStet(context, hodler.miter_upper, null, R.drawable.community_goods_default, false, 0, null);
                VivaGeneralUtil.downloadImageStet(context, hodler.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
            } else {
                VivaGeneralUtil.downloadImageStet(context, hodler.miter_upper, null, R.drawable.community_goods_default, false, 0, null);
                VivaGeneralUtil.downloadImageStet(context, hodler.miter_middle, null, R.drawable.community_goods_default, false, 0, null);
            }
        }

        // Status 1 or below draws the ring with the first value and its flag set, and passes -1 to
        // the title view. A higher status picks one fixed value per level; level 1 or below and
        // level 7 or above share the end values. Example: status 2, level 4 passes 1710 to both
        // views.
        if (allsa.get(groupPosition).getCommunityUser().getStatus() <= 1) {//普通用户
            hodler.bar.setSignleColor(114f, true);
            hodler.icon_name.setProgressNotUi(-1);
        } else {
            if (allsa.get(groupPosition).getCommunityUser().getLvl() <= 1) {
                hodler.bar.setSignleColor(114f, false);
                hodler.icon_name.setProgressNotUi(114);
            } else if (allsa.get(groupPosition).getCommunityUser().getLvl() == 2) {
                hodler.bar.setSignleColor(399f, false);
                hodler.icon_name.setProgressNotUi(399);
            } else if (allsa.get(groupPosition).getCommunityUser().getLvl() == 3) {
                hodler.bar.setSignleColor(855f, false);
                hodler.icon_name.setProgressNotUi(855);
            } else if (allsa.get(groupPosition).getCommunityUser().getLvl() == 4) {
                hodler.bar.setSignleColor(1710f, false);
                hodler.icon_name.setProgressNotUi(1710);
            } else if (allsa.get(groupPosition).getCommunityUser().getLvl() == 5) {
                hodler.bar.setSignleColor(3420f, false);
                hodler.icon_name.setProgressNotUi(3420);
            } else if (allsa.get(groupPosition).getCommunityUser().getLvl() == 6) {
                hodler.bar.setSignleColor(5130f, false);
                hodler.icon_name.setProgressNotUi(5130);
            } else if (allsa.get(groupPosition).getCommunityUser().getLvl() >= 7) {
                hodler.bar.setSignleColor(10374f, false);
                hodler.icon_name.setProgressNotUi(10374);
            }
        }
        if (VivaApplication.config.isNightMode()) {
            hodler.name.setTextColor(context.getResources().getColor(R.color.community_ta_night));
        } else {
            hodler.name.setTextColor(context.getResources().getColor(R.color.community_ta));
        }

        hodler.name.setText(allsa.get(groupPosition).getCommunityUser().getNickName());
        // Relative time text, with a leading space separating it from the name.
        hodler.time.setText(" " + DateUtil.getDistanceTime(allsa.get(groupPosition).getCommentObject().getIssueTime()));
        hodler.content.setText(allsa.get(groupPosition).getCommentObject().getContent());
        // Long press on the post text asks the owning fragment to copy it; returning false leaves
        // the event unconsumed.
        hodler.content.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                switch (from) {
                    case 1:
                        communitySquareFragement.copyUserComment(allsa.get(groupPosition).getCommentObject().getContent());
                        break;
                    case 2:
                        communityFriendsFragement.copyUserComment(allsa.get(groupPosition).getCommentObject().getContent());
                        break;
                    case 3:
                        communityHomepPageFragement.copyUserComment(allsa.get(groupPosition).getCommentObject().getContent());
                        break;
                }
                return false;
            }
        });
        // The title view is shown only for a non-null, non-empty title, so recycled headers do not
        // keep an old title.
        if (allsa.get(groupPosition).getCommunityUser().getTitle() != null && !allsa.get(groupPosition).getCommunityUser().getTitle().isEmpty()) {
            hodler.icon_name.setVisibility(View.VISIBLE);
            hodler.icon_name.setText(allsa.get(groupPosition).getCommunityUser().getTitle());
        } else {
            hodler.icon_name.setVisibility(View.GONE);
        }
        // Tapping the author's name opens their profile with the uid under "id" and the group
        // index under "posititon", clearing activities above it. It then logs a pingback event.
        hodler.name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                gouupId = allsa.get(groupPosition).getCommunityUser().getUid();
                Intent intent = new Intent(context, TaCommunityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putInt("id", gouupId);
                b.putInt("posititon", groupPosition);
                intent.putExtra("bundle", b);

                context.startActivity(intent);

                String aId = "00050003";
                String pId = "01167";
                PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
                PingBackUtil.JsonToString(pbb1, context);

            }
        });
        // Same profile navigation from the avatar, but the pingback is logged before the activity
        // starts.
        hodler.icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String aId = "00050002";
                String pId = "01167";
                PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
                PingBackUtil.JsonToString(pbb1, context);

                gouupId = allsa.get(groupPosition).getCommunityUser().getUid();
                Intent intent = new Intent(context, TaCommunityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putInt("id", gouupId);
                b.putInt("posititon", groupPosition);
                intent.putExtra("bundle", b);

                context.startActivity(intent);
            }
        });


        if (allsa.get(groupPosition).getCommunityUser().getStatus() <= 1) {
            VivaGeneralUtil.downloadImageStet(context, hodler.icon, allsa.get(groupPosition).getCommunityUser().getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
        } else {
            VivaGeneralUtil.downloadImageStet(context, hodler.icon, allsa.get(groupPosition).getCommunityUser().getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
        }

        // Points all_Huos at this post's like users for the avatar switch below.
        all_Huos = allsa.get(groupPosition).getLikeInfo().getLikeUser();

        // Only template 139 shows the linked-object thumbnail; every other template hides it so a
        // recycled header does not keep an old image.
        if (allsa.get(groupPosition).getCommentObject().getTemplate() == 139) {
            hodler.contact_icon.setVisibility(View.VISIBLE);
            mImageDownloader.download(allsa.get(groupPosition).getCommentObject().getObjectImg(), hodler.contact_icon);
        } else {
            hodler.contact_icon.setVisibility(View.GONE);
        }
        hodler.contact_contact.setText(allsa.get(groupPosition).getCommentObject().getObjectTitle());//参与的话题
        // Tapping the linked-object area hides the keyboard through the owning fragment, then
        // opens a screen chosen by the object type.
        hodler.lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (from) {
                    case 1:
                        communitySquareFragement.HideInputManager();
                        break;
                    case 2:
                        communityFriendsFragement.HideInputManager();
                        break;
                    case 3:
                        communityHomepPageFragement.HideInputManager();
                        break;
                }

                // Types 1 and 10 open an article. Type 2 plays in VPlayerActivity with magId and
                // page number joined by a colon, and that cast requires context to be a
                // FragmentActivity. Type 3 opens the picture viewer, 6 a refresh list, 15 the
                // comic page by link id. Any other type shows a toast.
                if (allsa.get(groupPosition).getCommentObject().getObjectType() == 1 || allsa.get(groupPosition).getCommentObject().getObjectType() == 10) {
                    ArticleActivity.invoke(context, allsa.get(groupPosition).getCommentObject().getObjectId(), allsa.get(groupPosition).getCommentObject().getObjectType() + "", 0,false,"", allsa.get(groupPosition).getCommentObject().getTagId());
                } else if (allsa.get(groupPosition).getCommentObject().getObjectType() == 2) {
                    VPlayerActivity.invokeOnline((FragmentActivity) context, allsa.get(groupPosition).getCommentObject().getMagId() + ":" + allsa.get(groupPosition).getCommentObject().getPageNum(), allsa.get(groupPosition).getCommentObject().getTagId());
                } else if (allsa.get(groupPosition).getCommentObject().getObjectType() == 3) {
                    PictureActivity.invoke(context, allsa.get(groupPosition).getCommentObject().getObjectId(), allsa.get(groupPosition).getCommentObject().getObjectType() + "", true, allsa.get(groupPosition).getCommentObject().getTagId());
                } else if (allsa.get(groupPosition).getCommentObject().getObjectType() == 6) {
                    ReflashListActivity.invoke(context, 105, allsa.get(groupPosition).getCommentObject().getObjectId() + "", false, allsa.get(groupPosition).getCommentObject().getObjectTitle());
                } else if (allsa.get(groupPosition).getCommentObject().getObjectType() == 15) {
                    Intent intent = new Intent(context, ComicPageActivity.class);
                    intent.putExtra("comicId", allsa.get(groupPosition).getCommentObject().getLinkId());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.click_type_not_find, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Shows up to three liker avatars in list order, hiding the unused slots. An empty list
        // also hides the count text; three or more likers fall to the default case, which draws
        // the first three.
        switch (all_Huos.size()) {
            case 0:
                hodler.like_one.setVisibility(View.GONE);
                hodler.like_two.setVisibility(View.GONE);
                hodler.like_three.setVisibility(View.GONE);
                hodler.likesize.setVisibility(View.GONE);
                break;
            case 1:
                if (all_Huos.get(0).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_one, all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_one, all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                }
                hodler.like_one.setVisibility(View.VISIBLE);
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
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_one, all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_one, all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                }
                if (all_Huos.get(1).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_two, all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_two, all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                }
                break;
            default:
                hodler.like_one.setVisibility(View.VISIBLE);
                hodler.like_two.setVisibility(View.VISIBLE);
                hodler.like_three.setVisibility(View.VISIBLE);
                hodler.likesize.setVisibility(View.VISIBLE);
                if (all_Huos.get(0).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_one, all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_one, all_Huos.get(0).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                }

                if (all_Huos.get(1).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_two, all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_two, all_Huos.get(1).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                }
                if (all_Huos.get(2).getStatus() <= 1) {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_three, all_Huos.get(2).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                } else {
                    VivaGeneralUtil.downloadImageStet(context, hodler.like_three, all_Huos.get(2).getHeadIcon(), R.drawable.ic_launcher, true, 0, null);
                }
                break;
        }

        // Counts under 10000 print as they are. From 10000 up, the text is the count divided by
        // 10000, a dot, one more digit and 万. Traced: 12345 gives 1 and 2345/1000 + 1 = 3, so
        // "1.3万". 19500 has remainder 9500 >= 9000 and gives "1.9万", which keeps the decimal digit
        // from reaching 10.
        int likeCount = allsa.get(groupPosition).getLikeInfo().getLikeCount();
        String likeCountS = "";
        if (likeCount >= 10000) {
            if (likeCount % 10000 >= 9000) {
                likeCountS = (likeCount / 10000) + ".9万";
            } else {
                likeCountS = (likeCount / 10000) + "." + ((likeCount % 10000) / 1000 + 1) + "万";
            }
        } else if (likeCount < 10000) {
            likeCountS = likeCount + "";
        }
        hodler.likesize.setText(likeCountS + " V星人留爪");
        // The like button starts disabled and is only made clickable below when the viewer has not
        // liked this post, so a recycled view never keeps an old clickable state.
        hodler.huo.setClickable(false);
        hodler.huo.setFocusable(false);
        if (!allsa.get(groupPosition).getLikeInfo().getLiked()) {
            if (VivaApplication.config.isNightMode()) {
                hodler.huo.setImageResource(R.drawable.community_hot_selecter_night);
            } else {
                hodler.huo.setImageResource(R.drawable.community_hot_selecter);
            }
            hodler.huo.setClickable(true);

            // Final copy of the holder so the click handler can disable and re-enable this same
            // button.
            final ViewHolderSquare square = hodler;
            hodler.huo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String aId = "00050001";
                    String pId = "01167";
                    PingBackBean pbb1 = new PingBackBean(aId, "", pId, "");
                    PingBackUtil.JsonToString(pbb1, context);
                    // Disabling before the request keeps a second tap from queuing another HotTask
                    // while the first is pending.
                    square.huo.setClickable(false);
                    square.huo.setFocusable(false);
                    switch (from) {
                        case 1:
                            communitySquareFragement.HideInputManager();
                            break;
                        case 2:
                            communityFriendsFragement.HideInputManager();
                            break;
                        case 3:
                            communityHomepPageFragement.HideInputManager();
                            break;
                    }
                    // Without a connection the button is re-enabled at once and no task starts;
                    // otherwise HotTask's refresh later decides the button state.
                    if (NetworkUtil.isNetConnected(context)) {
                        AppUtil.startTask(new HotTask(groupPosition));
                    } else {
                        square.huo.setClickable(true);
                        square.huo.setFocusable(true);
                        Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Already liked: the pressed image is shown and the button stays inert.
            hodler.huo.setImageResource(R.drawable.community_hot_pressed);
            hodler.huo.setClickable(false);
        }

        if (VivaApplication.config.isNightMode()) {
            hodler.pinglun.setImageResource(R.drawable.community_comment_selecter_night);
        } else {
            hodler.pinglun.setImageResource(R.drawable.community_comment_selecter);
        }
        // Opens the comment input through the owning fragment. siz is the flat list position of
        // this post's header, where each earlier group adds its children plus one header row.
        // Example: groups 0 and 1 with 3 and 11 children give 4 + 12 = 16 for group 2. When the
        // fragment holds fewer than 8 posts, 0 is sent instead.
        hodler.pinglun.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (from) {
                    case 1:
                        int siz = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            siz = siz + getChildrenCount(i) + 1;
                        }
                        if (communitySquareFragement.allsa.size() < 8) {
                            siz = 0;
                        }
                        communitySquareFragement.showInput(siz, groupPosition, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), nikename, allsa.get(groupPosition).getCommentObject().getTagId(), allsa.get(groupPosition).getCommunityUser().getNickName());
                        break;
                    case 2:
                        int siz2 = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            siz2 = siz2 + getChildrenCount(i) + 1;
                        }
                        if (communityFriendsFragement.allsa.size() < 8) {
                            siz2 = 0;
                        }
                        communityFriendsFragement.showInput(siz2, groupPosition, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), nikename, allsa.get(groupPosition).getCommentObject().getTagId(), allsa.get(groupPosition).getCommunityUser().getNickName());
                        break;
                    case 3:
                        int siz3 = 0;
                        for (int i = 0; i < groupPosition; i++) {
                            siz3 = siz3 + getChildrenCount(i) + 1;
                        }
                        if (communityHomepPageFragement.allsa.size() < 8) {
                            siz3 = 0;
                        }
                        communityHomepPageFragement.showInput(siz3, groupPosition, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), nikename, allsa.get(groupPosition).getCommentObject().getTagId(), allsa.get(groupPosition).getCommunityUser().getNickName());
                        break;
                }

            }
        });
        return convertView;
    }

    /**
     * Builds each child row from scratch without using convertView, so no listener or text from
     * another row carries over. The last child of a post with more than 10 comments is the
     * view-all row; every other child is one inline comment.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {


        // A null post model returns no view; otherwise the post's comment list is kept in
        // all_Pingluns for the lookups below.
        if (allsa.get(groupPosition) != null) {
            all_Pingluns = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList();
        } else {
            return null;
        }
        final View view;

        // Reads the viewer's image, nickname and uid from the user content provider. If no row is
        // found or the query throws, the previous values remain. The finally block closes the
        // cursor on every path.
        Cursor cursor = null;
        try {

            String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
            cursor = context.getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                img = cursor.getString(cursor.getColumnIndex("user_image"));
                nikename = cursor.getString(cursor.getColumnIndex("nickname"));
                myUserId = cursor.getInt(cursor.getColumnIndex("user_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        // Only when getChildrenCount added the extra row does the last position become the
        // view-all row, so childPosition never indexes past the loaded comments.
        if (allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() > 10
                && getChildrenCount(groupPosition) == childPosition + 1) {

            view = LayoutInflater.from(context).inflate(R.layout.community_square_listview_five, parent, false);
            TextView tText = (TextView) view.findViewById(R.id.textView_all);
            // The label shows the post's total comment count, not the number loaded.
            tText.setText("查看" + allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() + "条评论");
            tText.setOnClickListener(new OnClickListener() {// 查看所有数量评论点击事件

                @Override
                public void onClick(View v) {
                    switch (from) {// 进行点击评论和留爪事件的软键盘收回操作
                        case 1:
                            communitySquareFragement.HideInputManager();
                            break;
                        case 2:
                            communityFriendsFragement.HideInputManager();
                            break;
                        case 3:
                            communityHomepPageFragement.HideInputManager();
                            break;
                    }

                    // Hides the keyboard first, then loads every comment of this post through
                    // AllCommentsTask.
                    AppUtil.startTask(new AllCommentsTask(groupPosition));

                }
            });

        } else {

            view = LayoutInflater.from(context).inflate(R.layout.community_square_listview_three, parent, false);
            RelativeLayout comment_layout = (RelativeLayout) view.findViewById(R.id.community_square_tacomment_layout);
            View vie = view.findViewById(R.id.community_square_tacomment_view);
            final TextView pin_name = (TextView) view.findViewById(R.id.community_square_tacomment_name);
            // childId is set here and used right away for the commenter's name span and the
            // content span.
            childId = all_Pingluns.get(childPosition).getUid();

            final String userName = all_Pingluns.get(childPosition).getNickName() + "";

            final int userId = all_Pingluns.get(childPosition).getUid();

            String mNickName = all_Pingluns.get(childPosition).getNickName() + "";

            String mCommentContent = " : " + all_Pingluns.get(childPosition).getCommentContent();

            // Joins the message id and the commenter's uid as text with no separator, for example
            // 57 and 8 give "578".
            String twoID = allsa.get(groupPosition).getCommentObject().getCommunityMessageId() + "" + allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getUid();//评论评论时需要这个id

            final String communityCommentId = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getCommunityCommentId();

            int mGrade = all_Pingluns.get(childPosition).getGrade();

            String mReplyName = all_Pingluns.get(childPosition).getReplyName();

            final int replayId = all_Pingluns.get(childPosition).getReplyUid();

            // Grade 3 renders the commenter's name, the reply marker, then the replied-to name,
            // each name a separate ShuoMClickableSpan with that user's uid. Any other grade shows
            // only the commenter's name.
            if (mGrade == 3) {//在回复某人的评论

                SpannableString spanmNickName = new SpannableString(mNickName);

                final ClickableSpan clickmNickName = new ShuoMClickableSpan(mNickName, context, childId, groupPosition, 0);

                spanmNickName.setSpan(clickmNickName, 0, mNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                pin_name.setText(spanmNickName);

                pin_name.append("回复");

                SpannableString spanmReplyName = new SpannableString(mReplyName);

                final ClickableSpan clickmReplyName = new ShuoMClickableSpan(mReplyName, context, replayId, groupPosition, 0);

                spanmReplyName.setSpan(clickmReplyName, 0, mReplyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                pin_name.append(spanmReplyName);

            } else {// 直接评论

                SpannableString spanmNickName = new SpannableString(mNickName);

                final ClickableSpan clickmNickName = new ShuoMClickableSpan(mNickName, context, childId, groupPosition, 0);

                spanmNickName.setSpan(clickmNickName, 0, mNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                pin_name.setText(spanmNickName);
            }


            // The content span gets the fragment matching from, together with the names and ids
            // the reply input needs.
            SpannableString spanmCommentContent = new SpannableString(mCommentContent);
            ClickableSpan clickmCommentContent=null;
            switch (from) {
                case 1:

                    int siz = 0;
                    for (int i = 0; i < groupPosition; i++) {
                        siz = siz + getChildrenCount(i) + 1;
                    }

                    if (communitySquareFragement.listView.getCount() < 12) {
                    }
                     clickmCommentContent = new CommentMClickableSpan(childPosition, mCommentContent, communitySquareFragement, context, childId, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId);

                    break;
                case 2:
                    int siz2 = 0;
                    for (int i = 0; i < groupPosition; i++) {
                        siz2 = siz2 + getChildrenCount(i) + 1;
                    }

                    if (communityFriendsFragement.listView.getCount() < 12) {
                    }
                    clickmCommentContent = new CommentMClickableSpan(childPosition, mCommentContent, communityFriendsFragement, context, childId, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId);

                    break;
                case 3:

                    int siz3 = 0;
                    for (int i = 0; i < groupPosition; i++) {
                        siz3 = siz3 + getChildrenCount(i) + 1;
                    }

                    if (communityHomepPageFragement.listView.getCount() < 12) {
                    }


                     clickmCommentContent = new CommentMClickableSpan(childPosition, mCommentContent, communityHomepPageFragement, context, childId, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId);

                    break;
            }
            // Appended after the names so the whole line is one TextView with separate clickable
            // regions.
            spanmCommentContent.setSpan(clickmCommentContent, 0, mCommentContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            pin_name.append(spanmCommentContent);

            // ClickableSpans only receive taps when LinkMovementMethod is installed, so the
            // viewer's own comments render as plain text and cannot be tapped to reply to.
            if (myUserId != userId) {
                pin_name.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Tapping the rest of the row also opens a reply input aimed at this comment, again
            // only for other users' comments.
            comment_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (myUserId != userId) {

                        switch (from) {
                            case 1:

                                communitySquareFragement.showInput(childPosition, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId);

                                break;
                            case 2:

                                communityFriendsFragement.showInput(childPosition, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId);

                                break;
                            case 3:

                                communityHomepPageFragement.showInput(childPosition, groupPosition, nikename, userName, userId, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), communityCommentId);

                                break;
                        }
                    }


                }
            });
            // Long press on the text copies this comment's content. Returning true consumes the
            // press, so no click or span tap follows it.
            pin_name.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {

                    switch (from) {
                        case 1:

                            communitySquareFragement.copyUserComment(allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getCommentContent());

                            break;
                        case 2:

                            communityFriendsFragement.copyUserComment(allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getCommentContent());

                            break;
                        case 3:

                            communityHomepPageFragement.copyUserComment(allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getCommentContent());
                            break;
                    }
                    return true;
                }
            });
            // Same copy action when the long press lands on the row outside the text.
            comment_layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {

                    switch (from) {
                        case 1:

                            communitySquareFragement.copyUserComment(allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getCommentContent());

                            break;
                        case 2:

                            communityFriendsFragement.copyUserComment(allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getCommentContent());

                            break;
                        case 3:

                            communityHomepPageFragement.copyUserComment(allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getCommentContent());
                            break;
                    }
                    return true;
                }
            });
            // Pressed background on down and move, normal background on up and cancel, chosen for
            // day or night mode. Returning false lets click and long-click handling go on.
            comment_layout.setOnTouchListener(new OnTouchListener() {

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
            // Gives the same feedback when the touch starts on the text view, still tinting
            // comment_layout rather than the text itself.
            pin_name.setOnTouchListener(new OnTouchListener() {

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

            // Container background for the comment block, picked for day or night mode.
            if (VivaApplication.config.isNightMode()) {
                vie.setBackgroundResource(R.drawable.black_comment_container);
            } else {
                vie.setBackgroundResource(R.drawable.white_comment_container);
            }
            // Only the first comment shows the container's top view, so the block reads as one
            // box.
            if (childPosition == 0) {
                vie.setVisibility(View.VISIBLE);
            } else {
                vie.setVisibility(View.GONE);
            }

            // Extra inner padding on the last comment row closes off the container.
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                comment_layout.setPadding(2, 2, 8, 4);
            }
        }


        // The last child of a post, whether a comment or the view-all row, gets bottom spacing
        // before the next header.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            view.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_xl));
        }

        return view;
    }

    /**
     * No child is selectable; taps are handled by the listeners set in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Loads every comment of one post and opens the full comment screen with them, holding mPos so
     * the screen can refer back to that post.
     */
    private class AllCommentsTask extends AsyncTask<Void, Void, Result<CommunityCommentInfo>> {

        int mPos;
        DialogFragment dialog;

        public AllCommentsTask(int mPos) {
            this.mPos = mPos;
        }

        /**
         * Shows a loading dialog through the owning fragment's FragmentManager; if from matches no
         * case, dialog stays null and nothing is shown.
         */
        @Override
        protected void onPreExecute() {
            switch (from) {
                case 1:
                    dialog = AppUtil.showLoadingDialog(communitySquareFragement.getFragmentManager());
                    break;
                case 2:
                    dialog = AppUtil.showLoadingDialog(communityFriendsFragement.getFragmentManager());
                    break;
                case 3:
                    dialog = AppUtil.showLoadingDialog(communityHomepPageFragement.getFragmentManager());
                    break;
            }

        }

        @Override
        protected Result<CommunityCommentInfo> doInBackground(Void... voids) {
            // Fetches all comments for this post's message id off the main thread.
            return new HttpHelper().getComments(allsa.get(mPos).getCommentObject()
                    .getCommunityMessageId());
        }

        @Override
        protected void onPostExecute(Result<CommunityCommentInfo> result) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws if the host
            // saved its state while the request ran.
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            // On data, hands the post model, its position and the loaded comments to
            // CommunityCommentFragement through the owning fragment.
            if (result != null && result.getData() != null) {// 获取所有评论

                CommunityCommentInfo commentInfo = new CommunityCommentInfo();
                commentInfo = result.getData();

                switch (from) {
                    case 1:
                        CommunityCommentFragement.invoke(communitySquareFragement, context, from, mPos, allsa.get(mPos), commentInfo);
                        break;
                    case 2:
                        CommunityCommentFragement.invoke(communityFriendsFragement, context, from, mPos, allsa.get(mPos), commentInfo);
                        break;
                    case 3:
                        CommunityCommentFragement.invoke(communityHomepPageFragement, context, from, mPos, allsa.get(mPos), commentInfo);
                        break;
                }
            } else {
                // On no data, shows a network toast through the owning fragment's activity,
                // guarded against a null fragment.
                switch (from) {
                    case 1:
                        if (communitySquareFragement != null) {
                            Toast.makeText(communitySquareFragement.getActivity(), R.string.not_net, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        if (communityFriendsFragement != null) {
                            Toast.makeText(communityFriendsFragement.getActivity(), R.string.not_net, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        if (communityHomepPageFragement != null) {
                            Toast.makeText(communityHomepPageFragement.getActivity(), R.string.not_net, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Views of one header layout, looked up once when it is inflated and kept as the view's tag so
     * later binds skip findViewById.
     */
    private class ViewHolderSquare {
        ImageView huo, icon, pinglun, like_one, like_two, like_three, contact_icon, miter_upper, miter_middle;
        TextView name, time, content, likesize, contact_contact;
        RelativeLayout lay;
        CircleProgressBar bar, bar2;
        MasterTextView icon_name;
        View line;
    }

    private int vHight;

    public void setHight(int length) {
        this.vHight = length;
    }
}
