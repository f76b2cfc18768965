/*
 * Singleton that sends a comma-separated tag list to JPush through an Android Handler and retries
 * on timeout. setTags checks every tag and posts the whole set as one message; the handler passes
 * it to JPushInterface.setTags, and the callback reposts the same tags 60 seconds later on the
 * timeout code if the device is online. The handler and the callback both use the context from the
 * last setTags call.
 */
package viva.reader.meta;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

import viva.reader.util.JPushUtil;
import viva.reader.util.Log;

public class PushSet {
	 private static final String TAG = PushSet.class.getSimpleName();

	    private static final int MSG_SET_TAGS = 1002;
	    private static PushSet instance=new PushSet();
	    private Context context;
	    public static PushSet getInstance(){
	    	return instance;
	    }

		/**
		 * Compared only to pick a different log prefix; it does not change which tags are sent.
		 */
		String ONLY_TEST_CHANNELS="CSTSA2480800100";
	    public void setTags(Context context,String switchOn){
	        this.context = context;
	        String log;
	    	if(switchOn.equals(ONLY_TEST_CHANNELS)){
	    		log = "ONLY_TEST_CHANNELS："+switchOn;
	    	}else{
	    		log = "push-tags:" + switchOn;
	    	}

	        Log.d(TAG, log);

	        if (TextUtils.isEmpty(switchOn)) {
	            log = "jpush-tag can't be empty";
	            Log.d(TAG, log);
	            return ;
	        }

	        // Duplicates collapse while keeping first-seen order, so "a,b,a" sends {a, b}; the
	        // first item JPushUtil.isValidTagAndAlias rejects ends the call with nothing sent.
	        String[] sArray = switchOn.split(",");
	        Set<String> tagSet = new LinkedHashSet<String>();
	        for (String sTagItme : sArray) {
	            if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
	                log = "jpush-tag format is wrong:" + sTagItme;
	                Log.d(TAG, log);
	                return ;
	            }
	            tagSet.add(sTagItme);
	        }
	        // Tags go through the handler rather than straight to JPush, so the first attempt and
	        // each timeout retry take the same path.
	        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	    }

		private static final int CODE_TIMEOUT = 6002;
		private static final int CODE_SUCCESS = 0;

	    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

	        @Override
	        public void gotResult(int code, String alias, Set<String> tags) {
	            String logs ;
	            switch (code) {
	            case CODE_SUCCESS:
	                logs = "Set tag and alias success";
	                Log.i(TAG, logs);
	                break;

	            // A retry reuses the tag set passed to this callback, delayed 1000 × 60 = 60,000
	            // ms; when offline no retry is scheduled and the tags stay unset until setTags is
	            // called again.
	            case CODE_TIMEOUT:
	                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
	                Log.i(TAG, logs);
	                if(JPushUtil.isConnected(context)){
	                	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000*60);
	                }else {
	                	Log.i(TAG, "No network");
					}
	                break;

	            default:
	                logs = "Failed with errorCode = " + code;
	                Log.d(TAG, logs);
	                break;
	            }
	        }
	    };

	    private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(android.os.Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case MSG_SET_TAGS:
	                    Log.d(TAG, "Set tags in handler.");
	                    JPushInterface.setTags(context, (Set<String>) msg.obj, mTagsCallback);
	                    break;
	                default:
	                    Log.i(TAG, "Unhandled msg - " + msg.what);
	            }
	        }
	    };
}
