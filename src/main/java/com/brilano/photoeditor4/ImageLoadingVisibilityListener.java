/*
 * Ties an image view's visibility to a Universal Image Loader request. The target view is hidden
 * while loading and shown again when loading ends, and either ending, success or failure, also
 * hides the activity's gallery animation view.
 */
package com.brilano.photoeditor4;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ImageLoadingVisibilityListener extends SimpleImageLoadingListener
{
    final MainActivity activity;
    final ImageView imageView;

    ImageLoadingVisibilityListener(MainActivity activity, ImageView imageView)
    {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view)
    {
        // INVISIBLE rather than GONE, so the view keeps its place in the layout while the image
        // arrives.
        imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
        // Failure reveals the view as well, so it does not stay hidden after an unsuccessful load.
        imageView.setVisibility(View.VISIBLE);
        activity.galleryAnimationImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        imageView.setVisibility(View.VISIBLE);
        activity.galleryAnimationImageView.setVisibility(View.INVISIBLE);
    }
}
