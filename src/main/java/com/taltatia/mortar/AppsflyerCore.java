/*
 * Holds process-wide AppsFlyer state: an initialisation flag, install and app-open attribution
 * maps delivered by the SDK's conversion listener, and intent data cached before setup. Initialise
 * posts SDK setup to the UI thread and returns at once. Until that runnable and the later SDK
 * callbacks run, IsInitialised stays false and the attribution getters return empty bundles. Once
 * setup succeeds, cached deep-link data is replayed through the current activity's intent.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsflyerCore {

	private static final String TAG = "AppsFlyer";
	private static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";	
	/**
	 * Set only at the end of a successful setup inside the UI-thread runnable. After that,
	 * AppsflyerAnalyticsService stops caching intents and sends deep links directly.
	 */
	private static boolean s_isInitialised;
	private static Map<String, Object> s_installAttribution;
	private static Map<String, String> s_appOpenAttribution;
	private static Uri m_sourceIntentData;
	private static Bundle m_sourceIntentExtras;
	
	public static boolean HasInstallAttributionData() {
		return s_installAttribution != null;
	}
	
	public static boolean HasAppOpenAttributionData() {
		return s_appOpenAttribution != null;
	}
	
	public static boolean IsInitialised() {
		return s_isInitialised;
	}
	
	/**
	 * Null values are skipped, and other values are stored through toString, so a Boolean true
	 * becomes the string "true".
	 */
	public static Bundle GetInstallAttributionData()
	{
		Bundle attributionData = new Bundle();
		
		if(s_installAttribution == null)
			return attributionData;
		
		// Convert from map to bundle
		for (Map.Entry<String, Object> entry : s_installAttribution.entrySet()) {
		    
			Object value = entry.getValue();
			
			if(value == null)
				continue;
			
		    String valueString = value.toString();
		    String key = entry.getKey();			   
		    
		    attributionData.putString(key, valueString);
		}
		
		return attributionData;
	}
	
	public static Bundle GetAppOpenAttributionData()
	{
		Bundle attributionData = new Bundle();
		
		if(s_appOpenAttribution == null)
			return attributionData;
		
		// Convert from map to bundle
		for (Map.Entry<String, String> entry : s_appOpenAttribution.entrySet()) {
		    
			attributionData.putString(entry.getKey(),entry.getValue());			   
		}
		
		return attributionData;
	}
	
	/**
	 * Both data and extras may be null. The activity's intent is read now, so later changes to it
	 * are not seen.
	 */
	public static void CacheIntentData(Activity activity)
	{
		Log.d(TAG,"Caching intent data");
		m_sourceIntentData = activity.getIntent().getData();
		m_sourceIntentExtras = activity.getIntent().getExtras();
	}
	
	public static void Initialise(String userId)
	{
		// Calls after a successful setup return here. A setup that failed or never ran leaves the
		// flag false, so a later call tries again.
		if(s_isInitialised) {
			return;
		}
		
		Log.d(TAG,"Initialise with userId: " + userId);
		
		// Returns without setting the flag, so Initialise can be called again once the activity
		// exists.
		if (MortarGameActivity.sActivity == null) {
			Log.e(TAG, "Failed to initialise Provider_AppsFlyerBackend - activity is null");
			return;
		}

		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {					
					AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {					
						public void onConversionDataSuccess(Map<String, Object> conversionData) {
							Log.d(TAG,"Received install attribution data!");
							s_installAttribution = conversionData;					
						}
						
						public void onConversionDataFail(String errorMessage) {
							Log.d(TAG,"error getting conversion data: " + errorMessage);
						}
						
						public void onAppOpenAttribution(Map<String, String> conversionData) {
							Log.d(TAG,"Received app open attribution data");
							s_appOpenAttribution = conversionData;
						}
						
						@Override
						public void onAttributionFailure(String errorMessage) {
							Log.d(TAG,"error onAttributionFailure : " + errorMessage);
						}
					};				
					AppsFlyerLib.getInstance().init(
							DEV_KEY, 
							conversionListener, 
							MortarGameActivity.sActivity.getApplicationContext());
					
					AppsFlyerLib.getInstance().setCustomerUserId(userId);
					
					// Check if this is a CCPA restriction
					String ccpaRestricted = KeyStore.GetValue("CcpaRestricted");
					// An empty value counts as "false", and only the exact string "true" turns on
					// the sharing filter for all partners.
					if (ccpaRestricted.equals(""))
						ccpaRestricted = "false";
					Log.i(TAG, "CCPA restriction: " + ccpaRestricted);
					if (ccpaRestricted.equals("true")) 
						AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
					
					AppsFlyerLib.getInstance().startTracking(MortarGameActivity.sActivity.getApplication());

					// Reached only if init, the user id, the sharing check and startTracking
					// completed without throwing. Otherwise the catch logs and the flag stays
					// false.
					s_isInitialised = true;
					
					// Check if we have any cached deeplink data waiting to be sent
					if(m_sourceIntentData != null || m_sourceIntentExtras != null)//only send data if we have some
					{
						SendCachedDeeplinkData();
					}

				} catch (Throwable t) {
					Log.e(TAG, "Failed to initialise AppsFlyer SDK");
				}				
			}
		});
	}
	
	/**
	 * sendDeepLinkData is given only the activity, so the cached data and extras are swapped into
	 * that activity's live intent and then put back. Passing null to replaceExtras clears the
	 * extras again when the intent originally had none. The cached fields are not cleared
	 * afterwards.
	 */
	private static void SendCachedDeeplinkData() 
	{			
		Intent activityIntent = MortarGameActivity.sActivity.getIntent(); 
		
		Uri originalData = activityIntent.getData();
		Bundle originalExtras = activityIntent.getExtras();
		
		if(m_sourceIntentData != null)
			activityIntent.setData(m_sourceIntentData);
		
		if(m_sourceIntentExtras != null)
			activityIntent.replaceExtras(m_sourceIntentExtras);
				
		//Send data to AppsFlyer
		Log.d(TAG,"Sending Appsflyer deeplink data");
		AppsFlyerLib.getInstance().sendDeepLinkData(MortarGameActivity.sActivity);
		
		//Reset to original data
		activityIntent.setData(originalData);
		activityIntent.replaceExtras(originalExtras);		
	}	
}
