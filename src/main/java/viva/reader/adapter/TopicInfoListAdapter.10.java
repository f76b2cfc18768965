package viva.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdFocusView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.NumberFormat;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.ComicListActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.download.DownloadService;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.CountView;
import viva.reader.widget.TipGallery;
import viva.reader.widget.TopicTitleTextView;

/**
 * Adapter that feeds topic lists: banner and template views, their view
 * holders, and the helpers that start and stop the banner gallery timer.
 */
public class TopicInfoListAdapter extends BaseAdapter {
	private static final String TAG = TopicInfoListAdapter.class.getName();
	private int screenWidth;//屏幕的宽度
	Context mContext;
	private LayoutInflater mLayoutInflater;
	String mTopicInfoId;
	private Gallery mGallery;
	private boolean isFromHotArticle;//是否是从首页热点来的
	private long mTimesamp;
	/**
	 * 下载按钮点击事件
	 */
	private View.OnClickListener getDownloadClickListener(final TopicItem topic) {
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadService.startDownload(mContext, String.valueOf(topic.getId()), 1);

				PingBackBean pbb = new PingBackBean(
						"011380006",
						"", "01137", "");
				PingBackUtil.JsonToString(pbb, mContext);

				PingBackBean pbb1 = new PingBackBean(
						"00021001", "", "",
						"");
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap("e42", topic.getId() + "");
				pbe.setMap("e54", "0");

				pbb1.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb1, mContext);
			}
		};
		return l;
	}
	
	// 判断 template 是否等于 TopicBlock 中某个 public int 常量的值
	private boolean refl(int template) {
		try {
			Class<?> clazz = Class.forName("viva.reader.meta.topic.TopicBlock");
			// An instance is created before the fields are read, so TopicBlock needs an accessible
			// no-arg constructor. Without one, the InstantiationException branch returns false for
			// every template.
			clazz.newInstance();
			
			Field[] fs = clazz.getDeclaredFields();
		    for (int i = 0; i < fs.length; i++) {  
		    	Field item = fs[i];  
		    	item.setAccessible(true);
		    	
                if(item.getType()==int.class&& Modifier.isPublic(item.getModifiers()) ) {
                	// For a static field, Field.getInt ignores its argument, so passing the field
                	// name here still reads the constant's value.
                	int tempValue = item.getInt(item.getName());
                	if (template == tempValue) {
                		return true;
                	}
                }
		    }
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isEmpty() {
		// The list is empty exactly when getCount() is zero.
		return getCount() == 0;
	}
	
	//Banner广告视图
	private View adBannerView(View convertView, AdData ad, int width, int height) {

		// A null convertView gets a new AdFocusView with its holder as the tag. A recycled view is
		// expected to carry a HolderBannerView tag.
		HolderBannerView holder;
		if (null == convertView) {
			holder = new HolderBannerView();
			convertView = new AdFocusView(mContext);
			convertView.setId(VivaApplication.adBannerViewId);
			convertView.setTag(holder);
		} else {
			holder = (HolderBannerView) convertView.getTag();
		}

		holder.bannerView = (AdFocusView) convertView;
		// Gallery.LayoutParams are needed because the view is a child of the banner Gallery.
		holder.bannerView.setLayoutParams(new Gallery.LayoutParams(width,
				height));
		holder.bannerView.setAdData(ad);

		//广告时分享的回调
		holder.bannerView.setShareListener(new OnShareListener() {

			@Override
			public void onShare(AdData arg0) {
				GetAd.instance().adShare(mContext, arg0);
			}

			@Override
			public void onJumpApp(Context context, AdData adData) {
				TopicItemClickUtil.adOnClick(mContext, adData,mTopicInfoId);			}
		});
		// create() runs after setAdData and the listener are set, so the view is built from the
		// current ad.
		holder.bannerView.create();
		return convertView;
	}
	//广告的图片视图
	private View bannerImageView(View convertView, int width, int height,
									 TopicItem topic) {
		HolderGallery holder = null;
		if (null == convertView) {
			convertView = mLayoutInflater
					.inflate(R.layout.template101_item, null);
			holder = new HolderGallery();
			holder.image = (ImageView) convertView
					.findViewById(R.id.template101_image);
			convertView.setTag(holder);
		} else {
			holder = (HolderGallery) convertView.getTag();
		}
		// The inflated root of template101_item is itself used as the ImageView that gets sized
		// and loaded.
		ImageView iamgeView = (ImageView) convertView;
		iamgeView.setLayoutParams(new Gallery.LayoutParams(width, height));
		String imgUrl = topic.getImg();
		// Only http and https URLs are downloaded. Any other value leaves whatever image the
		// recycled view was already showing.
		if(URLUtil.isHttpUrl(imgUrl)||URLUtil.isHttpsUrl(imgUrl)) {
			Bundle bundle = new Bundle();
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			//下载图片
			VivaGeneralUtil.downloadImage(mContext, iamgeView, imgUrl,0, false);
		}
		return convertView;
	}

	private View getTemplate20002View(int position, View convertView, TopicItem topicItem) {
		ViewHolderTempte20002 holder;
		// A view is reused only when its id shows it was inflated from template20002. Any other
		// view is replaced, so the holder cast cannot receive another template's tag.
		if (convertView != null && convertView.getId() == R.id.template20002) {
			holder = (ViewHolderTempte20002) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.template20002, null, false);
			holder = new ViewHolderTempte20002();
			holder.btnGirl = (Button) convertView.findViewById(R.id.template101_btn_girl);
			holder.btnBoy = (Button) convertView.findViewById(R.id.template101_btn_boy);
			convertView.setTag(holder);
		}
		// The click listeners are set again on every bind, including when the view is recycled.
		holder.btnGirl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ComicListActivity.class);
				// The "group" extra tells ComicListActivity which list to open: 2 for the girl
				// button and 1 for the boy button. A matching pingback is sent after the activity
				// starts.
				intent.putExtra("group", 2);
				mContext.startActivity(intent);
				PingBackBean ppc = new PingBackBean("011740002", "", "01163", "01174");
				PingBackUtil.JsonToString(ppc, mContext);
			}
		});
		holder.btnBoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ComicListActivity.class);
				intent.putExtra("group", 1);
				mContext.startActivity(intent);
				PingBackBean ppc = new PingBackBean("011740001", "", "01163", "01174");
				PingBackUtil.JsonToString(ppc, mContext);
			}
		});
		return convertView;
	}
	
	class HolderBannerView {
		AdFocusView bannerView;
	}
	
	class HolderGallery {
		ImageView image;
	}
	// template5
	private class Template05Adapter extends BaseAdapter {
		int mTotalCount = 0;
		List<TopicItem> mTopicItems;
		/**
		 * mTotalCount is the item count plus 500, so the gallery can keep moving forward through
		 * the same items many times. It is only used when there are two or more items.
		 */
		public Template05Adapter(List<TopicItem> topicItems) {
			mTopicItems = topicItems;
			mTotalCount = 0;
			if (null != mTopicItems)
				mTotalCount = mTopicItems.size() + 500;
			VivaLog.d(TAG, "Template05Adapter(). " + mTopicItems.size());
		}

		@Override
		public int getCount() {
			// With one item (or none) the list is not repeated, so a single banner is not scrolled
			// past itself.
			return mTopicItems.size() > 1 ? mTotalCount : mTopicItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions wrap around the real list. For example, with 3 items the count is 503 and
			// position 7 maps to item 7 % 3 = 1.
			return mTopicItems.size() > 1 ? mTopicItems.get(position
					% mTopicItems.size()) : mTopicItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the wrapped index, so every repeat of an item reports the same id.
			return mTopicItems.size() > 1 ? position % mTopicItems.size()
					: position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			TopicItem topic = mTopicItems.size() > 1 ? mTopicItems.get(position
					% mTopicItems.size()) : mTopicItems.get(position);
			int width = screenWidth;
			// The banner keeps an 18:11 width-to-height ratio. For example, a screen 1080 wide
			// gives a height of 1080 * 11 / 18 = 660.
			int height = (screenWidth * 11) / 18;
			// A topic with banner data but no AdData falls through both branches and returns the
			// convertView it was given unchanged.
			if (topic.getBannerData() != null) {
				if (topic.getBannerData().getAdData() != null) {
					convertView = adBannerView(convertView,
							topic.getBannerData().getAdData(), width, height);
				}
			} else {
				convertView = bannerImageView(convertView, width, height, topic);
			}
			return convertView;
		}

	}

	public long getmTimesamp() {
		return mTimesamp;
	}

	public void setmTimesamp(long mTimesamp) {
		this.mTimesamp = mTimesamp;
	}

	public void setFromHotArticle(boolean isFromHotArticle) {
		this.isFromHotArticle = isFromHotArticle;
	}
	public boolean isFromHotArticle() {
		return isFromHotArticle;
	}
	private String getFormater(int number) {
		// The number is formatted with the default locale's grouping, for example 12345 becomes
		// "12,345" in an English locale.
		NumberFormat formater = NumberFormat.getNumberInstance();
		return formater.format(number);
	}
	
	public interface OnCollectStateChangeLitener{
		public void onColectClick(TopicItem topicItem, boolean isCollect);
	}
	// template09
	class ViewHolderTempate9 {
		TextView content;
		ImageView img;
	}

	// template 121
	class ViewHolder121 {
		TextView time;
	}

	// template 122
	class ViewHolder122 {
		ImageView bigimage;
		TextView count;
		TextView desc;
		TextView name;
		ImageView smallImage;
	}

	/**
	 * 停止
	 */
	public void stopBanner() {
		// Only a TipGallery has a timer. A plain Gallery or no gallery makes this a no-op.
		if (null != mGallery && mGallery instanceof TipGallery) {
			TipGallery gallery = ((TipGallery) mGallery);

			gallery.stopTimer();
		}
	}

	/**
	 * Cancels the banner timer and drops the gallery reference. Afterwards startBanner and
	 * stopBanner do nothing until mGallery is set again.
	 */
	public void cancelBannerTimer() {
		VivaLog.d("TopicInfoListAdapter", "cancelBannerTimer()");

		if (null != mGallery && mGallery instanceof TipGallery) {
			VivaLog.d("TopicInfoListAdapter", "cancelBannerTimer() -- timer is canceled");

			TipGallery gallery = ((TipGallery) mGallery);

			gallery.cancelTimer();
			mGallery = null;
		}
	}

	/**
	 * 启动
	 */
	public void startBanner() {
		// This has no effect after cancelBannerTimer, because mGallery is null by then.
		if (null != mGallery && mGallery instanceof TipGallery) {
			TipGallery gallery = ((TipGallery) mGallery);
			gallery.startTimer();
		}
	}



	private class ViewHolderZhuanti{
		ImageView	left_logo;
		ImageView	right_logo;
		ImageView	left;
		ImageView	right;
		TopicTitleTextView	left_text;
		TopicTitleTextView	right_text;
		LinearLayout left_big_lin;
		LinearLayout right_big_lin;
	}

	private class ViewHolderAdFeed{
		FrameLayout contentLayout;
		AdFeedView view;
	}

	public class ViewHolderTemplate101{
		
		public Gallery pager;
		public CountView radio;
		TextView title;
		RelativeLayout bottomBar;
		
	}
	
	class ViewHolderTemplate110{
		LinearLayout leftPictureContainerLeft;
		LinearLayout leftPictureContainerRight;
		
		TextView piccountleft;
		TextView piccountright;
		
		ImageView videoLeft;
		ImageView videoRight;
		
		TextView leftTopTextViewLeft;
		TextView leftTopTextViewRight;
		ImageView leftTopPropertyleft;
		ImageView leftTopPropertyRight;
		
		
		ImageView left;
		TextView textViewLeft;
		
		ImageView right;
		TextView textViewRight;
	}
	
	class ViewHolderTemplate111{
		LinearLayout leftPictureContainerLeft;
		LinearLayout leftPictureContainerRight;
		LinearLayout leftPictureContainerCenter;
		
		ImageView videoLeft;
		ImageView videoRight;
		ImageView videoCenter;
		
		TextView piccountleft;
		TextView piccountright;
		TextView piccountcenter;
		
		TextView leftTopTextViewLeft;
		TextView leftTopTextViewRight;
		TextView leftTopTextViewCenter;
		
		ImageView leftTopPropertyleft;
		ImageView leftTopPropertyRight;
		ImageView leftTopPropertyCenter;
		
		ImageView left;
		TextView textViewLeft;
		
		ImageView right;
		TextView textViewRight;
		
		ImageView center;
		TextView textViewCenter;
	}
	
	class ViewHolderTemplate112{
		LinearLayout leftPictureContainerLeft;
		
		ImageView videoLeft;
		
		TextView piccountleft;
		
		TextView leftTopTextViewLeft;
		
		ImageView leftTopPropertyleft;
		
		ImageView left;
		TextView textViewLeft;
	}
	
	class ViewHolderTemplate114{
		ImageView image;
		TextView pictureNumber;
		TopicTitleTextView title;
		LinearLayout picTurecountainer;
		ImageView leftTopProperty;
		ImageView videoProperty;
		TextView leftTopTextView;
	}
	
	class ViewHolderTemplate115{
		ImageView image;
		ImageView video;
        TextView piccount;
        TextView title;
        LinearLayout leftPictureContainer;
        ImageView leftTopProperty;
        TextView leftTopTextView;
	}


	class ViewHolderTemplateSelfMediaCommend{
		//整个标签 含标题
		LinearLayout selfLayoutParent;
		
		RelativeLayout left;
		RelativeLayout middle;
		RelativeLayout right;
		
		TextView trade;
		
		TextView title;
		
		TextView left_title;
		TextView middle_title;
		TextView right_title;
		
		TextView left_desc;
		TextView middle_desc;
		TextView right_desc;
		
		ImageView left_mag;
		ImageView middle_mag;
		ImageView right_mag;
		
		CheckBox left_sub;
		CheckBox middle_sub;
		CheckBox right_sub;
	}

	class ViewHolderTemplate117{
		TopicTitleTextView title;
		TextView subtitle;
		ImageView cover;
		LinearLayout footer;
		LinearLayout download;
		TextView read;
	}
	
	class ViewHolderTemplateTitle{
		TextView left;
		TextView right;
	}
	
	class ViewHolderMagazineThree{
		
		ImageView pic_one;
		ImageView pic_two;
		ImageView pic_three;

		TextView time;
		TextView title;
	}

	class ViewHolderTemplte131{
		RelativeLayout contanter4;
		LinearLayout innerContanter;
		LinearLayout template131_item_container;
		TextView itemNameTv;
		TextView itemNnmTv;
		TextView contanter5;
	}

	class ViewHolderTempte20000{
		View subscribe;
		View download;
		View more;
	}

	class ViewHolderTempte102{
		ImageView image;
		TopicTitleTextView title;
		RelativeLayout subcom;
		RelativeLayout titlecom;
		TextView time;
		TextView source;
		ImageView isNewMessage;
		TextView hot;
		TextView pictureCount;
		ImageView videoProperty;
		LinearLayout leftContainer;
		ImageView leftProperty;
		ImageView lin;
		TextView leftTopTextView;
		TextView hotString;

	}
	class ViewHolderTempte103{
		ImageView isNew;
		TopicTitleTextView title;
		TextView desc;
		TextView source;
		TextView time;
		/**
		 * 收藏按钮
		 */
		CollectionTextView template103_collect;
		TextView hot;
		TextView hotstring;
	}
	class ViewHolderTempte104{
		 ImageView poster;
	     TextView subtitle;
	     TopicTitleTextView title;
	     TextView time;
	     TextView desc;
	     LinearLayout leftContainer;
	     ImageView leftProperty;
	     TextView leftTopTextView;
	     TextView source;
	     TextView pictureCount;
	     TextView hotStirng;
	     TextView hot;
	     ImageView angleMark;
	}
	class ViewHolderTempte105{
		TextView leftTopTextView;
		ImageView image;
		TextView bottomText;
		LinearLayout leftContainer;
		ImageView leftProperty;
		TextView pictureCount;
	}
	class ViewHolderTempte106{
		TextView leftTextView;
		TopicTitleTextView title;
	}
	class ViewHolderTempte107{
		TopicTitleTextView title;
	}
	class ViewHolderTempte108{
		ImageView image;
		TopicTitleTextView title;
		ImageView videoProperty;
		TextView source;
		TextView time;
		ImageView leftTopProperty;
		LinearLayout picTurecountainer;
		TextView pictureNumber;
		TextView leftTopTextView;
		TextView hotstring;
		TextView hot;
		TextView desc;
	}
	class ViewHolderTempte113{
		ImageView leftTopProperty;
		TextView leftTopTextView;
		LinearLayout topContainer;
		LinearLayout bottomContainer;
		TopicTitleTextView titletop;
		TopicTitleTextView titlebottom;
		ImageView image;
		ImageView videoProperty;
		LinearLayout picTurecountainer;
		TextView pictureNumber;
		TextView sourcetop;
		TextView timetop;
		TextView sourcebottom;
		TextView timebottom;
		TextView imagetext;
		TextView hotbottomString;
		TextView hotbottom;
		TextView hottopString;
		TextView hottop;
	}
	class ViewHolderTempte116{
		CollectionTextView collectionView;
		ImageView image;
		TopicTitleTextView title;
		ImageView videoProperty;
		TextView source;
		TextView time;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		ImageView isNewMessage;
		TextView leftTopTextView;
		TextView hotStr;
		TextView hot;
		TextView desc;
	}
	class ViewHolderTempte118{
		ImageView leftProperty;
		TextView leftTopTextView;
		TopicTitleTextView title;
		ImageView videoProperty;
		TextView source;
		TextView time;
		ImageView image;
		ImageView isNewMessage;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView hot;
	}
	class ViewHolderTempte119{
		ImageView leftProperty;
		TextView leftTopTextView;
		TopicTitleTextView title;
		ImageView videoProperty;
		TextView source;

		TextView time;
		TextView hot;
		ImageView image;
		ImageView isNewMessage;
		LinearLayout leftContainer;
		TextView pictureCount;
		CollectionTextView collectionView119;
	}
	class ViewHolderTempte120{
		ImageView image;
		TopicTitleTextView title;
		TextView source;
		TextView time;
		TextView hotString;
		TextView hot;
		LinearLayout leftContainer;
		TextView pictureCount;
	}
	class ViewHolderTempte123{
		ImageView poster;
		TopicTitleTextView title;
		TextView time;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView leftTopTextView;
		TextView desc;
		TextView pictureCount;
		TextView subtitle;
	}
	class ViewHolderTemplatezixunThree{
		ImageView coverone;
		ImageView covertwo;
		ImageView coverthree;
		TopicTitleTextView title;
		TextView source;
		TextView hot;
		TextView time;
	}
	class ViewHolderTempte20002{
		 Button btnGirl;
		 Button btnBoy;
	}
	class Template109Holder{
		LinearLayout con;
	}
}
