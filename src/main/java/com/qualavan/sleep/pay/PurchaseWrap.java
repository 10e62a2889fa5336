package com.qualavan.sleep.pay;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * A copy of a purchase whose acknowledged state can be changed once Play confirms it.
 */
public class PurchaseWrap extends Purchase {

    private boolean mAcknowledged;

    /**
     * A null acknowledged keeps the wrapped purchase's own state.
     */
    public PurchaseWrap(Purchase purchase, Boolean acknowledged) throws JSONException {
        super(purchase.getOriginalJson(), purchase.getSignature());
        mAcknowledged = acknowledged != null ? acknowledged : purchase.isAcknowledged();
    }

    public void setAcknowledged(boolean acknowledged) {
        mAcknowledged = acknowledged;
    }

    @Override
    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
