/*
 * Empties an item slot when its remove button is clicked, clearing the preview bitmap and the
 * activity's stored image, then reselecting that slot.
 */
package com.brilano.photoeditor4;

import android.view.View;
import android.widget.ImageView;

class ItemRemoveClickListener implements View.OnClickListener
{
    final MainActivity activity;

    ItemRemoveClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        // The remove button must sit directly inside the item layout, which holds both the preview
        // image and the Integer slot index tag.
        View itemLayout = (View)v.getParent();
        ImageView imageView = (ImageView)itemLayout.findViewById(R.id.item_preview_image_view);
        imageView.setImageBitmap(null);

        int i = (Integer)itemLayout.getTag();
        activity.clearImage(i);
        activity.updateItemCount();
        v.setVisibility(View.INVISIBLE);
        activity.selectItemPreview(itemLayout);
    }
}
