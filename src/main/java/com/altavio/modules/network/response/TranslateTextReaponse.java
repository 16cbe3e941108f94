/*
 * Translated content together with its source and target languages.
 */
package com.altavio.modules.network.response;

public class TranslateTextReaponse {
    public String content;
    public String source;
    public String target;
}
