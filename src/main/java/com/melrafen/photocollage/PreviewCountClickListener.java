package com.melrafen.photocollage;

import android.view.View;

class PreviewCountClickListener implements View.OnClickListener
{
    final MainActivity activity;

    PreviewCountClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        // The count view closes the picker and shows the collage.
        activity.onImageChosen();
    }
}
