/*
 * Passed to ImageLoader for one preview. It hides that preview when loading starts, and it shows
 * it again and hides the activity's galleryAnimationImage when loading ends, whether the load
 * succeeds or fails.
 */
package com.melrafen.photocollage;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Hides the preview while its image loads, then shows it and hides the flying image.
 */
class ImageLoadListener extends SimpleImageLoadingListener
{
    final MainActivity activity;
    /**
     * The view this listener toggles, which may differ from the view argument the callbacks
     * receive.
     */
    final ImageView imageView;

    ImageLoadListener(MainActivity activity, ImageView imageView)
    {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view)
    {
        imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
        // A failure takes the completion path, so the preview reappears and the flying image is
        // hidden even without a bitmap.
        onLoadingComplete(imageUri, view, null);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        imageView.setVisibility(View.VISIBLE);
        activity.galleryAnimationImage.setVisibility(View.INVISIBLE);
    }
}
