/*
 * JSONObject subclass with chainable putValue calls; build wraps this same object in a
 * JsonPayload, so later puts still appear in the payload's string.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.service.ErrorReport;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJsonBuilder extends JSONObject {
    private static final String TAG = RequestJsonBuilder.class.getSimpleName();
    Context context;
    public RequestJsonBuilder(Context context){
	this.context = context;
    }
    public JsonPayload build() {
        return new JsonPayload(this);
    }

    public RequestJsonBuilder putValue(String key, Object value) {
        // A value that put rejects, such as NaN, is logged through ErrorReporter and skipped, and
        // the chain continues.
        try {
			this.put(key,value);
		} catch (JSONException e) {
			ErrorReporter.logError(this.context,TAG, new ErrorReport(ErrorCodes.classifyError(e), e));
		}
        return this;
    }
}
