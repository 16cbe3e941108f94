/*
 * Text translation request from source to target; format starts as "text".
 */
package com.altavio.modules.network.param;

public class TranslateTextParam {
    public String format = "text";
    public String source;
    public String target;
    public String text;
}
