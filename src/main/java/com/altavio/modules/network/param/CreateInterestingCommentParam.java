/*
 * Request body for a comment with text, media and a rate on the item given by id.
 */
package com.altavio.modules.network.param;

import com.altavio.modules.pojo.media.Media;

import java.util.List;

public class CreateInterestingCommentParam {
    public String content;
    public int id;
    public List<Media> medias;
    public int rate;
}
