/*
 * Checks at run time that the host app is set up for the SDK. It verifies that required
 * permissions are granted, the beacon and notifier services are declared, the broadcast receivers
 * are registered for their actions, and the device has Bluetooth LE. Each check returns a boolean.
 * The permission, service and BLE checks report shortfalls through ErrorReporter; the receiver
 * check only returns false.
 */
package com.solvovo.eventanalytics.sdk.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.estimote.sdk.service.BeaconService;
import com.solvovo.eventanalytics.sdk.core.ErrorReporter;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.ActionBroadCastReceiver;
import com.solvovo.eventanalytics.sdk.service.ConnectionServiceRecevier;
import com.solvovo.eventanalytics.sdk.service.EventNotifierService;
import com.solvovo.eventanalytics.sdk.service.ErrorReport;

import java.util.List;

public class ManifestChecker
{
    public static final String CONNECTIVITY_CHANGE_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
    public static final String WIFI_STATE_ACTION          = WifiManager.WIFI_STATE_CHANGED_ACTION;
    public static final String BOOT_COMPLETED_ACTION      = Intent.ACTION_BOOT_COMPLETED;
    public static final String BLUETOOTH_STATE_ACTION     = BluetoothAdapter.ACTION_STATE_CHANGED;

    private static final String TAG
            = ManifestChecker.class.getSimpleName();

    /**
     * Returns true only when every listed permission is granted; an empty list gives false and
     * logs nothing. For example, if BLUETOOTH alone is denied, the result is false and the text
     * logged is " : android.permission.BLUETOOTH missing".
     */
    private boolean checkPermissions(Context context, String... permissions)
    {
        boolean result = false;
        StringBuffer errorMessage = new StringBuffer();

        PackageManager packageManager = context.getPackageManager();

        for(String permission : permissions)
        {
            if(packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
            {
                // Once any denial has been recorded, later grants can no longer set the result
                // back to true.
                if(errorMessage.length()<=0)
                {
                    result = true;
                }
            }
            else
            {
                errorMessage.append(" : "+permission+" "+ ErrorCodes.MISSING_MARKER);
                result = false;
            }

        }

        // All denials are collected first and then reported together in a single log entry.
        if(errorMessage.length() > 0)
        {
            ErrorReporter.logError(context, TAG,
                    new ErrorReport(ErrorCodes.CODE_UNKNOWN_FAILURE, errorMessage.toString()));
        }

        return result;
    }

    public boolean isServiceRegistered(Class aClass, Context context)
    {
        PackageManager manager = context.getPackageManager();

        Intent intent = new Intent(context, aClass);
        // The explicit intent names the class, so the query finds it only if the manifest declares
        // that service.
        List<ResolveInfo> serviceList = manager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // The logged message is the class name followed by MSG_MANIFEST_MISSING.
        if(serviceList.size() <= 0)
        {
            ErrorReporter.logError(context, TAG,
                    new ErrorReport(ErrorCodes.CODE_CRYPTO_FAILURE,
                            aClass.getName()+ErrorCodes.MSG_MANIFEST_MISSING));
        }


        return serviceList.size() > 0;
    }

    /**
     * Counts, over every action, the resolved receivers whose class name matches and whose package
     * is this app's, and returns true when that count equals the number of actions. For example, a
     * receiver registered for 3 of 4 actions gives 3 against 4, so false. With no actions at all
     * it returns true.
     */
    public boolean isReceiverRegistered(Class broadCastReceiver, Context context, String... actions)
    {
        final int expectedCount = actions.length;
        PackageManager packageManager = context.getPackageManager();
        int count = 0;

        for(String action : actions)
        {
            Intent intent = new Intent(action);

            List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_RECEIVERS);


            if(broadcastReceivers.size() > 0)
            {
                for(ResolveInfo info : broadcastReceivers)
                {
                    // Both class name and package are compared, so a same-named receiver in
                    // another app does not count.
                    if(info.activityInfo.name.equals(broadCastReceiver.getName())
                            && info.activityInfo.packageName.equals(context.getApplicationContext().getPackageName()))
                    {
                        count+=1;
                    }
                }

            }

        }

        return count == expectedCount;
    }

    public boolean checkServices(Context context)
    {
        // The && chain stops at the first failure, so the checks after it do not run and log
        // nothing.
        return isServiceRegistered(BeaconService.class, context) &&
                isServiceRegistered(EventNotifierService.class, context) &&
                isReceiverRegistered(ActionBroadCastReceiver.class, context, BOOT_COMPLETED_ACTION,BLUETOOTH_STATE_ACTION, 
                		"event.action.logout" , "event.action.stop.thread")
                		&&
                isReceiverRegistered(ConnectionServiceRecevier.class, context, CONNECTIVITY_CHANGE_ACTION);
    }

    public boolean checkBluetoothLe(Context context)
    {
        boolean hasBleFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        // The stored flag limits the BLE error report to the first call that finds no LE feature;
        // the flag is set before logging.
        if(!hasBleFeature && EventPreferenceStore.getBooleanPreference("BLE_ERROR_LOGGED", context) == false)
        {
            EventPreferenceStore.setBooleanPreference("BLE_ERROR_LOGGED", true, context);
            ErrorReporter.logError(context, TAG,
                    new ErrorReport(ErrorCodes.CODE_UNKNOWN_FAILURE, ErrorCodes.MSG_NO_BLE));
        }

        return hasBleFeature;
    }

    /**
     * All five permissions must be granted for this to return true.
     */
    public boolean checkRequiredPermissions(Context context)
    {
        return checkPermissions(context, Manifest.permission.INTERNET,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WAKE_LOCK);
    }
    
}
