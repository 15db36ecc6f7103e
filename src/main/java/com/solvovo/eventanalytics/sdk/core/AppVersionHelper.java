/*
 * Reads the installed app's versionCode from PackageManager and keeps it in a private
 * SharedPreferences file, so getSavedVersion can later return the last value written.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionHelper {

	public static final String PREFERENCE_NAME = "com.solvovo.APP_PREFERENCE_PRIVATE";
	
	// Key for storing app version.
    public static final String VERSION_KEY = "com.solvovo.APP_VERSION";
    
    /**
     * Writes only a positive versionCode. A failed lookup gives 0, nothing is stored and false is
     * returned. Otherwise the result is commit's synchronous success flag.
     */
    public static boolean saveVersion(Context context){
        int versionCode = AppVersionHelper.getVersionCode(context);

        boolean success = false;
    
        if(versionCode > 0){
           SharedPreferences preferences = AppVersionHelper.getPreferences(context);
           success = preferences.edit().putInt(VERSION_KEY, versionCode).commit();
        }
        
        return success;
    }
    

    /**
     * Falls back to 0 when getPackageInfo throws NameNotFoundException; the stack trace is printed
     * and not rethrown.
     */
    public static int getVersionCode(Context context){
    int	versionCode = 0 ;
     
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
       
    }

   /**
    * Yields 0 when nothing has been saved, the same value getVersionCode uses for a failed lookup.
    */
   public static int getSavedVersion(Context context){
        return  AppVersionHelper.getPreferences(context).getInt(VERSION_KEY, 0);
    }


    /**
     * Goes through the application context so the preferences handle is not tied to a short-lived
     * Activity context.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static PackageInfo getPackageInfo(Context context)
                    throws PackageManager.NameNotFoundException {
            return context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }
}
