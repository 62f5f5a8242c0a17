/*
 * Wraps the BytePlus AppLog SDK. Initialise configures and starts it for the application of
 * MortarGameActivity.sActivity. The other static methods send named events and user-profile
 * properties, after turning Bundles or single values into a JSONObject for AppLog.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.picker.Picker;
import com.spaghetti.fast.utils.SdkHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BytePlusAnalyticsService
{
	private static final String TAG = "BytePlus";

	/**
	 * Always returns true. MortarGameActivity.sActivity must already be set, or getApplication
	 * throws. The SDK's language and region come from the language and country codes of the locale
	 * that SdkHelper supplies.
	 */
	public static boolean Initialise()
	{
        final String appId = "YOUR_BYTEPLUS_APP_ID";
        final String channel = "GooglePlay";
        InitConfig config = new InitConfig(appId, channel);
        config.setUriConfig(1);  // BytePlus server deployment region

        final Application application = MortarGameActivity.sActivity.getApplication();
        config.setPicker(new Picker(application, config));
        config.setAutoTrackEnabled(true);                   // Enable automatic event logging
        config.setH5CollectEnable(false);                   // Disable H5 interaction data collection

        AppLog.setEncryptAndCompress(true);
        Locale curLocale = SdkHelper.getDefault();
        config.setLanguage(curLocale.getLanguage());
        config.setRegion(curLocale.getCountry());

        config.setAutoStart(true); // Initialization of BytePlus
        AppLog.init(application, config);

        return true;
	}

    // Set Unique User ID
    public static void SetUserId(String userId) {
	    Log.d(TAG, "Setting BytePlus userUniqueId");
        AppLog.setUserUniqueID(userId);
    }

    /**
     * Logs an event with the bundle's entries as its parameters.
     * @param eventName event name
     * @param eventData extra info
     */
    public static void Emit(String eventName, Bundle eventData)
    {
        // A JSONException stops the copy at the failing key, for example a NaN double, but the
        // keys copied before it are still sent. eventData must not be null.
        JSONObject eventDataJson = new JSONObject();

        Log.d(TAG, "Emitting BytePlus event: " + eventName);

        try {
            for (String key : eventData.keySet()) {
                eventDataJson.put(key, eventData.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLog.onEventV3(eventName, eventDataJson);
    }

    // User Profile Functions
    private static void SetUserPropertyInternal(String key, Object value){
	    // Each property is sent in its own profileSet call. If the put fails, for example on a NaN
	    // or infinite double, an empty object is still sent.
	    JSONObject eventData = new JSONObject();
	    Log.d(TAG, "Updating BytePlus user property: " + key);

	    try {
            eventData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

	    AppLog.profileSet(eventData);
    }

	/**
	 * The String, long and double overloads all box their value and share SetUserPropertyInternal.
	 */
	public static void SetUserProperty(String key, String value) {
		SetUserPropertyInternal(key, value);
	}

	public static void SetUserProperty(String key, long value) {
		SetUserPropertyInternal(key, value);
	}

	public static void SetUserProperty(String key, double value) {
		SetUserPropertyInternal(key, value);
	}
    
}
