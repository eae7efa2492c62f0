/*
 * Loads the device's photo list into uris and shows it as square thumbnails that ImageLoader
 * fills. A tap hands the photo's Uri to MainActivity: in photo-editor form it opens the editor,
 * otherwise it starts the flight into the preview from the tapped cell's size and screen position.
 * The flags come from the argument bundle that create fills, and the back and done buttons pass
 * control back to the activity.
 */
package com.melrafen.photocollage;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brilano.common.utils.BitmapHelper;
import com.brilano.photoeditor4.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage's photo picker: the device's photos (MediaStore) in a grid. A tap flies the photo
 * into the selected preview, or, in the photo-editor form, opens it in the editor.
 */
public class EditorFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Refilled on each onCreateView; grid positions are indices into this list, which onItemClick
     * relies on.
     */
    final List<Uri> uris = new ArrayList<>();

    /**
     * Every newInstance overload goes through here, so all three keys are always present in the
     * arguments.
     */
    static EditorFragment create(boolean photoEditor, boolean gridMode, int imageIndex)
    {
        EditorFragment fragment = new EditorFragment();
        Bundle args = new Bundle();
        args.putBoolean("photoEditor", photoEditor);
        args.putBoolean("gridMode", gridMode);
        args.putInt("imageIndex", imageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public static EditorFragment newInstance(boolean photoEditor)
    {
        return create(photoEditor, false, 0);
    }

    public static EditorFragment newInstance(boolean photoEditor, boolean gridMode)
    {
        return create(photoEditor, gridMode, 0);
    }

    /**
     * Forces photoEditor to false; newInstance(true, 2) resolves here rather than to the
     * two-boolean form.
     */
    public static EditorFragment newInstance(boolean gridMode, int imageIndex)
    {
        return create(false, gridMode, imageIndex);
    }

    public boolean isGridMode()
    {
        // Read from the arguments, so it needs a fragment built by create.
        return getArguments().getBoolean("gridMode");
    }

    // How many previews the automatic grid offers: one per photo, at most one per grid
    public int getGridNumber()
    {
        return Math.min(uris.size(), MainActivity.gridNumbers.length);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.pc_fragment_editor, container, false);
        // Clearing first keeps a recreated view from doubling the list.
        uris.clear();
        uris.addAll(BitmapHelper.getInstance().queryImages(getActivity()));
        // Square cells a third of AppState.screenWidth wide, e.g. 1080 px gives 360 px.
        final int size = AppState.screenWidth / 3;
        GridView gridView = (GridView) view.findViewById(R.id.pc_editor_grid);
        // The resource id 0 is never inflated because getView is overridden.
        gridView.setAdapter(new ArrayAdapter<Uri>(getActivity(), 0, uris)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled cell is reused, and ImageLoader loads the new position's image into
                // it.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(getItem(position).toString(), imageView, MainActivity.imageOptions);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(this);
        view.findViewById(R.id.pc_editor_back).setOnClickListener(this);
        view.findViewById(R.id.pc_editor_done).setOnClickListener(this);
        return view;
    }

    // Back returns to the grid chooser when the picker came from it; done shows the collage
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.pc_editor_back)
        {
            ((MainActivity) getActivity()).setReturnAndBack(isGridMode());
        }
        else
        {
            ((MainActivity) getActivity()).setReturnToGrid(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MainActivity activity = (MainActivity) getActivity();
        if (getArguments().getBoolean("photoEditor"))
        {
            activity.openAviaryEditor(uris.get(position));
            return;
        }
        // Packs {width, height, x, y} of the tapped cell on screen as the flight's starting box.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        activity.animatePreviewToGrid(uris.get(position),
                new int[]{view.getWidth(), view.getHeight(), location[0], location[1]});
    }
}
