/*
 * Runnable that ReminderHandler posts for each reminder check. With no scheduled event it cancels
 * the reminder. Otherwise, when the BlueToothNotifier preference is on, it starts the overlay
 * service (ICON_BASED style, only if not already running) or posts a status-bar notification
 * (STATUS_BAR style), decrementing the stored counter after either, and then reposts
 * handler.reminderTask.
 */
package com.solvovo.eventanalytics.sdk.modal;

import android.content.Context;
import android.content.Intent;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.BluetoothReminderAlertService;
import com.solvovo.eventanalytics.sdk.utils.AppConfig;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;
import com.solvovo.eventanalytics.sdk.utils.NotificationStyle;

import java.util.concurrent.TimeUnit;

class ReminderTask implements Runnable {
	private final Context context;
    final ReminderHandler handler;
	

	ReminderTask(final ReminderHandler handler, final Context context) {
		this.handler = handler;
		this.context = context;
	}



	@Override
	public void run() {
		
		if (!handler.isEventScheduled(context)) {
			handler.cancelReminder();
		} else {
			
			if (!DeviceUtils.isServiceRunning(BluetoothReminderAlertService.class, context) && EventPreferenceStore.getBooleanPreference("BlueToothNotifier", context) && AppConfig.NOTIFICATION_STYLE == NotificationStyle.ICON_BASED) {
				
					if (handler.isEventScheduled(context)) {
						Intent serviceIntent = new Intent();
				serviceIntent.setClass(context,BluetoothReminderAlertService.class);
				context.startService(serviceIntent);
				EventPreferenceStore.decrementCounter(context);
					}
			} else if(EventPreferenceStore.getBooleanPreference("BlueToothNotifier", context) && AppConfig.NOTIFICATION_STYLE == NotificationStyle.STATUS_BAR) {
				
				ReminderHandler.showBluetoothNotification(context);
				EventPreferenceStore.decrementCounter(context);
			}
			
			//Schedule next check.
			handler.postDelayed(handler.reminderTask, TimeUnit.MILLISECONDS.toMillis(handler.intervalSeconds*1000));
		}
	}
}
