/*
 * Tests the sleep timer list in SetTimerActivity, the AddTimerDialog that adds durations, and how
 * a running player takes the chosen duration. The chosen delay and the list are read back through
 * AppConfig, which SleepTestBase points at this test's preferences, so each test starts from four
 * rows with 15 minutes chosen. The add dialog is set by dragging its two wheel pickers with
 * synthesized touch events. The first test resumes a player built beforehand to see RingtonePlayer
 * pick up the new delay.
 */
package com.qualavan.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualavan.sleep.entity.RingtoneInfo;
import com.qualavan.sleep.utils.AppConfig;
import com.qualavan.sleep.utils.ResourceUtils;
import com.qualavan.sleep.utils.RingtonePlayer;
import com.qualavan.sleep.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The sleep timer list, its add dialog, and the player taking the new duration. */
public class SetTimerActivityTest extends SleepTestBase {

    /**
     * One minute in milliseconds, the unit AppConfig and RingtonePlayer use for delays.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * Waits for the list adapter to fill, then allows 100 ms more so the row holders are laid out
     * before row() reads them.
     */
    private SetTimerActivity openTimers() throws Exception {
        SetTimerActivity timers = open(new Intent(app, SetTimerActivity.class));
        idleUntil(() -> rows(timers).getAdapter().getItemCount() > 0);
        idle(100);
        return timers;
    }

    private static RecyclerView rows(SetTimerActivity timers) {
        return timers.findViewById(R.id.recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows on
     * screen can be read.
     */
    private static View row(SetTimerActivity timers, int position) {
        return rows(timers).findViewHolderForAdapterPosition(position).itemView;
    }

    private static SwitchButton switchOf(SetTimerActivity timers, int position) {
        return row(timers, position).findViewById(R.id.switch_button);
    }

    /** Drags the wheel up by the given number of rows and lets it settle. */
    private static void drag(View wheel, int rows) throws Exception {
        long time = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        // Each wheel row is taken as 40 dp in pixels, so dragging 20 rows moves the finger up by
        // 800 dp.
        float to = y - rows * ResourceUtils.dip2px(40);
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Release comes 1000 ms after the last move at the same spot, so the gesture ends with
        // almost no speed and the wheel settles where the finger left it instead of flinging.
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1300, MotionEvent.ACTION_UP, 10, to, 0));
        idle(1000);
    }

    @Test
    public void timerListSwitchesTheDefaultAndAddsDurations() throws Exception {
        // The player is started first so that RingtonePlayer is playing when the timer changes,
        // and it is resumed at the end to take the new delay.
        ActivityController<MusicDetailsActivity> player = Robolectric.buildActivity(MusicDetailsActivity.class,
                new Intent(app, MusicDetailsActivity.class).putExtra("ringtoneInfo", sound())).setup();
        idle(300);
        SetTimerActivity timers = openTimers();
        assertEquals(4, rows(timers).getAdapter().getItemCount());
        assertEquals("0 h 15 min", ((TextView) row(timers, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("1 h 0 min", ((TextView) row(timers, 3).findViewById(R.id.title)).getText().toString());
        // The chosen row's switch is on and disabled, so it cannot be turned off directly.
        // Choosing another row turns it off and enables it again.
        assertTrue(switchOf(timers, 0).isOpened());
        assertFalse(switchOf(timers, 0).isEnabled());

        row(timers, 1).performClick();
        idle(100);
        assertEquals(30 * MINUTE, AppConfig.getTimerDelay());
        assertTrue(switchOf(timers, 1).isOpened());
        assertFalse(switchOf(timers, 0).isOpened());
        assertTrue(switchOf(timers, 0).isEnabled());

        timers.findViewById(R.id.textView7).performClick();
        idle(100);
        AddTimerDialog dialog = shown(timers, AddTimerDialog.class);
        // One hour plus 20 minutes gives 80 minutes, which becomes the chosen delay and a fifth
        // row.
        drag(dialog.getView().findViewById(R.id.wheel_picker_hours), 1);
        drag(dialog.getView().findViewById(R.id.wheel_picker_min), 20);
        dialog.getView().findViewById(R.id.confirm).performClick();
        idle(100);
        assertNull(shown(timers, AddTimerDialog.class));
        assertEquals(80 * MINUTE, AppConfig.getTimerDelay());
        idleUntil(() -> rows(timers).getAdapter().getItemCount() == 5);
        assertEquals(5, rows(timers).getAdapter().getItemCount());

        // Pausing and resuming the player makes it read the delay again, giving 80 minutes while
        // still playing.
        player.pause().resume();
        assertEquals(80 * MINUTE, RingtonePlayer.shareInstance().getPlayDuration());
        assertTrue(RingtonePlayer.shareInstance().isPlaying());
    }

    @Test
    public void zeroDurationAddsNothing() throws Exception {
        SetTimerActivity timers = openTimers();
        timers.findViewById(R.id.textView7).performClick();
        idle(100);
        // Confirming with both wheels untouched (0 h 0 min) closes the dialog but adds no row and
        // keeps the 15-minute choice.
        shown(timers, AddTimerDialog.class).getView().findViewById(R.id.confirm).performClick();
        idle(500);
        assertNull(shown(timers, AddTimerDialog.class));
        assertEquals(4, AppConfig.getTimerDelayList().size());
        assertEquals(15 * MINUTE, AppConfig.getTimerDelay());
    }

    /**
     * A music_pubu RingtoneInfo without an image, used as the player's intent extra.
     */
    private RingtoneInfo sound() {
        RingtoneInfo info = new RingtoneInfo();
        info.setTitle(app.getString(R.string.music_pubu));
        info.setResId(R.raw.music_pubu);
        return info;
    }
}
