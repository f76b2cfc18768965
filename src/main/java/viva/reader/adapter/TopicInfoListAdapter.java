/*
 * Turns a list of TopicBlock objects into list rows and builds the view for each row. resetData
 * and both appendData overloads flatten the blocks into mData, which mixes three kinds of entry:
 * String[] section titles, TopicBlock entries drawn as one row, and TopicItem entries drawn one
 * per item. checkData then drops 131 blocks that have no items. getView picks a builder from the
 * entry's class and template number, and clicks go through TopicItemClickUtil, ping-backs and the
 * optional collect listener. mGallery, mFeedView and gettemplate129View_position carry state from
 * one bind to the next, and the banner start, stop and cancel methods act on mGallery.
 */
package viva.reader.adapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdFocusView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.TopicItemClickUtil;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.NumberFormat;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.BrandListActivity;
import viva.reader.activity.ComicListActivity;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.SubscriptionActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.download.DownloadService;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CollectionTextView;
import viva.reader.widget.CountView;
import viva.reader.widget.TipGallery;
import viva.reader.widget.TopicTitleTextView;

/**
 * BaseAdapter keeps its default of a single view type, so a ListView may pass any recycled row to
 * any builder. Each builder therefore compares convertView.getId() with its own layout root id
 * before it casts the stored tag to its holder class, and inflates a fresh row when they differ.
 */
public class TopicInfoListAdapter extends BaseAdapter {
	/**
	 * Used to inflate views, start activities and read resources. Several click handlers cast it
	 * to Activity or FragmentActivity, so those paths need an activity context rather than the
	 * application context.
	 */
	Context mContext;
	/**
	 * Passed to every TopicItemClickUtil call. It is also parsed as an int for the 117 footer and
	 * mapped through DataTools.getSubId to choose image size hints and reader launch arguments.
	 */
	String mTopicInfoId;
	/**
	 * One entry per row: a String[] holding the block name and its more value, a TopicBlock drawn
	 * as a single row, or a TopicItem. getCount, getItem and getView index it directly, so it must
	 * be non-null before the list asks for rows; every constructor ensures this through resetData.
	 */
	ArrayList<Object> mData;
	private static final String TAG = TopicInfoListAdapter.class.getName();
	/**
	 * Downloads into the image directory given by FileUtil. Calls that pass a Bundle add width and
	 * height hints for decoding.
	 */
	private ImageDownloader mImageDownloader;
	private LayoutInflater mLayoutInflater;
	/**
	 * Only the first two constructors set it. It stays false in the others, so the subscription
	 * and collect-listener constructors never produce section title rows.
	 */
	private boolean isShowTitle;
	/**
	 * Scratch values shared by the two three-column builders. The zixun and magazine builders
	 * write different heights into mCloHeight, so each builder recomputes all three before it
	 * reads them.
	 */
	int mLayoutMargin;
	int mCloWidth;
	int mCloHeight;
	/**
	 * Display density factor, used to turn dp sizes into pixels in the size math below.
	 */
	private float density;
	private Resources res;

	private boolean isFromHotArticle = false;
	public static final int GAOYUAN_WIDTH_VERSION_1 = 720;
	/**
	 * Told about every item click with isCollect false. Collect buttons report with true, and
	 * collect toggles only happen when this listener is set.
	 */
	private OnCollectStateChangeLitener mCollectListener;
	Boolean isNight;
	/**
	 * Read only by the 117 builder, where the value 2 shows the brand footer bar.
	 */
	private int type;

	Animation anim;
	ArrayList<Integer> article;
	/**
	 * Overwritten for each slot while initTradeLayout binds, so afterwards it holds only the last
	 * bound subscription. Each slot's listeners get the value that was passed at that moment.
	 */
	Subscription sub;
	private long mTimesamp;
	/**
	 * Read once when the adapter is built. The unread-count keys for 131 blocks use it, so a later
	 * login change is not seen by this instance.
	 */
	String userId = String.valueOf(Login.getLoginId(VivaApplication.getAppContext()));
	/**
	 * Set from whichever 20000 row was inflated last.
	 */
	private TextView sub_count;
	private RelativeLayout me_sub_num_layout;
	private Subscription mSubscription;
	private ArrayList<SubNew> listNew;
	/**
	 * Points at the most recently bound banner gallery. The banner timer methods act on it only
	 * when it is a TipGallery, and cancelBannerTimer clears it.
	 */
	private Gallery mGallery = null;
	/**
	 * The last ad feed view bound by getTemplate10001, exposed through getAdFeedView and cleared
	 * by destoryFeedView.
	 */
	private AdFeedView mFeedView = null;
	private Fragment mFragment;
	ArrayList<SubNew> subNewList = new ArrayList<SubNew>();
	/**
	 * Child index the 129/130 ViewFlipper starts from on its next build. A click on one of its
	 * items stores that item's position minus one.
	 */
	int gettemplate129View_position = 0;
	private final int MSG_UPDATE_UI = 1000;
	/**
	 * Recreated by each resetData. A MSG_UPDATE_UI message sent to it makes it call
	 * notifyDataSetChanged.
	 */
	private Handler mUIHandler;
	/**
	 * Display width in pixels, taken when the adapter is built, so later size changes are not
	 * reflected.
	 */
	private int  screenWidth;

	/**
	 * Callback for item clicks and collect toggles. isCollect is true only when the call comes
	 * from a collect button.
	 */
	public static interface OnCollectStateChangeLitener{
		public void onColectClick(TopicItem item,boolean isCollect);
	}
	/**
	 * Same as the next constructor, but it also keeps the fragment. resetData runs at once, so
	 * isShowTitle has to be assigned before that call, as it is here, or no title rows would be
	 * added.
	 */
	public TopicInfoListAdapter(Context context, Fragment fragment, List<TopicBlock> data, String topicId, boolean isShowTitle) {
		mFragment = fragment;
		article = new ArrayList<Integer>();
		this.mContext = context;
		this.isShowTitle = isShowTitle;
		screenWidth = VivaApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		this.mTopicInfoId = topicId;
		mImageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
		mLayoutInflater = LayoutInflater.from(context);
		density = mContext.getResources().getDisplayMetrics().density;
		res = mContext.getResources();
		resetData(data);
	}

	/**
	 * Builds the adapter and flattens data right away. data must not be null, because resetData
	 * iterates over it.
	 */
	public TopicInfoListAdapter(Context context, List<TopicBlock> data, String topicId, boolean isShowTitle) {
		article = new ArrayList<Integer>();
		this.mContext = context;
		this.isShowTitle = isShowTitle;
		this.screenWidth = VivaApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		this.mTopicInfoId = topicId;
		mImageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
		mLayoutInflater = LayoutInflater.from(context);
		density = mContext.getResources().getDisplayMetrics().density;
		res = mContext.getResources();
		resetData(data);
	}

	/**
	 * Keeps a subscription and takes its width from mContext. isShowTitle is left false, so
	 * resetData adds no section title rows.
	 */
	public TopicInfoListAdapter(Context context, List<TopicBlock> data, String topicId,Subscription sub,
			boolean forichannel) {
		mSubscription = sub;
		article = new ArrayList<Integer>();
		this.mContext = context;
		this.screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		this.mTopicInfoId = topicId;
		mImageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
		mLayoutInflater = LayoutInflater.from(context);
		density = mContext.getResources().getDisplayMetrics().density;
		res = mContext.getResources();
		resetData(data);
	}
	/**
	 * Registers the collect listener before flattening, so clicks on the first rows already reach
	 * it. isShowTitle stays false, so no title rows are produced.
	 */
	public TopicInfoListAdapter(Context context, List<TopicBlock> data, String topicId,OnCollectStateChangeLitener listener) {
		mCollectListener = listener;
		article = new ArrayList<Integer>();
		this.mContext = context;
		this.screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		this.mTopicInfoId = topicId;
		mImageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
		mLayoutInflater = LayoutInflater.from(context);
		density = mContext.getResources().getDisplayMetrics().density;
		res = mContext.getResources();
		resetData(data);
	}

	/**
	 * The item is opened first, and then its read flag is set on the model. No refresh is
	 * requested here, so the row shows the read look only on its next bind.
	 */
	private View.OnClickListener getOnClickListener(final TopicItem topicItem, final int position) {
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopicItemClickUtil.onFocusClick(topicItem, mContext, position, false, mTopicInfoId);
				topicItem.setIsread(true);
				
				if (mCollectListener != null) {
					mCollectListener.onColectClick(topicItem, false);
				}
			}
		};
		return mOnClickListener;
	}

	/**
	 * Returns false, so the long press is not consumed and the view's default long-press handling
	 * goes on as usual.
	 */
	private View.OnLongClickListener getOnItemLongClickListener(final TopicItem topicItem, final int position) {
		View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		};
		return itemLongClickListener;
	}

	/**
	 * Toggles the model's collect flag only when a collect listener exists. Removing a collect
	 * records the url in the uncollect table (the url is passed for all three arguments). Adding
	 * one deletes any such record, so the two states never sit side by side. notifyDataSetChanged
	 * runs on every click, listener or not, so the button redraws from the model.
	 */
	private View.OnClickListener getCollectListener(final TopicItem topicItem, final int position) {
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCollectListener != null) {
					if (topicItem.isCollect()) {
						topicItem.setCollect(false);
						DAOFactory.getUnCollectDAO().addUnCollect(topicItem.getUrl(), topicItem.getUrl(),topicItem.getUrl());
					} else {
						topicItem.setCollect(true);
						boolean isHave=DAOFactory.getUnCollectDAO().selectUnCollect(topicItem.getUrl());
						if(isHave){
							DAOFactory.getUnCollectDAO().deleteUnCollect(topicItem.getUrl());
						}
					}
					mCollectListener.onColectClick(topicItem, true);
				}
				notifyDataSetChanged();
			}
		};
		return mOnClickListener;
	}

	/**
	 * Used by the banner gallery. Ad rows are recognised by the id that adBannerView assigns, and
	 * they handle their own click. For other rows the id comes from Template05Adapter.getItemId,
	 * which is the position modulo the item count: with 3 items, a click at gallery position 7
	 * opens index 1.
	 */
	private AdapterView.OnItemClickListener getOnItemClickListener(final boolean banner) {
		AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TopicItem topicItem = (TopicItem) parent.getItemAtPosition(position);
				if(v.getId() == VivaApplication.adBannerViewId){
					((AdFocusView)v).handlerClick();
				}else{
					TopicItemClickUtil.onFocusClick(topicItem, mContext, (int) id, true, mTopicInfoId);
				}
			}
		};
		return mOnItemClickListener;
	}

	/**
	 * Appends blocks at the end of mData, creating it first if it is null. A title row goes before
	 * a block only when all of these hold: the block has a non-empty name and a non-empty item
	 * list, its template is not 129, 130 or 131, isShowTitle is on, and refl finds the template
	 * among TopicBlock's public int constants.
	 */
	public void appendData(List<TopicBlock> data, boolean boolarticle) {
		if (mData == null) {
			mData = new ArrayList<Object>();
		}

		for (TopicBlock topicBlock : data) {
			if (topicBlock != null) {
				if (topicBlock.getName() != null && !"".equals(topicBlock.getName()) && topicBlock.getTopicItems() != null
						&& topicBlock.getTopicItems().size() > 0 && topicBlock.getTemplate() != 131 && topicBlock.getTemplate() != 129
						&& topicBlock.getTemplate() != 130&&isShowTitle&&refl(topicBlock.getTemplate())) {
					mData.add(new String[] { topicBlock.getName(), topicBlock.getMore() });
				}

				// 101, 131 and 135 are kept as whole rows even when they have no items; checkData
				// removes the empty 131 ones afterwards. The other block templates listed here
				// need at least one item. Any other template, including 138 and 20000, which this
				// overload does not list, is split into one row per item.
				switch (topicBlock.getTemplate()) {
				case 101:
				case 131:
				case 135:
					mData.add(topicBlock);
					break;
				case 130:
				case 129:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(topicBlock);
					}
					break;
				case 137:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(topicBlock);
					}
					break;
				case 109:
				case 110:
				case 111:
				case 112:
				case 113:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(topicBlock);
					}
					break;
				case 142:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(topicBlock);
					}
					break;
				// Expands the items in their original order. getTopicItems must not be null here,
				// because the loop calls size on it.
				default:
					for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
						TopicItem topicItem = topicBlock.getTopicItems().get(i);
						mData.add(topicItem);
					}
					break;
				}
			}
		}
		Log.d("", mData.size() + "");

		// Runs after every change to mData, so an empty 131 block never reaches
		// getTemplate131View.
		checkData();
	}
	/**
	 * Removes 131 blocks whose item list is null or empty. It uses Iterator.remove, because
	 * removing through mData while iterating would throw ConcurrentModificationException. Other
	 * templates and non-block rows are left alone.
	 */
	private void checkData() {
		Iterator<Object> iterator = mData.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj instanceof  TopicBlock){
				TopicBlock block = (TopicBlock)obj;
				if (block.getTemplate() == 131){
					if (block.getTopicItems() == null || block.getTopicItems().size() == 0)
						iterator.remove();
				}
			}
		}
	}

	/**
	 * Inserts blocks at index, advancing index after each insert so the new rows keep their input
	 * order. An index past the end resets to 0: with 5 rows and index 8, the data goes to the top.
	 * An index equal to the size appends at the end.
	 */
	public void appendData(List<TopicBlock> data, int index) {
		if (mData == null) {
			mData = new ArrayList<Object>();
		}
		//判断index位置元素是否存在
		if(mData.size() < index){
			index = 0;
		}

		for (TopicBlock topicBlock : data) {
			if (topicBlock != null) {
				if (topicBlock.getName() != null && !"".equals(topicBlock.getName()) && topicBlock.getTopicItems() != null
						&& topicBlock.getTopicItems().size() > 0 && topicBlock.getTemplate() != 131 && topicBlock.getTemplate() != 129
						&& topicBlock.getTemplate() != 130&&isShowTitle&&refl(topicBlock.getTemplate())) {
					// Advancing index right after the title keeps the title directly above its
					// block's rows.
					mData.add(index, new String[] { topicBlock.getName(), topicBlock.getMore() });
					index++;
				}

				switch (topicBlock.getTemplate()) {
				case 101:
				case 131:
				case 135:
					mData.add(index, topicBlock);
					index++;
					break;
				case 130:
				case 129:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(index, topicBlock);
						index++;
					}
					break;
				case 137:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(index, topicBlock);
						index++;
					}
					break;
				case 109:
				case 110:
				case 111:
				case 112:
				case 113:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(index, topicBlock);
						index++;
					}
					break;
				case 142:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(index, topicBlock);
						index++;
					}
					break;
				//如果是推送模板，直接将原数组中，已推送模板的元素替换
				case 138:{
					// Replacement only runs when a non-null row exists at index. In that case
					// every 138 block already in mData is overwritten in place and index does not
					// move. If nothing was replaced, the block is inserted when it has items. An
					// insert at the end, where index equals the size, therefore never replaces.
					boolean replaced = false;
					if(mData != null && mData.size() > index && mData.get(index) != null){
						for(int i=0;i<mData.size();i++){
							if(mData.get(i) instanceof TopicBlock && ((TopicBlock)mData.get(i)).getTemplate() == 138){
								mData.set(i, topicBlock);
								replaced = true;
							}
						}
					}
					if(!replaced && topicBlock.getTopicItems().size() > 0){
						mData.add(index, topicBlock);
						index++;
					}
					break;
				}
				// Each item goes in at the current index, which then advances: items A, B and C
				// inserted at index 2 end up at positions 2, 3 and 4.
				default:
					for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
						TopicItem topicItem = topicBlock.getTopicItems().get(i);
						mData.add(index, topicItem);
						index++;
					}
					break;
				}

			}
		}
		checkData();
	}

	/**
	 * Throws away the previous rows and rebuilds them from data. Unlike appendData, it also
	 * excludes 138 from title rows and handles 138, 122 and 20000 itself. The Handler created
	 * below binds to the looper of the calling thread, so this must run on a thread that has one,
	 * such as the main thread.
	 */
	public void resetData(List<TopicBlock> data) {
		mData = new ArrayList<Object>();
		for (TopicBlock topicBlock : data) {
			if (topicBlock != null) {
				if (topicBlock.getName() != null && !"".equals(topicBlock.getName())) {
					if 	(topicBlock.getTopicItems() != null && topicBlock.getTopicItems().size() > 0 && topicBlock.getTemplate() != 131
							&& topicBlock.getTemplate() != 138 && topicBlock.getTemplate() != 129 && topicBlock.getTemplate() != 130&&isShowTitle&&refl(topicBlock.getTemplate())) {
						mData.add(new String[] { topicBlock.getName(), topicBlock.getMore() });
					}
				}

				switch (topicBlock.getTemplate()) {
				case 101:
				case 131:
				case 135:
				// A 20000 block is kept even with no items, since its view binds no item data.
				case 20000:
					mData.add(topicBlock);
					break;
				case 130:
				case 129:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(topicBlock);
					}
					break;
				case 137:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(topicBlock);
					}
					break;
				case 138:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(topicBlock);
					}
					break;
				case 109:
				case 110:
				case 111:
				case 112:
				case 113:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(topicBlock);
					}
					break;
				// Each item is inserted at index 0, so these items land above all earlier rows and
				// in reverse order: A, B, C becomes C, B, A at the top.
				case 122:
					for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
						TopicItem topicItem = topicBlock.getTopicItems().get(i);
						mData.add(0, topicItem);
					}
					break;
				case 142:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(topicBlock);
					}
					break;
				default:
					for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
						TopicItem topicItem = topicBlock.getTopicItems().get(i);
						mData.add(topicItem);
					}
					break;
				}
			}
		}
		
		// Any other message code is only passed on to the superclass.
		mUIHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_UPDATE_UI){
					notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};
		checkData();
	}

	/**
	 * Empties the rows without notifying the list, so callers refresh the list themselves.
	 */
	public void clearData() {
		if(mData!=null)
		mData.clear();
	}

	/**
	 * Delegates to the four-argument constructor, so flattening happens before type is stored.
	 * type only matters at bind time, for 117 rows.
	 */
	public TopicInfoListAdapter(Context context, List<TopicBlock> data, String topicId, int type, boolean isShowTitle) {
		this(context, data, topicId,isShowTitle);
		this.type = type;
	}

	/**
	 * Relies on mData being non-null, which every constructor ensures.
	 */
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * The row position doubles as the id, so ids shift whenever appendData inserts rows ahead of
	 * existing ones.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Dispatches on the row's class: a TopicBlock or TopicItem by its template number, and a
	 * String[] as a section title. After a block is built, its first item decides the corner mark;
	 * a single item decides its own.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@@getView@@@@@@@@@@@@@@" + position+"===="+convertView);
		Object obj = mData.get(position);
		View resultView = null;

		if (obj instanceof TopicBlock) {
			TopicBlock topicBlock = (TopicBlock) obj;
			int t = topicBlock.getTemplate();
			Log.d(TAG, "TopicBlock -- type: " + t);
			switch (topicBlock.getTemplate()) {
			case 101: // 广告轮播图
				resultView = getGalleryBannerView(position, convertView, topicBlock);
				break;
			case 109: // 游戏推荐
				resultView = getTemlpate109View(position, convertView, topicBlock);
				break;
			case 110: //抽屉组图    多图（点击单图放大展示）
				resultView = getTemplate110View(position, convertView, topicBlock);
				break;
			case 111: //转帖
				resultView = getTemplate111View(position, convertView, topicBlock);
				break;
			case 112: // 作者排行版
				resultView = getTemplate112View(position, convertView, topicBlock);
				break;
			case 113: // 推荐用户
				resultView = getTemplate113View(position, convertView, topicBlock);
				break;
			case 129:
			case 130: // 360tu
				resultView = gettemplate129View(position, convertView, topicBlock);
				break;
			case 131: // 方块   多图
			case 135: //  补充方块   多图
				resultView = getTemplate131View(position, convertView, topicBlock);
				break;
			case 137: // 杂志 small
				resultView = getTemplateMagazineThree(position, convertView, topicBlock);
				break;
			case 138: // 推送模板
				resultView = getTemplateSelfMediaRecommend(position, convertView, topicBlock);
				break;
			case 142: // 专题
				resultView = getTemplateZhuantiBigMig(position, convertView, topicBlock);
				break;
			case 20000: //倒计时专题显示
				resultView = getTemplate20000View(position, convertView, topicBlock);
				break;
			default:
				break;
			}

			// Because a block uses its first item for the corner mark, a block whose first item is
			// template 129 or 130, or has stypeid 7 or 12, gets the matching badge on the whole
			// row.
			if (topicBlock != null) {
				final List<TopicItem> dataList = topicBlock.getTopicItems();
				if (dataList != null && dataList.size() > 0) {
					setAngleMark(resultView, dataList.get(0));
				}
			}

		} else if (obj instanceof TopicItem) {
			TopicItem topicItem = (TopicItem) obj;
			int t = topicItem.getTemplate();
			Log.d(TAG, "TopicItem -- type: " + t);
			// Pairs such as 102/124 and 103/126 share a builder and a layout. 127 and 128 reuse
			// the 102 and 103 builders with their own layouts.
			switch (topicItem.getTemplate()) {
			case 102:
			case 124: // 双图
				resultView = getTemlpate102View(position, convertView, topicItem, R.layout.template102);
				break;
			case 103:
			case 126: //单图小图背景无图片资讯模板
				resultView = getTemlpate103View(position, convertView, topicItem, R.layout.template103);
				break;
			case 104: // 小轮播图
				resultView = getTemlpate104View(position, convertView, topicItem);
				break;
			case 105: // 组图
				resultView = getTemlpate105View(position, convertView, topicItem);
				break;
			case 106: // 外链页面
				resultView = getTemlpate106View(position, convertView, topicItem);
				break;
			case 108: // 游戏页面
				resultView = getTemlpate108View(position, convertView, topicItem);
				break;
			case 114: // 专题列表
				resultView = getTemplate114View(position, convertView, topicItem);
				break;
			case 115: // 杂志列表
				resultView = getTemplate115View(position, convertView, topicItem);
				break;
			case 116: // 资讯聚合
				resultView = getTemlpate116View(position, convertView, topicItem);
				break;
			case 117: // 品牌往期
				resultView = getTemplate117View(position, convertView, topicItem);
				break;
			case 118: // 视频聚合
				resultView = getTemlpate118View(position, convertView, topicItem);
				break;
			case 119: // 音频聚合
				resultView = getTemlpate119View(position, convertView, topicItem);
				break;
			case 120: // 图片聚合
			case 125: // 图片聚合3页
				resultView = getTemlpate120View(position, convertView, topicItem);
				break;
			case 121: // twitter
				resultView = getTemlpate121View(position, convertView, topicItem);
				break;
			case 122: // 广点通
				resultView = getTemplate122View(position, convertView, topicItem);
				break;
			case 123: // 搜狐
				resultView = getTemplate123View(position, convertView, topicItem);
				break;
			case 127: //单图聚合
				resultView = getTemlpate127View(position, convertView, topicItem);
				break;
			case 128: //多图聚合
				resultView = getTemlpate128View(position, convertView, topicItem);
				break;
			case 136:   //资讯3小图    杂志3小图   中文为 组图一、组图二
			case 141:   //资讯3小图    杂志3小图   中文为 组图一、组图二
				resultView = getTemplatezixunThree(position, convertView, topicItem);
				break;
			case 10001: //自媒体自动推荐模板。播放动画
				resultView = getTemplate10001(convertView,topicItem);
				break;
			case 20001: //倒计时专题
				resultView = getTemlpate20001View(position, convertView, topicItem);
				break;
			case 20002: //倒计时专题
				resultView = getTemplate20002View(position, convertView, topicItem);
				break;
			default:
				break;
			}

			// Called even when resultView is null, in which case setAngleMark returns at once.
			setAngleMark(resultView, topicItem);

		} else if (obj instanceof String[]) {
			resultView = getBlockTitleView(position, convertView, (String[]) obj);
		}

		// Unknown templates fall through without a view. An empty View is returned so the list
		// never receives null.
		if (resultView == null) {
			resultView = new View(mContext);
		}
		return resultView;
	}

	// width is 28% of the screen width, height 65% of that width
	private void calImageView(ImageView imageView) {
		// For example, a config width of 720 gives a 201 by 130 pixel image, each value truncated
		// toward zero.
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = (int) ((float) VivaApplication.config.getWidth() * 0.28);
		params.height = (int) ((float) params.width * 0.65);
		imageView.setLayoutParams(params);
	}

	/**
	 * Holder for the banner row. The pager's tag stores the block id, so a reused row rebinds only
	 * when a different block arrives.
	 */
	public class ViewHolderTemplate101 {
		public Gallery pager;
		public CountView radio;
		TextView title;
		RelativeLayout bottomBar;
	}
	
	/**
	 * Holder for the three-slot subscription row. Each slot has a cover, a name, a count text and
	 * a subscribe checkbox.
	 */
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

	/**
	 * Holder for section title rows. Only left is bound.
	 */
	class ViewHolderTemplateTitle {
		TextView left;
		TextView right;
	}

	/**
	 * Each slot's cover is sized once, when the row is inflated, through calImageView. When the
	 * block has items, the row is sized to the config width and 43 percent of it, for example 720
	 * by 309.
	 */
	private View getTemplateSelfMediaRecommend(int position, View convertView, TopicBlock topicBlock){
		ViewHolderTemplateSelfMediaCommend holder;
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

		// An empty name is replaced on the model itself with a fixed default title, so later binds
		// of the same block already see that default.
		if(TextUtils.isEmpty(topicBlock.getName())){
			topicBlock.setName("热门自媒体");
		}
		holder.title.setText(topicBlock.getName());
		// The trade button sends event code 5 through the self-media trade interface. Its listener
		// is replaced on every bind.
		holder.trade.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				InterfaceFactory.selfMediaTradeInterface.getSubEvent().subOrUnsubEvent(5);
			}
		});

		return convertView;
	}

	/**
	 * Binds up to three items, by index 0, 1 and 2, to the left, middle and right slots. A slot
	 * with no item becomes INVISIBLE rather than GONE, so the other slots keep their positions.
	 * Each slot turns its item into a subscription with newSelfMediaSubscription and hands that
	 * object to its listeners right away, so later overwrites of the sub field do not affect them.
	 */
	public void initTradeLayout(final ViewHolderTemplateSelfMediaCommend holder, TopicBlock topBlock){
		ArrayList<TopicItem> list = topBlock.getTopicItems();
		if(list.size()>0){
			holder.left.setVisibility(View.VISIBLE);
			TopicItem item = list.get(0);
			sub = VivaApplication.getUser(mContext).newSelfMediaSubscription(item);
			mImageDownloader.download(sub.getCoverUrl(), holder.left_mag);
			holder.left_title.setText(sub.getName());
			// The count text is the subscriber count followed by the sub_count string resource.
			holder.left_desc.setText(new StringBuilder(sub.getSubcount()+"").append(mContext.getResources().getString(R.string.sub_count)));
			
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
	 * Type 10 and type 1 open InterestActivity with that type passed as the mode argument. Every
	 * other type opens BrandActivity.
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
	 * Updates the model and the UI before the server call. Unsubscribing lowers the count but
	 * never below 0, so 1 gives 0 and 0 stays 0; subscribing adds 1. The checkbox then reflects
	 * sub.isIssubscribed() after the subscribe or unSubscribe call.
	 */
	private View.OnClickListener subOnclick(final CheckBox checkBox,final Subscription sub,final TextView desc){
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ping-back fields: e51 is 1 for subscribe and 0 for unsubscribe, e48 is the id,
				// e44 the name, and e83 is fixed at 1.
				PingBackBean pbb = new PingBackBean("00021017","","01164","");
				PingBackExtra pbe = new PingBackExtra();
				int count;
				if (sub.isIssubscribed()) {
					pbe.setMap("e51", "0");
					count = (sub.getSubcount() - 1>0)?(sub.getSubcount() - 1):0;
					sub.setSubcount(count);
					// mContext is cast to Activity here, so this listener needs an activity
					// context.
					VivaApplication.getUser(VivaApplication.getAppContext()).unSubscribe(sub,(Activity)mContext); 
				} else {
					pbe.setMap("e51", "1");
					count = sub.getSubcount() + 1;
					sub.setSubcount(count);
					VivaApplication.getUser(VivaApplication.getAppContext()).subscribe(sub,(Activity)mContext,null);
				}
				desc.setText(new StringBuilder(count+"").append(mContext.getResources().getString(R.string.sub_count)));
				checkBox.setChecked(sub.isIssubscribed());
				// The server submit runs as a background task. When it returns true and sub is no
				// longer subscribed, the local subscription row for the logged-in id is deleted.
				// The statements after this call run at once, without waiting for the task.
				AppUtil.startUnImportTask(new Runnable() {
					public void run() {
						Result<Boolean> result = new HttpHelper().submitSub(sub);
						if (result.getData().booleanValue()) {
							if (!sub.isIssubscribed()) {
								DAOFactory.getSubscriptionDAO().deleteSubscription(sub, Login.getLoginId(mContext));
								return;
							}
						}
					}
				});
				// Saves the user's whole self-media subscription list, then sends event code 3
				// through the subscription interface.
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
	 * Looks for the mark under either of two ids and does nothing if neither exists. The mark is
	 * hidden first, then rules apply in this order: templates 129 and 130 set a background,
	 * stypeid 7 or 12 set an image, and for artificial items of the listed templates a last rule
	 * sets the image by stypeid 2, 5 or anything else.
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
			// Hiding first means a recycled row loses any badge that does not apply to the new
			// item.
			angleMark.setVisibility(View.GONE);
			int sytypeid = topicItem.getStypeid();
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
			
				// This rule runs last, so an artificial item of one of these templates with
				// stypeid 7 or 12 ends up with the mag, topic or default image instead.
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
	 * Only title[0], the block name, is shown. title[1] holds the block's more value and is not
	 * bound here.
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
	 * A reused banner row rebinds only when the block id differs from the id stored on the pager
	 * tag, so returning to the same banner keeps its scroll position. A fresh row first cancels
	 * the old TipGallery timer, then gets a new Template05Adapter whose count is padded for
	 * endless scrolling.
	 */
	private View getGalleryBannerView(final int position, View convertView, final TopicBlock topicBlock) {
		final List<TopicItem> topicItems = topicBlock.getTopicItems();
		if (convertView != null && convertView.getId() == R.id.template101) {
			final ViewHolderTemplate101 holder = (ViewHolderTemplate101) convertView.getTag();
			// The id is compared as a string because it was stored with String.valueOf.
			if (!String.valueOf(topicBlock.getId()).equals(holder.pager.getTag())) {
				holder.pager.setTag(String.valueOf(topicBlock.getId()));
				holder.radio.setCount(topicItems.size());
			
				holder.pager.setAdapter(new Template05Adapter(topicItems));
				holder.pager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
						// Maps the padded gallery position back to an item index: with 4 items,
						// position 10 gives index 2.
						int realPos = pos % topicItems.size();
						String title = topicItems.get(realPos).getTitle();
						if (StringUtil.isEmpty(title)) {
							// An empty title clears the bar's background, since color 0 is fully
							// transparent, and hides the title text.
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
			mGallery = holder.pager;
		} else {
			VivaLog.d("TopicInfoListAdapter", "TipGallery is created !!!");
			cancelBannerTimer();
			convertView = mLayoutInflater.inflate(R.layout.template101, null);
			final ViewHolderTemplate101 holder = new ViewHolderTemplate101();
			holder.pager = (Gallery) convertView.findViewById(R.id.template101_flipper);
			holder.radio = (CountView) convertView.findViewById(R.id.template101_radio);
			holder.bottomBar = (RelativeLayout) convertView.findViewById(R.id.template101_bottom);
			holder.title = (TextView) convertView.findViewById(R.id.template101_textview);
			convertView.setTag(holder);

			// The page indicator appears only when there are two or more items.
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
					// With one item the adapter is not padded, so pos is already the item index.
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
			// The click listener is attached only on this fresh-inflate path; reused rows keep the
			// one set here.
			holder.pager.setOnItemClickListener(getOnItemClickListener(true));
			mGallery = holder.pager;
		}
		// Resets the shared config flag isTrade on every bind of a banner row.
		VivaApplication.config.isTrade = false;
		return convertView;
	}
    

    
    /**
     * Holder for 131 and 135 rows: the item container, plus the more-link bar with its name,
     * button and unread count.
     */
    class ViewHolderTemplte131{
        LinearLayout template131_item_container;
        LinearLayout innerContanter;
        RelativeLayout contanter4;
        TextView contanter5;
        TextView itemNnmTv;
        TextView itemNameTv;
    }
    
	/**
	 * Inflates a new view on every call without using convertView, and fills up to three flipper
	 * children. With one item, the other two are removed, flipping starts once, and auto start is
	 * then turned off. With two or three items, the flipper rotates every 3000 ms with down-to-up
	 * animations, starting at gettemplate129View_position. Other counts leave the inflated layout
	 * untouched.
	 */
	private View gettemplate129View(final int position,View convertView,final TopicBlock topicBlock) {
				//viewflipper更换数据
        View view = mLayoutInflater.inflate(R.layout.template129, null,false);
        //three hot item contaner
        RelativeLayout hot1 = (RelativeLayout)view.findViewById(R.id.template129_hot1);
        RelativeLayout hot2 = (RelativeLayout)view.findViewById(R.id.template129_hot2);
        RelativeLayout hot3 = (RelativeLayout)view.findViewById(R.id.template129_hot3);
        ViewFlipper viewFlipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);
    	// The background follows night mode; it is set here because the view is always new.
    	if(VivaApplication.config.isNightMode()){
        	view.setBackgroundColor(Color.parseColor("#383838"));
        }else{
        	view.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        	if(topicBlock.getTopicItems()!= null && topicBlock.getTopicItems().size() ==1){
        	initHot(hot1,topicBlock.getTopicItems().get(0), position);
            viewFlipper.removeView(hot2);
            viewFlipper.removeView(hot3);
            viewFlipper.startFlipping();
           	viewFlipper.setAutoStart(false);
        }else if(topicBlock.getTopicItems()!= null && topicBlock.getTopicItems().size() ==2){
        	initHot(hot1,topicBlock.getTopicItems().get(0), position);
        	initHot(hot2,topicBlock.getTopicItems().get(1), position+1);
        	viewFlipper.removeView(hot3);
        	viewFlipper.setAutoStart(true);
        	// ViewAnimator.setDisplayedChild wraps out-of-range indices: -1 shows the last child,
        	// and a value at or past the child count shows the first.
        	viewFlipper.setDisplayedChild(gettemplate129View_position);
            viewFlipper.setFlipInterval(3000);
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_out));
            // Starts flipping only if auto start is on and the flipper is not already flipping.
            if(viewFlipper.isAutoStart() && !viewFlipper.isFlipping())
          		viewFlipper.startFlipping();
        }else if(topicBlock.getTopicItems()!= null && topicBlock.getTopicItems().size() ==3){
        	initHot(hot1,topicBlock.getTopicItems().get(0),position);
        	initHot(hot2,topicBlock.getTopicItems().get(1),position+1);
        	initHot(hot3,topicBlock.getTopicItems().get(2),position+2);

		    viewFlipper.setAutoStart(true);
		    viewFlipper.setDisplayedChild(gettemplate129View_position);
		    viewFlipper.setFlipInterval(3000);
		    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_in));
		    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_out));
		    if(viewFlipper.isAutoStart() && !viewFlipper.isFlipping())
		    	viewFlipper.startFlipping();
        }
		return view;
	}
	
    
   /**
    * Template 129 shows the text-only layout, 130 shows an image with a title, and any other
    * template hides the whole container. A click stores the position minus one: with row position
    * 4, clicking the first child stores 3, and the next build of any 129/130 row starts its
    * flipper at that child index.
    */
   private void initHot(RelativeLayout contanter,final TopicItem topicItem,final int position){
   	RelativeLayout itemContaner = (RelativeLayout)contanter.findViewById(R.id.jingxuan_item_contaner);//单个hot item的外容器
   	RelativeLayout innerContaner = (RelativeLayout)contanter.findViewById(R.id.jingxuan_item_img_text_contaner);//hot_item中上图下文字 的容器
   	ImageView topicTitleImg = (ImageView)contanter.findViewById(R.id.jingxuan_item_image_title);
   	TopicTitleTextView topicTitleRight = (TopicTitleTextView)contanter.findViewById(R.id.jingxuan_item_title_right);
   	TopicTitleTextView topicTitleSingle = (TopicTitleTextView)contanter.findViewById(R.id.jingxuan_item_text_single);
      LinearLayout text_single_l = (LinearLayout)contanter.findViewById(R.id.jingxuan_item_text_single_l);
      RelativeLayout text_single_r = (RelativeLayout)contanter.findViewById(R.id.jingxuan_item_text_single_r);
      RelativeLayout text_single_r1 = (RelativeLayout)contanter.findViewById(R.id.jingxuan_item_text_single_r1);
      // All four sides get the same padding from the jingxuan_item_padding_l dimension.
      int pidding = mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_l);
      itemContaner.setPadding(pidding, pidding, pidding, pidding);
      
     // The title size is fixed at 16 sp on every bind.
     topicTitleRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		
   	if(topicItem.getTemplate() == 129){
		innerContaner.setVisibility(View.GONE);
		text_single_l.setVisibility(View.VISIBLE);
			text_single_r.setVisibility(View.GONE);
			topicTitleSingle.setText(topicItem.getTitle());
			topicTitleSingle.setRead(topicItem.isIsread());
	}else if(topicItem.getTemplate() == 130){
			innerContaner.setVisibility(View.VISIBLE);
		  text_single_l.setVisibility(View.GONE);
		  text_single_r1.setVisibility(View.GONE);
			topicTitleRight.setText(topicItem.getTitle());
			topicTitleRight.setRead(topicItem.isIsread());
			mImageDownloader.download(topicItem.getImg(), topicTitleImg);
	}else{
		contanter.setVisibility(View.GONE);
	}
	contanter.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
        TopicItemClickUtil.onFocusClick(topicItem, mContext,position,false,mTopicInfoId);
        topicItem.setIsread(true);
        if(mCollectListener!=null){
          mCollectListener.onColectClick(topicItem,false);
        }
      gettemplate129View_position = position-1;
		}
       });

	contanter.setOnLongClickListener(getOnItemLongClickListener(topicItem,position));
       
   }
   
	/**
	 * Draws one row per item inside a container that is kept with the recycled view. Existing
	 * children are reused by index and missing ones are inflated, so a recycled container grows
	 * but never shrinks, and children left over from longer blocks stay hidden. Template 135 hides
	 * the more-link bar and skips corner marks.
	 */
	private View getTemplate131View(int position,View convertView,final TopicBlock topicBlock) {
		  ViewHolderTemplte131 holder;
	        if (convertView != null && convertView.getId() == R.id.template131) {
	            holder = (ViewHolderTemplte131) convertView.getTag();
	        } else {
	            convertView = mLayoutInflater.inflate(R.layout.template131, null, false);
	            holder = new ViewHolderTemplte131();
	            holder.template131_item_container = (LinearLayout)convertView.findViewById(R.id.template131_item_container);
	            holder.innerContanter = (LinearLayout)convertView.findViewById(R.id.template131);
	            holder.contanter4 = (RelativeLayout)convertView.findViewById(R.id.template_131_more_link_contaner);
	            holder.contanter5 = (TextView)convertView.findViewById(R.id.template131_more_link_name_button_view);
	            holder.itemNameTv = (TextView)convertView.findViewById(R.id.template131_more_link_name_text_view);
	            holder.itemNnmTv = (TextView)convertView.findViewById(R.id.template131_more_link_num_text_view);
	            convertView.setTag(holder);
	        }
        
		int childCount = 0;
		// Even list positions use one background pair and odd positions another, each chosen by
		// night mode, which gives alternating stripes.
		if(position%2 == 0){
			if(VivaApplication.config.isNightMode()){
				holder.innerContanter.setBackgroundColor(Color.parseColor("#303030"));
				convertView.setBackgroundColor(Color.parseColor("#303030"));
			}else{
				holder.innerContanter.setBackgroundColor(Color.parseColor("#f8f8f8"));
				convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
		}else{
			if(VivaApplication.config.isNightMode()){
				holder.innerContanter.setBackgroundColor(Color.parseColor("#383838"));
				convertView.setBackgroundColor(Color.parseColor("#383838"));
			}else{
				holder.innerContanter.setBackgroundColor(Color.parseColor("#ffffff"));
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		}
		View view;
		childCount = holder.template131_item_container.getChildCount();
		// Every existing child, items and dividers alike, is hidden first. Only the ones this
		// block needs are shown again below.
		synchronized(this){
			for (int kk=0; kk<childCount; kk++) {
				view = holder.template131_item_container.getChildAt(kk);
				view.setVisibility(View.GONE);
			}
		}
		// item views sit at even indexes, each followed by its divider line
		for (int i=0; i<topicBlock.getTopicItems().size(); i++) {
			view = holder.template131_item_container.getChildAt(2*i);
			if(view != null){
				view.setVisibility(View.VISIBLE);
				if(view instanceof RelativeLayout){
					if(topicBlock.getTemplate()==135){
						initContanter((RelativeLayout)view, topicBlock.getTopicItems().get(i), position, false);
					}else{
						initContanter((RelativeLayout)view, topicBlock.getTopicItems().get(i), position, true);
					}
				}
				
				view = holder.template131_item_container.getChildAt(2*i+1);
				if(view != null){
					// A divider shows only between items, so the last item's divider stays hidden
					// from the loop above.
					if(i < topicBlock.getTopicItems().size()-1){
						view.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// The container has no child for this item yet, so one item view and one divider
				// are appended, which keeps the item-then-divider order.
				view = mLayoutInflater.inflate(R.layout.jingxuan_item, null);
				if(topicBlock.getTemplate()==135){
					view = initContanter((RelativeLayout)view, topicBlock.getTopicItems().get(i), position, false);
				}else{
					view = initContanter((RelativeLayout)view, topicBlock.getTopicItems().get(i), position, true);
				}
				holder.template131_item_container.addView(view);
				LinearLayout line = (LinearLayout) mLayoutInflater.inflate(R.layout.template131_item_line, null);
				holder.template131_item_container.addView(line);
				// The divider after the last item is hidden. A later bind with more items reuses
				// it and shows it again.
				if(i==topicBlock.getTopicItems().size()-1){
					line.setVisibility(View.GONE);
				}
			}
			
		}
		if(topicBlock.getTemplate()==135){
			holder.contanter4.setVisibility(View.GONE);
		}else{
			holder.contanter4.setVisibility(View.VISIBLE);		
			// In night mode the bar's text color and button background switch to dark variants. If
			// the color list cannot be parsed, the button keeps its current text color.
			if(VivaApplication.config.isNightMode()){
					holder.itemNameTv.setTextColor(Color.parseColor("#f9f9f9"));
					holder.contanter5.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.more_link_name_button_black));
					XmlResourceParser xrp = mContext.getResources().getXml(R.color.more_link_name_text_black);
                ColorStateList csl;
                try{
                    csl = ColorStateList.createFromXml(mContext.getResources(),xrp);
                    holder.contanter5.setTextColor(csl);
			    }catch(Exception e){}
			}
			final ViewHolderTemplte131 templte = holder;
			
			initCardNameView(topicBlock.getName(), holder.itemNameTv);
			
			
			// Unread badge: the server count minus the count stored for this user and block. 0 or
			// less hides it, and more than 99 shows 99+. For example, 120 - 15 shows 99+ and 30 -
			// 25 shows 5.
			int updateCount = topicBlock.getUpdateCount();
			int storedCount = SharedPreferencesUtil.getUpdateCount(mContext, userId, topicBlock.getId() + "");
			if(updateCount - storedCount <=0){
				holder.itemNnmTv.setVisibility(View.GONE);
			}
			else if(updateCount - storedCount >99){
				holder.itemNnmTv.setVisibility(View.VISIBLE);
				holder.itemNnmTv.setText("99+");
			}else{
				holder.itemNnmTv.setVisibility(View.VISIBLE);
				holder.itemNnmTv.setText((updateCount - storedCount) + "");
			}
			// A click hides the badge and stores the current update count, so the badge stays
			// hidden until the server count grows. A block whose trimmed name equals the fixed
			// literal opens its link url in WebActivity. Any other block broadcasts the
			// page_change intent with its id. Both send the same ping-back; e44 is added only in
			// the broadcast case.
			holder.contanter5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//清空数据
					templte.itemNnmTv.setVisibility(View.GONE);
					SharedPreferencesUtil.setUpdateCount(mContext, userId,topicBlock.getId() + "",topicBlock.getUpdateCount());
					if(topicBlock.getName().trim().equals("美物")){
                  WebActivity.invoke(mContext, topicBlock.getLinkUrl(), "美物");
                  PingBackBean pbb = new PingBackBean("011070011", "", "01107", "01107");
                  PingBackExtra pbe = new PingBackExtra();
                  pbe.setMap("e48", topicBlock.getId() + "");
                  pbb.setJsonBeanExtra(pbe);
                  PingBackUtil.JsonToString(pbb,mContext);
                  Log.i("PingBack","011070011 :"+"首页点击进入"+topicBlock.getId());
					}else{
					  Intent intent = new Intent("viva.reader.homepage.page_change");
					  intent.putExtra("id", topicBlock.getId());
					  mContext.sendBroadcast(intent);
                  PingBackBean pbb = new PingBackBean("011070011", "", "01107", "01107");
                  PingBackExtra pbe = new PingBackExtra();
                  pbe.setMap("e48", topicBlock.getId() + "");
                  pbe.setMap("e44",topicBlock.getName());
                  pbb.setJsonBeanExtra(pbe);
                  PingBackUtil.JsonToString(pbb,mContext);
                  Log.i("PingBack","011070011 :"+"首页点击进入"+topicBlock.getId());
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Shows the block name with surrounding whitespace trimmed.
	 */
	private void initCardNameView(String name,TextView tv){
		tv.setText(name.trim());
	}

    /**
     * Fills one 131/135 item view based on the item's template. 132 shows a big picture with an
     * optional caption. 133 shows a picture with a title and a meta line. 134 shows text with a
     * meta line. Other templates leave the three groups' visibility as it was. A null item returns
     * null without touching the view.
     */
    private View initContanter(RelativeLayout contanter, TopicItem info, final int position, boolean needMark) {
        
        if (info == null) {
            contanter = null;
        } else {
            RelativeLayout itemContaner = (RelativeLayout) contanter.findViewById(R.id.jingxuan_item_contaner);
            // Falls back to the passed view itself when it has no inner container with that id.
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
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_m);
            if (info.getTemplate() == 132) {
                /*
                 * 加载带标题的图片
                 */
                imgSingleContaner.setVisibility(View.VISIBLE);
                imgTextContaner.setVisibility(View.GONE);
                text_single_l.setVisibility(View.GONE);
                Bundle b = new Bundle();
                // The size hint is 300 by 160 dp; at density 2 that is 600 by 320 pixels.
                int w = (int) ((600.0F * density) / 2);
                int h = (int) ((320.0F * density) / 2);
                b.putInt("width", w);
                b.putInt("height", h);
                mImageDownloader.download(info.getImg(), bigImageView, b);
                if (!TextUtils.isEmpty(info.getTitle())) {
                    bottomTextView.setVisibility(View.VISIBLE);
                    bottomTextView.setText(info.getTitle());
                } else {
                    bottomTextView.setVisibility(View.GONE);
                }
                padding = mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_l);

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
                // A leading space separates the source from the hot count. An empty or null source
                // is passed through unchanged.
                tuwensourceTextView.setText(TextUtils.isEmpty(info.getSource()) ? info.getSource() : " " + info.getSource());

                // An item with stypeid 6 and a time shows a stop label for status 3 or 2 and a
                // start label for status 1, followed by the date. Other statuses keep the label's
                // earlier text. Without stypeid 6, a positive time shows a relative time.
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
                padding = mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_h);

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
                padding = mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_m);
            }
            
            // Horizontal padding is the large dimension minus 5. Template 132 adds 10 at the
            // bottom, while the others trim 5 from both top and bottom. For example, with
            // padding_l 20 and a chosen padding of 20, 132 gets 15, 15, 15 and 30.
            int padding_h = mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_l);
            if(info.getTemplate() == 132){
                itemContaner.setPadding(padding_h - 5, padding - 5, padding_h - 5, padding + 10);
            } else {
                itemContaner.setPadding(padding_h - 5, padding - 5, padding_h - 5, padding - 5);
            }
            
            contanter.setOnClickListener(getOnClickListener(info,position));
            contanter.setOnLongClickListener(getOnItemLongClickListener(info,position));

            if(needMark){
                setAngleMark(contanter,info);
            }
        }
        return contanter;
    }

    /**
     * Holder shared by the 102, 124 and 127 rows.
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
     * Builds the single-picture row from the given layout. The image hint is full size, screen
     * width minus 40 dp by 190 dp, for the sub ids 4 and 25001 returned by DataTools.getSubId, and
     * half that size for all others.
     */
    private View getTemlpate102View(int position, View convertView, TopicItem topicItem,int template) {
        ViewHolderTempte102 holder;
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

        holder.isNewMessage.setVisibility(topicItem.isShowNewMessage() ? View.VISIBLE : View.GONE);

        int sWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int w = (int) (sWidth - (40.0F * density));
        int h = (int) (190.0F * density);
        Bundle bundle = new Bundle();
        String tagId = DataTools.getSubId(mTopicInfoId);
        if(tagId != null && (tagId.equals("4") || tagId.equals("25001"))){
            bundle.putInt("width", w);
            bundle.putInt("height", h);
        }else{
            bundle.putInt("width", w / 2);
            bundle.putInt("height", h / 2);
        }
        // The view height follows the source aspect ratio when the source is shorter than 190 dp,
        // capped at 190 dp; otherwise it is 190 dp. At density 2 and width 720, w is 640 and h is
        // 380. A 640 by 300 source gives 300, and a 320 by 200 source scales to 400 and is capped
        // at 380.
        if (topicItem.getImgheight() > 0) {
            if (topicItem.getImgheight() < h) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                // A zero image width makes scale 0. The float division then gives Infinity, the
                // int cast turns it into Integer.MAX_VALUE, and the cap brings it back to 190 dp.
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

        // All corner indicators are reset first, so a recycled row never keeps one from the
        // previous item.
        holder.leftTopTextView.setVisibility(View.GONE);
        holder.leftProperty.setVisibility(View.GONE);
        holder.leftContainer.setVisibility(View.GONE);
        holder.videoProperty.setVisibility(View.GONE);

        // stypeid 3 shows the picture count, 4 the video icon, and 6 an icon by status: 3 expired,
        // 1 trailer, 2 none. Any other status leaves the icon visible with whatever image it had.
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

        holder.title.setRead(false);
        if (topicItem.isIsread()) {
            holder.title.setRead(true);
        } else {
            holder.title.setRead(false);
        }

        // An empty title hides both the title and its container, so that area collapses.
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



        // Here the space goes after the source, while the other builders put it before.
        holder.source.setText(TextUtils.isEmpty(topicItem.getSource()) ? topicItem.getSource() : topicItem.getSource() + " ");
        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));

        // The meta bar shows when any of time, source or hot is present, and collapses otherwise.
        if (topicItem.getTime() > 0 || !TextUtils.isEmpty(topicItem.getSource()) || topicItem.getHot() > 0) {
            holder.subcom.setVisibility(View.VISIBLE);
        } else {
            holder.subcom.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holder for 104 poster rows.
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
     * Builds the poster row: title, optional subtitle, description, relative time, hot count and
     * source, each hidden when it is empty or zero. The poster downloads without a size hint.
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

        if (!TextUtils.isEmpty(topicItem.getSource())) {
            holder.source.setVisibility(View.VISIBLE);
            holder.source.setText(topicItem.getSource());
        } else {
            holder.source.setVisibility(View.GONE);
        }

        mImageDownloader.download(topicItem.getImg(), holder.poster);

        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
        return convertView;
    }
	
	/**
	 * Holder for 105 picture rows with a caption.
	 */
	class ViewHolderTempte105 {
		ImageView image;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView leftTopTextView;
		TextView bottomText;
	}

	
	/**
	 * Holder for the text rows shared by 103, 126 and 128, including the collect button.
	 */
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

	
	/**
	 * Holder for 106 rows.
	 */
	class ViewHolderTempte106 {
		TextView leftTextView;
		TopicTitleTextView title;

	}

	
	/**
	 * Holder for 108 rows.
	 */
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

	/**
	 * Holder for 123 poster rows.
	 */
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
	 * Holder for the three entry buttons of the 20000 row.
	 */
	class ViewHolderTempte20000 {
		View subscribe;
		View download;
		View more;
	}

	
	/**
	 * Binds no block data, and attaches the three listeners only when the row is inflated. The
	 * subscription count fields are taken from the newly inflated view.
	 */
	private View getTemplate20000View(int position, View convertView,
			TopicBlock topicItem) {
		
		ViewHolderTempte20000 viewHolderTempte20000;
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
							PingBackBean pgb = new PingBackBean("011530001",
										"", "01153", "01117");
										PingBackUtil.JsonToString(pgb, mContext);
						}
					});
			viewHolderTempte20000.more.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes tab index 3 to TabHome. The cast to Activity for the
							// transition override needs an activity context.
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
	 * Builds a poster row like 104, but with its own layout and without hot count or source.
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

		viewHolderTempte123.leftTopTextView.setVisibility(View.GONE);
		viewHolderTempte123.leftProperty.setVisibility(View.GONE);
		viewHolderTempte123.leftContainer.setVisibility(View.GONE);
		switch (topicItem.getStypeid()) {
		case 1:
			viewHolderTempte123.leftTopTextView.setVisibility(View.GONE);
			viewHolderTempte123.leftProperty.setVisibility(View.GONE);
			viewHolderTempte123.leftContainer.setVisibility(View.GONE);
			break;
		case 3:
			viewHolderTempte123.leftContainer.setVisibility(View.VISIBLE);
			viewHolderTempte123.pictureCount.setText("" + topicItem.getPiccount()+ "");
			break;
		case 5:
		case 7:
			break;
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
		convertView.setOnClickListener(getOnClickListener(topicItem, position));
		convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));

		return convertView;
	}

	/**
	 * Text-only row shared by 103, 126 and 128. Reuse checks the template103 root id, whichever
	 * layout was passed in.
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
		
		// Replaced on each bind, so the toggle always acts on the current item.
		viewHolderTempte103.template103_collect.setOnClickListener(getCollectListener(topicItem,position));
		
		//设置我的订阅/收藏 RED POINT
		viewHolderTempte103.isNew.setVisibility(topicItem.isShowNewMessage()?View.VISIBLE:View.GONE);
		
		viewHolderTempte103.title.setText(topicItem.getTitle());
		if(topicItem.isIsread()){
			viewHolderTempte103.title.setRead(true);
		}

		// The text is set even when the view is hidden, so it is already up to date if the view
		// becomes visible.
		if(TextUtils.isEmpty(topicItem.getDesc()))
			viewHolderTempte103.desc.setVisibility(View.GONE);
		else
			viewHolderTempte103.desc.setVisibility(View.VISIBLE);
		  viewHolderTempte103.desc.setText(topicItem.getDesc());
		//热度数
		if (topicItem.getHot() > 0) {
			viewHolderTempte103.hotstring.setVisibility(View.VISIBLE);
			viewHolderTempte103.hot.setVisibility(View.VISIBLE);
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
	 * Reuses the 102 build with the 127 layout. When a time exists, it writes the time formatted
	 * by DateUtil.parserTimeLongToMDHM into item_changdu_time; with no time, that view keeps what
	 * it had before.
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
     * Reuses the 103 build with the 128 layout and writes the same formatted time into
     * item_changdu_time when a time exists.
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

	/**
	 * Full-width picture row with a caption line. The image view is sized at inflation to
	 * screenWidth by 14/34 of it, so 720 gives 296.
	 */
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
		
		Bundle b = new Bundle();

		// The int cast applies to density before the multiply, so the margin is 30 px at density
		// 1.5 and 60 px at density 2. At a width of 720 and density 2, w is 660 and h is 270, and
		// the hints are half of that: 330 by 135.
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
	 * The title view shows the item's description, not its title.
	 */
	private View getTemlpate106View(int position, View convertView,
			final TopicItem topicItem) {
		ViewHolderTempte106 viewHolderTempte106;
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
	 * Builds the 108 row: poster, title, source, description, hot count and relative time. Corner
	 * indicators follow the same stypeid rules as 102, including the video icon for 4.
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
			viewHolderTempte108.videoProperty = (ImageView) convertView
					.findViewById(R.id.template108_video_imageview);
			viewHolderTempte108.picTurecountainer = (LinearLayout) convertView
					.findViewById(R.id.tempate108_left_picture_containter);
			viewHolderTempte108.pictureNumber = (TextView) convertView
					.findViewById(R.id.template108_left_picnumber);
			convertView.setTag(viewHolderTempte108);
		} else {
			viewHolderTempte108 = (ViewHolderTempte108) convertView.getTag();
		}
		viewHolderTempte108.leftTopTextView.setVisibility(View.GONE);
		viewHolderTempte108.leftTopProperty.setVisibility(View.GONE);
		viewHolderTempte108.picTurecountainer.setVisibility(View.GONE);
		viewHolderTempte108.videoProperty.setVisibility(View.GONE);

		switch (topicItem.getStypeid()) {
		case 1:
			viewHolderTempte108.leftTopTextView.setVisibility(View.GONE);
			viewHolderTempte108.leftTopProperty.setVisibility(View.GONE);
			viewHolderTempte108.picTurecountainer.setVisibility(View.GONE);
			break;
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
	/**
	 * Holder for 109 rows; con receives one child per item.
	 */
	class Template109Holder{
		LinearLayout con;
	}
	/**
	 * The container is emptied and one child is inflated per item on every bind. The loop runs to
	 * block.getCount(), and each child's click passes its index within the block rather than the
	 * list position.
	 */
	private View getTemlpate109View(final int positon,View convertView,TopicBlock block){
		Template109Holder holder;
		if(convertView != null && convertView.getId() == R.id.template109){
			holder = (Template109Holder) convertView.getTag();
		}else {
			convertView =  (RelativeLayout) mLayoutInflater.inflate(R.layout.template109, null, false);
			holder = new Template109Holder();
			holder.con = (LinearLayout)convertView.findViewById(R.id.template109_container);
			convertView.setTag(holder);
		}
		holder.con.removeAllViews();
		for (int i = 0 ;i<block.getCount();i++) {
			TopicItem item = block.getTopicItems().get(i);
			LinearLayout con= (LinearLayout) mLayoutInflater.inflate(R.layout.template109_item, null);
			TopicTitleTextView titleview =  (TopicTitleTextView)con.findViewById(R.id.template109_item_title);
			TextView hotview =  (TextView)con.findViewById(R.id.template_hot_count_textView);
			TextView typeview =  (TextView)con.findViewById(R.id.template109_item_lefttop_textview);
			TextView sourceview =  (TextView)con.findViewById(R.id.template_source_textView);
			TextView timeview =  (TextView)con.findViewById(R.id.template_update_time_textView);
			TextView hotstringview =  (TextView)con.findViewById(R.id.template_hot_count_textViewString); 
			View line =  con.findViewById(R.id.template109_item_line);
			RelativeLayout bCon =  (RelativeLayout)con.findViewById(R.id.template109_item_bottom_con);
			if(i==block.getCount()-1){
				line.setVisibility(View.GONE);
			}
			titleview.setText(item.getTitle());
			if(item.isIsread()){
				titleview.setRead(true);
			}else {
				titleview.setRead(false);
			}
			// The type label shows only for stypeid 3 with a non-empty stypename.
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
			
			
			
			sourceview.setText(TextUtils.isEmpty(item.getSource())?item.getSource():" " + item.getSource());
			if(item.getTime() > 0){
				timeview.setVisibility(View.VISIBLE);
				timeview.setText(" " + DateUtil.getDistanceTime(item.getTime()));
			}else {
				timeview.setVisibility(View.GONE);
			}
			
			// The bottom bar shows when any of time, source or hot is present, and collapses
			// otherwise.
			if(item.getTime() > 0 ||!TextUtils.isEmpty(item.getSource()) || item.getHot() >0 ){
				bCon.setVisibility(View.VISIBLE);
			
			}else {
				bCon.setVisibility(View.GONE);
			}
			
			con.setOnClickListener(getOnClickListener(item,i));
			con.setOnLongClickListener(getOnItemLongClickListener(item,i));
			holder.con.addView(con);
		}
		
		return convertView;
	}
	
	
	/**
	 * Holder for 110 rows: a left and a right picture, each with its overlays.
	 */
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
	 * Two square pictures side by side; with one item, the right side binds an empty TopicItem.
	 * The side length is (screenWidth - 30 dp) / 2 minus 5 px times the truncated density: at a
	 * width of 720 and density 2, 330 - 10 = 320. Clicks pass 0 and 1 as positions.
	 */
	private View getTemplate110View(final int position, View convertView,TopicBlock block) {
		
		final ViewHolderTemplate110 holder ;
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
	
		// get(0) needs at least one item, which appendData and resetData ensure for 110 blocks.
		final TopicItem leftTopicItem = block.getTopicItems().get(0);
		TopicItem rightTopicItem = block.getTopicItems().size() > 1 ? block.getTopicItems().get(1) : new TopicItem();
	
		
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
		int itemContentWidth = contentW -(int)density*5;
		Bundle bundle = new Bundle();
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
		itemContentWidth = contentW -(int)density*5;
		Bundle bundleRight = new Bundle();
		bundleRight.putInt("width", itemContentWidth);
		bundleRight.putInt("height", itemContentWidth);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(itemContentWidth,itemContentWidth);
		holder.right.setLayoutParams(rightParams);
		mImageDownloader.download(rightTopicItem.getImg(), holder.right,bundleRight);
		holder.right.setOnClickListener(this.getOnClickListener(rightTopicItem, 1));
		holder.right.setOnLongClickListener(getOnItemLongClickListener(rightTopicItem, 1));
		holder.textViewRight.setText(rightTopicItem.getTitle());
		if (!TextUtils.isEmpty(rightTopicItem.getTitle())){
			holder.textViewRight.setVisibility(View.VISIBLE);
			holder.textViewRight.setText(rightTopicItem.getTitle());
		}else {
			holder.textViewRight.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	/**
	 * Holder for 111 rows: left, center and right pictures with their overlays.
	 */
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
	 * Three pictures in a row, filled by items 0, 1 and 2; missing items bind empty TopicItem
	 * objects. No size hints are passed, so the downloader decides the size.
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
	
	
	/**
	 * Holder for 112 rows, which show a single picture.
	 */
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
	 * Binds only the first item, with an image hint of (width - 30 dp) / 2 by 135 dp: at a width
	 * of 720 and density 2, that is 330 by 270.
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
     * Holder for 114 rows.
     */
    class ViewHolderTemplate114 {
        ImageView image;
        TopicTitleTextView title;
        TextView leftTopTextView;
        ImageView leftTopProperty;
        LinearLayout picTurecountainer;
        TextView pictureNumber;
        ImageView videoProperty;
    }

    /**
     * Holder for 115 rows.
     */
    class ViewHolderTemplate115 {
        ImageView image;
        TextView title;
        TextView leftTopTextView;
        ImageView leftTopProperty;
        LinearLayout leftPictureContainer;
        TextView piccount;
        ImageView video;
    }
    /**
     * Holder for 113 rows: one picture plus a top and a bottom text block.
     */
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
     * Item 0 fills the picture and its optional caption. Items 1 and 2, when present, fill the top
     * and bottom text blocks, whose time goes through DateUtil.getDistanceTime without a
     * positive-time check. Clicks pass 0, 1 and 2.
     */
    private View getTemplate113View(final int position,View convertView,final TopicBlock topicBlock){
        ViewHolderTempte113 holder = null;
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
        TopicItem image = topicBlock.getTopicItems().get(0);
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
        if (image != null){
            mImageDownloader.download(image.getImg(), holder.image);
            holder.image.setOnClickListener(getOnClickListener(image, 0));
            holder.image.setOnLongClickListener(getOnItemLongClickListener(image, 0));
        }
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
                holder.sourcetop.setText(TextUtils.isEmpty(top.getSource()) ?
                        top.getSource() :
                            (" " + top.getSource()));
                holder.timetop.setText(" " + DateUtil.getDistanceTime(top.getTime()));
                holder.titletop.setText(top.getTitle());
            if (top.isIsread()){
                holder.titletop.setRead(true);
            }else{
                holder.titletop.setRead(false);
            }
            }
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
            holder.bottomContainer.setOnClickListener(getOnClickListener(bottom, 2));
            holder.bottomContainer.setOnLongClickListener(getOnItemLongClickListener(bottom, 2));
        }
        return convertView;
    }
    /**
     * Picture with a title. Corner indicators follow the same stypeid rules as 102.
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
                holder.videoProperty.setVisibility(View.VISIBLE);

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
        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
        return convertView;
    }

    /**
     * The image hint is the full screen width by 135 dp.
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
        if (!TextUtils.isEmpty(topicItem.getTitle())) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(topicItem.getTitle());
        } else {
            holder.title.setVisibility(View.GONE);
        }
        Bundle b = new Bundle();
        b.putInt("width", screenWidth);
        b.putInt("height", (int) (density * 135));
        mImageDownloader.download(topicItem.getImg(), holder.image, b);

        convertView.setOnClickListener(getOnClickListener(topicItem,
                position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem,
                position));
        return convertView;
    }
    
    /**
     * Holder for 116 rows, including the collect button.
     */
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
     * The image hint scales from a 720-pixel base: 680 by 380 at a width of 720, and 1020 by 570
     * at 1080.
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
        int sWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int w = (int)(sWidth/720f * 680);
        int h = (int)(sWidth/720f * 380);
        Bundle bundle = new Bundle();
        bundle.putInt("width", w);
        bundle.putInt("height", h);
        mImageDownloader.download(topicItem.getImg(), holder.image,bundle);
        holder.collectionView.setVisibility(topicItem.isShowCollect() ? View.VISIBLE : View.GONE);
        holder.collectionView.setCollect(topicItem.isCollect());
        holder.collectionView.setOnClickListener(getCollectListener(topicItem, position));
        holder.image.setVisibility(View.VISIBLE);
        holder.leftTopTextView.setVisibility(View.GONE);
        holder.leftProperty.setVisibility(View.GONE);
        holder.leftContainer.setVisibility(View.GONE);
        switch (topicItem.getStypeid()) {
            case 1:
                holder.leftTopTextView.setVisibility(View.GONE);
                holder.leftProperty.setVisibility(View.GONE);
                holder.leftContainer.setVisibility(View.GONE);
                // The image is hidden and the description shown only when the image string is
                // exactly empty. A null image leaves the description as a recycled row last set it.
                if("".equals(topicItem.getImg())){
                    holder.image.setVisibility(View.GONE);
                    holder.desc.setVisibility(View.VISIBLE);
                    holder.desc.setText(topicItem.getDesc());
                }
                break;
            // Stypeid 2 hides the image. The image is made visible again before the switch on
            // every bind, so later items on a recycled row show their image.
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
        
        // For stypeid 2, the title slot shows the subtitle and the description is hidden.
        if(TextUtils.isEmpty(topicItem.getTitle())){
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setVisibility(View.VISIBLE);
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
        // stypeid 6 with a time changes the status icon. For stypeid 2 with a time, the time slot
        // shows the title.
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

	/**
	 * 117模版
	 * @param position
	 * @param convertView
	 * @param topicItem
	 * @return
	 */
	private View getTemplate117View(final int position, View convertView,final  TopicItem topicItem) {
		// Builds the brand issue row. The read button opens the reader, the cover opens it too but
		// sends a ping-back first, and the download button starts a download.
		ViewHolderTemplate117 holder;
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
		// The footer's bid is mTopicInfoId parsed as an int, or 2 when it is null. A non-numeric
		// id throws, the exception is caught, and the footer keeps its earlier listener.
		try {
			holder.footer.setOnClickListener(getFooterClick(type, mTopicInfoId != null ? Integer.parseInt(mTopicInfoId) : 2, topicItem));
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		return convertView;
	}
	/**
	 * Opens BrandListActivity for bid with an empty extra.
	 */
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
		// Three equal columns. The margin is three row margins plus the list margin, the column
		// width is (screen width - margin) / 3, and the height is 80 percent of that. At 720 with
		// margins of 10 and 20 px: (720 - 50) / 3 = 223, and the height is 178.
		ViewHolderTemplatezixunThree holer;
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

		// The hot count is shown even when it is 0.
		holer.hot.setText(String.valueOf(topicItem.getHot()));

		holer.source.setText(topicItem.getSource());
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
		// The placeholder drawable follows night mode.
		int resId;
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
		
		// A ping-back goes out before the item opens. After that, the read flag and the collect
		// listener are handled as in the shared click listener.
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
		// Uses the same column width math as the three-picture item row, but with a 135/102 height
		// ratio, so a width of 223 gives a height of 295. Up to three items are bound by index,
		// and the first one also supplies the title.
		ViewHolderMagazineThree holder;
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
		ArrayList<TopicItem> list = topicItem.getTopicItems();
		// Items beyond the third are ignored. With fewer than three, the later slots keep their
		// previous images and listeners.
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
		// Two big pictures side by side, from items 0 and 1. Titles pass through addEmpty, and
		// both sides get the same line count from the longer title's byte length: over 48 bytes
		// gives three lines, over 24 two, 0 none, anything else one. When both lengths are equal,
		// the line counts are not changed.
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
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				TopicItem item1 = list.get(i);
				zhuanti.left_text.setText(addEmpty(item1.getTitle()));
				// TruncateAt.valueOf with END gives TruncateAt.END, which puts the ellipsis at the
				// end.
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
		// With UTF-8, a CJK character takes three bytes, so 8 of them make 24 bytes and one line,
		// while 9 make 27 bytes and two lines. Example: left 30 and right 10 give both sides two
		// lines.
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
	 * Puts a space on each side of fullwidth ASCII-form characters (U+FF01 to U+FF5E) that sit at
	 * index 7, 15 or 23 when not last, or at index 8, 16 or 22. replace swaps every occurrence of
	 * that character in content, not just the one at that index, and the indexes are counted in
	 * the trimmed text. The result is trimmed.
	 */
	private String addEmpty(String content) {
		char[] charry = content.trim().toCharArray();
		for (int i = 0; i < charry.length; i++) {
			if (charry[i] > 65280 && charry[i] < 65375) {
				if (i == 15 && i != charry.length - 1 || (i == 23 && i != charry.length - 1) || (i == 7 && i != charry.length - 1) || i == 8 || i == 16 || i == 22) {
					content = content.replace(charry[i] + "", " " + charry[i] + " ");
				}

			}
		}
		return content.trim();
	}

	/**
	 * Uses the platform default charset, which is UTF-8 on Android.
	 */
	private int getFontByteLength(String s) {
		byte[] b = s.getBytes();
		return b.length;
	}

	/*
	 * 广告模版
	 */
	private View getTemplate10001(View convertView, TopicItem topicItem) {
		// The AdFeedView is created once per inflated row and then reused. Each bind sets the data
		// and the share listener, calls create, clears the container and adds the view back. Null
		// ad data leaves the container as it was.
		ViewHolderAdFeed adFeed;
		if ((convertView == null) || !(convertView.getId() == R.id.template_10001)) {
			convertView = mLayoutInflater.inflate(R.layout.template10001, null, false);
			adFeed = new ViewHolderAdFeed();
			adFeed.contentLayout = (FrameLayout) convertView.findViewById(R.id.template10001_fl);
			adFeed.view = new AdFeedView(mContext);
			convertView.setTag(adFeed);
		} else {
			adFeed = (ViewHolderAdFeed) convertView.getTag();
		}
		AdData data = topicItem.getAdData().getmAdData();
		if ((data != null) && (adFeed.view != null)) {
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
			adFeed.contentLayout.removeAllViews();
			adFeed.contentLayout.addView(adFeed.view);
		}

		return convertView;
	}

	/**
	 * Returns the ad feed view bound most recently, or null after destoryFeedView.
	 */
	public AdFeedView getAdFeedView() {
		return mFeedView;
	}

	/**
	 * Drops the reference only; the view stays in its row until that row is rebound.
	 */
	public void destoryFeedView() {
		mFeedView = null;
	}

	/**
	 * thingId m1, m2 or m3 goes into the ping-back as e80 and tells which slot was clicked.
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

	/**
	 * Holder for ad feed rows: the container and the one AdFeedView created for it.
	 */
	private class ViewHolderAdFeed {
		FrameLayout contentLayout;
		AdFeedView view;
	}

	/**
	 * Holder for the two-picture 142 rows.
	 */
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

	/**
	 * Holder for three-picture item rows.
	 */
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

    /**
     * Holder for 118 rows.
     */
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


    /**
     * Holder for 119 rows, which add a collect button.
     */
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

    /**
     * Holder for the 120 and 125 thumbnail rows.
     */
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
     * The image width is the screen width minus 20 dp. The height scales the source height by
     * screenWidth / 720, multiplying on wide screens and dividing on narrow ones, and is then
     * capped at the width. At 1080 and density 3, a 400 px source gives 600, within 1020. At 480
     * and density 1.5, 400 / 0.667 gives 600, capped at 450.
     */
    private View getTemlpate118View(final int position, View convertView, final TopicItem topicItem){
        ViewHolderTempte118 viewHolderT118;
        if (convertView != null && convertView.getId() == R.id.template118){
            viewHolderT118 = (ViewHolderTempte118) convertView.getTag();
        } else {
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


        viewHolderT118.isNewMessage.setVisibility(topicItem.isShowNewMessage() ? View.VISIBLE : View.GONE);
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
        viewHolderT118.image.setLayoutParams(lp);
        Bundle bundle = new Bundle();
        bundle.putInt("width", imgWidth);
        bundle.putInt("height", newHeight);



        mImageDownloader.download(topicItem.getImg(), viewHolderT118.image, bundle);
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
                viewHolderT118.leftContainer.setVisibility(View.VISIBLE);

                viewHolderT118.pictureCount.setText(new StringBuilder(String.valueOf(topicItem.getPiccount())).toString());
                break;
            case 4: // video
                viewHolderT118.videoProperty.setVisibility(View.VISIBLE);
                break;
            case 5:
                break;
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
        if (topicItem.isIsread()) {
            viewHolderT118.title.setRead(true);
        }
        else {
            viewHolderT118.title.setRead(false);
        }

        if (TextUtils.isEmpty(topicItem.getTitle())){
            viewHolderT118.title.setVisibility(View.GONE);
        }
        else {
            viewHolderT118.title.setVisibility(View.VISIBLE);
            viewHolderT118.title.setText(topicItem.getTitle());
        }
        // The hot count text is set in every case, including 0.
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
        viewHolderT118.source.setText(TextUtils.isEmpty(topicItem.getSource()) ? topicItem.getSource() : " " + topicItem.getSource());

        convertView.setOnClickListener(getOnClickListener(topicItem, position));
        convertView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
        return convertView;
    }


    /**
     * Uses the same sizing and stypeid rules as 118, plus a collect toggle bound from the item's
     * collect flags.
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
     * The thumbnail hint is 100 by 90 times the truncated density: 200 by 180 at density 2, and
     * 100 by 90 at 1.5.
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


        int imgWidth = mContext.getResources().getDisplayMetrics().widthPixels;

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

    /**
     * Holder for rows that show only a time, shared by 121 and 20001.
     */
    class ViewHolder121 {
        TextView time;
    }

    /**
     * Holder for 122 rows: big and small images, description, count and caption.
     */
    class ViewHolder122 {
        ImageView bigimage;
        ImageView smallImage;
        TextView desc;
        TextView count;
        TextView name;
    }

    /**
     * Shows only the time, formatted by DateUtil.getTimeLineTime.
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
     * Reuses the 121 layout and holder, and shows the time formatted by
     * DateUtil.parserTimeLongToMD.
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
     * Layout params are set only when the row is inflated. The big image is screenWidth by 4/9 of
     * it, so 720 gives 320. The small image is 75 by 70 dp, aligned to the big image's bottom with
     * a negative 28 dp margin so it hangs below that edge, and 17 dp from the left.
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
            RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 4 / 9);
            viewholder122.bigimage.setLayoutParams(bigParams);

            RelativeLayout.LayoutParams smallparams = new RelativeLayout.LayoutParams((int) (75 * mContext.getResources().getDisplayMetrics().density), (int) (70 * mContext.getResources().getDisplayMetrics().density));
            smallparams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.template122_bigimage);
            smallparams.bottomMargin = (int) -(28 * mContext.getResources().getDisplayMetrics().density);
            smallparams.leftMargin = (int) (17 * mContext.getResources().getDisplayMetrics().density);

            viewholder122.smallImage.setLayoutParams(smallparams);
            convertView.setTag(viewholder122);
        }

        viewholder122.name.setText(topicItem.getStypename());
        // The description is set only when it is non-empty and not the literal text null;
        // otherwise a recycled row keeps its previous text.
        if (!TextUtils.isEmpty(topicItem.getDesc()) && !"null".equalsIgnoreCase(topicItem.getDesc()))
            viewholder122.desc.setText(topicItem.getDesc());
        // The count uses the default locale's digit grouping, so 12345 shows as 12,345 in an
        // English locale.
        viewholder122.count.setText(mContext.getResources().getString(R.string.care_mag) + " " + getFormater(topicItem.getCount()));
        if (!TextUtils.isEmpty(topicItem.getImg()))
            mImageDownloader.download(topicItem.getImg(), viewholder122.smallImage);
        if (!TextUtils.isEmpty(topicItem.getBigimg()))
            mImageDownloader.download(topicItem.getBigimg(), viewholder122.bigimage);

        viewholder122.bigimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The big image opens the item's url in WebActivity, but only when the url is
                // non-empty.
                if (!TextUtils.isEmpty(topicItem.getUrl())) {
                    WebActivity.invoke(mContext, topicItem.getUrl(), topicItem.getStypename());
                }
            }
        });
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
        // Reads the saved bookmark page for the user and the issue. A page above 1 asks whether to
        // continue reading, but only when mContext is a FragmentActivity. Confirming opens at
        // id:page, for example 57:12, and cancelling opens from the start. Otherwise the reader
        // opens directly. The cover path, where readTab is false, also sends a ping-back.
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int page = SharedPreferencesUtil.getBookmark(mContext, VivaApplication.getUser(mContext).getUid(), String.valueOf(topic.getId()));
                if (!readTab) {
                    PingBackBean pbb = new PingBackBean("011380005", "", "01137", "");
                    PingBackUtil.JsonToString(pbb, mContext);
                }

                if (page > 1) {
                    if(mContext instanceof FragmentActivity){
                        AlertDialogFragment.newInstance().showView(((FragmentActivity) mContext).getSupportFragmentManager(),
                                mContext.getString(R.string.download_is_continue_read), mContext.getString(R.string.cancel),
                                mContext.getString(R.string.comfirm),
                                new AlertDialogFragment.OnButtonListener() {
                                    @Override
                                    public void onClickRight() {
                                        VPlayerActivity.invokeOnline((FragmentActivity) mContext, new StringBuilder(String.valueOf(topic.getId())).append(":").append(String.valueOf(page)).toString(), DataTools.getSubId(mTopicInfoId));
                                    }

                                    @Override
                                    public void onClickLeft(String data) {
                                        VPlayerActivity.invokeOnline((FragmentActivity) mContext, String.valueOf(topic.getId()), DataTools.getSubId(mTopicInfoId));
                                    }
                                });
                    }
                } else {
                    VPlayerActivity.invokeOnline((FragmentActivity) mContext, String.valueOf(topic.getId()), DataTools.getSubId(mTopicInfoId));
                }
            }
        };
        return l;
    }
	/**
	 * 下载按钮点击事件
	 */
	private View.OnClickListener getDownloadClickListener(final TopicItem topic) {
		// Starts a download of the issue id with mode 1 and sends two ping-backs; the second
		// carries e42 as the id and e54 as 0.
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
		// Scans TopicBlock's declared fields and returns true when a public int field holds the
		// template value. newInstance needs an accessible no-arg constructor. Any of the three
		// caught exceptions makes the result false, which drops the title row. For a static field,
		// getInt ignores its object argument.
		try {
			Class<?> clazz = Class.forName("viva.reader.meta.topic.TopicBlock");
			clazz.newInstance();
			
			Field[] fs = clazz.getDeclaredFields();
		    for (int i = 0; i < fs.length; i++) {  
		    	Field item = fs[i];  
		    	item.setAccessible(true);
		    	
                if(item.getType()==int.class&& Modifier.isPublic(item.getModifiers()) ) {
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

	/**
	 * Follows getCount, so a list with no rows is reported as empty.
	 */
	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
	
	//Banner广告视图
	private View adBannerView(View convertView, AdData ad, int width, int height) {

		// A new AdFocusView gets adBannerViewId, which the gallery's click listener uses to let
		// the ad handle its own click. Size, ad data and share listener are set on every bind,
		// before create.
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
		holder.bannerView.create();
		return convertView;
	}
	//广告的图片视图
	private View bannerImageView(View convertView, int width, int height,
									 TopicItem topic) {
		// The inflated root is cast to ImageView, so the template101_item root must be one. Only
		// http and https urls are downloaded, with placeholder 0; any other value leaves the image
		// as it was recycled.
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
		ImageView iamgeView = (ImageView) convertView;
		iamgeView.setLayoutParams(new Gallery.LayoutParams(width, height));
		String imgUrl = topic.getImg();
		if(URLUtil.isHttpUrl(imgUrl)||URLUtil.isHttpsUrl(imgUrl)) {
			Bundle bundle = new Bundle();
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			//下载图片
			VivaGeneralUtil.downloadImage(mContext, iamgeView, imgUrl,0, false);
		}
		return convertView;
	}

	/**
	 * Two buttons open ComicListActivity with group 2 or 1 and each sends its own ping-back. The
	 * listeners are replaced on every bind.
	 */
	private View getTemplate20002View(int position, View convertView, TopicItem topicItem) {
		ViewHolderTempte20002 holder;
		if (convertView != null && convertView.getId() == R.id.template20002) {
			holder = (ViewHolderTempte20002) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.template20002, null, false);
			holder = new ViewHolderTempte20002();
			holder.btnGirl = (Button) convertView.findViewById(R.id.template101_btn_girl);
			holder.btnBoy = (Button) convertView.findViewById(R.id.template101_btn_boy);
			convertView.setTag(holder);
		}
		holder.btnGirl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ComicListActivity.class);
				intent.putExtra("group", 2);
				mContext.startActivity(intent);
				PingBackBean pingBackBean = new PingBackBean("011740002", "", "01163", "01174");
				PingBackUtil.JsonToString(pingBackBean, mContext);
			}
		});
		holder.btnBoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ComicListActivity.class);
				intent.putExtra("group", 1);
				mContext.startActivity(intent);
				PingBackBean pingBackBean = new PingBackBean("011740001", "", "01163", "01174");
				PingBackUtil.JsonToString(pingBackBean, mContext);
			}
		});
		return convertView;
	}
	
	/**
	 * Holder that keeps the ad banner view of a gallery page.
	 */
	class HolderBannerView {
		AdFocusView bannerView;
	}
	
	/**
	 * Holder for image pages of the banner gallery.
	 */
	class HolderGallery {
		ImageView image;
	}
	// template5
	private class Template05Adapter extends BaseAdapter {
		/**
		 * Endless-scroll adapter for the banner gallery. With more than one item it reports 500
		 * extra rows and maps every position back with modulo, so 3 items give 503 rows and
		 * position 7 shows item 1.
		 */
		int mTotalCount = 0;
		List<TopicItem> mTopicItems;
		public Template05Adapter(List<TopicItem> topicItems) {
			mTopicItems = topicItems;
			mTotalCount = 0;
			if (null != mTopicItems)
				mTotalCount = mTopicItems.size() + 500;
			VivaLog.d(TAG, "Template05Adapter(). " + mTopicItems.size());
		}

		@Override
		public int getCount() {
			// A single item is not repeated, so the gallery cannot scroll past it.
			return mTopicItems.size() > 1 ? mTotalCount : mTopicItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mTopicItems.size() > 1 ? mTopicItems.get(position
					% mTopicItems.size()) : mTopicItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mTopicItems.size() > 1 ? position % mTopicItems.size()
					: position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			TopicItem topic = mTopicItems.size() > 1 ? mTopicItems.get(position
					% mTopicItems.size()) : mTopicItems.get(position);
			// The banner height is 11/18 of the width, 440 at a width of 720.
			int width = screenWidth;
			int height = (screenWidth * 11) / 18;
			// An item with banner data becomes an ad view when it carries ad data; banner data
			// without ad data returns convertView as given. An item without banner data is shown
			// as an image.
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
	/**
	 * Formats with the default locale's number format, which includes digit grouping.
	 */
	private String getFormater(int number) {
		NumberFormat formater = NumberFormat.getNumberInstance();
		return formater.format(number);
	}
	// template09
	class ViewHolderTempate9 {
		TextView content;
		ImageView img;
	}

	/**
	 * 停止
	 */
	public void stopBanner() {
		// Acts only when the last bound banner gallery is a TipGallery.
		if (null != mGallery && mGallery instanceof TipGallery) {
			TipGallery gallery = ((TipGallery) mGallery);

			gallery.stopTimer();
		}
	}

	/**
	 * Cancels the timer and drops the reference, so start and stop do nothing until a banner row
	 * binds again.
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
		// Restarts the timer of the last bound TipGallery; it does nothing after cancelBannerTimer
		// has cleared the reference.
		if (null != mGallery && mGallery instanceof TipGallery) {
			TipGallery gallery = ((TipGallery) mGallery);
			gallery.startTimer();
		}
	}
	/**
	 * Holder for the two buttons of the 20002 row.
	 */
	class ViewHolderTempte20002{
		 Button btnGirl;
		 Button btnBoy;
	}
}
