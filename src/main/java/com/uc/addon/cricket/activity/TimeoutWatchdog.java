/*
 * Started on each page start, this waits 30 seconds and then, if the web client still reports
 * loading, posts errorWhat to MainActivity's handler so the handler's thread shows the error and
 * closes the screen.
 */
package com.uc.addon.cricket.activity;

import android.os.Message;

final class TimeoutWatchdog
    implements Runnable
{

    final CricketWebViewClient client;

    TimeoutWatchdog(CricketWebViewClient cricketwebviewclient)
    {
        super();
        client = cricketwebviewclient;
    }

    @Override
    public final void run()
    {
        try
        {
            // An interrupt ends the wait early, and the loading check then runs at once.
            Thread.sleep(MainActivity.loadTimeoutMs);
        }
        catch(InterruptedException ie) { }
        if(client.loading)
        {
            Message message = new Message();
            message.what = MainActivity.errorWhat;
            client.activity.handler.sendMessage(message);
        }
    }
}
