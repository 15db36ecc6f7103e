/*
 * Robolectric tests for ErrorReporter and CrashHandler against the fixture's AnalyticsServer,
 * which records every error report it receives. setUp points AppConfig's base URL at that server
 * and stores an eventKey, which reports carry in their AppID header. entries parses one recorded
 * body and returns its S array, whose objects hold the message under M.
 */
package com.solvovo.eventanalytics.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvovo.eventanalytics.sdk.SdkFixture;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.ErrorReport;
import com.solvovo.eventanalytics.sdk.utils.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.analytics.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
    @Rule
    public final SdkFixture sdk = new SdkFixture();
    private Application app;
    private AnalyticsServer server;

    @Before
    public void setUp() throws Exception {
        app = sdk.app;
        server = sdk.server;
        AppConfig.setBaseUrl(server.url());
        EventPreferenceStore.setStringPreference("eventKey", "event-secret", app);
    }

    private JSONArray entries(int report) throws Exception {
        // The index follows the order in which the server received reports. An index out of range
        // throws IndexOutOfBoundsException.
        return new JSONObject(server.errorReports.get(report).body).getJSONArray("S");
    }

    @Test
    public void logErrorSendsOneReportWhenOnline() throws Exception {
        ErrorReporter.logError(app, "Test", new ErrorReport("TN002", new IOException("disk full on Zoë's phone")));
        assertEquals(1, server.errorReports.size());
        assertEquals("event-secret", server.errorReports.get(0).headers.getFirst("AppID"));
        assertTrue(entries(0).getJSONObject(0).getString("M").startsWith("java.io.IOException: disk full on Zoë's phone"));

        SdkFixture.setOnline(app, false);
        // Offline, logError sends nothing and the count stays at one.
        ErrorReporter.logError(app, "Test", new ErrorReport("TN002", new IOException("offline")));
        assertEquals(1, server.errorReports.size());
    }

    @Test
    public void logErrorQuietlySendsStoredReportsAndDeletesExactlyThoseSent() throws Exception {
        SdkFixture.setOnline(app, false);
        for (int i = 0; i < 3; i++) {
            // Offline, logErrorQuietly only stores the reports, as the zero count shows.
            ErrorReporter.logErrorQuietly(app, "Test", new ErrorReport("TN003", "offline " + i));
        }
        assertEquals(0, server.errorReports.size());

        SdkFixture.setOnline(app, true);
        // Error ids run past ten, the default number of reports a send takes.
        for (int i = 0; i < 11; i++) {
            ErrorReporter.logErrorQuietly(app, "Test", new ErrorReport("TN003", "online " + i));
        }
        assertEquals(11, server.errorReports.size());
        // The first online call sends the 3 stored reports plus its own, giving 4 entries. Each of
        // the other 10 calls sends a single entry, "online 1" through "online 10", for 11 reports
        // in all.
        assertEquals(4, entries(0).length());
        for (int report = 1; report < 11; report++) {
            assertEquals(1, entries(report).length());
            assertEquals("online " + report, entries(report).getJSONObject(0).getString("M"));
        }
        // hasErrors being false shows that every sent row was deleted.
        assertFalse(AnalyticsDatabase.getInstance(app).hasErrors());
    }

    @Test
    public void crashHandlerReportsTheCrashAndPassesItOn() throws Exception {
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        // The test's own default handler shows whether CrashHandler passes the crash on to the
        // handler that was default before it. SdkFixture.reset puts back the original handler
        // afterwards.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable error) {
                passedOn.add(error);
            }
        });
        IllegalStateException crash = new IllegalStateException("boom");

        // CrashHandler is called directly on the current thread, so nothing really crashes, and
        // the report is already recorded when the call returns.
        new CrashHandler(app).uncaughtException(Thread.currentThread(), crash);

        assertTrue(entries(0).getJSONObject(0).getString("M").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals(1, passedOn.size());
        assertSame(crash, passedOn.get(0));
    }
}
