package com.solvovo.eventanalytics.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solvovo.eventanalytics.sdk.core.EventManagerBase;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

/**
 * Acts only on connectivity broadcasts and ignores every other action. EventNotifierService
 * enables this receiver each time it initialises.
 */
public class ConnectionServiceRecevier extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
				
				// ** INFO Based on connectivityAction value, we monitor the status of the internet connection.
				// Once the connection is available, the event service is initialised again and the push task is restarted.
				boolean isConnected = DeviceUtils.isNetworkConnected(context);
				 
				boolean isNotificationServiceRunning = DeviceUtils.isServiceRunning(EventNotifierService.class, context);
				 
				// Init runs again only when the device is online and the event data link is not
				// yet connected, so repeated broadcasts do not re-initialise a live session.
				if(isConnected && !EventManagerBase.getInstance().isEventDataConnected(context))
				{
					/** INFO When device receive internet connection, we again call init method of eventservice
					 * which is initiating eventservice.
					 */
					String activationCode = "";
					String repName = "";
					String eventKey = "";
					/** INFO We must check whether all required parameters exists inside app. Else we will not activate this service */
					if(EventPreferenceStore.hasPreference("EventSecretKey", context) && EventPreferenceStore.hasPreference("UserID", context)){
						// Singleton contexts are filled in only when null, so a context already
						// set elsewhere is kept, and both are set before init is called.
						if(EventManagerBase.getInstance().context == null)
							EventManagerBase.getInstance().context = context;
						if(EventServiceManager.getInstance().sdkContext == null)
							EventServiceManager.getInstance().sdkContext = context;
						eventKey = EventPreferenceStore.getWhitelistedString("eventKey", context);
						activationCode = EventPreferenceStore.getWhitelistedString("activationCode", context);
						repName = EventPreferenceStore.getWhitelistedString("repName", context);
						EventServiceManager.getInstance().init(eventKey, activationCode, repName, context);
					}
				}
				// While the notifier service is not running, the push timer is restarted only if
				// beacon data is queued.
				if(isConnected && !isNotificationServiceRunning)
				{
					AnalyticsDatabase database = AnalyticsDatabase.getInstance(context);
					if(database.hasBeaconData())
					{
						// pausePushTask cancels the pending run. Clearing paused lets the check
						// below pass, so one fresh run is posted after the push interval.
						DataPushHandler.getInstance().pausePushTask();
						DataPushHandler.getInstance().paused = false;
						if (!DataPushHandler.getInstance().paused
								) {
							DataPushHandler.getInstance().startPushTask(context);
						}
					}
				}
				// While the service runs, the timer is restarted on every reconnect, even with an
				// empty queue.
				if(isConnected && isNotificationServiceRunning)
				{
					DataPushHandler.getInstance().pausePushTask();
					DataPushHandler.getInstance().paused = false;
					if (!DataPushHandler.getInstance().paused
					) {
						DataPushHandler.getInstance().startPushTask(context);
					}
				}
			}
			
	}
 
}
