package com.melrafen.photocollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;

class AnimationEndListener extends AnimatorListenerAdapter
{
    final MainActivity activity;
    final Uri uri;

    AnimationEndListener(MainActivity activity, Uri uri)
    {
        this.activity = activity;
        this.uri = uri;
    }

    /**
     * The photo goes into the selected slot once its flight has ended.
     */
    public void onAnimationEnd(Animator animator)
    {
        activity.setPreviewImage(uri);
    }
}
