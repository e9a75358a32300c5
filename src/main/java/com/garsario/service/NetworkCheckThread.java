package com.garsario.service;

import android.content.Context;

/**
 * Runs the receiver's network check off the main thread: with a network up and the last check
 * older than the interval, it records the time of this check.
 */
public class NetworkCheckThread extends Thread {
	final StartupReceiver receiver;

	public NetworkCheckThread(StartupReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.prefs = receiver.context.getSharedPreferences("StartupReceiver", Context.MODE_PRIVATE);
		receiver.lastCheckTime = receiver.prefs.getLong("lastCheckTime", 0);
		long now = System.currentTimeMillis();
		if (StartupReceiver.isNetworkAvailable(StartupReceiver.getActiveNetworkInfo(receiver.context))
				&& now - receiver.lastCheckTime > StartupReceiver.checkInterval) {
			receiver.lastCheckTime = now;
			receiver.prefs.edit().putLong("lastCheckTime", now).commit();
		}
	}
}
