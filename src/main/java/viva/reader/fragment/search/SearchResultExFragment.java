/*
 * Shows search results in an expandable list, one group per type code in the model's result list
 * (1 to 5, titled by the search_sort_interest, mag, selfmedia, article and picture strings), with
 * every group kept expanded. The adapter holds no data of its own and reads the shared
 * searchResultModel on each call. A group's child count is its entry in the result map, and while
 * the group's foot flag is set, its last child is a footer whose click raises that count and
 * redraws the list. Row clicks open article, gallery or subscription screens. The row checkbox
 * toggles a subscription, posts it in the background and sends a ping-back. onCreateView must run
 * before nodifyData, which swaps the model and re-expands the groups.
 */
package viva.reader.fragment.search;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ResultBrandActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.meta.search.SearchResultTwoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

public class SearchResultExFragment extends BaseFragment{

	/**
	 * Group type codes, stored in the model's result list and used as keys of its result map.
	 * Codes 4 (articles) and 5 (galleries) appear as bare numbers elsewhere in the class.
	 */
	private static final int MAG_TAG = 1;
	private static final int MAG = 2;
	private static final int SELF_MEDIA = 3;

	/**
	 * Shared by every adapter method and click listener. Footer clicks change its result map and
	 * foot list in place, and nodifyData replaces it.
	 */
	private SearchResultModel searchResultModel;
	/**
	 * Search keyword. setKeyRed highlights it in every result title, and onCreateView writes it
	 * back into the host activity's input box.
	 */
	private String key;
	/**
	 * Text for the activity's search_activity_inputkeyword_left view; it is left as is when empty.
	 */
	private String searchType;

	private ExpandableListView resultExpandableListView;
	private ResultAdapter resultAdapter;
	private TextView search_no_result;

	/**
	 * Side length in pixels of the square gallery thumbnails; onCreateView sets it to one fifth of
	 * the screen width.
	 */
	private float pictureWidth;

	private ImageDownloader downloader;

	/**
	 * The model, keyword and type are stored straight in fields rather than in an argument Bundle,
	 * so they exist only on the instance returned here.
	 */
	public static  SearchResultExFragment newInstance (SearchResultModel searchResultModel,String key,String searchType){
		SearchResultExFragment searchResultExFragment = new SearchResultExFragment();
		searchResultExFragment.searchResultModel = searchResultModel;
		searchResultExFragment.key = key;
		searchResultExFragment.searchType = searchType;
		return searchResultExFragment;
	}
	
	/**
	 * Writes the keyword and type back into views owned by the host activity, so that activity's
	 * layout must contain both ids. An empty value leaves the current text in place.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EditText title = (EditText) getActivity().findViewById(R.id.search_activity_inputkeyword);
		if (!TextUtils.isEmpty(key)) {
			title.setText(key);
		}
		TextView type = (TextView) getActivity().findViewById(R.id.search_activity_inputkeyword_left);
		if (!TextUtils.isEmpty(searchType)) {
			type.setText(searchType);
		}
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_listview, null);
		downloader = new ImageDownloader(getActivity(), FileUtil.instance().getCacheImageDir());
		// For example, a width of 1080 px gives 216.0, which getGalleryView rounds to a 216 px
		// square.
		pictureWidth = (float) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.2);
		resultExpandableListView = (ExpandableListView) layout.findViewById(R.id.search_result_list);
		search_no_result = (TextView) layout.findViewById(R.id.search_no_result);
		resultAdapter = new ResultAdapter();
		resultExpandableListView.setAdapter(resultAdapter);
		//展开所有分组
		for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
			resultExpandableListView.expandGroup(i);
		}
		// With no groups, the list is hidden and the no-result text is shown in its place.
		if (resultAdapter.getGroupCount() == 0) {
			resultExpandableListView.setVisibility(View.GONE);
			search_no_result.setVisibility(View.VISIBLE);
		}
		//拦截分组点击，分组不可折叠
		resultExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the default handler never collapses a
				// group and the expansion done above stays in effect.
				return true;
			}
		});
		return layout;
	}

	/**
	 * Builds the row click handler. result_type 1 routes by the subscription's own type: 1 and 10
	 * go to InterestActivity with that value as the mode, 8 goes to ResultBrandActivity, and
	 * anything else goes to BrandActivity. Type 2 opens an article and type 3 a gallery, both from
	 * id and type; any other value shows a toast. subscription is read only in case 1, so article
	 * and gallery rows pass null.
	 */
	private OnClickListener getOnClickListener(final int result_type,final String id ,final String type,final Subscription subscription){
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (result_type) {
				case 1:
					if (subscription.getType()==1) {
						//标签
						InterestActivity.invoke(getActivity(),subscription.getId(),subscription.getType(),subscription.getUser_id(),1 , "");
					}else if (subscription.getType()==8) {
						//品牌号
						ResultBrandActivity.invoke(getActivity(),subscription);
					}
					else if(subscription.getType()==10)
					{
						InterestActivity.invoke(getActivity(),subscription.getId(),subscription.getType(),subscription.getUser_id(),10 , "");
					}
					else {
						BrandActivity.invoke(getActivity(), subscription);
					}
					break;
				case 2:
					//文章
					ArticleActivity.invoke(getActivity(), id,type,-1,false,"","");
					break;
				case 3:
					//图集
					PictureActivity.invoke(getActivity(), id,type,true,"");
					break;
				default:
					Toast.makeText(getActivity(),R.string.click_type_not_find , Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		return onClickListener;
	}

	/**
	 * Handles a tap on a row's subscribe checkbox. By the time onClick runs, the CheckBox has
	 * already flipped its own checked state, so the handler sets that state explicitly once the
	 * user object answers. A return of 1 keeps the new state; anything else restores the old one.
	 * On success it also posts the subscription through HttpHelper on a background task, moves the
	 * local subscriber count by one and sends a ping-back.
	 */
	private OnClickListener getOnSubListener(final Subscription subscription,final CheckBox checkBox,final int groupPosition,final int childPosition){
		OnClickListener onClickListener= new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!subscription.isIssubscribed())
				{
					int reg = VivaApplication.getUser(getActivity()).subscribe(subscription,getActivity(),getFragmentManager());
					if(reg == 1)
					{
						checkBox.setChecked(true);
						// The server update runs on a background task. The checkbox and the count
						// change here without waiting for it.
						AppUtil.startUnImportTask(new Runnable() {
							
							@Override
							public void run() {
								Result<Boolean> result = new HttpHelper().submitSub(subscription);
								boolean isSuc = result.getData();
							}
						});
						// The count is shown with the "人订阅" suffix in getTagMagView. The adapter
						// is not notified here, so the row text changes only when the row is next
						// bound.
						subscription.setSubcount(subscription.getSubcount()+1);
						// This event is used for type 1 and for any type other than 2 or 10. Types
						// 2 and 10 replace the bean with their own event. e51 is "1" here and "0"
						// in the unsubscribe branch.
						PingBackBean pbb = new PingBackBean("00021008", "", "01105", "");
						PingBackExtra pbe = new PingBackExtra();
						if (subscription.getType() == 1) {
							pbe.setMap("e44", subscription.getName());
							pbe.setMap("e48", subscription.getId()+"");
							pbe.setMap("e61", "1");
							pbe.setMap("e51", "1");
						}else if (subscription.getType() == 2) {
							pbb = new PingBackBean("00021003", "", "", "");
							pbe.setMap("e48", subscription.getId()+"");
							pbe.setMap("e44", subscription.getName());
							pbe.setMap("e56", "2");
							pbe.setMap("e51", "1");
							pbe.setMap("e66", subscription.getType()+"");
							
						}else if (subscription.getType() == 10) {
							pbb = new PingBackBean("00021017", "", "01105", "");
							pbe.setMap("e48", subscription.getId()+"");
							pbe.setMap("e44", subscription.getName());
							pbe.setMap("e51", "1");
							pbe.setMap("e83", "3");
							
						}
						// For types outside 1, 2 and 10, the extra is attached empty.
						pbb.setJsonBeanExtra(pbe);
						PingBackUtil.JsonToString(pbb, getActivity());
					}
					else {
						checkBox.setChecked(false);
					}
				}else{
					// Mirrors the subscribe branch. On failure the checkbox goes back to checked.
					// On success the count drops by one, and the same ping-back fields are sent
					// with e51 set to "0".
					int reg = VivaApplication.getUser(getActivity()).unSubscribe(subscription,getActivity());
					if(reg == 1)
					{
						checkBox.setChecked(false);
						AppUtil.startUnImportTask(new Runnable() {
							
							@Override
							public void run() {
								Result<Boolean> result = new HttpHelper().submitSub(subscription);
								boolean isSuc = result.getData();
							}
						});
						subscription.setSubcount(subscription.getSubcount()-1);
						PingBackBean pbb = new PingBackBean("00021008", "", "01105", "");
						PingBackExtra pbe = new PingBackExtra();
						if (subscription.getType() == 1) {
							pbe.setMap("e44", subscription.getName());
							pbe.setMap("e48", subscription.getId()+"");
							pbe.setMap("e61", "1");
							pbe.setMap("e51", "0");
						}else if (subscription.getType() == 2) {
							pbb = new PingBackBean("00021003", "", "", "");
							pbe.setMap("e48", subscription.getId()+"");
							pbe.setMap("e44", subscription.getName());
							pbe.setMap("e56", "2");
							pbe.setMap("e51", "0");
							pbe.setMap("e66", subscription.getType()+"");
							
						}else if (subscription.getType() == 10) {
							pbb = new PingBackBean("00021017", "", "01105", "");
							pbe.setMap("e48", subscription.getId()+"");
							pbe.setMap("e44", subscription.getName());
							pbe.setMap("e51", "0");
							pbe.setMap("e83", "3");
							
						}
						pbb.setJsonBeanExtra(pbe);
						PingBackUtil.JsonToString(pbb, getActivity());
					}
					else {
						checkBox.setChecked(true);
					}
				}
			}
		};
		return onClickListener;
	}

	/**
	 * Binds a group header. It reuses the holder from convertView's tag, then sets the title from
	 * the group's type code. An unknown code leaves whatever text a recycled header already
	 * showed.
	 */
	private View getTitleView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
		ItemTitle itemTitle;
		if (convertView == null) {
			itemTitle = new ItemTitle();
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_title, null);
			itemTitle.search_result_title = (TextView) convertView.findViewById(R.id.search_result_title);
			convertView.setTag(itemTitle);
		}else {
			itemTitle = (ItemTitle) convertView.getTag();
		}
		
		switch (searchResultModel.getResultList().get(groupPosition)) {
		case MAG_TAG:
			itemTitle.search_result_title.setText(R.string.search_sort_interest);
			break;
		case MAG:
			itemTitle.search_result_title.setText(R.string.search_sort_mag);
			break;
		case SELF_MEDIA:
			itemTitle.search_result_title.setText(R.string.search_sort_selfmedia);
			break;
		case 4:
			itemTitle.search_result_title.setText(R.string.search_sort_article);
			break;
		case 5:
			itemTitle.search_result_title.setText(R.string.search_sort_picture);
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Swaps in a new model and redraws. resultAdapter and the list exist only after onCreateView,
	 * so this must be called after the view is created. The expand loop is repeated because groups
	 * that the new model adds would otherwise start collapsed.
	 */
	public void nodifyData(SearchResultModel searchResultModel){
		this.searchResultModel = searchResultModel;
		resultAdapter.notifyDataSetChanged();
		for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
			resultExpandableListView.expandGroup(i);
		}
	}
	
	/**
	 * Builds the footer row. A recycled view is reused only if its root id is the footer's,
	 * because one recycler serves the footer and all three row layouts, and casting another
	 * layout's tag would fail.
	 */
	private View getFooterView(final int groupPosition,int childPosition,boolean isLastChild,View view,ViewGroup viewGroup){
		ItemFooter itemFooter;
		if (view != null && view.getId() == R.id.search_result_footer) {
			itemFooter = (ItemFooter) view.getTag();
		}else {
			itemFooter = new ItemFooter();
			view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_footer, null);
			itemFooter.search_footer_button = (Button) view.findViewById(R.id.search_footer_button);
			view.setTag(itemFooter);
		}
		// The listener is replaced on every bind because it captures groupPosition, and a recycled
		// footer may now belong to a different group.
		itemFooter.search_footer_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String reportId = "";
				// A group's result-map value N counts N-1 data rows plus this footer. A click adds
				// a page: 20 rows for a tag group, 5 for other groups. If N-1 plus the page
				// exceeds the list size, the foot flag is cleared and N becomes the list size, so
				// every row shows and the footer goes. Example with 12 articles and N=6: 5+5=10 is
				// not over 12, so N becomes 11 (10 rows plus footer). On the next click 10+5=15 is
				// over 12, so N becomes 12 and the footer disappears.
				if (searchResultModel.getResultList().get(groupPosition) == MAG_TAG) {
					switch (searchResultModel.getResultList().get(groupPosition)) {
					case MAG_TAG:
						if (searchResultModel.getResultMap().get(MAG_TAG)-1+20 > searchResultModel.getTagSearchs().size()) {
							searchResultModel.getFootList().set(groupPosition, false);
							searchResultModel.getResultMap().put(MAG_TAG, searchResultModel.getTagSearchs().size());
						}else {
							searchResultModel.getResultMap().put(MAG_TAG, searchResultModel.getResultMap().get(MAG_TAG)+20);
						}
						reportId = "011050010";
						break;
					case MAG:
						if (searchResultModel.getResultMap().get(MAG)-1+20 > searchResultModel.getMagSearchs().size()) {
							searchResultModel.getFootList().set(groupPosition, false);
							searchResultModel.getResultMap().put(MAG, searchResultModel.getMagSearchs().size());
						}else {
							searchResultModel.getResultMap().put(MAG, searchResultModel.getResultMap().get(MAG)+20);
						}
						reportId = "011050011";
						break;
					case SELF_MEDIA:
						if (searchResultModel.getResultMap().get(SELF_MEDIA)-1+20 > searchResultModel.getSelfMediaSearchs().size()) {
							searchResultModel.getFootList().set(groupPosition, false);
							searchResultModel.getResultMap().put(SELF_MEDIA, searchResultModel.getMagSearchs().size());
						}else {
							searchResultModel.getResultMap().put(SELF_MEDIA, searchResultModel.getResultMap().get(SELF_MEDIA)+20);
						}
						
						reportId = "011050011";
						break;
					case 4:
						if (searchResultModel.getResultMap().get(4)-1+20 > searchResultModel.getArticlesSearchs().size()) {
							searchResultModel.getFootList().set(groupPosition, false);
							searchResultModel.getResultMap().put(4, searchResultModel.getArticlesSearchs().size());
						}else {
							searchResultModel.getResultMap().put(4, searchResultModel.getResultMap().get(4)+20);
						}
						reportId = "011050012";
						break;
					case 5:
						if (searchResultModel.getResultMap().get(5)-1+20 > searchResultModel.getGallerySearchs().size()) {
							searchResultModel.getFootList().set(groupPosition, false);
							searchResultModel.getResultMap().put(5, searchResultModel.getGallerySearchs().size());
						}else {
							searchResultModel.getResultMap().put(5, searchResultModel.getResultMap().get(5)+20);
						}
						reportId = "011050013";
						break;
					}
				}else if (searchResultModel.getResultList().get(groupPosition) > 1) {
					switch (searchResultModel.getResultList().get(groupPosition)) {
					case MAG_TAG:
						if (searchResultModel.getResultMap().get(MAG_TAG)-1+5 > searchResultModel.getTagSearchs().size()) {
							searchResultModel.getFootList().set(groupPosition, false);
							searchResultModel.getResultMap().put(MAG_TAG, searchResultModel.getTagSearchs().size());
						}else {
							searchResultModel.getResultMap().put(MAG_TAG, searchResultModel.getResultMap().get(MAG_TAG)+5);
						}
						reportId = "011050010";
						break;
					case MAG:
						if (searchResultModel.getResultMap().get(MAG)-1+5 > searchResultModel.getMagSearchs().size()) {
							searchResultModel.getFootList().set(groupPosition, false);
							searchResultModel.getResultMap().put(MAG, searchResultModel.getMagSearchs().size());
						}else {
							searchResultModel.getResultMap().put(MAG, searchResultModel.getResultMap().get(MAG)+5);
						}
						reportId = "011050011";
						break;
					case SELF_MEDIA:
						if (searchResultModel.getResultMap().get(SELF_MEDIA)-1+5 > searchResultModel.getSelfMediaSearchs().size()) {
							searchResultModel.getFootList().set(groupPosition, false);
							searchResultModel.getResultMap().put(SELF_MEDIA, searchResultModel.getSelfMediaSearchs().size());
						}else {
							searchResultModel.getResultMap().put(SELF_MEDIA, searchResultModel.getResultMap().get(SELF_MEDIA)+5);
						}
						
						reportId = "011050011";
						break;
					case 4:
						if (searchResultModel.getResultMap().get(4)-1+5 > searchResultModel.getArticlesSearchs().size()) {
							searchResultModel.getFootList().set(groupPosition, false);
							searchResultModel.getResultMap().put(4, searchResultModel.getArticlesSearchs().size());
						}else {
							searchResultModel.getResultMap().put(4, searchResultModel.getResultMap().get(4)+5);
						}
						reportId = "011050012";
						break;
					case 5:
						if (searchResultModel.getResultMap().get(5)-1+5 > searchResultModel.getGallerySearchs().size()) {
							searchResultModel.getFootList().set(groupPosition, false);
							searchResultModel.getResultMap().put(5, searchResultModel.getGallerySearchs().size());
						}else {
							searchResultModel.getResultMap().put(5, searchResultModel.getResultMap().get(5)+5);
						}
						reportId = "011050013";
						break;
					}
				}
				// The adapter reads counts straight from the result map, so this redraw is what
				// reveals the new rows. The ping-back id follows the group type, and self-media
				// shares the magazine id.
				resultAdapter.notifyDataSetChanged();
				PingBackBean pbb = new PingBackBean(reportId, "", "01105", "");
				PingBackUtil.JsonToString(pbb, getActivity());
			}
		});
		return view;
	}
	
	/**
	 * Builds a subscription-style row for tags (type 1), magazines (2) or self-media (3), each
	 * read from its matching list at childPosition. The row opens the subscription's screen, and
	 * its checkbox toggles the subscription.
	 */
	private View getTagMagView(int groupPosition,int childPosition,boolean isLastChild,View view,ViewGroup viewGroup,int type){
		ItemView01 itemView01;
		if (view != null && view.getId() == R.id.search_result_template_01) {
			itemView01 = (ItemView01) view.getTag();
		}else {
			itemView01 = new ItemView01();
			view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_template_01, null);
			itemView01.title = (TextView) view.findViewById(R.id.search_result_template_01_title);
			itemView01.count = (TextView) view.findViewById(R.id.search_result_template_01_count);
			itemView01.isAdd = (CheckBox) view.findViewById(R.id.search_result_template_01_isadd);
			itemView01.line = (ImageView) view.findViewById(R.id.line);
			view.setTag(itemView01);
		}
		
		String id = "";
		// Cleared first because a recycled row may still show the previous item's checked state.
		itemView01.isAdd.setChecked(false);
		if (type == 1) {
			String title = searchResultModel.getTagSearchs().get(childPosition).getName();
			// A tag with no name returns the view before any text, divider or listener is set, so
			// a recycled row keeps what it showed before.
			if(title == null )
			{
				return view;
			}
			itemView01.title.setText(setKeyRed(title, key));
			itemView01.count.setText(searchResultModel.getTagSearchs().get(childPosition).getSubcount()+"人订阅");
			id = String.valueOf(searchResultModel.getTagSearchs().get(childPosition).getId());
			
			if (searchResultModel.getTagSearchs().get(childPosition).isIssubscribed()) {
				itemView01.isAdd.setChecked(true);
			}else {
				itemView01.isAdd.setChecked(false);
			}
			itemView01.isAdd.setOnClickListener(getOnSubListener(searchResultModel.getTagSearchs().get(childPosition), itemView01.isAdd,groupPosition,childPosition));
		}else if (type == 2) {
			itemView01.title.setText(setKeyRed(searchResultModel.getMagSearchs().get(childPosition).getName(), key));
			itemView01.count.setText(searchResultModel.getMagSearchs().get(childPosition).getSubcount()+"人订阅");
			id = String.valueOf(searchResultModel.getMagSearchs().get(childPosition).getId());
			
			if (searchResultModel.getMagSearchs().get(childPosition).isIssubscribed()) {
				itemView01.isAdd.setChecked(true);
			}else {
				itemView01.isAdd.setChecked(false);
			}
			itemView01.isAdd.setOnClickListener(getOnSubListener(searchResultModel.getMagSearchs().get(childPosition), itemView01.isAdd,groupPosition,childPosition));
		}else if (type == 3) {
			itemView01.title.setText(setKeyRed(searchResultModel.getSelfMediaSearchs().get(childPosition).getName(), key));
			itemView01.count.setText(searchResultModel.getSelfMediaSearchs().get(childPosition).getSubcount()+"人订阅");
			id = String.valueOf(searchResultModel.getSelfMediaSearchs().get(childPosition).getId());
			
			if (searchResultModel.getSelfMediaSearchs().get(childPosition).isIssubscribed()) {
				itemView01.isAdd.setChecked(true);
			}else {
				itemView01.isAdd.setChecked(false);
			}
			itemView01.isAdd.setOnClickListener(getOnSubListener(searchResultModel.getSelfMediaSearchs().get(childPosition), itemView01.isAdd,groupPosition,childPosition));
		}
		// The divider is hidden under the last row of a group. It is set explicitly in both cases
		// because views are recycled.
		if (isLastChild) {
			itemView01.line.setVisibility(View.GONE);
		}else {
			itemView01.line.setVisibility(View.VISIBLE);
		}
		if(type == 1)
		{
			// id is passed, but case 1 of getOnClickListener routes only by the subscription
			// object.
			view.setOnClickListener(getOnClickListener(1,id,null, searchResultModel.getTagSearchs().get(childPosition)));
		}else if(type == 2)
		{
			view.setOnClickListener(getOnClickListener(1,id,null, searchResultModel.getMagSearchs().get(childPosition)));
		}else if(type == 3)
		{
			view.setOnClickListener(getOnClickListener(1,id,null, searchResultModel.getSelfMediaSearchs().get(childPosition)));
		}
		return view;
	}
	
	/**
	 * Builds an article row: the title with the keyword highlighted, and a hot count shown only
	 * when above zero, which also adds the search_hot prefix to the source. A click opens
	 * ArticleActivity with the model's url as id and its stype id as type.
	 */
	private View getArticleView(int groupPosition,int childPosition,boolean isLastChild,View view,ViewGroup viewGroup){
		ItemView02 itemView02;
		if (view != null && view.getId() == R.id.search_result_template_02) {
			itemView02 = (ItemView02) view.getTag();
		}else {
			itemView02 = new ItemView02();
			view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_template_02, null);
			itemView02.title = (TextView) view.findViewById(R.id.search_result_template_02_title);
			itemView02.count = (TextView) view.findViewById(R.id.search_result_template_02_count);
			itemView02.source = (TextView) view.findViewById(R.id.search_result_template_02_source);
			itemView02.line = (ImageView) view.findViewById(R.id.line);
			view.setTag(itemView02);
		}
		
		SearchResultTwoModel model = searchResultModel.getArticlesSearchs().get(childPosition);
		itemView02.title.setText(setKeyRed(model.getTitle(), key));

		if (model.getHot()>0) {
			itemView02.count.setVisibility(View.VISIBLE);
			itemView02.count.setText(model.getHot()+"");
			itemView02.source.setText(getString(R.string.search_hot)+model.getSource());
		}else {
			itemView02.count.setVisibility(View.GONE);
			itemView02.source.setText(model.getSource());
		}
		
		if (isLastChild) {
			itemView02.line.setVisibility(View.GONE);
		}else {
			itemView02.line.setVisibility(View.VISIBLE);
		}
		String type = String.valueOf(model.getStypeid());
		view.setOnClickListener(getOnClickListener(2, model.getUrl(),type, null));
		return view;
	}
	
	/**
	 * Binds like getArticleView and adds a square thumbnail loaded through the ImageDownloader
	 * made in onCreateView. A click opens PictureActivity instead.
	 */
	private View getGalleryView(int groupPosition,int childPosition,boolean isLastChild,View view,ViewGroup viewGroup){
		ItemView03 itemView03 = null;
		if (view != null && view.getId() == R.id.search_result_template_03) {
			itemView03 = (ItemView03) view.getTag();
		}else {
			itemView03 = new ItemView03();
			view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_template_03, null);
			itemView03.title = (TextView) view.findViewById(R.id.search_result_template_03_title);
			itemView03.count = (TextView) view.findViewById(R.id.search_result_template_03_count);
			itemView03.source = (TextView) view.findViewById(R.id.search_result_template_03_source);
			itemView03.imageView = (ImageView) view.findViewById(R.id.search_result_template_03_picture);
			itemView03.line = (ImageView) view.findViewById(R.id.line);
			view.setTag(itemView03);
		}
		
		SearchResultTwoModel model = searchResultModel.getGallerySearchs().get(childPosition);
		itemView03.title.setText(setKeyRed(model.getTitle(), key));
		if (model.getHot()>0) {
			itemView03.count.setVisibility(View.VISIBLE);
			itemView03.count.setText(model.getHot()+"");
			itemView03.source.setText(getString(R.string.search_hot)+model.getSource());
		}else {
			itemView03.count.setVisibility(View.GONE);
			itemView03.source.setText(model.getSource());
		}
		LayoutParams layoutParams = itemView03.imageView.getLayoutParams();
		// Adding 0.5 before the int cast rounds to the nearest pixel: 216.0 gives 216 and 143.6
		// gives 144.
		layoutParams.width = (int) (pictureWidth + 0.5);
		layoutParams.height = (int) (pictureWidth + 0.5);
		itemView03.imageView.setLayoutParams(layoutParams);
		downloader.download(model.getImg(), itemView03.imageView);
		if (isLastChild) {
			itemView03.line.setVisibility(View.GONE);
		}else {
			itemView03.line.setVisibility(View.VISIBLE);
		}
		String type = String.valueOf(model.getStypeid());
		view.setOnClickListener(getOnClickListener(3, model.getUrl(),type, null));
		return view;
	}

	/**
	 * Colours every occurrence of key in title opaque red (ARGB 0xffff0000). Pattern.quote makes
	 * the key match literally, so key "a+b" in "a+b and a+b" marks 0-3 and 8-11 instead of being
	 * read as a regex.
	 */
	private SpannableString setKeyRed(String title,String key){
		SpannableString spannableString = new SpannableString(title);
		Pattern pattern = Pattern.compile(Pattern.quote(key));

		Matcher m = pattern.matcher(spannableString);
		while(m.find()) {
			int start = m.start();
			int end = m.end();
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
			// edge of a match.
			spannableString.setSpan( new ForegroundColorSpan(0xffff0000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	
	
	/**
	 * Reads group types and counts from searchResultModel on every call. getGroup and getChild
	 * return null because the row builders read the model directly.
	 */
	class ResultAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			// A null model or null result list gives zero groups, which onCreateView turns into
			// the no-result view.
			return searchResultModel != null && searchResultModel.getResultList() !=null ? searchResultModel.getResultList().size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns the result-map entry for the group's type, which includes the footer row
			// while that group's foot flag is set. Every type in the result list needs a map
			// entry, because a null Integer cannot be unboxed to the int return.
			return searchResultModel.getResultMap().get(searchResultModel.getResultList().get(groupPosition));
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are plain positions, so they are declared unstable and the list does not rely on
		 * them across data changes.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			return getTitleView(groupPosition, isExpanded, convertView, parent);
		}

		/**
		 * The last child becomes the footer only while the group's foot flag is true. Otherwise
		 * the group type chooses the row builder, and a type outside 1 to 5 returns null.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View view, ViewGroup viewGroup) {
			View childView = null;
			if (isLastChild && searchResultModel.getFootList().get(groupPosition)) {
				childView = getFooterView(groupPosition, childPosition, isLastChild, view, viewGroup);
			}else {
				switch (searchResultModel.getResultList().get(groupPosition)) {
				case MAG_TAG:
					childView = getTagMagView(groupPosition, childPosition, isLastChild, view, viewGroup,1);
					break;
				case MAG:
					childView = getTagMagView(groupPosition, childPosition, isLastChild, view, viewGroup,2);
					break;
				case SELF_MEDIA:
					childView = getTagMagView(groupPosition, childPosition, isLastChild, view, viewGroup,3);
					break;
				case 4:
					childView = getArticleView(groupPosition, childPosition, isLastChild, view, viewGroup);
					break;
				case 5:
					childView = getGalleryView(groupPosition, childPosition, isLastChild, view, viewGroup);
					break;

				}
			}
			return childView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	/**
	 * Holder kept in a header view's tag so rebinding skips findViewById.
	 */
	class ItemTitle{
		TextView search_result_title;
	}
	
	/**
	 * Holder for template 01, the subscription row with its subscriber count and subscribe
	 * checkbox.
	 */
	class ItemView01{
		TextView title;
		ImageView line;
		TextView count;
		CheckBox isAdd;
	}
	
	/**
	 * Holder for template 02, the article row.
	 */
	class ItemView02{
		TextView title;
		ImageView line;
		TextView count;
		TextView source;
	}
	
	/**
	 * Holder for template 03, the gallery row with its thumbnail.
	 */
	class ItemView03{
		TextView title;
		ImageView line;
		TextView count;
		TextView source;
		ImageView imageView;
	}
	
	/**
	 * Holder for the footer row's button.
	 */
	class ItemFooter{
		Button search_footer_button;
	}
}
