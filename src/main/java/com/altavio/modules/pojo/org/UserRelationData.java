/*
 * Bundles roles, relations, groups, users, user-group links and the card_attendance_child_ids list
 * in one container.
 */
package com.altavio.modules.pojo.org;

import java.util.List;

public class UserRelationData {
    public List<Role> roles;
    public List<UserRelation> user_relations;
    public List<Group> groups;
    public List<User> users;
    public List<UserGroups> user_groups;
    public List<Integer> card_attendance_child_ids;
}
