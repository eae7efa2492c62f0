package com.melrafen.photocollage;

import android.os.Handler;
import android.os.Looper;

class UiHandler extends Handler
{
    final MainActivity activity;

    // Only constructed: nothing sends it messages yet.
    UiHandler(MainActivity activity)
    {
        super(Looper.getMainLooper());
        this.activity = activity;
    }
}
