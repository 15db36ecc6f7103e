/*
 * Runs the login screen: it checks that the activation code and rep name fields are filled in,
 * then passes them to EventServiceManager.init with this activity as the IdentityStatus callback.
 * Success and failure may come from another thread, so both hop to the UI thread and dismiss the
 * spinner. A success posts message 0 to loginHandler, which opens WebActivity unless the location
 * permission is missing and the stored permission state is not "-1#false". Field values, the
 * logout flag and the web link go through TempSharedPrefence, which lets the next launch prefill
 * the form and lets WebActivity load the link.
 */
package app.com.exhibitorapp.ui.turnoutnowlegalsec;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.core.IdentityStatus;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

/**
 * A login screen that offers login via activation code and rep name.
 */
public class LoginActivity extends FragmentActivity implements IdentityStatus {

    /**
     * Created lazily by initProgressBar and shared by the login attempt, both callbacks and the
     * connectivity receiver, so every show or dismiss acts on the same dialog.
     */
    private ProgressDialog mProgressDialog;
    // UI references.
    private EditText mActivationCodeView;
    /**
     * Holds the rep name, although its view id is R.id.password; ShowDashBoardScreen saves its
     * text with setPassword.
     */
    private EditText mRepNameView;

    private View mLoginFormView;
    private WebView webView;

    /**
     * Set to true once a success reaches loginHandler; onRequestPermissionsResult reads it to
     * decide whether to open the dashboard.
     */
    public boolean currentLoginStatus = false;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, which on Android is the main thread.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    currentLoginStatus = true;
                    // Permission gate, traced: if the permission is granted, the dashboard opens;
                    // if it is denied and the stored value is "-1#false", it still opens; if it is
                    // denied and the value is the default " ", the screen stays put until
                    // onRequestPermissionsResult runs.
                    if(ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            !(TempSharedPrefence.getKyeLast(LoginActivity.this).equalsIgnoreCase("-1#false")))
                    {
                        return;
                    }
                    ShowDashBoardScreen();
                    break;
            }
        }
    };
    /**
     * Last message handed to Success; only the setter and getter touch it.
     */
    public String succesMsg = null;
    /**
     * Stays null until checkInternetConnection registers it; onDestroy unregisters only when it is
     * non-null.
     */
    BroadcastReceiver connectivityReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        mActivationCodeView = (EditText) findViewById(R.id.email);
        webView = (WebView) findViewById(R.id.webView2);

        webView.setVerticalScrollBarEnabled(false);
        // Shows the about text from an HTML string resource rather than from a URL.
        webView.loadData(getString(R.string.login_about), "text/html", "utf-8");
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        initProgressBar();

        // Registers this activity to receive the Success and failure callbacks that follow init in
        // attemptLogin.
        EventServiceManager.getInstance().setIdentityStatus(this);
        mRepNameView = (EditText) findViewById(R.id.password);
        mRepNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The login IME action, or IME_NULL from an Enter key, starts a login; any other
                // action returns false and gets the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // Prefills both fields with the values saved by the last ShowDashBoardScreen; null means
        // nothing was saved yet.
        if(TempSharedPrefence.getUserID(this) != null)
        {
            mActivationCodeView.setText(TempSharedPrefence.getUserID(this));
        }
        if(TempSharedPrefence.getPassword(this) != null)
        {
            mRepNameView.setText(TempSharedPrefence.getPassword(this));
        }

        mLoginFormView = findViewById(R.id.login_form);
        // Registers the connectivity receiver once per activity instance; onDestroy removes it.
        checkInternetConnection();
    }

    /**
     * Makes the dialog on the first call only; later calls return the same instance.
     */
    public ProgressDialog initProgressBar(){

        if(mProgressDialog==null){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMessage("Please wait..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return  mProgressDialog;
    }

    public void attemptLogin() {

        // Reset errors.
        mActivationCodeView.setError(null);
        mRepNameView.setError(null);

        // Store values at the time of the login attempt.
        String activationCode = mActivationCodeView.getText().toString();
        String repName = mRepNameView.getText().toString();

        // Both fields are checked before the method returns, so both errors show at once; when
        // both are empty the rep name field gets focus, because it is checked last.
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(activationCode)) {
            mActivationCodeView.setError(getString(R.string.error_field_required));
            focusView = mActivationCodeView;
            cancel = true;
        }
        if (TextUtils.isEmpty(repName)) {
            mRepNameView.setError(getString(R.string.error_repname_required));
            focusView = mRepNameView;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // When there is no network, the method shows only a toast: no spinner is shown and
            // init is not called.
            if (DeviceUtils.isNetworkConnected(this)) {
                showProgress(true);
                // The outcome arrives through Success or failure, and both dismiss the spinner
                // shown just above.
                EventServiceManager.getInstance().init("XrxCQyjgtHS5pRnMSnQzaKsNK0mZBODSX/nO2SpNcL+hsALkgCApqMUrnk34X6t6AuWF+N3uidSOvlnjkyoIvg==", activationCode, repName, this);
            } else {
                Toast.makeText(this, "Internet Connection is not available!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores "<checkSelfPermission result>#<shouldShowRequestPermissionRationale>"; for example
     * "-1#false" means denied with no rationale, and "0#false" means granted.
     */
    public void checkConditions()
    {
        Log.d("Conditons---",ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)+"--"+ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION));
      String value = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)+
                "#"+
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        TempSharedPrefence.setKeyLast(value,this);

    }
    /**
     * Only request code 0xff is handled. The new permission state is recorded first, and then the
     * dashboard opens only if a login has already succeeded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0xff: {
                checkConditions();
                if(currentLoginStatus)
                {
                    ShowDashBoardScreen();
                }
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    /**
     * Calls initProgressBar first, so show or dismiss never acts on a null dialog.
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        initProgressBar();
        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    /**
     * finish only schedules the activity's closing, so the statements after it still run and the
     * text fields can still be read.
     */
    public void ShowDashBoardScreen() {
        finish();

        // Saves the values that onCreate later uses to prefill the form.
        TempSharedPrefence.setUserID(mActivationCodeView.getText().toString(), this);
        TempSharedPrefence.setPassword(mRepNameView.getText().toString(),this);
        Intent i = new Intent();
        i.setClass(this, WebActivity.class);
        TempSharedPrefence.setKeyLogout(false, this);
        // Uses the user ID that was just saved, which is the activation code; for a code "A1" the
        // link ends in "/A1". WebActivity loads this link.
        TempSharedPrefence.setWebLink("https://sso.eventportal.example/EVENT_ID/" + TempSharedPrefence.getUserID(this), this);
        startActivity(i);
    }

    public String getSuccesMsg() {
        return succesMsg;
    }

    public void setSuccesMsg(String succesMsg) {
        this.succesMsg = succesMsg;
    }

    /**
     * The callback may run off the main thread, so the dialog and handler work is done inside
     * runOnUiThread.
     */
    @Override
    public void Success(final String s) {
        System.out.println(s);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                setSuccesMsg(s);
                // Goes through loginHandler's permission gate instead of opening the dashboard
                // directly.
                loginHandler.sendEmptyMessage(0);


            }
        });
    }


    @Override
    public void failure(final String s) {
        // A null message, or one containing "unexpected end of stream on Connection", shows
        // "Server not available!". A message containing "Protocol not found" only dismisses the
        // spinner. Any other message is shown as a toast.
        if (s != null && !s.contains("unexpected end of stream on Connection")) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    if (!s.contains("Protocol not found")) {
                        ShowToast(s);
                    }
                }
            });

        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    ShowToast("Server not available!");
                }
            });
        }
    }


    public void ShowToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {

        // Unregisters only a receiver that checkInternetConnection actually registered.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        super.onDestroy();
    }

    private void checkInternetConnection() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Reads the "networkInfo" extra carried by the CONNECTIVITY_CHANGE broadcast.
                    NetworkInfo netInfo = intent.getExtras().getParcelable("networkInfo");
                    NetworkInfo.State state = netInfo.getState();
                    Log.d("TEST Internet", netInfo.toString() + " " + state.toString());
                    // Only a loss of connection reacts here: it hides the spinner, and getting the
                    // connection back does not retry the login.
                    if (state != NetworkInfo.State.CONNECTED) {
                        // Hide the progress dialog when connectivity is lost
                        showProgress(false);

                    } // end of if for checking state.
                }

            }; // end of anonymous inner class

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            // registering our receiver
            this.registerReceiver(connectivityReceiver, intentFilter);
        }
    }
}
