package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK (not available here), written from the app's callers. It answers as the push
 * service would: a registration succeeds (the app's receiver gets the "register" command with result 0) and
 * unregistering stops delivery. Every call is kept in {@link #SENT}. The push server's side is {@link #deliver}:
 * while registered, it broadcasts the message to the app's receivers (action {@link #ACTION_RECEIVE_MESSAGE}).
 */
public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	static final String EXTRA_MESSAGE = "mipush_payload";

	/** What the app sent: "register &lt;appId&gt;", "unregister", and each message delivered. */
	public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

	private static volatile boolean registered;

	public static void registerPush(Context context, String appId, String appKey) {
		SENT.add("register " + appId);
		// appKey is ignored and registration always succeeds with a fixed id, unlike the SDK,
		// which asks the push server.
		registered = true;
		send(context, new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList("standin-mipush-0001"), 0, null));
	}

	public static void unregisterPush(Context context) {
		SENT.add("unregister");
		registered = false;
	}

	/** The push server's side: sends a message to the app's receivers; false, delivering nothing, when not registered. */
	public static boolean deliver(Context context, MiPushMessage message) {
		if (!registered) {
			return false;
		}
		SENT.add("message " + message);
		send(context, message);
		return true;
	}

	private static void send(Context context, Serializable payload) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
		intent.setPackage(app.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, payload);
		app.sendBroadcast(intent);
	}
}
