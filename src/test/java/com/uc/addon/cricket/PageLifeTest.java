/*
 * Drives the WebViewClient that MainActivity installs, calling its callbacks by hand in the order
 * a WebView would. It checks the loading layout, the WebView's visibility, toasts, started
 * services and intents. Finishing a page starts CricketService with action.CricketService.start,
 * and a load error or a page still loading after thirty seconds shows a toast and finishes the
 * activity. Links are either loaded in the WebView or handed to the host browser through the
 * INVOKE intent, and every link is claimed by returning true.
 */
package com.uc.addon.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uc.addon.cricket.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageLifeTest
{
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp()
    {
        Host.reset();
        activity = Host.launchMain();
        webView = Host.webViewOf(activity);
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void pageFinishedShowsThePageAndStartsTheService()
    {
        // Hidden by hand first, so the next check proves that onPageStarted shows it again.
        activity.findViewById(R.id.layout_loading).setVisibility(View.GONE);
        client.onPageStarted(webView, "http://cricket.example/?s=2", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());
        client.onPageFinished(webView, "http://cricket.example/?s=2");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // This start intent is what ServiceTest's tick delivers by hand.
        assertEquals("action.CricketService.start", shadowOf(activity.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void loadErrorToastsAndFinishesAndSslErrorsAreCancelled()
    {
        boolean[] cancelled = {false};
        // The handler only records whether the client cancels; the SslError is passed as null, so
        // the client must decide without reading it.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel()
            {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // onPageStarted comes first, as it would in a real load.
        client.onPageStarted(webView, "http://cricket.example/?s=2", null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://cricket.example/?s=2");
        assertEquals("Fail to load,please check your network.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secureSiteLinksStayInTheWebViewAndOthersGoToTheHostBrowser()
    {
        // HTTPS on cricket.example is loaded into this WebView and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://cricket.example/match/9"));
        assertEquals("https://cricket.example/match/9", shadowOf(webView).getLastLoadedUrl());
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());

        // Another host goes to the host browser as an INVOKE intent with the URL in openurl.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://news.example/story"));
        Intent invoke = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Host.INVOKE, invoke.getAction());
        assertEquals("http://news.example/story", invoke.getStringExtra("openurl"));

        // Plain HTTP on cricket.example goes out as well, so the scheme counts, not only the host;
        // the WebView's last URL stays the HTTPS one.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://cricket.example/match/10"));
        assertEquals("https://cricket.example/match/9", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://cricket.example/match/10",
            shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("openurl"));
    }

    @Test
    public void pageStillLoadingAfterThirtySecondsToastsAndFinishes() throws Exception
    {
        client.onPageStarted(webView, "http://cricket.example/?s=2", null);
        // The timeout runs on real time, so the test sleeps 29 s and drains the main looper to
        // show nothing has fired yet; the whole test takes about thirty seconds.
        Thread.sleep(29000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        Thread.sleep(1000);
        // Past the thirtieth second the looper is idled on every poll, so work posted to the main
        // thread gets to run before finishing is checked.
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return activity.isFinishing();
        });
        assertEquals("Check your network and try again.", ShadowToast.getTextOfLatestToast());
    }
}
