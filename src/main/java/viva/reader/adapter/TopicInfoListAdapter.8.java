package viva.reader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdFeedView;
import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.BrandListActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.TopicTitleTextView;

public class TopicInfoListAdapter extends BaseAdapter {

	int mLayoutMargin;
	int mCloWidth;
	int mCloHeight;
	private int type;
	private Resources res;
	private ImageDownloader mImageDownloader;
	private LayoutInflater mLayoutInflater;
	private AdFeedView mFeedView;
	String mTopicInfoId;
	Context mContext;
	private OnCollectStateChangeLitener mCollectListener;

	/**
	 * 117模版
	 * @param position
	 * @param convertView
	 * @param topicItem
	 * @return
	 */
	private View getTemplate117View(final int position, View convertView,final  TopicItem topicItem) {
		ViewHolderTemplate117 holder;
		// The list mixes several templates, so a recycled view is reused only if its root id
		// matches this layout. Otherwise a new view and holder are inflated.
		if (convertView == null || !(convertView.getId() == R.id.template117)) {
			convertView = mLayoutInflater.inflate(R.layout.template117, null, false);
			holder = new ViewHolderTemplate117();
			holder.cover = (ImageView) convertView.findViewById(R.id.template117_magazine_poster);
			holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template117_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.template117_subtitle);
			holder.read = (TextView) convertView.findViewById(R.id.template117_start_read);
			holder.download = (LinearLayout) convertView.findViewById(R.id.template117_download);
			//品牌底部的提示栏
			holder.footer = (LinearLayout) convertView.findViewById(R.id.fragment_brand_footer_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderTemplate117) convertView.getTag();
		}
		holder.title.setText(topicItem.getTitle());
		// Both branches are needed because the title view may be recycled from a read item.
		if (topicItem.isIsread()) {
			holder.title.setRead(true);
		} else {
			holder.title.setRead(false);
		}
		// An empty or null subtitle hides the field, so a recycled row does not show stale text.
		if (TextUtils.isEmpty(topicItem.getSubtitle())) {
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(topicItem.getSubtitle());
		}
		// The read button and the cover both use the read listener, with different boolean flags.
		holder.read.setOnClickListener(getReadClickListener(topicItem, true));
		holder.download.setOnClickListener(getDownloadClickListener(topicItem));

		mImageDownloader.download(topicItem.getMimg(), holder.cover);
		holder.cover.setOnClickListener(getReadClickListener(topicItem, false));
		//类型为2时显示底部提示栏
		if(type == 2){
			holder.footer.setVisibility(View.VISIBLE);
		} else{
			holder.footer.setVisibility(View.GONE);
		}
		try {
			// The brand id comes from mTopicInfoId, or 2 when it is null. A non-numeric id makes
			// parseInt throw. The exception is caught, so the footer keeps any listener it had
			// before.
			holder.footer.setOnClickListener(getFooterClick(type, mTopicInfoId != null ? Integer.parseInt(mTopicInfoId) : 2, topicItem));
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		return convertView;
	}
	private View.OnClickListener getFooterClick(final int type,final int bid, final TopicItem item){
		View.OnClickListener ls = new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				BrandListActivity.invoke(mContext, bid,"");
				
			}
		};
		return ls;
		
	}
	/*
	 * 资讯三图模版
	 */
	private View getTemplatezixunThree(final int position, View convertView, final TopicItem topicItem) {
		ViewHolderTemplatezixunThree holer;
		// Three equal columns fill the screen width less three row margins and one list margin.
		// The height is 80% of the width. For example, a 1080 px width and a 50 px margin give
		// (1080-50)/3 = 343 px wide and 274 px high.
		mLayoutMargin = (int) res.getDimension(R.dimen.magazine_row_left_margin) * 3 + (int) res.getDimension(R.dimen.magazine_list_margin);
		mCloWidth = (res.getDisplayMetrics().widthPixels - mLayoutMargin) / 3;
		mCloHeight = mCloWidth * 80 / 100;

		if (convertView == null || !(convertView.getId() == R.id.template_zixunthree)) {

			holer = new ViewHolderTemplatezixunThree();
			convertView = mLayoutInflater.inflate(R.layout.template_zixunthree, null, false);
			holer.title = (TopicTitleTextView) convertView.findViewById(R.id.template_zixunthree_textview);
			holer.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
			holer.source = (TextView) convertView.findViewById(R.id.template_source_textView);
			holer.time = (TextView) convertView.findViewById(R.id.template_update_time_textView);
			holer.coverone = (ImageView) convertView.findViewById(R.id.template_zixunthree_imageone);
			holer.covertwo = (ImageView) convertView.findViewById(R.id.template_zixunthree_imagetwo);
			holer.coverthree = (ImageView) convertView.findViewById(R.id.template_zixunthree_imagethree);
			convertView.setTag(holer);

		} else {
			holer = (ViewHolderTemplatezixunThree) convertView.getTag();

		}
		holer.title.setText(topicItem.getTitle());

		holer.hot.setText(String.valueOf(topicItem.getHot()));

		holer.source.setText(topicItem.getSource());
		// A time of zero or less hides the time field instead of showing a distance from the
		// epoch.
		if(topicItem.getTime() > 0){
			holer.time.setVisibility(View.VISIBLE);
			holer.time.setText(" " + DateUtil.getDistanceTime(topicItem.getTime()));
		}else{
			holer.time.setVisibility(View.GONE);
		}

		if (topicItem.isIsread()) {
			holer.title.setRead(true);
		} else {
			holer.title.setRead(false);
		}
		int resId;
		// The placeholder shown while images load follows night mode. It is checked on every bind,
		// so a mode change applies to recycled rows.
		if (VivaApplication.config.isNightMode()) {
			resId = R.drawable.night_default_loading_internest;
		} else {
			resId = R.drawable.day_default_loading_internest;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holer.coverone.getLayoutParams();
		lp.width = mCloWidth;
		lp.height = mCloHeight;
		holer.coverone.setLayoutParams(lp);
		VivaGeneralUtil.downloadImage(mContext, holer.coverone, topicItem.getImg(), resId, false);
		
		RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) holer.covertwo.getLayoutParams();
		lpp.width = mCloWidth;
		lpp.height = mCloHeight;
		holer.covertwo.setLayoutParams(lpp);
		VivaGeneralUtil.downloadImage(mContext, holer.covertwo, topicItem.getImage02(), resId, false);
		
		RelativeLayout.LayoutParams lppp = (RelativeLayout.LayoutParams) holer.coverthree.getLayoutParams();
		lppp.width = mCloWidth;
		lppp.height = mCloHeight;
		holer.coverthree.setLayoutParams(lppp);
		VivaGeneralUtil.downloadImage(mContext, holer.coverthree, topicItem.getImage03(), resId, false);
		
		// The whole row is the click target. Marking the item read here makes its title show the
		// read state the next time this row is bound.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PingBackBean pb = new PingBackBean("011070015", "", "01163", "01121");
				PingBackUtil.JsonToString(pb, mContext);
				TopicItemClickUtil.onFocusClick(topicItem, mContext, position, false,mTopicInfoId);
				topicItem.setIsread(true);
				if (mCollectListener != null) {
					mCollectListener.onColectClick(topicItem, false);
				}
			}
		});
		return convertView;

	}

	/*
	 * 绘制杂志三张图模版
	 */
	private View getTemplateMagazineThree(final int positon, View convertView, final TopicBlock topicItem) {
		ViewHolderMagazineThree holder;
		// Three equal columns fill the screen width less the margins, with the cover height at a
		// 135:102 ratio. For example, a 1080 px width and a 50 px margin give 343 px columns and
		// 343*135/102 = 453 px covers. Integer division truncates at each step.
		mLayoutMargin = (int) res.getDimension(R.dimen.magazine_row_left_margin) * 3 + (int) res.getDimension(R.dimen.magazine_list_margin);
		mCloWidth = (res.getDisplayMetrics().widthPixels - mLayoutMargin) / 3;
		mCloHeight = mCloWidth * 135 / 102;
		if ((convertView == null) || !(convertView.getId() == R.id.template_magazinethree)) {

			holder = new ViewHolderMagazineThree();
			convertView = mLayoutInflater.inflate(R.layout.template_magazinethree, null, false);
			holder.title = (TextView) convertView.findViewById(R.id.template_magazinethree_textview);
			holder.time = (TextView) convertView.findViewById(R.id.template_magazinethree_time);
			holder.pic_one = (ImageView) convertView.findViewById(R.id.template_magazinethree_imageone);
			holder.pic_two = (ImageView) convertView.findViewById(R.id.template_magazinethree_imagetwo);
			holder.pic_three = (ImageView) convertView.findViewById(R.id.template_magazinethree_imagethree);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolderMagazineThree) convertView.getTag();

		}
		int resId;
		if (VivaApplication.config.isNightMode()) {
			resId = R.drawable.night_default_loading_internest;
		} else {
			resId = R.drawable.day_default_loading_internest;
		}
		// Only the first three items are bound. With fewer items, the remaining slots keep content
		// from a recycled view. The title comes from the first item only.
		ArrayList<TopicItem> list = topicItem.getTopicItems();
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				holder.title.setText(list.get(i).getTitle());
				VivaGeneralUtil.downloadImage(mContext, holder.pic_one, list.get(i).getImg(), resId, false);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.pic_one.getLayoutParams();
				lp.width = mCloWidth;
				lp.height = mCloHeight;
				holder.pic_one.setLayoutParams(lp);
				magazineOnclick(holder.pic_one, list.get(i), positon, "m1");
			} else if (i == 1) {
				VivaGeneralUtil.downloadImage(mContext, holder.pic_two, list.get(i).getImg(), resId, false);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.pic_two.getLayoutParams();
				lp.width = mCloWidth;
				lp.height = mCloHeight;
				holder.pic_two.setLayoutParams(lp);
				magazineOnclick(holder.pic_two, list.get(i), positon, "m2");
			} else if (i == 2) {
				VivaGeneralUtil.downloadImage(mContext, holder.pic_three, list.get(i).getImg(), resId, false);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.pic_three.getLayoutParams();
				lp.width = mCloWidth;
				lp.height = mCloHeight;
				holder.pic_three.setLayoutParams(lp);
				magazineOnclick(holder.pic_three, list.get(i), positon, "m3");
			}
		}
		return convertView;
	}

	/*
	 * 专题大图模版
	 */
	private View getTemplateZhuantiBigMig(final int position, View convertView, final TopicBlock topicItem) {
		ViewHolderZhuanti zhuanti;

		if ((convertView == null) || !(convertView.getId() == R.id.templatezhuantibigimg)) {
			zhuanti = new ViewHolderZhuanti();
			convertView = mLayoutInflater.inflate(R.layout.templatezhuantibigimg, null, false);
			zhuanti.left = (ImageView) convertView.findViewById(R.id.left_big_img);
			zhuanti.right = (ImageView) convertView.findViewById(R.id.right_big_img);
			zhuanti.left_logo = (ImageView) convertView.findViewById(R.id.left_big_log);
			zhuanti.right_logo = (ImageView) convertView.findViewById(R.id.right_big_log);
			zhuanti.left_text = (TopicTitleTextView) convertView.findViewById(R.id.left_big_text);
			zhuanti.right_text = (TopicTitleTextView) convertView.findViewById(R.id.right_big_text);
			zhuanti.left_big_lin = (LinearLayout) convertView.findViewById(R.id.left_big_lin);
			zhuanti.right_big_lin = (LinearLayout) convertView.findViewById(R.id.right_big_lin);
			convertView.setTag(zhuanti);

		} else {
			zhuanti = (ViewHolderZhuanti) convertView.getTag();
		}
		ArrayList<TopicItem> list = topicItem.getTopicItems();
		int resId;
		int resIdLogo;
		if (VivaApplication.config.isNightMode()) {
			resId = R.drawable.night_default_loading_internest;
			resIdLogo = R.drawable.night_default_small_img;
		} else {
			resId = R.drawable.day_default_loading_internest;
			resIdLogo = R.drawable.day_default_small_img;
		}
		// Only the first two items are bound. If the block has just one item, the right half keeps
		// whatever a recycled view last showed.
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				TopicItem item1 = list.get(i);
				zhuanti.left_text.setText(addEmpty(item1.getTitle()));
				// Long titles end in an ellipsis once they reach the line count set below.
				zhuanti.left_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				VivaGeneralUtil.downloadImage(mContext, zhuanti.left, item1.getImg(), resId, false);
				if (!TextUtils.isEmpty(item1.getImage02())) {
					zhuanti.left_logo.setVisibility(View.VISIBLE);
					VivaGeneralUtil.downloadImage(mContext, zhuanti.left_logo, item1.getImage02(), resIdLogo, false);
				} else {
					zhuanti.left_logo.setVisibility(View.GONE);
				}
				zhuanti.left_big_lin.setOnClickListener(getOnClickListener(item1, position));
			} else if (i == 1) {
				TopicItem item2 = list.get(i);
				zhuanti.right_text.setText(addEmpty(item2.getTitle()));
				zhuanti.right_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				VivaGeneralUtil.downloadImage(mContext, zhuanti.right, item2.getImg(), resId, false);
				if (!TextUtils.isEmpty(item2.getImage02())) {
					zhuanti.right_logo.setVisibility(View.VISIBLE);
					VivaGeneralUtil.downloadImage(mContext, zhuanti.right_logo, item2.getImage02(), resIdLogo, false);
				} else {
					zhuanti.right_logo.setVisibility(View.GONE);
				}
				zhuanti.right_big_lin.setOnClickListener(getOnClickListener(item2, position));
			}
		}
		// Both titles get the same line count, taken from the longer one, so the two halves line
		// up. More than 48 bytes gives 3 lines, more than 24 gives 2, 0 gives 0, and anything else
		// gives 1. When both lengths are equal, neither branch runs, so a recycled view keeps its
		// previous line counts.
		int leftLength = getFontByteLength(zhuanti.left_text.getText().toString());

		int rightLenght = getFontByteLength(zhuanti.right_text.getText().toString());
		if (leftLength > rightLenght) {
			if (leftLength > 48) {
				zhuanti.right_text.setLines(3);
				zhuanti.left_text.setLines(3);
			} else {
				if (leftLength > 24) {
					zhuanti.right_text.setLines(2);
					zhuanti.left_text.setLines(2);
				} else {
					if (leftLength == 0) {
						zhuanti.right_text.setLines(0);
						zhuanti.left_text.setLines(0);
					} else {
						zhuanti.right_text.setLines(1);
						zhuanti.left_text.setLines(1);
					}
				}

			}
		} else {
			if (leftLength < rightLenght) {
				if (rightLenght > 48) {
					zhuanti.right_text.setLines(3);
					zhuanti.left_text.setLines(3);
				} else {
					if (rightLenght > 24) {
						zhuanti.left_text.setLines(2);
						zhuanti.right_text.setLines(2);
					} else {
						if (rightLenght == 0) {
							zhuanti.right_text.setLines(0);
							zhuanti.left_text.setLines(0);
						} else {
							zhuanti.right_text.setLines(1);
							zhuanti.left_text.setLines(1);
						}
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Pads some full-width characters in a title with spaces, so the text can wrap at those
	 * points. The result is trimmed, so padding added at either end is removed.
	 */
	private String addEmpty(String content) {
		char[] charry = content.trim().toCharArray();
		for (int i = 0; i < charry.length; i++) {
			// Only characters from 65281 to 65374 are touched, which is the Unicode full-width
			// ASCII block (full-width punctuation, digits and Latin letters). When one sits at
			// index 7, 8, 15, 16, 22 or 23 of the trimmed title, it gets a space on each side. At
			// 7, 15 and 23 this is skipped if it is the last character. String.replace pads every
			// occurrence of that character, not only the one at the index. A null title throws
			// here.
			if (charry[i] > 65280 && charry[i] < 65375) {
				if (i == 15 && i != charry.length - 1 || (i == 23 && i != charry.length - 1) || (i == 7 && i != charry.length - 1) || i == 8 || i == 16 || i == 22) {
					content = content.replace(charry[i] + "", " " + charry[i] + " ");
				}

			}
		}
		return content.trim();
	}

	/**
	 * Measures a title in bytes of the platform default charset, not in characters. Under UTF-8 a
	 * CJK character is 3 bytes, so the 24 and 48 byte thresholds below are 8 and 16 such
	 * characters.
	 */
	private int getFontByteLength(String s) {
		byte[] b = s.getBytes();
		return b.length;
	}

	/*
	 * 广告模版
	 */
	private View getTemplate10001(View convertView, TopicItem topicItem) {
		ViewHolderAdFeed adFeed;
		if ((convertView == null) || !(convertView.getId() == R.id.template_10001)) {
			convertView = mLayoutInflater.inflate(R.layout.template10001, null, false);
			adFeed = new ViewHolderAdFeed();
			adFeed.contentLayout = (FrameLayout) convertView.findViewById(R.id.template10001_fl);
			// Each holder owns one AdFeedView for its whole life. A recycled row rebinds that same
			// view to new data.
			adFeed.view = new AdFeedView(mContext);
			convertView.setTag(adFeed);
		} else {
			adFeed = (ViewHolderAdFeed) convertView.getTag();
		}
		AdData data = topicItem.getAdData().getmAdData();
		if ((data != null) && (adFeed.view != null)) {
			// Keeps the most recently bound ad view, which getAdFeedView returns. It is set only
			// when ad data exists.
			mFeedView = adFeed.view;
			adFeed.view.setAdData(data);
			adFeed.view.setShareListener(new OnShareListener() {
				@Override
				public void onShare(AdData arg0) {
					GetAd.instance().adShare(mContext, arg0);
				}

				@Override
				public void onJumpApp(Context arg0, AdData arg1) {
					TopicItemClickUtil.adOnClick(mContext, arg1,mTopicInfoId);
				}
			});
			adFeed.view.create();
			// The same AdFeedView is added again on every bind. Removing it first keeps it from
			// being added to a parent that already holds it.
			adFeed.contentLayout.removeAllViews();
			adFeed.contentLayout.addView(adFeed.view);
		}

		return convertView;
	}

	public AdFeedView getAdFeedView() {
		return mFeedView;
	}

	/**
	 * Only drops this reference. The view itself stays in its row layout.
	 */
	public void destoryFeedView() {
		mFeedView = null;
	}

	/**
	 * Sends a pingback tagged with the slot name (m1, m2 or m3), opens the item, marks it read,
	 * and notifies any collect listener.
	 */
	private void magazineOnclick(ImageView img, final TopicItem topicItem, final int position, final String thingId) {
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PingBackBean pb = new PingBackBean("011070016", "", "01163", "01132");
				PingBackExtra be = new PingBackExtra();
				be.setMap("e80", thingId);
				pb.setJsonBeanExtra(be);
				PingBackUtil.JsonToString(pb, mContext);
				TopicItemClickUtil.onFocusClick(topicItem, mContext, position, false,mTopicInfoId);
				topicItem.setIsread(true);
				if (mCollectListener != null) {
					mCollectListener.onColectClick(topicItem, false);
				}
			}
		});
	}

	private class ViewHolderAdFeed {
		FrameLayout contentLayout;
		AdFeedView view;
	}

	private class ViewHolderZhuanti {

		ImageView left;
		ImageView left_logo;
		TopicTitleTextView left_text;
		ImageView right;
		ImageView right_logo;
		TopicTitleTextView right_text;
		LinearLayout left_big_lin;
		LinearLayout right_big_lin;
	}

	/*
	 * 绘制杂志三张图的ViewHolder
	 */
	class ViewHolderMagazineThree {
		TextView title;
		TextView time;
		ImageView pic_one;
		ImageView pic_two;
		ImageView pic_three;
	}

	class ViewHolderTemplatezixunThree {
		TopicTitleTextView title;
		TextView hot;
		TextView source;
		TextView time;
		ImageView coverone;
		ImageView covertwo;
		ImageView coverthree;
	}
	/**117模版ViewHolder
	 */
	class ViewHolderTemplate117 {
		TopicTitleTextView title;
		LinearLayout  footer;
		TextView subtitle;
		TextView read;
		LinearLayout download;
		ImageView cover;
	}
}
