package com.solvovo.eventanalytics.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvovo.eventanalytics.sdk.core.AppVersionHelper;
import com.solvovo.eventanalytics.sdk.core.ErrorReporter;
import com.solvovo.eventanalytics.sdk.core.RequestJsonBuilder;
import com.solvovo.eventanalytics.sdk.modal.EventRecord;
import com.solvovo.eventanalytics.sdk.service.ErrorReport;
import com.solvovo.eventanalytics.sdk.service.BeaconKeyRange;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsDatabase extends SQLiteOpenHelper {

    private static final String BEACON_DATA_ID_COLUMN = "BeaconDataID";
    private static final String RSSI_COLUMN = "RSSI";
    private static final String DISTANCE_COLUMN = "Distance";
    private static final String PROXIMITY_DATE_TIME_COLUMN = "ProximityDateTime";
    private static final String USER_ID_COLUMN = "UserID";
    private static final String EVENT_ID_COLUMN = "EventID";
    private static final String MAJOR_COLUMN = "Major";
    private static final String MINOR_COLUMN = "Minor";

    private static final String ERROR_ID_COLUMN = "ErrorID";
    private static final String ERROR_LOG_TYPE_COLUMN = "ErrorLogTypeCode";
    private static final String ERROR_TAG_COLUMN = "T";
    private static final String ERROR_MESSAGE_COLUMN = "M";
    private static final String DEVICE_OS_COLUMN = "DeviceOS";
    private static final String CREATION_TIME_COLUMN = "CreationDateTime";

    private static final String BEACONS_TABLE = "BeaconsData";
    private static final String ERROR_LOG_TABLE = "ErrorLog";
    private static final String DB_NAME = "EventAnalyticsDB.db";
    private static final String PRIVACY_OPTION_COLUMN = "PrivacyOption";
    private static final String TAG = AnalyticsDatabase.class.getSimpleName();

    private static AnalyticsDatabase instance; // Singleton.
    private static final String[] BEACON_COLUMNS = {BEACON_DATA_ID_COLUMN, RSSI_COLUMN, PROXIMITY_DATE_TIME_COLUMN, MINOR_COLUMN, MAJOR_COLUMN};
    private static final String[] ERROR_COLUMNS = {ERROR_ID_COLUMN, ERROR_LOG_TYPE_COLUMN, ERROR_MESSAGE_COLUMN, ERROR_TAG_COLUMN};
    private static final Map COLUMN_KEYS;

    static {
        // Maps table column names and request fields to the short keys used in exported JSON.
        // Minor and eventKey share the key "A".
        Map m = new HashMap();
        m.put(BEACON_DATA_ID_COLUMN, "M");
        m.put(MAJOR_COLUMN, "MJ");
        m.put(MINOR_COLUMN, "A");
        m.put(PRIVACY_OPTION_COLUMN, "P");
        m.put(DISTANCE_COLUMN, "DS");
        m.put(PROXIMITY_DATE_TIME_COLUMN, "T");
        m.put(RSSI_COLUMN, "R");
        m.put(USER_ID_COLUMN, "U");
        m.put(EVENT_ID_COLUMN, "E");
        m.put("eventKey", "A");
        m.put("BeaconDatas", "S");
        m.put("DeviceID", "DE");
        COLUMN_KEYS = Collections.unmodifiableMap(m);
    }

    public static ArrayList regionList;
    public String eventHash;
    public String eventId;
    private int schemaVersion = 2;
    private String quote = "\"";
    public int lastBeaconId = -1;
    public int lastErrorId = -1;
    public long beaconCount = -1;
    private Context appContext;

    /**
     * Constructor should be private to prevent direct instantiation. make call to static method
     * "getInstance()" instead.
     */
    private AnalyticsDatabase(Context context) {
        // The database version tracks the app version code, so every app update that changes that
        // code runs onUpgrade and drops all stored rows. An app downgrade gives a lower version,
        // which SQLiteOpenHelper rejects by default.
        super(context, DB_NAME, null, getDbVersion(context));
        appContext = context;
    }

    /**
     * Close this cursor and handle exception
     */
    private void closeCursor(Cursor cursor) {

        if (cursor == null)
            return;

        try {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            // Errors raised while closing are reported, and the finally block tries the close
            // again.
            ErrorReporter.logError(appContext, TAG, new ErrorReport("TN002", e));
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Save the App version into Preferences to retrieve it later.
     *
     * @param context
     * @return dbVersion version number as integer
     */
    public static int getDbVersion(Context context) {

        int dbVersion;
        // Saves the current code when it differs from the saved one and uses it; otherwise the
        // saved value is used, which then equals the current code.
        if (AppVersionHelper.getSavedVersion(context) != AppVersionHelper.getVersionCode(context)) {
            AppVersionHelper.saveVersion(context);
            dbVersion = AppVersionHelper.getVersionCode(context);
        } else {
            dbVersion = AppVersionHelper.getSavedVersion(context);
        }
        return dbVersion;
    }

    /**
     * This method gets called the first time the database is opened, and not again
     * unless the database has been dropped and recreated.
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables use AUTOINCREMENT, so ids keep rising and are not reused after deletes. The
        // range deletes below rely on this.
        db.execSQL("CREATE TABLE " + BEACONS_TABLE + " ( " + BEACON_DATA_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MAJOR_COLUMN + " INTEGER " + "" +
                "," + MINOR_COLUMN + " INTEGER " +
                "," + EVENT_ID_COLUMN + " TEXT NOT NULL," + RSSI_COLUMN + " INTEGER " + "," + DISTANCE_COLUMN + " TEXT, " + PROXIMITY_DATE_TIME_COLUMN + " TEXT)");
        db.execSQL(" CREATE TABLE " + ERROR_LOG_TABLE + " ( " + ERROR_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ERROR_LOG_TYPE_COLUMN + " TEXT " + "" +
                "," + ERROR_TAG_COLUMN + " TEXT " + "" +
                "," + ERROR_MESSAGE_COLUMN + " TEXT " + "" +
                "," + DEVICE_OS_COLUMN + " TEXT," + USER_ID_COLUMN + " TEXT" +
                "," + CREATION_TIME_COLUMN + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and every record not yet sent.
        db.execSQL("DROP TABLE IF EXISTS " + BEACONS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ERROR_LOG_TABLE);
        onCreate(db);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context from the
     * first call is kept for the life of the process, and later contexts are ignored.
     */
    public synchronized static AnalyticsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsDatabase(context);
        }
        return instance;
    }

    /**
     * Export the current event's beacon data as JSON object
     *
     * @param maxItems max number of records to export
     * @return JSON string, or null if the event id could not be read
     * @throws JSONException
     */
    private String buildEventJson(String maxItems) throws JSONException {
        // Reset so that -1 means no row was read in this export.
        lastBeaconId = -1;
        // Only the first distinct event id from the table is exported per call; rows of other
        // events wait for later calls.
        JSONObject eventKeyJson = readEventIdJson();
        String constraint = null;
        String[] constraintArgs = null;

        // With no event id, the query has no WHERE clause, but in that case the table is empty.
        if (eventKeyJson.has(EVENT_ID_COLUMN)) {
            try {
            constraintArgs = new String[]{eventKeyJson.getString(EVENT_ID_COLUMN)};
            constraint = EVENT_ID_COLUMN + "=?";
            } catch (JSONException e) {
                ErrorReporter.logError(appContext, TAG, new ErrorReport("TN002", e));
                return null;
            }

        }
        Cursor cursor = null;
        SQLiteDatabase sql = getWritableDatabase();

        cursor = sql.query(true, BEACONS_TABLE, BEACON_COLUMNS, constraint, constraintArgs, null, null, null, String.valueOf(maxItems));


        JSONArray dataArray = new JSONArray();

        JSONObject listItem;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            listItem = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        if (cursor.getString(i) != null) {

                            // Column names are swapped for the short JSON keys in COLUMN_KEYS,
                            // e.g. RSSI becomes "R".
                            listItem.put((String) COLUMN_KEYS.get(cursor.getColumnName(i)), cursor.getString(i));
                            if (cursor.getColumnName(i).equalsIgnoreCase(BEACON_DATA_ID_COLUMN)) {

                               // Overwritten on every row, so after the loop it holds the id of
                               // the last row the cursor returned.
                               setLastBeaconId(cursor.getInt(cursor.getColumnIndex(BEACON_DATA_ID_COLUMN)));
                            }
                        } else {
                            // Null columns are exported as empty strings so each item keeps the
                            // same keys.
                            listItem.put((String) COLUMN_KEYS.get(cursor.getColumnName(i)), "");
                        }
                    } catch (Exception e) {
                        ErrorReporter.logError(appContext, TAG, new ErrorReport("TN002", e));
                    }
                }
            }
            dataArray.put(listItem);
            cursor.moveToNext();
        }

        closeCursor(cursor);

        // Throws JSONException when the table has no beacon rows, because the event id key is then
        // missing; exportEventJson catches it and returns null. The preference key is built from
        // the id, e.g. "EventID(42)" for event 42.
        String hash = EventPreferenceStore.getStringPreference(EVENT_ID_COLUMN + "(" + eventKeyJson.getString(EVENT_ID_COLUMN) + ")", appContext);
        setEventHash(hash);
        setEventId(eventKeyJson.getString(EVENT_ID_COLUMN));

        return new RequestJsonBuilder(appContext).putValue((String) COLUMN_KEYS.get(EVENT_ID_COLUMN), eventKeyJson.get(EVENT_ID_COLUMN))
                .putValue((String) COLUMN_KEYS.get("DeviceID"), DeviceUtils.getDeviceUniqueId(appContext)).putValue((String) COLUMN_KEYS.get("BeaconDatas"), dataArray).build().toString();
    }

    /**
     * Exports error log records on phone, up to the configured maximum, and writes them to a json array
     *
     * @return Json array represents error records.
     */
    private JSONArray readErrorLog() {

        Cursor cursor = null;
        SQLiteDatabase sql = getWritableDatabase();
        String maxItem;

        if (EventPreferenceStore.hasPreference("MaxItemsForError", appContext)) {
            maxItem = String.valueOf(EventPreferenceStore.getValidatedInt("MaxItemsForError", appContext));
        } else {
            // Falls back to 10 records when no limit is stored.
            maxItem = String.valueOf(10);
        }

        cursor = sql.query(true, ERROR_LOG_TABLE, ERROR_COLUMNS, null, null, null, null, null, maxItem);


        JSONArray dataArray = new JSONArray();

        JSONObject listItem;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            listItem = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        if (cursor.getString(i) != null) {

                            // Index 0 is ErrorID, the first entry of ERROR_COLUMNS; it is left out
                            // of the JSON.
                            if (i > 0) {
                                listItem.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            if (cursor.getColumnName(i).equalsIgnoreCase(ERROR_ID_COLUMN)) {

                               // Overwritten on every row, so after the loop it holds the id of
                               // the last row the cursor returned.
                               setLastErrorId(cursor.getInt(cursor.getColumnIndex(ERROR_ID_COLUMN)));
                            }
                        } else {
                            if (i > 0) {
                                listItem.put(cursor.getColumnName(i), "");
                            }
                        }
                    } catch (Exception e) {
                        ErrorReporter.logError(appContext, TAG, new ErrorReport("TN002", e));
                    }
                }
            }
            dataArray.put(listItem);
            cursor.moveToNext();
        }

        closeCursor(cursor);

        return dataArray;
    }

    /**
     * Returns distinct event id from locally saved database.
     *
     * @return Json object  with event id data.
     */
    private JSONObject readEventIdJson() {

        //find distinct event in table

        String distinctEventSql = "SELECT DISTINCT " + EVENT_ID_COLUMN + " FROM " + BEACONS_TABLE;
        Cursor cursor = null;
        SQLiteDatabase sql = getReadableDatabase();
        cursor = sql.rawQuery(distinctEventSql, null);

        JSONObject listItem = new JSONObject();
        if (cursor != null && cursor.moveToFirst()) {
            String eventKey = cursor.getString(cursor.getColumnIndex(EVENT_ID_COLUMN));
            try {
                listItem.put(EVENT_ID_COLUMN, eventKey);
            } catch (JSONException e) {
                ErrorReporter.logError(appContext, TAG, new ErrorReport("TN002", e));
            }
        }

        closeCursor(cursor);

        return listItem;
    }

    /**
     * Counts the beacon records and stores the result as the beacon count.
     *
     * @return the number of beacon records in local database.
     */
    public long getBeaconCount(Context context) {
        beaconCount = DatabaseUtils.queryNumEntries(getReadableDatabase(), BEACONS_TABLE);
        return beaconCount;
    }

    /**
     * Store beacon data in local database.
     *
     * @param eventRecord beacon data to store.
     * @param context
     * @return row id of the new record, or -3 if nothing was stored
     */
    public long insertBeacon(EventRecord eventRecord, Context context, String privacyOption) {
        // -3 marks a skipped record; db.insert itself returns -1 when the insert fails.
        long rowId = -3;
        SQLiteDatabase db = getWritableDatabase();
        String eventID = EventPreferenceStore.getEventId(context);
        // A row is stored only when an event id is set and the RSSI meets the threshold; a
        // value equal to the threshold is kept. It also keeps the NOT NULL EventID column from
        // failing.
        if (eventID != null && eventRecord.getRssi() >= EventPreferenceStore.getThresholdRssi(context)) {

            ContentValues values = new ContentValues();
            values.put(MINOR_COLUMN, eventRecord.getMinor());
            values.put(MAJOR_COLUMN, eventRecord.getMajor());
            values.put(EVENT_ID_COLUMN, eventID);
            values.put(RSSI_COLUMN, eventRecord.getRssi());
            values.put(PROXIMITY_DATE_TIME_COLUMN, DeviceUtils.formatDateTime(eventRecord.getProximityDate()));
            rowId = db.insert(BEACONS_TABLE, null, values);
        }

        return rowId;
    }

    /**
     * Save a error record into local database.
     *
     * @param errorReport error to store
     */
    public long insertError(ErrorReport errorReport) {

        Log.d("addError", errorReport.toString());

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(ERROR_LOG_TYPE_COLUMN, errorReport.getCode());
        values.put(ERROR_MESSAGE_COLUMN, errorReport.getStackTrace());
        // The report's timestamp is stored in the T column and the stack trace in M.
        values.put(ERROR_TAG_COLUMN, errorReport.getTimestamp());
        values.put(DEVICE_OS_COLUMN, DeviceUtils.getAndroidVersionInfo());
        values.put(USER_ID_COLUMN, EventPreferenceStore.getWhitelistedString(USER_ID_COLUMN, appContext));
        // Formats with millisecond precision in the device's default time zone, always 23
        // characters.
        values.put(CREATION_TIME_COLUMN, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(DeviceUtils.now()));
        return db.insert(ERROR_LOG_TABLE, null, values);
    }

    public String getEventId() {
        return eventId;
    }

    public String buildBeaconQuery(String limit, String userId) {
        return "SELECT BeaconDataID , RSSI , Distance , ProximityDateTime , Major , Minor" + " FROM " + BEACONS_TABLE
                + " WHERE " + USER_ID_COLUMN + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + " AND " + BEACON_DATA_ID_COLUMN + " < (SELECT " + BEACON_DATA_ID_COLUMN + " FROM " + BEACONS_TABLE + " WHERE " + USER_ID_COLUMN + " != " + DatabaseUtils.sqlEscapeString(String.valueOf(userId)) + ")" + " LIMIT " + limit;

    }

    public void setLastErrorId(int lastErrorId) {
        this.lastErrorId = lastErrorId;
    }

    public void setBeaconCount(long beaconCount) {
        this.beaconCount = beaconCount;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Removes the events that are not in the given list from the local database.
     *
     * @param eventIdList list of event ids to keep in database
     */
    public void removeStaleEvents(ArrayList eventIdList) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ArrayList dbEvents = listEventIds();

            // removeAll leaves only the stored events that are not in the list.
            dbEvents.removeAll(eventIdList);
            if (dbEvents.size() > 0) {
                for (int i = 0; i < dbEvents.size(); i++) {
                    String query = "DELETE FROM " + BEACONS_TABLE + " WHERE " + EVENT_ID_COLUMN + "=?";
                    try {
                        // A failed delete is reported and the loop goes on with the next event.
                        db.execSQL(query, new Object[]{dbEvents.get(i)});
                    } catch (SQLException e) {
                        ErrorReporter.logError(appContext, TAG, new ErrorReport("TN002", e));
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    public int getLastErrorId() {
        return lastErrorId;
    }

    /**
     * Returns all of the events stored in local database.
     *
     * @return an array list containing event ids.
     */
    public ArrayList listEventIds() {
        ArrayList groupIdList = new ArrayList();

        //find distinct event in table
        String distinctEventSql = "SELECT DISTINCT " + EVENT_ID_COLUMN + " FROM " + BEACONS_TABLE;
        SQLiteDatabase sql = getReadableDatabase();
        Cursor cursor = sql.rawQuery(distinctEventSql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            groupIdList.add(cursor.getString(cursor.getColumnIndex(EVENT_ID_COLUMN)));
            cursor.moveToNext();
        }

        closeCursor(cursor);
        return groupIdList;
    }

    public Cursor assignUser(String userId) {
        SQLiteDatabase db = getWritableDatabase();

        // The returned cursor belongs to the caller, who must close it.
        return db.rawQuery("UPDATE " + BEACONS_TABLE + " SET " + USER_ID_COLUMN + " = ?", new String[]{userId});

    }

    public void setLastBeaconId(int lastBeaconId) {
        this.lastBeaconId = lastBeaconId;
    }

    public int getLastBeaconId() {
        return lastBeaconId;
    }


    public String findTypeName(int minor) {
        // regionList is static and has to be set before this call. The first range in list order
        // that holds the value wins, and null is returned when none matches.
        for (BeaconKeyRange range : (ArrayList<BeaconKeyRange>) AnalyticsDatabase.regionList) {
            if (range.isInRange(minor)) {
                return range.getKey();
            }
        }
        return null;
    }

    /**
     * Extract event as Json object
     *
     * @param maxItem max number of records to export
     * @return JSON string, or null on failure
     */
    public String exportEventJson(String maxItem) {
        String jsonString = null;
        try {
            jsonString = buildEventJson(maxItem);
        } catch (JSONException e) {
            ErrorReporter.logError(appContext, TAG, new ErrorReport("TN002", e));
        }
        return jsonString;
    }

    public String getEventHash() {
        return eventHash;
    }

    /**
     * Deletes the successfully sent records from database up to specific id.
     *
     * @param beaconDataID max record id to delete from database
     */
    public void deleteBeaconsUpTo(int beaconDataID) {
        SQLiteDatabase db = getWritableDatabase();

        // Inclusive bound, limited to the event from the last export. When no export has set the
        // event id, the argument is the string "null".
        String query = "DELETE FROM " + BEACONS_TABLE + " WHERE " + BEACON_DATA_ID_COLUMN + " <= " + beaconDataID + " AND " + EVENT_ID_COLUMN + "=?";

        try {
            db.execSQL(query, new Object[]{String.valueOf(getEventId())});
        } catch (SQLException e) {
            ErrorReporter.logError(appContext, TAG, new ErrorReport("TN002", e));
        }
    }

    public void setEventHash(String eventHash) {
        this.eventHash = eventHash;

    }

    /**
     * Deletes the successfully sent records from database up to specific id.
     *
     * @param errorLogId max record id to delete from database
     */
    public int deleteErrorsUpTo(int errorLogId) {
        // Deletes every error row whose id is at most the given value, inclusive. The result is
        // always 0.
        String deleteErrors = "DELETE FROM " + ERROR_LOG_TABLE + " WHERE " + ERROR_ID_COLUMN + " <= " + errorLogId;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(deleteErrors);

        } catch (SQLException e) {
            ErrorReporter.logError(appContext, TAG, new ErrorReport("TN002", e));
        }

        return 0;
    }

    /**
     * Has beacon data or not
     *
     * @return whether the local database holds beacon records.
     */
    public boolean hasBeaconData() {
        // Refreshes the cached beaconCount as a side effect.
        long count = DatabaseUtils.queryNumEntries(getReadableDatabase(), BEACONS_TABLE);
        setBeaconCount(count);
        return (count > 0);
    }

    /**
     * Export the JSON object representing the stored error records.
     *
     * @return json representing the error records.
     */
    public String buildEventReport() {

        // Uses the same short keys as COLUMN_KEYS ("E", "DE", "S"), plus "OS" for the OS version.
        return new RequestJsonBuilder(appContext).putValue("E",
                EventPreferenceStore.getWhitelistedString(EVENT_ID_COLUMN, appContext))
                .putValue("OS", DeviceUtils.getAndroidVersionInfo())
                .putValue("DE", DeviceUtils.getDeviceUniqueId(appContext))
                .putValue("S", readErrorLog()).build().toString();
    }

    /**
     * Count error records
     *
     * @return whether the local table holds error records
     */
    public boolean hasErrors() {
        long count = DatabaseUtils.queryNumEntries(getWritableDatabase(), ERROR_LOG_TABLE);
        return (count > 0);
    }
}
