package com.galtebex.asxi.airshowlib.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galtebex.asxi.airshowlib.util.Log;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Receives the downloader service's alarms (AirshowDownloaderService.getAlarmReceiverClassName)
 * and starts the service again if the expansion file is still missing.
 */
public class AirshowAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "AirshowAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// No notification intent: the activity is not the one woken here.
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, null, AirshowDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error finding package.");
		}
	}
}
