/*
 * Holds one page of notifications together with maps of the objects they point to, most keyed by
 * integer id and galleries by string id. A caller builds or resets an instance with create or
 * clear, merges further pages with addAll or addAllExceptNotification, then calls verify. verify
 * registers the maps in dataMaps under label strings, removes repeated gallery media and drops
 * notifications whose action is not accepted or whose target or source cannot be found.
 * getItemType turns a notification's target label into a list view type, and getUserIds and
 * getUserColumn gather user ids from the related objects. Notification, TargetBean and SourceBean
 * are Parcelable, so a single entry can travel through an Android Parcel.
 */
package com.altavio.modules.pojo.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.common.IUser;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.DailyState;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.lesson.response.LessonNotificationResponse;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.newrecord.NewRecord;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.readlog.ReadLog;
import com.altavio.modules.view.common.notification.ui.NotificationAdapterHelper;
import com.altavio.utils.LetuUtils;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationData implements Serializable,IUser {

    /**
     * Returns a fresh instance run through clear, so count is 0 and the notifications list, which
     * has no field initializer, exists and is empty.
     */
    public static NotificationData create(){
        final NotificationData data=new NotificationData();
        NotificationData.clear(data);
        return data;
    }
    /**
     * Sets count to 0 and empties each collection named below in place, allocating it only when it
     * is null. Emptying in place keeps any other reference to the same map object, such as an
     * entry in dataMaps, pointing at the emptied content. bulletins, tags, reports, dailyreadlogs
     * and behaviors are not touched here and keep their entries.
     */
    public static void clear(NotificationData data){
        data.count=0;
        if(data.notifications==null){
            data.notifications=new ArrayList<>();
        }else{
            data.notifications.clear();
        }
        if(data.comments==null){
            data.comments=new LinkedHashMap<>();
        }else{
            data.comments.clear();
        }
        if(data.ratings==null){
            data.ratings=new LinkedHashMap<>();
        }else{
            data.ratings.clear();
        }
        if(data.galleries==null){
            data.galleries=new LinkedHashMap<>();
        }else{
            data.galleries.clear();
        }
        if(data.absences==null){
            data.absences=new LinkedHashMap<>();
        }else{
            data.absences.clear();
        }
        if(data.records==null){
            data.records=new LinkedHashMap<>();
        }else{
            data.records.clear();
        }
        if(data.users==null){
            data.users=new LinkedHashMap<>();
        }else{
            data.users.clear();
        }
        if(data.classes==null){
            data.classes=new LinkedHashMap<>();
        }else{
            data.classes.clear();
        }
        if(data.kith_invitations==null){
            data.kith_invitations=new LinkedHashMap<>();
        }else{
            data.kith_invitations.clear();
        }
        if(data.class_invitation_users==null){
            data.class_invitation_users=new LinkedHashMap<>();
        }else{
            data.class_invitation_users.clear();
        }
        if(data.join_school_applications==null){
            data.join_school_applications=new LinkedHashMap<>();
        }else{
            data.join_school_applications.clear();
        }
        if(data.entrustments==null){
            data.entrustments=new LinkedHashMap<>();
        }else{
            data.entrustments.clear();
        }
        if(data.dailystates==null){
            data.dailystates=new LinkedHashMap<>();
        }else{
            data.dailystates.clear();
        }
        if(data.schools==null){
            data.schools=new LinkedHashMap<>();
        }else{
            data.schools.clear();
        }
        if(data.lessons==null){
            data.lessons=new LinkedHashMap<>();
        }else{
            data.lessons.clear();
        }
        // Logs the list size after clearing, which is 0 at this point.
        Logger.e(""+data.notifications.size());
    }

    //存放map的对象
    final HashMap<String,Map> dataMaps=new HashMap<>();
    /**
     * addAll and addAllExceptNotification overwrite this with the incoming page's count rather
     * than adding to it.
     */
    public int count;
    /**
     * Has no initializer, so it stays null until create, clear or addAll assigns it; verify
     * iterates it directly.
     */
    public List<Notification> notifications;

    public Map<Integer,Comment> comments=new LinkedHashMap<>();

    public Map<Integer,Rating> ratings=new LinkedHashMap<>();

    /**
     * Keyed by String, unlike the other maps, because verify looks galleries up with the
     * notification's source_id string as it arrives.
     */
    public Map<String,List<Media>> galleries=new LinkedHashMap<>();

    public Map<Integer,OrgClass> classes=new LinkedHashMap<>();

    public Map<Integer,School> schools=new LinkedHashMap<>();

    public Map<Integer,Bulletin> bulletins=new LinkedHashMap<>();

    public Map<Integer,NotificationAbsence> absences=new LinkedHashMap<>();

    public Map<Integer,NewRecord> records=new LinkedHashMap<>();

    public Map<Integer,User> users=new LinkedHashMap<>();

    /**
     * Not registered in dataMaps and not merged by addAll, so verify and getUserColumn never see
     * its entries.
     */
    public Map<Integer,Tag> tags=new LinkedHashMap<>();

    public Map<Integer,ClassInvitationUsers> class_invitation_users=new LinkedHashMap<>();

    public Map<Integer,KithInvitation> kith_invitations=new LinkedHashMap<>();

    public Map<Integer,Entrustment> entrustments=new LinkedHashMap<>();

    public Map<Integer,DailyState> dailystates=new LinkedHashMap<>();

    public Map<Integer,JoinSchoolApplicationData> join_school_applications=new LinkedHashMap<>();

    public Map<Integer,LessonNotificationResponse> lessons=new LinkedHashMap<>();

    public Map<Integer,Report> reports=new LinkedHashMap<>();

    public Map<Integer,ReadLog> dailyreadlogs=new LinkedHashMap<>();

    public Map<Integer,Note> behaviors=new LinkedHashMap<>();

    /**
     * One feed entry. Parcelable, with every field written and read in the same order, and
     * MultiItemEntity, so a multi-type list adapter picks its layout from getItemType.
     */
    public static class Notification implements Parcelable , MultiItemEntity {

        public TargetBean target;//目标对象
        public int subscriber_id;//消息所属的用户
        public String created_at;//消息生成时间
        public SourceBean source;//消息事件源
        public String action;//消息类型
        public boolean unread;//是否已阅，未阅为 true，已阅为 false
        public int id;//消息 ID
        public int sender;//事件发起人ID
        public String content;//消息内容

        public String content_en;

        public Notification() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; adding, removing or
         * reordering a field on one side without the other makes every later field read the wrong
         * data.
         */
        protected Notification(Parcel in) {
            target = in.readParcelable(TargetBean.class.getClassLoader());
            subscriber_id = in.readInt();
            created_at = in.readString();
            source = in.readParcelable(SourceBean.class.getClassLoader());
            action = in.readString();
            // The boolean travels as a single byte, and any non-zero byte counts as true.
            unread = in.readByte() != 0;
            id = in.readInt();
            sender = in.readInt();
            content = in.readString();
            content_en=in.readString();
        }

        /**
         * Returns content when the current language is Chinese and content_en otherwise;
         * content_en can be null if it was never set, with no fallback to content.
         */
        public String getContent() {
            if(LetuUtils.isCurrentLanguageChina()){
                return this.content;
            }
            return content_en;
        }

        /**
         * content_en is left out of this text form, so log output shows only the Chinese content.
         */
        @Override
        public String toString() {
            return "Notification{" +
                    "target=" + target +
                    ", subscriber_id=" + subscriber_id +
                    ", created_at='" + created_at + '\'' +
                    ", source=" + source +
                    ", action='" + action + '\'' +
                    ", unread=" + unread +
                    ", id=" + id +
                    ", sender=" + sender +
                    ", content='" + content + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(target, flags);
            dest.writeInt(subscriber_id);
            dest.writeString(created_at);
            dest.writeParcelable(source, flags);
            dest.writeString(action);
            // Written as 1 or 0 to match the byte read in the Parcel constructor.
            dest.writeByte((byte) (unread ? 1 : 0));
            dest.writeInt(id);
            dest.writeInt(sender);
            dest.writeString(content);
            dest.writeString(content_en);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Notification> CREATOR = new Creator<Notification>() {
            @Override
            public Notification createFromParcel(Parcel in) {
                return new Notification(in);
            }

            @Override
            public Notification[] newArray(int size) {
                return new Notification[size];
            }
        };

        /**
         * Compares target.target_label against fixed strings; for example "record" gives
         * VIEW_TYPE_RECORD. A null target or any unlisted label gives 0. These strings are not all
         * the same as the dataMaps keys: the adapter uses "class_invitation" while dataMaps uses
         * "class_invitation_user".
         */
        @Override
        public int getItemType() {
            if(target!=null){
                if ("class".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_CLASS;
                } else if ("class_invitation".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_CLASS_INVITATION;
                } else if ("school".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_SCHOOL;
                }else if ("absence".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_ABSENCE;
                }else if ("record".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_RECORD;
                }else if ("dailystate".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_DAILY_STATE;
                }else if ("join_school_application".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_JOIN_SCHOOL;
                }else if ("bulletin".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_BULLETIN;
                }else if ("dailyreadlog".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_READLOG;
                }else if ("gallery".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_GALLERY;
                }else if ("kith_invitation".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_KITH_INVITATION;
                }else if ("user".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_USER;
                }else if ("entrustment".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_ENTRUSTMENT;
                }else if ("lesson".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_LESSON;
                }else if ("report".equals(target.target_label)) {
                    return NotificationAdapterHelper.VIEW_TYPE_REPORT;
                }
            }
            return 0;
        }
    }

    /**
     * Flat form of a notification, with target and source ids and labels as strings plus org_id
     * and sender; unlike Notification it is neither Parcelable nor tied to a view type.
     */
    public static class WSNotification{
        public String target_id;//目标对象ID
        public String target_label;//目标对象类型
        public String action;//消息类型
        public String source_id;//事件源ID
        public String source_label;//事件源类型
        public int org_id ;//学校id
        public int sender;
    }


    /**
     * target_id is kept as a string, but verify passes it to Integer.valueOf, so a non-numeric id
     * there throws NumberFormatException instead of just dropping the entry.
     */
    public static class TargetBean implements Parcelable {
        public String target_id;
        public String target_label;
        public int id;
        public int org_id;

        public TargetBean() {
        }

        /**
         * Field order here must match writeToParcel below: target_id, target_label, id, org_id.
         */
        protected TargetBean(Parcel in) {
            target_id = in.readString();
            target_label = in.readString();
            id = in.readInt();
            org_id = in.readInt();
        }

        @Override
        public String toString() {
            return "TargetBean{" +
                    "target_id='" + target_id + '\'' +
                    ", target_label='" + target_label + '\'' +
                    ", id=" + id +
                    ", org_id=" + org_id +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(target_id);
            dest.writeString(target_label);
            dest.writeInt(id);
            dest.writeInt(org_id);
        }

        public static final Creator<TargetBean> CREATOR = new Creator<TargetBean>() {
            @Override
            public TargetBean createFromParcel(Parcel in) {
                return new TargetBean(in);
            }

            @Override
            public TargetBean[] newArray(int size) {
                return new TargetBean[size];
            }
        };


    }

    /**
     * Same string-id rule as TargetBean, since verify also parses source_id with Integer.valueOf,
     * except for galleries, which it looks up by the raw string.
     */
    public static class SourceBean implements Parcelable {
        public String source_id;
        public String source_label;
        public int id;

        public SourceBean() {
        }

        /**
         * Reads source_label before source_id, the reverse of the field declarations, which
         * matches the order writeToParcel uses.
         */
        protected SourceBean(Parcel in) {
            source_label = in.readString();
            source_id = in.readString();
            id = in.readInt();
        }

        @Override
        public String toString() {
            return "SourceBean{" +
                    "source_label='" + source_label + '\'' +
                    ", source_id='" + source_id + '\'' +
                    ", id=" + id +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the Parcel constructor: label, then id string, then int id.
            dest.writeString(source_label);
            dest.writeString(source_id);
            dest.writeInt(id);
        }

        public static final Creator<SourceBean> CREATOR = new Creator<SourceBean>() {
            @Override
            public SourceBean createFromParcel(Parcel in) {
                return new SourceBean(in);
            }

            @Override
            public SourceBean[] newArray(int size) {
                return new SourceBean[size];
            }
        };


    }

    /**
     * Walks every map registered in dataMaps and adds the ids reported by each value that
     * implements IUser. Duplicates are kept and order follows map iteration. The list is empty if
     * initMap has not run yet, because dataMaps starts empty.
     */
    @Override
    public List<Integer> getUserColumn(){
        final List<Integer> ids=new ArrayList<>();
        for(Map map:dataMaps.values()){
            for(Object object:map.values()){
                if(object instanceof IUser){
                    ids.addAll(((IUser) object).getUserColumn());
                }
            }
        }
        return ids;
    }

    /**
     * Registers each map under the label string that notifications carry in target_label or
     * source_label. put replaces the previous entry, so calling this again is harmless. It stores
     * the map objects current at call time, so if a field is later given a new map, this must run
     * again for dataMaps to see it.
     */
    public void initMap(){
        dataMaps.put("absence",absences);//缺席
        dataMaps.put("bulletin",bulletins);//通知
        dataMaps.put("gallery",galleries);//照片
        dataMaps.put("record",records);//记录
        dataMaps.put("kith_invitation",kith_invitations);//亲友邀请
        dataMaps.put("comment",comments);//评论
        dataMaps.put("class",classes);//班级
        dataMaps.put("rating",ratings);//点赞
        dataMaps.put("user",users);//用户
        dataMaps.put("class_invitation_user",class_invitation_users);//班级邀请
        dataMaps.put("join_school_application",join_school_applications);//入校申请
        dataMaps.put("entrustment",entrustments);//委托
        dataMaps.put("dailystate",dailystates);//动态
        dataMaps.put("school",schools);//学校
        dataMaps.put("lesson",lessons);//课程
        dataMaps.put("report",reports);//报告
        dataMaps.put("dailyreadlog",dailyreadlogs);//阅读记录

    }

    /**
     * Runs in two passes. First it removes repeated media inside each gallery list by media_id,
     * keeping the first one; tmp is rebuilt for each list, so the same media_id in two galleries
     * survives in both. Example: [a(5), b(7), c(5)] becomes [a(5), b(7)]. Then it removes
     * notifications that cannot be shown. Merges made after this call are not filtered, so it
     * belongs after addAll.
     */
    public void verify() {//校验操作
        // Registers the maps first, because every label lookup below goes through dataMaps.
        initMap();
        if(galleries!=null&&!galleries.isEmpty()){
            for(List<Media> item:galleries.values()){
                final Set<Object> tmp=new HashSet<>();
                for(Iterator<Media> it=item.iterator();it.hasNext();){
                    final Media media = it.next();
                    if(tmp.contains(media.media_id))
                        it.remove();
                    else
                        tmp.add(media.media_id);
                }
            }
        }
        for (Iterator<Notification> it = notifications.iterator(); it.hasNext(); ) {
            Notification notification = it.next();
            // Drops any entry whose action is not in the accepted set before any target or source
            // lookup is tried.
            if(!C.Notification.Action.NOTIFICATION_ACTION.contains(notification.action)){//过滤卡片类型
                it.remove();
                continue;
            }
            // A gallery entry is kept only if galleries has a non-empty list under the source_id
            // string. The target id plays no part in this check, and the entry then skips the
            // generic check below.
            if("gallery".equals(notification.target.target_label)){//相册
                if(galleries!=null
                        && galleries.containsKey(notification.source.source_id)
                        && galleries.get(notification.source.source_id)!=null
                        && !galleries.get(notification.source.source_id).isEmpty()){
                    continue;
                }
                it.remove();
                continue;
            }
            if("class_invitation".equals(notification.target.target_label )){//班级邀请
                // Keeps a class invitation only when its source resolves through dataMaps by
                // source_label and numeric source_id.
                Object data = dataMaps.get(notification.source.source_label) == null ? null : dataMaps.get(notification.source.source_label).get(Integer.valueOf(notification.source.source_id));
                if (data == null) {
                    it.remove();
                    continue;
                }else{
                    // The source id also selects an entry in class_invitation_users, whose
                    // invitation.class_id must be present in classes; either way the loop
                    // continues, so these entries skip the generic check below.
                    OrgClass claz=classes.get(class_invitation_users.get(Integer.valueOf(notification.source.source_id)).invitation.class_id);
                    if(claz==null)
                        it.remove();
                    continue;
                }

            }
            // Generic rule: both target and source must resolve, using the label to pick the map
            // and the numeric id as key. Example: target_label "record" with target_id "12" looks
            // up records.get(12). An unregistered label or an absent id removes the entry.
            Object target = dataMaps.get(notification.target.target_label) == null ? null : dataMaps.get(notification.target.target_label).get(Integer.valueOf(notification.target.target_id));
            Object source = dataMaps.get(notification.source.source_label) == null ? null : dataMaps.get(notification.source.source_label).get(Integer.valueOf(notification.source.source_id));
            if(target==null||source==null){
                it.remove();
                continue;
            }
        }
    }

    /**
     * Gathers subscriber ids, rating authors, comment authors and reply users, and gallery media
     * creators and users into a set, so each id appears once. It then returns, as strings, only
     * the ids not already in the org user cache. Example: collected {3, 8} with 3 cached gives
     * ["8"]. Order follows the HashSet, not the notifications.
     */
    public List<String> getUserIds(){
        final Set<Integer> ids=new HashSet<>();
        final Map userCacheMap = OrgCache.THIS.getUserCacheMap();
        if(notifications!=null&&!notifications.isEmpty()){
            for(Notification notification:notifications)
                ids.add(notification.subscriber_id);
        }
        if(ratings!=null&&!ratings.isEmpty()){
            for(Rating rating:ratings.values())
                ids.add(rating.created_by);
        }
        if(comments!=null&&!comments.isEmpty()){
            for(Comment comment:comments.values()){
                ids.add(comment.created_by);
                ids.add(comment.reply_user);
            }
        }
        if(galleries!=null&&!galleries.isEmpty()){
            for (List<Media> medias:galleries.values()) {
                // A gallery can map to a null list, which is skipped rather than iterated.
                if(medias!=null)
                    for(Media media:medias){
                        ids.add(media.created_by);
                        ids.add(media.user);
                    }

            }
        }
        final List<String> list=new ArrayList<>();
        for(int id:ids){
            if(!userCacheMap.containsKey(id)){
                list.add(String.valueOf(id));
            }
        }
        return list;
    }

    /**
     * Appends the incoming notifications after the current ones and merges each related map with
     * putAll, so an incoming entry replaces an existing one with the same key. Only notifications,
     * comments and ratings are allocated when null. The other maps must already exist, which their
     * field initializers or clear provide. tags and behaviors are not merged.
     */
    public void addAll(NotificationData notificationData) {
        // Takes the incoming page's count as is; it is not added to the current one.
        count = notificationData.count;
        if(notifications==null)
            notifications=new ArrayList<>();
        if (notificationData.notifications != null)
            notifications.addAll(notificationData.notifications);
        if(comments==null)
            comments=new LinkedHashMap<>();
        if(notificationData.comments!=null)
            comments.putAll(notificationData.comments);
        if(ratings==null)
            ratings=new LinkedHashMap<>();
        if(notificationData.ratings!=null)
            ratings.putAll(notificationData.ratings);
        if(notificationData.galleries!=null)
            galleries.putAll(notificationData.galleries);
        if(notificationData.absences!=null)
            absences.putAll(notificationData.absences);
        if(notificationData.records!=null)
            records.putAll(notificationData.records);
        if(notificationData.users!=null)
            users.putAll(notificationData.users);
        if(notificationData.bulletins!=null)
            bulletins.putAll(notificationData.bulletins);
        if(notificationData.classes!=null)
            classes.putAll(notificationData.classes);
        if(notificationData.class_invitation_users!=null)
            class_invitation_users.putAll(notificationData.class_invitation_users);
        if(notificationData.join_school_applications!=null)
            join_school_applications.putAll(notificationData.join_school_applications);
        if(notificationData.kith_invitations!=null)
            kith_invitations.putAll(notificationData.kith_invitations);
        if(notificationData.entrustments!=null)
            entrustments.putAll(notificationData.entrustments);
        if(notificationData.dailystates!=null)
            dailystates.putAll(notificationData.dailystates);
        if(notificationData.schools!=null)
            schools.putAll(notificationData.schools);
        if(notificationData.lessons!=null)
            lessons.putAll(notificationData.lessons);
        if(notificationData.reports!=null)
            reports.putAll(notificationData.reports);
        if(notificationData.dailyreadlogs!=null)
            dailyreadlogs.putAll(notificationData.dailyreadlogs);
    }


    /**
     * Same merge as addAll, including the replaced count and the putAll overwrite rule, but the
     * notifications list is left unchanged. This lets the related objects of another response be
     * added without adding its entries to the feed.
     */
    public void addAllExceptNotification(NotificationData notificationData) {
        count = notificationData.count;
        if(comments==null)
            comments=new LinkedHashMap<>();
        if(notificationData.comments!=null)
            comments.putAll(notificationData.comments);
        if(ratings==null)
            ratings=new LinkedHashMap<>();
        if(notificationData.ratings!=null)
            ratings.putAll(notificationData.ratings);
        if(notificationData.galleries!=null)
            galleries.putAll(notificationData.galleries);
        if(notificationData.absences!=null)
            absences.putAll(notificationData.absences);
        if(notificationData.records!=null)
            records.putAll(notificationData.records);
        if(notificationData.users!=null)
            users.putAll(notificationData.users);
        if(notificationData.bulletins!=null)
            bulletins.putAll(notificationData.bulletins);
        if(notificationData.classes!=null)
            classes.putAll(notificationData.classes);
        if(notificationData.class_invitation_users!=null)
            class_invitation_users.putAll(notificationData.class_invitation_users);
        if(notificationData.join_school_applications!=null)
            join_school_applications.putAll(notificationData.join_school_applications);
        if(notificationData.kith_invitations!=null)
            kith_invitations.putAll(notificationData.kith_invitations);
        if(notificationData.entrustments!=null)
            entrustments.putAll(notificationData.entrustments);
        if(notificationData.dailystates!=null)
            dailystates.putAll(notificationData.dailystates);
        if(notificationData.schools!=null)
            schools.putAll(notificationData.schools);
        if(notificationData.lessons!=null)
            lessons.putAll(notificationData.lessons);
        if(notificationData.reports!=null)
            reports.putAll(notificationData.reports);
        if(notificationData.dailyreadlogs!=null)
            dailyreadlogs.putAll(notificationData.dailyreadlogs);
    }

}
