/*
 * Checks the persisted-state layer on its own, without a server: EventPreferenceStore's key
 * whitelist and slot counter, an event list saved and read back, regions built from a stored major
 * range and UUID, and the fixed mappings in PrivacyOption, ErrorCodes and AnalyticsDatabase. Each
 * test first calls SdkFixture.reset() and then takes the Robolectric application, which every
 * store call needs as its context.
 */
package com.solvovo.eventanalytics.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.estimote.sdk.Region;
import com.solvovo.eventanalytics.sdk.SdkFixture;
import com.solvovo.eventanalytics.sdk.core.ObjectCodec;
import com.solvovo.eventanalytics.sdk.core.PrivacyOption;
import com.solvovo.eventanalytics.sdk.service.Event;
import com.solvovo.eventanalytics.sdk.service.EventBuilder;
import com.solvovo.eventanalytics.sdk.service.TimeSlot;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkFixture.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void preferenceStoreKeepsOnlyWhitelistedKeysAndFloorsTheCounter() {
        // None of these three keys is accepted by the store. Each setter drops its value without
        // throwing, so hasPreference reports false for all three; setKnownIntPreference does not
        // accept Level either.
        EventPreferenceStore.setStringPreference("Nickname", "dana", app);
        EventPreferenceStore.setBooleanPreference("IsVip", true, app);
        EventPreferenceStore.setKnownIntPreference("Level", 4, app);
        assertFalse(EventPreferenceStore.hasPreference("Nickname", app));
        assertFalse(EventPreferenceStore.hasPreference("IsVip", app));
        assertFalse(EventPreferenceStore.hasPreference("Level", app));
        // putPreferenceString is a separate write path, yet getWhitelistedString still returns
        // null for the key. getValidatedInt falls back to -1 for an int key the store does not
        // know.
        EventPreferenceStore.putPreferenceString("Nickname", "dana", app);
        assertNull(EventPreferenceStore.getWhitelistedString("Nickname", app));
        assertEquals(-1, EventPreferenceStore.getValidatedInt("Level", app));

        // StartTime and StopTime are accepted keys, and decrementCounter finds the current slot's
        // counter through them.
        EventPreferenceStore.setStringPreference("StartTime", "2026-12-15 09:00:00.000", app);
        EventPreferenceStore.setStringPreference("StopTime", "2026-12-15 17:00:00.000", app);
        // The counter key is the StartTime value followed directly by the StopTime value, with no
        // separator between them.
        String counter = "2026-12-15 09:00:00.0002026-12-15 17:00:00.000";
        EventPreferenceStore.setIntPreference(counter, 1, app);
        // A counter of 1 drops to 0 after one decrement.
        EventPreferenceStore.decrementCounter(app);
        assertEquals(0, EventPreferenceStore.getIntPreference(counter, app));
        // A second decrement at 0 still leaves 0, so the counter is floored and never goes
        // negative.
        EventPreferenceStore.decrementCounter(app);
        assertEquals(0, EventPreferenceStore.getIntPreference(counter, app));
    }

    @Test
    public void eventsRoundTripThroughTheCodecAndRegionsCoverTheMajorRange() throws Exception {
        // Pins ObjectCodec's exact output for a one-byte input, which yields two characters.
        assertEquals("dm", ObjectCodec.encodeBytes(new byte[] {0x3C}));
        ArrayList<TimeSlot> slots = new ArrayList<TimeSlot>();
        // The fourth argument, 3, comes back below as reminderTries, and the third argument comes
        // back as stopTime.
        slots.add(new TimeSlot(0, "2026-12-15 09:00:00.000", "2026-12-15 17:00:00.000", 3, false));
        ArrayList<Event> events = new ArrayList<Event>();
        // getEvents returns an untyped list, hence the cast when the first event is read back.
        events.add(new EventBuilder().withEventId("501").withName("hall-a-key").withMajorRange("10,12").withSlots(slots).build());
        EventPreferenceStore.saveEvents(events, app);
        Event read = (Event) EventPreferenceStore.getEvents(app).get(0);
        assertEquals("501", read.eventId);
        assertEquals("hall-a-key", read.name);
        assertEquals("2026-12-15 17:00:00.000", read.slots.get(0).stopTime);
        assertEquals(3, read.slots.get(0).reminderTries);

        // The range "10,12" is inclusive at both ends. Majors 10, 11 and 12 give three regions in
        // ascending order, and each carries the stored UUID.
        EventPreferenceStore.setStringPreference("MajorRange", "10,12", app);
        EventPreferenceStore.setStringPreference("ProximityUUID", "b9407f30-f5f8-466e-aff9-25556b57fe6d", app);
        Region[] regions = EventPreferenceStore.buildRegions(app);
        assertEquals(3, regions.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(Integer.valueOf(10 + i), regions[i].major);
            assertEquals("b9407f30-f5f8-466e-aff9-25556b57fe6d", regions[i].proximityUuid);
        }
    }

    @Test
    public void privacyNamesErrorCodesAndDatabaseVersion() {
        // Each constant maps to its own label. A null input falls back to the Opt_out label
        // instead of throwing.
        assertEquals("OPT-IN", PrivacyOption.getPrivacyOption(PrivacyOption.FULL_Opt_in));
        assertEquals("PARTIAL-LOGIN", PrivacyOption.getPrivacyOption(PrivacyOption.Partial_Opt_in));
        assertEquals("ANONYMOUS-LOGIN", PrivacyOption.getPrivacyOption(PrivacyOption.Anonymous_Opt_in));
        assertEquals("OPT-OUT", PrivacyOption.getPrivacyOption(PrivacyOption.Opt_out));
        assertEquals("OPT-OUT", PrivacyOption.getPrivacyOption(null));

        // classifyError picks a code by exception type. JSONException and NoSuchAlgorithmException
        // each get their own code, and any other exception gets TN003.
        assertEquals("TN002", ErrorCodes.classifyError(new JSONException("bad")));
        assertEquals("TN004", ErrorCodes.classifyError(new NoSuchAlgorithmException()));
        assertEquals("TN003", ErrorCodes.classifyError(new RuntimeException()));

        // The version the helper reports must equal the version SQLite records once the database
        // is opened for writing. Both are 1.
        assertEquals(1, AnalyticsDatabase.getDbVersion(app));
        assertEquals(1, AnalyticsDatabase.getInstance(app).getWritableDatabase().getVersion());
    }
}
