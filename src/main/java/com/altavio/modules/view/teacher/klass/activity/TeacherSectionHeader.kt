/*
 * Section header row titling the teacher group, which also keeps a reference to the activity.
 */
package com.altavio.modules.view.teacher.klass.activity

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.modules.pojo.org.User

class TeacherSectionHeader(isHeader: Boolean, header: String, val activity: KlassInfoActivity) :
    SectionEntity<User>(isHeader, header)
