// Stand-in for the iFlytek MSC SDK's SpeechConstant (parameter names).
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String SUBJECT = "subject";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String DOMAIN = "domain";
    public static final String ACCENT = "accent";
    public static final String LANGUAGE = "language";
}
