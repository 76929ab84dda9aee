/*
 * Reopens MainActivity when it receives an intent carrying a tabid extra, forwarding that value so
 * the main screen can choose its page variant.
 */
package com.uc.addon.cricket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uc.addon.cricket.application.CricketApplication;

public class NotifycationReceive extends BroadcastReceiver
{

    public NotifycationReceive()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent == null)
            return;
        int tabid = intent.getIntExtra("tabid", -1);
        // -1 is the default when the extra is absent, and such broadcasts are ignored; any other
        // value, including 0, starts the screen in a new task.
        if(tabid == -1)
        {
            return;
        } else
        {
            Intent mainIntent = new Intent();
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.setClass(CricketApplication.context, MainActivity.class);
            mainIntent.putExtra("tabid", tabid);
            CricketApplication.context.startActivity(mainIntent);
            return;
        }
    }
}
