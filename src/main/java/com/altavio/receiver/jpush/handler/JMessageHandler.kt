/*
 * Base for push handlers: execute parses the raw extra string with the subclass's getJMessage,
 * then passes the message's data to handle.
 */
package com.altavio.receiver.jpush.handler

import android.content.Context

import com.altavio.modules.pojo.JMessage

abstract class JMessageHandler<T> {

    /**
     * Stays null until bindContext runs; subclasses that read it rely on that call happening
     * before execute.
     */
    var context: Context? = null

    fun bindContext(context: Context) {
        this.context = context
    }

    fun execute(extra: String) {
        val jMessage = getJMessage(extra)
        handle(jMessage.data)
    }

    abstract fun handle(t: T)

    abstract fun getJMessage(extra: String): JMessage<T>
}
