/*
 * Draws three stroked white rings from a single animated phase. start builds a 3-second linear,
 * endlessly repeating animator once and starts it if it is not running. Each frame stores the
 * phase and redraws. stop cancels the animator, and detaching from the window calls stop. Once
 * stopped, onDraw keeps drawing the rings at the last phase, so they stand still.
 */
package com.qualavan.sleep.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.qualavan.sleep.utils.ResourceUtils;

/**
 * The player's pulse: rings spread from the centre and fade while started, and stand still when
 * stopped.
 */
public class RadarView extends View {

    private static final int RINGS = 3;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ResourceUtils.dip2px(2));
        mPaint.setColor(Color.WHITE);
    }

    public void start() {
        // The animator is created once and reused, so repeated start calls never add a second
        // update listener.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(3000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mPhase = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // Each ring is a third of a cycle behind the previous one; at phase 0.5 the fractions
            // are 0.5, 0.833 and 0.167.
            float fraction = (mPhase + (float) i / RINGS) % 1f;
            // A ring fades as it grows: fraction 0 is fully opaque at 30% of the maximum radius,
            // and fraction 0.5 gives alpha 127 at 65%.
            mPaint.setAlpha((int) (255 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * (0.3f + 0.7f * fraction), mPaint);
        }
    }
}
