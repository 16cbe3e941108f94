package com.altavio.modules.event

class MineChildrenChoosedEvent(val multiChoosed: ArrayList<Int>)
