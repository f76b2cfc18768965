package viva.reader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.TopicTitleTextView;

/**
 * Adapter that binds TopicItem rows to one of several row layouts; each getTemlpateNNNView method
 * inflates or reuses its own layout and fills it from one item.
 */
public class TopicInfoListAdapter extends BaseAdapter {
    private ImageDownloader mImageDownloader;
    private LayoutInflater mLayoutInflater;
    Context mContext;
    private int screenWidth;
    private float density;
    String mTopicInfoId;

    class ViewHolderTempte118 {
        ImageView image;
        TopicTitleTextView title;
        TextView hot;
        TextView source;
        TextView time;
        ImageView isNewMessage;
        ImageView leftProperty;
        TextView leftTopTextView;
        ImageView videoProperty;
        LinearLayout leftContainer;
        TextView pictureCount;
    }


    class ViewHolderTempte119 {
        ImageView image;
        TopicTitleTextView title;
        TextView hot;
        TextView source;
        TextView time;
        ImageView isNewMessage;
        ImageView leftProperty;
        TextView leftTopTextView;
        ImageView videoProperty;
        LinearLayout leftContainer;
        TextView pictureCount;
        CollectionTextView collectionView119;
    }

    class ViewHolderTempte120{
        ImageView image;
        TopicTitleTextView title;
        TextView hot;
        TextView source;
        TextView time;
        LinearLayout leftContainer;
        TextView pictureCount;
        TextView hotString;
    }

    /**
     * Binds a template118 row. A recycled convertView is reused only when its id is
     * R.id.template118, so a view inflated for another template is never cast to the wrong holder
     * type.
     */
    private View getTemlpate118View(final int position, View convertView, final TopicItem topicItem){
        ViewHolderTempte118 viewHolderT118;
        if (convertView != null && convertView.getId() == R.id.template118){
            viewHolderT118 = (ViewHolderTempte118) convertView.getTag();
        } else {
            // Inflated with a null parent, so the layout's own root layout params are not applied;
            // the image size is set in code below instead.
            convertView = mLayoutInflater.inflate(R.layout.template118, null, false);
            viewHolderT118 = new ViewHolderTempte118();
            viewHolderT118.image = (ImageView) convertView.findViewById(R.id.template118_imageview);
            viewHolderT118.title = (TopicTitleTextView) convertView.findViewById(R.id.template118_title);
            viewHolderT118.hot = (TextView) convertView.findViewById(R.id.template118_hot_count_textView);
            viewHolderT118.source = (TextView) convertView.findViewById(R.id.template118_source_textView);
            viewHolderT118.time = (TextView) convertView.findViewById(R.id.template118_update_time_textView);
            viewHolderT118.isNewMessage = (ImageView) convertView.findViewById(R.id.is_new_message);
            // Image in the upper left corner
            viewHolderT118.leftProperty = (ImageView) convertView.findViewById(R.id.template118_lefttop_imageview);


            viewHolderT118.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate118_picture_containter);
            viewHolderT118.pictureCount = (TextView) convertView.findViewById(R.id.template118_picnumber);


            viewHolderT118.leftTopTextView = (TextView) convertView.findViewById(R.id.template118_lefttop_textview);
            viewHolderT118.videoProperty = (ImageView) convertView.findViewById(R.id.template118_video_imageview);
            convertView.setTag(viewHolderT118);

        }


        // Every field is set on each bind, including hiding, because a reused row still shows
        // whatever the previous item left on it.
        viewHolderT118.isNewMessage.setVisibility(topicItem.isShowNewMessage() ? View.VISIBLE : View.GONE);
        // Image width is the screen width less 20dp of padding, e.g. 720px at density 2.0 gives
        // 720 - 40 = 680px.
        float imgWidthPadding = 20.0f * density;
        int imgWidth = (int) (screenWidth - imgWidthPadding);
        // Scale factor against a 720px-wide reference screen, e.g. 1080px gives 1.5 and 480px
        // gives about 0.667.
        float ratio = (float) screenWidth / 720;
        // Compute the image height and keep its aspect ratio.
        int newHeight;
        // At 720px or wider the stored height is multiplied by the ratio (300 at 1080px becomes
        // 450). Below 720px it is divided by the ratio, so 300 at 480px becomes 450 as well and
        // the image grows rather than shrinks.
        if (screenWidth >= 720) {
            newHeight = (int) (topicItem.getImgheight() * ratio);
        } else {
            newHeight = (int) (topicItem.getImgheight() / ratio);
        }

        // Height is capped at the image width, so the image is never taller than it is wide. Zero
        // or negative stored heights pass through unchanged.
        newHeight = (newHeight > imgWidth) ? imgWidth : newHeight;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, newHeight);
        viewHolderT118.image.setLayoutParams(lp);
        // The target size is also handed to the downloader so it can size the loaded bitmap to the
        // same box as the layout params.
        Bundle bundle = new Bundle();
        bundle.putInt("width", imgWidth);
        bundle.putInt("height", newHeight);



        mImageDownloader.download(topicItem.getImg(), viewHolderT118.image, bundle);
        // All type badges are hidden first, so the switch below only needs to show the one that
        // applies; a reused row never keeps the badge of its previous item.
        viewHolderT118.leftTopTextView.setVisibility(View.GONE);
        viewHolderT118.leftProperty.setVisibility(View.GONE);
        viewHolderT118.leftContainer.setVisibility(View.GONE);
        viewHolderT118.videoProperty.setVisibility(View.GONE);
        switch (topicItem.getStypeid()) {
            case 1: // text
                viewHolderT118.leftTopTextView.setVisibility(View.GONE);
                viewHolderT118.leftProperty.setVisibility(View.GONE);
                viewHolderT118.leftContainer.setVisibility(View.GONE);
                break;
            case 3: // picture
                // Picture items show the picture count box.
                viewHolderT118.leftContainer.setVisibility(View.VISIBLE);

                viewHolderT118.pictureCount.setText(new StringBuilder(String.valueOf(topicItem.getPiccount())).toString());
                break;
            case 4: // video
                viewHolderT118.videoProperty.setVisibility(View.VISIBLE);
                break;
            case 5:
                break;
            // Activity items show a corner badge chosen by status: 3 shows the expired image, 2
            // hides the badge, 1 shows the trailer image. Any other status keeps whatever image
            // the reused view last held.
            case 6:// Activity
                viewHolderT118.leftProperty.setVisibility(View.VISIBLE);
                if (topicItem.getStatus() == 3) {
                    viewHolderT118.leftProperty.setImageResource(R.drawable.activity_expire);
                } else if (topicItem.getStatus() == 2) {
                    viewHolderT118.leftProperty.setVisibility(View.GONE);
                } else if (topicItem.getStatus() == 1) {
                    viewHolderT118.leftProperty.setImageResource(R.drawable.trailer);
                }
                break;
            case 7:
                break;
            default:// text
                viewHolderT118.leftTopTextView.setVisibility(View.GONE);
                viewHolderT118.leftProperty.setVisibility(View.GONE);
                viewHolderT118.leftContainer.setVisibility(View.GONE);
                break;
        }
        // Read state is set in both branches because the title view is reused between rows.
        if (topicItem.isIsread()) {
            viewHolderT118.title.setRead(true);
        }
        else {
            viewHolderT118.title.setRead(false);
        }

        // An empty or null title hides the title view instead of showing blank space.
        if (TextUtils.isEmpty(topicItem.getTitle())){
            viewHolderT118.title.setVisibility(View.GONE);
        }
        else {
            viewHolderT118.title.setVisibility(View.VISIBLE);
            viewHolderT118.title.setText(topicItem.getTitle());
        }
        viewHolderT118.hot.setText(String.valueOf(topicItem.getHot()));
        //Time Display
        if (topicItem.getStypeid() == 6 && topicItem.getTime() > 0) {
            viewHolderT118.time.setVisibility(View.VISIBLE);
            if (topicItem.getStatus() == 3) {
                viewHolderT118.leftProperty.setImageResource(R.drawable.activity_expire);
            } else if (topicItem.getStatus() == 2) {
                viewHolderT118.leftProperty.setVisibility(View.GONE);
            } else if (topicItem.getStatus() == 1) {
                viewHolderT118.leftProperty.setImageResource(R.drawable.trailer);
            }
        } else if (topicItem.getTime() > 0) {
            viewHolderT118.time.setVisibility(View.VISIBLE);
            viewHolderT118.time.setText(" " + DateUtil.getDistanceTime(topicItem.getTime()));
        } else {
            viewHolderT118.time.setVisibility(View.GONE);
        }
        // A leading space is added only to a non-empty source, so an empty or null source is
        // passed through as it is.
        viewHolderT118.source.setText(TextUtils.isEmpty(topicItem.getSource()) ? topicItem.getSource() : " " + topicItem.getSource());

        // Listeners are set again on every bind, so a reused row acts on the current item and
        // position.
        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
        return convertView;
    }


    /**
     * Binds a template119 row. Same steps as template118, plus a collect toggle.
     */
    private View getTemlpate119View(final int position, View convertView, final TopicItem topicItem){
        ViewHolderTempte119 viewHolderT119;
        if (convertView != null && convertView.getId() == R.id.template119){
            viewHolderT119 = (ViewHolderTempte119) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.template119, null, false);
            viewHolderT119 = new ViewHolderTempte119();
            viewHolderT119.image = (ImageView) convertView.findViewById(R.id.template119_imageview);
            viewHolderT119.title = (TopicTitleTextView) convertView.findViewById(R.id.template119_title);
            viewHolderT119.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
            viewHolderT119.source = (TextView) convertView.findViewById(R.id.template_source_textView);
            viewHolderT119.time = (TextView) convertView.findViewById(R.id.template_update_time_textView);
            viewHolderT119.isNewMessage = (ImageView) convertView.findViewById(R.id.is_new_message);
            // Image in the upper left corner
            viewHolderT119.leftProperty = (ImageView) convertView.findViewById(R.id.template119_lefttop_imageview);


            viewHolderT119.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate119_picture_containter);
            viewHolderT119.pictureCount = (TextView) convertView.findViewById(R.id.template119_picnumber);


            viewHolderT119.leftTopTextView = (TextView) convertView.findViewById(R.id.template119_lefttop_textview);
            viewHolderT119.videoProperty = (ImageView) convertView.findViewById(R.id.template119_video_imageview);
            viewHolderT119.collectionView119 = (CollectionTextView) convertView.findViewById(R.id.template119_collect);
            convertView.setTag(viewHolderT119);

        }


        // The collect view's visibility, state and click listener are all reset for each item so a
        // reused row does not keep another item's collect state.
        viewHolderT119.collectionView119.setVisibility(topicItem.isShowCollect() ? View.VISIBLE : View.GONE);
        viewHolderT119.collectionView119.setCollect(topicItem.isCollect());
        viewHolderT119.collectionView119.setOnClickListener(getCollectListener(topicItem,position));

        viewHolderT119.isNewMessage.setVisibility(topicItem.isShowNewMessage() ? View.VISIBLE : View.GONE);

        float imgWidthPadding = 20.0f * density;
        int imgWidth = (int) (screenWidth - imgWidthPadding);
        float ratio = (float) screenWidth / 720;
        // Compute the image height and keep its aspect ratio.
        int newHeight;
        if (screenWidth >= 720) {
            newHeight = (int) (topicItem.getImgheight() * ratio);
        } else {
            newHeight = (int) (topicItem.getImgheight() / ratio);
        }

        newHeight = (newHeight > imgWidth) ? imgWidth : newHeight;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, newHeight);
        viewHolderT119.image.setLayoutParams(lp);
        Bundle bundle = new Bundle();
        bundle.putInt("width", imgWidth);
        bundle.putInt("height", newHeight);


        mImageDownloader.download(topicItem.getImg(), viewHolderT119.image, bundle);
        viewHolderT119.leftTopTextView.setVisibility(View.GONE);
        viewHolderT119.leftProperty.setVisibility(View.GONE);
        viewHolderT119.leftContainer.setVisibility(View.GONE);
        viewHolderT119.videoProperty.setVisibility(View.GONE);
        switch (topicItem.getStypeid()) {
            case 1: // text
                viewHolderT119.leftTopTextView.setVisibility(View.GONE);
                viewHolderT119.leftProperty.setVisibility(View.GONE);
                viewHolderT119.leftContainer.setVisibility(View.GONE);
                break;
            case 3: // picture
                viewHolderT119.leftContainer.setVisibility(View.VISIBLE);

                viewHolderT119.pictureCount.setText(new StringBuilder(String.valueOf(topicItem.getPiccount())).toString());
                break;
            case 4: // video
                viewHolderT119.videoProperty.setVisibility(View.VISIBLE);
                break;
            case 5:
                break;
            case 6:// Activity
                viewHolderT119.leftProperty.setVisibility(View.VISIBLE);
                if (topicItem.getStatus() == 3) {
                    viewHolderT119.leftProperty.setImageResource(R.drawable.activity_expire);
                } else if (topicItem.getStatus() == 2) {
                    viewHolderT119.leftProperty.setVisibility(View.GONE);
                } else if (topicItem.getStatus() == 1) {
                    viewHolderT119.leftProperty.setImageResource(R.drawable.trailer);
                }
                break;
            case 7:
                break;
            default:// text
                viewHolderT119.leftTopTextView.setVisibility(View.GONE);
                viewHolderT119.leftProperty.setVisibility(View.GONE);
                viewHolderT119.leftContainer.setVisibility(View.GONE);
                break;
        }
        if (topicItem.isIsread()) {
            viewHolderT119.title.setRead(true);
        }
        else {
            viewHolderT119.title.setRead(false);
        }

        if (TextUtils.isEmpty(topicItem.getTitle())){
            viewHolderT119.title.setVisibility(View.GONE);
        }
        else {
            viewHolderT119.title.setVisibility(View.VISIBLE);
            viewHolderT119.title.setText(topicItem.getTitle());
        }
        viewHolderT119.hot.setText(String.valueOf(topicItem.getHot()));
        //Time Display
        if (topicItem.getStypeid() == 6 && topicItem.getTime() > 0) {
            viewHolderT119.time.setVisibility(View.VISIBLE);
            if (topicItem.getStatus() == 3) {
                viewHolderT119.leftProperty.setImageResource(R.drawable.activity_expire);
            } else if (topicItem.getStatus() == 2) {
                viewHolderT119.leftProperty.setVisibility(View.GONE);
            } else if (topicItem.getStatus() == 1) {
                viewHolderT119.leftProperty.setImageResource(R.drawable.trailer);
            }
        } else if (topicItem.getTime() > 0) {
            viewHolderT119.time.setVisibility(View.VISIBLE);
            viewHolderT119.time.setText(" " + DateUtil.getDistanceTime(topicItem.getTime()));
        } else {
            viewHolderT119.time.setVisibility(View.GONE);
        }
        viewHolderT119.source.setText(TextUtils.isEmpty(topicItem.getSource()) ? topicItem.getSource() : " " + topicItem.getSource());

        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
        return convertView;
    }

    /**
     * Binds a template120 row: a small fixed-size image, a picture-count box for picture items and
     * a hot count shown only when it is positive.
     */
    private View getTemlpate120View(final int position, View convertView, final TopicItem topicItem){
        ViewHolderTempte120 viewHolderT120;
        if (convertView != null && convertView.getId() == R.id.template120){
            viewHolderT120 = (ViewHolderTempte120) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.template120, null, false);
            viewHolderT120 = new ViewHolderTempte120();
            viewHolderT120.image = (ImageView) convertView.findViewById(R.id.template120_imageview);
            viewHolderT120.title = (TopicTitleTextView) convertView.findViewById(R.id.template120_title);
            viewHolderT120.hot = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
            viewHolderT120.hotString = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);
            viewHolderT120.source = (TextView) convertView.findViewById(R.id.template_source_textView);
            viewHolderT120.time = (TextView) convertView.findViewById(R.id.template_update_time_textView);

            // Container showing the number of pictures
            viewHolderT120.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate120_picture_containter);
            viewHolderT120.pictureCount = (TextView) convertView.findViewById(R.id.template120_picnumber);
            convertView.setTag(viewHolderT120);

        }

        // Hidden before the switch so only picture items (type 3) show the count box.
        viewHolderT120.leftContainer.setVisibility(View.GONE);
        switch (topicItem.getStypeid()) {
            case 2:

                break;
            case 3: // picture

                viewHolderT120.leftContainer.setVisibility(View.VISIBLE);
                viewHolderT120.pictureCount.setText(String.valueOf(topicItem.getPiccount()));
                break;

            default:
                viewHolderT120.leftContainer.setVisibility(View.GONE);
                break;
        }


        // This screen-width value is overwritten on the next line and has no effect.
        int imgWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        // The cast binds to density alone, so the fraction is dropped before multiplying, e.g.
        // density 1.5 gives 1 * 100 = 100 and 1 * 90 = 90 instead of 150 and 135.
        imgWidth = (int) density * 100;
        int imgHeight = (int) density * 90;

        Bundle bundle = new Bundle();
        bundle.putInt("width", imgWidth);
        bundle.putInt("height", imgHeight);
        mImageDownloader.download(topicItem.getImg(), viewHolderT120.image, bundle);

        if (topicItem.isIsread()) {
            viewHolderT120.title.setRead(true);
        }
        else {
            viewHolderT120.title.setRead(false);
        }

        if (TextUtils.isEmpty(topicItem.getTitle())){
            viewHolderT120.title.setVisibility(View.GONE);
        }
        else {
            viewHolderT120.title.setVisibility(View.VISIBLE);
            viewHolderT120.title.setText(topicItem.getTitle());
        }
        // The hot label and number are shown or hidden together, and only when the count is above
        // zero.
        if (topicItem.getHot() > 0){
            viewHolderT120.hotString.setVisibility(View.VISIBLE);
            viewHolderT120.hot.setVisibility(View.VISIBLE);
            viewHolderT120.hot.setText(String.valueOf(topicItem.getHot()));
        }
        else {
            viewHolderT120.hot.setVisibility(View.GONE);
            viewHolderT120.hotString.setVisibility(View.GONE);
        }

        //Time display
        if (topicItem.getTime() > 0) {
            viewHolderT120.time.setVisibility(View.VISIBLE);
            viewHolderT120.time.setText(" " + DateUtil.getDistanceTime(topicItem.getTime()));
        }
        else{
            viewHolderT120.time.setVisibility(View.GONE);
        }
        viewHolderT120.source.setText(TextUtils.isEmpty(topicItem.getSource()) ? topicItem.getSource() : " " + topicItem.getSource());

        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
        return convertView;
    }

    class ViewHolder121 {
        TextView time;
    }

    class ViewHolder122 {
        ImageView bigimage;
        ImageView smallImage;
        TextView desc;
        TextView count;
        TextView name;
    }

    /**
     * Timeline divider row that shows only the item's time, formatted by getTimeLineTime.
     */
    private View getTemlpate121View(final int position, View convertView, final TopicItem topicItem){
        ViewHolder121 viewholder121;
        if (convertView != null && convertView.getId() == R.id.template121){
            viewholder121 = (ViewHolder121) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.template121, null, false);
            viewholder121  = new ViewHolder121();
            viewholder121.time = (TextView) convertView.findViewById(R.id.template121_timer);
            convertView.setTag(viewholder121);
        }

        viewholder121.time.setText(DateUtil.getTimeLineTime(topicItem.getTime()));
        return convertView;
    }
    /**
     * Reuses the template121 layout and holder but formats the time with parserTimeLongToMD.
     * Because both share the template121 id, a view from either type can be reused by the other.
     */
    private View getTemlpate20001View(final int position, View convertView, final TopicItem topicItem){
        ViewHolder121 viewholder121;
        if (convertView != null && convertView.getId() == R.id.template121){
            viewholder121 = (ViewHolder121) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.template121, null, false);
            viewholder121  = new ViewHolder121();
            viewholder121.time = (TextView) convertView.findViewById(R.id.template121_timer);
            convertView.setTag(viewholder121);
        }

        viewholder121.time.setText(DateUtil.parserTimeLongToMD(topicItem.getTime()));
        return convertView;
    }

    /**
     * Binds a template122 header row: a full-width banner with a small image overlapping its lower
     * edge.
     */
    private View getTemplate122View(final int position, View convertView, final TopicItem topicItem){
        ViewHolder122 viewholder122;
        if (convertView != null && convertView.getId() == R.id.template122) {
            viewholder122 = (ViewHolder122) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.template122, null, false);
            viewholder122 = new ViewHolder122();
            viewholder122.bigimage = (ImageView) convertView.findViewById(R.id.template122_bigimage);
            viewholder122.smallImage = (ImageView) convertView.findViewById(R.id.template122_smallimage);
            viewholder122.count = (TextView) convertView.findViewById(R.id.template122_ordercount);
            viewholder122.desc = (TextView) convertView.findViewById(R.id.template122_desc);
            viewholder122.name = (TextView) convertView.findViewById(R.id.template122_caption);
            // Banner height is four ninths of the screen width, e.g. 720px wide gives 320px tall.
            RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 4 / 9);
            viewholder122.bigimage.setLayoutParams(bigParams);

            // Layout params are set only when the view is first inflated; they depend only on
            // screen metrics, so reused views keep them.
            RelativeLayout.LayoutParams smallparams = new RelativeLayout.LayoutParams((int) (75 * mContext.getResources().getDisplayMetrics().density), (int) (70 * mContext.getResources().getDisplayMetrics().density));
            smallparams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.template122_bigimage);
            // Negative bottom margin pulls the small image 28dp below the banner's bottom edge so
            // it overlaps the banner.
            smallparams.bottomMargin = (int) -(28 * mContext.getResources().getDisplayMetrics().density);
            smallparams.leftMargin = (int) (17 * mContext.getResources().getDisplayMetrics().density);

            viewholder122.smallImage.setLayoutParams(smallparams);
            convertView.setTag(viewholder122);
        }

        viewholder122.name.setText(topicItem.getStypename());
        // The literal text "null" in any case is treated as no description. When skipped, a reused
        // view keeps the previous description.
        if (!TextUtils.isEmpty(topicItem.getDesc()) && !"null".equalsIgnoreCase(topicItem.getDesc()))
            viewholder122.desc.setText(topicItem.getDesc());
        viewholder122.count.setText(mContext.getResources().getString(R.string.care_mag) + " " + getFormater(topicItem.getCount()));
        // Images are requested only for non-empty URLs; otherwise a reused view keeps its old
        // image.
        if (!TextUtils.isEmpty(topicItem.getImg()))
            mImageDownloader.download(topicItem.getImg(), viewholder122.smallImage);
        if (!TextUtils.isEmpty(topicItem.getBigimg()))
            mImageDownloader.download(topicItem.getBigimg(), viewholder122.bigimage);

        viewholder122.bigimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The banner opens the item's URL in WebActivity only when a URL is present.
                if (!TextUtils.isEmpty(topicItem.getUrl())) {
                    WebActivity.invoke(mContext, topicItem.getUrl(), topicItem.getStypename());
                }
            }
        });
        // An empty listener makes the small image consume its own clicks.
        viewholder122.smallImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * click to read
     */
    private View.OnClickListener getReadClickListener(final TopicItem topic, final boolean readTab) {
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bookmark is looked up by user id and topic id.
                final int page = SharedPreferencesUtil.getBookmark(mContext, VivaApplication.getUser(mContext).getUid(), String.valueOf(topic.getId()));
                // A ping-back event is sent only when the click did not come from the read tab.
                if (!readTab) {
                    PingBackBean pbb = new PingBackBean("011380005", "", "01137", "");
                    PingBackUtil.JsonToString(pbb, mContext);
                }

                if (page > 1) {
                    // The dialog needs a FragmentActivity for its fragment manager; with any other
                    // context and a saved page, the click does nothing.
                    if(mContext instanceof FragmentActivity){
                        AlertDialogFragment.newInstance().showView(((FragmentActivity) mContext).getSupportFragmentManager(),
                                mContext.getString(R.string.download_is_continue_read), mContext.getString(R.string.cancel),
                                mContext.getString(R.string.comfirm),
                                new AlertDialogFragment.OnButtonListener() {
                                    @Override
                                    public void onClickRight() {
                                        // Continuing passes the topic as "id:page", e.g. topic 42
                                        // at page 3 gives "42:3"; declining opens it from the
                                        // start with the plain id.
                                        VPlayerActivity.invokeOnline((FragmentActivity) mContext, new StringBuilder(String.valueOf(topic.getId())).append(":").append(String.valueOf(page)).toString(), DataTools.getSubId(mTopicInfoId));
                                    }

                                    @Override
                                    public void onClickLeft(String data) {
                                        VPlayerActivity.invokeOnline((FragmentActivity) mContext, String.valueOf(topic.getId()), DataTools.getSubId(mTopicInfoId));
                                    }
                                });
                    }
                } else {
                    // With no saved page above 1, the topic opens directly; this cast assumes
                    // mContext is a FragmentActivity.
                    VPlayerActivity.invokeOnline((FragmentActivity) mContext, String.valueOf(topic.getId()), DataTools.getSubId(mTopicInfoId));
                }
            }
        };
        return l;
    }
}
