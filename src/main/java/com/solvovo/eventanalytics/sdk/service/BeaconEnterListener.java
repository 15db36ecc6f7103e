/*
 * Callback whose a() passes the region stored at construction to the service's beacon manager
 * method a; a RemoteException from that call is caught and logged through ErrorReporter with code
 * TN001 and the service tag.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.os.RemoteException;

import com.estimote.sdk.i;
import com.estimote.sdk.j;
import com.solvovo.eventanalytics.sdk.core.ErrorReporter;

class BeaconEnterListener implements i {
	final EventNotifierService service;

	private final j region;

	BeaconEnterListener(EventNotifierService eventNotifierService, j region) {
		this.service = eventNotifierService;
		this.region = region;
	}

	@Override
	public void a() {
		try {
			service.beaconManager.a(region);
		} catch (RemoteException remoteException) {
			ErrorReporter.logError(service.context, EventNotifierService.TAG, new ErrorReport("TN001", remoteException));
		}
	}

}
