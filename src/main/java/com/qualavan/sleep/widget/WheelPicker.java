/*
 * A vertical wheel that draws the items around its scroll offset and keeps the nearest one centred
 * and larger. A drag moves the offset directly. On release, a fling is computed only to find where
 * it would stop; that spot is snapped to an item and animated to. The frame runnable steps the
 * scroller until it finishes and then reports the centred item to the listener. setDataList copies
 * the list and resets to the first item without reporting.
 */
package com.qualavan.sleep.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.qualavan.sleep.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items with the selected one in the middle. A drag or fling scrolls it, and
 * it settles on the nearest item and reports that item.
 */
public class WheelPicker<T> extends View {

    public interface OnWheelChangeListener<T> {
        void onWheelSelected(T item, int position);
    }

    private static final int VISIBLE_ITEMS = 5;

    private List<T> mDataList = new ArrayList<>();
    private OnWheelChangeListener<T> mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each row is 40dp tall, and all scroll offsets and snapping are multiples of this.
     */
    private int mItemHeight = ResourceUtils.dip2px(40);
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    /** How far the list has scrolled: item i is in the middle at i * mItemHeight. */
    private int mScrollY;

    /**
     * Reposts itself every animation frame while the scroller runs, then calls settle once it has
     * finished.
     */
    private Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mScrollY = mScroller.getCurrY();
                invalidate();
            }
            if (mScroller.isFinished()) {
                settle();
            } else {
                postOnAnimation(this);
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> listener) {
        mListener = listener;
    }

    /**
     * Copies the list so later changes to the caller's list do not affect the wheel. Any running
     * scroll stops, and the wheel returns to item 0 without a callback.
     */
    public void setDataList(List<T> dataList) {
        mDataList = new ArrayList<>(dataList);
        mScroller.forceFinished(true);
        mScrollY = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 80dp wide and five rows tall.
        setMeasuredDimension(resolveSize(ResourceUtils.dip2px(80), widthMeasureSpec),
                resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centred item is the nearest to the offset: with 100px rows, an offset of 260 gives
        // 2.6, which rounds to item 3.
        int middle = Math.round((float) mScrollY / mItemHeight);
        // Draws one extra row above and below the five visible ones so rows sliding in at the
        // edges appear. Indexes outside the list are skipped.
        for (int i = middle - VISIBLE_ITEMS / 2 - 1; i <= middle + VISIBLE_ITEMS / 2 + 1; i++) {
            if (i < 0 || i >= mDataList.size()) {
                continue;
            }
            // Example: with a 500px height, 100px rows and an offset of 260, item 3 is drawn at
            // 250 + 300 − 260 = 290.
            float centerY = getHeight() / 2f + i * mItemHeight - mScrollY;
            boolean selected = i == middle;
            mPaint.setColor(selected ? Color.WHITE : 0x88ffffff);
            mPaint.setTextSize(ResourceUtils.sp2px(selected ? 24 : 18));
            canvas.drawText(String.valueOf(mDataList.get(i)), getWidth() / 2f,
                    centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling or snap in progress and its pending frame, so the wheel
                // follows the finger from where it is.
                mScroller.forceFinished(true);
                removeCallbacks(mFlingRunnable);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up increases the offset and brings later items to the centre.
                // The offset is clamped to the list's range.
                mScrollY = clamp(mScrollY + (int) (mLastY - event.getY()));
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // The fling runs from 0 to the last item's offset, with velocity negated because a
                // downward finger scrolls back.
                mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, clamp(Integer.MAX_VALUE));
                // The fling ends on an item, not between two.
                int target = clamp(Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight);
                // The computed fling is dropped and replaced by a scroll to the snapped target.
                // Its duration is at least 200ms, or velocity/4: 2000px/s gives 500ms.
                mScroller.forceFinished(true);
                mScroller.startScroll(0, mScrollY, 0, target - mScrollY, Math.max(200, Math.abs(velocity) / 4));
                postOnAnimation(mFlingRunnable);
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    private int clamp(int scrollY) {
        // The range is 0 to the last item's offset; an empty or one-item list pins the offset at
        // 0.
        return Math.max(0, Math.min(scrollY, Math.max(0, mDataList.size() - 1) * mItemHeight));
    }

    private void settle() {
        // Guards the get below, which would throw on an empty list after a touch.
        if (mDataList.isEmpty()) {
            return;
        }
        // The snap left the offset on a row boundary, so this is the exact item index. A tap with
        // no movement still reports the current item.
        int position = Math.round((float) mScrollY / mItemHeight);
        if (mListener != null) {
            mListener.onWheelSelected(mDataList.get(position), position);
        }
    }
}
