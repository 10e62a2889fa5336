/*
 * A FrameLayout that clips its own drawing and its children to a rounded rectangle, or to an oval
 * when mIsCircle is true, fitted inside the padding. The path is rebuilt after each measure and on
 * setRadius, and draw clips the canvas to it around the normal drawing. The corner radius starts
 * at 20dp converted to pixels by ResourceUtils.dip2px. Size changes are passed on to an optional
 * listener.
 */
package com.qualavan.sleep.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qualavan.sleep.utils.ResourceUtils;

/**
 * 裁剪内容的ViewGroup：可裁剪圆角或者圆形
 * 
 * 
 */
public class ClipContentFrameLayout extends FrameLayout {

	/**
	 * Receives the new and old sizes after the framework's own onSizeChanged handling.
	 */
	public static interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	/** 是否是圆形，默认为圆角 */
	private boolean mIsCircle;

	/** 圆角半径 */
	private int mRadius = 0;

	/** 裁剪的路径 */
	private Path mPath;

	private OnSizeChangedListener mOnSizeChangedListener;

	public ClipContentFrameLayout(Context context) {
		super(context);
		init(context, null);
	}

	public ClipContentFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ClipContentFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ClipContentFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mPath = new Path();
		mPath.setFillType(Path.FillType.EVEN_ODD);
		// Without this a ViewGroup with no background can have draw skipped, so the clip would not
		// be applied.
		setWillNotDraw(false);
		mRadius = ResourceUtils.dip2px(20.0F);
	}

	/**
	 * Radius in pixels, used for both corner axes.
	 */
	public void setRadius(int radius) {
		mRadius = radius;
		// The path is rebuilt here as well as in onMeasure, so a new radius shows at the next draw.
		updatePath();
		postInvalidate();
	}

	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		mOnSizeChangedListener = onSizeChangedListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The path depends on measured size, so it must follow super.onMeasure; before the first
		// measure it has zero size.
		updatePath();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOnSizeChangedListener != null) {
			mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	/**
	 * 更新裁剪的路径Path
	 */
	private void updatePath() {
		mPath.reset();
		if (mIsCircle) {
			// Example: 200x100 with padding 10 gives the rect (10, 10, 190, 90), so the oval is
			// 180x80 and is a true circle only when that area is square.
			RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());

			mPath.addOval(rectF, Path.Direction.CW);
		} else {
			mPath.addRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(),
							getMeasuredHeight() - getPaddingBottom()), mRadius, mRadius, Path.Direction.CW);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (mPath != null) {
			// Saving and restoring the canvas keeps the clip from applying to whatever is drawn
			// after this view.
			int count = canvas.save();
			canvas.clipPath(mPath);
			super.draw(canvas);
			canvas.restoreToCount(count);
		} else {
			super.draw(canvas);
		}
	}

}
