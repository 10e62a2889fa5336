/*
 * An on/off switch drawn as a rounded track and a round knob, 52 by 30dp unless the parent's
 * measure spec dictates otherwise. performClick toggles it through toggleSwitch, which sets the
 * state, redraws and then tells the listener. setOpened changes the state and redraws without any
 * callback, so it can set a state without notifying the listener.
 */
package com.qualavan.sleep.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualavan.sleep.utils.ResourceUtils;

/**
 * An on/off switch. A tap on an enabled switch toggles it and tells the listener; setOpened only
 * sets the state.
 */
public class SwitchButton extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchButton view);

        void toggleToOff(SwitchButton view);
    }

    private boolean mOpened;
    private OnStateChangedListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void setOpened(boolean opened) {
        mOpened = opened;
        invalidate();
    }

    /**
     * The listener is called after the state is set, so isOpened inside the callback already
     * returns the new value. It is called even when the state does not change.
     */
    public void toggleSwitch(boolean opened) {
        setOpened(opened);
        if (mListener != null) {
            if (opened) {
                mListener.toggleToOn(this);
            } else {
                mListener.toggleToOff(this);
            }
        }
    }

    @Override
    public boolean performClick() {
        // A disabled switch does not toggle, but super.performClick still runs, so a regular click
        // listener is still called.
        if (isEnabled()) {
            toggleSwitch(!mOpened);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the 52 by 30dp defaults for wrap_content, an exact spec's size, or the smaller of
        // default and limit under an at-most spec.
        setMeasuredDimension(resolveSize(ResourceUtils.dip2px(52), widthMeasureSpec),
                resolveSize(ResourceUtils.dip2px(30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        // On is green, off grey; a disabled switch is drawn faded.
        mPaint.setColor(mOpened ? 0xff4caf50 : 0xff9e9e9e);
        // setColor replaces the alpha with the colour's own, so setAlpha has to come after it.
        mPaint.setAlpha(isEnabled() ? 255 : 110);
        mRect.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(isEnabled() ? 255 : 170);
        // The knob sits one half-height from the right end when on and from the left end when off.
        // Its radius is 3dp less than half the height, leaving a 3dp rim of track around it.
        float cx = mOpened ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - ResourceUtils.dip2px(3), mPaint);
    }
}
