package com.unisound.client;

/**
 * Compile-time stand-in for the listener interface of the Unisound speech SDK (a vendor cloud
 * speech service served by no public registry). Only the callbacks UnisoundSpeechRecognizer
 * implements.
 */
public interface SpeechUnderstanderListener {
    void onResult(int type, String jsonResult);

    void onError(int type, String errorMsg);

    void onEvent(int type, int timeMs);
}
