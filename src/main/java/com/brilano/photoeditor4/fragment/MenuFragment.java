/*
 * Lists the templates as preview buttons, three to a row. For every template i it loops over its
 * LayoutTable.COUNTS[i] variants and loads the asset images/mask/i_j_preview.png. Variants with no
 * preview are skipped without leaving a gap. Each button carries its TemplateSpec as its tag, and
 * a click passes that spec to MainActivity.openItem.
 */
package com.brilano.photoeditor4.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilano.common.ui.template.TemplateSpec;
import com.brilano.common.utils.BitmapHelper;
import com.brilano.photoeditor4.LayoutTable;
import com.brilano.photoeditor4.MainActivity;
import com.brilano.photoeditor4.R;

/**
 * The template list, three previews a row; a template without a preview asset is left out.
 */
public class MenuFragment extends Fragment implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.menu_container);
        // Each button is a square one third of the screen width.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        LinearLayout row = null;
        int shown = 0;
        // Here i is used as TemplateSpec's count, and j runs over the variants the table lists for
        // it.
        for (int i = 0; i < LayoutTable.COUNTS.length; i++)
        {
            for (int j = 0; j < LayoutTable.COUNTS[i]; j++)
            {
                Bitmap preview = BitmapHelper.getInstance().loadAssetBitmap(getActivity(),
                        "images/mask/" + i + "_" + j + "_preview.png");
                if (preview == null)
                {
                    continue;
                }
                // The count only rises for previews that loaded, so each third one starts a new
                // row. If 0_1 is missing, 0_2 takes its place in the first row.
                if (shown++ % 3 == 0)
                {
                    row = new LinearLayout(getActivity());
                    list.addView(row);
                }
                ImageButton button = new ImageButton(getActivity());
                button.setImageBitmap(preview);
                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                button.setTag(new TemplateSpec(i, j));
                button.setOnClickListener(this);
                // The first button always makes row non-null first, because shown starts at 0.
                row.addView(button, new LinearLayout.LayoutParams(size, size));
            }
        }
        return view;
    }

    @Override
    public void onClick(View v)
    {
        ((MainActivity) getActivity()).openItem((TemplateSpec) v.getTag());
    }
}
