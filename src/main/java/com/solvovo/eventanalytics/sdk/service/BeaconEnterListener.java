package com.solvovo.eventanalytics.sdk.service;

import android.os.RemoteException;

import com.estimote.sdk.i;
import com.estimote.sdk.j;

class BeaconEnterListener implements i {
	final EventNotifierService service;

	private final j beacon;

	BeaconEnterListener(EventNotifierService eventNotifierService, j beacon) {
		this.service = eventNotifierService;
		this.beacon = beacon;
	}

	@Override
	public void a() {
		// A RemoteException here is ignored and nothing is logged.
		try {
			service.beaconManager.a(beacon);
		} catch (RemoteException remoteException) {
		}
	}

}
