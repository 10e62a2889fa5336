/*
 * Robolectric tests of the home screen, built on inherited helpers such as open, idle,
 * nextStarted, shown and logged. They check the first layout, the ad-interleaved grid and the
 * paywall launch. They check that a rewarded video unlocks a VIP sound for good and opens the
 * player, and that a missing reward keeps the unlock dialog and offers the subscription. They also
 * check that the mini player follows the playing sound, including after the home screen is
 * recreated.
 */
package com.qualavan.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.qualavan.sleep.entity.RingtoneInfo;
import com.qualavan.sleep.utils.PreferencesUtil;
import com.qualavan.sleep.utils.ResourceUtils;
import com.qualavan.sleep.utils.RingtonePlayer;
import com.qualavan.sleep.widget.AppViewPagerIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home screen, unlocking a VIP sound, the mini player. */
public class MainActivityTest extends SleepTestBase {

    private MainActivity main;

    private MainActivity openMain() throws Exception {
        main = open(new Intent(app, MainActivity.class));
        return main;
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.recycler_view);
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for a position with no
     * bound view; the idles let layout and the click's effects run.
     */
    private void tapCell(int position) throws Exception {
        RecyclerView grid = grid();
        grid.scrollToPosition(position);
        idle(100);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the image was created from,
     * so icons can be compared by resource id.
     */
    private static int imageRes(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsTitleTabsAndGridAndThePaywall() throws Exception {
        openMain();
        // Opening home starts the paywall as its first activity.
        assertEquals(PayActivity.class.getName(), nextStarted().getComponent().getClassName());
        TextView title = main.findViewById(R.id.textView14);
        // The title's top margin is the status bar height plus 10dp, so subtracting the bar height
        // leaves 10dp.
        assertEquals(ResourceUtils.dip2px(10), ((ConstraintLayout.LayoutParams) title.getLayoutParams()).topMargin
                - main.getResources().getDimensionPixelSize(main.getResources().getIdentifier("status_bar_height", "dimen", "android")));
        AppViewPagerIndicator indicator = main.findViewById(R.id.indicator);
        assertEquals(1, indicator.getChildCount());
        assertEquals(main.getString(R.string.main_02), ((TextView) indicator.getChildAt(0)).getText().toString());
        // The VIP icon shows its disabled form when there is no subscription.
        assertEquals(R.drawable.icon_main_vip_disable, imageRes(main.findViewById(R.id.vip)));

        RecyclerView grid = grid();
        // View type 1 falls on positions 2, 5, 8 and so on, so the 18 cells hold 6 ads and 12
        // sounds.
        assertEquals(18, grid.getAdapter().getItemCount());
        for (int position = 0; position < 18; position++) {
            assertEquals(position % 3 == 2 ? 1 : 0, grid.getAdapter().getItemViewType(position));
        }
        // Gives the native ads time to load before the cells are inspected.
        idle(600);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(main.getString(R.string.music_caoyuan), ((TextView) first.findViewById(R.id.title)).getText().toString());
        // Cell 0 is a locked sound and shows the plus badge; cell 4 is checked below to have none.
        assertEquals(View.VISIBLE, first.findViewById(R.id.plus).getVisibility());
        View ad = grid.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(((TextView) ad.findViewById(R.id.title)).getText().length() > 0);
        // The ad takes the views registered before it is set, so a tap on the image opens it.
        assertTrue(ad.findViewById(R.id.imageView6).isClickable());
        // Each sound has its own file, so its own unlock id.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (RingtoneInfo info : ((SoundsFragment.DataAdapter) grid.getAdapter()).mData) {
            if (!info.isAd) {
                assertTrue(info.getId(), ids.add(info.getId()));
            }
        }
        // 12 distinct ids match the 12 sound cells, so no two sounds share an unlock key.
        assertEquals(12, ids.size());
        grid.scrollToPosition(4);
        idle(100);
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.plus).getVisibility());
    }

    @Test
    public void watchingTheVideoUnlocksAVipSoundForGood() throws Exception {
        openMain();
        // Takes the paywall start off the queue, so later nextStarted calls see only new starts.
        nextStarted();
        tapCell(0);
        UnlockFreeDialog dialog = shown(main, UnlockFreeDialog.class);
        // A tap on a locked sound opens the unlock dialog and starts nothing.
        assertNull(nextStarted());
        dialog.getView().findViewById(R.id.watch).performClick();
        idle(2000);
        assertNull(shown(main, UnlockFreeDialog.class));
        // The unlock is saved as a boolean preference keyed by the sound's id, so it lasts beyond
        // this screen.
        assertTrue(PreferencesUtil.hasBoolean("music_caoyuan"));
        Intent player = nextStarted();
        assertEquals(MusicDetailsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(R.raw.music_caoyuan, ((RingtoneInfo) player.getParcelableExtra("ringtoneInfo")).getResId());

        // The second tap on the now unlocked sound skips the dialog and goes straight to the
        // player.
        tapCell(0);
        assertNull(shown(main, UnlockFreeDialog.class));
        assertEquals(MusicDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noRewardLeavesTheUnlockDialogOpenAndUnlockStartsTheSubscription() throws Exception {
        // With fill turned off no rewarded ad arrives, so watching earns nothing.
        MobileAds.setFill(false);
        openMain();
        nextStarted();
        tapCell(1);
        UnlockFreeDialog dialog = shown(main, UnlockFreeDialog.class);
        dialog.getView().findViewById(R.id.watch).performClick();
        idle(3000);
        assertNotNull(shown(main, UnlockFreeDialog.class));
        assertNull(nextStarted());

        dialog.getView().findViewById(R.id.unlock).performClick();
        idle(1000);
        // Unlock starts billing for the product id and logs the unlock event first in analytics;
        // the dialog stays until a purchase completes.
        assertTrue(logged("BillingClient").contains("launchBillingFlow sleep.func.free"));
        assertTrue(logged("FirebaseAnalytics").get(0).startsWith("unlock_free_UNLOCK_ALL_SOUNDS"));
        assertNotNull(shown(main, UnlockFreeDialog.class));
        // The sound at cell 1 stays locked.
        assertTrue(!PreferencesUtil.hasBoolean("music_yewan"));
    }

    @Test
    public void miniPlayerFollowsThePlayingSound() throws Exception {
        openMain();
        nextStarted();
        View bar = main.findViewById(R.id.bottom);
        assertEquals(View.GONE, bar.getVisibility());
        tapCell(4);
        // openNext brings up the started player so playback begins and the home screen can reflect
        // it.
        MusicDetailsActivity player = openNext();
        idle(500);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(main.getString(R.string.music_pubu), ((TextView) main.findViewById(R.id.textView15)).getText().toString());
        // A rotated play icon shows the mini player's spinning disc.
        assertTrue(main.findViewById(R.id.play_icon).getRotation() > 0);
        TextView delay = main.findViewById(R.id.delay);
        idleUntil(() -> delay.getText().length() > 0);
        // The delay label reads as a countdown in its fourteenth minute once the timer text
        // appears.
        assertTrue(delay.getText().toString(), delay.getText().toString().startsWith("00:14:"));

        // The play button toggles both the icon and the shared player's state.
        main.findViewById(R.id.imageView7).performClick();
        assertEquals(R.drawable.icon_main_play, imageRes(main.findViewById(R.id.imageView7)));
        assertTrue(!RingtonePlayer.shareInstance().isPlaying());
        main.findViewById(R.id.imageView7).performClick();
        assertEquals(R.drawable.icon_main_pause, imageRes(main.findViewById(R.id.imageView7)));
        assertTrue(RingtonePlayer.shareInstance().isPlaying());

        // A tap on the bar reopens the player with the same sound.
        bar.performClick();
        Intent reopen = nextStarted();
        assertEquals(R.raw.music_pubu, ((RingtoneInfo) reopen.getParcelableExtra("ringtoneInfo")).getResId());

        // The close button hides the bar and stops playback.
        bar.findViewById(R.id.imageView6).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(!RingtonePlayer.shareInstance().isPlaying());
    }

    @Test
    public void homeRecreatedDuringPlaybackFollowsThePlayer() throws Exception {
        // The controller is kept so this home screen can be taken down later in the test.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        idle(100);
        nextStarted();
        tapCell(4);
        openNext();
        // Recreated, as after a configuration change, while the sound plays.
        home.pause().stop().destroy();
        // The new home screen must pick up the running player, so its first tap on the button
        // pauses rather than starts.
        openMain();
        main.findViewById(R.id.imageView7).performClick();
        assertTrue(!RingtonePlayer.shareInstance().isPlaying());
        assertEquals(R.drawable.icon_main_play, imageRes(main.findViewById(R.id.imageView7)));
        main.findViewById(R.id.imageView7).performClick();
        // Resumes playback and then closes the bar, which must stop the sound in the recreated
        // screen too.
        main.findViewById(R.id.bottom).findViewById(R.id.imageView6).performClick();
        assertTrue(!RingtonePlayer.shareInstance().isPlaying());
    }
}
