/*
 * Holds two static helpers. One registers an activity as the shared loading listener in
 * AppSession. The other checks whether a running process named after this package is in the
 * foreground.
 */
package com.brilano.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SessionHelper
{
    /** The activity receives the loading callbacks until its onDestroy clears them. */
    public static void init(Activity activity)
    {
        // The activity must implement LoadingListener, or this cast throws ClassCastException.
        AppSession.listener = (AppSession.LoadingListener) activity;
    }

    /** True when this app's process is the foreground one. */
    public static boolean isAppInForeground(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null)
        {
            // No process list counts as not in the foreground.
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes)
        {
            // Only a process whose name equals the package name counts.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName()))
            {
                return true;
            }
        }
        return false;
    }
}
