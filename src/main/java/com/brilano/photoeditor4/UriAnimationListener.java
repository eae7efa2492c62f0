/*
 * Delays handing a picked image to the activity until an animation ends, then passes the URI
 * captured at construction to onImagePicked.
 */
package com.brilano.photoeditor4;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;

class UriAnimationListener extends AnimatorListenerAdapter
{
    final MainActivity activity;
    final Uri uri;

    UriAnimationListener(MainActivity activity, Uri uri)
    {
        this.activity = activity;
        this.uri = uri;
    }

    public void onAnimationEnd(Animator animator)
    {
        activity.onImagePicked(uri);
    }
}
