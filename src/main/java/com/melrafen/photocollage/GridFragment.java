/*
 * Builds one button per grid number that offers() accepts, each showing a drawn preview of the
 * grid and tagged with its number. A click passes the button to MainActivity.onGridSelected.
 * offers and layout are the hooks a subclass changes to offer fewer grids in another layout.
 */
package com.melrafen.photocollage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.brilano.photoeditor4.R;
import com.melrafen.photocollage.classes.BaseCollageView;

/**
 * The grid chooser: a button per plain grid (0 to 62) and per fancy grid (from 256), each
 * tagged with its grid number.
 */
public class GridFragment extends Fragment implements View.OnClickListener
{
    /**
     * Must be set before onCreateView runs, for example in a subclass constructor.
     */
    int layout = R.layout.pc_fragment_grid;

    boolean offers(int grid)
    {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(layout, container, false);
        ViewGroup list = (ViewGroup) view.findViewById(R.id.pc_grid_list);
        // 56 dp in pixels, e.g. density 3 gives 168 px.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < BaseCollageView.PLAIN_GRIDS + BaseCollageView.FANCY_GRIDS; i++)
        {
            // Maps the loop index to a grid number: 0 to 62 stay as they are, and 63 to 70 become
            // 256 to 263.
            int grid = i < BaseCollageView.PLAIN_GRIDS ? i : 256 + i - BaseCollageView.PLAIN_GRIDS;
            if (offers(grid))
            {
                ImageButton button = new ImageButton(getActivity());
                button.setImageBitmap(BaseCollageView.preview(grid, size));
                // The receiver reads this tag to know which grid was picked.
                button.setTag(Integer.valueOf(grid));
                button.setOnClickListener(this);
                list.addView(button);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v)
    {
        ((MainActivity) getActivity()).onGridSelected(v, true);
    }
}
