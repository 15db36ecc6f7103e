/*
 * Callback whose a() goes through the service's regions array in index order, passing each region
 * to the beacon manager's method a.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.os.RemoteException;

import com.estimote.sdk.i;
import com.solvovo.eventanalytics.sdk.core.ErrorReporter;

class BeaconRangeListener implements i {
	final EventNotifierService service;

	BeaconRangeListener(EventNotifierService eventNotifierService) {
		this.service = eventNotifierService;
	}

	@Override
	public void a() {
		int index = 0;
		try {
			// A RemoteException ends the loop, so later regions are not passed on; an empty array
			// does nothing.
			for (index = 0; index < service.regions.length; index++) {
				service.beaconManager.a(service.regions[index]);
			}
		} catch (RemoteException remoteException) {
			ErrorReporter.logError(service.context, EventNotifierService.TAG, new ErrorReport("TN001", remoteException));
		}
	}

}
