/*
 * On the first launch, before the "boot_completed" preference is set, reports a cricket install
 * event and whether the browser is present. It then sets that flag so later launches skip both
 * reports, and it keeps the application context in a static field for other classes.
 */
package com.uc.addon.cricket.application;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.uc.addon.cricket.util.BrowserHelper;

public class CricketApplication extends Application
{
	public static Context context;
	
	public void onCreate()
	{
		context = getApplicationContext();
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("boot_completed", false))
		{
			// cricket install event
			BrowserHelper.trackEvent(context, "install", "install");

			// browser install / uninstall event
			String action = BrowserHelper.isBrowserInstalled(context) ? "install" : "uninstall";
			BrowserHelper.trackEvent(context, "ucbrowser", action);

			// commit writes synchronously, so the flag is stored before onCreate returns; without
			// it both install events would be sent again on every launch.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("boot_completed", true).commit();
		}

	}

}
