/*
 * Runs as a background service that is woken by a start intent and then by a wakeup alarm it
 * re-arms on every pass. Each pass throttles itself with a stored next-query time. If the settings
 * written by MainActivity allow it, a pass drops followed matches that have already started from
 * the shared MatchStore list and posts a notice for those starting within 15 minutes. Twice a day
 * it also hands a top-story lookup to RecommendFetcher on a new thread. The followed list is
 * written back to storage only when a pass changed it.
 */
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
    /**
     * Milliseconds between passes: 60000 is one minute, used both as the alarm delay and as the
     * throttle stored under next_query_time.
     */
    private static int queryInterval = 60000;
    /**
     * A followed match gets its notice once its start is less than 900000 ms (15 minutes) away.
     */
    private static int notifyWindow = 900000;

    public CricketService()
    {
    }

    // Drops matches that already started and notifies about those starting soon.
    private void notifyUpcoming(long now)
    {
        // Any exception from the list, the helpers or storage is swallowed, so the save step is
        // skipped for that pass.
        try
        {
            boolean changed = false;
            int k = MatchStore.matches.size();
            if(k > 0)
            {
                // Walks from the last index down, so removing the current entry never shifts an
                // entry that has not been visited yet.
                for(k--; k >= 0; k--)
                {
                    Match match = MatchStore.matches.get(k);
                    if(match != null)
                    {
                        long startTime = match.startTime;
                        // Example: with now at 10:00, a match at 09:59 is dropped with no notice,
                        // one at 10:10 is notified and dropped, and one at 10:20 is kept for a
                        // later pass.
                        if(startTime < now)
                        {
                            MatchStore.matches.remove(match);
                            changed = true;
                        } else
                        if(now + notifyWindow > startTime && startTime > 0L && !CricketHelper.isAppInForeground(CricketApplication.context))
                        {
                            String text = match.teamA + " VS " + match.teamB + " begins at " + CricketHelper.formatTime(match.startTime);
                            CricketHelper.showNotification(CricketApplication.context, match.followId, "Cricket match", "Cricket match", text, 1);
                            // Once notified, the entry leaves the list, so each match is announced
                            // at most once.
                            MatchStore.matches.remove(match);
                            changed = true;
                        }
                    }
                }
                // Saving only on change avoids a storage write on every idle minute.
                if(changed)
                    CricketHelper.saveFollowed(getApplicationContext(), MatchStore.matches);
            }
        }
        catch(Exception exception) { }
    }

    /**
     * The web client calls this after each page load; the action string must match the one onStart
     * checks.
     */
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
    public void onStart(Intent intent, int startId)
    {
        // Restarts with no intent, and intents with any other action, do nothing.
        if(intent == null || !"action.CricketService.start".equals(intent.getAction()))
            return;
        SharedPreferences sharedpreferences = getSharedPreferences("ticketexpert_sf", Context.MODE_PRIVATE);
        long nextQueryTime = sharedpreferences.getLong("next_query_time", 0L);
        long now = System.currentTimeMillis();
        // A run that comes before the stored time is dropped, so the alarm and repeated start
        // calls together give at most one pass per interval.
        if(now <= nextQueryTime)
            return;
        long nextAlarmTime = now + queryInterval;
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The next time is committed before any work runs, so a failure later in this pass does
        // not cause an immediate second pass.
        editor.putLong("next_query_time", nextAlarmTime);
        editor.commit();
        AlarmManager alarmmanager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if(alarmmanager != null)
        {
            Context context = getApplicationContext();
            Intent alarmIntent = new Intent(context, CricketService.class);
            alarmIntent.setAction("action.CricketService.start");
            PendingIntent pendingintent = PendingIntent.getService(context, 4096, alarmIntent, 0);
            // Cancelling the same request code 4096 first leaves only one pending alarm, even when
            // start is called many times.
            alarmmanager.cancel(pendingintent);
            // The alarm delivers the same start action again, which keeps the chain going after
            // this pass returns.
            alarmmanager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingintent);
        }
        // These keys and defaults match what MainActivity writes; all three default to on.
        SharedPreferences settings = getSharedPreferences("SettingsDataPref", Context.MODE_PRIVATE);
        boolean notifyEnabled = settings.getBoolean("settingsnotifycation", true);
        boolean followedEnabled = settings.getBoolean("settingsfollowed", true);
        boolean recommendEnabled = settings.getBoolean("settingsrecommand", true);
        // With notifications off, the alarm has already been re-armed above, so the service keeps
        // waking each minute without doing any work.
        if(!notifyEnabled)
            return;
        if(followedEnabled)
            notifyUpcoming(now);
        if(!recommendEnabled)
            return;
        long lastRecommendTime = sharedpreferences.getLong("last_recommend_time", 0L);
        Date nowDate = new Date();
        nowDate.setTime(now);
        // Fires at most once per hour and only during the 9 and 17 local hours. Example: a pass at
        // 09:00 stores last_recommend_time, and passes from 09:01 to 09:59 are skipped because
        // less than an hour has gone by.
        if(now - lastRecommendTime > AlarmManager.INTERVAL_HOUR && (nowDate.getHours() == 9 || nowDate.getHours() == 17))
        {
            // The timestamp is saved before the fetch starts, so a failed fetch is not retried
            // within that hour.
            SharedPreferences.Editor editor1 = sharedpreferences.edit();
            editor1.putLong("last_recommend_time", now);
            editor1.commit();
            (new Thread(new RecommendFetcher(this))).start();
        }
    }
}
