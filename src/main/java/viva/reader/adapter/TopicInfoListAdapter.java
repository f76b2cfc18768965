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

/**
 * Flattens a list of TopicBlock into one row list. Each row in mData is a String[] title row
 * {name, more}, a whole TopicBlock drawn by one template view, or a single TopicItem taken out of
 * its block. getView dispatches on that type and then on the template number.
 */
public class TopicInfoListAdapter extends BaseAdapter {
	Context mContext;
	String mTopicInfoId;
	ArrayList<Object> mData;
	private static final String TAG = TopicInfoListAdapter.class.getName();
	private ImageDownloader mImageDownloader;
	private LayoutInflater mLayoutInflater;
	private boolean isShowTitle;
	int mLayoutMargin;
	int mCloWidth;
	int mCloHeight;
	private float density;
	private Resources res;

	private boolean isFromHotArticle = false;
	public static final int GAOYUAN_WIDTH_VERSION_1 = 720;
	private OnCollectStateChangeLitener mCollectListener;
	Boolean isNight;
	private int type;

	Animation anim;
	ArrayList<Integer> article;
	Subscription sub;
	private long mTimesamp;
	String userId = String.valueOf(Login.getLoginId(VivaApplication.getAppContext()));
	private TextView sub_count;
	private RelativeLayout me_sub_num_layout;
	private Subscription mSubscription;
	private ArrayList<SubNew> listNew;
	private Gallery mGallery = null;
	private AdFeedView mFeedView = null;
	private Fragment mFragment;
	ArrayList<SubNew> subNewList = new ArrayList<SubNew>();
	int gettemplate129View_position = 0;
	private final int MSG_UPDATE_UI = 1000;
	private Handler mUIHandler;
	private int  screenWidth;

	public static interface OnCollectStateChangeLitener{
		public void onColectClick(TopicItem item,boolean isCollect);
	}
	/**
	 * All constructors build their row list through resetData, so the listView's first frame
	 * already has data. isShowTitle is only set by this constructor and the one below; the other
	 * two leave it false, so they never add title rows.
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
	 * A click opens the item through TopicItemClickUtil and marks it read. It then reports a
	 * non-collect event to mCollectListener when one is set.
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
	 * Toggles the collect state only when mCollectListener is set. Uncollecting records the url in
	 * the uncollect DAO, and collecting again deletes that record if it exists.
	 * notifyDataSetChanged runs in both cases, so the row redraws even without a listener.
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
	 * A banner view whose id is VivaApplication.adBannerViewId handles its own click. Any other
	 * row is opened with the click's id used as the position.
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
	 * Adds rows after the existing ones, using the same block-to-row rules as resetData. It does
	 * not add templates 20000 or 122, so those fall into default and are split into items.
	 */
	public void appendData(List<TopicBlock> data, boolean boolarticle) {
		if (mData == null) {
			mData = new ArrayList<Object>();
		}

		for (TopicBlock topicBlock : data) {
			if (topicBlock != null) {
				// The title row goes before a block only if the block has a name and items, is not
				// a 129/130/131 block, isShowTitle is set, and refl accepts the template.
				if (topicBlock.getName() != null && !"".equals(topicBlock.getName()) && topicBlock.getTopicItems() != null
						&& topicBlock.getTopicItems().size() > 0 && topicBlock.getTemplate() != 131 && topicBlock.getTemplate() != 129
						&& topicBlock.getTemplate() != 130&&isShowTitle&&refl(topicBlock.getTemplate())) {
					mData.add(new String[] { topicBlock.getName(), topicBlock.getMore() });
				}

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
				default:
					for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
						TopicItem topicItem = (TopicItem) topicBlock.getTopicItems().get(i);
						mData.add(topicItem);
					}
					break;
				}
			}
		}
		Log.d("", mData.size() + "");

		checkData();
	}
	/**
	 * Template 131 blocks are added without checking their items, so empty or null ones are
	 * removed here. Otherwise getTemplate131View would get a block with nothing to show.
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
	 * Inserts the new rows starting at index, and index moves forward after each insert so the
	 * rows keep their order.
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
						mData.add(index, topicBlock);
						index++;
					}
					break;
				case 142:
					if (topicBlock.getTopicItems().size() > 0) {
						mData.add(topicBlock);
					}
					break;
				//如果是推送模板，直接将原数组中，已推送模板的元素替换
				case 138:{
					if(mData != null && mData.size() > index && mData.get(index) != null){
						for(int i=0;i<mData.size();i++){
							if(mData.get(i) instanceof TopicBlock && ((TopicBlock)mData.get(i)).getTemplate() == 138){
								mData.set(i, topicBlock);
							}
						}
						break;
					}
				}
				default:
					for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
						TopicItem topicItem = (TopicItem) topicBlock.getTopicItems().get(i);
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
	 * Throws away the current rows and rebuilds them from data. Only resetData excludes 138 from
	 * getting a title row.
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
				// Each item is inserted at position 0, so template 122 items end up above every
				// row added so far and in reverse order. For example, items a, b, c become c, b, a
				// at the top.
				case 122:
					for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
						TopicItem topicItem = (TopicItem) topicBlock.getTopicItems().get(i);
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
						TopicItem topicItem = (TopicItem) topicBlock.getTopicItems().get(i);
						mData.add(topicItem);
					}
					break;
				}
			}
		}
		
		// Handler() binds to the Looper of the calling thread, so resetData must run on the UI
		// thread. Each reset replaces the handler, and a message with MSG_UPDATE_UI triggers a
		// redraw.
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
	 * Leaves mData empty but not null, so getCount keeps working. The caller still has to call
	 * notifyDataSetChanged.
	 */
	public void clearData() {
		if(mData!=null)
		mData.clear();
	}

	public TopicInfoListAdapter(Context context, List<TopicBlock> data, String topicId, int type, boolean isShowTitle) {
		this(context, data, topicId,isShowTitle);
		this.type = type;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * The id is just the position, so ids change whenever rows are inserted above.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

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

			// The corner mark for a block is taken from its first item only.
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

			setAngleMark(resultView, topicItem);

		} else if (obj instanceof String[]) {
			resultView = getBlockTitleView(position, convertView, (String[]) obj);
		}

		// A template with no view method yields null, and ListView must not receive null, so an
		// empty View is returned instead.
		if (resultView == null) {
			resultView = new View(mContext);
		}
		return resultView;
	}

	// width is 28% of the screen width, height 65% of that width
	private void calImageView(ImageView imageView) {
		// For example, with a config width of 720: 720 × 0.28 = 201.6, which becomes 201 px wide,
		// and 201 × 0.65 = 130.65, which becomes 130 px high. Both values are truncated toward
		// zero by the int casts.
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = (int) ((float) VivaApplication.config.getWidth() * 0.28);
		params.height = (int) ((float) params.width * 0.65);
		imageView.setLayoutParams(params);
	}

}
