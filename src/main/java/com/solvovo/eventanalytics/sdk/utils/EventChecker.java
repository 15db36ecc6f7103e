/*
 * Adds event checks to the manifest checks. It tests whether an event's time window is still open,
 * loads the event secret key from host credentials parsed out of XML text, and records a locked
 * flag in EventPreferenceStore. The secret key lives in an instance field that loadEventSecret
 * fills and getSecretKey returns.
 */
package com.solvovo.eventanalytics.sdk.utils;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.HostCredentials;
import com.solvovo.eventanalytics.sdk.service.Event;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EventChecker extends ManifestChecker
{
    String secretKey;

    /**
     * Returns true when the current time is not after stopTime (compareDates gives -1 or 0) and
     * stopTime is after the date parsed from description (gives 1). Throws ParseException if
     * either string does not parse. The current time is read separately for each comparison.
     */
    public static boolean isEventActive(Event event) throws ParseException
    {
        return (DeviceUtils.compareDates(new Date(System.currentTimeMillis()),DeviceUtils.parseUtcDate(event.stopTime))
                		== -1 || DeviceUtils.compareDates(new Date(System.currentTimeMillis()),DeviceUtils.parseUtcDate(event.stopTime)) == 0)
                	&&  DeviceUtils.compareDates(DeviceUtils.parseUtcDate(event.stopTime),
                	DeviceUtils.parseUtcDate(event.description)) == 1;
    }

    public void setSecretKey(String secretKey)
    {
        this.secretKey = secretKey;
    }

    /**
     * Returns true only when credentials parse and carry a non-null secret key. Credentials with a
     * null key set the field to null, clearing any earlier key. Null credentials leave the field
     * unchanged.
     */
    protected boolean loadEventSecret(String xmlText, Context context) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException
    {
        boolean success;
        success = false;
        HostCredentials credentials = DeviceUtils.parseHostCredentials(xmlText, context);

        if(credentials != null)
        {

            if(credentials.getSecretKey() != null)
            {
                setSecretKey(credentials.getSecretKey());
                success = true;
            }
            else
            {
                // In this branch getSecretKey is null, so the stored key is cleared.
                setSecretKey(credentials.getSecretKey());
            }
        }

        return success;
    }

    public String getSecretKey()
    {
        return this.secretKey;
    }

    /**
     * Sets the "IsEventLocked" preference to true; this class has no code that sets it back to
     * false.
     */
    protected void markEventLocked(Context context)
    {
        EventPreferenceStore.setBooleanPreference("IsEventLocked", true, context);
    }
}
