/*
 * Shows the brands held in the parcelable "all" argument in a grid through MeSubAllAdapter. When a
 * result comes back with RESULT_OK and a brandId extra, every grid item with that id is removed
 * and the grid is redrawn.
 */
package viva.reader.fragment.me.subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import viva.jcwb.R;
import viva.reader.adapter.sub.MeSubAllAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.me.sub.SubAll;
import viva.reader.meta.me.sub.SubDataAll;
import viva.reader.widget.CustomGridView;

/**
 * Grid of every subscribed brand (page 2 of SubscriptionActivity); a brand unsubscribed in
 * BrandListActivity is taken off the grid when its result comes back.
 */
public class AllFragment extends BaseFragment{

	Activity activity = null;
	static final String TAG = "AllFragment";
	private SubDataAll subDataAll;
	private MeSubAllAdapter meSubAllA;

	@Override
	public void onAttach(Activity activity) {
		// Kept for onCreateView, which builds the adapter with it; onAttach runs before it.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CustomGridView view = (CustomGridView) inflater.inflate(R.layout.fragment_me_sub_all, container,false);
		subDataAll = getArguments().getParcelable("all");
		meSubAllA = new MeSubAllAdapter(activity, subDataAll);
		view.setAdapter(meSubAllA);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && data != null && meSubAllA != null){
			int brandId = data.getIntExtra("brandId",-1);
			// -1 is the default when the extra is absent, so then no item is touched.
			if(brandId>-1){
				for(int i = 0; i<meSubAllA.getCount();i++){
					SubAll subAll = (SubAll) meSubAllA.getItem(i);
					if(subAll.getId()==brandId){
						meSubAllA.removeItem(subAll);
						// getCount is read again on each pass and i steps back, so the slot just
						// emptied is checked again and adjacent items with the same id are all
						// removed.
						i--;
					}
				}
				meSubAllA.notifyDataSetChanged();
			}
		}
	}
}
