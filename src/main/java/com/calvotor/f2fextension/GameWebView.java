/*
 * Shows one of two bundled HTML pages, terms of use or privacy policy, chosen by the "IDURL"
 * intent extra, in a JavaScript-enabled WebView. The page's link navigation is blocked by the
 * WebView client, the D-pad scrolls the page, and Back or several controller keys close the
 * activity.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class GameWebView extends Activity 
{
	boolean isloadURL = false;
	private WebView webView ;
	
	private static final int TERM_OF_USE = 0;
	private static final int PRIVACY_POLICY = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.calvotor.sonicCD.R.layout.gamewebview);

		Intent intent = getIntent();
		webView = this.findViewById(com.calvotor.sonicCD.R.id.android_web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() 
		{  
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{  
				if (url == null) 
					return false;

				// Any non-null URL is claimed as handled without loading it, so links inside the
				// page do not navigate.
				return true;
			}
		});
		
		// A missing extra defaults to 0 and shows the terms page; an unknown id such as 5 logs an
		// error and falls back to the privacy page set above.
		int lid_url = intent.getIntExtra("IDURL", TERM_OF_USE);		
		String lstr_url = "file:///android_asset/Privacy_US.html";
		
		if (lid_url == TERM_OF_USE)
			lstr_url = "file:///android_asset/Term_US.html";
		else
		{
			if (lid_url == PRIVACY_POLICY)
			{
				lstr_url = "file:///android_asset/Privacy_US.html";
			}
			else
				Log.e("GameWebview", "show weview id fail->>>>> " + lid_url);
		}
	   
		ShowUrl(lstr_url);
	}
	
	void ShowUrl(String URL)
	{
		webView.loadUrl(URL);
	
	}
	
	private void loadWebView(WebView wv, String view_text) 
    {
        try 
        {
            WebViewClient wc = new WebViewClient() 
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) 
                {
                    if (!url.contains(""))
                        return false;
                    return true;
                }      
            };
            
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setSupportZoom(true);
            wv.getSettings().setBuiltInZoomControls(true);
            wv.setWebViewClient(wc);
            // Loads the HTML string directly, with empty base and history URLs, and prints any
            // exception instead of propagating it.
            wv.loadDataWithBaseURL("", view_text, "text/html", "UTF-8", "");
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
	
	String getLanguageDevice()
	{
		Locale dfl = Locale.getDefault();
		// Returns the language name localized for the default locale, for example "English" for
		// en_US.
		return dfl.getDisplayLanguage();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Scroll the page with the D-pad
	    switch (keyCode)
	    {
	    case KeyEvent.KEYCODE_DPAD_UP:
	    	// Each key press moves the page 20 pixels, keeping the horizontal position.
	    	webView.scrollTo(webView.getScrollX(), webView.getScrollY() - 20);
	       return true;
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    	webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 20);
	       return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			// These keys close the page on key up, as Back does.
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_K:
			case KeyEvent.KEYCODE_BUTTON_B:
				// finish
				finish();
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
