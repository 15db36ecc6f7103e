/*
 * Maps a handler type code to a Handler. Code 101 gives a new ReminderHandler, 102 gives the
 * shared DataPushHandler instance, and any other code gives null.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.os.Handler;

import com.solvovo.eventanalytics.sdk.modal.ReminderHandler;

public class HandlerFactory {
	public static final int MODAL_HANDLER_TYPE = 101;
	public static final int SERVICE_HANDLER_TYPE = 102;
	
	public Handler createHandler(int handlerType){
		if(handlerType == MODAL_HANDLER_TYPE){
			return new ReminderHandler();
		}else if(handlerType == SERVICE_HANDLER_TYPE) {
			return DataPushHandler.getInstance();
		}else {
			// Callers must check for null, because an unknown code does not throw.
			return null;
		}
	}
}
