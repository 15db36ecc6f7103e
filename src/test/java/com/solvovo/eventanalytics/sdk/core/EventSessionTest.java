/*
 * Robolectric tests for the SDK session run by EventServiceManager, using SdkFixture's reset state
 * and server. setUp registers an IdentityStatus that appends each Success or failure message to
 * heard, so a test's outcomes compare as a single list string. The tests cover init refusing an
 * application id, a sync that logs in, filters, saves and schedules events, login failures
 * reaching the listener, and logOut followed by reset.
 */
package com.solvovo.eventanalytics.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.estimote.sdk.a;
import com.solvovo.eventanalytics.sdk.SdkFixture;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.Event;
import com.solvovo.eventanalytics.sdk.service.EventNotifierService;
import com.solvovo.eventanalytics.sdk.utils.AppConfig;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.analytics.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class EventSessionTest {
    /** The application id that the login screen passes to init. */
    private static final String LOGIN_APPLICATION_ID = "XrxCQyjgtHS5pRnMSnQzaKsNK0mZBODSX/nO2SpNcL+hsALkgCApqMUrnk34X6t6AuWF+N3uidSOvlnjkyoIvg==";

    @Rule
    public final SdkFixture sdk = new SdkFixture();
    private Application app;
    private AnalyticsServer server;
    /**
     * Messages in arrival order, prefixed "Success:" or "failure:". JUnit makes a new instance per
     * test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = sdk.app;
        server = sdk.server;
        // The listener is set on the singleton after the rule's reset, so each test's manager gets
        // a fresh listener.
        EventServiceManager.getInstance().setIdentityStatus(new IdentityStatus() {
            public void Success(String message) {
                heard.add("Success:" + message);
            }

            public void failure(String message) {
                heard.add("failure:" + message);
            }
        });
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void initRefusesAnIdThatDoesNotDecrypt() throws Exception {
        // init needs a real Activity because it asks that activity for the location permission.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.setBaseUrl(server.url());

        // init returns its outcome as a string. Refusal leaves no decrypted key, no alarms and no
        // login request, but it sends one error report.
        assertEquals("Invalid Event Secret Key",
                EventServiceManager.getInstance().init(LOGIN_APPLICATION_ID, "EXPO-2026", "Dana Reyes", activity));

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(LOGIN_APPLICATION_ID, EventPreferenceStore.getWhitelistedString("encryptedeventKey", activity));
        assertNull(EventPreferenceStore.getWhitelistedString("eventKey", activity));
        assertNull(EventPreferenceStore.getWhitelistedString("activationCode", activity));
        assertTrue(alarms().isEmpty());
        assertEquals(0, server.logins.size());
        assertEquals(1, server.errorReports.size());
        assertTrue(new JSONObject(server.errorReports.get(0).body).getJSONArray("S").getJSONObject(0).getString("M")
                .endsWith("Encrypted_Application_ID:" + LOGIN_APPLICATION_ID));
    }

    @Test
    public void syncFetchesSavesAndSchedulesTheCurrentEvent() throws Exception {
        // A beacon row is left from event 400, which the server no longer lists.
        EventPreferenceStore.setStringPreference("EventID", "400", app);
        // The beacon is built by DeviceUtils.createBeaconEvent and inserted with the "Ranging"
        // tag. hasBeaconData later shows the sync removed it.
        AnalyticsDatabase.getInstance(app).insertBeacon(DeviceUtils.createBeaconEvent(new a("b9407f30", 10, 1, -59, -65), app), app, "Ranging");
        SdkFixture.storeSession(app, server, "EXPO-2026");
        SdkFixture.deliverSync(app);

        assertEquals(1, server.logins.size());
        AnalyticsServer.Received login = server.logins.get(0);
        // This request uses lower-case header names, while error reports use AppID; both carry the
        // stored eventKey.
        assertEquals("event-secret", login.headers.getFirst("appid"));
        assertEquals("EXPO-2026", login.headers.getFirst("activationcode"));
        assertEquals("Dana Reyes", login.headers.getFirst("repname"));
        assertEquals("1", login.headers.getFirst("isdeviceinfo"));
        assertTrue(new JSONObject(login.body).has("SR"));
        // The login result reaches the listener as a single Success message of the form Link#
        // followed by the dashboard address.
        assertEquals("[Success:Link#https://dashboard.eventportal.example/expo-2026]", heard.toString());

        // Expired event 500, event 503, whose only schedule is over, and event 504, whose end does not
        // parse, are dropped; 502 keeps the one schedule that parses. By end, 501 first.
        ArrayList events = EventPreferenceStore.getEvents(app);
        assertEquals(2, events.size());
        assertEquals("501", ((Event) events.get(0)).eventId);
        assertEquals("502", ((Event) events.get(1)).eventId);
        assertEquals(1, ((Event) events.get(1)).slots.size());
        assertFalse(AnalyticsDatabase.getInstance(app).hasBeaconData());
        // The first saved event becomes current. Its id, per-event key, first slot times, privacy
        // option and push interval are copied into single preferences.
        Event current = (Event) events.get(0);
        assertEquals(1, current.slots.size());

        assertEquals("501", EventPreferenceStore.getWhitelistedString("EventID", app));
        // The per-event key is stored under "EventID(" + id + ")" and matches what the server
        // issued for that id.
        assertEquals(server.apiKey("501"), EventPreferenceStore.getStringPreference("EventID(501)", app));
        assertEquals(current.slots.get(0).startTime, EventPreferenceStore.getWhitelistedString("StartTime", app));
        assertEquals(current.slots.get(0).stopTime, EventPreferenceStore.getWhitelistedString("StopTime", app));
        assertEquals("OPT-OUT", EventPreferenceStore.getWhitelistedString("currentPrivacyOption", app));
        assertEquals(30, EventPreferenceStore.getValidatedInt("PushIntervalInSeconds", app));
        assertEquals("0", EventPreferenceStore.getDeviceInfoDelivered(app));
        assertTrue(EventPreferenceStore.getBooleanPreference("IsEventLocked", app));

        List<Long> triggers = new ArrayList<Long>();
        // The start and the stop of the current slot must both be among the scheduled trigger
        // times, compared in milliseconds after parseUtcDate.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            triggers.add(alarm.triggerAtTime);
        }
        assertTrue(triggers.contains(DeviceUtils.parseUtcDate(current.slots.get(0).startTime).getTime()));
        assertTrue(triggers.contains(DeviceUtils.parseUtcDate(current.slots.get(0).stopTime).getTime()));
    }

    @Test
    public void loginFailuresReachTheListener() throws Exception {
        // Three syncs in a row: a rejected code, an empty code, and a keyHost with an extra path.
        // Only the first two are recorded as logins, and each failure message reaches the listener
        // in that order.
        SdkFixture.storeSession(app, server, "NOT-A-CODE");
        SdkFixture.deliverSync(app);
        SdkFixture.storeSession(app, server, "");
        SdkFixture.deliverSync(app);
        EventPreferenceStore.setStringPreference("keyHost", server.url() + "/moved", app);
        SdkFixture.deliverSync(app);

        assertEquals("[failure:Invalid activation code, failure:failure, failure:No Response from server]", heard.toString());
        assertEquals(2, server.logins.size());
        // No failed sync saves events or sets a current EventID.
        assertTrue(EventPreferenceStore.getEvents(app).isEmpty());
        assertNull(EventPreferenceStore.getWhitelistedString("EventID", app));
    }

    @Test
    public void logOutStopsTheSessionAndResetGivesANewManager() throws Exception {
        SdkFixture.storeSession(app, server, "EXPO-2026");
        SdkFixture.deliverSync(app);
        // UserID is set after the sync so the test can see logOut remove it.
        EventPreferenceStore.setStringPreference("UserID", "dana", app);

        EventServiceManager manager = EventServiceManager.getInstance();
        // logOut stops EventNotifierService and changes the stored flags. Idling lets posted work
        // finish before they are checked.
        manager.logOut(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(EventPreferenceStore.getWhitelistedString("UserID", app));
        assertTrue(EventPreferenceStore.getBooleanPreference("LoginStatus", app));
        assertFalse(EventPreferenceStore.getBooleanPreference("EventDataConnectionStatus", app));
        assertEquals(EventNotifierService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Logged out, the event's start alarm no longer starts the notifier.
        app.sendBroadcast(new Intent(app, com.solvovo.eventanalytics.sdk.service.ActionBroadCastReceiver.class).putExtra("status", "start"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // The event is over: the alarms that reset cancels are not scheduled again.
        EventPreferenceStore.saveEvents(new ArrayList(), app);
        // The alarms scheduled by the sync survive logOut; only reset cancels them.
        assertFalse(alarms().isEmpty());
        manager.reset();
        assertTrue(alarms().isEmpty());
        // reset also drops the singleton, so getInstance builds a new manager that has no
        // listener.
        assertNotSame(manager, EventServiceManager.getInstance());
        assertNull(EventServiceManager.getInstance().statusListener);
    }
}
