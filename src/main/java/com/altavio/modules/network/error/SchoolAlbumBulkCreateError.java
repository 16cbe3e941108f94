package com.altavio.modules.network.error;

/**
 * 校园相册 创建 请求异常处理
 */

public class SchoolAlbumBulkCreateError {
    /**
     * Error body for a bulk album create: a code and a reason.
     */
    public int code;
    public String reason;
}
