/*
 * Serializable pair of a media type and its URL.
 */
package com.altavio.modules.pojo.media;

import java.io.Serializable;

public class MediaCommon implements Serializable {

    public String type;
    public String url;
}
