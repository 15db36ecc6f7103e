/*
 * Runs one login against the API and feeds the outcome into a shared EventManagerBase session. The
 * login result is stored on the session as pendingResult, its current event replaces the session's
 * only when present, and syncEvent runs whenever the session then has a current event. Parse, JSON
 * and IO failures are reported through ErrorReporter and their message is passed to the manager's
 * status listener, if one is set.
 */
package com.solvovo.eventanalytics.sdk.core;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

import com.solvovo.eventanalytics.sdk.service.ErrorReport;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;

/**
 * The Class to fetch events from API
 * 
 * 
 */
class EventFetchTask implements Runnable {

	private final LoginClient client;
	private final String deviceInfoStatus;
	private final String activationCode;
	private final String repName;
	final EventManagerBase session;

	/**
	 * Constructor for initialization of task.
	 * 
	 * @param session
	 * @param client
	 * @param activationCode
	 * @param repName
	 * @param deviceInfoStatus
	 */
	EventFetchTask(EventManagerBase session, LoginClient client,
			String activationCode, String repName, String deviceInfoStatus) {

		this.session = session;
		this.client = client;
		this.activationCode = activationCode;
		this.repName = repName;
		this.deviceInfoStatus = deviceInfoStatus;
	}

	@SuppressWarnings("deprecation")
	public void run() {
		try {
			this.session.pendingResult = this.client.login(this.session.eventKey,this.activationCode,this.repName,this.deviceInfoStatus,this.session.context);
			// A result without an event keeps the session's earlier currentEvent, so a sync can
			// still run on a previously loaded event.
			if (this.session.pendingResult != null
					&& this.session.pendingResult.currentEvent != null) {
				this.session.currentEvent = this.session.pendingResult.currentEvent;

			}
				if (this.session.currentEvent != null) {
					this.session.syncEvent();
				}
		} catch (ParseException e) {
			ErrorReporter.logError(this.session.context,EventManagerBase.TAG, new ErrorReport(ErrorCodes.classifyError(e), e));
			if (EventServiceManager.getInstance().statusListener != null) {
				EventServiceManager.getInstance().statusListener.failure(e.getMessage());
			}
		} catch (JSONException e) {
			ErrorReporter.logError(this.session.context,EventManagerBase.TAG, new ErrorReport( ErrorCodes.classifyError(e), e));
			if (EventServiceManager.getInstance().statusListener != null) {
				EventServiceManager.getInstance().statusListener.failure(e.getMessage());
			}
		} catch (IOException e) {
			ErrorReporter.logError(this.session.context,EventManagerBase.TAG, new ErrorReport(ErrorCodes.classifyError(e),e));
			if (EventServiceManager.getInstance().statusListener != null) {
				EventServiceManager.getInstance().statusListener.failure(e.getMessage());
			}
		}
	}
}
