package viva.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.SubscriptionActivity;
import viva.reader.activity.TabHome;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.TopicTitleTextView;

/**
 * List adapter that builds one row per topic template. Each template has its own holder class and
 * inflate method, and rows are recycled only between rows of the same template.
 */
public class TopicInfoListAdapter extends BaseAdapter{
	
	Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageDownloader mImageDownloader;
	private int screenWidth = 0;
	private RelativeLayout me_sub_num_layout;
	private TextView sub_count;
	private float density;
	
	/**
	 * Holder for a wide banner row: the image, a top-left badge area and one line of text under
	 * it.
	 */
	class ViewHolderTempte105 {
		ImageView image;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView leftTopTextView;
		TextView bottomText;
	}

	
	class ViewHolderTempte103 {
		TopicTitleTextView title;
		TextView desc;
		TextView hotstring;
		TextView hot;
		TextView source;
		TextView time;
		CollectionTextView template103_collect;
		ImageView isNew;
	}

	
	class ViewHolderTempte106 {
		TextView leftTextView;
		TopicTitleTextView title;

	}

	
	class ViewHolderTempte108 {
		ImageView image;
		TopicTitleTextView title;
		TextView time;
		TextView source;
		TextView desc;
		TextView hot;
		TextView hotstring;
		ImageView leftTopProperty;
		ImageView videoProperty;
		TextView leftTopTextView;
		LinearLayout picTurecountainer;
		TextView pictureNumber;
	}

	class ViewHolderTempte107 {
		TopicTitleTextView title;
	}

	class ViewHolderTempte123 {
		ImageView poster;
		TopicTitleTextView title;
		LinearLayout leftContainer;
		ImageView leftProperty;
		TextView leftTopTextView;
		TextView time;
		TextView desc;
		TextView subtitle;
		TextView pictureCount;
	}
	
	/**
	 * Holder for the entry row with the subscribe, download and more buttons. It only carries the
	 * click targets, because the row shows no item data.
	 */
	class ViewHolderTempte20000 {
		View subscribe;
		View download;
		View more;
	}

	
	/**
	 * The buttons open fixed screens, so listeners are attached once at inflate time and a
	 * recycled row is returned unchanged.
	 */
	private View getTemplate20000View(int position, View convertView,
			TopicBlock topicItem) {
		
		ViewHolderTempte20000 viewHolderTempte20000;
		// A recycled view is reused only if its root id matches this template. Otherwise a row
		// from another template would be cast to the wrong holder type.
		if ((convertView == null)
				|| (convertView.getId() != R.id.template20000)) {
			convertView = mLayoutInflater.inflate(R.layout.template20000, null,
					false);
			viewHolderTempte20000 = new ViewHolderTempte20000();

			viewHolderTempte20000.subscribe = convertView
					.findViewById(R.id.template20000_subscribe_layout);
			// 我的订阅数量
			sub_count = (TextView) viewHolderTempte20000.subscribe
					.findViewById(R.id.me_sub_text_count);
			me_sub_num_layout=(RelativeLayout)viewHolderTempte20000.subscribe
					.findViewById(R.id.me_sub_latyou_count);
			
			viewHolderTempte20000.download = convertView
					.findViewById(R.id.template20000_download_layout);
			viewHolderTempte20000.more = convertView
					.findViewById(R.id.template20000_more_layout);

			viewHolderTempte20000.subscribe
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext,SubscriptionActivity.class);
							mContext.startActivity(intent);
						}
					});

			viewHolderTempte20000.download
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DownloadActivity.invoke(mContext);
							// Each tap on download also sends a pingback event with fixed codes.
							PingBackBean pgb = new PingBackBean("011530001",
										"", "01153", "01117");
										PingBackUtil.JsonToString(pgb, mContext);
						}
					});
			viewHolderTempte20000.more.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The cast requires this adapter to be built with an Activity context.
							// A plain application context would throw ClassCastException here.
							TabHome.invoke(mContext, false,null, 3, -1);
							((Activity) mContext).overridePendingTransition(0, 0);
						}
					});
			convertView.setTag(viewHolderTempte20000);
		} else {
			viewHolderTempte20000 = (ViewHolderTempte20000) convertView
					.getTag();
		}

		return convertView;
	}

	/**
	 * Builds a poster row with title, subtitle, description and relative time. The top-left badge
	 * depends on the item's stype id.
	 */
	private View getTemplate123View(int position, View convertView,
			final TopicItem topicItem) {
		ViewHolderTempte123 viewHolderTempte123;
		if ((convertView == null)
				|| (convertView.getId() != R.id.template123)) {
			convertView = mLayoutInflater.inflate(R.layout.template123, null,
					false);
			viewHolderTempte123 = new ViewHolderTempte123();

			viewHolderTempte123.poster = (ImageView) convertView
					.findViewById(R.id.template123_magazine_poster);
			viewHolderTempte123.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template123_title);

			viewHolderTempte123.time = (TextView) convertView
					.findViewById(R.id.template123_time);
			viewHolderTempte123.subtitle = (TextView) convertView
					.findViewById(R.id.template123_subtitle);
			viewHolderTempte123.time = (TextView) convertView
					.findViewById(R.id.template123_time);
			viewHolderTempte123.desc = (TextView) convertView
					.findViewById(R.id.template123_desc);

			viewHolderTempte123.leftContainer = (LinearLayout) convertView
					.findViewById(R.id.tempate123_left_picture_containter);
			viewHolderTempte123.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template123_lefttop_textview);
			viewHolderTempte123.leftProperty = (ImageView) convertView
					.findViewById(R.id.template123_left_item_property);
			viewHolderTempte123.pictureCount = (TextView) convertView
					.findViewById(R.id.template123_left_picnumber);

			convertView.setTag(viewHolderTempte123);
		} else {
			viewHolderTempte123 = (ViewHolderTempte123) convertView.getTag();
		}

		// Badges are hidden before the switch because a recycled row keeps whatever badges its
		// previous item turned on.
		viewHolderTempte123.leftTopTextView.setVisibility(View.GONE);
		viewHolderTempte123.leftProperty.setVisibility(View.GONE);
		viewHolderTempte123.leftContainer.setVisibility(View.GONE);
		switch (topicItem.getStypeid()) {
		case 1:
			viewHolderTempte123.leftTopTextView.setVisibility(View.GONE);
			viewHolderTempte123.leftProperty.setVisibility(View.GONE);
			viewHolderTempte123.leftContainer.setVisibility(View.GONE);
			break;
		// For stype 3, the picture count is shown. Concatenating with "" turns the number into
		// text, so setText is not given an int, which it would read as a resource id.
		case 3:
			viewHolderTempte123.leftContainer.setVisibility(View.VISIBLE);
			viewHolderTempte123.pictureCount.setText("" + topicItem.getPiccount()+ "");
			break;
		case 5:
		case 7:
			break;
		// For stype 6, the icon follows status: 3 shows the expired image, 1 shows the trailer
		// image and 2 hides the icon. Any other status keeps the icon visible with its current
		// image.
		case 6:
			// 显示图标
			viewHolderTempte123.leftProperty.setVisibility(View.VISIBLE);
			if (topicItem.getStatus() == 3) {
				viewHolderTempte123.leftProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (topicItem.getStatus() == 2) {
				viewHolderTempte123.leftProperty
						.setVisibility(View.GONE);
			} else if(topicItem.getStatus() == 1){
				viewHolderTempte123.leftProperty
				.setImageResource(R.drawable.trailer);
			}
			break;
		default:
			viewHolderTempte123.leftTopTextView.setVisibility(View.GONE);
			viewHolderTempte123.leftProperty.setVisibility(View.GONE);
			viewHolderTempte123.leftContainer.setVisibility(View.GONE);
			break;
		}
		viewHolderTempte123.title.setText(topicItem.getTitle());
		
		if(topicItem.isIsread()){
			viewHolderTempte123.title.setRead(true);
		}else
			viewHolderTempte123.title.setRead(false);
		// 字幕
		if (TextUtils.isEmpty(topicItem.getSubtitle())) {
			viewHolderTempte123.subtitle.setVisibility(View.GONE);
		} else {
			viewHolderTempte123.subtitle.setVisibility(View.VISIBLE);
			viewHolderTempte123.subtitle.setText(topicItem.getSubtitle());
		}
		// 内容
        viewHolderTempte123.desc.setText(topicItem.getDesc());
		// 更新时间
		if (topicItem.getTime() > 0) {
			viewHolderTempte123.time.setVisibility(View.VISIBLE);
			viewHolderTempte123.time.setText(DateUtil
					.getDistanceTime(topicItem.getTime()));
		} else {
			viewHolderTempte123.time.setVisibility(View.GONE);
		}

		mImageDownloader.download(topicItem.getImg(),
				viewHolderTempte123.poster);
		// Listeners are set on every bind, not at inflate, because they capture this item and
		// position and the view may be recycled for another item.
		convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));

		return convertView;
	}

	/**
	 * Shared by templates 103 and 128. The layout to inflate is a parameter, but reuse is decided
	 * by the root id template103, so any layout passed in must use that root id to be recycled.
	 */
	private View getTemlpate103View(int position, View convertView,
			final TopicItem topicItem, int template) {
		ViewHolderTempte103 viewHolderTempte103;
		// 重用TAG时一定要判断是哪个模板
		if ((convertView == null)
				|| (convertView.getId() != R.id.template103)) {
			convertView = mLayoutInflater.inflate(template, null, false);
			viewHolderTempte103 = new ViewHolderTempte103();
			viewHolderTempte103.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template103_title);
			viewHolderTempte103.hot = (TextView) convertView
					.findViewById(R.id.template_hot_count_textView);
			viewHolderTempte103.hotstring = (TextView) convertView
					.findViewById(R.id.template_hot_count_textViewString);
			viewHolderTempte103.source = (TextView) convertView
					.findViewById(R.id.template_source_textView);
			viewHolderTempte103.time = (TextView) convertView
					.findViewById(R.id.template_update_time_textView);
			viewHolderTempte103.template103_collect = (CollectionTextView) convertView
					.findViewById(R.id.template103_collect);
			viewHolderTempte103.isNew = (ImageView)convertView
					.findViewById(R.id.me_hotarticle_isnew);
			viewHolderTempte103.desc = (TextView) convertView
					.findViewById(R.id.template103_desc);
			convertView.setTag(viewHolderTempte103);
		} else {
			viewHolderTempte103 = (ViewHolderTempte103) convertView.getTag();
		}
		
		//设置收藏按钮可见.
		viewHolderTempte103.template103_collect.setVisibility(topicItem.isShowCollect()?View.VISIBLE:View.GONE);
		
		//设置收藏状态
		viewHolderTempte103.template103_collect.setCollect(topicItem.isCollect());
		
		viewHolderTempte103.template103_collect.setOnClickListener(getCollectListener(topicItem,position));
		
		//设置我的订阅/收藏 RED POINT
		viewHolderTempte103.isNew.setVisibility(topicItem.isShowNewMessage()?View.VISIBLE:View.GONE);
		
		viewHolderTempte103.title.setText(topicItem.getTitle());
		if(topicItem.isIsread()){
			viewHolderTempte103.title.setRead(true);
		}

		if(TextUtils.isEmpty(topicItem.getDesc()))
			viewHolderTempte103.desc.setVisibility(View.GONE);
		  viewHolderTempte103.desc.setText(topicItem.getDesc());
		//热度数
		if (topicItem.getHot() > 0) {
			viewHolderTempte103.hotstring.setVisibility(View.VISIBLE);
			viewHolderTempte103.hot.setVisibility(View.VISIBLE);
			// String.valueOf is used so the hot count is shown as text and not looked up as a
			// resource id.
			viewHolderTempte103.hot.setText(String.valueOf(topicItem.getHot()));
		} else {
			viewHolderTempte103.hotstring.setVisibility(View.GONE);
			viewHolderTempte103.hot.setVisibility(View.GONE);
		}

		// 来源
		String source = TextUtils.isEmpty(topicItem.getSource()) ? topicItem
				.getSource() : (" " + topicItem.getSource());
		viewHolderTempte103.source.setText(source);
		// 更新时间
		if (topicItem.getTime() > 0) {
			viewHolderTempte103.time.setVisibility(View.VISIBLE);
			// The leading space here serves the same purpose, separating the time from the source.
			viewHolderTempte103.time.setText(" "
					+ DateUtil.getDistanceTime(topicItem.getTime()));
		} else {
			viewHolderTempte103.time.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
		return convertView;
	}

	/**
	 * Reuses the 102 binding with the template127 layout, then replaces the time text with a
	 * month-day-hour-minute format. The override runs after the delegate so it wins over whatever
	 * that binding wrote.
	 */
	private View getTemlpate127View(int position, View convertView,
			TopicItem topicItem) {
		// 和102是同种记录,只是显示的时间格式不同
		View templeView = getTemlpate102View(position, convertView, topicItem,R.layout.template127);
		//显示时间
		if (topicItem.getTime() > 0) {
			TextView  timeShowTextView =(TextView)templeView.findViewById(R.id.item_changdu_time);
			String showtime = DateUtil.parserTimeLongToMDHM(topicItem.getTime());
			timeShowTextView.setText(showtime);
		}
		return templeView;
	}

    /**
     * Same idea for template 128 on top of the 103 binding. The 128 layout must contain
     * item_changdu_time, or findViewById returns null when the time is positive.
     */
    private View getTemlpate128View(int position, View convertView, TopicItem topicItem) {
		View templeView = getTemlpate103View(position,convertView,topicItem,R.layout.template128);
		//显示时间
		if (topicItem.getTime() > 0) {
			TextView  timeShowTextView =(TextView)templeView.findViewById(R.id.item_changdu_time);
			String showtime = DateUtil.parserTimeLongToMDHM(topicItem.getTime());
			timeShowTextView.setText(showtime);
		}
		return templeView;
	}

	private View getTemlpate105View(int position, View convertView,
			final TopicItem topicItem) {

		ViewHolderTempte105 viewHolderTempte105;
		// 重用TAG时一定要判断是哪个模板
		if ((convertView == null)
				|| (convertView.getId() != R.id.template105)) {
			convertView = mLayoutInflater
					.inflate(R.layout.template105, null, false);
			viewHolderTempte105 = new ViewHolderTempte105();

			viewHolderTempte105.image = (ImageView) convertView
					.findViewById(R.id.template105_image);
			// The banner keeps a fixed 34:14 ratio to the screen width. For example, 1080 px wide
			// gives (1080 * 14) / 34 = 444 px high, with integer division rounding down.
			viewHolderTempte105.image
					.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
							screenWidth, (screenWidth * 14) / 34));
			viewHolderTempte105.leftProperty = (ImageView) convertView
					.findViewById(R.id.template105_left_property);
			viewHolderTempte105.leftContainer = (LinearLayout) convertView
					.findViewById(R.id.tempate105_picture_containter);
			viewHolderTempte105.pictureCount = (TextView) convertView
					.findViewById(R.id.template105_picnumber);
			viewHolderTempte105.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template105_lefttop_textview);
			viewHolderTempte105.bottomText = (TextView) convertView
					.findViewById(R.id.tempate105_bottom_textview);
			convertView.setTag(viewHolderTempte105);
		} else {
			viewHolderTempte105 = (ViewHolderTempte105) convertView.getTag();
		}
		
		viewHolderTempte105.leftTopTextView.setVisibility(View.GONE);
		viewHolderTempte105.leftProperty.setVisibility(View.GONE);
		viewHolderTempte105.leftContainer.setVisibility(View.GONE);

		switch (topicItem.getStypeid()) {
		case 1:
			viewHolderTempte105.leftTopTextView.setVisibility(View.GONE);
			viewHolderTempte105.leftProperty.setVisibility(View.GONE);
			viewHolderTempte105.leftContainer.setVisibility(View.GONE);
			break;
		case 3:
			viewHolderTempte105.leftContainer.setVisibility(View.VISIBLE);
			viewHolderTempte105.pictureCount.setText("" + topicItem.getPiccount()+ "");
			break;
		case 5:
		case 7:
			break;
		case 6:
			// 显示图标
			viewHolderTempte105.leftProperty.setVisibility(View.VISIBLE);
			if (topicItem.getStatus() == 3) {
				viewHolderTempte105.leftProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (topicItem.getStatus() == 2) {
				viewHolderTempte105.leftProperty
						.setVisibility(View.GONE);
			}else if(topicItem.getStatus() == 1){
				viewHolderTempte105.leftProperty
				.setImageResource(R.drawable.trailer);
			}
			break;
		default:
			viewHolderTempte105.leftTopTextView.setVisibility(View.GONE);
			viewHolderTempte105.leftProperty.setVisibility(View.GONE);
			viewHolderTempte105.leftContainer.setVisibility(View.GONE);
			break;
		}
		
		// The size hint passed to the downloader is half of the computed box. For example, with
		// screenWidth 1080 and density 2, w = 1080 - 60 = 1020 and h = 270, so it asks for 510 x
		// 135.
		Bundle b = new Bundle();

		// The cast applies to density before the multiply, so the margin is whole-number density
		// times 30.
		int w = (screenWidth - (int)density*30);
		int h = (int)(density*135);
		b.putInt("width", w/2);
		b.putInt("height", h/2);
		mImageDownloader.download(topicItem.getImg(),
				viewHolderTempte105.image, b);
		// 一行文字
		if (!TextUtils.isEmpty(topicItem.getTitle())) {
			viewHolderTempte105.bottomText.setVisibility(View.VISIBLE);
			viewHolderTempte105.bottomText.setText(topicItem.getTitle());
		} else {
			viewHolderTempte105.bottomText.setVisibility(View.GONE);
		}
		// 加监听
		convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
		return convertView;
	}

	/**
	 * Single-line row that shows the item's description, not its title, in the title view.
	 */
	private View getTemlpate106View(int position, View convertView,
			final TopicItem topicItem) {
		ViewHolderTempte106 viewHolderTempte106;
		// Reuse rule as elsewhere: only a view whose root id is template106 is taken as a 106 row.
		if ((convertView == null)
				|| (convertView.getId() != R.id.template106)) {
			convertView = mLayoutInflater
					.inflate(R.layout.template106, null, false);
			viewHolderTempte106 = new ViewHolderTempte106();
			viewHolderTempte106.leftTextView = (TextView) convertView
					.findViewById(R.id.template106_tip_textview);
			viewHolderTempte106.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template106_title);
			convertView.setTag(viewHolderTempte106);
		} else {
			viewHolderTempte106 = (ViewHolderTempte106) convertView.getTag();
		}

		viewHolderTempte106.title.setText(topicItem.getDesc());
		
		if(topicItem.isIsread()){
			viewHolderTempte106.title.setRead(true);
			}else{
				viewHolderTempte106.title.setRead(false);
				}
		convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
		return convertView;
	}

	/**
	 * Title-only row.
	 */
	private View getTemlpate107View(int position, View convertView,
			final TopicItem topicItem) {

		ViewHolderTempte107 viewHolderTempte107;
		if ((convertView == null)
				|| (convertView.getId() != R.id.template107)) {
			convertView = mLayoutInflater
					.inflate(R.layout.template107, null, false);
			viewHolderTempte107 = new ViewHolderTempte107();
			viewHolderTempte107.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template107_title_textview);
			convertView.setTag(viewHolderTempte107);
		} else {
			viewHolderTempte107 = (ViewHolderTempte107) convertView.getTag();
		}
		viewHolderTempte107.title.setText(topicItem.getTitle());
		if(topicItem.isIsread()){
			  viewHolderTempte107.title.setRead(true);
			}
		convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
		return convertView;
	}

	/**
	 * Magazine-style row with poster, title, source, description, hot count, relative time and the
	 * same stype-driven badges as 123 and 105.
	 */
	private View getTemlpate108View(int position, View convertView,
			final TopicItem topicItem) {
		ViewHolderTempte108 viewHolderTempte108;
		// 重用TAG时一定要判断是哪个模板
		if ((convertView == null)
				|| (convertView.getId() != R.id.template108)) {
			convertView = mLayoutInflater
					.inflate(R.layout.template108, null, false);
			viewHolderTempte108 = new ViewHolderTempte108();
			viewHolderTempte108.image = (ImageView) convertView
					.findViewById(R.id.template108_magazine_poster);
			viewHolderTempte108.title = (TopicTitleTextView) convertView
					.findViewById(R.id.template108_title);
			viewHolderTempte108.time = (TextView) convertView
					.findViewById(R.id.template108_update_time_textView);
			viewHolderTempte108.source = (TextView) convertView
					.findViewById(R.id.template108_source_textView);
			viewHolderTempte108.desc = (TextView) convertView
					.findViewById(R.id.template108_desc);
			viewHolderTempte108.hot = (TextView) convertView
					.findViewById(R.id.template108_hot_count_textView);
			viewHolderTempte108.hotstring = (TextView) convertView
					.findViewById(R.id.template108_hot_count_textViewString);
			viewHolderTempte108.leftTopProperty = (ImageView) convertView
					.findViewById(R.id.template108_left_item_property);
			viewHolderTempte108.leftTopTextView = (TextView) convertView
					.findViewById(R.id.template108_lefttop_textview);
			viewHolderTempte108.picTurecountainer = (LinearLayout) convertView
					.findViewById(R.id.tempate108_left_picture_containter);
			viewHolderTempte108.pictureNumber = (TextView) convertView
					.findViewById(R.id.template108_left_picnumber);
			convertView.setTag(viewHolderTempte108);
		} else {
			viewHolderTempte108 = (ViewHolderTempte108) convertView.getTag();
		}
		// Reset before the switch so recycled rows start with no badge.
		viewHolderTempte108.leftTopTextView.setVisibility(View.GONE);
		viewHolderTempte108.leftTopProperty.setVisibility(View.GONE);
		viewHolderTempte108.picTurecountainer.setVisibility(View.GONE);

		switch (topicItem.getStypeid()) {
		case 1:
			viewHolderTempte108.leftTopTextView.setVisibility(View.GONE);
			viewHolderTempte108.leftTopProperty.setVisibility(View.GONE);
			viewHolderTempte108.picTurecountainer.setVisibility(View.GONE);
			break;
		// For stype 3, the picture container is shown with the count converted to text.
		case 3:
			viewHolderTempte108.picTurecountainer.setVisibility(View.VISIBLE);
			viewHolderTempte108.pictureNumber.setText(""
					+ topicItem.getPiccount());
			break;
		case 4:
			viewHolderTempte108.videoProperty.setVisibility(View.VISIBLE);
			break;
		case 5:
		case 7:
			break;
		// Status handling matches the other templates: 3 means expired, 2 means no icon and 1
		// means trailer.
		case 6:
			// 显示图标
			viewHolderTempte108.leftTopProperty.setVisibility(View.VISIBLE);
			if (topicItem.getStatus() == 3) {
				viewHolderTempte108.leftTopProperty
						.setImageResource(R.drawable.activity_expire);
			} else if (topicItem.getStatus() == 2) {
				viewHolderTempte108.leftTopProperty
						.setVisibility(View.GONE);
			}
			else if(topicItem.getStatus() == 1){
				viewHolderTempte108.leftTopProperty
				.setImageResource(R.drawable.trailer);
			}
			break;
		default:
			viewHolderTempte108.leftTopTextView.setVisibility(View.GONE);
			viewHolderTempte108.leftTopProperty.setVisibility(View.GONE);
			viewHolderTempte108.picTurecountainer.setVisibility(View.GONE);
			break;
		}
		mImageDownloader.download(topicItem.getImg(),
				viewHolderTempte108.image);
		viewHolderTempte108.title.setText(topicItem.getTitle());
		// The source gets the same space prefix rule as in template 103.
		String source = TextUtils.isEmpty(topicItem.getSource()) ? topicItem
				.getSource() : (" " + topicItem.getSource());
		viewHolderTempte108.source.setText(source);
		viewHolderTempte108.desc.setText(topicItem.getDesc());

		// 热度数
		if (topicItem.getHot() > 0) {
			viewHolderTempte108.hotstring.setVisibility(View.VISIBLE);
			viewHolderTempte108.hot.setVisibility(View.VISIBLE);
			viewHolderTempte108.hot.setText(String.valueOf(topicItem.getHot()));
		} else {
			viewHolderTempte108.hotstring.setVisibility(View.GONE);
			viewHolderTempte108.hot.setVisibility(View.GONE);
		}
		if(topicItem.isIsread()){
		  viewHolderTempte108.title.setRead(true);
		}else
			viewHolderTempte108.title.setRead(false);
		// Only a positive time is formatted. Otherwise the label is hidden.
		if (topicItem.getTime() > 0) {
			viewHolderTempte108.time.setVisibility(View.VISIBLE);
			viewHolderTempte108.time.setText(DateUtil
					.getDistanceTime(topicItem.getTime()));
		} else {
			viewHolderTempte108.time.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
		return convertView;
	}

	
}
