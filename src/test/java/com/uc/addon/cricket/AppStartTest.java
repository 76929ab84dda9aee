/*
 * Checks how the app starts under Robolectric: which URL MainActivity loads into its WebView,
 * which bridge it registers, what it reads back from saved files and preferences, and when it
 * gives up and finishes. Each test starts from Host.reset, and most call Host.installBrowser
 * first, because MainActivity finishes at once when nothing answers the host browser's INVOKE
 * action. Analytics hits are checked through Host.events, which reads what the tracker logged. The
 * last test calls CricketApplication.onCreate directly to see which install events a first start
 * and a later start send.
 */
package com.uc.addon.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.uc.addon.cricket.activity.InfoActivity;
import com.uc.addon.cricket.activity.MainActivity;
import com.uc.addon.cricket.application.CricketApplication;
import com.uc.addon.cricket.core.JSInterface;
import com.uc.addon.cricket.match.MatchStore;
import com.uc.addon.cricket.util.CricketHelper;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @Before
    public void setUp()
    {
        Host.reset();
    }

    @Test
    public void launchLoadsThePageWithTheBridgeAndReadsSavedState() throws Exception
    {
        Host.installBrowser();
        // Writes the followed list where the app reads it at launch: a JSON array whose team2
        // shows up as teamB once it is loaded.
        FileOutputStream out = Host.app().openFileOutput("followeddata.dat", 0);
        out.write("[{\"id\":12,\"team1\":\"India\",\"team2\":\"Australia\",\"dt\":4102444800000}]".getBytes());
        out.close();
        // Stored through CricketHelper, so the launch must read it back into
        // MatchStore.hotStoryId, which Host.reset left at -1.
        CricketHelper.saveTodaysHotStoryId(Host.app(), 7);

        // A tabid extra of 1 reaches the page as t=1; without the extra the URL carries only the s
        // parameter.
        Intent intent = new Intent(Host.app(), MainActivity.class).putExtra("tabid", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        WebView webView = Host.webViewOf(activity);
        // s=2 is what the default Robolectric screen width gives; pageSizeFollowsTheScreenWidth
        // covers other widths.
        assertEquals("https://cricket.example/?s=2&t=1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("apk_handler") instanceof JSInterface);
        // Still VISIBLE right after setup, because no onPageFinished has come in yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(7, MatchStore.hotStoryId);
        // Polled rather than asserted at once, because the saved matches need not be in MatchStore
        // yet when setup returns.
        Host.waitFor(() -> MatchStore.matches.size() == 1);
        assertEquals("Australia", MatchStore.matches.get(0).teamB);
        assertTrue(Host.events().contains("active/applist"));
    }

    @Test
    public void pageSizeFollowsTheScreenWidth()
    {
        // Each launchMain builds a new activity, so it sees the qualifiers set just before it:
        // 480dp gives s=3, 240dp gives s=1, and the default width gives s=2 in the other tests.
        RuntimeEnvironment.setQualifiers("w480dp");
        assertEquals("https://cricket.example/?s=3",
            shadowOf(Host.webViewOf(Host.launchMain())).getLastLoadedUrl());
        RuntimeEnvironment.setQualifiers("w240dp");
        assertEquals("https://cricket.example/?s=1",
            shadowOf(Host.webViewOf(Host.launchMain())).getLastLoadedUrl());
    }

    @Test
    public void withoutTheHostBrowserMainFinishesAndStartsInfo()
    {
        // Built directly rather than through Host.launchMain, which would install the host
        // browser.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(InfoActivity.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browserRemovedWhileAwayFinishesOnResume()
    {
        Host.installBrowser();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The component is removed only after setup, so only the check made again on resume can
        // notice it.
        shadowOf(Host.app().getPackageManager()).removeActivity(Host.BROWSER);
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(InfoActivity.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkMainToastsAndFinishes()
    {
        Host.installBrowser();
        // Both mobile and wifi report DISCONNECTED, so no network is available when onCreate runs.
        Host.networkDown();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Fail to load,please check your network.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeviceWithoutMobileRadioLoadsOverWifi()
    {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no NetworkInfo for TYPE_MOBILE, as on a device without a mobile radio, the launch
        // must not fail and must accept the connected wifi alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = Host.launchMain();
        assertFalse(activity.isFinishing());
        assertEquals("https://cricket.example/?s=2", shadowOf(Host.webViewOf(activity)).getLastLoadedUrl());
    }

    @Test
    public void firstLaunchSendsTheInstallEventsOnlyOnce()
    {
        // Robolectric builds a fresh application for each test, and its onCreate has already run
        // once with no browser installed, hence ucbrowser/uninstall.
        assertEquals(Arrays.asList("install/install", "ucbrowser/uninstall"), Host.events());
        // With the log cleared, a second onCreate must log nothing, because the first run recorded
        // itself in the default shared preferences.
        ShadowLog.clear();
        ((CricketApplication) Host.app()).onCreate();
        assertEquals(Collections.emptyList(), Host.events());

        // Clearing those preferences makes the next onCreate count as a first launch again, and
        // with the browser now installed the second event becomes ucbrowser/install.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().clear().commit();
        Host.installBrowser();
        ((CricketApplication) Host.app()).onCreate();
        assertEquals(Arrays.asList("install/install", "ucbrowser/install"), Host.events());
    }
}
