/*
 * Serializable time slot of an event: start and stop as strings plus reminder tries, a notified
 * flag, a position and optional dates. The five-argument constructor leaves position and both
 * dates unset. getTimeRangeKey builds the per-slot key under which EventAlarmScheduler stores
 * reminder tries and the snooze interval.
 */
package com.solvovo.eventanalytics.sdk.service;

import java.io.Serializable;
import java.util.Date;

public class TimeSlot implements Serializable {
	
	private static final long serialVersionUID = -3885368700042878373L;
	public int index;
	public String startTime;
	public String stopTime;
	public int reminderTries;
	public boolean notified;
	Date startDate;
	Date endDate;	
	/**
	 * Passed as the snooze interval when the scheduler first stores a slot's key.
	 */
	public int position;

	public TimeSlot(){
		
	}
	
	public TimeSlot(int index, String startTime, String stopTime, int reminderTries,boolean notified){
		
		this.index = index;
		this.startTime = startTime;
		this.notified = notified;
		this.stopTime = stopTime;
		this.reminderTries = reminderTries;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setReminderTries(int reminderTries) {
		this.reminderTries = reminderTries;
	}
	
	public String getTimeRangeKey() {
		// No separator: start "s" and stop "t" give "st"; a null start or stop contributes the
		// text "null".
		return new StringBuilder(String.valueOf(this.startTime)).append(this.stopTime).toString();
	}

	public boolean isNotified() {
		return notified;
	}
	
	public int getIndex(){
		return this.index;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public int getReminderTries() {
		return reminderTries;
	}

}
