package cn.jpush.android.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the JPush SDK (not available here), written from the app's callers. It answers as the push service
 * would: {@link #init} registers and the app's receivers get the registration id; tags are set with code 0;
 * {@link #stopPush}/{@link #resumePush} switch delivery off and on. Every call is kept in {@link #SENT}. The push
 * server's side is {@link #deliver}: unless push is stopped, it broadcasts the custom message to the app's
 * receivers (action {@link #ACTION_MESSAGE_RECEIVED}, addressed to the app's package) as the SDK does.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

	/** What the app sent: "init", "stop", "resume", "tags [..]", and each message delivered. */
	public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
	/** The stand-in registration id of this install. */
	public static final String REGISTRATION_ID = "standin-jpush-0001";

	private static volatile boolean stopped;

	/**
	 * Does nothing here; in the SDK it switches the SDK's debug logging.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void init(final Context context) {
		SENT.add("init");
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Intent intent = toApp(app, ACTION_REGISTRATION_ID);
				intent.putExtra(EXTRA_REGISTRATION_ID, REGISTRATION_ID);
				app.sendBroadcast(intent);
			}
		});
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void stopPush(Context context) {
		SENT.add("stop");
		stopped = true;
	}

	public static void resumePush(Context context) {
		SENT.add("resume");
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	/**
	 * Always answers code 0 on the main thread here; the real service can answer with an error
	 * code instead.
	 */
	public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
		SENT.add("tags " + tags);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.gotResult(0, null, tags);
				}
			}
		});
	}

	/**
	 * The push server's side: sends a custom message (its text and its extras as a JSON string) to the app's
	 * receivers. Returns false, delivering nothing, while push is stopped.
	 */
	public static boolean deliver(Context context, String message, String extrasJson) {
		if (stopped) {
			return false;
		}
		SENT.add("message " + message + " " + extrasJson);
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Intent intent = toApp(app, ACTION_MESSAGE_RECEIVED);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extrasJson);
		app.sendBroadcast(intent);
		return true;
	}

	private static Intent toApp(Context app, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(app.getPackageName());
		return intent;
	}
}
