/*
 * Lists self-media subscriptions as rows with a logo, name, description and a subscribe checkbox.
 * Tapping a row opens an interest list or a brand page, depending on the subscription type.
 * Tapping the checkbox subscribes or unsubscribes through the current user, adjusts the local
 * subscriber count, hands a server sync to a background task and logs a pingback event. After
 * every checkbox tap the hosting activity reloads its data, so the context passed in must be a
 * SelfMediaActivity.
 */
package viva.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.VivaGeneralUtil;

public class MediaDiscoverAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, so caller changes appear on the next notifyDataSetChanged,
	 * and checkbox taps change these same Subscription objects.
	 */
	private ArrayList<Subscription> mAllItems;

	public MediaDiscoverAdapter(Context context,
			ArrayList<Subscription> allItems) {
		mContext = context;
		mAllItems = allItems;
	}

	@Override
	public int getCount() {
		return mAllItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mAllItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildItem itemView;
		// Rows are recycled through a ChildItem tag, so a row built here is reused for other
		// positions later.
		if (convertView == null) {
			itemView = new ChildItem();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_media_discover_item, null);
			itemView.mIvLogo = (ImageView) convertView
					.findViewById(R.id.media_dis_icon_iv);
			itemView.mTvTitle = (TextView) convertView
					.findViewById(R.id.media_dis_name_tv);
			itemView.mTvDesc = (TextView) convertView
					.findViewById(R.id.media_dis_desc_tv);
			itemView.mCbBook = (CheckBox) convertView
					.findViewById(R.id.media_dis_book_cb);
			itemView.mTvDelimiter = (TextView) convertView
					.findViewById(R.id.media_dis_delimiter_tv);
			convertView.setTag(itemView);
		} else {
			itemView = (ChildItem) convertView.getTag();
		}
		final Subscription item = mAllItems.get(position);
		itemView.mTvTitle.setText(item.getName());
		// A description that is empty or the literal text "null" is shown as an empty string.
		itemView.mTvDesc
				.setText((!TextUtils.isEmpty(item.getDesc()) && !"null"
						.equals(item.getDesc())) ? item.getDesc() : "");
		// The box is set from the item's subscribed flag on each bind, since a recycled row may
		// still show the previous item's state.
		if (item.isIssubscribed()) {
			itemView.mCbBook.setChecked(true);
		} else {
			itemView.mCbBook.setChecked(false);
		}

		// Colors change only in night mode; in day mode the layout's own colors stay.
		if (VivaApplication.config.isNightMode()) {
			convertView.setBackgroundColor(Color.parseColor("#2a2a2a"));
			itemView.mTvTitle.setTextColor(Color.parseColor("#828282"));
			itemView.mTvDesc.setTextColor(Color.parseColor("#555555"));
			itemView.mTvDelimiter.setBackgroundColor(Color.parseColor("#464646"));
		}

		int resId;
		if (VivaApplication.config.isNightMode()) {
			resId = R.drawable.night_default_loading_internest;
		} else {
			resId = R.drawable.day_default_loading_internest;
		}

		// Listeners are rebuilt on every bind so they capture this position's item, not the one
		// the recycled row showed last.
		convertView.setOnClickListener(getOnClickListener(item));
		itemView.mCbBook.setOnClickListener(getOnSubClickListener(item,
				itemView.mCbBook, position));

		// Requests the logo at 600 by 600 and passes the placeholder drawable for the current
		// mode.
		Bundle bundle = new Bundle();
		bundle.putInt("width", 600);
		bundle.putInt("height", 600);
		VivaGeneralUtil.downloadImageStet(mContext, itemView.mIvLogo,
				item.getLogo(), resId, true, 0, bundle);

		return convertView;
	}

	/**
	 * A CheckBox flips its own state before its click listener runs, so each branch sets the box
	 * explicitly. A result of 1 gives the new state, and any other result restores the old one.
	 */
	private View.OnClickListener getOnSubClickListener(
			final Subscription subscription, final CheckBox checkBox,
			final int position) {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!subscription.isIssubscribed()) {
					// subscribe takes an Activity, so mContext is cast and must be one.
					int type = VivaApplication.getUser(mContext).subscribe(
							subscription, (Activity) mContext, null);
					if (type == 1) {
						checkBox.setChecked(true);
						subscription.setSubcount(subscription.getSubcount() + 1);
						// The sync is handed to AppUtil.startUnImportTask as a Runnable; only when
						// submitSub's result data is true is the subscription deleted from the
						// cache for the current login id.
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								HttpHelper httpHelper = new HttpHelper();
								Result<Boolean> result = httpHelper
										.submitSub(subscription);
								if (result.getData()) {
									DAOFactory.getSubscriptionDAO()
											.delSubInCache(
													subscription,
													Login.getLoginId(mContext));
								}
							}
						});

					} else {
						checkBox.setChecked(false);
					}
					// Logged whether or not the subscribe call succeeded. e51 is 1 here and 0 for
					// unsubscribe, with the id and name in e48 and e44.
					PingBackBean mPingBackBean = new PingBackBean("00021017",
							"", "01165", "");
					PingBackExtra mPingBackExtra = new PingBackExtra();
					mPingBackExtra.setMap("e48", subscription.getId() + "");
					mPingBackExtra.setMap("e44", subscription.getName());
					mPingBackExtra.setMap("e51", "1");
					mPingBackExtra.setMap("e83", "0");
					mPingBackBean.setJsonBeanExtra(mPingBackExtra);
					PingBackUtil.JsonToString(mPingBackBean, mContext);
				} else {
					// Mirror of the subscribe branch: a result of 1 clears the box and lowers the
					// count by one.
					int type = VivaApplication.getUser(mContext).unSubscribe(
							subscription, mContext);
					if (type == 1) {
						checkBox.setChecked(false);
						subscription.setSubcount(subscription.getSubcount() - 1);
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								HttpHelper httpHelper = new HttpHelper();
								Result<Boolean> result = httpHelper
										.submitSub(subscription);
								if (result.getData()) {
									DAOFactory.getSubscriptionDAO()
											.delSubInCache(
													subscription,
													Login.getLoginId(mContext));
								}
							}
						});
						subscription.getSubcount();
					} else {
						checkBox.setChecked(true);
					}
					PingBackBean mPingBackBean = new PingBackBean("00021017",
							"", "01165", "");
					PingBackExtra mPingBackExtra = new PingBackExtra();
					mPingBackExtra.setMap("e48", subscription.getId() + "");
					mPingBackExtra.setMap("e44", subscription.getName());
					mPingBackExtra.setMap("e51", "0");
					mPingBackExtra.setMap("e83", "0");
					mPingBackBean.setJsonBeanExtra(mPingBackExtra);
					PingBackUtil.JsonToString(mPingBackBean, mContext);
				}
				((SelfMediaActivity) mContext).reloadData(false);
			}

		};
		return onClickListener;

	}

	/**
	 * Records the tapped subscription on the user, then routes by type: types 1 and 10 open
	 * InterestActivity with that type as the fourth argument, and any other type opens
	 * BrandActivity.
	 */
	private View.OnClickListener getOnClickListener(final Subscription subscription) {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VivaApplication.getUser(mContext).putSubscription(subscription);
				if (subscription.getType() == 1) {
					// 跳转到兴趣阅读列表界面
					InterestActivity.invoke(mContext, subscription.getId(),
							subscription.getType(), subscription.getUser_id(),
							1, "");
				} else if (subscription.getType() == 10) {
					InterestActivity.invoke(mContext, subscription.getId(),
							subscription.getType(), subscription.getUser_id(),
							10, "");
					// Type 10 also stores the subscription on the shared CommonUtils instance
					// after the activity is invoked.
					CommonUtils.getCommonInstance().mediaDiscoverItem = subscription;
				} else {
					BrandActivity.invoke(mContext, subscription, false);
				}
			}
		};
		return onClickListener;
	}

	/**
	 * Per-row view lookups kept in the row's tag.
	 */
	public class ChildItem {
		public ImageView mIvLogo;
		public TextView mTvTitle;
		public TextView mTvDesc;
		public CheckBox mCbBook;
		public TextView mTvDelimiter;
	}
}
