/*
 * Checks the navigation drawers of both activities, the store, help and share intents their items
 * start, and the collage screen's gift button, ad dialog and more-apps list. It also checks that
 * one analytics session spans both activities. Tests start PE through TestHost and reach the
 * collage activity with startCollage, which builds it from the intent PE started. They then read
 * the intents each click starts. resetAnalytics clears the static session state in AppSession and
 * FlurryAgent first, since static fields are not rebuilt with the activities.
 */
package com.brilano.photoeditor4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.brilano.common.utils.AppSession;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/**
 * Drawers, store links, share, more apps, dialogs and the app-wide analytics session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionDrawerTest
{
    /**
     * Prefix of each store page URL the drawers open; a package name is appended.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Before
    public void resetAnalytics()
    {
        // Without clearing these static flags and counts, a session left over from an earlier test
        // would change the values asserted here.
        AppSession.sessionStarted = false;
        FlurryAgent.sessionActive = false;
        FlurryAgent.sessionCount = 0;
        FlurryAgent.events.clear();
    }

    static ActivityController<com.melrafen.photocollage.MainActivity> startCollage(MainActivity pe)
    {
        // openCollage starts the collage activity with a plain start, so building it from that
        // recorded intent gives the real extras.
        pe.openCollage();
        return Robolectric.buildActivity(com.melrafen.photocollage.MainActivity.class,
                shadowOf(pe).getNextStartedActivity()).setup();
    }

    static String nextUrl(Activity activity)
    {
        // Assumes the click started an activity; returns the data URI it was given as a string.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    static void assertDrawer(DrawerLayout drawer, boolean open, int lockMode)
    {
        // Android scrolls the drawer frame by frame while drawing; the test plays those frames.
        for (int frame = 0; frame < 60; frame++)
        {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Lock mode is checked alongside open state: each drawer must be unlocked while open and
        // locked closed once shut, so a swipe cannot open it.
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(lockMode, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void drawersUnlockWhileOpenAndLockWhenClosed()
    {
        MainActivity pe = TestHost.startEditor().get();
        DrawerLayout drawer = (DrawerLayout) pe.findViewById(R.id.drawer_layout);
        // The home drawer button opens the drawer.
        pe.findViewById(R.id.home_button_drawer).performClick();
        assertDrawer(drawer, true, DrawerLayout.LOCK_MODE_UNLOCKED);
        // Device back closes an open drawer instead of leaving home.
        pe.onBackPressed();
        assertDrawer(drawer, false, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        com.melrafen.photocollage.MainActivity pc = startCollage(pe).get();
        DrawerLayout pcDrawer = (DrawerLayout) pc.findViewById(R.id.drawer_layout);
        // The collage activity's menu button handler, called directly with a null view.
        pc.onButtonMaterialMenu(null);
        assertDrawer(pcDrawer, true, DrawerLayout.LOCK_MODE_UNLOCKED);
        // Closing in code must relock the drawer too.
        pcDrawer.closeDrawer(GravityCompat.START);
        assertDrawer(pcDrawer, false, DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Test
    public void drawerItemsOpenStorePagesAndShare()
    {
        MainActivity pe = TestHost.startEditor().get();
        pe.findViewById(R.id.linear_layout_drawer_photo_editor).performClick();
        assertEquals(STORE + "com.example.photoeditor", nextUrl(pe));
        pe.findViewById(R.id.linear_layout_drawer_filter_camera).performClick();
        assertEquals(STORE + "com.example.filtercamera", nextUrl(pe));
        pe.findViewById(R.id.linear_layout_drawer_rate).performClick();
        // Rate opens the store page of the app's own package.
        assertEquals(STORE + pe.getPackageName(), nextUrl(pe));
        pe.findViewById(R.id.linear_layout_drawer_share).performClick();
        Intent chooser = shadowOf(pe).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser; the wrapped send intent's text ends with the app's own
        // store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + pe.getPackageName()));

        com.melrafen.photocollage.MainActivity pc = startCollage(pe).get();
        pc.findViewById(R.id.linear_layout_drawer_photoeditor).performClick();
        assertEquals(STORE + "com.example.photoeditor", nextUrl(pc));
        pc.findViewById(R.id.linear_layout_drawer_instasquare).performClick();
        assertEquals(STORE + "com.example.instasquare", nextUrl(pc));
        pc.findViewById(R.id.linear_layout_drawer_help).performClick();
        // Help opens a web page, not a store page.
        assertEquals("https://www.example.com/help", nextUrl(pc));
        pc.findViewById(R.id.linear_layout_drawer_rate).performClick();
        assertEquals(STORE + pc.getPackageName(), nextUrl(pc));
    }

    @Test
    public void giftAndPhotoEditorDialogOpenStorePages()
    {
        com.melrafen.photocollage.MainActivity pc = startCollage(TestHost.startEditor().get()).get();
        pc.findViewById(R.id.main_top_gift_button).performClick();
        assertEquals(STORE + "com.example.filtercamera", nextUrl(pc));
        // The ad dialog's download button opens the photo editor's store page and must dismiss the
        // dialog.
        pc.onButtonPhotoEditorAd(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.download_button).performClick();
        assertEquals(STORE + "com.example.photoeditor", nextUrl(pc));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreAppsListOpensStorePagesAndHides()
    {
        com.melrafen.photocollage.MainActivity pc = startCollage(TestHost.startEditor().get()).get();
        // The lock button shows the more-apps container.
        pc.onButtonLock(null);
        assertEquals(View.VISIBLE, pc.moreAppContainer.getVisibility());
        ListView list = (ListView) pc.findViewById(R.id.main_more_app_list_view);
        // Row 2 is bound by the adapter and clicked directly, without layout, and opens that app's
        // store page.
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals(STORE + "com.example.instasquare", nextUrl(pc));
        pc.onMoreBack(null);
        assertEquals(View.INVISIBLE, pc.moreAppContainer.getVisibility());
        // Reopened so that device back can be shown to hide it as well.
        pc.onButtonLock(null);
        pc.onBackPressed();
        assertEquals(View.INVISIBLE, pc.moreAppContainer.getVisibility());
    }

    @Test
    public void oneSessionForBothActivitiesEndsWhenAppLeavesForeground()
    {
        // Starting PE starts the session once.
        ActivityController<MainActivity> pe = TestHost.startEditor();
        assertTrue(AppSession.sessionStarted);
        assertEquals(1, FlurryAgent.sessionCount);
        ActivityController<com.melrafen.photocollage.MainActivity> pc = startCollage(pe.get());
        // Stopping PE while the collage activity is still shown must neither end the session nor
        // start a second; the collage start is logged as an event named Start plus its class name.
        pe.pause().stop();
        assertTrue(FlurryAgent.sessionActive);
        assertEquals(1, FlurryAgent.sessionCount);
        assertTrue(FlurryAgent.events.contains("Start " + com.melrafen.photocollage.MainActivity.class.getName()));

        // The app's own process is reported as background, the condition under which stopping the
        // last activity ends the session.
        ActivityManager.RunningAppProcessInfo background =
                new ActivityManager.RunningAppProcessInfo(pe.get().getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(pe.get().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        // Now stopping the collage activity ends both the Flurry session and AppSession's flag.
        pc.pause().stop();
        assertFalse(FlurryAgent.sessionActive);
        assertFalse(AppSession.sessionStarted);
    }
}
