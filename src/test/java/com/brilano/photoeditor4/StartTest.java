/*
 * Starts the editor as Android would and checks that MainApplication set up Flurry and the image
 * loader and that home is shown. It then draws the whole window into target/screen.png. The second
 * test follows the home collage button into the collage activity.
 */
package com.brilano.photoeditor4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brilano.photoeditor4.fragment.HomeFragment;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: the app as Android starts it, its home screen written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
    @Test
    public void startsToHomeThroughMainApplication() throws Exception
    {
        MainActivity pe = TestHost.startEditor().get();
        // The application class comes from the manifest, so this proves MainApplication was the
        // one started.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // The API key string MainApplication is expected to hand to Flurry.
        assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.apiKey);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(pe.currentFragment instanceof HomeFragment);
        assertTrue(pe.findViewById(R.id.home_button_template).isShown());

        View root = pe.getWindow().getDecorView();
        // Setup has already laid out the decor view, so its size is not zero; native graphics mode
        // makes draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and mkdirs lets the write succeed when
        // target does not yet exist.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void collageButtonStartsCollage()
    {
        MainActivity pe = TestHost.startEditor().get();
        pe.findViewById(R.id.home_button_collage).performClick();
        Intent intent = shadowOf(pe).getNextStartedActivity();
        com.melrafen.photocollage.MainActivity pc = Robolectric
                .buildActivity(com.melrafen.photocollage.MainActivity.class, intent).setup().get();
        // The collage activity records itself in its static instance field when created.
        assertEquals(pc, com.melrafen.photocollage.MainActivity.instance);
        assertTrue(pc.findViewById(R.id.fragment_container).isShown());
    }
}
