/*
 * Periodic step posted by DataPushHandler. Each run checks for stored beacon data and a network
 * connection, starts an UploadTask thread when both hold, and always reposts owner.pushTask after
 * pushIntervalMs.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

class PushRunnable implements Runnable {
	
	final DataPushHandler owner;
	private final Context context;
	
	PushRunnable(DataPushHandler owner, Context context){
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public void run() {
		DeviceUtils.permitAllStrictMode();
		AnalyticsDatabase database = AnalyticsDatabase.getInstance(context);
		if(database.hasBeaconData()) {
			if(database.hasBeaconData()){
				if(DeviceUtils.isNetworkConnected(context)){
					/**
					 * INFO The upload runs on a separate thread, since network calls on the main thread
					 * raise android.os.NetworkOnMainThreadException
					 */
					new Thread(new UploadTask(this, context, database)).start();
				}
			}
		}
		// Reposting owner.pushTask rather than this keeps the chain on the runnable the handler
		// holds, and it reads the interval afresh each cycle.
		owner.postDelayed(owner.pushTask, DataPushHandler.pushIntervalMs);
	}

}
