package com.altavio.utils.statistic

import com.orhanobut.logger.Logger

/**
 * 设置统计ID
 */
fun <T> T.setStatisticEventId(eventId: String) =
        StatisticHelper.instance
            .setEvent(eventId)


/**
 * 事件统计
 *
 * @param eventId  ID
 * @param params   key, value: the property sent with the event, "name" = eventId when absent
 * @param T 事件触发对象 {
 *          View
 *          Activity
 *          Fragment
 *         }
 */
fun <T> T.statisticCountEvent(eventId: String, vararg params: String) = statisticCountEvent(this, eventId, *params)

/**
 * The same with the object first, as in statisticCountEvent(this, eventId, key, value).
 */
@JvmName("statisticCountEventOf")
fun statisticCountEvent(any: Any?, eventId: String, vararg params: String) {
    // A null object is only logged and sends nothing. By default the event ID is also sent as
    // "name".
    if(any != null) {
        StatisticHelper.instance.statisticCountEvent(any, eventId, params.getOrElse(0) { "name" }, params.getOrElse(1) { eventId })
    }else {
        Logger.e("STATISTIC Error: $any \n Event: $eventId")
    }
}
