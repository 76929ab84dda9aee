/*
 * Runs on a background thread to read followeddata.dat and parse the JSON array stored there. It
 * replaces the given list's contents with Match objects built from id, team1, team2 and dt.
 */
package com.uc.addon.cricket.util;

import android.content.Context;

import java.io.FileInputStream;
import java.util.List;

import com.uc.addon.cricket.match.Match;

import org.json.JSONArray;
import org.json.JSONObject;

final class FollowedLoadTask implements Runnable
{
    final Context context;
    final List items;
    
    FollowedLoadTask(Context context1, List list)
    {
        context = context1;
        items = list;
    }

    public final void run()
    {
        try
        {
            FileInputStream reader = context.openFileInput("followeddata.dat");
            String retstr = CricketHelper.readStream(reader);
            JSONArray followed = new JSONArray(retstr);
            // The list is cleared only after the file is read and parsed, so a missing or
            // unreadable file leaves it as it was; an element missing a key stops the loop but
            // keeps the matches added so far.
            items.clear();
            for(int i = 0;i<followed.length();i++)
            {
                JSONObject mdata = followed.getJSONObject(i);
                if(mdata != null)
                {
                    Match match = new Match();
                    match.followId = mdata.getInt("id");
                    match.teamA = mdata.getString("team1");
                    match.teamB = mdata.getString("team2");
                    match.startTime = mdata.getLong("dt");
                    items.add(match);
                }
            }
        }
        catch (Exception e)
        {
        
        }

    }
}
