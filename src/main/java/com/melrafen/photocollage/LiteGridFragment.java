package com.melrafen.photocollage;

import android.view.View;

import com.brilano.photoeditor4.R;
import com.melrafen.photocollage.classes.BaseCollageView;

/**
 * The lite grid panel: the grids with as many slots as the collage has, changing it in place.
 */
public class LiteGridFragment extends GridFragment
{
    public LiteGridFragment()
    {
        layout = R.layout.pc_fragment_lite_grid;
    }

    @Override
    boolean offers(int grid)
    {
        return BaseCollageView.slotCount(grid) == AppState.collageView.getImageListSize();
    }

    @Override
    public void onClick(View v)
    {
        ((MainActivity) getActivity()).onButtonGridItem(v);
    }
}
