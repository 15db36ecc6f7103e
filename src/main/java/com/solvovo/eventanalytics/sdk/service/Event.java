/*
 * Serializable record filled either directly after the no-argument constructor or from an
 * EventBuilder; EventAlarmScheduler writes its ID, UUID, messages, major range and first slot's
 * times to preferences and sets alarms from that slot.
 */
package com.solvovo.eventanalytics.sdk.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Event data: identity, time slots, beacon settings and notification messages. Built with {@link EventBuilder}.
 */
public class Event implements Serializable {

	private static final long serialVersionUID = 2955955743461397076L;

	public String name;

	public String eventId;
	public String subtitle;
	public String description;
	public String stopTime;

	public String venue;
	/**
	 * Scheduling reads slots.get(0), so an event passed to scheduleEvent needs at least one slot.
	 */
	public ArrayList<TimeSlot> slots;
	boolean enabled;
	public String title;
	public String label;
	public Date startDate;
	public Date endDate;
	public int sequence;
	public int threshold;
	public int priority;
	public int radius;

	public String majorRange;
	public int retryLimit;
	public IntRange range;
	public int duration;

	public String proximityUuid;
	public String bluetoothMessage;
	public String successMessage;

	public Event() {
	}

	/**
	 * Fields are copied by reference, so the slots list is shared with the builder; priority,
	 * retryLimit, duration and range are not copied and stay 0 or null.
	 */
	public Event(EventBuilder builder) {
		this.eventId = builder.eventId;
		this.subtitle = builder.subtitle;
		this.description = builder.description;
		this.stopTime = builder.stopTime;
		this.slots = builder.slots;
		this.startDate = builder.startDate;
		this.endDate = builder.endDate;
		this.name = builder.name;
		this.sequence = builder.sequence;
		this.threshold = builder.threshold;
		this.radius = builder.radius;
		this.majorRange = builder.majorRange;
		this.proximityUuid = builder.proximityUuid;
		this.bluetoothMessage = builder.bluetoothMessage;
		this.successMessage = builder.successMessage;
	}
}
