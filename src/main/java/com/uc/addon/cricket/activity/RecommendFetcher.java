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
            String s = CricketHelper.httpRequest("http://cricket.example/api/queryTop", "GET");
            JSONObject jsonobject = new JSONObject(s);
            if(jsonobject.getBoolean("success"))
            {
                String s1 = jsonobject.getString("data");
                JSONObject jsonobject1 = new JSONObject(s1);
                int i = jsonobject1.getInt("id");
                String s2 = jsonobject1.getString("title");
                if(i != MatchStore.hotStoryId && !CricketHelper.isAppInForeground(CricketApplication.context))
                    CricketHelper.showNotification(CricketApplication.context, i, "Top News Today", "Top News Today", s2, 0);
            }
        }
        catch(Exception exception) { }
    }
}
