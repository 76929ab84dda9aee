/*
 * Acts as the web view client for MainActivity's page. Navigation on the site host stays inside
 * the view, and other links are sent out. It drives the activity's loading spinner and pageLoaded
 * flag, and arms a TimeoutWatchdog on each page start that reads this client's loading flag. A
 * load error or a finished page clears that flag, and an error also closes the activity.
 */
package com.uc.addon.cricket.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.uc.addon.cricket.application.CricketApplication;
import com.uc.addon.cricket.util.CricketHelper;

final class CricketWebViewClient extends WebViewClient
{

    /**
     * Starts true and is cleared by onPageFinished or onReceivedError; the watchdog thread reads
     * it to decide whether to report a timeout.
     */
    boolean loading;
    final MainActivity activity;
    final WebView webView;

    CricketWebViewClient(MainActivity mainactivity, WebView webview)
    {
        super();
        loading = true;
        activity = mainactivity;
        webView = webview;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        // Only https links on the site host load in place; anything else, including a null URL,
        // goes to CricketHelper.openUrl. Returning true tells the view that the URL was handled
        // here.
        if(isSitePage(url))
            webview.loadUrl(url);
        else
            CricketHelper.openUrl(url);
        return true;
    }

    private static boolean isSitePage(String url)
    {
        if(url == null)
            return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Scheme and host are compared ignoring case, so an upper-case scheme or host still counts
        // as on-site.
        return "https".equalsIgnoreCase(scheme)
            && "cricket.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(webview, errorCode, description, failingUrl);
        // The view is destroyed and the activity finished, so any reported load error ends the
        // screen with a toast.
        webview.destroy();
        Toast.makeText(CricketApplication.context, "Fail to load,please check your network.", Toast.LENGTH_SHORT).show();
        loading = false;
        activity.finish();
    }

    @Override
    public final void onPageStarted(WebView webview, String url, Bitmap bitmap)
    {
        super.onPageStarted(webview, url, bitmap);
        activity.showLoading();
        // Clearing pageLoaded lets MainActivity's settings toggle bring the spinner back when the
        // settings panel closes; each page start also spawns its own watchdog thread.
        activity.pageLoaded = false;
        (new Thread(new TimeoutWatchdog(this))).start();
    }

    @Override
    public final void onPageFinished(WebView webview, String url)
    {
        super.onPageFinished(webview, url);
        activity.hideLoading();
        // MainActivity adds the view as INVISIBLE, and it is shown only once a page has finished.
        webView.setVisibility(View.VISIBLE);
        activity.pageLoaded = true;
        // Each finished page starts the service, which then arms its own alarm.
        CricketService.start(CricketApplication.context);
        loading = false;
    }

    @Override
    public final void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
    {
        // Certificate errors always abort the load instead of proceeding.
        sslerrorhandler.cancel();
    }
}
