/*
 * Token request for one bucket type; expires starts at 3600 unless the caller changes it.
 */
package com.altavio.modules.network.param;

public class GetQiniuTokenParam  {
    public String bucket_type;
    public int expires = 3600;
}
