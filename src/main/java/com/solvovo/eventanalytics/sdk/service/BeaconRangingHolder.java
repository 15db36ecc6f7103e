/*
 * Pairs a Context with a BeaconRangingHandler built when the holder is constructed; the handler
 * reads this holder's context field only when results arrive, so it sees the value the constructor
 * set.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.content.Context;

public class BeaconRangingHolder {
	
	static final String TAG = BeaconRangingHolder.class.getSimpleName();
	RegionListener listener = new BeaconRangingHandler(this);
	Context context = null;
	
	public BeaconRangingHolder(Context context) {
		this.context = context;
	}

	public RegionListener getListener() {
		return listener;
	}

	
}
