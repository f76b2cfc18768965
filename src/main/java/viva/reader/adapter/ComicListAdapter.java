/*
 * Binds Comic objects held by an ArrayAdapter to rows showing cover, title, author, last update
 * time, description and a status badge. Views are recycled through a tagged ViewHolder. Theme
 * colors are set once when a row is inflated, while the per-item content is rebound on every call.
 * The title widget is also marked read or unread from the item's flag.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.comic.Comic;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.TopicTitleTextView;

public class ComicListAdapter extends ArrayAdapter<Comic> {
    private Context mContext;
    private final LayoutInflater mInflater;
    private ImageDownloader mImageDownloader;

    public ComicListAdapter(Context context, ArrayList<Comic> items) {
        // Passes 0 as the layout resource because getView always inflates its own layout and never
        // uses ArrayAdapter's default view.
        super(context, 0, items);
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comic item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_comic, parent, false);
            holder = new ViewHolder();
            holder.coverImg = (ImageView) convertView
                    .findViewById(R.id.view_item_comic_cover);
            holder.name = (TopicTitleTextView) convertView
                    .findViewById(R.id.view_item_comic_title);
            holder.author = (TextView) convertView.findViewById(R.id.view_item_comic_author);
            holder.time = (TextView) convertView.findViewById(R.id.view_item_comic_time);
            holder.isNewTv = (TextView) convertView.findViewById(R.id.view_item_comic_isnew);
            holder.desc = (TextView) convertView.findViewById(R.id.view_item_comic_desc);

            // Colors are fixed when the view is first inflated, so a recycled row keeps the theme
            // that was active at that moment.
            if (VivaApplication.config.isNightMode()) {
                holder.author.setTextColor(Color.parseColor("#aaaaaa"));
                holder.time.setTextColor(Color.parseColor("#aaaaaa"));
                holder.desc.setTextColor(Color.parseColor("#888888"));
            } else {
                holder.author.setTextColor(Color.parseColor("#888888"));
                holder.time.setTextColor(Color.parseColor("#888888"));
                holder.desc.setTextColor(Color.parseColor("#aaaaaa"));
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cover download starts before any text is set, and it is asked for on every bind,
        // including recycled rows.
        mImageDownloader.download(item.getCover(), holder.coverImg);
        String name;
        String upTime = "";
        // getIsEnd() equal to 1 appends a suffix to the displayed name; any other value shows the
        // plain name.
        if (item.getIsEnd() == 1) {
            name = item.getName() + "(完)";
        } else
            name = item.getName();
        // Exactly three badge states: 2 shows a green label, 1 shows a red label, and any other
        // value hides the badge so a recycled row drops a stale label.
        if (item.getIsNew() == 2) {
            upTime = "(全新)";
            holder.isNewTv.setTextColor(Color.parseColor("#3cca44"));
            holder.isNewTv.setVisibility(View.VISIBLE);
        } else if (item.getIsNew() == 1) {
            upTime = "(更新)";
            holder.isNewTv.setTextColor(Color.parseColor("#f03737"));
            holder.isNewTv.setVisibility(View.VISIBLE);
        } else
            holder.isNewTv.setVisibility(View.GONE);
        holder.name.setText(name);
        // String concatenation means a null author name shows as the text "null" instead of
        // throwing.
        holder.author.setText("" + item.getAuthorName());
        holder.time.setText(""
                + DateUtil.parserComicTimeLongToMD(item.getLastTime()));
        holder.isNewTv.setText(upTime);
        holder.desc.setText(item.getDescription());
        // Both branches set the flag explicitly, so a recycled row never keeps the previous
        // comic's read state.
        if (item.isIsread()) {
            holder.name.setRead(true);
        } else {
            holder.name.setRead(false);
        }
        return convertView;

    }

    class ViewHolder {
        ImageView coverImg;
        TextView author;
        TextView isNewTv;
        TopicTitleTextView name;
        TextView time;
        TextView desc;
    }
}
