package com.melrafen.photocollage;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask
{
    final MainActivity activity;

    RefreshTimerTask(MainActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        // Never scheduled: the activity only constructs it.
    }
}
