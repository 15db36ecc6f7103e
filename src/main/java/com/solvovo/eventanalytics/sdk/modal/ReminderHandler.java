/*
 * Drives a repeating reminder through this Handler's message queue and builds the system
 * notifications the reminder can show. startReminder loads the snooze interval into
 * intervalSeconds, creates a ReminderTask in reminderTask and posts it after one second. That task
 * reads both fields to post itself again, and cancelReminder removes it. isEventScheduled and
 * getStartStopKey key their lookups on the stored StartTime and StopTime strings joined together,
 * while the static helpers need only a Context.
 */
package com.solvovo.eventanalytics.sdk.modal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

public class ReminderHandler extends Handler {
	
	
	/**
	 * Seconds between reminder runs; ReminderTask multiplies it by 1000 when reposting, so 30
	 * gives a 30000 ms delay. Set only by startReminder.
	 */
	long intervalSeconds;
	
	// The ID we use for the notification (the onscreen alert that appears at the notification area at the top of the screen as an icon -- and as text as well if the user expands the notification area).
	public final static int BLUETOOTH_NOTIFICATION_ID = 123;
	/**
	 * Separate IDs let the Bluetooth, reminder, success and alert notifications coexist; cancel
	 * and notify calls must use the matching ID.
	 */
	public final static int REMINDER_NOTIFICATION_ID = 1235;
	public final static int SUCCESS_NOTIFICATION_ID = 1234;
	public final static int ALERT_NOTIFICATION_ID = 12356;


	
	/**
	 * Posted on this handler to run the reminder check. 
	 */
	public Runnable reminderTask;
	

   /**
    * Rasterises the app's launcher icon into a new 100x100 ARGB_8888 bitmap; setBounds stretches
    * the drawable to fill the whole canvas whatever its own size.
    */
   public static Bitmap getAppIconBitmap(Context context) {

			Drawable drawable = context.getApplicationInfo().loadIcon(context.getPackageManager());
			
		    Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bitmap); 
		    drawable.setBounds(0, 0, 100, 100);
		    drawable.draw(canvas);

		    return bitmap;
		}

   public static void cancelBluetoothNotification(Context context) {
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(BLUETOOTH_NOTIFICATION_ID);
	}
   
	/**
	 * Posts a high-priority notification whose tap fires the system request to enable Bluetooth,
	 * with the app name as title and text taken from the LocalNotificationBluetoothMessage
	 * preference.
	 */
	public static void showBluetoothNotification(Context context) {
		
	    Intent bluetoothIntent =  new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    bluetoothIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // The current time, truncated to int, is the request code, so each call gets its own
	    // PendingIntent rather than reusing an earlier one.
	    PendingIntent bluetoothContentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), bluetoothIntent, 0);

	       NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
	         bigStyle.bigText(EventPreferenceStore.getWhitelistedString("LocalNotificationBluetoothMessage", context));
	         
	         Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

	         Notification notification;
	            
	             notification = new NotificationCompat.Builder(context)
	                   .setContentTitle(DeviceUtils.getAppName(context))
	                   .setPriority(NotificationCompat.PRIORITY_HIGH)
	                   .setContentText(EventPreferenceStore.getWhitelistedString("LocalNotificationBluetoothMessage", context))
	                   .setLights(Color.GREEN, 300, 1000)
	                   .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
	                   .setContentIntent(bluetoothContentIntent)
	                   .setAutoCancel(true)
	                   .setOnlyAlertOnce(true)
	                   .setStyle(bigStyle)
	                   .setSound(notificationSound)
	                   .build();
	         
	         // Adds the lights flag on top of setLights so the green 300 ms on and 1000 ms off
	         // pattern is requested.
	         notification.flags|=Notification.FLAG_SHOW_LIGHTS;
	         
	         final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	         // Cancelling first turns the following notify into a fresh posting, so
	         // setOnlyAlertOnce does not mute the sound for a repeated reminder.
	         notificationManager.cancel(BLUETOOTH_NOTIFICATION_ID);
	         notificationManager.notify(BLUETOOTH_NOTIFICATION_ID, notification);
	}

	/**
	 * Same layout as showBluetoothNotification, but with the LocalNotificationSuccessMessage text,
	 * the app's own icon and its own notification ID.
	 */
	public static void showSuccessNotification(Context context) {
		
	     Intent successIntent =  new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        successIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	        PendingIntent successContentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), new Intent(), 0);
		
		     NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

	    	bigStyle.bigText(EventPreferenceStore.getWhitelistedString("LocalNotificationSuccessMessage", context));
	    	
	         
	         Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	         Notification notification;
	            
	             notification = new NotificationCompat.Builder(context)
	                   .setContentTitle(DeviceUtils.getAppName(context))
	                   .setPriority(NotificationCompat.PRIORITY_HIGH)
	                   .setContentText(EventPreferenceStore.getWhitelistedString("LocalNotificationSuccessMessage", context))
	                   .setLights(Color.GREEN, 300, 1000)
	                   .setSmallIcon(getAppIconResource(context))
	                   .setContentIntent(successContentIntent)
	                   .setAutoCancel(true)
	                   .setOnlyAlertOnce(true)
	                   .setStyle(bigStyle)
	                   .setSound(notificationSound).
	                      build();
	         
	         notification.flags|=Notification.FLAG_SHOW_LIGHTS;
	         
	         final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	         notificationManager.cancel(SUCCESS_NOTIFICATION_ID);
	         notificationManager.notify(SUCCESS_NOTIFICATION_ID, notification);
		
	}
	
    /**
     * Reads the icon resource ID from this package's ApplicationInfo; returns -1 if the package
     * cannot be found.
     */
    public static int getAppIconResource(Context context){

			int appIconResId = -1;
			
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			
			try {

				ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
				appIconResId = ai.icon;
				
			} catch (final NameNotFoundException e) {
				//skip error showing
			}

			return appIconResId;
    }

	   
	   /**
	    * 
	    * Returns the key built from the stored start and stop times,
	    * used to look up the PreferenceStore data.
	    * 
	    * @return String - the key
	    * */
	   public String getStartStopKey(Context context){
		   // Plain concatenation: stored values S and T give the key ST, so the key changes
		   // whenever either time changes.
		   return EventPreferenceStore.getWhitelistedString("StartTime",context)+EventPreferenceStore.getWhitelistedString("StopTime",context);
	   }
	 
	/**
	 * 
	 * Cancels a reminder task, if one exists.
	 * 
	 * */
	public void cancelReminder() {
		// Null before startReminder has run, so there is nothing to remove.
		if (reminderTask != null) {
			this.removeCallbacks(reminderTask);
		}
	}
	
	
	/**
	 * 
	 * Checks to see if we have a scheduled event or not.
	 * 
	 * @return boolean - true if we have a scheduled events.
	 * */
	public boolean isEventScheduled(Context context) {
		String preferenceKey = EventPreferenceStore.getWhitelistedString("StartTime",context)+EventPreferenceStore.getWhitelistedString("StopTime",context);
		// Any stored value of 1 or more counts as scheduled; 0 or a negative value does not.
		if (EventPreferenceStore.getIntPreference(preferenceKey,context)<1) {
			return false;
		} else {
			return true;
		}
	}
	
    /**
     * 
     * Reads the snooze interval and schedules the reminder task to run after one second.
     * 
     * */
	public void startReminder(Context context) {
		// The interval is read before the task is built because ReminderTask reads intervalSeconds
		// on every run to repost itself.
		this.intervalSeconds = EventPreferenceStore.getSnoozeInterval(getStartStopKey(context),context);
	    reminderTask = new ReminderTask(this,context);
	    // The first check runs one second after start; later checks follow intervalSeconds.
	    this.postDelayed(reminderTask, 1000);
	}
	
	}
