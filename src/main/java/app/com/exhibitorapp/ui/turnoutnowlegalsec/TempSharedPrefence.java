/*
 * Reads and writes single values in one SharedPreferences file named "TempPreferenceData", opened
 * with MODE_MULTI_PROCESS. Each setter opens an editor, puts one value and calls commit; each
 * getter returns the stored value or a fixed default. LoginActivity stores the login fields, the
 * logout flag, the permission state and the web link here, and WebActivity reads the link back.
 * Screen privacy values are stored per event under keys built from the event name.
 */
package app.com.exhibitorapp.ui.turnoutnowlegalsec;

import android.content.Context;
import android.content.SharedPreferences;

public class TempSharedPrefence {

    /**
     * Every method below uses this one file name, so all the keys share a single namespace.
     */
    public static final String TEMP_PREFERENCE_DATA = "TempPreferenceData";
    public static final String KEY_USERID = "USERID";
    /**
     * LoginActivity stores the rep name field under this key.
     */
    public static final String KEY_PASSWORD = "PASSWORD";
    private static final String KEY_LOGOUT = "LOGOUT";
    private static final String KEY_WEBLINK = "WEBLINK";
    /**
     * Holds the "<permission result>#<rationale flag>" string written by
     * LoginActivity.checkConditions, for example "-1#false".
     */
    public static final String KEY_LAST = "kelLast";

    public static String getUserID(Context context) {
        String value;
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        // Returns null when nothing has been saved; LoginActivity checks for null before
        // prefilling.
        value = metaPreferences.getString(KEY_USERID, null);
        return value;
    }

    public static void setUserID(String value, Context context) {
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = metaPreferences.edit();

        editor.putString(KEY_USERID, value);

        // commit writes synchronously, so a read right after it sees the new value, as
        // ShowDashBoardScreen's getUserID does.
        editor.commit();
    }

    public static void setKeyLogout(boolean value, Context context) {
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = metaPreferences.edit();

        editor.putBoolean(KEY_LOGOUT, value);

        editor.commit();
    }

    public static boolean getKeyLogout(Context context) {
        boolean value;
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        // Returns false when the flag has never been set.
        value = metaPreferences.getBoolean(KEY_LOGOUT, false);
        return value;
    }

    public static String getKyeLast(Context context) {
        String value;
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        // The default is a single space, which never equals "-1#false"; until checkConditions has
        // run, LoginActivity's gate therefore keeps the screen open whenever location permission
        // is missing.
        value = metaPreferences.getString(KEY_LAST, " ");
        return value;
    }

    public static void setKeyLast(String value, Context context) {
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = metaPreferences.edit();

        editor.putString(KEY_LAST, value);

        editor.commit();
    }

    public static void setWebLink(String value, Context context) {
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = metaPreferences.edit();

        editor.putString(KEY_WEBLINK, value);

        editor.commit();
    }

    public static String getWebLink(Context context) {
        String value;
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        // Returns null when no link is saved, and WebActivity then loads nothing.
        value = metaPreferences.getString(KEY_WEBLINK, null);
        return value;
    }


    public static String getPassword(Context context) {
        String value;
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        value = metaPreferences.getString(KEY_PASSWORD, null);
        return value;
    }

    public static void setPassword(String value, Context context) {
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = metaPreferences.edit();
        editor.putString(KEY_PASSWORD, value);
        editor.commit();
    }

    /**
     * Stores the privacy value for an event under the key "EventName_" + eventName.
     * @param eventName
     * @param privacy
     * @param context
     */

    public static void setScreenPrivacy(String eventName,String privacy,Context context) {
        // The key is built by string concatenation: event "Expo" gives "EventName_Expo", and a
        // null name gives "EventName_null".
        String keyName = "EventName_"+eventName;
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = metaPreferences.edit();
        editor.putString(keyName, privacy);
        editor.commit();
    }
    public static String getScreenPrivacy(String eventName,Context context) {
        String value;
        String keyName = "EventName_"+eventName;
        SharedPreferences metaPreferences = context.getSharedPreferences(TEMP_PREFERENCE_DATA,
                Context.MODE_MULTI_PROCESS);
        value = metaPreferences.getString(keyName, null);
        return value;
    }
}
