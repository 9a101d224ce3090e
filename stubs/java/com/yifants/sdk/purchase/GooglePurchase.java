// Stand-in for the Yifants purchase SDK: a purchase as its listeners hand it on, read from its JSON.
package com.yifants.sdk.purchase;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchase {
    private final JSONObject json;

    GooglePurchase(Purchase purchase) {
        try {
            json = new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getProductId() { return json.optString("productId"); }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public long getPurchaseTime() { return json.optLong("purchaseTime"); }
}
