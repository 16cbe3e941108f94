/*
 * Carries whether original-quality media was chosen, together with an optional extra string, as a
 * mutable value object whose fields can be changed after construction.
 */
package com.altavio.modules.view.common.selector.bean;

public class MediaOriginalEvent {

    private boolean isOriginal;
    private String extra;

    public MediaOriginalEvent(boolean isOriginal, String extra) {
        this.isOriginal = isOriginal;
        this.extra = extra;
    }

    public boolean isOriginal()
    {
        return isOriginal;
    }

    public void setOriginal(boolean original)
    {
        isOriginal = original;
    }

    public String getExtra()
    {
        return extra;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }
}
