package com.uc.addon.cricket.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.uc.addon.cricket.application.CricketApplication;
import com.uc.addon.cricket.match.Match;
import com.uc.addon.cricket.match.MatchStore;
import com.uc.addon.cricket.util.CricketHelper;

import java.util.Date;

public class CricketService extends Service
{
    private static int queryInterval = 60000;
    private static int notifyWindow = 900000;

    public CricketService()
    {
    }

    // Drops matches that already started and notifies about those starting soon.
    private void notifyUpcoming(long l)
    {
        try
        {
            boolean flag = false;
            int k = MatchStore.matches.size();
            if(k > 0)
            {
                for(k--; k >= 0; k--)
                {
                    Match match = MatchStore.matches.get(k);
                    if(match != null)
                    {
                        long l1 = match.startTime;
                        if(l1 < l)
                        {
                            MatchStore.matches.remove(match);
                            flag = true;
                        } else
                        if(l + notifyWindow > l1 && l1 > 0L && !CricketHelper.isAppInForeground(CricketApplication.context))
                        {
                            String s1 = match.teamA + " VS " + match.teamB + " begins at " + CricketHelper.formatTime(match.startTime);
                            CricketHelper.showNotification(CricketApplication.context, match.followId, "Cricket match", "Cricket match", s1, 1);
                            MatchStore.matches.remove(match);
                            flag = true;
                        }
                    }
                }
                if(flag)
                    CricketHelper.saveFollowed(getApplicationContext(), MatchStore.matches);
            }
        }
        catch(Exception exception) { }
    }

    public static void start(Context context)
    {
        Intent intent = new Intent(context, CricketService.class);
        intent.setAction("action.CricketService.start");
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int i)
    {
        if(intent == null || !"action.CricketService.start".equals(intent.getAction()))
            return;
        SharedPreferences sharedpreferences = getSharedPreferences("ticketexpert_sf", Context.MODE_PRIVATE);
        long l = sharedpreferences.getLong("next_query_time", 0L);
        long l1 = System.currentTimeMillis();
        if(l1 <= l)
            return;
        long l2 = l1 + queryInterval;
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong("next_query_time", l2);
        editor.commit();
        AlarmManager alarmmanager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if(alarmmanager != null)
        {
            Context context = getApplicationContext();
            Intent intent1 = new Intent(context, CricketService.class);
            intent1.setAction("action.CricketService.start");
            PendingIntent pendingintent = PendingIntent.getService(context, 4096, intent1, 0);
            alarmmanager.cancel(pendingintent);
            alarmmanager.set(AlarmManager.RTC_WAKEUP, l2, pendingintent);
        }
        SharedPreferences sharedpreferences1 = getSharedPreferences("SettingsDataPref", Context.MODE_PRIVATE);
        boolean flag = sharedpreferences1.getBoolean("settingsnotifycation", true);
        boolean flag1 = sharedpreferences1.getBoolean("settingsfollowed", true);
        boolean flag2 = sharedpreferences1.getBoolean("settingsrecommand", true);
        if(!flag)
            return;
        if(flag1)
            notifyUpcoming(l1);
        if(!flag2)
            return;
        long l3 = sharedpreferences.getLong("last_recommend_time", 0L);
        Date date1 = new Date();
        date1.setTime(l1);
        if(l1 - l3 > AlarmManager.INTERVAL_HOUR && (date1.getHours() == 9 || date1.getHours() == 17))
        {
            SharedPreferences.Editor editor1 = sharedpreferences.edit();
            editor1.putLong("last_recommend_time", l1);
            editor1.commit();
            (new Thread(new RecommendFetcher(this))).start();
        }
    }
}
