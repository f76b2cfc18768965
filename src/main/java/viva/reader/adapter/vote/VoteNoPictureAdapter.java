/*
 * Lists text-only vote options, one row per option model, each showing the option text and a
 * marker whose selected state mirrors voteModel.getResultList() at the same position. The vote
 * type, read once in the constructor, picks which marker is shown: a single-choice marker for type
 * 2 or a multiple-choice marker for type 1. Both markers are made non-focusable and non-clickable,
 * so touches on a row reach the list.
 */
package viva.reader.adapter.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.meta.vote.VoteModel;

public class VoteNoPictureAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private VoteModel voteModel;
	private int type;

	public VoteNoPictureAdapter(Context context, VoteModel voteModel){
		this.mInflater = LayoutInflater.from(context);
		this.voteModel = voteModel;
		this.type = voteModel.getType();
	}
		
	@Override
	public int getCount() {
		return voteModel.getVoteOptionModels().size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * For a type other than 1 or 2 neither branch runs, and both markers keep the visibility and
	 * state of the recycled view.
	 */
	private void initView(Item item, int position){
		
		// type 2: single choice, type 1: multiple choice
		if(type == 2) {
			
			item.list_check_one.setVisibility(View.VISIBLE);
			item.list_check_more.setVisibility(View.GONE);
			item.list_check_one.setFocusable(false);
			item.list_check_one.setClickable(false);

			
			// getResultList() is read at the same position as the option list, so both lists must
			// be at least as long as getCount().
			if(voteModel.getResultList().get(position)) {
				item.list_check_one.setSelected(true);
			}
			else {
				item.list_check_one.setSelected(false);
			}
		}
		else if(type == 1){
			
			item.list_check_one.setVisibility(View.GONE);
			item.list_check_more.setVisibility(View.VISIBLE);
			item.list_check_more.setFocusable(false);
			item.list_check_more.setClickable(false);


			if(voteModel.getResultList().get(position)) {
				item.list_check_more.setSelected(true);
			}
			else {
				item.list_check_more.setSelected(false);
			}
		}
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Item item ;
		
		// A holder is reused only when the root id shows the view came from this layout.
		if((convertView != null) && (convertView.getId() == R.id.vote_list_liner)){
			item =  (Item) convertView.getTag();
		}else{
			item = new Item();
			convertView = mInflater.inflate(R.layout.fragment_vote_no_picture_item, null);	
			item.list_check_more = (Button) convertView.findViewById(R.id.list_check_more);
			item.list_vote_text = (TextView) convertView.findViewById(R.id.list_vote_text);
			item.list_check_one = (Button) convertView.findViewById(R.id.list_check_one);
			convertView.setTag(item);
		}
		
		initView(item, position);
		
		item.list_vote_text.setFocusable(false);
		item.list_vote_text.setText(voteModel.getVoteOptionModels().get(position).getContent());
		
		return convertView ;
	}
	
	class Item{
		
		TextView list_vote_text ;
		Button list_check_more , list_check_one;

	}
}
