/*
 * Feeds a list view of community users, drawing every row in one of two layouts picked by the tag
 * passed to the constructor: tag 0 gives numbered rows with a header that shows the viewer's own
 * rank, and tag 1 gives plain rows that may include invisible spacer rows. Each bound row shows an
 * avatar, up to two goods images, a nickname, a title, level decoration and a follow button.
 * Tapping follow flips the entry's friends flag and icon at once. followMethod then calls the
 * server on a worker thread and posts the result code to mHandler, which keeps or reverts the
 * flag, sends a local broadcast through updataFollow and refreshes the list. Tapping a row or
 * avatar opens that user's TaCommunityActivity.
 */
package viva.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.CommunityFansFragment;
import viva.reader.fragment.community.CommunityGgBoyFragment;
import viva.reader.fragment.community.CommunityMasterFragement;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_friendsList_Goods;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;

/**
 * @description 达人列表页面适配器
 */
public class CommunityMasterAdapter extends BaseAdapter {
	/**
	 * Owned by the caller and read on every getCount and bind; the adapter changes the friends
	 * flag of its entries in place, so any structural change to this list must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Community_friendsList> listBean;
	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * Picks the row layout in getView: 0 for the ranked layout, 1 for the fans layout; any other
	 * value makes getView return null.
	 */
	private int vTag = -1;
	/**
	 * Viewer's rank as set through setRank; the initial -1 shows the error text in the header row
	 * until a rank arrives.
	 */
	private int vRank = -1;
	/**
	 * Pixel height that spacer rows in the fans layout are sized from; stays 0 until setHight is
	 * called.
	 */
	private int vHight;
	private static final String COLOR_RED = "#F03737";
	private static final String COLOR_GRAY_DARK = "#666666";
	private static final String COLOR_GRAY_LIGHT = "#dddddd";
	private UserInfoModel userInfo;
	private Fragment mFragment;
	/**
	 * Rows whose uid equals this value are drawn as invisible spacers by getVFansView instead of
	 * as users.
	 */
	private int errorUid = -12138;
	/**
	 * Action of the local broadcast sent by updataFollow whenever a follow state changes.
	 */
	private final String FOLLOWUPDATA = "change.follow.data";

	/**
	 * The context must be an Activity, because loginMethod casts it to one; mFragment must be
	 * attached, because row clicks launch activities through it.
	 */
	public CommunityMasterAdapter(List<Community_friendsList> listBean,
			Context context, int tag, float desntiy, Fragment mFragment) {
		super();
		this.listBean = listBean;
		this.context = context;
		vTag = tag;
		this.mFragment = mFragment;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both row builders read listBean.get(position), so position must be below getCount; a tag
	 * outside 0 and 1 yields no view at all.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = null;
		switch (vTag) {
		case 0:
			resultView = getVDaRenView(convertView, position,
					listBean.get(position));
			break;
		case 1:
			resultView = getVFansView(convertView, position,
					listBean.get(position));
			break;

		default:
			break;
		}
		return resultView;
	}

	/**
	 * Builds or rebinds one ranked row. A recycled view still carries the previous row's
	 * backgrounds, colors, images and listeners, so every branch below sets each value again
	 * rather than only the ones that differ from the layout defaults.
	 */
	private View getVDaRenView(View result, final int position,
			Community_friendsList bean) {
		final ViewHolderDaRen hodler;
		if (result == null) {
			hodler = new ViewHolderDaRen();
			result = mLayoutInflater.inflate(R.layout.community_master_item,
					null);
			hodler.mid = (TextView) result.findViewById(R.id.master_id);
			hodler.icon = (ImageView) result.findViewById(R.id.master_icon);
			hodler.name = (TextView) result.findViewById(R.id.master_name);
			hodler.daren = (MasterTextView) result
					.findViewById(R.id.master_daren);
			hodler.guanzhu = (ImageView) result.findViewById(R.id.master_guanzhu);
			hodler.bar = (CircleProgressBar) result
					.findViewById(R.id.me_layout_new_header_experience);
			hodler.textTop = (TextView) result.findViewById(R.id.text_top);
			hodler.topNum = (TextView) result.findViewById(R.id.top_num);
			hodler.line = result.findViewById(R.id.view_line);
			hodler.top_list_num_l = (LinearLayout) result
					.findViewById(R.id.top_list_num_l);
			hodler.upImg = (ImageView) result
					.findViewById(R.id.me_layout_new_header_upper_miter);
			hodler.bottomImg = (ImageView) result
					.findViewById(R.id.me_layout_new_header_middle_milter);
			hodler.master_Num = (TextView) result.findViewById(R.id.master_num);

			result.setTag(hodler);
		} else
			hodler = (ViewHolderDaRen) result.getTag();

		// Only the first row carries the header text. For example, a logged-in viewer with vRank
		// 37 sees the v_mynum text followed by 37; vRank 6000 or 0 shows the default text; -1 or
		// any other negative value shows the error text. Viewers who are not logged in always see
		// the default text.
		if (position == 0) { // 您的排名：？
			if (isLogin()) {
				if (vRank > 0 && vRank <= maxRank) {
					hodler.master_Num.setText(R.string.v_mynum);
					hodler.master_Num.setText("" + hodler.master_Num.getText()
							+ vRank);
				} else if (vRank > maxRank || vRank == 0)// 未进入排名
					hodler.master_Num.setText(R.string.v_mynum_default);
				else
					// -1的时候，网络或其他错误
					hodler.master_Num.setText(R.string.v_mynum_error);
			} else {// 未登录
				hodler.master_Num.setText(R.string.v_mynum_default);
			}

			if (isNight) {
				hodler.mid.setBackgroundResource(R.drawable.heat_night);
			} else {
				hodler.mid.setBackgroundResource(R.drawable.heat_press_day);
			}
			hodler.textTop.setTextColor(Color.parseColor(COLOR_RED));
			hodler.topNum.setTextColor(Color.parseColor(COLOR_RED));
			hodler.line.setVisibility(View.VISIBLE);
			hodler.top_list_num_l.setVisibility(View.VISIBLE);
		} else if (position == listBean.size() - 1) {
			if (isNight) {
				hodler.mid.setBackgroundResource(R.drawable.heat_press_night);
				hodler.textTop.setTextColor(Color.parseColor(COLOR_GRAY_LIGHT));
				hodler.topNum.setTextColor(Color.parseColor(COLOR_GRAY_LIGHT));
			} else {
				hodler.mid.setBackgroundResource(R.drawable.heat_day);
				hodler.textTop.setTextColor(Color.parseColor(COLOR_GRAY_DARK));
				hodler.topNum.setTextColor(Color.parseColor(COLOR_GRAY_DARK));
			}
			hodler.line.setVisibility(View.VISIBLE);
			hodler.top_list_num_l.setVisibility(View.GONE);
		} else {
			if (isNight) {
				hodler.mid.setBackgroundResource(R.drawable.heat_press_night);
				hodler.textTop.setTextColor(Color.parseColor(COLOR_GRAY_LIGHT));
				hodler.topNum.setTextColor(Color.parseColor(COLOR_GRAY_LIGHT));
			} else {
				hodler.mid.setBackgroundResource(R.drawable.heat_day);
				hodler.textTop.setTextColor(Color.parseColor(COLOR_GRAY_DARK));
				hodler.topNum.setTextColor(Color.parseColor(COLOR_GRAY_DARK));
			}
			hodler.line.setVisibility(View.VISIBLE);
			hodler.top_list_num_l.setVisibility(View.GONE);
		}

		// 设置listView的名次
		hodler.topNum.setText((position + 1) + "");

		// The follow button is hidden when the row is the viewer's own account, so the viewer
		// cannot follow themselves.
		if (Login.getLoginId(VivaApplication.getAppContext()) == (listBean
				.get(position).getUid())) {
			hodler.guanzhu.setVisibility(View.GONE);
		} else {
			hodler.guanzhu.setVisibility(View.VISIBLE);
		}

		// Only friends values 0 and 1 set an icon; any other value keeps whatever background the
		// recycled view already had.
		if (listBean.get(position).getFriends() == 0) { // 未关注
			hodler.guanzhu.setBackgroundResource(R.drawable.v_list_unfollowing);
		} else if (listBean.get(position).getFriends() == 1) {
			hodler.guanzhu.setBackgroundResource(R.drawable.v_list_following);
		}
		// A new listener is attached on each bind and captures this bind's position; it reads the
		// list entry again at click time, so it acts on whatever entry sits at that position when
		// tapped.
		hodler.guanzhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (NetworkUtil.isNetConnected(context)) {
					if (isLogin()) {
						// Optimistic toggle: the flag and icon change before the request is sent,
						// and mHandler later keeps or reverts the flag depending on the server
						// code. A friends value other than 0 or 1 is sent unchanged and leaves the
						// icon as it was.
						if (listBean.get(position).getFriends() == 0) {
							listBean.get(position).setFriends(1);
							hodler.guanzhu
									.setBackgroundResource(R.drawable.v_list_following);
						} else if (listBean.get(position).getFriends() == 1) {
							listBean.get(position).setFriends(0);
							hodler.guanzhu
									.setBackgroundResource(R.drawable.v_list_unfollowing);
						}
						followMethod(listBean.get(position).getFriends(), 
								listBean.get(position).getUid(),listBean.get(position));
					} else {
						loginMethod();
					}
				} else {
					Toast.makeText(context, R.string.network_not_available, 0)
							.show();
				}
			}
		});
		if (listBean.get(position).getStatus() > 1) {
			VivaGeneralUtil
					.downloadImageStet(context,
							hodler.icon, listBean
									.get(position).getHeadIcon(),
							R.drawable.ic_launcher, true, 0, null);
			
		} else {
			VivaGeneralUtil
					.downloadImageStet(context,
							hodler.icon, 
									listBean.get(position).getHeadIcon(),
							R.drawable.ic_launcher, true, 0, null);
		}
		
		// With two or more goods, every type 1 item goes to the upper image and every other type
		// goes to the lower image, so a later item overwrites an earlier one in the same slot. For
		// example, types [1, 2] put the first URL on top and the second below, while types [2, 2]
		// leave the top image as it was.
		if (listBean.get(position).getGoods().size() > 0) {
			if (listBean.get(position).getGoods().size() > 1) {
				for (int i = 0; i < listBean.get(position).getGoods().size(); i++) {
					if (listBean.get(position).getGoods().get(i).getType() == 1) {
						VivaGeneralUtil
								.downloadImageStet(context, hodler.upImg,
										listBean.get(position).getGoods()
												.get(i).getImagerUrl(),
										R.drawable.community_goods_default, false, 0,
										null);
					} else {
						VivaGeneralUtil
								.downloadImageStet(context, hodler.bottomImg,
										listBean.get(position).getGoods()
												.get(i).getImagerUrl(),
										R.drawable.community_goods_default, false, 0,
										null);
					}
				}
			} else {
				// With a single good, the slot it does not use is loaded with a null URL and the
				// default drawable, which clears any image left over from a recycled row.
				if (listBean.get(position).getGoods().get(0).getType() == 1) {
					VivaGeneralUtil
							.downloadImageStet(context, hodler.upImg,
									listBean.get(position).getGoods().get(0)
											.getImagerUrl(),
									R.drawable.community_goods_default, false, 0, null);
					VivaGeneralUtil.downloadImageStet(context, hodler.bottomImg,
							null, R.drawable.community_goods_default, false, 0,
							null);
				} else {
					VivaGeneralUtil.downloadImageStet(context, hodler.bottomImg,
							listBean.get(position).getGoods().get(0)
									.getImagerUrl(),
							R.drawable.community_goods_default, false, 0, null);
					VivaGeneralUtil.downloadImageStet(context, hodler.upImg,
							null, R.drawable.community_goods_default, false, 0,
							null);
				}
			}
		} else {
			VivaGeneralUtil.downloadImageStet(context, hodler.upImg, null,
					R.drawable.community_goods_default, false, 0, null);
			VivaGeneralUtil.downloadImageStet(context, hodler.bottomImg, null,
					R.drawable.community_goods_default, false, 0, null);
		}

		hodler.name.setText(listBean.get(position).getNickName());
		hodler.daren.setText(listBean.get(position).getTitle());

		// Levels 0 and 1 share the first color. When status is 1 or below, the bar gets
		// setCircleProgress(50, true) and the title gets progress -1 whatever the level; otherwise
		// the level constant is used, e.g. level 3 passes lvlThree to both. A negative level
		// matches no branch and leaves the recycled bar unchanged.
		if (listBean.get(position).getLvl() == 1
				|| listBean.get(position).getLvl() == 0) { // 弱小
			if (listBean.get(position).getStatus() <= 1) {
				hodler.bar.setCircleProgress(50, true);
				hodler.daren.setProgressNotUi(-1);
			} else {
				hodler.bar.setSignleColor(lvlOne, false);
				hodler.daren.setProgressNotUi(lvlOne);
			}
		} else if (listBean.get(position).getLvl() == 2) {
			if (listBean.get(position).getStatus() <= 1) {
				hodler.bar.setCircleProgress(50, true);
				hodler.daren.setProgressNotUi(-1);
			} else {
				hodler.bar.setSignleColor(lvlTow, false);
				hodler.daren.setProgressNotUi(lvlTow);
			}
		} else if (listBean.get(position).getLvl() == 3) {
			if (listBean.get(position).getStatus() <= 1) {
				hodler.bar.setCircleProgress(50, true);
				hodler.daren.setProgressNotUi(-1);
			} else {
				hodler.bar.setSignleColor(lvlThree, false);
				hodler.daren.setProgressNotUi(lvlThree);
			}
		} else if (listBean.get(position).getLvl() == 4) {
			if (listBean.get(position).getStatus() <= 1) {
				hodler.bar.setCircleProgress(50, true);
				hodler.daren.setProgressNotUi(-1);
			} else {
				hodler.bar.setSignleColor(lvlFour, false);
				hodler.daren.setProgressNotUi(lvlFour);
			}
		} else if (listBean.get(position).getLvl() == 5) {
			if (listBean.get(position).getStatus() <= 1) {
				hodler.bar.setCircleProgress(50, true);
				hodler.daren.setProgressNotUi(-1);
			} else {
				hodler.bar.setSignleColor(lvlFive, false);
				hodler.daren.setProgressNotUi(lvlFive);
			}
		} else if (listBean.get(position).getLvl() == 6) {
			if (listBean.get(position).getStatus() <= 1) {
				hodler.bar.setCircleProgress(50, true);
				hodler.daren.setProgressNotUi(-1);
			} else {
				hodler.bar.setSignleColor(lvlSix, false);
				hodler.daren.setProgressNotUi(lvlSix);
			}
		} else if (listBean.get(position).getLvl() >= 7) {
			if (listBean.get(position).getStatus() <= 1) {
				hodler.bar.setCircleProgress(50, true);
				hodler.daren.setProgressNotUi(-1);
			} else {
				hodler.bar.setSignleColor(lvlSeven, false);
				hodler.daren.setProgressNotUi(lvlSeven);
			}
		}

		// The avatar and the whole row both open the same profile screen through separate listener
		// instances.
		hodler.icon.setOnClickListener(getOnClickListener(position));
		result.setOnClickListener(getOnClickListener(position));
		return result;
	}

	/**
	 * Builds or rebinds one fans-layout row. It differs from the ranked layout by supporting
	 * spacer rows, by broadcasting the optimistic follow state before the request, and by handling
	 * level 7 exactly as the top level case.
	 */
	private View getVFansView(View result, final int position,
			Community_friendsList bean) {
		final ViewHolderFans hodler;
		if (result == null) {
			hodler = new ViewHolderFans();
			result = mLayoutInflater.inflate(
					R.layout.community_master_item_undaren, null);
			hodler.icon = (ImageView) result.findViewById(R.id.master_icon_un);
			hodler.name = (TextView) result.findViewById(R.id.master_name_un);
			hodler.daren = (MasterTextView) result
					.findViewById(R.id.master_daren_un);
			hodler.guanzhu = (ImageView) result
					.findViewById(R.id.master_guanzhu_un);
			hodler.bar = (CircleProgressBar) result
					.findViewById(R.id.me_layout_new_header_experience_un);
			hodler.upImage = (ImageView) result
					.findViewById(R.id.me_layout_new_header_upper_miter_un);
			hodler.bottomImage = (ImageView) result
					.findViewById(R.id.me_layout_new_header_middle_milter_un);

			result.setTag(hodler);
		} else
			hodler = (ViewHolderFans) result.getTag();
		// Rows whose uid equals errorUid are invisible spacers sized to vHight minus 1.5 density
		// units, e.g. vHight 300 at density 2 gives 297 pixels. Their other views are not bound,
		// and a normal row restores visibility and a wrap-content height when the view is recycled.
		if (listBean.get(position).getUid() == errorUid) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					(int) (vHight - (1.5 * VivaApplication.config
							.getDensity())));
			result.setLayoutParams(params);
			result.setVisibility(View.INVISIBLE);
		} else {
			result.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			result.setVisibility(View.VISIBLE);
			// The viewer's own entry hides the follow button; only other users' rows get a follow
			// icon from the friends flag.
			if (Login.getLoginId(VivaApplication.getAppContext()) == (listBean
					.get(position).getUid())) {
				hodler.guanzhu.setVisibility(View.GONE);
			} else {
				hodler.guanzhu.setVisibility(View.VISIBLE);
				if (listBean.get(position).getFriends() == 0) { // 未关注
					hodler.guanzhu
							.setBackgroundResource(R.drawable.v_list_unfollowing);
				} else if (listBean.get(position).getFriends() == 1) {
					hodler.guanzhu
							.setBackgroundResource(R.drawable.v_list_following);
				}
			}
			hodler.guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetworkUtil.isNetConnected(context)) {
						if (isLogin()) {
							if (listBean.get(position).getFriends() == 0) {
								listBean.get(position).setFriends(1);
								hodler.guanzhu
										.setBackgroundResource(R.drawable.v_list_following);
							} else if (listBean.get(position).getFriends() == 1) {
								listBean.get(position).setFriends(0);
								hodler.guanzhu
										.setBackgroundResource(R.drawable.v_list_unfollowing);
							}
							// Broadcasts the optimistic state before the server answers; mHandler
							// broadcasts again with the confirmed or reverted state once the reply
							// arrives.
							updataFollow(listBean.get(position));
							followMethod(listBean.get(position).getFriends(), listBean
									.get(position).getUid(),listBean.get(position));
						} else {
							loginMethod();
						}
					} else {
						Toast.makeText(context,
								R.string.network_not_available, 0).show();
					}
				}
			});

			if (listBean.get(position).getStatus() > 1) {
				VivaGeneralUtil
						.downloadImageStet(context,
								hodler.icon, listBean
										.get(position).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
			} else {
				VivaGeneralUtil
						.downloadImageStet(context,
								hodler.icon, 
										listBean.get(position).getHeadIcon(),
								R.drawable.ic_launcher, true, 0, null);
			}

			// Both goods images are reset to the default first, so the branches below only need to
			// load the slots that have goods.
			VivaGeneralUtil.downloadImageStet(context, hodler.upImage, "",
					R.drawable.community_goods_default, false, 0, null);
			VivaGeneralUtil
					.downloadImageStet(context, hodler.bottomImage, "",
							R.drawable.community_goods_default, false, 0, null);
			if (listBean.get(position).getGoods().size() > 0) {
				if (listBean.get(position).getGoods().size() > 1) {
					for (int i = 0; i < listBean.get(position).getGoods()
							.size(); i++) {
						if (listBean.get(position).getGoods().get(i).getType() == 1) {
							VivaGeneralUtil.downloadImageStet(context,
									hodler.upImage, listBean.get(position)
											.getGoods().get(i).getImagerUrl(),
									R.drawable.community_goods_default, false, 0,
									null);
						} else {
							VivaGeneralUtil.downloadImageStet(context,
									hodler.bottomImage, listBean.get(position)
											.getGoods().get(i).getImagerUrl(),
									R.drawable.community_goods_default, false, 0,
									null);
						}
					}
				} else {
					if (listBean.get(position).getGoods().get(0).getType() == 1) {
						VivaGeneralUtil.downloadImageStet(context,
								hodler.upImage, listBean.get(position)
										.getGoods().get(0).getImagerUrl(),
								R.drawable.community_goods_default, false, 0,
								null);
						VivaGeneralUtil.downloadImageStet(context,
								hodler.bottomImage, null,
								R.drawable.community_goods_default, false, 0,
								null);
					} else {
						VivaGeneralUtil.downloadImageStet(context,
								hodler.bottomImage, listBean.get(position)
										.getGoods().get(0).getImagerUrl(),
								R.drawable.community_goods_default, false, 0,
								null);
						VivaGeneralUtil.downloadImageStet(context,
								hodler.upImage, null,
								R.drawable.community_goods_default, false, 0,
								null);
					}
				}
			} else {
				VivaGeneralUtil.downloadImageStet(context, hodler.upImage,
						null, R.drawable.community_goods_default, false, 0,
						null);
				VivaGeneralUtil.downloadImageStet(context, hodler.bottomImage,
						null, R.drawable.community_goods_default, false, 0,
						null);
			}
			hodler.name.setText(listBean.get(position).getNickName());

			hodler.daren.setText(listBean.get(position).getTitle());
			if (listBean.get(position).getLvl() == 1
					|| listBean.get(position).getLvl() == 0) { // 弱小
				if (listBean.get(position).getStatus() <= 1) {
					hodler.bar.setCircleProgress(50, true);
					hodler.daren.setProgressNotUi(-1);
				} else {
					hodler.bar.setSignleColor(lvlOne, false);
					hodler.daren.setProgressNotUi(lvlOne);
				}
			} else if (listBean.get(position).getLvl() == 2) {
				if (listBean.get(position).getStatus() <= 1) {
					hodler.bar.setCircleProgress(50, true);
					hodler.daren.setProgressNotUi(-1);
				} else {
					hodler.bar.setSignleColor(lvlTow, false);
					hodler.daren.setProgressNotUi(lvlTow);
				}
			} else if (listBean.get(position).getLvl() == 3) {
				if (listBean.get(position).getStatus() <= 1) {
					hodler.bar.setCircleProgress(50, true);
					hodler.daren.setProgressNotUi(-1);
				} else {
					hodler.bar.setSignleColor(lvlThree, false);
					hodler.daren.setProgressNotUi(lvlThree);
				}
			} else if (listBean.get(position).getLvl() == 4) {
				if (listBean.get(position).getStatus() <= 1) {
					hodler.bar.setCircleProgress(50, true);
					hodler.daren.setProgressNotUi(-1);
				} else {
					hodler.bar.setSignleColor(lvlFour, false);
					hodler.daren.setProgressNotUi(lvlFour);
				}
			} else if (listBean.get(position).getLvl() == 5) {
				if (listBean.get(position).getStatus() <= 1) {
					hodler.bar.setCircleProgress(50, true);
					hodler.daren.setProgressNotUi(-1);
				} else {
					hodler.bar.setSignleColor(lvlFive, false);
					hodler.daren.setProgressNotUi(lvlFive);
				}
			} else if (listBean.get(position).getLvl() == 6) {
				if (listBean.get(position).getStatus() <= 1) {
					hodler.bar.setCircleProgress(50, true);
					hodler.daren.setProgressNotUi(-1);
				} else {
					hodler.bar.setSignleColor(lvlSix, false);
					hodler.daren.setProgressNotUi(lvlSix);
				}
			} else if (listBean.get(position).getLvl() == 7) {
				if (listBean.get(position).getStatus() <= 1) {
					hodler.bar.setCircleProgress(50, true);
					hodler.daren.setProgressNotUi(-1);
				} else {
					hodler.bar.setSignleColor(lvlSeven, false);
					hodler.daren.setProgressNotUi(lvlSeven);
				}
			}

			result.setOnClickListener(getOnClickListener(position));
			hodler.icon.setOnClickListener(getOnClickListener(position));
		}
		return result;
	}

	/**
	 * Opens the login screen only when the viewer is not logged in and the network is up; the cast
	 * fails if the adapter was built with a context that is not an Activity.
	 */
	private void loginMethod() {
		if (!isLogin()) {
			if(NetworkUtil.isNetConnected(context)){
				UserLoginActivityNew.invoke((Activity) context);
			}else{
				Toast.makeText(context, R.string.network_not_available, 0)
						.show();
			}
		}

	}

	/**
	 * Runs the follow or unfollow request off the UI thread and hands the outcome to mHandler. The
	 * bundle carries the list entry and the requested type so the handler can update that same
	 * entry.
	 */
	private void followMethod(final int type, final int uid,final Community_friendsList list) {
		new Thread(new Runnable() {

			public synchronized void run() {
				HttpHelper httpUtil = new HttpHelper();
				Result<Void> r = httpUtil.follow(type, uid);
				// A null result is posted as a failure code so the handler can undo the optimistic
				// icon and friends value set in the click handler.
				Bundle b = new Bundle();
				b.putSerializable("friend", list);
				b.putInt("type", type);
				Message mess = new Message();
				mess.setData(b);
				// The server result code becomes the message's what field; 0, -9205, -9206 and
				// -9203 have their own handling, and every other code undoes the optimistic toggle.
				mess.what = r == null ? -1 : r.getCode();
				mHandler.sendMessage(mess);

			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor, so it delivers messages on the thread that built
	 * the adapter, which must have a Looper. Every branch reads the entry and type from the
	 * message bundle, sets the final friends value, broadcasts it and refreshes the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// These three codes mean the server state now matches the request, so the requested
			// type is kept as the final value.
			case 0: // success
			case -9205: // already followed
			case -9206: // already unfollowed
				Bundle b = msg.getData();
				final Community_friendsList list = (Community_friendsList) b.getSerializable("friend");
				final int type = b.getInt("type");
				list.setFriends(type);
				// 更新对应对象的的follow状态
				updataFollow(list);
				notifyDataSetChanged();
				break;
			// A follow request that hits the limit is reverted to 0 and the viewer is shown the
			// limit message; an unfollow request with this code keeps its type.
			case -9203: // 关注数达到上限时，给提示
				Bundle b2 = msg.getData();
				final Community_friendsList list2 = (Community_friendsList) b2.getSerializable("friend");
				int type2 = b2.getInt("type");
				if(type2 ==1)
					type2 = 0;
				list2.setFriends(type2);
				updataFollow(list2);
				notifyDataSetChanged();
				Toast.makeText(context, R.string.v_maxnum, 0).show();
				break;
			// Any other code, including the -1 used for a null result, reverts the toggle: type 1
			// becomes 0 and type 0 becomes 1. Other type values are left alone and trigger no
			// broadcast or refresh.
			default:
				// fail
				Bundle b3 = msg.getData();
				final Community_friendsList list3 = (Community_friendsList) b3.getSerializable("friend");
				int type3 = b3.getInt("type");
				if (type3 == 0 || type3 == 1) {
					list3.setFriends(1 - type3);
					updataFollow(list3);
					notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * The profile screen gets the uid under "id" and the row position under "posititon", both
	 * wrapped in a bundle stored under the "bundle" extra.
	 */
	private View.OnClickListener getOnClickListener(final int position) {
		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaCommunityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putInt("id", listBean.get(position).getUid());
				b.putInt("posititon", position);
				intent.putExtra("bundle", b);
				// On the master fragment the activity is launched for result with request code
				// 100, so the result goes to the hosting activity; other fragments start it
				// without expecting a result.
				if (mFragment instanceof CommunityMasterFragement) {
					mFragment.getActivity().startActivityForResult(intent, 100);
				} else {
					mFragment.startActivity(intent);
				}
			}

		};
		return onclick;
	}

	/**
	 * Read only when the first ranked row is bound, so call notifyDataSetChanged afterwards for
	 * the header to show the new rank.
	 */
	public void setRank(int rank) {
		this.vRank = rank;
	}

	/**
	 * Used as the spacer height base in getVFansView; rows already bound keep their old height
	 * until they are rebound.
	 */
	public void setHight(int hight) {
		this.vHight = hight;
	}

	/**
	 * Looks up the stored user for the current login id on every call; only user types 2 to 5
	 * count as logged in, and a missing user counts as logged out.
	 */
	private boolean isLogin() {
		boolean isLogin = false;
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
		if (userInfo != null) {
			int tnum = userInfo.getUser_type();
			if (tnum == 2 || tnum == 3 || tnum == 4 || tnum == 5) {
				isLogin = true;
			}
		}
		return isLogin;
	}

	/**
	 * Sends the changed entry under the FOLLOWUPDATA action, with isFans set to true for
	 * CommunityGgBoyFragment and false for CommunityFansFragment; when the adapter belongs to any
	 * other fragment, nothing is sent.
	 */
	private void updataFollow(Community_friendsList list) {
		Intent localIntent = new Intent(FOLLOWUPDATA);
		localIntent.putExtra("friends", list);
		if (mFragment instanceof CommunityGgBoyFragment) {
			localIntent.putExtra("isFans", true);
			LocalBroadcastManager.getInstance(
					VivaApplication.getInstance().getApplicationContext())
					.sendBroadcast(localIntent);
		} else if (mFragment instanceof CommunityFansFragment) {
			localIntent.putExtra("isFans", false);
			LocalBroadcastManager.getInstance(
					VivaApplication.getInstance().getApplicationContext())
					.sendBroadcast(localIntent);
		}

	}

	/**
	 * View references cached on a ranked row through setTag, so a recycled view skips the
	 * findViewById lookups.
	 */
	private class ViewHolderDaRen {
		TextView mid;
		ImageView icon;
		TextView name;
		MasterTextView daren;
		ImageView guanzhu;
		CircleProgressBar bar;
		TextView textTop;
		TextView topNum;
		TextView master_Num;
		ImageView upImg;
		ImageView bottomImg;
		View line;
		LinearLayout top_list_num_l;
	}

	/**
	 * View references cached on a fans-layout row; it has none of the rank header views of the
	 * ranked layout.
	 */
	private class ViewHolderFans {
		ImageView icon;
		TextView name;
		ImageView upImage;
		ImageView bottomImage;
		MasterTextView daren;
		ImageView guanzhu;
		CircleProgressBar bar;
	}

	/**
	 * Read once when the adapter is created, so a night-mode switch only shows after a new adapter
	 * is built.
	 */
	private boolean isNight = VivaApplication.config.isNightMode();
	/**
	 * Ranks from 1 up to this value are shown as numbers in the header; higher ranks show the
	 * default text.
	 */
	private final int maxRank = 5000;
	/**
	 * Passed as is to setSignleColor and setProgressNotUi for rows whose status is above 1, one
	 * constant for each level from 1 to 7.
	 */
	private final int lvlOne = 114;
	private final int lvlTow = 399;
	private final int lvlThree = 855;
	private final int lvlFour = 1710;
	private final int lvlFive = 3420;
	private final int lvlSix = 5130;
	private final int lvlSeven = 10374;

}
