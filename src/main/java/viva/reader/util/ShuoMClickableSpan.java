/*
 * A clickable text span that takes its color from the app's night-mode setting and, when tapped,
 * may send a pingback and then opens TaCommunityActivity. The constructor stores the target ids
 * and the source code mFrom. updateDrawState reads the global config on each redraw. onClick turns
 * mFrom into a page id, sends the pingback, then starts the activity with the ids in a nested
 * bundle.
 */
package viva.reader.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;

public class ShuoMClickableSpan extends ClickableSpan{  
	  
    String string;  
    Context context;  
    /**
     * childId and groupPosition are passed unchanged to TaCommunityActivity under the keys "id"
     * and "posititon".
     */
    int childId;
    int groupPosition; 
    
    /**
     * 找pingback
     *0、沙发   01167
     *1、热帖   01124
     *2、论坛   01133
     *3、精华贴   01128
     *4、推荐话题   01177
     *5、推荐话题   01168
     *6、我订阅的   01182
     *7、我订阅的   01178
     *8、最新舞币贴   01181
     *9、最新舞币贴   01179
     *10、我的   01183
     *11、我的   01180
     */   
    int mFrom = -1;//-1时不发送pingback
    
    public ShuoMClickableSpan(String string, Context context,int childId,int groupPosition,int froms) {  
        this.string = string;  
        this.context = context;  
        this.childId = childId;  
        this.groupPosition = groupPosition;  
        this.mFrom = froms;
    }  
  
    @Override  
    public void updateDrawState(TextPaint ds) {  
    	  if(VivaApplication.config.isNightMode()){
    		  ds.setColor(context.getResources().getColor(R.color.community_ta_night));
    	  }
    	  else{
    		  ds.setColor(context.getResources().getColor(R.color.community_ta));
    	  }
    }  
      
      
    public void onClick(View widget) {   
    	//需要添加pingback先处理
        if(mFrom!=-1){
        	String pId = "";
        	// Maps mFrom 0 to 11 to the page ids in the table above, e.g. mFrom 3 gives "01128".
        	// Any other value except -1 leaves pId empty, but a pingback is still sent.
        	switch (mFrom) {
			case 0:
				pId = "01167";
				break;
           case 1:
        	    pId = "01124";
				break;
          case 2:
        	   pId = "01133";
				break;
         case 3:
        	  pId = "01128";
				break;
         case 4:
        	  pId = "01177";
				break;
        case 5:
      	   pId = "01168";
				break;
       case 6:
     	   pId = "01182";
				break;
       case 7:
     	   pId = "01178";
				break;
      case 8:
    	   pId = "01181";
				break;
      case 9:
    	   pId = "01179";
				break;
     case 10:
   	   pId = "01183";
				break;
     case 11:
   	   pId = "01180";
				break;

			default:
				break;
			};
			// Every pingback from this span uses this same action id; only the page id changes
			// with mFrom.
			String aId = "00050003";
			PingBackBean pbb = new PingBackBean(aId, "", pId,"");
			PingBackUtil.JsonToString(pbb, context);
        }
    	
        Intent intent = new Intent(context, TaCommunityActivity.class);
		// If the activity is already in the task, the activities above it are finished, so
		// repeated taps do not stack new screens on top.
		intent.addFlags(Intent .FLAG_ACTIVITY_CLEAR_TOP);
		Bundle b = new Bundle();
		b.putInt("id", childId);
		b.putInt("posititon", groupPosition);
		// The ids travel inside a nested Bundle under "bundle", so the receiver must unpack that
		// bundle before reading them.
		intent.putExtra("bundle", b);
		context.startActivity(intent);
    }  
      
      
  
}
