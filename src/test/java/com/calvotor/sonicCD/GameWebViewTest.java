/*
 * Robolectric tests for two legal-page web activities, the game's and the extension's. The "IDURL"
 * extra and the default locale choose an HTML page from the assets. Arrow keys scroll the page,
 * and a set of keys closes the activity on release. Tests change the default locale, so it is
 * saved per test instance and restored after each test.
 */
package com.calvotor.sonicCD;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameWebViewTest {
    private static final String ASSET = "file:///android_asset/";
    /**
     * Captured when JUnit builds the test instance, before any test body changes the locale.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private static Activity open(Class<? extends Activity> cls, Integer id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // With no id, no extra is sent, which exercises the default page.
        if (id != null) intent.putExtra("IDURL", id);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.android_web_view);
    }

    /** The page the activity loaded, checked to exist in the assets. */
    private static String page(Activity a) throws Exception {
        String url = shadowOf(web(a)).getLastLoadedUrl();
        // Opening a missing asset throws, so a wrong page name fails the test with an IOException
        // rather than an assertion error.
        RuntimeEnvironment.getApplication().getAssets().open(url.substring(ASSET.length())).close();
        return url.substring(ASSET.length());
    }

    private static boolean key(Activity a, boolean down, int code) {
        KeyEvent e = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
        // Down events go to onKeyDown and up events to onKeyUp, the split that the close keys
        // depend on.
        return down ? a.onKeyDown(code, e) : a.onKeyUp(code, e);
    }

    @Test
    public void frenchDeviceShowsFrenchPrivacyScrollsAndClosesOnBack() throws Exception {
        Locale.setDefault(Locale.FRENCH);
        Activity a = open(GameWebView.class, 1);
        assertEquals("Legal/Privacy_FR.html", page(a));
        web(a).scrollTo(0, 100);
        // Each arrow press scrolls by 20: down from 100 gives 120, then two presses up give 80.
        assertTrue(key(a, true, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(120, web(a).getScrollY());
        assertTrue(key(a, true, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(key(a, true, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(80, web(a).getScrollY());
        assertTrue(key(a, false, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pageFollowsIdAndLanguage() throws Exception {
        Locale.setDefault(Locale.FRENCH);
        // The game's page lives in the Legal folder with a language suffix: no id or 0 gives
        // terms, 1 gives privacy, and 7 gives a privacy page outside that folder.
        assertEquals("Legal/Term_FR.html", page(open(GameWebView.class, 0)));
        // The extension's page has no Legal folder and stays US under the French locale; under US
        // it gives terms for no id or 0 and privacy for 1 and 7.
        assertEquals("Term_US.html", page(open(com.calvotor.f2fextension.GameWebView.class, null)));
        Locale.setDefault(Locale.US);
        assertEquals("Legal/Term_US.html", page(open(GameWebView.class, null)));
        assertEquals("Legal/Privacy_US.html", page(open(GameWebView.class, 1)));
        assertEquals("Privacy_US.html", page(open(GameWebView.class, 7)));
        assertEquals("Term_US.html", page(open(com.calvotor.f2fextension.GameWebView.class, 0)));
        assertEquals("Privacy_US.html", page(open(com.calvotor.f2fextension.GameWebView.class, 1)));
        assertEquals("Privacy_US.html", page(open(com.calvotor.f2fextension.GameWebView.class, 7)));
    }

    @Test
    public void backBTwoAndKCloseEitherPageOtherKeysDoNot() {
        // These keys close either page on release, while A is returned unhandled.
        int[] close = {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_K};
        for (Class<? extends Activity> cls : new Class[] {GameWebView.class, com.calvotor.f2fextension.GameWebView.class}) {
            for (int code : close) {
                Activity a = open(cls, 0);
                assertTrue(key(a, false, code));
                assertTrue(a.isFinishing());
            }
            assertFalse(key(open(cls, 0), false, KeyEvent.KEYCODE_A));
        }
        Activity a = open(com.calvotor.f2fextension.GameWebView.class, 0);
        key(a, false, KeyEvent.KEYCODE_A);
        // Releasing A leaves the extension page open, and a down arrow from the top scrolls it to
        // 20.
        key(a, true, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(20, web(a).getScrollY());
        assertFalse(a.isFinishing());
    }
}
