package com.brilano.photoeditor4.fragment;

import android.support.v4.app.Fragment;

/** A screen the app does not open yet; back from it reopens the gallery in its pick mode. */
public class ReturnFragment extends Fragment
{
    boolean singlePick;

    public boolean isSinglePick()
    {
        return singlePick;
    }
}
