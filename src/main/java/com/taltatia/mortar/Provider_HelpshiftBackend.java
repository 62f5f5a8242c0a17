/*
 * Connects the Helpshift support SDK to the game: it installs the SDK, fills its metadata callback
 * from native code, forwards support session events to native code, hands Firebase push data and
 * tokens to the SDK, and opens support and inbox screens on the game activity. m_isCoreInitialised
 * makes Core.init run once, whichever of Initialise, HandleIntent or HandleFCMMessage comes first.
 * m_isInitialised holds back token registration until Initialise has run. m_userId suppresses
 * repeated logins with the same ID. Native calls made from SDK callbacks hold the NativeGameLib
 * lock.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.campaigns.Campaigns;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.MetadataCallable;
import com.helpshift.support.Support;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Provider_HelpshiftBackend
{
    private static final String TAG = "Provider_HShiftBackend";

    private static boolean m_isCoreInitialised = false;
    private static boolean m_isInitialised = false;
    private static String m_userId = null;

    private static void InitialiseCore()
    {
        // Push handling can arrive before Initialise, so each entry point calls this and the flag
        // keeps Core.init to a single run.
        if (m_isCoreInitialised)
            return;

        Log.i(TAG, "InitialiseCore()");

        Core.init(All.getInstance());

        m_isCoreInitialised = true;
    }

    public static void Initialise(String apiKey, String domain, String appId)
    {
        Log.i(TAG, "Initialise()");

        InitialiseCore();

        try
        {
            Context applicationContext = MortarApplication.getContext();
            Resources resources = applicationContext.getResources();
            // The icon is looked up by resource name at run time; if no drawable has that name,
            // getIdentifier returns 0.
            int notificationIcon = resources.getIdentifier("icon_notification", "drawable", applicationContext.getPackageName());

            final InstallConfig requestConfig = new InstallConfig.Builder()
                    .setNotificationIcon(notificationIcon)
                    .setEnableInboxPolling(true)
                    .setEnableInAppNotification(true)
                    .build();

            Core.install(MortarApplication.getContext(), apiKey, domain, appId, requestConfig);
        }
        catch(InstallException e)
        {
            // A failed install is only logged; the delegate, the metadata callback and
            // m_isInitialised are still set below.
            Log.e(TAG, "invalid install credentials : ", e);
        }

        Support.setDelegate(new SupportDelegate());

        Support.setMetadataCallback(new MetadataCallable() {
                public Metadata call() {

                    // The game lock is held across the refresh and all indexed reads, so the
                    // counts and the entries they index come from one native state.
                    synchronized (NativeGameLib.GetSyncObj())
                    {
                        UpdateMetadata();

                        HashMap<String, Object> metadata = new HashMap<>();

                        int count = GetMetadataCount();
                        for (int ii = 0; ii < count; ++ii)
                        {
                            String key = GetMetadataKey(ii);
                            String value = GetMetadataValue(ii);

                            // If the same key appears at two indices, the later value wins because
                            // HashMap.put replaces the earlier one.
                            metadata.put(key, value);
                        }

                        ArrayList<String> userTags = new ArrayList<String>();

                        count = GetUserTagCount();
                        for (int ii = 0; ii < count; ++ii)
                            userTags.add(GetUserTag(ii));

                        // With no tags, the count is 0 and an empty array is passed.
                        return new Metadata(metadata, userTags.toArray(new String[userTags.size()]));
                    }
                }
            });

        // Set before the token check below, because RegisterDeviceToken ignores tokens while this
        // flag is false.
        m_isInitialised = true;

        // Tokens that arrived before this point were dropped by RegisterDeviceToken, so the token
        // FirebaseMessagingService reports is registered here.
        String lastDeviceToken = FirebaseMessagingService.getFcmToken();

        if (lastDeviceToken != null)
        {
            RegisterDeviceToken(lastDeviceToken);
        }

        Log.i(TAG, "--- Initialise Done ---");
    }

    static void HandleIntent(Context context, Intent intent)
    {
        Log.d(TAG, "HandleIntent()");

        InitialiseCore();

        Core.handlePush(context, intent);
    }

    static void HandleFCMMessage(RemoteMessage message)
    {
        Log.d(TAG, "HandleFCMMessage()");

        InitialiseCore();

        Core.handlePush(MortarApplication.getContext(), message.getData());
    }

    static void RegisterDeviceToken(String deviceToken)
    {
        Log.d(TAG, "RegisterDeviceToken() token: " + deviceToken);

        // Before Initialise, the token is only logged; Initialise then fetches a token itself.
        if (m_isInitialised)
        {
            Log.d(TAG, "Registering with push token: " + deviceToken);
            Core.registerDeviceToken(MortarApplication.getContext(), deviceToken);
        }
    }

    public static void SetUserId(String userId)
    {
        // Repeating the same non-null ID does nothing. A different ID, or the first call, replaces
        // m_userId and logs in again.
        if ((m_userId != null) && (m_userId.equals(userId)))
            return;

        m_userId = userId;

        HelpshiftUser user = new HelpshiftUser.Builder(userId, null)
                .build();
        Core.login(user);
    }

    public static int GetNotificationCount()
    {
        return Support.getNotificationCount();
    }

    public static int GetNewsNotificationCount()
    {
        return Campaigns.getCountOfUnreadMessages();
    }

    private static ApiConfig CreateConfig(boolean bHideContactUs)
    {
        // Full privacy is read from native code on every call, without the game lock. When
        // bHideContactUs is true, contact-us is disabled; otherwise the builder default stands.
        ApiConfig.Builder requestConfigBuilder =
                new ApiConfig.Builder().setEnableFullPrivacy(GetFullPrivacy());

        if (bHideContactUs)
            requestConfigBuilder.setEnableContactUs(Support.EnableContactUs.NEVER);

        return requestConfigBuilder.build();
    }

    public static void ShowConversation()
    {
        // Conversations always use the default contact-us setting, and every screen here opens on
        // MortarGameActivity.sActivity.
        Support.showConversation(MortarGameActivity.sActivity, CreateConfig(false));
    }

    public static void ShowFAQ(boolean bHideContactUs)
    {
        Support.showFAQs(MortarGameActivity.sActivity, CreateConfig(bHideContactUs));
    }

    public static void ShowFAQSection(String sectionId, boolean bHideContactUs)
    {
        Support.showFAQSection(MortarGameActivity.sActivity, sectionId, CreateConfig(bHideContactUs));
    }

    public static void ShowFAQPage(String questionId, boolean bHideContactUs)
    {
        Support.showSingleFAQ(MortarGameActivity.sActivity, questionId, CreateConfig(bHideContactUs));
    }

    public static void ShowInbox()
    {
        Campaigns.showInbox(MortarGameActivity.sActivity);
    }

    private static native boolean GetFullPrivacy();
    private static native int GetMetadataCount();
    private static native String GetMetadataKey(int index);
    private static native String GetMetadataValue(int index);
    private static native int GetUserTagCount();
    private static native String GetUserTag(int index);
    private static native void OnSessionBegan();
    private static native void OnSessionEnded();
    private static native void OnNewConversationStarted();
    private static native void UpdateMetadata();

    /**
     * Only session start, session end and new conversation reach native code, each under the game
     * lock; the other delegate callbacks do nothing.
     */
    private static class SupportDelegate implements Support.Delegate
    {
        public void didReceiveNotification(int count)
        {
        }

        public void sessionBegan()
        {
            synchronized (NativeGameLib.GetSyncObj())
            {
                OnSessionBegan();
            }
        }

        public void sessionEnded()
        {
            synchronized (NativeGameLib.GetSyncObj())
            {
                OnSessionEnded();
            }
        }

        public void newConversationStarted(String newConversationMessage)
        {
            synchronized (NativeGameLib.GetSyncObj())
            {
                // The conversation text is not passed on; native code only learns that a
                // conversation started.
                OnNewConversationStarted();
            }
        }

        public void userRepliedToConversation(String newMessage)
        {
        }

        public void conversationEnded()
        {
        }

        public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback)
        {
        }

        public void displayAttachmentFile(File screenshotFile)
        {
        }

        public void displayAttachmentFile(Uri imageUri)
        {
        }

        public void userClickOnAction(ActionType actionType, String data)
        {
        }

        public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason)
        {
        }
    }
}
