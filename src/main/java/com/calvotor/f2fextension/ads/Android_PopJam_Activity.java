/*
 * Hosts a portrait activity that shows a web feed from Android_PopJam.getVideoFeedUrl in a
 * WebView, between top and bottom bands whose height weights depend on screen width in dp. Static
 * fields let Android_PopJam start the screen, check whether it is fully visible and reach the live
 * instance to close it. Lifecycle methods report each state change to native code through
 * callbackPopJam. The web chrome client swaps the feed for a landscape full-screen video view and
 * back. Back press leaves full-screen first; otherwise it pauses and clears the WebView and
 * reports HIDE before finishing.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.android.Kiwi;
import com.amazon.android.activity.AmazonActivity;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;

import java.io.IOException;
import java.net.URL;

public class Android_PopJam_Activity extends AmazonActivity {
    /**
     * Set in onCreate and onResume and cleared in onStop, so it is non-null only from creation
     * until stop.
     */
    private static Activity mActivityRef;
    /**
     * True from openPopJamActivity until onBackPressed finishes the screen; unlike
     * mIsFullyVisible, pause and stop do not reset it.
     */
    private static boolean mIsShow = false;
    /**
     * True only between onResume and onPause.
     */
    private static boolean mIsFullyVisible = false;


    private WebView mWebView = null;
    private View mImgLoading = null;
    private View mBtnBackPopJam = null;
    private View mPopJamViewContainer = null;

    //webview fullscreen mode
    private myWebChromeClient mWebChromeClient;
    /**
     * Non-null while a page video is full-screen; inCustomView tests this.
     */
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The store-library hook runs before super.onCreate; the other lifecycle overrides below
        // also call their matching hook first.
        Kiwi.onCreate(this, true);
        super.onCreate(savedInstanceState);
        // Locked to portrait; the chrome client switches to landscape only while a video is
        // full-screen.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.popjam_activity);

        mActivityRef = this;
        mPopJamViewContainer = this.findViewById(R.id.popjam_view_container);
        mWebView = this.findViewById(R.id.pj_web_view);
        mImgLoading = this.findViewById(R.id.pj_icon_loading);
        mBtnBackPopJam = this.findViewById(R.id.btn_back_popjam);

        mCustomViewContainer = this.findViewById(R.id.customViewContainer);
        mWebChromeClient = new myWebChromeClient();

        mBtnBackPopJam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Android_PopJam_Activity.this.onBackPressed();
            }
        });

        // divide layout size
        RelativeLayout layoutPopJamTop = this.findViewById(R.id.layout_popjam_top);
        RelativeLayout layoutPopJamMid = this.findViewById(R.id.layout_popjam_mid);
        RelativeLayout layoutPopJamBot = this.findViewById(R.id.layout_popjam_bot);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = metrics.widthPixels / scaleFactor;
        {
            float heightTopWeight = 0.075f;
            float heightMidWeight = 0.85f;
            float heightBotWeight = 0.075f;

            // Example: 1080 px wide at density 3.0 is 360 dp, which falls in the 200 to 400 range
            // and gives 0.1/0.8/0.1. Above 400 dp the 0.075/0.85/0.075 defaults stay, and below
            // 200 dp the split is 0.125/0.75/0.125; each set sums to 1.
            if( widthDp > 400f){
            }
            else if( widthDp < 200f){//ldpi layout size
                heightTopWeight = 0.125f;
                heightMidWeight = 0.75f;
                heightBotWeight = 0.125f;
            }
            else{ //mdpi hdpi xhdpi layout size
                heightTopWeight = 0.1f;
                heightMidWeight = 0.8f;
                heightBotWeight = 0.1f;
            }

            // Zero height plus a weight makes the parent LinearLayout divide its height among the
            // bands by these weights.
            layoutPopJamTop.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, heightTopWeight));
            layoutPopJamMid.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, heightMidWeight));
            layoutPopJamBot.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, heightBotWeight));
        }


        // hide the feed buttons
        findViewById(R.id.btn_popjam_video_feed).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_popjam_new_feed).setVisibility(View.INVISIBLE);

        // hide the bottom banner area when no banner id is set
        int bannerType =  F2FAndroidJNI.getTypeAdsProvider(0);
        String bannerId = Android_Ads.ADS_ID(bannerType, 0, 2);
        // GONE takes the bottom band out of layout, so the other bands share its space.
        if(bannerId.isEmpty()){
            layoutPopJamBot.setVisibility(View.GONE);
        }

        // JavaScript is on for the feed page, local file access is off, and caching is disabled so
        // each load fetches the page again.
        WebSettings locWVSettings = mWebView.getSettings();
        locWVSettings.setJavaScriptEnabled(true);
        locWVSettings.setUseWideViewPort(true);
        locWVSettings.setAllowFileAccess(false);
        locWVSettings.setSupportZoom(true);
        locWVSettings.setLoadWithOverviewMode(true);

        locWVSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String userAgent = "Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)";
        locWVSettings.setUserAgentString(userAgent);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //webview loaded
                mImgLoading.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_WEBVIEW_LOADED);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = null;
                try {
                    URL uri = new URL(url);
                    host = uri.getHost();
                    if (host.contains("https://sdk.popjam.com/deeplink")) {
                        return super.shouldOverrideUrlLoading(view,  url);
                    }
                    else {
                        String protocol = uri.getProtocol();
                        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                            return true;
                        }
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // BROWSABLE limits the intent to activities that accept links from a
                            // browser; if none exists, a toast shows the URL and the page stays as
                            // it is.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            mActivityRef.startActivity(intent);
                        }
                        catch ( ActivityNotFoundException e ){
                            Android_Utils.onShowToast("Have error when open url " + url );
                            return true;
                        }

                        return true;
                    }
                } catch (IOException e) {
                    return true;
                }
            }
        });

        mWebView.setWebChromeClient(mWebChromeClient);
        // Sent once the views and both clients are set up.
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_INIT_VIEW);

    }

    @Override
    public void onStart() {
        Kiwi.onStart(this);

        super.onStart();


        // The feed loads on start only while the WebView is still hidden, before its first
        // onPageFinished, so coming back from another app keeps the current page.
        if(mWebView == null || mWebView.getVisibility() != View.VISIBLE){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl( Android_PopJam.getVideoFeedUrl() );
                    mWebView.resumeTimers();
                    mWebView.onResume();
                }
            });
        }
    }

    @Override
    public void onResume() {
        Kiwi.onResume(this);

        super.onResume();
        // Restored here because onStop clears it.
        mActivityRef = this;
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_FULLY_SHOW);
        mIsFullyVisible = true;
        if(mWebView != null && mWebView.getVisibility() == View.VISIBLE){
            mWebView.onResume();
        }

    }

    @Override
    public void onPause() {
        Kiwi.onPause(this);
        // Cleared before super.onPause so isPopJamViewFullyVisible is false as soon as pausing
        // begins.
        mIsFullyVisible = false;
        super.onPause();

        if( mWebView != null && mWebView.getVisibility() == View.VISIBLE){
            mWebView.onPause();
        }

    }

    @Override
    public void onStop() {
        Kiwi.onStop(this);

        super.onStop();

        // A video left full-screen is closed on stop, which restores portrait and sends
        // EXIT_FULLSCREEN before FULLY_HIDE.
        if(this.inCustomView()){
            this.hideCustomView();
        }

        mActivityRef = null;
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_FULLY_HIDE);
    }

    @Override
    public void onBackPressed(){

        // In full-screen the first back press only leaves full-screen; the next one closes the
        // screen.
        if(this.inCustomView()){
            this.hideCustomView();
            return ;
        }


        // pauseTimers acts on every WebView in the process, which is why onStart calls
        // resumeTimers before the next load.
        mWebView.clearHistory();
        mWebView.clearCache( true );
        mWebView.onPause();
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();
        mWebView.pauseTimers();

        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_HIDE);
        mIsShow = false;
        super.onBackPressed();
    }


    class myWebChromeClient extends WebChromeClient{
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The orientation argument is ignored; both overloads end in the two-argument form.
            this.onShowCustomView( view, callback );
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one full-screen view at a time: a second request is refused at once through its
            // own callback.
            if (mCustomView != null)
            {
                callback.onCustomViewHidden();
                F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_VIDEO_FEED_EXIT_FULLSCREEN);
                return;
            }
            mCustomView = view;
            mPopJamViewContainer.setVisibility(View.GONE);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.addView(view);
            mCustomViewCallback = callback;

            // Uses the static reference, which onStop clears only after hiding any full-screen
            // view.
            mActivityRef.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_VIDEO_FEED_ENTER_FULLSCREEN);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Does nothing when no video is full-screen, so repeated calls are harmless.
            if (mCustomView == null)
                return;

            mPopJamViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.setVisibility(View.GONE);

            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            // The page's callback is told only after the view is removed; then the state resets
            // and portrait returns.
            mCustomViewCallback.onCustomViewHidden();

            mCustomView = null;
            mActivityRef.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_VIDEO_FEED_EXIT_FULLSCREEN);
        }
    }


    public boolean inCustomView(){
        return (mCustomView != null);
    }

    public void hideCustomView(){
        mWebChromeClient.onHideCustomView();
    }

    /**
     * Sets mIsShow and sends SHOW before the activity starts; the activity's own callbacks follow
     * through its lifecycle.
     */
    public static void openPopJamActivity( final Activity currentActivity ) {
        mIsShow = true;
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_SHOW);
        Intent intent = new Intent(currentActivity, Android_PopJam_Activity.class);
        currentActivity.startActivity(intent);
    }

    /**
     * Null whenever no instance is between creation and stop.
     */
    public static RelativeLayout getPopJamMainlayout(){
        if( mActivityRef == null ){
            return null;
        }

        return mActivityRef.findViewById(R.id.popjam_activity_layout);
    }

    static public Activity getPopJamActivity(){
        return mActivityRef;
    }


    static public boolean isPopJamViewFullyVisible(){
        return mIsFullyVisible;
    }

    static public boolean isPopJamInShown(){
        return mIsShow;
    }

}
