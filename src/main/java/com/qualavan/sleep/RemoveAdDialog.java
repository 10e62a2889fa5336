/*
 * Shows a bottom sheet offering an ad-removal subscription. Tapping its button starts the
 * subscription against the current top activity and closes the sheet once the purchase call
 * completes, whether or not it succeeded.
 */
package com.qualavan.sleep;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.billingclient.api.Purchase;
import com.qualavan.sleep.app.ActivityManager;
import com.qualavan.sleep.pay.PurchaseHelper;
import com.qualavan.sleep.thread.GFuture;
import com.qualavan.sleep.utils.EventUtil;
import com.qualavan.sleep.widget.BaseDialog;

import java.util.List;

public class RemoveAdDialog extends BaseDialog {

    public RemoveAdDialog() {
        super(R.layout.dialog_remove_ad);
        // Made non-cancelable, so in this class the sheet closes only through close() after the
        // subscribe call completes.
        setCancelable(false);
    }

    @Override
    protected void adjustLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.gravity = Gravity.BOTTOM;
        // Full screen width, anchored to the bottom edge.
        layoutParams.width = getScreenWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.free_trail).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.free_trail) {

            EventUtil.buttonClick("remove_ad_cancel_any_time");

            // Closing happens in the completion listener, so the sheet stays up while the purchase
            // flow runs.
            PurchaseHelper.instance().subscribe(ActivityManager.shareInstance().getTopActivity(), "sleep.func.removead").addCompletedListener(new GFuture.GFutureListener<List<Purchase>>() {
                @Override
                public void apply(GFuture<List<Purchase>> listGFuture) {
                    close();
                }
            });
        }
    }
}
