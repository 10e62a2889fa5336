/*
 * Unchecked exception carrying a billing response code, readable through getResponseCode.
 */
package com.qualavan.sleep.pay;

public class BillingResultException extends RuntimeException {

    private int mCode;
    public BillingResultException(int code, String msg) {
        super(msg);
        mCode = code;
    }

    public int getResponseCode() {
        return mCode;
    }

}
