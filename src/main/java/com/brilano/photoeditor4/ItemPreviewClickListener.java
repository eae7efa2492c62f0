/*
 * Forwards clicks on an item preview to the activity's selectItemPreview, passing the clicked view
 * itself.
 */
package com.brilano.photoeditor4;

import android.view.View;

class ItemPreviewClickListener implements View.OnClickListener
{
    final MainActivity activity;

    ItemPreviewClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.selectItemPreview(view);
    }
}
