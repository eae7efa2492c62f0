/*
 * Shows the saved image in the result layout. newInstance stores the uri and the fromCollage flag
 * in the fragment's arguments, which keeps them across fragment recreation. onCreateView loads the
 * uri with the shared ImageLoader options from MainActivity.
 */
package com.brilano.photoeditor4.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilano.photoeditor4.MainActivity;
import com.brilano.photoeditor4.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The result screen: shows the saved image. fromCollage is true after saving the editor, so back
 * returns to it; otherwise back goes home.
 */
public class EditorFragment extends Fragment
{
    public static EditorFragment newInstance(Uri uri, boolean fromCollage)
    {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        args.putBoolean("fromCollage", fromCollage);
        EditorFragment fragment = new EditorFragment();
        // Both readers below depend on these arguments, so the fragment must be created through
        // newInstance.
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isFromCollage()
    {
        return getArguments().getBoolean("fromCollage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        Uri uri = getArguments().getParcelable("uri");
        // The uri must not be null; it is turned into a string key for ImageLoader.
        ImageLoader.getInstance().displayImage(uri.toString(),
                (ImageView) view.findViewById(R.id.result_image_view), MainActivity.imageOptions);
        return view;
    }
}
