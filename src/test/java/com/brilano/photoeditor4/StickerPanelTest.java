/*
 * Opens the sticker panel over an editor holding one red photo, then checks the category buttons,
 * the grid contents, adding a sticker to the editor, dragging it, its highlight and the three ways
 * to close the panel. openPanel builds that state before each test. Colours are read back by
 * drawing views with native graphics and comparing them with near.
 */
package com.brilano.photoeditor4;

import static com.brilano.photoeditor4.TemplateEditorTest.*;
import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brilano.common.ui.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * The sticker panel of the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPanelTest
{
    MainActivity pe;
    ViewGroup categories;
    GridView grid;

    @Before
    public void openPanel() throws Exception
    {
        pe = TemplateEditorTest.startEditor();
        // Count group 0, variant 0, with one red photo, so the editor is open before the sticker
        // button is found.
        TemplateEditorTest.editor(pe, 0, 0, TestHost.addImage("red.jpg", 0xFFFF0000));
        categories = (ViewGroup) pe.findViewById(R.id.editor_sticker_group_scroll_container_view);
        grid = (GridView) pe.findViewById(R.id.editor_sticker_grid_view);
        pe.findViewById(R.id.button_sticker).performClick();
        // Lets the panel bind its categories and grid before any test reads them.
        idle();
    }

    @Test
    public void panelOpensWithCategoriesAndFirstCategoryStickers()
    {
        assertEquals(View.VISIBLE, pe.stickerRootView.getVisibility());
        assertEquals(View.INVISIBLE, pe.bottomMenuView.getVisibility());
        // One category button per entry in stickerCounts.
        assertEquals(MainActivity.stickerCounts.length, categories.getChildCount());
        assertTrue(categories.getChildAt(0).isSelected());
        // The first category holds 45 stickers, and its button starts selected.
        assertEquals(45, grid.getCount());
        // Checks the grid draws real sticker images, not just the right count.
        assertTrue(near(pixel(grid.getChildAt(0)), 0xFFE53935));
    }

    @Test
    public void categoryButtonShowsItsStickersAndIsSelected()
    {
        categories.getChildAt(2).performClick();
        idle();
        // Category 2 holds 9 stickers; selecting it deselects category 0.
        assertEquals(9, grid.getCount());
        assertTrue(near(pixel(grid.getChildAt(0)), 0xFF1E88E5));
        assertFalse(categories.getChildAt(0).isSelected());
        assertTrue(categories.getChildAt(2).isSelected());
        // The selected button's background is a state drawable whose current layer is
        // holo_orange_light.
        assertEquals(pe.getColor(android.R.color.holo_orange_light),
                ((ColorDrawable) categories.getChildAt(2).getBackground().getCurrent()).getColor());
    }

    @Test
    public void bindingAStickerClosesItsAssetStream() throws Exception
    {
        // mNumRefs is AssetManager's private reference count; the test reads it before and after
        // binding position 4, and an unchanged count means binding left no asset stream holding a
        // reference.
        Field refs = AssetManager.class.getDeclaredField("mNumRefs");
        refs.setAccessible(true);
        int before = refs.getInt(pe.getAssets());
        grid.getAdapter().getView(4, null, grid);
        assertEquals(before, refs.getInt(pe.getAssets()));
    }

    @Test
    public void stickerTapAddsItToEditorAndClosesPanel()
    {
        categories.getChildAt(1).performClick();
        idle();
        // Clicks position 3 of category 1, which adds that sticker and closes the panel.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        idle();
        // The new sticker is expected as child 3 of editorLayout.
        assertTrue(pe.editorLayout.getChildAt(3) instanceof StickerView);
        assertTrue(near(pixel(pe.editorLayout.getChildAt(3)), 0xFF43A047));
        assertEquals(View.INVISIBLE, pe.stickerRootView.getVisibility());
        assertEquals(View.VISIBLE, pe.bottomMenuView.getVisibility());
    }

    @Test
    public void stickerFollowsDragAndStaysActiveUntilAnotherAction()
    {
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        StickerView sticker = (StickerView) pe.editorLayout.getChildAt(3);
        float x = sticker.getX(), y = sticker.getY();
        // Down at (10, 10) and move to (40, 50) give deltas of 30 and 40, so the sticker must move
        // by exactly that, within half a pixel.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 50, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 50, 0));
        assertEquals(x + 30, sticker.getX(), 0.5);
        assertEquals(y + 40, sticker.getY(), 0.5);
        assertTrue(sticker.isActivated());
        // An active sticker draws its border colour at corner pixel (2, 2).
        assertEquals(0xFFFFA000, corner(sticker));

        ((ViewGroup) pe.findViewById(R.id.main_fg_image_scroll_container_view)).getChildAt(1).performClick();
        assertFalse(sticker.isActivated());
        assertEquals(0, corner(sticker));
    }

    static int corner(View view)
    {
        // Draws the view at its own size and reads pixel (2, 2), inside the border; the view must
        // be at least 3 pixels each way.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(2, 2);
    }

    @Test
    public void okBackAndDeviceBackClosePanel()
    {
        // Three passes, one per way of closing; NO_ID marks the pass that uses device back.
        for (int id : new int[]{R.id.button_sticker_ok, R.id.button_sticker_back, View.NO_ID})
        {
            pe.findViewById(R.id.button_sticker).performClick();
            assertEquals(View.VISIBLE, pe.stickerRootView.getVisibility());
            if (id == View.NO_ID) pe.onBackPressed();
            else pe.findViewById(id).performClick();
            assertEquals(View.INVISIBLE, pe.stickerRootView.getVisibility());
            assertEquals(View.VISIBLE, pe.bottomMenuView.getVisibility());
        }
        // Closing the panel by any of the three ways leaves no fragment over the editor.
        assertEquals(null, pe.currentFragment);
    }
}
