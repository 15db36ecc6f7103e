/*
 * Holds the error code strings and message texts used in SDK error reports, plus classifyError.
 * classifyError maps an exception to one of three codes by testing its type against two groups in
 * a fixed order, and any exception in neither group falls to a third code.
 */
package com.solvovo.eventanalytics.sdk.utils;

import android.os.BadParcelableException;
import android.util.Base64DataException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class ErrorCodes
{
    // error codes
    public static final String CODE_PARAMS_MISSING              = "TN001";
    public static final String CODE_CRYPTO_FAILURE              = "TN003";
    public static final String CODE_IO_FAILURE                  = "TN002";
    public static final String CODE_UNKNOWN_FAILURE             = "TN004";
    public static final String CODE_EVENT_EXPIRED               = "TN009";
    //Error Messages
    public static final String MISSING_MARKER                   = "missing";
    public static final String MSG_PARAMS_MISSING               = "SDK Parameters are missing";
    /**
     * Starts with a space because callers append it directly after a class name.
     */
    public static final String MSG_MANIFEST_MISSING             = " declaration or its actions missing in manifest";
    public static final String MSG_NO_BLE                       = "Device does not have BLE feature";
    public static final String MSG_ADD_EVENT_FAILED             = "Add event info in event table fails";
    public static final String MSG_EVENT_FINISHED               = "Event has already finished";
    public static final String MSG_BEACON_INSERT_FAILED         = "Beacon record insertion problem";
    public static final String MSG_INVALID_SECRET               = "Invalid Event Secret Key";

    /**
     * The order of the groups decides the code, because the first matching instanceof test wins
     * and instanceof also matches subclasses.
     */
    public static String classifyError(Exception e)
    {
        // Subclasses land here too. UnsupportedEncodingException and Base64DataException are
        // IOExceptions, and NumberFormatException is an IllegalArgumentException, so all three
        // return CODE_IO_FAILURE. IllegalBlockSizeException is also in this group.
        if(e instanceof JSONException ||
                e instanceof IOException ||	e instanceof ParseException ||
                e instanceof NullPointerException || e instanceof IllegalAccessException ||
                e instanceof IllegalArgumentException || e instanceof IllegalStateException ||
                e instanceof IllegalBlockSizeException || e instanceof  IllegalMonitorStateException ||
                e instanceof IllegalThreadStateException || e instanceof ArithmeticException ||
                e instanceof ArrayIndexOutOfBoundsException || e instanceof Base64DataException ||
                e instanceof BadParcelableException || e instanceof ClassCastException ||
                e instanceof ClassNotFoundException)
        {
            return CODE_IO_FAILURE;
        }
        else if(e instanceof NoSuchAlgorithmException || e instanceof UnsupportedEncodingException ||
                e instanceof NoSuchPaddingException || e instanceof InvalidKeyException ||
                e instanceof InvalidAlgorithmParameterException || e instanceof IllegalBlockSizeException ||
                e instanceof BadPaddingException)
        {
            // Reached by the remaining listed security exceptions, such as BadPaddingException or
            // InvalidKeyException. IllegalBlockSizeException and UnsupportedEncodingException
            // never arrive here because the first group matched them already.
            return CODE_UNKNOWN_FAILURE;
        }
        else
        {
            // Any other exception gets this code. A null argument does too, since instanceof is
            // false for null.
            return CODE_CRYPTO_FAILURE;
        }

    }

}
