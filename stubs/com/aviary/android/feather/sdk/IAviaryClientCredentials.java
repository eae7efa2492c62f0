package com.aviary.android.feather.sdk;

/**
 * Stand-in for the photo-editor SDK's credentials interface, which the application implements.
 */
public interface IAviaryClientCredentials
{
    String getClientID();

    String getClientSecret();

    String getBillingKey();
}
