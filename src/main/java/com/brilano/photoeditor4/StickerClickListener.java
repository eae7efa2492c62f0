/*
 * Adds a sticker to the editor when a grid cell is tapped. It decodes the chosen asset into a
 * StickerView placed on the activity's editor layout, then hides the sticker picker and brings
 * back the menus. It reaches the activity through the CategoryClickListener that created it.
 */
package com.brilano.photoeditor4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.brilano.common.ui.StickerView;

import java.io.IOException;
import java.io.InputStream;

class StickerClickListener implements AdapterView.OnItemClickListener
{
    final CategoryClickListener parent;
    final int category;

    StickerClickListener(CategoryClickListener parent, int category)
    {
        this.parent = parent;
        this.category = category;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        this.parent.activity.deactivateViews();
        // Uses the same numbering as StickerAdapter, so the tapped cell and the added sticker come
        // from one file.
        String assetPath = "images/sticker/s" + this.category + "/" + "s"  + this.category + "_" + (position + 1) + ".png";
        try (InputStream is = this.parent.activity.getAssets().open(assetPath))
        {
            Bitmap bm = BitmapFactory.decodeStream(is);
            this.parent.activity.editorLayout.addView(new StickerView(this.parent.activity, bm));
        }
        catch (IOException ex)
        {
            Log.e("Error add sticker ==== ", "" + assetPath);
        }
        // The menus are restored even when the asset fails to load.
        this.parent.activity.restoreTopMenu();
        this.parent.activity.bottomMenuView.setVisibility(View.VISIBLE);
        this.parent.activity.stickerRootView.setVisibility(View.INVISIBLE);
    }
}
