/*
 * Turns a tapped topic item into navigation, then reports the tap. onFocusClick reads the item's
 * action code and starts the matching screen, browser, dialer or download. It then calls
 * pingBackReport, which picks page codes and extra fields from the host Context's class and the
 * action, and hands a PingBackBean to PingBackUtil. adOnClick parses an ad's JSON target into a
 * TopicItem and routes it through onTypeClick, a smaller router that sends no report. The routers
 * also write static fields such as VivaApplication.isFromMeFavorite and ArticleActivity.SOURCE, so
 * the screens they open can read that shared state.
 */
package viva.reader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.solnorix.model.AdData;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.VoteActivity;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.changdu.ChangduActivity;
import viva.reader.download.DownloadService;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;

public class TopicItemClickUtil {
	
	/**
	 * blockId is read as "tagId_tagType", for example "55_3", and is also passed to
	 * DataTools.getSubId for the video player and the report. Nothing happens when the item or its
	 * URL is null or empty.
	 */
	public static void onFocusClick(TopicItem topicItem, Context context,int position,boolean isBanner, String blockId){
		if (topicItem == null || TextUtils.isEmpty(topicItem.getUrl()))
			return ;
		//去掉首尾空格
		String itemContent = topicItem.getUrl().trim();
		int type = topicItem.getAction();
		// Set on every click that gets past the null/empty check, whatever the action turns out to
		// be.
		VivaApplication.isFromMeFavorite = true;
		
		if (type == 0) {
			// The cast means action 0 needs a FragmentActivity host; any other Context throws
			// ClassCastException here.
			VPlayerActivity.invokeOnline((FragmentActivity)context, itemContent,DataTools.getSubId(blockId));
			if(isBanner){
				// SOURCE is written only after invokeOnline returns; a banner click marks it "3",
				// and a non-banner click leaves it unchanged.
				VPlayerActivity.SOURCE = "3";
			}
		} else if (type == 111) {
			Intent i = new Intent(context,ComicPageActivity.class);
			i.putExtra("comicId", itemContent);
			context.startActivity(i);
		}else if (type ==1) {
		// 链接，指向网站链接
			if (URLUtil.isHttpsUrl(itemContent) || URLUtil.isHttpUrl(itemContent)) {
				Uri uri = Uri.parse(itemContent);  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(it);  
				// Stypeid 7, 10 or 12 counts an advertisement task, but only after a valid http(s)
				// link has been opened.
				if(topicItem.getStypeid() == 7||topicItem.getStypeid() == 10|| topicItem.getStypeid() == 12){
					CommonUtils.getCommonInstance().countTask(context, CommonUtils.TaskType.task_advertisment);
				}
			}
		} else if (type == 2) {
			// An invalid number shows a toast and returns early, which skips the stypeid 6
			// callback and the pingback at the end.
			if(!PhoneNumberUtils.isGlobalPhoneNumber(itemContent)){
				Toast.makeText(context, "号码不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			// ACTION_CALL dials at once rather than only opening the dialer.
			Intent intentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + itemContent));
			context.startActivity(intentDial);
		}else if (type ==3) {
			// Types 3 and 4 open the system viewer like type 1, but without CLEAR_TOP and without
			// counting an ad task.
			if (URLUtil.isHttpsUrl(itemContent) || URLUtil.isHttpUrl(itemContent)) {
				Uri uri = Uri.parse(itemContent);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		} else if (type ==4) {
			if (URLUtil.isHttpsUrl(itemContent) || URLUtil.isHttpUrl(itemContent)) {
				Uri uri = Uri.parse(itemContent);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		} else if (type == 5) {
		//有网页（内置浏览器）
			if (URLUtil.isHttpUrl(itemContent) && itemContent.endsWith(".apk")) {//如果是.apk文件，默认走浏览器下载
					// Only a plain http link ending in .apk takes this path; an https .apk link
					// falls to the next branch and opens in WebActivity.
					Intent intent = new Intent("android.intent.action.VIEW");
					Uri uri = Uri
							.parse(itemContent);
					intent.setData(uri);
					context.startActivity(intent);
			}else if (URLUtil.isHttpUrl(itemContent) || URLUtil.isHttpsUrl(itemContent)) {
				WebActivity.invoke(context, itemContent,null);
				if(topicItem.getStypeid() == 7||topicItem.getStypeid() == 10||topicItem.getStypeid() == 12){
					// The ad flag is set after WebActivity.invoke and only for stypeid 7, 10 or
					// 12.
					WebActivity.setIfAd(true);
				}
			}
		}else 
			if (type == 7) {
		} else if (type == 11) {
			
		} else
			if (type == 12) {
			//杂志
			if (TextUtils.isEmpty(itemContent)) {
				// This can only happen when the URL was all whitespace, because trim() then leaves
				// it empty. The return also skips the report.
				Toast.makeText(context, R.string.null_mag_id, Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Passes the magazine id from the URL straight to the download service, with mode
				// 2.
				DownloadService.startDownload(context, itemContent,2);
			}
		} else if (type == 13) {
		//品牌
			BrandActivity.invoke(context, Integer.parseInt(topicItem.getUrl()), 2, Login.getLoginId(context));
		} else if (type == 15) { 
		//投票
			VoteActivity.invoke(context, topicItem.getUrl());
		} else if (type == 105) {
			// Passes the URL as the list id, with an empty title, unlike the 104/6 branch, which
			// passes the item's title.
			ReflashListActivity.invoke(context, 105, String.valueOf(topicItem.getUrl()), false,"");
		}
		else if(type == 103){
		}else if(type == 101){
			//跳转到文章详情页
			if(isBanner){
				// Set before ArticleActivity.invoke, so the article screen sees the banner ("3")
				// or list ("0") source.
				ArticleActivity.SOURCE = "3";
			}else{
				ArticleActivity.SOURCE = "0";
			}
			// The defaults, -1 and "", stay unless blockId splits into two or more parts. For
			// example, "55_3" gives tagId "55" and tagtype 3.
			int tagtype = -1;
			String tagId = "";
			try {
				if (blockId != null) {
					String[] tmps = blockId.split("_");
					if (tmps.length > 1) {
						// parseInt runs before tagId is assigned, so "55_x" throws and leaves both
						// defaults. The finally block still opens the article.
						tagtype = Integer.parseInt(tmps[1]);
						tagId = tmps[0];
					}
					
					// 没有标签id时使用扩展字段
					if(!TextUtils.isEmpty(topicItem.getExt()) && TextUtils.isEmpty(tagId)){
						// ext fills in only when blockId gave no tag id, and it sets tagtype to 0.
						// This fallback sits inside the null check, so a null blockId never uses
						// ext.
						tagId = topicItem.getExt();
						tagtype = 0;
					}
				}
				
			}catch(NumberFormatException ex) {
				ex.printStackTrace();
			}finally {
				
				// A tag id of "-4" is replaced by the item's own block id.
				if (tagId.equals("-4")) {// 配置源，标签id替换为blockid
					ArticleActivity.invoke(context, itemContent,String.valueOf(topicItem.getStypeid()), tagtype,topicItem.isArtificial(), topicItem.getSource(),topicItem.getBlockid(),topicItem,topicItem.getFileurl());
				}else{
					ArticleActivity.invoke(context, itemContent,String.valueOf(topicItem.getStypeid()), tagtype,topicItem.isArtificial(), topicItem.getSource(),tagId,topicItem,topicItem.getFileurl());
				}
			}
		}else if(type == 102){
			//跳转到图片详情页
			String	src = "";
			// Same split as for articles: src takes part 0 and imp takes part 1. imp is later
			// passed on as a string.
			int imp = -1;
			try {
				if(blockId != null){
					String	tmps[] = blockId.split("_");
					if(tmps.length>1){
						imp = Integer.parseInt(tmps[1]);
						src = tmps[0];
					}
				}
				
				
				// Unlike the article branch, this ext fallback runs even when blockId is null.
				if(!TextUtils.isEmpty(topicItem.getExt()) && TextUtils.isEmpty(src)){
					src = topicItem.getExt();
					imp = 0;
				}
			}catch(NumberFormatException ex) {
				ex.printStackTrace();
			}finally {
				if(src.equals("-4")){
					// As for articles, a source of "-4" is replaced by the item's block id.
					PictureActivity.invoke(context, itemContent, String.valueOf(topicItem.getStypeid()), true,topicItem.getBlockid(), topicItem,String.valueOf(imp));
				}else{
					PictureActivity.invoke(context, itemContent, String.valueOf(topicItem.getStypeid()), true,src, topicItem,String.valueOf(imp));
				}
			}
		}
		else if(type == 106){//品牌墙
			// The URL must be numeric; otherwise parseInt throws out of onFocusClick before any
			// report is sent.
			BrandActivity.invoke(context, Integer.parseInt(topicItem.getUrl()), 2, Login.getLoginId(context));
		}else if(type == 108){//笑话
			 // Jokes and video channels both open InterestActivity, with codes 1/108 and 10/107;
			 // only the video channel passes the title.
			 InterestActivity.invoke(context, topicItem.getId(), 1, Login.getLoginId(context), 108,topicItem.getUrl());
		 }else if(type == 107){//视频号
			 InterestActivity.invoke(context, topicItem.getId(), 10, Login.getLoginId(context), 107,topicItem.getUrl(),topicItem.getTitle());
		 }else if(type == 104 || type == 6){
			ReflashListActivity.invoke(context, 104,String.valueOf(topicItem.getUrl()), false,topicItem.getTitle());
		} else if (type == 109) {
			ChangduActivity.invoke(context);
		}
		
		else{
			// Reached only for action codes that have no branch above. Codes 7, 11 and 103 have
			// empty branches, so they neither navigate nor toast, yet they still report.
			Toast.makeText(context, R.string.click_type_not_find, Toast.LENGTH_SHORT).show();
		}
		
		//文字跳转有回报
		if(topicItem.getStypeid() == 6 ){
			// The id is copied into a final local so that the Runnable given to
			// AppUtil.startUnImportTask can read it.
			final String id = String.valueOf(topicItem.getId());
			AppUtil.startUnImportTask(new Runnable() {
				@Override
				public void run() {
					HttpHelper helper = new HttpHelper();
					helper.sendWonderfulPartyData(id);
				}
			});
		}
		
		// Recomputed from blockId for the report, independently of the tag id parsed for articles
		// or pictures.
		String tagid = DataTools.getSubId(blockId);
		
		pingBackReport(context,topicItem, position, isBanner,itemContent,tagid);
	}

	/**
	 * Works in three stages. The host class sets default current and reportId values. The action
	 * then overrides target, current, reportId and e78. Finally, unless the host is an
	 * ArticleActivity, the code adds extra fields and sends the report only if reportId is not
	 * empty.
	 */
	public static void pingBackReport(Context context,TopicItem topicItem, int position, boolean isBanner,
			String itemContent,String tagid) {
		// pingback 统计
		if(topicItem == null || context == null){
			return;
		}
		
		// Each of these stays empty when no branch below assigns it.
		String current = "";
		String tartget = "";
		String reportId = "";
		
		PingBackExtra pbe = new PingBackExtra();
		if(context instanceof InterestPageFragmentActivity){
			current ="01107";
			reportId = "011180002";
		}else if(context instanceof ArticleActivity){
			current ="01121";
			reportId = "011180002";
		}else if(context instanceof MagazineActivity){
			current ="01153";
			reportId = "011180002";
		}else if(context instanceof SelfMediaActivity){
			current ="01164";
			reportId = "011640003";
		}
		int type = topicItem.getAction();
		// A video inside SelfMediaActivity keeps the host's defaults and adds no e78.
		if (type == 0) {
			//视频
			if (context instanceof SelfMediaActivity) {

			} else {
				tartget = "01129";
				current = "01118";
				reportId = "011180002";
				pbe.setMap("e78", topicItem.getId()+"");
			}
			
		}  else if (type ==1||type ==2|| type == 3 || type ==4) {
		}  else if (type == 5) {
			//有网页（内置浏览器）
			tartget = "01162";
			current = "01118";
			reportId = "011180002";
			pbe.setMap("e78", topicItem.getId()+"");
			
		}else 
	
			if (type == 7 ) {
		} else if (type == 11) {
			
		}else if (type == 12) {//杂志
		}else if (type == 13) {
			// For action 13, only stypeid 8 or 2 sets a target; current keeps the host's value.
			if(topicItem.getStypeid()==8){
				tartget = "01136";
				reportId = "011180002";
			}else if(topicItem.getStypeid()==2){
				tartget = "01137";
				reportId = "011180002";
			}
		
		} else if (type == 15) {//投票
			tartget = "01139";
			current = "01118";
			reportId = "011180002";
			pbe.setMap("e78", topicItem.getId()+"");
		}
		else if (type == 105) {
			tartget = "01118";
			reportId = "011180002";
		} else if(type == 103){
		
		}else if(type == 101){
			//跳转到文章详情页
			if (context instanceof SelfMediaActivity) {
				reportId = "011640003";
				current= "01164";
			} else {
				tartget = "01121";
				current = "01118";
				reportId = "011180002";
				pbe.setMap("e78", topicItem.getId()+"");
			}
		}else if (type == 104 || type == 6) {
			if (!(context instanceof SelfMediaActivity)) {
				tartget = "01135";
				current = "01118";
				reportId = "011180002";
				pbe.setMap("e78", topicItem.getId() + "");
			}
		}else if(type == 102){
			  tartget = "01125";
			  current = "01118";
			  reportId = "011180002";
			  pbe.setMap("e78", topicItem.getId()+"");
		}
		
		// ArticleActivity hosts never send a report, even though reportId was set for them above.
		if(!(context instanceof ArticleActivity)){
			if(context instanceof InterestPageFragmentActivity){
				// In InterestPageFragmentActivity, the template and banner flag override any
				// reportId chosen above. For example, template 130 gives "011560001" whatever the
				// action.
				if(topicItem.getTemplate()==129||topicItem.getTemplate()==130){
					reportId = "011560001";
				}else if(topicItem.getTemplate()==132||topicItem.getTemplate()==133||topicItem.getTemplate()==134){
					reportId = "011560002";
				}else if(isBanner){
					reportId = "011070001";
				}else{
					reportId = "011070004";
				}
			}
			// Other hosts send nothing unless some branch set reportId. A plain Context with
			// action 1, for instance, leaves it empty.
			if(!StringUtil.isEmpty(reportId)){
				PingBackBean pbb = new PingBackBean(reportId,"",current,tartget);
				if(isBanner){
					// A banner in SelfMediaActivity swaps in a new bean with its own report id and
					// skips the e45 position.
					if (context instanceof SelfMediaActivity) {//自媒体Banner栏目
						reportId = "011640001";
						pbb = new PingBackBean(reportId,"",current,tartget);
					} else {
						pbe.setMap("e45", String.valueOf(position));
					}
					pbe.setMap("e77",topicItem.getId()+"");
					try {
						// A null or non-numeric tagid makes parseInt throw NumberFormatException,
						// which leaves e55 and e59 unset.
						if (Integer.parseInt(tagid) == -4) {// 配置源，标签id和源替换
							if (type == 0) {
								pbe.setMap("e55", "5");
							} else if (type == 101
									|| type == 102) {
								// The "-4" source marks icons "5"; the branch below marks them
								// "3".
								pbe.setMap("e59", "5");
							}
						} else {
							if (type == 0) {
								pbe.setMap("e55", "3");// 视频表示图标
								if (context instanceof SelfMediaActivity) {
									// 自媒体banner表示图标
									pbe.setMap("e59", "3");
								}
							} else if (type == 101
									|| type == 102) {
								// 文章和精美图片图标
								if (context instanceof SelfMediaActivity) {
									pbe.setMap("e55", "3");
								}
								pbe.setMap("e59", "3");
							} else if (type == 6 ) {
								// 互动图标
								if (context instanceof SelfMediaActivity) {
									pbe.setMap("e55", "3");
									pbe.setMap("e59", "3");
								}
							}
						}
					} catch (NumberFormatException e) {
						// 标签直接传入值,此时图标不为标签
						e.printStackTrace();
					}
				}else{
					// Non-banner taps in magazine and self-media hosts clear tagid so that e48 is
					// skipped; other hosts get the stypeid in e50 and the position in e45.
					if (context instanceof MagazineActivity || context instanceof SelfMediaActivity) {//杂志首页和自媒体不传模板
						tagid = "";
					}else{
						pbe.setMap("e50", String.valueOf(topicItem.getStypeid()));
						pbe.setMap("e45", String.valueOf(position));
					}
				}
				// 自媒体没有来源
				if (!(context instanceof SelfMediaActivity)) {
					pbe.setMap("e44", topicItem.getSource());
				} 
				// TextUtils.isEmpty also covers null, so a null tagid adds no e48.
				if(!TextUtils.isEmpty(tagid)){
					pbe.setMap("e48",tagid);
				}
				// The extras must be attached before JsonToString serializes the bean.
				pbb.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb,context);
			}
		}
	}

	/**************** 广告点击 ****************************/
	public static void adOnClick(Context mContext, AdData data, String tagid) {
		// A malformed data.target is printed and ignored, so nothing opens. With no tagid, a
		// blockId is built as id_stypeid; for example, id 42 and stypeid 7 give "42_7".
		try {
			JSONObject js = new JSONObject(data.target);
			TopicItem mItem = new TopicItem(js);
			if(TextUtils.isEmpty(tagid)){
				onTypeClick(mItem, mContext, true, mItem.getId()+"_"+mItem.getStypeid(), 0);
			}else{
				// The trailing 0 reaches only the action-104 list screen.
				onTypeClick(mItem, mContext, true, tagid, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles only actions 104, 101, 0, 1 and 5. Any other action does nothing: no toast, no
	 * ad-task count and no pingback. getUrl() must be non-null, because it is trimmed here without
	 * a check.
	 */
	private static void onTypeClick(TopicItem topicItem, Context context, boolean isBanner,String blockId, int type) {

		if (topicItem == null) {
			return;
		}
		String itemContent = topicItem.getUrl().trim();
		int action = topicItem.getAction();
		VivaApplication.isFromMeFavorite = true;
		if (action == 104) {
			// Passes the caller's type as an extra argument, unlike the 104 branch in
			// onFocusClick.
			ReflashListActivity.invoke(context, 104, String.valueOf(topicItem.getUrl()), false,topicItem.getTitle(),type);
		} else if (action == 101) {
			if(isBanner){
				ArticleActivity.SOURCE = "3";
			}else{
				ArticleActivity.SOURCE = "0";
			}
			int tagtype = -1;
			String tagId = "";
			try {
				// Uses isEmpty instead of a null check and has no ext fallback, so an empty
				// blockId leaves tagtype at -1 and tagId empty.
				if (!TextUtils.isEmpty(blockId)) {
					String[] tmps = blockId.split("_");
					if (tmps.length > 1) {
						tagtype = Integer.parseInt(tmps[1]);
						tagId = tmps[0];
					}
				}
			}catch(NumberFormatException ex) {
				ex.printStackTrace();
			}finally {
				if (tagId.equals("-4")) {// 配置源，标签id和源替换
					ArticleActivity.invoke(context, itemContent,String.valueOf(topicItem.getStypeid()), tagtype,topicItem.isArtificial(), topicItem.getSource(),topicItem.getBlockid(),topicItem,topicItem.getFileurl());
				}else{
					ArticleActivity.invoke(context, itemContent,String.valueOf(topicItem.getStypeid()), tagtype,topicItem.isArtificial(), topicItem.getSource(),tagId,topicItem,topicItem.getFileurl());
				}
			}
		}else if (action == 0) {
			// As in onFocusClick, the host must be a FragmentActivity.
			VPlayerActivity.invokeOnline((FragmentActivity)context, itemContent,DataTools.getSubId(blockId));
			if(isBanner){
				VPlayerActivity.SOURCE = "3";
			}
		} else if (action ==1) {
		// 链接，指向网站链接
			if (URLUtil.isHttpsUrl(itemContent) || URLUtil.isHttpUrl(itemContent)) {
				Uri uri = Uri.parse(itemContent);  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(it);  
				if(topicItem.getStypeid() == 7||topicItem.getStypeid() == 10|| topicItem.getStypeid() == 12){
					CommonUtils.getCommonInstance().countTask(context, CommonUtils.TaskType.task_advertisment);
				}
			}
		}else if (action ==5) {
		//有网页（内置浏览器）
			if (URLUtil.isHttpUrl(itemContent) && itemContent.endsWith(".apk")) {//如果是.apk文件，默认走浏览器下载
					// Only plain http links ending in .apk use the system viewer; other http(s)
					// links open in WebActivity.
					Intent intent = new Intent("android.intent.action.VIEW");
					Uri uri = Uri
							.parse(itemContent);
					intent.setData(uri);
					context.startActivity(intent);
			}else if (URLUtil.isHttpUrl(itemContent) || URLUtil.isHttpsUrl(itemContent)) {
				WebActivity.invoke(context, itemContent,null);
				if(topicItem.getStypeid() == 7||topicItem.getStypeid() == 10||topicItem.getStypeid() == 12){
					WebActivity.setIfAd(true);
				}
			}
		}
	}

}
