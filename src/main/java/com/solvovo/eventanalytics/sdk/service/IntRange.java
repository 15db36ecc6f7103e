package com.solvovo.eventanalytics.sdk.service;

/**
 * Min/max pair belonging to an {@link Event}.
 * 
 * @see Event
 */
public class IntRange {
	int min;
	int max;
	final Event event;

	/**
	 * Values are stored as given. Nothing checks that min does not exceed max.
	 */
	public IntRange(Event event, int start, int end) {
		this.event = event;
		this.min = start;
		this.max = end;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
