// Stand-in for the host browser's handle, which the host hands in through CricketHelper.browser
// and browserRunning: runBrowser writes the url and the flag to the log under the tag "Browser".
package com.uc.addon.sdk.remote;

import android.util.Log;

public class Browser
{
    public void runBrowser(String url, String flag)
    {
        Log.i("Browser", url + " " + flag);
    }
}
