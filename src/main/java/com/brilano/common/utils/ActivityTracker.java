package com.brilano.common.utils;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public class ActivityTracker
{
    /** Logs the activity's start as an analytics event. */
    public static void trackStart(Activity activity)
    {
        FlurryAgent.logEvent("Start " + activity.getClass().getName());
    }
}
