// Stand-in for the iFlytek MSC SDK's SpeechError.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mErrorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    public String getErrorDescription() {
        return getMessage() + " (" + mErrorCode + ")";
    }
}
