/*
 * An onButton method chooses a tab: it records the tab number, marks its tab selected and rebuilds
 * the option buttons, tagging each with its index. A click uses the recorded tab and the index to
 * update AppState and apply the choice to AppState.collageView. The view must exist from
 * onCreateView before any tab is shown.
 */
package com.melrafen.photocollage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brilano.photoeditor4.R;
import com.melrafen.photocollage.classes.BaseCollageView;

/**
 * The options panel: tabs for the slots' shape, the background, the frame and the ratio. A choice
 * is kept in AppState and shown on the collage at once.
 */
public class OptionsFragment extends Fragment implements View.OnClickListener
{
    /**
     * Tab ids in the order of tab numbers 0 to 3, which showTab and onClick use.
     */
    static final int[] TABS = {R.id.pc_tab_shape, R.id.pc_tab_bg, R.id.pc_tab_frame, R.id.pc_tab_ratio};
    /**
     * Corner radius per shape option; index 0 is square.
     */
    static final int[] RADII = {0, 12, 32, 64};
    // Width and height parts of each ratio
    static final int[][] RATIOS = {{1, 1}, {4, 3}, {3, 4}, {16, 9}};
    View view;
    /**
     * The tab last shown, which picks the branch in onClick; it is 0 until showTab runs.
     */
    int tab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.pc_fragment_options, container, false);
        return view;
    }

    public void onButtonShape()
    {
        showTab(0, "Square", "Round", "Rounder", "Roundest");
    }

    public void onButtonBg()
    {
        showTab(1, "White", "Black", "Pink", "Blue", "Yellow");
    }

    public void onButtonFrame()
    {
        showTab(2, "Thin", "None", "Medium", "Thick");
    }

    public void onButtonRatio()
    {
        showTab(3, "1:1", "4:3", "3:4", "16:9");
    }

    /**
     * The number of names must not exceed the table indexed in onClick: RADII, FRAMES and RATIOS
     * have 4 entries and COLORS has 5, and the four callers match.
     */
    void showTab(int tab, String... names)
    {
        this.tab = tab;
        for (int i = 0; i < TABS.length; i++)
        {
            view.findViewById(TABS[i]).setSelected(i == tab);
        }
        ViewGroup list = (ViewGroup) view.findViewById(R.id.pc_options_list);
        // Clearing first makes switching tabs replace the buttons rather than add to them.
        list.removeAllViews();
        for (int i = 0; i < names.length; i++)
        {
            Button button = new Button(getActivity());
            button.setText(names[i]);
            button.setTag(i);
            button.setOnClickListener(this);
            if (tab == 1)
            {
                button.setBackgroundColor(BaseCollageView.COLORS[i]);
                button.setTextColor(0xFF808080);
            }
            list.addView(button);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The tag is the Integer boxed by showTab.
        int i = (Integer) v.getTag();
        BaseCollageView collage = AppState.collageView;
        if (tab == 0)
        {
            // The choice is kept in AppState and also pushed to the collage so it shows at once.
            AppState.cornerRadius = RADII[i];
            collage.setCornerRadious(RADII[i]);
        }
        else if (tab == 1)
        {
            AppState.customBackgroundColorId = i;
            collage.setCustomBackgroundColorId(i);
        }
        else if (tab == 2)
        {
            AppState.customBorderId = i;
            collage.setCustomBorderId(i);
        }
        else
        {
            // The longer side keeps the collage size
            AppState.collageWidth = AppState.collageSize * Math.min(RATIOS[i][0], RATIOS[i][1]) / RATIOS[i][1];
            // Multiplication comes before the integer division: size 1080 at 16:9 gives min 9,
            // width 1080*9/9 = 1080 and height 1080*9/16 = 607; at 3:4, width 810 and height 1080.
            AppState.collageHeight = AppState.collageSize * Math.min(RATIOS[i][0], RATIOS[i][1]) / RATIOS[i][0];
            // The drag shadow gets the same size as the collage; requestLayout applies the changed
            // params.
            for (View target : new View[]{collage, AppState.dragShadow})
            {
                target.getLayoutParams().width = AppState.collageWidth;
                target.getLayoutParams().height = AppState.collageHeight;
                target.requestLayout();
            }
        }
    }
}
