package viva.reader.adapter;

import android.content.Context;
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
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.TopicTitleTextView;

public class TopicInfoListAdapter extends BaseAdapter {
    Context mContext;
    String mTopicInfoId;
    private ImageDownloader mImageDownloader;
    private LayoutInflater mLayoutInflater;
    private float density;

    /**
     * Binds one topic item into an existing container whose layout holds three sibling groups:
     * plain text, image plus text, and single image. Template 132 shows the single image, 133 the
     * image-and-text group, 134 the text group; any other template leaves group visibility as it
     * was. A null item returns null instead of the container, so callers must handle a null view.
     */
    private View initContanter(RelativeLayout contanter, TopicItem info, final int position, boolean needMark) {
        
        if (info == null) {
            contanter = null;
        } else {
            // Layouts without the inner item container fall back to padding the outer container
            // itself.
            RelativeLayout itemContaner = (RelativeLayout) contanter.findViewById(R.id.jingxuan_item_contaner);
            if(itemContaner == null ){
                itemContaner = contanter;
            }
            /*
             * 文字广告群
             */
            TopicTitleTextView topicTitleSingle = (TopicTitleTextView) contanter.findViewById(R.id.jingxuan_item_text_single);
            LinearLayout text_single_l = (LinearLayout)contanter.findViewById(R.id.jingxuan_item_text_single_l);
            RelativeLayout wenlayout = (RelativeLayout)contanter.findViewById(R.id.jingxuan_item_text_single_r);

            TextView wenhotView = (TextView) contanter.findViewById(R.id.jingxuan_item_wen_hot_img);
            TextView wenhotTextView = (TextView) contanter.findViewById(R.id.jingxuan_item_wen_hot);
            TextView wensourceTextView = (TextView) contanter.findViewById(R.id.jingxuan_item_wen_source);
            TextView wentimeTextView = (TextView) contanter.findViewById(R.id.jingxuan_item_wen_time);
            /*
             * 图文广告群
             */
            RelativeLayout imgTextContaner = (RelativeLayout) contanter.findViewById(R.id.jingxuan_item_img_text_contaner);
            ImageView topicTitleImg = (ImageView) contanter.findViewById(R.id.jingxuan_item_image_title);
            TopicTitleTextView topicTitleRight = (TopicTitleTextView) contanter.findViewById(R.id.jingxuan_item_title_right);
            RelativeLayout tuwenlayout = (RelativeLayout)contanter.findViewById(R.id.jingxuan_item_text_single_r1);
            TextView tuwenhotView = (TextView) contanter.findViewById(R.id.jingxuan_item_tuwen_hot_img);
            TextView tuwenhotTextView = (TextView) contanter.findViewById(R.id.jingxuan_item_tuwen_hot);
            TextView tuwensourceTextView = (TextView) contanter.findViewById(R.id.jingxuan_item_tuwen_source);
            TextView tuwentimeTextView = (TextView) contanter.findViewById(R.id.jingxuan_item_tuwen_time);
            /*
             * 纯图广告群
             */
            RelativeLayout imgSingleContaner = (RelativeLayout) contanter.findViewById(R.id.jingxuan_item_img_single_contaner);
            ImageView bigImageView = (ImageView) contanter.findViewById(R.id.jingxuan_item_big_image);
            TextView bottomTextView = (TextView) contanter.findViewById(R.id.jingxuan_item_bottom_text);
            // Default padding, used when the template matches none of the three branches; each
            // branch then overrides it.
            int padding = (int) mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_m);
            if (info.getTemplate() == 132) {
                /*
                 * 加载带标题的图片
                 */
                imgSingleContaner.setVisibility(View.VISIBLE);
                imgTextContaner.setVisibility(View.GONE);
                text_single_l.setVisibility(View.GONE);
                Bundle b = new Bundle();
                // Requested decode size scales a 600 x 320 base by half the screen density; at
                // density 3.0 this gives 900 x 480 pixels.
                int w = (int) ((600.0F * density) / 2);
                int h = (int) ((320.0F * density) / 2);
                b.putInt("width", w);
                b.putInt("height", h);
                mImageDownloader.download(info.getImg(), bigImageView, b);
                // An empty title hides the caption so a recycled row does not keep the previous
                // item's text.
                if (!TextUtils.isEmpty(info.getTitle())) {
                    bottomTextView.setVisibility(View.VISIBLE);
                    bottomTextView.setText(info.getTitle());
                } else {
                    bottomTextView.setVisibility(View.GONE);
                }
                padding = (int) mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_l);

            } else if (info.getTemplate() == 133) {
                /*
                 * 加载水平图文背景样式
                 */
                imgSingleContaner.setVisibility(View.GONE);
                imgTextContaner.setVisibility(View.VISIBLE);
                text_single_l.setVisibility(View.GONE);
                topicTitleRight.setText(info.getTitle());
                topicTitleRight.setRead(info.isIsread());
                tuwenlayout.setVisibility(View.VISIBLE);
                if(info.getHot() > 0){
                    tuwenhotView.setVisibility(View.VISIBLE);
                    tuwenhotTextView.setVisibility(View.VISIBLE);
                    tuwenhotTextView.setText(String.valueOf(info.getHot()));
                } else {
                    tuwenhotView.setVisibility(View.GONE);
                    tuwenhotTextView.setVisibility(View.GONE);
                }
                // The leading space separates the source from the view before it; an empty or null
                // source is passed through unchanged, so no lone space appears.
                tuwensourceTextView.setText(TextUtils.isEmpty(info.getSource()) ? info.getSource() : " " + info.getSource());

                // Activity items (stypeid 6) show an absolute start or stop date, while other
                // items show a relative time. A status other than 1, 2 or 3 leaves the previous
                // text in place while still making the view visible.
                if( info.getStypeid() == 6 && info.getTime()>0){
                    tuwentimeTextView.setVisibility(View.VISIBLE);
                    if(info.getStatus() == 3){   // 活动已结束
                        tuwentimeTextView.setText(" " + mContext.getText(R.string.activity_stop_time) + DateUtil.parserTimeLongToYmd(info.getTime()));
                    } else if( info.getStatus() == 2){ // 活动进行中
                        tuwentimeTextView.setText(" " + mContext.getText(R.string.activity_stop_time) + DateUtil.parserTimeLongToYmd(info.getTime()));
                    } else if (info.getStatus() == 1) { // 活动预告
                        tuwentimeTextView.setText(" " + mContext.getText(R.string.activity_start_time) + DateUtil.parserTimeLongToYmd(info.getTime()));
                    }
                } else if (info.getTime() > 0) {
                    tuwentimeTextView.setVisibility(View.VISIBLE);
                    tuwentimeTextView.setText(" " + DateUtil.getDistanceTime(info.getTime()));
                } else {
                    tuwentimeTextView.setVisibility(View.GONE);
                }
                mImageDownloader.download(info.getImg(), topicTitleImg);
                // The image-and-text row uses the "h" padding, and the single-image row uses the
                // "l" padding.
                padding = (int) mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_h);

            }else if (info.getTemplate() == 134) {
                /*纯文字广告*/
                imgSingleContaner.setVisibility(View.GONE);
                imgTextContaner.setVisibility(View.GONE);
                text_single_l.setVisibility(View.VISIBLE);
                wenlayout.setVisibility(View.VISIBLE);
                if(info.getHot() > 0){
                    wenhotView.setVisibility(View.VISIBLE);
                    wenhotTextView.setVisibility(View.VISIBLE);
                    wenhotTextView.setText(String.valueOf(info.getHot()));
                } else {
                    wenhotView.setVisibility(View.GONE);
                    wenhotTextView.setVisibility(View.GONE);
                }

                wensourceTextView.setText(TextUtils.isEmpty(info.getSource()) ? info.getSource() : " " + info.getSource());

                if( info.getStypeid() == 6 && info.getTime()>0){
                    wentimeTextView.setVisibility(View.VISIBLE);
                    if(info.getStatus() == 3){   // 活动已结束
                        wentimeTextView.setText(" " + mContext.getText(R.string.activity_stop_time) + DateUtil.parserTimeLongToYmd(info.getTime()));
                    } else if (info.getStatus() == 2) { // 活动进行中
                        wentimeTextView.setText(" " + mContext.getText(R.string.activity_stop_time) + DateUtil.parserTimeLongToYmd(info.getTime()));
                    } else if (info.getStatus() == 1) { // 活动预告
                        wentimeTextView.setText(" " + mContext.getText(R.string.activity_start_time) + DateUtil.parserTimeLongToYmd(info.getTime()));
                    }
                } else if (info.getTime() > 0) {
                    wentimeTextView.setVisibility(View.VISIBLE);
                    wentimeTextView.setText(" " + DateUtil.getDistanceTime(info.getTime()));
                } else {
                    wentimeTextView.setVisibility(View.GONE);
                }
                topicTitleSingle.setText(info.getTitle());
                topicTitleSingle.setRead(info.isIsread());
                padding = (int) mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_m);
            }
            
            int padding_h = (int) mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_l);
            // Only the single-image template gets extra bottom padding (padding + 10) for its
            // caption; the others keep top and bottom symmetric. The -5 offsets are raw pixels,
            // not density-scaled.
            if(info.getTemplate() == 132){
                itemContaner.setPadding(padding_h - 5, padding - 5, padding_h - 5, padding + 10);
            } else {
                itemContaner.setPadding(padding_h - 5, padding - 5, padding_h - 5, padding - 5);
            }
            
            // Listeners are rebound on every bind so a reused container never acts on a stale item
            // or position.
            contanter.setOnClickListener(getOnClickListener(info,position));
            contanter.setOnLongClickListener(getOnItemLongClickListener(info,position));

            // The corner mark is only drawn when the caller asks for it. When needMark is false, a
            // mark set on an earlier bind of this view is not cleared here.
            if(needMark){
                setAngleMark(contanter,info);
            }
        }
        return contanter;
    }

    /**
     * Cached child views for the template102 layout, stored as the row's tag so that recycled rows
     * skip the findViewById calls.
     */
    class ViewHolderTempte102 {

        ImageView image;
        /* 图片title */
        TopicTitleTextView title;
        /* 热度 */
        TextView hot;
        /* 热度文字 */
        TextView hotString;
        /* 新闻来源 */
        TextView source;
        /* 发布时间 */
        TextView time;
        /* 新消息 */
        ImageView isNewMessage;

        /* 图片左上标题 */
        TextView leftTopTextView;

        /* 图片左上的活动状态图标 */
        ImageView leftProperty;

        /* 多图广告左上显示图片数 */
        LinearLayout leftContainer;

        TextView pictureCount;

        /* 视频新闻显示播放图标 */
        ImageView videoProperty;

        /* 热度，新闻源，发布时间的父容器 */
        RelativeLayout subcom;

        /* 分割线上面的relativelayout */
        RelativeLayout titlecom;

        /* 分割线 */
        ImageView lin;
    }

    /**
     * Builds or reuses a template102-style row. The template argument is a layout resource id, and
     * reuse relies on that layout's root carrying the id template102. A layout with any other root
     * id is inflated fresh each time.
     */
    private View getTemlpate102View(int position, View convertView, TopicItem topicItem,int template) {
        ViewHolderTempte102 holder;
        // A recycled view from a different template has a different root id and a different tag
        // type, so it must not be cast to this holder.
        if (convertView == null || convertView.getId() != R.id.template102) {
            convertView = mLayoutInflater.inflate(template, null, false);
            holder = new ViewHolderTempte102();
            holder.image = (ImageView) convertView.findViewById(R.id.template102_imageview);
            holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template102_title);
            holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
            holder.hotString = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);
            holder.source = (TextView) convertView.findViewById(R.id.template_source_textView);
            holder.time = (TextView) convertView.findViewById(R.id.template_update_time_textView);
            holder.isNewMessage = (ImageView) convertView.findViewById(R.id.is_new_message);
            holder.leftProperty = (ImageView) convertView.findViewById(R.id.template102_lefttop_imageview);

            /* 图片数 */
            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate102_picture_containter);
            holder.pictureCount = (TextView) convertView.findViewById(R.id.template102_picnumber);

            /* 图片左上角文字内容 */
            holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template102_lefttop_textview);

            /* 视频播放图标 */
            holder.videoProperty = (ImageView) convertView.findViewById(R.id.template102_video_imageview);

            holder.subcom = (RelativeLayout) convertView.findViewById(R.id.template102_subcom);
            holder.titlecom = (RelativeLayout) convertView.findViewById(R.id.template102_titlecom);

            holder.lin = (ImageView) convertView.findViewById(R.id.template102_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderTempte102) convertView.getTag();
        }

        // Every optional view is set on each bind, because a recycled row otherwise keeps the
        // previous item's visibility.
        holder.isNewMessage.setVisibility(topicItem.isShowNewMessage() ? View.VISIBLE : View.GONE);

        int sWidth = (int) mContext.getResources().getDisplayMetrics().widthPixels;
        // The target width is the screen width less 40dp of margins. The height cap is 190dp; at
        // density 2.0 on a 1080-pixel screen this gives w = 1000 and h = 380.
        int w = (int) (sWidth - (40.0F * density));
        int h = (int) (190.0F * density);
        Bundle bundle = new Bundle();
        String tagId = DataTools.getSubId(mTopicInfoId);
        // Only these sub ids download at full target size; every other channel requests half size
        // to save memory.
        if(tagId != null && (tagId.equals("4") || tagId.equals("25001"))){
            bundle.putInt("width", w);
            bundle.putInt("height", h);
        }else{
            bundle.putInt("width", w / 2);
            bundle.putInt("height", h / 2);
        }
        // Heights from the server that are missing or zero, or at least the cap, fall back to the
        // fixed 190dp height.
        if (topicItem.getImgheight() > 0) {
            if (topicItem.getImgheight() < h) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                // Scales the image to fill width w while keeping its aspect ratio. For example,
                // 500 x 200 with w = 1000 gives scale 0.5 and viewH 400, which is then capped to
                // 380. An image width of zero makes scale 0; the float division then yields
                // infinity, and the cap brings viewH back to 190dp.
                float scale = topicItem.getImgwidth() / (float) w;
                int viewH = (int) (topicItem.getImgheight() / scale);
                if (viewH > 190.0F * density) {
                    viewH = (int) (190.0F * density);
                }
                lp.height = viewH;
                holder.image.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                lp.height = (int) (190.0F * density);
                holder.image.setLayoutParams(lp);
            }
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            lp.height = (int) (190.0F * density);
            holder.image.setLayoutParams(lp);
        }

        mImageDownloader.download(topicItem.getImg(), holder.image,bundle);

        // All corner badges are reset first, so each case below only has to turn on its own badge.
        holder.leftTopTextView.setVisibility(View.GONE);
        holder.leftProperty.setVisibility(View.GONE);
        holder.leftContainer.setVisibility(View.GONE);
        holder.videoProperty.setVisibility(View.GONE);

        // Stypeid 3 shows the picture count, 4 the video icon, and 6 the activity state icon.
        // Status 2, meaning in progress, shows no icon.
        switch (topicItem.getStypeid()) {
            case 1:// 普通广告软文链接
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftProperty.setVisibility(View.GONE);
                holder.leftContainer.setVisibility(View.GONE);
                break;
            case 3: // 多图
                holder.leftContainer.setVisibility(View.VISIBLE);
                holder.pictureCount.setText(String.valueOf(topicItem.getPiccount()));
                break;
            case 4: // 视频
                holder.videoProperty.setVisibility(View.VISIBLE);
                break;
            case 5:
            case 7:
                break;
            case 6: // 活动

                holder.leftProperty.setVisibility(View.VISIBLE);
                if(topicItem.getStatus() == 3){  // 活动已结束
                    holder.leftProperty.setImageResource(R.drawable.activity_expire);
                } else if (topicItem.getStatus() == 2) { // 活动进行中
                    holder.leftProperty.setVisibility(View.GONE);
                } else if (topicItem.getStatus() == 1) { // 活动预告
                    holder.leftProperty.setImageResource(R.drawable.trailer);
                }
                break;
            default:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftProperty.setVisibility(View.GONE);
                holder.leftContainer.setVisibility(View.GONE);
                break;
        }

        // Read state is reset before being applied, so a recycled title never keeps the styling of
        // a previously read item.
        holder.title.setRead(false);
        if (topicItem.isIsread()) {
            holder.title.setRead(true);
        } else {
            holder.title.setRead(false);
        }

        // An empty title also hides the title container so that no blank band is left above the
        // divider.
        if (TextUtils.isEmpty(topicItem.getTitle())) {
            holder.title.setVisibility(View.GONE);
            holder.titlecom.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(topicItem.getTitle());
            holder.titlecom.setVisibility(View.VISIBLE);
        }

        if (topicItem.getHot() > 0) {
            holder.hotString.setVisibility(View.VISIBLE);
            holder.hot.setVisibility(View.VISIBLE);
            holder.hot.setText(String.valueOf(topicItem.getHot()));
        } else {
            holder.hot.setVisibility(View.GONE);
            holder.hotString.setVisibility(View.GONE);
        }

        if( topicItem.getStypeid() == 6 && topicItem.getTime()>0){
            holder.time.setVisibility(View.VISIBLE);
            if(topicItem.getStatus() == 3){   // 活动已结束
                holder.time.setText(" " + mContext.getText(R.string.activity_stop_time) + DateUtil.parserTimeLongToYmd(topicItem.getTime()));
            } else if( topicItem.getStatus() == 2){ // 活动进行中
                holder.time.setText(" " + mContext.getText(R.string.activity_stop_time) + DateUtil.parserTimeLongToYmd(topicItem.getTime()));
            } else if (topicItem.getStatus() == 1) { // 活动预告
                holder.time.setText(" " + mContext.getText(R.string.activity_start_time) + DateUtil.parserTimeLongToYmd(topicItem.getTime()));
            }
        } else if (topicItem.getTime() > 0) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(" " + DateUtil.getDistanceTime(topicItem.getTime()));
        } else {
            holder.time.setVisibility(View.GONE);
        }



        // Here the space goes after the source, unlike the prefix used in initContanter.
        holder.source.setText(TextUtils.isEmpty(topicItem.getSource()) ? topicItem.getSource() : topicItem.getSource() + " ");
        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));

        // The meta row is hidden only when time, source and hot are all absent, which avoids an
        // empty strip under the title.
        if (topicItem.getTime() > 0 || !TextUtils.isEmpty(topicItem.getSource()) || topicItem.getHot() > 0) {
            holder.subcom.setVisibility(View.VISIBLE);
        } else {
            holder.subcom.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Cached child views for the template104 layout; the angleMark field is never looked up here.
     */
    class ViewHolderTempte104 {
        ImageView poster;
        TopicTitleTextView title;
        TextView time;
        TextView source;
        TextView subtitle;
        TextView hot;
        TextView hotStirng;
        /*画报描述*/
        TextView desc;
        /*左上角文字显示*/
        TextView leftTopTextView;
        /*左上角活动状态图标*/
        ImageView leftProperty;
        /*多图广告左上显示图片数*/
        LinearLayout leftContainer;
        TextView pictureCount;
        ImageView angleMark;
    }

    /**
     * Builds or reuses a template104 row. Reuse is keyed on the root id template104, just as
     * template102 is keyed on its own root id.
     */
    private View getTemlpate104View(int position, View convertView, TopicItem topicItem) {
        ViewHolderTempte104 holder;
        if (convertView == null || convertView.getId() != R.id.template104) {
            convertView = mLayoutInflater.inflate(R.layout.template104, null, false);
            holder = new ViewHolderTempte104();

            holder.poster = (ImageView) convertView.findViewById(R.id.template104_magazine_poster);
            holder.title = (TopicTitleTextView) convertView.findViewById(R.id.template104_title);
            holder.time = (TextView) convertView.findViewById(R.id.template_update_time_textView);
            holder.source = (TextView) convertView.findViewById(R.id.template_source_textView);
            holder.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
            holder.hotStirng = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);
            holder.subtitle = (TextView) convertView.findViewById(R.id.template104_subtitle);
            holder.desc = (TextView) convertView.findViewById(R.id.template104_desc);
            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate104_left_picture_containter);
            holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template104_lefttop_textview);
            holder.leftProperty = (ImageView) convertView.findViewById(R.id.template104_left_item_property);
            holder.pictureCount = (TextView) convertView.findViewById(R.id.template104_left_picnumber);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderTempte104) convertView.getTag();
        }

        // Badges are reset before the switch. Unlike template102, stypeid 4 falls to the default
        // case and shows no video icon.
        holder.leftTopTextView.setVisibility(View.GONE);
        holder.leftProperty.setVisibility(View.GONE);
        holder.leftContainer.setVisibility(View.GONE);

        switch (topicItem.getStypeid()) {
            case 1:// 普通广告软文链接
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftProperty.setVisibility(View.GONE);
                holder.leftContainer.setVisibility(View.GONE);
                break;
            case 3: // 多图
                holder.leftContainer.setVisibility(View.VISIBLE);
                // The appended empty string has no effect on the text.
                holder.pictureCount.setText(String.valueOf(topicItem.getPiccount()) + "");
                break;
            case 5:
            case 7:
                break;
            case 6: // 活动
                holder.leftProperty.setVisibility(View.VISIBLE);
                if(topicItem.getStatus() == 3){  // 活动已结束
                    holder.leftProperty.setImageResource(R.drawable.activity_expire);
                } else if (topicItem.getStatus() == 2) { // 活动进行中
                    holder.leftProperty.setVisibility(View.GONE);
                } else if (topicItem.getStatus() == 1) { // 活动预告
                    holder.leftProperty.setImageResource(R.drawable.trailer);
                }
                break;
            default:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftProperty.setVisibility(View.GONE);
                holder.leftContainer.setVisibility(View.GONE);
                break;
        }

        holder.title.setText(topicItem.getTitle());
        if (topicItem.isIsread()) {
            holder.title.setRead(true);
        } else {
            holder.title.setRead(false);
        }

        if (TextUtils.isEmpty(topicItem.getSubtitle())) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(topicItem.getSubtitle());
        }
        holder.desc.setText(topicItem.getDesc());
        // Unlike the other templates, time is shown as relative time only, with no activity date
        // and no leading space.
        if (topicItem.getTime() > 0) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtil.getDistanceTime(topicItem.getTime()));
        } else {
            holder.time.setVisibility(View.GONE);
        }

        if (topicItem.getHot() > 0) {
            holder.hot.setVisibility(View.VISIBLE);
            holder.hotStirng.setVisibility(View.VISIBLE);
            holder.hot.setText(String.valueOf(topicItem.getHot()));
        } else {
            holder.hot.setVisibility(View.GONE);
            holder.hotStirng.setVisibility(View.GONE);
        }

        // The source view is hidden outright when empty, rather than being set to empty text.
        if (!TextUtils.isEmpty(topicItem.getSource())) {
            holder.source.setVisibility(View.VISIBLE);
            holder.source.setText(topicItem.getSource());
        } else {
            holder.source.setVisibility(View.GONE);
        }

        // No size bundle is passed for the poster, unlike the other image downloads in this
        // adapter.
        mImageDownloader.download(topicItem.getImg(), holder.poster);

        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
        return convertView;
    }
}
