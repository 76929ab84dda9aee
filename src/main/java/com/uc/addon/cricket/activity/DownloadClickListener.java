/*
 * Handles clicks on the info screen's download button: it opens a store listing through
 * InfoActivity.openUrl and records a download event.
 */
package com.uc.addon.cricket.activity;

import android.view.View;

import com.uc.addon.cricket.application.CricketApplication;
import com.uc.addon.cricket.util.BrowserHelper;

final class DownloadClickListener
    implements View.OnClickListener
{

    final InfoActivity infoActivity;

    DownloadClickListener(InfoActivity infoactivity)
    {
        super();
        infoActivity = infoactivity;
    }

    @Override
    public final void onClick(View view)
    {
        // The result of openUrl is ignored, so the event is tracked even when no app could open
        // the link.
        InfoActivity.openUrl(infoActivity, "market://details?id=com.UCMobile.intl&referrer=utm_source%3Daddon_cricket%26utm_medium%3Ddownload%26utm_campaign%3Daddon");
        BrowserHelper.trackEvent(CricketApplication.context, "ucbrowser", "download");
    }
}
