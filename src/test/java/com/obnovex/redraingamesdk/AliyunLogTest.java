/*
 * Checks AliyunLog end to end on Robolectric against a local HTTP server that takes the place of
 * the log service. Each post lands in the posts queue as one line: project header, request path
 * and JSON body. Results that come back on the client's worker thread are read from standard
 * output, which HostOutput captures and tearDown must restore.
 */
package com.obnovex.redraingamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AliyunLogTest {
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";

    /**
     * The server's handler thread fills this queue and the test thread reads it, hence a blocking
     * queue the test can poll with a timeout.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private Activity activity;
    private HttpServer logService;
    private HostOutput output;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putString(activity.getContentResolver(), Settings.System.ANDROID_ID, ANDROID_ID);
        // Port 0 lets the system pick a free port, and init() reads it back, so no fixed port is
        // needed.
        logService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logService.createContext("/", exchange -> {
            posts.add(exchange.getRequestHeaders().getFirst("x-log-project") + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        logService.start();
        output = new HostOutput();
    }

    @After
    public void tearDown() {
        output.close();
        logService.stop(0);
    }

    private void init() {
        String endpoint = "http://127.0.0.1:" + logService.getAddress().getPort();
        AliyunLog.Instance.InitAliyunLog(activity, "key-id", "secret", endpoint, "redrain", "player-log", true);
    }

    @Test
    public void testFunOfBothClassesRuns() {
        AliyunLog.TestFun();
        CSharpPurchase.TestFun();
        assertTrue(output.text().contains("AliyunLog::TestFun()"));
        assertTrue(output.text().contains("CSharpPurchase::TestFun()"));
    }

    @Test
    public void initReadsTheDeviceAndroidIdThatGetAndroidIdGives() {
        init();
        assertNotNull(AliyunLog.Instance.logClient);
        assertEquals(ANDROID_ID, AliyunLog.Instance.GetAndroidID());
    }

    @Test
    public void putLogPostsDeviceFieldsAndWellFormedEntriesToTheStore() throws Exception {
        init();
        // Split at '|', the entries are event:login, an empty one, no-colon, at:12:30 and an empty
        // tail. Only event and at are expected back as fields, and at keeps everything after its
        // first colon, 12:30.
        AliyunLog.Instance.PutLog("event:login||no-colon|at:12:30|");
        String post = posts.poll(10, TimeUnit.SECONDS);
        assertTrue(post.startsWith("redrain/logstores/player-log {"));
        JSONArray logs = new JSONObject(post.substring(post.indexOf('{'))).getJSONArray("__logs__");
        assertEquals(1, logs.length());
        JSONObject log = logs.getJSONObject(0);
        assertEquals(Build.VERSION.RELEASE, log.getString("systemversion"));
        assertEquals(Build.MODEL, log.getString("phonemodel"));
        assertEquals(ANDROID_ID, log.getString("androidid"));
        assertEquals("login", log.getString("event"));
        assertEquals("12:30", log.getString("at"));
        // The three device fields plus event and at make 5, so the empty and colon-less entries
        // must add nothing.
        assertEquals(5, log.length());
        assertTrue(output.await("UasyncUploadLog  onSuccess"));
    }

    @Test
    public void refusedPostEndsInTheFailureCallback() throws Exception {
        // With the server stopped before init, every attempt is refused, and the client is
        // expected to end in its failure callback.
        logService.stop(0);
        init();
        AliyunLog.Instance.PutLog("event:login");
        assertTrue(output.await("UasyncUploadLog  onFailure"));
    }
}
