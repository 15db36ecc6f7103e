/*
 * Error record holding a code, an exception's stack trace as text and the creation time formatted
 * by DeviceUtils. Each constructor sets the code, renders the trace by printing it into a
 * StringWriter (or takes a ready string) and stamps the time; the beacon listeners pass these
 * records to ErrorReporter.logError.
 */
package com.solvovo.eventanalytics.sdk.service;

import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorReport {
	String code;
	String stackTrace;
	String timestamp;

	public ErrorReport(String code, Exception e) {
		this.code = code;
		// An Exception argument picks the public static overload below; the Throwable constructor
		// uses the private one.
		stackTrace = stackTraceOf(e);
		timestamp = DeviceUtils.formatDateTime(DeviceUtils.now());
		setTimestamp(timestamp);
	}

	public ErrorReport(String code, String stackTrace) {
		this.code = code;
		this.stackTrace = stackTrace;
		timestamp = DeviceUtils.formatDateTime(DeviceUtils.now());
		setTimestamp(timestamp);
	}

	public ErrorReport(String code, Throwable e) {
		this.code = code;
		stackTrace = stackTraceOf(e);
		timestamp = DeviceUtils.formatDateTime(DeviceUtils.now());
		setTimestamp(timestamp);
	}

	/**
	 * A null e throws NullPointerException at printStackTrace.
	 */
	public static String stackTraceOf(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);

		return sw.toString();
	}

	private String stackTraceOf(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);

		return sw.toString();
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String s) {
		timestamp = s;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
}
