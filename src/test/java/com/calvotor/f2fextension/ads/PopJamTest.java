/*
 * Robolectric tests for a corner button and the full-screen web feed it opens. The button sits in
 * one of four corner slots of the game layout, and clicking it starts the feed activity. Every
 * step appends a state code to the static list on F2FAndroidJNI. Other tests check how link clicks
 * inside the feed are handled and which banner types the static type and rule settings allow.
 * Position, type, rule and the remove-ads flag are static, so tearDown restores them after each
 * test.
 */
package com.calvotor.f2fextension.ads;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;
import com.calvotor.sonicCD.SonicCDActivity;
import com.christianwhitehead.rsdk.RetroEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Arrays;

import static com.calvotor.f2fextension.ads.Android_PopJam.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopJamTest {
    private static final String FEED = "https://feed.example/videos";
    private SonicCDActivity game;

    @Before
    public void setUp() {
        RetroEngine.reset();
        F2FAndroidJNI.reset();
        // The address the feed activity is expected to load.
        F2FAndroidJNI.popJamVideoFeedUrl = FEED;
        game = Robolectric.buildActivity(SonicCDActivity.class).setup().get();
        // The launch may record states and start activities, so both are drained; assertions then
        // see only what each test causes.
        F2FAndroidJNI.popJamStates.clear();
        while (shadowOf(game).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() throws Exception {
        setPosition(POSITION_DONT_USE);
        setTypeBannerPopJam(-1);
        setRuleBannerPopJam(POPJAM_RULE_SHOW_BANNER_IAP);
        removeAds(false);
    }

    private static void removeAds(boolean removed) throws Exception {
        // The setter is private, so it is reached by reflection, with a null target because it is
        // static.
        Method m = Android_IAB.class.getDeclaredMethod("setUserRemoveAds", boolean.class);
        m.setAccessible(true);
        m.invoke(null, removed);
    }

    /**
     * Compares against every state recorded since the last call and then clears the list, so
     * consecutive calls each check one step.
     */
    private void assertStates(Integer... states) {
        assertEquals(Arrays.asList(states), F2FAndroidJNI.popJamStates);
        F2FAndroidJNI.popJamStates.clear();
    }

    @Test
    public void buttonOpensFeedScreenWhichReportsItsLifecycle() {
        setPosition(POSITION_BOTTOM_RIGHT);
        // Creating the button object alone records the init state.
        Android_PopJam popJam = new Android_PopJam(game, game.getMainLayout());
        assertStates(POPJAM_INIT);

        assertEquals(RESULT.S_OK, popJam.setVisibleButton(true));
        // Showing the button is posted to the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertStates(POPJAM_BUTTON_APPEAR);
        ViewGroup corner = game.getMainLayout().findViewById(R.id.bottom_right_position);
        // Visibility is set on the corner slot's parent container, not on the slot itself.
        assertEquals(View.VISIBLE, ((View) corner.getParent()).getVisibility());
        assertEquals(RESULT.S_OK, popJam.isButtonVisible());

        // The button is the slot's only child; clicking it records click and show and starts the
        // feed activity.
        corner.getChildAt(0).performClick();
        assertStates(POPJAM_BUTTON_CLICK, POPJAM_SHOW);
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Android_PopJam_Activity.class.getName(), open.getComponent().getClassName());

        // Replays the started intent, so the feed activity sees exactly what the button sent.
        ActivityController<Android_PopJam_Activity> c = Robolectric.buildActivity(Android_PopJam_Activity.class, open).setup();
        assertStates(POPJAM_INIT_VIEW, POPJAM_FULLY_SHOW);
        WebView web = c.get().findViewById(R.id.pj_web_view);
        assertEquals(FEED, shadowOf(web).getLastLoadedUrl());
        assertTrue(Android_PopJam_Activity.isPopJamInShown());

        // The back button records hide at once; the fully-hidden state and the clearing of the
        // static activity come only on stop.
        c.get().findViewById(R.id.btn_back_popjam).performClick();
        assertStates(POPJAM_HIDE);
        assertFalse(Android_PopJam_Activity.isPopJamInShown());
        c.pause().stop();
        assertStates(POPJAM_FULLY_HIDE);
        assertNull(Android_PopJam_Activity.getPopJamActivity());

        assertEquals(RESULT.S_OK, popJam.setVisibleButton(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertStates(POPJAM_BUTTON_DISAPPEAR);
        assertEquals(View.GONE, ((View) corner.getParent()).getVisibility());
    }

    @Test
    public void cornersAndNoPosition() {
        int[][] corners = {{POSITION_TOP_LEFT, R.id.top_left_position}, {POSITION_TOP_RIGHT, R.id.top_right_position},
                {POSITION_BOTTOM_LEFT, R.id.bottom_left_position}, {POSITION_BOTTOM_RIGHT, R.id.bottom_right_position}};
        for (int[] corner : corners) {
            setPosition(corner[0]);
            Android_PopJam p = new Android_PopJam(game, game.getMainLayout());
            p.setVisibleButton(true);
            shadowOf(Looper.getMainLooper()).idle();
            // Each new button adds its layout as the last child of the main layout, and only the
            // chosen slot holds a child; other == corner compares rows by reference, which works
            // because both loops walk the same array.
            ViewGroup layout = (ViewGroup) game.getMainLayout().getChildAt(game.getMainLayout().getChildCount() - 1);
            for (int[] other : corners)
                assertEquals(other == corner ? 1 : 0, ((ViewGroup) layout.findViewById(other[1])).getChildCount());
        }
        F2FAndroidJNI.popJamStates.clear();
        int children = game.getMainLayout().getChildCount();
        // An unknown position still records init but creates no layout, so showing gives
        // S_NOT_EXIST and the visibility check gives S_FAILED. Setting a valid position afterwards
        // does not help: the same object gives S_NULL_POINTER and no child is added.
        setPosition(POSITION_UNKNOWN);
        Android_PopJam none = new Android_PopJam(game, game.getMainLayout());
        assertStates(POPJAM_INIT);
        assertEquals(RESULT.S_NOT_EXIST, none.setVisibleButton(true));
        assertEquals(RESULT.S_FAILED, none.isButtonVisible());
        setPosition(POSITION_TOP_LEFT);
        assertEquals(RESULT.S_NULL_POINTER, none.setVisibleButton(true));
        assertEquals(children, game.getMainLayout().getChildCount());
    }

    @Test
    public void feedLinksOpenOutsideOnlyForHttp() {
        Android_PopJam_Activity a = Robolectric.buildActivity(Android_PopJam_Activity.class).setup().get();
        WebView web = a.findViewById(R.id.pj_web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // An https link is consumed and opened outside the app through a browsable VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://popjam.example/item"));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://popjam.example/item", out.getDataString());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));

        // Other schemes are also consumed, but start nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "ftp://popjam.example/item"));
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void bannerRules() throws Exception {
        // Before any type is set, type 0 is refused; after type 2 is set, only 2 passes.
        assertFalse(canShowPopJamBanner(0));
        setTypeBannerPopJam(2);
        assertFalse(canShowPopJamBanner(1));
        assertTrue(canShowPopJamBanner(2));
        // Under the no-IAP rule the banner shows until ads are removed; the IAP rule shows it even
        // then, and the unknown rule value 9 behaves the same.
        setRuleBannerPopJam(POPJAM_RULE_SHOW_BANNER_NO_IAP);
        assertTrue(canShowPopJamBanner(2));
        removeAds(true);
        assertFalse(canShowPopJamBanner(2));
        setRuleBannerPopJam(POPJAM_RULE_SHOW_BANNER_IAP);
        assertTrue(canShowPopJamBanner(2));
        setRuleBannerPopJam(9);
        assertTrue(canShowPopJamBanner(2));
    }
}
