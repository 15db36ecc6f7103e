/*
 * Serializable holder of beacon description strings. The constructor sets value, proximity UUID
 * and region; label, note, extra and code stay null until their setters run. Every field is
 * public, so the getters and setters reach the same state as direct field access.
 */
package com.solvovo.eventanalytics.sdk.service;

import java.io.Serializable;

public class BeaconInfo implements Serializable {

	/**
	 * Keeps serialized instances readable after edits to the class, as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 6267138937232317067L;

	public BeaconInfo(String value, String proximityUuid, String region) {
		this.value = value;
		this.proximityUuid = proximityUuid;
		this.region = region;
	}

	public String label;
	public String region;
	public String note;
	public String extra;
	public String code;
	public String value;
	public String proximityUuid;

	public String getProximityUuid() {
		return proximityUuid;
	}

	public void setProximityUuid(String proximityUuid) {
		this.proximityUuid = proximityUuid;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getExtra() {
		return extra;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNote() {
		return note;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getLabel() {
		return label;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
