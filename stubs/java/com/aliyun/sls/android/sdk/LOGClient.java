// Stand-in for Aliyun's log SDK for Android: posts a log group as JSON to {endpoint}/logstores/{store}
// on a worker thread, the project in the x-log-project header.
package com.aliyun.sls.android.sdk;

import android.content.Context;

import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LOGClient {
    private final String endpoint;
    private final PlainTextAKSKCredentialProvider credentials;
    private final ClientConfiguration conf;
    private final ExecutorService workers;

    public LOGClient(Context context, String endpoint, PlainTextAKSKCredentialProvider credentials, ClientConfiguration conf) {
        this.endpoint = endpoint.contains("://") ? endpoint : "http://" + endpoint;
        this.credentials = credentials;
        this.conf = conf;
        workers = Executors.newFixedThreadPool(conf.maxConcurrentRequest, r -> {
            Thread thread = new Thread(r, "LOGClient");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void asyncPostLog(PostLogRequest request, CompletedCallback<PostLogRequest, PostLogResult> callback) throws LogException {
        byte[] body = request.logGroup.toJson().getBytes(StandardCharsets.UTF_8);
        workers.execute(() -> {
            String failure = null;
            for (int attempt = 0; attempt <= conf.maxErrorRetry; attempt++) {
                try {
                    int status = post(request, body);
                    if (status / 100 == 2) {
                        callback.onSuccess(request, new PostLogResult());
                        return;
                    }
                    failure = "HTTP " + status;
                } catch (IOException e) {
                    failure = e.toString();
                }
            }
            callback.onFailure(request, new LogException("post to " + endpoint + " failed: " + failure));
        });
    }

    private int post(PostLogRequest request, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "/logstores/" + request.logStoreName).openConnection();
        connection.setConnectTimeout(conf.connectionTimeout);
        connection.setReadTimeout(conf.socketTimeout);
        connection.setDoOutput(true);
        connection.setRequestProperty("x-log-project", request.project);
        // Only the key id is sent and nothing is signed, unlike Aliyun's SDK, which signs each
        // request with the key secret in an Authorization header.
        connection.setRequestProperty("x-log-accesskeyid", credentials.accessKeyId);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int status = connection.getResponseCode();
        if (SLSLog.enabled)
            System.out.println("SLSLog: POST " + connection.getURL() + " -> " + status);
        connection.disconnect();
        return status;
    }
}
