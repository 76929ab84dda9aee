/*
 * Bridges JavaScript on a web page to native code. The two-argument onInvoke follows a match,
 * opens a link, or records today's hot story, and the one-argument onInvoke returns the followed
 * ids or locale parameters. Followed matches live in the shared MatchStore.matches list and are
 * saved through CricketHelper.saveFollowed. The static sourceTab is set to 1 by
 * setTodaysHotStoryId and to 0 by queryFollow, and it picks the label for link analytics. Every
 * failure is swallowed and gives an empty string.
 */
package com.uc.addon.cricket.core;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.uc.addon.cricket.match.Match;
import com.uc.addon.cricket.match.MatchStore;
import com.uc.addon.cricket.application.CricketApplication;
import com.uc.addon.cricket.util.BrowserHelper;
import com.uc.addon.cricket.util.CricketHelper;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class JSInterface
{
  /**
   * Kept so that openUrl can finish this activity once the URL has gone to a running browser.
   */
  private Activity activity;

  /**
   * 0 means the match tab was shown last and 1 the news tab; being static, it is shared by every
   * JSInterface instance.
   */
  public static int sourceTab = 0;

  public JSInterface(Activity act) {
      activity = act;
  }

  @JavascriptInterface
  public String onInvoke(String action, String paramFromJS)
  {
      String retstr = "";
      try
      {
          if ("follow".equals(action))
          {
              JSONObject jobj = new JSONObject(paramFromJS);
              boolean exit = false;

              Match mdata = new Match();
              // getString also accepts JSON numbers, so "42" and 42 both give 42; a non-numeric
              // value throws before any toast is shown.
              mdata.followId = Integer.valueOf(jobj.getString("id"));
              mdata.teamA = jobj.getString("team1");
              mdata.teamB = jobj.getString("team2");
              mdata.startTime = Long.valueOf(jobj.getString("dt"));

              long currentTime = System.currentTimeMillis();
              // Only matches that have not started can be followed, and a start equal to now still
              // counts; a dt one second in the past shows the expired toast.
              if (mdata.startTime >= currentTime)
              {
                  // A duplicate id is not added again, yet the success toast is still shown.
                  for (Match mdataex : MatchStore.matches)
                  {
                      if (mdataex.followId == mdata.followId)
                      {
                          exit = true;
                          break;
                      }
                  }

                  if (!exit)
                  {
                      MatchStore.matches.add(mdata);
                      // The whole list is written again on a new thread, so this call returns
                      // before the file changes.
                      CricketHelper.saveFollowed(CricketApplication.context, MatchStore.matches);
                  }
                  
                  Toast.makeText(CricketApplication.context, "Followed successfully", Toast.LENGTH_SHORT).show();
              }
              else
              {
                  Toast.makeText(CricketApplication.context, "Followed failed: The match has expired! ", Toast.LENGTH_SHORT).show();
              }              
          }
          else if ("openUrl".equals(action))
          {
              if(sourceTab == 1)
              {
                  BrowserHelper.trackEvent(CricketApplication.context, "link", "news");
              }
              else
              {
                  BrowserHelper.trackEvent(CricketApplication.context, "link", "match");
              }
              // openUrl returns true only when a browser connection is running and the URL went
              // there; then this activity closes, otherwise it stays while an intent starts the
              // browser.
              if (CricketHelper.openUrl(paramFromJS))
              {
                activity.finish();
              }
          }
          else if ("setTodaysHotStoryId".equals(action))
          {
              JSONObject jobj = new JSONObject(paramFromJS);
              int id = jobj.getInt("id");
              // Saves only on change; MatchStore.hotStoryId keeps the in-memory copy.
              if(MatchStore.hotStoryId != id)
              {
                  MatchStore.hotStoryId = id;
                  CricketHelper.saveTodaysHotStoryId(CricketApplication.context, id);
              }
              BrowserHelper.trackEvent(CricketApplication.context, "tab", "news");
              // After this, openUrl events are labelled "news" until queryFollow resets sourceTab
              // to 0.
              sourceTab = 1;
          }
      }
      catch (Exception e)
      {
          retstr = "";
      }

      return retstr;
  }
  
  @JavascriptInterface
  public String onInvoke(String action)
  {
      String retstr = "";
      try
      {
          // getControlSize does nothing and returns an empty string.
          if("getControlSize".equals(action))
          {
          }
          else if("queryFollow".equals(action))
          {
              // Joins the ids with "|", so ids 3, 7 and 12 give "3|7|12"; an empty list returns
              // "", sends no tab event and leaves sourceTab unchanged.
              int len = MatchStore.matches.size();
              if (len > 0)
              {
                  retstr = "";
                  for (int i = 0; i < len; i++)
                  {
                      Match mdata = MatchStore.matches.get(i);
                      if (i != 0)
                      {
                          retstr += "|";
                      }
                      retstr += mdata.followId;
                  }
                  BrowserHelper.trackEvent(CricketApplication.context, "tab", "match");
                  sourceTab = 0;
              }
          }
          else if("queryUcParam".equals(action))
          {
              // Returns a one-element array such as [{"la":"en","na":"IN"}] for an English, India
              // locale.
              JSONObject jobj = new JSONObject();

              String language = CricketApplication.context.getResources().getConfiguration().locale.getLanguage();
              String country = CricketApplication.context.getResources().getConfiguration().locale.getCountry();
              jobj.put("la", language);
              jobj.put("na", country);
              JSONArray array = new JSONArray();
              array.put(jobj);
              retstr = array.toString();
          }
      }
      catch(Exception e)
      {
          
      }
      return retstr;
  }
}
