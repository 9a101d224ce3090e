// Stand-in for the Yifants purchase SDK's verification server: a purchase whose token the store
// stand-in issued is verified, any other is refused.
package com.yifants.sdk.purchase;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class VerifyPurchaseUtil {
    static final int UNKNOWN_PURCHASE = 1;
    private static final VerifyPurchaseUtil instance = new VerifyPurchaseUtil();

    private OnVerifyPurchaseListener listener;

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase googlePurchase);
        void onVerifyError(int code, GooglePurchase googlePurchase);
    }

    public static VerifyPurchaseUtil getInstance() { return instance; }
    /** The stand-in answers at once, so it waits for nothing. */
    public VerifyPurchaseUtil setMaxVerifyTime(int seconds) { return this; }
    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener l) { listener = l; return this; }
    public VerifyPurchaseUtil build(Context context) { return this; }

    public void verifyPurchase(int responseCode, List<Purchase> purchases) {
        for (Purchase purchase : purchases)
            if (responseCode == GoogleBillingUtil.OK && GoogleBillingUtil.issuedTokens.contains(purchase.getPurchaseToken()))
                listener.onVerifyFinish(new GooglePurchase(purchase));
            else
                listener.onVerifyError(UNKNOWN_PURCHASE, new GooglePurchase(purchase));
    }
}
