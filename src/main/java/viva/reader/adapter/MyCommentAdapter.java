/*
 * Binds a list of the user's comments to list rows, showing the nickname, a creation time, the
 * comment text and, when the comment has a title, a tappable source row. getView reuses recycled
 * rows through a holder stored as the view's tag, then reads each field from the model at that
 * position. It also attaches click handlers that capture that model's values. A tap checks the
 * url, routes by the numeric type to an article, video or picture screen, and sends a matching
 * pingback built from the same values.
 */
package viva.reader.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.meta.me.MycommentModel;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DateUtil;

public class MyCommentAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<MycommentModel> mList;
	/**
	 * Used to inflate rows, show toasts and start screens; the video branch casts it to
	 * FragmentActivity, so it must be one whenever video comments can appear.
	 */
	private Context mContext;
	
	public MyCommentAdapter(List<MycommentModel> list,Context context){
		this.mList = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, but getItem and getView index mList directly, so they are
		// only safe to call when it is set.
		return mList!=null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MycommentModel mm = mList.get(position);
		final ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and cached in a holder set as the tag; recycled rows
		// reuse that holder and skip findViewById.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.mycommtent_adapter, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.myname_comment);
			holder.time = (TextView) convertView.findViewById(R.id.mytime_comment);
			holder.content = (TextView) convertView.findViewById(R.id.mycomment_content);
			holder.soucer = (TextView) convertView.findViewById(R.id.mycomment_soucer);
			holder.mLinear = (LinearLayout) convertView.findViewById(R.id.mycomment_linearlayout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String name = mm.getNickName();
		String time ;
		// Today's comments show only hours and minutes; older ones show the year text followed
		// directly by month and day, with nothing inserted between them.
		boolean t = DateUtil.isToday(mm.getCreatedAt());
		if(t){
			time = DateUtil.parserTimeLongToHM(mm.getCreatedAt());
		}else{
			time = DateUtil.parserTimeLongToYear(mm.getCreatedAt())+""+DateUtil.parserTimeLongToMD(mm.getCreatedAt());
		}
		String content = mm.getContent();
		String soucer = mm.getTitle();
		// Captured as finals for the listeners below; the listeners are replaced on every bind, so
		// a recycled row never keeps an earlier comment's targets.
		final String type = mm.getType();
		final String url = mm.getUrl();
		final String mag_actile_id = mm.getMag_actile_id();
		final String sname = mm.getSname();
		final String tagID = mm.getTagId();
		holder.name.setText(name);
		holder.time.setText(" · "+time);
		holder.content.setText(content);
		
		// Visibility is set in both branches because a recycled row may still carry the other
		// state; with no title the row is hidden, so its click handler cannot fire.
		if(TextUtils.isEmpty(soucer)){
			holder.mLinear.setVisibility(View.GONE);
		}else{
			holder.mLinear.setVisibility(View.VISIBLE);
			holder.soucer.setText("原文："+soucer);
		}
		
		holder.mLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing url, or one that reads null once trimmed, shows a short toast and
				// stops before any screen or pingback.
				if(TextUtils.isEmpty(url)||"null".equals(url.trim())){
					Toast.makeText(mContext, "文章已下线", 0).show();
					return;
				}
				if(!TextUtils.isEmpty(type)){
					// type must be numeric text: 1 opens an article, 2 the online video player, 3
					// a picture screen; other numbers do nothing, and an empty type skips routing.
					if(Integer.parseInt(type)==1){
						ArticleActivity.invoke(mContext, url, type, -1, false,"",tagID);
						PingBackBean pb = new PingBackBean("011570002","01109", "01157","01121");
						PingBackExtra pe = new PingBackExtra();
						pe.setMap("e52", url);
						pe.setMap("e53", sname);
						pb.setJsonBeanExtra(pe);
						PingBackUtil.JsonToString(pb, mContext);
					}else if(Integer.parseInt(type)==2){
						VPlayerActivity.invokeOnline((FragmentActivity)mContext, url,tagID);
						// The video id sent in the pingback is the url text before the first
						// colon, so 123:45 gives 123; a url with no colon yields the whole url.
						String[] array = url.split(":");
						String vmagId = array[0];
						PingBackBean pb = new PingBackBean("011570001", "01109","01157","01129" );
						PingBackExtra pe = new PingBackExtra();
						pe.setMap("e43", mag_actile_id);
						pe.setMap("e42", vmagId);
						pb.setJsonBeanExtra(pe);
						PingBackUtil.JsonToString(pb, mContext);
					}else if(Integer.parseInt(type)==3){
						PictureActivity.invoke(mContext, url,type,false,tagID);
						PingBackBean pb = new PingBackBean("011570002","01109", "01157","01125");
						PingBackExtra pe = new PingBackExtra();
						pe.setMap("e43", url);
						pe.setMap("e53", sname);
						pb.setJsonBeanExtra(pe);
						PingBackUtil.JsonToString(pb, mContext);
					}
				}
				
			}
		});
		
		// Repeats the container's routing on the source text itself, so any change to one handler
		// must be mirrored in the other.
		holder.soucer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(url)||"null".equals(url.trim())){
						Toast.makeText(mContext, "文章已下线", 0).show();
						return;
					}
					if(!TextUtils.isEmpty(type)){
						if(Integer.parseInt(type)==1){
							ArticleActivity.invoke(mContext, url, type, -1, false,"",tagID);
							PingBackBean pb = new PingBackBean("011570002","01109", "01157","01121");
							PingBackExtra pe = new PingBackExtra();
							pe.setMap("e52", url);
							pe.setMap("e53", sname);
							pb.setJsonBeanExtra(pe);
							PingBackUtil.JsonToString(pb, mContext);
						}else if(Integer.parseInt(type)==2){
							VPlayerActivity.invokeOnline((FragmentActivity)mContext, url,tagID);
							String[] array = url.split(":");
							String vmagId = array[0];
							PingBackBean pb = new PingBackBean("011570001", "01109","01157","01129" );
							PingBackExtra pe = new PingBackExtra();
							pe.setMap("e43", mag_actile_id);
							pe.setMap("e42", vmagId);
							pb.setJsonBeanExtra(pe);
							PingBackUtil.JsonToString(pb, mContext);
						}else if(Integer.parseInt(type)==3){
							PictureActivity.invoke(mContext, url,type,false,tagID);
							PingBackBean pb = new PingBackBean("011570002","01109", "01157","01125");
							PingBackExtra pe = new PingBackExtra();
							pe.setMap("e43", url);
							pe.setMap("e53", sname);
							pb.setJsonBeanExtra(pe);
							PingBackUtil.JsonToString(pb, mContext);
						}
					}
					
				}
			});
		return convertView;
	}
	private class ViewHolder{
		private TextView name,time,content,soucer;
		private LinearLayout mLinear;
	}
}
