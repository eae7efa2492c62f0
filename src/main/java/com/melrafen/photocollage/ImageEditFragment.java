/*
 * Shows the image at the Uri in its arguments through ImageLoader. The edit button passes that
 * same Uri to MainActivity.openAviaryEditor.
 */
package com.melrafen.photocollage;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilano.photoeditor4.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the saved collage; its edit button opens it in the photo editor.
 */
public class ImageEditFragment extends Fragment implements View.OnClickListener
{
    /**
     * The Uri is kept as a Parcelable argument, so the view and the click handler both read it
     * from there and it is restored with the fragment.
     */
    public static ImageEditFragment newInstance(Uri uri)
    {
        ImageEditFragment fragment = new ImageEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.pc_fragment_image_edit, container, false);
        // ImageLoader takes the Uri's string form as its source.
        ImageLoader.getInstance().displayImage(getArguments().getParcelable("uri").toString(),
                (ImageView) view.findViewById(R.id.pc_image_edit_view), MainActivity.imageOptions);
        view.findViewById(R.id.pc_image_edit_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        ((MainActivity) getActivity()).openAviaryEditor((Uri) getArguments().getParcelable("uri"));
    }
}
