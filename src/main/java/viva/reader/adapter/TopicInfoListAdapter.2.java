package viva.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CountView;

public class TopicInfoListAdapter extends BaseAdapter{
	Context mContext;
	private int type;
	private LayoutInflater mLayoutInflater;
	private ImageDownloader mImageDownloader;
	private Gallery mGallery;
	private TextView sub_count;
	
	Subscription sub;

	public class ViewHolderTemplate101 {
		public Gallery pager;
		public CountView radio;
		TextView title;
		RelativeLayout bottomBar;
	}
	
	class ViewHolderTemplateSelfMediaCommend {
		LinearLayout selfLayoutParent;
		TextView title;
		TextView trade;
		
		RelativeLayout left;
		ImageView left_mag;
		TextView left_title;
		TextView left_desc;
		CheckBox left_sub;
		
		RelativeLayout middle;
		ImageView middle_mag;
		TextView middle_title;
		TextView middle_desc;
		CheckBox middle_sub;
		
		RelativeLayout right;
		ImageView right_mag;
		TextView right_title;
		TextView right_desc;
		CheckBox right_sub;
	}

	class ViewHolderTemplateTitle {
		TextView left;
		TextView right;
	}

	private View getTemplateSelfMediaRecommend(int position, View convertView, TopicBlock topicBlock){
		ViewHolderTemplateSelfMediaCommend holder;
		// A recycled view is reused only when its root id matches this layout, so rows inflated
		// from another template are never cast to this holder.
		if (convertView != null && convertView.getId() == R.id.self_media_recommend_item_layout) {
			holder = (ViewHolderTemplateSelfMediaCommend) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.self_media_recommend_item, null);
			holder = new ViewHolderTemplateSelfMediaCommend();
			holder.title = (TextView) convertView.findViewById(R.id.self_media_recommend_title);
			holder.trade = (TextView) convertView.findViewById(R.id.self_media_recommend_trade);

			holder.selfLayoutParent = (LinearLayout) convertView.findViewById(R.id.self_media_recommend_item_parent_layout);
			holder.left = (RelativeLayout) convertView.findViewById(R.id.self_media_recommend_left);
			holder.left_mag = (ImageView) convertView.findViewById(R.id.self_media_recommend_left_mag);
			holder.left_title = (TextView) convertView.findViewById(R.id.self_media_recommend_left_mag_title);
			holder.left_desc = (TextView) convertView.findViewById(R.id.self_media_recommend_left_mag_desc);
			holder.left_sub = (CheckBox) convertView.findViewById(R.id.self_media_recommend_left_mag_sub);
			calImageView(holder.left_mag);

			holder.middle = (RelativeLayout) convertView.findViewById(R.id.self_media_recommend_middle);
			holder.middle_mag = (ImageView) convertView.findViewById(R.id.self_media_recommend_middle_mag);
			holder.middle_title = (TextView) convertView.findViewById(R.id.self_media_recommend_middle_mag_title);
			holder.middle_desc = (TextView) convertView.findViewById(R.id.self_media_recommend_middle_mag_desc);
			holder.middle_sub = (CheckBox) convertView.findViewById(R.id.self_media_recommend_middle_mag_sub);
			calImageView(holder.middle_mag);
			
			holder.right = (RelativeLayout) convertView.findViewById(R.id.self_media_recommend_right);
			holder.right_mag = (ImageView) convertView.findViewById(R.id.self_media_recommend_right_mag);
			holder.right_title = (TextView) convertView.findViewById(R.id.self_media_recommend_right_mag_title);
			holder.right_desc = (TextView) convertView.findViewById(R.id.self_media_recommend_right_mag_desc);
			holder.right_sub = (CheckBox) convertView.findViewById(R.id.self_media_recommend_right_mag_sub);
			calImageView(holder.right_mag);
			convertView.setTag(holder);
		}
		
		// The row is sized from the screen width: width 1080 gives a height of (int)(1080 * 0.43)
		// = 464.
		int width = VivaApplication.config.getWidth();
		// collapse the row when the block has no items
		if(topicBlock != null && topicBlock.getTopicItems()!= null && topicBlock.getTopicItems().size()>0){
			ViewGroup.LayoutParams params = holder.selfLayoutParent.getLayoutParams();
			params.width = width;
			params.height = (int) ( width * 0.43);
			initTradeLayout(holder, topicBlock);
		}else{
			ViewGroup.LayoutParams params = holder.selfLayoutParent.getLayoutParams();
			params.width = width;
			params.height = 0;
			holder.selfLayoutParent.setLayoutParams(params);
		}

		// An empty block name is replaced on the block itself, so later binds of the same block
		// see the default title.
		if(TextUtils.isEmpty(topicBlock.getName())){
			topicBlock.setName("热门自媒体");
		}
		holder.title.setText(topicBlock.getName());
		// A new listener is set on each bind, replacing the one from the block this view showed
		// before.
		holder.trade.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				InterfaceFactory.selfMediaTradeInterface.getSubEvent().subOrUnsubEvent(5);
			}
		});

		return convertView;
	}

	/**
	 * Fills at most three slots from the first three items in list order. Slots past the list size
	 * are set INVISIBLE rather than GONE, so the remaining cards keep their positions.
	 */
	public void initTradeLayout(final ViewHolderTemplateSelfMediaCommend holder, TopicBlock topBlock){
		ArrayList<TopicItem> list = topBlock.getTopicItems();
		if(list.size()>0){
			holder.left.setVisibility(View.VISIBLE);
			TopicItem item = list.get(0);
			// The field sub is overwritten for each slot. Each listener gets the value passed at
			// that call, so every slot acts on its own subscription.
			sub = VivaApplication.getUser(mContext).newSelfMediaSubscription(item);
			mImageDownloader.download(sub.getCoverUrl(), holder.left_mag);
			holder.left_title.setText(sub.getName());
			holder.left_desc.setText(new StringBuilder(sub.getSubcount()+"").append(mContext.getResources().getString(R.string.sub_count)));
			
			// The checked state is set on every bind, because a recycled CheckBox still holds the
			// previous row's state.
			if(sub.isIssubscribed()){
				holder.left_sub.setChecked(true);
			}else{
				holder.left_sub.setChecked(false);
			}
			holder.left_sub.setOnClickListener(subOnclick(holder.left_sub,sub,holder.left_desc));
			holder.left.setOnClickListener(getOnClickListener(sub));
		}else{
			holder.left.setVisibility(View.INVISIBLE);
		}
		if(list.size()>1){
			holder.middle.setVisibility(View.VISIBLE);
			TopicItem item = list.get(1);
			sub = VivaApplication.getUser(mContext).newSelfMediaSubscription(item);
			mImageDownloader.download(sub.getCoverUrl(), holder.middle_mag);
			holder.middle_title.setText(sub.getName());
			holder.middle_desc.setText(new StringBuilder(sub.getSubcount()+"").append(mContext.getResources().getString(R.string.sub_count)));
			
			if(sub.isIssubscribed()){
				holder.middle_sub.setChecked(true);
			}else{
				holder.middle_sub.setChecked(false);
			}
			holder.middle_sub.setOnClickListener(subOnclick(holder.middle_sub,sub,holder.middle_desc));
			holder.middle.setOnClickListener(getOnClickListener(sub));
		}else{
			holder.middle.setVisibility(View.INVISIBLE);
		}
		if(list.size()>2){
			holder.right.setVisibility(View.VISIBLE);
			TopicItem item = list.get(2);
			sub = VivaApplication.getUser(mContext).newSelfMediaSubscription(item);
			mImageDownloader.download(sub.getCoverUrl(), holder.right_mag);
			holder.right_title.setText(sub.getName());
			holder.right_desc.setText(new StringBuilder(sub.getSubcount()+"").append(mContext.getResources().getString(R.string.sub_count)));
			
			if(sub.isIssubscribed()){
				holder.right_sub.setChecked(true);
			}else{
				holder.right_sub.setChecked(false);
			}
			holder.right_sub.setOnClickListener(subOnclick(holder.right_sub,sub,holder.right_desc));
			holder.right.setOnClickListener(getOnClickListener(sub));
		}else{
			holder.right.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Type 1 opens InterestActivity with 1, and type 10 opens it with 10. Any other type opens
	 * BrandActivity.
	 */
	private View.OnClickListener getOnClickListener(final Subscription subscription){
		View.OnClickListener onClickListener = new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (subscription != null && subscription.getType() == 10) {
					if (subscription.getType() == 1) {
						InterestActivity.invoke(mContext, subscription.getId(), subscription.getType(), subscription.getUser_id(), 1, "");
					} else if (subscription.getType() == 10) {
						InterestActivity.invoke(mContext, subscription.getId(), subscription.getType(), subscription.getUser_id(), 10, "");
					} else {
						BrandActivity.invoke(mContext, subscription, true);
					}
				} else {
					
					if (subscription.getType() == 1) {
						InterestActivity.invoke(mContext, subscription.getId(), subscription.getType(), subscription.getUser_id(), 1, "");
					} else {
						BrandActivity.invoke(mContext, subscription, true);
					}
				}
			}
		};	
		return onClickListener;
	}

	/**
	 * The count and checkbox change at once on the UI thread, and the server call runs afterwards
	 * in the background. mContext is cast to Activity, so the adapter must be built with an
	 * Activity context.
	 */
	private View.OnClickListener subOnclick(final CheckBox checkBox,final Subscription sub,final TextView desc){
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PingBackBean pbb = new PingBackBean("00021017","","01164","");
				PingBackExtra pbe = new PingBackExtra();
				int count;
				if (sub.isIssubscribed()) {
					pbe.setMap("e51", "0");
					// Unsubscribing lowers the count but never below zero: 5 becomes 4, while 1
					// and 0 both become 0.
					count = (sub.getSubcount() - 1>0)?(sub.getSubcount() - 1):0;
					sub.setSubcount(count);
					VivaApplication.getUser(VivaApplication.getAppContext()).unSubscribe(sub,(Activity)mContext); 
				} else {
					pbe.setMap("e51", "1");
					count = sub.getSubcount() + 1;
					sub.setSubcount(count);
					VivaApplication.getUser(VivaApplication.getAppContext()).subscribe(sub,(Activity)mContext,null);
				}
				desc.setText(new StringBuilder(count+"").append(mContext.getResources().getString(R.string.sub_count)));
				// The checkbox is read back from the subscription after subscribe or unsubscribe,
				// so it shows the state those calls leave behind.
				checkBox.setChecked(sub.isIssubscribed());
				AppUtil.startUnImportTask(new Runnable() {
					public void run() {
						Result<Boolean> result = new HttpHelper().submitSub(sub);
						// The local row is deleted only when the server reports success and the
						// subscription is now unsubscribed. A successful subscribe changes nothing
						// locally here.
						if (result.getData().booleanValue()) {
							if (!sub.isIssubscribed()) {
								DAOFactory.getSubscriptionDAO().deleteSubscription(sub, Login.getLoginId(mContext));
								return;
							}
						}
					}
				});
				// This runs right after the background task starts, so it saves the user's local
				// subscription list without waiting for the server result.
				SharedPreferencesUtil.saveSelfMediaListKey(mContext, Login.getLoginId(mContext), VivaApplication.getUser(VivaApplication.getAppContext()).getmSubScription());
				InterfaceFactory.subInterface.getSubEvent().subOrUnsubEvent(3);
				pbe.setMap("e48",sub.getId()+"");
				pbe.setMap("e44",sub.getName());
				pbe.setMap("e83","1");
				pbb.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb, mContext);
			}
		};
		return onClickListener;
	}

	/**
	 * Marks the item's corner badge. The badge view is looked up under two ids, and the method
	 * returns quietly when neither exists.
	 */
	private void setAngleMark(View resultView, TopicItem topicItem) {
		if (resultView == null)
			return;
		ImageView angleMark = (ImageView) resultView.findViewById(R.id.item_angle_mark);
		if (angleMark == null) {
			angleMark = (ImageView) resultView.findViewById(R.id.item_angle_mark1);
			if (angleMark == null) {
				return;
			}
		}
		if (topicItem != null) {
			int type = topicItem.getTemplate();
			// The badge starts hidden, and each matching rule below can show it again. Later rules
			// replace the image set by earlier ones.
			angleMark.setVisibility(View.GONE);
			int sytypeid = topicItem.getStypeid();
			// Templates 129 and 130 set the badge background, not its image, so an image set below
			// can draw on top of it.
			if (topicItem.getTemplate() == 129
					|| topicItem.getTemplate() == 130) {
				angleMark.setVisibility(View.VISIBLE);
				angleMark.setBackgroundResource(R.drawable.angle_mark_new);
			}
			if (angleMark != null && angleMark instanceof ImageView) {
				if (sytypeid == 7) {
					angleMark.setVisibility(View.VISIBLE);
					angleMark.setImageResource(R.drawable.angle_mark_shangxun);
				} else if (sytypeid == 12) {
					angleMark.setVisibility(View.VISIBLE);
					angleMark.setImageResource(R.drawable.angle_mark_tuiguang);
				}
			
				// For hand-picked items in the listed templates, this rule runs last and always
				// shows a badge. Stypeid 2 and 5 get their own images, and any other stypeid gets
				// the default one.
				if (topicItem.isArtificial() && angleMark != null
						&& angleMark instanceof ImageView
						&& ( 
								type == 103 || type == 102
								|| type == 120
								|| type == 124
								|| type == 125
								|| type == 126
								|| type == 132
								|| type == 133
								|| type == 134
								|| type == 137
						))
				{
					
					if (sytypeid == 2) {
						angleMark.setVisibility(View.VISIBLE);
						angleMark.setImageResource(R.drawable.angle_mark_mag);
					} else if (sytypeid == 5) {
						angleMark.setVisibility(View.VISIBLE);
						angleMark.setImageResource(R.drawable.angle_mark_topic);
					}else {
						angleMark.setVisibility(View.VISIBLE);
						angleMark.setImageResource(R.drawable.angle_mark_tuijian);
					}
				}
			}
		}
	}

	/**
	 * Only title[0] is shown. The holder's right view is never looked up, so it stays null.
	 */
	private View getBlockTitleView(int position, View convertView, String[] title) {
		ViewHolderTemplateTitle holder;
		if (convertView != null && convertView.getId() == R.id.template107) {
			holder = (ViewHolderTemplateTitle) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.template107, null);
			holder = new ViewHolderTemplateTitle();
			holder.left = (TextView) convertView.findViewById(R.id.template107_title_textview);
			convertView.setTag(holder);
		}
		holder.left.setText(title[0]);
		return convertView;
	}



	/**
	 * Builds the banner row. A recycled banner keeps its adapter, and so its current page, while
	 * it shows the same block.
	 */
	private View getGalleryBannerView(final int position, View convertView, final TopicBlock topicBlock) {
		final List<TopicItem> topicItems = topicBlock.getTopicItems();
		if (convertView != null && convertView.getId() == R.id.template101) {
			final ViewHolderTemplate101 holder = (ViewHolderTemplate101) convertView.getTag();
			// The pager tag holds the block id as a String, so it is compared using
			// String.valueOf, not the raw id.
			if (!String.valueOf(topicBlock.getId()).equals(holder.pager.getTag())) {
				holder.pager.setTag(String.valueOf(topicBlock.getId()));
				holder.radio.setCount(topicItems.size());
			
				holder.pager.setAdapter(new Template05Adapter(topicItems));
				holder.pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
						// The position is wrapped onto the item list, e.g. 3 items and position 7
						// give 1.
						int realPos = pos % topicItems.size();
						String title = topicItems.get(realPos).getTitle();
						if (StringUtil.isEmpty(title)) {
							holder.bottomBar.setBackgroundColor(0);
							holder.title.setVisibility(View.GONE);
						} else {
							holder.bottomBar.setBackgroundColor(mContext.getResources().getColor(R.color.jingxuan_banner_text_bg));
							holder.title.setVisibility(View.VISIBLE);
							holder.title.setText(title);
						}
						holder.radio.setSelected(realPos);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
			// mGallery always points at the pager most recently bound.
			mGallery = holder.pager;
		} else {
			VivaLog.d("TopicInfoListAdapter", "TipGallery is created !!!");
			// The banner timer is stopped before a new pager is inflated.
			cancelBannerTimer();
			convertView = mLayoutInflater.inflate(R.layout.template101, null);
			final ViewHolderTemplate101 holder = new ViewHolderTemplate101();
			holder.pager = (Gallery) convertView.findViewById(R.id.template101_flipper);
			holder.radio = (CountView) convertView.findViewById(R.id.template101_radio);
			holder.bottomBar = (RelativeLayout) convertView.findViewById(R.id.template101_bottom);
			holder.title = (TextView) convertView.findViewById(R.id.template101_textview);
			convertView.setTag(holder);

			// The page indicator is shown only when there is more than one item to page through.
			if (topicItems != null && topicItems.size() > 1) {
				holder.radio.setVisibility(View.VISIBLE);
			} else {
				holder.radio.setVisibility(View.GONE);
			}
			holder.radio.setCount(topicItems.size());
			holder.pager.setAdapter(new Template05Adapter(topicItems));
			holder.pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
					// With a single item the position is used as it is, without wrapping.
					int realPos = pos;
					if (topicItems.size() > 1) {
						realPos = pos % topicItems.size();
					}
					String title = topicItems.get(realPos).getTitle();
					if (StringUtil.isEmpty(title)) {
						holder.bottomBar.setBackgroundColor(0);
						holder.title.setVisibility(View.GONE);
					} else {
						holder.bottomBar.setBackgroundColor(mContext.getResources().getColor(R.color.jingxuan_banner_text_bg));
						holder.title.setVisibility(View.VISIBLE);
						holder.title.setText(title);
					}
					holder.radio.setSelected(realPos);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

			});
			holder.pager.setTag(String.valueOf(topicBlock.getId()));
			holder.pager.setOnItemClickListener(getOnItemClickListener(true));
			mGallery = holder.pager;
		}
		// The trade flag is cleared every time the banner is bound.
		VivaApplication.config.isTrade = false;
		return convertView;
	}
}
