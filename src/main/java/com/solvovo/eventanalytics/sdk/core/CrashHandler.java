/*
 * Sends any exception that escapes a thread to the server under code TN001 via
 * ErrorReporter.logError, then passes the same thread and error to the default handler captured at
 * construction, so normal crash handling still follows.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.service.ErrorReport;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		ErrorReporter.logError(context, Thread.currentThread().getStackTrace()[4].getClassName(), new ErrorReport("TN001",error));
		defaultHandler.uncaughtException(thread, error);		
	}

}
