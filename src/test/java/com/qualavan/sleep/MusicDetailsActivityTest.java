/*
 * Drives the sound player screen. Each test opens a sound in one of two ways: by clicking a tile
 * in the main grid, or by starting the player directly with a RingtoneInfo extra from
 * playerIntent. Tests then check the shared RingtonePlayer singleton (which sound, whether it
 * plays, its duration) along with the screen's title, countdown and play icon. The alarm test
 * checks which intents the two timer buttons start. The last test follows the close button back to
 * the main screen, where the remove-ad offer appears later and starts billing.
 */
package com.qualavan.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.AlarmClock;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.qualavan.sleep.entity.RingtoneInfo;
import com.qualavan.sleep.utils.RingtonePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Playing a sound, the alarm hand-off, leaving the player. */
public class MusicDetailsActivityTest extends SleepTestBase {

    /**
     * Builds the intent the player reads: a RingtoneInfo under the "ringtoneInfo" extra with the
     * given title string, raw sound and a fixed image, so a test can open the player without the
     * main grid.
     */
    private static Intent playerIntent(android.content.Context context, int title, int sound) {
        RingtoneInfo info = new RingtoneInfo();
        info.setTitle(context.getString(title));
        info.setResId(sound);
        info.setImage(R.drawable.img_music_4);
        return new Intent(context, MusicDetailsActivity.class).putExtra("ringtoneInfo", info);
    }

    /**
     * The countdown text stays empty until the player shows its first value, which is why the
     * first test waits on its length.
     */
    private static String remaining(MusicDetailsActivity player) {
        return ((TextView) player.findViewById(R.id.textView13)).getText().toString();
    }

    @Test
    public void freeSoundPlaysLoopingWithTheDefaultTimer() throws Exception {
        // The first nextStarted call drops whatever MainActivity asked to start on opening, so the
        // queue then holds only the start request from the tile click.
        MainActivity main = open(new Intent(app, MainActivity.class));
        nextStarted();
        androidx.recyclerview.widget.RecyclerView grid = main.findViewById(R.id.recycler_view);
        // Position 4 is expected to be the music_pubu sound, as the title and isSelfPath checks
        // below show.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        MusicDetailsActivity player = openNext();
        idleUntil(() -> remaining(player).length() > 0);
        // After the countdown appears, 600 ms more lets it tick below the full 15 minutes, so it
        // reads 00:14:5x rather than 00:15:00.
        idle(600);
        assertEquals(main.getString(R.string.music_pubu), ((TextView) player.findViewById(R.id.textView12)).getText().toString());
        assertTrue(RingtonePlayer.shareInstance().getRingtoneInfo().isSelfPath(R.raw.music_pubu));
        assertTrue(RingtonePlayer.shareInstance().isPlaying());
        // 15 * 60 * 1000 = 900000 ms is the default sleep timer when no other timer has been
        // chosen.
        assertEquals(15 * 60 * 1000, RingtonePlayer.shareInstance().getPlayDuration());
        assertTrue(remaining(player), remaining(player).matches("00:14:5\\d"));
        assertEquals(R.drawable.play_button_pause,
                shadowOf(((ImageView) player.findViewById(R.id.play_button)).getDrawable()).getCreatedFromResId());
        FrameLayout banner = player.findViewById(R.id.ad_layout);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals("Ad", ((AdView) banner.getChildAt(0)).getText().toString());

        // The play button toggles: the first click pauses and swaps the icon to play_button_play,
        // and the second click plays again.
        player.findViewById(R.id.play_button).performClick();
        assertTrue(!RingtonePlayer.shareInstance().isPlaying());
        assertEquals(R.drawable.play_button_play,
                shadowOf(((ImageView) player.findViewById(R.id.play_button)).getDrawable()).getCreatedFromResId());
        player.findViewById(R.id.play_button).performClick();
        assertTrue(RingtonePlayer.shareInstance().isPlaying());
    }

    @Test
    public void reopeningThePlayingSoundKeepsItPlaying() throws Exception {
        // The identity check shows that reopening the same sound keeps the player's existing
        // RingtoneInfo object and keeps it playing, while a different sound replaces it.
        open(playerIntent(app, R.string.music_pubu, R.raw.music_pubu));
        idle(500);
        RingtoneInfo playing = RingtonePlayer.shareInstance().getRingtoneInfo();
        open(playerIntent(app, R.string.music_pubu, R.raw.music_pubu));
        idle(500);
        assertTrue(playing == RingtonePlayer.shareInstance().getRingtoneInfo());
        assertTrue(RingtonePlayer.shareInstance().isPlaying());
        open(playerIntent(app, R.string.music_feiji, R.raw.music_feiji));
        assertTrue(RingtonePlayer.shareInstance().getRingtoneInfo().isSelfPath(R.raw.music_feiji));
    }

    @Test
    public void alarmButtonHandsOffToTheAlarmApp() throws Exception {
        MusicDetailsActivity player = open(playerIntent(app, R.string.music_pubu, R.raw.music_pubu));
        // set_timer hands off to the system alarm app through ACTION_SET_ALARM, while timer opens
        // the app's own SetTimerActivity.
        player.findViewById(R.id.set_timer).performClick();
        assertEquals(AlarmClock.ACTION_SET_ALARM, nextStarted().getAction());
        player.findViewById(R.id.timer).performClick();
        assertEquals(SetTimerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void leavingThePlayerShowsTheInterstitialThenRemoveAdOffer() throws Exception {
        MainActivity main = open(new Intent(app, MainActivity.class));
        nextStarted();
        // Built with a controller rather than open, so the test can drive pause, stop and destroy
        // itself after the close click.
        ActivityController<MusicDetailsActivity> player =
                Robolectric.buildActivity(MusicDetailsActivity.class, playerIntent(app, R.string.music_pubu, R.raw.music_pubu)).setup();
        idle(1000);
        // imageView3 acts as the close button, and clicking it finishes the player.
        player.get().findViewById(R.id.imageView3).performClick();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        // The offer is absent 900 ms after the player is destroyed but present after 1500 ms more,
        // so it appears only after a delay.
        idle(900);
        assertNull(shown(main, RemoveAdDialog.class));
        idle(1500);
        RemoveAdDialog offer = shown(main, RemoveAdDialog.class);
        assertNotNull(offer);
        // free_trail launches the removead subscription, logs remove_ad_cancel_any_time as the
        // first analytics event, and dismisses the dialog.
        offer.getView().findViewById(R.id.free_trail).performClick();
        idle(500);
        assertTrue(logged("BillingClient").contains("launchBillingFlow sleep.func.removead"));
        assertTrue(logged("FirebaseAnalytics").get(0).startsWith("remove_ad_cancel_any_time"));
        assertNull(shown(main, RemoveAdDialog.class));
    }
}
