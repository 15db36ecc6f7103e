/*
 * Exercises the overlay that BluetoothReminderAlertService adds to the window manager when it is
 * created. The OK button stores the chosen reminder option and stops the service, a tap on the
 * icon asks the system to enable Bluetooth, and a touch drag moves the overlay's layout position.
 * Each scenario builds a fresh service, because each click path ends with the service stopping
 * itself.
 */
package com.solvovo.eventanalytics.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.solvovo.eventanalytics.sdk.SdkFixture;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.view.BluetoothPromptView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReminderAlertServiceTest {
    private Application app;
    private BluetoothReminderAlertService service;

    @Before
    public void setUp() throws Exception {
        SdkFixture.reset();
        app = RuntimeEnvironment.getApplication();
        // create() alone attaches the overlay; no start command is sent.
        service = Robolectric.buildService(BluetoothReminderAlertService.class).create().get();
    }

    @Test
    public void overlayStoresTheChoiceOpensBluetoothAndDrags() {
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // The shadow window manager lists attached views, which shows that creating the service
        // added overlayView.
        assertTrue(windows.getViews().contains(service.overlayView));

        // The flag starts true so that the don't-remind choice can be seen turning it false.
        EventPreferenceStore.setBooleanPreference("BlueToothNotifier", true, app);
        service.radioGroup.check(BluetoothPromptView.RADIO_ID_DONT_REMIND);
        service.overlayView.okButton.performClick();
        assertFalse(EventPreferenceStore.getBooleanPreference("BlueToothNotifier", app));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A new instance is needed because the first one stopped itself. The remind-later choice
        // leaves the flag true.
        BluetoothReminderAlertService later = Robolectric.buildService(BluetoothReminderAlertService.class).create().get();
        later.radioGroup.check(BluetoothPromptView.RADIO_ID_REMIND_LATER);
        later.overlayView.okButton.performClick();
        assertTrue(EventPreferenceStore.getBooleanPreference("BlueToothNotifier", app));

        BluetoothReminderAlertService prompt = Robolectric.buildService(BluetoothReminderAlertService.class).create().get();
        // The icon click starts an activity with the Bluetooth enable-request action and then
        // stops the service.
        prompt.overlayView.iconView.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(shadowOf(prompt).isStoppedBySelf());

        // The drag goes from (100, 100) to (130, 160), a move of 30 right and 60 down. The
        // overlay's layout position ends at exactly x 30, y 60, even though the service has
        // already stopped itself.
        long now = SystemClock.uptimeMillis();
        prompt.overlayView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        prompt.overlayView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 130, 160, 0));
        assertEquals(30, prompt.layoutParams.x);
        assertEquals(60, prompt.layoutParams.y);
    }
}
