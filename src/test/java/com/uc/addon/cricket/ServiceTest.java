/*
 * Exercises CricketService's reminder tick: matches are followed through the bridge, tick delivers
 * the start intent, and the test checks the notifications posted, the matches kept, the next alarm
 * and the saved followed file. Whether anything is shown also depends on whether MainActivity is
 * the top task, and tapping a notification must open MainActivity on tab 1. The last test changes
 * the default time zone and points plain HTTP at a local CricketSite so the tick can fetch a top
 * story. tearDown puts back the zone, the proxy properties and the site, so later tests are
 * unaffected.
 */
package com.uc.addon.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.uc.addon.cricket.activity.CricketService;
import com.uc.addon.cricket.activity.MainActivity;
import com.uc.addon.cricket.core.JSInterface;
import com.uc.addon.cricket.match.MatchStore;
import com.uc.addon.cricket.util.CricketHelper;

import example.cricket.CricketSite;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest
{
    /**
     * Captured when the class loads, before any test changes the default zone, so tearDown can
     * restore it.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private JSInterface bridge;
    private CricketSite site;

    @Before
    public void setUp()
    {
        Host.reset();
        bridge = (JSInterface) shadowOf(Host.webViewOf(Host.launchMain())).getJavascriptInterface("apk_handler");
    }

    @After
    public void tearDown()
    {
        TimeZone.setDefault(ZONE);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (site != null)
            site.stop();
    }

    /** A tick as the alarm and CricketService.start deliver it. */
    private static void tick()
    {
        Intent start = new Intent(Host.app(), CricketService.class).setAction("action.CricketService.start");
        // A new service instance per call, created and given one start command, so nothing held on
        // the service object carries from one tick to the next.
        Robolectric.buildService(CricketService.class, start).create().startCommand(0, 1);
    }

    private static List<Notification> notifications()
    {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void tickNotifiesMatchesAboutToStartAndDropsStartedOnes() throws Exception
    {
        long now = System.currentTimeMillis();
        bridge.onInvoke("follow", Host.match(21, now + 300000));
        bridge.onInvoke("follow", Host.match(22, now + 3600000));
        // Match 23 starts one second after now; the 1.5 s sleep puts it in the past before the
        // tick.
        bridge.onInvoke("follow", Host.match(23, now + 1000));
        Thread.sleep(1500);
        tick();

        // Only match 21, five minutes ahead, is notified; 23 has already started and 22 is an hour
        // away.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Cricket match", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("India VS England begins at " + CricketHelper.formatTime(now + 300000),
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 21 is dropped once notified and 23 because it has started, which leaves 22.
        assertEquals(1, MatchStore.matches.size());
        assertEquals(22, MatchStore.matches.get(0).followId);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The next tick is set a minute after this one: the tick ran about 1500 ms after now, so
        // 1500 + 60000 = 61500 ms from now, allowing one second of drift.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 61500) < 1000);
        File saved = new File(Host.app().getFilesDir(), "followeddata.dat");
        // The saved file is rewritten in the background, so the test waits until it no longer
        // holds match 21.
        Host.waitFor(() -> saved.length() > 0 && !new String(readQuietly(saved)).contains("\"id\":21"));

        // A match one minute away: this tick adds no notification and keeps the match, so 22 and
        // 24 remain.
        bridge.onInvoke("follow", Host.match(24, System.currentTimeMillis() + 60000));
        tick();
        assertEquals(1, notifications().size());
        assertEquals(2, MatchStore.matches.size());
    }

    private static byte[] readQuietly(File file)
    {
        try
        {
            return Files.readAllBytes(file.toPath());
        }
        catch (Exception e)
        {
            // A read that fails, for example while the file is being written, gives an empty
            // array, so waitFor simply polls again.
            return new byte[0];
        }
    }

    @Test
    public void nothingIsShownWhileTheAppIsInFront()
    {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(Host.app(), MainActivity.class);
        // With MainActivity as the top task the tick posts nothing and keeps the match for a later
        // tick.
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        bridge.onInvoke("follow", Host.match(31, System.currentTimeMillis() + 300000));
        tick();
        assertTrue(notifications().isEmpty());
        assertEquals(1, MatchStore.matches.size());
    }

    @Test
    public void tappingTheNotificationOpensTheMatchesTab() throws Exception
    {
        bridge.onInvoke("follow", Host.match(41, System.currentTimeMillis() + 300000));
        tick();
        // Sending the notification's PendingIntent and idling the looper lets whatever it triggers
        // run before the started activity is read.
        notifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("tabid", 0));

        // A bare broadcast with this action, carrying nothing else, must start no activity.
        Host.app().sendBroadcast(new Intent("com.uc.addon.cricket.action.notifycation"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void topStoryIsPostedAtNineUnlessItIsTheSavedOne() throws Exception
    {
        long now = System.currentTimeMillis();
        // Picks a zone offset that makes the local time 09:30 now. For example, with now at 08:00
        // UTC into its day (28800000 ms): (32400000 + 1800000 - 28800000 + 86400000) % 86400000 =
        // 5400000, a +1:30 zone.
        long offset = (9 * 3600000L + 1800000L - now % 86400000L + 86400000L) % 86400000L;
        // An offset above 12 h is moved a day back, so +20 h becomes -4 h; the local time of day
        // is the same and the offset stays within ±12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "nine"));
        File story = File.createTempFile("story", ".json");
        story.deleteOnExit();
        Files.write(story.toPath(), "{\"id\":77,\"title\":\"Hundred at the Oval\"}".getBytes());
        // CricketSite serves the story file; the standard proxy properties set below send the
        // JVM's plain-HTTP URLConnection requests to its port on 127.0.0.1.
        site = new CricketSite(0, story);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.port()));

        // The saved hot story id equals the fetched one, 77, so the first tick must post nothing.
        bridge.onInvoke("setTodaysHotStoryId", "{\"id\":77}");
        tick();
        Files.write(story.toPath(), "{\"id\":78,\"title\":\"Hundred at the Oval\"}".getBytes());
        // Story 78 now differs from the saved id; ticketexpert_sf is cleared so the second tick
        // starts from the stored state the first one began with.
        Host.app().getSharedPreferences("ticketexpert_sf", 0).edit().clear().commit();
        tick();
        // The fetch finishes off the test thread; the extra 200 ms lets a late notification from
        // the first tick show up, so the count of one means something.
        Host.waitFor(() -> !notifications().isEmpty());
        Thread.sleep(200);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Top News Today", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hundred at the Oval", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
