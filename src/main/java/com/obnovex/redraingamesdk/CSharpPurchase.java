/*
 * Bridges in-app purchasing to a Unity scene. InitYifants stores the context and product IDs and
 * wires a verification utility and a billing utility, whose listeners forward results to methods
 * on the "ObnoVexSDKMgr" object through CallUnity. Pay starts a purchase and remembers its product
 * ID, so the error and failure callbacks can report which one failed. A successful purchase is
 * reported to Unity and then handed to verification. After a consume succeeds,
 * QueryUnConsumeOrders re-queries orders and history and pushes current prices to Unity. All state
 * lives on the single Instance, and InitYifants must run before Pay or QueryUnConsumeOrders.
 */
package com.obnovex.redraingamesdk;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CSharpPurchase
{
    /**
     * The private constructor and the static Instance make this a single shared object; the
     * message prints when the class is first loaded.
     */
    private CSharpPurchase()
    {
        System.out.println("CSharpPurchase::CSharpPurchase(): Initialize");
    }
    public static CSharpPurchase Instance = new CSharpPurchase();

    //--通过这个方法将CSharpPurchase类，初始化一下，保证这个类的初始化，已经进行了。
    static public void TestFun()
    {
        System.out.println("CSharpPurchase::TestFun()");
    }

    /**
     * Both utilities stay null until InitYifants runs, so calling Pay or QueryUnConsumeOrders
     * earlier throws NullPointerException.
     */
    GoogleBillingUtil googleBillingUtil = null;
    VerifyPurchaseUtil verifyPurchaseUtil = null;

    /**
     * Passed as the subscription list in InitYifants; the shown code never fills it, so no
     * subscription IDs are registered.
     */
    String[] subsSKUS = new String[0];

    String[] inAppSKUS = new String[0];

    /**
     * Set by Pay and read by onPurchaseError and onPurchaseFail; only the most recent request is
     * kept, so overlapping purchases all report the latest ID.
     */
    String strSku = "";
    /**
     * Must really be an Activity, because Pay casts it before starting a purchase.
     */
    Context parent = null;

    // Token of the last consumed purchase, cleared once it shows up in the purchase history
    String mPurchaseToken = "";

    public boolean bIsDebug = false;

    //===========================================================
    //
    // Name:    InitYifants
    // Type:    method
    //
    //===========================================================
    public void InitYifants(Context activity, String[] inAppSKUS, boolean bIsDebug)
    {
        this.bIsDebug = bIsDebug;
        if (Instance.bIsDebug){
            System.out.println("CSharpPurchase::InitYifants():");
        }
        if (bIsDebug){
            for (int idx=0; idx<inAppSKUS.length; idx++)
                System.out.println("CSharpPurchase::InitYifants():     " + inAppSKUS[idx]);
        }

        parent = activity;

        this.inAppSKUS = inAppSKUS;

        // Re-initialising forgets any consumed token that was still waiting to be matched in the
        // purchase history.
        mPurchaseToken = "";

        // Verification results reach Unity only as the product ID, through VerifyFinishCallBack or
        // VerifyFailCallBack; the error code is not forwarded.
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(15)
                .setOnVerifyPurchaseListener(new VerifyPurchaseUtil.OnVerifyPurchaseListener() {
                    public void onVerifyFinish(GooglePurchase googlePurchase) 
                    {
                        if (Instance.bIsDebug){
                            System.out.println("CSharpPurchase::VerifyFinish()");
                        }

                        CallUnity("ObnoVexSDKMgr", "VerifyFinishCallBack", googlePurchase.getProductId());
                    }
                    public void onVerifyError(int code, GooglePurchase googlePurchase) 
                    {
                        if (Instance.bIsDebug){
                            System.out.println("CSharpPurchase::onVerifyError()");
                        }

                        CallUnity("ObnoVexSDKMgr", "VerifyFailCallBack", googlePurchase.getProductId());
                    }
                }).build(activity);

        // setAutoConsumeAsync(true) leaves consuming to the billing utility, since nothing in this
        // class consumes a purchase; the outcome arrives in the consume listener below.
        googleBillingUtil = GoogleBillingUtil.getInstance()
            .setDebugAble(bIsDebug)
            .setInAppSKUS(inAppSKUS)
            .setSubsSKUS(subsSKUS)
            .setAutoConsumeAsync(true)
            .setOnStartSetupFinishedListener(new GoogleBillingUtil.OnStartSetupFinishedListener()
                {
                    // Setup outcomes are only printed in debug mode, and nothing is forwarded to
                    // Unity.
                    public void onSetupFail(int responseCode) 
                    {
                        if (Instance.bIsDebug){
                            System.out.println("CSharpPurchase::onSetupFail()");
                        }
                    }

                    public void onSetupError() 
                    {
                        if (Instance.bIsDebug){
                            System.out.println("CSharpPurchase::onSetupError()");
                        }
                    }

                    public void onSetupSuccess() 
                    {
                        if (Instance.bIsDebug){
                            System.out.println("CSharpPurchase::onSetupSuccess()");
                        }
                    }})

            .setOnQueryFinishedListener(new GoogleBillingUtil.OnQueryFinishedListener() {

                    // Details are not stored here; prices are read back later through getSkuDetail
                    // in QueryUnConsumeOrders.
                    @Override
                    public void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList) 
                    {
                        if (Instance.bIsDebug){
                            System.out.println("CSharpPurchase::onQuerySuccess() start");

                            for (SkuDetails skuDetail : skuDetailsList) {
                                System.out.println("    " + skuDetail.toString());
                            }

                            System.out.println("CSharpPurchase::onQuerySuccess() end");
                        }
                    }

                    @Override
                    public void onQueryError() 
                    {
                        if (Instance.bIsDebug){
                            System.out.println("CSharpPurchase::onQueryError()");
                        }
                    }

                    @Override
                    public void onQueryFail(int responseCode, String error, List<SkuDetails> listSkuDetails) 
                    {
                        if (Instance.bIsDebug){
                            System.out.println("CSharpPurchase::onQueryFail()");
                        }
                    }
            })

            .setOnQueryUnConsumeOrderListener(new GoogleBillingUtil.OnQueryUnConsumeOrderListener() {
                @Override
                public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> list) 
                {
                    // Only logs the unconsumed orders and takes no action on them.
                    if (Instance.bIsDebug){
                        System.out.println("CSharpPurchase::onQueryUnConsumeSuccess() start");
                        for (GooglePurchase googlePurchase : list) {
                            System.out.println(
                                "    [productID:" + googlePurchase.getProductId()
                                    + "|purchaseToken:" + googlePurchase.getPurchaseToken()
                                    + "|purchaseTime:" + googlePurchase.getPurchaseTime() + "]");
                        }
                        System.out.println("CSharpPurchase::onQueryUnConsumeSuccess() end");
                    }
                }

                @Override
                public void onQueryUnConsumeFail(int responseCode, String error) 
                {
                    if (Instance.bIsDebug){
                        System.out.println("CSharpPurchase::onQueryUnConsumeFail()");
                    }
                }
            })
            .setOnPurchaseFinishedListener(new GoogleBillingUtil.OnPurchaseFinishedListener() {

                @Override
                public void onPurchaseSuccess(int responseCode, List<Purchase> listPurchase) 
                {
                    if (Instance.bIsDebug)
                    {
                        System.out.println("CSharpPurchase::onPurchaseSuccess()");

                        for (Purchase purchase : listPurchase)
                            System.out.println("CSharpPurchase::onPurchaseSuccess()--->" + purchase.getSku());
                    }

                    // This loop runs whatever bIsDebug is, so in debug mode each SKU is printed
                    // twice. For SKU "gem_100" and order "order1", Unity receives
                    // "gem_100\torder1"; the report call sends the raw JSON and the signature,
                    // also separated by a tab.
                    for (Purchase purchase : listPurchase)
                    {
                        System.out.println("CSharpPurchase::onPurchaseSuccess()--->" + purchase.getSku());
                        CallUnity("ObnoVexSDKMgr", "PaySuccessCallBack", (purchase.getSku() + "\t" + purchase.getOrderId()));
                        CallUnity("ObnoVexSDKMgr", "PaySuccessReport", (purchase.getOriginalJson() + "\t" + purchase.getSignature()));
                    }

                    // Verification starts only after Unity has already been told of success; its
                    // verdict comes later through VerifyFinishCallBack or VerifyFailCallBack.
                    verifyPurchaseUtil.verifyPurchase(responseCode, listPurchase);
                }

                @Override
                public void onPurchaseError() 
                {
                    if (Instance.bIsDebug){
                        System.out.println("CSharpPurchase::onPurchaseError()");
                    }

                    // Reports the product ID saved by the last Pay call, not data taken from this
                    // callback.
                    CallUnity("ObnoVexSDKMgr", "PayErrorCallback", strSku);
                }

                @Override
                public void onPurchaseFail(int responseCode, List<Purchase> listOldPurchase) 
                {
                    if (Instance.bIsDebug){
                        System.out.println("CSharpPurchase::onPurchaseFail(): " + responseCode);
                    }

                    CallUnity("ObnoVexSDKMgr", "PayFailureCallBack", strSku);
                }
            }).setOnConsumeFinishedListener(new GoogleBillingUtil.OnConsumeFinishedListener() {
                @Override
                public void onConsumeSuccess(String purchaseToken) 
                {
                    // The token is saved so the history listener can match it;
                    // QueryUnConsumeOrders then refreshes orders, history and prices.
                    mPurchaseToken = purchaseToken;

                    if (Instance.bIsDebug)
                        System.out.println("CSharpPurchase::onConsumeSuccess()");

                    QueryUnConsumeOrders();
                }

                @Override
                public void onConsumeFail(int code, String msg) {
                    if (Instance.bIsDebug)
                        System.out.println("CSharpPurchase::onConsumeFail()");
                }
            }).setOnQueryHistoryQurchaseListener(new GoogleBillingUtil.OnQueryHistoryQurchaseListener()
            {
                @Override
                public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchaseList) 
                {
                    if (Instance.bIsDebug)
                        System.out.println("CSharpPurchase::onPurchaseHistoryResponse()");

                    // A null or empty history leaves mPurchaseToken unchanged, so it stays pending
                    // until a later history response contains it.
                    if (purchaseList == null || purchaseList.isEmpty()) {
                        return;
                    }
                    for (Purchase purchase : purchaseList)
                    {
                        // Both tokens are trimmed before comparing; the first match clears the
                        // saved token and stops the scan.
                        if (mPurchaseToken.trim().equals(purchase.getPurchaseToken().trim()))
                        {
                            mPurchaseToken = "";
                            break;
                        }
                    }
                }
            }).build(activity);
    }

    //===========================================================
    //
    // Name:    Pay
    // Type:    method
    //
    //===========================================================
    public void Pay(String strSku)
    {
        if (bIsDebug){
            System.out.println("CSharpPurchase::Pay(): " + strSku);
        }

        this.strSku = strSku;

        // The cast throws ClassCastException if InitYifants was given a Context that is not an
        // Activity.
        googleBillingUtil.purchaseInApp((Activity)parent, strSku);
    }

    //===========================================================
    //
    // Name:    QueryUnConsumeOrders
    // Type:    method
    //
    //===========================================================
    public void QueryUnConsumeOrders()
    {
        // These two queries report through the listeners set in InitYifants; the list returned
        // just below is used only for the debug count.
        googleBillingUtil.queryUnConsumeOrders(parent);
        googleBillingUtil.queryHistoryInApp();

        List<Purchase> listPurchase = googleBillingUtil.queryPurchasesInApp();
        if (bIsDebug){
            System.out.println(
                "CSharpPurchase::QueryUnConsumeOrders(): "
                + (listPurchase == null || listPurchase.isEmpty() ? " is empty!" : listPurchase.size())
                + "");
        }

        // Prices are sent to Unity as "sku#price|sku#price..."
        String strPrice = "";
        // Example: for IDs {"a","b","c"} where "b" has no details and the prices are "$1" and
        // "$3", the result is "a#$1|c#$3"; '|' is only added once an earlier entry exists.
        for(int i=0; i<inAppSKUS.length; i++)
        {
            SkuDetails skuDetails = googleBillingUtil.getSkuDetail(inAppSKUS[i]);
            if (skuDetails == null)
                continue;

            if (!strPrice.equals("")){
                strPrice += "|";
            }
            strPrice += inAppSKUS[i] + "#" + skuDetails.getPrice();
        }

        // If no product has details yet, Unity gets no call at all rather than an empty string.
        if (!strPrice.equals(""))
            CallUnity("ObnoVexSDKMgr", "CommodityPricesSave", strPrice);
    }

    //===========================================================
    //
    // Name:    CallUnity
    // Type:    method
    //
    //===========================================================
    void CallUnity(String strGameObject, String strMethodName, String strParam)
    {
        try
        {
            // Reflection avoids a compile-time dependency on Unity's player class.
            // UnitySendMessage is static, so the Class object passed as the receiver to invoke is
            // ignored.
            Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);

            unitySendMessage.invoke(unityPlayer, strGameObject, strMethodName, strParam);
        }
        catch (IllegalAccessException ex)
        {
            // Every failure here is only printed, so the message is dropped and the caller is
            // never told.
            System.out.println("CSharpPurchase::CallUnity(): illegal method not found");

        }
        catch (InvocationTargetException ex)
        {
            System.out.println("CSharpPurchase::CallUnity(): invoke method not found");

        }
        catch (NoSuchMethodException ex)
        {
            System.out.println("CSharpPurchase::CallUnity(): unitysendmessage method not found");
        }
        catch (ClassNotFoundException ex)
        {
            System.out.println("CSharpPurchase::CallUnity(): unityplayer class not found");
        }
    }
}
