package viva.reader.adapter;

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
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.TopicTitleTextView;

/**
 * Builds the row views for topic blocks laid out by templates 109 to 112. Every builder reuses
 * convertView only when its id matches that template's root id, and otherwise inflates a fresh
 * layout and stores a holder in its tag.
 */
public class TopicInfoListAdapter extends BaseAdapter {
	private ImageDownloader mImageDownloader;
	private LayoutInflater mLayoutInflater;
	private float density;
	class Template109Holder{
		LinearLayout con;
	}
	/**
	 * Stacks one inflated row per topic item into a single container, so one list position can
	 * show any number of items. The container is cleared first because a recycled view still holds
	 * the rows of the block it showed before.
	 */
	private View getTemlpate109View(final int positon,View convertView,TopicBlock block){
		Template109Holder holder;
		// The id check keeps a view inflated for another template from being cast to this holder,
		// since each template stores a different holder type in its tag.
		if(convertView != null && convertView.getId() == R.id.template109){
			holder = (Template109Holder) convertView.getTag();
		}else {
			convertView =  (RelativeLayout) mLayoutInflater.inflate(R.layout.template109, null, false);
			holder = new Template109Holder();
			holder.con = (LinearLayout)convertView.findViewById(R.id.template109_container);
			convertView.setTag(holder);
		}
		holder.con.removeAllViews();
		// This reads block.getCount() items from getTopicItems(), so the count must not exceed the
		// list size.
		for (int i = 0 ;i<block.getCount();i++) {
			TopicItem item = block.getTopicItems().get(i);
			// Each pass inflates a new row and nothing is recycled, so the cost of a bind grows
			// with the number of items in the block.
			LinearLayout con= (LinearLayout) mLayoutInflater.inflate(R.layout.template109_item, null);
			TopicTitleTextView titleview =  (TopicTitleTextView)con.findViewById(R.id.template109_item_title);
			TextView hotview =  (TextView)con.findViewById(R.id.template_hot_count_textView);
			TextView typeview =  (TextView)con.findViewById(R.id.template109_item_lefttop_textview);
			TextView sourceview =  (TextView)con.findViewById(R.id.template_source_textView);
			TextView timeview =  (TextView)con.findViewById(R.id.template_update_time_textView);
			TextView hotstringview =  (TextView)con.findViewById(R.id.template_hot_count_textViewString); 
			View line =  con.findViewById(R.id.template109_item_line);
			RelativeLayout bCon =  (RelativeLayout)con.findViewById(R.id.template109_item_bottom_con);
			// Only the last row hides its divider. Because every row is freshly inflated, the
			// other rows keep the layout's default visibility for the divider.
			if(i==block.getCount()-1){
				line.setVisibility(View.GONE);
			}
			titleview.setText(item.getTitle());
			if(item.isIsread()){
				titleview.setRead(true);
			}else {
				titleview.setRead(false);
			}
			// The type label is shown only when the item has a non-empty type name and a type id
			// of 3. Every other item hides it.
			if(item.getStypename() != null && !TextUtils.isEmpty(item.getStypename())){
				if(item.getStypeid() == 3){
					typeview.setVisibility(View.VISIBLE);
					typeview.setText(item.getStypename());
				}else{
					typeview.setVisibility(View.GONE);
				}	
			}else {
				typeview.setVisibility(View.GONE);
			}
			
			
			if(item.getHot()>0){
				hotstringview.setVisibility(View.VISIBLE);
				hotview.setVisibility(View.VISIBLE);
				hotview.setText(String.valueOf(item.getHot()));
			}else {
				hotstringview.setVisibility(View.GONE);
				hotview.setVisibility(View.GONE);
			}
			
			
			
			// A non-empty source gets a leading space so it sits apart from the hot count. An
			// empty or null source is passed through unchanged.
			sourceview.setText(TextUtils.isEmpty(item.getSource())?item.getSource():" " + item.getSource());
			if(item.getTime() > 0){
				timeview.setVisibility(View.VISIBLE);
				// The time value is shown through DateUtil.getDistanceTime, with a leading space
				// for separation. A time of zero or less hides the view.
				timeview.setText(" " + DateUtil.getDistanceTime(item.getTime()));
			}else {
				timeview.setVisibility(View.GONE);
			}
			
			// The bottom bar stays visible when any one of time, source or hot count is present.
			// It collapses only when all three are absent, so an empty row leaves no blank strip.
			if(item.getTime() > 0 ||!TextUtils.isEmpty(item.getSource()) || item.getHot() >0 ){
				bCon.setVisibility(View.VISIBLE);
			
			}else {
				bCon.setVisibility(View.GONE);
			}
			
			// The listeners get the item's index inside the block, not the list position.
			con.setOnClickListener(getOnClickListener(item,i));
			con.setOnLongClickListener(getOnItemLongClickListener(item,i));
			holder.con.addView(con);
		}
		
		return convertView;
	}
	
	
	class ViewHolderTemplate110 {
		LinearLayout leftPictureContainerLeft;
		ImageView left;
		ImageView leftTopPropertyleft;
		TextView leftTopTextViewLeft;
		TextView textViewLeft;
		ImageView videoLeft;

		ImageView right;
		LinearLayout leftPictureContainerRight;
		ImageView leftTopPropertyRight;
		TextView leftTopTextViewRight;
		TextView textViewRight;
		ImageView videoRight;
		TextView piccountright;
		TextView piccountleft;

	}

	/**
	 * Shows two items side by side. The block must hold at least one item. A missing second item
	 * is replaced by an empty TopicItem, so the right cell still binds, with default values.
	 */
	private View getTemplate110View(final int position, View convertView,TopicBlock block) {
		
		final ViewHolderTemplate110 holder ;
		// This is half the screen width after 30dp of total margin. For example, with screenWidth
		// 1080 and density 3, the result is (1080 - 90) / 2 = 495 px.
		final int contentW = (int) (screenWidth - 30 * density) / 2;
		if(convertView != null && convertView.getId() == R.id.template110){
			holder = (ViewHolderTemplate110) convertView.getTag();
		}else {
			convertView = mLayoutInflater.inflate(R.layout.template110, null);
			holder = new ViewHolderTemplate110();
			holder.left = (ImageView) convertView
					.findViewById(R.id.template110_left_imageview);
			holder.leftPictureContainerLeft = (LinearLayout) convertView.findViewById(R.id.tempate110_left_picture_containter);
			holder.leftTopPropertyleft = (ImageView) convertView
					.findViewById(R.id.template110_left_item_property);
			holder.textViewLeft = (TextView) convertView
					.findViewById(R.id.tempate110_left_textview);
			holder.leftTopTextViewLeft = (TextView) convertView
					.findViewById(R.id.template110_lefttop_textview);
			holder.videoLeft= (ImageView) convertView
					.findViewById(R.id.template110_left_video_imageview);
			holder.piccountleft = (TextView) convertView
					.findViewById(R.id.template110_left_picnumber);
			holder.right = (ImageView) convertView
					.findViewById(R.id.template110_right_imageview);
			holder.leftPictureContainerRight =(LinearLayout) convertView.findViewById(R.id.tempate110_right_picture_containter);
			holder.leftTopPropertyRight = (ImageView) convertView
					.findViewById(R.id.template110_right_item_property);
			holder.textViewRight = (TextView) convertView
					.findViewById(R.id.tempate110_right_textview);
			holder.leftTopTextViewRight = (TextView) convertView
					.findViewById(R.id.template110_righttop_textview);
			holder.videoRight= (ImageView) convertView
					.findViewById(R.id.template110_right_video_imageview);
			holder.piccountright = (TextView) convertView
					.findViewById(R.id.template110_right_picnumber);
			convertView.setTag(holder);
		}
	
		final TopicItem leftTopicItem = block.getTopicItems().get(0);
		TopicItem rightTopicItem = block.getTopicItems().size() > 1 ? block.getTopicItems().get(1) : new TopicItem();
	
		
		// The badges are reset before the switch because a recycled view may still show the
		// previous item's state. Type ids not handled by a case keep these GONE values.
		holder.leftTopTextViewLeft.setVisibility(View.GONE);
		holder.leftTopPropertyleft.setVisibility(View.GONE);
		holder.leftPictureContainerLeft.setVisibility(View.GONE);
		switch (leftTopicItem.getStypeid()) {
		case 1:
			holder.leftTopTextViewLeft.setVisibility(View.GONE);
			holder.leftTopPropertyleft.setVisibility(View.GONE);
			holder.leftPictureContainerLeft.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftTopTextViewLeft.setVisibility(View.GONE);
			holder.leftTopPropertyleft.setVisibility(View.GONE);
			holder.leftPictureContainerLeft.setVisibility(View.VISIBLE);
			holder.piccountleft.setText(String.valueOf(leftTopicItem.getPiccount()));
			break;
		case 5:
			break;
		case 7:
			break;
		case 6:
			holder.leftTopTextViewLeft.setVisibility(View.VISIBLE);
			holder.leftTopTextViewLeft.setText(R.string.text_activity);
			break;
		}
		// The density is cast to int before it is multiplied, so the 5dp inset is truncated on
		// fractional densities. At density 1.5, it becomes 1 * 5 = 5 px rather than 7. The image
		// is square, so each side is contentW minus the inset.
		int itemContentWidth = contentW -(int)density*5;
		Bundle bundle = new Bundle();
		// The same width and height go to the downloader, so the image it fetches matches the
		// square layout params set below.
		bundle.putInt("width", itemContentWidth);
		bundle.putInt("height", itemContentWidth);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemContentWidth,itemContentWidth);
		holder.left.setLayoutParams(params);
		mImageDownloader.download(leftTopicItem.getImg(), holder.left,bundle);
		holder.left.setOnClickListener(this.getOnClickListener(leftTopicItem, 0));
		holder.left.setOnLongClickListener(getOnItemLongClickListener(leftTopicItem, 0));
		if (!TextUtils.isEmpty(leftTopicItem.getTitle())){
			holder.textViewLeft.setVisibility(View.VISIBLE);
			holder.textViewLeft.setText(leftTopicItem.getTitle());
		}else {
			holder.textViewLeft.setVisibility(View.GONE);
		}
		
		holder.leftTopTextViewRight.setVisibility(View.GONE);
		holder.leftTopPropertyRight.setVisibility(View.GONE);
		holder.leftPictureContainerRight.setVisibility(View.GONE);
		switch (rightTopicItem.getStypeid()) {
		case 1:
			holder.leftTopTextViewRight.setVisibility(View.GONE);
			holder.leftTopPropertyRight.setVisibility(View.GONE);
			holder.leftPictureContainerRight.setVisibility(View.GONE);
			break;
		case 3:

			holder.leftPictureContainerRight.setVisibility(View.VISIBLE);
			holder.piccountright.setText(String.valueOf(rightTopicItem.getPiccount()));
			break;
		// Type 4 makes the right video icon visible, but nothing in this method ever sets it back
		// to GONE. Once a recycled view has shown a type-4 item, the icon can stay on for later
		// items.
		case 4:
			holder.videoRight.setVisibility(View.VISIBLE);
			break;
		case 5:
			break;
		case 7:
			break;
		case 6:
			holder.leftTopTextViewRight.setVisibility(View.VISIBLE);
			holder.leftTopTextViewRight.setText(R.string.text_activity);
			break;
		}
		// Recomputed with the same formula, so both cells have the same square size.
		itemContentWidth = contentW -(int)density*5;
		Bundle bundleRight = new Bundle();
		bundleRight.putInt("width", itemContentWidth);
		bundleRight.putInt("height", itemContentWidth);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(itemContentWidth,itemContentWidth);
		holder.right.setLayoutParams(rightParams);
		mImageDownloader.download(rightTopicItem.getImg(), holder.right,bundleRight);
		holder.right.setOnClickListener(this.getOnClickListener(rightTopicItem, 1));
		holder.right.setOnLongClickListener(getOnItemLongClickListener(rightTopicItem, 1));
		// This is set again inside the branch below, so an empty title leaves its text set but
		// hidden.
		holder.textViewRight.setText(rightTopicItem.getTitle());
		if (!TextUtils.isEmpty(rightTopicItem.getTitle())){
			holder.textViewRight.setVisibility(View.VISIBLE);
			holder.textViewRight.setText(rightTopicItem.getTitle());
		}else {
			holder.textViewRight.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	class ViewHolderTemplate111 {
		LinearLayout leftPictureContainerLeft;
		ImageView left;
		ImageView leftTopPropertyleft;
		TextView leftTopTextViewLeft;
		TextView textViewLeft;
		ImageView videoLeft;

		ImageView center;
		LinearLayout leftPictureContainerCenter;
		ImageView leftTopPropertyCenter;
		TextView leftTopTextViewCenter;
		TextView textViewCenter;
		ImageView videoCenter;
		
		ImageView right;
		LinearLayout leftPictureContainerRight;
		ImageView leftTopPropertyRight;
		TextView leftTopTextViewRight;
		TextView textViewRight;
		ImageView videoRight;
		TextView piccountright;
		TextView piccountleft;
		TextView piccountcenter;
		
	}

	/**
	 * Shows three items across. The block must hold at least one item. Missing second or third
	 * items are replaced by empty TopicItems. Unlike template 110, no size bundle is passed to the
	 * downloader and no layout params are set, so the image sizes come from the layout.
	 */
	private View getTemplate111View(final int position, View convertView,TopicBlock block) {
	
		ViewHolderTemplate111 holder ;
		if(convertView != null && convertView.getId() == R.id.template111){
			holder = (ViewHolderTemplate111) convertView.getTag();
		}else {
			convertView = mLayoutInflater.inflate(R.layout.template111, null);
			holder = new ViewHolderTemplate111();
			holder.left = (ImageView) convertView
					.findViewById(R.id.template111_left_imageview);
			holder.leftPictureContainerLeft = (LinearLayout) convertView.findViewById(R.id.tempate111_left_picture_containter);
			holder.leftTopPropertyleft = (ImageView) convertView
					.findViewById(R.id.template111_left_item_property);
			holder.textViewLeft = (TextView) convertView
					.findViewById(R.id.tempate111_left_textview);
			holder.leftTopTextViewLeft = (TextView) convertView
					.findViewById(R.id.template111_lefttop_textview);
			holder.videoLeft= (ImageView) convertView
					.findViewById(R.id.template111_left_video_imageview);
			holder.piccountleft = (TextView) convertView
					.findViewById(R.id.template111_left_picnumber);
			
			holder.center = (ImageView) convertView
					.findViewById(R.id.template111_center_imageview);
			holder.leftPictureContainerCenter =(LinearLayout) convertView.findViewById(R.id.tempate111_center_picture_containter);
			holder.leftTopPropertyCenter = (ImageView) convertView
					.findViewById(R.id.template111_center_item_property);
			holder.textViewCenter = (TextView) convertView
					.findViewById(R.id.tempate111_center_textview);
			holder.leftTopTextViewCenter = (TextView) convertView
					.findViewById(R.id.template111_centertop_textview);
			holder.videoCenter= (ImageView) convertView
					.findViewById(R.id.template111_center_video_imageview);
			holder.piccountcenter = (TextView) convertView
					.findViewById(R.id.template111_center_picnumber);
			
			holder.right = (ImageView) convertView
					.findViewById(R.id.template111_right_imageview);
			holder.leftPictureContainerRight =(LinearLayout) convertView.findViewById(R.id.tempate111_right_picture_containter);
			holder.leftTopPropertyRight = (ImageView) convertView
					.findViewById(R.id.template111_right_item_property);
			holder.textViewRight = (TextView) convertView
					.findViewById(R.id.tempate111_right_textview);
			holder.leftTopTextViewRight = (TextView) convertView
					.findViewById(R.id.template111_righttop_textview);
			holder.videoRight= (ImageView) convertView
					.findViewById(R.id.template111_right_video_imageview);
			holder.piccountright = (TextView) convertView
					.findViewById(R.id.template111_right_picnumber);
			convertView.setTag(holder);
		}
	
		// The index passed to each listener (0, 1, 2) follows the cell's position in the block.
		final TopicItem leftTopicItem = block.getTopicItems().get(0);
		final TopicItem centerTopicItem = block.getTopicItems().size() > 1 ? block.getTopicItems().get(1) : new TopicItem();
		final TopicItem righttopicitem = block.getTopicItems().size() > 2 ? block.getTopicItems().get(2) : new TopicItem();
		holder.leftTopTextViewLeft.setVisibility(View.GONE);
		holder.leftTopPropertyleft.setVisibility(View.GONE);
		holder.leftPictureContainerLeft.setVisibility(View.GONE);
		switch (leftTopicItem.getStypeid()) {
		case 1:
			holder.leftTopTextViewLeft.setVisibility(View.GONE);
			holder.leftTopPropertyleft.setVisibility(View.GONE);
			holder.leftPictureContainerLeft.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftTopTextViewLeft.setVisibility(View.GONE);
			holder.leftTopPropertyleft.setVisibility(View.GONE);
			holder.leftPictureContainerLeft.setVisibility(View.VISIBLE);
			holder.piccountleft.setText(String.valueOf(leftTopicItem.getPiccount()));
			break;
		case 5:
			break;
		case 7:
			break;
		case 6:
			holder.leftTopTextViewLeft.setVisibility(View.VISIBLE);
			holder.leftTopTextViewLeft.setText(R.string.text_activity);
			break;
		}
		mImageDownloader.download(leftTopicItem.getImg(), holder.left);
		holder.left.setOnClickListener(this.getOnClickListener(leftTopicItem, 0));
		holder.left.setOnLongClickListener(getOnItemLongClickListener(leftTopicItem, 0));
		holder.textViewLeft.setText(leftTopicItem.getTitle());
		if (!TextUtils.isEmpty(leftTopicItem.getTitle())){
			holder.textViewLeft.setVisibility(View.VISIBLE);
			holder.textViewLeft.setText(leftTopicItem.getTitle());
		}else {
			holder.textViewLeft.setVisibility(View.GONE);
		}
		holder.leftTopTextViewCenter.setVisibility(View.GONE);
		holder.leftTopPropertyCenter.setVisibility(View.GONE);
		holder.leftPictureContainerCenter.setVisibility(View.GONE);
		switch (centerTopicItem.getStypeid()) {
		case 1:
			holder.leftTopTextViewCenter.setVisibility(View.GONE);
			holder.leftTopPropertyCenter.setVisibility(View.GONE);
			holder.leftPictureContainerCenter.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftPictureContainerCenter.setVisibility(View.VISIBLE);
			holder.piccountcenter.setText(String.valueOf(centerTopicItem.getPiccount()));
			break;
		case 5:
			break;
		case 7:
			break;
		case 6:
			holder.leftTopTextViewCenter.setVisibility(View.VISIBLE);
			holder.leftTopTextViewCenter.setText(R.string.text_activity);
			break;
		}
		mImageDownloader.download(centerTopicItem.getImg(), holder.center);
		holder.center.setOnClickListener(this.getOnClickListener(centerTopicItem, 1));
		holder.center.setOnLongClickListener(getOnItemLongClickListener(centerTopicItem, 1));
		if (!TextUtils.isEmpty(centerTopicItem.getTitle())){
			holder.textViewCenter.setVisibility(View.VISIBLE);
			holder.textViewCenter.setText(centerTopicItem.getTitle());
		}else {
			holder.textViewCenter.setVisibility(View.GONE);
		}
		
		holder.leftTopTextViewRight.setVisibility(View.GONE);
		holder.leftTopPropertyRight.setVisibility(View.GONE);
		holder.leftPictureContainerRight.setVisibility(View.GONE);
		switch (righttopicitem.getStypeid()) {
		case 1:
			holder.leftTopTextViewRight.setVisibility(View.GONE);
			holder.leftTopPropertyRight.setVisibility(View.GONE);
			holder.leftPictureContainerRight.setVisibility(View.GONE);
			break;
		case 3:

			holder.leftPictureContainerRight.setVisibility(View.VISIBLE);
			holder.piccountright.setText(String.valueOf(righttopicitem.getPiccount()));
			break;
		case 5:
			break;
		case 7:
		
			break;
		case 6:
			holder.leftTopTextViewRight.setVisibility(View.VISIBLE);
			holder.leftTopTextViewRight.setText(R.string.text_activity);
			break;
		}
		mImageDownloader.download(righttopicitem.getImg(), holder.right);
		holder.right.setOnClickListener(this.getOnClickListener(righttopicitem, 2));
		holder.right.setOnLongClickListener(getOnItemLongClickListener(righttopicitem, 2));
		if (!TextUtils.isEmpty(righttopicitem.getTitle())){
			holder.textViewRight.setVisibility(View.VISIBLE);
			holder.textViewRight.setText(righttopicitem.getTitle());
		}else {
			holder.textViewRight.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	class ViewHolderTemplate112 {
		LinearLayout leftPictureContainerLeft;
		ImageView left;
		ImageView leftTopPropertyleft;
		TextView leftTopTextViewLeft;
		TextView textViewLeft;
		ImageView videoLeft;
		TextView piccountleft;

	}
	/**
	 * Shows a single item. Only the first item in the block is read, and the block must not be
	 * empty.
	 */
	private View getTemplate112View(final int posotion,View convertView,TopicBlock block){
		
		ViewHolderTemplate112 holder ;
		if(convertView != null && convertView.getId() == R.id.template112){
			holder = (ViewHolderTemplate112) convertView.getTag();
		}else {
			convertView = mLayoutInflater.inflate(R.layout.template112, null);
			holder = new ViewHolderTemplate112();
			holder.left = (ImageView) convertView
					.findViewById(R.id.template112_left_imageview);
			holder.leftPictureContainerLeft = (LinearLayout) convertView.findViewById(R.id.tempate112_left_picture_containter);
			holder.leftTopPropertyleft = (ImageView) convertView
					.findViewById(R.id.template112_left_item_property);
			holder.textViewLeft = (TextView) convertView
					.findViewById(R.id.tempate112_left_textview);
			holder.leftTopTextViewLeft = (TextView) convertView
					.findViewById(R.id.template112_lefttop_textview);
			holder.videoLeft= (ImageView) convertView
					.findViewById(R.id.template112_left_video_imageview);
			holder.piccountleft = (TextView) convertView
					.findViewById(R.id.template112_left_picnumber);
			convertView.setTag(holder);
		}
	
		final TopicItem leftTopicItem = block.getTopicItems().get(0);
		holder.leftTopTextViewLeft.setVisibility(View.GONE);
		holder.leftPictureContainerLeft.setVisibility(View.GONE);
		holder.leftTopPropertyleft.setVisibility(View.GONE);
		switch (leftTopicItem.getStypeid()) {
		case 1:
			holder.leftTopTextViewLeft.setVisibility(View.GONE);
			holder.leftPictureContainerLeft.setVisibility(View.GONE);
			holder.leftTopPropertyleft.setVisibility(View.GONE);
			break;
		case 3:
			holder.leftPictureContainerLeft.setVisibility(View.VISIBLE);
			holder.piccountleft.setText(String.valueOf(leftTopicItem.getPiccount()));
			break;
		case 5:
			break;
		case 7:
			break;
		case 6:
			holder.leftTopTextViewLeft.setVisibility(View.VISIBLE);
			holder.leftTopTextViewLeft.setText(R.string.text_activity);
			break;
		}
		// The image is half the screen width (after 30dp of margin) by a fixed 135dp. For example,
		// at a width of 1080 and a density of 3, that gives 495 by 405 px. These sizes go only to
		// the downloader, and the view's layout params are left untouched.
		int width = (int) (screenWidth - 30 * density) / 2;
		int height = (int) (135 * density);
		Bundle bundle = new Bundle();
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		mImageDownloader.download(leftTopicItem.getImg(), holder.left,bundle);
		holder.left.setOnClickListener(this.getOnClickListener(leftTopicItem, 0));
		holder.left.setOnLongClickListener(getOnItemLongClickListener(leftTopicItem, 0));
		if (!TextUtils.isEmpty(leftTopicItem.getTitle())){
			holder.textViewLeft.setVisibility(View.VISIBLE);
			holder.textViewLeft.setText(leftTopicItem.getTitle());
		}else {
			holder.textViewLeft.setVisibility(View.GONE);
		}
		return convertView;
		
	}
	
	/**
	 * This is read by the width calculations in templates 110 and 112. It is expected to be set
	 * before those views are bound, because a value of zero makes the computed widths negative.
	 */
	private int screenWidth;
}
