/*
 * Robolectric tests for LoginActivity's sign-in screen, with SdkFixture as a rule so that every
 * test starts with reset SDK singletons, BLE present and a fresh AnalyticsServer. launch must run
 * first, because it builds the activity and caches the two text fields that signIn and
 * loginSucceeds use. The tests check toasts, dialogs, requested permissions, values stored through
 * TempSharedPrefence and EventPreferenceStore, and the next started activity. loginSucceeds
 * reaches success by storing a session and delivering the sync broadcast, not through the sign-in
 * button.
 */
package app.com.exhibitorapp.ui.turnoutnowlegalsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.solvovo.eventanalytics.sdk.SdkFixture;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.analytics.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String DASHBOARD = "https://sso.eventportal.example/EVENT_ID/EXPO-2026";

    @Rule
    public final SdkFixture sdk = new SdkFixture();
    private Application app;
    private AnalyticsServer server;
    private LoginActivity activity;
    private EditText code;
    private EditText repName;

    @Before
    public void setUp() throws Exception {
        app = sdk.app;
        server = sdk.server;
    }

    private void launch() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // R.id.email holds the activation code and R.id.password holds the rep name; signIn and
        // the pre-fill test read them that way.
        code = activity.findViewById(R.id.email);
        repName = activity.findViewById(R.id.password);
    }

    private void signIn(String activationCode, String rep) {
        code.setText(activationCode);
        repName.setText(rep);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // Idling the main looper runs the work the click posted, so toasts and dialogs are in
        // place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login succeeds behind the key check: the sync alarm against the server stand-in. */
    private void loginSucceeds() throws Exception {
        code.setText("EXPO-2026");
        repName.setText("Dana Reyes");
        // The progress dialog is shown by hand because this path skips the button; the tests then
        // check that the outcome hides it.
        activity.showProgress(true);
        SdkFixture.storeSession(app, server, "EXPO-2026");
        SdkFixture.deliverSync(app);
    }

    private String nextStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Gives the class name of the next activity the shadow recorded, or null if there is none.
        // Each call takes one entry off that queue.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signInValidatesChecksTheNetworkAndCallsInit() {
        launch();
        WebView about = activity.findViewById(R.id.webView2);
        // The WebView shadow records loaded data instead of rendering it, so the about text is
        // compared as the raw string resource.
        assertEquals(activity.getString(R.string.login_about), shadowOf(about).getLastLoadData().data);

        signIn("", "");
        assertEquals(activity.getString(R.string.error_field_required), code.getError().toString());
        assertEquals(activity.getString(R.string.error_repname_required), repName.getError().toString());
        assertTrue(repName.isFocused());
        code.setText("");
        repName.setText("Dana Reyes");
        // Submitting with the login editor action runs the same validation. Only the code is
        // missing now, so repName's error clears and focus moves to code.
        repName.onEditorAction(R.id.login);
        assertNull(repName.getError());
        assertTrue(code.isFocused());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        SdkFixture.setOnline(app, false);
        signIn("EXPO-2026", "Dana Reyes");
        assertEquals("Internet Connection is not available!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Online with both fields filled, a dialog appears and the activity requests fine location
        // before init runs.
        SdkFixture.setOnline(app, true);
        signIn("EXPO-2026", "Dana Reyes");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // init ran and its key check stopped it: no outcome comes back, the dialog stays.
        assertNotNull(EventPreferenceStore.getWhitelistedString("encryptedeventKey", app));
        assertNull(EventPreferenceStore.getWhitelistedString("eventKey", app));
    }

    @Test
    public void fieldsOfTheLastLoginArePreFilled() {
        TempSharedPrefence.setUserID("EXPO-2026", app);
        TempSharedPrefence.setPassword("Dana Reyes", app);
        launch();
        assertEquals("EXPO-2026", code.getText().toString());
        assertEquals("Dana Reyes", repName.getText().toString());
    }

    @Test
    public void successOpensTheDashboardWhenLocationIsGranted() throws Exception {
        // Granting fine location before launch lets a successful login open WebActivity at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        loginSucceeds();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(WebActivity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
        assertEquals("EXPO-2026", TempSharedPrefence.getUserID(app));
        assertEquals("Dana Reyes", TempSharedPrefence.getPassword(app));
        assertEquals(DASHBOARD, TempSharedPrefence.getWebLink(app));
        assertFalse(TempSharedPrefence.getKeyLogout(app));
    }

    @Test
    public void withoutLocationTheDashboardWaitsForThePermissionResult() throws Exception {
        launch();
        loginSucceeds();
        assertNull(nextStarted());

        // Even when the permission is denied, handling the result starts WebActivity and stores
        // the values checked below.
        activity.onRequestPermissionsResult(0xff, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("-1#false", TempSharedPrefence.getKyeLast(app));
        assertEquals(WebActivity.class.getName(), nextStarted());
        assertEquals(DASHBOARD, TempSharedPrefence.getWebLink(app));

        // With that state stored, the next successful login opens the dashboard at once.
        launch();
        // Calling the listener method directly needs no session or sync. Idling runs anything
        // Success posted to the main thread before nextStarted reads the queue.
        activity.Success("Success");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebActivity.class.getName(), nextStarted());
    }

    @Test
    public void failuresToastAndALostConnectionHidesTheDialog() throws Exception {
        launch();
        activity.showProgress(true);
        // When the server rejects the activation code, the sync reports failure: the dialog is
        // hidden and the failure message is toasted.
        SdkFixture.storeSession(app, server, "NOT-A-CODE");
        SdkFixture.deliverSync(app);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Invalid activation code", ShadowToast.getTextOfLatestToast());

        // failure receives raw messages. This connection error is shown as a server-unavailable
        // toast, while the protocol error that follows adds no toast, which the unchanged count
        // proves.
        activity.failure("unexpected end of stream on Connection{127.0.0.1:80}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Server not available!", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        activity.failure("java.net.ProtocolException: Protocol not found: ftp");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(nextStarted());

        activity.showProgress(true);
        // A disconnected Wi-Fi NetworkInfo goes in the broadcast's networkInfo extra. The
        // activity's connectivity receiver has to hide the showing dialog when it sees it.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", lost));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
    }
}
