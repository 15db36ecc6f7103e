/*
 * Holds SDK constants (JSON keys, status strings, formats, batch size, config file name) and the
 * endpoint URLs derived from a base URL. BASE_URL starts as null, so every derived URL begins with
 * the text "null" until setBaseUrl runs. setBaseUrl rebuilds the event root and most endpoints
 * from the new base. The single-endpoint setters replace one value each, and a later setBaseUrl
 * overwrites their result.
 */
package com.solvovo.eventanalytics.sdk.utils;

public class AppConfig
{
    public static final String SECRET_KEY_NAME                      = "secretKey";
    public static final boolean ENABLE_SERVICE_LOG                  = true;
    public static final boolean USE_TEST_SERVER                     = false;
    public static final boolean FORCE_UPDATE                        = false;
    public static final String DEFAULT_START_TIME           = "2014-07-15T11:05:00.200";
    public static final String DEFAULT_END_TIME             = "2014-11-25T15:52:15.200";
    public static final int    HTTP_OK                      = 200;
    public static final String MESSAGE_KEY                  = "msg";
    public static final String RESPONSE_MESSAGE_KEY         = "msg";
    public static final String STATUS_KEY                   = "status";
    public static final String SUCCESS_STATUS               = "Success";
    public static final String FAILURE_STATUS               = "Failure";
    public static final String DATE_TIME_FORMAT             = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DEVICE_ID_KEY                = "DeviceID";
    public static final String DEVICE_OS_KEY                = "DeviceOS";
    public static final String BEACON_DATA_KEY              = "BeaconDatas";
    public static final String ERROR_LOG_KEY                = "ErrorLog";
    public static final String DECIMAL_FORMAT               = "%.2f";
    public static final int    BATCH_SIZE                   = 500;
    public static final String CONFIG_FILE_NAME        = "eventsdkproject.properties";
    public static final NotificationStyle NOTIFICATION_STYLE = NotificationStyle.STATUS_BAR;
    /**
     * This field is public and mutable, but assigning it directly rebuilds nothing; only
     * setBaseUrl refreshes the derived URLs.
     */
    public static String BASE_URL                           = null;
    /**
     * Static fields initialize in textual order, so this concatenates the null BASE_URL and yields
     * "null/analytics/event".
     */
    protected static String ANALYTICS_EVENT_URL             = BASE_URL + "/analytics/event";
    protected static String URL_PREFIX                      = "";
    protected static String HANA_INFO_URL                   = ANALYTICS_EVENT_URL + "/info-wearables-hana/get";
    /**
     * The backup starts equal to the primary HANA info URL; after that, only setHanaInfoUrlBackup
     * changes it.
     */
    protected static String HANA_INFO_URL_BACKUP            = ANALYTICS_EVENT_URL + "/info-wearables-hana/get";
    public static String PRIVACY_SETTING_URL                = ANALYTICS_EVENT_URL + "/privacy-setting/post";
    public static String DEVICE_IDENTITY_URL                = ANALYTICS_EVENT_URL + "/device-identity-setting-wearables/post";
    protected static String SDK_ERROR_URL                   = ANALYTICS_EVENT_URL + "/sdk-error-wearables/post";
    protected static String BEACON_DATA_URL                 = ANALYTICS_EVENT_URL + "/beacon-data-wearables/post";

    /**
     * Returns whichever value was assigned last, by setBaseUrl or by setDeviceIdentityUrl.
     */
    public static String getDeviceIdentityUrl() {
		return DEVICE_IDENTITY_URL;
	}

	/**
	 * Replaces only this endpoint; a later setBaseUrl call rebuilds it from the base and loses
	 * this value.
	 */
	public static void setDeviceIdentityUrl(String deviceIdentityUrl) {
		DEVICE_IDENTITY_URL = deviceIdentityUrl;
	}

	public static String getPrivacySettingUrl() {
		return PRIVACY_SETTING_URL;
	}

	/**
	 * Replaces only this endpoint; a later setBaseUrl call rebuilds it from the base and loses
	 * this value.
	 */
	public static void setPrivacySettingUrl(String privacySettingUrl) {
		PRIVACY_SETTING_URL = privacySettingUrl;
	}

	public static String getHanaInfoUrlBackup() {
		return HANA_INFO_URL_BACKUP;
	}

	/**
	 * This is the only way to change the backup URL, because setBaseUrl leaves it untouched.
	 */
	public static void setHanaInfoUrlBackup(String hanaInfoUrlBackup) {
		HANA_INFO_URL_BACKUP = hanaInfoUrlBackup;
	}

	public static String getHanaInfoUrl()
    {
        return HANA_INFO_URL;
    }

    /**
     * Rebuilds the event root and five endpoints from one base. For example, base B gives
     * B/analytics/event/sdk-error-wearables/post. HANA_INFO_URL_BACKUP and URL_PREFIX keep their
     * current values.
     */
    public static void setBaseUrl(String baseUrl)
    {
        // The event root is assigned first because every endpoint below is built from it.
        ANALYTICS_EVENT_URL = baseUrl+"/analytics/event";
        BASE_URL = baseUrl;
        // Only the primary HANA URL is refreshed here, so the backup can fall out of step with it.
        HANA_INFO_URL                           = ANALYTICS_EVENT_URL + "/info-wearables-hana/get";
        
        SDK_ERROR_URL                           = ANALYTICS_EVENT_URL + "/sdk-error-wearables/post";
        BEACON_DATA_URL                         = ANALYTICS_EVENT_URL + "/beacon-data-wearables/post";
        PRIVACY_SETTING_URL                     = ANALYTICS_EVENT_URL + "/privacy-setting/post";
        DEVICE_IDENTITY_URL                     = ANALYTICS_EVENT_URL + "/device-identity-setting-wearables/post";
    }

    public static String getSdkErrorUrl()
    {
        return SDK_ERROR_URL;
    }

    public static String getBeaconDataUrl()
    {
        return BEACON_DATA_URL;
    }

}
