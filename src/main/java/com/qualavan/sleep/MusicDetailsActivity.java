/*
 * Plays one sound full screen with a sleep timer, using the shared RingtonePlayer. The sound
 * arrives as a RingtoneInfo extra. onCreate either attaches to the player if that sound is already
 * playing, or restarts playback with a 15-minute timer. mLastDelay records the timer length the
 * current playback began with; onResume and the play button compare it, or the player's duration,
 * against AppConfig's timer delay to notice a changed timer and restart with the new length.
 * Player callbacks drive the radar animation, the play icon and the countdown. Non-subscribers get
 * a banner and, when the screen is destroyed, a full-page ad followed by RemoveAdDialog.
 */
package com.qualavan.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.qualavan.sleep.ad.AdInsertPage;
import com.qualavan.sleep.ad.AdSettings;
import com.qualavan.sleep.app.BaseActivity;
import com.qualavan.sleep.entity.RingtoneInfo;
import com.qualavan.sleep.pay.PurchaseHelper;
import com.qualavan.sleep.thread.AppThreadQueue;
import com.qualavan.sleep.utils.AppConfig;
import com.qualavan.sleep.utils.RingtonePlayer;
import com.qualavan.sleep.widget.RadarView;

public class MusicDetailsActivity extends BaseActivity implements RingtonePlayer.RingtonePlayerListener {
    ImageView mImageView;

    RingtoneInfo mRingtoneInfo;
    RadarView mRadarView;
    ImageView mPlayButton;
    TextView mDelay;
    /**
     * The timer length in ms that the current playback started with, for example 900,000 for the
     * default 15 minutes.
     */
    long mLastDelay;
    TextView mTimerButton;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeStatusBarTransparent();

        setContentView(R.layout.activity_music_details);

        // The launching intent must carry a RingtoneInfo under "ringtoneInfo", because it is used
        // below without a null check.
        mRingtoneInfo = getIntent().getParcelableExtra("ringtoneInfo");

        TextView titleView = findViewById(R.id.textView12);
        titleView.setText(mRingtoneInfo.getTitle());

        mImageView = findViewById(R.id.imageView4);

        ImageView back = findViewById(R.id.imageView3);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)back.getLayoutParams();
        // The status bar is transparent, so the back button is moved down by the status bar
        // height.
        lp.topMargin = getStatusBarHeight();
        back.setOnClickListener(this);

        findViewById(R.id.set_timer).setOnClickListener(this);
        findViewById(R.id.timer).setOnClickListener(this);


        mRadarView = findViewById(R.id.radarView);
        mPlayButton = findViewById(R.id.play_button);
        mDelay = findViewById(R.id.textView13);
        mTimerButton = findViewById(R.id.timer);

        mPlayButton.setOnClickListener(this);

        // Registered before any play call below, so this activity is already listening when
        // playback starts.
        RingtonePlayer.shareInstance().addRingtonePlayerListener(this);

        RingtoneInfo ringtoneInfo =  RingtonePlayer.shareInstance().getRingtoneInfo();
        // If the same sound is already playing, keep it, adopt its timer length, and only sync the
        // radar and the button.
        if (ringtoneInfo != null && ringtoneInfo.isSelfPath(mRingtoneInfo.getResId()) && ringtoneInfo.isPlaying) {
            mLastDelay = RingtonePlayer.shareInstance().getPlayDuration();
            mRadarView.start();
            mPlayButton.setImageResource(R.drawable.play_button_pause);
        } else {
            // Otherwise the timer resets to 15 minutes (900,000 ms), overwriting any earlier
            // AppConfig value, and stopping first ends whatever sound was playing before this one
            // starts.
            AppConfig.setTimerDelay(15 * 60 * 1000);
            RingtonePlayer.shareInstance().stop();
            mLastDelay = AppConfig.getTimerDelay();
            RingtonePlayer.shareInstance().play(mRingtoneInfo, mLastDelay);
        }

        Glide.with(this).load(mRingtoneInfo.getImage()).into(mImageView);

        if (!PurchaseHelper.instance().isSubscribed()) {
            loadAd();
        }
    }

    private void loadAd() {
        FrameLayout layout = findViewById(R.id.ad_layout);
        AdView adView = new AdView(this);
        mAdView = adView;
        adView.setAdUnitId(AdSettings.getBannerAdId());
        // Uses the FULL_BANNER size, stretched to the width of ad_layout; the view is kept in
        // mAdView so onDestroy can destroy it.
        adView.setAdSize(AdSize.FULL_BANNER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(adView, lp);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Catches a timer changed while away: if AppConfig now says 1,800,000 ms but the player
        // runs 900,000, playing audio restarts with the new length. Paused audio is left alone,
        // and the play button restarts it later because mLastDelay no longer matches.
        if (AppConfig.getTimerDelay() != RingtonePlayer.shareInstance().getPlayDuration()) {
            if (RingtonePlayer.shareInstance().isPlaying()) {
                RingtonePlayer.shareInstance().stop();
                mLastDelay = AppConfig.getTimerDelay();
                RingtonePlayer.shareInstance().play(mRingtoneInfo, mLastDelay);
            }
        }
    }

    void updatePlayDuration(long delay) {
        // Uses the same split as the main screen's bar, so 900,000 ms shows as "00:15:00".
        long hours = delay / (60 * 60 * 1000);
        long min = delay % (60 * 60 * 1000) / (60 * 1000);
        long sec = delay % (60 * 1000) / (1000);
        mDelay.setText(String.format("%02d:%02d:%02d", hours, min, sec));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Playback itself is not stopped here; only this activity's listener and banner are
        // released.
        RingtonePlayer.shareInstance().removeRingtonePlayerListener(this);
        if (mAdView != null) {
            mAdView.destroy();
        }

        if (!PurchaseHelper.instance().isSubscribed()) {
            // The listener is attached before show(). Whatever the complete flag says,
            // RemoveAdDialog is posted 1,000 ms after the ad ends.
            AdInsertPage.getInstance().setPlayCompleteListener(new AdInsertPage.AdCompletedListener() {
                @Override
                public void onCompleted(boolean complete) {
                    AppThreadQueue.shareInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            new RemoveAdDialog().show();
                        }
                    }, 1000);
                }
            });
            AdInsertPage.getInstance().show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageView3) {
            finish();
        } else if (view.getId() == R.id.play_button) {
            RingtoneInfo ringtoneInfo =  RingtonePlayer.shareInstance().getRingtoneInfo();
            // Pauses or resumes only when the player holds this sound and its timer length still
            // matches AppConfig; otherwise playback starts over with the configured length.
            if (ringtoneInfo != null && ringtoneInfo.isSelfPath(mRingtoneInfo.getResId()) && mLastDelay == AppConfig.getTimerDelay()) {
                if (ringtoneInfo.isPlaying) {
                    RingtonePlayer.shareInstance().pause();
                } else {
                    RingtonePlayer.shareInstance().resume();
                }
            } else {
                mLastDelay = AppConfig.getTimerDelay();
                RingtonePlayer.shareInstance().stop();
                RingtonePlayer.shareInstance().play(mRingtoneInfo, mLastDelay);
            }
        } else if (view.getId() == R.id.timer) {
            // On return, onResume compares AppConfig's timer with the player's duration and
            // restarts playback if they differ.
            Intent intent = new Intent(this, SetTimerActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.set_timer) {
            // Opens the system's set-alarm screen, not this app's timer.
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            startActivity(intent);
        }
    }

    @Override
    public void onStart(RingtoneInfo ringtoneInfo) {
        // The radar and button follow the player: running with a pause icon while playing, stopped
        // with a play icon on pause or stop.
        mRadarView.start();
        mPlayButton.setImageResource(R.drawable.play_button_pause);
    }

    @Override
    public void onPause(RingtoneInfo ringtoneInfo) {
        mRadarView.stop();
        mPlayButton.setImageResource(R.drawable.play_button_play);
    }

    @Override
    public void onResume(RingtoneInfo ringtoneInfo) {
        mRadarView.start();
        mPlayButton.setImageResource(R.drawable.play_button_pause);
    }

    @Override
    public void onStop(RingtoneInfo ringtoneInfo) {
        mRadarView.stop();
        mPlayButton.setImageResource(R.drawable.play_button_play);
    }

    @Override
    public void onPlayProgressChanged(RingtonePlayer ringtonePlayer, RingtoneInfo ringtoneInfo, long playPosition, long duration, long playDuration, long playedTime) {
        // The time left is the timer length minus the time already played.
        updatePlayDuration(playDuration - playedTime);
    }

    @Override
    public void onError(RingtonePlayer ringtonePlayer, RingtoneInfo ringtoneInfo, int what, int extra) {

    }

    @Override
    public void onCompletion(RingtonePlayer ringtonePlayer, RingtoneInfo ringtoneInfo) {

    }
}
