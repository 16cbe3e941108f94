/*
 * Combines the Qiniu SDK's completion and progress callbacks in one abstract type.
 */
package com.altavio.utils.upload;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;

public abstract class UploadProgressHandler implements UpCompletionHandler, UpProgressHandler {
}
