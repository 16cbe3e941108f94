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
 * @param T 事件触发对象 {
 *          View
 *          Activity
 *          Fragment
 *         }
 */
fun <T> T.statisticCountEvent(eventId: String, key:String = "name", value:String = eventId) {
    // A null receiver is only logged and sends nothing. By default the event ID is also sent as
    // "name".
    if(this != null) {
        StatisticHelper.instance.statisticCountEvent(this!!, eventId, key, value)
    }else {
        Logger.e("STATISTIC Error: $this \n Event: $eventId")
    }
}
