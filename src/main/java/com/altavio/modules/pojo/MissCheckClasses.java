/*
 * Holder for three integer id lists: students, teachers and can_miss_check_students.
 */
package com.altavio.modules.pojo;

import java.util.List;

public class MissCheckClasses {
    public List<Integer> student_ids;
    public List<Integer> teacher_ids;
    public List<Integer> can_miss_check_students;
}
