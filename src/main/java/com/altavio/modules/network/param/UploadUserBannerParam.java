/*
 * Request body whose single field holds the user's banner value.
 */
package com.altavio.modules.network.param;

public class UploadUserBannerParam {
    public String banner;
}
