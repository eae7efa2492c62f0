/*
 * Locks the activity's drawer shut whenever it closes and unlocks it once open, so a person can
 * swipe it closed but not swipe it open; slide progress and state changes are ignored.
 */
package com.melrafen.photocollage;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerListener implements DrawerLayout.DrawerListener
{
    final MainActivity activity;

    DrawerListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onDrawerClosed(View drawerView)
    {
        // Locked closed, an edge swipe no longer opens the drawer; only a call from code can.
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void onDrawerOpened(View drawerView)
    {
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {
    }

    @Override
    public void onDrawerStateChanged(int newState)
    {
    }
}
