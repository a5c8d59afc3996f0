/*
 * Tests LaunchVideoSurfaceView under Robolectric's shadow media player, calling the holder's
 * surface callbacks by hand where the system would create and destroy the surface. setUp registers
 * a 3000 ms clip for the video URI, collects each MediaPlayer created, and counts calls of the
 * view's play-over callback in playOvers. The tests check that playback starts with the surface
 * and that the view is sized from the screen. They also check that the clip's end, a player error
 * and a failed start each count as one play-over.
 */
package com.ixriza.sdk.launch.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.ixriza.sdk.launch.base.LaunchVideoPlayOverManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The launch video, its surface made and destroyed as the system does. */
@RunWith(RobolectricTestRunner.class)
public class LaunchVideoSurfaceViewTest {
    /**
     * Passed to the view as its video and used as the last segment of the android.resource URI, so
     * the view must open this same URI to find the registered media info.
     */
    private static final int VIDEO = 0x7f0f0001;
    private final List<MediaPlayer> players = new ArrayList<>();
    private Activity activity;
    private DataSource video;
    private LaunchVideoSurfaceView view;
    private int playOvers;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        video = DataSource.toDataSource(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + VIDEO));
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay, so the clip ends
        // after three seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        view = new LaunchVideoSurfaceView(activity, VIDEO, () -> playOvers++);
        activity.setContentView(view, new FrameLayout.LayoutParams(1, 1));
    }

    /**
     * Calls every callback registered on the fake holder, then idles the main looper so work they
     * post has run before the test checks.
     */
    private void surface(boolean created) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playsOnceItsSurfaceExistsSizedToTheScreenAndIsOverAtTheEnd() {
        surface(true);
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        Point screen = LaunchVideoPlayOverManager.getDisplayResolution(activity);
        // The width is 66% of the screen width, truncated: a 1080-pixel screen gives 712. The
        // height keeps a 640:960 ratio, so 712 gives 1068, with a tolerance of one for rounding.
        assertEquals((int) (screen.x * 0.66f), view.getLayoutParams().width);
        assertEquals(960 * view.getLayoutParams().width / 640, view.getLayoutParams().height, 1);
        assertEquals(0, playOvers);

        // Advancing three seconds plays the clip to its end, which must report a play-over exactly
        // once.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, playOvers);
        surface(false);
        // Destroying the surface must release the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aPlayerErrorOrAFailedStartIsOverToo() {
        surface(true);
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(1, playOvers);
        surface(false);

        // addException makes setting this data source throw, so the next surface creation cannot
        // start playback, and that still counts as a play-over.
        ShadowMediaPlayer.addException(video, new IOException("no such video"));
        surface(true);
        assertEquals(2, playOvers);
    }
}
