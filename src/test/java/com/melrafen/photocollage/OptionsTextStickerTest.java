/*
 * Checks the options panel, text entry and sticker picker on a collage opened with grid 0 and no
 * photos. lastSticker takes the collage view's last child as the newest text or sticker, and
 * cornerPixel renders slot 0 off-screen to read its corner, so shape choices show up as pixels in
 * native graphics mode.
 */
package com.melrafen.photocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.brilano.common.ui.StickerView;
import com.brilano.photoeditor4.R;
import com.melrafen.photocollage.classes.FancyCollageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The options panel, texts and stickers on the collage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTextStickerTest extends CollageHost
{
    static StickerView lastSticker()
    {
        View last = AppState.collageView.getChildAt(AppState.collageView.getChildCount() - 1);
        return last instanceof StickerView ? (StickerView) last : null;
    }

    static int cornerPixel()
    {
        // Drawn at slot 0's own size, pixel (1, 1) sits inside the corner: opaque 0xFFDDDDDD for
        // the square empty slot, and 0, transparent, once Roundest cuts the corner away.
        Bitmap bitmap = Bitmap.createBitmap(slot(0).getWidth(), slot(0).getHeight(), Bitmap.Config.ARGB_8888);
        slot(0).draw(new Canvas(bitmap));
        return bitmap.getPixel(1, 1);
    }

    void openCollageScreen()
    {
        // done() closes the picker that grid 0 opens without a pick, leaving one empty slot.
        chooseGrid(0);
        done();
    }

    @Test
    public void optionChoicesShowAtOnceOutliveAGridChangeAndBackClosesThePanel()
    {
        openCollageScreen();
        assertEquals(0xFFDDDDDD, cornerPixel());
        click("Shape");
        assertTrue(AppState.currentFragment instanceof OptionsFragment);
        assertTrue(pc.findViewById(R.id.pc_tab_shape).isSelected());
        click("Roundest");
        // The corner changes while the panel is still open, so a choice applies at once.
        assertEquals(0, cornerPixel());
        click("Background");
        assertTrue(pc.findViewById(R.id.pc_tab_bg).isSelected());
        click("Black");
        click("Frame");
        click("Thick");
        click("Ratio");
        click("16:9");
        pc.onBackPressed();
        assertNull(AppState.currentFragment);
        assertTrue(pc.findViewById(R.id.main_menu_view).isShown());

        click("Grid");
        chooseGrid(257);
        done();
        assertTrue(AppState.collageView instanceof FancyCollageView);
        // The choices made on grid 0 carry over to fancy grid 257: with collageSize 1000, 16:9
        // gives a height of 562 by integer division and Thick puts slot 0's left edge at 40.
        assertEquals(0xFF000000, ((ColorDrawable) AppState.collageView.getBackground()).getColor());
        assertEquals(AppState.collageSize, AppState.collageView.getWidth());
        assertEquals(AppState.collageSize * 9 / 16, AppState.collageView.getHeight());
        assertEquals(AppState.collageSize * 4 / 100, slot(0).getLeft());
    }

    @Test
    public void aTypedTextGoesOnTheCollageAndAnEmptyOneAddsNothing()
    {
        openCollageScreen();
        click("Text");
        assertTrue(AppState.currentFragment instanceof TextFragment);
        ((EditText) pc.findViewById(R.id.pc_text_edit)).setText("Hi");
        click("OK");
        assertNull(AppState.currentFragment);
        StickerView text = lastSticker();
        assertTrue(text.getWidth() > 0);

        click("Text");
        ((EditText) pc.findViewById(R.id.pc_text_edit)).setText(" ");
        click("OK");
        assertEquals(text, lastSticker());
        assertNull(AppState.currentFragment);
    }

    @Test
    public void stickerCategoriesShowTheirStickersAndATapPutsOneOnTheCollage()
    {
        openCollageScreen();
        click("Sticker");
        ViewGroup categories = (ViewGroup) pc.findViewById(R.id.pc_sticker_categories);
        GridView grid = (GridView) pc.findViewById(R.id.pc_sticker_grid);
        // One category button per entry of the editor's stickerCounts, and each category's grid
        // shows its own count.
        int[] counts = com.brilano.photoeditor4.MainActivity.stickerCounts;
        assertEquals(counts.length, categories.getChildCount());
        assertTrue(categories.getChildAt(0).isSelected());
        assertEquals(counts[0], grid.getAdapter().getCount());
        categories.getChildAt(2).performClick();
        assertTrue(categories.getChildAt(2).isSelected() && !categories.getChildAt(0).isSelected());
        assertEquals(counts[2], grid.getAdapter().getCount());
        // Running the looper lets the grid lay out its items before getChildAt(1) is asked for.
        idle();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        assertNull(AppState.currentFragment);
        assertTrue(lastSticker().getWidth() > 0);
    }

    @Test
    public void saveTurnsStickersAndTextsInactiveFirst() throws Exception
    {
        openCollageScreen();
        click("Sticker");
        GridView grid = (GridView) pc.findViewById(R.id.pc_sticker_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        StickerView sticker = lastSticker();
        // A touch activates the sticker; Save must deactivate it at once, before the save
        // finishes, which waitUntil then waits for.
        touch(sticker, MotionEvent.ACTION_DOWN, centre(sticker));
        assertTrue(sticker.isActivated());
        click("Save");
        assertFalse(sticker.isActivated());
        waitUntil(() -> AppState.currentFragment instanceof ImageEditFragment);
    }
}
