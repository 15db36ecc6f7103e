/*
 * Singleton Handler that schedules and performs uploads of stored beacon events. startPushTask
 * refreshes interval and batch sizes from preferences and, if paused is false, posts a
 * PushRunnable and sets paused to true. PushRunnable reposts itself every interval and hands each
 * upload to an UploadTask thread, which calls pushRecords. pushRecords either drains a large
 * backlog in repeated batches or sends one batch. The sizes are static, shared by all callers, and
 * overwritten on each start.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.solvovo.eventanalytics.sdk.core.ErrorReporter;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.utils.AppConfig;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;

public class DataPushHandler extends Handler {
	
	private static DataPushHandler instance;
	private final String TAG = DataPushHandler.class.getSimpleName();
	public Runnable pushTask;
	/**
	 * Delay between runs, in ms. PushRunnable reads it on every repost, so a changed
	 * PushIntervalInSeconds applies from the next cycle; for example, 30 gives 30000.
	 */
	static int pushIntervalMs = 5000;
	/**
	 * Backlog count at or above which pushRecords switches to repeated batches.
	 */
	private static int maxRecords = 100000;
	private static int maxBeaconItemsForThreshold = 10000;
	private static int maxBeaconItems = 500;
	/**
	 * Set by startPushTask after posting, and by pausePushTask; while it is true, startPushTask
	 * posts nothing, so callers clear it after pausePushTask to force a fresh start.
	 */
	public boolean paused;
	Context context;
	boolean enabled = true;
	
	private DataPushHandler() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized DataPushHandler getInstance() {
		if(instance == null){
			instance = new DataPushHandler();
		}
		return instance;
	}
	
	/**
	 * removeCallbacks drops only pending posts of the current pushTask; a run already executing
	 * finishes.
	 */
	private void cancelPushTask() {
		if(pushTask != null){
			this.removeCallbacks(pushTask);
		}
	}
	
	/**
	 * All values go in as strings; the numeric arguments are converted with String.valueOf.
	 */
	public HashMap buildParams(String eventKey, String eventId, int isGzipped, int packetToken) {
		HashMap params = new HashMap();
		params.put("eventkey", eventKey);
		params.put("eventid", eventId);
		params.put("packettoken", String.valueOf(packetToken));
		params.put("isgzipped", String.valueOf(isGzipped));
		return params;
	}
	
	public void attachContext(Context context) {
		
	}
	
	/* Synchronized so that two pushes do not run at the same time. */
	public synchronized void pushRecords(AnalyticsDatabase database, Context context) {
		int timeoutMs = 0;
		boolean isTimeout = false;
		
		// The stored value is in seconds; for example, 15 becomes 15000 ms. Zero or a negative
		// value leaves isTimeout false and timeoutMs 0.
		if(EventPreferenceStore.hasPreference("TimeOutInterval", context)){
			timeoutMs = EventPreferenceStore.getValidatedInt("TimeOutInterval", context);
			if(timeoutMs > 0){
				timeoutMs = 1000 * timeoutMs;
				isTimeout = true;
			}
		}
		
		if(!AppConfig.getBeaconDataUrl().contains("http://")){
			AppConfig.setBaseUrl(EventPreferenceStore.getWhitelistedString("keyHost", context));
		}
		
		long itemLength = database.getBeaconCount(context);
		/* when the count reaches maxRecords, the DataPushHandler
		 * goes to recursive push mode 
		 */
		if(itemLength >= maxRecords){
			// Example with maxRecords 100000 and batches of 10000: 120000 rows send a batch; if
			// each batch clears 10000, the count goes to 110000, then 100000, and at 90000 the
			// loop ends.
			while(itemLength >= maxRecords){
				sendBatch(PushMode.RECURRSIVE, database, isTimeout, timeoutMs, maxBeaconItemsForThreshold, context);
				// A batch that deletes nothing (offline, or refused by the server) ends the loop;
				// its rows wait for the next run.
				long left = database.getBeaconCount(context);
				if(left >= itemLength){
					break;
				}
				itemLength = left;
			}
		}
		/* otherwise sends a single time-based batch */
		else{
			// Below the threshold, only one batch of up to maxBeaconItems goes out per run.
			sendBatch(PushMode.TIME_BASED, database, isTimeout, timeoutMs, maxBeaconItems, context);
		}
	}
	
	public void sendBatch(PushMode pushMode, AnalyticsDatabase database, boolean isTimeout, int timeoutMs, int maxItems, Context context) {
		int isGzipped = EventPreferenceStore.getValidatedInt("GZip", context);
		String eventHash = null;
		String eventId = null;
		try {
			// maxItems is passed as a string limit on how many rows the export includes.
			String payload = database.exportEventJson(String.valueOf(maxItems));
			int packetToken = database.getLastBeaconId();
			String url = AppConfig.getBeaconDataUrl();
			eventHash = database.getEventHash();
			eventId = database.getEventId();
			String data = CallService.sendRequest(payload, url, isTimeout, timeoutMs, buildParams(eventHash, eventId, isGzipped, packetToken), isGzipped);
			packetToken = database.getLastBeaconId();
			
			if(data != null){
				JSONObject jObject = new JSONObject(data);
				if(jObject.has("msg")) {
					// On status 1, msg is parsed as an id and rows up to it are deleted.
					if(jObject.getInt("status") == 1){
						database.deleteBeaconsUpTo(Integer.parseInt(jObject.getString("msg")));
					}
					else
					{
						// Any other status keeps the rows, so the next run sends them again.
						ErrorReporter.logErrorQuietly(context, TAG, new ErrorReport("TN003", jObject.getString("msg")));
					}
				}
			}	
		} catch (IOException e) {
			// Network and JSON failures are logged and delete nothing, so the recursive loop sees
			// no drop and stops.
			ErrorReporter.logErrorQuietly(context, TAG, new ErrorReport(ErrorCodes.classifyError(e), e));
		}catch (JSONException e) {
			ErrorReporter.logErrorQuietly(context, TAG, new ErrorReport(ErrorCodes.classifyError(e), e));
		}
	}
	
	/**
	 * Clearing paused lets the next startPushTask post a new task.
	 */
	public void stopPushTask() {
		cancelPushTask();
		paused = false;
	}
	
	/**
	 * Settings are reread on every call, even when a task is already posted and nothing new is
	 * scheduled.
	 */
	public void startPushTask(Context context) {
		if(EventPreferenceStore.hasPreference("PushIntervalInSeconds", context)) {
			pushIntervalMs = 1000 * EventPreferenceStore.getValidatedInt("PushIntervalInSeconds", context);
		}
		if(EventPreferenceStore.hasPreference("AndroidThresholdMaxRecords", context)) {
			maxRecords = EventPreferenceStore.getValidatedInt("AndroidThresholdMaxRecords", context);
		}
		if(EventPreferenceStore.hasPreference("MaxItemsForBeaconDataDuringThreshold", context)) {
			maxBeaconItemsForThreshold = EventPreferenceStore.getValidatedInt("MaxItemsForBeaconDataDuringThreshold", context);
		}
		if(EventPreferenceStore.hasPreference("MaxItemsForBeaconData", context)) {
			maxBeaconItems = EventPreferenceStore.getValidatedInt("MaxItemsForBeaconData", context);
		}
		this.context = context;
		if(!paused) {
			paused = true;
			// The new runnable replaces pushTask, and cancelPushTask can remove only the one held
			// here.
			pushTask = new PushRunnable(this, context);	
			this.postDelayed(pushTask, pushIntervalMs);
		}
	}
	
	/**
	 * Cancels and blocks starts; callers in this package set paused back to false straight after,
	 * to restart with fresh settings.
	 */
	public void pausePushTask(){
		cancelPushTask();
		paused = true;
	}
}
