/*
 * Background task started by startSavedEventThread; it picks the next unexpired stored event and
 * syncs it.
 */
package com.solvovo.eventanalytics.sdk.core;

import com.solvovo.eventanalytics.sdk.service.ErrorReport;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;

import java.text.ParseException;

class SavedEventRunnable implements Runnable {
	final EventManagerBase eventServiceManager;

	SavedEventRunnable(EventManagerBase eventServiceManager) {
		this.eventServiceManager = eventServiceManager;
	}

	@Override
	public void run() {
		try {
			// Sets the shared currentEvent from this thread. A ParseException is logged, and its
			// message is passed to the listener's failure.
			eventServiceManager.currentEvent = eventServiceManager.getNextPendingEvent();

			if (eventServiceManager.currentEvent != null) {
				eventServiceManager.syncEvent();
			}
		} catch (ParseException e) {
			ErrorReporter.logError(eventServiceManager.context,
					EventManagerBase.TAG, new ErrorReport(ErrorCodes.classifyError(e), e));
			if (EventServiceManager.getServiceManager().statusListener != null) {
				EventServiceManager.getServiceManager().statusListener.failure(e.getMessage());
			}

		}
	}
}
