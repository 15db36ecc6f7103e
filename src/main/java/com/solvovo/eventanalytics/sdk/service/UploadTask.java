/*
 * Runs on a worker thread started by PushRunnable. After checking the network again, it calls
 * pushRecords on the shared DataPushHandler; since pushRecords is synchronized, overlapping upload
 * threads run one after another.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

class UploadTask implements Runnable{
	
	final PushRunnable parent;
	private final Context context;
	private final AnalyticsDatabase database;
	
	UploadTask(PushRunnable parent, Context context,AnalyticsDatabase database){
		this.parent = parent;
		this.context = context;
		this.database = database;
	}

	@Override
	public void run() {
		// The network may have dropped between scheduling and this thread starting.
		if(DeviceUtils.isNetworkConnected(context)){
			parent.owner.pushRecords(database, context);
		}
	}
	
	
}
