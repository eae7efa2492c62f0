package com.melrafen.photocollage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.brilano.photoeditor4.R;
import com.brilano.photoeditor4.TestHost;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the collage tests: PE started on the test host, PC opened from it; and the
 * person's gestures: clicks on worded buttons, taps, drags, photo picks.
 */
abstract class CollageHost
{
    MainActivity pc;

    @Before
    public void openCollage()
    {
        AppState.cornerRadius = AppState.customBackgroundColorId = AppState.customBorderId = 0;
        AppState.customBackgroundImageId = -1;
        com.brilano.photoeditor4.MainActivity pe = TestHost.startEditor().get();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        pe.openCollage();
        pc = Robolectric.buildActivity(MainActivity.class, shadowOf(pe).getNextStartedActivity()).setup().get();
        idle();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
        {
            idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean())
        {
            fail("timed out");
        }
    }

    // Clicks the shown view with exactly this word
    void click(String word)
    {
        ArrayList<View> views = new ArrayList<>();
        pc.getWindow().getDecorView().findViewsWithText(views, word, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views)
        {
            if (v.isShown() && ((TextView) v).getText().toString().equals(word))
            {
                v.performClick();
                idle();
                return;
            }
        }
        fail("no button " + word);
    }

    // Adds n photos to the gallery, the first one red
    static Uri[] photos(int n) throws Exception
    {
        Uri[] photos = new Uri[n];
        for (int i = 0; i < n; i++)
        {
            photos[i] = TestHost.addImage("p" + i + ".jpg", Color.rgb(255, 40 * i, 0));
        }
        return photos;
    }

    static Bitmap shown(ImageView v)
    {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    String count()
    {
        return ((TextView) pc.findViewById(R.id.preview_image_text_view)).getText().toString();
    }

    // The preview bar's item of that slot
    View preview(int index)
    {
        return ((ViewGroup) pc.findViewById(R.id.preview_image_scroll_container_view)).getChildAt(index);
    }

    boolean selected(int index)
    {
        return preview(index).findViewById(R.id.item_preview_holder).isSelected();
    }

    static ImageView slot(int index)
    {
        return AppState.collageView.getImageViewAt(index);
    }

    static float[] centre(View v)
    {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return new float[]{location[0] + v.getWidth() / 2f, location[1] + v.getHeight() / 2f};
    }

    static void touch(View v, int action, float[] point)
    {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    static void tap(View v)
    {
        touch(v, MotionEvent.ACTION_DOWN, centre(v));
        touch(v, MotionEvent.ACTION_UP, centre(v));
        idle();
    }

    // Taps the grid chooser's button of that grid
    void chooseGrid(int grid)
    {
        pc.findViewById(R.id.pc_grid_list).findViewWithTag(grid).performClick();
        idle();
    }

    // Taps the picker's photo at that position (newest first) and lets it fly
    void pickPhoto(int position)
    {
        idle();
        GridView grid = (GridView) pc.findViewById(R.id.pc_editor_grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    // Picks the gallery's n photos, oldest first, in the open picker, then shows the collage
    void pick(int n)
    {
        for (int i = n - 1; i >= 0; i--)
        {
            pickPhoto(i);
        }
        done();
    }

    void done()
    {
        pc.findViewById(R.id.preview_image_count_view).performClick();
        idle();
    }

    // Plays the host: runs the editor stand-in that PC started, hands its result back, returns the request code
    int runEditor(boolean changed)
    {
        ShadowActivity.IntentForResult sent = shadowOf(pc).getNextStartedActivityForResult();
        FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, sent.intent).setup().get();
        Intent result = shadowOf(editor).getResultIntent().putExtra("bitmap-changed", changed);
        shadowOf(pc).receiveResult(sent.intent, shadowOf(editor).getResultCode(), result);
        idle();
        return sent.requestCode;
    }
}
