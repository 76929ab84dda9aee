/*
 * Static state shared by MainActivity, CricketService and RecommendFetcher: the followed match
 * list and the hot story id, which stays -1 until MainActivity sets it.
 */
package com.uc.addon.cricket.match;

import java.util.ArrayList;
import java.util.List;

public final class MatchStore
{
    public static List<Match> matches = new ArrayList<Match>(); //followed matches
    public static int hotStoryId = -1; //hottest news story id

    public MatchStore()
    {
    }

}
