/*
 * Answers how the signed-in user and other users are related by querying the local ActiveAndroid
 * tables for User and UserRelation. A UserRelation row links the user in its me column to a
 * related user in its kith column and has a numeric role. The guardian-named queries match role 6;
 * the followed- and record-named queries match any other role. Most methods find the signed-in
 * user through OrgCache.THIS.getMyProfile() and need that profile loaded, while the child-side
 * queries take ids directly. The merging methods combine the single-category lists into one list
 * without duplicate ids, ordered by first appearance.
 */
package com.altavio.modules.cache;

import com.activeandroid.query.Select;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.org.UserRelation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A stateless single-constant enum; every answer comes from the database when the method is
 * called, and nothing is held in memory.
 */
public enum UserRelationsCache {
    THIS;

    /**
     * 角色相关方法
     */
    public boolean isMyChildren(int childId) {
        // Uses the same conditions as getMyChildren plus u.id = childId, and answers with a count,
        // so only existence matters. The profile is used without a null check, so it must be
        // loaded.
        User currentUser = OrgCache.THIS.getMyProfile();
        int currentUserId = currentUser.id;
        return new Select().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.me = u.id")
                .where("ur.kith = ?", currentUserId)
                .and("ur.role = ?", 6)
                .and("u.created_by = ?", currentUserId)
                .and(" u.id = ?", childId)
                .orderBy("id")
                .count() > 0;
    }

    /**
     * 是否当前登录用户的孩子的监护人
     */
    public boolean isChildGuardian(int kithId) {
        User currentUser = OrgCache.THIS.getMyProfile();
        int currentUserId = currentUser.id;
        // Checks UserRelation alone, with kithId on the me side and the signed-in user on the kith
        // side.
        return new Select().from(UserRelation.class)
                .where("me = ?", kithId)
                .and("role = ?", 6)
                .and("kith = ?", currentUserId)
                .count() > 0;
    }

    public UserRelation getUserRelation(int meId, int kithId) {
        // executeSingle gives the first matching row, or null when the pair has no relation;
        // swapping meId and kithId asks a different question.
        return new Select().from(UserRelation.class)
                .where("me = ?", meId)
                .and("kith = ?", kithId)
                .executeSingle();
    }

    /**
     * 获取当前用户的孩子
     */
    public List<User> getMyChildren() {
        User currentUser = OrgCache.THIS.getMyProfile();
        // This is the one profile-based method here that returns an empty list when no profile is
        // loaded.
        if (currentUser == null) {
            return new ArrayList<>();
        }
        int currentUserId = currentUser.id;
        // Needs both a role-6 relation to the signed-in user and the signed-in user as creator of
        // the child, so the result is a subset of getMyGuardianChildren.
        return new Select().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.me = u.id")
                .where("ur.kith = ?", currentUserId)
                .and("ur.role = ?", 6)
                .and("u.created_by = ?", currentUserId)
                .orderBy("ur.id")
                .execute();
    }

    /**
     * 获取我作为监护人的人
     */
    public List<User> getMyGuardianChildren() {
        User currentUser = OrgCache.THIS.getMyProfile();
        int currentUserId = currentUser.id;
        // Leaves out the created_by condition of getMyChildren. Children the signed-in user did
        // not create, but has a role-6 relation to, are included as well.
        List<User> values = new Select().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.me = u.id")
                .where("ur.kith = ?", currentUserId)
                .and("ur.role = ?", 6)
                .orderBy("ur.id")
                .execute();
        return values;
    }

    public int getMyGuardianChildrenCount() {
        User currentUser = OrgCache.THIS.getMyProfile();
        int currentUserId = currentUser.id;
        // The count variants add distinct; the matching list methods do not.
        int values = new Select().distinct().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.me = u.id")
                .where("ur.kith = ?", currentUserId)
                .and("ur.role = ?", 6)
                .orderBy("ur.id")
                .count();
        return values;
    }

    /**
     * 获取我作为关注者的人员
     */
    public List<User> getMyFollowedChildren() {
        User currentUser = OrgCache.THIS.getMyProfile();
        int currentUserId = currentUser.id;
        // Same join as getMyGuardianChildren, but with every role except 6.
        List<User> values = new Select().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.me = u.id")
                .where("ur.kith = ?", currentUserId)
                .and("ur.role != ?", 6)
                .orderBy("ur.id")
                .execute();
        return values;
    }

    public int getMyFollowedChildrenCount() {
        User currentUser = OrgCache.THIS.getMyProfile();
        int currentUserId = currentUser.id;
        return new Select().distinct().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.me = u.id")
                .where("ur.kith = ?", currentUserId)
                .and("ur.role != ?", 6)
                .orderBy("ur.id")
                .count();
    }

    public List<User> getMyCanAddRecordChildren() {
        User currentUser = OrgCache.THIS.getMyProfile();
        int currentUserId = currentUser.id;
        // Like getMyFollowedChildren, but the relation row must also have can_add_record set to
        // true.
        List<User> values = new Select().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.me = u.id")
                .where("ur.kith = ?", currentUserId)
                .and("ur.role != ?", 6)
                .and("ur.can_add_record = ?", Boolean.TRUE)
                .orderBy("ur.id")
                .execute();
        return values;
    }

    public int getMyCanAddRecordChildrenCount() {
        User currentUser = OrgCache.THIS.getMyProfile();
        int currentUserId = currentUser.id;
        return new Select().distinct().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.me = u.id")
                .where("ur.kith = ?", currentUserId)
                .and("ur.role != ?", 6)
                .and("ur.can_add_record = ?", Boolean.TRUE)
                .orderBy("ur.id")
                .count();
    }

    /**
     * 获取用户有关联的孩子
     */
    public List<User> getMyRelationsChildren() {
        // Keyed by user id in a LinkedHashMap, so a child found in several categories appears
        // once. It keeps the position where it first appeared but holds the User object from the
        // last list containing it. Example: child 5 in both getMyChildren and
        // getMyFollowedChildren stays at its first-list position but carries the followed-list
        // object.
        LinkedHashMap<Integer, User> users = new LinkedHashMap<>();
        List<User> myChildren = getMyChildren();
        for (User child : myChildren) {
            users.put(child.id, child);
        }
        List<User> guardianChildren = getMyGuardianChildren();
        for (User child : guardianChildren) {
            users.put(child.id, child);
        }
        List<User> followedChildren = getMyFollowedChildren();
        for (User child : followedChildren) {
            users.put(child.id, child);
        }
        ArrayList<User> result = new ArrayList<>();
        result.addAll(users.values());
        return result;
    }

    public List<Integer> getMyRelationsChildrenId() {
        List<Integer> result = new ArrayList<>();
        List<User> relationsChildren = this.getMyRelationsChildren();
        for (User child : relationsChildren) {
            result.add(child.id);
        }
        return result;
    }

    /**
     * 获取我的孩子、我监护的孩子及我可添加记录的孩子
     */
    public List<User> getMyCloseRelationsChildren() {
        // Same merge as getMyRelationsChildren, except the third source is
        // getMyCanAddRecordChildren, so followed children without can_add_record are left out.
        LinkedHashMap<Integer, User> users = new LinkedHashMap<>();
        List<User> myChildren = getMyChildren();
        for (User child : myChildren) {
            users.put(child.id, child);
        }
        List<User> guardianChildren = getMyGuardianChildren();
        for (User child : guardianChildren) {
            users.put(child.id, child);
        }
        List<User> recordChildren =  getMyCanAddRecordChildren();
        for (User child : recordChildren) {
            users.put(child.id, child);
        }
        ArrayList<User> result = new ArrayList<>();
        result.addAll(users.values());
        return result;
    }

    public List<Integer> getMyCloseRelationsChildrenId() {
        List<Integer> result = new ArrayList<>();
        List<User> closeRelationsChildren = this.getMyCloseRelationsChildren();
        for (User child : closeRelationsChildren) {
            result.add(child.id);
        }
        return result;
    }

    public List<Integer> getMyChildrenWithGuardianIds() {
        // Merges only the first two sources and returns just the ids, in first-appearance order.
        LinkedHashMap<Integer, User> users = new LinkedHashMap<>();
        List<User> myChildren = getMyChildren();
        for (User child : myChildren) {
            users.put(child.id, child);
        }
        List<User> guardianChildren = getMyGuardianChildren();
        for (User child : guardianChildren) {
            users.put(child.id, child);
        }
        ArrayList<Integer> result = new ArrayList<>();
        result.addAll(users.keySet());
        return result;
    }

    /**
     * 获取我所有孩子的ID
     */
    public List<Integer> getMyChildrenId() {
        List<Integer> result = new ArrayList<>();
        List<User> myChildren = getMyChildren();
        for (User child : myChildren) {
            result.add(child.id);
        }
        return result;
    }

    public List<Integer> getMyGuardianUserIds() {
        List<Integer> result = new ArrayList<>();
        List<User> guardianChildren = getMyGuardianChildren();
        // Returns the ids of the users from getMyGuardianChildren in the same order, including any
        // repeats in that list.
        for (User child : guardianChildren) {
            result.add(child.id);
        }
        return result;
    }

    /**
     * 获取孩子的关联人
     */
    public List<User> getChildRelationUsers(int childId) {
        // Joins on the kith side, the reverse of the my-children queries, so it returns the users
        // related to childId with any role.
        List<User> values = new Select().distinct().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.kith = u.id")
                .where("ur.me = ?", childId)
                .orderBy("ur.id")
                .execute();
        return values;
    }

    /**
     * 获取孩子的监护人
     */
    public List<User> getChildGuardianUsers(int childId) {
        return new Select().distinct().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.kith = u.id")
                .where("ur.me = ?", childId)
                .and("ur.role = ?", 6)
                .orderBy("ur.id")
                .execute();
    }

    /**
     * 获取孩子的关注者
     */
    public List<User> getChildFollowedUsers(int childId) {
        return new Select().distinct().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.kith = u.id")
                .where("ur.me = ?", childId)
                .and("ur.role <> ?", 6)
                .orderBy("ur.id")
                .execute();
    }

    /**
     * 返回所有作为关联人的用户
     */
    public List<User> getInvitedKith() {
        // Has no filter on the signed-in user or the role; it returns each user who is the kith of
        // any stored relation.
        List<User> values = new Select().distinct().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.kith = u.id")
                .orderBy("ur.id")
                .execute();
        return values;
    }

    public int getInvitedKithCount() {
        // Counts the same join as getInvitedKith, without ordering.
        return new Select().distinct().from(User.class).as("u").innerJoin(UserRelation.class).as("ur").
                on("ur.kith = u.id")
                .count();
    }

    public boolean isChildGuardian(int childId, int currentUserId) {
        // Takes the user id as a parameter, so unlike isChildGuardian(int) it needs no loaded
        // profile.
        boolean isGuardian = new Select()
                .from(UserRelation.class)
                .where("me = ?", childId)
                .and("role = ?", 6)
                .and("kith = ?", currentUserId)
                .count() > 0;
        return isGuardian;
    }
}
