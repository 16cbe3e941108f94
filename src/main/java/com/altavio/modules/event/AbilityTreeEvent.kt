package com.altavio.modules.event

class AbilityTreeEvent(val id: Int)
