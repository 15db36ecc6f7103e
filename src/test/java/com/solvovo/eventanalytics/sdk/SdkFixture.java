/*
 * A JUnit ExternalResource used as a rule. before resets shared SDK state, turns on the BLE system
 * feature and starts an AnalyticsServer; after stops that server and resets again. The static
 * helpers reach a logged-in state without the login screen: storeSession writes the preferences a
 * login leaves, deliverSync sends the sync broadcast, and awaitWorkers joins the SDK's worker
 * threads and drains the main looper. reset clears private static singletons by reflection, so its
 * field names must match the SDK's.
 */
package com.solvovo.eventanalytics.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.solvovo.eventanalytics.sdk.core.EventManagerBase;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.database.AnalyticsDatabase;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.ActionBroadCastReceiver;
import com.solvovo.eventanalytics.sdk.service.DataPushHandler;
import com.solvovo.eventanalytics.sdk.service.EventAlarmScheduler;
import com.solvovo.eventanalytics.sdk.utils.AppConfig;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.analytics.AnalyticsServer;

/**
 * What the SDK tests share. As a rule: a clean process, a device with BLE and a running server
 * stand-in for each test. Statically: the steps that reach a session behind the key check.
 */
public final class SdkFixture extends ExternalResource {
    /**
     * Captured once when the class loads, so reset can put this handler back after code under test
     * has installed its own.
     */
    private static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    public Application app;
    public AnalyticsServer server;

    @Override
    protected void before() throws Throwable {
        reset();
        app = RuntimeEnvironment.getApplication();
        withBluetoothLe(app);
        server = new AnalyticsServer(0);
    }

    @Override
    protected void after() {
        // reset's checked exception is wrapped in an unchecked one because after cannot throw
        // checked exceptions.
        server.stop();
        try {
            reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the process-wide singletons, base URL and crash handler that an earlier test left. */
    public static void reset() throws Exception {
        clear(EventManagerBase.class, "instance");
        clear(EventServiceManager.class, "sInstance");
        clear(EventAlarmScheduler.class, "instance");
        clear(DataPushHandler.class, "instance");
        clear(AnalyticsDatabase.class, "instance");
        AppConfig.setBaseUrl(null);
        Thread.setDefaultUncaughtExceptionHandler(DEFAULT_HANDLER);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if a field is renamed, and then every test
        // using the fixture fails.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The database is closed before its reference is dropped, so an open instance is not left
        // behind when the field is set to null.
        if (field.get(null) instanceof AnalyticsDatabase) {
            ((AnalyticsDatabase) field.get(null)).close();
        }
        field.set(null, null);
    }

    /** The phone has Bluetooth LE; the SDK fetches events only then. */
    private static void withBluetoothLe(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** The device's Wi-Fi and mobile networks drop, or mobile comes back. */
    public static void setOnline(Context context, boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Wi-Fi is always set disconnected and only the mobile entry follows the online flag, so
        // online here means a mobile connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    /** What a login behind the key check leaves stored, pointing the SDK at the server. */
    public static void storeSession(Context context, AnalyticsServer server, String activationCode) {
        // keyHost points the SDK at this fixture's server, so each test's login and event requests
        // reach its own server.
        EventPreferenceStore.setStringPreference("eventKey", "event-secret", context);
        EventPreferenceStore.setStringPreference("activationCode", activationCode, context);
        EventPreferenceStore.setStringPreference("repName", "Dana Reyes", context);
        EventPreferenceStore.setStringPreference("keyHost", server.url(), context);
    }

    /** Delivers the 15-minute sync alarm's broadcast and waits for the event fetch it starts. */
    public static void deliverSync(Context context) throws InterruptedException {
        // The receiver is addressed explicitly and the "Sync" status extra selects the sync path.
        // Idling runs the receiver, whose work then continues on worker threads.
        context.sendBroadcast(new Intent(context, ActionBroadCastReceiver.class).putExtra("status", "Sync"));
        shadowOf(Looper.getMainLooper()).idle();
        awaitWorkers();
    }

    /** Waits for the SDK's worker threads, then runs what they posted to the main thread. */
    public static void awaitWorkers() throws InterruptedException {
        // Threads are found by name among the live threads, so one that already finished is not
        // waited on. Each join waits at most 10 seconds, so a hung worker slows the test but does
        // not block it forever.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(EventManagerBase.EVENT_INFO_THREAD)
                    || thread.getName().equals(EventManagerBase.EVENT_INFO_SAVED_THREAD)) {
                thread.join(10000);
            }
        }
        // A second idle runs the callbacks the workers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
