/*
 * Gives each screen helpers to draw under a transparent status bar, to measure that bar so a title
 * row can be pushed below it, and to hide the navigation bar. It also registers itself as the
 * click listener type, with an empty default that subclasses extend.
 */
package com.qualavan.sleep.app;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of every screen: each draws its own title row under a transparent status bar.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    protected void makeStatusBarTransparent() {
        View decorView = getWindow().getDecorView();
        // The flags are ORed into the current visibility, so flags set earlier, such as those from
        // hideNavigationBar, are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    protected int getStatusBarHeight() {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the system dimen is not found the height is 0, so a caller's top margin gets no
        // offset.
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    protected void hideNavigationBar() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
