/*
 * Lists the user's subscribed brands, showing each one's logo and name. The rows come from a list
 * copied out of SubDataAll when the adapter is built. Tapping a row opens BrandListActivity with
 * that brand's id and name.
 */
package viva.reader.adapter.sub;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.BrandListActivity;
import viva.reader.meta.me.sub.SubAll;
import viva.reader.meta.me.sub.SubDataAll;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

public class MeSubAllAdapter extends BaseAdapter{
	ArrayList<SubAll> subAllList;
	Activity activity; 
	ImageDownloader mImageDownloader; 	
	private SubDataAll subDataAll;
  
	public MeSubAllAdapter(Activity act, SubDataAll subDataAll) {
		subAllList = new ArrayList<SubAll>();
		activity = null;
		this.activity = act;
		this.subDataAll = subDataAll;	
		// The entries are copied into this adapter's own list. Later changes to subDataAll are not
		// seen, and removeItem changes only this copy.
		subAllList.addAll(this.subDataAll.getAllList());
		mImageDownloader = new ImageDownloader(activity, FileUtil.instance().getCacheImageDir());
	}	
	public void removeItem(SubAll subAll){
		// The caller must call notifyDataSetChanged afterwards, because this method does not
		// refresh the list.
		subAllList.remove(subAll);
	}
	@Override
	public int getCount() {
		return subAllList.size();
	}

	@Override
	public Object getItem(int position) {
		return subAllList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.me_sub_all_item, null);
		}	
        final SubAll subAll = subAllList.get(position);
        // The listener is replaced on every bind. A reused row therefore opens the brand it
        // currently shows, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v){  
                      BrandListActivity.invokeResult(activity, subAll.getId(), subAll.getName());
             }
        });
			
		//取得媒体报图片 
		ImageView imgV = (ImageView)convertView.findViewById(R.id.me_sub_all_item_img);
		mImageDownloader.download(subAll.getLogo(), imgV);		
		//标题	
		TextView textTitle = (TextView)convertView.findViewById(R.id.me_sub_all_item_title);
		textTitle.setText(subAll.getName());
		
		return convertView;
	}
}
