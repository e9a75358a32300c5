/*
 * Handles a broadcast by saving the context and starting a NetworkCheckThread that is given this
 * receiver. The static helpers report whether the active network is connected and available.
 */
package com.garsario.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StartupReceiver extends BroadcastReceiver {
	long lastCheckTime;
	/**
	 * Two hours in milliseconds: 2*60*60*1000 = 7,200,000.
	 */
	static long checkInterval = 2 * 60 * 60 * 1000;
	
	Context context;
	SharedPreferences prefs;

	static NetworkInfo getActiveNetworkInfo(Context context) {
		return ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
	}

	static boolean isNetworkAvailable(NetworkInfo info) {
		// A null info means there is no active network.
		return info != null && info.isConnected() && info.isAvailable();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Catching both Exception and Error keeps a failed thread start from escaping onReceive.
		try {
			new NetworkCheckThread(this).start();
		}catch (Exception e){
			e.printStackTrace();
		}catch (Error e){
			e.printStackTrace();
		}
		
	}
}
