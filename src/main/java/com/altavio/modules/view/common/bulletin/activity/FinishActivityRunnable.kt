/*
 * Finishes the activity held by the given CreateCompleteObserver when run.
 */
package com.altavio.modules.view.common.bulletin.activity

class FinishActivityRunnable(private val observer: CreateCompleteObserver) : Runnable {
    override fun run() {
        observer.activity.finish()
    }
}
