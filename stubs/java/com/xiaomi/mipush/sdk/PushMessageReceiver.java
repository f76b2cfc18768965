package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK (not available here): the base of the app's push receiver. It hands a message
 * or a command result broadcast by {@link MiPushClient} to the app's overrides. Written from the app's callers.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Object message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
		if (message instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) message);
		} else if (message instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) message);
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
