/*
 * Checks the photo picker (EditorFragment) and its preview bar of one item per slot: which slot is
 * selected, where a pick lands, the picked/slots count, and where back and the count view lead.
 * The picker lists the gallery newest first, so position 1 of two photos is photos[0].
 */
package com.melrafen.photocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.brilano.photoeditor4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The collage's photo picker and its preview bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest extends CollageHost
{
    @Test
    public void tappingAnEmptySlotOpensThePickerWithOnePreviewPerSlot() throws Exception
    {
        photos(2);
        chooseGrid(11);
        done();
        // Grid 11 has four slots, so the bar holds four items while the grid shows the two gallery
        // photos; slot 2, the one tapped, is selected.
        tap(slot(2));
        assertTrue(AppState.currentFragment instanceof EditorFragment);
        assertEquals(2, ((ViewGroup) pc.findViewById(R.id.pc_editor_grid)).getChildCount());
        assertTrue(pc.findViewById(R.id.gallery_menu_view).isShown());
        assertEquals(4, ((ViewGroup) preview(0).getParent()).getChildCount());
        assertTrue(selected(2) && !selected(0) && !selected(3));
        assertEquals("0/4", count());
    }

    @Test
    public void aPickedPhotoFliesIntoTheSelectedSlotAndPreviewsSelectAndDelete() throws Exception
    {
        Uri[] photos = photos(2);
        chooseGrid(11);
        // Position 1 is the older photo, photos[0]; it lands in the selected slot 0, the selection
        // moves to slot 1 and the count reads 1/4.
        pickPhoto(1);
        assertEquals(photos[0], AppState.slotUris[0]);
        assertNotNull(AppState.slotBitmaps[0]);
        assertTrue(selected(1));
        assertEquals("1/4", count());
        // The flying copy hides when its animation ends, and only then is preview 0's thumbnail
        // checked.
        waitUntil(() -> pc.galleryAnimationImage.getVisibility() == View.INVISIBLE);
        assertTrue(preview(0).findViewById(R.id.item_preview_image_view).isShown());

        preview(3).performClick();
        assertTrue(selected(3) && !selected(1));
        View delete = preview(0).findViewById(R.id.item_preview_delete_button);
        assertTrue(delete.isShown());
        // Deleting empties both arrays, drops the count to 0/4, selects the emptied slot 0 and
        // hides the button.
        delete.performClick();
        assertNull(AppState.slotUris[0]);
        assertNull(AppState.slotBitmaps[0]);
        assertEquals("0/4", count());
        assertTrue(selected(0));
        assertFalse(delete.isShown());
    }

    @Test
    public void theNextEmptySlotIsSoughtAfterTheFilledOneThenFromTheStart() throws Exception
    {
        photos(2);
        chooseGrid(3);
        // With slot 2 selected and then filled, the search for the next empty slot finds none
        // after it and restarts at 0; the next pick then moves on to slot 1.
        preview(2).performClick();
        pickPhoto(0);
        assertTrue(selected(0));
        pickPhoto(1);
        assertTrue(selected(1));
    }

    @Test
    public void theCountViewClosesThePickerAndShowsTheCollage() throws Exception
    {
        photos(2);
        chooseGrid(11);
        pick(2);
        assertNull(AppState.currentFragment);
        assertFalse(pc.findViewById(R.id.gallery_menu_view).isShown());
        assertTrue(pc.findViewById(R.id.main_menu_view).isShown());
        assertTrue(pc.findViewById(R.id.main_top_menu).isShown());
        assertEquals(AppState.slotBitmaps[1], shown(slot(1)));
    }

    @Test
    public void backFromAPickerOutOfGridModeOffersDefaultPreviewsAndPicksTheGridByCount() throws Exception
    {
        photos(3);
        chooseGrid(0);
        done();
        tap(slot(0));
        // Backing out of a picker opened from a slot reopens it in grid mode, counting against the
        // three gallery photos; three picks then choose gridNumbers[2], the three-slot grid.
        pc.onBackPressed();
        assertTrue(((EditorFragment) AppState.currentFragment).isGridMode());
        assertEquals("0/3", count());
        pick(3);
        assertEquals(MainActivity.gridNumbers[2], AppState.gridNumber);
        assertEquals(3, AppState.collageView.getImageListSize());
        assertEquals(AppState.slotBitmaps[2], shown(slot(2)));
    }

    @Test
    public void aGridChosenAfterBackingOutOfTheAutomaticGridStays() throws Exception
    {
        photos(2);
        chooseGrid(3);
        done();
        tap(slot(0));
        // Backing out twice leaves the automatic picker, so a grid chosen then keeps its number
        // and slot count when two photos are picked.
        pc.onBackPressed();
        pc.onBackPressed();
        chooseGrid(5);
        int slots = AppState.collageView.getImageListSize();
        pick(2);
        assertEquals(5, AppState.gridNumber);
        assertEquals(slots, AppState.collageView.getImageListSize());
    }

    @Test
    public void thePhotoEditorFormSendsThePickToTheEditorAndShowsItsResult() throws Exception
    {
        photos(1);
        chooseGrid(0);
        // Edit one opens the picker without the gallery menu, and a pick goes straight to the
        // editor with request code 12288.
        click("Edit one");
        assertFalse(pc.findViewById(R.id.gallery_menu_view).isShown());
        pickPhoto(0);
        assertEquals(12288, runEditor(false));
        assertTrue(AppState.currentFragment instanceof ImageEditFragment);
        assertTrue(pc.findViewById(R.id.pc_image_edit_view).isShown());
    }
}
