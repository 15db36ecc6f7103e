/*
 * Drives ActionBroadCastReceiver with each broadcast it handles: the start, stop and Sync alarms,
 * boot, time change, connectivity, logout and stop-thread. Results are read through Robolectric
 * shadows, namely scheduled AlarmManager entries, started and stopped services, stored preferences
 * and DataPushHandler's fields. setUp stores a session against the AnalyticsServer from the rule
 * and then delivers a sync. Every test therefore begins with StartTime, StopTime and the event
 * list stored and their alarms already scheduled. The helpers turn shadow state into plain values
 * so each test can compare alarm trigger times with the stored times.
 */
package com.solvovo.eventanalytics.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.estimote.sdk.a;
import com.solvovo.eventanalytics.sdk.SdkFixture;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.analytics.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class ActionBroadCastReceiverTest {
    /**
     * The rule supplies the application and the AnalyticsServer instance that setUp and the
     * helpers use.
     */
    @Rule
    public final SdkFixture sdk = new SdkFixture();
    private Application app;
    private AnalyticsServer server;
    private AlarmManager alarmManager;

    @Before
    public void setUp() throws Exception {
        app = sdk.app;
        server = sdk.server;
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The session must exist before the sync is delivered. Together they leave the start alarm
        // scheduled that the first test looks up by its trigger time.
        SdkFixture.storeSession(app, server, "EXPO-2026");
        SdkFixture.deliverSync(app);
    }

    private void deliver(Intent intent) {
        // sendBroadcast only queues delivery. Idling the main looper runs the receiver, so its
        // effects are visible before the caller asserts.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent alarm(String status) {
        // This is an explicit intent to the receiver with a status extra, and the status value
        // selects the branch the receiver takes.
        return new Intent(app, ActionBroadCastReceiver.class).putExtra("status", status);
    }

    /**
     * Collects only trigger times, so a test can check that an alarm exists at a stored time
     * without matching its PendingIntent.
     */
    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    private long stored(String key) throws Exception {
        // Converts a stored date string to epoch milliseconds with parseUtcDate. That is the unit
        // of ScheduledAlarm.triggerAtTime, so the two compare directly.
        return DeviceUtils.parseUtcDate(EventPreferenceStore.getWhitelistedString(key, app)).getTime();
    }

    private void cancelAllAlarms() {
        // Cancels each alarm through AlarmManager by its PendingIntent so the list empties. Any
        // alarm found after a later broadcast must then have been scheduled by that broadcast.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
    }

    @Test
    public void startAlarmStartsTheNotifierAndStopEndsIt() throws Exception {
        ShadowAlarmManager.ScheduledAlarm start = null;
        // Keeps the last alarm whose trigger time equals the stored StartTime.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (alarm.triggerAtTime == stored("StartTime")) {
                start = alarm;
            }
        }
        // Firing the alarm delivers its PendingIntent. Idling then lets the receiver run, and it
        // starts EventNotifierService.
        shadowOf(alarmManager).fireAlarm(start);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EventNotifierService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // At the stop alarm the event is over: nothing stored is left to schedule again.
        EventPreferenceStore.saveEvents(new ArrayList(), app);
        // With no events left, the stop branch stops the notifier and schedules no further alarm,
        // and EventDataConnectionStatus stays true.
        deliver(alarm("stop"));
        assertEquals(EventNotifierService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarmTimes().isEmpty());
        assertTrue(EventPreferenceStore.getBooleanPreference("EventDataConnectionStatus", app));

        // The same stop intent with logoutp set to lg also clears EventDataConnectionStatus.
        deliver(alarm("stop").putExtra("logoutp", "lg"));
        assertFalse(EventPreferenceStore.getBooleanPreference("EventDataConnectionStatus", app));
    }

    @Test
    public void syncRestartsTheSessionOnlyWhenTheLastSyncIsAnHourOld() throws Exception {
        // isSyncDue is called on a plain instance, and its answer changes only with the stored
        // last sync date. Right after setUp's sync it returns false.
        ActionBroadCastReceiver receiver = new ActionBroadCastReceiver();
        assertFalse(receiver.isSyncDue(app));
        // This Sync arrives while no sync is due. The login count read here is the baseline that
        // the due Sync below must raise by one, and awaitWorkers lets background work finish
        // before the count is read.
        deliver(alarm("Sync"));
        SdkFixture.awaitWorkers();
        assertEquals(1, server.logins.size());

        // 59 minutes ago is not due yet, while 61 minutes ago is, so the cut-off lies between them
        // at one hour.
        EventPreferenceStore.setLastSyncDate(DeviceUtils.formatDateTime(new Date(System.currentTimeMillis() - 59 * 60000L)), app);
        assertFalse(receiver.isSyncDue(app));
        EventPreferenceStore.setLastSyncDate(DeviceUtils.formatDateTime(new Date(System.currentTimeMillis() - 61 * 60000L)), app);
        assertTrue(receiver.isSyncDue(app));

        // The due Sync logs in again, raising the count from 1 to 2, and leaves
        // EventDataConnectionStatus true.
        deliver(alarm("Sync"));
        SdkFixture.awaitWorkers();
        assertEquals(2, server.logins.size());
        assertTrue(EventPreferenceStore.getBooleanPreference("EventDataConnectionStatus", app));
    }

    @Test
    public void bootAndTimeChangeRebuildTheAlarmsAndRestartTheUpload() throws Exception {
        // Queues one beacon row, then clears every alarm and stops the push task. Anything found
        // after the boot broadcast was therefore rebuilt by it.
        AnalyticsDatabase.getInstance(app).insertBeacon(DeviceUtils.createBeaconEvent(new a("b9407f30", 10, 7, -59, -60), app), app, "Ranging");
        cancelAllAlarms();
        DataPushHandler.getInstance().stopPushTask();

        // Boot reschedules the start and stop alarms at the stored times and restarts the push
        // task, leaving paused true and pushTask set.
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarmTimes().contains(stored("StartTime")));
        assertTrue(alarmTimes().contains(stored("StopTime")));
        assertTrue(DataPushHandler.getInstance().paused);
        assertNotNull(DataPushHandler.getInstance().pushTask);

        cancelAllAlarms();
        // Time change does the same rebuild and also schedules a repeating alarm with a 900000 ms
        // interval, which is 15 minutes. The loop ORs over every alarm, so the check does not
        // depend on list order.
        deliver(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(alarmTimes().contains(stored("StartTime")));
        assertTrue(alarmTimes().contains(stored("StopTime")));
        boolean syncAlarm = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            syncAlarm |= alarm.interval == 900000L;
        }
        assertTrue(syncAlarm);
    }

    @Test
    public void connectivityBackRestartsTheUploadAndInit() throws Exception {
        // Sets a key, a user id and a false connection status, and stops the push task. The
        // connectivity broadcast then has both an upload to restart and an init to run again.
        AnalyticsDatabase.getInstance(app).insertBeacon(DeviceUtils.createBeaconEvent(new a("b9407f30", 10, 7, -59, -60), app), app, "Ranging");
        EventPreferenceStore.setStringPreference("EventSecretKey", "secret", app);
        EventPreferenceStore.setStringPreference("UserID", "dana", app);
        EventPreferenceStore.setBooleanPreference("EventDataConnectionStatus", false, app);
        DataPushHandler.getInstance().stopPushTask();

        // After connectivity returns, the push task runs again with paused true, and init has
        // stored a new value under encryptedeventKey.
        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(DataPushHandler.getInstance().paused);
        assertEquals("event-secret", EventPreferenceStore.getWhitelistedString("encryptedeventKey", app));
    }

    @Test
    public void logoutActionStopsTheNotifierAndStopThreadStopsTheUpload() throws Exception {
        // ACTION_STOP_THREAD after a start leaves paused false.
        DataPushHandler.getInstance().startPushTask(app);
        deliver(new Intent(ActionBroadCastReceiver.ACTION_STOP_THREAD));
        assertFalse(DataPushHandler.getInstance().paused);

        // Logout does not stop the notifier directly: it starts the notifier with status logout.
        // Robolectric only records that intent, so the service is built and handed the intent by
        // hand, and it then stops itself.
        deliver(new Intent(ActionBroadCastReceiver.ACTION_LOGOUT));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("logout", started.getStringExtra("status"));
        EventNotifierService service = Robolectric.buildService(EventNotifierService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
