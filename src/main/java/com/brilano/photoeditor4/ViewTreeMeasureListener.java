/*
 * Runs just before the first draw, once views are measured. It copies the top and bottom bar
 * heights into MainActivity's static fields and then lays out the editor.
 */
package com.brilano.photoeditor4;

import android.view.ViewTreeObserver;

class ViewTreeMeasureListener implements ViewTreeObserver.OnPreDrawListener
{
    final MainActivity activity;

    ViewTreeMeasureListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw()
    {
        MainActivity.topBarHeight = activity.topView.getMeasuredHeight();
        MainActivity.bottomBarHeight = activity.bottomMenuView.getMeasuredHeight();
        activity.layoutEditor();

        // Unregistering makes this run only once; returning true lets the pending draw proceed.
        activity.editorLayout.getViewTreeObserver().removeOnPreDrawListener(this);

        return true;
    }
}
