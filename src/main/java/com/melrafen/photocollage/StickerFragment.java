/*
 * Adds one category button per entry of photoeditor4's MainActivity.stickerCounts, each showing
 * that category's first sticker. A category click marks that button, stores the category and puts
 * a StickerAdapter for it on the grid. A grid tap loads that sticker from assets, adds it to the
 * collage as a StickerView and closes the panel. The category field links the two handlers.
 */
package com.melrafen.photocollage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.brilano.common.ui.StickerView;
import com.brilano.common.utils.BitmapHelper;
import com.brilano.photoeditor4.R;
import com.brilano.photoeditor4.StickerAdapter;

/**
 * The photo editor's sticker categories and grid; a tap puts that sticker on the collage.
 */
public class StickerFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    ViewGroup categories;
    GridView gridView;
    int category;

    /**
     * Positions are zero-based and file numbers one-based: path(2, 0) is
     * images/sticker/s2/s2_1.png.
     */
    static String path(int category, int position)
    {
        return "images/sticker/s" + category + "/s" + category + "_" + (position + 1) + ".png";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.pc_fragment_sticker, container, false);
        categories = (ViewGroup) view.findViewById(R.id.pc_sticker_categories);
        gridView = (GridView) view.findViewById(R.id.pc_sticker_grid);
        gridView.setOnItemClickListener(this);
        for (int c = 0; c < com.brilano.photoeditor4.MainActivity.stickerCounts.length; c++)
        {
            ImageButton button = new ImageButton(getActivity());
            button.setImageBitmap(BitmapHelper.getInstance().loadAssetBitmap(getActivity(), path(c, 0)));
            button.setBackgroundResource(R.drawable.button_selected);
            button.setTag(c);
            button.setOnClickListener(this);
            categories.addView(button);
        }
        // Selecting the first category at once sets category and the grid's adapter before any
        // item can be tapped.
        onClick(categories.getChildAt(0));
        return view;
    }

    // A category button shows its stickers and is the one selected
    @Override
    public void onClick(View v)
    {
        for (int i = 0; i < categories.getChildCount(); i++)
        {
            // Only the clicked button stays selected.
            categories.getChildAt(i).setSelected(categories.getChildAt(i) == v);
        }
        category = (Integer) v.getTag();
        gridView.setAdapter(new StickerAdapter(getActivity(), category));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The same path rule maps the tapped position to its file; if loading gives null, nothing
        // is added, but the panel still closes.
        Bitmap bitmap = BitmapHelper.getInstance().loadAssetBitmap(getActivity(), path(category, position));
        if (bitmap != null)
        {
            AppState.collageView.addView(new StickerView(getActivity(), bitmap));
        }
        ((MainActivity) getActivity()).closeFragment();
    }
}
