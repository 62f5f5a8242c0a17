/*
 * Sends game events to AppsFlyer as in-app events with fixed AppsFlyer event and parameter names.
 * Each Emit method builds a map of event parameters. EmitInternal then merges every entry of the
 * caller's attribution bundle into that map and tracks it against MortarGameActivity.sActivity.
 * Deep-link data goes out at once only after AppsflyerCore has finished initialising. Before that,
 * the activity's intent is cached, and AppsflyerCore replays it when setup completes.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerAnalyticsService
{
	private static final String TAG = "AppsFlyer";
	
	public static void SetUserId(String customerId)
	{
		Log.d(TAG, "Setting customerId");
		AppsFlyerLib.getInstance().setCustomerUserId(customerId);
	}
	
	/**
	 * Before initialisation, only the intent's data and extras are cached. A later call made
	 * before init replaces them, so only the last intent is replayed.
	 */
	public static void SendDeepLinkData(Activity activity) 
	{
		if(!AppsflyerCore.IsInitialised())
		{
			Log.d(TAG,"Queueing intent data for app open attribution");
			AppsflyerCore.CacheIntentData(activity);
			return;
		}

		Log.d(TAG, "Sending Appsflyer deeplink data");
		AppsFlyerLib.getInstance().sendDeepLinkData(activity);
	}
	
	/**
	 * No standard parameters are added, so the event carries only the attribution bundle's
	 * entries.
	 */
	public static void Emit(String eventName,Bundle attributionData) {
		EmitInternal(eventName, null, attributionData);
	}
	
	// Ad reporting
	public static void EmitAdShown(String adType, String placementId, Bundle attributionData)
	{
		Map<String, Object> valueMap = new HashMap<String, Object>();
		valueMap.put("af_adrev_ad_type", adType);	
		valueMap.put("af_adrev_placement_id", placementId);
		
		EmitInternal("af_ad_view", valueMap, attributionData);
	}
	
	public static void EmitAdClicked(String adType, String placementId, Bundle attributionData)
	{
		Map<String, Object> valueMap = new HashMap<String, Object>();
		valueMap.put("af_adrev_ad_type", adType);	
		valueMap.put("af_adrev_placement_id", placementId);

		EmitInternal("af_ad_click", valueMap, attributionData);
	}
	
	// Game specific
	
	public static void EmitIAPBegin(String contentId, double price, String currency, Bundle attributionData) {
		// Use case specific parameters
		Map<String, Object> valueMap = new HashMap<String, Object>();
		valueMap.put("af_price", price);
		valueMap.put("af_content_id", contentId);
		valueMap.put("af_currency", currency);

		EmitInternal("af_initiated_checkout", valueMap, attributionData);
	}

	public static void EmitIAPPurchased(String contentId, double revenue, String currency, Bundle attributionData) {
		// Use case specific parameters
		Map<String, Object> valueMap = new HashMap<String, Object>();
		valueMap.put("af_revenue", revenue);
		valueMap.put("af_content_id", contentId);
		valueMap.put("af_currency", currency);
		
		EmitInternal("af_purchase", valueMap, attributionData);
	}
	
	public static void EmitLevelUp(long level, Bundle attributionData) {
		// Use case specific parameters
		Map<String, Object> valueMap = new HashMap<String, Object>();
		// The long is narrowed to int, so levels above Integer.MAX_VALUE wrap, for example
		// 2147483648 becomes -2147483648.
		valueMap.put("af_level", (int)level);
		
		EmitInternal("af_level_achieved", valueMap, attributionData);
	}
	
	public static void EmitTutorialComplete(long tutorialId, Bundle attributionData) {

		// Use case specific parameters
		Map<String, Object> valueMap = new HashMap<String, Object>();
		// The id is narrowed to int and sent as a string, so tutorial 7 becomes "7".
		valueMap.put("af_content_id", Integer.toString((int)tutorialId));
		
		EmitInternal("af_tutorial_completion", valueMap, attributionData);
	}

	public static void EmitAchievementUnlocked(String description, Bundle attributionData) {
		// Use case specific parameters
		Map<String, Object> valueMap = new HashMap<String, Object>();
		valueMap.put("af_description", description);
		EmitInternal("af_achievement_unlocked", valueMap, attributionData);		
	}
	
	// Internal
	private static void EmitInternal(String eventName, Map<String, Object> eventValues, Bundle attributionData)
	{
		Log.d(TAG,"Emitting Appsfyler event: " + eventName);
		
		// Emit passes no map, so an empty one is created to hold the bundle entries.
		if(eventValues == null)
			eventValues = new HashMap<String, Object>();
		
		//convert attribution data to HashMap values
		for (String key : attributionData.keySet()) {
			// Bundle entries are written after the event parameters, so a bundle key such as
			// "af_revenue" overrides the computed value. attributionData must not be null.
			eventValues.put(key, attributionData.get(key));
		}
		
		AppsFlyerLib.getInstance().trackEvent(
					MortarGameActivity.sActivity, 
					eventName, 
					eventValues);
	}
}
