/*
 * Lets page JavaScript open topics or links natively. The eight-argument skip call decodes its
 * text fields, builds a TopicItem and passes it to the shared topic click handler, while open_url
 * hands a URL to the in-app web screen.
 */
package viva.reader.home.topic;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import java.net.URLDecoder;

import viva.reader.activity.WebActivity;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.TopicItemClickUtil;

public class TopicListJsHandler {
	private Activity mActivity;
	public TopicListJsHandler(Activity activity) {
		mActivity = activity;
	}
	
	@JavascriptInterface
	public void v5_specialDoSkip(){
	}
	
	@JavascriptInterface
	public void v5_specialDoSkip(int id,int type,String title,String url,String desc,String blockId,int action,int blockOffset){
		// Each field decodes as UTF-8 in its own try, so a failure keeps just that field raw; e.g.
		// "a%20b+c" becomes "a b c".
		try {
			title = URLDecoder.decode(title, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		try {
			desc = URLDecoder.decode(desc, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		try {
			url = URLDecoder.decode(url, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		try {
			blockId = URLDecoder.decode(blockId, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}	
		TopicItem topicItem = new TopicItem();
		topicItem.setId(id);
		topicItem.setStypeid(type);
		topicItem.setTitle(title);
		topicItem.setUrl(url);
		topicItem.setDesc(desc);
		topicItem.setBlockid(blockId);
		topicItem.setAction(action);
		int pos = blockOffset;
		// The key joins id and type with an underscore, e.g. id 12 and type 3 give "12_3".
		String topicInfoId = new StringBuilder(String.valueOf(id)).append("_").append(String.valueOf(type)).toString();
		TopicItemClickUtil.onFocusClick(topicItem, mActivity, pos, false, topicInfoId);
	}
	
	@JavascriptInterface
	public void open_url( String url) {
		WebActivity.invoke(mActivity,url, null);
	}

}
