/*
 * Section header row titling the student group, which also keeps a reference to the activity.
 */
package com.altavio.modules.view.teacher.klass.activity

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.modules.pojo.org.User

class StudentSectionHeader(isHeader: Boolean, header: String, val activity: KlassInfoActivity) :
    SectionEntity<User>(isHeader, header)
