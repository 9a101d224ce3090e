// Stand-in for Aliyun's log SDK for Android (not served here): the client's settings.
package com.aliyun.sls.android.sdk;

public class ClientConfiguration {
    public enum NetworkPolicy { WWAN_OR_WIFI }

    int connectionTimeout, socketTimeout, maxConcurrentRequest = 1, maxErrorRetry;

    public void setConnectionTimeout(int milliseconds) { connectionTimeout = milliseconds; }
    public void setSocketTimeout(int milliseconds) { socketTimeout = milliseconds; }
    public void setMaxConcurrentRequest(int count) { maxConcurrentRequest = count; }
    public void setMaxErrorRetry(int count) { maxErrorRetry = count; }

    /** The stand-in keeps no offline cache and posts over whatever network the device has. */
    public void setCachable(boolean cachable) {}
    public void setConnectType(NetworkPolicy policy) {}
}
