/*
 * Builds the fixtures the test classes share: launchMain and webViewOf give a started MainActivity
 * and its WebView, match builds the JSON the bridge's follow takes, events turns the tracker's log
 * into action/label strings, and waitFor polls for results the app produces off the test thread.
 * Tests call reset first, then installBrowser, directly or through launchMain, before MainActivity
 * starts.
 */
package com.uc.addon.cricket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.uc.addon.cricket.activity.MainActivity;
import com.uc.addon.cricket.core.JSInterface;
import com.uc.addon.cricket.match.MatchStore;
import com.uc.addon.cricket.util.CricketHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's side of a test: the host browser, the network, and the state the app keeps in statics. */
final class Host
{
    /**
     * Action of the intents that hand URLs to the host browser, as the openUrl and feedback tests
     * check; installBrowser registers BROWSER for it.
     */
    static final String INVOKE = "com.UCMobile.intent.action.INVOKE";
    static final ComponentName BROWSER = new ComponentName("com.example.hostbrowser", "com.example.hostbrowser.Invoke");

    static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Static fields outlive the fresh application Robolectric builds for each test, so without
     * this the values one test leaves would leak into the next.
     */
    static void reset()
    {
        MatchStore.matches.clear();
        MatchStore.hotStoryId = -1;
        JSInterface.sourceTab = 0;
        CricketHelper.browser = null;
        CricketHelper.browserRunning = false;
    }

    /** MainActivity started as the launcher starts it, with the host browser installed. */
    static MainActivity launchMain()
    {
        installBrowser();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webViewOf(MainActivity activity)
    {
        // The WebView is expected as the first child of the layout_webview container; the cast
        // fails if that layout holds something else there.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.layout_webview)).getChildAt(0);
    }

    /** A match as the page hands it to the bridge's follow: id and dt as strings. */
    static String match(int id, long dt)
    {
        // For example, match(5, 1000) gives {"id":"5",...,"dt":"1000"}; the teams are always India
        // and England, which ServiceTest's notification text relies on.
        return "{\"id\":\"" + id + "\",\"team1\":\"India\",\"team2\":\"England\",\"dt\":\"" + dt + "\"}";
    }

    static void installBrowser()
    {
        IntentFilter filter = new IntentFilter(INVOKE);
        // Implicit activity intents resolve only to filters that list CATEGORY_DEFAULT, so without
        // it the INVOKE intent would find no activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // launchMain calls this on every launch; the IfNotPresent form keeps repeated calls from
        // adding the component twice.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(BROWSER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(BROWSER, filter);
    }

    static void networkDown()
    {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** The analytics hits sent so far, as "action/label". */
    static List<String> events()
    {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
            events.add(item.msg.replaceAll(".*action=([^,]*), label=([^,]*),.*", "$1/$2"));
        return events;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 100 checks 50 ms apart, about five seconds, then one last check that fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
