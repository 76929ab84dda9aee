/*
 * Checks InfoActivity, the screen MainActivity starts when no host browser is installed. The
 * browser name in its logo text is coloured by a single span, and its download image opens a
 * market: link and logs ucbrowser/download. Its middle titles are hidden on a 240dp-wide screen
 * but shown at the default width.
 */
package com.uc.addon.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.uc.addon.cricket.activity.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest
{
    @Test
    public void infoColoursTheBrowserNameAndDownloadOpensTheMarket()
    {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        Spanned logo = (Spanned) ((android.widget.TextView) activity.findViewById(R.id.text_info_logo)).getText();
        // Exactly one colour span is allowed, it must be #43434a, and the text it covers must end
        // with Browser.
        ForegroundColorSpan[] spans = logo.getSpans(0, logo.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.parseColor("#43434a"), spans[0].getForegroundColor());
        assertTrue(logo.subSequence(logo.getSpanStart(spans[0]), logo.getSpanEnd(spans[0])).toString().endsWith("Browser"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_info_mid_title1).getVisibility());

        activity.findViewById(R.id.image_info_mid_gp).performClick();
        // Read from the activity's own shadow; the intent must be ACTION_VIEW with data in the
        // market scheme.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        assertTrue(Host.events().contains("ucbrowser/download"));
    }

    @Test
    @Config(qualifiers = "w240dp")
    public void narrowScreenHidesTheMiddleTitles()
    {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.text_info_mid_title1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_info_mid_title2).getVisibility());
    }
}
