/*
 * Shown by MainActivity when the required browser is missing. It lays out the info page, wires the
 * download button to DownloadClickListener, colours the brand name inside the logo text, and hides
 * two title lines on 240-pixel-wide displays. Its static openUrl is shared with the listener to
 * fire a view intent.
 */
package com.uc.addon.cricket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.uc.addon.cricket.R;

public class InfoActivity extends Activity
{
    public InfoActivity()
    {
    }

    public static boolean openUrl(Context context, String url)
    {
        // Returns false instead of throwing when no activity can handle the URI or the start
        // fails.
        boolean opened = true;
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK lets callers pass a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch(Exception exception)
        {
            opened = false;
        }
        return opened;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info);
        ((Button)findViewById(R.id.image_info_mid_gp)).setOnClickListener(new DownloadClickListener(this));
        TextView textview = (TextView)findViewById(R.id.text_info_logo);
        String text = textview.getText().toString();
        String brand = "UC Browser";
        SpannableString spannablestring = new SpannableString(text);
        // Colours only the first occurrence of the brand string; for example, if it begins at
        // index 6, the span covers 6 up to 6 plus its 10 characters.
        int start = text.indexOf(brand);
        int end = start + brand.length();
        spannablestring.setSpan(new ForegroundColorSpan(Color.parseColor("#43434a")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview.setText(spannablestring);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Only a width of exactly 240 pixels hides the two titles; 239 or 320 keep them.
        if(displaymetrics.widthPixels == 240)
        {
            TextView textview1 = (TextView)findViewById(R.id.text_info_mid_title1);
            TextView textview2 = (TextView)findViewById(R.id.text_info_mid_title2);
            textview1.setVisibility(View.GONE);
            textview2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
