/*
 * Shows a bottom sheet with two subscription offers, a yearly plan and a free trial, plus a
 * counter that falls by random steps until the sheet closes on its own. Either offer button starts
 * the purchase against the current top activity and closes the sheet when the purchase call
 * completes, whatever its result. Callers such as PayActivity then check the subscription state in
 * their dismiss listeners.
 */
package com.qualavan.sleep;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.qualavan.sleep.app.ActivityManager;
import com.qualavan.sleep.app.GlobalProduct;
import com.qualavan.sleep.pay.PurchaseHelper;
import com.qualavan.sleep.thread.GFuture;
import com.qualavan.sleep.utils.EventUtil;
import com.qualavan.sleep.widget.BaseDialog;

import java.util.List;

public class PayDialog extends BaseDialog {

    public PayDialog() {
        super(R.layout.dialog_subscribe);
    }

    @Override
    protected void adjustLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.gravity = Gravity.BOTTOM;
        // Spans the full screen width while sitting at the bottom edge.
        layoutParams.width = getScreenWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.textView6).setOnClickListener(this);
        view.findViewById(R.id.textView7).setOnClickListener(this);

        mCountDown = view.findViewById(R.id.down_count);
        // Starts the counter at 50 as soon as the view is created.
        countDown(50);

        TextView desc = view.findViewById(R.id.desc);
        desc.setText(GlobalProduct.getDefault().getString("dlg_free_trail", desc.getText().toString()));
        return view;
    }

    TextView mCountDown;

    void countDown(int max) {
        // Ticks run on the main looper because they update a view.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            // Copied into a field so each tick can lower it; the captured parameter cannot be
            // changed.
            int maxValue = max;

            @Override
            public void run() {
                // Stops ticking once the dialog is detached, so the view is no longer touched.
                if (isDetached()) {
                    return;
                }
                // Lowers the value by 1 to 4 each tick, for example 50 − 3 = 47, shown as "47
                // left". The first tick runs at once and later ticks follow every 2 seconds, so
                // the sheet closes after 13 to 50 ticks, roughly 24 to 98 seconds.
                int delta = (int)(Math.random()*4)+1;
                maxValue -= delta;
                if (maxValue <= 0) {
                    close();
                    return;
                }
                mCountDown.setText(String.format("%d left", maxValue));
                handler.postDelayed(this, 2000);
            }
        }, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.textView6) {
            EventUtil.buttonClick("redeem_year");
            // The top activity is passed because the purchase call needs an activity and the
            // dialog has none of its own.
            PurchaseHelper.instance().subscribe(ActivityManager.shareInstance().getTopActivity(), "sleep.pay.year2").addCompletedListener(new GFuture.GFutureListener<List<Purchase>>() {
                @Override
                public void apply(GFuture<List<Purchase>> listGFuture) {
                    close();
                }
            });
        } else if (v.getId() == R.id.textView7) {
            EventUtil.buttonClick("redeem_free_trial");
            PurchaseHelper.instance().subscribe(ActivityManager.shareInstance().getTopActivity(), "sleep.pay.free2").addCompletedListener(new GFuture.GFutureListener<List<Purchase>>() {
                @Override
                public void apply(GFuture<List<Purchase>> listGFuture) {
                    close();
                }
            });
        }
    }
}
