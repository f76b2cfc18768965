package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Xiaomi push SDK (not available here): the result of a command (register, topics, ...); result
 * code 0 is success. Written from the app's callers.
 */
public class MiPushCommandMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String command;
	private final ArrayList<String> arguments;
	private final long resultCode;
	private final String reason;

	public MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
		this.command = command;
		this.arguments = arguments == null ? null : new ArrayList<String>(arguments);
		this.resultCode = resultCode;
		this.reason = reason;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return arguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments + ", resultCode=" + resultCode
				+ ", reason=" + reason + "}";
	}
}
