// Stand-in for Aliyun's log SDK for Android: what a post that the service took gives back.
package com.aliyun.sls.android.sdk.result;

public class PostLogResult {
}
