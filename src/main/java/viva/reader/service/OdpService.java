/*
 * Fetches hot articles at most once a day, only when push notifications are enabled and the time
 * check against 19:00 passes. It saves them to the database and posts one notification per
 * supported item. onHandleIntent runs on the IntentService worker thread. It reads the last push
 * time from the default SharedPreferences, loads data through HttpHelper and stores it via
 * HotArticleFragment. It then records the current time and walks blocks and items, building an
 * intent for each action code. showNotify wraps each intent in a PendingIntent and posts it under
 * an id taken from the item id.
 */
package viva.reader.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.fragment.me.HotArticleFragment;
import viva.reader.fragment.me.SettingFragment;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;

/**
 * reserve some Odp data in local DB.
 * load odp data from server.
 * 
 */
public class OdpService extends IntentService {
	
	private static final String TAG = OdpService.class.getSimpleName();
	
    public final static int ODP_DEST_DEFAULT = 1;
    public final static int ODP_DEST_CHANNEL = 2;
    public final static int ODP_DEST_MYORDER = 3;
    
    public final static String KEY_ODP_DEST = "key_odp_dest";
    
	public final static String KEY_ODP_DATA = "odp_data";
	/** [key] 最后一次接收到odp数据的日期 */
	public final static String KEY_LATEST_PUSH_DATE = "latest_push_date";
	
	/**
	 * Set as the action of each notification intent by showNotify and showNotifyTest.
	 */
	public static final String ACTION_ODP_VIEW = "viva.intent.action.odp_view";
	
	public static final String KEY_ODP_ITEM_ID = "key_odp_item_id";

	/**
	 * The name labels the IntentService worker thread.
	 */
	public OdpService() {
		super("odp-service");
	}
	
	@Override
	protected void onHandleIntent(Intent originIntent) {
		Log.d(TAG, "onHandleIntent-----------------");
		if (!SettingFragment.isPushNotification(this)){
			return;
		}
		
		// Today at 19:00:00; the millisecond field keeps its current value.
		Calendar calender = Calendar.getInstance();
		calender.set(Calendar.HOUR_OF_DAY, 19);
		calender.set(Calendar.MINUTE, 0);
		calender.set(Calendar.SECOND, 0);
		
		// Any result of zero or below ends the call before any network access.
		int compare = DateUtil.compareTime(System.currentTimeMillis(), calender.getTimeInMillis());
		if (compare <= 0){
			Log.d(TAG, "不在推送服务时间段-----------------");
			return;
		}
		Log.d(TAG, "在推送服务时间段-----------------");
		// Reads 0 when no push has been recorded yet.
		long latestPushMillis = PreferenceManager.getDefaultSharedPreferences(this).getLong(KEY_LATEST_PUSH_DATE, 0);
		boolean isSameDate = DateUtil.isSameDate(System.currentTimeMillis(), latestPushMillis);
		
		if (isSameDate == true){
			return;
		}
		
		Log.d(TAG, "服务开启，去后台取数据");
		
		FileUtil.instance().writeOdpLog("ODP", "load odp data");
		Result<TopicInfo> result = new HttpHelper().getHotArticle(null);
		
	    // A failed load returns without recording the date, so a later intent on the same day
	    // tries again.
	    if (result == null || result.getCode()!=0){
	    	FileUtil.instance().writeOdpLog("ODP", "load odp data error");
	    	return;
	    }
		
		HotArticleFragment.addHotArticleToDB(result, this);
		// The date is saved before notifications are built, so any failure while posting them
		// still marks the day as done.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(KEY_LATEST_PUSH_DATE, System.currentTimeMillis()).commit();
		
		TopicInfo topicInfo = result.getData();
		// When the code is 0, the data is assumed to be present.
		ArrayList<TopicBlock> blockList = topicInfo.getTopicBlockList();
		
		if (blockList == null){
			return;
		}
		int blockSize = blockList.size();
		
		for (int i = 0; i < blockSize; i++) {
		    
			TopicBlock block = blockList.get(i);
			if (block == null) {
				continue;
			}
			
			List<TopicItem> itemList = block.getTopicItems();
			if (itemList == null){
				continue;
			}
			
			for (int j = 0; j < itemList.size();j++) {
	
	    		TopicItem item = itemList.get(j);
	    		// Action codes: 0 opens the video player, but only if genIntent returns non-null.
	    		// 101 opens an article, 102 a picture and 104 a list. Any other code posts
	    		// nothing.
	    		switch (item.getAction()) {
	            case 0:

	                Intent intentVPlayer = VPlayerActivity.genIntent(this, item.getUrl(), "");
	                if (intentVPlayer != null) {
	                    showNotify(item, intentVPlayer);
	                }
	                
	                break;
	            case 101:
	                showNotify(item,genIntentNews(item));
	                
	                break;
	            case 102:
	                // The item's stypeid is passed as a string together with its url.
	                Intent intentPicure = PictureActivity.genIntent(this,
	                        item.getUrl(), String.valueOf(item.getStypeid()), true, "");
	                
	                showNotify(item, intentPicure);
	                
	                break;
	            case 104:
	                
	                Intent intentZ = ReflashListActivity.getIntent(this, 104, item.getUrl(), true);
	                showNotify(item, intentZ);
	                
	                break;
	            default:
	                break;
	            }
			}
			
		}
	}
	/**
	 * Started from a service, so FLAG_ACTIVITY_NEW_TASK is needed. CLEAR_TOP reuses an existing
	 * ArticleActivity in the task. The item url becomes article_id and stypeid becomes
	 * article_type.
	 */
	private Intent genIntentNews(TopicItem item) {
	    Intent intentNews = new Intent(this, ArticleActivity.class);
        intentNews.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentNews.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentNews.putExtra("article_id", item.getUrl());
        intentNews.putExtra("article_type", String.valueOf(item.getStypeid()));
	    return intentNews;
	}
	/**
	 * Builds a sample item with a fixed title and description and posts it through showNotifyTest
	 * using the caller's context.
	 */
	public void testNotyfy(Context context){
	    Intent intentNews = new Intent(context, ArticleActivity.class);
	    
	    TopicItem ite = new TopicItem();
	    ite.setTitle("大家好。。。。");
	    ite.setDesc("详细描述....详细描述..详细描述..详细描述.详细描述详细描述详细描述详细描述详细描述详细描述详细描述详细描述详细描述详细描述");
	    showNotifyTest(ite, intentNews, context);
	}
	@SuppressWarnings("deprecation")
	private void showNotifyTest(TopicItem item, Intent intent, Context context){
	    intent.setAction(ACTION_ODP_VIEW);
	    NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    
        NotificationCompat.Builder builder =  new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_launcher)
        .setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_SOUND)
        .setContentTitle(item.getTitle())
        .setContentText(item.getDesc())
        .setPriority(NotificationCompat.PRIORITY_MAX);

        // A numeric id is used as both request code and notification id. For example, "1234" gives
        // 1234, so a later item with the same id replaces that notification and, through
        // FLAG_UPDATE_CURRENT, its extras. Non-numeric or null ids throw NumberFormatException and
        // fall back to 0, so all such items share one notification slot.
        int id = 0;
        try{
            id = Integer.valueOf(item.getId());
        }catch (NumberFormatException e){
            
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        
        Notification notifiction = builder.build();
        
        notifyManager.notify(id, notifiction);
	}
	/**
	 * 各逻辑点，是在调用本函数之前就生成好相应的intent对象，以统一在此处理消息。
	 * 
	 * @param item
	 * @param intent
	 */
	@SuppressWarnings("deprecation")
    private void showNotify(TopicItem item, Intent intent){
	    // The shared action replaces any action the caller set. The extras are kept, and
	    // PendingIntents differ only by request code.
	    intent.setAction(ACTION_ODP_VIEW);	    
        NotificationManager notifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        
        NotificationCompat.Builder builder =  new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_launcher)
        .setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_SOUND)
        .setContentTitle(item.getTitle())
        .setContentText(item.getDesc())
        .setPriority(NotificationCompat.PRIORITY_MAX);

        int id = 0;
        try{
            id = Integer.valueOf(item.getId());
        }catch (NumberFormatException e){
            
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        
        Notification notifiction = builder.build();

        notifyManager.notify(id, notifiction);
	}
}
