/*
 * Runs as MainActivity's handler: a TimeoutWatchdog message with code errorWhat shows a network
 * toast and finishes the activity, and other codes are ignored.
 */
package com.uc.addon.cricket.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.uc.addon.cricket.application.CricketApplication;

final class NetworkErrorHandler extends Handler
{

    final MainActivity activity;

    NetworkErrorHandler(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case MainActivity.errorWhat:
            Toast.makeText(CricketApplication.context, "Check your network and try again.", Toast.LENGTH_SHORT).show();
            // Finishing happens on the thread that owns the handler, not on the watchdog thread
            // that sent the message.
            activity.finish();
            break;

        default:
            break;
        }
    }
}
