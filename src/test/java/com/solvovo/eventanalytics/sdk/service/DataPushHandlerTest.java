/*
 * Tests how DataPushHandler uploads queued beacon rows to the AnalyticsServer from the rule. It
 * covers the periodic push task, the headers and body of each post, deleting rows only after the
 * server accepts them, and threshold mode with small batches and gzip. setUp stores a session and
 * delivers a sync, which supply the event id, its API key and the push interval. ranged(n) then
 * queues n rows through createBeaconEvent, varying the third constructor argument from 1 to n.
 */
package com.solvovo.eventanalytics.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.estimote.sdk.a;
import com.solvovo.eventanalytics.sdk.SdkFixture;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.analytics.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class DataPushHandlerTest {
    @Rule
    public final SdkFixture sdk = new SdkFixture();
    private Application app;
    private AnalyticsServer server;
    private AnalyticsDatabase database;

    @Before
    public void setUp() throws Exception {
        app = sdk.app;
        server = sdk.server;
        // The sync stores event 501, its API key and PushIntervalInSeconds 30.
        SdkFixture.storeSession(app, server, "EXPO-2026");
        SdkFixture.deliverSync(app);
        database = AnalyticsDatabase.getInstance(app);
    }

    private void ranged(int rows) {
        for (int minor = 1; minor <= rows; minor++) {
            database.insertBeacon(DeviceUtils.createBeaconEvent(new a("b9407f30", 10, minor, -59, -65), app), app, "Ranging");
        }
    }

    @Test
    public void pushTaskPostsQueuedBeaconsAndDeletesWhatWasAcknowledged() throws Exception {
        ranged(2);
        // Starting the task only schedules it. Advancing the main looper by the 30 s interval
        // fires it, and the loop then polls for up to 5 s (200 × 25 ms) until the rows are
        // deleted.
        DataPushHandler.getInstance().startPushTask(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        for (int wait = 0; wait < 200 && database.getBeaconCount(app) > 0; wait++) {
            Thread.sleep(25);
        }

        // Both rows went out in one post, which carries the synced key and id, packettoken 2 and
        // an MJ value of 10.
        assertEquals(0, database.getBeaconCount(app));
        assertEquals(1, server.beaconPosts.size());
        AnalyticsServer.Received post = server.beaconPosts.get(0);
        assertEquals(server.apiKey("501"), post.headers.getFirst("eventkey"));
        assertEquals("501", post.headers.getFirst("eventid"));
        assertEquals("2", post.headers.getFirst("packettoken"));
        assertEquals(2, server.beaconRows.size());
        assertEquals("10", server.beaconRows.get(0).getString("MJ"));
    }

    @Test
    public void rejectedBatchStaysAndGzipAndThresholdBatchesArrive() throws Exception {
        ranged(3);
        DataPushHandler handler = DataPushHandler.getInstance();
        // Threshold settings are 2 and 1, with three rows queued.
        EventPreferenceStore.setKnownIntPreference("AndroidThresholdMaxRecords", 2, app);
        EventPreferenceStore.setKnownIntPreference("MaxItemsForBeaconDataDuringThreshold", 1, app);
        handler.startPushTask(app);

        // A refused threshold batch ends the run.
        EventPreferenceStore.putPreferenceString("EventID(501)", "stale-key", app);
        // pushRecords runs on its own daemon thread with a 10 s join. A run that never ends then
        // fails the isAlive assertion instead of hanging the suite, and a daemon thread cannot
        // keep the JVM alive.
        Thread push = new Thread(() -> handler.pushRecords(database, app));
        push.setDaemon(true);
        push.start();
        push.join(10000);
        assertFalse(push.isAlive());
        // All three rows remain after the refusal. The last error report sent carries the message
        // Invalid event key.
        assertEquals(3, database.getBeaconCount(app));
        JSONObject report = new JSONObject(server.errorReports.get(server.errorReports.size() - 1).body);
        assertEquals("Invalid event key", report.getJSONArray("S").getJSONObject(0).getString("M"));

        // The accepted key is restored and GZip is set to 1, then pushRecords runs on the test
        // thread.
        EventPreferenceStore.putPreferenceString("EventID(501)", server.apiKey("501"), app);
        EventPreferenceStore.setKnownIntPreference("GZip", 1, app);
        handler.pushRecords(database, app);

        // Threshold mode sends one-row batches until fewer than two rows are left.
        assertEquals(1, database.getBeaconCount(app));
        // Trace: 3 rows is at least 2, so one row is sent and 2 are left; 2 is still at least 2,
        // so one more is sent and 1 is left, below 2, so the run stops. Two posts plus the refused
        // one make 3, and the server kept 2 rows. The last post is flagged isgzipped 1 and its S
        // array holds one row.
        assertEquals(3, server.beaconPosts.size());
        assertEquals("1", server.beaconPosts.get(2).headers.getFirst("isgzipped"));
        assertTrue(new JSONObject(server.beaconPosts.get(2).body).getJSONArray("S").length() == 1);
        assertEquals(2, server.beaconRows.size());
    }
}
