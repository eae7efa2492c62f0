package com.aviary.android.feather.sdk.internal.utils;

import android.os.Build;

/**
 * Stand-in for the photo-editor SDK's API level helper.
 */
public final class ApiHelper
{
    public static final boolean AT_LEAST_16 = Build.VERSION.SDK_INT >= 16;

    private ApiHelper()
    {
    }
}
