package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;

import com.altavio.modules.pojo.media.Media;

/**
 * Thumbnail of a search result's file, given by file id and type ("picture" or "video").
 */
public class MediaThumbForSearch extends TimelineMediaThumbView {

    public MediaThumbForSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMedia(String fileId, String type) {
        Media media = new Media();
        media.media_id = fileId;
        media.type = type;
        setMedia(media, 270);
    }
}
