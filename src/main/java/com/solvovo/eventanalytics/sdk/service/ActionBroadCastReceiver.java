/*
 * Receives system and app broadcasts and turns them into SDK actions. onReceive first applies any
 * stored host override, then runs independent checks. Clock changes and boot stop the event alarms
 * and restart data pushing and the saved event thread. The status extra syncs, starts or stops
 * EventNotifierService, and the logout and stop-thread actions go to the notifier or the push
 * handler. Bluetooth state changes go to handleBluetoothState. The serviceIntent field is reused
 * across calls on the same instance, so extras put on it earlier stay on it for later startService
 * calls.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solvovo.eventanalytics.sdk.core.ErrorReporter;
import com.solvovo.eventanalytics.sdk.core.EventManagerBase;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.utils.AppConfig;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;

import java.text.ParseException;
import java.util.Date;

public class ActionBroadCastReceiver extends BroadcastReceiver {

	public static final String ACTION_LOGOUT = "event.action.logout";
	public static final String ACTION_STOP_THREAD = "event.action.stop.thread";

	/**
	 * Key of the string extra read for STATUS_SYNC, STATUS_START and STATUS_STOP; EXTRA_LOGOUT_P
	 * with value "lg" adds a logout step to stop.
	 */
	public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_LOGOUT_P = "logoutp";

	// Available action types
	public static final String STATUS_START = "start";
	public static final String STATUS_SYNC = "Sync";
	public static final String STATUS_STOP = "stop";
	public static final String STATUS_STOP_MULTIPLE_PRIVACY = "stopMultiplePrivacy";
	public static final String STATUS_LOGOUT = "logout";
	/**
	 * Set by startNotifierService and read when the handler delivers a message.
	 */
	public Context appContext;

	private static final String TAG = ActionBroadCastReceiver.class.getSimpleName();

	Intent serviceIntent = new Intent();
	
	/**
	 * Each message calls startNotifierService with appContext, so appContext has to be assigned
	 * before a message is sent.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			startNotifierService(appContext);
		}
	};
	
	/**
	 * 
	 * Checks whether a user is logged out or not.
	 * 
	 * @return boolean - true if the user is logged out.
	 * */
	public static boolean isLoggedOut(Context context) {
		// Logged out means the LoginStatus preference reads false.
		if (!EventPreferenceStore.getBooleanPreference("LoginStatus",context)) {
			return true;
		} else {
			return false;
		}
	}
    
	/**
	 * 
	 * Checks whether the locked event has already started.
	 * 
	 * @return boolean - true if the locked event has started.
	 * */
	private boolean isEventActive(Context context) {
		boolean active = false;
		// All three must hold: IsEventLocked is present and true, and a StartTime is stored.
		if (EventPreferenceStore.hasPreference("IsEventLocked",context) && EventPreferenceStore.getBooleanPreference("IsEventLocked",context) && EventPreferenceStore.hasPreference("StartTime",context)) {
			try {
				// Active when compareDates returns 1 or 0 for the current time against the parsed
				// UTC StartTime; a ParseException is printed and leaves the result false.
				if (DeviceUtils.compareDates(new Date(System.currentTimeMillis()),DeviceUtils.parseUtcDate(EventPreferenceStore.getWhitelistedString("StartTime",context))) == 1 || DeviceUtils.compareDates(new Date(System.currentTimeMillis()),DeviceUtils.parseUtcDate(EventPreferenceStore.getWhitelistedString("StartTime",context))) == 0) {
					active = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return active;
	}

	/**
	 * Starts the event notifier service.
	 * 
	 * @param context - app context
	 * */
	private void startNotifierService(final Context context){
		// Stored so the handler's message callback can use the same context.
		appContext = context;
		if (serviceIntent == null) {
			serviceIntent = new Intent();
		}
		
		  handler.sendEmptyMessage(0);
		  
		  serviceIntent.setClass(context,EventNotifierService.class);
		   context.startService(serviceIntent);	    
	}

	/**
	 * Handles changes in the state of Bluetooth.
	 * 
	 * @param intent - intent
	 * @param action - action
	 * @param context - app context
	 * */
	public void handleBluetoothState(Intent intent,String action,final Context context) {
		if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

			// A missing extra yields ERROR, which matches no case, so nothing happens.
			final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
			switch (state) {

			case BluetoothAdapter.STATE_OFF:
				// Only a running notifier is told that Bluetooth went off, by starting it again
				// with the state as an extra; no stopped service is started here.
				if (DeviceUtils.isServiceRunning(EventNotifierService.class,context)) {
					serviceIntent.putExtra(BluetoothAdapter.ACTION_STATE_CHANGED,BluetoothAdapter.STATE_OFF);
					serviceIntent.setClass(context,EventNotifierService.class);
					context.startService(serviceIntent);
				}
				break;

			case BluetoothAdapter.STATE_ON:
				// Bluetooth is back on, so the reminder overlay service is no longer needed.
				stopReminderService(context);
				
				if (DeviceUtils.isServiceRunning(BluetoothReminderAlertService.class,context)) {
					
					Intent serviceIntent = new Intent();
					serviceIntent.setClass(context, BluetoothReminderAlertService.class);
					context.stopService(serviceIntent);					
				}
				
				//check if event is active before restarting the notifier.
				if (isEventActive(context) && isLoggedOut(context)) {
					serviceIntent.putExtra(BluetoothAdapter.ACTION_STATE_CHANGED,BluetoothAdapter.STATE_ON);
					serviceIntent.setClass(context,EventNotifierService.class);
					context.startService(serviceIntent);
				}
				break;

			}

		}
	}
	
	/**
	 * 
	 * Checks whether a data sync is due or not.
	 * 
	 * @return boolean - true if a data sync is due.
	 * */
	public boolean isSyncDue(Context context) {
		
			// With no recorded last sync, a sync is due.
			if (EventPreferenceStore.getLastSyncDate(context) == null) {
				return true;
			}
			Date startDate = null;
			Date endDate = null;

			try {
				// A parse failure is logged quietly and leaves this date null before hoursBetween
				// is called.
				startDate = DeviceUtils.parseUtcDate(SyncService.getSyncDate());
			} catch (ParseException e) {
				ErrorReport report = new ErrorReport(ErrorCodes.classifyError(e),e);
				ErrorReporter.logErrorQuietly(context,TAG,report);
			}

			try {
				endDate = DeviceUtils.parseUtcDate(EventPreferenceStore.getLastSyncDate(context));
				
			} catch (ParseException e) {
				ErrorReport report = new ErrorReport(ErrorCodes.classifyError(e),e);
				ErrorReporter.logErrorQuietly(context,TAG,report);
			}
			// Due when hoursBetween the current sync date and the last sync is 1 or
			// more.
			if (DeviceUtils.hoursBetween(startDate, endDate) >= 1) {
				return true;
			}
		return false;
	}
	
	/**
	 * Initiates data upload operations.
	 * 
	 * @param context - app context
	 * */
	public void refreshEventState(Context context) {
		
		// Pushing is restarted only when the database holds beacon data.
		if (AnalyticsDatabase.getInstance(context).hasBeaconData()) {
			DataPushHandler.getInstance().pausePushTask();
			// paused is cleared after pausePushTask, so the check below passes and startPushTask
			// follows.
			DataPushHandler.getInstance().paused = false;
			 if (!DataPushHandler.getInstance().paused) {
			 DataPushHandler.getInstance().startPushTask(context);
			}
		}
		
		if ((EventPreferenceStore.hasPreference("IsEventLocked",context) && EventPreferenceStore.getBooleanPreference("IsEventLocked",context) )) {
			try {
				// The scheduler gets the current context before its saved event thread starts; a
				// ParseException is logged with logError.
				EventAlarmScheduler.getScheduler(context).setContext(context);
				EventAlarmScheduler.getScheduler(context).startSavedEventThread();
			} catch (ParseException e) {
				ErrorReport report = new ErrorReport(ErrorCodes.classifyError(e),e);
				ErrorReporter.logError(context,TAG,report);
			}
		}
	}
	
	/**
	 * Terminate the bluetooth reminder service.
	 * 
	 * @param context - app context
	 * */
	public void stopReminderService(Context context) {
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(context,BluetoothReminderAlertService.class);
		context.stopService(serviceIntent);
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		//overrideHostURL
		if (EventPreferenceStore.hasPreference("keyHost",context) && EventPreferenceStore.getWhitelistedString("keyHost",context) != null && EventPreferenceStore.getWhitelistedString("keyHost",context).length()>2) {
			AppConfig.setBaseUrl(EventPreferenceStore.getWhitelistedString("keyHost",context));
		}
		
		final String action = intent.getAction();
        
	     
		//Refresh event if date is changed.
	      if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIME_TICK.equals(action)) {
	    	  // Alarms are stopped before refreshEventState may start the saved event thread
	    	  // again, and then a sync is scheduled; ACTION_TIME_TICK makes this run every minute
	    	  // while the receiver is registered for it.
	    	  EventAlarmScheduler.getScheduler(context).stopAlarms(context);
	    	  //Start our event thread for saved data.
        	  refreshEventState(context);
        	  EventServiceManager.getInstance().scheduleSync(context);
	      }
	      
	      
	      // The status extra is handled whatever the action, because these checks are separate
	      // ifs.
	      if (intent.hasExtra("status")) {

		        if (intent.getStringExtra("status").equals(STATUS_SYNC) && isSyncDue(context)) {
		        	// The connection status flag is reset before the session starts with the
		        	// stored eventKey.
		        	EventPreferenceStore.setBooleanPreference("EventDataConnectionStatus", false,context);
					    EventManagerBase.getInstance().startEventSession(EventPreferenceStore.getWhitelistedString("eventKey",context),context);

		            }
			        if (intent.getStringExtra("status").equals(STATUS_START) && isLoggedOut(context)) {
                        serviceIntent.setClass(context,EventNotifierService.class);
			            context.startService(serviceIntent);

			        } else if (intent.getStringExtra("status").equals(STATUS_STOP)) {
				            	
                        serviceIntent.setClass(context,EventNotifierService.class);
			            context.stopService(serviceIntent);
				            
				            // The current context goes to the service manager, event manager and
				            // scheduler before cancelAlarms, so cancelling uses this receiver's
				            // context.
				            EventServiceManager.getInstance().sdkContext = context;
				            EventManagerBase.getInstance().context = context;
				            EventAlarmScheduler.getInstance().context = context;
				            EventAlarmScheduler.getScheduler(context).setContext(context);
				            EventAlarmScheduler.getScheduler(context).cancelAlarms();
	                    // A logoutp extra equal to "lg" also clears the connection status flag.
	                    if (intent.hasExtra(EXTRA_LOGOUT_P) && intent.getStringExtra(EXTRA_LOGOUT_P).equals("lg")) {
				           EventPreferenceStore.setBooleanPreference("EventDataConnectionStatus", false,context);

			        }
				           
			        }

	        }
	       
	       if (ACTION_LOGOUT.equals(action)) {

               // This status extra stays on serviceIntent for later starts made by this instance.
               serviceIntent.putExtra(EXTRA_STATUS, STATUS_LOGOUT);
               serviceIntent.setClass(context,EventNotifierService.class);
			    context.startService(serviceIntent);

		     }
	       
	       if (ACTION_STOP_THREAD.equals(action)) {
	    	   DataPushHandler.getInstance().stopPushTask();
		     }
	       
	       // Bluetooth changes are acted on only once an IsEventLocked preference exists; alarms
	       // are stopped before the state is handled.
	       if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && EventPreferenceStore.hasPreference("IsEventLocked",context)) {
		    	   EventAlarmScheduler.getScheduler(context).stopAlarms(context);
	    	   handleBluetoothState(intent,action,context);
		     }
	       
	       if ((Intent.ACTION_BOOT_COMPLETED.equals(action))) {
	    	   // Boot repeats the push and saved-event steps of refreshEventState without
	    	   // scheduling a sync; keep both in step when changing either.
	    	   EventAlarmScheduler.getScheduler(context).stopAlarms(context);
	    	   //Start our event thread for saved data.
	    	   if (AnalyticsDatabase.getInstance(context).hasBeaconData()) {
	    		   DataPushHandler.getInstance().pausePushTask();
	    		   DataPushHandler.getInstance().paused = false;
					 if (!DataPushHandler.getInstance().paused) {
					  DataPushHandler.getInstance().startPushTask(context);
					 }
				}
		    	   if ((EventPreferenceStore.hasPreference("IsEventLocked",context) && EventPreferenceStore.getBooleanPreference("IsEventLocked",context) )) {
		    		   try {				   
							EventAlarmScheduler.getScheduler(context).setContext(context);
							EventAlarmScheduler.getScheduler(context).startSavedEventThread();
						} catch (ParseException e) {
							ErrorReport report = new ErrorReport(ErrorCodes.classifyError(e),e);
							ErrorReporter.logError(context,TAG,report);
						}
					}			     
	       }
	}

}
