package com.aviary.android.feather.sdk.internal.headless.utils;

/**
 * Stand-in for the photo-editor SDK's output sizes; only the size the app asks for.
 */
public enum MegaPixels
{
    Mp5
}
