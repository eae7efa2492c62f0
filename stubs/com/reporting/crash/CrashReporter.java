package com.reporting.crash;

import android.util.Log;

/**
 * Stand-in for a crash-reporting service: it sends nothing and logs each exception.
 */
public class CrashReporter
{
    private static final CrashReporter instance = new CrashReporter();
    public final Core core = new Core();

    public static CrashReporter getInstance()
    {
        return instance;
    }

    public static class Core
    {
        public void logException(Throwable throwable)
        {
            Log.e("CrashReporter", "logged", throwable);
        }
    }
}
