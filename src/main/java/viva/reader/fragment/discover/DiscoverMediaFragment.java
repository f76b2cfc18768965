/*
 * Lists media subscriptions, each with a subscribe toggle and a follower count, under an optional
 * banner carousel. The media list comes either from newInstance or from the logged-in user's
 * subscription sets. Banners come from the user's banner sets. onResume reloads both from the user
 * and refreshes the adapter. MediaAdapter puts the banner row at position 0 when banners exist and
 * shifts every media row down by one. BannerAdapter reports 500 extra positions and maps each one
 * back to a banner with a modulo, so the gallery can keep scrolling past the last banner.
 */
package viva.reader.fragment.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.discover.BannerBlockModel;
import viva.reader.meta.discover.BannerSetModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.MagPageView;
import viva.reader.widget.TipGallery;

public class DiscoverMediaFragment extends BaseFragment {
	private ListView listView;
	private ArrayList<Subscription> media;
	private LayoutInflater layoutInflater;
	private ImageDownloader imageDownloader;
	private ArrayList<TopicItem> banners = new ArrayList<TopicItem>();
	private boolean hasBanner ;
	private int bannerPosition;
	private MediaAdapter mediaAdapter;
	private int width ;
	/**
	 * The list is kept in a field, not in the arguments bundle. onResume calls initData
	 * unconditionally, so a list passed here is replaced by the user's data once the fragment
	 * resumes.
	 */
	public static DiscoverMediaFragment newInstance(ArrayList<Subscription> media){
		DiscoverMediaFragment mediaFragment = new DiscoverMediaFragment();
		mediaFragment.media = media;
		return mediaFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_discover_media,null);
		layoutInflater = LayoutInflater.from(getActivity());
		listView = (ListView)layout.findViewById(R.id.discover_media_list);
		listView.requestDisallowInterceptTouchEvent(true);
		imageDownloader = new ImageDownloader(getActivity(), FileUtil.instance().getImgDir());
		// The screen width in pixels sizes both the banner images (height is 48% of the width) and
		// the media logos (20% of the width, square).
		width = getActivity().getResources().getDisplayMetrics().widthPixels;
		if(media == null ){
			initData();
		}
		initBanner();
		mediaAdapter = new MediaAdapter();
		listView.setAdapter(mediaAdapter);
		return layout;
	}

	
	private void initData() {
		// The user must have at least two subscription sets. The media list is the children of the
		// child set with id 10 inside the second set. If no child has that id, media stays an
		// empty list.
		ArrayList<SubscriptionSet> mData = (ArrayList<SubscriptionSet>) VivaApplication.getUser(getActivity()).getSubscriptionSet().get(1).getChildren();
		media = new ArrayList<Subscription>();
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getId() == 10) {
				media = (ArrayList<Subscription>) mData.get(i).getChildren();
				break;
			}
		}
	}

	/**
	 * Banners are read only when there are at least three banner sets, from the first block of the
	 * third set. A null item list becomes an empty list. hasBanner is only ever set to true here,
	 * and when there are too few sets, banners keeps its earlier value.
	 */
	private void initBanner() {	
		ArrayList<BannerSetModel> setModels = VivaApplication.getUser(getActivity()).getBannerSetModels();
		//只使用第三个数据
		if (setModels != null && setModels.size() >= 3) {
			ArrayList<BannerBlockModel> blockModels = setModels.get(2).getBannerBlockModels();
			if(blockModels != null && blockModels.size() > 0){
				banners = blockModels.get(0).getBannerItemModels();
				if (banners != null) {
					if (banners.size() > 0) {
						hasBanner = true;
					}
				} else {
					banners = new ArrayList<TopicItem>();
				}
			}
		}
	}
	@Override
	public void onResume() {
		// Reloading on every resume lets subscription changes made on other screens show up when
		// the user returns.
		initData();
		initBanner();
		updateUI();
		super.onResume();
	}
	/**
	 * The null check covers calls made before onCreateView has created the adapter.
	 */
	public void updateUI(){
		if(mediaAdapter!=null){
		mediaAdapter.notifyDataSetChanged();	
		}
	}
	private View.OnClickListener getOnClickListener(final Subscription subscription) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 1 and 10 open InterestActivity and pass the type again as the fifth
				// argument. Every other type opens BrandActivity.
				if (subscription.getType() == 1) {
					InterestActivity.invoke(getActivity(), subscription.getId(), subscription.getType(), subscription.getUser_id(), 1,"");
				} else if(subscription.getType() == 10) {
					InterestActivity.invoke(getActivity(), subscription.getId(), subscription.getType(), subscription.getUser_id(), 10,"");
				} else {
					BrandActivity.invoke(getActivity(), subscription);
				}
			}
		};

		return onClickListener;
	}
	
	private  View.OnClickListener getOnSubClickListener(final Subscription subscription,final CheckBox checkBox,final TextView count,final int position){
		View.OnClickListener onClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The CheckBox has already toggled itself before onClick runs, so each branch sets
				// the state explicitly. Only a return of 1 counts as success and updates the
				// count; any other result reverts the box.
				if(!subscription.isIssubscribed()){
					int type = VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getFragmentManager());
					if(type == 1){
						checkBox.setChecked(true);
						subscription.setSubcount(subscription.getSubcount() + 1);
						count.setText(subscription.getSubcount()+getActivity().getString(R.string.sub_care_count));
					}else{
						checkBox.setChecked(false);
					}
					// Both branches send the same pingback event with the subscription id, name
					// and type. They differ only in the e51 value.
					PingBackBean pbb = new PingBackBean("00021008", "", "", "");
					PingBackExtra pbe = new PingBackExtra();
					pbe.setMap("e53" , String.valueOf(subscription.getId()));
					pbe.setMap("e44" , subscription.getName() );
					pbe.setMap("e61" ,"0");
					pbe.setMap("e66" ,subscription.getType()+"" );
					pbe.setMap("e51" ,"1");
					pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb,getActivity()); 
				}else{
					int type = VivaApplication.getUser(getActivity()).unSubscribe(subscription, getActivity());
					if(type == 1){
						checkBox.setChecked(false);
						subscription.setSubcount(subscription.getSubcount() - 1);
						// The stored count may go negative, but it is displayed as 0. For example,
						// a count of 0 after an unsubscribe becomes -1 and shows "0".
						if(subscription.getSubcount() < 0){
							count.setText("0"+getActivity().getString(R.string.sub_care_count));
						}else{
							count.setText(subscription.getSubcount()+getActivity().getString(R.string.sub_care_count));
						} 
					}else{
						checkBox.setChecked(true);
					}
					PingBackBean pbb = new PingBackBean("00021008", "", "", "");
					PingBackExtra pbe = new PingBackExtra();
					pbe.setMap("e53" , String.valueOf(subscription.getId()));
					pbe.setMap("e44" , subscription.getName() );
					pbe.setMap("e61" ,"0");
					pbe.setMap("e66" ,subscription.getType()+"" );
					pbe.setMap("e51" ,"0");
					pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb,getActivity()); 
				}
			}
		};
		return onClickListener;
	}
	
	private class MediaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Adds one row for the banner carousel when there are banners.
			return banners.size() == 0 ? media.size() : media.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return hasBanner ? (position == 0 ? getBannerView(position, convertView, parent) : getMediaView(position, convertView, parent)) : getMediaView(position, convertView, parent);
		}

		private View getBannerView(int position, View convertView, ViewGroup parent) {
			Banner holder;
			// The root id check keeps a recycled media row from being reused as the banner row,
			// and the reverse in getMediaView.
			if (convertView == null || convertView.getId() != R.id.discover_banner_layout) {
				holder = new Banner();
				convertView = layoutInflater.inflate(R.layout.fragment_discover_banner, null);
				holder.gallery = (TipGallery) convertView.findViewById(R.id.discover_banner_gallery);
				holder.radio = (MagPageView) convertView.findViewById(R.id.discover_banner_count);
				convertView.setTag(holder);
			} else {
				holder = (Banner) convertView.getTag();
			}
			// The page indicator is hidden when there is only one banner, since there is nothing
			// to page through.
			holder.radio.setCount(banners.size());
			holder.radio.setVisibility(View.VISIBLE);
			if(banners.size()==1){
				holder.radio.setVisibility(View.INVISIBLE);
			}			
			// A new BannerAdapter is set on each bind. The gallery is then restored to
			// bannerPosition, the raw position of the last clicked banner.
			holder.gallery.setAdapter(new BannerAdapter());
			holder.gallery.setSelection(bannerPosition);
			holder.radio.setSelected(bannerPosition);
			final Banner banner = holder;
			holder.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Maps the raw gallery position to a banner index. For example, with 3
					// banners, position 7 gives 7 % 3 = 1.
					int i = banners.size() > 1 ? position % banners.size() : position;
					banner.radio.setSelected(i);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			holder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					TopicItem item;
					if (banners.size() > 1) {
						item = banners.get(position % banners.size());
					} else {
						item = banners.get(position);
					}	
					TopicItemClickUtil.onFocusClick(item, getActivity(), position,true,item.getBlockid());
					// Saves the raw position, not the modulo, so setSelection on the next bind
					// returns to the same spot in the extended range.
					bannerPosition = position;
				}
			});
			return convertView;
		}

		private View getMediaView(int position, View convertView, ViewGroup parent) {
			Item holder;
			if (convertView == null || convertView.getId() != R.id.discover_media_list_item_layout) {
				holder = new Item();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discover_media_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.discover_media_title);
				holder.image = (ImageView) convertView.findViewById(R.id.discover_media_image);
				holder.desc = (TextView) convertView.findViewById(R.id.discover_media_count);
				holder.isSub = (CheckBox)convertView.findViewById(R.id.discover_media_istrue);
				convertView.setTag(holder);
			} else {
				holder = (Item) convertView.getTag();
			}
			calImage(holder.image);
			Subscription subscription ;
			if(hasBanner){
				// With a banner, media rows are offset by one: list position 1 shows media item 0.
				subscription = media.get(position - 1);
			}else{
				subscription = media.get(position);
			}
			holder.title.setText(subscription.getName());
			if(subscription.getSubcount()<0){
				holder.desc.setText("0"+getActivity().getResources().getString(R.string.sub_care_count));
			}else{
				holder.desc.setText(subscription.getSubcount()+getActivity().getResources().getString(R.string.sub_care_count));	
			}
			if(subscription.isIssubscribed()){
					holder.isSub.setChecked(true);
				}else{
					holder.isSub.setChecked(false);
				}
			Bundle bundle = new Bundle();
			bundle.putBoolean("transparent", true);
			imageDownloader.download(subscription.getLogo(), holder.image, bundle);
			// Listeners are reassigned on every bind, so a recycled row always acts on the
			// subscription it currently shows.
			holder.isSub.setOnClickListener(getOnSubClickListener(subscription,holder.isSub,holder.desc,position));
			convertView.setOnClickListener(getOnClickListener(subscription));
			return convertView;
		}
	}

	class Banner {
		TipGallery gallery;
		MagPageView radio;
	}

	class Item {
		TextView title;
		ImageView image;
		TextView desc;
		CheckBox isSub;
	}

	class BannerItem {
		ImageView imageView;
	}

	class BannerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With more than one banner the count is inflated by 500 so the gallery can wrap. For
			// example, 3 banners give 503 positions, and getItem, getItemId and getView all reduce
			// the position modulo 3. A single banner gets no extra positions.
			return banners.size()>1?banners.size()+500:banners.size();
		}

		@Override
		public Object getItem(int position) {
			return banners.size() > 1 ? banners.get(position % banners.size()) : banners.get(position);
		}

		@Override
		public long getItemId(int position) {
			return banners.size() > 1 ? position % banners.size() : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			TopicItem topicItem ;
			if(banners.size() > 1) {
				topicItem = banners.get(position % banners.size());
			}else{
				topicItem = banners.get(position);
			}
			BannerItem bannerItem;
			if (convertView == null) {
				bannerItem = new BannerItem();
				convertView = layoutInflater.inflate(R.layout.fragment_discover_banner_item, null);
				bannerItem.imageView = (ImageView) convertView.findViewById(R.id.discover_banner_image);
				// Each banner is full screen width, with height at 48% of the width. For example,
				// a width of 1080 gives a height of (int) 518.4 = 518.
				bannerItem.imageView.setLayoutParams(new Gallery.LayoutParams(width, (int) ((float) width * 0.48f)));
				convertView.setTag(bannerItem);
			} else {
				bannerItem = (BannerItem) convertView.getTag();
			}		
			// Only http and https urls are downloaded. Any other value leaves the image view
			// showing whatever it showed before.
			if (URLUtil.isHttpUrl(topicItem.getImg()) || URLUtil.isHttpsUrl(topicItem.getImg())) {
				Bundle args = new Bundle();
				imageDownloader.download(topicItem.getImg(), bannerItem.imageView, args);
			}
			return convertView;
		}
	}

	/**
	 * Resizes the existing layout params in place, so the view must already have layout params.
	 * The logo becomes a square 20% of the screen width; for example, 1080 gives 216 by 216.
	 */
	private void calImage(ImageView imageView) {
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.width = (int) ((float)width * 0.2);
		layoutParams.height = (int) (float) layoutParams.width;
		imageView.setLayoutParams(layoutParams);
	}
}
