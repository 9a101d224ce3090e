// Stand-in for the Yifants purchase SDK (not served here), a billing service: the store answers unpaid.
// Its catalogue (sku = price) is stubs/catalogue.properties, or the file that -Dyifants.catalogue names.
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps one shared instance whose setters store SKUs, flags and listeners; build then loads a
 * local price catalogue, and each call answers at once on the caller's thread from in-memory lists
 * of unconsumed and consumed purchases.
 */
public class GoogleBillingUtil {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final String INAPP = "inapp";

    static boolean paid; // unpaid unless a test switches it on
    static final Set<String> issuedTokens = new HashSet<>(); // for VerifyPurchaseUtil

    private static final GoogleBillingUtil instance = new GoogleBillingUtil();

    private final Properties catalogue = new Properties();
    private final List<Purchase> unconsumed = new ArrayList<>();
    private final List<Purchase> history = new ArrayList<>();
    private String[] inAppSkus = new String[0];
    private boolean autoConsume;
    private OnStartSetupFinishedListener setupListener;
    private OnQueryFinishedListener queryListener;
    private OnQueryUnConsumeOrderListener unConsumeListener;
    private OnPurchaseFinishedListener purchaseListener;
    private OnConsumeFinishedListener consumeListener;
    private OnQueryHistoryQurchaseListener historyListener;

    public interface OnStartSetupFinishedListener {
        void onSetupFail(int responseCode);
        void onSetupError();
        void onSetupSuccess();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList);
        void onQueryError();
        void onQueryFail(int responseCode, String error, List<SkuDetails> skuDetailsList);
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> list);
        void onQueryUnConsumeFail(int responseCode, String error);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(int responseCode, List<Purchase> list);
        void onPurchaseError();
        void onPurchaseFail(int responseCode, List<Purchase> list);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String purchaseToken);
        void onConsumeFail(int responseCode, String error);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> list);
    }

    public static GoogleBillingUtil getInstance() { return instance; }

    /** The stand-in prints nothing of its own and sells no subscriptions. */
    public GoogleBillingUtil setDebugAble(boolean debug) { return this; }
    public GoogleBillingUtil setSubsSKUS(String[] skus) { return this; }
    public GoogleBillingUtil setInAppSKUS(String[] skus) { inAppSkus = skus; return this; }
    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsume) { this.autoConsume = autoConsume; return this; }
    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener l) { setupListener = l; return this; }
    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener l) { queryListener = l; return this; }
    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener l) { unConsumeListener = l; return this; }
    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener l) { purchaseListener = l; return this; }
    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener l) { consumeListener = l; return this; }
    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener l) { historyListener = l; return this; }

    /** Reads the catalogue, reports setup and the details of the in-app SKUs that it has. */
    public GoogleBillingUtil build(Context context) {
        catalogue.clear();
        // Prices come from a local sku = price file, not from the store; a missing or unreadable
        // file ends setup with onSetupError and reports no SKU details.
        try (FileReader in = new FileReader(System.getProperty("yifants.catalogue", "stubs/catalogue.properties"), StandardCharsets.UTF_8)) {
            catalogue.load(in);
        } catch (IOException e) {
            setupListener.onSetupError();
            return this;
        }
        setupListener.onSetupSuccess();
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : inAppSkus)
            if (catalogue.containsKey(sku))
                details.add(getSkuDetail(sku));
        queryListener.onQuerySuccess(INAPP, details);
        return this;
    }

    public void purchaseInApp(Activity activity, String sku) {
        if (!catalogue.containsKey(sku)) {
            purchaseListener.onPurchaseError();
        } else if (!paid) {
            purchaseListener.onPurchaseFail(USER_CANCELED, new ArrayList<>());
        } else {
            Purchase purchase = makePurchase(sku);
            (autoConsume ? history : unconsumed).add(purchase);
            purchaseListener.onPurchaseSuccess(OK, Collections.singletonList(purchase));
            if (autoConsume)
                consumeListener.onConsumeSuccess(purchase.getPurchaseToken());
        }
    }

    public void queryUnConsumeOrders(Context context) {
        List<GooglePurchase> list = new ArrayList<>();
        for (Purchase purchase : unconsumed)
            list.add(new GooglePurchase(purchase));
        unConsumeListener.onQueryUnConsumeSuccess(OK, list);
    }

    public void queryHistoryInApp() {
        historyListener.onPurchaseHistoryResponse(INAPP, OK, history);
    }

    public List<Purchase> queryPurchasesInApp() {
        return new ArrayList<>(unconsumed);
    }

    /** The SKU's details from the catalogue, or null for an SKU that the store does not sell. */
    public SkuDetails getSkuDetail(String sku) {
        String price = catalogue.getProperty(sku);
        if (price == null)
            return null;
        try {
            return new SkuDetails(new JSONObject().put("productId", sku).put("type", INAPP).put("price", price).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Purchase makePurchase(String sku) {
        String token = UUID.randomUUID().toString();
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID().toString().substring(0, 18))
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", token).toString();
            issuedTokens.add(token);
            return new Purchase(json, Integer.toHexString(json.hashCode())); // the stand-in's own signature
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
