/*
 * Builds a FeatherActivity intent: each setter puts the data uri or one extra on it and returns
 * the same builder for chaining, and build returns that intent.
 */
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

/**
 * Stand-in for the photo-editor SDK's intent builder. It fills the same extras the app's own
 * fallback path puts on a FeatherActivity intent.
 */
public final class AviaryIntent
{
    private AviaryIntent()
    {
    }

    public static class Builder
    {
        final Intent intent;

        public Builder(Context context)
        {
            intent = new Intent(context, FeatherActivity.class);
        }

        public Builder setData(Uri uri)
        {
            intent.setData(uri);
            return this;
        }

        public Builder withOutput(Uri uri)
        {
            intent.putExtra("output", uri.getPath());
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format)
        {
            intent.putExtra("output-format", format);
            return this;
        }

        public Builder withOutputSize(MegaPixels size)
        {
            intent.putExtra("output-hires-megapixels", size.ordinal());
            return this;
        }

        public Builder withNoExitConfirmation(boolean value)
        {
            intent.putExtra("tools-vibration-disabled", value);
            return this;
        }

        public Builder saveWithNoChanges(boolean value)
        {
            intent.putExtra("save-on-no-changes", value);
            return this;
        }

        public Builder withPreviewSize(int size)
        {
            intent.putExtra("max-image-size", size);
            return this;
        }

        public Intent build()
        {
            return intent;
        }
    }
}
