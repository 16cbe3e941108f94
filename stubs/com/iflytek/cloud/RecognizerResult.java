// Stand-in for the iFlytek MSC SDK's RecognizerResult (the engine's JSON result).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResultString;

    public RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
