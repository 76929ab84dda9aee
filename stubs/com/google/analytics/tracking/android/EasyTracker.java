// Stand-in for the analytics SDK's tracker (no registry serves that SDK, and analytics is not
// rebuilt): send writes each hit's fields to the log under the tag "EasyTracker".
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker
{
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context)
    {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void send(Map<String, String> hit)
    {
        // Nothing is dispatched over the network, unlike the SDK.
        Log.i("EasyTracker", String.valueOf(hit));
    }
}
