/*
 * Fetches search keywords in the background and shows them as ListView rows of one to three
 * tappable keywords. onCreateView starts HttpTask. When the result code is 0, success stores
 * keyList and calls initText, which gives each keyword a weight of 1 to 3 from its measured text
 * width. initText then packs the keywords into rows whose weights add up to at most 3.
 * KeywordAdapter renders each row with one of the getKey01–getKey04 layouts, chosen by row size.
 * Taps go to the host activity through SearchKeyItemClickListener, and marked keywords are drawn
 * as selected.
 */
package viva.reader.fragment.search;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.search.SearchKeyModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;

public class SearchKeyExFragment extends BaseFragment{

	/**
	 * Raw keyword list from the server result; initText and initView both read it.
	 */
	public ArrayList<SearchKeyModel> keyList;
	private ListView search_keyword_listview;
	/**
	 * Each inner list is one ListView row; getCount returns the number of rows.
	 */
	public ArrayList<ArrayList<SearchKeyModel>> widthList;		//每行放几个值
	/**
	 * Screen width read from config in initText. initView uses it directly as a pixel budget.
	 */
	public int Swidth;
	private SearchKeyItemClickListener sClickListener;
	private HttpTask httpTask;
	/**
	 * Set false by initText when no activity is attached; success then skips setting an adapter.
	 */
	private boolean isSuccess = true;
	
	public static SearchKeyExFragment newInstance() {
		return new SearchKeyExFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// If the activity does not implement the interface, the exception is printed and
			// sClickListener stays null.
			sClickListener = (SearchKeyItemClickListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_list, null);
		search_keyword_listview = (ListView) layout.findViewById(R.id.search_keyword_listview);
		httpTask = new HttpTask();
		// The single empty-string parameter is unused; doInBackground ignores its params.
		AppUtil.startTask(httpTask, new String[]{""});
		return layout;
	}
	
	private void success(Result<ArrayList<SearchKeyModel>> result){
		// initText must run before the adapter is set, because the adapter reads widthList, which
		// initText rebuilds.
		keyList = result.getData();
		initText();
		if(isSuccess){
			search_keyword_listview.setAdapter(new KeywordAdapter());
		}
	}
	
	private void fail(Result<ArrayList<SearchKeyModel>> result){
		
	}
	
	
	/**
	 * Packs keywords by raw pixel width against Swidth instead of weights. Example: with Swidth
	 * 720 and widths 300, 300 and 200, the budget goes 720→420→120; 200 does not fit in 120, so it
	 * starts row 2 with 520 left.
	 */
	public void initView(){
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_01, null);
		TextView tv = (TextView) view;
		int widthLeave = Swidth;		//用于判断剩余空间是否可以显示完所有社交点
		int floor = 0;
		widthList = new ArrayList<ArrayList<SearchKeyModel>>();
		for(SearchKeyModel s: keyList){
			TextPaint paint =  tv.getPaint();
			int width = (int) paint.measureText(s.getName());
			// The test is strict, so a word exactly as wide as the remaining space starts a new
			// row.
			if(widthLeave > width){
				widthLeave = widthLeave - width;
				if(widthList.size() == 0){
					ArrayList<SearchKeyModel> m = new ArrayList<SearchKeyModel>();
					m.add(s);
					widthList.add(m);
				}else{
					if(widthList.get(floor)==null){
						continue;
					}
					widthList.get(floor).add(s);
				}
			}else{
				widthLeave = Swidth - width;				//当前行的值已计算为下一次的widthLeave值
				floor ++;
				ArrayList<SearchKeyModel> m = new ArrayList<SearchKeyModel>();
				m.add(s);
				widthList.add(m);
				
			}
		}
	}
	
	public void cancelTask(){
		if(httpTask != null){
			// cancel(true) may interrupt the running request; AsyncTask does not call
			// onPostExecute for a cancelled task.
			httpTask.cancel(true);
		}
	}
	
	public void initText(){
		//1.找到第一个TextView,获取宽度和屏幕宽度
		if(getActivity()==null){
			isSuccess = false;
			return;
		}
		isSuccess = true;
		Swidth = VivaApplication.config.getWidth();			//每个item 占用拥有1、2、3 宽度值。3覆盖全屏， 2占半边，1占1/3
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_01, null);
		// The TextView is inflated only for its TextPaint, so measurements use the row layout's
		// font.
		TextView tv = (TextView) view.findViewById(R.id.search_key_text01);
		int floor = 0;
		int keywordItemWidth = 3;			//每行的总宽度值
		int widthLeave = keywordItemWidth;		//用于判断剩余空间是否可以显示完所有社交点
		widthList = new ArrayList<ArrayList<SearchKeyModel>>();
		for(SearchKeyModel s: keyList){
			TextPaint paint =  tv.getPaint();
			// Measured width includes the padding dimension on both sides.
			int width = (int) (paint.measureText(s.getName()) + getResources().getDimension(R.dimen.search_keyword_text_padding) * 2);
			// Weight thresholds are a third and a half of the screen. With Swidth 720 they are
			// 240.17 and 360.25, so widths of 200, 300 and 400 get weights 1, 2 and 3.
			if(width<(Swidth+0.5)/3){
				s.setWeight(1);
			}else if(width<(Swidth+0.5)/2 && width>=(Swidth+0.5)/3){
				s.setWeight(2);
			}else{
				s.setWeight(3);								//占满一行
			}
			
			// Example with weights 1, 2, 2, 3: 1 opens row 0 (2 left). 2 joins row 0 (0 left). The
			// next 2 opens row 1 (1 left). 3 opens row 2. Each weight is at least 1 and a row
			// holds at most 3, so no row has more than three keywords.
			if(s.getWeight() <= widthLeave){
				widthLeave = widthLeave - s.getWeight();
				if(widthList.size() == 0){
					ArrayList<SearchKeyModel> m = new ArrayList<SearchKeyModel>();
					m.add(s);
					widthList.add(m);
				}else{
					if(widthList.get(floor)==null){
						continue;
					}
					widthList.get(floor).add(s);
				}
			}else{
				widthLeave = keywordItemWidth - s.getWeight();				//当前行的值已计算为下一次的widthLeave值
				floor ++;
				ArrayList<SearchKeyModel> m = new ArrayList<SearchKeyModel>();
				m.add(s);
				widthList.add(m);
				
			}
		}
	}
	
	
	//每一行 一个 item
	class Item01{
		/**
		 * Holder classes are stored as the row view's tag, so a recycled row skips findViewById.
		 */
		TextView search_key_text01;
	}
	
	//每一行 二个 item
	class Item02{
		TextView search_key_text01;
		TextView search_key_text02;
	}
	
	//每一行 二个 item
	class Item03{
		TextView search_key_text01;
		TextView search_key_text02;
	}
	
	//每一行 二个或三个 item
	class Item04{
		TextView search_key_text01;
		TextView search_key_text02;
		TextView search_key_text03;
	}

	public View getKey01(int position, View convertView, ViewGroup parent, final ArrayList<SearchKeyModel> keyItemList){
		Item01 item01;
		// A recycled view is reused only if its root id matches this layout, since ListView may
		// hand back a view inflated for another row size and the tag cast would fail.
		if(convertView != null && convertView.getId() == R.id.search_key_01_layout){
			item01 = (Item01) convertView.getTag();
		}else{
			item01 = new Item01();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_01, null);
			item01.search_key_text01 = (TextView) convertView.findViewById(R.id.search_key_text01);
			convertView.setTag(item01);
		}
		// Selection is reset on every bind because a recycled view keeps its previous selection
		// state.
		setTextIsRed01(item01, keyItemList);
		item01.search_key_text01.setText(keyItemList.get(0).getName());
		// The listener is replaced on each bind so it captures this row's list, not the one from
		// the view's earlier use.
		item01.search_key_text01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sClickListener.onSearchKeyItemClick(keyItemList.get(0).getName());
			}
		});
		return convertView;
	}
	
	public View getKey02(int position, View convertView, ViewGroup parent, final ArrayList<SearchKeyModel> keyItemList){
		Item02 item02;
		if(convertView != null && convertView.getId() == R.id.search_key_02_layout){
			item02 = (Item02) convertView.getTag();
		}else{
			item02 = new Item02();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_02, null);
			item02.search_key_text01 = (TextView) convertView.findViewById(R.id.search_key_text01);
			item02.search_key_text02 = (TextView) convertView.findViewById(R.id.search_key_text02);
			convertView.setTag(item02);
		}
		setTextIsRed02(item02, keyItemList);
		item02.search_key_text01.setText(keyItemList.get(0).getName());
		item02.search_key_text02.setText(keyItemList.get(1).getName());
		item02.search_key_text01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sClickListener.onSearchKeyItemClick(keyItemList.get(0).getName());
			}
		});
		item02.search_key_text02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sClickListener.onSearchKeyItemClick(keyItemList.get(1).getName());
			}
		});
		return convertView;
	}
	
	public View getKey03(int position, View convertView, ViewGroup parent, final ArrayList<SearchKeyModel> keyItemList){
		Item03 item03;
		if(convertView != null && convertView.getId() == R.id.search_key_03_layout){
			item03 = (Item03) convertView.getTag();
		}else{
			item03 = new Item03();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_03, null);
			item03.search_key_text01 = (TextView) convertView.findViewById(R.id.search_key_text01);
			item03.search_key_text02 = (TextView) convertView.findViewById(R.id.search_key_text02);
			convertView.setTag(item03);
		}
		setTextIsRed03(item03, keyItemList);
		item03.search_key_text01.setText(keyItemList.get(0).getName());
		item03.search_key_text02.setText(keyItemList.get(1).getName());
		item03.search_key_text01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sClickListener.onSearchKeyItemClick(keyItemList.get(0).getName());
			}
		});
		item03.search_key_text02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sClickListener.onSearchKeyItemClick(keyItemList.get(1).getName());
			}
		});
		return convertView;
	}
	
	public View getKey04(int position, View convertView, ViewGroup parent, final ArrayList<SearchKeyModel> keyItemList){
		Item04 item04;
		if(convertView != null && convertView.getId() == R.id.search_key_04_layout){
			item04 = (Item04) convertView.getTag();
		}else{
			item04 = new Item04();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_key_04, null);
			item04.search_key_text01 = (TextView) convertView.findViewById(R.id.search_key_text01);
			item04.search_key_text02 = (TextView) convertView.findViewById(R.id.search_key_text02);
			item04.search_key_text03 = (TextView) convertView.findViewById(R.id.search_key_text03);
			convertView.setTag(item04);
		}
		setTextIsRed04(item04, keyItemList);
		// Two-item rows share the three-slot layout with the third view hidden; it is made visible
		// again for three-item rows.
		if(keyItemList.size() == 2){
			item04.search_key_text03.setVisibility(View.GONE);
			item04.search_key_text01.setText(keyItemList.get(0).getName());
			item04.search_key_text02.setText(keyItemList.get(1).getName());
		}else{
			item04.search_key_text03.setVisibility(View.VISIBLE);
			item04.search_key_text01.setText(keyItemList.get(0).getName());
			item04.search_key_text02.setText(keyItemList.get(1).getName());
			item04.search_key_text03.setText(keyItemList.get(2).getName());
		}
		item04.search_key_text01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sClickListener.onSearchKeyItemClick(keyItemList.get(0).getName());
			}
		});
		item04.search_key_text02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sClickListener.onSearchKeyItemClick(keyItemList.get(1).getName());
			}
		});
		item04.search_key_text03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sClickListener.onSearchKeyItemClick(keyItemList.get(2).getName());
			}
		});
		return convertView;
	}
	
	/**
	 * 根据关键字的标记状态设置选中
	 */
	private void setTextIsRed04(Item04 item04, ArrayList<SearchKeyModel> keyItemList){
		// All three views are cleared first; the third is checked only when the row has three
		// keywords, so get(2) is never reached on a two-item row.
		item04.search_key_text01.setSelected(false);
		item04.search_key_text02.setSelected(false);
		item04.search_key_text03.setSelected(false);
		
		if(keyItemList.get(0).isMark()){
			item04.search_key_text01.setSelected(true);
		}
		
		if(keyItemList.get(1).isMark()){
			item04.search_key_text02.setSelected(true);
		}
		
		if(keyItemList.size()==3 && keyItemList.get(2).isMark()){
			item04.search_key_text03.setSelected(true);
		}
	}
	
	private void setTextIsRed03(Item03 item03, ArrayList<SearchKeyModel> keyItemList){
		if(keyItemList.get(0).isMark()){
			item03.search_key_text01.setSelected(true);
		}else{
			item03.search_key_text01.setSelected(false);
		}
		
		if(keyItemList.get(1).isMark()){
			item03.search_key_text02.setSelected(true);
		}else{
			item03.search_key_text02.setSelected(false);
		}
	}
	
	private void setTextIsRed02(Item02 item02, ArrayList<SearchKeyModel> keyItemList){
		if(keyItemList.get(0).isMark()){
			item02.search_key_text01.setSelected(true);
		}else{
			item02.search_key_text01.setSelected(false);
		}
		
		if(keyItemList.get(1).isMark()){
			item02.search_key_text02.setSelected(true);
		}else{
			item02.search_key_text02.setSelected(false);
		}
	}
	
	private void setTextIsRed01(Item01 item01, ArrayList<SearchKeyModel> keyItemList){
		if(keyItemList.get(0).isMark()){
			item01.search_key_text01.setSelected(true);
		}else{
			item01.search_key_text01.setSelected(false);
		}
	}
	
	class KeywordAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One ListView item per packed row, not per keyword.
			return widthList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArrayList<SearchKeyModel> keyItems = widthList.get(position);
			// The layout is chosen by row size. For two-item rows, a first weight greater than the
			// second uses the 02 layout; every other pair, such as 1 and 1 or 1 and 2, uses the 04
			// layout with its third view hidden.
			switch(keyItems.size()){
			case 1:			//显示每个item占用一行；
				return convertView = getKey01(position, convertView, parent, keyItems);
			case 2:
				if(keyItems.get(0).getWeight() > keyItems.get(1).getWeight()){
					return convertView = getKey02(position, convertView, parent, keyItems);
				}else if(keyItems.get(0).getWeight() > keyItems.get(1).getWeight()){
					return convertView = getKey03(position, convertView, parent, keyItems);
				}else{
					return convertView = getKey04(position, convertView, parent, keyItems);
				}
			case 3:
				return convertView = getKey04(position, convertView, parent, keyItems);
			}
			// Reached only for a row size outside 1–3, which the weight packing does not produce.
			return convertView;
		}
		

	}
	
	class HttpTask extends AsyncTask<String, Void, Result<ArrayList<SearchKeyModel>>>{

		@Override
		protected Result<ArrayList<SearchKeyModel>> doInBackground(
				String... params) {
			// Runs the network request off the main thread; params are ignored.
			return new HttpHelper().getSearchKey();
		}
		
		@Override
		protected void onPostExecute(Result<ArrayList<SearchKeyModel>> result) {
			// A non-zero code goes to fail, which does nothing, so the list keeps no adapter.
			if (result.getCode() != 0) {
				fail(result);
			} else {
				success(result);
			}
		}
	}
	
	/**
	 * The host activity must implement this; onAttach casts the activity to it.
	 */
	public interface SearchKeyItemClickListener{
		public void onSearchKeyItemClick(String keyItem);
	}
}
