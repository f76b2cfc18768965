/*
 * Shows vote results, one row per option: the option text, a percentage label and a progress bar.
 * The label and bar both come from voteModel.getPercentages() at the row's position, which must
 * line up with the option list.
 */
package viva.reader.adapter.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.meta.vote.VoteModel;

public class VoteResultAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater ;
	private VoteModel voteModel;
	@SuppressWarnings("unused") 
	private Context context ;

	public VoteResultAdapter(Context context,VoteModel voteModel){
		 mInflater = LayoutInflater.from(context);
		 this.voteModel = voteModel ;
		 this.context = context ;
	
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
	 * Reuses any non-null convertView as this layout and rebinds all three views.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		if(convertView == null){
			item = new Item();
			convertView=mInflater.inflate(R.layout.fragment_vote_result_item, null);
			item.vote_choice_name = (TextView) convertView.findViewById(R.id.vote_item_result_text);
			item.vote_result_progress = (TextView) convertView.findViewById(R.id.vote_progress_text);
			item.vote_bar = (ProgressBar) convertView.findViewById(R.id.vote_bar);
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag();	
		}
		
		item.vote_choice_name.setText(voteModel.getVoteOptionModels().get(position).getContent());
		// A value of 37 gives the label "37%" and fills the bar to 37, out of the bar's maximum
		// (100 unless the layout sets another).
		item.vote_result_progress.setText((voteModel.getPercentages().get(position) + "%"));
		item.vote_bar.setProgress(voteModel.getPercentages().get(position));

		return convertView ;
	}
	
	class Item {
		TextView vote_choice_name , vote_result_progress ;
		ProgressBar vote_bar ; 
	}

}
