/*
 * Holds students keyed by user id plus class membership rows, and turns them into a deduplicated
 * student list ordered by membership.
 */
package com.altavio.modules.pojo.org;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrgClassStudent {

    public Map<Integer, User> students;
    public List<ClassMember> members;

    /**
     * Returns an empty list when either input is null or empty; otherwise keeps the first hit per
     * user id that has a map entry, e.g. ids 5, 5, 9, 7 with students 5 and 7 give [5, 7].
     */
    public List<User> getDistinctStudents(){
        List<User> stdList = new ArrayList<>();
        if (students == null || students.isEmpty()){
            return stdList;
        }

        Set<Integer> ids = new HashSet<>();
        if (members == null || members.isEmpty()){
            return stdList;
        }

        for (ClassMember member : members){
            if (!ids.contains(member.user_id) && students.get(member.user_id) != null){
                stdList.add(students.get(member.user_id));
                ids.add(member.user_id);
            }
        }

        return stdList;
    }

    public static class ClassMember {
        public int id;
        public int user_id;
        public int class_id;
        public List<Integer> role_ids;
    }

}
