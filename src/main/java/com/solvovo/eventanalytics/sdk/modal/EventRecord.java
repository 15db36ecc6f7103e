/*
 * Mutable value object for one beacon sighting: the constructor fills every field except sequence,
 * and the getters and setters expose each field one at a time. sequence starts at 0 and changes
 * only through setSequence, so code that relies on ordering must set it after construction.
 */
package com.solvovo.eventanalytics.sdk.modal;

import java.util.Date;

/**
 * Plain holder for one beacon sighting. Fields are package-private, so classes in this package can
 * read them directly without the getters.
 */
public class EventRecord {

	/**
	 * Takes the beacon identity (proximityUuid, major, minor), the signal readings (rssi,
	 * measuredPower), the position, the proximity label with its time, and the eventId and host it
	 * belongs to; no value is checked, so nulls are stored as given.
	 */
	public EventRecord(String proximityUuid, int major, int minor,
			int rssi, int measuredPower, double latitude, double longitude,
			String proximity, Date proximityDate, String eventId,String host) {
		super();
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.rssi = rssi;
		this.measuredPower = measuredPower;
		this.latitude = latitude;
		this.longitude = longitude;
		this.proximity = proximity;
		this.proximityDate = proximityDate;
		this.eventId = eventId;
		this.host = host;
	}
	public int getMeasuredPower() {
		return measuredPower;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setMeasuredPower(int measuredPower) {
		this.measuredPower = measuredPower;
	}
	public void setProximityUuid(String proximityUuid) {
		this.proximityUuid = proximityUuid;
	}
	public void setProximityDate(Date proximityDate) {
		this.proximityDate = proximityDate;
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
	public void setProximity(String proximity) {
		this.proximity = proximity;
	}
	public String getProximityUuid() {
		return proximityUuid;
	}
	public void setMajor(int major) {
		this.major = major;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public int getMajor() {
		return major;
	}
	public void setMinor(int minor) {
		this.minor = minor;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getMinor() {
		return minor;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public int getRssi() {
		return rssi;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getProximity() {
		return proximity;
	}
	public Date getProximityDate() {
		return proximityDate;
	}
	public String getEventId() {
		return eventId;
	}
	public String getHost() {
		return host;
	}
	/**
	 * Not a constructor argument; holds 0 until setSequence is called.
	 */
	int sequence;
	String proximityUuid;
	int major;
	int minor;
	int rssi;
	int measuredPower;
	/**
	 * Stored as given, with no range check on latitude or longitude.
	 */
	double latitude,longitude;
	String host;
	String proximity;
	Date proximityDate;
	String eventId;

	
}
