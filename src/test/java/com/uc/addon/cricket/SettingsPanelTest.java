/*
 * Clicks through the settings panel that MainActivity shows in place of its WebView. The tests
 * check which layouts are visible, the images and alpha of the controls, and the flags saved in
 * the SettingsDataPref preferences. They also check the intents and finishing that the feedback
 * and close controls cause. Each test launches its own MainActivity through Host.launchMain after
 * Host.reset.
 */
package com.uc.addon.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.uc.addon.cricket.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest
{
    @Before
    public void setUp()
    {
        Host.reset();
    }

    private static int visibility(MainActivity activity, int id)
    {
        return activity.findViewById(id).getVisibility();
    }

    private static int imageOf(MainActivity activity, int id)
    {
        // Returns the resource id Robolectric records for the drawable the ImageView shows, so
        // images can be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingIconSwitchesBetweenWebViewAndSettings()
    {
        MainActivity activity = Host.launchMain();
        // Opening settings hides both the WebView and the loading layout and switches the close
        // control to layout_setting_close.
        activity.findViewById(R.id.image_setting).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_settingview));
        assertEquals(View.GONE, visibility(activity, R.id.layout_webview));
        assertEquals(View.GONE, visibility(activity, R.id.layout_loading));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_setting_close));
        assertTrue(Host.events().contains("setting/setting"));

        // Going back shows the loading layout again beside the WebView, and the close control
        // returns to layout_dialog_close.
        activity.findViewById(R.id.image_setting_openstatus).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.layout_settingview));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_webview));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_loading));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_dialog_close));
    }

    @Test
    public void checkboxesToggleAndSaveOnlyWhileNotificationsAreOn()
    {
        MainActivity activity = Host.launchMain();
        SharedPreferences prefs = activity.getSharedPreferences("SettingsDataPref", 0);
        // The first click turns notifications off. Each default passed to getBoolean is the
        // opposite of the expected value, so a key that was never written fails the check.
        activity.findViewById(R.id.image_setting_button).performClick();
        assertFalse(prefs.getBoolean("settingsnotifycation", true));
        assertTrue(prefs.getBoolean("settingsrecommand", false));
        assertTrue(prefs.getBoolean("settingsfollowed", false));
        assertEquals(R.drawable.button_setting_close, imageOf(activity, R.id.image_setting_button));
        // With notifications off, the recommend checkbox is dimmed to alpha 128 out of 255.
        assertEquals(128, ((ImageView) activity.findViewById(R.id.image_checkbox_recommend)).getImageAlpha());

        // While notifications are off, clicks on the option rows change neither the saved flags
        // nor the checkbox images.
        activity.findViewById(R.id.layout_checkbox_recommend).performClick();
        activity.findViewById(R.id.layout_checkbox_followed).performClick();
        assertTrue(prefs.getBoolean("settingsrecommand", false));
        assertEquals(R.drawable.checkbox_sel_bg, imageOf(activity, R.id.image_checkbox_followed));

        // Turning notifications back on restores full alpha; the same clicks now flip both flags
        // to false and show the unselected image.
        activity.findViewById(R.id.image_setting_button).performClick();
        assertEquals(255, ((ImageView) activity.findViewById(R.id.image_checkbox_followed)).getImageAlpha());
        activity.findViewById(R.id.layout_checkbox_recommend).performClick();
        activity.findViewById(R.id.layout_checkbox_followed).performClick();
        assertFalse(prefs.getBoolean("settingsrecommand", true));
        assertFalse(prefs.getBoolean("settingsfollowed", true));
        assertEquals(R.drawable.checkbox_unsel_bg, imageOf(activity, R.id.image_checkbox_recommend));
    }

    @Test
    public void feedbackOpensThroughTheHostBrowserAndCloseFinishes()
    {
        MainActivity activity = Host.launchMain();
        // Feedback leaves through the host browser as an INVOKE intent and finishes MainActivity.
        activity.findViewById(R.id.layout_feedback).performClick();
        Intent invoke = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Host.INVOKE, invoke.getAction());
        assertTrue(invoke.getStringExtra("openurl").startsWith("http://feedback.example/feedback/"));
        assertTrue(activity.isFinishing());

        // Each close control is tried on a fresh activity, since the one above has already
        // finished; both must finish it.
        for (int close : new int[] {R.id.layout_dialog_close, R.id.layout_setting_close})
        {
            MainActivity other = Host.launchMain();
            other.findViewById(close).performClick();
            assertTrue(other.isFinishing());
        }
    }
}
