/*
 * Drives the editor's hand-offs to FeatherActivity under Robolectric: saving a template, editing
 * one picked photo, editing a camera shot, re-editing one cell, and the error toasts. Each test
 * starts from the home screen with a red image in the media store and triggers an action.
 * runEditor then plays the other activity and feeds its result back to PE. The steps used here,
 * such as editor, pick, tap, cell, await and near, are TemplateEditorTest's static members.
 */
package com.brilano.photoeditor4;

import static com.brilano.photoeditor4.TemplateEditorTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.brilano.common.AppConfig;
import com.brilano.photoeditor4.fragment.EditorFragment;
import com.brilano.photoeditor4.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Save, edit one photo, camera, cell edit and the result screen, through the editor
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveEditTest
{
    /**
     * Rebuilt before every test by start, so no test sees another's fragments or cells.
     */
    MainActivity pe;
    Uri red;

    @Before
    public void start() throws Exception
    {
        pe = TemplateEditorTest.startEditor();
        // Content URI of a solid red JPEG added through TestHost; the tests pick it from the
        // gallery.
        red = TestHost.addImage("red.jpg", RED);
    }

    /** Plays the host: runs the editor stand-in PE started and hands its result back. */
    Intent runEditor(int requestCode, boolean changed) throws Exception
    {
        // PE may start the editor only after queued work runs, so this waits until a for-result
        // start is recorded; await fails the test if none appears.
        await(() -> shadowOf(pe).peekNextStartedActivityForResult() != null);
        // The asserted request code tells which flow PE thinks it is in, so each caller passes the
        // code it expects.
        ShadowActivity.IntentForResult sent = shadowOf(pe).getNextStartedActivityForResult();
        assertEquals(requestCode, sent.requestCode);
        // Building FeatherActivity from the exact intent PE sent makes it produce the result code
        // and intent for that request; setup runs it through create, start and resume.
        Activity editor = Robolectric.buildActivity(FeatherActivity.class, sent.intent).setup().get();
        // The test adds bitmap-changed itself, so each caller decides whether PE treats the image
        // as modified.
        Intent result = shadowOf(editor).getResultIntent().putExtra("bitmap-changed", changed);
        // Passing the sent intent back lets Robolectric deliver the result to PE with the request
        // code PE used.
        shadowOf(pe).receiveResult(sent.intent, shadowOf(editor).getResultCode(), result);
        // Handlers queued while PE handles the result must run before callers assert.
        idle();
        return result;
    }

    void assertResultShows(int color) throws Exception
    {
        // Every flow here ends on an EditorFragment whose root view is cast to ImageView.
        assertTrue(pe.currentFragment instanceof EditorFragment);
        // Polled because the image appears asynchronously; shows needs a bitmap, a laid-out width
        // and a centre pixel near the colour.
        await(() -> shows((ImageView) pe.currentFragment.getView(), color));
    }

    @Test
    public void saveStoresEditorImageAndShowsResult() throws Exception
    {
        // Template of the first count group, variant 0, with red in its first cell.
        editor(pe, 0, 0, red);
        pe.findViewById(R.id.main_button_ok).performClick();
        // Saving first sends the collage to the editor; false reports it unchanged.
        runEditor(12288, false);
        // The newest media store row is the saved image; its DATA column holds the file path.
        File saved = new File(TestHost.rows.get(TestHost.rows.size() - 1).getAsString(MediaStore.Images.Media.DATA));
        assertEquals(new File(AppConfig.saveDirectory, "PhotoEditor4_temp_save.jpg"), saved);
        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(saved));
        // JPEG compression shifts colours, so the centre pixel is compared with near's tolerance
        // instead of exactly.
        assertTrue(near(image.getPixel(image.getWidth() / 2, image.getHeight() / 2), RED));
        assertResultShows(RED);

        // Back from the result screen removes the fragment and hides its container, leaving the
        // template editor.
        pe.onBackPressed();
        assertNull(pe.currentFragment);
        assertEquals(View.GONE, pe.fragmentContainer.getVisibility());
    }

    @Test
    public void editOnePhotoFromHome() throws Exception
    {
        // The single-photo flow: picking in the gallery goes straight to the editor, with no
        // template.
        pe.findViewById(R.id.home_button_photo).performClick();
        pick(pe, red);
        runEditor(20480, false);
        assertResultShows(RED);
        pe.onBackPressed();
        // Because this flow started at home, back from the result returns to HomeFragment.
        assertTrue(pe.currentFragment instanceof HomeFragment);
    }

    ShadowActivity.IntentForResult camera()
    {
        // The camera request must start at once on the click, so no waiting is needed before
        // reading it.
        pe.findViewById(R.id.home_button_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(pe).getNextStartedActivityForResult();
        assertEquals(4096, camera.requestCode);
        return camera;
    }

    @Test
    public void cameraPhotoGoesThroughEditorToResult() throws Exception
    {
        ShadowActivity.IntentForResult camera = camera();
        // A 64 by 48 solid blue frame is written to the output URI PE put in the camera intent, as
        // a camera would; the null result data means PE must read that file.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF0000FF);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath()))
        {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(pe).receiveResult(camera.intent, Activity.RESULT_OK, null);
        runEditor(16384, false);
        assertResultShows(0xFF0000FF);
    }

    @Test
    public void cellEditChangesCellOnlyWhenBitmapChanged() throws Exception
    {
        Uri green = TestHost.addImage("green.jpg", 0xFF00FF00);
        // Count group 1, variant 0, with red in cell 0 and green in cell 1.
        editor(pe, 1, 0, red, green);
        // Kept to prove that an unchanged edit leaves the very same Bitmap object in the cell.
        Bitmap before = pe.editedBitmaps[1];
        // Tapping a filled cell opens the popup menu; its edit button sends that cell to the
        // editor, here with 8193 for cell 1 and below 8192 for cell 0.
        tap(pe, cell(pe, 1));
        pe.findViewById(R.id.main_popup_button_edit).performClick();
        runEditor(8193, false);
        // With bitmap-changed false, PE keeps cell 1's URI and bitmap as they were.
        assertEquals(green, pe.imageUris[1]);
        assertSame(before, bitmap(cell(pe, 1)));

        tap(pe, cell(pe, 1));
        pe.findViewById(R.id.main_popup_button_edit).performClick();
        Intent result = runEditor(8193, true);
        assertEquals("file://" + result.getData(), pe.imageUris[1].toString());
        assertNotSame(before, pe.editedBitmaps[1]);
        assertSame(pe.editedBitmaps[1], bitmap(cell(pe, 1)));
        assertTrue(near(pixel(cell(pe, 1)), 0xFF00FF00));

        // a later edit of another cell leaves this cell's file as it was
        tap(pe, cell(pe, 0));
        pe.findViewById(R.id.main_popup_button_edit).performClick();
        runEditor(8192, true);
        // Decodes straight from the path in cell 1's file URI, so the check reads the stored file
        // rather than the bitmap in memory.
        Bitmap kept = BitmapFactory.decodeFile(pe.imageUris[1].getPath());
        assertTrue(near(kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2), 0xFF00FF00));
    }

    @Test
    public void errorsShowToasts()
    {
        // A null URI must end in the choose-image toast rather than an exception.
        pe.saveAndOpen(null);
        assertEquals("Choose image error, please check your SD card and try another one!",
                ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult camera = camera();
        // Deleting the output file before RESULT_OK leaves nothing to read, which must give the
        // save error toast.
        new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(pe).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("Save image error, please check your SD card and try again!", ShadowToast.getTextOfLatestToast());
        // After a failed camera result no editor request may be started.
        assertNull(shadowOf(pe).getNextStartedActivityForResult());
    }
}
