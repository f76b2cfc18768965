/*
 * Binds comic chapters to single-line rows whose text is assembled from styled runs by TextParser.
 * Each row shows the chapter name and image count in a theme-dependent color, followed by an
 * italic marker for new chapters. Row views are recycled through a tagged ViewHolder.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.comic.Chapter;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.TextParser;

public class ComicDetailAdapter extends BaseAdapter {
	private Context mContext;
	private final LayoutInflater mInflater;
	private ArrayList<Chapter> list;
	private ImageDownloader mImageDownloader;

	public ComicDetailAdapter(Context context, ArrayList<Chapter> items) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = items;
		mImageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		// A null chapter list counts as empty, so the list shows no rows instead of failing on
		// size().
		return list == null ? 0 : list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Chapter item = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_comic_detail, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.view_item_comic_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stays empty unless getIsNew() is exactly 1, so the third styled run adds no visible text
		// for other chapters.
		String isNew = "";
		if (item.getIsNew() == 1) {
			isNew = "NEW";
		}

		// Example: a chapter named "Ch 3" with 24 images becomes "Ch 3  (24P)", with two spaces
		// before the bracket.
		String title = item.getName() + "  (" + item.getImageTotal() + "P)";
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.text005);
		// A new parser per bind, so runs never carry over from a previously bound chapter on a
		// recycled row.
		TextParser textParser = new TextParser();

		if (VivaApplication.config.isNightMode()) {
			textParser.append(title, size, Color.parseColor("#dddddd"), Typeface.NORMAL);
		}
		else
			textParser.append(title, size, Color.parseColor("#444444"), Typeface.NORMAL);
		// Both runs use the same pixel size from R.dimen.text005; only color and style differ, and
		// the marker color does not change with night mode.
		textParser.append(isNew, size, Color.parseColor("#ff6c6c"), Typeface.ITALIC);
		textParser.parse(holder.text);
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
