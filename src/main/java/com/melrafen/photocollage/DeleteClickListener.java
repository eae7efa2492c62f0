package com.melrafen.photocollage;

import android.view.View;
import android.widget.ImageView;

import com.brilano.photoeditor4.R;

class DeleteClickListener implements View.OnClickListener
{
    final MainActivity activity;

    DeleteClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        // The delete button sits directly inside the item layout, whose tag is the slot index.
        View itemLayout = (View) v.getParent();
        ((ImageView) itemLayout.findViewById(R.id.item_preview_image_view)).setImageBitmap(null);

        activity.clearSlot((Integer) itemLayout.getTag());
        activity.updateFilledCount();
        v.setVisibility(View.INVISIBLE);
        // The emptied slot becomes the selected one.
        activity.selectItemPreview(itemLayout);
    }
}
