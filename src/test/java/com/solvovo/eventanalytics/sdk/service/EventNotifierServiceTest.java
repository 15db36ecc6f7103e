/*
 * Covers EventNotifierService with the event the sync stores. On create the service ranges
 * regions, ranged results are written to AnalyticsDatabase with a welcome notification, and
 * monitoring callbacks switch ranging. When Bluetooth is off, a reminder repeats every snooze
 * interval while the current slot has tries left. The service is created once in setUp, and its
 * beaconManager field, typed c, is driven directly through the listeners it holds. Bluetooth
 * changes go through the broadcast receiver, whose started intent the test hands on to the
 * controller. Tries and snooze interval are stored under the slot key, StartTime followed by
 * StopTime.
 */
package com.solvovo.eventanalytics.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.estimote.sdk.a;
import com.estimote.sdk.c;
import com.estimote.sdk.j;
import com.solvovo.eventanalytics.sdk.SdkFixture;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.modal.ReminderHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stub.analytics.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class EventNotifierServiceTest {
    /**
     * The same UUID the sync stores, so region assertions can compare against it.
     */
    private static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";

    @Rule
    public final SdkFixture sdk = new SdkFixture();
    private Application app;
    private AnalyticsServer server;
    private NotificationManager notifications;
    private ServiceController<EventNotifierService> controller;
    private c radio;

    @Before
    public void setUp() throws Exception {
        app = sdk.app;
        server = sdk.server;
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Bluetooth starts enabled, and create() begins ranging all regions; the reminder tests
        // turn it off afterwards.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The sync stores the event as scheduleEvent does: id 501, UUID, majors 10 to 12, 3 tries, 300 s.
        SdkFixture.storeSession(app, server, "EXPO-2026");
        SdkFixture.deliverSync(app);
        // The controller is kept after create() so that start commands carrying broadcast intents
        // can be delivered later.
        controller = Robolectric.buildService(EventNotifierService.class).create();
        radio = controller.get().beaconManager;
    }

    private long beaconRows() {
        return AnalyticsDatabase.getInstance(app).getBeaconCount(app);
    }

    /** The current slot's key, under which its reminder tries and snooze interval are stored. */
    private String slotKey() {
        return EventPreferenceStore.getWhitelistedString("StartTime", app) + EventPreferenceStore.getWhitelistedString("StopTime", app);
    }

    private int triesLeft() {
        return EventPreferenceStore.getIntPreference(slotKey(), app);
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Bluetooth turns off or on: the receiver gets the system broadcast and hands it to the service. */
    private void bluetooth(int state) {
        // Makes the activity manager report EventNotifierService as running before the broadcast
        // is sent.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, EventNotifierService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Sets the adapter's enabled state to match the broadcast state, so a read of the adapter
        // agrees with the extra.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the state as an int extra under the ACTION_STATE_CHANGED key.
        // Handing it to the controller with startId 2 runs onStartCommand, which Robolectric does
        // not do on its own.
        Intent handedOn = shadowOf(app).getNextStartedService();
        assertEquals(state, handedOn.getIntExtra(BluetoothAdapter.ACTION_STATE_CHANGED, -1));
        controller.withIntent(handedOn).startCommand(0, 2);
    }

    private String reminderText() {
        Notification reminder = shadowOf(notifications).getNotification(ReminderHandler.BLUETOOTH_NOTIFICATION_ID);
        return reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void rangedBeaconsAreStoredAndRegionsFollowEnterAndExit() throws Exception {
        // On create the service ranges one region per major from 10 to 12 under the synced UUID,
        // in ascending order.
        assertEquals(3, radio.rangedRegions.size());
        assertEquals(Integer.valueOf(10), radio.rangedRegions.get(0).major);
        assertEquals(Integer.valueOf(12), radio.rangedRegions.get(2).major);
        assertEquals(UUID, radio.rangedRegions.get(0).proximityUuid);
        j region = radio.rangedRegions.get(0);

        // An empty ranging result stores nothing and posts no notification.
        radio.rangingListener.onBeaconsRanged(region, Collections.emptyList());
        assertEquals(0, shadowOf(notifications).size());

        // Of the two beacons only one row is stored, the one exported with A 4 and R -70 under
        // event 501. The welcome notification's text comes from the synced event.
        radio.rangingListener.onBeaconsRanged(region, Arrays.asList(new a(UUID, 10, 4, -59, -70), new a(UUID, 10, 5, -59, -95)));
        assertEquals(1, beaconRows());
        JSONObject batch = new JSONObject(AnalyticsDatabase.getInstance(app).exportEventJson("10"));
        assertEquals("501", batch.getString("E"));
        assertEquals("4", batch.getJSONArray("S").getJSONObject(0).getString("A"));
        assertEquals("-70", batch.getJSONArray("S").getJSONObject(0).getString("R"));
        Notification welcome = shadowOf(notifications).getNotification(ReminderHandler.SUCCESS_NOTIFICATION_ID);
        assertEquals("Welcome to Hall A", welcome.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // After notifications are cleared, ranging the same beacon again adds a second row but
        // posts no new welcome.
        notifications.cancelAll();
        radio.rangingListener.onBeaconsRanged(region, Arrays.asList(new a(UUID, 10, 4, -59, -70)));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, beaconRows());

        // Calling monitoringListener.a with only the region stops ranging it. The two-argument
        // form resumes ranging and stores its beacon as the third row.
        radio.monitoringListener.a(region);
        assertFalse(radio.rangedRegions.contains(region));
        radio.monitoringListener.a(region, Arrays.asList(new a(UUID, 10, 6, -59, -80)));
        assertTrue(radio.rangedRegions.contains(region));
        assertEquals(3, beaconRows());
    }

    @Test
    public void bluetoothOffRemindsEverySnoozeWhileTriesRemain() {
        EventPreferenceStore.setBooleanPreference("BlueToothNotifier", true, app); // as init leaves it
        // Turning Bluetooth off clears all ranged regions. Tries stay at 3 until the first
        // reminder.
        bluetooth(BluetoothAdapter.STATE_OFF);
        assertTrue(radio.rangedRegions.isEmpty());
        assertEquals(3, triesLeft());

        // The first reminder comes within a second and uses a try, 3 to 2.
        idleFor(1);
        assertEquals("Turn on Bluetooth to record your visit", reminderText());
        assertEquals(2, triesLeft());
        notifications.cancelAll();
        // Each further 300 s snooze posts one reminder and uses a try, 2 to 1 and then 0. At 0 the
        // next 300 s brings nothing.
        idleFor(300);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, triesLeft());
        idleFor(300);
        assertEquals(0, triesLeft());
        notifications.cancelAll();
        idleFor(300);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aSlotFirstScheduledAtTheStopAlarmKeepsItsSnoozeInterval() {
        // Event 501's slot is over; at its stop alarm event 502's slot (2 tries, 600 s) becomes current.
        ArrayList events = EventPreferenceStore.getEvents(app);
        // Setting stopTime to startTime gives event 501's slot zero length, so the slot is over by
        // the stop alarm.
        TimeSlot over = ((Event) events.get(0)).slots.get(0);
        over.stopTime = over.startTime;
        EventPreferenceStore.saveEvents(events, app);
        // The stop broadcast makes 502 the current event and stores its slot's 2 tries and 600 s
        // snooze interval under the new slot key.
        app.sendBroadcast(new Intent(app, ActionBroadCastReceiver.class).putExtra("status", "stop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("502", EventPreferenceStore.getWhitelistedString("EventID", app));
        assertEquals(2, triesLeft());
        assertEquals(600, EventPreferenceStore.getSnoozeInterval(slotKey(), app));

        EventPreferenceStore.setBooleanPreference("BlueToothNotifier", true, app);
        bluetooth(BluetoothAdapter.STATE_OFF);
        // Trace with 2 tries and 600 s: the first reminder at 1 s uses one try, 2 to 1. Nothing
        // follows in the next 599 s, and exactly at 600 s the second reminder uses the last try, 1
        // to 0. A 300 s interval would already have fired.
        idleFor(1);
        assertEquals(1, triesLeft());
        notifications.cancelAll();
        idleFor(599);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, triesLeft());
        idleFor(1);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(0, triesLeft());
    }

    @Test
    public void reminderStopsAfterDontRemindAndWhenBluetoothIsBack() {
        EventPreferenceStore.setBooleanPreference("BlueToothNotifier", true, app);
        bluetooth(BluetoothAdapter.STATE_OFF);
        idleFor(1);
        assertEquals(2, triesLeft());

        // Clearing BlueToothNotifier during a snooze suppresses the next reminder and leaves tries
        // at 2, so a suppressed reminder costs no try.
        EventPreferenceStore.setBooleanPreference("BlueToothNotifier", false, app);
        notifications.cancelAll();
        idleFor(300);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, triesLeft());

        EventPreferenceStore.setBooleanPreference("BlueToothNotifier", true, app);
        // With Bluetooth back on, all three regions are ranged again, and no reminder follows
        // across 900 s, three 300 s intervals.
        bluetooth(BluetoothAdapter.STATE_ON);
        assertEquals(3, radio.rangedRegions.size());
        idleFor(900);
        assertEquals(0, shadowOf(notifications).size());
    }
}
