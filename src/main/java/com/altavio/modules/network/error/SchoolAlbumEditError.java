package com.altavio.modules.network.error;

/**
 * 校园相册 编辑 请求异常处理
 */

public class SchoolAlbumEditError {
    /**
     * Error body for an album edit: a code and a reason.
     */
    public int code;
    public String reason;
}
