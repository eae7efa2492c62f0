/*
 * Builds the home screen from its layout and listens to its four buttons. Each click passes the
 * matching action to MainActivity: the template list, the photo grid, the camera or the collage.
 * The fragment keeps no state and only forwards to the activity.
 */
package com.brilano.photoeditor4.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilano.photoeditor4.MainActivity;
import com.brilano.photoeditor4.R;

/**
 * The editor's home: templates, one photo, camera and collage; the drawer button calls
 * onButtonDrawerMenu from the layout.
 */
public class HomeFragment extends Fragment implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.home_button_template).setOnClickListener(this);
        view.findViewById(R.id.home_button_photo).setOnClickListener(this);
        view.findViewById(R.id.home_button_camera).setOnClickListener(this);
        view.findViewById(R.id.home_button_collage).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        // The cast requires that this fragment is hosted by MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        switch (v.getId())
        {
            case R.id.home_button_template:
                activity.showMenuFragment();
                break;
            case R.id.home_button_photo:
                activity.openPhotoGrid();
                break;
            case R.id.home_button_camera:
                activity.launchCamera();
                break;
            case R.id.home_button_collage:
                activity.openCollage();
                break;
            // A click from any other view id does nothing.
            default:
                break;
        }
    }
}
