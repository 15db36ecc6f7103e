/*
 * Fluent builder: each with... method stores one value and returns this builder so calls chain,
 * and build() passes the builder to the Event constructor, which reads its fields directly. A
 * field set twice keeps the last value; unset ones reach the event as null or 0.
 */
package com.solvovo.eventanalytics.sdk.service;

import java.util.ArrayList;
import java.util.Date;

public class EventBuilder {
	public String successMessage;
	public String bluetoothMessage;
	String name;
	String eventId;
	String subtitle;
	String description;
	String stopTime;
	public String proximityUuid;

	public int priority;
	public int retryLimit;
	public int duration;

	Date startDate;
	Date endDate;
	int sequence;
	int threshold;
	int radius;
	String majorRange;
	ArrayList<TimeSlot> slots;
	@SuppressWarnings("unused")
	private int priority2;

	private IntRange range = new IntRange(null, 0, 0);

	private int count;

	public EventBuilder withCount(int count) {
		this.count = count;
		return this;
	}

	public EventBuilder withMajorRange(String majorRange) {
		this.majorRange = majorRange;
		return this;
	}

	/**
	 * The list is kept by reference, so later changes to it show up in events already built.
	 */
	public EventBuilder withSlots(ArrayList<TimeSlot> slots) {

		this.slots = slots;
		return this;
	}

	public EventBuilder withStartDate(Date startDate) {
		this.startDate = startDate;
		return this;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Event build() {
		return new Event(this);
	}

	public EventBuilder withProximityUuid(String proximityUuid) {
		this.proximityUuid = proximityUuid;
		return this;
	}

	public EventBuilder withEndDate(Date endDate) {

		this.endDate = endDate;
		return this;
	}

	public EventBuilder withEventId(String eventId) {
		this.eventId = eventId;
		return this;
	}

	public EventBuilder withSubtitle(String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public EventBuilder withName(String name) {
		this.name = name;
		return this;
	}

	public EventBuilder withDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * Expects "min,max": "2,5" sets min 2 and max 5. Parts after a second comma are ignored; no
	 * comma throws ArrayIndexOutOfBoundsException, a non-number NumberFormatException, null a
	 * NullPointerException.
	 */
	public EventBuilder withRange(String range) {
		// parse min and max from "min,max"
		int min = Integer.parseInt(range.split(",")[0]);
		int max = Integer.parseInt(range.split(",")[1]);

		// set min and max
		this.range.setMin(min);
		// There is no check that min is at most max, so "5,2" is stored as given.
		this.range.setMax(max);
		return this;
	}

	public EventBuilder withStopTime(String stopTime) {
		this.stopTime = stopTime;
		return this;
	}

	public EventBuilder withSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
		return this;
	}

	public EventBuilder withBluetoothMessage(String bluetoothMessage) {
		this.bluetoothMessage = bluetoothMessage;
		return this;
	}

}
