package com.brilano.common.utils;

/**
 * App-wide state shared by both activities, so the analytics session is started once.
 */
public class AppSession
{
    /** Callback of the interstitial-ad loader, a service that is not rebuilt here. */
    public interface LoadingListener
    {
        void hideLoadingViews();
    }

    public static LoadingListener listener = null;
    public static boolean sessionStarted = false;
    public static boolean externalEditorOpen = false;
    public static boolean activityResultReceived = false;
}
