// Stand-in for Aliyun's log SDK for Android: switches on the client's own lines about each post.
package com.aliyun.sls.android.sdk;

public class SLSLog {
    static volatile boolean enabled;

    public static void enableLog() { enabled = true; }
}
