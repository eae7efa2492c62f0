package com.melrafen.photocollage.classes;

import android.content.Context;

/**
 * The plain collage of grids 0 to 62: rectangular slots with the corner radius.
 */
public class CollageView extends BaseCollageView
{
    public CollageView(Context context)
    {
        super(context, false);
    }
}
