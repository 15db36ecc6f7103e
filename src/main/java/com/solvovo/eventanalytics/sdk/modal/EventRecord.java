package com.solvovo.eventanalytics.sdk.modal;

import java.util.Date;

/**
 * Plain holder for one event's details. Fields are package-private, so classes in this package can
 * read them directly without the getters.
 */
public class EventRecord {

	/**
	 * sequence is not a constructor argument, so it stays 0 until setSequence is called.
	 */
	public EventRecord(String name, int capacity, int maxGuests,
			int sortOrder, int level, double latitude, double longitude,
			String address, Date startDate, String eventKey,String host) {
		super();
		this.name = name;
		this.capacity = capacity;
		this.maxGuests = maxGuests;
		this.sortOrder = sortOrder;
		this.level = level;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.startDate = startDate;
		this.eventKey = eventKey;
		this.host = host;
	}
	public int getLevel() {
		return level;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public int getSequence() {
		return sequence;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
	public void setEventKey(String eventKey) {
		this.eventKey = eventKey;
	}
	public int getCapacity() {
		return capacity;
	}
	public void setMaxGuests(int maxGuests) {
		this.maxGuests = maxGuests;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getMaxGuests() {
		return maxGuests;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getAddress() {
		return address;
	}
	public Date getStartDate() {
		return startDate;
	}
	public String getEventKey() {
		return eventKey;
	}
	public String getHost() {
		return host;
	}
	int sequence;
	String name;
	int capacity;
	int maxGuests;
	int sortOrder;
	int level;
	double latitude,longitude;
	String host;
	String address;
	/**
	 * Holds the Date reference it was given, so a caller that later mutates that Date also changes
	 * this record.
	 */
	Date startDate;
	String eventKey;

	
}
