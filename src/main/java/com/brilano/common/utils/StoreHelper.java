/*
 * Opens store and help pages in whatever app handles a VIEW intent. Each store method adds a
 * package id to STORE_PAGE and hands the address to open. rateApp uses the app's own package name,
 * so its page follows the installed id.
 */
package com.brilano.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Store and help pages; the app ids are placeholders like the code's own com.example.filtercamera.
 */
public class StoreHelper
{
    public static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    static void open(Activity activity, String url)
    {
        // No exception is caught here, so if no app can handle the intent, startActivity throws.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openPhotoEditorApp(Activity activity)
    {
        open(activity, STORE_PAGE + "com.example.photoeditor");
    }

    public static void openFilterCameraApp(Activity activity)
    {
        open(activity, STORE_PAGE + "com.example.filtercamera");
    }

    public static void openInstaSquare(Activity activity)
    {
        open(activity, STORE_PAGE + "com.example.instasquare");
    }

    /** This app's own page. */
    public static void rateApp(Activity activity)
    {
        open(activity, STORE_PAGE + activity.getPackageName());
    }

    public static void openHelp(Activity activity)
    {
        open(activity, "https://www.example.com/help");
    }
}
