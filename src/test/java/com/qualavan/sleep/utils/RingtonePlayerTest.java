/*
 * Checks RingtonePlayer's play timer and listener events on the shared instance. One listener logs
 * each event as a string and keeps the latest currentPlayDuration in played. The timer runs on its
 * own thread, so run advances real time and the main looper's clock together. The tests check
 * three things: paused time is not counted, a short play duration ends in stop and completion, and
 * a media error after stop still reaches the listener.
 */
package com.qualavan.sleep.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.qualavan.sleep.R;
import com.qualavan.sleep.SleepTestBase;
import com.qualavan.sleep.entity.RingtoneInfo;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player's timer: only playing time counts, and the sound ends at the play duration. */
public class RingtonePlayerTest extends SleepTestBase {

    private final List<String> events = new ArrayList<>();
    /**
     * volatile, since progress may be reported from a thread other than the test's.
     */
    private volatile long played;
    private RingtoneInfo sound;

    @Before
    public void listen() {
        sound = new RingtoneInfo();
        sound.setResId(R.raw.music_shuidi);
        RingtonePlayer.shareInstance().addRingtonePlayerListener(new RingtonePlayer.RingtonePlayerListener() {
            @Override
            public void onStart(RingtoneInfo info) {
                events.add("start");
            }

            @Override
            public void onPause(RingtoneInfo info) {
                events.add("pause");
            }

            @Override
            public void onStop(RingtoneInfo info) {
                events.add("stop");
            }

            @Override
            public void onResume(RingtoneInfo info) {
                events.add("resume");
            }

            @Override
            public void onCompletion(RingtonePlayer player, RingtoneInfo info) {
                events.add("completion");
            }

            @Override
            public void onError(RingtonePlayer player, RingtoneInfo info, int what, int extra) {
                events.add("error");
            }

            @Override
            public void onPlayProgressChanged(RingtonePlayer player, RingtoneInfo info, long progress, long duration,
                                              long playDuration, long currentPlayDuration) {
                // Only currentPlayDuration is kept, the playing time the assertions compare.
                played = currentPlayDuration;
            }
        });
    }

    /** Real time and the main looper's clock pass together, as the player's timer is a thread. */
    private static void run(long ms) throws InterruptedException {
        // Each 50 ms step first sleeps, so the timer thread can run, and then runs the main looper
        // work due in the same 50 ms.
        for (long done = 0; done < ms; done += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void pausedTimeDoesNotCount() throws Exception {
        RingtonePlayer.shareInstance().play(sound, 60000);
        // After 700 ms of play and a pause, at least 200 ms must have counted, and 800 ms more
        // while paused must add nothing.
        run(700);
        RingtonePlayer.shareInstance().pause();
        run(300);
        long atPause = played;
        assertTrue(atPause >= 200);
        run(800);
        assertEquals(atPause, played);
        // After resume the count grows again. The events show no stop between pause and resume.
        RingtonePlayer.shareInstance().resume();
        run(600);
        assertTrue(played > atPause);
        assertEquals(List.of("start", "pause", "resume"), events);
    }

    @Test
    public void soundEndsAtThePlayDuration() throws Exception {
        // A 600 ms play duration ends with stop and then completion, played stops at exactly 600,
        // and neither the player nor the info reports playing.
        RingtonePlayer.shareInstance().play(sound, 600);
        run(2500);
        assertEquals(List.of("start", "stop", "completion"), events);
        assertEquals(600, played);
        assertFalse(RingtonePlayer.shareInstance().isPlaying());
        assertFalse(sound.isPlaying);
    }

    @Test
    public void errorAfterStopIsPassedOn() throws Exception {
        RingtonePlayer.shareInstance().play(sound, 60000);
        RingtonePlayer.shareInstance().stop();
        // mMediaPlayer is private, so it is read by reflection to fire the shadow's error listener
        // after stop. The error is still passed on to the listener.
        Field player = RingtonePlayer.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        shadowOf((MediaPlayer) player.get(RingtonePlayer.shareInstance())).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(List.of("start", "stop", "error"), events);
    }
}
