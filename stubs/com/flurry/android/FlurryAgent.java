package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flurry analytics SDK (the served versions lack init, setLogEnabled and
 * onStartSession(Context, String)). It sends nothing: it keeps what it is told in memory.
 */
public final class FlurryAgent
{
    public static final List<String> events = new ArrayList<>();
    public static String apiKey;
    public static boolean logEnabled;
    public static boolean sessionActive;
    public static int sessionCount;

    private FlurryAgent()
    {
    }

    public static void setLogEnabled(boolean enabled)
    {
        logEnabled = enabled;
    }

    public static void init(Context context, String key)
    {
        apiKey = key;
    }

    public static void logEvent(String event)
    {
        events.add(event);
    }

    public static void onStartSession(Context context)
    {
        onStartSession(context, apiKey);
    }

    /** A session already running is kept; a new one is counted. */
    public static void onStartSession(Context context, String key)
    {
        if (!sessionActive)
        {
            sessionActive = true;
            sessionCount++;
        }
    }

    public static void onEndSession(Context context)
    {
        sessionActive = false;
    }
}
