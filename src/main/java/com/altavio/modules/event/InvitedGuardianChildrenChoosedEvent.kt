package com.altavio.modules.event

class InvitedGuardianChildrenChoosedEvent(val multiChoosed: ArrayList<Int>)
