/*
 * Robolectric tests for two full-screen video activities. The intro plays a fixed raw clip and
 * reports start and end states to the native recorder. The game video plays the raw clip named by
 * its "IntroFile" extra. Tests check the VideoView shadow's URI and state after completion, error,
 * focus changes, the back key and the close button, and they read the static completion flags.
 * setUp clears the intro's static finish flag by reflection, since it outlives a single activity.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Prefix of the raw-resource URI that each activity builds from a clip name.
     */
    private static final String RAW = "android.resource://com.calvotor.freetime.soniccd/raw/";

    @Before
    public void setUp() throws Exception {
        F2FAndroidJNI.reset();
        Field f = Android_IntroVideo.class.getDeclaredField("mbIsVideoFinish");
        f.setAccessible(true);
        // Left set, the flag would make a new intro report its end at once, as the last step of
        // introErrorFocusAndBack shows.
        f.setBoolean(null, false);
    }

    private static ShadowVideoView video(Activity a) {
        return shadowOf((VideoView) a.findViewById(com.calvotor.sonicCD.R.id.surface_view));
    }

    /**
     * The extra names the raw clip, and setup runs the full lifecycle so playback has already
     * started.
     */
    private static ActivityController<GameVideoView> gameVideo(String file) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameVideoView.class).putExtra("IntroFile", file);
        return Robolectric.buildActivity(GameVideoView.class, i).setup();
    }

    @Test
    public void introPlaysSegaVideoThenReportsEndOnCompletion() {
        Android_IntroVideo a = Robolectric.buildActivity(Android_IntroVideo.class).setup().get();
        ShadowVideoView v = video(a);
        assertEquals(RAW + "sega_720", v.getVideoURIString());
        // Confirms that the clip exists as a raw resource, not just that the URI was built.
        assertTrue(a.getResources().getIdentifier("sega_720", "raw", a.getPackageName()) != 0);
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        // Starting playback records 0; completion then appends 1 and stops the video.
        assertEquals(Arrays.asList(0), F2FAndroidJNI.segaStates);

        v.getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList(0, 1), F2FAndroidJNI.segaStates);
        assertEquals(ShadowVideoView.STOP, v.getCurrentVideoState());
        assertEquals(1, Android_IntroVideo.isVideoCompleted());
    }

    @Test
    public void introErrorFocusAndBack() {
        ActivityController<Android_IntroVideo> c = Robolectric.buildActivity(Android_IntroVideo.class).setup();
        Android_IntroVideo a = c.get();
        ShadowVideoView v = video(a);
        VideoView view = a.findViewById(R.id.surface_view);
        // Losing focus pauses playback and keeps the position: the seek to 0 made while paused is
        // undone when focus returns, and playback resumes at 1500.
        view.seekTo(1500);
        a.onWindowFocusChanged(false);
        assertEquals(ShadowVideoView.PAUSE, v.getCurrentVideoState());
        view.seekTo(0);
        a.onWindowFocusChanged(true);
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        assertEquals(1500, view.getCurrentPosition());

        // Back is consumed and sends the user to the home screen while the video keeps playing.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());

        // An error is handled by returning true, reports the end state and stops playback.
        assertTrue(v.getOnErrorListener().onError(null, 1, 0));
        assertEquals(Arrays.asList(0, 1), F2FAndroidJNI.segaStates);
        assertEquals(ShadowVideoView.STOP, v.getCurrentVideoState());

        F2FAndroidJNI.reset();
        // The error left the finish flag set, so a fresh create records only the end state.
        Robolectric.buildActivity(Android_IntroVideo.class).create();
        assertEquals(Arrays.asList(1), F2FAndroidJNI.segaStates);
    }

    @Test
    public void gameVideoPlaysIntroFileAndCloseButtonEndsIt() {
        GameVideoView a = gameVideo("intro").get();
        ShadowVideoView v = video(a);
        assertEquals(RAW + "intro", v.getVideoURIString());
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        // The close button stops playback.
        a.findViewById(com.calvotor.sonicCD.R.id.btnCloseVideo).performClick();
        assertEquals(ShadowVideoView.STOP, v.getCurrentVideoState());
    }

    @Test
    public void gameVideoEndsOnBackCompletionOrError() {
        GameVideoView a = gameVideo("a").get();
        // Back is consumed here and stops the video.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ShadowVideoView.STOP, video(a).getCurrentVideoState());

        a = gameVideo("b").get();
        video(a).getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.STOP, video(a).getCurrentVideoState());
        assertEquals(1, GameVideoView.isVideoCompleted());

        a = gameVideo("c").get();
        // A new activity starts with the completion flag at 0, and an error sets it to 1 just as
        // completion does.
        assertEquals(0, GameVideoView.isVideoCompleted());
        assertTrue(video(a).getOnErrorListener().onError(null, 1, 0));
        assertEquals(ShadowVideoView.STOP, video(a).getCurrentVideoState());
        assertEquals(1, GameVideoView.isVideoCompleted());
    }
}
