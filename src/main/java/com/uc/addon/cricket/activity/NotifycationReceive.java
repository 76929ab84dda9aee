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
        int i = intent.getIntExtra("tabid", -1);
        if(i == -1)
        {
            return;
        } else
        {
            Intent intent1 = new Intent();
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setClass(CricketApplication.context, MainActivity.class);
            intent1.putExtra("tabid", i);
            CricketApplication.context.startActivity(intent1);
            return;
        }
    }
}
