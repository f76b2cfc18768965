package viva.reader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.TopicTitleTextView;

// Builds and binds the row views for the list templates 113 to 116,
// using cached view holders.
public class TopicInfoListAdapter extends BaseAdapter {
    Context mContext;
    private ImageDownloader mImageDownloader;

    private LayoutInflater mLayoutInflater;
    private float density;
    private int screenWidth;

    class ViewHolderTemplate114 {
        ImageView image;
        TopicTitleTextView title;
        TextView leftTopTextView;
        ImageView leftTopProperty;
        LinearLayout picTurecountainer;
        TextView pictureNumber;
        ImageView videoProperty;
    }

    class ViewHolderTemplate115 {
        ImageView image;
        TextView title;
        TextView leftTopTextView;
        ImageView leftTopProperty;
        LinearLayout leftPictureContainer;
        TextView piccount;
        ImageView video;
    }
    class ViewHolderTempte113{
        ImageView image;
        TopicTitleTextView titletop;
        TextView hottop;
        TextView hottopString;
        TextView timetop;
        TextView sourcetop;
        TopicTitleTextView titlebottom;
        TextView hotbottom;
        TextView hotbottomString;
        TextView timebottom;
        TextView sourcebottom;
        LinearLayout topContainer,bottomContainer;
        ImageView leftTopProperty;
        TextView leftTopTextView;
        ImageView videoProperty;
        LinearLayout picTurecountainer;
        TextView pictureNumber;
        TextView imagetext;
    }
    /**
     * Binds a block row in which the first item fills the poster and the next two fill the top and
     * bottom text rows.
     */
    private View getTemplate113View(final int position,View convertView,final TopicBlock topicBlock){
        ViewHolderTempte113 holder = null;
        // A recycled view is reused only when its root id matches this template. Otherwise a new
        // row is inflated. This keeps the tag cast to the right holder type.
        if (convertView != null
                && convertView.getId() == R.id.template113) {
            holder = (ViewHolderTempte113) convertView
                    .getTag();
        } else {
            convertView = mLayoutInflater.inflate(
                    R.layout.template113, null, false);
            holder = new ViewHolderTempte113();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.template113_magazine_poster);
            holder.imagetext = (TextView) convertView.findViewById(R.id.tempate113_image_titme);
            holder.titletop = (TopicTitleTextView) convertView
                    .findViewById(R.id.template113_title_left);
            holder.hottop = (TextView) convertView
                    .findViewById(R.id.template113_hot_count_textView_left);
            holder.hottopString = (TextView) convertView
                    .findViewById(R.id.template113_hot_count_textViewString_left);
            holder.timetop = (TextView) convertView
                    .findViewById(R.id.template113_update_time_textView_left);
            holder.sourcetop = (TextView) convertView
                    .findViewById(R.id.template113_source_textView_left);
            holder.titlebottom = (TopicTitleTextView) convertView
                    .findViewById(R.id.template113_title_right);
            holder.hotbottom = (TextView) convertView
                    .findViewById(R.id.template113_hot_count_textView_right);
            holder.hotbottomString = (TextView) convertView
                    .findViewById(R.id.template113_hot_count_textViewString_right);
            holder.timebottom = (TextView) convertView
                    .findViewById(R.id.template113_update_time_textView_right);
            holder.sourcebottom = (TextView) convertView
                    .findViewById(R.id.template113_source_textView_right);
            holder.topContainer = (LinearLayout) convertView
                    .findViewById(R.id.template113_topcontainer);
            holder.bottomContainer = (LinearLayout) convertView
                    .findViewById(R.id.template113_bottomcontainer);
            holder.leftTopProperty = (ImageView) convertView
                    .findViewById(R.id.template113_left_item_property);
            holder.leftTopTextView = (TextView) convertView
                    .findViewById(R.id.template113_lefttop_textview);
            holder.videoProperty = (ImageView) convertView
                    .findViewById(R.id.template113_left_video_imageview);
            holder.picTurecountainer = (LinearLayout) convertView
                    .findViewById(R.id.tempate113_left_picture_containter);
            holder.pictureNumber = (TextView) convertView
                    .findViewById(R.id.template113_left_picnumber);
            convertView.setTag(holder);
        }
        // Item 0 fills the poster, item 1 the top text row and item 2 the bottom one. An empty
        // item list throws here. Nothing in this method guards against that.
        TopicItem image = topicBlock.getTopicItems().get(0);
        // All badges are hidden before the switch so that cases setting nothing, such as 5 and 7,
        // show a clean row after recycling.
        holder.leftTopTextView.setVisibility(View.GONE);
        holder.picTurecountainer.setVisibility(View.GONE);
        holder.leftTopProperty.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(image.getTitle())){
            holder.imagetext.setVisibility(View.VISIBLE);
            holder.imagetext.setText(image.getTitle());
        }else{
           holder.imagetext.setVisibility(View.GONE);
        }
        switch (image.getStypeid()){
            case 1:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.picTurecountainer.setVisibility(View.GONE);
                holder.leftTopProperty.setVisibility(View.GONE);
                break;
            case 3:
                // For stypeid 3 the picture container shows the piccount value as plain decimal
                // text.
                holder.picTurecountainer.setVisibility(View.VISIBLE);
                holder.pictureNumber.setText(String.valueOf(image.getPiccount()));
                break;
            case 5:
            case 7:
                break;
            case 6:
                holder.leftTopTextView.setVisibility(View.VISIBLE);
                holder.leftTopTextView.setText(R.string.text_activity);
                break;
            default:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.picTurecountainer.setVisibility(View.GONE);
                holder.leftTopProperty.setVisibility(View.GONE);
                break;
        }
        // This null check comes after image has already been dereferenced above, so a null first
        // item fails before reaching it.
        if (image != null){
            mImageDownloader.download(image.getImg(), holder.image);
            holder.image.setOnClickListener(getOnClickListener(image, 0));
            holder.image.setOnLongClickListener(getOnItemLongClickListener(image, 0));
        }
        // With fewer than two or three items, the top or bottom container keeps the text and
        // listeners of whatever row this view showed before.
        if (topicBlock.getTopicItems().size() > 1){
            TopicItem top = topicBlock.getTopicItems().get(1);
            if (top != null){
                if (top.getHot() > 0){
                    holder.hottop.setVisibility(View.VISIBLE);
                    holder.hottopString.setVisibility(View.VISIBLE);
                    holder.hottop.setText(String.valueOf(top.getHot()));
                }
                else{
                    holder.hottop.setVisibility(View.GONE);
                    holder.hottopString.setVisibility(View.GONE);
                }
                // A leading space is added only to a non-empty source, so an empty source does not
                // leave a stray gap before the time.
                holder.sourcetop.setText(TextUtils.isEmpty(top.getSource()) ?
                        top.getSource() :
                            (" " + top.getSource()));
                // Relative time is always shown with a leading space, including when the time is
                // zero.
                holder.timetop.setText(" " + DateUtil.getDistanceTime(top.getTime()));
                holder.titletop.setText(top.getTitle());
            // The read flag is set both ways because a recycled title view would otherwise keep
            // the previous item's read styling.
            if (top.isIsread()){
                holder.titletop.setRead(true);
            }else{
                holder.titletop.setRead(false);
            }
            }
            // The listeners are attached even when top is null, so a click passes a null item with
            // index 1.
            holder.topContainer.setOnClickListener(getOnClickListener(top, 1));
            holder.topContainer.setOnLongClickListener(getOnItemLongClickListener(top, 1));
        }
        if (topicBlock.getTopicItems().size() > 2){
            TopicItem bottom = topicBlock.getTopicItems().get(2);
            if (bottom != null){
                if (bottom.getHot() > 0){
                    holder.hotbottom.setVisibility(View.VISIBLE);
                    holder.hotbottomString.setVisibility(View.VISIBLE);
                    holder.hotbottom.setText(String.valueOf(bottom.getHot()));
                }
                else{
                    holder.hotbottom.setVisibility(View.GONE);
                    holder.hotbottomString.setVisibility(View.GONE);
                }
                holder.sourcebottom.setText(TextUtils.isEmpty(bottom.getSource())?
                        bottom.getSource():(" " + bottom.getSource()));
                holder.timebottom.setText(" " + DateUtil.getDistanceTime(bottom.getTime()));
                holder.titlebottom.setText(bottom.getTitle());
                if (bottom.isIsread()){
                    holder.titlebottom.setRead(true);
                }else{
                    holder.titlebottom.setRead(false);
                }
            }
            // As with the top row, a null bottom item still gets listeners, here with index 2.
            holder.bottomContainer.setOnClickListener(getOnClickListener(bottom, 2));
            holder.bottomContainer.setOnLongClickListener(getOnItemLongClickListener(bottom, 2));
        }
        return convertView;
    }
    /**
     * Binds a single item row with an image, a title and a type badge.
     */
    private View getTemplate114View(int position, View convertView,
            TopicItem topicItem) {
        ViewHolderTemplate114 holder = null;
        if (convertView != null
                && convertView.getId() == R.id.template114) {
            holder = (ViewHolderTemplate114) convertView
                    .getTag();
        } else {
            convertView = mLayoutInflater.inflate(
                    R.layout.template114, null, false);
            holder = new ViewHolderTemplate114();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.template114_imageview);
            holder.title = (TopicTitleTextView) convertView
                    .findViewById(R.id.template114_title);
            holder.leftTopTextView = (TextView) convertView
                    .findViewById(R.id.template114_lefttop_textview);
            holder.leftTopProperty = (ImageView) convertView
                    .findViewById(R.id.template114_left_item_property);
            holder.picTurecountainer = (LinearLayout) convertView
                    .findViewById(R.id.tempate114_left_picture_containter);
            holder.pictureNumber = (TextView) convertView
                    .findViewById(R.id.template114_left_picnumber);
            holder.videoProperty = (ImageView) convertView
                    .findViewById(R.id.template114_left_video_imageview);
            convertView.setTag(holder);
        }

        // Reset before the switch for the same recycling reason as in template 113.
        holder.leftTopTextView.setVisibility(View.GONE);
        holder.leftTopProperty.setVisibility(View.GONE);
        holder.picTurecountainer.setVisibility(View.GONE);
        switch (topicItem.getStypeid()) {
            case 1:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftTopProperty.setVisibility(View.GONE);
                holder.picTurecountainer.setVisibility(View.GONE);

                break;
            case 3:
                holder.picTurecountainer.setVisibility(View.VISIBLE);
                holder.pictureNumber.setText(String.valueOf(topicItem
                        .getPiccount()));
                break;
            case 4:
                // Stypeid 4 makes the video icon visible, but nothing in this method hides it
                // again. After recycling, a later item of another type still shows the icon.
                holder.videoProperty.setVisibility(View.VISIBLE);

                break;
            case 5:
            case 7:
                break;
            case 6:
                holder.leftTopProperty.setVisibility(View.VISIBLE);
                // For activity items, status 3 shows the expired badge, 2 hides the badge and 1
                // shows the trailer badge. Any other status keeps the badge visible with whatever
                // image it last had.
                if (topicItem.getStatus() == 3) {
                    holder.leftTopProperty.setImageResource(R.drawable.activity_expire);
                } else if (topicItem.getStatus() == 2) {
                    holder.leftTopProperty.setVisibility(View.GONE);
                } else if (topicItem.getStatus() == 1) {
                    holder.leftTopProperty.setImageResource(R.drawable.trailer);
                }
                break;
            default:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftTopProperty.setVisibility(View.GONE);
                holder.picTurecountainer.setVisibility(View.GONE);
                break;
        }
        mImageDownloader.download(topicItem.getImg(), holder.image);
        holder.title.setText(topicItem.getTitle());
        if (topicItem.isIsread()){
            holder.title.setRead(true);
        }else{
            holder.title.setRead(false);
        }
        // Clicks go to the whole row and pass the adapter position. Template 113 instead passes
        // the sub-index 0, 1 or 2.
        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
        return convertView;
    }

    /**
     * Binds a single item row showing a full-width image with an optional caption.
     */
    private View getTemplate115View(int position, View convertView,
            TopicItem topicItem) {
        ViewHolderTemplate115 holder = null;
        if (convertView != null
                && convertView.getId() == R.id.template115) {
            holder = (ViewHolderTemplate115) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.template115, null, false);
            holder = new ViewHolderTemplate115();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.template115_imageview);
            holder.title = (TextView) convertView
                    .findViewById(R.id.tempate115_textview);
            holder.leftTopTextView = (TextView) convertView
                    .findViewById(R.id.template115top_textview);
            holder.leftTopProperty = (ImageView) convertView
                    .findViewById(R.id.template115_item_property);
            holder.leftPictureContainer = (LinearLayout) convertView
                    .findViewById(R.id.tempate115_picture_containter);
            holder.piccount = (TextView) convertView
                    .findViewById(R.id.template115_picnumber);
            convertView.setTag(holder);
        }

        holder.leftTopTextView.setVisibility(View.GONE);
        holder.leftTopProperty.setVisibility(View.GONE);
        holder.leftPictureContainer.setVisibility(View.GONE);

        switch (topicItem.getStypeid()) {
            case 1:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftTopProperty.setVisibility(View.GONE);
                holder.leftPictureContainer.setVisibility(View.GONE);
                break;
            case 3:
                holder.leftPictureContainer.setVisibility(View.VISIBLE);
                holder.piccount
                        .setText(String.valueOf(topicItem.getPiccount()));
                break;
            case 5:
            case 7:
                break;
            case 6:
                holder.leftTopProperty.setVisibility(View.VISIBLE);
                if (topicItem.getStatus() == 3) {
                    holder.leftTopProperty.setImageResource(R.drawable.activity_expire);
                } else if (topicItem.getStatus() == 2) {
                    holder.leftTopProperty.setVisibility(View.GONE);
                } else if (topicItem.getStatus() == 1) {
                    holder.leftTopProperty.setImageResource(R.drawable.trailer);
                }
                break;
            default:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftTopProperty.setVisibility(View.GONE);
                holder.leftPictureContainer.setVisibility(View.GONE);
                break;
        }
        // An empty or null title hides the caption view instead of showing blank space over the
        // image.
        if (!TextUtils.isEmpty(topicItem.getTitle())) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(topicItem.getTitle());
        } else {
            holder.title.setVisibility(View.GONE);
        }
        Bundle b = new Bundle();
        b.putInt("width", screenWidth);
        // The image is requested at full screen width and a height of 135 density-independent
        // units. For example, at density 2.0 the height is 270 pixels.
        b.putInt("height", (int) (density * 135));
        mImageDownloader.download(topicItem.getImg(), holder.image, b);

        convertView.setOnClickListener(getOnClickListener(topicItem,
                position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem,
                position));
        return convertView;
    }
    
    class ViewHolderTempte116{
        TextView time;
        TextView hot;
        TextView hotStr;
        TopicTitleTextView title;
        TextView source;
        TextView desc;
        LinearLayout leftContainer;
        ImageView image,leftProperty,videoProperty,isNewMessage;
        TextView pictureCount;
        TextView leftTopTextView;
        CollectionTextView collectionView;
    }
    
    /**
     * Binds a single item row with an image, a title, hot count, source, time and a collect
     * toggle.
     */
    private View getTemlpate116View(int position, View convertView,
            TopicItem topicItem) {
        ViewHolderTempte116 holder = null;
        if (convertView != null && convertView.getId() == R.id.template116) {
            holder = (ViewHolderTempte116) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.template116, null, false);
            holder = new ViewHolderTempte116();
            holder.image = (ImageView) convertView.findViewById(R.id.template116_imageview);
            holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template116_title);
            holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
            holder.hotStr = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);
            holder.source = (TextView) convertView.findViewById(R.id.template_source_textView);
            holder.time = (TextView) convertView.findViewById(R.id.template_update_time_textView);
            holder.leftProperty = (ImageView) convertView.findViewById(R.id.template116_lefttop_imageview);
            holder.desc = (TextView) convertView.findViewById(R.id.template116_desc);
            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate116_picture_containter);
            holder.pictureCount = (TextView) convertView.findViewById(R.id.template116_picnumber);
            holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template116_lefttop_textview);
            holder.videoProperty = (ImageView) convertView.findViewById(R.id.template116_video_imageview);
            holder.collectionView = (CollectionTextView) convertView.findViewById(R.id.template116_collect);
            convertView.setTag(holder);
        }
        // Target size is scaled from a 720-pixel-wide reference of 680 by 380, so the aspect ratio
        // stays fixed. For example, a 1080-pixel screen gives 1020 by 570. The screen width is
        // read on every bind rather than taken from the screenWidth field.
        int sWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int w = (int)(sWidth/720f * 680);
        int h = (int)(sWidth/720f * 380);
        Bundle bundle = new Bundle();
        bundle.putInt("width", w);
        bundle.putInt("height", h);
        mImageDownloader.download(topicItem.getImg(), holder.image,bundle);
        // The collect icon's visibility, state and listener are rebound on every call, so a
        // recycled row never keeps another item's collect state.
        holder.collectionView.setVisibility(topicItem.isShowCollect() ? View.VISIBLE : View.GONE);
        holder.collectionView.setCollect(topicItem.isCollect());
        holder.collectionView.setOnClickListener(getCollectListener(topicItem, position));
        // These resets must come before the switch. Recycled rows keep the visibility of the
        // previous item, and only some cases turn views back on.
        holder.leftTopTextView.setVisibility(View.GONE);
        holder.leftProperty.setVisibility(View.GONE);
        holder.leftContainer.setVisibility(View.GONE);
        switch (topicItem.getStypeid()) {
            case 1:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftProperty.setVisibility(View.GONE);
                holder.leftContainer.setVisibility(View.GONE);
                // The image is hidden and the description shown only when the image string is
                // exactly empty. A null image leaves both views as a recycled row last set them.
                if("".equals(topicItem.getImg())){
                    holder.image.setVisibility(View.GONE);
                    holder.desc.setVisibility(View.VISIBLE);
                    holder.desc.setText(topicItem.getDesc());
                }
                break;
            // Stypeid 2 hides the image. No branch of this method sets the image back to VISIBLE,
            // so a recycled row that once held a stypeid 2 item keeps its image hidden for later
            // items.
            case 2:
                holder.image.setVisibility(View.GONE);
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftProperty.setVisibility(View.GONE);
                holder.leftContainer.setVisibility(View.GONE);
                break;
            case 3:
                holder.leftContainer.setVisibility(View.VISIBLE);
                holder.pictureCount.setText(String.valueOf(topicItem.getPiccount()));
                break;
            case 5:
            case 7:
                break;
            case 6:
                holder.leftTopTextView.setVisibility(View.VISIBLE);
                holder.leftTopTextView.setText(R.string.text_activity);
                break;
            default:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftProperty.setVisibility(View.GONE);
                holder.leftContainer.setVisibility(View.GONE);
                break;
        }
        if (topicItem.isIsread()){
            holder.title.setRead(true);
        }else{
            holder.title.setRead(false);
        }
        
        if(TextUtils.isEmpty(topicItem.getTitle())){
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setVisibility(View.VISIBLE);
            // For stypeid 2 the title view shows the subtitle, but only when the title itself is
            // non-empty. An item with an empty title and a set subtitle shows no title at all.
            if (topicItem.getStypeid() == 2){
                holder.title.setText(topicItem.getSubtitle());
                holder.desc.setVisibility(View.GONE);
            }else{
                holder.title.setText(topicItem.getTitle());
            }
        }

        if (topicItem.getHot() > 0) {
            holder.hot.setVisibility(View.VISIBLE);
            holder.hotStr.setVisibility(View.VISIBLE);
            holder.hot.setText(String.valueOf(topicItem.getHot()));
        } else {
            holder.hot.setVisibility(View.GONE);
            holder.hotStr.setVisibility(View.GONE);
        }
        // For stypeid 6 with a positive time, the time view is made visible but its text is not
        // set here. It keeps whatever text a recycled row last held.
        if (topicItem.getStypeid() == 6 && topicItem.getTime() > 0) {
            holder.time.setVisibility(View.VISIBLE);
            if (topicItem.getStatus() == 3) {
                holder.leftProperty.setImageResource(R.drawable.activity_expire);
            } else if (topicItem.getStatus() == 2) {
                holder.leftProperty.setVisibility(View.GONE);
            } else if (topicItem.getStatus() == 1) {
                holder.leftProperty.setImageResource(R.drawable.trailer);
            }
        } else if (topicItem.getTime() > 0) {
            holder.time.setVisibility(View.VISIBLE);
            // For stypeid 2 the time view shows the title text instead of a relative time, and
            // only when getTime() is positive.
            if (topicItem.getStypeid() == 2){
            	holder.time.setText(topicItem.getTitle());
            }else{
                holder.time.setText(" " + DateUtil.getDistanceTime(topicItem.getTime()));
            }
        } else {
            holder.time.setVisibility(View.GONE);
        }
        holder.source.setText(TextUtils.isEmpty(topicItem.getSource()) ? topicItem.getSource()
                : " " + topicItem.getSource());
        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem,position));
        return convertView;
    }
}
