/*
 * Sends Google Analytics events under the "cricket" category with value 1, and checks whether any
 * activity handles the browser's INVOKE action.
 */
package com.uc.addon.cricket.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public final class BrowserHelper
{
	public static void trackEvent(Context c, String action, String label)
	{
		EasyTracker tracker = EasyTracker.getInstance(c);
		if (tracker != null)
		{
			tracker.send(MapBuilder.createEvent("cricket", action, label, 1L).build());
		}
	}

	public static boolean isBrowserInstalled(Context c)
	{
		// MATCH_DEFAULT_ONLY limits the lookup to activities that take the default category, which
		// an implicit startActivity needs.
		return c.getPackageManager().resolveActivity(
			new Intent("com.UCMobile.intent.action.INVOKE"), PackageManager.MATCH_DEFAULT_ONLY) != null;
	}
}
