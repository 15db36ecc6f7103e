/*
 * Batch modes that pushRecords passes to sendBatch: one timed batch, or repeated batches for a
 * backlog.
 */
package com.solvovo.eventanalytics.sdk.service;

public enum PushMode {
	
	TIME_BASED, RECURRSIVE
}
