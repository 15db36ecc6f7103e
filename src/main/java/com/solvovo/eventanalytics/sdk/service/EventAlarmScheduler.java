package com.solvovo.eventanalytics.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvovo.eventanalytics.sdk.core.ErrorReporter;
import com.solvovo.eventanalytics.sdk.core.EventManagerBase;
import com.solvovo.eventanalytics.sdk.core.EventSource;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Schedules the start and stop alarms of the stored {@link Event} via the {@link AlarmManager} service.
 * 
 */

public class EventAlarmScheduler extends EventManagerBase {

	/**
	 * Both alarms broadcast to the same receiver class and differ only in extras, which
	 * PendingIntent matching ignores, so these request codes are what keep the start and stop
	 * alarms apart. Cancelling or querying an alarm must use the same code.
	 */
	private static final int STOP_REQUEST_CODE = 141;
	private static final int START_REQUEST_CODE = 140;

	public static final String DAY = "Day";

	public static final String START_DATE_TIME = "StartDateTime";

	public static final String END_DATE_TIME = "EndDateTime";

	public static final String REMINDER_TRIES = "ReminderTries";

	public static final String NOTIFICATION_STATUS = "NotificationStatus";

	public static final String DAY_WISE_SCHEDULE = "DayWiseSchedule";

	private AlarmManager startAlarmManager = null;
	private PendingIntent startPendingIntent = null;
	private AlarmManager stopAlarmManager = null;
	private PendingIntent stopPendingIntent = null;

	private static EventAlarmScheduler instance = null;

	private static final String TAG = EventAlarmScheduler.class.getSimpleName();

	public static final int DEFAULT_DURATION = 240;

	Intent intent;
	PendingIntent pendingIntent;
	AlarmManager alarmManager;

	private EventAlarmScheduler(Context context) {
		this.context = context;
	}

	/**
	 * FLAG_UPDATE_CURRENT replaces the extras of an existing start PendingIntent. Setting an alarm
	 * with an equal PendingIntent replaces the earlier one. The start value is wall-clock epoch
	 * milliseconds, and RTC_WAKEUP wakes the device.
	 */
	private void scheduleStart(long start) {
		Intent broadcast = new Intent(context, ActionBroadCastReceiver.class);
		broadcast.putExtra("status", "start");
		startPendingIntent = PendingIntent.getBroadcast(context, START_REQUEST_CODE, broadcast, PendingIntent.FLAG_UPDATE_CURRENT);
		startAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		startAlarmManager.set(AlarmManager.RTC_WAKEUP, start, startPendingIntent);
	}

	/**
	 * startTime is not read. The result is true only when compareDates of now against the parsed
	 * stopTime returns neither -1 nor 0. A parse failure is logged and yields false.
	 */
	public static boolean isCurrentTimeInRange(String startTime, String stopTime, Context context) {

		boolean flag = false;
		try {
			if (DeviceUtils.compareDates(new Date(System.currentTimeMillis()), DeviceUtils.parseUtcDate(stopTime)) != -1
					&& DeviceUtils.compareDates(new Date(System.currentTimeMillis()), DeviceUtils.parseUtcDate(stopTime)) != 0) {
				flag = true;
			}

		} catch (ParseException e) {
			String code = ErrorCodes.classifyError(e);
			ErrorReporter.logError(context, TAG, new ErrorReport(code, e));
		}
		return flag;
	}

	/**
	 * Flags 0 keep the extras of an existing stop PendingIntent with this request code instead of
	 * replacing them.
	 */
	private void scheduleStop(long stop) {
		Intent broadcast = new Intent(context, ActionBroadCastReceiver.class);
		broadcast.putExtra("status", "stop");
		stopPendingIntent = PendingIntent.getBroadcast(context, STOP_REQUEST_CODE, broadcast, 0);
		stopAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		stopAlarmManager.set(AlarmManager.RTC_WAKEUP, stop, stopPendingIntent);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @param context
	 *            the context
	 * @return {@link EventAlarmScheduler} instance
	 */
	public static synchronized EventAlarmScheduler getScheduler(Context context) {
		// This lazily creates one shared instance and keeps the context from the first call.
		// setContext replaces that context later.
		if (instance == null)
			instance = new EventAlarmScheduler(context);
		return instance;
	}

	/**
	 * Store and schedule the specified {@link Event}.
	 * 
	 * @param event
	 *            the {@link Event} instance
	 * @throws ParseException
	 *             if the {@link Event} dates are not valid
	 */
	public void scheduleEvent(Event event) throws ParseException {
		// The receiver is enabled before any alarm is set, so the alarm broadcasts have a target.
		DeviceUtils.enableComponent(context, ActionBroadCastReceiver.class);

		currentEvent = event;
		EventPreferenceStore.setStringPreference("EventID", currentEvent.eventId, context);
		EventPreferenceStore.setStringPreference("ProximityUUID", currentEvent.proximityUuid, context);
		EventPreferenceStore.setStringPreference("LocalNotificationBluetoothMessage", currentEvent.bluetoothMessage, context);
		EventPreferenceStore.setStringPreference("LocalNotificationSuccessMessage", currentEvent.successMessage, context);
		EventPreferenceStore.putPreferenceString("EventID" + "(" + currentEvent.eventId + ")", currentEvent.name, context);
		// Reminder tries and snooze data are seeded only the first time a slot key is seen, so
		// stored counts survive rescheduling. Only slot 0 is used, and an empty slot list throws
		// here.
		if (!EventPreferenceStore.hasPreference(event.slots.get(0).getTimeRangeKey(), context)) {
			EventPreferenceStore.setIntPreference(event.slots.get(0).getTimeRangeKey(), event.slots.get(0).reminderTries, context);
			EventPreferenceStore.setSnoozeInterval(event.slots.get(0).getTimeRangeKey(), event.slots.get(0).position, context);
		}
		EventPreferenceStore.setStringPreference("MajorRange", currentEvent.majorRange, context);
		EventPreferenceStore.setStringPreference("StartTime", currentEvent.slots.get(0).getStartTime(), context);
		EventPreferenceStore.setStringPreference("StopTime", currentEvent.slots.get(0).getStopTime(), context);

		// Alarms are set after the preferences are written. A ParseException on the start time
		// leaves the preferences stored and no stop alarm set.
		scheduleStart(DeviceUtils.parseUtcDate(currentEvent.slots.get(0).getStartTime()).getTime());

		scheduleStop(DeviceUtils.parseUtcDate(currentEvent.slots.get(0).getStopTime()).getTime());
	}

	public void scheduleStopFor(Event event) throws ParseException {
		scheduleStop(DeviceUtils.parseUtcDate(event.stopTime).getTime());
	}

	/**
	 * Reschedules the alarms from the stored start and stop times, if a stored {@link Event} is still active.
	 * 
	 * @throws ParseException
	 *             if the {@link Event} dates are not valid
	 */
	public void startSavedEventThread() throws ParseException {
		DeviceUtils.permitAllStrictMode();
		// activateStoredEvent runs only when both times exist. Through scheduleEvent it rewrites
		// StartTime and StopTime with the active event's first slot, so the two reads below see
		// those rewritten values.
		if (EventPreferenceStore.hasPreference("StartTime", context) && EventPreferenceStore.hasPreference("StopTime", context)
				&& activateStoredEvent(context)) {
			scheduleStart(DeviceUtils.parseUtcDate(EventPreferenceStore.getWhitelistedString("StartTime", context)).getTime());
			scheduleStop(DeviceUtils.parseUtcDate(EventPreferenceStore.getWhitelistedString("StopTime", context)).getTime());
		}
	}

	/**
	 * Cancel both start and stop alarms of the {@link Event} scheduled.
	 */
	public void cancelAlarms() {
		// These fields are set only by scheduling calls on this instance. Before such a call,
		// nothing is cancelled here.
		if (startAlarmManager != null && startPendingIntent != null)
			startAlarmManager.cancel(startPendingIntent);
		if (stopAlarmManager != null && stopPendingIntent != null)
			stopAlarmManager.cancel(stopPendingIntent);
		// If a valid stored event remains, activateStoredEvent schedules it again right after the
		// cancellation.
		if (!activateStoredEvent(context))
			EventPreferenceStore.noop(context);
	}

	/**
	 * Return the first stored {@link Event} that is not expired and still has time slots left.
	 * 
	 * @param context
	 *            the context
	 * @return {@link Event} the valid event, or null if there is none
	 */
	public Event findActiveEvent(Context context) {
		// Expired slots are dropped first. An event is then dropped if its own stopTime has
		// expired or it has no slots left. The list copy is shallow, so the events read from the
		// store get their slots replaced.
		Event result = null;

		// 1. build list of all stored events
		ArrayList<Event> events = EventPreferenceStore.getEvents(context);

		// 2. filter invalid events out
		// 2.a. validate every slot
		// 2.b. validate every event
		ArrayList<Event> clone = new ArrayList<Event>(events); // be careful not to modify an object during its iteration

		// Iterator.remove is the only removal that stays valid during this loop.
		Iterator<Event> iter = clone.iterator();
		while (iter.hasNext()) {
			Event e = iter.next();

			if (e.slots != null && e.slots.size() > 0) {
				ArrayList<TimeSlot> slots = new ArrayList<TimeSlot>(e.slots);
				Iterator<TimeSlot> slotIterator = slots.iterator();

				while (slotIterator.hasNext()) {
					TimeSlot slot = slotIterator.next();

					if (EventSource.isEventExpired(slot.stopTime, context)) {
						slotIterator.remove();
					} // if invalid
				} // while (slots iteration)
				e.slots = slots;
			}
			// found invalid?
			if (EventSource.isEventExpired(e.stopTime, context) || e.slots == null || e.slots.size() <= 0) {
				iter.remove();
			}
		}

		// 3. store back filtered clone, if at least one event is left
		if (clone.size() > 0) { // something is in the store
			// The store is rewritten only when something survives. If every event expired, the
			// stored list stays as it was. Example: stored [A expired, B] saves [B] and returns B,
			// read back from the store.
			EventPreferenceStore.saveEvents(clone, context);

			// 4. take first of the stored events
			result = (Event) EventPreferenceStore.getEvents(context).get(0);
		} else {
			result = null;
		} // if at least one event is valid

		return result;
	}

	/**
	 * Find a valid {@link Event}, make it the current one and schedule it.
	 * 
	 * @param context
	 *            the context
	 * @return true if a valid event was found; false otherwise
	 */
	public boolean activateStoredEvent(Context context) {
		// This has side effects: it rewrites the stored event list, stores EventID and reminder
		// tries, marks the data connected, and schedules alarms. It returns true even when
		// scheduling throws ParseException.
		boolean result = false;

		Event event = findActiveEvent(context);

		// 5. process, if the event is valid
		if (event != null) {
			// 5a. copy as a current event

			if (event == null) {
				result = false;
			} else {
				currentEvent = event;

				EventPreferenceStore.setStringPreference("EventID", currentEvent.eventId, context);
				markEventDataConnected(context);

				result = true;

				try {
					getScheduler(context).scheduleEvent(currentEvent);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Unlike scheduleEvent, this writes reminder tries unconditionally, even if the
				// slot key already exists. It comes after scheduleEvent, so a slot seen for the
				// first time still gets its snooze interval seeded there.
				EventPreferenceStore.setIntPreference(currentEvent.slots.get(0).getTimeRangeKey(),
						currentEvent.slots.get(0).reminderTries, context);

			}
		} // if stored event found
		return result;
	}

	public void stopAlarms(Context context) {
		stopAlarmsAndNotify(context);
	}

	/**
	 * Cancels the start and stop alarms and broadcasts a stop intent.
	 * 
	 * @param context
	 *            the context
	 */
	public void stopAlarmsAndNotify(Context context) {
		// The PendingIntents are rebuilt with the same request codes, so alarms set by any
		// instance or an earlier process are cancelled, not just those held in fields.
		Intent notifyActionIntent = new Intent(context, ActionBroadCastReceiver.class);
		notifyActionIntent.putExtra("status", "start");
		startPendingIntent = PendingIntent.getBroadcast(context, START_REQUEST_CODE, notifyActionIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		startAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		startAlarmManager.cancel(startPendingIntent);

		Intent notifyIntent = new Intent(context, ActionBroadCastReceiver.class);

		stopPendingIntent = PendingIntent.getBroadcast(context, STOP_REQUEST_CODE, notifyIntent, 0);
		// After this cancel, isStopAlarmScheduled returns false until a new stop alarm is set.
		stopPendingIntent.cancel();

		stopAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		stopAlarmManager.cancel(stopPendingIntent);

		// The stop broadcast is sent at once with the logoutp extra, so the receiver handles the
		// stop without waiting for an alarm.
		Intent logoutStopIntent = new Intent(context, ActionBroadCastReceiver.class);
		logoutStopIntent.putExtra("status", "stop");
		logoutStopIntent.putExtra("logoutp", "lg");
		context.sendBroadcast(logoutStopIntent);
	}

	/**
	 * FLAG_NO_CREATE returns null when no matching PendingIntent exists. Extras do not take part
	 * in matching, so only the component and the stop request code count.
	 */
	public boolean isStopAlarmScheduled(Context context) {
		Intent notifyIntent = new Intent(context, ActionBroadCastReceiver.class);
		notifyIntent.putExtra("status", "stop");
		PendingIntent pi = PendingIntent.getBroadcast(context, STOP_REQUEST_CODE, notifyIntent, PendingIntent.FLAG_NO_CREATE);
		return pi != null;
	}

}
