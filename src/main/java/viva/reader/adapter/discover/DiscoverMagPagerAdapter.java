/*
 * Fills a ViewPager with pages of up to three subscriptions each, taken in list order.
 * instantiateItem inflates a page and looks up its left, middle and right slots through findView,
 * which sizes the cover images from the screen width. It loads each slot's logo through the
 * ImageDownloader and attaches two listeners per slot: one opens a detail screen and one toggles
 * the subscription. The toggle listener changes the shared Subscription object and that slot's
 * count label in place, so the list and the shown count stay in step.
 */
package viva.reader.adapter.discover;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

public class DiscoverMagPagerAdapter extends PagerAdapter{
	
	
	/**
	 * Holds the views of one page's three slots; findView fills it, and it is used only inside
	 * instantiateItem.
	 */
	class MagItem{
		RelativeLayout left, middle, right;
		ImageView left_mag, middle_mag, right_mag;
		TextView left_title, middle_title, right_title;
		TextView left_desc, middle_desc, right_desc;
		CheckBox left_sub, middle_sub, right_sub;
	}

	public static final int MAG = 2;
	/**
	 * Subscription type that calImageView compares against to choose the wide, short cover shape.
	 */
	public static final int MEDIA = 8;
	/**
	 * Screen width in pixels, read once in the constructor; calImageView sizes every cover as a
	 * fraction of it.
	 */
	private int width;
	private Activity context;
	/**
	 * Held by reference, not copied; page p reads indices p * 3, p * 3 + 1 and p * 3 + 2.
	 */
	private ArrayList<Subscription> mags;
	private ImageDownloader imageDownloader;
	private FragmentManager fragmentManager;

	public DiscoverMagPagerAdapter(Activity context, ArrayList<Subscription> mag, FragmentManager fragmentManager){
		super();
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.mags = mag;
		this.imageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		
	}

	@Override
	public int getCount() {
		return getMagItemCount();
	}
	
	// Three subscriptions per page, at most three pages.
	private int getMagItemCount(){
		// For example, 5 subscriptions give 2 pages and 10 give 3, so items past the ninth never
		// get a page.
		int count = mags.size(); 
		if (count == 0){
			return 0;
		}
		if (count <= 3){
			count = 1;
		}else if(count > 3 && count <= 6){
			count = 2;
		}else{
			count =3;
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return view == object;
	}
	
	/**
	 * Type 10 subscriptions use the sub_care_count text and pass 6 as sub's types argument. Other
	 * types use sub_count and pass 7.
	 */
	private OnClickListener getOnSubListener(final Subscription subscription, final CheckBox checkBox, final TextView count, final int position){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (subscription != null && subscription.getType() == 10) {
					if(!subscription.isIssubscribed()){
						sub(subscription, checkBox, count, R.string.sub_care_count, 6);
					}
					else{
						unSub(subscription, checkBox, count, R.string.sub_care_count);
					}
				}else {
					if(!subscription.isIssubscribed()){
						sub(subscription, checkBox, count, R.string.sub_count, 7);
					}
					else{
						unSub(subscription, checkBox, count, R.string.sub_count);
					}
				}
				
			}
			// A result of 1 counts as success: the local count rises by one and the label is
			// rewritten, so 41 becomes 42 followed by the resId text. Any other result unchecks
			// the box, undoing the toggle the click itself made.
			private void sub(Subscription subscription, CheckBox checkBox, TextView count, int resId, int types){
				int type = VivaApplication.getUser(context).subscribe(subscription, context, fragmentManager);

				if (type == 1) {
					checkBox.setChecked(true);
					subscription.setSubcount(subscription.getSubcount() + 1);
					count.setText(subscription.getSubcount() + context.getString(resId));
				}else {
					checkBox.setChecked(false);
				}
			}
			// Mirrors sub. On result 1 the count drops by one, and a value below zero is shown as
			// 0 while the stored count stays negative. Otherwise the box is checked again.
			private void unSub(Subscription subscription, CheckBox checkBox, TextView count, int resId){
				int type = VivaApplication.getUser(context).unSubscribe(subscription, context);
				if (type == 1) {
					checkBox.setChecked(false);
					subscription.setSubcount(subscription.getSubcount() - 1);
					if(subscription.getSubcount() <0){
						count.setText("0" + context.getString(resId));
					}else{
						count.setText(subscription.getSubcount() + context.getString(resId));
					}
				}else {
					checkBox.setChecked(true);
				}
			}
		};
	}
	/**
	 * Cover click: type 1 and type 10 open InterestActivity, passing the type again as the fifth
	 * argument. Every other type opens BrandActivity with the whole subscription.
	 */
	private android.view.View.OnClickListener getOnClickListener(final Subscription subscription){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (subscription != null && subscription.getType() == 10) {
					if (subscription.getType() == 1) {
						InterestActivity.invoke(context, subscription.getId(), subscription.getType(), subscription.getUser_id(), 1, "");
					}
					else if (subscription.getType() == 10) {
						InterestActivity.invoke(context, subscription.getId(), subscription.getType(), subscription.getUser_id(), 10, "");
					}else {
						BrandActivity.invoke(context, subscription, true);
					}
				}else {
					if (subscription.getType() == 1) {
						InterestActivity.invoke(context, subscription.getId(), subscription.getType(), subscription.getUser_id(), 1, "");
					}else {
						BrandActivity.invoke(context, subscription, true);
					}
				}
			}
		};
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The left index position * 3 always exists, because getCount only makes a page that has a
		// first item.
		MagItem item = new MagItem();
		View view =  LayoutInflater.from(context).inflate(R.layout.fragment_discover_mag_viewpager_item, null);
		Subscription subscription = mags.get(position * 3);
		// All three covers on the page are sized by the left subscription's type.
		findView(view, item, subscription.getType());
		imageDownloader.download(subscription.getLogo(), item.left_mag,getBundle(subscription));
		item.left_title.setText(subscription.getName());
		item.left_desc.setText(subscription.getSubcount() + context.getResources().getString(R.string.sub_count));
		item.left_sub.setOnClickListener(getOnSubListener(subscription, item.left_sub, item.left_desc, position * 3));
		item.left_mag.setOnClickListener(getOnClickListener(subscription));
		// A freshly inflated page starts from the layout default, so the checked state is set from
		// the model each time.
		if(subscription.isIssubscribed()){
			item.left_sub.setChecked(true);
		}else{
			item.left_sub.setChecked(false);
		}
		// Example: with 4 items, page 1 shows only index 3. Its middle and right slots become
		// INVISIBLE, which keeps their space so the left slot does not shift.
		if(position * 3 + 1 < mags.size()){
			item.middle.setVisibility(View.VISIBLE);
			Subscription middle = mags.get(position * 3 + 1);
			imageDownloader.download(middle.getLogo(), item.middle_mag,getBundle(middle));
			item.middle_title.setText(middle.getName());
			item.middle_desc.setText(middle.getSubcount() + context.getResources().getString(R.string.sub_count));
			item.middle_mag.setOnClickListener(getOnClickListener(middle));
			item.middle_sub.setOnClickListener(getOnSubListener(middle, item.middle_sub, item.middle_desc, position * 3 + 1));
			if(middle.isIssubscribed()){
				item.middle_sub.setChecked(true);
			}else{
				item.middle_sub.setChecked(false);
			}
		}else{
			item.middle = (RelativeLayout) view.findViewById(R.id.middle);
			item.middle.setVisibility(View.INVISIBLE);
		}
		// Same rule for the right slot, which needs index position * 3 + 2.
		if(position * 3 + 2 < mags.size()){
			item.right.setVisibility(View.VISIBLE);
			Subscription right = mags.get(position * 3 + 2);
			imageDownloader.download(right.getLogo(), item.right_mag,getBundle(right));
			item.right_title.setText(right.getName());
			item.right_desc.setText(right.getSubcount() + context.getResources().getString(R.string.sub_count));
			item.right_mag.setOnClickListener(getOnClickListener(right));
			item.right_sub.setOnClickListener(getOnSubListener(right, item.right_sub, item.right_desc, position * 3 + 2));
			if(right.isIssubscribed()){
				item.right_sub.setChecked(true);
			}else{
				item.right_sub.setChecked(false);
			}
		}else{
			item.right = (RelativeLayout) view.findViewById(R.id.right);
			item.right.setVisibility(View.INVISIBLE);
		}
		// The page is added to the container here, and destroyItem removes this same view object.
		container.addView(view);
		return view;
	}
	
	/**
	 * Sends the subscription type under the key "media" to the image downloader with each logo
	 * request.
	 */
	private Bundle getBundle(Subscription subscription) {
		int id = subscription.getType();
		Bundle bundle = new Bundle();
		bundle.putInt("media", id);
		return bundle;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void findView(View view, MagItem item, int type) {
		item.left =  (RelativeLayout) view.findViewById(R.id.left);
		item.left_mag = (ImageView) view.findViewById(R.id.left_mag);
		item.left_title = (TextView) view.findViewById(R.id.left_mag_title);
		item.left_desc = (TextView) view.findViewById(R.id.left_mag_desc);
		item.left_sub = (CheckBox) view.findViewById(R.id.left_mag_sub);
		calImageView(item.left_mag, type);
		
		item.middle = (RelativeLayout) view.findViewById(R.id.middle);
		item.middle_mag = (ImageView) view.findViewById(R.id.middle_mag);
		item.middle_title = (TextView) view.findViewById(R.id.middle_mag_title);
		item.middle_desc = (TextView) view.findViewById(R.id.middle_mag_desc);
		item.middle_sub = (CheckBox) view.findViewById(R.id.middle_mag_sub);
		calImageView(item.middle_mag, type);
		
		item.right = (RelativeLayout) view.findViewById(R.id.right);
		item.right_mag = (ImageView) view.findViewById(R.id.right_mag);
		item.right_title = (TextView) view.findViewById(R.id.right_mag_title);
		item.right_desc = (TextView) view.findViewById(R.id.right_mag_desc);
		item.right_sub = (CheckBox) view.findViewById(R.id.right_mag_sub);
		calImageView(item.right_mag, type);
	}
	
	/**
	 * Width is 28% of the screen. MEDIA covers are 0.63 times as tall as wide, and others are 1.33
	 * times. On a 1080 px screen that gives 302 px wide and 190 or 401 px tall, after int
	 * truncation.
	 */
	private void calImageView(ImageView imageview, int type){
		android.view.ViewGroup.LayoutParams params = imageview.getLayoutParams();
		if (type == MEDIA) {
			params.width = (int) (width * 0.28);
			params.height = (int) (params.width * 0.63);
		}else {
			params.width = (int) (width * 0.28);
			params.height = (int) (params.width * 1.33);
		}
		imageview.setLayoutParams(params);
	}
}
