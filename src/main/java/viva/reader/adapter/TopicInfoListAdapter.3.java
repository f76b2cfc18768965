package viva.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import viva.jcwb.R;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.TopicTitleTextView;

public class TopicInfoListAdapter extends BaseAdapter{
    private LayoutInflater mLayoutInflater;
    
    Context mContext;
   private ImageDownloader mImageDownloader;
   String mTopicInfoId;
    private OnCollectStateChangeLitener mCollectListener;
    String userId;
    int gettemplate129View_position = 0;
    

    
    class ViewHolderTemplte131{
        LinearLayout template131_item_container;
        LinearLayout innerContanter;
        RelativeLayout contanter4;
        TextView contanter5;
        TextView itemNnmTv;
        TextView itemNameTv;
    }
    
	private View gettemplate129View(final int position,View convertView,final TopicBlock topicBlock) {
				//viewflipper更换数据
        View view = mLayoutInflater.inflate(R.layout.template129, null,false);
        //three hot item contaner
        RelativeLayout hot1 = (RelativeLayout)view.findViewById(R.id.template129_hot1);
        RelativeLayout hot2 = (RelativeLayout)view.findViewById(R.id.template129_hot2);
        RelativeLayout hot3 = (RelativeLayout)view.findViewById(R.id.template129_hot3);
        ViewFlipper viewFlipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);
    	if(VivaApplication.config.isNightMode()){
        	view.setBackgroundColor(Color.parseColor("#383838"));
        }else{
        	view.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        	// A flipper with one item gets hot2 and hot3 removed and does not auto-start; a null
        	// list or a size above three leaves the view empty.
        	if(topicBlock.getTopicItems()!= null && topicBlock.getTopicItems().size() ==1){
        	initHot(hot1,topicBlock.getTopicItems().get(0), position);
            viewFlipper.removeView(hot2);
            viewFlipper.removeView(hot3);
            viewFlipper.startFlipping();
           	viewFlipper.setAutoStart(false);
        }else if(topicBlock.getTopicItems()!= null && topicBlock.getTopicItems().size() ==2){
        	initHot(hot1,topicBlock.getTopicItems().get(0), position);
        	initHot(hot2,topicBlock.getTopicItems().get(1), position+1);
        	viewFlipper.removeView(hot3);
        	viewFlipper.setAutoStart(true);
        	// Restores the child last clicked, so the view rebuilt on every bind does not jump
        	// back to the first item.
        	viewFlipper.setDisplayedChild(gettemplate129View_position);
            viewFlipper.setFlipInterval(3000);
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_out));
            if(viewFlipper.isAutoStart() && !viewFlipper.isFlipping())
          		viewFlipper.startFlipping();
        }else if(topicBlock.getTopicItems()!= null && topicBlock.getTopicItems().size() ==3){
        	initHot(hot1,topicBlock.getTopicItems().get(0),position);
        	initHot(hot2,topicBlock.getTopicItems().get(1),position+1);
        	initHot(hot3,topicBlock.getTopicItems().get(2),position+2);

		    viewFlipper.setAutoStart(true);
		    viewFlipper.setDisplayedChild(gettemplate129View_position);
		    viewFlipper.setFlipInterval(3000);
		    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_in));
		    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_to_up_out));
		    if(viewFlipper.isAutoStart() && !viewFlipper.isFlipping())
		    	viewFlipper.startFlipping();
        }
		return view;
	}
	
    
   /**
    * Binds one hot item into its container: template 129 shows a single text line, template 130
    * shows image and title, and any other template hides the container while the click handlers
    * are still set.
    */
   private void initHot(RelativeLayout contanter,final TopicItem topicItem,final int position){
   	RelativeLayout itemContaner = (RelativeLayout)contanter.findViewById(R.id.jingxuan_item_contaner);//单个hot item的外容器
   	RelativeLayout innerContaner = (RelativeLayout)contanter.findViewById(R.id.jingxuan_item_img_text_contaner);//hot_item中上图下文字 的容器
   	ImageView topicTitleImg = (ImageView)contanter.findViewById(R.id.jingxuan_item_image_title);
   	TopicTitleTextView topicTitleRight = (TopicTitleTextView)contanter.findViewById(R.id.jingxuan_item_title_right);
   	TopicTitleTextView topicTitleSingle = (TopicTitleTextView)contanter.findViewById(R.id.jingxuan_item_text_single);
      LinearLayout text_single_l = (LinearLayout)contanter.findViewById(R.id.jingxuan_item_text_single_l);
      RelativeLayout text_single_r = (RelativeLayout)contanter.findViewById(R.id.jingxuan_item_text_single_r);
      RelativeLayout text_single_r1 = (RelativeLayout)contanter.findViewById(R.id.jingxuan_item_text_single_r1);
      int pidding = mContext.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_l);
      itemContaner.setPadding(pidding, pidding, pidding, pidding);
      
     topicTitleRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		
   	// The setRead calls take the item's read flag, and the click handler sets it to true, so the
   	// next bind draws the title as read.
   	if(topicItem.getTemplate() == 129){
		innerContaner.setVisibility(View.GONE);
		text_single_l.setVisibility(View.VISIBLE);
			text_single_r.setVisibility(View.GONE);
			topicTitleSingle.setText(topicItem.getTitle());
			topicTitleSingle.setRead(topicItem.isIsread());
	}else if(topicItem.getTemplate() == 130){
			innerContaner.setVisibility(View.VISIBLE);
		  text_single_l.setVisibility(View.GONE);
		  text_single_r1.setVisibility(View.GONE);
			topicTitleRight.setText(topicItem.getTitle());
			topicTitleRight.setRead(topicItem.isIsread());
			mImageDownloader.download(topicItem.getImg(), topicTitleImg);
	}else{
		contanter.setVisibility(View.GONE);
	}
	contanter.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
        TopicItemClickUtil.onFocusClick(topicItem, mContext,position,false,mTopicInfoId);
        topicItem.setIsread(true);
        // The listener is optional; without one, the click still opens the item and marks it read.
        if(mCollectListener!=null){
          mCollectListener.onColectClick(topicItem,false);
        }
      // Remembers the flipper position for the next rebuild; item k in the block was bound with
      // position+k, so this stores position-1 relative to the row's own index.
      gettemplate129View_position = position-1;
		}
       });

	contanter.setOnLongClickListener(getOnItemLongClickListener(topicItem,position));
       
   }
   
	private View getTemplate131View(int position,View convertView,final TopicBlock topicBlock) {
		  ViewHolderTemplte131 holder;
	        if (convertView != null && convertView.getId() == R.id.template131) {
	            holder = (ViewHolderTemplte131) convertView.getTag();
	        } else {
	            convertView = mLayoutInflater.inflate(R.layout.template131, null, false);
	            holder = new ViewHolderTemplte131();
	            holder.template131_item_container = (LinearLayout)convertView.findViewById(R.id.template131_item_container);
	            holder.innerContanter = (LinearLayout)convertView.findViewById(R.id.template131);
	            holder.contanter4 = (RelativeLayout)convertView.findViewById(R.id.template_131_more_link_contaner);
	            holder.contanter5 = (TextView)convertView.findViewById(R.id.template131_more_link_name_button_view);
	            holder.itemNameTv = (TextView)convertView.findViewById(R.id.template131_more_link_name_text_view);
	            holder.itemNnmTv = (TextView)convertView.findViewById(R.id.template131_more_link_num_text_view);
	            convertView.setTag(holder);
	        }
        
		// Rows alternate background by position parity, and night mode uses darker shades for both
		// the row and its inner container.
		int childCount = 0;
		if(position%2 == 0){
			if(VivaApplication.config.isNightMode()){
				holder.innerContanter.setBackgroundColor(Color.parseColor("#303030"));
				convertView.setBackgroundColor(Color.parseColor("#303030"));
			}else{
				holder.innerContanter.setBackgroundColor(Color.parseColor("#f8f8f8"));
				convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
		}else{
			if(VivaApplication.config.isNightMode()){
				holder.innerContanter.setBackgroundColor(Color.parseColor("#383838"));
				convertView.setBackgroundColor(Color.parseColor("#383838"));
			}else{
				holder.innerContanter.setBackgroundColor(Color.parseColor("#ffffff"));
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		}
		View view;
		childCount = holder.template131_item_container.getChildCount();
		synchronized(this){
			for (int kk=0; kk<childCount; kk++) {
				view = holder.template131_item_container.getChildAt(kk);
				view.setVisibility(View.GONE);
			}
		}
		// item views sit at even indexes, each followed by its divider line
		for (int i=0; i<topicBlock.getTopicItems().size(); i++) {
			// Items sit at even indexes 2*i and their divider at 2*i+1; a null child at 2*i means
			// the recycled container is too short, so both views are appended in that order to
			// keep the pairing.
			view = holder.template131_item_container.getChildAt(2*i);
			if(view != null){
				view.setVisibility(View.VISIBLE);
				if(view instanceof RelativeLayout){
					// Template 135 is initialised with false and also hides the "more" bar below;
					// every other template passes true and shows it.
					if(topicBlock.getTemplate()==135){
						initContanter((RelativeLayout)view, topicBlock.getTopicItems().get(i), position, false);
					}else{
						initContanter((RelativeLayout)view, topicBlock.getTopicItems().get(i), position, true);
					}
				}
				
				view = holder.template131_item_container.getChildAt(2*i+1);
				if(view != null){
					// The divider after the last item stays hidden from the reset above, so three
					// items show two dividers and no trailing line.
					if(i < topicBlock.getTopicItems().size()-1){
						view.setVisibility(View.VISIBLE);
					}
				}
			}else{
				view = mLayoutInflater.inflate(R.layout.jingxuan_item, null);
				if(topicBlock.getTemplate()==135){
					view = initContanter((RelativeLayout)view, topicBlock.getTopicItems().get(i), position, false);
				}else{
					view = initContanter((RelativeLayout)view, topicBlock.getTopicItems().get(i), position, true);
				}
				holder.template131_item_container.addView(view);
				LinearLayout line = (LinearLayout) mLayoutInflater.inflate(R.layout.template131_item_line, null);
				holder.template131_item_container.addView(line);
				// A freshly appended divider for the last item is hidden here for the same reason.
				if(i==topicBlock.getTopicItems().size()-1){
					line.setVisibility(View.GONE);
				}
			}
			
		}
		if(topicBlock.getTemplate()==135){
			holder.contanter4.setVisibility(View.GONE);
		}else{
			holder.contanter4.setVisibility(View.VISIBLE);		
			if(VivaApplication.config.isNightMode()){
					holder.itemNameTv.setTextColor(Color.parseColor("#f9f9f9"));
					holder.contanter5.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.more_link_name_button_black));
					XmlResourceParser xrp = mContext.getResources().getXml(R.color.more_link_name_text_black);
                ColorStateList csl;
                try{
                    // A parse failure is dropped, and the button keeps its previous text colour.
                    csl = ColorStateList.createFromXml(mContext.getResources(),xrp);
                    holder.contanter5.setTextColor(csl);
			    }catch(Exception e){}
			}
			final ViewHolderTemplte131 templte = holder;
			
			initCardNameView(topicBlock.getName(), holder.itemNameTv);
			
			
			int conn = topicBlock.getUpdateCount();
			int con = SharedPreferencesUtil.getUpdateCount(mContext, userId, topicBlock.getId() + "");
			// The badge shows new updates since the count last stored for this user and block: 120
			// against a stored 15 gives "99+", 20 against 15 gives "5", and a stored count at or
			// above the current one hides it.
			if(conn - con <=0){
				holder.itemNnmTv.setVisibility(View.GONE);
			}
			else if(conn - con >99){
				holder.itemNnmTv.setVisibility(View.VISIBLE);
				holder.itemNnmTv.setText("99+");
			}else{
				holder.itemNnmTv.setVisibility(View.VISIBLE);
				holder.itemNnmTv.setText((conn - con) + "");
			}
			holder.contanter5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//清空数据
					templte.itemNnmTv.setVisibility(View.GONE);
					// Storing the current update count makes the next bind compute zero new
					// updates, so the badge stays hidden until the server count grows again.
					SharedPreferencesUtil.setUpdateCount(mContext, userId,topicBlock.getId() + "",topicBlock.getUpdateCount());
					// Only the block named "美物" opens a web page; every other block asks the home
					// page by broadcast to switch to the page with this block id.
					if(topicBlock.getName().trim().equals("美物")){
                  WebActivity.invoke(mContext, topicBlock.getLinkUrl(), "美物");
                  PingBackBean pbb = new PingBackBean("011070011", "", "01107", "01107");
                  PingBackExtra pbe = new PingBackExtra();
                  pbe.setMap("e48", topicBlock.getId() + "");
                  pbb.setJsonBeanExtra(pbe);
                  PingBackUtil.JsonToString(pbb,mContext);
                  Log.i("PingBack","011070011 :"+"首页点击进入"+topicBlock.getId());
					}else{
					  Intent intent = new Intent("viva.reader.homepage.page_change");
					  intent.putExtra("id", topicBlock.getId());
					  mContext.sendBroadcast(intent);
                  PingBackBean pbb = new PingBackBean("011070011", "", "01107", "01107");
                  PingBackExtra pbe = new PingBackExtra();
                  pbe.setMap("e48", topicBlock.getId() + "");
                  pbe.setMap("e44",topicBlock.getName());
                  pbb.setJsonBeanExtra(pbe);
                  PingBackUtil.JsonToString(pbb,mContext);
                  Log.i("PingBack","011070011 :"+"首页点击进入"+topicBlock.getId());
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Trims the name before display, so a null name throws here.
	 */
	private void initCardNameView(String name,TextView tv){
		tv.setText(name.trim());
	}
	
	
}
