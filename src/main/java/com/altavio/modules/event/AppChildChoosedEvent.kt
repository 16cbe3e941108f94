package com.altavio.modules.event

class AppChildChoosedEvent(val multiChoosed: ArrayList<Int>) {
    val singleChoosed: Int
        get() = multiChoosed[0]
}
