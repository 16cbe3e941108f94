/*
 * Keeps the signed-in user's local state under fixed keys in the application cache: auth token,
 * role, current school, device id, tag lists, drafts, relation and school data, search history and
 * one-time flags. One flag is kept in MainApplication.getSP() instead. Lists and most records are
 * written as JSON with the shared Gson instance and parsed back with a TypeToken. The two draft
 * caches and the uploaded-path set are stored as objects. Many readers return a fresh empty value
 * when nothing is stored, so callers can read before any write. updateToken also sets the network
 * header, so it must run before authenticated requests.
 */
package com.altavio.modules.cache;

import com.google.gson.reflect.TypeToken;
import com.altavio.MainApplication;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.pojo.HierarchyTag;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.cache.FeedAddDraftsCache;
import com.altavio.modules.pojo.cache.StoryAddDraftsCache;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.modules.pojo.org.SchoolRole;
import com.altavio.modules.pojo.org.UserRelationData;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A single-constant enum, so THIS is the one shared instance; it has no fields, and all state
 * lives in the cache.
 */
public enum UserCache {
    THIS;

    public static final String CACHE_KEY_AUTH_TOKEN = "auth_token";
    public static final String CACHE_KEY_AUTH_KICK = "auth_kick";// 被踢信息
    public static final String CACHE_KEY_CURRENT_USER_ROLE = "current_role";// 当前登陆的角色
    public static final String CACHE_KEY_DEVICE_ID = "cache_device_id";
    public static final String CACHE_KEY_STORY_TAGS = "cache_story_recommend";// 故事找推荐标签
    public static final String CACHE_KEY_SCHOOL_ROLE = "cache_school_role";// 学校角色

    public static final String CACHE_KEY_MAIN_PAGE_UPLOADING_ICON_HINT_SHOWN = "cache_main_page_uploading_icon_hint_shown";// 是否已经显示过HINT
    public static final String CACHE_KEY_FIRST_INVITE_GUARDIAN = "key_first_invite_guardian";// 第一次邀请家长

    private static final String CACHE_CURRENT_SCHOOL = "cache_current_school";
    private static final String CACHE_SCHOOL_DATA = "cache_school_data";

    private static final String CACHE_KEY_CACHE_MISS_CHECKED_CLASSES = "cache_miss_checked_classes";// 需要做的cache miss

    private static final String CACHE_KEY_CACHE_USERRELATION_DATA = "cache_userrelation_data";// 缓存的用户关系数据


    private static final String CACHE_SEARCH_HISTORY = "cache_search_history";// 搜索历史记录

    private static final String KEY_UPLOADED_FILE_PATH = "KEY_UPLOADED_FILE_PATH";

    private static final String CACHE_KEY_FEED_TYPES = "cache_feed_types";
    private static final String CACHE_KEY_HIERARCHY_TAGS = "cache_hierarchy_tags";
    private static final String CACHE_KEY_FEED_ADD_DRAFTS = "cache_feed_add_drafts";
    private static final String CACHE_KEY_STORY_ADD_DRAFTS = "cache_story_add_drafts";

    /**
     * Stores the class id list as JSON; getNeedHandleClasses later prunes it against OrgCache on
     * every read.
     */
    public void setNeedHandleClasses(List<Integer> cacheMissHandleClasses) {
        String json = GsonHelper.THIS.getGson().toJson(cacheMissHandleClasses);
        MainApplication.getCache().put(CACHE_KEY_CACHE_MISS_CHECKED_CLASSES, json);
    }

    public List<Integer> getNeedHandleClasses() {
        String json = MainApplication.getCache().getAsString(CACHE_KEY_CACHE_MISS_CHECKED_CLASSES);
        // When nothing is stored this returns an empty mutable list, not null.
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<Integer> cacheMissHandleClasses = GsonHelper.THIS.getGson().fromJson(
                json, new TypeToken<List<Integer>>() {
                }.getType());
        // 检测cache part
        Iterator<Integer> iterator = cacheMissHandleClasses.iterator();
        // Drops each id whose class is missing from OrgCache or has no student ids; e.g. stored
        // [3, 7] with class 7 missing returns [3]. The pruned list is only returned, not written
        // back, so the stored JSON keeps 7 until the next setNeedHandleClasses.
        while (iterator.hasNext()) {
            int classId = iterator.next();
            OrgClass orgClass = OrgCache.THIS.getClassById(classId);
            if (orgClass == null || orgClass.getStudentUserIds().isEmpty()) {
                iterator.remove();
            }
        }
        return cacheMissHandleClasses;
    }

    public void updateToken(String token) {
        // The lifetime argument is 60 * 60 * 24 * 29 = 2,505,600, the number of seconds in 29
        // days. The header is set in the same call, so later requests carry the new token without
        // a separate step.
        MainApplication.getCache().put(CACHE_KEY_AUTH_TOKEN, token, 60 * 60 * 24 * 29);
        RetrofitHelper.addHeader("AUTH-TOKEN", token);
    }

    public String getCurrentRole(){
        return MainApplication.getCache().getAsString(CACHE_KEY_CURRENT_USER_ROLE);
    }

    public void setCurrentRole(String role) {
        MainApplication.getCache().put(CACHE_KEY_CURRENT_USER_ROLE, role);
    }

    public String getCurrentSchool() {
        return MainApplication.getCache().getAsString(CACHE_CURRENT_SCHOOL);
    }

    public int getCurrentSchoolId() {
        String currentSchool = this.getCurrentSchool();
        if (StringUtils.isEmpty(currentSchool)) {
            return 0;
        }
        // updateCurrentSchool stores the id as decimal text. An empty value and a stored -1 both
        // become 0; e.g. after updateCurrentSchool(-1) this returns 0 and isCurrentSchoolEmpty()
        // is true.
        int schoolId = Integer.parseInt(currentSchool);
        return schoolId == -1 ? 0 : schoolId;
    }

    public void updateCurrentSchool(int currentSchoolId) {
        MainApplication.getCache().put(CACHE_CURRENT_SCHOOL, String.valueOf(currentSchoolId));
    }

    public boolean isCurrentSchoolEmpty() {
        return this.getCurrentSchoolId() == 0;
    }

    public Boolean currentRoleIsTeacher() {
        String currentRole = this.getCurrentRole();
        // Calling equals on the constant means a missing role gives false rather than throwing.
        return "TEACHER".equals(currentRole);
    }

    public Boolean currentRoleIsParent() {
        String currentRole = this.getCurrentRole();
        return "PARENT".equals(currentRole);
    }

    public String getToken() {
        return MainApplication.getCache().getAsString(CACHE_KEY_AUTH_TOKEN);
    }

    public void updateDeviceId(String deviceId) {
        MainApplication.getCache().put(CACHE_KEY_DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return MainApplication.getCache().getAsString(CACHE_KEY_DEVICE_ID);
    }

    public void updateStoryTags(List<Tag> tags) {
        MainApplication.getCache().put(CACHE_KEY_STORY_TAGS, GsonHelper.THIS.getGson().toJson(tags));
    }

    public void clearStoryTags() {
        MainApplication.getCache().remove(CACHE_KEY_STORY_TAGS);
    }

    /**
     * Unlike getHierarchyTags and getSearchHistory there is no empty-list fallback, so a missing
     * entry reaches the caller as whatever Gson returns for it.
     */
    public ArrayList<Tag> getStoryTags() {
        String json = MainApplication.getCache().getAsString(CACHE_KEY_STORY_TAGS);
        return GsonHelper.THIS.getGson().fromJson(json, new TypeToken<List<Tag>>() {
        }.getType());
    }

    public void updateFeedTypes(ArrayList<Tag> types) {
        MainApplication.getCache().put(CACHE_KEY_FEED_TYPES, GsonHelper.THIS.getGson().toJson(types));
    }

    public void clearFeedTypes() {
        MainApplication.getCache().remove(CACHE_KEY_FEED_TYPES);
    }

    public ArrayList<Tag> getFeedTypes() {
        String json = MainApplication.getCache().getAsString(CACHE_KEY_FEED_TYPES);
        return GsonHelper.THIS.getGson().fromJson(json, new TypeToken<ArrayList<Tag>>() {
        }.getType());
    }

    public List<HierarchyTag> getHierarchyTags() {
        String json = MainApplication.getCache().getAsString(CACHE_KEY_HIERARCHY_TAGS);
        List<HierarchyTag> tags = GsonHelper.THIS.getGson().fromJson(json, new TypeToken<List<HierarchyTag>>() {
        }.getType());
        // Gson yields null for missing or empty text, so an empty list is substituted.
        if (tags == null) {
            tags = new ArrayList<>();
        }
        return tags;
    }

    public void updateFeedAddDraftsCache(FeedAddDraftsCache drafts) {
        // Stored as a serialized object rather than JSON, and read back with getAsObject and a
        // cast.
        MainApplication.getCache().put(CACHE_KEY_FEED_ADD_DRAFTS, drafts);
    }

    public FeedAddDraftsCache getFeedAddDraftsCache() {
        Object drafts = MainApplication.getCache().getAsObject(CACHE_KEY_FEED_ADD_DRAFTS);
        // Absent drafts give a new empty FeedAddDraftsCache, so callers get an object to fill in.
        return drafts == null ? new FeedAddDraftsCache() : (FeedAddDraftsCache) drafts;
    }

    public void clearFeedAddDraftsCache() {
        MainApplication.getCache().remove(CACHE_KEY_FEED_ADD_DRAFTS);
    }

    public void updateStoryAddDraftsCache(StoryAddDraftsCache drafts) {
        MainApplication.getCache().put(CACHE_KEY_STORY_ADD_DRAFTS, drafts);
    }

    public void updateSchoolRoles(List<SchoolRole> schoolRoles) {
        MainApplication.getCache().put(CACHE_KEY_SCHOOL_ROLE, GsonHelper.THIS.getGson().toJson(schoolRoles));
    }

    public ArrayList<SchoolRole> getSchoolRoles() {
        String json = MainApplication.getCache().getAsString(CACHE_KEY_SCHOOL_ROLE);
        return GsonHelper.THIS.getGson().fromJson(json, new TypeToken<List<SchoolRole>>() {
        }.getType());
    }

    public Map<Integer, String> getSchoolRoleMap() {
        String json = MainApplication.getCache().getAsString(CACHE_KEY_SCHOOL_ROLE);
        ArrayList<SchoolRole> schoolRoles = GsonHelper.THIS.getGson().fromJson(json, new TypeToken<List<SchoolRole>>() {
        }.getType());
        Map<Integer, String> schoolRoleMap = new HashMap<>();
        // Builds an id-to-name lookup; if an id repeats, the last role in the list wins.
        for (SchoolRole schoolRole : schoolRoles) {
            schoolRoleMap.put(schoolRole.id, schoolRole.name);
        }
        return schoolRoleMap;
    }

    // 添加关注缓存
    public void updateUserRelationData(UserRelationData relationData) {
        MainApplication.getCache().put(CACHE_KEY_CACHE_USERRELATION_DATA, GsonHelper.THIS.getGson().toJson(relationData));
    }

    public UserRelationData getUserRelationData() {
        String json = MainApplication.getCache().getAsString(CACHE_KEY_CACHE_USERRELATION_DATA);
        // Empty stored text gives a new UserRelationData instead of a parse result.
        if (StringUtils.isEmpty(json)) {
            return new UserRelationData();
        }
        return GsonHelper.THIS.getGson().fromJson(json, UserRelationData.class);
    }

    public String getUserRelationDataStr() {
        return MainApplication.getCache().getAsString(CACHE_KEY_CACHE_USERRELATION_DATA);
    }

    /**
     * Writes the same key as the object overload, but stores the caller's JSON text unchanged;
     * getUserRelationData parses it later.
     */
    public void updateUserRelationData(String json) {
        MainApplication.getCache().put(CACHE_KEY_CACHE_USERRELATION_DATA, json);
    }

    public synchronized void updateSchoolData(SchoolData schoolData) {
        MainApplication.getCache().put(CACHE_SCHOOL_DATA, GsonHelper.THIS.getGson().toJson(schoolData));
    }

    /**
     * Synchronized on the enum instance together with the object overload of updateSchoolData.
     * Empty text or any exception while parsing falls back to a new SchoolData, so a corrupt entry
     * comes back as an empty object.
     */
    public synchronized SchoolData getSchoolData() {
        String json = MainApplication.getCache().getAsString(CACHE_SCHOOL_DATA);
        if (StringUtils.isEmpty(json)) {
            return new SchoolData();
        }
        try {
            return GsonHelper.THIS.getGson().fromJson(json, SchoolData.class);
        } catch (Exception e) {
            return new SchoolData();
        }
    }

    /**
     * Stores school JSON that is already serialized, as given, for getSchoolData to parse.
     */
    public void updateSchoolData(String json) {
        MainApplication.getCache().put(CACHE_SCHOOL_DATA, json);
    }

    public boolean hasShownUploadingIconHint() {
        // Read from MainApplication.getSP() rather than the cache; it is false until
        // setHasShownUploadingIconHint stores a value.
        return MainApplication.getSP().getBoolean(CACHE_KEY_MAIN_PAGE_UPLOADING_ICON_HINT_SHOWN, false);
    }

    public void setHasShownUploadingIconHint(boolean flag) {
        MainApplication.getSP().putBoolean(CACHE_KEY_MAIN_PAGE_UPLOADING_ICON_HINT_SHOWN, flag);
    }

    public void addUploadedImagePath(HashSet<String> imagePathSet) {
        // Null or empty input returns early, leaving the stored set untouched.
        if (imagePathSet == null || imagePathSet.size() == 0) {
            return;
        }
        // Read, merge, write: the stored set is loaded, the new paths are added and the whole set
        // is put back, so repeated calls accumulate paths.
        HashSet<String> originPathSet = (HashSet<String>) MainApplication.getCache().getAsObject(KEY_UPLOADED_FILE_PATH);
        if (originPathSet == null) {
            originPathSet = new HashSet<>();
        }
        originPathSet.addAll(imagePathSet);
        MainApplication.getCache().put(KEY_UPLOADED_FILE_PATH, originPathSet);
    }

    public HashSet<String> getUploadedImagePathSet() {
        // Returns a new empty set when nothing is stored.
        HashSet<String> originPathSet = (HashSet<String>) MainApplication.getCache().getAsObject(KEY_UPLOADED_FILE_PATH);
        if (originPathSet == null) {
            originPathSet = new HashSet<>();
        }
        return originPathSet;
    }

    public String isKicked() {
        // Returns the text saved by setKick, not a boolean.
        String kickInfo = MainApplication.getCache().getAsString(CACHE_KEY_AUTH_KICK);
        return kickInfo;
    }

    public void setKick(String kick) {
        MainApplication.getCache().put(CACHE_KEY_AUTH_KICK, kick);
    }

    /**
     * 是否第一次邀请家长
     */
    public boolean getFirstInviteGuardian() {
        String hasInviteGuardian = MainApplication.getCache().getAsString(CACHE_KEY_FIRST_INVITE_GUARDIAN);
        // True when nothing is stored or the stored text is "1"; any other text gives false.
        if (StringUtils.isEmpty(hasInviteGuardian) || String.valueOf(1).equals(hasInviteGuardian)) {
            return true;
        }
        return false;
    }

    public void setFirstInviteGuardian(int value) {
        MainApplication.getCache().put(CACHE_KEY_FIRST_INVITE_GUARDIAN, Integer.valueOf(value));
    }

    /**
     * 添加搜索记录
     */
    public void addSearchHistory(String key) {
        // Trimming first makes "  cat " and "cat" the same entry; null or blank input is ignored.
        if (key != null) {
            key = key.trim();
        }
        if (StringUtils.isEmpty(key)) {
            return;
        }
        List<String> histories = getSearchHistory();
        if (histories == null) {
            histories = new ArrayList<>();
        }
        Iterator<String> iterator = histories.iterator();
        // Removes every existing copy of the key so that it is listed once.
        while (iterator.hasNext()) {
            String history = iterator.next();
            if (key.equals(history)) {
                iterator.remove();
            }
        }

        // Newest entry first, capped at 10. With ten entries stored, adding a new key makes eleven
        // and the last, oldest one is dropped; re-adding an existing key only moves it to the
        // front.
        histories.add(0, key);
        List<String> toCacheList = histories;
        if (histories.size() > 10) {
            toCacheList = histories.subList(0, 10);
        }

        MainApplication.getCache().put(CACHE_SEARCH_HISTORY, GsonHelper.THIS.getGson().toJson(toCacheList));
    }

    public List<String> getSearchHistory() {
        String json = MainApplication.getCache().getAsString(CACHE_SEARCH_HISTORY);
        // Gson yields null for missing text, so an empty list is returned instead.
        List<String> histories = GsonHelper.THIS.getGson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        if (histories == null) {
            histories = new ArrayList<>();
        }
        return histories;
    }

}
