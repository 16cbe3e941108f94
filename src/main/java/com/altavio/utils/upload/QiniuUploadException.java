/*
 * Checked exception that carries the Qiniu upload status code, which isBrokenNetwork passes to the
 * SDK's broken-network status test.
 */
package com.altavio.utils.upload;

import com.qiniu.android.http.ResponseInfo;

public class QiniuUploadException extends Exception {
    public int qiniuStatusCode;

    public QiniuUploadException(int statusCode) {
        this.qiniuStatusCode = statusCode;
    }

    public boolean isBrokenNetwork(){
        return ResponseInfo.isStatusCodeForBrokenNetwork(qiniuStatusCode);
    }

}
