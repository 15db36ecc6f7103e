/*
 * Keeps the SDK's settings and session state in a single Android shared preferences file, read and
 * written through static methods. Most methods open the file by name, read or change one entry,
 * and use a synchronous commit for writes. Lists of events, beacon ranges and privacy options are
 * stored as single strings made by ObjectCodec.serialize and read back with
 * ObjectCodec.deserialize. Several typed accessors act only on a fixed set of key names, compared
 * ignoring case. buildRegions and decrementCounter combine stored values into beacon regions and a
 * counter.
 */
package com.solvovo.eventanalytics.sdk.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.estimote.sdk.Region;
import com.solvovo.eventanalytics.sdk.core.EventManagerBase;
import com.solvovo.eventanalytics.sdk.core.EventSource;
import com.solvovo.eventanalytics.sdk.core.MajorRange;
import com.solvovo.eventanalytics.sdk.core.ObjectCodec;
import com.solvovo.eventanalytics.sdk.service.BeaconInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class EventPreferenceStore {
	/**
	 * The methods pass this same name as a string literal rather than using the constant, so a
	 * rename has to change this constant and every call together.
	 */
	public final static String preferencesName = "EventUserPreferenceData";
	public final static String uniqueTimestampKey = "uniquetimestamp";
	public final static String eventIdKey = "EventID";
	public final static String userIdKey = "UserID";
	public final static String startTimeKey = "StartTime";
	public final static String stopTimeKey = "StopTime";
	public final static String eventFinishedKey = "IsEventFinished";
	public final static String remindMeKey = "IsRemindMe";
	public final static String eventLockedKey = "IsEventLocked";
	public final static String eventSecretKeyName = "EventSecretKey";
	public final static String eventKeyName = "eventKey";
	public final static String encryptedEventKeyName = "encryptedeventKey";
	public final static String bluetoothNotifierKey = "BlueToothNotifier";
	public final static String bleErrorLoggedKey = "BLE_ERROR_LOGGED";
	public final static String connectionStatusKey = "EventDataConnectionStatus";
	public final static String loginStatusKey = "LoginStatus";
	public final static String snoozeIntervalKey = "SnoozeIntervalInSeconds";
	public final static String reminderTriesKey = "ReminderTries";
	public final static String scanWaitPeriodKey = "ScanWaitPeriodInMilliSeconds";
	public final static String scanPeriodKey = "ScanPeriodInMilliSeconds";
	public final static String thresholdMaxRecordsKey = "AndroidThresholdMaxRecords";
	public final static String maxBeaconDataDuringThresholdKey = "MaxItemsForBeaconDataDuringThreshold";
	public final static String allowDashboardKey = "AllowDashboard";
	public final static String androidThresholdRssiKey = "AndroidThresholdRSSI";
	public final static String maxBeaconDataKey = "MaxItemsForBeaconData";
	public final static String maxErrorItemsKey = "MaxItemsForError";
	public final static String pushIntervalKey = "PushIntervalInSeconds";
	public final static String gzipKey = "GZip";
	public final static String updateCounterKey = "UpdateCounter";
	public final static String timeOutIntervalKey = "TimeOutInterval";
	public final static String messageShownKey = "messageShown";
	public final static String hostKey = "keyHost";
	public final static String proximityUuidKey = "ProximityUUID";
	public final static String deviceIdKey = "deviceUniqueID";
	public final static String majorRangeKey = "MajorRange";
	public final static String currentPrivacyOptionKey = "currentPrivacyOption";
	public final static String dateWiseDataKey = "DateWiseData";
	public final static String activationCodeKey = "activationCode";
	public final static String webViewUrlKey = "WebViewURL";
	public final static String repNameKey = "repName";
	public final static String localSuccessNotificationKey = "LocalNotificationSuccessMessage";
	public final static String localBluetoothNotificationKey = "LocalNotificationBluetoothMessage";
	public final static String eventsArrayKey = "EventsArray";
	public final static String rangesArrayKey = "RangesArray";
	public static final String dtsKey = "DTS";
	public final static String privacyOptionsKey = "keyPrivacyOptions";
	public final static String advertisingIdKey = "AdvertisingID";
	public final static String lastSyncDateKey = "LastSyncDate";
	public final static String completeJsonKey = "completeJson";
	public final static String deviceUniqueIdKey = "DeviceUniqueId";
	public static final String deviceInfoDeliveredKey = "isDeviceInfoDelvired";
	/**
	 * Fallback that getValidatedInt returns when an allowed key other than reminder tries has
	 * never been stored.
	 */
	public final static int defaultMaxBeaconItems = 20;
	/**
	 * MODE_PRIVATE is the zero flag, so adding it to Context.MODE_MULTI_PROCESS in the writers
	 * gives the same value as that flag alone.
	 */
	public final static int privateMode = Context.MODE_PRIVATE;
	/**
	 * Shared by all callers and replaced by every buildRegions call, so an array a caller got
	 * earlier is not updated afterwards.
	 */
	public static Region[] regionArray = null;
	public MajorRange rangeBounds;
	public String cachedValueOne;
	public String cachedValueTwo;
	
	SharedPreferences preferences = null;

	/**
	 * The whole list is written as one serialized string under eventsArrayKey. If serialization
	 * throws, no change is staged and the commit leaves the old value in place.
	 */
	public static void saveEvents(ArrayList events, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		try {
			editor.putString(eventsArrayKey, ObjectCodec.serialize(events));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
	}
	
	public static ArrayList getEvents(Context context) {
		// Starts as an empty list, so an IOException during reading still returns an empty list
		// and never null.
		ArrayList ranges = new ArrayList();
		SharedPreferences sharedPreferences = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS);

		try {
			// When nothing is stored yet, the default is a serialized empty list, so
			// deserialization returns an empty list rather than failing.
			ranges = (ArrayList) ObjectCodec.deserialize(sharedPreferences.getString(eventsArrayKey, ObjectCodec.serialize(new ArrayList())));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Stored events cannot be read back: mark the connection down and restart the session
			setBooleanPreference(connectionStatusKey, Boolean.FALSE, context);
			// The connection flag is written before the session restart, and the restart uses the
			// event key read back through the whitelist.
			EventManagerBase.getInstance().startEventSession(getWhitelistedString(eventKeyName,context),context);
			ranges = new ArrayList();
		}
		return ranges;
	}

	/**
	 * Same storage pattern as saveEvents, under rangesArrayKey.
	 */
	public static void saveRanges(ArrayList ranges, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		try {
			editor.putString(rangesArrayKey, ObjectCodec.serialize(ranges));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	public static ArrayList getRanges(Context context) {
		// Unlike getEvents, this starts as null, so an IOException or ClassNotFoundException makes
		// the method return null and callers must handle that.
		ArrayList ranges = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS);

		try {
			ranges = (ArrayList) ObjectCodec.deserialize(sharedPreferences.getString(rangesArrayKey, ObjectCodec.serialize(new ArrayList())));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return ranges;
	}
	
	/**
	 * Stores under any key with no whitelist check. Android treats putString with a null value as
	 * removing the key.
	 */
	public static void putPreferenceValue(String key, String value, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS).edit();
		editor.putString(key,value);
		editor.commit();
	}
	
	/**
	 * Does the same as putPreferenceValue: any key, no check, and a null value removes the entry.
	 */
	public static void putPreferenceString(String key, String value, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void saveUpdateCounter(int counter, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS).edit();
		// Writes the counter directly, bypassing the key check in setKnownIntPreference.
		editor.putInt(updateCounterKey, counter).commit();
	}

	public static int getUpdateCounter(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Returns 0 when no counter has been stored.
		return preferences.getInt(updateCounterKey, 0);
	}
	
	/**
	 * A null key or context returns false instead of opening the file.
	 */
	public static boolean hasPreference(String key, Context context) {
		if(key != null && context != null) {
			SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
			return preferences.contains(key);
		}else return false;
	}
	
	public static int getIntPreference(String key, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Returns 0 for a missing key. SharedPreferences.getInt throws ClassCastException if the
		// key holds a value of another type.
		return preferences.getInt(key, 0);
	}

	/**
	 * Checks that the key exists before reading it through the whitelist, which includes
	 * uniqueTimestampKey, so the result is null only when nothing is stored.
	 */
	public String getUniqueTimestamp(Context context) {
		if(!hasPreference(uniqueTimestampKey, context)) return null;
		
		return getWhitelistedString(uniqueTimestampKey, context);
	}	
	
	/**
	 * Reads the stored list, appends the new entry and writes the whole list back. For example,
	 * stored [A] plus B gives [A, B].
	 */
	public static void appendPrivacyOption(BeaconInfo beaconInfo, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		ArrayList<BeaconInfo> options = getPrivacyOptions(context);
		
		// A null beaconInfo is not appended to an existing list, and that list is written back
		// unchanged.
		if(beaconInfo != null && options != null) options.add(beaconInfo);

		// Reached only when reading failed, so the stored list is replaced by a new one holding
		// just this entry, which may be null.
		if(options == null) {
			options = new ArrayList<BeaconInfo>();
			options.add(beaconInfo);
		}
		
		try {
			editor.putString(privacyOptionsKey, ObjectCodec.serialize(options));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		editor.commit();
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<BeaconInfo> getPrivacyOptions(Context context) {
		// Stays null when reading throws, while a missing key gives an empty list through the
		// serialized default below.
		ArrayList<BeaconInfo> options = null;
		
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS);
		try {
			options = (ArrayList<BeaconInfo>) ObjectCodec.deserialize(preferences.getString(privacyOptionsKey, ObjectCodec.serialize(new ArrayList<BeaconInfo>())));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return options;
	}
	
	/**
	 * After removal, getPrivacyOptions falls back to its serialized empty list and returns an
	 * empty list.
	 */
	public static void removePrivacyOptions(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(privacyOptionsKey);
		editor.commit();
	}
	
	/**
	 * Reads any key with no whitelist check, returning null when the key is absent.
	 */
	public static String getRawString(String key, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}
	
	/**
	 * Removes every entry in the file, including the stored events, ranges, privacy options,
	 * counters and flags.
	 */
	public static void clearAll(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	public static void clearUserId(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS).edit();
		// Putting null removes the key, so later whitelisted reads of userIdKey return null.
		editor.putString(userIdKey, null).commit();
	}
	
	public static String getDts(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Returns null when no DTS value has been stored.
		return preferences.getString(dtsKey, null);
	}

	public static void setDts(String dtsValue, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		// A null value is ignored, so the previously stored value stays in place.
		if(dtsValue != null && context != null) {
			editor.putString(dtsKey, dtsValue).commit();
		}
	}
	
	public static String getLastSyncDate(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Returns null until setLastSyncDate has stored a value.
		return preferences.getString(lastSyncDateKey, null);
	}

	public static void setLastSyncDate(String dateValue, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		// A null date is ignored and does not clear the stored one.
		if(dateValue != null && context != null) {
			editor.putString(lastSyncDateKey, dateValue).commit();
		}
	}
	
	public static String getEventId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Reads the event id directly, without the whitelist check.
		return preferences.getString(eventIdKey, null);
	}

	public static int getScanPeriod(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Returns 500 when the scan period has never been stored.
		return preferences.getInt(scanPeriodKey, 500);
	}

	public static int getThresholdRssi(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Returns -90 when no threshold has been stored.
		return preferences.getInt(androidThresholdRssiKey, -90);
	}
	
	public static int getScanWaitPeriod(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Returns 500 when the wait period has never been stored.
		return preferences.getInt(scanWaitPeriodKey, 500);
	}
	
	public static int getSnoozeInterval(String proximityUUID, Context context) {
		// Each proximity UUID gets its own key, so "abc" reads "abc_snooz". String concatenation
		// turns a null UUID into "null_snooz". Returns 0 when the key is unset.
		String interval = proximityUUID + "_snooz";
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		return preferences.getInt(interval, 0);
	}
	
	public static void setSnoozeInterval(String proximityUUID, int intervalValue, Context context) {
		// Builds the same per-UUID key as getSnoozeInterval, so the two methods pair by UUID.
		String interval = proximityUUID + "_snooz";
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS).edit();
		if(interval != null && context != null) editor.putInt(interval, intervalValue).commit();
	}

	public static int getAllowDashboard(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Returns -1 when nothing has been stored.
		return preferences.getInt(allowDashboardKey, -1);
	}
	
	public static void setAllowDashboard(int allowValue, Context context) {
		// Writes any int without the whitelist check used by setKnownIntPreference.
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE).edit();
		editor.putInt(allowDashboardKey, allowValue).commit();
	}	
	
	/**
	 * Keys outside the list return -1, so callers cannot tell a rejected key from a stored -1. For
	 * example, a negative RSSI threshold of -1 would look the same.
	 */
	public static int getValidatedInt(String key, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		if(key != null && context != null 
				&& ( 
				key.equalsIgnoreCase(scanPeriodKey) ||
				key.equalsIgnoreCase(thresholdMaxRecordsKey) ||
				key.equalsIgnoreCase(maxBeaconDataDuringThresholdKey) ||				
				key.equalsIgnoreCase(androidThresholdRssiKey) || 
				key.equalsIgnoreCase(allowDashboardKey) ||
				key.equalsIgnoreCase(scanWaitPeriodKey) || 
				key.equalsIgnoreCase(reminderTriesKey) || key.equalsIgnoreCase(maxBeaconDataKey) ||
				key.equalsIgnoreCase(maxErrorItemsKey) || key.equalsIgnoreCase(pushIntervalKey) ||
				key.equalsIgnoreCase(timeOutIntervalKey) || key.equalsIgnoreCase(gzipKey)
						)
				) {
			// Among the listed keys, only reminder tries falls back to 0. Every other unset key
			// gives 20, so an unset scan period returns 20 here but 500 from getScanPeriod.
			if(key.equalsIgnoreCase(snoozeIntervalKey) || key.equalsIgnoreCase(reminderTriesKey)) return preferences.getInt(key, 0);
			else return preferences.getInt(key, defaultMaxBeaconItems);
		} else return -1;
	}
	
	/**
	 * Allows the same keys as getValidatedInt plus updateCounterKey, and does nothing for any
	 * other key. Matching ignores case, but the value is stored under the key exactly as passed,
	 * so "gzip" is written under "gzip" and is not seen by reads of "GZip".
	 */
	public static void setKnownIntPreference(String key, int value, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE).edit();
		if(key != null && context != null &&
				(
				key.equalsIgnoreCase(scanPeriodKey) ||
				key.equalsIgnoreCase(thresholdMaxRecordsKey) ||
				key.equalsIgnoreCase(maxBeaconDataDuringThresholdKey) ||				
				key.equalsIgnoreCase(androidThresholdRssiKey) || 
				key.equalsIgnoreCase(allowDashboardKey) ||
				key.equalsIgnoreCase(scanWaitPeriodKey) ||					
				key.equalsIgnoreCase(reminderTriesKey) || 
				key.equalsIgnoreCase(maxBeaconDataKey) ||
				key.equalsIgnoreCase(maxErrorItemsKey) || 
				key.equalsIgnoreCase(pushIntervalKey) || 
				key.equalsIgnoreCase(timeOutIntervalKey) || 
				key.equalsIgnoreCase(gzipKey) || 
				key.equalsIgnoreCase(updateCounterKey)
						)
				) editor.putInt(key, value).commit();
	}
	
	public static void setIntPreference(String key, int value, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS).edit();
		// Stores any key, with no check. decrementCounter relies on this because its key is built
		// from stored times.
		if(key != null && context != null) editor.putInt(key, value).commit();
	}
	
	public static String getStringPreference(String key, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Reads any key with no whitelist check, returning null when the key is absent.
		return preferences.getString(key, null);
	}
	
	/**
	 * Returns null for keys outside the list, even when a value is stored. advertisingIdKey is not
	 * in this list, so that value is read only through getAdvertisingId.
	 */
	public static String getWhitelistedString(String key, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		if(key != null && context != null &&
				(key.equalsIgnoreCase(eventIdKey) ||
				key.equalsIgnoreCase(userIdKey) || 
				key.equalsIgnoreCase(startTimeKey) || 
				key.equalsIgnoreCase(stopTimeKey) || 
				key.equalsIgnoreCase(eventSecretKeyName) || 
				key.equalsIgnoreCase(eventFinishedKey) || 
				key.equalsIgnoreCase(remindMeKey) || 
				key.equalsIgnoreCase(currentPrivacyOptionKey) ||
				key.equalsIgnoreCase(encryptedEventKeyName) ||
				key.equalsIgnoreCase(proximityUuidKey) ||
				key.equalsIgnoreCase(deviceUniqueIdKey) ||
				key.equalsIgnoreCase(majorRangeKey) ||
				key.equalsIgnoreCase(dateWiseDataKey) ||
				key.equalsIgnoreCase(activationCodeKey) ||
				key.equalsIgnoreCase(webViewUrlKey) ||
				key.equalsIgnoreCase(repNameKey) ||
				key.equalsIgnoreCase(localSuccessNotificationKey) ||
				key.equalsIgnoreCase(localBluetoothNotificationKey) ||
				key.equalsIgnoreCase(hostKey) ||
				key.equalsIgnoreCase(uniqueTimestampKey) ||
				key.equalsIgnoreCase(eventKeyName) ||
				key.equalsIgnoreCase(completeJsonKey)
						)
				) return preferences.getString(key, null);
		else return null;
	}	
	
	public static void setTurnoutUserId(String id, String uId, Context context) {
		// Each id has its own key, so id "42" maps to "USERTURNOUTNOW_42".
		String key = "USERTURNOUTNOW_" + id;
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS).edit();
		editor.putString(key,uId);
		editor.commit();
	}

	public static String getTurnoutUserId(String id,Context context) {
		// Reads the key built by setTurnoutUserId for the same id, or null if it was never set.
		String key = "USERTURNOUTNOW_" + id;
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}

	public static void setTurnoutEventId(String id, String uId, Context context) {
		// Uses a separate prefix from the user id entries, so id "42" maps to
		// "EVENTIDTURNOUTNOW_42" and never collides with them.
		String key = "EVENTIDTURNOUTNOW_" + id;
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS).edit();
		editor.putString(key,uId);
		editor.commit();
	}

	public static String getTurnoutEventId(String id, Context context) {
		// Reads the key built by setTurnoutEventId for the same id.
		String key = "EVENTIDTURNOUTNOW_" + id;
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}
	
	public static void setDeviceInfoDelivered(String value,Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS).edit();
		// Stored as a string, not a boolean, so it is read back with getString.
		editor.putString(deviceInfoDeliveredKey,value);
		editor.commit();
	}
	
	public static String getDeviceInfoDelivered(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		// Returns "1" when no value has been stored yet.
		return preferences.getString(deviceInfoDeliveredKey, "1");
	}	
	
	/**
	 * Both a null value and a key outside the list are ignored, so this method cannot clear an
	 * entry. putPreferenceString can, by passing null.
	 */
	public static void setStringPreference(String key, String value, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS).edit();
		if(key != null &&
				value != null &&
				context != null &&
				(key.equalsIgnoreCase(eventIdKey) ||
				key.equalsIgnoreCase(userIdKey) || 
				key.equalsIgnoreCase(startTimeKey) || 
				key.equalsIgnoreCase(stopTimeKey) || 
				key.equalsIgnoreCase(eventFinishedKey) || 
				key.equalsIgnoreCase(eventSecretKeyName) ||
				key.equalsIgnoreCase(activationCodeKey) || 
				key.equalsIgnoreCase(repNameKey) || 
				key.equalsIgnoreCase(localSuccessNotificationKey) ||
				key.equalsIgnoreCase(localBluetoothNotificationKey) ||
				key.equalsIgnoreCase(webViewUrlKey) ||
				key.equalsIgnoreCase(remindMeKey) || 
				key.equalsIgnoreCase(currentPrivacyOptionKey) ||
				key.equalsIgnoreCase(advertisingIdKey) ||
				key.equalsIgnoreCase(deviceUniqueIdKey) ||
				key.equalsIgnoreCase(proximityUuidKey) ||
				key.equalsIgnoreCase(dateWiseDataKey) ||
				key.equalsIgnoreCase(hostKey) ||
				key.equalsIgnoreCase(uniqueTimestampKey) ||
				key.equalsIgnoreCase(eventKeyName) ||
				key.equalsIgnoreCase(encryptedEventKeyName) ||
				key.equalsIgnoreCase(majorRangeKey) ||
				key.equalsIgnoreCase(completeJsonKey)
						)
				) editor.putString(key, value).commit();
	}	
	
	/**
	 * Only the six listed flag keys are written, and any other key is ignored.
	 */
	public static void setBooleanPreference(String key, boolean value, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE).edit();
		if(key != null && context != null &&
				(key.equalsIgnoreCase(eventLockedKey) ||
				key.equalsIgnoreCase(loginStatusKey) || 
				key.equalsIgnoreCase(messageShownKey) ||				
				key.equalsIgnoreCase(bleErrorLoggedKey) ||
				key.equalsIgnoreCase(bluetoothNotifierKey) || 
				key.equalsIgnoreCase(connectionStatusKey))
				) editor.putBoolean(key, value).commit();
	}
	
	/**
	 * Returns false both for an unset flag and for a key outside the list.
	 */
	public static boolean getBooleanPreference(String key, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", Context.MODE_PRIVATE);
		if(key != null && context != null && 
				(key.equalsIgnoreCase(eventLockedKey) ||
				key.equalsIgnoreCase(bleErrorLoggedKey) ||
				key.equalsIgnoreCase(loginStatusKey) || 
				key.equalsIgnoreCase(messageShownKey) || 
				key.equalsIgnoreCase(bluetoothNotifierKey) || 
				key.equalsIgnoreCase(connectionStatusKey)) 
				) return preferences.getBoolean(key, false);
		else return false;
	}
	
	// One region per major value of the stored major range, all sharing the stored proximity UUID
	public static Region[] buildRegions(Context context) {
		// The major range is parsed from the stored whitelisted string, and bounds.min and
		// bounds.max give the first and last major.
		EventSource eventSrc = new EventSource();
		MajorRange bounds = new MajorRange(Objects.requireNonNull(eventSrc), getWhitelistedString(majorRangeKey,context));
		String proximityUUID = getWhitelistedString(proximityUuidKey,context);		
		
		regionArray = null;
		// One slot per major value, inclusive. For example, min 3 and max 5 give 3 slots.
		regionArray = new Region[(bounds.max - bounds.min) + 1];
		
		// If no proximity UUID is stored, the array sized above is returned with every slot null.
		if(proximityUUID != null && bounds != null) {
			regionArray = new Region[(bounds.max - bounds.min) + 1];
			
			for(int i=0; i <= (bounds.max - bounds.min); i++) {
				// Every region uses the identifier "RegionID". The minor is null, and the major is
				// min plus the offset, so min 3 and max 5 give majors 3, 4 and 5.
				Region currentBeaconRegion = new Region("RegionID", proximityUUID, bounds.min + i, null);
				regionArray[i] = currentBeaconRegion;
			}
		}
		return regionArray;
	}
	
	// Counter is keyed by the stored start and stop time and never goes below zero
	public static void decrementCounter(Context context) {
		// Stored start "A" and stop "B" give the key "AB". If both are missing, concatenation
		// gives "nullnull".
		String keyName = getWhitelistedString(startTimeKey,context) + getWhitelistedString(stopTimeKey,context);
		int count = getIntPreference(keyName, context);
		// For example, 3 becomes 2. A count of 0 or less is written back unchanged.
		int retval = count > 0 ? count - 1 : count;
		setIntPreference(keyName, retval, context);
	}

	public static String getAdvertisingId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("EventUserPreferenceData", privateMode+Context.MODE_MULTI_PROCESS);
		// Returns an empty string rather than null when no advertising id has been stored.
		return preferences.getString(advertisingIdKey, "");
	}

	/**
	 * Has no body, so calling it leaves all stored state unchanged.
	 */
	public static void noop(Context context) {
		
	}	
}
