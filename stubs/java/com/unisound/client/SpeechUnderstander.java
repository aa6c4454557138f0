package com.unisound.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Compile-time stand-in for the speech understander of the Unisound speech SDK (a vendor cloud
 * speech service served by no public registry). It keeps the options so UnisoundSpeechRecognizer
 * compiles and runs; it records nothing and recognises nothing, so the listener is never called.
 */
public class SpeechUnderstander {

    private final Map<Integer, Object> options = new HashMap<>();

    public SpeechUnderstander(Context context, String appKey, String secret) {
    }

    public void setOption(int key, Object value) {
        options.put(key, value);
    }

    /** Unset options read as 0 (1045, the input volume, stays 0 as nothing is recorded). */
    public Object getOption(int key) {
        Object value = options.get(key);
        return value != null ? value : 0;
    }

    public void setListener(SpeechUnderstanderListener listener) {
    }

    public void init(String config) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void cancel() {
    }
}
