/*
 * Forwards a click on a preview to MainActivity.selectItemPreview, passing the clicked view.
 */
package com.melrafen.photocollage;

import android.view.View;

class PreviewItemClickListener implements View.OnClickListener
{
    final MainActivity activity;

    PreviewItemClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        // All selection logic stays in the activity.
        activity.selectItemPreview(view);
    }
}
