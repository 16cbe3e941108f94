/*
 * Callback that receives bytes read, the total length and a completion flag.
 */
package com.altavio.utils.progress;

public interface ProgressListener {

    void update(long bytesRead, long contentLength, boolean done);
}
