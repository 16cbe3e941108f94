/*
 * Keeps the signed-in user's organization data: users, user relations, classes with their
 * memberships, groups, and school details. Update methods write ActiveAndroid tables, mostly
 * inside one transaction per batch, or put values into the application's key-value cache. Read
 * methods either query those tables, often joining User with UserRelation or OrgClass.ClassUser,
 * or build on a user map that is filled lazily from the User table. The current user's profile
 * lives in a static field backed by a JSON entry in the key-value cache, and most relation and
 * class readers look up that profile's id. Many list readers return the user's own children,
 * students or classes first and everyone else after, with each part sorted by pinyin.
 */
package com.altavio.modules.cache;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.melsadex.android.log.MELog;
import com.github.stuxuhai.jpinyin.ChineseHelper;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.draft.Draft;
import com.altavio.modules.pojo.newrecord.cache.RecordAddDraftsCache;
import com.altavio.modules.pojo.notification.BulletinTemplate;
import com.altavio.modules.pojo.org.Group;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.Role;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.org.UserRelation;
import com.altavio.modules.pojo.unread.UnReadCount;
import com.altavio.utils.DBUtils;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.SortUtils;
import com.altavio.utils.StringUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * The single constant THIS is the shared instance. Every member is reached through it, and the
 * state below is shared by all callers.
 */
public enum OrgCache {

    THIS;

    /**
     * Maps user id to User. getUserCacheMap fills it from the User table only while it is empty,
     * and updateUserCache adds to it. destroy empties it, and so does a failed pinyin batch.
     * deleteUserById, deleteUserByIdList and destroyUserCache touch only the table, so removed
     * users stay here until the map is emptied.
     */
    private HashMap<Integer, User> mUserMap = new HashMap<Integer, User>();

    /**
     * Static, so it is shared by the whole process. getMyProfile restores it from the
     * "cache_my_profile" JSON entry whenever it is null.
     */
    private static User mCurrentUser;

    /**
     * Writes the JSON entry first, then the field, then the table row. The JSON entry is what
     * getMyProfile reads after the field is lost. A null user is written as JSON and to the field
     * before user.save() fails on it.
     */
    public void updateMyProfile(User user) {
        MainApplication.getCache().put("cache_my_profile", GsonHelper.THIS.getGson().toJson(user));
        mCurrentUser = user;
        user.save();
    }

    /**
     * Lazy restore: if reading or parsing the stored JSON throws, the exception is dropped and
     * null is returned. The field stays null, so the next call tries again.
     */
    public User getMyProfile() {
        if (null == mCurrentUser) {
            try {
                String profile = MainApplication.getCache().getAsString("cache_my_profile");
                mCurrentUser = GsonHelper.THIS.getGson().fromJson(profile, User.class);
            } catch (Exception e) {
                //do nothing
            }
        }
        return mCurrentUser;
    }

    /**
     * The phone number is kept only in the key-value cache under its own key, apart from the
     * profile JSON and the User table.
     */
    public void updatePhoneNumber(String phoneNumber) {
        MainApplication.getCache().put("cache_profile_phone_number", phoneNumber);
    }

    public String getPhoneNumber() {
        return MainApplication.getCache().getAsString("cache_profile_phone_number");
    }

    /**
     * Saves a batch of users in one transaction. Each user gets a lowercase search key in
     * username_pinyin, and the batch is merged into mUserMap. A null collection does nothing, and
     * null elements are skipped. A PinyinException rolls back the whole batch and resets the
     * in-memory state. Other exceptions are not caught here: the finally block ends the
     * transaction without marking it successful, and the exception reaches the caller.
     */
    public void updateUserCache(Collection<User> userCollection) {
        if (null == userCollection) {
            return;
        }
        // The profile is read before the loop because updateMyProfile inside the loop replaces
        // both the static field and the JSON entry. The catch block needs this earlier copy to put
        // them back.
        User user_me = getMyProfile();
        ActiveAndroid.beginTransaction();
        try {
            for (User user : userCollection) {
                if (null == user) {
                    continue;
                }
                String name;
                // The display name is preferred. The nickname is used only when the name is empty.
                // If both are empty, username_pinyin is left as it arrived.
                if (StringUtils.isNotEmpty(user.name)) {
                    name = user.name;
                } else {
                    name = user.nickname;
                }
                if (StringUtils.isNotEmpty(name)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each Chinese character becomes its toneless pinyin with no separator, and
                    // every other character is copied unchanged. For example, one character whose
                    // pinyin is "wang" followed by "Lee" gives "wangLee", which the lowercasing
                    // below turns into "wanglee".
                    for (int i = 0; i < name.length(); i++) {
                        char chr = name.charAt(i);
                        if (ChineseHelper.isChinese(chr)) {
                            stringBuilder.append(PinyinHelper.convertToPinyinString(String.valueOf(chr), "",
                                    PinyinFormat.WITHOUT_TONE));
                        } else {
                            stringBuilder.append(chr);
                        }
                    }
                    user.username_pinyin = stringBuilder.toString().toLowerCase();
                }
                // Each contact is tied to its owner through user_id before being saved, so contact
                // rows can be found by user later.
                if ((null != user.contacts) && (!user.contacts.isEmpty())) {
                    for (User.Contact contact : user.contacts) {
                        contact.user_id = user.id;
                        contact.save();
                    }
                }

                // The row is saved before the map entry is set. The map therefore holds the same
                // object the table row came from, pinyin key included.
                user.save();
                mUserMap.put(user.id, user);
                // When the batch contains the current user, the profile is refreshed everywhere:
                // field, JSON entry, and a second save of the row.
                if ((null != user_me) && (user_me.id == user.id)) {
                    updateMyProfile(user);
                }
            }
            // Only reached when the whole loop finishes. Without it, endTransaction in finally
            // discards every save in the batch.
            ActiveAndroid.setTransactionSuccessful();
        } catch (PinyinException e) {
            // Nothing from this batch is kept in the table, so the in-memory copies go back to it.
            mUserMap.clear();
            // Inside the loop, updateMyProfile may already have replaced the profile. This puts
            // the copy from before the batch back into both the field and the JSON entry.
            if (null != user_me) {
                mCurrentUser = user_me;
                MainApplication.getCache().put("cache_my_profile", GsonHelper.THIS.getGson().toJson(user_me));
            }
            MELog.e(e.getMessage());
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Goes through getUserCacheMap, so the first call after the map is emptied reloads the whole
     * User table. Returns null for an id that is not cached.
     */
    public User getUserCacheById(Integer userId) {
        return getUserCacheMap().get(userId);
    }

    /**
     * Reads the table directly, skipping mUserMap. It can see rows the map has not picked up, and
     * it no longer sees rows that were deleted.
     */
    public User getUserById(Integer userId) {
        return new Select().from(User.class).where("id = ? ", userId).executeSingle();
    }

    /**
     * The ids are joined into a literal IN list; for example, [3, 7] becomes "id in (3,7)". An
     * empty or null list returns an empty list before any query is built.
     */
    public List<User> getUserCacheByIdList(List<Integer> idList) {
        if (LetuUtils.isEmptyForList(idList)) {
            return new ArrayList<>();
        }
        From from = new Select().from(User.class).where("id in (" + StringUtils.join(idList.iterator(), ",") + ")");
        return from.execute();
    }

    /**
     * Returns the live field, not a copy, so a caller that changes the map changes the shared
     * cache. The query sorts by username_pinyin and adds english_name as a second key only when
     * the user config flag priority_display_en_name is set.
     */
    public HashMap<Integer, User> getUserCacheMap() {
        if (mUserMap.isEmpty()) {
            From from = new Select().from(User.class);
            List<String> strings = new ArrayList<>();
            strings.add("username_pinyin");
            if (ConfigCache.THIS.getUserConfig().priority_display_en_name) {
                strings.add("english_name");
            }
            from.orderBy(StringUtils.join(strings.toArray(), ","));
            for (User user : from.<User>execute()) {
                mUserMap.put(user.id, user);
            }
        }
        return mUserMap;
    }

    /**
     * Builds a new map on every call and never touches mUserMap. A user matches when the text
     * appears anywhere in name, username_pinyin or english_name; for example, "li" becomes the
     * pattern "%li%" for all three.
     */
    public HashMap<Integer, User> getUserCacheMapBySearchText(String searchText) {
        HashMap<Integer, User> userCacheMap = new HashMap<>();

        From from = new Select().from(User.class);
        List<String> strings = new ArrayList<>();
        strings.add("username_pinyin");
        if (ConfigCache.THIS.getUserConfig().priority_display_en_name) {
            strings.add("english_name");
        }
        from.where("name like ?", getLikeParams(searchText)).or("username_pinyin like ?", getLikeParams(searchText)).or("english_name like ?", getLikeParams(searchText)).orderBy(StringUtils.join(strings.toArray(), ","));
        List<User> userList = from.execute();
        for (User user : userList) {
            userCacheMap.put(user.id, user);
        }
        return userCacheMap;
    }

    public void deleteUserById(Integer userId) {
        new Delete().from(User.class).where("id = ?", userId).execute();
    }

    /**
     * The list must not be null. Its ids are joined into a literal IN list, as in
     * getUserCacheByIdList.
     */
    public void deleteUserByIdList(List<Integer> integerList) {
        new Delete().from(User.class).where("id in " + "(" + StringUtils.join(integerList.toArray(), ",") + ")").execute();

    }

    /**
     * All roles are saved in one transaction. A null or empty list still opens and commits an
     * empty transaction.
     */
    public void updateRoleCache(List<Role> roles) {
        ActiveAndroid.beginTransaction();
        try {
            if ((null != roles) && (!roles.isEmpty())) {
                for (Role role : roles) {
                    role.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Merges into the group map stored in the key-value cache instead of replacing it. For
     * example, stored {1:A, 2:B} plus incoming [2:B', 3:C] gives {1:A, 2:B', 3:C}. A null or empty
     * list leaves the stored map as it is.
     */
    public void updateGroupCache(List<Group> groups) {
        if ((null != groups) && (!groups.isEmpty())) {
            // getGroupCacheMap can return null before any groups have been stored, so null is
            // treated as an empty map.
            HashMap<Integer, Group> groupHashMap = getGroupCacheMap();
            if (null == groupHashMap) {
                groupHashMap = new HashMap<>();
            }
            for (Group group : groups) {
                groupHashMap.put(group.id, group);
            }
            MainApplication.getCache().put("cache_group", groupHashMap);
        }

    }

    /**
     * Empties the relations table and blanks the stored relation data string, so both relation
     * sources are cleared together.
     */
    public void destroyUserRelations() {
        new Delete().from(UserRelation.class).execute();
        MainApplication.getCache().put("cache_userrelation_data", "");
    }

    public void destroyUserCache() {
        new Delete().from(User.class).execute();
    }

    /**
     * Same pattern as updateRoleCache: one transaction for the whole list, and a null or empty
     * list commits nothing.
     */
    public void updateRelations(List<UserRelation> relations) {
        ActiveAndroid.beginTransaction();
        try {
            if ((null != relations) && (!relations.isEmpty())) {
                for (UserRelation relation : relations) {
                    relation.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    /**
     * Never returns null: with no rows, the map is empty. Entries are keyed by relation id in
     * query order, and a repeated id keeps the last row.
     */
    public LinkedHashMap<Integer, UserRelation> getRelations() {
        From from = new Select().from(UserRelation.class);
        List<UserRelation> relations = from.execute();
        LinkedHashMap<Integer, UserRelation> relationHashMap = new LinkedHashMap<>();

        if ((null != relations) && (!relations.isEmpty())) {
            for (UserRelation relation : relations) {
                relationHashMap.put(relation.id, relation);
            }
        }
        return relationHashMap;
    }

    /**
     * The affected user ids, taken from each relation's me, are read before the delete, because
     * the rows are gone afterwards. For example, ids [10, 11] where only 10 exists with me = 42
     * delete with "id in (10,11) " and post "cache.child.remove" carrying [42].
     */
    public void deleteRelations(List<Integer> relationIds) {
        HashMap<Integer, UserRelation> map = getRelations();
        List<Integer> userIds = new ArrayList<Integer>();
        if (null != map) {
            for (Integer id : relationIds) {
                if (map.containsKey(id)) {
                    userIds.add(map.get(id).me);
                }
            }

            From from = new Delete().from(UserRelation.class)
                    .where("id in " + "(" + StringUtils.join(relationIds.toArray(), ",") + ") ");
            from.execute();
        }
        // The event is posted whether or not any id matched, so listeners can receive an empty
        // list.
        EventBus.getDefault().post(new EventMessage<List<Integer>>("cache.child.remove", userIds));
    }

    /**
     * A child is a user u with a relation where ur.me is u, ur.kith is the current user and role
     * is 6, and u must also have been created by the current user. Without a profile, the result
     * is Collections.emptyList(), which cannot be changed. The SQL ORDER BY on id is then replaced
     * by the pinyin sort.
     */
    public List<User> getMyChildren() {
        User user_me = getMyProfile();
        if (null == user_me) {
            Logger.e("my profile is empty.");
            return Collections.emptyList();
        }

        List<User> users = new Select()
                .from(User.class)
                .as("u")
                .innerJoin(UserRelation.class)
                .as("ur")
                .on("ur.me = u.id").where("ur.kith = ?", user_me.id)
                .and("ur.role = ?", 6)
                .and("u.created_by = ?", user_me.id)
                .orderBy("id")
                .execute();
        SortUtils.sortByPinyin(users);
        return users;
    }

    /**
     * Ids in the same order as the sorted getMyChildren result.
     */
    public List<Integer> getMyChildrenId() {
        List<User> users = OrgCache.THIS.getMyChildren();
        List<Integer> idList = new ArrayList<>();
        for (User user : users) {
            idList.add(user.id);
        }
        return idList;
    }

    public List<Integer> getUserRelationIds() {
        List<Integer> ids = new ArrayList<>();
        List<User> users = getUserRelationUsers();
        for (User user : users) {
            ids.add(user.id);
        }
        return ids;
    }

    /**
     * Builds display text from the nicknames of up to three reviewers, joined with "、", followed
     * by a localized suffix that carries the count of reviewers not shown. Only ids found among
     * getUserRelationUsers that have a non-empty nickname are shown. reviewed_by must not be null.
     */
    public String getBehaviorNickNameString(ArrayList<Integer> reviewed_by) {
        List<String> nickNameList = new ArrayList<>();
        Map<Integer, User> userMap = new HashMap<>();
        for (User user : THIS.getUserRelationUsers()) {
            userMap.put(user.id, user);
        }
        // Trace: reviewed_by [5, 8, 9, 12] where 9 is unknown. 5 and 8 are added, 9 is skipped, 12
        // is added, and the loop stops at three names. The count is then 4 - 3 = 1.
        for (int i = 0; i < reviewed_by.size(); i++) {
            if (nickNameList.size() < 3) {
                int id = reviewed_by.get(i);
                if (userMap.containsKey(id)) {
                    User user = userMap.get(id);
                    String nickName = user.getNickName();
                    if (StringUtils.isNotEmpty(nickName)) {
                        nickNameList.add(nickName);
                    }
                }
            } else {
                break;
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringUtils.join(nickNameList.toArray(), "、"));

        // Unknown ids and ids with empty nicknames are counted in the suffix number along with
        // those cut off after three. The suffix is left out only when every id produced a name.
        int count = reviewed_by.size() - nickNameList.size();
        if (0 != count) {
            stringBuilder.append(MainApplication.getInstance().getString(R.string.notification_parent_child_name, String.valueOf(count))
            );
        }

        return stringBuilder.toString();
    }

    /**
     * Same as getBehaviorNickNameString, except that names come from getName() instead of
     * getNickName().
     */
    public String getBehaviorChildString(ArrayList<Integer> reviewed_by) {
        List<String> nickNameList = new ArrayList<>();
        Map<Integer, User> userMap = new HashMap<>();
        for (User user : THIS.getUserRelationUsers()) {
            userMap.put(user.id, user);
        }
        for (int i = 0; i < reviewed_by.size(); i++) {
            if (nickNameList.size() < 3) {
                int id = reviewed_by.get(i);
                if (userMap.containsKey(id)) {
                    User user = userMap.get(id);
                    String nickName = user.getName();
                    if (StringUtils.isNotEmpty(nickName)) {
                        nickNameList.add(nickName);
                    }
                }
            } else {
                break;
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringUtils.join(nickNameList.toArray(), "、"));

        int count = reviewed_by.size() - nickNameList.size();
        if (0 != count) {
            stringBuilder.append(MainApplication.getInstance().getString(R.string.notification_parent_child_name, String.valueOf(count))
            );
        }

        return stringBuilder.toString();
    }

    /**
     * Same selection as getBehaviorChildString, returned as styled text. The joined names are
     * bold, then a space and the optional count suffix follow in normal style.
     */
    public SpannableStringBuilder getBehaviorChildStringBuilder(ArrayList<Integer> reviewed_by) {
        List<String> nickNameList = new ArrayList<>();
        Map<Integer, User> userMap = new HashMap<>();
        for (User user : THIS.getUserRelationUsers()) {
            userMap.put(user.id, user);
        }
        for (int i = 0; i < reviewed_by.size(); i++) {
            if (nickNameList.size() < 3) {
                int id = reviewed_by.get(i);
                if (userMap.containsKey(id)) {
                    User user = userMap.get(id);
                    String nickName = user.getName();
                    if (StringUtils.isNotEmpty(nickName)) {
                        nickNameList.add(nickName);
                    }
                }
            } else {
                break;
            }
        }

        String childName = StringUtils.join(nickNameList.toArray(), "、");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(childName);
        // SPAN_INCLUSIVE_EXCLUSIVE does not grow the span for text appended at its end, so the
        // space and suffix below stay unbolded. With no names, the span is empty and the text
        // starts with the space.
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, childName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        stringBuilder.append(" ");
        int count = reviewed_by.size() - nickNameList.size();
        if (0 != count) {
            stringBuilder.append(MainApplication.getInstance().getString(R.string.notification_parent_child_name, String.valueOf(count))
            );
        }

        return stringBuilder;
    }

    /**
     * Collects the users on the me side of every relation whose kith is the current user. Each
     * user appears once, and that user's first relation in the sorted order decides their
     * position. A relation whose me is not in the user map adds a null element.
     */
    public List<User> getUserRelationUsers() {
        List<User> userList = new ArrayList<>();
        final User user_me = getMyProfile();
        Set<Integer> alreadyIds = new HashSet<>();
        final HashMap<Integer, UserRelation> relationHashMap = getRelations();
        if (null == relationHashMap) {
            return new ArrayList<>();
        }
        // Arrays.asList gives a fixed-size list backed by a new array. It can be sorted in place,
        // but nothing can be added to it or removed from it.
        List<UserRelation> userRelationList = Arrays.asList(relationHashMap.values().toArray(new UserRelation[]{}));
        final Map<Integer, User> userMap = getUserCacheMap();
        try {
            // Returning 1 places lhs after rhs. Users created by the current user are therefore
            // pushed forward first, then role-6 relations ahead of others. The comparator never
            // returns 0.
            Collections.sort(userRelationList, new Comparator<UserRelation>() {
                @Override
                public int compare(UserRelation lhs, UserRelation rhs) {
                    User user1 = userMap.get(rhs.me);
                    if ((null != user1) && (user1.created_by == user_me.id)) {
                        return 1;
                    }
                    if ((lhs.role != 6) && (rhs.role == 6)) {
                        return 1;
                    }
                    return -1;
                }
            });
        } catch (Exception e) {
        }


        for (UserRelation relation : userRelationList) {
            // This reads user_me.id, so the current profile must be present when this loop runs.
            if ((user_me.id == relation.kith)) {
                if (!alreadyIds.contains(relation.me)) {
                    alreadyIds.add(relation.me);
                    userList.add(userMap.get(relation.me));
                }
            }
        }
        return userList;
    }

    /**
     * Like getUserRelationUsers, but it keeps only role-6 relations, and the sort only pushes
     * forward users created by the current user. Can contain null for users missing from the
     * cache.
     */
    public List<User> getMyGuardianUsers() {
        List<User> userList = new ArrayList<>();
        final User user_me = getMyProfile();
        Set<Integer> alreadyIds = new HashSet<>();
        final HashMap<Integer, UserRelation> relationHashMap = getRelations();
        if (null == relationHashMap) {
            return new ArrayList<>();
        }
        List<UserRelation> userRelationList = Arrays.asList(relationHashMap.values().toArray(new UserRelation[]{}));
        final Map<Integer, User> userMap = getUserCacheMap();

        try {
            Collections.sort(userRelationList, new Comparator<UserRelation>() {
                @Override
                public int compare(UserRelation lhs, UserRelation rhs) {
                    User user1 = userMap.get(rhs.me);
                    if (null != user1) {
                        if (user1.created_by == user_me.id) {
                            return 1;
                        }
                    }
                    return -1;
                }
            });
        } catch (Exception e) {
        }

        for (UserRelation relation : userRelationList) {
            if ((user_me.id == relation.kith) && (6 == relation.role)) {
                if (!alreadyIds.contains(relation.me)) {
                    alreadyIds.add(relation.me);
                    userList.add(userMap.get(relation.me));
                }
            }
        }
        return userList;
    }

    /**
     * Inverse of getMyGuardianUsers: for child id me, returns the users on the kith side of that
     * child's role-6 relations, sorted by pinyin.
     */
    public List<User> getGuardianUserByChildId(int me) {
        From from = new Select()
                .from(User.class)
                .as("u")
                .innerJoin(UserRelation.class)
                .as("r")
                .on("r.kith = u.id")
                .where("r.role = ?", 6)
                .and("r.me = ?", me);
        List<User> result = from.execute();
        SortUtils.sortByPinyin(result);
        return result;
    }

    /**
     * Same join, but it keeps every relation role except 6.
     */
    public List<User> getNotGuardianUserByChildId(int me) {
        From from = new Select()
                .from(User.class)
                .as("u")
                .innerJoin(UserRelation.class)
                .as("r")
                .on("r.kith = u.id")
                .where("r.role <> ?", 6)
                .and("r.me = ?", me);
        List<User> result = from.execute();
        SortUtils.sortByPinyin(result);
        return result;
    }

    /**
     * Skips the null elements that getMyGuardianUsers adds for users missing from the cache.
     */
    public List<Integer> getMyGuardianUserIds() {
        List<Integer> ids = new ArrayList<>();
        for (User user : getMyGuardianUsers()) {
            if (null != user) {
                ids.add(user.id);
            }
        }
        return ids;
    }

    /**
     * Compares by id, not by object identity, because the guardian list holds the cached User
     * instances rather than the argument.
     */
    public boolean isMyGuardian(User me) {
        if (me == null) {
            return false;
        }
        List<User> guardians = getMyGuardianUsers();
        if (guardians == null || guardians.size() == 0) {
            return false;
        }

        for (User user : guardians) {
            if ((null != user) && (user.id == me.id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The children list is extended in place with role-6 relation users whose ids are not already
     * among the children. Null elements are skipped.
     */
    public List<User> getMyChildrenWithGuardian() {
        List<User> myChildrenWithGuardian = getMyChildren();
        List<Integer> childrenIds = getMyChildrenId();
        for (User user : getMyGuardianUsers()) {
            if (user == null) {
                continue;
            }
            if (!childrenIds.contains(user.id)) {
                myChildrenWithGuardian.add(user);
            }
        }
        return myChildrenWithGuardian;
    }


    /**
     * Same merge as getMyChildrenWithGuardian, done on ids: the children ids come first, followed
     * by new guardian ids in their order.
     */
    public List<Integer> getMyChildrenWithGuardianIds() {
        List<Integer> ids = getMyChildrenId();
        for (User user : getMyGuardianUsers()) {
            if (user == null) {
                continue;
            }
            if (!ids.contains(user.id)) {
                ids.add(user.id);
            }
        }
        return ids;
    }

    /**
     * Removes users whose is_born is false. The source list holds no nulls, because
     * getMyChildrenWithGuardian skipped them.
     */
    public List<User> getMyBornChildrenWithGuardian() {
        List<User> myBornChildrenWithGuardian = getMyChildrenWithGuardian();
        Iterator<User> iterator = myBornChildrenWithGuardian.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            if (!user.is_born) {
                iterator.remove();
            }
        }

        return myBornChildrenWithGuardian;

    }

    public List<Integer> getMyBornChildrenWithGuardianIds() {
        List<Integer> ids = new ArrayList<>();
        List<User> users = getMyBornChildrenWithGuardian();
        for (User user : users) {
            ids.add(user.id);
        }
        return ids;
    }

    /**
     * Like getMyGuardianUsers, but the filter is can_add_record on the relation instead of role 6.
     * It can contain null for users missing from the cache.
     */
    public List<User> getMyCanAddRecordUsers() {
        List<User> userList = new ArrayList<>();
        final User user_me = getMyProfile();
        Set<Integer> alreadyIds = new HashSet<>();
        final HashMap<Integer, UserRelation> relationHashMap = getRelations();
        if (null == relationHashMap) {
            return new ArrayList<>();
        }
        List<UserRelation> userRelationList = Arrays.asList(relationHashMap.values().toArray(new UserRelation[]{}));
        final Map<Integer, User> userMap = getUserCacheMap();

        try {
            Collections.sort(userRelationList, new Comparator<UserRelation>() {
                @Override
                public int compare(UserRelation lhs, UserRelation rhs) {
                    User user1 = userMap.get(rhs.me);
                    if (null != user1) {
                        if (user1.created_by == user_me.id) {
                            return 1;
                        }
                    }
                    return -1;
                }
            });
        } catch (Exception e) {
        }

        for (UserRelation relation : userRelationList) {
            if ((user_me.id == relation.kith) && (relation.can_add_record)) {
                if (!alreadyIds.contains(relation.me)) {
                    alreadyIds.add(relation.me);
                    userList.add(userMap.get(relation.me));
                }
            }
        }
        return userList;
    }

    /**
     * Both extra lists are checked only against the children ids, not against each other. A user
     * who is both a role-6 relation and can_add_record is therefore added twice.
     */
    public List<User> getMyChildrenWithGuardianAndCloseKith() {
        List<User> myChildrenWithGuardian = getMyChildren();
        List<Integer> childrenIds = getMyChildrenId();
        for (User user : getMyGuardianUsers()) {
            if (user == null) {
                continue;
            }
            if (!childrenIds.contains(user.id)) {
                myChildrenWithGuardian.add(user);
            }
        }

        for (User user : getMyCanAddRecordUsers()) {
            if (user == null) {
                continue;
            }
            if (!childrenIds.contains(user.id)) {
                myChildrenWithGuardian.add(user);
            }
        }

        return myChildrenWithGuardian;
    }


    /**
     * Removes those duplicates while keeping the order in which ids first appear. For example,
     * [c1, g1, g1] gives [c1.id, g1.id].
     */
    public List<Integer> getMyChildrenWithGuardianAndCloseKithIds() {
        List<Integer> ids = new ArrayList<>();
        for (User u : getMyChildrenWithGuardianAndCloseKith()) {
            if (!ids.contains(u.id)) {
                ids.add(u.id);
            }
        }
        return ids;
    }

    /**
     * Unchecked cast of the object stored by updateGroupCache. It can be null when nothing has
     * been stored.
     */
    public HashMap<Integer, Group> getGroupCacheMap() {
        return (HashMap<Integer, Group>) MainApplication.getCache().getAsObject("cache_group");
    }

    /**
     * Stored as a serialized object under its own key, separate from the school data that
     * UserCache holds.
     */
    public School getCurrentSchoolDetail() {
        return (School) MainApplication.getCache().getAsObject("cache_current_school_detail");
    }

    public void updateCurrentSchoolDetail(School school) {
        MainApplication.getCache().put("cache_current_school_detail", school);
    }

    /**
     * Members of one class in any character, joined through the membership table, in no set order.
     */
    public List<User> getUsersByClassId(int classId) {

        From from = new Select().from(User.class)
                .as("u")
                .innerJoin(OrgClass.class)
                .as("c")
                .on("c.id = m.class")
                .innerJoin(OrgClass.ClassUser.class)
                .as("m")
                .on("m.user = u.id").where("c.id = ?", classId);
        return from.execute();
    }

    /**
     * Only members with character "student", and only when the class type is not "bookable". The
     * result is sorted by pinyin.
     */
    public List<User> getMyClassStudentByClassId(int classId) {
        From from = new Select().from(User.class)
                .as("u")
                .innerJoin(OrgClass.class)
                .as("c")
                .on("c.id = m.class")
                .innerJoin(OrgClass.ClassUser.class)
                .as("m")
                .on("m.user = u.id").where("c.id = ?", classId).and(" c.type != ? ", "bookable").and("m.character = ?", "student");
        List<User> userList = from.execute();
        SortUtils.sortByPinyin(userList);
        return userList;
    }

    /**
     * Single quotes are removed from the search text, which is then bound three times as a
     * substring pattern for name, pinyin and English name. This query has no "bookable" filter.
     */
    public List<User> getMyClassStudentByClassIdOrText(int classId, String searchText) {
        if (StringUtils.isNotEmpty(searchText)) {
            searchText = searchText.replace("\'", "");
        }
        From classFrom = new Select().from(User.class)
                .as("u")
                .innerJoin(OrgClass.class)
                .as("c")
                .on("c.id = m.class")
                .innerJoin(OrgClass.ClassUser.class)
                .as("m")
                .on("m.user = u.id")
                .where("c.id = ?", classId)
                .and("(u.name like ? OR u.username_pinyin like ? OR u.english_name like ?)",
                        getLikeParams(searchText), getLikeParams(searchText), getLikeParams(searchText))
                .and("m.character = ?", "student");

        List<User> users = classFrom.execute();
        SortUtils.sortByPinyin(users);
        return users;
    }

    public List<User> getMyClassTeacherByClassId(int classId) {
        From from = new Select().from(User.class)
                .as("u")
                .innerJoin(OrgClass.class)
                .as("c")
                .on("c.id = m.class")
                .innerJoin(OrgClass.ClassUser.class)
                .as("m")
                .on("m.user = u.id").where("c.id = ?", classId).and("m.character = ?", "teacher");
        List<User> userList = from.execute();
        SortUtils.sortByPinyin(userList);
        return userList;
    }

    /**
     * School teachers matching the text, minus those already teachers of this class. They are
     * removed in place from the list returned by SchoolCache.
     */
    public List<User> getTeacherNotInClassById(int classId, String searchText) {
        List<User> classUsers = getMyClassTeacherByClassId(classId);
        List<User> schoolUsers = SchoolCache.INSTANCE.getSchoolTeachersBySearchText(searchText);
        List<Integer> classUserIds = new ArrayList<>();
        for (User user : classUsers) {
            classUserIds.add(user.id);
        }
        Iterator<User> schoolUserIterator = schoolUsers.iterator();
        while (schoolUserIterator.hasNext()) {
            User user = schoolUserIterator.next();
            if (classUserIds.contains(user.id)) {
                schoolUserIterator.remove();
            }
        }
        SortUtils.sortByPinyin(schoolUsers);
        return schoolUsers;
    }

    /**
     * Same as getTeacherNotInClassById for students, but results go into a new list and the
     * SchoolCache list is left unchanged.
     */
    public List<User> getStudentNotInClassById(int classId, String searchText) {
        List<User> classUsers = getMyClassStudentByClassId(classId);
        List<User> schoolUsers = SchoolCache.INSTANCE.getSchoolStudentsBySearchText(searchText);
        ArrayList<Integer> classUserIds = new ArrayList<>();
        ArrayList<User> resultUsers = new ArrayList<>();
        for (User user : classUsers) {
            classUserIds.add(user.id);
        }

        for (User user : schoolUsers) {
            if (!classUserIds.contains(user.id)) {
                resultUsers.add(user);
            }
        }
        SortUtils.sortByPinyin(resultUsers);
        return resultUsers;
    }

    public List<User> getSchoolStudents() {
        List<User> users = getSchoolStudentsNotSortable();
        SortUtils.sortByPinyin(users);
        return users;
    }

    /**
     * Student ids come from the school member list, where character is "student". Only ids also
     * present in the user map are returned, so students not yet cached do not appear. The order
     * follows HashMap key iteration.
     */
    public List<User> getSchoolStudentsNotSortable() {
        List<User> users = new ArrayList<>();
        Map<Integer, User> userMap = getUserCacheMap();
        Set<Integer> studentIds = new HashSet<>();
        SchoolData schoolData = UserCache.THIS.getSchoolData();
        if (null != schoolData) {
            if (null != schoolData.school) {
                List<School.SchoolUser> schoolUsers = schoolData.school.members;
                if (null == schoolUsers) {
                    return users;
                }
                for (School.SchoolUser sUser : schoolUsers) {
                    if ("student".equals(sUser.character)) {
                        studentIds.add(sUser.user);
                    }
                }

                for (Integer id : userMap.keySet()) {
                    if (studentIds.contains(id)) {
                        users.add(userMap.get(id));
                    }
                }
                if (users.isEmpty()) {
                    return users;
                }
            }
        }
        return users;
    }

    /**
     * Same as getSchoolStudentsNotSortable, with character "teacher".
     */
    public List<User> getSchoolTeachersNotSortable() {

        List<User> users = new ArrayList<>();
        Map<Integer, User> userMap = getUserCacheMap();
        Set<Integer> teacherIds = new HashSet<>();
        SchoolData schoolData = UserCache.THIS.getSchoolData();
        if (null != schoolData) {
            if (null != schoolData.school) {
                List<School.SchoolUser> schoolUsers = schoolData.school.members;
                if (null == schoolUsers) {
                    return users;
                }
                for (School.SchoolUser sUser : schoolUsers) {
                    if ("teacher".equals(sUser.character)) {
                        teacherIds.add(sUser.user);
                    }
                }

                for (Integer id : userMap.keySet()) {
                    if (teacherIds.contains(id)) {
                        users.add(userMap.get(id));
                    }
                }
                if (users.isEmpty()) {
                    return users;
                }
            }
        }
        return users;
    }

    /**
     * Every member id of the current school in any character, with duplicates kept as listed.
     * Without school data, the list is empty.
     */
    public ArrayList<Integer> getSchoolMemberIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        SchoolData schoolData = UserCache.THIS.getSchoolData();
        if (null != schoolData) {
            if (null != schoolData.school) {
                List<School.SchoolUser> schoolUsers = schoolData.school.members;
                if (null == schoolUsers) {
                    return ids;
                }
                for (School.SchoolUser sUser : schoolUsers) {
                    ids.add(sUser.user);
                }
            }
        }
        return ids;
    }

    public List<Integer> getSchoolStudentIds() {
        List<Integer> ids = new ArrayList<>();
        List<User> users = getSchoolStudentsNotSortable();
        for (User user : users) {
            ids.add(user.id);
        }
        return ids;
    }

    /**
     * Teachers of the school, taken the same way as in getSchoolTeachersNotSortable and sorted by
     * pinyin; no class data is read. Unlike that method, it dereferences schoolData without a null
     * check, so school data must already be stored.
     */
    public List<User> getSchoolTeachersWithNoClasses() {
        List<User> users = new ArrayList<>();
        Set<Integer> teacherIds = new HashSet<>();
        SchoolData schoolData = UserCache.THIS.getSchoolData();
        Map<Integer, User> userMap = getUserCacheMap();
        if ((null != schoolData.school) && null != schoolData.school.members) {
            for (School.SchoolUser sSchoolUser : schoolData.school.members) {
                if ("teacher".equals(sSchoolUser.character)) {
                    teacherIds.add(sSchoolUser.user);
                }
            }

            for (Integer id : userMap.keySet()) {
                if (teacherIds.contains(id)) {
                    users.add(userMap.get(id));
                }
            }
            SortUtils.sortByPinyin(users);
        }
        return users;
    }

    /**
     * Students in any class where the current user is a teacher, as returned by
     * getMyJoinedClassedMap. The class filter is the fragment DBUtils builds from those class ids.
     * DISTINCT lists a student in several of those classes once.
     */
    public List<User> getMyClassStudents() {
        From from = new Select("u.*").distinct().from(User.class)
                .as("u")
                .innerJoin(OrgClass.ClassUser.class)
                .as("m")
                .on("u.id = m.user")
                .where("m.character = ?", "student")
                .and("m.class " + DBUtils.convertInWithIntegerArray(getMyJoinedClassedMap().keySet()));
        List<User> users = from.execute();
        SortUtils.sortByPinyin(users);
        return users;
    }

    /**
     * Wraps the text for a substring LIKE match. Any % or _ inside the text still acts as a
     * wildcard.
     */
    private String getLikeParams(String str) {
        return "%" + str + "%";
    }

    public List<User> getSchoolTeachers() {
        List<User> users = getSchoolTeachersNotSortable();
        SortUtils.sortByPinyin(users);
        return users;
    }

    /**
     * True when the current user has a "teacher" membership row in the class. The profile must be
     * present, because its id is read directly.
     */
    public boolean isInClass(int classId) {
        long count = new Select("u.*").distinct().from(User.class)
                .as("u")
                .innerJoin(OrgClass.ClassUser.class)
                .as("m")
                .on("u.id = m.user")
                .where("m.character = ?", "teacher")
                .and("m.user = ?", getMyProfile().id)
                .and("m.class = ?", classId)
                .count();
        return count > 0;
    }

    /**
     * Excludes "bookable" classes. The name_pinyin ORDER BY is followed by SortUtils.sortByPinyin,
     * which sets the final order.
     */
    public List<OrgClass> getSchoolClasses() {
        List<OrgClass> classes = new Select().from(OrgClass.class).where(" type != ? ", "bookable").orderBy("name_pinyin").execute();
        SortUtils.sortByPinyin(classes);
        return classes;
    }

    /**
     * The same filter as getSchoolClasses, kept in SQL order without the SortUtils pass.
     */
    public List<OrgClass> getMyClasses() {
        return new Select().from(OrgClass.class).where(" type != ?", "bookable").orderBy("name_pinyin").execute();
    }

    /**
     * Every class row, "bookable" ones included.
     */
    public List<OrgClass> getAllClasses() {
        return new Select().from(OrgClass.class).execute();
    }

    /**
     * Classes that are not "bookable" in which the current user has character "teacher". The
     * profile must be present.
     */
    public List<OrgClass> getMyJoinedClasses() {
        From from = new Select("c.*").distinct().from(OrgClass.class)
                .as("c")
                .innerJoin(OrgClass.ClassUser.class)
                .as("u")
                .on("u.class = c.id")
                .where("u.user = ?", getMyProfile().id).and(" c.type != ? ", "bookable")
                .and("u.character = ?", "teacher")
                .orderBy("name_pinyin");
        List<OrgClass> classList = from.execute();
        SortUtils.sortByPinyin(classList);
        return classList;
    }

    /**
     * Same query as getMyJoinedClasses, after which classes whose getStudentUserIds() is empty are
     * removed.
     */
    public List<OrgClass> getMyJoinedClassesWithStudents() {
        From from = new Select("c.*").distinct().from(OrgClass.class)
                .as("c")
                .innerJoin(OrgClass.ClassUser.class)
                .as("u")
                .on("u.class = c.id")
                .where("u.user = ?", getMyProfile().id).and(" c.type != ? ", "bookable")
                .and("u.character = ?", "teacher")
                .orderBy("name_pinyin");
        List<OrgClass> classList = from.execute();

        Iterator<OrgClass> iterator = classList.iterator();
        while (iterator.hasNext()) {
            OrgClass orgClass = iterator.next();
            if (orgClass.getStudentUserIds().size() <= 0) {
                iterator.remove();
            }
        }

        SortUtils.sortByPinyin(classList);
        return classList;
    }

    /**
     * LinkedHashMap keeps the order of getMyClasses, keyed by class id.
     */
    public Map<Integer, OrgClass> getMyClassedMap() {
        List<OrgClass> classList = getMyClasses();
        Map<Integer, OrgClass> map = new LinkedHashMap<>();
        for (OrgClass orgClass : classList) {
            map.put(orgClass.id, orgClass);
        }
        return map;
    }


    /**
     * Class id to name for the classes the user teaches, in the order of getMyJoinedClasses.
     * getMyClassStudents feeds its keys into an IN filter.
     */
    public Map<Integer, String> getMyJoinedClassedMap() {
        List<OrgClass> classList = getMyJoinedClasses();
        Map<Integer, String> map = new LinkedHashMap<>();
        for (OrgClass orgClass : classList) {
            map.put(orgClass.id, orgClass.name);
        }
        return map;
    }


    public Map<Integer, OrgClass> getAllClassedMap() {
        List<OrgClass> classList = getAllClasses();
        Map<Integer, OrgClass> map = new LinkedHashMap<>();
        for (OrgClass orgClass : classList) {
            map.put(orgClass.id, orgClass);
        }
        return map;
    }

    /**
     * A userId of 0 reads every membership row, so the result is every class that has at least one
     * member. Any other id limits it to that user's classes. The class ids are collected into a
     * set, so each class is fetched once.
     */
    public List<OrgClass> getClassesByUserId(int userId) {
        List<OrgClass.ClassUser> classUserList;
        if (0 != userId) {
            classUserList = new Select().from(OrgClass.ClassUser.class).where("user = ?", userId).execute();
        } else {
            classUserList = new Select().from(OrgClass.ClassUser.class).execute();
        }
        if ((null != classUserList) && (!classUserList.isEmpty())) {
            Set<Integer> orgClassIdSet = new HashSet<>();
            for (OrgClass.ClassUser classUser : classUserList) {
                orgClassIdSet.add(classUser.orgClass);
            }
            From from = new Select("c.*").from(OrgClass.class)
                    .as("c")
                    .where("c.id in (" + StringUtils.join(orgClassIdSet.toArray(), ",") + ")")
                    .orderBy("name_pinyin");
            List<OrgClass> resultList = from.execute();
            SortUtils.sortByPinyin(resultList);
            return resultList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Counts from membership rows for this user in any character, not only "teacher".
     */
    public int getTeacherClassCount(int teacherId) {
        From from = new Select("class").distinct().from(OrgClass.ClassUser.class).where("user = ?", teacherId);
        return from.count();
    }

    /**
     * User ids of every membership in the non-bookable classes. A user in two classes appears
     * twice.
     */
    public List<Integer> getMyClassUsers() {
        List<OrgClass> allClass = OrgCache.THIS.getMyClasses();
        List<String> classIds = new ArrayList<>();
        for (OrgClass orgClass : allClass) {
            classIds.add(String.valueOf(orgClass.id));
        }
        From from = new Select().from(OrgClass.ClassUser.class).where("class in " + "(" + StringUtils.join(classIds.toArray(), ",") + ")");
        List<OrgClass.ClassUser> classUsers = from.execute();
        List<Integer> userIds = new ArrayList<>();
        for (OrgClass.ClassUser classUser : classUsers)
            userIds.add(classUser.user);
        return userIds;
    }

    /**
     * Members of one class in any character, keyed by user id. A duplicate row for the same user
     * keeps the last one.
     */
    public Map<Integer, User> getClassUserMap(Integer orgId) {

        From from = new Select().from(User.class)
                .as("u")
                .innerJoin(OrgClass.ClassUser.class)
                .as("cu")
                .on("cu.user = u.id")
                .where("cu.class = ?", orgId);
        List<User> users = from.execute();
        Map<Integer, User> userMap = new HashMap<>();
        for (User user : users) {
            userMap.put(user.id, user);
        }
        return userMap;
    }

    public OrgClass getClassById(int classId) {
        return ClassCache.INSTANCE.getClassById(classId);
    }

    /**
     * Clears the session values, then the key-value cache, then the tables. The first exception
     * stops the remaining steps and is only logged. mUserMap is emptied first; mCurrentUser is not
     * reset here.
     */
    public void destroy() {
        mUserMap.clear();
        try {
            UserCache.THIS.updateDeviceId("");
            UserCache.THIS.updateToken("");
            UserCache.THIS.updateCurrentSchool(-1);
            UserCache.THIS.setCurrentRole("");
            UserCache.THIS.updateSchoolData("");
            UserCache.THIS.updateUserRelationData("");
            MediaCache.THIS.clearMediaBeanList();
            MainApplication.getCache().clear();
            // These deletes are separate statements outside a transaction, so the tables emptied
            // before a failure stay empty.
            new Delete().from(OrgClass.class).execute();
            new Delete().from(OrgClass.ClassUser.class).execute();
            new Delete().from(UserRelation.class).execute();
            new Delete().from(User.class).execute();
            new Delete().from(Book.class).execute();
            new Delete().from(UnReadCount.class).execute();
            new Delete().from(Draft.class).execute();
            new Delete().from(BulletinTemplate.class).execute();
        } catch (Exception e) {
            MELog.e(e.getMessage());
        }

    }

    /**
     * Clears only school-level data: classes, memberships, the module config set, the school data
     * string and record drafts. User and relation tables, mUserMap and the profile are kept.
     */
    public void destroySchoolData() {
        new Delete().from(OrgClass.class).execute();
        new Delete().from(OrgClass.ClassUser.class).execute();

        SchoolCache.INSTANCE.updateSchoolModuleConfig(new HashSet<String>());

        UserCache.THIS.updateSchoolData("");
        RecordAddDraftsCache.Companion.clearRecordAddDraftsCache();
    }

    /**
     * Returns the query without running it, so callers can add ordering or run it themselves. The
     * text is matched as a substring in three columns.
     */
    public From getUserByText(String text) {
        return new Select().from(User.class)
                .where("name like ?", getLikeParams(text))
                .or("username_pinyin like ?", getLikeParams(text))
                .or("english_name like ?", getLikeParams(text));
    }

    /**
     * Unexecuted query over this user's membership rows, ordered by class id.
     */
    public From getClassUsersByUserId(int user) {
        return new Select().from(OrgClass.ClassUser.class)
                .where("user = ?", user)
                .orderBy("class");
    }

    /**
     * Needs school data to be stored, because schoolData is read without a null check. When the
     * school or its member list is missing, the set is empty.
     */
    public Set<Integer> getSchoolStudentUserIds() {
        SchoolData schoolData = UserCache.THIS.getSchoolData();
        if ((null != schoolData.school) && (null != schoolData.school.members)) {
            List<School.SchoolUser> schoolUsers = schoolData.school.members;
            Set<Integer> studentUserIds = new HashSet<Integer>();
            for (School.SchoolUser schoolUser : schoolUsers) {
                if ("student".equals(schoolUser.character)) {
                    studentUserIds.add(schoolUser.user);
                }
            }
            return studentUserIds;
        }
        return new HashSet<>();
    }

    /**
     * Users matching the text, limited to ids that the school member list marks "student". The
     * search covers the whole User table, not mUserMap. Needs stored school data.
     */
    public List<User> getStudentByText(String text) {
        List<User> users = new ArrayList<>();
        From from = getUserByText(text);
        List<User> allUsers = from.execute();
        Set<Integer> studentUserIds = new HashSet<>();

        SchoolData schoolData = UserCache.THIS.getSchoolData();
        if ((null == schoolData.school)) {
            return users;
        }

        List<School.SchoolUser> schoolUsers = schoolData.school.members;
        if (null == schoolUsers) {
            return users;
        }

        for (School.SchoolUser user : schoolUsers) {
            if ("student".equals(user.character)) {
                studentUserIds.add(user.user);
            }
        }
        for (User user : allUsers) {
            if (studentUserIds.contains(user.id)) {
                users.add(user);
            }
        }

        // This early return only skips sorting an empty list; both paths return the same object.
        if (users.isEmpty()) {
            return users;
        }
        SortUtils.sortByPinyin(users);
        return users;
    }

    /**
     * Matches the text anywhere in the class name or its pinyin and leaves out "bookable" classes.
     */
    public List<OrgClass> getClassByText(String text) {
        From from = new Select().from(OrgClass.class)
                .where("(name like ? OR name_pinyin like ?)", getLikeParams(text), getLikeParams(text))
                .and(" type != ? ", "bookable")
                .orderBy("name_pinyin");
        return from.execute();
    }

    /**
     * Splits the search results into classes the user teaches and all others, then sorts each part
     * by pinyin and puts the taught classes first. For example, matches A, B, C where the user
     * teaches B give [B, A, C].
     */
    public List<OrgClass> getClassByTextSearch(String searchText) {
        List<OrgClass> classListBySearchText = getClassByText(searchText);
        List<OrgClass> myJoinedClass = getMyJoinedClasses();
        ArrayList<Integer> myJoinedClassIds = new ArrayList<>();
        ArrayList<OrgClass> resultClasses = new ArrayList<>();
        List<OrgClass> resultMyJoinedClasses = new ArrayList<>();
        List<OrgClass> resultOtherClasses = new ArrayList<>();
        if (null == classListBySearchText) {
            return resultClasses;
        }

        if (null == myJoinedClass) {
            return classListBySearchText;
        }
        for (OrgClass orgClass : myJoinedClass) {
            myJoinedClassIds.add(orgClass.id);
        }

        for (OrgClass orgClass : classListBySearchText) {
            if (myJoinedClassIds.contains(orgClass.id)) {
                resultMyJoinedClasses.add(orgClass);
            } else {
                resultOtherClasses.add(orgClass);
            }
        }

        SortUtils.sortByPinyin(resultMyJoinedClasses);
        resultClasses.addAll(resultMyJoinedClasses);

        SortUtils.sortByPinyin(resultOtherClasses);
        resultClasses.addAll(resultOtherClasses);

        return resultClasses;
    }


    /**
     * Same as getClassByTextSearch, but classes whose getStudentUserIds() is empty are left out of
     * both parts.
     */
    public List<OrgClass> getClassByTextSearchWithStudents(String searchText) {
        List<OrgClass> classListBySearchText = getClassByText(searchText);
        List<OrgClass> myJoinedClass = getMyJoinedClasses();
        ArrayList<Integer> myJoinedClassIds = new ArrayList<>();
        ArrayList<OrgClass> resultClasses = new ArrayList<>();
        List<OrgClass> resultMyJoinedClasses = new ArrayList<>();
        List<OrgClass> resultOtherClasses = new ArrayList<>();
        if (null == classListBySearchText) {
            return resultClasses;
        }

        if (null == myJoinedClass) {
            return classListBySearchText;
        }
        for (OrgClass orgClass : myJoinedClass) {
            myJoinedClassIds.add(orgClass.id);
        }

        for (OrgClass orgClass : classListBySearchText) {
            if (orgClass.getStudentUserIds().size() <= 0) {
                continue;
            }
            if (myJoinedClassIds.contains(orgClass.id)) {
                resultMyJoinedClasses.add(orgClass);
            } else {
                resultOtherClasses.add(orgClass);
            }
        }

        SortUtils.sortByPinyin(resultMyJoinedClasses);
        resultClasses.addAll(resultMyJoinedClasses);

        SortUtils.sortByPinyin(resultOtherClasses);
        resultClasses.addAll(resultOtherClasses);

        return resultClasses;
    }

    /**
     * The user's taught classes keep the order of getMyJoinedClasses and come first. The remaining
     * non-bookable classes follow, sorted by pinyin.
     */
    public List<OrgClass> getSchoolClassesBySort() {
        ArrayList<OrgClass> resultClasses = new ArrayList<>();
        List<OrgClass> myJoinedClasses = getMyJoinedClasses();
        List<OrgClass> allClasses = getSchoolClasses();
        List<OrgClass> otherClasses = new ArrayList<>();
        List<Integer> myJoinedClassIds = new ArrayList<>();

        if (null == allClasses) {
            return resultClasses;
        }

        if (null == myJoinedClasses) {
            return allClasses;
        }

        resultClasses.addAll(myJoinedClasses);
        for (OrgClass orgClass : myJoinedClasses) {
            myJoinedClassIds.add(orgClass.id);
        }

        for (OrgClass orgClass : allClasses) {
            if (!myJoinedClassIds.contains(orgClass.id)) {
                otherClasses.add(orgClass);
            }
        }
        SortUtils.sortByPinyin(otherClasses);
        resultClasses.addAll(otherClasses);

        return resultClasses;
    }

    /**
     * Same as getSchoolClassesBySort, but classes with no student ids are dropped from both parts.
     * The taught list is pruned in place before its ids are collected.
     */
    public List<OrgClass> getSchoolClassesWithStudents() {
        ArrayList<OrgClass> resultClasses = new ArrayList<>();
        List<OrgClass> myJoinedClasses = getMyJoinedClasses();
        List<OrgClass> allClasses = getSchoolClasses();
        List<OrgClass> otherClasses = new ArrayList<>();
        List<Integer> myJoinedClassIds = new ArrayList<>();

        if (null == allClasses) {
            return resultClasses;
        }

        if (null == myJoinedClasses) {
            return allClasses;
        }

        // Pruning comes first so that an empty taught class is not recorded as taught. Its id then
        // reaches the second loop, where the same student check drops it again.
        Iterator<OrgClass> iterator = myJoinedClasses.iterator();
        while (iterator.hasNext()) {
            OrgClass orgClass = iterator.next();
            if (orgClass.getStudentUserIds().size() <= 0) {
                iterator.remove();
            }
        }

        resultClasses.addAll(myJoinedClasses);
        for (OrgClass orgClass : myJoinedClasses) {
            myJoinedClassIds.add(orgClass.id);
        }

        for (OrgClass orgClass : allClasses) {
            if (!myJoinedClassIds.contains(orgClass.id) && orgClass.getStudentUserIds().size() > 0) {
                otherClasses.add(orgClass);
            }
        }
        SortUtils.sortByPinyin(otherClasses);
        resultClasses.addAll(otherClasses);

        return resultClasses;
    }

    /**
     * Students of the classes the user teaches come first, in getMyClassStudents order. Other
     * school students follow, sorted by pinyin. A student in a taught class who is missing from
     * the school member list still appears in the first part.
     */
    public List<User> getSchoolStudentsOrder() {
        List<User> myClassStudents = getMyClassStudents();
        List<User> allStudents = getSchoolStudents();

        List<User> resultStudents = new ArrayList<>();
        List<Integer> myStudentClassIds = new ArrayList<>();
        ArrayList<User> myOtherStudents = new ArrayList<>();

        if (null == allStudents) {
            return resultStudents;
        }

        if (null == myClassStudents) {
            return allStudents;
        }

        resultStudents.addAll(myClassStudents);
        for (User user : myClassStudents) {
            myStudentClassIds.add(user.id);
        }

        for (User user : allStudents) {
            if (!myStudentClassIds.contains(user.id)) {
                myOtherStudents.add(user);
            }
        }
        SortUtils.sortByPinyin(myOtherStudents);
        resultStudents.addAll(myOtherStudents);

        return resultStudents;
    }

    /**
     * Splits the text search results into students of the user's taught classes and all others.
     * Each part is sorted by pinyin, and the taught part comes first.
     */
    public List<User> getStudentByTextOrder(String text) {
        List<User> studentByText = getStudentByText(text);
        List<User> myJoinedClassStudents = getMyClassStudents();
        ArrayList<User> resultStudents = new ArrayList<>();
        ArrayList<Integer> myJoinedClassStudentsIds = new ArrayList<>();
        ArrayList<User> resultMyJoinedClassStudents = new ArrayList<>();
        ArrayList<User> resultOtherClassStudents = new ArrayList<>();
        if (null == studentByText) {
            return resultStudents;
        }

        if (null == myJoinedClassStudents) {
            return studentByText;
        }
        for (User user : myJoinedClassStudents) {
            myJoinedClassStudentsIds.add(user.id);
        }

        for (User user : studentByText) {
            if (myJoinedClassStudentsIds.contains(user.id)) {
                resultMyJoinedClassStudents.add(user);
            } else {
                resultOtherClassStudents.add(user);
            }
        }

        SortUtils.sortByPinyin(resultMyJoinedClassStudents);
        resultStudents.addAll(resultMyJoinedClassStudents);

        SortUtils.sortByPinyin(resultOtherClassStudents);
        resultStudents.addAll(resultOtherClassStudents);
        return resultStudents;
    }

    /**
     * Ids in the pinyin order of getSchoolTeachers.
     */
    public List<Integer> getSchoolTeacherIds() {
        List<User> users = getSchoolTeachers();
        ArrayList<Integer> ids = new ArrayList<>();
        for (User u : users) {
            ids.add(u.id);
        }
        return ids;
    }
}
