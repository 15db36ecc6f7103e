/*
 * Wraps a JSONObject, usually a RequestJsonBuilder passed in directly, and renders it as a JSON
 * string.
 */
package com.solvovo.eventanalytics.sdk.core;

import org.json.JSONObject;

/**
 * JSON payload for API request
 * 
 *
 */
public class JsonPayload {

	public JSONObject json = new JSONObject();
	
	JsonPayload(RequestJsonBuilder builder){
		this.json = builder;
	}
	@Override
	public String toString() {
		return json.toString();
	}
}
