package com.altavio.modules.event

class SchoolTeacherQuitSchoolEvent
