/*
 * Handles each ranging callback: it shows a one-time success notification, stores every reported
 * beacon as a database event, and makes sure DataPushHandler's periodic upload is scheduled. It
 * reads its Context from the owning BeaconRangingHolder on each callback, so that holder's context
 * must be set before results arrive.
 */
package com.solvovo.eventanalytics.sdk.service;

import java.util.Iterator;
import java.util.List;

import com.solvovo.eventanalytics.sdk.core.ErrorReporter;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.modal.ReminderHandler;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

class BeaconRangingHandler implements RegionListener {
	
	final BeaconRangingHolder owner;
	
	BeaconRangingHandler(BeaconRangingHolder owner) {
		this.owner= owner;
	}
	/* When beacon is found, it loads the content to the AnalyticsDatabase */
	@Override
	public void onBeaconsRanged(com.estimote.sdk.j region, List beacons) {
		
		// The flag is written before the notification is shown, so later non-empty callbacks skip
		// it while the flag stays set; an empty list leaves the flag untouched.
		if(!EventPreferenceStore.getBooleanPreference("messageShown", owner.context)) {
			if(beacons.size() > 0) {
				EventPreferenceStore.setBooleanPreference("messageShown", true, owner.context);
				ReminderHandler.showSuccessNotification(owner.context);
			}
		}
		
		Iterator<com.estimote.sdk.a> iterator = beacons.iterator();
		while(iterator.hasNext()) {
			com.estimote.sdk.a beacon = iterator.next();
			AnalyticsDatabase database = AnalyticsDatabase.getInstance(owner.context);
			long code = database.insertBeacon(DeviceUtils.createBeaconEvent(beacon, owner.context), owner.context, "RangingBeacon");
			// A code of -1 counts as a failed insert: it is logged quietly, and the loop goes on
			// with the next beacon.
			if(code == -1) {
				ErrorReporter.logErrorQuietly(owner.context, BeaconRangingHolder.TAG, new ErrorReport("TN001", "Beacon record insertion problem"));
			}
		}
		/**
		 * INFO Starts the periodic push task unless one is already scheduled.
		 */
		if(!DataPushHandler.getInstance().paused) {
			// While paused is true, a task is already posted, so nothing is added.
			DataPushHandler.getInstance().startPushTask(owner.context);
		}
	}

}
