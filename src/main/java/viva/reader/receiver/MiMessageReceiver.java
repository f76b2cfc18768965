/*
 * Receives messages from the Mi push SDK and turns each message's extra map into a
 * PushMessageModel. By the model's action code it builds an Intent for the video player, an
 * article, a picture set or a ReflashListActivity list. The current message's pass-through value
 * is kept in the messageType field: onReceiveMessage writes it before branching and showNotify
 * reads it afterwards, so the two must run in that order for each message. Command results from
 * register, alias, topic and accept-time calls are looked up as string resources in
 * onCommandResult.
 */
package viva.reader.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.meta.PushMessageModel;

public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiMessageReceiver";
    /**
     * Pass-through flag of the message being handled. A value of 1 puts the message through the
     * two-hour age check, and only 0 lets showNotify start an activity.
     */
    private  int messageType;

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
    	Log.v(TAG,"MiMessageArrived"+message.toString());
    	messageType=message.getPassThrough();
    	PushMessageModel pMessage = new PushMessageModel(message.getExtra());
        if (pMessage != null) {
			long serverTime = pMessage.getPushTime();
			long localTime = System.currentTimeMillis();
			// Only messages with value 1 are dropped when too old; any other value goes straight
			// to the branch.
			if(messageType==1){
				if(isNeedShowPushContent(serverTime, localTime)){
					setPushMsgBranch(pMessage, context);
				}
			}else{
				setPushMsgBranch(pMessage, context);
			}
        }

    }
    
	/**
	 * 2小时之内的推送消息才需要显示
	 */
	private boolean isNeedShowPushContent(long serverTime,long localTime){
		// Two hours is 7,200,000 ms. A push stamped 1,000,000 passes while local time is below
		// 8,200,000, so any skew in the device clock shifts this cutoff.
		return  serverTime + 2 * 60 * 60 * 1000 > localTime;
	}

    
	/**
	 * Actions 0, 101, 102 and 104 each build an Intent and record the push source; any other
	 * action does nothing.
	 */
	private void setPushMsgBranch(PushMessageModel pushMessage, Context context) {
		switch (pushMessage.getAction()) {
		case 0://视频
			Intent intentVPlayer = VPlayerActivity.genIntent(context,pushMessage.getUrl(), "");
			// A null Intent from genIntent skips the launch, but the push source below is still
			// recorded.
			if (intentVPlayer != null){ 
				intentVPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     showNotify(pushMessage, intentVPlayer, context);
			 }	
			 setPushSource(pushMessage); 	
			break;
		case 101://跳转到新闻
			Intent intentNews = new Intent(context, ArticleActivity.class);
			// NEW_TASK is needed because the Intent is started from a receiver Context rather than
			// an Activity.
			intentNews.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentNews.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentNews.putExtra("article_id",pushMessage.getUrl());
			intentNews.putExtra("article_type",String.valueOf(pushMessage.getStypeid()));
			// A tag id of 0 means none, so article_tagid is left out of the extras.
			if(pushMessage.getTid()!=0){
				intentNews.putExtra("article_tagid",String.valueOf(pushMessage.getTid()));
			} 
			setPushSource(pushMessage);	
			 showNotify(pushMessage, intentNews, context);				
			break;
		case 102:// 跳转到图集
			Intent intentPicure;
			if(pushMessage.getTid() != 0){
				intentPicure=PictureActivity.genIntent(context,pushMessage.getUrl(),String.valueOf(pushMessage.getStypeid()), true,
						String.valueOf(pushMessage.getTid()));
			}else{
				intentPicure=PictureActivity.genIntent(context,pushMessage.getUrl(),String.valueOf(pushMessage.getStypeid()), true,"");
			}		
			 setPushSource(pushMessage);	
			 showNotify(pushMessage, intentPicure, context);	
			break;
		case 104://跳转到专栏
			Intent intentZ = ReflashListActivity.getIntentFromPush(context,104,pushMessage.getUrl(),true,pushMessage.isChangduTime());	
			 setPushSource(pushMessage);		
			 showNotify(pushMessage, intentZ, context);	
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shares the model through static fields on ArticleActivity and VPlayerActivity, so the latest
	 * push overwrites any earlier one whichever activity is opened.
	 */
	private void setPushSource(PushMessageModel pushMessage){
		ArticleActivity.pushMessage=pushMessage;
		VPlayerActivity.pushMessage=pushMessage;
		ArticleActivity.PUSH_SOURCE="2";
		VPlayerActivity.PUSH_SOURCE="2";	
	}
	
	private void showNotify(PushMessageModel item,Intent intent,Context context){
		// For any messageType other than 0, the Intent and item are ignored and nothing is
		// started.
		if(messageType==0){
			context.startActivity(intent);
		}
	}
		
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    	Log.v(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First and second command arguments, or null when the list is missing or too short; they
        // fill the success strings' placeholders.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch treats result code 0 as success and otherwise formats the failure string
        // with the SDK's reason text.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                context.getString(R.string.register_success);
            } else {
                context.getString(R.string.register_fail);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                context.getString(R.string.set_alias_success, cmdArg1);
            } else {
                context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                context.getString(R.string.unset_alias_success, cmdArg1);
            } else {
                context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0) {
                context.getString(R.string.subscribe_topic_success, cmdArg1);
            } else {
                context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0) {
                context.getString(R.string.unsubscribe_topic_success, cmdArg1);
            } else {
                context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                context.getString(R.string.set_accept_time_success, cmdArg1, cmdArg2);
            } else {
                context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            message.getReason();
        }
    }
}
