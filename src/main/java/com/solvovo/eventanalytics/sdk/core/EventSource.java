/*
 * Turns the configuration JSON from the API into stored preferences and a list of Event objects.
 * applyConfig acts only when the response's UpdateCounter differs from the stored one: it copies
 * known integer settings into EventPreferenceStore, runs parseEvents on EventInfos, takes the
 * first event after sorting as currentEvent and saves the list. parseEvents keeps an event only if
 * it has not expired, ends after it starts and has at least one valid schedule from
 * parseSchedules; malformed entries are logged and skipped instead of failing the whole response.
 * IDs seen in the response are passed to the database to remove stale stored events.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.Event;
import com.solvovo.eventanalytics.sdk.service.ErrorReport;
import com.solvovo.eventanalytics.sdk.service.EventBuilder;
import com.solvovo.eventanalytics.sdk.service.SyncService;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event configuration parsed from the API response
*/
public class EventSource implements Serializable {

	/**
	 * These names serve both as JSON keys in the response and, through saveConfigValue, as the
	 * preference keys the values are stored under.
	 */
	public static final String MESSAGE = "Message";
	public static final String SCAN_PERIOD_IN_MILLISECONDS = "ScanPeriodInMilliSeconds";
	public static final String SCAN_WAIT_PERIOD_IN_MILLISECONDS = "ScanWaitPeriodInMilliSeconds";
	public static final String SNOOZE_INTERVAL_IN_SECONDS = "SnoozeIntervalInSeconds";
	public static final String PUSH_INTERVAL_IN_SECONDS = "PushIntervalInSeconds";
	public static final String MAX_ITEMS_FOR_BEACON_DATA = "MaxItemsForBeaconData";
	public static final String MAX_ITEMS_FOR_ERROR = "MaxItemsForError";
	public static final String GZIP = "GZip";
	public static final String ANDROID_THRESHOLD_MAX_RECORDS = "AndroidThresholdMaxRecords";
	public static final String MAX_ITEMS_FOR_BEACON_DATA_DURING_THRESHOLD = "MaxItemsForBeaconDataDuringThreshold";
	public static final String ANDROID_THRESHOLD_RSSI = "AndroidThresholdRSSI";
	public static final String UPDATE_COUNTER = "UpdateCounter";
	public static final String PROXIMITY_UUID = "ProximityUUID";
	public static final String LOCAL_NOTIFICATION_SUCCESS_MESSAGE = "LocalNotificationSuccessMessage";
	public static final String LOCAL_NOTIFICATION_BLUETOOTH_MESSAGE = "LocalNotificationBluetoothMessage";
	public static final String MAJOR_RANGE = "MajorRange";
	public static final String WEB_VIEW_URL = "WebViewURL";
	public static final String EVENT_INFOS = "EventInfos";
	public static final String EVENT_ID = "EventID";
	public static final String ALLOW_DASHBOARD = "AllowDashboard";
	public static final String API_KEY = "ApiKey";
	public static final String START_DATE_TIME = "StartDateTime";
	public static final String END_DATE_TIME = "EndDateTime";
	public static final String EVENT_SCHEDULES = "EventSchedules";
	public static final String DAY = "Day";
	public static final String REMINDER_TRIES = "ReminderTries";
	public static final String TIME_OUT_INTERVAL = "TimeOutInterval";

	private static final String TAG = EventSource.class.getSimpleName();
	
	/**
	 * Kept fixed so serialized instances stay readable after recompiling, as long as the fields
	 * remain compatible.
	 */
	private static final long serialVersionUID = 6959784782862226808L;
	
	public ArrayList activeEvents;
	
	public Event currentEvent;
	
	public com.estimote.sdk.j[] beacons;
	public MajorRange majorRange;
	public ArrayList events;
	
	public String apiKey;
	public String eventName;
	public String webViewUrl;
	public int rssiThreshold;
	public int threshold;
	public int scanPeriod;
	public int maxRetries;
	public int maxItems;
	public int pushInterval;
	public int updateCounter;
	
	/**
	 *  Sort events by end date
	 * 
	 * @param events
	 */
	public static void sortEvents(ArrayList events){
		// Sorts the passed list in place with EventEndComparator.
		Collections.sort(events, new EventEndComparator());
	}
	
	/**
	 * Save events into data store
	 * 
	 * @param context
	 */
	private void saveEvents(Context context) {
		// Nothing is written, including the last sync date, when no events list has been parsed
		// yet.
		if (events != null) {
      	  EventPreferenceStore.saveEvents(events,context);
      	  EventPreferenceStore.setLastSyncDate(SyncService.getSyncTime(),context);
      	  // The list is read back from the store only to print how many items were saved.
      	  ArrayList savedItems = EventPreferenceStore.getEvents(context);
      	  System.out.println("EventSource.saveEventsInSharedFrefence()---"+savedItems.size());
        }
	}
	
	/**
	 * Check event expiration
	 * 
	 * @param eventEndDate
	 * @param context
	 * @return
	 */
	public static boolean isEventExpired(String eventEndDate, Context context){
		boolean result = false;
		try {
			// Returns true only when compareDates of the current time against the parsed end date
			// yields neither -1 nor 0; an end date that fails to parse is logged and counts as not
			// expired.
			if(DeviceUtils.compareDates(new Date(System.currentTimeMillis()),DeviceUtils.parseUtcDate(eventEndDate))!=-1 && DeviceUtils.compareDates(new Date(System.currentTimeMillis()),DeviceUtils.parseUtcDate(eventEndDate))!=0)
				result = true;
		} catch (ParseException e) {
			ErrorReporter.logError(context, TAG, new ErrorReport(ErrorCodes.classifyError(e), e));
		}
		return result;
	}
	
	/**
	 * Check application level configuration change  
	 * 
	 * @param context
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	private boolean hasUpdateCounterChanged(Context context, JSONObject data) throws JSONException {
		// A response without UpdateCounter never counts as a change; otherwise any difference from
		// the stored value does, e.g. stored 3 and received 4, or received 2.
		return data.has("UpdateCounter") && EventPreferenceStore.getValidatedInt("UpdateCounter",context) != data.getInt("UpdateCounter");
	}
	
	/**
	 * Apply application config
	 * 
	 * @param context
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	@SuppressWarnings("deprecation")
	public EventSource applyConfig(Context context, JSONObject data) throws JSONException {
		// Returns this object when the counter changed and null when it did not, so callers can
		// tell whether the response was applied.
		EventSource config = this;
		if (hasUpdateCounterChanged(context,data)) {
			
				
				saveConfigValue(context,data,ANDROID_THRESHOLD_MAX_RECORDS,ValueType.INTEGER);
				saveConfigValue(context,data,MAX_ITEMS_FOR_BEACON_DATA_DURING_THRESHOLD,ValueType.INTEGER);
				saveConfigValue(context,data,ANDROID_THRESHOLD_RSSI,ValueType.INTEGER);
				saveConfigValue(context,data,SCAN_PERIOD_IN_MILLISECONDS,ValueType.INTEGER);
				saveConfigValue(context,data,SNOOZE_INTERVAL_IN_SECONDS,ValueType.INTEGER);
				saveConfigValue(context,data,SCAN_WAIT_PERIOD_IN_MILLISECONDS,ValueType.INTEGER);
				saveConfigValue(context,data,MAX_ITEMS_FOR_BEACON_DATA,ValueType.INTEGER);
				saveConfigValue(context,data,MAX_ITEMS_FOR_ERROR,ValueType.INTEGER);
				saveConfigValue(context,data,PUSH_INTERVAL_IN_SECONDS,ValueType.INTEGER);
				// UpdateCounter is stored with the other settings, so when the same response
				// arrives again hasUpdateCounterChanged is false and applyConfig returns null.
				saveConfigValue(context,data,UPDATE_COUNTER,ValueType.INTEGER);
				saveConfigValue(context,data,GZIP,ValueType.INTEGER);
				
				int currDataLimit = 500;
				if (EventPreferenceStore.hasPreference(MAX_ITEMS_FOR_BEACON_DATA,context)) {
					currDataLimit = EventPreferenceStore.getValidatedInt(MAX_ITEMS_FOR_BEACON_DATA,context);
				}
				String dataLimitText = String.valueOf(currDataLimit);
				if (data.has(EVENT_INFOS)) {
					try {
						// If parsing throws, the error is logged and events keeps whatever list it
						// held before.
						events = this.parseEvents(data.getJSONArray(EVENT_INFOS),context);
					} catch (ParseException e) {
						ErrorReporter.logError(context, TAG, new ErrorReport(ErrorCodes.classifyError(e), e));
					}
				}
				if (events != null && events.size() > 0) {
					// The first element after parseEvents' end-date sort becomes the current
					// event; an empty or missing list leaves currentEvent unchanged.
					currentEvent = (Event) events.get(0);
				}
				this.saveEvents(context);
			
		} else {
			config = null;
		}
		return config;
	}
	
	/**
	 * Does nothing.
	 * 
	 * @param events
	 */
	public void onEventsLoaded(ArrayList events) {

    }

	/**
	 * Save individual application config value to preference store
	 * 
	 * @param context
	 * @param data
	 * @param parameter
	 * @param type
	 * @throws JSONException
	 */
	public void saveConfigValue(Context context, JSONObject data,String parameter, ValueType type) throws JSONException {
		// A key absent from the response leaves the stored preference as it was; a non-numeric
		// value for an INTEGER key throws JSONException out to applyConfig's caller.
		if (data.has(parameter)) {
			if(type.equals(ValueType.STRING)){
				EventPreferenceStore.setStringPreference(parameter,data.getString(parameter),context);
			}
			if(type.equals(ValueType.INTEGER)){
				EventPreferenceStore.setKnownIntPreference(parameter,data.getInt(parameter),context);
			}
			
		}
	}
	
	/**
	 * Parse events from API response
	 * 
	 * @param jsonArray
	 * @param context
	 * @return
	 * @throws ParseException
	 */
	public ArrayList parseEvents(JSONArray jsonArray, Context context) throws ParseException {
		// activeEvents is reset to an empty list on every parse and is not filled in this method.
		activeEvents = new ArrayList();
		ArrayList<Event> localEvents = new ArrayList<Event>();
		ArrayList<String> localEventIDs = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// The ID is recorded before any validity check, so expired or invalid events in
				// the response still count as present when stale events are removed; an entry
				// without EventID is logged and skipped.
				localEventIDs.add(jsonObject.getString(EVENT_ID));
				
				if (jsonObject.has(ALLOW_DASHBOARD)) {
					// Each entry carrying AllowDashboard overwrites the stored value, so the last
					// such entry in the array wins.
					EventPreferenceStore.setAllowDashboard(jsonObject.getInt(ALLOW_DASHBOARD), context);
				}
				System.out.println(EventPreferenceStore.getAllowDashboard(context));
				boolean eventExpired = isEventExpired(jsonObject.getString(END_DATE_TIME),context);
				// An event is kept only if it is not expired and compareDates of end against start
				// returns 1, so an event that ends before it starts is dropped.
				if (!eventExpired && DeviceUtils.compareDates(DeviceUtils.parseUtcDate(jsonObject.getString(END_DATE_TIME)),DeviceUtils.parseUtcDate(jsonObject.getString(START_DATE_TIME))) == 1) {
					try {
						ArrayList timeSlots = parseSchedules(jsonObject.getJSONArray(EVENT_SCHEDULES),context);
						// An event whose schedules are all expired or malformed yields no slots
						// and is dropped.
						if (timeSlots.size() > 0) {
							
							EventBuilder builder = new EventBuilder();
							localEvents.add(builder
									.withEventId(jsonObject.getString(EVENT_ID))
									.withDescription(jsonObject.getString(START_DATE_TIME))
									.withStopTime(jsonObject.getString(END_DATE_TIME))
									.withStartDate(DeviceUtils.parseUtcDate(jsonObject.getString(START_DATE_TIME)))
									.withEndDate(DeviceUtils.parseUtcDate(jsonObject.getString(END_DATE_TIME)))
									.withName(DeviceUtils.decrypt(jsonObject.getString(API_KEY)))
									.withMajorRange(jsonObject.getString(MAJOR_RANGE))
									.withProximityUuid(jsonObject.getString(PROXIMITY_UUID))
									.withSuccessMessage(jsonObject.getString(LOCAL_NOTIFICATION_SUCCESS_MESSAGE))
									.withBluetoothMessage(jsonObject.getString(LOCAL_NOTIFICATION_BLUETOOTH_MESSAGE))
									.withSlots(timeSlots).build());
							
							
							// Stores the decrypted ApiKey under a key built from the event ID,
							// e.g. ID 42 gives the key "EventID(42)".
							EventPreferenceStore.putPreferenceString("EventID("+ jsonObject.getString(EVENT_ID) + ")", DeviceUtils.decrypt(jsonObject.getString(API_KEY)),context);
							if (jsonObject.has(WEB_VIEW_URL)) {
								// Only one WebViewURL preference exists, so the last kept event
								// that carries one decides its value.
								EventPreferenceStore.setStringPreference(WEB_VIEW_URL,jsonObject.getString(WEB_VIEW_URL), context);
							}
							
						}
					} catch (Exception e) {
						// Any exception while building one event, such as a missing field, is
						// logged and drops only that event.
						ErrorReporter.logError(context, TAG, new ErrorReport(ErrorCodes.classifyError(e), e));
					}

				}
			} catch (JSONException | ParseException e) {
				ErrorReporter.logError(context, TAG, new ErrorReport(ErrorCodes.classifyError(e), e));
			}
			
		}
	
		sortEvents(localEvents);
		// When no entry yielded an ID the stored events are left alone, so an empty EventInfos
		// array does not clear them.
		if (localEventIDs.size() > 0) {
		    AnalyticsDatabase db = AnalyticsDatabase.getInstance(context);
		    db.removeStaleEvents(localEventIDs);
		}
		return localEvents;
	}

	/**
	 * Parse event schedules
	 * 
	 * @param jsonArray
	 * @param context
	 * @return
	 * @throws ParseException
	 */
	public ArrayList parseSchedules(JSONArray jsonArray, Context context) throws ParseException {
		// Schedules use the same expiry and end-after-start filter as events. An entry missing a
		// field, or with a date that does not parse, is logged and skipped.
		ArrayList<com.solvovo.eventanalytics.sdk.service.TimeSlot> slots = new ArrayList<com.solvovo.eventanalytics.sdk.service.TimeSlot>();
		for (int i = 0; i < jsonArray.length(); i++) {

			try {
				// A ReminderTries or SnoozeIntervalInSeconds value that is not numeric also throws
				// JSONException and skips the slot.
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				com.solvovo.eventanalytics.sdk.service.TimeSlot timeSlot = new com.solvovo.eventanalytics.sdk.service.TimeSlot();
				timeSlot.setStartTime(jsonObj.getString(START_DATE_TIME));
				timeSlot.setStopTime(jsonObj.getString(END_DATE_TIME));
				timeSlot.setReminderTries(jsonObj.getInt(REMINDER_TRIES));
				timeSlot.setPosition(jsonObj.getInt(SNOOZE_INTERVAL_IN_SECONDS));

				timeSlot.setStartDate(DeviceUtils.parseUtcDate(jsonObj.getString(START_DATE_TIME)));
				timeSlot.setEndDate(DeviceUtils.parseUtcDate(jsonObj.getString(END_DATE_TIME)));
				boolean eventExpired = isEventExpired(jsonObj.getString(END_DATE_TIME),context);
				if (!eventExpired && DeviceUtils.compareDates(DeviceUtils.parseUtcDate(jsonObj.getString(END_DATE_TIME)),DeviceUtils.parseUtcDate(jsonObj.getString(START_DATE_TIME))) == 1) {
					slots.add(timeSlot);
				}
			} catch (JSONException | ParseException e) {
				ErrorReporter.logError(context, TAG, new ErrorReport(ErrorCodes.classifyError(e), e));
			}
		}
		sortSchedules(slots);
		return slots;
	}
	/**
	 * Does nothing.
	 * 
	 * @param schedules
	 */
	public void onSchedulesLoaded(ArrayList schedules) {
		
    }

	/**
	 * Sort schedules by end date
	 * 
	 * @param schedules
	 */
	public void sortSchedules(ArrayList schedules) {
		// Compares by stopTime. Every element must be a service TimeSlot.
		Collections.sort(schedules, new ScheduleEndComparator(this));
	}
	
}
