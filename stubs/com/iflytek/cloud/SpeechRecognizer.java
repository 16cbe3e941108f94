// Stand-in for the iFlytek MSC SDK's SpeechRecognizer. There is no microphone or engine: what the user says comes in through
// deliverResult (begin of speech, end of speech, then the result in the engine's dictation JSON) or deliverError.
package com.iflytek.cloud;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer sRecognizer;

    private final Map<String, String> mParams = new HashMap<>();
    private RecognizerListener mListener;
    private boolean mListening;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        sRecognizer = new SpeechRecognizer();
        if (listener != null) listener.onInit(0);
        return sRecognizer;
    }

    public static synchronized SpeechRecognizer getRecognizer() {
        return sRecognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) mParams.remove(key);
        else mParams.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        mListener = listener;
        mListening = true;
        return 0;
    }

    public boolean isListening() {
        return mListening;
    }

    public void stopListening() {
        mListening = false;
    }

    public void cancel() {
        mListening = false;
        mListener = null;
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            if (sRecognizer == this) sRecognizer = null;
        }
        return true;
    }

    /** The user said text during the current session. Returns false when no session is open. */
    public boolean deliverResult(String text) {
        RecognizerListener listener = mListener;
        if (listener == null) return false;
        listener.onBeginOfSpeech();
        mListening = false;
        listener.onEndOfSpeech();
        JsonObject word = new JsonObject();
        word.addProperty("w", text);
        JsonArray cw = new JsonArray();
        cw.add(word);
        JsonObject ws = new JsonObject();
        ws.add("cw", cw);
        JsonArray wsArray = new JsonArray();
        wsArray.add(ws);
        JsonObject result = new JsonObject();
        result.addProperty("sn", 1);
        result.addProperty("ls", true);
        result.add("ws", wsArray);
        mListener = null;
        listener.onResult(new RecognizerResult(result.toString()), true);
        return true;
    }

    /** The engine failed during the current session. Returns false when no session is open. */
    public boolean deliverError(SpeechError error) {
        RecognizerListener listener = mListener;
        if (listener == null) return false;
        cancel();
        listener.onError(error);
        return true;
    }
}
