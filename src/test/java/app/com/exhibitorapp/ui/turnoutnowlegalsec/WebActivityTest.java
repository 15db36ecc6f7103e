/*
 * Robolectric tests for WebActivity, which loads the link stored by TempSharedPrefence.setWebLink
 * into its WebView. setUp only calls SdkFixture.reset; there is no server and no BLE setup here.
 * The first test follows the page through loading, back navigation and closing from the custom
 * action bar. The second test shows that offline the WebView reads only the cache, and that with
 * no stored link nothing is loaded.
 */
package app.com.exhibitorapp.ui.turnoutnowlegalsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvovo.eventanalytics.sdk.SdkFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String DASHBOARD = "https://sso.eventportal.example/EVENT_ID/EXPO-2026";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the singletons, base URL and crash handler that another test class may have left.
        SdkFixture.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dashboardLoadsTheStoredLinkUnderItsOwnActionBar() {
        TempSharedPrefence.setWebLink(DASHBOARD, app);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        View bar = activity.getSupportActionBar().getCustomView();
        TextView title = bar.findViewById(R.id.textView);
        WebView web = activity.findViewById(R.id.webView);

        assertEquals(DASHBOARD, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        // Progress is fed straight to the chrome client. Below 100 the custom title shows the
        // loading text; at 100 it shows the page's title.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals("Loading...", title.getText().toString());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Sample Expo Dashboard", title.getText().toString());

        // With history available, the back key goes back once inside the WebView and is consumed,
        // so the activity stays open.
        shadowOf(web).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The drawer image in the custom bar finishes the activity.
        bar.findViewById(R.id.drawer_imageview).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineItReadsTheCacheAndWithoutALinkLoadsNothing() {
        // Wi-Fi and mobile both read disconnected, so the activity picks LOAD_CACHE_ONLY. No link
        // was stored in this test, so no URL is loaded.
        SdkFixture.setOnline(app, false);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(WebSettings.LOAD_CACHE_ONLY, web.getSettings().getCacheMode());
        assertNull(shadowOf(web).getLastLoadedUrl());
    }
}
