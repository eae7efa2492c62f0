package com.melrafen.photocollage.classes;

import android.content.Context;

/**
 * The fancy collage of grids from 256: oval slots, empty ones showing AppState.addImageFancyBitmap.
 */
public class FancyCollageView extends BaseCollageView
{
    public FancyCollageView(Context context)
    {
        super(context, true);
    }
}
