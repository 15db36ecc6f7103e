/*
 * Static helpers for an event-analytics SDK that read device state, format and compare dates, turn
 * beacon readings into `EventRecord`s, and decode host credentials. `parseHostCredentials` is the
 * main stateful path: it calls `decrypt`, splits the plaintext on a pipe, then writes the host to
 * `EventPreferenceStore` and `AppConfig`. `buildDeviceInfo` gathers values from several sibling
 * helpers into one JSON object. `formatDateTime` writes timestamps in the same pattern and
 * zero-offset zone that `parseUtcDate` reads, and `isPastDate` uses `compareDates` to judge them.
 * The only shared mutable state is the static `cipherKey`, which `decrypt` overwrites before each
 * use.
 */
package com.solvovo.eventanalytics.sdk.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.estimote.sdk.a;
import com.estimote.sdk.m;
import com.estimote.sdk.o;
import com.solvovo.eventanalytics.sdk.core.ErrorReporter;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.modal.EventRecord;
import com.solvovo.eventanalytics.sdk.service.HostCredentials;
import com.solvovo.eventanalytics.sdk.service.ErrorReport;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils extends m {

    /**
     * `compareDates` returns only these three values, and `isPastDate` tests its result against
     * them.
     */
    public static final int ORDER_BEFORE = -1;
    public static final int ORDER_EQUAL = 0;
    public static final int ORDER_AFTER = 1;
    public static final String KEY_DAY = "Day";
    public static final String KEY_START_DATE_TIME = "StartDateTime";
    public static final String KEY_END_DATE_TIME = "EndDateTime";
    public static final String KEY_REMINDER_TRIES = "ReminderTries";
    public static final String KEY_NOTIFICATION_STATUS = "NotificationStatus";
    public static final String KEY_DAY_WISE_SCHEDULE = "DayWiseSchedule";
    private static final String PROXIMITY_IMMEDIATE_LABEL = "Immediate";
    private static final String PROXIMITY_NEAR_LABEL = "Near";
    private static final String PROXIMITY_FAR_LABEL = "Far";
    private static final String PROXIMITY_UNKNOWN_LABEL = "Unknown";
    private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
    private static final String CIPHER_IV = "bFYosVo4pTS3iNU=";
    private static final String DEFAULT_TEXT = "abcd";
    private static final String PIPE_SEPARATOR_REGEX = "\\|";
    private static final String TAG = DeviceUtils.class.getSimpleName();
    /**
     * Assigned inside `decrypt` on every call before it is read, so no earlier setup is needed.
     */
    private static String cipherKey;

    /**
     * `Date.compareTo` may return any sign and magnitude, so this folds it to -1, 0 or 1; e.g. a
     * later first date gives `ORDER_AFTER`. A null argument in either position throws a
     * `NullPointerException`.
     */
    public static int compareDates(Date firstDate, Date secondDate) {
        int compareResult = firstDate.compareTo(secondDate);
        return compareResult > 0 ? ORDER_AFTER : compareResult == ORDER_EQUAL ? ORDER_EQUAL : ORDER_BEFORE;
    }

    public static EventRecord createBeaconEvent(a beacon, Context context) {
        // The one computed distance fills both distance slots of the record. The timestamp is
        // taken at call time. The event id is whatever was last stored under "EventID", so it
        // should be saved before beacons are recorded.
        double distance = a(beacon);
        return new EventRecord(
                beacon.a(),
                beacon.d(),
                beacon.e(),
                beacon.g(),
                beacon.f(),
                distance,
                distance,
                getProximityLabel(beacon),
                now(),
                EventPreferenceStore.getWhitelistedString("EventID", context),
                null
        );
    }

    /**
     * Returns null unless the decrypted text holds exactly two pipe-separated parts. Decryption
     * failures propagate as the declared checked exceptions rather than giving null.
     */
    public static HostCredentials parseHostCredentials(String qrString, Context context) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        HostCredentials hostCredentials = null;

        String eventDetails = decrypt(qrString).trim();
        if (eventDetails.contains("|")) {
            // `split` drops trailing empty strings, so "abc|" yields one part and returns null;
            // "a|b|c" yields three parts and also returns null.
            String[] arrayData = eventDetails.split("\\|");
            if (arrayData.length == 2) {
                // The second part is both persisted as "keyHost" and set as the base URL before
                // the credentials are built, so later requests use the new host even if the caller
                // discards the return value.
                EventPreferenceStore.setStringPreference("keyHost", arrayData[1], context);
                AppConfig.setBaseUrl(arrayData[1]);
                hostCredentials = new HostCredentials(arrayData[0], arrayData[1]);
            }
        }
        return hostCredentials;
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
     * IPv6. Returns null when no such address exists or when listing interfaces throws
     * `SocketException`.
     */
    public static String getDeviceIp() {
        String ip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress();
                        Log.i(TAG, "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return ip;
    }

    public static String getScreenResolution(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels + "x" + outMetrics.heightPixels;
    }

    /**
     * Takes the method name of the top stack frame; a null exception gives "".
     */
    public static String getExceptionMethodName(Exception exception) {
        return exception != null ? exception.getStackTrace()[0].getMethodName() : "";
    }

    /**
     * Formats with millisecond precision in GMT, e.g. "yyyy-MM-dd HH:mm:ss.SSS". GMT and UTC share
     * a zero offset, so `parseUtcDate` reads this output back to the same instant.
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }

    public static String jsonToString(JSONObject jsonObject) {
        return jsonObject == null ? "" : jsonObject.toString();
    }

    /**
     * Scans every non-loopback address and returns the first of the requested family. It returns
     * "" rather than null when nothing matches or when any exception occurs.
     */
    public static String getIpAddress(boolean isIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Uppercasing leaves IPv4 text unchanged but uppercases IPv6 hex and any
                        // zone, e.g. "fe80::1%wlan0" becomes "FE80::1%WLAN0", which the zone trim
                        // then turns into "FE80::1".
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4Address = InetAddressUtils.isIPv4Address(sAddr);
                        if (isIPv4) {
                            if (isIPv4Address) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4Address) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * `DONT_KILL_APP` keeps the app process alive while the component state changes.
     */
    public static void enableComponent(Context context, Class aClass) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = buildComponentName(context, aClass);
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Passing `Integer.MAX_VALUE` asks for all running services; the match compares fully
     * qualified class names.
     */
    public static boolean isServiceRunning(Class serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the current time is strictly after the parsed `currentDate`. A parse
     * failure is reported through `ErrorReporter` and yields false.
     */
    public static boolean isPastDate(String startDate, String currentDate, Context context) {
        boolean status = false;
        try {
            Date curDate = new Date(System.currentTimeMillis());
            status = compareDates(curDate, parseUtcDate(currentDate)) != ORDER_BEFORE && compareDates(curDate, parseUtcDate(currentDate)) != ORDER_EQUAL;
        } catch (ParseException e) {
            ErrorReport errorReport = new ErrorReport(ErrorCodes.classifyError(e), e);
            ErrorReporter.logError(context, TAG, errorReport);
        }
        return status;
    }

    /**
     * Subtracts `date2` from `date1` and truncates toward zero, e.g. +90 minutes gives 1 and -90
     * minutes gives -1. The sign follows the argument order.
     */
    public static int hoursBetween(Date date1, Date date2) {
        long milliseconds1 = date1.getTime();
        long milliseconds2 = date2.getTime();
        long diff = milliseconds1 - milliseconds2;
        long diffHours = diff / ((1000 * 60 * 60));
        return (int) diffHours;
    }

    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Keys are short codes for manufacturer, model, unique id, OS release, network country, IPv4
     * address, language and screen size. If a put throws `JSONException`, the object returned
     * keeps only the keys added before the failure.
     */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MF", Build.MANUFACTURER);
            jsonObject.put("DM", Build.MODEL);
            jsonObject.put("UID", DeviceUtils.getDeviceUniqueId(context));
            jsonObject.put("SV", Build.VERSION.RELEASE);
            jsonObject.put("CC", DeviceUtils.getNetworkCountryCode(context));
            // `getIpAddress` returns "" instead of null, so "IP" is stored as "" when no IPv4
            // address is found.
            String ip = DeviceUtils.getIpAddress(true);
            if (ip != null) {
                jsonObject.put("IP", ip);
            }
            jsonObject.put("LG", Locale.getDefault().getLanguage());
            jsonObject.put("SR", DeviceUtils.getScreenResolution(context));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static void disableComponent(Context context, Class aClass) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = buildComponentName(context, aClass);
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private static ComponentName buildComponentName(Context context, Class aClass) {
        return new ComponentName(context, aClass);
    }

    /**
     * Reflects over the static fields of `Build.VERSION_CODES` to find each constant whose value
     * equals `SDK_INT`, giving "Android:<release>:<NAME>:Sdk=<n>". Fields that cannot be read as
     * int keep -1 and never match. If several constants share the value, each one is appended.
     */
    public static String getAndroidVersionInfo() {
        StringBuilder sb = new StringBuilder();
        String strAndroidVer = "Android:" + Build.VERSION.RELEASE;
        sb.append(strAndroidVer);
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;
            try {
                // The object argument is ignored for static fields; `getInt` only reads the
                // constant.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (fieldValue == Build.VERSION.SDK_INT) {
                sb.append(':').append(fieldName).append(':');
                sb.append("Sdk=").append(fieldValue);
            }
        }
        return sb.toString();
    }

    /**
     * Reports the country of the registered network, not of the SIM or the locale.
     */
    public static String getNetworkCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }

    /**
     * Maps the result of `b(beacon)` to a fixed label; any value other than the three matched ones
     * becomes "Unknown".
     */
    public static String getProximityLabel(a beacon) {
        o proximity = b(beacon);
        return proximity.equals(o.IMMEDIATE) ? PROXIMITY_IMMEDIATE_LABEL :
                proximity.equals(o.FAR) ? PROXIMITY_FAR_LABEL :
                        proximity.equals(o.NEAR) ? PROXIMITY_NEAR_LABEL : PROXIMITY_UNKNOWN_LABEL;
    }

    /**
     * Throws `ParseException` when the text does not fit the pattern; it is the counterpart of
     * `formatDateTime`.
     */
    public static Date parseUtcDate(String utcDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(utcDate);
    }

    /**
     * Matches only the connectivity-change broadcast, for use when registering a receiver.
     */
    public static IntentFilter createConnectivityFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    /**
     * A null context gives the literal "Android" instead of reading preferences.
     */
    public static String getDeviceUniqueId(Context context) {
        return context != null ? EventPreferenceStore.getWhitelistedString("DeviceUniqueId", context) : "Android";
    }


    /**
     * Builds a new `AesCipher` per call with the stored key and the fixed IV; exceptions from
     * decryption propagate to the caller.
     */
    public static String decrypt(String encrypted) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        cipherKey = "YOUR_CIPHER_KEY";
        AesCipher cipher = new AesCipher();
        return cipher.decrypt(encrypted, cipherKey, CIPHER_IV);
    }


    /**
     * Lifts all StrictMode thread checks for the calling thread only, so disk and network work
     * there no longer triggers policy violations.
     */
    public static void permitAllStrictMode() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * True if either wifi or mobile reports connected. Any exception, including one from a missing
     * network entry, is caught and gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return wifi.isConnected() || mobile.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to "Unknown" when the package lookup fails.
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

}
