// Stand-in for the Helpshift SDK (not served by Maven Central): records init, install, login, token and pushes in public static fields; nothing is sent.
package com.helpshift;

import android.content.Context;
import android.content.Intent;

import com.helpshift.campaigns.Campaigns;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each push, whether an Intent or a map, raises both Support's and Campaigns' unread counts by one
 * at once, where the real SDK turns a push into a notification; login keeps only the user's
 * identifier and drops the email.
 */
public final class Core
{
    public static All provider;
    public static int initCount;
    public static String apiKey;
    public static String domain;
    public static String appId;
    public static InstallConfig installConfig;
    public static String loggedInUserId;
    public static String deviceToken;
    /** Each handled push: the Intent or the Map<String,String> it came as. */
    public static final List<Object> handledPushes = new ArrayList<>();

    private Core()
    {
    }

    public static void init(All provider)
    {
        Core.provider = provider;
        initCount++;
    }

    public static void install(Context context, String apiKey, String domain, String appId, InstallConfig config)
            throws InstallException
    {
        if (isEmpty(apiKey) || isEmpty(domain) || isEmpty(appId))
            throw new InstallException("apiKey, domain and appId must not be empty");

        Core.apiKey = apiKey;
        Core.domain = domain;
        Core.appId = appId;
        Core.installConfig = config;
    }

    public static void handlePush(Context context, Intent intent)
    {
        onPush(intent);
    }

    public static void handlePush(Context context, Map<String, String> data)
    {
        onPush(data);
    }

    public static void registerDeviceToken(Context context, String token)
    {
        deviceToken = token;
    }

    public static void login(HelpshiftUser user)
    {
        loggedInUserId = user.getIdentifier();
    }

    private static void onPush(Object push)
    {
        handledPushes.add(push);
        Support.unreadCount++;
        Campaigns.unreadCount++;
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.isEmpty();
    }
}
