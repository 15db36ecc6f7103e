/*
 * Both methods return the current device time formatted by DeviceUtils.formatDateTime. getSyncDate
 * only forwards to getSyncTime, so the two always give the same format and differ only by the
 * moment each is called.
 */
package com.solvovo.eventanalytics.sdk.service;

import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

/**
 * Sync timestamps, in DeviceUtils.formatDateTime's form so that DeviceUtils.parseUtcDate reads
 * them back.
 */
public class SyncService {

	/**
	 * The time of a sync that is taking place now; EventSource stores it as LastSyncDate.
	 */
	public static String getSyncTime() {
		return DeviceUtils.formatDateTime(DeviceUtils.now());
	}

	/**
	 * The current time, which isSyncDue compares with LastSyncDate.
	 */
	public static String getSyncDate() {
		return getSyncTime();
	}
}
