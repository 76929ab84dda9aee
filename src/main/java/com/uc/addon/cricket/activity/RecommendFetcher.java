/*
 * Runs as a background job that CricketService starts at most hourly during the 9 and 17 hours. It
 * fetches the top story and, if the reply reports success and the story id differs from
 * MatchStore.hotStoryId, posts a notice while the app is not in the foreground.
 */
package com.uc.addon.cricket.activity;

import com.uc.addon.cricket.application.CricketApplication;
import com.uc.addon.cricket.match.MatchStore;
import com.uc.addon.cricket.util.CricketHelper;

import org.json.JSONObject;

final class RecommendFetcher
    implements Runnable
{

    final CricketService service;

    RecommendFetcher(CricketService cricketservice)
    {
        super();
        service = cricketservice;
    }

    @Override
    public final void run()
    {
        try
        {
            // Network, parse and missing-key failures all end in the empty catch, with no notice
            // and no retry until the next eligible hour.
            String response = CricketHelper.httpRequest("http://cricket.example/api/queryTop", "GET");
            // The reply carries a success flag plus a data field that holds the story as a JSON
            // string, which is parsed a second time below.
            JSONObject result = new JSONObject(response);
            if(result.getBoolean("success"))
            {
                String data = result.getString("data");
                JSONObject story = new JSONObject(data);
                int id = story.getInt("id");
                String title = story.getString("title");
                if(id != MatchStore.hotStoryId && !CricketHelper.isAppInForeground(CricketApplication.context))
                    CricketHelper.showNotification(CricketApplication.context, id, "Top News Today", "Top News Today", title, 0);
            }
        }
        catch(Exception exception) { }
    }
}
