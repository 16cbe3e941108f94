/*
 * Builds tracking events from an event ID and key/value properties held on one shared
 * StatisticHelper, and forwards them to the Tencent MTA StatService as count, timing-begin or
 * timing-end events. Every read of instance goes through a delegate that clears the previous event
 * ID and properties, so a caller builds one event per read, as in instance.setEvent(id).put(k,
 * v).sendCountEvent(view). The trigger object supplies the Context: a View gives its context, an
 * Activity is used itself, and a Fragment gives its activity. Other trigger types send nothing.
 */
package com.altavio.utils.statistic

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.altavio.MainApplication
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.orhanobut.logger.Logger
import com.tencent.stat.MtaSDkException
import com.tencent.stat.StatService
import java.util.Properties
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * 埋点统计工具类
 *
 *
 * 设置埋点ID 通过 put 添加自定义键值对作为属性
 *
 */
class StatisticHelper private constructor() {
    /**
     * Both are assigned by the lazy initializer before the first instance read returns, so callers
     * going through instance never meet them uninitialized.
     */
    private lateinit var eventId: String
    private lateinit var prop: Properties

    companion object {
        /**
         * Every read returns the same object after a reset, so keep one reference for a whole
         * chain; reading instance again between put and send empties the data.
         */
        val instance: StatisticHelper by statisticDelegate()

        /**
         * Call this before sending events. An MtaSDkException is only logged, so startup goes on
         * without the service.
         */
        fun startStatisticService(context: Context) {
            try {
                StatService.startStatService(context, "YOUR_MTA_APP_KEY", "3.4.7")
                Logger.d("MTA", "MTA初始化成功")
            } catch (e: MtaSDkException) {
                Logger.d("MTA", "MTA初始化失败$e")
            }
        }

        /**
         * The lazy block runs once, on first access, and creates the single helper with an empty
         * ID and empty properties.
         */
        private fun statisticDelegate(): ReadOnlyProperty<Any?, StatisticHelper> = StatisticDelegate(lazy {
            StatisticHelper().apply {
                prop = Properties()
                eventId = ""
            }
        })

    }

    // 每次取实例时清空上一次设置的事件ID与属性
    private class StatisticDelegate(private val statisticLazy: Lazy<StatisticHelper>) : ReadOnlyProperty<Any?, StatisticHelper> {
        val statistic get() = statisticLazy.value

        override fun getValue(thisRef: Any?, property: KProperty<*>): StatisticHelper {
            if (StringUtils.isNotEmpty(statistic.eventId)) statistic.eventId = ""
            // Clearing here keeps values put for an earlier event from being sent with the next
            // one.
            statistic.prop.clear()
            return statistic
        }

    }

    fun setEvent(eventId: String): StatisticHelper {
        this.eventId = eventId
        return this
    }

    fun put(key: String, value: String): StatisticHelper {
        prop.setProperty(key, value)
        return this
    }

    /**
     * Sends the shared properties as they stand; with no put calls the event carries none.
     */
    fun sendCountEvent(any: Any) {
        statisticCountEvent(any, eventId, prop)
    }

    /**
     * Uses a fresh Properties and leaves the shared state alone. For example,
     * statisticCountEvent(view, "login") sends {name=login}.
     */
    fun statisticCountEvent(any: Any, eventId: String) {
        val properties = Properties()
        properties.setProperty("name", eventId)
        statisticCountEvent(any, eventId, properties)
    }

    fun statisticCountEvent(any: Any, eventId: String, key: String, value: String) {
        val properties = Properties()
        properties.setProperty(key, value)
        statisticCountEvent(any, eventId, properties)
    }

    /**
     * Begin and end each read the current eventId and prop. Reading instance clears both, so set
     * the event and properties again before the end call.
     */
    fun sendTimeBeginEvent(any: Any) {
        statisticTimeBeginEvent(any, eventId, prop)
    }


    fun sendTimeEndEvent(any: Any) {
        statisticTimeEndEvent(any, eventId, prop)
    }


    /**
     * TODO 广播与 Application 无法接收到 Context
     *
     * @param any      事件触发对象
     * @param eventId 事件ID
     * @param prop     key/value 自定义属性
     */
    private fun <T> statisticCountEvent(any: T, eventId: String, prop: Properties) {
        // In test mode one line is logged per event; for ID "e1" with a=1 it reads "STATISTIC
        // Event: e1  key: a --- value: 1", with entries in the table's iteration order.
        if (LetuUtils.isTestMode(MainApplication.getInstance())) {
            var s = "STATISTIC Event: $eventId"
            for (entry in prop.entries) {
                s = "$s  key: ${entry.key} --- value: ${entry.value}"
            }
            Logger.i(s)
        }
        // The trigger type picks the Context passed to the service.
        when (any) {
            is View -> StatService.trackCustomKVEvent(any.context, eventId, prop)
            is Activity -> StatService.trackCustomKVEvent(any, eventId, prop)
            is Fragment -> StatService.trackCustomKVEvent(any.activity, eventId, prop)
            else -> if (LetuUtils.isTestMode(MainApplication.getInstance())) {
                Logger.e("STATISTIC Error: $any --- Event: $eventId")
            }
        }
    }

    /**
     * TODO 广播与 Application 无法接收到 Context
     *
     * @param any      事件触发对象
     * @param eventId 事件ID
     * @param prop     key/value 自定义属性
     */
    private fun <T> statisticTimeBeginEvent(any: T, eventId: String, prop: Properties) {
        if (LetuUtils.isTestMode(MainApplication.getInstance())) {
            var s = "STATISTIC Event: $eventId"
            for (entry in prop.entries) {
                s = "$s  key: ${entry.key} --- value: ${entry.value}"
            }
            Logger.i(s)
        }
        when (any) {
            is View -> StatService.trackCustomBeginKVEvent(any.context, eventId, prop)
            is Activity -> StatService.trackCustomBeginKVEvent(any, eventId, prop)
            is Fragment -> StatService.trackCustomBeginKVEvent(any.activity, eventId, prop)
            else -> if (LetuUtils.isTestMode(MainApplication.getInstance())) {
                Logger.e("STATISTIC Error: $any --- Event: $eventId")
            }
        }

    }

    /**
     * TODO 广播与 Application 无法接收到 Context
     *
     * @param any      事件触发对象
     * @param eventId 事件ID
     * @param prop     key/value 自定义属性
     */
    private fun <T> statisticTimeEndEvent(any: T, eventId: String, prop: Properties) {
        if (LetuUtils.isTestMode(MainApplication.getInstance())) {
            var s = "STATISTIC Event: $eventId"
            for (entry in prop.entries) {
                s = "$s  key: ${entry.key} --- value: ${entry.value}"
            }
            Logger.i(s)
        }
        when (any) {
            is View -> StatService.trackCustomEndKVEvent(any.context, eventId, prop)
            is Activity -> StatService.trackCustomEndKVEvent(any, eventId, prop)
            is Fragment -> StatService.trackCustomEndKVEvent(any.activity, eventId, prop)
            else -> if (LetuUtils.isTestMode(MainApplication.getInstance())) {
                Logger.e("STATISTIC Error: $any --- Event: $eventId")
            }
        }
    }
}
