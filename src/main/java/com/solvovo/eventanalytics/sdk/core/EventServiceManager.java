/*
 * Acts as the public SDK entry point, kept as a singleton. init records the context, Android ID
 * and application id, then registerEvent passes them to the EventManagerBase singleton's
 * registerActivation and turns the outcome into a status string. The IdentityStatus listener set
 * here is read by LoginClient, SavedEventRunnable and EventManagerBase to report asynchronous
 * success or failure. It also builds the device-info JSON that LoginClient sends, and broadcasts a
 * stop request on logout.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.ActionBroadCastReceiver;
import com.solvovo.eventanalytics.sdk.service.ErrorReport;
import com.solvovo.eventanalytics.sdk.utils.AppConfig;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;
import com.solvovo.eventanalytics.sdk.utils.ErrorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;

public class EventServiceManager extends EventManagerBase {
	
	public String applicationId=null;

	private static final String TAG = EventServiceManager.class.getSimpleName();
	private static final String SUCCESS_MESSAGE = "Success";
	private static EventServiceManager sInstance;
	public String secretKey2 = null;
	public Context sdkContext ;
	public IdentityStatus statusListener;
	public String advertisingId = null;
	
	private EventServiceManager()
	{
		
	}
	
	/**
	 * Casts rather than converts, so a non-String object throws ClassCastException; null becomes
	 * "".
	 */
	public static String nonNullString(Object object) {
	    return object == null ? "" : (String) object;
	}
	

	
	
	/**
	 * Returns "Success" whenever registerActivation returns without throwing, even if it did
	 * nothing because the secret was not accepted. Any exception becomes TN009, with the
	 * application id in the report, and the result "Invalid Event Secret Key". A null context or
	 * id gives "SDK Parameters are missing"; an empty id passes this check.
	 */
	private String registerEvent(String activationCode,String repName) {
	
		if(sdkContext != null && applicationId != null)
		{

			setBluetoothNotified(true);

			EventManagerBase eventManager = EventManagerBase.getInstance();

			try {

                if (advertisingId != null
                        && !TextUtils.isEmpty(advertisingId)) {

                    EventPreferenceStore.setStringPreference("AdvertisingID",advertisingId, sdkContext);
                }
				eventManager.registerActivation(applicationId,sdkContext,activationCode,repName);
			
				return SUCCESS_MESSAGE;

			} catch (Exception ex) {
				ErrorReporter.logError(
						sdkContext,
						TAG,
						new ErrorReport("TN009",
								ErrorReport.stackTraceOf(ex) + " Encrypted_Application_ID:" + applicationId));

				return "Invalid Event Secret Key";
			}
		}
		else
		{
			ErrorReporter.logError(
					sdkContext,
					TAG,
					new ErrorReport("TN003",
							"SDK Parameters are missing"));
			
			return "SDK Parameters are missing";
		}
	}


	public static synchronized EventServiceManager getServiceManager() {
		if (sInstance == null) {
			sInstance = new EventServiceManager();
		}
		return sInstance;
	}
	
	public static EventServiceManager getInstance()
	{
		return getServiceManager();
	}
	
	/**
	 * Puts DE, MF, DM, SV, CC, LG and SR, and IP only when getIpAddress returns non-null. A
	 * JSONException leaves the result null, and LoginClient then sends that null as the request
	 * body.
	 */
	public static String buildDeviceInfo(Context context) {
		 RequestJsonBuilder jsonBuilder = new RequestJsonBuilder(context);
		   String deviceInfo = null;
		   try {
			   
			   jsonBuilder.put(
						"DE",
						DeviceUtils.getDeviceUniqueId(context))
						.toString();
			  jsonBuilder.put("MF", Build.MANUFACTURER);
			  jsonBuilder.put("DM", Build.MODEL);
			  jsonBuilder.put("SV", android.os.Build.VERSION.RELEASE);
			  jsonBuilder.put("CC",
			   DeviceUtils.getNetworkCountryCode(context));
			  String ip = DeviceUtils.getIpAddress(true);
			  if(ip != null)
				  jsonBuilder.put("IP", ip);
			  jsonBuilder.put("LG", Locale.getDefault().getLanguage());
			  jsonBuilder.put("SR", DeviceUtils.getScreenResolution(context));
			  
			  deviceInfo= jsonBuilder.toString();
		   } catch (JSONException e) {
			   
		   }
		  
		   return deviceInfo;
		    
			   };
			   
        /**
         * Overrides the base URL only when keyHost is stored and longer than two characters.
         */
        private void applyKeyHost(Context context) {
			if(EventPreferenceStore.hasPreference("keyHost",context) && EventPreferenceStore.getWhitelistedString("keyHost",context)!=null && EventPreferenceStore.getWhitelistedString("keyHost",context).length() > 2 )
       		{
					AppConfig.setBaseUrl(EventPreferenceStore.getWhitelistedString("keyHost",context));
       		}
		}
        /**
         * Reads the secretKey property from assets/eventsdkproject.properties through sdkContext.
         * The result is null when the property is absent or the file cannot be opened; the
         * IOException is logged.
         */
        private String readSecretKey() {
    		String secretKey = null;
    		AssetManager assetMgr = sdkContext.getResources().getAssets();
    		try {
    			// Read from the /assets directory

    			InputStream inputStream = assetMgr
    					.open("eventsdkproject.properties");
    			Properties properties = new Properties();

    			properties.load(inputStream);
    			secretKey = properties.getProperty("secretKey");

    			
    		} catch (IOException e) {
    			ErrorReporter.logError(
    					sdkContext,
    					TAG,
    					new ErrorReport(
    							ErrorCodes.classifyError(e),e));
    			
    		}
    		return secretKey;
    	}
        
        private void storeDeviceId(Context context) {
			EventPreferenceStore
					.setStringPreference(
							"DeviceUniqueId",
							Settings.Secure.getString(context
									.getContentResolver(),
									Settings.Secure.ANDROID_ID), context);
		}
	

	public String getApplicationId() {
		return applicationId;
	}
	
	/**
	 * Later getServiceManager calls get a fresh object with no listener, id or context, while old
	 * references stay usable; resetSyncService then runs on this old object.
	 */
	public synchronized void reset()
	{
		sInstance =  null;
		sInstance = new EventServiceManager();
		    
		resetSyncService();
	}
	
/**
 * sdkContext and applicationId must be set before registerEvent, which rejects nulls. The
 * permission request does not block registration. An empty id is not saved under encryptedeventKey
 * but is still passed on.
 */
public String init(String applicationID, String activationCode,String repName,Context context){
	
	requestLocationPermission(context);
    sdkContext = context;
    
    if(sdkContext  != null  )
    {
    	storeDeviceId(sdkContext);
    }

    this.applicationId = applicationID;

    if (applicationId != null
            && !TextUtils.isEmpty(applicationId)) {

        EventPreferenceStore.setStringPreference(
                "encryptedeventKey", applicationId, context);

    }

    DeviceUtils.permitAllStrictMode();

    setContext(context);

	return registerEvent(activationCode,repName);
}

	/**
	 * Sets LoginStatus to true only if the key already exists, then sends ActionBroadCastReceiver
	 * an explicit broadcast with status "stop" and logoutp "lg".
	 */
	public void logOut(Context context) {
		EventPreferenceStore.clearUserId(context);
		
		if(EventPreferenceStore.hasPreference("LoginStatus", context)){
			EventPreferenceStore.setBooleanPreference("LoginStatus", true, context);
		}
		
	      Intent intent = new Intent(
                  context, ActionBroadCastReceiver.class);
	      intent.putExtra("status", "stop");
	      intent.putExtra("logoutp", "lg");
	      context.sendBroadcast(intent);
		
	}

	public void setIdentityStatus(IdentityStatus statusCallback) {

	statusListener = statusCallback;
	}
}
