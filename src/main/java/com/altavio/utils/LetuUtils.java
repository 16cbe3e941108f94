/*
 * Static helpers shared across the app: default avatar resources by gender, conversion of notes,
 * feed records, media and letter files into submit or display beans, build-channel and metadata
 * lookups, a shared double-click guard, role switching, login and logout flows, and language-aware
 * text selection. Several helpers read or write the process-wide caches (UserCache, OrgCache,
 * ConfigCache). switchAppRole and onLoginSuccess end by starting MainActivity or another screen.
 * onLoginSuccess needs the activity to be a BaseActivity, because it casts it for lifecycle
 * binding, dialogs and toasts.
 */
package com.altavio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melsadex.android.log.MELog;
import com.altavio.MainActivity;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.ConfigCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.Backend;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.param.FeedRecordSubmit;
import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.network.response.JPushDeviceResponse;
import com.altavio.modules.pojo.Geo;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.letter.Letter;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.JPushService;
import com.altavio.modules.view.common.protocol.activity.ProtocolActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.utils.dialog.EtuDialog;
import com.orhanobut.logger.Logger;
import com.thefinestartist.utils.content.ContextUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 描述: 辅助类
 */
public class LetuUtils {

    /**
     * Shared by both isFastClick overloads; it starts at 0, so the first call after launch is
     * never treated as a fast click.
     */
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 500;

    /**
     * Format pattern with one %s placeholder that getShareUrl fills with an item id.
     */
    public static final String SHARE_URL_FORMATE = "https://share.app.example?id=%s";

    /**
     * Chooses a child avatar by gender: "male" gives the boy icon and "female" the girl icon,
     * while a null user or any other value, including null gender, gives the unborn icon.
     */
    public static int getDefaultChildAvatar(User user) {
        if (user == null) {
            return R.mipmap.icon_default_avatar_unborn;
        } else if ("male".equals(user.gender)) {
            return R.mipmap.icon_default_avatar_boy;
        } else if ("female".equals(user.gender)) {
            return R.mipmap.icon_default_avatar_girl;
        } else {
            return R.mipmap.icon_default_avatar_unborn;
        }
    }

    /**
     * Same gender mapping as getDefaultChildAvatar, but with adult icons and the generic adult
     * icon as fallback.
     */
    public static int getDefaultUserAvatar(User user) {
        if (user == null) {
            return R.mipmap.icon_default_adult_avatar;
        } else if ("male".equals(user.gender)) {
            return R.mipmap.icon_default_avatar_male;
        } else if ("female".equals(user.gender)) {
            return R.mipmap.icon_default_avatar_female;
        } else {
            return R.mipmap.icon_default_adult_avatar;
        }
    }

    public static String getGalleryDisplayMediaThumb(Media media) {
        // A null media gives an empty string rather than a URL, so image loaders get no thumbnail;
        // otherwise it asks for a 270 by 270 thumbnail.
        return media == null ? "" : UrlUtils.getThumbnailUrl(media.media_id, 270, 270);
    }

    public static String getNoteDisplayMediaThumb(Note note) {
        // Uses only the first media of the note; note itself must be non-null, and a null or empty
        // media list yields "".
        return note.medias == null || note.medias.isEmpty() ? "" : getGalleryDisplayMediaThumb(note.medias.get(0));
    }

    /**
     * The editable copy of a story: the location shows as "name·city" like the story editor sets it.
     */
    public static NoteSubmit convertNoteSubmit(Note note, Geo geo, ArrayList<Tag> tags) {
        NoteSubmit submit = new NoteSubmit();
        submit.id = note.id;
        submit.type = note.type;
        submit.text = note.text;
        submit.medias = note.medias;
        submit.users = note.users;
        // A null tag list stays null in the submit instead of becoming an empty array.
        submit.tags = note.tags == null ? null : note.tags.toArray(new Integer[0]);
        submit.parent_visible = note.parent_visible;
        submit.access = note.access;
        submit.access_group = note.access_group;
        submit.geo_id = note.geo_id;
        submit.happened_at = note.happened_at;
        submit.school_id = note.school_id;
        // Location is applied only when geo is non-null; otherwise the note's address fields keep
        // the NoteSubmit defaults.
        setSubmitGeo(submit, geo);
        // choosedTags is overwritten only for a non-null list, so passing null keeps whatever
        // NoteSubmit sets by default.
        if (tags != null) {
            submit.choosedTags = tags;
        }
        return submit;
    }

    /**
     * The editable copy of a feed record; its note carries the location and the chosen tags or tag nodes.
     */
    public static FeedRecordSubmit convertFeedRecordSubmit(FeedRecord record, Geo geo, ArrayList<Tag> tags, ArrayList<TagNode> tagNodes) {
        FeedRecordSubmit submit = new FeedRecordSubmit();
        submit.id = record.id;
        submit.school_id = record.school_id;
        submit.class_ids = record.class_ids;
        // types is copied only when present, so a null leaves the FeedRecordSubmit default in
        // place.
        if (record.types != null) {
            submit.types = record.types;
        }
        submit.tags = record.tags == null ? null : record.tags.toArray(new Integer[0]);
        submit.tag_nodes = record.tag_nodes == null ? null : record.tag_nodes.toArray(new Integer[0]);
        submit.access_roles = record.access_roles == null ? null : record.access_roles.toArray(new Integer[0]);
        submit.visible_class_ids = record.visible_class_ids == null ? null : record.visible_class_ids.toArray(new Integer[0]);
        submit.lesson_id = record.lesson_id;
        submit.access = record.access;
        submit.is_behavior = record.is_behavior;
        submit.behavior_id = record.behavior_id;
        // record.data must be non-null; its fields fill a nested NoteSubmit that becomes
        // submit.data.
        NoteSubmit note = new NoteSubmit();
        note.id = record.data.id;
        note.text = record.data.text;
        note.medias = record.data.medias;
        note.users = record.data.users;
        // The nested note reuses the same tag and tag-node arrays as the outer submit, not copies.
        note.tags = submit.tags;
        note.tag_nodes = submit.tag_nodes;
        note.parent_visible = record.data.parent_visible;
        note.access = record.data.access;
        note.access_group = record.data.access_group;
        note.geo_id = record.data.geo_id;
        note.happened_at = record.data.happened_at;
        note.happened_at_type = record.data.happened_at_type;
        note.knowledge_evaluated = record.data.knowledge_evaluated;
        // The nested note takes school_id from the record, not from record.data.
        note.school_id = record.school_id;
        setSubmitGeo(note, geo);
        if (tags != null) {
            note.choosedTags = tags;
        }
        if (tagNodes != null) {
            note.choosedTagNodes = tagNodes;
        }
        submit.data = note;
        return submit;
    }

    /**
     * Builds the address as "name·city", or just the name when city is null; for example name
     * "Park" and city "Paris" give "Park·Paris". A null geo leaves address, latitude and longitude
     * untouched.
     */
    private static void setSubmitGeo(NoteSubmit submit, Geo geo) {
        if (geo != null) {
            submit.address = geo.city == null ? geo.name : geo.name + "·" + geo.city;
            submit.latitude = geo.latitude;
            submit.longitude = geo.longitude;
        }
    }

    /**
     * Maps each media to a bean with a full URL and a 540-wide thumbnail, both derived from
     * media_id; medias must be non-null.
     */
    public static List<MediaBean> convertMedia(List<Media> medias) {
        List<MediaBean> list = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++) {
            Media media = medias.get(i);
            MediaBean bean = new MediaBean();
            bean.media_id = media.media_id;
            bean.url = UrlUtils.getUrl(media.media_id);
            bean.type = media.type;
            bean.thumbnailUrl = UrlUtils.getThumbnailUrl(media.media_id, 540);
            list.add(bean);
        }
        return list;
    }

    /**
     * Unlike convertMedia, the thumbnail comes from the media's own getItemThumbnailUrl(4), the
     * type from media_type, and the extra map is serialized to a JSON string with the shared Gson
     * instance.
     */
    public static List<MediaBean> convertGalleryMedia(List<Media> medias) {
        List<MediaBean> list = new ArrayList<>();
        Set<String> figureIds = new HashSet<>();
        for (int i = 0; i < medias.size(); i++) {
            Media media = medias.get(i);
            MediaBean bean = new MediaBean();
            bean.url = UrlUtils.getUrl(media.media_id);
            bean.thumbnailUrl = media.getItemThumbnailUrl(4);
            bean.type = media.media_type;
            bean.id = String.valueOf(media.id);
            bean.media_id = media.media_id;
            bean.extra = GsonHelper.THIS.getGson().toJson(media.extra);
            list.add(bean);
            figureIds.add(media.media_id);
        }
        return list;
    }


    /**
     * Only type and media_id are carried over; every other Media field keeps its default.
     */
    public static Media convertLetterFile2Media(Letter.LetterFile file) {
        Media media = new Media();
        media.type = file.type;
        media.media_id = file.file_id;
        return media;
    }

    /**
     * Reads the ETU_CHANNEL entry from the manifest application metadata. It returns "" only when
     * the package lookup fails; a missing key yields null from the Bundle.
     */
    public static String getChannelName(Context context) {
        String channel = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("ETU_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * True only for the "etutest" channel, compared case-sensitively.
     */
    public static boolean isTestMode(Context context) {
        String channel = getChannelName(context);
        return "etutest".equals(channel);
    }

    public static boolean isGoogleChannel(Context context) {
        String channel = getChannelName(context);
        return "google".equals(channel);
    }

    /**
     * Every comparison is between string constants, so as written this returns "PARENT" and the
     * other branches are never taken.
     */
    public static String getCurrentBuildRole() {
        if ("PARENT".equals("PARENT".toUpperCase())) {
            return "PARENT";
        } else if ("TEACHER".equals("PARENT".toUpperCase())) {
            return "TEACHER";
        }
        return "";
    }

    public static boolean isCurrentBuildRoleTeacher() {
        // Compares two constants, so as written this is false.
        return "TEACHER".equals("PARENT".toUpperCase());
    }

    public static boolean isCurrentBuildRoleParent() {
        // Compares two constants, so as written this is true.
        return "PARENT".equals("PARENT".toUpperCase());
    }

    /**
     * Records local file paths as uploaded in UserCache; entries starting with "http" are already
     * remote and are skipped, and the set drops duplicates.
     */
    public static void setFileUploaded(List<String> list) {
        HashSet<String> imagePaths = new HashSet<>();
        for (String path : list) {
            if (path.startsWith("http")) {
                continue;
            }
            imagePaths.add(path);
        }
        UserCache.THIS.addUploadedImagePath(imagePaths);
    }

    /**
     * 获取当前学校配置，没有时返回默认配置
     */
    public static School.SchoolConfig getSchoolConfig() {
        School school = OrgCache.THIS.getCurrentSchoolDetail();
        if (school == null || school.config == null) {
            return new School.SchoolConfig();
        }
        // This writes to the cached school's own config object, so every later caller of
        // getSchoolConfig or the cache sees the tag-node module switched off.
        school.config.record_tagnode_module = false;
        return school.config;
    }

    /**
     * 防止重复点击
     *
     * @return false 可点击，true 不可点击
     */
    public static boolean isFastClick() {
        // Each call stores its own time even when it returns true, so steady tapping stays
        // blocked. With clicks at 0, 400 and 800 ms, the second gives 400 <= 500 and is blocked,
        // and the third measures 800 - 400 = 400 and is also blocked.
        long time = System.currentTimeMillis();
        boolean flag = time - lastClickTime <= MIN_CLICK_DELAY_TIME;
        lastClickTime = time;
        return flag;
    }

    /**
     * Same as isFastClick() but with a caller-chosen window in milliseconds; it shares
     * lastClickTime with the 500 ms version.
     */
    public static boolean isFastClick(int delay) {
        long time = System.currentTimeMillis();
        boolean flag = time - lastClickTime <= delay;
        lastClickTime = time;
        return flag;
    }

    public static void switchAppRole(Context context, String currentBuildRole, int schoolId) {

        // Order matters: old school data is dropped before the new role and school are set, so
        // nothing from the previous school survives the switch.
        OrgCache.THIS.destroySchoolData();
        UserCache.THIS.setCurrentRole(currentBuildRole);

        UserCache.THIS.updateCurrentSchool(schoolId);
        // 当前没有学校时发出通知并清空学校数据
        if (UserCache.THIS.isCurrentSchoolEmpty()) {
            EventBus.getDefault().post(new EventMessage<>("school.switch.empty"));
            UserCache.THIS.updateSchoolData("");
            OrgCache.THIS.updateCurrentSchoolDetail(new School());
        }
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the
        // existing back stack so the app restarts from MainActivity under the new role.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static URI getWebSocketUrl() {
        User user = OrgCache.THIS.getMyProfile();
        // Without a cached profile there is no user id for the socket path, so null is returned.
        if (user == null) {
            return null;
        }
        Logger.e("wss://ws.app.example:31025/client/" + user.id + "/" + LetuUtils.getCurrentBuildRole().toLowerCase() + "/");
        // The path holds the user id and the lowercased build role, and the string is passed
        // through Backend.url before it is parsed into a URI.
        return URI.create(Backend.url("wss://ws.app.example:31025/client/" + user.id + "/" + LetuUtils.getCurrentBuildRole().toLowerCase() + "/"));
    }

    public static void showNoChildAlert(Activity activity, String message) {
        new EtuDialog.Builder(activity)
                .title(R.string.tip)
                .content(message)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .build()
                .show();
    }

    /**
     * autoDismiss is off, so the positive listener dismisses the dialog itself; cancelable(false)
     * blocks back-press and outside taps.
     */
    public static void showAlert(Activity activity, String message) {
        new EtuDialog.Builder(activity)
                .content(message)
                .autoDismiss(false)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog, View v, View clickView) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    public static void showAlert(Activity activity, String message, View.OnClickListener listener) {
        new EtuDialog.Builder(activity)
                .content(message)
                .autoDismiss(false)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog, View v, View clickView) {
                        // The caller's listener runs before the dialog closes and receives the
                        // dialog's view v, not the button.
                        listener.onClick(v);
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    public static String getShareUrl(String id) {
        // Fills the share format with id as given; a null id is formatted as the text "null".
        return String.format(LetuUtils.SHARE_URL_FORMATE, id);
    }

    public static void onLoginSuccess(final Activity activity,
                                      final boolean isNewUser,
                                      final User user, String token,
                                      Observable<String> observable) {

        MELog.i("***app.login***\nisNewUser:" + isNewUser + "\nuserName:" + user.name + "\nuserId:" + user.id);

        // The token is stored before device binding so that later requests can use it; the failure
        // path clears it again.
        UserCache.THIS.updateToken(token);

        observable
                .flatMap(new Function<String, ObservableSource<JPushDeviceResponse>>() {
                    @Override
                    public ObservableSource<JPushDeviceResponse> apply(String account) throws Exception {
                        return JPushService.THIS.bindDevice();
                    }
                })
                .compose(((BaseActivity) activity).<JPushDeviceResponse>bindToLifecycle())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<JPushDeviceResponse>() {
                    @Override
                    public void accept(JPushDeviceResponse response) throws Exception {
                        OrgCache.THIS.updateMyProfile(user);
                        OrgCache.THIS.updatePhoneNumber(user.bind_mobilephone);
                        ConfigCache.THIS.saveUserConfig(user.config);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<JPushDeviceResponse>() {
                    @Override
                    public void successful(JPushDeviceResponse result, Response response) {
                        // The activity may have closed while binding ran, so UI work and
                        // navigation are skipped.
                        if (activity.isFinishing()) {
                            return;
                        }
                        ((BaseActivity) activity).dismissDialog();

                        Intent intent;
                        // New users are sent to the protocol screen first; others go straight to
                        // MainActivity, and the login screen finishes in both cases.
                        if (isNewUser) {
                            intent = ProtocolActivity.Companion.getIntent(activity, false, true);
                        } else {
                            intent = new Intent(activity, MainActivity.class);
                        }
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void failed(String reason, Call<JPushDeviceResponse> call) {
                        ((BaseActivity) activity).dismissDialog();
                        ((BaseActivity) activity).showToast(reason);
                        // Clearing the token keeps a failed bind from leaving the app in a
                        // half-logged-in state.
                        UserCache.THIS.updateToken("");
                    }
                });

    }


    public static void startUploadScheduleService(Context context) {
        UploadUtils.startUploadScheduleService(context);
    }

    public static void onLogout(Activity activity) {
        // Unbinds the push device first, then stops the upload service; any exception from
        // stopping is only logged, so logout still completes.
        JPushService.THIS.unBindUserDevice();
        try {
            UploadUtils.stopUploadScheduleService(activity);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        MELog.i("***app.logout*** logout");
    }


    public static boolean isCurrentLanguageChina() {
        Locale locale;
        // On API 24 and above, the first entry of the user's locale list is used instead of the
        // single default locale.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Only the language is compared, so any locale with language "zh", whatever its region,
        // counts as Chinese.
        return Locale.CHINA.getLanguage().equals(locale.getLanguage());
    }


    public static Locale getCurrentLocale() {
        if (Build.VERSION.SDK_INT >= 24) {
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }


    /**
     * Like getChannelName, but for any key and using the application instance rather than a passed
     * context.
     */
    public static String getMetaData(String key) {
        String value = "";
        try {
            PackageManager pm = ContextUtil.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(MainApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getSchema() {
        // Appends ":/" to the BASE_SCHEMA metadata, so a value "xyz" gives "xyz:/".
        return getMetaData("BASE_SCHEMA") + ":/";
    }

    public static String getStringResource(Integer r) {
        // Null or 0 means no resource was given and yields "" instead of a lookup failure.
        if (r == null || r == 0) {
            return "";
        }
        return MainApplication.getInstance().getString(r);
    }

    /**
     * Prefers the text matching the current language and falls back to the other one. For example,
     * with a Chinese locale, an empty text_cn and a non-empty text_other, the first two checks
     * fail, the third fails, and text_other is returned; "" comes back only when both are empty.
     */
    public static String displayTextByLanguage(String text_cn, String text_other) {

        if (isCurrentLanguageChina() && StringUtils.isNotEmpty(text_cn)) {
            return text_cn;
        }

        if (!isCurrentLanguageChina() && StringUtils.isNotEmpty(text_other)) {
            return text_other;
        }

        if (StringUtils.isNotEmpty(text_cn)) {
            return text_cn;
        }

        if (StringUtils.isNotEmpty(text_other)) {
            return text_other;
        }

        return "";
    }


    /**
     * Null counts as empty; the result is a boxed Boolean.
     */
    public static Boolean isEmptyForList(List list){
        if(list == null || list.isEmpty()){
            return Boolean.TRUE;
        }else{
            return Boolean.FALSE;
        }
    }

    public static Boolean isNotEmptyForList(List list){
        if(list == null || list.isEmpty()){
            return Boolean.FALSE;
        }else{
            return Boolean.TRUE;
        }
    }

    /**
     * The class argument is not read; every group gets the same icon.
     */
    public static int getDefaultGroupAvatar(OrgClass orgClass) {
        return R.mipmap.icon_default_avatar_group;
    }

    public static int getDefaultSchoolAvatar() {
        return R.mipmap.default_school_logo;
    }
}
