/*
 * Drives the event-tracking session. It records the event key and a data-connection flag in
 * EventPreferenceStore, enables the SDK's receivers and crash handler, and runs EventChecker's
 * service, permission and Bluetooth LE checks. startEventSession and registerActivation end in the
 * same branch. When the connection flag is true, a stored event is replayed on a background
 * thread. When the network is up but the flag is false, saveEventKeyAndConnect fetches event info.
 * Otherwise the flag is written false. Worker threads read and write this object's context and
 * currentEvent, so context must be set before they start.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.ActionBroadCastReceiver;
import com.solvovo.eventanalytics.sdk.service.ConnectionServiceRecevier;
import com.solvovo.eventanalytics.sdk.service.DataPushHandler;
import com.solvovo.eventanalytics.sdk.service.ErrorReport;
import com.solvovo.eventanalytics.sdk.service.Event;
import com.solvovo.eventanalytics.sdk.service.EventAlarmScheduler;
import com.solvovo.eventanalytics.sdk.service.TimeSlot;
import com.solvovo.eventanalytics.sdk.utils.AppConfig;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;
import com.solvovo.eventanalytics.sdk.utils.EventChecker;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class EventManagerBase extends EventChecker {
	/**
	 * Lazily created by getInstance. EventServiceManager.registerEvent calls registerActivation on
	 * this base instance, a different object from the EventServiceManager singleton, so the two
	 * hold separate context and eventKey values.
	 */
	private static EventManagerBase instance;
	/**
	 * Filled by SavedEventRunnable from getNextPendingEvent and cleared by fetchEventInfo;
	 * syncEvent and sendEventInfo act on whatever it holds at that moment.
	 */
	protected Event currentEvent;
	protected boolean isInitialized = false;
    /**
     * Passed to ActivityCompat.requestPermissions, so the host Activity receives it in
     * onRequestPermissionsResult; it is 255 unless setRequestCode changes it.
     */
    public int permissionRequestCode = 255;
	private String activationCode;
	private String repName;
    
    // Repeating sync alarm
    AlarmManager alarmManager;
    Intent syncIntent;
    PendingIntent syncPendingIntent;
    /**
     * A fixed request code makes every scheduleSync call resolve to the same PendingIntent, which
     * FLAG_UPDATE_CURRENT then refreshes instead of creating another.
     */
    public static final int SYNC_REQUEST_CODE = 240;

	
	public EventSource pendingResult;
	
	private static final String UUID_PATTERN = 
		    "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
	static final String TAG = EventManagerBase.class
			.getSimpleName();
	static String cachedKey = "";
	/**
	 * Saved under the "eventKey" preference by startEventSession, registerActivation and
	 * saveEventKeyAndConnect; registerActivation replaces it with getSecretKey().
	 */
	public String eventKey;
	public static final String NETWORK_INFO_KEY = "networkInfo";
	public static final String EVENT_INFO_THREAD = "EventInfoThread";
	public static final String DISCOVER_HOST_THREAD = "DiscoverHost";
	public static final String EVENT_INFO_SAVED_THREAD = "EventInfoSavedThread";
	public static final String LOG_PRIVACY_THREAD = "LogPrivacyThread";
	/**
	 * Overwritten by each entry point with the caller's context and read by the background
	 * threads.
	 */
	public Context context;

	protected EventManagerBase()
	{
		
	}
	
	 /**
	  * Compiles the pattern on every call and needs a full match, so only lowercase 8-4-4-4-12 hex
	  * such as 123e4567-e89b-12d3-a456-426614174000 passes. Uppercase hex or surrounding spaces
	  * fail, and a null argument throws NullPointerException from Pattern.matcher.
	  */
	 public static boolean isValidUuid(String uuid) {
	        Pattern regex = Pattern.compile(UUID_PATTERN);
	        Matcher matcher = regex.matcher(uuid);
	        return matcher.matches();
	    }

	/**
	 * Synchronized so two threads making the first call cannot create two instances.
	 */
	public static synchronized  EventManagerBase getInstance() {
		if (instance == null) {
			instance = new EventManagerBase();

		}
		return instance;
	}

	
	/**
	 * Does nothing unless the EventDataConnectionStatus flag is true. When it runs, the event work
	 * happens off the caller's thread.
	 */
	private void startSavedEventThread() {
		if (isEventDataConnected(context)) {
			new Thread(
					new SavedEventRunnable(this), EVENT_INFO_SAVED_THREAD)
					.start();
		}

	}
	
	
	
	public int getRequestCode(){
		
		return permissionRequestCode;
	}

	public void setRequestCode(int requestCode){
		
		permissionRequestCode = requestCode;
	}

	/**
	 * Stores context and key in fields first, then continues only when
	 * ActionBroadCastReceiver.isLoggedOut reports true; otherwise no preference or receiver is
	 * touched.
	 */
	public  void startEventSession(String eventKey,
			Context context) {
		this.context = context;

		this.eventKey = eventKey;
		
		if (!ActionBroadCastReceiver.isLoggedOut(context))
		{
			return;
		}
		
		
		// Creates LoginStatus as false only when it is absent, so an existing value is kept.
		if(!EventPreferenceStore.hasPreference("LoginStatus", context)){
			
			
			EventPreferenceStore.setBooleanPreference("LoginStatus", false, context);
			
			
		}
		
		
		DataPushHandler.getInstance().paused = false;
		
		DeviceUtils.permitAllStrictMode();
    	
		// Enable the receiver for the netWork connectivity Monitor
		DeviceUtils
				.enableComponent(context,
						ConnectionServiceRecevier.class);

		DeviceUtils
				.enableComponent(context,
						ActionBroadCastReceiver.class);

    	// Replaces the process-wide default uncaught exception handler, so a handler installed
    	// earlier stops being the default.
    	Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
    	
		EventPreferenceStore.setStringPreference(
				"eventKey", eventKey, context);

		// set current privacy option 
		
		 String currentPrivacyOption = EventPreferenceStore
		 		.getWhitelistedString("currentPrivacyOption",
						context);
		
		 // Stores "OPT-OUT", which getPrivacyOption returns for null, only when no option is saved
		 // yet.
		 if(currentPrivacyOption==null){
				EventPreferenceStore
					.setStringPreference(
							"currentPrivacyOption",
							PrivacyOption
									.getPrivacyOption(null),
							context);
		 
		 }
    	
    	
    	// The && chain stops at the first failing check, so the later checks are skipped and no
    	// event work starts.
    	if (checkServices(context) && checkRequiredPermissions(context) && checkBluetoothLe(context)) {
			
			startSavedEventThread();
			
			// A live network with the flag still false leads to a fetch; saveEventKeyAndConnect
			// takes its fetchEventInfo branch because the flag reads false.
			if(DeviceUtils.isNetworkConnected(context) && !isEventDataConnected(context))
			{
				try {
					// lets the JSONException handler compile
					if (false) {
						throw (JSONException) null;
					}
					// Device Finds a network connection
					saveEventKeyAndConnect(context);

				} catch (JSONException e) {
					// Logs the classified error and, when a listener is registered on the
					// EventServiceManager singleton, reports "JSON exception" to it.
					ErrorReporter

					.logError(

							context,

							TAG,

							new ErrorReport(

									ErrorCodes.classifyError(e), e));
					
					if(EventServiceManager.getServiceManager().statusListener!= null)
					{
						EventServiceManager.getServiceManager().statusListener.failure("JSON exception");
					}

				}
			}
			else
			{
				// Writes an explicit false so the preference exists even when the device is
				// offline.
				if(!isEventDataConnected(context))
				{
					markEventDataDisconnected(context);
				}
			}
		}
	}

    /**
     * Runs only when loadEventSecret accepts deviceId, which EventServiceManager fills with its
     * application id. The declared crypto and encoding exceptions propagate to the caller. With a
     * null or empty activation code it logs TN003 and schedules nothing, although the event key
     * and base URL have already been stored.
     */
    protected void registerActivation(String deviceId,final Context context, String activationCode,String repName) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		this.context = context;
		
		if(loadEventSecret(deviceId, context))
		{
			eventKey = getSecretKey();
			
			AppConfig.setBaseUrl(EventPreferenceStore.getWhitelistedString("keyHost",context));
			
			EventPreferenceStore.setStringPreference("eventKey", eventKey, context);
			
			
			if(!TextUtils.isEmpty(activationCode)){
				
				
				EventPreferenceStore.setStringPreference("activationCode", activationCode, context);

                EventPreferenceStore.setStringPreference("repName", repName, context);
				
				if(!EventPreferenceStore.hasPreference("LoginStatus", context)){
					
					
					EventPreferenceStore.setBooleanPreference("LoginStatus", false, context);
					
				}
				
				
				// Starts the repeating sync alarm before the checks below, so syncing is scheduled
				// even if a check later fails.
				scheduleSync(context);
				
				DeviceUtils.permitAllStrictMode();
				
				// The push task is stopped and started again with this context only when the
				// database reports beacon data.
				if((AnalyticsDatabase.getInstance(context)).hasBeaconData()){
                    DataPushHandler.getInstance().pausePushTask();
                    DataPushHandler.getInstance().paused=false;
                    if (!DataPushHandler.getInstance().paused) {
                        DataPushHandler.getInstance().startPushTask(context);
                    }
					

				}
				
				// Enable the receiver for the netWork connectivity Monitor
		        		
					DeviceUtils.enableComponent(context, ConnectionServiceRecevier.class);
		    	
		    		


					DeviceUtils
							.enableComponent(context,
									ActionBroadCastReceiver.class);

			    	Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
				
				// Same branch as in startEventSession. Here an offline, unconnected device also
				// reports "failure" to the listener, while a JSONException is only logged.
				if (checkServices(context) && checkRequiredPermissions(context) && checkBluetoothLe(context)) {
					startSavedEventThread();
					if(DeviceUtils.isNetworkConnected(context) && !isEventDataConnected(context))
					{
						try {
							// lets the JSONException handler compile
							if (false) {
								throw (JSONException) null;
							}
							// Device Finds a network connection
							saveEventKeyAndConnect(context);
						} catch (JSONException e) {
							ErrorReporter
							.logError(
									context,
									TAG,
									new ErrorReport(
											ErrorCodes.classifyError(e), e));
							

						}
						
						
						
					}
					else 
					{
						if(!isEventDataConnected(context))
						{
							markEventDataDisconnected(context);
							
							if(EventServiceManager.getServiceManager().statusListener!= null)
							{
										EventServiceManager.getServiceManager().statusListener.failure("failure");
							}
						}
					}
				}
				
			}
			else
			{
				
				
				ErrorReporter
				.logError(
						context,
						TAG,
						new ErrorReport(
								"TN003", this.getClass().getName()+ ":" + "Activation code can't be null or empty"));
				
			}

		}
			
	}
	
	/**
	 * Writes through the context field, so that field must already be set; registerEvent calls
	 * this on the EventServiceManager instance after init has set its context.
	 */
	protected  void setBluetoothNotified(boolean status) {

		EventPreferenceStore.setBooleanPreference("BlueToothNotifier", status,
				context);
	}
	
	public boolean isBluetoothNotified(Context context)
	{
		return EventPreferenceStore.getBooleanPreference("BlueToothNotifier", context);
	}
	
	/**
	 * Drops each slot whose stopTime has passed, then removes any event that has itself expired or
	 * has no slots left. For example, an event with slots ending yesterday and tomorrow keeps only
	 * tomorrow's slot, while one whose slots have all ended is removed. The filtered list is
	 * saved, and the first entry of the re-read list is returned, or null when none remain.
	 */
	public Event getNextPendingEvent() {

		ArrayList<Event> events = EventPreferenceStore.getEvents(context);
		// A shallow copy: assigning event.slots below changes the stored Event objects themselves,
		// and only list membership is independent.
		ArrayList<Event> unfinishedEvents = new ArrayList<Event>(events);
		for (Iterator<Event> iterator = unfinishedEvents.iterator(); iterator
				.hasNext();) {
			Event event = iterator.next();
			if (event.slots != null && event.slots.size() > 0) {
				ArrayList<TimeSlot> unfinishedSlots = new ArrayList<TimeSlot>(
						event.slots);
				for (Iterator<TimeSlot> slotIterator = unfinishedSlots
						.iterator(); slotIterator.hasNext();) {
					TimeSlot slot = slotIterator.next();
					if (EventSource.isEventExpired(slot.stopTime, context)) {
						slotIterator.remove();
					}
				}
				event.slots = unfinishedSlots;
			}
			if (EventSource.isEventExpired(event.stopTime, context) || event.slots == null || event.slots.size()<=0) {
				iterator.remove();
			}
		}

		EventPreferenceStore.saveEvents(unfinishedEvents, context);
		return unfinishedEvents.size() > 0 ? (Event) EventPreferenceStore
				.getEvents(context).get(0) : null;

	}

    /**
     * Requests fine location only when context is an Activity and the permission is not yet
     * granted. Any other context does nothing. The answer arrives asynchronously in the Activity.
     */
    public void requestLocationPermission(Context context) {
		
		 int permission = ActivityCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION);

	        if (context instanceof Activity)
	        {
	           
	        		if (permission != PackageManager.PERMISSION_GRANTED)
	        		{
	        			ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},getRequestCode());
	        		}
	        	
	           
	        } 
	        
	}

	/**
	 * Requires currentEvent to be non-null and active according to isEventActive; otherwise it
	 * only logs TN002. markEventLocked runs for any event with an eventId, but the connection flag
	 * is set and the event scheduled only when description and stopTime are both present.
	 */
	protected void syncEvent() throws ParseException {
		if (currentEvent != null && isEventActive(currentEvent)) {
			if (currentEvent.eventId != null) {
				setContext(context);
				markEventLocked(context);

				if (currentEvent.description != null
						&& currentEvent.stopTime != null) {
					
					
					// Marking connected first means later saveEventKeyAndConnect calls replay
					// stored events instead of fetching again.
					markEventDataConnected(context);
					sendEventInfo();
				}
			}
			else
			{
				ErrorReporter.logError(
						context,
						TAG,
						new ErrorReport(
								"TN002", "Add event info in event table fails"));
			}
		} else {
			ErrorReporter.logError(
					context,
					TAG,
					new ErrorReport(
							"TN002", "Event has already finished"));
		}
	
			
	}
	


	

	/*
	 * Sync Table call
	 */

	public void scheduleSync(Context context) {

		// The first alarm fires now. Then it repeats every 15 minutes, waking the device.
		Calendar calendarSynch = Calendar.getInstance();

		// The receiver tells this alarm apart by its "status" extra of "Sync".
		syncIntent = new Intent(context, ActionBroadCastReceiver.class);

		syncIntent.putExtra("status", "Sync");
		syncPendingIntent = PendingIntent.getBroadcast(context,
				SYNC_REQUEST_CODE, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP with a start time of now fires at once and then about every fifteen minutes.
		// Because the PendingIntent equals any earlier one with code 240, AlarmManager replaces
		// the previous alarm instead of adding a second.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendarSynch.getTimeInMillis(),
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, syncPendingIntent);
		
	}

	public void resetSyncService() {
		EventAlarmScheduler scheduler = EventAlarmScheduler.getScheduler(context);
		  scheduler.cancelAlarms();   
		
	}

	/**
	 * This flag, read by isEventDataConnected, decides whether the session replays stored events
	 * or fetches from the server.
	 */
	protected  void markEventDataDisconnected(Context context) {
		EventPreferenceStore.setBooleanPreference(
				"EventDataConnectionStatus", false, context);
	}
	
	
	/**
	 * A ParseException from scheduling is logged with a classified code and not rethrown, so the
	 * calling thread carries on.
	 */
	protected void sendEventInfo() {

			try {
				EventAlarmScheduler scheduler = EventAlarmScheduler.getScheduler(context);
				scheduler.scheduleEvent(currentEvent);
				
			} catch (ParseException e) {
				ErrorReporter

						.logError(

								context,

								TAG,

								new ErrorReport(

										ErrorCodes.classifyError(e), e));
				
			}
}
	
	
	protected  void markEventDataConnected(Context context) {
		EventPreferenceStore.setBooleanPreference(
				"EventDataConnectionStatus", true, context);
	}
	

	/**
	 * Clears currentEvent and pendingResult, then starts EventFetchTask on the EventInfoThread
	 * thread with this object, a new LoginClient, and the stored activation code, rep name and
	 * device-info status.
	 */
	protected void fetchEventInfo() {

		LoginClient client = new LoginClient();
		currentEvent = null;
		pendingResult = null;
		
		String activationCode=EventPreferenceStore.getWhitelistedString("activationCode", context);

        String repName=EventPreferenceStore.getWhitelistedString("repName", context);



        String deviceInfoStatus = EventPreferenceStore.getDeviceInfoDelivered(context);

        new Thread(new EventFetchTask(this,client,activationCode,repName,deviceInfoStatus)
				,EVENT_INFO_THREAD).start();
	}

	public boolean isEventDataConnected(Context context) {
		return EventPreferenceStore.getBooleanPreference(
				"EventDataConnectionStatus", context);
	}

	/**
	 * Re-saves eventKey, then replays stored events when the connection flag is set, otherwise
	 * starts a fresh fetch.
	 */
	protected void saveEventKeyAndConnect(Context context) {

		EventPreferenceStore.setStringPreference(
				"eventKey", eventKey, context);

		if (isEventDataConnected(context)) {
			startSavedEventThread();

		} else {
			fetchEventInfo();
		}
	}
	
	
	public void setContext(Context context) {

		this.context = context;

		
	}
}
