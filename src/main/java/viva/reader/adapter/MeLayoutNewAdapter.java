/*
 * Fills a grid of menu cells from SourceDataBean entries, each sized from a third of the given
 * width and showing a day or night icon chosen by the bean's id. Cells with id 0 are fillers with
 * a themed background and no click handling. Every other cell shows its name and, when tapped,
 * posts the bean to the supplied Handler and plays a brief scale animation. Night mode and the two
 * badge flags are read from the global config on each bind, so a notifyDataSetChanged picks up
 * their current values.
 */
package viva.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import viva.jcwb.R;
import viva.reader.Config;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.SourceDataBean;

public class MeLayoutNewAdapter extends BaseAdapter{
	private Context context;
	private List<SourceDataBean> data;
	/**
	 * Width in pixels; the cell size and the animation pivot are both derived from one third of
	 * it.
	 */
	private int width;
	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * Display density, read only by screen buckets 4 and 5 to choose between two height formulas.
	 */
	private float density;
	/**
	 * Sets no fields; getCount and getView need the list, inflater and handler that only the
	 * five-argument constructor assigns.
	 */
	public MeLayoutNewAdapter() {
		
	}
	public MeLayoutNewAdapter( Context context, List<SourceDataBean> data ,int width , Handler handler,float density){
		this.context=context;
		this.data = data;
		this.width = width;
		this.inflater=LayoutInflater.from(context);
		this.handler = handler;	
		this.density = density;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the bean's hashCode, so equal beans give equal ids.
		return data.get(position).hashCode();
	}

	@SuppressLint({ "ViewHolder", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so no state carries
		// over between cells; the ViewHolder lint check flags this pattern and is suppressed
		// above.
		View view = inflater.inflate(R.layout.new_me_fragment_gv_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.new_me_fragment_item_img);
		final TextView tx = (TextView)view.findViewById(R.id.new_me_fragment_item_tv);
		RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.me_layout_new_item_rl);
		final LinearLayout layout1 = (LinearLayout)view.findViewById(R.id.new_me_fragment_item_img_p);
		int mesureWidth = 0;
		int mesureHeight = 0;
		// Example: width 1080 gives a cell 360 wide and a base height of (int)(360 * 0.9035) =
		// 325.
		mesureWidth  = width/3;
		mesureHeight = (int) (mesureWidth * 0.9035);
		// item size per screen bucket; computed but not applied to any view
		AbsListView.LayoutParams localLayoutParams = null;
		// The bucket number comes from an integer resource, so the case that runs depends on which
		// resource qualifiers match the device; any value outside 1 to 8 keeps the base size. With
		// width 1080, bucket 1 gives (int)(325 * 0.91) = 295.
		int where = context.getResources().getInteger(R.integer.grid_view_height);
		switch(where){
		case 1:
			localLayoutParams=new AbsListView.LayoutParams(mesureWidth, (int) (mesureHeight *0.91));
			if("release_edition".equals("dev_edition")){
				Toast.makeText(context, "hdpi", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			localLayoutParams=new AbsListView.LayoutParams(mesureWidth, mesureHeight);
			if("release_edition".equals("dev_edition")){
				Toast.makeText(context, "hdpi-960x560 ", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			localLayoutParams=new AbsListView.LayoutParams(mesureWidth, (int) (mesureHeight *0.9999));
			if("release_edition".equals("dev_edition")){
				Toast.makeText(context, "xhdpi", Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			// Below density 2.7 the height is taken from the width instead of the base height: for
			// width 1080 that is (int)(360 * 0.917) = 330.
			if(density<2.7){
				localLayoutParams=new AbsListView.LayoutParams(mesureWidth, (int) (mesureWidth * 0.917));
				if("release_edition".equals("dev_edition")){
					Toast.makeText(context, "xxhdpi-<2.7", Toast.LENGTH_SHORT).show();
				}
			}else{
				localLayoutParams=new AbsListView.LayoutParams(mesureWidth, (int) (mesureHeight * 0.91));
				if("release_edition".equals("dev_edition")){
					Toast.makeText(context, "xxhdpi-3.0", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 5:
			if(density<2.7){
				localLayoutParams=new AbsListView.LayoutParams(mesureWidth, (int) (mesureWidth * 0.917));
				if("release_edition".equals("dev_edition")){
					Toast.makeText(context, "xxhdpi-1920x1080--努比亚类型", Toast.LENGTH_SHORT).show();
				}
			}else{
			localLayoutParams=new AbsListView.LayoutParams(mesureWidth, (int) (mesureHeight * 0.995));
				if("release_edition".equals("dev_edition")){
					Toast.makeText(context, "xxhdpi-1920x1080--正常尺寸3.0", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 6:
			localLayoutParams=new AbsListView.LayoutParams(mesureWidth, (int) (mesureHeight *0.94));
			if("release_edition".equals("dev_edition")){
				Toast.makeText(context, "xhdpi-1920x1152", Toast.LENGTH_SHORT).show();
			}
			break;
		case 7:
			localLayoutParams=new AbsListView.LayoutParams(mesureWidth, (int) (mesureHeight * 0.995));
			if("release_edition".equals("dev_edition")){
				Toast.makeText(context, "xxhdpi-2560x1440", Toast.LENGTH_SHORT).show();
			}
			break;
		case 8:
			localLayoutParams=new AbsListView.LayoutParams(mesureWidth, (int) (mesureHeight * 0.93));
			if("release_edition".equals("dev_edition")){
				Toast.makeText(context, "xxhdpi-1800x1080", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			localLayoutParams=new AbsListView.LayoutParams(mesureWidth, mesureHeight);
			if("release_edition".equals("dev_edition")){
				Toast.makeText(context, "正常dpi", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		final SourceDataBean itemData = data.get(position);
		// Icons are set as the ImageView background, each id with its own day and night drawable.
		// Ids 3 and 4 share the download pair, and id 0 or any id above 10 keeps the layout's
		// default.
		switch (itemData.id) {
		case 1:
			if(VivaApplication.config.isNightMode()){
				img.setBackgroundResource(R.drawable.me_grid_community_night);
			}else{
				img.setBackgroundResource(R.drawable.me_grid_community_day);
			}
			break;
		case 2:
			if(VivaApplication.config.isNightMode()){
				img.setBackgroundResource(R.drawable.me_grid_property_shop_night);
			}else{
				img.setBackgroundResource(R.drawable.me_grid_property_shop);
			}
			break;
			
		case 3:
			if(VivaApplication.config.isNightMode()){
				img.setBackgroundResource(R.drawable.me_grid_download_night);
			}else{
				img.setBackgroundResource(R.drawable.me_grid_download);
			}
			break;
			
		case 4:
			if(VivaApplication.config.isNightMode()){
				img.setBackgroundResource(R.drawable.me_grid_download_night);
			}else{
				img.setBackgroundResource(R.drawable.me_grid_download);
			}
			break;
			
		case 5:
			if(VivaApplication.config.isNightMode()){
				img.setBackgroundResource(R.drawable.me_grid_lucky_turnplate_night);
			}else{
				img.setBackgroundResource(R.drawable.me_grid_lucky_turnplate);
			}
			break;
			
		case 6:
			// Id 6 shows its new-message badge when the config reports the daily task state as
			// set, and hides it otherwise.
			boolean everyDayIsNeedShow = VivaApplication.config.getEveryTaskState();
			if(everyDayIsNeedShow){
				ImageView img_msg=(ImageView) view.findViewById(R.id.me_fragment_have_new_message);
				img_msg.setVisibility(View.VISIBLE);
			}else{
				ImageView img_msg=(ImageView) view.findViewById(R.id.me_fragment_have_new_message);
				img_msg.setVisibility(View.GONE);
			}
			if(VivaApplication.config.isNightMode()){
				img.setBackgroundResource(R.drawable.me_grid_day_task_night);
			}else{
				img.setBackgroundResource(R.drawable.me_grid_day_task);
			}
			break;
			
		case 7:
			if(VivaApplication.config.isNightMode()){
				img.setBackgroundResource(R.drawable.me_grid_v_shop_night);
			}else{
				img.setBackgroundResource(R.drawable.me_grid_v_shop_day);
			}
			break;
			
		case 8:
			// Id 8 drives the same badge view from a different config flag.
			boolean isNeedShow = VivaApplication.config.getNeedShow();
			if(isNeedShow){
				ImageView img_msg=(ImageView) view.findViewById(R.id.me_fragment_have_new_message);
				img_msg.setVisibility(View.VISIBLE);
			}else{
				ImageView img_msg=(ImageView) view.findViewById(R.id.me_fragment_have_new_message);
				img_msg.setVisibility(View.GONE);
			}
			if(VivaApplication.config.isNightMode()){
				img.setBackgroundResource(R.drawable.me_grid_excellent_activity_night);
			}else{
				img.setBackgroundResource(R.drawable.me_grid_excellent_activity);
			}
			break;
			
		case 9:
			if(VivaApplication.config.isNightMode()){
				img.setBackgroundResource(R.drawable.me_grid_openion_night);
			}else{
				img.setBackgroundResource(R.drawable.me_grid_openion);
			}
			break;
			
		case 10:
			if(VivaApplication.config.isNightMode()){
				img.setBackgroundResource(R.drawable.me_grid_common_problem_night);
			}else{
				img.setBackgroundResource(R.drawable.me_grid_common_problem);
			}
			break;
		default:
			break;
		}
		final View clickedView = view;
		// A filler cell gets the drawable from the theme's me_gridview_item_nor_click_bg
		// attribute, keeps the layout's text and receives no click listener.
		if(itemData.id==0){
			TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.me_gridview_item_nor_click_bg});
			// setBackground exists from API 16 on; older devices use setBackgroundDrawable, which
			// is why the NewApi lint check is suppressed.
			if(Build.VERSION.SDK_INT >= 16){
				 view.setBackground(array.getDrawable(0));
			}else{
				 view.setBackgroundDrawable(array.getDrawable(0));
			}
		}else{
			tx.setText(itemData.name);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the tapped bean to the handler with what CLICK_ME_ITEM, then plays a short
					// scale-up.
					Message msg = handler.obtainMessage();
					msg.what=Config.CLICK_ME_ITEM;
					msg.obj=itemData;
					handler.sendMessage(msg);
					// The pivot is in absolute pixels at half a cell width, for example 1080 / 3 /
					// 2 = 180, and fillAfter false returns the cell to full size once the 100 ms
					// run ends.
					AnimationSet set = new AnimationSet(true);
					ScaleAnimation largerAnimation = new ScaleAnimation(0.97f, 1.0f, 0.97f, 1.0f,
							width/3/2, width/3/2);
					set.addAnimation(largerAnimation);
					set.setDuration(100);
					set.setFillAfter(false);
					clickedView.startAnimation(set);
				}
			});
		}
		return view ;
	}
}
