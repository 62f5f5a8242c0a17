/*
 * Wraps the game library's native methods in static Java methods, loading the library and creating
 * one shared lock object when the class is first initialised. Most wrappers that read or change
 * game state enter a synchronized block on sSyncObj, so calls from the game loop, the UI thread
 * and SDK callbacks reach native code one at a time. Other classes take the same lock through
 * GetSyncObj. Input events, GLESVersion, InitDeviceProperties, the quit and restart queries and
 * message building call native code without the lock. A message is built in steps: CreateMessage
 * returns a long handle, the Add methods attach keyed values, and DispatchMessage sends it under
 * the lock.
 */
package com.taltatia.mortar;

import android.os.Build;
import android.util.Log;

// ---------------------------------------------------------------------------
// Dispatches communication from Java to C++.
//
// This class keeps the Java calls to the native functions in one place,
// rather than having the native method names spread over the code.
// Calls that touch game state are made while holding sSyncObj.
// ---------------------------------------------------------------------------

/**
 * Static wrapper around the native game library's JNI methods.
 */
public class NativeGameLib {

	/**
	 * Loads lib<name>.so through System.loadLibrary, so "mortargame" becomes libmortargame.so.
	 * With a_bSilent true, a missing or unlinkable library is logged and reported as false. With
	 * a_bSilent false, the UnsatisfiedLinkError goes to the caller, so that path either returns
	 * true or throws.
	 */
	public static boolean TryLoadLibrary(String a_lib, boolean a_bSilent)
	{
		Log.i("JNI", "Trying to load lib" + a_lib + ".so");
		if (a_bSilent)
		{
			try {
				
				System.loadLibrary(a_lib);
				Log.i("JNI", "Successfully loaded lib" + a_lib + ".so");
				return true;
			} catch (UnsatisfiedLinkError e) {
				Log.e("JNI", "WARNING: Could not load lib" + a_lib + ".so");
				Log.e("JNI", "Reason: " + e.getMessage());
			}

			return false;
		}

		System.loadLibrary(a_lib);
		Log.i("JNI", "Successfully loaded lib" + a_lib + ".so");
		return true;
	}
	
	public static boolean TryLoadLibrary(String a_lib)
	{
		// The one-argument form is the throwing variant, so its callers never see false.
		return TryLoadLibrary(a_lib, false);
	}
	
	public static boolean TryLoadGameLibrary()
	{
		// Because this uses the throwing variant, ret is true whenever the call returns normally;
		// the log only records that value.
		boolean ret = TryLoadLibrary("mortargame");
		Log.v("taltatia.Mortar", "Loading native lib, result: " + ret);
		return ret;
	}

	/**
	 * One monitor for the whole process, shared by the synchronized wrappers here and by outside
	 * code through GetSyncObj.
	 */
	private static Object sSyncObj;
	
	static {
		// Runs once when the class is initialised, so the library is loaded before any native
		// method here can be called. If loading throws, the error leaves the static initialiser
		// before sSyncObj is assigned and class initialisation fails.
		TryLoadGameLibrary();
		sSyncObj = new Object();
	}
	
	/**
	 * Hands out the lock so that code outside this class, such as SDK callbacks calling their own
	 * native methods, is serialised with the wrappers here.
	 */
	public static Object GetSyncObj()
	{
		return sSyncObj;
	}
	
	public static void SystemInit(int w, int h, String s)
	{
		synchronized (sSyncObj)
		{
			native_SystemInit(w, h, s);
		}
	}

	public static void GameInit()
	{
		synchronized (sSyncObj)
		{
			native_GameInit();
		}
	}

	public static void SetStartupTexture(int[] pixels, int w, int h, boolean bilinear)
	{
		synchronized (sSyncObj)
		{
			native_SetStartupTexture(pixels, w, h, bilinear);
		}
	}
	
	public static int GLESVersion()
	{
		// Goes straight to native code without taking the lock.
		return native_GLESVersion();
	}
	
	public static boolean step()
	{
		// Advances the native game by one step while holding the lock; the boolean comes unchanged
		// from native code.
		synchronized (sSyncObj)
		{	
			return native_step();
		}
	}
    
    public static void InitFileManager(String read, String save, String cache, String assetBundle, boolean useExpansionFile)
    {
    	synchronized (sSyncObj)
    	{
    		native_InitFileManager(read, save, cache, assetBundle, useExpansionFile);
    	}
    }

    public static void InitDeviceProperties() 
    {
		// Unlike SystemInit, GameInit and InitFileManager, this init call does not take the lock.
		NativeGameLib.native_InitDeviceProperties();
	}
    
    public static boolean SupportsOpenSL()
    {
    	// Returns false only when Build.MANUFACTURER equals one fixed manufacturer name, compared
    	// ignoring case; every other device reports support.
    	return Build.MANUFACTURER.compareToIgnoreCase("LENOVO") != 0;
    }

	/**
	 * Public and with no Java wrapper, so nothing here takes the lock around it; the JavaVM
	 * pointer is carried as a long.
	 */
	public static native void native_threadEntry(final long javaVM);

	private static native void native_touchEvent(
			int animatedLoopID,
			long motionEventTime,
			int pointerID,
			float x,
			float y,
			float tx,
			float ty);
	
	public static void touchEvent(int animatedLoopID,
			long motionEventTime,
			final int pointerID,
			final float x,
			final float y,
			final float tx,
			final float ty)
	{
		// Touch, key and motion events are forwarded without entering sSyncObj, so they can reach
		// native code while another thread holds the lock.
		native_touchEvent(animatedLoopID, motionEventTime, pointerID, x, y, tx, ty);
	}

	private static native void native_keyEvent(int animatedLoopID, boolean isDown, boolean hasUnicode, int aUnicodeChar);
	
	public static void keyEvent(int animatedLoopID, boolean isDown, boolean hasUnicode, int aUnicodeChar)
	{
		native_keyEvent(animatedLoopID, isDown, hasUnicode, aUnicodeChar);
	}
	
	private static native void native_motionEvent(int animatedLoopID, int actionID, float x, float y);
	
	public static void motionEvent(int animatedLoopID, int actionCode, float x, float y)
	{
		native_motionEvent(animatedLoopID, actionCode, x, y);
	}
	
	private static native void native_onGameControllerAttach(int animatedLoopID, String message);
	
	public static void onGameControllerAttach(int animatedLoopID, String message)
	{
		synchronized (sSyncObj)
		{
			native_onGameControllerAttach(animatedLoopID, message);
		}
	}
	
	private static native void native_onGameControllerDetach(int animatedLoopID);
	
	public static void onGameControllerDetach(int animatedLoopID)
	{
		synchronized (sSyncObj)
		{
			native_onGameControllerDetach(animatedLoopID);
		}
	}
	
	private static native void native_onViewInsetsUpdated(int top, int left, int bottom, int right);
	
	public static void onViewInsetsUpdated(int top, int left, int bottom, int right)
	{
		synchronized (sSyncObj)
		{
			native_onViewInsetsUpdated(top, left, bottom, right);
		}
	}
	
	private static native void native_onPause();

	public static void onPause()
	{
		synchronized (sSyncObj)
		{
			native_onPause();
		}
	}

	private static native void native_onResume(int[] pixels, int w, int h, boolean shouldSave);	

	public static void onResume(int[] pixels, int w, int h, boolean shouldSave)
	{
		synchronized (sSyncObj)
		{
			// The pixel buffer and its width and height go to native code in the same locked call
			// as the shouldSave flag.
			native_onResume(pixels, w, h, shouldSave);
		}
	}
	
	private static native boolean native_onResumeStep();	

	public static boolean onResumeStep()
	{
		synchronized (sSyncObj)
		{
			return native_onResumeStep();
		}
	}
	
	private static native void native_onFocusRetrieved();	
	
	public static void onFocusRetrieved()
	{
		synchronized (sSyncObj)
		{
			native_onFocusRetrieved();
		}
	}
	
	private static native void native_onFocusLost();	
	
	public static void onFocusLost()
	{
		synchronized (sSyncObj)
		{
			native_onFocusLost();
		}
	}
		
	private static native void native_pauseAudioSL();
	
	/**
	 * Pauses the native OpenSL audio.
	 */
	public static void pauseAudioSL()
	{
		synchronized (sSyncObj)
		{
			native_pauseAudioSL();
		}
	}
	
	private static native void native_resumeAudioSL();

	/**
	 * Resumes the native OpenSL audio.
	 */
	public static void resumeAudioSL() 
	{	
		synchronized (sSyncObj)
		{
			native_resumeAudioSL();
		}
	}
	

	private static native void native_saveOnExit();
	
	public static void saveOnExit()
	{
		synchronized (sSyncObj)
		{
			native_saveOnExit();
		}
	}
	
	private native static void native_keyboardUpdateText(String aString,
			int aCursorFrom, int aCursorTo, int aComposingFrom,
			int aComposingTo);

	public static void keyboardUpdateText(String aString, int aCursorFrom,
			int aCursorTo, int aComposingFrom, int aComposingTo)
	{
		synchronized (sSyncObj)
		{
			// Text, cursor range and composing range travel in one locked call, so native code
			// gets them as one update rather than piece by piece.
			native_keyboardUpdateText(aString, aCursorFrom, aCursorTo, aComposingFrom, aComposingTo);
		}
	}
	
	private native static boolean native_keyboardProcessDone();
	
	public static boolean keyboardProcessDone()
	{
		synchronized (sSyncObj)
		{
			return native_keyboardProcessDone();
		}
	}
	
	private native static void native_keyboardProcessCancelled();

	public static void keyboardProcessCancelled()
	{
		synchronized (sSyncObj)
		{
			native_keyboardProcessCancelled();
		}
	}
	
	private static native void native_locationCallback(double latitude,
			double longitude);

	public static void locationCallback(double latitude, double longitude) {
		
		synchronized (sSyncObj) {
			native_locationCallback(latitude, longitude);
		}
	}
	
	private static native void native_userRewardPointsCallback(int rewardPoints);

	public static void userRewardPointsCallback(int rewardPoints) {
		synchronized (sSyncObj) {
			native_userRewardPointsCallback(rewardPoints);
		}
	}

	private static native void native_userRewardSubmittedCallback(int rewardPoints);

	public static void userRewardSubmittedCallback(int rewardPoints) {
		synchronized (sSyncObj) {
			native_userRewardSubmittedCallback(rewardPoints);
		}
	}

	private static native int native_getSettingValue(String key);

	public static int getSettingValue(String key)
	{
		synchronized (sSyncObj)
		{
			// Each setting read or write locks on its own, so a read followed by a write from Java
			// is two separate critical sections.
			return native_getSettingValue(key);
		}
	}
	
	private static native int native_getSettingControl(String key);
	
	public static int getSettingControl(String key)
	{
		synchronized (sSyncObj)
		{
			return native_getSettingControl(key);
		}
	}
	
	private static native String native_getSettingDescription(String key);
	
	public static String getSettingDescription(String key)
	{
		synchronized (sSyncObj)
		{
			return native_getSettingDescription(key);
		}
	}
	
	private static native boolean native_setSettingValue(String key, int value);
	
	public static boolean setSettingValue(String key, int value)
	{
		synchronized (sSyncObj)
		{
			return native_setSettingValue(key, value);
		}
	}
	
	private static native void native_SetAppLicensed(boolean isLicensed);
	
	public static void SetAppLicensed(boolean isLicensed)
	{
		synchronized (sSyncObj)
		{
			native_SetAppLicensed(isLicensed);
		}
	}

	private static native boolean native_GetIsAppLicensed();
	
	public static boolean GetIsAppLicensed()
	{
		synchronized (sSyncObj)
		{
			return native_GetIsAppLicensed();
		}
	}
	
	private static native boolean native_gameRequestedQuit();
	
	public static boolean gameRequestedQuit() 
	{
		// Not synchronised on sSyncObj
		return native_gameRequestedQuit();
	}
	
	private static native boolean native_gameRequestedRestart();
	
	public static boolean gameRequestedRestart() 
	{
		// Not synchronised on sSyncObj
		return native_gameRequestedRestart();
	}
	
	private static native void native_confirmQuitRequest(boolean isYes);

	public static void confirmQuitRequest(boolean isYes) 
	{
		synchronized (sSyncObj)
		{
			native_confirmQuitRequest(isYes);
		}
	}
	
	private static native long native_CreateMessage(String type, String subType, String aContent);
	
	// Not synchronised on sSyncObj
	public static long CreateMessage(String type, String subType, String aContent)
	{
		// The returned long is the handle that the Add methods and DispatchMessage take as
		// messageId.
		return native_CreateMessage(type, subType, aContent);
	}
	
	private static native void native_AddStringValueToMessage(
			long messageId, 
			String key, 
			String value);
	
	public static void AddStringValueToMessage(
			long messageId, 
			String key, 
			String value)
	{
		native_AddStringValueToMessage(messageId, key, value);
	}
	
	private static native void native_AddIntValueToMessage(
			long messageId, 
			String key, 
			long value);
	
	public static void AddIntValueToMessage(
			long messageId, 
			String key, 
			long value)
	{
		// The integer value is carried as a long, so values outside the int range pass through
		// unchanged.
		native_AddIntValueToMessage(messageId, key, value);
	}
	
	private static native void native_AddDoubleValueToMessage(
			long messageId, 
			String key, 
			double value);
	
	public static void AddDoubleValueToMessage(
			long messageId, 
			String key, 
			double value)
	{
		native_AddDoubleValueToMessage(messageId, key, value);
	}
	
	private static native void native_DispatchMessage(
			long messageId);
	
	public static void DispatchMessage(
			long messageId)
	{
		synchronized (sSyncObj)
		{
			// Only the dispatch step takes the lock; creating a message and adding values to it do
			// not.
			native_DispatchMessage(messageId);
		}
	}
	
	private static native void native_SystemInit(int w, int h, String s);
	private static native void native_GameInit();
	private static native void native_SetStartupTexture(int[] pixels, int w, int h, boolean bilinear);
	private static native int native_GLESVersion();
	private static native boolean native_step();
	private static native void native_InitFileManager(String read, String save, String cache, String assetBundle, boolean useExpansionFile);
    private static native void native_InitDeviceProperties();
    
    private static native String native_GetDeviceID();
    public static String GetDeviceID()
    {
        synchronized (sSyncObj)
        {
    		// Reads the device ID from native code under the lock.
    		return native_GetDeviceID();
        }
    }
}
