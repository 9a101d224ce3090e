/*
 * Sends one structured log record per call to a log service store. InitAliyunLog must run first:
 * it stores the project and store names, builds the LOGClient with fixed timeout and retry limits,
 * and reads the device ID once. PutLog then builds a record from device fields plus "key:value"
 * pairs parsed from a '|'-separated string, and posts it asynchronously. All of this state lives
 * on the shared Instance, whose debug flag the upload callbacks also read.
 */
package com.obnovex.redraingamesdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

public class AliyunLog
{
    /**
     * The private constructor and the eagerly created Instance make this a single shared object,
     * so callers always go through Instance.
     */
    private AliyunLog(){}
    public static AliyunLog Instance = new AliyunLog();

    //--通过这个方法将AliyunLog类，初始化一下，保证这个类的初始化，已经进行了。
    static public void TestFun()
    {
        System.out.println("AliyunLog::TestFun()");
    }

    public String strEndPoint = "";
    public String strProjectName = "";
    public String strStoreName = "";
    public String source_ip = "";

    public boolean bIsDebug = false;

    public String strAndroidID = "";

    /**
     * Stays null until InitAliyunLog runs, so a PutLog before init throws NullPointerException at
     * asyncPostLog, which the LogException catch does not handle.
     */
    public LOGClient logClient;

    //===========================================================
    //
    // Name:    InitAliyunLog
    // Type:    method
    //
    //===========================================================
    public void InitAliyunLog(Context context, String strKeyID, String strSecretID, String strEndPoint, String strProjectName, String strStoreName, boolean bIsDebug)
    {
        this.strEndPoint = strEndPoint;
        this.strProjectName = strProjectName;
        this.strStoreName = strStoreName;
        this.bIsDebug = bIsDebug;

        PlainTextAKSKCredentialProvider credentialProvider = new PlainTextAKSKCredentialProvider(strKeyID, strSecretID);
        ClientConfiguration conf = new ClientConfiguration();
        // 15 * 1000 = 15000 milliseconds, giving 15 seconds for both connecting and socket reads.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        conf.setCachable(false);
        conf.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI);

        SLSLog.enableLog();
        logClient = new LOGClient(context, strEndPoint, credentialProvider, conf);

        // Read once here, so every later PutLog reuses the same value without querying the
        // ContentResolver again.
        strAndroidID = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }

    //===========================================================
    //
    // Name:    GetAndroidID
    // Type:    method
    //
    //===========================================================
    public String GetAndroidID()
    {
        if (bIsDebug)
            System.out.println("AliyunLog::GetAndroidID(): " + strAndroidID);

        return strAndroidID;
    }
    //===========================================================
    //
    // Name:    PutLog
    // Type:    method
    //
    //===========================================================
    public void PutLog(String strLogContext)
    {
        if (bIsDebug)
            System.out.println("AliyunLog::PutLog(): [" + strLogContext + "]");

        // Each call builds a fresh group holding exactly one record, so every PutLog becomes its
        // own upload request.
        LogGroup loggroup = new LogGroup("", "android");

        Log log = new Log();
        // The device OS release and model are attached to every record before the caller's pairs.
        log.PutContent("systemversion", Build.VERSION.RELEASE);
        log.PutContent("phonemodel", Build.MODEL);
        if (strAndroidID != ""){
            log.PutContent("androidid", strAndroidID);
        }

        // Entries are separated by '|', each entry is "key:value"
        String[] arrEntries = strLogContext.split("\\|");

        // Example: "level:warn||msg:a:b|bad" splits into "level:warn", "", "msg:a:b" and "bad";
        // this yields level=warn and msg=a:b, while the empty entry and "bad" are dropped.
        for (int i=0; i<arrEntries.length; i++)
        {
            try
            {
                // Empty entries come from "||" or a leading '|'; String.split already discards
                // trailing empty ones.
                if (arrEntries[i].length() == 0)
                    continue;

                // The limit of 2 splits only at the first colon, so the value may itself contain
                // colons.
                String[] arrKeyValue = arrEntries[i].split("\\:", 2);

                // An entry without a colon gives a one-element array, so index 1 throws
                // ArrayIndexOutOfBoundsException and the catch skips just that entry.
                log.PutContent(arrKeyValue[0], arrKeyValue[1]);
            }
            catch(Exception e)
            {
                // malformed entries are skipped
            }

        }

        loggroup.PutLog(log);

        try {
            final PostLogRequest request = new PostLogRequest(strProjectName, strStoreName, loggroup);
            // asyncPostLog returns at once and the outcome arrives on a callback below; both
            // callbacks only print in debug mode, so the caller never learns whether the upload
            // worked.
            logClient.asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {
                @Override
                public void onSuccess(PostLogRequest request, PostLogResult result) {
                    // Reads the flag through Instance, which is the only AliyunLog ever created
                    // because the constructor is private.
                    if (AliyunLog.Instance.bIsDebug)
                        System.out.println("AliyunLog::PutLog(): UasyncUploadLog  onSuccess ");
                }

                @Override
                public void onFailure(PostLogRequest request, LogException exception) {
                    if (AliyunLog.Instance.bIsDebug)
                        System.out.println("AliyunLog::PutLog(): UasyncUploadLog  onFailure " + exception.toString());
                }
            });
        } catch (LogException e) {
            // Only exceptions thrown while building or submitting the request land here; network
            // failures arrive in onFailure instead.
            e.printStackTrace();
        }
    }
}
