/*
 * Drives the collage screen through the CollageHost gestures and checks the static AppState it
 * shares with the app: which fragment is on top, which collage view class is built, and what
 * slotBitmaps and slotUris hold. Native graphics mode gives bitmaps real pixels, which the save
 * and edit checks read.
 */
package com.melrafen.photocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brilano.photoeditor4.R;
import com.melrafen.photocollage.classes.CollageView;
import com.melrafen.photocollage.classes.FancyCollageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The collage view, grids, slot menu, drag to swap, save and result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest extends CollageHost
{
    /**
     * At start one slot shows the add placeholder under GridFragment; grid 11 gives four slots and
     * opens the picker in grid mode with the counter at 0/4.
     */
    @Test
    public void startsWithGridZeroUnderTheChooserAndAGridOpensThePicker()
    {
        assertTrue(AppState.currentFragment instanceof GridFragment);
        assertTrue(AppState.collageView instanceof CollageView);
        assertEquals(1, AppState.collageView.getImageListSize());
        assertSame(AppState.addImageBitmap, shown(slot(0)));

        chooseGrid(11);
        assertEquals(4, AppState.collageView.getImageListSize());
        assertTrue(((EditorFragment) AppState.currentFragment).isGridMode());
        assertEquals("0/4", count());
    }

    @Test
    public void gridsGetTheirKindAndSlotCount()
    {
        // Entry k of gridNumbers must build k + 1 slots, and both slot arrays are as long as
        // gridNumbers, so they hold as many slots as its last grid.
        for (int k = 0; k < MainActivity.gridNumbers.length; k++)
        {
            pc.applyGridNumber(MainActivity.gridNumbers[k]);
            assertEquals(k + 1, AppState.collageView.getImageListSize());
        }
        assertEquals(MainActivity.gridNumbers.length, AppState.slotBitmaps.length);
        assertEquals(AppState.slotBitmaps.length, AppState.slotUris.length);
        // Numbers 0 to 62 build CollageView and 256 builds FancyCollageView, whose empty slots
        // show their own placeholder.
        for (int grid = 0; grid < 63; grid++)
        {
            pc.applyGridNumber(grid);
            assertTrue(AppState.collageView instanceof CollageView);
        }
        pc.applyGridNumber(256);
        assertTrue(AppState.collageView instanceof FancyCollageView);
        assertSame(AppState.addImageFancyBitmap, shown(slot(1)));
    }

    @Test
    public void photosKeepTheirSlotsWhenTheGridChanges() throws Exception
    {
        photos(2);
        chooseGrid(1);
        pick(2);
        // assertSame checks that slot 0 keeps the very Bitmap object through the switch from grid
        // 1 to fancy grid 258.
        Bitmap first = AppState.slotBitmaps[0];
        click("Grid");
        chooseGrid(258);
        click("Done");
        assertTrue(AppState.collageView instanceof FancyCollageView);
        assertSame(first, shown(slot(0)));
        assertSame(AppState.addImageFancyBitmap, shown(slot(2)));
    }

    @Test
    public void slotTapsOpenThePickerOrThePopupWhoseEditReplacesOnlyChangedPhotos() throws Exception
    {
        photos(2);
        chooseGrid(3);
        pick(2);
        // Two picks into grid 3 leave slot 2 empty, so tapping it reopens the picker with slot 2
        // selected; tapping a filled slot opens the popup instead.
        tap(slot(2));
        assertTrue(AppState.currentFragment instanceof EditorFragment);
        assertTrue(selected(2));
        done();

        View popup = pc.findViewById(R.id.main_pop_menu);
        tap(slot(0));
        assertTrue(popup.isShown());
        click("Cancel");
        assertEquals(View.GONE, popup.getVisibility());
        tap(slot(0));
        click("Change");
        assertTrue(AppState.currentFragment instanceof EditorFragment);
        done();

        Bitmap before = AppState.slotBitmaps[0];
        tap(slot(0));
        click("Edit");
        // A result with bitmap-changed false leaves the same Bitmap object in slot 0; 8192 is the
        // request code the slot edit must use.
        assertEquals(8192, runEditor(false));
        assertSame(before, AppState.slotBitmaps[0]);
        tap(slot(0));
        click("Edit");
        runEditor(true);
        assertSame(AppState.slotBitmaps[0], shown(slot(0)));
        assertTrue(before != AppState.slotBitmaps[0]);
        assertEquals("file", AppState.slotUris[0].getScheme());
        // a later edit of another slot leaves this slot's file as it was
        tap(slot(1));
        click("Edit");
        runEditor(true);
        // Photo 0 was drawn as Color.rgb(255, 0, 0) and photo 1 with green 40, so a centre green
        // under 20 shows slot 0's file still holds its own picture, allowing for JPEG drift.
        Bitmap kept = BitmapFactory.decodeFile(AppState.slotUris[0].getPath());
        assertTrue(Color.green(kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2)) < 20);

        tap(slot(0));
        click("Delete");
        assertNull(AppState.slotBitmaps[0]);
        assertNull(AppState.slotUris[0]);
        assertSame(AppState.addImageBitmap, shown(slot(0)));
    }

    @Test
    public void draggingASlotOntoAnotherSwapsBitmapAndUriTogether() throws Exception
    {
        Uri[] photos = photos(2);
        chooseGrid(3);
        pick(2);
        Bitmap first = AppState.slotBitmaps[0];
        float[] from = centre(slot(0)), to = centre(slot(2));
        // Slot 2 is empty, so the drop moves photo 0 there and leaves slot 0 empty; the first
        // 40-pixel move already shows the drag image.
        touch(slot(0), MotionEvent.ACTION_DOWN, from);
        touch(slot(0), MotionEvent.ACTION_MOVE, new float[]{from[0] + 40, from[1]});
        assertTrue(pc.dragImageView.isShown());
        touch(slot(0), MotionEvent.ACTION_MOVE, to);
        touch(slot(0), MotionEvent.ACTION_UP, to);
        assertNull(AppState.slotBitmaps[0]);
        assertNull(AppState.slotUris[0]);
        assertSame(first, AppState.slotBitmaps[2]);
        // pick(2) filled slot 0 from the older photo, photos[0], so its uri has to travel with the
        // bitmap.
        assertEquals(photos[0], AppState.slotUris[2]);
        assertSame(first, shown(slot(2)));
        assertSame(AppState.addImageBitmap, shown(slot(0)));
        assertEquals(View.INVISIBLE, pc.dragImageView.getVisibility());
        assertTrue(slot(0).isShown());
    }

    @Test
    public void menuButtonsChangeClearAndChooseGrids() throws Exception
    {
        photos(2);
        chooseGrid(1);
        pick(2);
        click("Random");
        assertTrue(AppState.collageView instanceof CollageView && AppState.gridNumber < 63);

        // Layout opens LiteGridFragment, where choosing grid 2 applies at once and keeps slot 1's
        // photo.
        pc.applyGridNumber(1);
        click("Layout");
        assertTrue(AppState.currentFragment instanceof LiteGridFragment);
        pc.findViewById(R.id.pc_grid_list).findViewWithTag(2).performClick();
        assertEquals(2, AppState.gridNumber);
        assertSame(AppState.slotBitmaps[1], shown(slot(1)));
        assertTrue(AppState.slotBitmaps[1] != null);
        pc.onBackPressed();

        click("Clear");
        assertNull(AppState.slotBitmaps[0]);
        assertNull(AppState.slotUris[1]);
        assertSame(AppState.addImageBitmap, shown(slot(1)));
        click("Grid");
        assertTrue(AppState.currentFragment instanceof GridFragment);
    }

    @Test
    public void saveShowsTheSavedCollageWhoseEditShowsTheEditedOne() throws Exception
    {
        photos(1);
        chooseGrid(0);
        pick(1);
        // Saving finishes later, so waitUntil runs the looper until ImageEditFragment is on top
        // and the image loader has finished with the view.
        click("Save");
        waitUntil(() -> AppState.currentFragment instanceof ImageEditFragment);
        ImageView shown = (ImageView) pc.findViewById(R.id.pc_image_edit_view);
        waitUntil(() -> ImageLoader.getInstance().getLoadingUriForView(shown) == null);
        Bitmap saved = shown(shown);
        // The mask 0xFFF0F0F0 drops the low four bits of each channel so JPEG drift below 16
        // passes: the centre needs red of at least 0xF0 and green and blue below 0x10, as photo 0
        // is pure red.
        assertEquals(0xFFF00000, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2) & 0xFFF0F0F0);

        click("Edit");
        // Editing the saved collage uses request code 12288; an unchanged result keeps
        // ImageEditFragment showing a file uri.
        assertEquals(12288, runEditor(false));
        assertTrue(AppState.currentFragment instanceof ImageEditFragment);
        assertEquals("file", ((Uri) AppState.currentFragment.getArguments().getParcelable("uri")).getScheme());
        pc.onBackPressed();
        assertNull(AppState.currentFragment);
        assertTrue(pc.findViewById(R.id.main_menu_view).isShown());
    }

    @Test
    public void backFollowsEachScreen() throws Exception
    {
        // Back from the picker, the Back button and back from the collage each return to
        // GridFragment, and back from GridFragment finishes the activity.
        photos(1);
        chooseGrid(0);
        pc.onBackPressed();
        assertTrue(AppState.currentFragment instanceof GridFragment);
        chooseGrid(0);
        click("Back");
        assertTrue(AppState.currentFragment instanceof GridFragment);
        chooseGrid(0);
        pick(1);
        pc.onBackPressed();
        assertTrue(AppState.currentFragment instanceof GridFragment);
        pc.onBackPressed();
        assertTrue(pc.isFinishing());
    }
}
