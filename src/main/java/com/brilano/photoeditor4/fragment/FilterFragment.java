package com.brilano.photoeditor4.fragment;

import android.support.v4.app.Fragment;

/** A filter screen the app does not open yet; back from it returns home. */
public class FilterFragment extends Fragment
{
}
