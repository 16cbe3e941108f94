package com.altavio.modules.event

class AttendanceRedPointRefreshEvent
