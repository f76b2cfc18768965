/*
 * Handles JPush broadcasts. Registration, notification and rich-push actions are only logged. A
 * custom message goes to a new thread, which checks the push setting, parses the extras into a
 * PushMessageModel, drops pushes older than two hours and posts a system notification. Tapping it
 * opens the video player, an article, a picture set or a ReflashListActivity list. The worker
 * thread is needed because showNotify may download the notification picture over
 * HttpURLConnection, which Android forbids on the main thread. Before posting, the model is also
 * stored in static fields of ArticleActivity and VPlayerActivity.
 */
package viva.reader.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.PushMessageModel;
import viva.reader.network.NetworkUtil;
import viva.reader.util.JPushUtil;
import viva.reader.util.Log;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = PushReceiver.class.getSimpleName();
	/**
	 * SDK level read once per receiver instance; showNotify only tries a big picture above 15.
	 */
	private int sysVersion = android.os.Build.VERSION.SDK_INT;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Processing runs off the main thread because it may fetch an image over the network;
			// onReceive returns before it finishes.
			new Thread(new Runnable() {
				@Override public void run() {
					processCustomMessage(context, bundle);
				}
			}).start();	
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");


		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.EXTRA_NOTIFICATION_TITLE.equals(intent.getAction())){
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id extra is stored as an int, so it is read with getInt; every other
		// key is read as a String.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));

			}
		}
		return sb.toString();
	}


	private void processCustomMessage(Context context, Bundle bundle) {
		// Push display is on by default: a missing key_push_able entry counts as true.
		SharedPreferences settings = context.getSharedPreferences("viva_setting.xml", 0);
		boolean isPushAble = settings.getBoolean("key_push_able", true);
		if(isPushAble) {
		    String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		    String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			PushMessageModel pMessage = getPushMessageModel(message,extras);
		    if (pMessage != null) {
				long serverTime = pMessage.getPushTime();
				long localTime = System.currentTimeMillis();
				if(isNeedShowPushContent(serverTime, localTime)){
					setPushMsgBranch(pMessage, context);
				}
		    }
		}
	}
	
	/**
	 * 2小时之内的推送消息才需要显示
	 */
	private boolean isNeedShowPushContent(long serverTime,long localTime){
		// A 7,200,000 ms window: pushTime 1,000,000 is shown only while the device clock reads
		// below 8,200,000.
		return  serverTime + 2 * 60 * 60 * 1000 > localTime;
	}

	/**
	 * Returns null when extras are empty, parse to an empty JSON object or are not valid JSON; the
	 * message text is set on the model only on success.
	 */
	private PushMessageModel getPushMessageModel(String message, String extras) {
		PushMessageModel pushMessage = null;
		if(!JPushUtil.isEmpty(extras)){
			try {
				JSONObject extraJson=new JSONObject(extras);
				if(extraJson!=null&&extraJson.length()>0){
					pushMessage=new PushMessageModel(extraJson);
					pushMessage.setMessage(message);
				}
			} catch (JSONException e) {
				Log.w(TAG, "JSONException:" + e);
			}	
		}
		return pushMessage;
	}
	
	/**
	 * Each handled action tags its Intent with content_open_from_push; actions other than 0, 101,
	 * 102 and 104 post nothing.
	 */
	private void setPushMsgBranch(PushMessageModel pushMessage, Context context) {
		switch (pushMessage.getAction()) {
		case 0://视频
			Intent intentVPlayer = VPlayerActivity.genIntent(context,pushMessage.getUrl(), "");
			if (intentVPlayer != null){ 
				intentVPlayer.putExtra("content_open_from_push", true);
			     showNotify(pushMessage, intentVPlayer, context);
			 }	
			 setPushSource(pushMessage); 	
			break;
		case 101://跳转到新闻
			Intent intentNews = new Intent(context, ArticleActivity.class);
			// When VivaApplication.isRunning is false, the article is launched into a new task
			// with CLEAR_TOP; otherwise no launch flags are added here.
			if(!VivaApplication.isRunning){
				intentNews.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentNews.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intentNews.putExtra("article_id",pushMessage.getUrl());
			intentNews.putExtra("article_type",String.valueOf(pushMessage.getStypeid()));
			if(pushMessage.getTid()!=0){
				intentNews.putExtra("article_tagid",String.valueOf(pushMessage.getTid()));
			}
			intentNews.putExtra("content_open_from_push", true);
			 setPushSource(pushMessage);
			 showNotify(pushMessage, intentNews, context);
			
			break;
		case 102:// 跳转到图集
			Intent intentPicure;
			// The two branches differ only in the tag id passed to genIntent: the model's tid when
			// it is nonzero, an empty string when it is 0.
			if(pushMessage.getTid() != 0){
				intentPicure=PictureActivity.genIntent(context,pushMessage.getUrl(),String.valueOf(pushMessage.getStypeid()), true,
						String.valueOf(pushMessage.getTid()));
				if(!VivaApplication.isRunning){
					intentPicure.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentPicure.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intentPicure.putExtra("content_open_from_push", true);
				 setPushSource(pushMessage);
					 showNotify(pushMessage, intentPicure, context);
			}else{
				intentPicure=PictureActivity.genIntent(context,pushMessage.getUrl(),String.valueOf(pushMessage.getStypeid()), true,"");	
				if(!VivaApplication.isRunning){
					intentPicure.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentPicure.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intentPicure.putExtra("content_open_from_push", true);
				 setPushSource(pushMessage);
					 showNotify(pushMessage, intentPicure, context);
			}		
			 
			
			break;
		case 104://跳转到专栏
			// 104 is passed as the list type together with the url and the model's isChangduTime
			// flag.
			Intent intentZ = ReflashListActivity.getIntentFromPush(context,104,pushMessage.getUrl(),true,pushMessage.isChangduTime());
			 intentZ.putExtra("content_open_from_push", true);
			 setPushSource(pushMessage);
			 showNotify(pushMessage, intentZ, context);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shares the model with the article and video screens through static fields, so each new push
	 * replaces the previous one there.
	 */
	private void setPushSource(PushMessageModel pushMessage){
		ArticleActivity.pushMessage=pushMessage;
		VPlayerActivity.pushMessage=pushMessage;
		ArticleActivity.PUSH_SOURCE="2";
		VPlayerActivity.PUSH_SOURCE="2";
	}
	

	@SuppressLint("NewApi") private void showNotify(PushMessageModel item,Intent intent,Context context){
		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		// A big-picture style is used only on Wi-Fi, on SDK 16 or later, and when the model's
		// image url downloads to a bitmap. In every other case the style is null and a plain text
		// notification is built.
		if(NetworkUtil.isWifiConnected(context)&&item.getImage()!=""&&sysVersion>15){
			if(returnBitMap(item.getImage())!=null){
				bigPictureStyle.bigPicture(returnBitMap(item.getImage()));
			}else{
				bigPictureStyle=null;
			}
		}else{
			bigPictureStyle= null;
		}
		
		
		NotificationManager notifyManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);	
		
		// PRIORITY_MAX with the default sound and auto-cancel, so the notification is removed once
		// tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_SOUND)
		.setContentTitle(item.getTitle())
		.setStyle(bigPictureStyle)
		.setContentText(item.getMessage())
		.setPriority(NotificationCompat.PRIORITY_MAX);
		
		// Stays 0 when getId throws NumberFormatException.
		int id = 0;
		try {
			id = item.getId();
		} catch (NumberFormatException e) {

		}	
		// The same id serves as the PendingIntent request code and the notification id. A later
		// push with an equal id replaces the shown notification, and FLAG_UPDATE_CURRENT swaps in
		// its Intent extras. For example, two pushes whose ids both fail to parse share id 0, and
		// only the last stays visible.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification= builder.build();
		notifyManager.notify(id,notification);
	}
	
	 /**
	  * Downloads and decodes the image at url synchronously, so it must not run on the main
	  * thread. Returns null on I/O failure, on a malformed url, or when BitmapFactory cannot
	  * decode the data.
	  */
	 public Bitmap returnBitMap(String url){  
	        URL myFileUrl = null;   
	        Bitmap bitmap = null;   
	        try {			
	            myFileUrl = new URL(url);  
	            try {   
	                HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();			
	                conn.setDoInput(true);   
	                conn.connect();   
	                InputStream is = conn.getInputStream();   
	                bitmap = BitmapFactory.decodeStream(is);
	                is.close();  
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();   
	                return null;
	            } catch (IOException e) {   
	                e.printStackTrace();   
	                return null;
	            }   	  
	        } catch (MalformedURLException e) {   
	            e.printStackTrace();   
	        }   
	        return bitmap;   
	    } 
	

}
