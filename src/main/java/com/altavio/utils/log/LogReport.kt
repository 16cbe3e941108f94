/*
 * Forwards caught exceptions to Bugly crash reporting, skipping socket timeouts and unknown-host
 * errors so that failures caused by slow or missing network are not reported.
 */
package com.altavio.utils.log

import com.tencent.bugly.crashreport.CrashReport

import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 上报日志
 */
object LogReport {

    private fun report(throwable: Throwable) {
        CrashReport.postCatchedException(throwable) // bugly会将这个throwable上报
    }

    /**
     * 上报API异常
     */
    fun reportApi(throwable: Throwable) {

        // 网络超时和无网络异常，不进行上报
        if (throwable is SocketTimeoutException || throwable is UnknownHostException) {
            // do nothing
        } else {
            report(throwable)
        }
    }



}
