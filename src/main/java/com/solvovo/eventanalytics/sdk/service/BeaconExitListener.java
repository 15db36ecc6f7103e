package com.solvovo.eventanalytics.sdk.service;

import android.os.RemoteException;

import com.estimote.sdk.i;
import com.estimote.sdk.j;
import com.solvovo.eventanalytics.sdk.core.ErrorReporter;

class BeaconExitListener implements i {
	final EventNotifierService service;

	private final j beacon;

	BeaconExitListener(EventNotifierService eventNotifierService, j beacon) {
		this.service = eventNotifierService;
		this.beacon = beacon;
	}

	@Override
	public void a() {
		try {
			service.beaconManager.b(beacon);
		} catch (RemoteException remoteException) {
			ErrorReporter.logError(service.context, EventNotifierService.TAG, new ErrorReport("TN001", remoteException));
		}
	}

}
