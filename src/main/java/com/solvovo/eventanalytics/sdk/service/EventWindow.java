package com.solvovo.eventanalytics.sdk.service;

import java.util.Date;

/**
 * Named pair of start and end dates.
 * 
 */

public class EventWindow {

	private String name;
	private Date startDate;
	private Date endDate;

	/**
	 * @param name
	 *            the name of the date range
	 * @param start
	 *            start {@link Date}
	 * @param end
	 *            end {@link Date}
	 */
	public EventWindow(String name, Date start, Date end) {
		// Dates are stored as passed, without copying. Nothing checks that the start precedes the
		// end.
		this.name = name;
		this.startDate = start;
		this.endDate = end;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getEndDate() {
		return endDate;
	}

}
