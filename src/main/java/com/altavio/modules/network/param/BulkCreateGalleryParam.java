/*
 * Gathers media, tag ids and user ids for one bulk gallery creation. choosedTags carries Tag
 * objects and is the only field the second constructor sets.
 */
package com.altavio.modules.network.param;

import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.media.Media;

import java.util.List;

public class BulkCreateGalleryParam {
    public List<Media> medias;
    public Integer[] tags;
    public Integer[] users;
    public List<Tag> choosedTags;

    public BulkCreateGalleryParam() {
    }

    public BulkCreateGalleryParam(List<Tag> choosedTags) {
        this.choosedTags = choosedTags;
    }

}
