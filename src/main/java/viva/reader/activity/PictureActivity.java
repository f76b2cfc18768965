/*
 * Shows a gallery article as a swipeable run of picture pages followed by one trailing "more"
 * page, with title, per-picture description, page index and a share/comment/collect/download menu.
 * onCreate reads the launch extras, wires the views, and starts HttpTask (collection state plus
 * gallery data) and HttpCountTask (comment count). When HttpTask finishes it calls onSucceed,
 * which stores the model and builds PictureAdapter, or onError. onPageSelected then keeps the
 * labels, description and menu state in step with the pager. The static mOrgItem is set when an
 * intent is built and receives the trailing page's heat number when the activity finishes.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import viva.jcwb.R;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleMoreFragment;
import viva.reader.fragment.article.PicturePageFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.GalleryList;
import viva.reader.meta.article.GalleryListItem;
import viva.reader.meta.article.GalleryMeta;
import viva.reader.meta.article.GalleryModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.CustomViewPager;
import viva.reader.zoom.ImageViewTouch;

/**
 * 
 * 图片
 * 
 */
public class PictureActivity extends BaseFragmentActivity implements View.OnClickListener, Animation.AnimationListener,
        ViewPager.OnPageChangeListener, ImageViewTouch.OnImageViewTouchSingleTapListener {
    /**
     * Used as the log tag and also passed to ShareMenuFragment and ArticleMoreFragment as the
     * source label.
     */
    public static final String TAG = PictureActivity.class.getSimpleName();
    // key of receiving type of article
    public static final String KEY_ID = "id";
    /**
     * Extra keys written by genIntent and read back in onCreate; the type string is later parsed
     * with Integer.parseInt in intentToComment, so it must hold digits.
     */
    public static final String KEY_TYPE = "type";
    // ui content
    private ViewGroup mPictureMenuContainer, mProgressBarContainer;
    private CollectMenu mMenuCollect;
    private View mBottonFloatLayer;
    private View mTopFloatLayer;
    private CustomViewPager mViewPager;
    private TextView mTitleView, mDesc, mPageIndexView;
    /**
     * False means the description is clipped to two lines with an ellipsis, true allows up to 16
     * lines; taps on the bottom layer or on the description flip it.
     */
    private boolean hasExpand;// describe is narrow or expand
    // data from
    private String mArticleId;
    private String mArticleType;
    // the index between 0 and PictureAdapter.getCount-1,if == PictureAdapter.getCount-1,it is the no data page
    private int mPageNum;
    /**
     * These three are null until HttpTask delivers data, so everything that reads them
     * (setPageNum, saveImage, the adapter) must run after onSucceed.
     */
    private GalleryList mGalleryList;
    private GalleryMeta mGalleryMeta;
    private GalleryModel mGalleryModel;
    private PictureAdapter mAdapter;

    private String mTagId = null; // 推荐阅读tagid，来自于文章页推文，用作pingback统计

    private String mTagType;

    // 保存topicitem，以更新热点数
    private static TopicItem mOrgItem;
    /**
     * A deserialized copy of the topic item from the intent; quitArticleActivity compares its id
     * with the static mOrgItem, the caller's own instance that gets the updated heat count.
     */
    private TopicItem mChangeItem;

    private boolean fromPictureActiity;
    private boolean isFromPush;
    /**
     * Non-null only when the activity was created while the application was not running; together
     * with isFromPush it makes finish open the interest page.
     */
    private String fromAction;

    // piclist new ui
    private ImageView pageImage;
    private LinearLayout bottom_bar_container;
    private TextView mMenuComment_count;// 评论数
    private RelativeLayout mTitleCon;
    /**
     * Last nonzero comment count shown, handed to CommentActivity.
     */
    private int countn;
    public ArticleMoreFragment mArticleMoreFragment;
    /**
     * Written on the background thread in HttpTask.doInBackground and read on the main thread in
     * onSucceed, which runs after it.
     */
    private boolean isCollected;
    /**
     * True while the float layers are hidden after a single tap on a picture.
     */
    private boolean isFullScreen;// 控制是否全屏显示的标记
    /**
     * Filled by HttpCountTask with the first page of comment items and passed to CommentActivity.
     */
    public CommentListNewModel newModel = new CommentListNewModel();
    /**
     * Keeps the page-change pingback from firing for the initial onPageSelected call made by
     * onSucceed.
     */
    private boolean first = true;
    LinearLayout mAniGold;// 金币动画
    LinearLayout mAniExp;// 经验值动画
    private PicAnimationReceiver mAniReceiver;// 更新经验值动画接收广播
    private TextView mGoldNum;
    private TextView mExpNum;// 经验值动画金额
    /**
     * Starts at -1, so the "returning from the last page" branch in onPageSelected cannot fire on
     * the first selection.
     */
    private int preSelectedPage = -1;

    /**
     * Convenience overload with no topic item and no tag type.
     */
    public static void invoke(Context context, String id, String type,
                              boolean fromPicture, String tagId) {
        invoke(context, id, type, fromPicture, tagId, null, null);
    }

    public static void invoke(Context context, String id, String type,
            boolean fromPicture, String tagId, TopicItem topicItem, String tagType) {
        context.startActivity(genIntent(context, id, type, fromPicture, tagId, topicItem, tagType));

    }

    /**
     * The tag type is left out when null or "0", so onCreate then reads null. A topic item is both
     * serialized into the intent (becoming mChangeItem) and kept in the static mOrgItem, which is
     * the instance whose heat count is updated on finish.
     */
    public static Intent genIntent(Context context, String id, String type,
            boolean fromPicture, String tagId, TopicItem topicItem, String tagType) {

        Intent i = new Intent(context, PictureActivity.class);
        i.putExtra(KEY_ID, id);
        i.putExtra(KEY_TYPE, type);
        i.putExtra("from", fromPicture);// 是否来自图片画廊的判断
        i.putExtra("tagid", tagId);// 推荐阅读tagid，来自于文章页推文，用作pingback统计
        if (tagType != null && !tagType.equals("0")) 
            i.putExtra("tagtype", tagType);
        if (topicItem != null) {
            i.putExtra("topic_item", topicItem);
            mOrgItem = topicItem;
        }
        return i;
    }
    
    /**
     * Variant without topic item or tag type; it leaves mOrgItem untouched.
     */
    public static Intent genIntent(Context context, String id, String type,
            boolean fromPicture, String tagId) {
        
        Intent i = new Intent(context, PictureActivity.class);
        i.putExtra(KEY_ID, id);
        i.putExtra(KEY_TYPE, type);
        i.putExtra("from", fromPicture);// 是否来自图片画廊的判断
        i.putExtra("tagid", tagId);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate, while the application's running flag still shows whether
        // this launch started the app.
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_new);
        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);
        
        // 监听ha页面share时，讲动画数据传过来
        IntentFilter filter = new IntentFilter("share_ani_action");
        // Registered here and unregistered in onDestroy; every "share_ani_action" broadcast plays
        // the +3 share animation.
        mAniReceiver = new PicAnimationReceiver();
        registerReceiver(mAniReceiver, filter);

        Intent i = getIntent();
        mArticleId = i.getStringExtra(KEY_ID);
        mArticleType = i.getStringExtra(KEY_TYPE);
        fromPictureActiity = i.getBooleanExtra("from", false);
        // Not set by genIntent, so it is false unless the launching intent adds it.
        isFromPush = i.getBooleanExtra("content_open_from_push", false);
        mTagId = i.getStringExtra("tagid");// 推荐阅读tagid，来自于文章页推文，用作pingback统计
        mTagType = i.getStringExtra("tagtype");
        mChangeItem = (TopicItem) i.getSerializableExtra("topic_item");
        
        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
        mTopFloatLayer = findViewById(R.id.top_float_layer);
        mBottonFloatLayer = findViewById(R.id.bottom_float_layer);
        // The whole bottom layer toggles the description between narrow and expanded, like a tap
        // on the description itself.
        mBottonFloatLayer.setOnClickListener(this);
        mTitleCon = (RelativeLayout) findViewById(R.id.title_container);
        pageImage = (ImageView) findViewById(R.id.page_index_num_image);
        bottom_bar_container = (LinearLayout) findViewById(R.id.bottom_bar_container);
        // Alpha 175 of 255 makes the menu bar background partly see-through.
        bottom_bar_container.getBackground().setAlpha(175);// 设置背景透明度

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        mMenuComment_count = (TextView) findViewById(R.id.magazine_comment_count);
        // Kept hidden until a nonzero comment count arrives.
        mMenuComment_count.setVisibility(View.GONE);
        mMenuCollect = (CollectMenu) findViewById(R.id.collect);
        mMenuCollect.setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);

        mPageIndexView = (TextView) findViewById(R.id.page_index);// 图片序列号显示
        mTitleView = (TextView) findViewById(R.id.title);
        mDesc = (TextView) findViewById(R.id.desc);
        mDesc.setOnClickListener(this);
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(this);

        // The gallery load is always attempted, so with no network it fails into onError; the
        // count request is skipped offline and retried on every onResume.
        AppUtil.startTask(new HttpTask());
        if (NetworkUtil.isNetConnected(this)) {
            AppUtil.startTask(new HttpCountTask());
        }

        HttpHelper httpHelper = new HttpHelper();
        // Reported immediately, regardless of whether the gallery load later succeeds.
        httpHelper.reportRead(mArticleId, mArticleType);
    }

    /**
     * Hides every direct child of the content frame except the top float layer, then appends the
     * error label.
     */
    private void onError() {
        ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = view.getChildAt(i);
            if (child.getId() != R.id.top_float_layer) {
                child.setVisibility(View.GONE);
            }
        }
        LayoutInflater inflater = getLayoutInflater();
        View labelView = inflater.inflate(R.layout.label_error, view, false);
        view.addView(labelView);
    }

    /**
     * The model fields must be assigned before setPageNum, which reads the meta count, and before
     * the adapter is built, which reads the list size. onPageSelected is then called by hand
     * because setting an adapter does not report the initial page to the listener.
     */
    private void onSucceed(Result<GalleryModel> result) {
        // isCollected was decided in the background step of HttpTask.
        if (isCollected) {
            mMenuCollect.setCollected(true, true);
        }
        mGalleryModel = result.getData();
        mGalleryMeta = mGalleryModel.getGalleryData();
        mGalleryList = mGalleryModel.getGalleryList();
        // mPageNum is still 0 at this point, so the label starts at "1 / count".
        setPageNum(mPageNum);

        String titleText = mGalleryMeta.getTitle();
        if (titleText == null) {
            titleText = "";
        }
        mTitleView.setText(titleText);

        if (TextUtils.isEmpty(mGalleryMeta.getTag()) && TextUtils.isEmpty(mGalleryMeta.getSource())
                && TextUtils.isEmpty(mGalleryMeta.getAuthor())) {
            mGalleryMeta.getTime();
        }
        setDescViewNarrow();

        mAdapter = new PictureAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        onPageSelected(mViewPager.getCurrentItem());
        // The read animation is shown only when countTask returns false.
        if (!CommonUtils.getCommonInstance().countTask(this, CommonUtils.TaskType.task_read))
            showPicAnimation(CommonUtils.CommonAction.common_read);
    }

    /**
     * Used as the initial state and whenever hasExpand goes back to false.
     */
    private void setDescViewNarrow() {
        mDesc.setMaxLines(2);
        mDesc.setEllipsize(TruncateAt.END);
    }

    /**
     * Raises the line limit only; the ellipsis setting from the narrow state stays.
     */
    private void setDescViewExpand() {
        mDesc.setMaxLines(16);
    }

    /**
     * quitArticleActivity runs first so the heat number reaches the caller's topic item. For push
     * launches the interest page is opened once, and the flags are cleared so a second finish does
     * not open it again.
     */
    @Override
    public void finish() {
        quitArticleActivity();
        if (isFromPush && !TextUtils.isEmpty(fromAction)) {
            isFromPush = false;
            fromAction = null;
            InterestPageFragmentActivity.invokeFromOdp(this);
        }

        super.finish();
        CommentActivity.clearUserInput(this);
    }

    @Override
    public void onClick(View v) {
        // Several buttons also send a pingback with a fixed code before or after their action.
        switch (v.getId()) {
        case R.id.share_picture:
            intentToShare();
            break;
        case R.id.download:
            // Saving is refused until VivaApplication.isFinish is set, with a toast instead.
            if (VivaApplication.isFinish) {
                // 如果网络没加载完成，是不允许保存的
                saveImage();
                PingBackBean pgb = new PingBackBean("011250008", "01125", "01125", "");
                PingBackUtil.JsonToString(pgb, this);
            } else {
                Toast.makeText(PictureActivity.this, "请等待内容加载完成", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.back:
            PingBackBean ppb = new PingBackBean("011250001", "", "01125", "");
            PingBackUtil.JsonToString(ppb, this);
            finish();
            break;
        case R.id.comment:
            intentToComment();

            PingBackBean ppc = new PingBackBean("011250003", "", "01125", "01128");
            PingBackUtil.JsonToString(ppc, this);
            break;
        case R.id.share:
            PingBackBean pps = new PingBackBean("011250005", "", "01125", "");
            PingBackUtil.JsonToString(pps, this);
            intentToShare();
            break;
        // handleCollect is asked for the opposite of the current state; the menu is then read
        // again, and only if it now shows collected is the +1 animation played.
        case R.id.collect:
            if (mGalleryMeta != null) {
                boolean isCollected = mMenuCollect.isCollected();
                ArticleActivity.handleCollect(PictureActivity.this, mMenuCollect, !isCollected,
                        mGalleryMeta.getId(), mGalleryMeta.getType(), getSupportFragmentManager(), true, 1,
                        mTagId);
                PingBackBean pingBackBean = new PingBackBean("011250004", "", "01125", "");
                PingBackUtil.JsonToString(pingBackBean, this);
            }
            if (mMenuCollect.isCollected()) {
                mGoldNum.setText("+1");
                mExpNum.setText("+1");
                showPicAnimation(CommonUtils.CommonAction.common_collect);
            }
            break;
        // Same toggle as the description tap below: icon swap, line limit change, then hasExpand
        // flips.
        case R.id.bottom_float_layer:
            if (!hasExpand) {
                Log.d(TAG, "expand desc");
                pageImage.setBackgroundResource(R.drawable.picture_pickup);
                setDescViewExpand();
            } else {
                Log.d(TAG, "narrow desc");
                pageImage.setBackgroundResource(R.drawable.picture_unfoid);
                setDescViewNarrow();
            }
            hasExpand = !hasExpand;
            break;
        case R.id.desc:
            if (!hasExpand) {
                Log.d(TAG, "expand desc" + mDesc.isInTouchMode());
                pageImage.setBackgroundResource(R.drawable.picture_pickup);
                setDescViewExpand();
            } else {
                Log.d(TAG, "narrow desc" + mDesc.isInTouchMode());
                pageImage.setBackgroundResource(R.drawable.picture_unfoid);
                setDescViewNarrow();
            }
            hasExpand = !hasExpand;
            break;
        default:
            break;
        }
    }

    // 点击图片显示/影藏保存按钮栏
    private void handlePictureClick() {
        // Each tap alternates between hiding the float layers with an animation and showing them
        // again; isFullScreen records which state is current.
        if (isFullScreen) {
            showFloatLayer(true);
            hideSaveBar();
        } else {
            hideFloatLayer(true);
            showSaveBar();
        }
        isFullScreen = !isFullScreen;
    }

    /**
     * Looks up the image URL for the current pager index, resolves its cached file path and hands
     * both to VPlayerGalleryActivity.saveImg. The download button is disabled on the trailing
     * page.
     */
    private void saveImage() {
        int index = mViewPager.getCurrentItem();
        String url = mGalleryList.get(index).getImg();
        String picPath = ImageDownloader.getImageCacheFile(url).getAbsolutePath();
        VPlayerGalleryActivity.saveImg(PictureActivity.this, picPath, url);
    }

    /**
     * Shows a data error toast before the gallery is loaded. The index check skips the trailing
     * page, where nothing is shown. The JCWB build shares the URL as is; otherwise ".share" is
     * appended, and String.valueOf turns a null URL into "null.share".
     */
    private void intentToShare() {
        if (mGalleryMeta == null) {
            Toast.makeText(PictureActivity.this, R.string.data_error, Toast.LENGTH_LONG).show();
        } else {
            ShareModel shareModel = new ShareModel(1);
            shareModel.setId(mGalleryMeta.getId());
            shareModel.setType(mGalleryMeta.getType());
            shareModel.title = (mGalleryMeta.getTitle());
            int index = mViewPager.getCurrentItem();
            if (index < mGalleryList.size()) {
                shareModel.content = VivaApplication.config.adShareDefaultContent;
                String url = mGalleryList.get(index).getImg();
                File file = ImageDownloader.getImageCacheFile(url);
                shareModel.picPath = file.getAbsolutePath();
                if (AppConfig.isJCWB()) {
                    shareModel.link = mGalleryMeta.getUrl();
                } else {
                    shareModel.link = new StringBuilder(String.valueOf(mGalleryMeta.getUrl())).append(".share").toString();
                }
                shareModel.imageUrl = url;// 显示share to qq 网页
                ShareMenuFragment.newInstance(shareModel, TAG).show(getSupportFragmentManager());
            }
        }
    }

    /**
     * Type 6 is rewritten to "3" and stored back, so later comment count requests and
     * getArticleType also see "3"; a non-numeric type makes parseInt throw.
     */
    public void intentToComment() {
        String titleText = mGalleryMeta != null ? mGalleryMeta.getTitle() : null;
        if (Integer.parseInt(mArticleType) == 6) {
            mArticleType = "3";
        }
        CommentActivity.invoke(this, mArticleId, mArticleType, "01127", countn, titleText, mTagId, newModel,
                this);
    }

    @Override
    public void onAnimationEnd(Animation anim) {
    }

    /**
     * The comment count is refreshed on each resume, and any leftover gold or experience animation
     * is cleared and hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtil.isNetConnected(this)) {
            AppUtil.startTask(new HttpCountTask());
        }
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Clears the animations and closes any task prompt dialog before the activity leaves the
     * screen.
     */
    @Override
    protected void onStop() {
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mAniReceiver);
        super.onDestroy();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The adapter count is list size + 1. With 5 pictures, positions 0–4 are pictures and 5 is the
     * trailing page, which forces the float layers visible and disables the menu. Moving from 5
     * back to 4 re-applies the full-screen state without animation. The current picture view is
     * looked up by its gallery item tag and given the pager; a tagged view of another type throws
     * ClassCastException, which is ignored.
     */
    @Override
    public void onPageSelected(int position) {
        // Updates the label before the last-page check, which then hides the label on the trailing
        // page.
        setPageNum(position);
        if (!first) {
            PingBackBean pps = new PingBackBean("011250007", "", "01125", "01125");
            PingBackUtil.JsonToString(pps, this);
        }
        first = false;
        // 显示图片说明
        if (isLastPage()) {
            mTopFloatLayer.setVisibility(View.VISIBLE);
            mBottonFloatLayer.setVisibility(View.VISIBLE);
            mTitleCon.setVisibility(View.GONE);
            mPageIndexView.setVisibility(View.GONE);
            bottom_bar_container.setVisibility(View.GONE);
            findViewById(R.id.share).setEnabled(false);
            findViewById(R.id.comment).setEnabled(false);
            findViewById(R.id.download).setEnabled(false);
            mMenuCollect.setEnabled(false);
        } else {
            bottom_bar_container.setVisibility(View.VISIBLE);
            mPageIndexView.setVisibility(View.VISIBLE);
            findViewById(R.id.share).setEnabled(true);
            findViewById(R.id.comment).setEnabled(true);
            findViewById(R.id.download).setEnabled(true);
            mMenuCollect.setEnabled(true);
            // Only reached for picture pages, where position is below the list size.
            GalleryListItem item = mGalleryList.get(position);
            if (item != null && !TextUtils.isEmpty(item.getDesc())) {
                mDesc.setText(item.getDesc());
                mDesc.setVisibility(View.VISIBLE);
            } else {
                mDesc.setVisibility(View.GONE);
            }
        }
        // 从最后一页返回时，恢复浮层的显示状态
        final int lastPosition = mAdapter.getCount() - 1;
        if (preSelectedPage == lastPosition && position == lastPosition - 1) {
            if (isFullScreen) {
                hideFloatLayer(false);
                showSaveBar();
            } else {
                showFloatLayer(false);
                hideSaveBar();
            }
        }
        // 非最后一页时，把ViewPager交给当前图片视图
        if (!isLastPage() && mGalleryList != null) {
            GalleryListItem tag = mGalleryList.get(position);
            if (tag != null) {
                try {
                    ImageViewTouch imgView = (ImageViewTouch) mViewPager.findViewWithTag(tag);
                    if (imgView != null)
                        imgView.setViewPager(mViewPager);
                } catch (ClassCastException e) {
                }
            }
        }
        preSelectedPage = position;
    }

    /**
     * Uses the meta's count, not the list size, for the denominator; for page 2 of 12 the label
     * reads "3 / 12".
     */
    private void setPageNum(int pageNum) {
        mPageNum = pageNum;
        int count = mGalleryMeta.getCount();
        mPageIndexView.setText(String.valueOf(pageNum + 1) + " / " + count);
    }

    /**
     * Visibility changes right away; the animation only runs when animate is true. The listener
     * callbacks in this class are empty.
     */
    private void showFloatLayer(boolean animate) {
        mTitleCon.setVisibility(View.VISIBLE);
        mTopFloatLayer.setVisibility(View.VISIBLE);
        mBottonFloatLayer.setVisibility(View.VISIBLE);
        if (animate) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.picture_layer_in);
            mTopFloatLayer.startAnimation(anim);
            mBottonFloatLayer.startAnimation(anim);
            anim.setAnimationListener(this);
        }
    }

    /**
     * Mirror of showFloatLayer using the out animation.
     */
    private void hideFloatLayer(boolean animate) {
        mTitleCon.setVisibility(View.GONE);
        mTopFloatLayer.setVisibility(View.GONE);
        mBottonFloatLayer.setVisibility(View.GONE);
        if (animate) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.picture_layer_out);
            mTopFloatLayer.startAnimation(anim);
            mBottonFloatLayer.startAnimation(anim);
            anim.setAnimationListener(this);
        }
    }

    private void showSaveBar() {
    }

    private void hideSaveBar() {
    }

    /**
     * Compares the pager's current item, not a passed position, with the adapter's last index; the
     * adapter must already exist.
     */
    private boolean isLastPage() {
        return mViewPager.getCurrentItem() == mAdapter.getCount() - 1;
    }

    /**
     * endIndex is fixed to the list size at construction, so one extra position at the end returns
     * the ArticleMoreFragment. The most recently created one is kept in mArticleMoreFragment for
     * the heat number read on finish.
     */
    private class PictureAdapter extends FragmentStatePagerAdapter {
    	
        private int endIndex;

        public PictureAdapter(FragmentManager fm) {
            super(fm);
            endIndex = mGalleryList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == endIndex) {
                fragment = ArticleMoreFragment.newInstance(mGalleryModel,
                        true, TAG, mGalleryModel.getGalleryData().getTitle(), mGalleryModel.getGalleryData()
                                .getSource(), mTagId, mTagType);
                mArticleMoreFragment = (ArticleMoreFragment) fragment;
            } else {
                fragment = PicturePageFragment.newInstance(mGalleryList.get(position), true);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return endIndex + 1;
        }
    }

    /**
     * A collected article is treated as uncollected when it also appears in the uncollect table;
     * an article missing from the collected list leaves isCollected false. The gallery request
     * then runs on the same background thread.
     */
    class HttpTask extends AsyncTask<Void, Void, Result<GalleryModel>> {

        @Override
        protected Result<GalleryModel> doInBackground(Void... params) {
            List<String> collectedIDList = CollectionUtil.checkIsCollection(PictureActivity.this);
            if (collectedIDList != null) {
                if (collectedIDList.contains(mArticleId)) {
                    boolean isHave = DAOFactory.getUnCollectDAO().selectUnCollect(mArticleId);
                    if (isHave) {// 是待删除的未收藏新闻--未收藏
                        isCollected = false;
                    } else {// 未找到待删除的新闻
                        isCollected = true;
                    }
                }
            }
            HttpHelper helper = new HttpHelper();
            return helper.getGallery(mArticleId, mArticleType, mTagId);
        }

        @Override
        protected void onPostExecute(Result<GalleryModel> result) {
            mProgressBarContainer.setVisibility(View.GONE);
            // A null result or a result without data leads to the error view.
            if (null != result && null != result.getData()) {
                onSucceed(result);
            } else {
                onError();
            }
        }

    }

    /**
     * Returns whatever aniCommonAction reports and plays the gold and experience animation views
     * supplied here.
     */
    public boolean showPicAnimation(CommonUtils.CommonAction action) {
        return CommonUtils.getCommonInstance().aniCommonAction(this, action, mAniGold, mAniExp);
    }

    // PicAnimationReceiver,接收分享动画
    public class PicAnimationReceiver extends BroadcastReceiver {

        /**
         * Sets both labels to +3 before starting the share animation, so the views show the share
         * reward.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("share_ani_action".equals(intent.getAction())) {
                mGoldNum.setText("+3");
                mExpNum.setText("+3");
                showPicAnimation(CommonUtils.CommonAction.common_share);
            }
        }
    }

    /**
     * Runs only when the trailing page was created and both topic items exist. The heat number is
     * copied only when the ids match, but mOrgItem is cleared in both cases, so a later activity
     * cannot update a stale item.
     */
    public void quitArticleActivity() {
        if (mArticleMoreFragment != null && mChangeItem != null && mOrgItem != null) {
            if (mChangeItem.getId() == mOrgItem.getId()) {
                mOrgItem.setHot(mArticleMoreFragment.getHeatNumber());
            }
            mOrgItem = null;
        }
    }

    /**
     * Accessors for the loaded article; the type may already have been rewritten to "3" by
     * intentToComment.
     */
    public String getArticleId() {
        return mArticleId;
    }

    public String getArticleType() {
        return mArticleType;
    }

    /**
     * Single taps on a picture send a pingback and then toggle full-screen mode.
     */
    @Override
    public void onSingleTapConfirmed() {
        PingBackBean pps = new PingBackBean("011250006", "", "01125", "01125");
        PingBackUtil.JsonToString(pps, this);
        handlePictureClick();
    }

    /**
     * Requests the comment list for this article and stores both the count and the first items.
     * Counts above 10000 show "10000+", smaller nonzero counts show the number (87 shows "87"),
     * and 0 leaves the label hidden.
     */
    class HttpCountTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            HttpHelper helper = new HttpHelper();
            return helper.getCommentList(mArticleId, mArticleType, "1", "1", 3);
        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {
            int count = 0;
            if (null != result && null != result.getData()) {
                // 评论数
                count = result.getData().getCommentCount();
                newModel.setListNewModelItems(result.getData().getListNewModelItems());
            }

            if (count != 0) {
                if (count > 10000) {
                    mMenuComment_count.setVisibility(View.VISIBLE);
                    mMenuComment_count.setText("10000+");
                    countn = count;
                } else if (count < 10000) {
                    mMenuComment_count.setVisibility(View.VISIBLE);
                    mMenuComment_count.setText(count + "");
                    countn = count;
                }
            }

        }
    }

    /**
     * Uses the same formatting as HttpCountTask, for callers that already know the count: 12345
     * shows "10000+", and 0 changes nothing.
     */
    public void setCommentCount(int count) {
        if (count != 0) {
            if (count > 10000) {
                mMenuComment_count.setVisibility(View.VISIBLE);
                mMenuComment_count.setText("10000+");
                countn = count;
            } else if (count < 10000) {
                mMenuComment_count.setVisibility(View.VISIBLE);
                mMenuComment_count.setText(count + "");
                countn = count;
            }
        }

    }

}
