/*
 * Covers the template flow from the menu through the gallery to the editor, and supplies static
 * steps the sticker and save tests import. Those steps start PE with permissions granted, move
 * through menu, gallery and editor by clicks and by touches sent through the window, and run the
 * main looper. They compare drawn pixels with a per-channel tolerance. Instance tests share three
 * solid-colour images added in start, and read the preview strip through item, selected and count
 * and the editor cells through cell.
 */
package com.brilano.photoeditor4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilano.common.ui.MaskImageView;
import com.brilano.common.ui.template.TemplateSpec;
import com.brilano.photoeditor4.fragment.GalleryFragment;
import com.brilano.photoeditor4.fragment.HomeFragment;
import com.brilano.photoeditor4.fragment.MenuFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Template menu, photo picking, masked cells, cell menu, drag to swap, clear and back.
 * Its static steps are shared by the sticker and save tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorTest
{
    /**
     * Opaque ARGB colours of the three test images.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
    MainActivity pe;
    Uri red, green, blue;

    @Before
    public void start() throws Exception
    {
        pe = startEditor();
        red = TestHost.addImage("red.jpg", RED);
        green = TestHost.addImage("green.jpg", GREEN);
        blue = TestHost.addImage("blue.jpg", BLUE);
    }

    /** PE at home, permissions granted, with a fresh ImageLoader (its cache would outlive a test). */
    static MainActivity startEditor()
    {
        // Granted before start so PE finds storage and camera already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // Destroy then init again gives each test an ImageLoader without bitmaps cached by an
        // earlier test.
        ImageLoader.getInstance().destroy();
        MainApplication.initImageLoader(RuntimeEnvironment.getApplication());
        return TestHost.startEditor().get();
    }

    static void idle()
    {
        // Runs every main looper task due within the next 50 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void await(BooleanSupplier done) throws InterruptedException
    {
        // Up to 250 rounds, each running 50 ms of looper time then sleeping 20 ms of real time for
        // background decoding; the final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
        {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean near(int color, int expected)
    {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is ignored. 0xFFF01010 against RED
        // differs by 15, 16 and 16, all within 40, so it is near.
        for (int shift = 0; shift < 24; shift += 8)
        {
            if (Math.abs((color >> shift & 255) - (expected >> shift & 255)) > 40) return false;
        }
        return true;
    }

    static int pixel(View view)
    {
        // Draws the whole view into a bitmap of its size and reads the centre; the view must be
        // laid out with a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static Bitmap bitmap(ImageView view)
    {
        // Null when the view has no drawable or one that is not a BitmapDrawable.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    static boolean shows(ImageView view, int color)
    {
        // The width test stops pixel from building a zero-sized bitmap before layout, which
        // Bitmap.createBitmap rejects.
        return bitmap(view) != null && view.getWidth() > 0 && near(pixel(view), color);
    }

    /** Home -> template menu -> that template's button. */
    static void openTemplate(MainActivity pe, int count, int variant)
    {
        pe.findViewById(R.id.home_button_template).performClick();
        assertTrue(pe.currentFragment instanceof MenuFragment);
        // The menu lists templates grouped by count in rows of three; index n is the variant plus
        // the sizes of all earlier count groups, so n of 7 means row 2, button 1.
        int n = variant;
        for (int i = 0; i < count; i++) n += LayoutTable.COUNTS[i];
        ((ViewGroup) ((ViewGroup) pe.findViewById(R.id.menu_container)).getChildAt(n / 3)).getChildAt(n % 3).performClick();
        // selectedItem must be the spec behind the tapped button.
        assertEquals(variant, pe.selectedItem.variant);
        idle();
    }

    /** Taps the photo in the gallery and lets it fly to the strip. */
    static void pick(MainActivity pe, Uri uri)
    {
        // The gallery fragment's root view is the GridView.
        GridView grid = (GridView) pe.currentFragment.getView();
        // Lets the gallery load its items before they are searched.
        idle();
        for (int p = 0; p < grid.getCount(); p++)
        {
            // Clicks each position whose item equals the URI.
            if (uri.equals(grid.getItemAtPosition(p))) grid.performItemClick(grid.getChildAt(p), p, p);
        }
        // Two seconds let the photo's flight to the strip finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Template, photos picked into the first cells, confirmed: the editor shows them. */
    static void editor(MainActivity pe, int count, int variant, Uri... uris)
    {
        openTemplate(pe, count, variant);
        for (Uri uri : uris) pick(pe, uri);
        // The count view doubles as the confirm button.
        pe.findViewById(R.id.preview_image_count_view).performClick();
        idle();
    }

    /** A touch at the centre of the view, sent through the window as a finger would. */
    static void touch(MainActivity pe, int action, View view)
    {
        // The centre is turned into screen coordinates and sent through the decor view, so the
        // activity's own touch handling sees it, not only the target view.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Each event's down time and event time are set to the same current uptime.
        long now = SystemClock.uptimeMillis();
        pe.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        idle();
    }

    static void tap(MainActivity pe, View view)
    {
        touch(pe, MotionEvent.ACTION_DOWN, view);
        touch(pe, MotionEvent.ACTION_UP, view);
    }

    View item(int i)
    {
        return ((ViewGroup) pe.findViewById(R.id.preview_image_scroll_container_view)).getChildAt(i);
    }

    int selected()
    {
        // Index of the last selected strip item, or -1 if none is selected.
        int found = -1;
        for (int i = 0; i < pe.itemCount; i++)
        {
            if (item(i).findViewById(R.id.item_preview_holder).isSelected()) found = i;
        }
        return found;
    }

    String count()
    {
        // Shown as filled cells over total cells, such as "1/3".
        return ((TextView) pe.findViewById(R.id.preview_image_text_view)).getText().toString();
    }

    static MaskImageView cell(MainActivity pe, int i)
    {
        // cutImageContainer holds the cells in cell order.
        return (MaskImageView) pe.cutImageContainer.getChildAt(i);
    }

    @Test
    public void templateOpensGalleryOfDevicePhotosAndEmptyStrip() throws Exception
    {
        // Count group 2, variant 0, has three cells, so the strip shows "0/3".
        openTemplate(pe, 2, 0);
        GridView grid = (GridView) pe.currentFragment.getView();
        assertEquals(3, grid.getCount());
        // Blue was added last and is listed first.
        assertEquals(blue, grid.getItemAtPosition(0));
        await(() -> shows((ImageView) grid.getChildAt(0), BLUE));
        assertEquals("0/3", count());
        // The first cell starts selected.
        assertEquals(0, selected());
    }

    @Test
    public void picksFillSelectedCellsAndStripEditsThem() throws Exception
    {
        openTemplate(pe, 2, 0);
        pick(pe, red);
        assertEquals(red, pe.imageUris[0]);
        // The decoded bitmap is stored at the same index as its URI.
        assertTrue(near(pe.editedBitmaps[0].getPixel(5, 5), RED));
        // After a pick the selection moves to the next empty cell.
        assertEquals(1, selected());
        assertEquals("1/3", count());
        await(() -> shows((ImageView) item(0).findViewById(R.id.item_preview_image_view), RED));

        // Tapping a filled item selects it; picking then replaces that photo without changing the
        // count.
        item(0).performClick();
        assertEquals(0, selected());
        pick(pe, green);
        assertEquals(green, pe.imageUris[0]);
        assertEquals(1, selected());
        assertEquals("1/3", count());

        // Deleting clears both arrays, and the selection returns to the now empty first cell.
        item(0).findViewById(R.id.item_preview_delete_button).performClick();
        assertNull(pe.imageUris[0]);
        assertNull(pe.editedBitmaps[0]);
        assertEquals("0/3", count());
        assertEquals(0, selected());
    }

    @Test
    public void nextEmptyCellWrapsAround()
    {
        openTemplate(pe, 2, 0);
        // Starting at the last cell, the next empty cell wraps to 0, then 1; once all cells are
        // full the selection stays put.
        item(2).performClick();
        pick(pe, red);
        assertEquals(0, selected());
        pick(pe, green);
        assertEquals(1, selected());
        pick(pe, blue);
        assertEquals(1, selected());
        assertEquals("3/3", count());
    }

    @Test
    public void confirmShowsOneMaskedCellPerRegion()
    {
        openTemplate(pe, 2, 0);
        // Confirming with no picks shows the error toast and stays in the gallery.
        pe.findViewById(R.id.preview_image_count_view).performClick();
        assertEquals(pe.getString(R.string.error_no_image_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(pe.currentFragment instanceof GalleryFragment);

        pick(pe, red);
        pick(pe, green);
        pe.findViewById(R.id.preview_image_count_view).performClick();
        idle();
        assertEquals(View.GONE, pe.fragmentContainer.getVisibility());
        assertEquals(3, pe.cutImageContainer.getChildCount());
        assertTrue(near(pixel(cell(pe, 0)), RED));
        assertTrue(near(pixel(cell(pe, 1)), GREEN));
        Bitmap empty = MainActivity.emptyBitmap;
        // A cell left empty shows emptyBitmap's centre colour exactly.
        assertEquals(empty.getPixel(empty.getWidth() / 2, empty.getHeight() / 2), pixel(cell(pe, 2)));
    }

    @Test
    public void templateStripSwitchesTemplatesAndEveryCellMatchesItsRegion()
    {
        editor(pe, 1, 0, red, green);
        ViewGroup strip = (ViewGroup) pe.findViewById(R.id.main_fg_image_scroll_container_view);
        View frame = pe.findViewById(R.id.editor_image_view);
        for (int b = 0; b < strip.getChildCount(); b++)
        {
            strip.getChildAt(b).performClick();
            idle();
            TemplateSpec spec = pe.selectedItem;
            // Each region holds left, top, width and height as fractions of the frame; the layout
            // values are the frame size times the fraction, cut to int, so 0.5 of a 1080-wide
            // frame gives a leftMargin of 540.
            float[][] regions = LayoutTable.buildRegions(spec);
            // A spec with count c has c + 1 cells.
            assertEquals(spec.count + 1, pe.cutImageContainer.getChildCount());
            for (int i = 0; i <= spec.count; i++)
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell(pe, i).getLayoutParams();
                // Each cell's tag holds its index.
                assertEquals(i, cell(pe, i).getTag());
                assertEquals((int) (frame.getWidth() * regions[i][0]), params.leftMargin);
                assertEquals((int) (frame.getHeight() * regions[i][1]), params.topMargin);
                assertEquals((int) (frame.getWidth() * regions[i][2]), params.width);
                assertEquals((int) (frame.getHeight() * regions[i][3]), params.height);
                // The cell shows the same Bitmap object as the array, not a copy.
                assertSame(pe.editedBitmaps[i], bitmap(cell(pe, i)));
            }
        }
        // The strip offers 33 templates, and the picks survive every switch.
        assertEquals(33, strip.getChildCount());
        assertEquals(red, pe.imageUris[0]);
        assertEquals(green, pe.imageUris[1]);
    }

    @Test
    public void cellMenuChangesDeletesAndCancels()
    {
        editor(pe, 2, 0, red, green);
        tap(pe, cell(pe, 1));
        assertEquals(View.VISIBLE, pe.popMenu.getVisibility());
        // The menu's tag holds the index of the tapped cell.
        assertEquals(1, pe.popMenu.getTag());
        pe.findViewById(R.id.main_popup_button_cancel).performClick();
        assertEquals(View.GONE, pe.popMenu.getVisibility());

        tap(pe, cell(pe, 1));
        pe.findViewById(R.id.main_popup_button_delete).performClick();
        assertNull(pe.imageUris[1]);
        assertNull(bitmap(cell(pe, 1)));

        tap(pe, cell(pe, 0));
        pe.findViewById(R.id.main_popup_button_change).performClick();
        // Change opens the gallery with that cell selected.
        assertTrue(pe.currentFragment instanceof GalleryFragment);
        assertEquals(0, selected());
        pe.onBackPressed();
        idle();

        // Tapping an empty cell skips the menu and opens the gallery at that cell.
        tap(pe, cell(pe, 2));
        assertTrue(pe.currentFragment instanceof GalleryFragment);
        assertEquals(2, selected());
        pick(pe, blue);
        pe.findViewById(R.id.preview_image_count_view).performClick();
        idle();
        assertTrue(near(pixel(cell(pe, 2)), BLUE));
    }

    @Test
    public void dragSwapsCellsKeepingBitmapAndUriPaired()
    {
        editor(pe, 2, 0, red, green);
        Bitmap redBitmap = pe.editedBitmaps[0];
        // Down on cell 0 and a move over cell 1 must show the drag image and its shadow; the up
        // then swaps the two cells.
        touch(pe, MotionEvent.ACTION_DOWN, cell(pe, 0));
        touch(pe, MotionEvent.ACTION_MOVE, cell(pe, 1));
        assertEquals(View.VISIBLE, pe.dragImageView.getVisibility());
        assertEquals(View.VISIBLE, pe.dragShadowImageView.getVisibility());
        touch(pe, MotionEvent.ACTION_UP, cell(pe, 1));
        assertEquals(green, pe.imageUris[0]);
        assertEquals(red, pe.imageUris[1]);
        // The Bitmap object moves together with its URI.
        assertSame(redBitmap, pe.editedBitmaps[1]);
        assertTrue(near(pixel(cell(pe, 0)), GREEN));
        assertTrue(near(pixel(cell(pe, 1)), RED));
        assertEquals(View.INVISIBLE, pe.dragImageView.getVisibility());
        // The source cell is shown again once the drag ends.
        assertEquals(View.VISIBLE, cell(pe, 0).getVisibility());

        // Dragging onto an empty cell moves the photo instead, leaving the source empty.
        touch(pe, MotionEvent.ACTION_DOWN, cell(pe, 1));
        touch(pe, MotionEvent.ACTION_MOVE, cell(pe, 2));
        touch(pe, MotionEvent.ACTION_UP, cell(pe, 2));
        assertNull(pe.imageUris[1]);
        assertNull(pe.editedBitmaps[1]);
        assertEquals(red, pe.imageUris[2]);
        assertSame(redBitmap, pe.editedBitmaps[2]);
    }

    @Test
    public void clearEmptiesCellsAndBackReturnsHome()
    {
        editor(pe, 2, 0, red, green);
        // Clear empties every cell but keeps the template open.
        pe.findViewById(R.id.main_button_clear).performClick();
        assertNull(pe.imageUris[0]);
        assertNull(bitmap(cell(pe, 0)));
        assertNull(bitmap(cell(pe, 1)));
        pe.findViewById(R.id.main_button_back).performClick();
        assertTrue(pe.currentFragment instanceof HomeFragment);

        // Back at home starts the launcher's home intent, leaving the app.
        pe.onBackPressed();
        assertEquals("android.intent.category.HOME",
                shadowOf(pe).getNextStartedActivity().getCategories().iterator().next());
        // Reached again after leaving home, the editor's back still returns to HomeFragment.
        editor(pe, 0, 0, red);
        pe.onBackPressed();
        assertTrue(pe.currentFragment instanceof HomeFragment);
    }
}
