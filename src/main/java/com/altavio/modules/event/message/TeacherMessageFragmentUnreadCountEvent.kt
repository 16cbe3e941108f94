package com.altavio.modules.event.message

class TeacherMessageFragmentUnreadCountEvent
