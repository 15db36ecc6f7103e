/*
 * Sorts service TimeSlot objects from earliest to latest stopTime. compare casts the raw Object
 * arguments and passes them to compareScheduleEnd, which returns stopTime's own compareTo result.
 */
package com.solvovo.eventanalytics.sdk.core;

import java.util.Comparator;

/**
 * Compare schedules by end time
 *
 */
class ScheduleEndComparator implements Comparator {

	final EventSource source;
	ScheduleEndComparator(EventSource source){
		 this.source = source;
	}
	/**
	 * Orders by stopTime ascending, whatever the source. Arguments that are not service TimeSlots
	 * throw ClassCastException.
	 */
	public int compare(Object o1, Object o2) {
		return compareScheduleEnd((com.solvovo.eventanalytics.sdk.service.TimeSlot) o1, (com.solvovo.eventanalytics.sdk.service.TimeSlot) o2);
	}

	public int compareScheduleEnd(com.solvovo.eventanalytics.sdk.service.TimeSlot s1,com.solvovo.eventanalytics.sdk.service.TimeSlot s2) {
		// A null stopTime on s1 throws NullPointerException. Equal stop times give 0.
		return s1.stopTime.compareTo(s2.stopTime);		
	}
}
