/*
 * Checks that a screen privacy value is kept under its event name, so another event reads null,
 * and that it lands in the TEMP_PREFERENCE_DATA shared preferences file.
 */
package app.com.exhibitorapp.ui.turnoutnowlegalsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TempSharedPrefenceTest {

    @Test
    public void screenPrivacyIsKeptPerEvent() {
        Application app = RuntimeEnvironment.getApplication();
        TempSharedPrefence.setScreenPrivacy("Expo", "OPT-IN", app);
        assertEquals("OPT-IN", TempSharedPrefence.getScreenPrivacy("Expo", app));
        assertNull(TempSharedPrefence.getScreenPrivacy("Fair", app));
        // Reading the raw file shows the stored key: "Expo" is saved under "EventName_Expo".
        assertEquals("OPT-IN", app.getSharedPreferences(TempSharedPrefence.TEMP_PREFERENCE_DATA, Context.MODE_PRIVATE)
                .getString("EventName_Expo", null));
    }
}
