// Stand-in for Aliyun's log SDK for Android: the logs of one post, with their topic and source.
package com.aliyun.sls.android.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LogGroup {
    private final String topic;
    private final String source;
    private final List<Log> logs = new ArrayList<>();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void PutLog(Log log) {
        logs.add(log);
    }

    public String toJson() {
        try {
            JSONArray array = new JSONArray();
            for (Log log : logs)
                array.put(new JSONObject(log.contents));
            return new JSONObject().put("__topic__", topic).put("__source__", source).put("__logs__", array).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
