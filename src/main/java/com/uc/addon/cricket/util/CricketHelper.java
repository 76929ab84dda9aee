/*
 * Shared helpers: a notification whose tap sends a broadcast carrying a tab id, time formatting,
 * saving followed matches on background threads, and the hot story id in preferences. It also
 * hands URLs to the browser, runs a blocking HTTP fetch and checks which app is in the foreground.
 * openUrl reads the public static browser and browserRunning fields, and FollowedLoadTask reads
 * its file through readStream.
 */
package com.uc.addon.cricket.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.uc.addon.cricket.R;
import com.uc.addon.cricket.application.CricketApplication;
import com.uc.addon.cricket.match.Match;
import com.uc.addon.sdk.remote.Browser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class CricketHelper
{
   public static Context appContext;
	
	/**
	 * id serves as both the notification id and the PendingIntent request code, so reusing an id
	 * replaces the earlier notification; a null context does nothing.
	 */
	public static void showNotification(Context context, int id, String ticker, String title, String message, int tabid)
	{
	    if(context != null)
	    {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			
			notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			// Asks for a blue LED that is on for 5000 ms; no off time is set.
			notification.ledOnMS = 5000;
			
			/*Broadcast sent when the user taps the notification.*/
			Intent tapIntent = new Intent();
			tapIntent.setAction("com.uc.addon.cricket.action.notifycation");
			tapIntent.putExtra("tabid", tabid);
			// FLAG_ONE_SHOT lets the tap broadcast fire only once, and its receiver gets the tab
			// in the "tabid" extra.
			PendingIntent tapPendingIntent = PendingIntent.getBroadcast(context, id, tapIntent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(context, title, message, tapPendingIntent);
			notificationManager.notify(id, notification);
	    }
	}
	
	public static String formatTime(long date)
	{
		// Uses the device's default time zone and gives 24-hour time, for example "14:05".
		SimpleDateFormat f = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		
		f.applyPattern("HH:mm");
		return f.format(date);
	}
	
	public static String formatDateTime(long date)
	{
		// Gives 19 characters: year-month-day, a space, then 24-hour time with seconds.
		SimpleDateFormat f = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		
		f.applyPattern("yyyy-MM-dd HH:mm:ss");
		return f.format(date);
	}
	
	/**
	 * Returns before the file is written, and the task reads the list only when it runs on the new
	 * thread.
	 */
	public static void saveFollowed(Context context, List<Match> mList)
	{
		new Thread(new FollowedSaveTask(mList, context)).start();
	}

	/**
	 * Returns before loading finishes; the task clears and refills the caller's list in place, so
	 * the list fills up later.
	 */
	public static void loadFollowed(Context context, List<Match> mList)
	{
		new Thread(new FollowedLoadTask(context, mList)).start();
	}
	
	public static int getTodaysHotStoryId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("StoryDataPref", Context.MODE_PRIVATE);
		// -1 when no id has been saved yet.
		return prefs.getInt("StoryDataId", -1);
	}
	
	public static void saveTodaysHotStoryId(Context context, int id)
	{
		SharedPreferences prefs = context.getSharedPreferences("StoryDataPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("StoryDataId", id);
		editor.commit();
	}
	
	/**
	 * Reads the whole stream into memory in 512-byte chunks and decodes it with the platform
	 * default charset. It returns null on a read error and closes the stream in every case.
	 */
	static String readStream(FileInputStream is) {
	    try {
	        ByteArrayOutputStream bo = new ByteArrayOutputStream();
	        byte[] b = new byte[512];
	        int i = 0;
	        while ((i = is.read(b)) != -1) {
	            bo.write(b, 0, i);
	        }
	        bo.close();
	        return bo.toString();
	    } catch (Exception e) {
	        return null;
	    } finally {
	        try {
	            is.close();
	        } catch (Exception e) {
	        }
	    }
	}
	
	public static Browser browser = null;
	public static boolean browserRunning = false;
	 
	/**
	 * The return value is browserRunning: true means the URL went to the connected browser object,
	 * and false means an activity intent carried it in the "openurl" extra.
	 */
	public static boolean openUrl(String url)
	{
		if(browserRunning)
		{
			browser.runBrowser(url, "UCM_NO_NEED_BACK");
		}
		else
		{

			  Intent intent = new Intent();
			  intent.setAction("com.UCMobile.intent.action.INVOKE");
			  intent.putExtra("tp", "UCM_OPENURL");
			  intent.putExtra("openurl", url);
			  // NEW_TASK is needed because startActivity is called on the application context, not
			  // on an activity.
			  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  CricketApplication.context.startActivity(intent);
			
		}
		
		return browserRunning;
	}

	/**
	 * Blocks the calling thread, with 5-second connect and read timeouts. Response lines are
	 * joined without their line breaks, and any exception gives an empty string.
	 */
	public static String httpRequest(String url, String type)
	{
		String retstr = "";
		HttpURLConnection c = null;
		try
		{
			URL httpurl = new URL(url);
			c = (HttpURLConnection) httpurl.openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			if (type.equalsIgnoreCase("POST"))
			{
				c.setRequestMethod("POST");
				c.setDoOutput(true);
			}

			c.connect();

			if (type.equalsIgnoreCase("POST"))
			{
				// no request body is supplied here
				String data = null;
				byte[] postData = data.getBytes();
				OutputStream os = c.getOutputStream();
				os.write(postData);
			}

			InputStream in = c.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			retstr = sb.toString();
		}
		catch (Exception e)
		{
			retstr = "";
		}
		finally
		{
			if (c != null)
				c.disconnect();
		}
		
		return retstr;
	}
	
	public static boolean isAppInForeground(Context context)
	{
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	  List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);

	  // getRunningTasks(1) returns at most the top task; the result is true when that task's top
	  // activity belongs to this package.
	  return runningTaskInfo.size() > 0 && "com.uc.addon.cricket".equals(runningTaskInfo.get(0).topActivity.getPackageName());
	}

}
