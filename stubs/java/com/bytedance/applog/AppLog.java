// Stand-in for the BytePlus AppLog SDK (not served by Maven Central): keeps the InitConfig, user id, events and profile properties it is given in public static fields; nothing is sent anywhere.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AppLog
{
    /** One logged event: its name and its parameters as a JSON string. */
    public record Event(String name, String json) {}

    public static boolean encryptAndCompress;
    public static Context context;
    /** Null until init. */
    public static InitConfig initConfig;
    public static String userUniqueId;
    public static final List<Event> events = new ArrayList<>();
    /** Profile properties from every profileSet, later values overwriting earlier ones. */
    public static final Map<String, Object> profile = new HashMap<>();

    private AppLog()
    {
    }

    public static void setEncryptAndCompress(boolean enable)
    {
        encryptAndCompress = enable;
    }

    public static void init(Context ctx, InitConfig config)
    {
        context = ctx;
        initConfig = config;
    }

    public static void setUserUniqueID(String id)
    {
        userUniqueId = id;
    }

    public static void onEventV3(String event, JSONObject params)
    {
        events.add(new Event(event, params == null ? null : params.toString()));
    }

    public static void profileSet(JSONObject properties)
    {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            profile.put(key, properties.opt(key));
        }
    }
}
