package com.uc.addon.cricket.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.util.List;

import com.uc.addon.cricket.match.Match;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores followed matches as a JSON array of {id, team1, team2, dt} in followeddata.dat. The mode is
 * private and replaces the file. A null list writes nothing, and all errors are ignored.
 */
final class FollowedSaveTask implements Runnable
{
    final Context context;
    final List items;

    FollowedSaveTask(List list, Context context1)
    {
        items = list;
        context = context1;
    }

    public final void run()
    {
        try
        {
            if(items != null)
            {
                JSONArray followed = new JSONArray();
                for (Object items1 : items)
                {
                    // Every element must be a Match; otherwise the cast throws and nothing is
                    // written.
                    Match mdata = (Match) items1;
                    JSONObject elem = new JSONObject();
                    elem.put("id", mdata.followId);
                    elem.put("team1", mdata.teamA);
                    elem.put("team2", mdata.teamB);
                    elem.put("dt", mdata.startTime);
                    followed.put(elem);
                }
                String savings = followed.toString();
                FileOutputStream fos = context.openFileOutput("followeddata.dat", Context.MODE_PRIVATE);
                fos.write(savings.getBytes());
                fos.close();
            }
        }
        catch (Exception e)
        {
    
        }
    
    }
}
