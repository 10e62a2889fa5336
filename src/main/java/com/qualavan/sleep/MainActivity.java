/*
 * Drives the main screen: a tabbed pager of sound lists and a bottom mini-player that mirrors the
 * shared RingtonePlayer. The activity registers itself as a player listener in onCreate and
 * unregisters in onDestroy. Between those, onStart shows the bar and starts a spinning cover,
 * onPause and onResume flip the play icon and freeze or continue the spin, onStop hides the bar,
 * and progress callbacks print the time left. Clicks stop or toggle playback, open the details
 * screen for the current sound, or send non-subscribers to the purchase screen, which also opens
 * for them at launch.
 */
package com.qualavan.sleep;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.qualavan.sleep.app.BaseActivity;
import com.qualavan.sleep.entity.RingtoneInfo;
import com.qualavan.sleep.pay.PurchaseHelper;
import com.qualavan.sleep.utils.ResourceUtils;
import com.qualavan.sleep.utils.RingtonePlayer;
import com.qualavan.sleep.widget.AppViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements RingtonePlayer.RingtonePlayerListener {
    /**
     * The mini-player bar is hidden until the player reports a start, and hidden again on stop.
     */
    View mBottomView;
    ImageView mBottomIcon;
    TextView mBottomTitle;
    TextView mDelay;
    ImageView mPlayButton;
    ImageView mVip;

    /**
     * Spins the bar's cover image; it is built lazily on the first onStart and reused for later
     * sounds.
     */
    ObjectAnimator mRotateAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        makeStatusBarTransparent();

        TextView appName = findViewById(R.id.textView14);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)appName.getLayoutParams();
        // The status bar is made transparent, so the title is pushed down by the status bar height
        // plus 10 dp to sit below it.
        lp.topMargin = getStatusBarHeight() + ResourceUtils.dip2px(10);

        ViewPager pager = findViewById(R.id.view_pager);
        final DataAdapter adapter = new DataAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        AppViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setExpand(true).setLineMode(true).setIndicatorWrapText(true).setIndicatorColor(Color.WHITE)
                .setSelectedTabTextColor(Color.WHITE).setTabTextColor(Color.WHITE);
        indicator.setViewPager(pager);

        mBottomView = findViewById(R.id.bottom);
        mBottomView.setVisibility(View.GONE);
        mBottomView.setOnClickListener(this);
        mBottomIcon = findViewById(R.id.play_icon);
        mBottomTitle = findViewById(R.id.textView15);
        mDelay = findViewById(R.id.delay);
        mPlayButton = findViewById(R.id.imageView7);
        mPlayButton.setOnClickListener(this);
        mVip = findViewById(R.id.vip);
        // The VIP icon state is read once here and is not refreshed while the activity lives.
        mVip.setImageResource(PurchaseHelper.instance().isSubscribed() ? R.drawable.icon_main_vip : R.drawable.icon_main_vip_disable);

        findViewById(R.id.imageView6).setOnClickListener(this);
        findViewById(R.id.vip).setOnClickListener(this);

        // Stays registered for the whole activity lifetime and is removed in onDestroy, so the
        // shared player holds no listener for a destroyed activity.
        RingtonePlayer.shareInstance().addRingtonePlayerListener(this);

        // Non-subscribers see the purchase screen each time this activity is created.
        if (!PurchaseHelper.instance().isSubscribed()) {
            PayActivity.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RingtonePlayer.shareInstance().removeRingtonePlayerListener(this);

        // Cancelling stops the endlessly repeating animation once the activity is gone.
        if (mRotateAnimator != null) {
            mRotateAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.imageView6) {
            RingtonePlayer.shareInstance().stop();
        } else if (v.getId() == R.id.imageView7) {
            // The choice follows the player's own isPlaying state, not the icon that is shown.
            if (RingtonePlayer.shareInstance().isPlaying()) {
                RingtonePlayer.shareInstance().pause();
            } else {
                RingtonePlayer.shareInstance().resume();
            }
        } else if (v.getId() == R.id.bottom) {
            Intent intent = new Intent(this, MusicDetailsActivity.class);
            // The key "ringtoneInfo" must match the one MusicDetailsActivity reads with
            // getParcelableExtra.
            intent.putExtra("ringtoneInfo", RingtonePlayer.shareInstance().getRingtoneInfo());
            startActivity(intent);
        } else if (v.getId() == R.id.vip) {
            if (!PurchaseHelper.instance().isSubscribed()) {
                PayActivity.start();
            }
        }
    }

    @Override
    public void onStart(RingtoneInfo ringtoneInfo) {
        mBottomView.setVisibility(View.VISIBLE);
        mPlayButton.setImageResource(R.drawable.icon_main_pause);
        mBottomIcon.setImageResource(ringtoneInfo.getImage());
        Glide.with(this).load(ringtoneInfo.getImage()).into(mBottomIcon);

        if (mRotateAnimator == null) {
            mRotateAnimator = ObjectAnimator.ofFloat(mBottomIcon, "rotation", 0f, 360f);
            // One full turn every 20 seconds at a steady rate, starting again from 0 degrees
            // forever.
            mRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mRotateAnimator.setDuration(20000);
            mRotateAnimator.setInterpolator(new LinearInterpolator());
        }

        mBottomTitle.setText(ringtoneInfo.getTitle());

        // Each onStart begins the spin again from the beginning.
        mRotateAnimator.start();
    }

    @Override
    public void onResume(RingtoneInfo ringtoneInfo) {
        // The animator is built at the first onStart, which a recreated activity may not have had.
        if (mRotateAnimator != null) {
            mRotateAnimator.resume();
        }
        mPlayButton.setImageResource(R.drawable.icon_main_pause);
    }

    @Override
    public void onPause(RingtoneInfo ringtoneInfo) {
        mPlayButton.setImageResource(R.drawable.icon_main_play);
        if (mRotateAnimator != null) {
            mRotateAnimator.pause();
        }
    }

    @Override
    public void onStop(RingtoneInfo ringtoneInfo) {
        mBottomView.setVisibility(View.GONE);
        mPlayButton.setImageResource(R.drawable.icon_main_play);
        // Pausing rather than cancelling keeps the animator for reuse, and the next onStart starts
        // it over.
        if (mRotateAnimator != null) {
            mRotateAnimator.pause();
        }
    }

    @Override
    public void onPlayProgressChanged(RingtonePlayer ringtonePlayer, RingtoneInfo ringtoneInfo, long playPosition, long duration, long playDuration, long playedTime) {
        // The time left is the timer length minus the time already played. For example, 5,400,000
        // − 1,234,000 = 4,166,000 ms gives 1 h, then 566,000 / 60,000 = 9 min, then 26,000 / 1,000
        // = 26 s, shown as "01:09:26".
        long delay = playDuration - playedTime;
        long hours = delay / (60 * 60 * 1000);
        long min = delay % (60 * 60 * 1000) / (60 * 1000);
        long sec = delay % (60 * 1000) / (1000);
        mDelay.setText(String.format("%02d:%02d:%02d", hours, min, sec));
    }

    /**
     * Errors and completion need no change here; the bar reacts only to the start, pause, resume
     * and stop callbacks.
     */
    @Override
    public void onError(RingtonePlayer ringtonePlayer, RingtoneInfo ringtoneInfo, int what, int extra) {

    }

    @Override
    public void onCompletion(RingtonePlayer ringtonePlayer, RingtoneInfo ringtoneInfo) {

    }

    /**
     * A page adapter over a fixed list built in the constructor. It holds one SoundsFragment, so
     * getCount is 1 and only the first title is asked for.
     */
    class DataAdapter extends FragmentPagerAdapter {
        List<Fragment> mData = new ArrayList<>();

        public DataAdapter(FragmentManager fm) {
            super(fm);

            SoundsFragment fragment = new SoundsFragment();
            mData.add(fragment);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mData.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets main_02; any other position falls back to main_03.
            if (position == 0) {
                return getResources().getString(R.string.main_02);
            } else {
                return getResources().getString(R.string.main_03);
            }
        }

        @Override
        public int getCount() {
            return mData.size();
        }
    }
}
