/*
 * Orders Event objects from earliest to latest endDate by returning endDate's own compareTo
 * result. compare only casts the raw arguments and delegates, so a null endDate on the first event
 * throws NullPointerException.
 */
package com.solvovo.eventanalytics.sdk.core;

import com.solvovo.eventanalytics.sdk.service.Event;

import java.util.Comparator;

/**
 * Compare events by end date
 *
 */
class EventEndComparator implements Comparator {

	/**
	 * Orders by endDate ascending. Any argument that is not an Event throws ClassCastException.
	 */
	public int compare(Object o1, Object o2) {
		return compareEventEnd((Event) o1, (Event) o2);
	}
	
	public int compareEventEnd(Event e1, Event e2) {
        return e1.endDate.compareTo(e2.endDate);		
	}
}
