/*
 * Lists the device's photos in a grid. Each time its view is created, it fills the uri list from
 * BitmapHelper.queryImages and hands it to an inline adapter. The adapter makes square cells a
 * third of the screen wide and loads each one through ImageLoader. In single-pick mode a tap asks
 * the activity to save and open that photo. Otherwise the tapped cell's size and screen position
 * are sent so the photo can fly from there to the preview strip.
 */
package com.brilano.photoeditor4.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brilano.common.utils.BitmapHelper;
import com.brilano.photoeditor4.MainActivity;
import com.brilano.photoeditor4.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos, newest first. A tap edits the photo (single pick) or flies it into the
 * selected cell of the preview strip.
 */
public class GalleryFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * The adapter and the click handler both index into this list, so positions line up with grid
     * items.
     */
    final List<Uri> uris = new ArrayList<>();

    public static GalleryFragment newInstance(boolean singlePick)
    {
        Bundle args = new Bundle();
        args.putBoolean("singlePick", singlePick);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isSinglePick()
    {
        return getArguments().getBoolean("singlePick");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_gallery, container, false);
        // Clearing first stops a recreated view from holding the photos twice.
        uris.clear();
        uris.addAll(BitmapHelper.getInstance().queryImages(getActivity()));
        // Three square columns: a 1080-pixel-wide screen gives 360-pixel cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new BaseAdapter()
        {
            public int getCount()
            {
                return uris.size();
            }

            public Object getItem(int position)
            {
                return uris.get(position);
            }

            public long getItemId(int position)
            {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent)
            {
                ImageView view = (ImageView) convertView;
                // Only new views get the scale type and size; recycled ones keep theirs and are
                // just given a new image.
                if (view == null)
                {
                    view = new ImageView(getActivity());
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                ImageLoader.getInstance().displayImage(uris.get(position).toString(), view, MainActivity.imageOptions);
                return view;
            }
        });
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MainActivity activity = (MainActivity) getActivity();
        if (isSinglePick())
        {
            // The pick mode comes from the arguments, so the fragment must come from newInstance.
            activity.saveAndOpen(uris.get(position));
        }
        else
        {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The array order is width, height, x, y in screen pixels; it describes where the
            // flight starts.
            activity.animateToPreview(uris.get(position),
                    new int[]{view.getWidth(), view.getHeight(), location[0], location[1]});
        }
    }
}
