/*
 * Small screen helpers: display metrics, a hit test against a view's position on screen, and short
 * toasts from a string or a resource id.
 */
package com.brilano.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

public class UiUtils
{
    public static DisplayMetrics getDisplayMetrics(Context context)
    {
        return context.getResources().getDisplayMetrics();
    }

    /** True when the raw screen point lies inside the view's on-screen rectangle. */
    public static boolean isPointInView(View view, Point point)
    {
        int[] location = new int[2];
        // getLocationOnScreen fills the array with the view's left and top in screen pixels,
        // matching raw touch points.
        view.getLocationOnScreen(location);
        // The edges are half-open: a view at x 100 that is 50 wide covers x 100 to 149.
        return point.x >= location[0] && point.x < location[0] + view.getWidth()
                && point.y >= location[1] && point.y < location[1] + view.getHeight();
    }

    public static void showToast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastResource(Context context, int resId)
    {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
