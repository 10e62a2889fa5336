/*
 * Shows the subscription terms under a transparent status bar. The back button's top margin is set
 * to the status bar height so it clears the bar, and a tap on it closes the screen.
 */
package com.qualavan.sleep;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qualavan.sleep.app.BaseActivity;

/**
 * Shows the subscription terms, opened from the paywall.
 */
public class SubscribeDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeStatusBarTransparent();
        setContentView(R.layout.activity_subscribe_details);

        View back = findViewById(R.id.imageView3);
        ((ConstraintLayout.LayoutParams) back.getLayoutParams()).topMargin = getStatusBarHeight();
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.imageView3) {
            finish();
        }
    }
}
