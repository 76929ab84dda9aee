/*
 * Runs as the main screen of the add-on. It first checks that the required browser is installed,
 * sending the user to InfoActivity if not, and refuses to start without a connected mobile or
 * Wi-Fi network. It loads the followed matches and today's hot story id into MatchStore for the
 * service and fetcher, picks a page variant from the screen width, and hosts it in a WebView with
 * a JavaScript bridge and CricketWebViewClient. A settings panel swaps places with the web view
 * and writes three switches to SettingsDataPref, which CricketService reads on each pass; a
 * 30-second load watchdog reports back through the handler.
 */
package com.uc.addon.cricket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.addon.cricket.R;
import com.uc.addon.cricket.application.CricketApplication;
import com.uc.addon.cricket.core.JSInterface;
import com.uc.addon.cricket.match.MatchStore;
import com.uc.addon.cricket.util.BrowserHelper;
import com.uc.addon.cricket.util.CricketHelper;

public class MainActivity extends Activity
    implements View.OnClickListener
{

    /**
     * Static and shared by every instance; the web view fills its container.
     */
    static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private View settingView; //inflated setting page
    private RelativeLayout loadingLayout; //load layout
    private RelativeLayout webContainer; //container for the web view
    private RelativeLayout settingContainer;  //container for the setting view
    private ImageView loadingImage; //loading image view
    private RelativeLayout dialogCloseLayout; //dialogCloseLayout for close
    private RelativeLayout settingCloseLayout; //setting close tag show when setting pannel is open
    private RelativeLayout recommendCheckbox; //checkbox for recommond
    private RelativeLayout followedCheckbox;  //checkbox for followed
    private RelativeLayout feedbackLayout; //layout for feedback
    private boolean hasAccess;
    private ImageView settingButton; //open or close view setting
    private ImageView settingStatusImage;  //show open setting status
    private ImageView settingSwitch; //setting button
    private ImageView recommendCheckImage; //checkImage for recommond
    private ImageView followedCheckImage; //checkimage for followed
    private TextView recommendText;  //textview for recommand
    private TextView followedText;  //textview for followed
    private boolean settingOpen = false; //open or close
    private boolean notifyEnabled = true; //true for open
    private boolean recommendEnabled = true; //true for open
    private boolean followedEnabled = true; //true for open
    private int tabId = 0; //from which tab
    private SharedPreferences prefs = null;
    /**
     * How long, in ms, TimeoutWatchdog sleeps before checking whether the page is still loading.
     */
    static final int loadTimeoutMs = 30000;
    /**
     * The message code that the watchdog sends and NetworkErrorHandler acts on.
     */
    static final int errorWhat = 1;
    /**
     * Set by the web client; decides whether the spinner is hidden or restored when the settings
     * panel toggles.
     */
    boolean pageLoaded;
    /**
     * Created in the constructor on the thread that builds the activity, so watchdog messages are
     * handled on that thread.
     */
    Handler handler;

    public MainActivity()
    {
        handler = new NetworkErrorHandler(this);
        pageLoaded = false;
    }

    private boolean checkAccess()
    {
        // Called from onCreate and again on every onResume, so if the browser is removed while the
        // screen is paused, the screen closes when the user returns.
        hasAccess = BrowserHelper.isBrowserInstalled(this);
        if(!hasAccess)
        {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(CricketApplication.context, InfoActivity.class);
            // Started from the application context, which is why the NEW_TASK flag is set.
            CricketApplication.context.startActivity(intent);
            finish();
        }
        return hasAccess;
    }

    /**
     * Each write is committed synchronously before returning.
     */
    private static void saveBoolean(SharedPreferences sharedpreferences, String key, boolean value)
    {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    final void hideLoading()
    {
        loadingLayout.setVisibility(View.GONE);
    }

    final void showLoading()
    {
        loadingLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.load_animation);
        // The spinner animation restarts every time the layout is shown.
        loadingImage.startAnimation(animation);
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.layout_dialog_close:
        case R.id.layout_setting_close:
            finish();
            break;

        case R.id.image_setting:
        case R.id.image_setting_openstatus:
            settingOpen = !settingOpen;
            // the loading spinner is only shown over the web page while it is still loading
            if(settingOpen)
            {
                if(!pageLoaded)
                    hideLoading();
                BrowserHelper.trackEvent(CricketApplication.context, "setting", "setting");
                settingButton.setImageResource(R.drawable.button_setting_pressed);
                settingStatusImage.setVisibility(View.VISIBLE);
                settingContainer.setVisibility(View.VISIBLE);
                webContainer.setVisibility(View.GONE);
                // Only one of the two close areas is visible at a time, matching whichever panel
                // is open.
                dialogCloseLayout.setVisibility(View.GONE);
                settingCloseLayout.setVisibility(View.VISIBLE);
            } else
            {
                if(!pageLoaded)
                    showLoading();
                settingButton.setImageResource(R.drawable.button_setting_default);
                settingStatusImage.setVisibility(View.GONE);
                webContainer.setVisibility(View.VISIBLE);
                settingContainer.setVisibility(View.GONE);
                settingCloseLayout.setVisibility(View.GONE);
                dialogCloseLayout.setVisibility(View.VISIBLE);
            }
            break;

        case R.id.image_setting_button:
            // The master switch only greys out the two checkboxes and keeps their own values; all
            // three values are saved so the service reads a consistent set.
            notifyEnabled = !notifyEnabled;
            BrowserHelper.trackEvent(CricketApplication.context, "setting", "setting_click");
            if(notifyEnabled)
                settingSwitch.setImageResource(R.drawable.button_setting_open);
            else
                settingSwitch.setImageResource(R.drawable.button_setting_close);
            if(!notifyEnabled)
            {
                // Alpha 128 out of 255 gives the disabled look, about half opaque.
                recommendCheckImage.setAlpha(128);
                followedCheckImage.setAlpha(128);
                recommendText.setTextColor(Color.parseColor("#b8b8b8"));
                followedText.setTextColor(Color.parseColor("#b8b8b8"));
            } else
            {
                recommendCheckImage.setAlpha(255);
                followedCheckImage.setAlpha(255);
                recommendText.setTextColor(Color.parseColor("#666666"));
                followedText.setTextColor(Color.parseColor("#666666"));
            }
            saveBoolean(prefs, "settingsnotifycation", notifyEnabled);
            saveBoolean(prefs, "settingsrecommand", recommendEnabled);
            saveBoolean(prefs, "settingsfollowed", followedEnabled);
            break;

        case R.id.layout_checkbox_recommend:
            // While the master switch is off, taps on the checkboxes are ignored.
            if(notifyEnabled)
            {
                recommendEnabled = !recommendEnabled;
                BrowserHelper.trackEvent(CricketApplication.context, "setting", "setting_click");
                saveBoolean(prefs, "settingsrecommand", recommendEnabled);
                if(recommendEnabled)
                    recommendCheckImage.setImageResource(R.drawable.checkbox_sel_bg);
                else
                    recommendCheckImage.setImageResource(R.drawable.checkbox_unsel_bg);
            }
            break;

        case R.id.layout_checkbox_followed:
            if(notifyEnabled)
            {
                followedEnabled = !followedEnabled;
                BrowserHelper.trackEvent(CricketApplication.context, "setting", "setting_click");
                saveBoolean(prefs, "settingsfollowed", followedEnabled);
                if(followedEnabled)
                    followedCheckImage.setImageResource(R.drawable.checkbox_sel_bg);
                else
                    followedCheckImage.setImageResource(R.drawable.checkbox_unsel_bg);
            }
            break;

        case R.id.layout_feedback:
            // The activity closes after handing the feedback page to CricketHelper.openUrl.
            CricketHelper.openUrl("http://feedback.example/feedback/feedback/index?instance=addon_en&uc_param_str=einibicppfmivesifrutla");
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // When the access check fails, the activity is already finishing, so none of the views
        // below are set up.
        if(!checkAccess())
            return;
        ConnectivityManager connectivitymanager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        int networkType = 0;
        // Mobile is checked first: networkType becomes 2 for mobile, 1 for Wi-Fi and 0 for
        // neither.
        NetworkInfo mobileInfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
        {
            networkType = 2;
        } else
        {
            NetworkInfo.State state = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if(state == NetworkInfo.State.CONNECTED)
                networkType = 1;
        }
        // With neither network, the screen closes with a toast before anything is loaded or
        // stored.
        if(networkType == 0)
        {
            Toast.makeText(this, "Fail to load,please check your network.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = getIntent();
        // tabid is forwarded by NotifycationReceive; a value of 1 adds the t=1 parameter to the
        // page URL.
        if(intent != null)
            tabId = intent.getIntExtra("tabid", 0);
        // Fills the shared match list that CricketService later prunes and saves; RecommendFetcher
        // does not notify a story whose id equals the hot story id.
        CricketHelper.loadFollowed(this, MatchStore.matches);
        MatchStore.hotStoryId = CricketHelper.getTodaysHotStoryId(this);
        prefs = getSharedPreferences("SettingsDataPref", Context.MODE_PRIVATE);
        notifyEnabled = prefs.getBoolean("settingsnotifycation", true);
        recommendEnabled = prefs.getBoolean("settingsrecommand", true);
        followedEnabled = prefs.getBoolean("settingsfollowed", true);
        loadingImage = (ImageView)findViewById(R.id.image_loading);
        loadingLayout = (RelativeLayout)findViewById(R.id.layout_loading);
        webContainer = (RelativeLayout)findViewById(R.id.layout_webview);
        settingContainer = (RelativeLayout)findViewById(R.id.layout_settingview);
        // The settings page is inflated once and kept in its container; switching panels only
        // changes visibility.
        settingView = LayoutInflater.from(this).inflate(R.layout.setting_page, null);
        settingContainer.addView(settingView);
        settingSwitch = (ImageView)settingView.findViewById(R.id.image_setting_button);
        recommendCheckImage = (ImageView)settingView.findViewById(R.id.image_checkbox_recommend);
        followedCheckImage = (ImageView)settingView.findViewById(R.id.image_checkbox_followed);
        recommendText = (TextView)settingView.findViewById(R.id.text_checkbox_recommend);
        followedText = (TextView)settingView.findViewById(R.id.text_checkbox_followed);
        recommendCheckbox = (RelativeLayout)settingView.findViewById(R.id.layout_checkbox_recommend);
        followedCheckbox = (RelativeLayout)settingView.findViewById(R.id.layout_checkbox_followed);
        feedbackLayout = (RelativeLayout)settingView.findViewById(R.id.layout_feedback);
        if(feedbackLayout != null)
            feedbackLayout.setOnClickListener(this);
        if(settingSwitch != null)
        {
            if(notifyEnabled)
                settingSwitch.setImageResource(R.drawable.button_setting_open);
            else
                settingSwitch.setImageResource(R.drawable.button_setting_close);
            settingSwitch.setOnClickListener(this);
        }
        if(followedCheckImage != null)
        {
            if(followedEnabled)
                followedCheckImage.setImageResource(R.drawable.checkbox_sel_bg);
            else
                followedCheckImage.setImageResource(R.drawable.checkbox_unsel_bg);
            followedCheckbox.setOnClickListener(this);
        }
        if(recommendCheckImage != null)
        {
            if(recommendEnabled)
                recommendCheckImage.setImageResource(R.drawable.checkbox_sel_bg);
            else
                recommendCheckImage.setImageResource(R.drawable.checkbox_unsel_bg);
            recommendCheckbox.setOnClickListener(this);
        }
        dialogCloseLayout = (RelativeLayout)findViewById(R.id.layout_dialog_close);
        dialogCloseLayout.setOnClickListener(this);
        settingCloseLayout = (RelativeLayout)findViewById(R.id.layout_setting_close);
        settingCloseLayout.setOnClickListener(this);
        settingButton = (ImageView)findViewById(R.id.image_setting);
        settingStatusImage = (ImageView)findViewById(R.id.image_setting_openstatus);
        settingButton.setOnClickListener(this);
        settingStatusImage.setOnClickListener(this);
        // settingOpen is false on a fresh activity, so the screen starts with the web view
        // showing.
        if(settingOpen)
        {
            settingButton.setImageResource(R.drawable.button_setting_pressed);
            settingStatusImage.setVisibility(View.VISIBLE);
            settingContainer.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.GONE);
        } else
        {
            settingButton.setImageResource(R.drawable.button_setting_default);
            settingStatusImage.setVisibility(View.GONE);
            webContainer.setVisibility(View.VISIBLE);
            settingContainer.setVisibility(View.GONE);
        }
        // Applies the same greying as the master switch handler, here from the stored state.
        if(!notifyEnabled)
        {
            recommendCheckImage.setAlpha(128);
            followedCheckImage.setAlpha(128);
            recommendText.setTextColor(Color.parseColor("#b8b8b8"));
            followedText.setTextColor(Color.parseColor("#b8b8b8"));
        } else
        {
            recommendCheckImage.setAlpha(255);
            followedCheckImage.setAlpha(255);
            recommendText.setTextColor(Color.parseColor("#666666"));
            followedText.setTextColor(Color.parseColor("#666666"));
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        String url = "https://cricket.example/?s=3";
        // Width buckets: 480 and up keeps s=3, 320 to 479 gives s=2, 240 to 319 gives s=1, and
        // below 240 falls back to s=3; for example, a 360-pixel screen loads s=2.
        if(width < 480)
            if(width >= 320)
                url = "https://cricket.example/?s=2";
            else
            if(width >= 240)
                url = "https://cricket.example/?s=1";
        if(tabId == 1)
            url += "&t=1";
        WebView webview = new WebView(this);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach JSInterface under the name apk_handler.
        webview.addJavascriptInterface(new JSInterface(this), "apk_handler");
        webview.getSettings().setNeedInitialFocus(false);
        webview.getSettings().setAppCacheEnabled(true);
        // Cached content is used whenever it is present, even if stale, and the network is used
        // only otherwise.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.setWebViewClient(new CricketWebViewClient(this, webview));
        webview.loadUrl(url);
        webview.setLayoutParams(fullScreenParams);
        // Stays hidden until CricketWebViewClient reports the page finished.
        webview.setVisibility(View.INVISIBLE);
        webContainer.addView(webview);
        BrowserHelper.trackEvent(CricketApplication.context, "active", "applist");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        checkAccess();
    }

}
