/*
 * Adapts the Airpush SDK to the JoyAdAdapter contract. initAd checks the declared permissions and
 * the manifest metadata, then builds the Airpush instance on the UI thread. showAd starts the
 * icon, push-notification and smart-wall ads. Each init outcome is reported through adResult with
 * the init record type. showAd uses mAirpush, so initAd must succeed and its UI-thread task must
 * run before showAd is called.
 */
package com.garsario.adunion.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.airpush.android.Airpush;
import com.garsario.adunion.mix.JoyAdCfgElement;

public class JoyAdAirpush extends JoyAdAdapter{

	private static final String TAG = "JoyAdAirpush";
	private final JoyAdType mLocalType = JoyAdType.airpush;
	private Airpush mAirpush;
	private  JoyAdCfgElement mCfg = null;
	
	@Override
	public boolean initAd() 
	{
		try
		{
			// All three permissions must be in mPermissions. Missing any one is the only case
			// where initAd returns false.
			if(!mPermissions.contains("android.permission.INTERNET") 
					|| !mPermissions.contains("android.permission.ACCESS_NETWORK_STATE")
					|| !mPermissions.contains("android.permission.READ_PHONE_STATE"))
			{
				Log.e(TAG,"Airpush not support! \r\nDid you forgot to add permissions for Airpush? \r\nRequired permissions :\r\n"+
						 "android.permission.INTERNET\r\n"+
						 "android.permission.ACCESS_NETWORK_STATE\r\n"+
						 "android.permission.READ_PHONE_STATE\r\n");
				adResult(mLocalType, JoyAdRcdType.init, false);
				return false;
			}
				
			ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), 
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// If metaData is null or a key is absent, this throws. The catch below then reports it
			// as a failed init.
			String _appId = bundle.get("com.airpush.android.APPID").toString();
			String _appKey = bundle.get("com.airpush.android.APIKEY").toString();
			if(_appId == null || _appId.trim().equals("")||_appKey == null || _appKey.trim().equals(""))
			{
				Log.e(TAG,"AppId or ApiKey not found in Manifest. Please add.\r\n");
				adResult(mLocalType, JoyAdRcdType.init, false);
				// This returns true even though adResult records a failure, and the SDK check
				// below does the same.
				return true;
			}
			if(Class.forName("com.airpush.android.Airpush") == null)
			{
				Log.e(TAG,"Airpush sdk not found!");
				adResult(mLocalType, JoyAdRcdType.init, false);
				return true;
			}
			else {
				if(mActivity != null)
				{
					// Success is reported from inside this runnable, so it can arrive after initAd
					// has already returned true.
					mActivity.runOnUiThread(new  Runnable() {
						
						public void run() 
						{
							mAirpush = new Airpush(mActivity);
							adResult(mLocalType, JoyAdRcdType.init, true);
						}
					});
				}
				else {
					Log.e(TAG, "Activity null!");
					adResult(mLocalType, JoyAdRcdType.init, false);
				}

			}
		}catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG,"Airpush init exception!");
			adResult(mLocalType, JoyAdRcdType.init, false);
		}
		return true;
	}
	@Override
	public void resumeAd(Activity act) 
	{
		
	}
	@Override
	public void releaseAd() 
	{
		
	}
	@Override
	public JoyAdType getTypeId() 
	{
		return mLocalType;
	}
	@Override
	public void showAd() 
	{
		// There is no null check. Calling this before the init runnable has run throws a
		// NullPointerException.
		mAirpush.startIconAd();
		mAirpush.startPushNotification(false);
		mAirpush.startSmartWallAd();
	}
	
}
