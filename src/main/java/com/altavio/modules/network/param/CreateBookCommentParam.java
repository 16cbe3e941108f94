/*
 * Request body for a book comment with text, attached media and a rating.
 */
package com.altavio.modules.network.param;

import com.altavio.modules.pojo.media.Media;

import java.util.List;

public class CreateBookCommentParam {
    public String content;
    public int id;
    public List<Media> medias;

    public int rate;
}
