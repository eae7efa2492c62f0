/*
 * On a template click, stores the view's TemplateSpec tag as the activity's selected item, then
 * deactivates views and rebuilds the masked preview.
 */
package com.brilano.photoeditor4;

import android.view.View;

import com.brilano.common.ui.template.TemplateSpec;

class TemplateClickListener implements View.OnClickListener
{
    final MainActivity activity;

    TemplateClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        activity.selectedItem = (TemplateSpec)view.getTag();
        activity.deactivateViews();
        activity.buildMaskedPreview();
    }
}
