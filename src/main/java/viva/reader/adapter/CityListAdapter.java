/*
 * Lists Subscription entries by name for a city-picking dialog, reusing row views through a tagged
 * ViewHolder. Night mode only changes text color and background; it is checked each time a row is
 * bound.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;

public class CityListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Subscription> mCity;
	private int mCitySeleted;
	
	/**
	 * The list is stored as given, so later changes by the caller show up on the next getCount or
	 * getView.
	 */
	public CityListAdapter(Context context,List<Subscription> city,int citySeleted){
		mContext = context;
		mCity = city;
		mCitySeleted = citySeleted;
	}
	
	public int getCount() {
		return mCity.size();
	}

	public Object getItem(int position) {
		return mCity.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vhContent = null;
		if(convertView == null){
			vhContent = new ViewHolder();
			// Inflated with a null parent, so the item layout's own root layout params are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_city_item, null);
			vhContent.tvCityName = (TextView)convertView.findViewById(R.id.dlg_city_item_name);
			convertView.setTag(vhContent);
		}
		else{
			vhContent = (ViewHolder)convertView.getTag();
		}

		vhContent.tvCityName.setText(mCity.get(position).getName());
		
		// The night colors are applied only when night mode is on; nothing here resets them for
		// day mode.
		if(VivaApplication.config.isNightMode()){
			vhContent.tvCityName.setTextColor(Color.parseColor("#b4b4b4"));
			vhContent.tvCityName.setBackgroundResource(R.drawable.city_item_bg_night);
		}

		return convertView;
	}

	public class ViewHolder{
		public TextView tvCityName;
	}
}
