/*
 * Sends SDK error reports to the server's error URL, either directly or through the local
 * analytics database. logError builds a one-error JSON body and posts it only when the device is
 * online, so an error raised offline is not kept. logErrorQuietly first inserts the error into the
 * database, then posts whatever buildEventReport returns and deletes stored errors once the server
 * answers with status 1. Both public entry points swallow IOException and JSONException, and both
 * attach the AppID parameter from buildAuthParams and an optional timeout read from preferences.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.CallService;
import com.solvovo.eventanalytics.sdk.service.ErrorReport;
import com.solvovo.eventanalytics.sdk.utils.AppConfig;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For Crash Handling of SDK
 * 
 */
public class ErrorReporter {
	/**
	 * Returns an empty map when no eventKey preference exists; otherwise the map holds a single
	 * AppID entry with the whitelisted eventKey value.
	 */
	public static HashMap buildAuthParams(Context context) {
	    HashMap postParams = new HashMap();
	    if (EventPreferenceStore.hasPreference("eventKey", context)) {
	    	postParams.put("AppID", EventPreferenceStore.getWhitelistedString("eventKey",context));
	    }
	    return postParams;
	}
	/**
	 * Send an error report to the server
	 * 
	 * @param context
	 * @param tag
	 * @param error
	 */
    public static void logError(Context context, String tag,ErrorReport error) {
	    	// IO and JSON failures are dropped so that reporting an error cannot itself throw to
	    	// the caller; a null context or error is ignored inside sendError.
	    	try {
     		    sendError(context, error);
	     		} catch (IOException e) { } catch (JSONException e) {}
		 
	 }
    
    /**
	 * Store an error and send the stored errors to the server
	 * 
	 * @param context
	 * @param tag
	 * @param error
	 */
    public static void logErrorQuietly(Context context, String tag,ErrorReport error) {
	    	try {
	    		storeAndSendError(context, error);
     		} catch (JSONException e) { } catch (IOException e) { }
		 
	 }
    /**
	 * Send Error to Server For Crash Handling
	 * 
	 * @param context
	 * @param error
	 * @throws IOException
	 * @throws JSONException
	 */
    private static void sendError(Context context,ErrorReport error) throws IOException, JSONException{
      if (context != null && error != null) {
        if (DeviceUtils.isNetworkConnected(context)) {
          // TimeOutInterval is multiplied by 1000 only when it is positive, e.g. 30 becomes 30000;
          // a missing, zero or negative value leaves timeout false and passes 0.
          boolean timeout = false;
          int timeoutInMilliseconds = 0;
          	if (EventPreferenceStore.hasPreference("TimeOutInterval",context)) {
	            timeoutInMilliseconds = EventPreferenceStore.getValidatedInt("TimeOutInterval",context);
	            if (timeoutInMilliseconds > 0) {
	              timeout = true;
	              timeoutInMilliseconds *= 1000;
	            }
          	}
          
          String returnData = CallService.sendRequest(buildErrorJson(context,error),AppConfig.getSdkErrorUrl(),timeout,timeoutInMilliseconds,buildAuthParams(context),0);
          if (returnData != null) {
            JSONObject jsonObject = new JSONObject(returnData);
            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {}
          }
        }
      }
    }
    /**
	 * Store the error, then send stored errors to server and delete them on success
	 * 
	 * @param context
	 * @param error
	 * @throws IOException
	 * @throws JSONException
	 */
    private static void storeAndSendError(Context context,ErrorReport error) throws IOException, JSONException{
    	AnalyticsDatabase db = AnalyticsDatabase.getInstance(context);
    	// The error is stored before the network check, so it is kept in the database even when
    	// the device is offline.
    	db.insertError(error);
        if(DeviceUtils.isNetworkConnected(context)){
          boolean timeout = false;
          int timeoutInMilliseconds = 0;
          	if (EventPreferenceStore.hasPreference("TimeOutInterval",context)) {
	            timeoutInMilliseconds = EventPreferenceStore.getValidatedInt("TimeOutInterval",context);
	            if (timeoutInMilliseconds > 0) {
	              timeout = true;
	              timeoutInMilliseconds *= 1000;
	            }
          	}
          	String report = db.buildEventReport();
	          	// The highest id is read before the request and only that id is passed to
	          	// deleteErrorsUpTo, so rows stored after this point fall outside the delete.
	          	int lastErrorId = db.getLastErrorId();
          	String returnData = CallService.sendRequest(report,AppConfig.getSdkErrorUrl(),timeout,timeoutInMilliseconds,buildAuthParams(context),0);
	          	if (returnData != null) {
	            JSONObject jsonObject = new JSONObject(returnData);
	            if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
	            	db.deleteErrorsUpTo(lastErrorId);
	            }
          	}
        }
     
    }
    /***
     * Build error report request JSON
     * 
     * @param context
     * @param error
     * @return
     * @throws JSONException
     */
	private static String buildErrorJson(Context context,ErrorReport error) throws JSONException {
		// The body has top-level keys E (the EventID preference), OS, DE (the device id) and S, an
		// array holding one object with the stack trace under M and the timestamp under T.
		JSONArray jsonArray = new JSONArray();
		JSONObject errObject = new JSONObject();
		errObject.put("M", error.getStackTrace());
		errObject.put("T", error.getTimestamp());
		jsonArray.put(errObject);
		String jsonData = new RequestJsonBuilder(context)
                .putValue("E", EventPreferenceStore.getWhitelistedString("EventID",context)
                )
                .putValue("OS", DeviceUtils.getAndroidVersionInfo())
                .putValue("DE", DeviceUtils.getDeviceUniqueId(context))
                .putValue("S", jsonArray)
                .build().toString();
		return jsonData;
	}
}
