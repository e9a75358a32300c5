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
		StartupReceiver r = this.receiver;
		r.prefs = r.context.getSharedPreferences("StartupReceiver", Context.MODE_PRIVATE);
		r.lastCheckTime = r.prefs.getLong("lastCheckTime", 0);
		long now = System.currentTimeMillis();
		if (StartupReceiver.isNetworkAvailable(StartupReceiver.getActiveNetworkInfo(r.context))
				&& now - r.lastCheckTime > StartupReceiver.checkInterval) {
			r.lastCheckTime = now;
			r.prefs.edit().putLong("lastCheckTime", now).commit();
		}
	}
}
