package com.melrafen.photocollage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilano.common.ui.StickerView;
import com.melrafen.photocollage.classes.BaseCollageView;

/**
 * The collage's static state, shared by the activity, its fragments and the collage views.
 */
public class AppState
{
    public static boolean keyboardHidden = false;
    public static BaseCollageView collageView;
    public static int screenWidth, screenHeight;
    public static int collageSize, collageWidth, collageHeight;
    // One entry per MainActivity.gridNumbers entry, paired by slot index
    public static final Bitmap[] slotBitmaps = new Bitmap[10];
    public static final Uri[] slotUris = new Uri[10];
    public static int gridNumber = 0;
    public static Fragment currentFragment;
    public static RelativeLayout dragShadow;
    public static int cornerRadius = 0;
    public static int customBackgroundColorId = 0;
    public static int customBackgroundImageId = -1;
    public static int customBorderId = 0;
    public static Bitmap addImageBitmap, addImageFancyBitmap;
    public static MainActivity activity;
    // The text view being edited; null means a new text
    public static View textSession;

    public static boolean isTablet(Context context)
    {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // Turns off the active state of the stickers and texts on the collage
    public static void refreshState()
    {
        if (collageView == null)
        {
            return;
        }
        for (int i = 0; i < collageView.getChildCount(); i++)
        {
            if (collageView.getChildAt(i) instanceof StickerView)
            {
                ((StickerView) collageView.getChildAt(i)).setActive(false);
            }
        }
    }
}
