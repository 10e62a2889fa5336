/*
 * Builds one TextView tab per adapter page of a ViewPager and colours the selected one. In line
 * mode it draws a 3dp bar under the current tab that slides with the swipe offset. The setters
 * return this for chaining. setExpand must come before setViewPager, which reads it when sizing
 * tabs. The text colours apply at the next page selection, and the line settings at the next draw.
 */
package com.qualavan.sleep.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualavan.sleep.utils.ResourceUtils;

/**
 * Tab strip over a ViewPager: one tab per page title, a tap selects the page, and an optional line
 * marks the selected tab.
 */
public class AppViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private boolean mExpand;
    private boolean mLineMode;
    private boolean mIndicatorWrapText;
    /**
     * ARGB white at 0x99 alpha, about 60% opaque.
     */
    private int mTabTextColor = 0x99ffffff;
    private int mSelectedTabTextColor = Color.WHITE;
    private Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mPosition;
    private float mPositionOffset;

    public AppViewPagerIndicator(Context context) {
        this(context, null);
    }

    public AppViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(Color.WHITE);
    }

    public AppViewPagerIndicator setExpand(boolean expand) {
        mExpand = expand;
        return this;
    }

    public AppViewPagerIndicator setLineMode(boolean lineMode) {
        mLineMode = lineMode;
        return this;
    }

    public AppViewPagerIndicator setIndicatorWrapText(boolean wrapText) {
        mIndicatorWrapText = wrapText;
        return this;
    }

    public AppViewPagerIndicator setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        return this;
    }

    public AppViewPagerIndicator setSelectedTabTextColor(int color) {
        mSelectedTabTextColor = color;
        return this;
    }

    public AppViewPagerIndicator setTabTextColor(int color) {
        mTabTextColor = color;
        return this;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // The listener is added on every call and never removed, so a second call on the same
        // pager registers this twice.
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The pager needs its adapter set first. The tab count is fixed here, so a later change in
        // the adapter's count shows only after another setViewPager call.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(ResourceUtils.dip2px(12), 0, ResourceUtils.dip2px(12), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // In expand mode each tab has zero width and weight 1, so the tabs split the strip
            // evenly. Otherwise each tab is as wide as its text plus 12dp on each side.
            addView(tab, mExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Colours the tabs and places the line for the pager's current page right away, instead of
        // waiting for a selection callback.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe position is the left-hand page and positionOffset runs from 0 to 1 toward
        // the next page, which dispatchDraw uses to slide the line.
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        mPositionOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? mSelectedTabTextColor : mTabTextColor);
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Draws nothing when line mode is off or the position has no tab, as before setViewPager
        // has added any.
        if (!mLineMode || mPosition >= getChildCount()) {
            return;
        }
        TextView tab = (TextView) getChildAt(mPosition);
        // With wrap text the line is as wide as the title's measured text; otherwise it spans the
        // whole tab.
        float width = mIndicatorWrapText ? tab.getPaint().measureText(tab.getText().toString()) : tab.getWidth();
        // Example: a tab at left 0 and width 200 with offset 0.5 gives a centre of 0 + 200 × 1.0 =
        // 200, the tab's right edge. Only the current tab's width scales the slide, so with
        // unequal tab widths the line jumps when the position changes.
        float center = tab.getLeft() + tab.getWidth() * (0.5f + mPositionOffset);
        // The line is 3dp tall and sits on the strip's bottom edge.
        canvas.drawRect(center - width / 2, getHeight() - ResourceUtils.dip2px(3), center + width / 2, getHeight(), mIndicatorPaint);
    }
}
