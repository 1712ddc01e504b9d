/*
 * Shows a bundled legal page, either the terms of use or the privacy policy, in a full-screen
 * WebView. onCreate reads an integer extra from the launching Intent, picks a French or US HTML
 * asset from the device's default language, and loads it through ShowUrl. Key handlers then let a
 * remote or gamepad scroll the page and close the screen.
 */
package com.calvotor.sonicCD;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.android.Kiwi;
import com.amazon.android.activity.AmazonActivity;

import java.util.Locale;

public class GameWebView extends AmazonActivity {

    private WebView webView;
    private static final int TERM_OF_USE = 0;
    private static final int PRIVACY_POLICY = 1;
    boolean isloadURL = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamewebview);
        Intent intent = getIntent();
        webView = findViewById(R.id.android_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.getSettings().setJavaScriptEnabled(true);
		 // Returning true for any non-null URL cancels that navigation, so links tapped inside a
		 // legal page do not open; the first page given to loadUrl does not pass through this
		 // method.
		 webView.setWebViewClient(new WebViewClient() {
	         @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 return url != null;
	         }
	     });
        String urlToShow = "";
            String deviceLang = Locale.getDefault().getLanguage();
            // A missing extra yields 0, so the terms of use are shown by default; the values 0 and
            // 1 match TERM_OF_USE and PRIVACY_POLICY.
            int id = intent.getIntExtra("IDURL", 0);
            if (id == 0) {
                // getLanguage returns the ISO code, so any French locale such as fr_CA gives "fr"
                // and gets the French file; every other language gets the US page.
                if (deviceLang.startsWith("fr")) {
                    urlToShow = "file:///android_asset/Legal/Term_FR.html";
                } else {
                    urlToShow = "file:///android_asset/Legal/Term_US.html";
                }
            } else if (id == 1) {
                if (deviceLang.startsWith("fr")) {
                    urlToShow = "file:///android_asset/Legal/Privacy_FR.html";
                } else {
                    urlToShow = "file:///android_asset/Legal/Privacy_US.html";

                }
            } else {
                Log.e("GameWebview", "show weview id fail->>>>> " + id);
                urlToShow = "file:///android_asset/Privacy_US.html";
            }
        ShowUrl(urlToShow);

    }

    void ShowUrl(String url) {
        webView.loadUrl(url);
    }

    private void loadWebView(WebView webView, String htmlString) {
        try {
            WebViewClient mWebViewClient = new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("")) {
                        return false;
                    } else {
                        return true;
                    }
                }

            };
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(mWebViewClient);
            webView.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the language's display name, e.g. "English", not the code "en" that onCreate uses to
     * choose the page.
     */
    String getLanguageDevice() {
        return Locale.getDefault().getDisplayLanguage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Each D-pad press moves the page 20 pixels vertically and keeps the horizontal
            // offset; returning true consumes the event.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 20);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                webView.scrollTo(webView.getScrollX(), webView.getScrollY() - 20);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any of these four keys closes the activity on release; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_K) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
