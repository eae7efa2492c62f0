package com.melrafen.photocollage;

import android.support.v4.app.Fragment;

/**
 * A result screen the collage never creates; its back handling reads only these two.
 */
public class ResultFragment extends Fragment
{
    boolean fromGrid;
    int imageIndex;

    public boolean isFromGrid()
    {
        return fromGrid;
    }

    public int getImageIndex()
    {
        return imageIndex;
    }
}
