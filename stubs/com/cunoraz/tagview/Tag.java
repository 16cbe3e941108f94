// Stand-in for Cutta TagView: one tag's text, id and colours.
package com.cunoraz.tagview;

public class Tag {
    public int id;
    public String text;
    public int tagTextColor = 0xFFFFFFFF;
    public float tagTextSize = 14f;
    public int layoutColor = 0xFFAAAAAA;

    public Tag(String text) {
        this.text = text;
    }
}
