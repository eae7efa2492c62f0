/*
 * Switches the sticker category when a category button is clicked. It moves the selected state to
 * that button and refills the activity's sticker grid with the category held in the button's tag.
 */
package com.brilano.photoeditor4;

import android.view.View;
import android.widget.ImageButton;

class CategoryClickListener implements View.OnClickListener
{
    final MainActivity activity;

    CategoryClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.selectedStickerButton.setSelected(false);
        activity.selectedStickerButton = (ImageButton) v;
        activity.selectedStickerButton.setSelected(true);
        // The tag must hold an Integer category index; the same index picks the grid's asset
        // folder and travels to StickerClickListener.
        int position = (Integer) v.getTag();
        activity.stickerGridView.setAdapter(new StickerAdapter(activity, position));
        activity.stickerGridView.setOnItemClickListener(new StickerClickListener(this, position));
    }
}
