/*
 * Background Android service that drives beacon ranging and the upload schedule. onCreate installs
 * a crash handler, shares its Context with SDK singletons that still lack one, builds the beacon
 * manager and regions, and attaches the ranging listener. Depending on checks on the manager, it
 * then starts ranging or resumes the reminder. onStartCommand reacts to a Bluetooth state extra
 * and a logout status extra, then cancels and reposts DataPushHandler's task on every call. It
 * returns START_STICKY, so the system recreates the service after killing it.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.solvovo.eventanalytics.sdk.core.CrashHandler;
import com.solvovo.eventanalytics.sdk.core.ErrorReporter;
import com.solvovo.eventanalytics.sdk.core.EventManagerBase;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.modal.ReminderHandler;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

public class EventNotifierService extends Service {
	
	static final String TAG = EventNotifierService.class.getSimpleName();
	/**
	 * Both handlers come from HandlerFactory by type constant; the casts below rely on those
	 * types.
	 */
	private Handler pushHandler = new HandlerFactory().createHandler(HandlerFactory.SERVICE_HANDLER_TYPE);
	private Handler modalHandler = new HandlerFactory().createHandler(HandlerFactory.MODAL_HANDLER_TYPE);
	/**
	 * Filled by loadBeacons in onCreate; stopRanging walks this array, so it depends on onCreate
	 * having run.
	 */
	com.estimote.sdk.j[] regions = null;
	Context context = null;
	private static final String regionIdKey = "RegionId";
	com.estimote.sdk.h listener;
	com.estimote.sdk.c beaconManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		
		// Install a default handler for uncaught exceptions
		context = this;
		// Installed first so that failures in the rest of setup reach CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
		DeviceUtils.permitAllStrictMode();
		initContext();
		createBeaconManager();
		listener = new BeaconRangingHolder(context).getListener();
		// Runs after createBeaconManager because it passes the scan periods to the manager again.
		loadBeacons();
		if(beaconManager.c() && beaconManager.a() && beaconManager.b() )
		{
			startRanging();
		}
		if(!beaconManager.b())
		{
			resumeModalIfActive();
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Ranging and any reminder end together with the service.
		stopRanging();
		hideModal();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		initContext();
		/**
		 * Stops ranging when the Bluetooth of the device is turned off and starts it again when it is turned on.
		 */
		if(intent != null && intent.hasExtra(BluetoothAdapter.ACTION_STATE_CHANGED)){
			// hasExtra is checked above, so the default STATE_OFF is never used.
			if(intent.getIntExtra(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_OFF){
				// With Bluetooth off, ranging stops and the reminder may be shown again.
				stopRanging();
				resumeModalIfActive();
			}else if(intent.getIntExtra(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON){
				// Ranging restarts; pausing and then clearing paused leaves the task cancelled but
				// startable, and the restart at the end of this method posts it again.
				startRanging();
				DataPushHandler.getInstance().pausePushTask();
				DataPushHandler.getInstance().paused = false;
			}
		}
		
		/**
		 * A "status" extra of "logout" resets the sync service and calls stopSelf();
		 */
		if(intent != null && intent.hasExtra("status")){
			String status = intent.getStringExtra("status"); 
			if(status.equals("logout")){
				/** INFO Must assign all context variables before resetting */
				EventManagerBase.getInstance().context = context;
				EventAlarmScheduler.getInstance().context = context;
				EventServiceManager.getInstance().sdkContext = context;
				
				EventManagerBase.getInstance().resetSyncService();
				stopSelf();
			}
		}
		/* Schedules pushing of any data in the local database to the server. */
		if(intent != null) {
			// Starts a push only when stored data exists and no task is posted.
			AnalyticsDatabase database = AnalyticsDatabase.getInstance(context);
			if(database.hasBeaconData()) {
				if(!DataPushHandler.getInstance().paused) {
					DataPushHandler.getInstance().startPushTask(context);
				}
			}
		}
		// This sequence always cancels any pending task and posts a new one, so each start command
		// resets the timer. With a 5000 ms interval, a command arriving 3 s into a cycle moves the
		// next run to 5 s after the command.
		DataPushHandler.getInstance().pausePushTask();
		DataPushHandler.getInstance().paused = false; 
		if(!DataPushHandler.getInstance().paused) {
			DataPushHandler.getInstance().startPushTask(context);
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	/**
	 * The reminder is hidden first, because ranging is taking over; the holder's listener is
	 * rebuilt if missing, and three listener objects are then passed to the manager.
	 */
	private void startRanging() {
		hideModal();
		if(listener == null) {
			listener = new BeaconRangingHolder(context).getListener();
		}
		beaconManager.a(listener);
		beaconManager.a(new ListenerHolder(context).getListener());
		beaconManager.a(new BeaconRangeListener(this));
	}
	
	/**
	 * Fills only null contexts on the singletons, so existing ones are kept, and enables
	 * ConnectionServiceRecevier through DeviceUtils.
	 */
	private void initContext() {
		if(context == null){
			context = this;
		}
		if(EventServiceManager.getInstance().sdkContext == null){
			EventServiceManager.getInstance().sdkContext = this;
		}
		if(EventManagerBase.getInstance().context == null){
			EventManagerBase.getInstance().context = this;
		}
		DeviceUtils.enableComponent(context, ConnectionServiceRecevier.class);	
	}
	
	private void createBeaconManager() {
		beaconManager = new com.estimote.sdk.c(this);
		// The scan and wait periods are passed here unconditionally.
		beaconManager.a(EventPreferenceStore.getScanPeriod(this), EventPreferenceStore.getScanWaitPeriod(this));
	}
	
	private void loadBeacons() {
		regions = EventPreferenceStore.buildRegions(this);
		// Here they are passed again only when both are positive.
		if(EventPreferenceStore.getScanPeriod(this) > 0 && EventPreferenceStore.getScanWaitPeriod(this) > 0) {
			beaconManager.a(EventPreferenceStore.getScanPeriod(this), EventPreferenceStore.getScanWaitPeriod(this));
		}
	}	
	
	private void showModal() {
		// The cast relies on MODAL_HANDLER_TYPE producing a ReminderHandler.
		if(modalHandler != null) {
			((ReminderHandler) modalHandler).startReminder(context);
		}
	}
	
	/**
	 * Stops BluetoothReminderAlertService if it is running, then cancels the reminder handler.
	 */
	private void hideModal() {
		if(modalHandler != null) {
			stopReminderService();
			((ReminderHandler) modalHandler).cancelReminder();
		}
	}
	
	public void onModalClosed() {
		
	}
	
	private void pushIfConnected() {
		// Posts nothing when there is no network connection.
		if(pushHandler != null && DeviceUtils.isNetworkConnected(context)) {
			((DataPushHandler) pushHandler).startPushTask(this);
		}
	}
	
	private void stopReminderService() {
		if(DeviceUtils.isServiceRunning(BluetoothReminderAlertService.class,context)){
			Intent stopService = new Intent();
			stopService.setClass(context, BluetoothReminderAlertService.class);
			stopService(stopService);
		}
	}
	
	/**
	 * Each call builds a new listener bound to the given region and hands it to the manager.
	 */
	public void enterRegion(com.estimote.sdk.j region){
		BeaconEnterListener enter = new BeaconEnterListener(this, region);
		beaconManager.a(enter);
	}
	
	public void exitRegion(com.estimote.sdk.j region){
		BeaconExitListener exit = new BeaconExitListener(this, region);
		beaconManager.a(exit);
	}
	
	private void stopPushing() {
		if(pushHandler != null) {
			((DataPushHandler) pushHandler).stopPushTask();
		}
	}
	
	private void stopRanging() {
		if(beaconManager != null) {
			try {
				// A RemoteException on any region skips the remaining regions, yet
				// beaconManager.d() is still called after the catch.
				for(int i=0; i<regions.length; i++){
					beaconManager.b(regions[i]);
				}
			} catch (RemoteException e) {
				ErrorReporter.logError(context, TAG, new ErrorReport("TN001", e));
			}
			beaconManager.d();	
		}
	}
	
	private void resumeModalIfActive() {
		beaconManager.d();
		// The key is the StartTime and StopTime values joined together; for example, 900 and 1700
		// give 9001700. String.valueOf turns a null into the text null.
		String startStopKey = String.valueOf(EventPreferenceStore.getWhitelistedString("StartTime", context)) +
								String.valueOf(EventPreferenceStore.getWhitelistedString("StopTime", context));
		// The reminder shows only if isBluetoothNotified is true, the counter under that key is
		// positive, and the alert service is not already running.
		if(EventServiceManager.getInstance().isBluetoothNotified(this)) {
			if(EventPreferenceStore.getIntPreference(startStopKey, context) > 0) {
				if(!DeviceUtils.isServiceRunning(BluetoothReminderAlertService.class,context)) {
					showModal();
				}
			}
		}
	}
	
	public String getProximityUuid(){
		// Read from preferences on each call.
		return EventPreferenceStore.getWhitelistedString("ProximityUUID", this);
	}
}
