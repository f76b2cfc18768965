/*
 * Shows picture vote options as image cells, each with a caption and a selection marker. Every
 * cell gets the same size, computed once in the constructor: the width is half the screen width
 * minus a padding, and the height comes from the first option's image height-to-width ratio. On
 * each bind the option image is requested through ImageDownloader. The single- or multiple-choice
 * marker and the cell's selected state follow voteModel.getResultList() at that position.
 */
package viva.reader.adapter.vote;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.meta.vote.VoteModel;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

public class VotePictureAdapter extends BaseAdapter{
	
	private VoteModel voteModel;
	private ImageDownloader downloader;
	private LayoutInflater mLayoutInflater;
	private float imageWH ; 
	private int viewWidth ;

	
	public VotePictureAdapter(Context context,VoteModel voteModel){
		Resources resources = context.getResources() ; 
		DisplayMetrics dm = resources.getDisplayMetrics() ;
		// Half the screen width minus padding: a 1080 px screen with 20 px padding gives 520 px.
		viewWidth  = (int) (dm.widthPixels/2 - resources.getDimension(R.dimen.vote_adapter_picture_padding)); 
		mLayoutInflater = LayoutInflater.from(context);
		downloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
		this.voteModel = voteModel;
		// Uses only the first option, so an empty option list throws here. Adding 0.5 forces
		// floating-point division: height 400 and width 600 give 400.5 / 600 ≈ 0.6675, while width
		// 0 gives infinity, which getView checks for.
		this.imageWH =(float)(( 0.5+voteModel.getVoteOptionModels().get(0).getiHeight())/voteModel.getVoteOptionModels().get(0).getiWidth());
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item;
		// Any non-null convertView is taken as this layout; there is no root-id check as in the
		// other vote adapters.
		if(convertView == null){
			item = new Item();
			convertView=mLayoutInflater.inflate(R.layout.fragment_vote_picture_item, null);
			item.vote_item_text= (TextView) convertView.findViewById(R.id.vote_item_text);
			item.vote_item_picture = (ImageView) convertView.findViewById(R.id.vote_item_choice_picture);
			item.vote_item = (RelativeLayout) convertView.findViewById(R.id.vote_item);
			item.vote_item_picture_one = (Button) convertView.findViewById(R.id.vote_item_picture_one);
			item.vote_item_picture_more = (Button) convertView.findViewById(R.id.vote_item_picture_more);
			item.vote_text_background = (RelativeLayout) convertView.findViewById(R.id.vote_text_background);
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag() ;
		}
		
		
		// Alpha 200 of 255 leaves the caption background partly see-through over the picture.
		item.vote_text_background.getBackground().setAlpha(200) ;
		// Children are made non-focusable and the markers non-clickable so a tap is handled by the
		// list item, not by a child view.
		item.vote_item_text.setFocusable(false);
		item.vote_item.setFocusable(false);
		item.vote_text_background.setFocusable(false);
		item.vote_item_picture_one.setFocusable(false);
		item.vote_item_picture_more.setFocusable(false);
		item.vote_item_picture.setFocusable(false);	
		item.vote_item_picture_one.setClickable(false);
		item.vote_item_picture_more.setClickable(false);
		
		// The existing layout params are changed in place and set back so the new size takes
		// effect.
		ViewGroup.LayoutParams lp = item.vote_item_picture.getLayoutParams();
		lp.width = viewWidth ;
		// A zero or infinite ratio falls back to 0.69, e.g. 520 px wide gives 358 px high.
		if(imageWH != 0 && !Float.isInfinite(imageWH)){
		  lp.height = (int) (viewWidth*imageWH);
		}else {
		  lp.height =(int) (viewWidth*0.69); 
		}
		
		item.vote_item_picture.setLayoutParams(lp);
		// The image is requested on every bind, including for recycled cells.
		downloader.download(voteModel.getVoteOptionModels().get(position).getImage(), item.vote_item_picture);
		item.vote_item_text.setText(voteModel.getVoteOptionModels().get(position).getContent());
		// type 2: single choice
		if(voteModel.getType() == 2) {
			item.vote_item_picture_one.setVisibility(View.VISIBLE);
			item.vote_item_picture_more.setVisibility(View.INVISIBLE);
		}else{
			item.vote_item_picture_one.setVisibility(View.INVISIBLE);
			item.vote_item_picture_more.setVisibility(View.VISIBLE);

		}
		
		// Both markers and the container get the selected state.
		if(voteModel.getResultList().get(position)) {
			item.vote_item_picture_one.setSelected(true);
			item.vote_item_picture_more.setSelected(true);
			item.vote_item.setSelected(true);
		}
		else {
			item.vote_item_picture_one.setSelected(false);
			item.vote_item_picture_more.setSelected(false);
			item.vote_item.setSelected(false);
		}
		
		return convertView ;
	}
	
	class Item{
		TextView vote_item_text ;
		ImageView vote_item_picture;
		RelativeLayout vote_item,vote_text_background;
		Button vote_item_picture_one , vote_item_picture_more;
	}

}
