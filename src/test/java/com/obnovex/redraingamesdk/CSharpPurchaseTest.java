/*
 * Drives CSharpPurchase against GoogleBillingUtil on Robolectric and checks what reaches the game:
 * UnityPlayer prints each UnitySendMessage, HostOutput captures the lines, and messagesToGame
 * keeps those sent to ObnoVexSDKMgr. The store's catalogue decides which SKUs exist, and its
 * static paid flag decides whether a purchase succeeds, so tearDown switches the flag back before
 * the next test.
 */
package com.obnovex.redraingamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yifants.sdk.purchase.GoogleBillingUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CSharpPurchaseTest {
    private static final String TO_GAME = "UnitySendMessage(ObnoVexSDKMgr, ";

    private Activity activity;
    private HostOutput output;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        output = new HostOutput();
    }

    @After
    public void tearDown() throws Exception {
        setStorePaid(false);
        output.close();
    }

    /** The store stand-in answers unpaid; only these tests switch it to paid. */
    private static void setStorePaid(boolean paid) throws Exception {
        Field field = GoogleBillingUtil.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    private void init(String... inAppSkus) {
        CSharpPurchase.Instance.InitYifants(activity, inAppSkus, true);
    }

    /**
     * A line such as UnitySendMessage(ObnoVexSDKMgr, PayFailureCallBack, gold_100) becomes
     * PayFailureCallBack, gold_100) with its closing bracket kept; a parameter that holds a
     * newline would be cut at it.
     */
    private List<String> messagesToGame() {
        List<String> messages = new ArrayList<>();
        for (String line : output.text().split("\n"))
            if (line.startsWith(TO_GAME))
                messages.add(line.substring(TO_GAME.length()));
        return messages;
    }

    @Test
    public void initYifantsSetsUpTheStoreAndQueriesTheInAppSkus() {
        init("gold_100", "gem_999");
        // build() reports setup first and then builds details only for SKUs the catalogue holds,
        // so gem_999, which it lacks, never appears.
        assertTrue(output.text().contains("CSharpPurchase::onSetupSuccess()"));
        assertTrue(output.text().contains("\"productId\":\"gold_100\""));
        assertFalse(output.text().contains("\"productId\":\"gem_999\""));
    }

    @Test
    public void unpaidOrUnknownSkuTellsTheGameThePaymentFailed() {
        init("gold_100");
        // gold_100 is sold but the store answers unpaid, which gives the failure callback; gem_999
        // is not sold at all, which gives the error callback.
        CSharpPurchase.Instance.Pay("gold_100");
        CSharpPurchase.Instance.Pay("gem_999");
        assertEquals(Arrays.asList("PayFailureCallBack, gold_100)", "PayErrorCallback, gem_999)"), messagesToGame());
    }

    @Test
    public void paidPurchaseIsReportedVerifiedConsumedAndItsTokenCleared() throws Exception {
        init("gold_100", "gold_550");
        setStorePaid(true);
        CSharpPurchase.Instance.Pay("gold_550");
        List<String> messages = messagesToGame();
        assertTrue(messages.get(1).matches("PaySuccessReport, \\{.*\\}\t.+\\)"));
        // Splitting at the report prefix or the tab turns "PaySuccessReport, {...}\tsig)" into an
        // empty string, the purchase JSON and "sig)", so index 1 is the JSON.
        JSONObject purchase = new JSONObject(messages.get(1).split("PaySuccessReport, |\t")[1]);
        assertEquals("gold_550", purchase.getString("productId"));
        assertEquals(Arrays.asList("PaySuccessCallBack, gold_550\t" + purchase.getString("orderId") + ")", messages.get(1),
                "VerifyFinishCallBack, gold_550)", "CommodityPricesSave, gold_100#$0.99|gold_550#$4.99)"), messages);
        assertEquals("", CSharpPurchase.Instance.mPurchaseToken);
    }

    @Test
    public void pricesListOnlyTheSkusTheStoreKnows() {
        init("gold_100", "gold_550", "gem_999");
        CSharpPurchase.Instance.QueryUnConsumeOrders();
        // gem_999 is dropped because the store has no price for it, and the single-element list
        // means init alone must send the game nothing.
        assertEquals(Arrays.asList("CommodityPricesSave, gold_100#$0.99|gold_550#$4.99)"), messagesToGame());
    }
}
