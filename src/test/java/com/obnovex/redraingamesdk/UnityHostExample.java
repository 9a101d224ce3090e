package com.obnovex.redraingamesdk;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's part on Robolectric: mvn -q test -Dtest=UnityHostExample (README). */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void runAsTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's device has no Android ID; a real one has.
        Settings.System.putString(activity.getContentResolver(), Settings.System.ANDROID_ID, System.getProperty("androidId", "5e1f0c2a9b7d4e3f"));
        try (HostOutput output = new HostOutput()) {
            AliyunLog.TestFun();
            CSharpPurchase.TestFun();
            AliyunLog.Instance.InitAliyunLog(activity, System.getProperty("keyId", "key-id"), System.getProperty("secret", "secret"),
                    System.getProperty("endpoint", "http://127.0.0.1:8099"), System.getProperty("project", "redrain"),
                    System.getProperty("store", "player-log"), true);
            System.out.println("Android ID: " + AliyunLog.Instance.GetAndroidID());
            AliyunLog.Instance.PutLog(System.getProperty("log", "event:login|level:3|gold:120"));
            CSharpPurchase.Instance.InitYifants(activity, System.getProperty("skus", "gold_100,gold_550,gold_1200").split(","), true);
            CSharpPurchase.Instance.QueryUnConsumeOrders();
            CSharpPurchase.Instance.Pay(System.getProperty("sku", "gold_100"));
            // The log client's worker threads are daemons, so without this wait the test could end
            // before the post is answered.
            if (!output.await("AliyunLog::PutLog(): UasyncUploadLog"))
                System.out.println("UnityHostExample: the log post was not answered in time");
        }
    }
}
