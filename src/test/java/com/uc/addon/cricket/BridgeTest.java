/*
 * Calls the page's bridge, the JSInterface that MainActivity registers on its WebView as
 * apk_handler, the way the page would: onInvoke with a command name and, for some commands, a JSON
 * string. Each test starts from a reset Host and a launched MainActivity. It then checks the
 * bridge's string result together with its effects on MatchStore, the saved followed file, toasts,
 * started intents and analytics events. Of the results asserted, only queryFollow and queryUcParam
 * answer with data; the rest give an empty string.
 */
package com.uc.addon.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.uc.addon.cricket.activity.MainActivity;
import com.uc.addon.cricket.core.JSInterface;
import com.uc.addon.cricket.match.MatchStore;
import com.uc.addon.cricket.util.CricketHelper;
import com.uc.addon.sdk.remote.Browser;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest
{
    private MainActivity activity;
    private JSInterface bridge;

    @Before
    public void setUp()
    {
        Host.reset();
        activity = Host.launchMain();
        bridge = bridgeOf(activity);
    }

    /**
     * Fetched from each activity's own WebView, so a second launch gets a second bridge, while
     * both work on the same static MatchStore.
     */
    private static JSInterface bridgeOf(MainActivity activity)
    {
        return (JSInterface) shadowOf(Host.webViewOf(activity)).getJavascriptInterface("apk_handler");
    }

    @Test
    public void followAddsAMatchOnceAndSavesItForTheNextLaunch() throws Exception
    {
        assertEquals("", bridge.onInvoke("follow", Host.match(5, System.currentTimeMillis() + 3600000)));
        // Same id again: the result is still empty and the list still holds one entry, so follow
        // skips ids it already has.
        assertEquals("", bridge.onInvoke("follow", Host.match(5, System.currentTimeMillis() + 3600000)));
        assertEquals(1, MatchStore.matches.size());
        assertEquals("Followed successfully", ShadowToast.getTextOfLatestToast());
        File saved = new File(activity.getFilesDir(), "followeddata.dat");
        // The file is written in the background, so the test waits for it before relaunching.
        Host.waitFor(() -> saved.length() > 0);

        // Emptying the list in memory means the next launch can only get its match back from the
        // saved file.
        MatchStore.matches.clear();
        JSInterface next = bridgeOf(Host.launchMain());
        Host.waitFor(() -> MatchStore.matches.size() == 1);
        // queryFollow answers with the followed ids, here the single id 5 read back from disk.
        assertEquals("5", next.onInvoke("queryFollow"));
    }

    @Test
    public void pastMatchesAndMalformedJsonAreNotFollowed()
    {
        // A dt a minute in the past is refused with the expired toast and nothing is stored.
        assertEquals("", bridge.onInvoke("follow", Host.match(6, System.currentTimeMillis() - 60000)));
        assertEquals("Followed failed: The match has expired! ", ShadowToast.getTextOfLatestToast());
        // Truncated JSON and a non-numeric id both still return an empty string and add nothing to
        // MatchStore.
        assertEquals("", bridge.onInvoke("follow", "{\"id\":"));
        assertEquals("", bridge.onInvoke("follow", "{\"id\":\"x\",\"team1\":\"A\",\"team2\":\"B\",\"dt\":\"1\"}"));
        assertTrue(MatchStore.matches.isEmpty());
    }

    @Test
    public void openUrlWithoutARunningBrowserInvokesItAndStays()
    {
        // Host.reset left CricketHelper.browser null and browserRunning false, so the URL goes out
        // as an INVOKE intent to the installed host browser and MainActivity stays open.
        bridge.onInvoke("openUrl", "http://cricket.example/news/3");
        Intent invoke = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Host.INVOKE, invoke.getAction());
        assertEquals("UCM_OPENURL", invoke.getStringExtra("tp"));
        assertEquals("http://cricket.example/news/3", invoke.getStringExtra("openurl"));
        assertFalse(activity.isFinishing());
        // Here the link is counted as match; after setTodaysHotStoryId, in the hot-story test, the
        // same call is counted as news.
        assertTrue(Host.events().contains("link/match"));
    }

    @Test
    public void openUrlWithTheRunningBrowserHandsItOverAndFinishes()
    {
        // With a Browser object present and marked running, the URL is handed to it with
        // UCM_NO_NEED_BACK instead of an intent, and MainActivity finishes.
        CricketHelper.browser = new Browser();
        CricketHelper.browserRunning = true;
        bridge.onInvoke("openUrl", "http://cricket.example/news/4");
        // The handoff is read from the log under the tag Browser, as the URL and the flag joined
        // by a space.
        assertEquals("http://cricket.example/news/4 UCM_NO_NEED_BACK", ShadowLog.getLogsForTag("Browser").get(0).msg);
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hotStoryIdIsSavedAndLabelsTheNextLinkAsNews()
    {
        // Goes both to preferences, read back here through CricketHelper, and to
        // MatchStore.hotStoryId.
        bridge.onInvoke("setTodaysHotStoryId", "{\"id\":42}");
        assertEquals(42, CricketHelper.getTodaysHotStoryId(RuntimeEnvironment.getApplication()));
        assertEquals(42, MatchStore.hotStoryId);
        bridge.onInvoke("openUrl", "http://cricket.example/news/1");
        java.util.List<String> events = Host.events();
        // Only the last two hits are compared, since the launch in setUp has already logged
        // others.
        assertEquals(Arrays.asList("tab/news", "link/news"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void queryFollowJoinsTheIdsAndResetsTheSourceTab()
    {
        // Set by hand to show that an empty follow list leaves it unchanged.
        JSInterface.sourceTab = 1;
        assertEquals("", bridge.onInvoke("queryFollow"));
        assertEquals(1, JSInterface.sourceTab);
        bridge.onInvoke("follow", Host.match(7, System.currentTimeMillis() + 3600000));
        bridge.onInvoke("follow", Host.match(8, System.currentTimeMillis() + 7200000));
        // Ids come back joined by | in the order they were followed; a non-empty answer resets
        // sourceTab to 0 and logs tab/match.
        assertEquals("7|8", bridge.onInvoke("queryFollow"));
        assertEquals(0, JSInterface.sourceTab);
        assertTrue(Host.events().contains("tab/match"));
    }

    @Test
    public void queryUcParamGivesTheDeviceLocale()
    {
        // hi-rIN gives language hi and region IN, returned in a one-element JSON array under la
        // and na.
        RuntimeEnvironment.setQualifiers("hi-rIN");
        assertEquals("[{\"la\":\"hi\",\"na\":\"IN\"}]", bridge.onInvoke("queryUcParam"));
        // Commands with no answer, unknown names included, return an empty string rather than
        // null.
        assertEquals("", bridge.onInvoke("getControlSize"));
        assertEquals("", bridge.onInvoke("unknown"));
    }
}
