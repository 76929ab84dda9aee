/*
 * Mutable record of a followed match: the two team names, the followId passed to showNotification,
 * and the start time in epoch milliseconds.
 */
package com.uc.addon.cricket.match;

public final class Match
{

    public String teamA;
    public String teamB;
    public int followId; //follow id
    public long startTime;
    public boolean notified = false;

}
