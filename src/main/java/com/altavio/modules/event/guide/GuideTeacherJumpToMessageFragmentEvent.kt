package com.altavio.modules.event.guide

class GuideTeacherJumpToMessageFragmentEvent
