/*
 * Teacher member row: it keeps user and passes o to SectionEntity as its item.
 */
package com.altavio.modules.view.teacher.klass.activity

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.modules.pojo.org.User

class TeacherMemberItem(val user: User, o: User) : SectionEntity<User>(o)
