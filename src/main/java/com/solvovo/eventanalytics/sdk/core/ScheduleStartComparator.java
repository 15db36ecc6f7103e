package com.solvovo.eventanalytics.sdk.core;

import com.solvovo.eventanalytics.sdk.service.Schedule;

import java.util.Comparator;

/**
 * Compare schedules by end time
 *
 */
class ScheduleStartComparator implements Comparator {

	final EventSource source;
	ScheduleStartComparator(EventSource source){
		 this.source = source;
	}
	/**
	 * Orders by stopTime ascending, whatever the source. Non-Schedule arguments throw
	 * ClassCastException.
	 */
	public int compare(Object o1, Object o2) {
		return compareScheduleStart((Schedule) o1, (Schedule) o2);
	}

	public int compareScheduleStart(Schedule s1,Schedule s2) {
		return s1.stopTime.compareTo(s2.stopTime);		
	}
}
