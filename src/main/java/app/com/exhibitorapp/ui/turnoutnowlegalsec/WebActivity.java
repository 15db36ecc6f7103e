/*
 * Shows the link saved by LoginActivity in a full-screen WebView, under a custom action bar whose
 * title follows the page's loading progress. The action bar is built before the WebView is set up,
 * because the progress callback writes to the title view made there. When offline, the WebView
 * reads only from its cache. The back key first steps back through the page history, and the
 * action bar image or the home button closes the screen.
 */
package app.com.exhibitorapp.ui.turnoutnowlegalsec;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

public class WebActivity extends AppCompatActivity {
    WebView webView;
    ImageView drawer_imageview;
    TextView bartextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is set; it turns on the window progress bar
        // that setProgress drives below.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_web);
        // initActionBar assigns bartextView, which the progress callback in initWebView uses, so
        // this order has to stay.
        initActionBar();
        initWebView();
    }


    public View getCustomActionBarView() {
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_custom_layout2, null);

        bartextView = (TextView) view.findViewById(R.id.textView);
        drawer_imageview = (ImageView) view.findViewById(R.id.drawer_imageview);

        // Tapping the action bar image closes this screen.
        drawer_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return view;
    }


    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(getCustomActionBarView(), new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void initWebView(){
        webView = (WebView)findViewById(R.id.webView);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        // 1024 * 5 * 1024 is 5,242,880 bytes, that is 5 MB of app cache.
        webView.getSettings().setAppCacheMaxSize(1024 * 5 * 1024);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                bartextView.setText("Loading...");
                // The window progress bar runs from 0 to 10000, so a page progress of 37 becomes
                // 3700. At 100 the bar is full and the title changes from "Loading..." to the
                // dashboard text.
                setProgress(progress*100);
                if(progress==100){
                    bartextView.setText("Sample Expo Dashboard");
                }
            }
        });

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // When offline, pages come only from the cache, so only content loaded earlier can show.
        if (!DeviceUtils.isNetworkConnected(WebActivity.this)) {

            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        // The page loads only when LoginActivity has saved a link; otherwise the view stays blank.
        if(TempSharedPrefence.getWebLink(this)!=null) {
            webView.loadUrl(TempSharedPrefence.getWebLink(this));
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; only when there is no page to go back to
        // does the activity handle the key normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up button closes this screen, matching setDisplayHomeAsUpEnabled in
            // onCreate.
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
