/*
 * Bottom-anchored, full-width dialog with two buttons that start the same subscription purchase,
 * product "sleep.func.removead", for the current top activity. Each button logs its own click
 * event first. The dialog closes when the purchase future completes, whatever its result.
 */
package com.qualavan.sleep;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.qualavan.sleep.app.ActivityManager;
import com.qualavan.sleep.pay.PurchaseHelper;
import com.qualavan.sleep.thread.GFuture;
import com.qualavan.sleep.utils.EventUtil;
import com.qualavan.sleep.widget.BaseDialog;

import java.util.List;

public class UnlockAllDialog extends BaseDialog {
    public UnlockAllDialog() {
        super(R.layout.dialog_unlock_all);
    }

    @Override
    protected void adjustLayoutParams(WindowManager.LayoutParams layoutParam) {
        // Anchors the dialog to the screen bottom and stretches it to full screen width.
        layoutParam.gravity = Gravity.BOTTOM;
        layoutParam.width = this.getScreenWidth();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // textView17 is the pay-now button; both buttons route through this dialog's onClick.
        View payNow = root.findViewById(R.id.textView17);
        payNow.setOnClickListener(this);
        View cancelAnyTime = root.findViewById(R.id.cancel_any_time);
        cancelAnyTime.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every click, before the id checks below.
        super.onClick(view);
        if(view.getId() == R.id.textView17) {
            EventUtil.buttonClick("unlock_all_pay_now");
            PurchaseHelper.instance().subscribe(ActivityManager.shareInstance().getTopActivity(), "sleep.func.removead").addCompletedListener(new GFuture.GFutureListener<List<Purchase>>() {
                @Override
                public void apply(GFuture<List<Purchase>> listGFuture) {
                    // Closes on any completion, successful or not; the purchase result is not
                    // inspected.
                    close();
                }
            });
        } else if(view.getId() == R.id.cancel_any_time) {
            EventUtil.buttonClick("unlock_all_Unlock_all_sound");
            PurchaseHelper.instance().subscribe(ActivityManager.shareInstance().getTopActivity(), "sleep.func.removead").addCompletedListener(new GFuture.GFutureListener<List<Purchase>>() {
                @Override
                public void apply(GFuture<List<Purchase>> listGFuture) {
                    // Same as the pay-now branch: only the logged event name differs.
                    close();
                }
            });
        }
    }


}
