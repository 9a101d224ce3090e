// Stand-in for Aliyun's log SDK for Android: a post that the log service did not take.
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
    public LogException(String message) {
        super(message);
    }
}
