/*
 * Shows a list of recommended software entries in a ListView, with a back button that closes the
 * screen. onCreate creates an empty list, adds ten entries that all carry the same text, and then
 * binds an adapter that reads that same list, so the three calls must run in that order. The
 * adapter reuses row views through a holder cached in each view's tag.
 */
package viva.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.meta.GoodSoftModel;

public class GoodSoftRecommendActivity extends BaseFragmentActivity implements View.OnClickListener{
	private ListView goodsoft_list;
	private ArrayList<GoodSoftModel> goodSofts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsoft);
		
		// getDataFromServer must run first: it creates the list that initData adds to, and
		// initData would throw a NullPointerException on a null list.
		getDataFromServer();
		initData();
		init();
	}

	public void init() {
		findViewById(R.id.goodsoft_back).setOnClickListener(this);
		goodsoft_list = (ListView) findViewById(R.id.goodsoft_list);
		goodsoft_list.setAdapter(new GoodSoftAdapter());
	}

	public void getDataFromServer() {
		goodSofts = new ArrayList<GoodSoftModel>();
	}

	public void initData() {
		// Adds ten entries with the same values, so the list shows ten identical rows.
		for (int i = 0; i < 10; i++) {
			GoodSoftModel goodSoft = new GoodSoftModel("", "真好用", "1,000","1年前");
			goodSofts.add(goodSoft);
		}
	}

	class GoodSoftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodSofts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the model, so code that needs the model has
			// to index goodSofts directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			// A new row is inflated and its child views are looked up once, then stored in the
			// tag; recycled rows get their holder back from getTag.
			if (convertView == null) {
				item = new Item();
				convertView = LayoutInflater.from(GoodSoftRecommendActivity.this).inflate(
						R.layout.activity_goodsoft_listview_item, null);
				item.goodsoft_image = (ImageView) convertView.findViewById(R.id.goodsoft_image);
				item.goodsoft_desc = (TextView) convertView.findViewById(R.id.goodsoft_desc);
				item.goodsoft_time = (TextView) convertView.findViewById(R.id.goodsoft_time);
				item.goodsoft_count = (TextView) convertView.findViewById(R.id.goodsoft_count);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			// Every text field is set again on each call, because a recycled row still shows the
			// previous row's text.
			item.goodsoft_desc.setText(goodSofts.get(position).getDesc());
			item.goodsoft_time.setText(goodSofts.get(position).getTime());
			item.goodsoft_count.setText(goodSofts.get(position).getCount());
			return convertView;
		}

		class Item {
			ImageView goodsoft_image;
			TextView goodsoft_desc;
			TextView goodsoft_time;
			TextView goodsoft_count;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goodsoft_back:
			finish();
			break;
		}
	}

}
