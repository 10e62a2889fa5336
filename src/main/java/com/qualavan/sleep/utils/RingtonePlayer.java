/*
 * Plays one bundled audio resource at a time through a single shared MediaPlayer and loops it
 * until a requested play time has passed. play builds an android.resource URI from the resource id
 * and prepares the player asynchronously; onPrepared starts it, and onCompletion restarts it so
 * the track repeats. A daemon Timer task adds 200 to the played time on each 200 ms tick while the
 * player is actually playing. It posts progress to the listeners through AppThreadQueue and, once
 * the requested duration is reached, posts a stop followed by onCompletion. The prepare status,
 * current info and listener list are shared by the calling thread, the timer thread and the posted
 * runnables.
 */
package com.qualavan.sleep.utils;

import android.media.MediaPlayer;
import android.net.Uri;

import com.qualavan.sleep.app.SleepApplication;
import com.qualavan.sleep.entity.RingtoneInfo;
import com.qualavan.sleep.thread.AppThreadQueue;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RingtonePlayer implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	/**
	 * Prepare state of the current MediaPlayer. onPrepared starts playback only while the state is
	 * still PREPARING, so a stop during preparation leaves the player silent.
	 */
	private static final int PREPARE_STATUS_UNPREPARED = 0;
	private static final int PREPARE_STATUS_PREPARING = 1;
	private static final int PREPARE_STATUS_PREPARED = 2;
	private static RingtonePlayer Instance;

	/**
	 * Creates the single instance lazily under a double-checked lock; the constructor is private,
	 * so this is the only way to get a player.
	 */
	public static RingtonePlayer shareInstance() {
		if (Instance == null) {
			synchronized (RingtonePlayer.class) {
				if (Instance == null) {
					Instance = new RingtonePlayer();
				}
			}
		}
		return Instance;
	}

	public static interface RingtonePlayerListener {
        void onStart(RingtoneInfo info);

		void onPause(RingtoneInfo info);

		void onStop(RingtoneInfo info);

		void onResume(RingtoneInfo info);

		void onCompletion(RingtonePlayer player, RingtoneInfo info);

		void onError(RingtonePlayer player, RingtoneInfo info, int what,
				int extra);

		void onPlayProgressChanged(RingtonePlayer player, RingtoneInfo info,
				long progress, long duration, long playDuration,
				long currentPlayDuration);
	}

	private LinkedList<RingtonePlayerListener> mListeners = new LinkedList<RingtonePlayerListener>();
	private MediaPlayer mMediaPlayer;
	private RingtoneInfo mRingtoneInfo;
	private int mPrepareStatus = PREPARE_STATUS_UNPREPARED;
	/**
	 * Played time counted so far, in the same units as mPlayDuration. It grows by 200 per timer
	 * tick only while the MediaPlayer is playing, so paused time is not counted.
	 */
	private long mCurrentPlayDuration;
	private long mPlayDuration;
	private Timer mTimer;
	private TimerTask mTimerTask;

	private RingtonePlayer() {
	}

	public void addRingtonePlayerListener(RingtonePlayerListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	public void removeRingtonePlayerListener(RingtonePlayerListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
		}
	}

	public RingtoneInfo getRingtoneInfo() {
		return mRingtoneInfo;
	}

	public long getCurrentPosition() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public long getDuration() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}

	public long getPlayDuration() {
		return mPlayDuration;
	}

	/**
	 * Returns false for null info or when the data source cannot be set. With duration 1000, five
	 * playing ticks bring the count to 1000 and the player stops itself. The count is reset to 0
	 * even when this resource is already playing, which restarts the countdown.
	 */
	public boolean play(RingtoneInfo info, long duration) {
		if (info == null) {
			return false;
		}
		mPlayDuration = duration;
		mCurrentPlayDuration = 0;
		info.currentSource = true;
		info.isPlaying=true;
		// Same resource as the current one: the existing player is reused without reloading,
		// mRingtoneInfo is kept, and the new info is only handed to the listeners.
		if (mRingtoneInfo != null && info.isSelfPath(mRingtoneInfo.getResId())) {
			// 如果是同一个资源
			switch (mPrepareStatus) {
			case PREPARE_STATUS_UNPREPARED:
				mPrepareStatus = PREPARE_STATUS_PREPARING;
				mMediaPlayer.prepareAsync();
				startTimer();
				break;
			case PREPARE_STATUS_PREPARING:
				// do nothing
				break;
			case PREPARE_STATUS_PREPARED:
				if (!mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
					startTimer();
				}
				break;
			}
			for (RingtonePlayerListener listener : mListeners) {
				listener.onStart(info);
			}
			return true;
		}
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mPrepareStatus = PREPARE_STATUS_UNPREPARED;
		} else {
			// reset stops the previous track and sends listeners onStop for it before the data
			// source is replaced.
			reset();
		}

		try {
			String fileName = "android.resource://"
					+ SleepApplication.currentApplication().getPackageName()
					+ "/" + info.getResId();
			Uri audioUri = Uri.parse(fileName);
			mMediaPlayer.setDataSource(SleepApplication.currentApplication(),
					audioUri);
		} catch (Exception e) {
			// If the data source cannot be set, the player is released and listeners get an error
			// with what and extra both 0.
			release();
			for (RingtonePlayerListener listener : mListeners) {
				listener.onError(this, info, 0, 0);
			}
			return false;
		}
		// Listeners are notified before mRingtoneInfo is assigned, so getRingtoneInfo called
		// inside onStart does not yet return this info.
		for (RingtonePlayerListener listener : mListeners) {
			listener.onStart(info);
		}
		mRingtoneInfo = info;
		mPrepareStatus = PREPARE_STATUS_PREPARING;
		mMediaPlayer.prepareAsync();
		startTimer();
		return true;
	}

    public boolean isPlaying() {
        return mRingtoneInfo != null && mRingtoneInfo.isPlaying;
    }

    /**
     * Only flips the flag and notifies the listeners, even if the MediaPlayer was not playing. The
     * timer keeps running but counts nothing while the player is paused.
     */
    public void pause() {
		if (mRingtoneInfo == null) {
			return;
		}
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
        mRingtoneInfo.isPlaying = false;
		for (RingtonePlayerListener listener : mListeners) {
			listener.onPause(mRingtoneInfo);
		}
	}

	public void resume() {
		if (mRingtoneInfo == null) {
			return;
		}
		if (mMediaPlayer != null&&!mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
        mRingtoneInfo.isPlaying = true;
		for (RingtonePlayerListener listener : mListeners) {
			listener.onResume(getRingtoneInfo());
		}
	}

	/**
	 * Listeners hear onStop before the MediaPlayer stops. After that the current info is cleared
	 * and the tick task is cancelled, but the Timer thread is kept for the next startTimer.
	 */
	public void stop() {
		if (mRingtoneInfo == null) {
			return;
		}
        mRingtoneInfo.isPlaying = false;
		for (RingtonePlayerListener listener : mListeners) {
			listener.onStop(mRingtoneInfo);
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mPrepareStatus = PREPARE_STATUS_UNPREPARED;
		}
		mRingtoneInfo = null;
		cancelTimerTask();
	}

	private void reset() {
		if (mMediaPlayer != null) {
			stop();
			mMediaPlayer.reset();
			if (mRingtoneInfo != null) {
                mRingtoneInfo.currentSource=false;
                mRingtoneInfo.isPlaying=false;
				mRingtoneInfo = null;
			}
		}
	}

	/**
	 * Unlike stop, this frees the MediaPlayer and ends the Timer thread; the next play creates
	 * both again.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mRingtoneInfo = null;
		}
		cancelTimer();
	}

	/**
	 * Cancels any earlier task so only one tick task runs. The first tick comes after 10 ms and
	 * then one every 200 ms.
	 */
	private void startTimer() {
		if (mTimer != null) {
			cancelTimerTask();
		} else {
			mTimer = new Timer("Player", true);
		}
		mTimerTask = new TimerTask() {
			// Starts at -1 so the first position read always differs and is reported.
			private long mProgress = -1;

			@Override
			public void run() {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mCurrentPlayDuration += 200;
					if (mCurrentPlayDuration >= mPlayDuration) {
						mCurrentPlayDuration = mPlayDuration;
					}
					final List<RingtonePlayerListener> listeners = mListeners;
					if (listeners.size() > 0) {
						// Progress is posted only when the position has moved, and it is clamped
						// so it never exceeds the reported duration.
						long progress = mMediaPlayer.getCurrentPosition();
						if (progress != mProgress) {
							mProgress = progress;
							final long duration = mMediaPlayer.getDuration();
							if (mProgress > duration) {
								mProgress = duration;
							}
							AppThreadQueue.shareInstance().post(new Runnable() {
								@Override
								public void run() {
									for (RingtonePlayerListener listener : listeners) {
										listener.onPlayProgressChanged(RingtonePlayer.this, getRingtoneInfo(), mProgress, duration,mPlayDuration,mCurrentPlayDuration);
									}
								}
							});
						}
					}
					if (mCurrentPlayDuration >= mPlayDuration) {
						AppThreadQueue.shareInstance().post(new Runnable() {
							@Override
							public void run() {
								// Read before stop(), which clears mRingtoneInfo, so the listeners
								// still receive the finished info.
								RingtoneInfo info = getRingtoneInfo();
								stop();
								if(info!=null){
                                    info.isPlaying = false;
                                    for (RingtonePlayerListener listener : listeners) {
                                        listener.onCompletion(RingtonePlayer.this,info);
                                    }
								}
							}
						});
					}
				}
			}
		};
		mTimer.schedule(mTimerTask, 10, 200);
	}

	private void cancelTimerTask() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimerTask = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Restarts the same track at its end, so a short sound loops until the timer's duration
		// check stops it.
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// After stop() or reset() there is no current info.
		RingtoneInfo info = getRingtoneInfo();
		if (info != null) {
			info.isPlaying = false;
		}
		for (RingtonePlayerListener listener : mListeners) {
			listener.onError(this, info, what, extra);
		}
		reset();
		// Returning true tells MediaPlayer the error is handled, so it does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts only if no stop or reset happened since prepareAsync; those set the state back to
		// UNPREPARED.
		if (mPrepareStatus == PREPARE_STATUS_PREPARING) {
            mPrepareStatus = PREPARE_STATUS_PREPARED;
			mMediaPlayer.start();
		}
	}
}
