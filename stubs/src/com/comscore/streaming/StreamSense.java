// Analytics stand-in for comScore (stubs/, see README): logs each stream event with its labels.
package com.comscore.streaming;

import com.comscore.analytics.comScore;

import java.util.HashMap;

public class StreamSense {

    private HashMap<String, String> labels = new HashMap<>();
    private String pixelURL;

    public HashMap<String, String> getLabels() {
        return new HashMap<>(labels);
    }

    public void setLabels(HashMap<String, String> labels) {
        this.labels = new HashMap<>(labels);
    }

    public void setPixelURL(String url) {
        this.pixelURL = url;
    }

    public void notify(StreamSenseEventType type, long position) {
        HashMap<String, String> event = new HashMap<>(labels);
        event.put("position", String.valueOf(position));
        comScore.log("stream " + type + " " + pixelURL, event);
    }
}
