// Stand-in for the Helpshift SDK (not served by Maven Central): records the delegate, the metadata callback and the last screen shown with its config; counts pushes handled since the conversation was last shown.
package com.helpshift.support;

import android.app.Activity;
import android.net.Uri;

import com.helpshift.HelpshiftUser;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;

public final class Support
{
    public enum EnableContactUs
    {
        ALWAYS,
        AFTER_VIEWING_FAQS,
        NEVER
    }

    public interface Delegate
    {
        void didReceiveNotification(int count);
        void sessionBegan();
        void sessionEnded();
        void newConversationStarted(String newConversationMessage);
        void userRepliedToConversation(String newMessage);
        void conversationEnded();
        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);
        void displayAttachmentFile(File screenshotFile);
        void displayAttachmentFile(Uri imageUri);
        void userClickOnAction(ActionType actionType, String data);
        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);
    }

    public static Delegate delegate;
    public static MetadataCallable metadataCallback;
    /** Pushes handled by Core since the last showConversation. */
    public static int unreadCount;
    /** "conversation", "faqs", "faqSection:<id>" or "singleFaq:<id>"; null until a show call. */
    public static String lastShown;
    public static ApiConfig lastConfig;
    public static Activity lastActivity;

    private Support()
    {
    }

    public static void setDelegate(Delegate d)
    {
        delegate = d;
    }

    public static void setMetadataCallback(MetadataCallable callback)
    {
        metadataCallback = callback;
    }

    public static int getNotificationCount()
    {
        return unreadCount;
    }

    public static void showConversation(Activity activity, ApiConfig config)
    {
        show(activity, "conversation", config);
        unreadCount = 0;
    }

    public static void showFAQs(Activity activity, ApiConfig config)
    {
        show(activity, "faqs", config);
    }

    public static void showFAQSection(Activity activity, String sectionId, ApiConfig config)
    {
        show(activity, "faqSection:" + sectionId, config);
    }

    public static void showSingleFAQ(Activity activity, String questionId, ApiConfig config)
    {
        show(activity, "singleFaq:" + questionId, config);
    }

    private static void show(Activity activity, String screen, ApiConfig config)
    {
        lastActivity = activity;
        lastShown = screen;
        lastConfig = config;
    }
}
