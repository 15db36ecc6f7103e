/*
 * Performs the activation login. login sends identifying headers through CallService to
 * AppConfig's info URL, and parseLoginResponse turns the JSON reply into an EventSource while
 * reporting the outcome to the EventServiceManager singleton's listener.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceStore;
import com.solvovo.eventanalytics.sdk.service.CallService;
import com.solvovo.eventanalytics.sdk.utils.AppConfig;
import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginClient {
	
	/**
	 * A null response reports "No Response from server", and an empty string returns null
	 * silently. Only status 1 with msg holding a JSON object string yields an EventSource. Status
	 * 0 forwards msg to failure, any other status or a missing key reports "failure", and
	 * malformed JSON throws JSONException to the caller.
	 */
	private EventSource parseLoginResponse(final String loginResponse,
			Context context) throws JSONException {
		
			if(loginResponse == null)
			{
					if(EventServiceManager.getServiceManager().statusListener!= null)
					{
						EventServiceManager.getServiceManager().statusListener.failure("No Response from server");
					}
					return null;
			}
			
			EventSource eventInfo= new EventSource();
			// for Possible null values
			if(loginResponse != null && !loginResponse.isEmpty())
			{
				JSONObject responseObject = new JSONObject(loginResponse);
				if (responseObject != null && responseObject.has("msg") && responseObject.has("status")) {
					if(responseObject.getInt("status") == 1)
					{
						JSONObject config = new JSONObject(responseObject.getString("msg"));
										
						
						eventInfo.applyConfig(context, config);
						
						EventPreferenceStore.setBooleanPreference("LoginStatus", false, context);

						EventPreferenceStore.setDeviceInfoDelivered("0", context);

						if(EventServiceManager.getServiceManager().statusListener!= null){
							
							
							// When a WebViewURL preference exists, the listener gets "Link#"
							// followed by that value instead of "Success".
							if(EventPreferenceStore.getWhitelistedString("WebViewURL", context)!= null){

								EventServiceManager.getServiceManager().statusListener.Success("Link#"+EventPreferenceStore.getWhitelistedString("WebViewURL", context));	
								
								
							}else{

								EventServiceManager.getServiceManager().statusListener.Success("Success");
								
							}
						}
						
						return eventInfo;
					}
					else if(responseObject.getInt("status") == 0 )
					{
						if(responseObject .has("msg"))
						{
							if(EventServiceManager.getServiceManager().statusListener!= null)
							{
								EventServiceManager.getServiceManager().statusListener.failure(responseObject.getString("msg"));
							}
						}
						else
						{
							if(EventServiceManager.getServiceManager().statusListener!= null)
							{
								EventServiceManager.getServiceManager().statusListener.failure("failure");
							}
						}
					}
					else
					{
						if(EventServiceManager.getServiceManager().statusListener!= null)
						{
							EventServiceManager.getServiceManager().statusListener.failure("failure");
						}
					}
				}
				else
				{
					if(EventServiceManager.getServiceManager().statusListener!= null)
					{
						EventServiceManager.getServiceManager().statusListener.failure("failure");
					}
					
				}
				
			}
				
		return null;

	}

	/**
	 * The body is the buildDeviceInfo JSON only when deviceInfoStatus equals "1" ignoring case,
	 * otherwise empty. A null deviceInfoStatus throws NullPointerException, and a null repName is
	 * sent as an empty header.
	 */
	public EventSource login(String applicationID,
			String activationCode,String repName, String deviceInfoStatus, Context context) throws IOException, JSONException {
		 
		HashMap<String, String> headers = new HashMap<String, String>();
         headers.put("appid", applicationID);
         headers.put("content-type", "application/json");
         headers.put("deviceType", "android");
         headers.put("deviceid", DeviceUtils.getDeviceUniqueId(context));
         headers.put("activationcode",activationCode);
         headers.put("repname",EventServiceManager.nonNullString(repName));
         headers.put("isdeviceinfo",deviceInfoStatus);
		
		String response = CallService.sendRequest(deviceInfoStatus.equalsIgnoreCase("1")?EventServiceManager.buildDeviceInfo(context):"",
				AppConfig.getHanaInfoUrl(), false,
				5000, headers,
				0);
		return parseLoginResponse(response, context);

	}

	
}
