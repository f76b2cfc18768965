/*
 * Shows a vote topic's results as one list: a header row with the topic's banner image, title,
 * optional description and total count, then one row per vote holding a nested list of that vote's
 * results. The outer adapter reads the topic passed to newInstance. onCreateView must run before
 * any row is bound, because it creates the image downloader, the screen width and the adapter
 * cache that both row builders use. Nested adapters are cached by row position, so a vote row
 * scrolled back into view gets its existing adapter back.
 */
package viva.reader.fragment.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import viva.jcwb.R;
import viva.reader.adapter.vote.VoteResultAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.vote.VoteModel;
import viva.reader.meta.vote.VoteTitleModel;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.FixListViewUtil;

public class VoteResultFragment extends BaseFragment{

	/**
	 * While this is null, getCount returns 0 and the list stays empty.
	 */
	private VoteTitleModel voteTitleModel;
	private ListView listView;
	private ResultAdapter resultAdapter;
	private ImageDownloader downloader;
	private int viewWidth;
	/**
	 * Keyed by outer row position, not vote index, so vote i is stored under key i+1.
	 */
	private HashMap<Integer,VoteResultAdapter> voteResultAdapterHashMap;

	public static VoteResultFragment newInstance(VoteTitleModel voteModel) {
		VoteResultFragment itemFragment = new VoteResultFragment();
		itemFragment.voteTitleModel = voteModel;
		return itemFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View localView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote, null);
		downloader = new ImageDownloader(getActivity(), new File("img"));
		viewWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		voteResultAdapterHashMap = new HashMap<Integer, VoteResultAdapter>();
		listView = (ListView) localView.findViewById(R.id.vote_list);
		resultAdapter = new ResultAdapter();
		listView.setAdapter(resultAdapter);
		return localView;
	}

	class ResultAdapter extends BaseAdapter{

		// One header row for the theme, then one row per vote
		@Override
		public int getCount() {
			if (voteTitleModel == null) {
				return 0;
			}
			return voteTitleModel.getVoteModels().size()+1;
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
			if(position == 0){
				return getThemeView(convertView);
			}else{
				return getItemView(position,convertView);
			}
		}

	}

	class ItemResult{
		TextView vote_title;
		ListView listView;
	}

	private View getItemView(int position,View view){
		ItemResult itemResult;
		// The outer adapter declares a single view type, so the recycled view may be the header
		// row. It is reused only when its id matches the vote-row layout; otherwise a new row is
		// inflated.
		if(view == null || view.getId()!= R.id.vote_template_layout_listview){
			itemResult = new ItemResult();
			view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template01_listview, null);

			itemResult.listView = (ListView) view.findViewById(R.id.vote_listview);
			itemResult.vote_title = (TextView) view.findViewById(R.id.vote_title);

			view.setTag(itemResult);
		}else{
			itemResult = (ItemResult) view.getTag();
		}

		// Row 0 is the header, so position - 1 selects the vote: row 1 shows vote 0, row 2 shows
		// vote 1.
		if(voteResultAdapterHashMap.get(position) == null){
			VoteResultAdapter resultAdapter = new VoteResultAdapter(getActivity(), voteTitleModel.getVoteModels().get(position -1));
			voteResultAdapterHashMap.put(position, resultAdapter);
		}
		itemResult.vote_title.setText(voteTitleModel.getVoteModels().get(position -1).getTitle());
		itemResult.listView.setAdapter(voteResultAdapterHashMap.get(position));
		// Runs after setAdapter so the nested list's height is computed from the rows that adapter
		// supplies.
		FixListViewUtil fixListViewUtil = new FixListViewUtil();
		fixListViewUtil.setListViewHeightBasedOnChildren(itemResult.listView);
		itemResult.listView.setClickable(false);
		return view;
	}

	class ItemTheme{
		ImageView vote_theme;
		TextView vote_theme_title;
		TextView vote_theme_desc;
		TextView vote_count;
		TextView vote_count_desc;
	}

	private View getThemeView(View view){
		ItemTheme itemTheme;
		// The same recycling guard as the vote rows, reversed: only a view whose id is the header
		// layout is reused.
		if(view == null || view.getId()!= R.id.vote_theme_layout){
			itemTheme = new ItemTheme();
			view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vote_template04, null);

			itemTheme.vote_theme = (ImageView) view.findViewById(R.id.vote_theme);
			itemTheme.vote_theme_title = (TextView) view.findViewById(R.id.vote_theme_title);
			itemTheme.vote_theme_desc = (TextView) view.findViewById(R.id.vote_theme_desc);
			itemTheme.vote_count = (TextView) view.findViewById(R.id.vote_count);
			itemTheme.vote_count_desc = (TextView) view.findViewById(R.id.vote_count_desc);

			view.setTag(itemTheme);
		}else{
			itemTheme = (ItemTheme) view.getTag();
		}

		ViewGroup.LayoutParams layoutParams = itemTheme.vote_theme.getLayoutParams();
		layoutParams.width = viewWidth;
		// The height keeps the banner at a 320:96 ratio to the screen width. For example, 720 px
		// wide gives (int)(720 * 0.3) = 216 px tall.
		layoutParams.height = (int) (viewWidth * 96f/320f);
		itemTheme.vote_theme.setLayoutParams(layoutParams);

		// Visibility is set on every bind because a reused header keeps whatever state it had
		// before.
		itemTheme.vote_count.setVisibility(View.VISIBLE);
		itemTheme.vote_count_desc.setVisibility(View.VISIBLE);
		itemTheme.vote_count.setText(voteTitleModel.getCount()+"");

		downloader.download(voteTitleModel.getImage(), itemTheme.vote_theme);
		itemTheme.vote_theme_title.setText(voteTitleModel.getTitle());
		// Both branches set visibility, so a reused header never shows a stale description; a null
		// description collapses the view entirely.
		if(voteTitleModel.getDesc() != null){
			itemTheme.vote_theme_desc.setVisibility(View.VISIBLE);
			itemTheme.vote_theme_desc.setText(voteTitleModel.getDesc());
		}else{
			itemTheme.vote_theme_desc.setVisibility(View.GONE);
		}
		return view;
	}

}
