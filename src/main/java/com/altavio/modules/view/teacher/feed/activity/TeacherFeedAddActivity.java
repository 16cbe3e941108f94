/*
 * Builds and publishes a feed record, either a new one or an edit of a FeedRecordSubmit passed in
 * the intent, with text, media, tags, location, happen time, visibility and, for the behavior
 * type, participants and abilities. onCreateView creates mNote and mFeedRecord and attaches the
 * media fragment. onResume then runs initFeedRecord, whose one-time setup is guarded by mFirstLoad
 * because onResume also runs each time a child picker returns. Each picker is opened with
 * startActivityForResult, and onActivityResult writes its answer back into mNote or mFeedRecord.
 * Publishing validates and fills mFeedRecord, asks for storage permission, backs up the media
 * paths and posts an "upload.schedule.add" EventBus message carrying an AddScheduleParam; new
 * records also mirror their text and media into a draft cache in UserCache.
 */
package com.altavio.modules.view.teacher.feed.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.param.AbilitySubmit;
import com.altavio.modules.network.param.FeedRecordSubmit;
import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.pojo.Geo;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.modules.pojo.Type;
import com.altavio.modules.pojo.ability.Ability;
import com.altavio.modules.pojo.cache.FeedAddDraftsCache;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.SchoolRole;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.FeedService;
import com.altavio.modules.view.common.address.activity.AddressSearchActivity;
import com.altavio.modules.view.common.media.fragment.MediaItemFragment;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.slientupload.AddScheduleParam;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.modules.view.common.tag.activity.ChooseHierarchyTagActivity;
import com.altavio.modules.view.common.tag.activity.ChooseTagActivity;
import com.altavio.modules.view.teacher.ability.activity.AbilityShowListActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.MediaUtils;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.TextLayoutUtils;
import com.altavio.utils.UmengUtils;
import com.altavio.utils.UrlUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.participants.ParticipantsDataControl;
import com.altavio.views.DatetimePickerHelper;
import com.altavio.views.SpeechButton;
import com.altavio.views.TeacherPermissionChooseView;
import com.nispok.snackbar.Snackbar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the media fragment's selection and deletion listener, so picked or removed media reach
 * mNote.medias and the draft cache. State is split between mNote, which holds the record's
 * content, and mFeedRecord, which holds the submission envelope: access, types, class ids and
 * abilities.
 */
public class TeacherFeedAddActivity extends BaseHeadActivity implements MediaItemFragment.OnMediaSelected, MediaItemFragment.OnMediaDeleted {
    /**
     * Local id for the behavior feed type, which is never a server type id; it lives in
     * mChoosedFeedTypes alongside real type ids and is stripped before sending.
     */
    public static final int BEHAVIOR_TYPE_ID = -1;
    /**
     * Format strings read from resources by initString and used with String.format; formatting one
     * with an empty value yields its label prefix, which showDatePickerDialog uses to tell which
     * time option is current.
     */
    private static String CREATE_DATE_TIME;
    private static String MEDIA_DATE_TIME;
    private static String CUSTOM_DATE_TIME;
    boolean isHasStudent = false;//当前学校是否含有学生
    /**
     * Set to true only once isHasSchoolStudent has delivered its answer; until then onViewClicked
     * ignores participant clicks, so isHasStudent is never read before it is known.
     */
    boolean isExecute = false;


    @BindView(R.id.tv_permission)
    TextView mPermissionText;
    @BindView(R.id.story_add_et_text)
    EditText mTextEdit;
    @BindView(R.id.story_add_tv_tag)
    TextView mChooseTagText;
    @BindView(R.id.tv_location)
    TextView mLocationText;
    @BindView(R.id.tv_datetime)
    TextView mDateTimeText;
    @BindView(R.id.story_add_voice)
    SpeechButton mSpeechButton;
    @BindView(R.id.story_type_container)
    LinearLayout mFeedTypeContainer;
    @BindView(R.id.tv_types)
    TextView mTvTypes;
    @BindView(R.id.feed_add_datetime_layout)
    LinearLayout mDateTimeLayout;
    @BindView(R.id.ll_select_participants)
    LinearLayout mLlSelectParticipants;//选择参与人
    @BindView(R.id.tv_select_participants)
    TextView mTvSelectParticipants;//选择参与人显示
    @BindView(R.id.ability_layout)
    LinearLayout mAbilityLayout;
    @BindView(R.id.ability_img)
    ImageView mAbilityImg;

    @BindView(R.id.story_add_hierarchy_tags)
    TextView mChooseHierarchyTagText;//分层标签收缩显示
    @BindView(R.id.hierarchy_tags)
    TagContainerLayout mHierarchyTagView;//选中的分层标签
    @BindView(R.id.hierarchy_divider)
    View mHierarchyDivider;//分层标签也布局间的线

    @BindView(R.id.tag_container)
    LinearLayout mTagContainer;
    @BindView(R.id.hierarchy_tag_container)
    LinearLayout mHierarchyTagContainer;

    /**
     * After submitFeedRecord runs, mBehaviorSubmit refers to the same object as mFeedRecord, so
     * every field set through either name changes both.
     */
    private FeedRecordSubmit mFeedRecord, mBehaviorSubmit;
    DatetimePickerHelper mDatetimePickerHelper;
    MaterialDialog mMaterialDialog;
    /**
     * True until the first initFeedRecord pass completes; it keeps the type, participant, tag and
     * content setup from overwriting the user's choices each time the activity resumes.
     */
    private boolean mFirstLoad = true;
    /**
     * Local "yyyy-MM-dd HH:mm" strings: the creation time (now, or the edited record's time) and
     * the latest capture time of the selected media, offered as happen-time choices.
     */
    private String mCreateDateTime;
    private String mMediaDateTime;
    /**
     * Label of the happen-time option now in effect, for example the creation label filled with a
     * time; showDatePickerDialog highlights whichever option this text matches.
     */
    private String mCurrentShowTime;
    MediaItemFragment mMediaItemFragment;
    private NoteSubmit mNote;
    private List<Type> mFeedTypes = new ArrayList<>();
    /**
     * Ids of the chosen feed types, which may include BEHAVIOR_TYPE_ID; a set, so adding the same
     * id twice has no effect.
     */
    private Set<Integer> mChoosedFeedTypes = new HashSet<>();
    /**
     * Keyed by media URL, holding the media already attached to the record being edited, so
     * onMediaSelected does not append them to mNote.medias a second time.
     */
    private LinkedHashMap<String, Media> mSelectedMediaMap = new LinkedHashMap<>();
    private School.SchoolConfig mSchoolConfig;
    private List<String> mBakFile = new ArrayList<>();
    private List<User> mChoosedUsers = new ArrayList<>();//选中的学生
    private List<OrgClass> mChoosedClasses = new ArrayList<>();//选中的班级

    /**
     * Passed to the feed type list so that screen knows whether participants are already chosen;
     * refreshed in onResume by reflashHasChoosedParticipants.
     */
    private boolean mIsHasChoosedParticipants;//是否有选中的班级或学生

    public static void openFeedRecordAddActivity(Context context) {
        Intent i = new Intent(context, TeacherFeedAddActivity.class);
        context.startActivity(i);
    }

    /**
     * A null record starts the screen in new-record mode, the same as openFeedRecordAddActivity; a
     * record with a non-zero id puts it in edit mode.
     */
    public static void openFeedRecordEditActivity(Context context, FeedRecordSubmit recordSubmit) {
        Intent i = new Intent(context, TeacherFeedAddActivity.class);
        if (recordSubmit != null) {
            i.putExtra("feedrecord", recordSubmit);
        }
        context.startActivity(i);
    }

    /**
     * Turns a server UTC timestamp into the week text plus the local clock time, for example
     * "08:30Z" on a device two hours ahead of UTC gives the week text followed by "10:30"; empty
     * or unparseable input gives an empty string.
     */
    public static String formatUTCToTime(String utcStr) {
        if (StringUtils.isEmpty(utcStr)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sbDate = new StringBuilder();
        try {
            Date date = sdf.parse(utcStr);
            sbDate.append(DateTimeUtils.getWeekText(date)).append(" ");
            // A new formatter is needed because the output uses the device time zone, while the
            // parser above had to be fixed to UTC to read the trailing Z correctly.
            sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getDefault());
            sbDate.append(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return sbDate.toString();
    }

    @OnClick(R.id.tv_datetime)
    void dateTimeClick() {
        showDatePickerDialog();
    }

    /**
     * 获取用户当前地址,获取历史地址
     */
    @OnClick(R.id.tv_location)
    void locationClick() {
        UmengUtils.umengPoint(this, "teaAddRecordLocation");
        Intent intent = new Intent(this, AddressSearchActivity.class);
        // Hands the picker the location found in the selected media and, when mNote exists, its
        // current coordinates so the previous choice can be shown; the answer arrives in
        // onActivityResult under ADDRESS_SEARCH.
        intent.putExtra("photo_location", MediaUtils.getMediaLocation(mMediaItemFragment.getMedias()));
        if (mNote != null) {
            Geo geo = new Geo();
            geo.longitude = mNote.longitude;
            geo.latitude = mNote.latitude;
            intent.putExtra("selected_geo", geo);
        }
        startActivityForResult(intent, C.RequestCode.ADDRESS_SEARCH);
    }


    @OnClick(R.id.story_add_tv_tag)
    void tagClick() {
        UmengUtils.umengPoint(this, "teaAddRecordTag");
        // Passes the current flat tags so the picker opens with them checked; the result replaces
        // mNote.choosedTags in onActivityResult.
        Intent intent = new Intent(this, ChooseTagActivity.class);
        if (mNote != null && mNote.choosedTags != null) {
            intent.putParcelableArrayListExtra("choosedTags", mNote.choosedTags);
        }
        startActivityForResult(intent, C.RequestCode.TAG_SEARCH);
    }

    /**
     * 设置分层标签
     */
    @OnClick(R.id.story_add_hierarchy_tags)
    void hierarchyTagClick() {
        UmengUtils.umengPoint(this, "teaAddRecordTag");
        Intent intent = new Intent(this, ChooseHierarchyTagActivity.class);
        // Uses the same "choosedTags" extra key as the flat tag picker, but carries TagNode
        // objects; the reply is handled under HIERARCHY_TAG_SEARCH.
        if (mNote != null && mNote.choosedTagNodes != null) {
            intent.putParcelableArrayListExtra("choosedTags", mNote.choosedTagNodes);
        }
        startActivityForResult(intent, C.RequestCode.HIERARCHY_TAG_SEARCH);
    }


    @OnClick(R.id.tv_permission)
    void permissionClick() {
        selectPermission();
    }

    @OnClick(R.id.ability_layout)
    void chooseAbility() {

        // Creates the list so it can be passed to the ability screen; submitFeedRecord sets
        // abilities to null on behavior submission, so this also recovers from that.
        if (mFeedRecord.abilities == null) {
            mFeedRecord.abilities = new ArrayList<>();
        }
        // An edited record with data passes its behavior id and its evaluated flag; a new record
        // passes "0" and false. Request code 10008 is handled in onActivityResult, which replaces
        // mFeedRecord.abilities.
        if (mFeedRecord.id != 0 && mFeedRecord.data != null) {
            startActivityForResult(AbilityShowListActivity.getIntentFromFeedAddPage(this, String.valueOf(mFeedRecord.behavior_id), (ArrayList) mFeedRecord.abilities, mFeedRecord.data.knowledge_evaluated), 10008);
        } else {
            startActivityForResult(AbilityShowListActivity.getIntentFromFeedAddPage(this, "0", (ArrayList) mFeedRecord.abilities, false), 10008);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.feed_teacher_add_layout;
    }


    @Override
    public int getHeadTitle() {
        return R.string.feed_add;
    }

    /**
     * Makes the input analytics event fire only once per screen, on the first text change.
     */
    private boolean mTextEditIsFocus;

    @OnTextChanged(value = R.id.story_add_et_text, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable string) {
        if (!mTextEditIsFocus) {
            UmengUtils.umengPoint(this, "teaAddRecordInput");
            mTextEditIsFocus = true;
        }
        // Keeps mNote.text in step with every edit, and strips span styling that pasting or the
        // speech button may have added, so only plain text is stored.
        mNote.text = string.toString();
        SpannableUtils.removeSpanStyle(string);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so onWindowFocusChanged can enable it again.
        mItem = menu.add(R.string.hint_publish);
        mItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // When LetuUtils.isFastClick() reports a repeat click, the event is consumed without
        // submitting; otherwise the publish item added in onCreateOptionsMenu goes to
        // submitFeedRecord.
        if (LetuUtils.isFastClick()) {
            handled = true;
        } else {
            submitFeedRecord(item);
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Both submit paths post this action and then finish themselves; because this activity stays
     * registered while it posts, it also receives its own message here and finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void feedRecordSubmit(EventMessage eventMessage) {
        if ("upload.schedule.add".equals(eventMessage.action)) {
            finish();
        }
    }

    void selectPermission() {
        // A behavior record's visibility is fixed to public by handlePermissionWithType, so
        // instead of the chooser only a notice is shown.
        if (mChoosedFeedTypes.contains(BEHAVIOR_TYPE_ID)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.theme(Theme.LIGHT);
            builder.title(getString(R.string.tip));
            builder.content(getString(R.string.hint_permission_must_be_public));
            builder.autoDismiss(false);
            builder.positiveColorRes(R.color.baseColor);
            builder.positiveText(getString(R.string.ok));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            });
            builder.build().show();
        } else {
            UmengUtils.umengPoint(this, "teaAddRecordPermission");
            boolean hasRole = true;
            List<Integer> choosedWhiteListIds;
            final TeacherPermissionChooseView view = new TeacherPermissionChooseView(this);
            // Pre-fills the chooser: for "role" and "class" access the stored ids become the
            // checked whitelist, an absent array becomes an empty list, and any other access shows
            // no whitelist.
            if ("role".equals(mFeedRecord.access)) {
                hasRole = true;
                if (mFeedRecord.access_roles == null) {
                    choosedWhiteListIds = new ArrayList<>();
                } else {
                    choosedWhiteListIds = Arrays.asList(mFeedRecord.access_roles);
                }
            } else if ("class".equals(mFeedRecord.access)) {
                hasRole = true;
                if (mFeedRecord.visible_class_ids == null) {
                    choosedWhiteListIds = new ArrayList<>();
                } else {
                    choosedWhiteListIds = Arrays.asList(mFeedRecord.visible_class_ids);
                }
            } else {
                hasRole = false;
                choosedWhiteListIds = new ArrayList<>();
            }
            view.setData("public".equals(mFeedRecord.access), "private".equals(mFeedRecord.access), hasRole, choosedWhiteListIds);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.theme(Theme.LIGHT);
            builder.customView(view, false);
            builder.positiveText(getString(R.string.ok));
            builder.positiveColorRes(R.color.baseColor);
            builder.negativeText(getString(R.string.cancel));
            // Auto-dismiss is off so a failed check below can show its toast while the dialog
            // stays open for correction; each button dismisses it explicitly.
            builder.autoDismiss(false);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    String access = view.getChoosedPermissionKey();
                    if (StringUtils.isEmpty(access)) {
                        showToast(getString(R.string.hint_permission_at_lease_one_option));
                    } else {
                        Integer[] groups = view.getChoosedWhiteListIds();
                        // "role" and "class" access need at least one group, while "public" and
                        // "private" need none.
                        if (("role".equals(access) || "class".equals(access)) && (groups == null || groups.length == 0)) {
                            showToast(getString(R.string.hint_permission_at_lease_one_group));
                        } else {
                            UmengUtils.umengPoint(TeacherFeedAddActivity.this, "teaAddRecordPermission" + C.RecordPermissions.KEY_ARRAY.indexOf(access));
                            // The display text is looked up at the same index as the key in
                            // C.RecordPermissions.KEY_ARRAY, so the key and text lists must stay
                            // in the same order.
                            mPermissionText.setText(C.RecordPermissions.KEY_TEXT_ARRAY.get(C.RecordPermissions.KEY_ARRAY.indexOf(access)));
                            mFeedRecord.access = access;
                            // Only the array matching the chosen access is replaced; the other
                            // keeps its old value.
                            if ("role".equals(access)) {
                                mFeedRecord.access_roles = groups;
                            }
                            if ("class".equals(access)) {
                                mFeedRecord.visible_class_ids = groups;
                            }
                            materialDialog.dismiss();
                        }
                    }
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            });
            mMaterialDialog = builder.build();
            mMaterialDialog.show();

        }
    }

    @SuppressLint("CheckResult")
    private void submitFeedRecord(MenuItem item) {
        // Publishing needs either text or at least one media item; the check reads the fragment's
        // media list rather than mNote.medias, so local files that were not yet uploaded count
        // too.
        if (StringUtils.isEmpty(mNote.text) && mMediaItemFragment.getMedias().isEmpty()) {
            showToast(getString(R.string.hint_please_input_content));
        } else {
            ArrayList<Tag> types = UserCache.THIS.getFeedTypes();
            // By Java precedence this reads (behavior module off and no cached types) or at least
            // one type chosen; a school with no types to choose from can publish without one,
            // anyone else must pick one.
            if (!mSchoolConfig.behavior_module && (types == null || types.isEmpty()) || !mChoosedFeedTypes.isEmpty()) {
                if (StringUtils.isEmpty(mNote.text)) {
                    mNote.text = "";
                }
                final List<String> medias = new ArrayList<>();
                for (MediaBean mediaBean : mMediaItemFragment.getMedias()) {
                    medias.add(mediaBean.url);
                }
                // happened_at holds local "yyyy-MM-dd HH:mm" text while editing; it is converted
                // to UTC here, and a value already ending in "Z" is left alone so a second tap
                // does not convert it again.
                if (mNote.happened_at == null || !mNote.happened_at.endsWith("Z")) {
                    mNote.happened_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(mNote.happened_at);
                }
                // Read again from the field so the submitted text matches what is on screen even
                // if mNote.text was blanked above.
                mNote.text = mTextEdit.getText().toString();
                mNote.access = mFeedRecord.access;
                mBehaviorSubmit = mFeedRecord;
                // The current school id is stored as a string in UserCache and parsed here; a
                // non-numeric value would throw NumberFormatException.
                mBehaviorSubmit.school_id = Integer.parseInt(UserCache.THIS.getCurrentSchool());
                mBehaviorSubmit.data = mNote;
                if (mChoosedFeedTypes.contains(BEHAVIOR_TYPE_ID)) {
                    // A behavior record must name at least one student or one class.
                    if ((mChoosedUsers == null || mChoosedUsers.isEmpty()) && (mChoosedClasses == null || mChoosedClasses.isEmpty())) {
                        showToast(getString(R.string.hint_please_choose_participant));
                        return;
                    } else {
                        // Chosen abilities are converted to AbilitySubmit objects and sent as
                        // knowledges; abilities is cleared so only the converted form is
                        // serialized.
                        final ArrayList<AbilitySubmit> abilitys = new ArrayList<>();
                        if (mBehaviorSubmit.abilities != null && !mBehaviorSubmit.abilities.isEmpty()) {
                            for (Ability ability : mBehaviorSubmit.abilities) {
                                abilitys.add(ability.toAbilityPostData());
                            }
                        }
                        mBehaviorSubmit.knowledges = abilitys;
                        mBehaviorSubmit.abilities = null;
                        mBehaviorSubmit.data.parent_visible = true;
                        mBehaviorSubmit.is_behavior = true;
                        // The -1 marker is removed from a copy of mChoosedFeedTypes, so the types
                        // list sent to the server holds only server type ids. Behavior is carried
                        // by is_behavior instead.
                        mBehaviorSubmit.types = new ArrayList<>(mChoosedFeedTypes);
                        mBehaviorSubmit.types.remove(Integer.valueOf(BEHAVIOR_TYPE_ID));

                        // Observable.just emits the title once, so throttleFirst passes that
                        // single emission straight to mSubmitObserver, which does the rest of the
                        // behavior submission.
                        Observable.just(item.getTitle()).throttleFirst(1, TimeUnit.SECONDS).subscribe(mSubmitObserver);
                    }
                } else {
                    // A non-behavior record carries no participants or knowledges, so any left
                    // from an earlier behavior selection are cleared before serializing.
                    mBehaviorSubmit.data.parent_visible = false;
                    mBehaviorSubmit.is_behavior = false;
                    if (mBehaviorSubmit.class_ids != null) {
                        mBehaviorSubmit.class_ids.clear();
                    }
                    if (mBehaviorSubmit.data.users != null) {
                        mBehaviorSubmit.data.users.clear();
                    }
                    if (mBehaviorSubmit.knowledges != null) {
                        mBehaviorSubmit.knowledges.clear();
                    }
                    mBehaviorSubmit.types = new ArrayList<>(mChoosedFeedTypes);
                    RxPermissions rxPermissions = new RxPermissions(this);
                    // A granted result triggers the media backup, a refusal becomes
                    // PermissionRefusedException, and that exception ends in onError where it is
                    // told apart from export failures.
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .flatMap(new Function<Boolean, ObservableSource<Pair<List<String>, List<String>>>>() {
                                @Override
                                public ObservableSource<Pair<List<String>, List<String>>> apply(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        showLoadingDialog(getString(R.string.hint_upload_file_exporting));
                                        // The backup runs on the io scheduler and its result
                                        // arrives on the main thread, where the dialog and finish
                                        // calls below can touch the UI.
                                        return UploadScheduleService.THIS.bakUploadFilePathsObservable(TeacherFeedAddActivity.this, medias).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                                    }
                                    throw new PermissionHelper.PermissionRefusedException();
                                }
                            })
                            .subscribe(new Observer<Pair<List<String>, List<String>>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Pair<List<String>, List<String>> strings) {
                                    // The first list of the pair must have one entry per media
                                    // URL; any other count means some file could not be exported,
                                    // and nothing is queued.
                                    if (strings.first.size() != medias.size()) {
                                        dismissDialog();
                                        showToast(getString(R.string.hint_upload_file_export_fail));
                                    } else {
                                        dismissDialog();

                                        AddScheduleParam addScheduleParam = new AddScheduleParam();
                                        addScheduleParam.buinessType = "feed";
                                        addScheduleParam.files = strings.first;
                                        addScheduleParam.isOriginal = mMediaItemFragment.isPhotoOriginal();

                                        final AddScheduleParamExtra addScheduleParamExtra = new AddScheduleParamExtra();
                                        // The whole submit object is serialized to JSON now, so
                                        // later changes to mFeedRecord do not affect the queued
                                        // upload.
                                        addScheduleParamExtra.data = GsonHelper.THIS.getGson().toJson(mBehaviorSubmit);
                                        addScheduleParamExtra.files = strings.first;
                                        // users were cleared above for non-behavior records, so
                                        // userIds here is either empty or null.
                                        addScheduleParamExtra.tags = mBehaviorSubmit.data.choosedTags;
                                        addScheduleParamExtra.userIds = mBehaviorSubmit.data.users;
                                        addScheduleParam.extra = addScheduleParamExtra;

                                        // The record is handed on as an event instead of being
                                        // sent from here; this activity's own feedRecordSubmit
                                        // also receives it and finishes.
                                        EventBus.getDefault().post(new EventMessage<>("upload.schedule.add", addScheduleParam));
                                        UserCache.THIS.clearFeedAddDraftsCache();
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dismissDialog();
                                    if (e instanceof PermissionHelper.PermissionRefusedException) {
                                        Snackbar.with(TeacherFeedAddActivity.this).text(R.string.hint_allow_relate_permission).show(TeacherFeedAddActivity.this);
                                    } else {
                                        showToast(getString(R.string.hint_upload_file_export_fail));
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            } else {
                showToast(getString(R.string.hint_please_choose_feed_type));
            }
        }
    }

    private MenuItem mItem;
    /**
     * Finishes a behavior submission once submitFeedRecord has checked that participants exist. It
     * turns the chosen User and OrgClass objects into id lists, then follows the same permission,
     * backup and queue steps as the non-behavior path, additionally passing the source file list.
     */
    private Consumer<CharSequence> mSubmitObserver = new Consumer<CharSequence>() {
        @Override
        public void accept(CharSequence charSequence) throws Exception {
            mBehaviorSubmit.data.parent_visible = true;
            List<Integer> choosedStudent = new ArrayList<>();
            if (mChoosedUsers != null && !mChoosedUsers.isEmpty()) {
                for (User user : mChoosedUsers) {
                    choosedStudent.add(user.id);
                }
            }
            mBehaviorSubmit.data.users = choosedStudent;
            List<Integer> choosedGroup = new ArrayList<>();
            if (mChoosedClasses != null && !mChoosedClasses.isEmpty()) {
                for (OrgClass orgClass : mChoosedClasses) {
                    choosedGroup.add(orgClass.id);
                }
            }
            mBehaviorSubmit.class_ids = choosedGroup;

            final List<String> medias = new ArrayList<>();
            for (MediaBean mediaBean : mMediaItemFragment.getMedias()) {
                medias.add(mediaBean.url);
            }

            // Read before the asynchronous permission request, so the value reflects the
            // fragment's state when the user tapped publish.
            final boolean mIsOriginal = mMediaItemFragment.isPhotoOriginal();
            /**
             * 提交用户和班级，如果二者都有则只提交班级
             */
            if (mBehaviorSubmit.class_ids != null && !mBehaviorSubmit.class_ids.isEmpty()) {
                mBehaviorSubmit.data.users = null;
            } else if (mBehaviorSubmit.data.users != null && !mBehaviorSubmit.data.users.isEmpty()) {
                mBehaviorSubmit.class_ids = new ArrayList<>();
            }

            RxPermissions rxPermissions = new RxPermissions(TeacherFeedAddActivity.this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .flatMap(new Function<Boolean, ObservableSource<Pair<List<String>, List<String>>>>() {
                        @Override
                        public ObservableSource<Pair<List<String>, List<String>>> apply(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                showLoadingDialog(getString(R.string.hint_upload_file_exporting));
                                return UploadScheduleService.THIS.bakUploadFilePathsObservable(TeacherFeedAddActivity.this, medias).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                            }
                            throw new PermissionHelper.PermissionRefusedException();

                        }
                    })
                    .subscribe(new Observer<Pair<List<String>, List<String>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Pair<List<String>, List<String>> stringListPair) {
                            if (stringListPair.first.size() != medias.size()) {
                                dismissDialog();
                                showToast(getString(R.string.hint_upload_file_export_fail));
                            } else {
                                AddScheduleParam addScheduleParam = new AddScheduleParam();
                                addScheduleParam.buinessType = "feed";
                                addScheduleParam.files = stringListPair.first;
                                addScheduleParam.isOriginal = mIsOriginal;

                                final AddScheduleParamExtra addScheduleParamExtra = new AddScheduleParamExtra();
                                addScheduleParamExtra.data = GsonHelper.THIS.getGson().toJson(mBehaviorSubmit);
                                addScheduleParamExtra.files = stringListPair.first;
                                addScheduleParamExtra.tags = mBehaviorSubmit.data.choosedTags;
                                addScheduleParamExtra.userIds = mBehaviorSubmit.data.users;
                                // Unlike the non-behavior path, this one also passes the second
                                // list of the backup pair as sourceFiles.
                                addScheduleParamExtra.sourceFiles = stringListPair.second;
                                addScheduleParam.extra = addScheduleParamExtra;

                                EventBus.getDefault().post(new EventMessage<>("upload.schedule.add", addScheduleParam));
                                UserCache.THIS.clearFeedAddDraftsCache();
                                // Dismissing the dialog and finishing wait 500 ms after the event
                                // is posted; clearing the draft cache happens at once.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                        finish();
                                    }
                                }, 500);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            if (e instanceof PermissionHelper.PermissionRefusedException) {
                                showToast(getString(R.string.hint_allow_relate_permission));
                            } else {
                                showToast(getString(R.string.hint_upload_file_export_fail));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    };

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        initString();
        initCache();
        // EventBus refuses to register the same subscriber twice, so any earlier registration is
        // removed first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        // A "note" extra is read, but openFeedRecordEditActivity only sets "feedrecord"; when
        // editing, initFeedRecord later replaces mNote with the record's data.
        NoteSubmit note = getIntent().getParcelableExtra("note");
        FeedRecordSubmit feedrecord = (FeedRecordSubmit) getIntent().getSerializableExtra("feedrecord");
        mNote = (note == null) ? new NoteSubmit() : note;
        mFeedRecord = (feedrecord == null) ? new FeedRecordSubmit() : feedrecord;
        mMediaItemFragment = new MediaItemFragment();
        mMediaItemFragment.setOnMediaSelected(this);
        mMediaItemFragment.setOnMediaDeleted(this);
        mSchoolConfig = LetuUtils.getSchoolConfig();
        mSpeechButton.bindEditText(mTextEdit);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.story_add_fl_medias, mMediaItemFragment);
        // Allowing state loss lets the commit go ahead even if the activity state was already
        // saved, at the cost of possibly losing this transaction on restore.
        ft.commitAllowingStateLoss();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
        // Starts the student check that gates the participant picker; until it finishes isExecute
        // stays false.
        isHasSchoolStudent();

    }

    private void initCache() {
        List<Tag> types = UserCache.THIS.getFeedTypes();
        // Fetches types only when the cache holds none; a later success rebuilds the type options,
        // and a failure clears the cache so the next open tries again.
        if (types == null) {
            FeedService.THIS.getFeedTypes().subscribe(new DataCallback<List<Tag>>() {
                @Override
                public void successful(List<Tag> data, Response response) {
                    UserCache.THIS.updateFeedTypes((ArrayList<Tag>) data);
                    resetFeedType();
                }

                @Override
                public void failed(String error, Call<List<Tag>> call) {
                    UserCache.THIS.clearFeedTypes();
                }
            });
        }
    }

    private void initString() {
        CREATE_DATE_TIME = getString(R.string.label_creation_time);
        MEDIA_DATE_TIME = getString(R.string.label_take_picture_time);
        CUSTOM_DATE_TIME = getString(R.string.label_custome_time);
    }

    /**
     * On first load it chooses the initial types. When editing, it checks the behavior type if the
     * school has the module and the record is a behavior, plus every cached type whose id is in
     * mFeedRecord.types. When creating, the behavior type is checked whenever the module is on. It
     * fills mChoosedFeedTypes and the label together.
     */
    private void defaultShowTypes() {
        if (mFirstLoad) {
            mFeedTypeContainer.setVisibility(View.VISIBLE);
            final ArrayList<Type> choosedTypes = new ArrayList<>();
            if (mFeedRecord != null && mFeedRecord.id != 0) {//编辑
                if (mSchoolConfig.behavior_module && mFeedRecord.is_behavior) {
                    Type t = new Type();
                    t.setId(BEHAVIOR_TYPE_ID);
                    t.setChecked(true);
                    t.setName(getString(R.string.feed_type_student_story));
                    choosedTypes.add(t);
                    mChoosedFeedTypes.add(BEHAVIOR_TYPE_ID);
                }
                ArrayList<Tag> types = UserCache.THIS.getFeedTypes();
                if (types != null) {
                    for (Tag tag : types) {
                        boolean isSelected = mFeedRecord.types.contains(tag.getId());
                        if (isSelected) {
                            Type t = new Type();
                            t.setId(tag.getId());
                            t.setChecked(true);
                            t.setName(tag.getName());
                            choosedTypes.add(t);
                            mChoosedFeedTypes.add(tag.getId());
                        }
                    }
                }
                // With no server types and no behavior module there is nothing to choose, so the
                // type row is hidden.
                if ((types == null || types.isEmpty()) && !mSchoolConfig.behavior_module) {
                    mFeedTypeContainer.setVisibility(View.GONE);
                }
            } else {//发布
                if (mSchoolConfig.behavior_module) {
                    if (!mChoosedFeedTypes.contains(BEHAVIOR_TYPE_ID)) {
                        Type t = new Type();
                        t.setId(BEHAVIOR_TYPE_ID);
                        t.setChecked(true);
                        t.setName(getString(R.string.feed_type_student_story));
                        choosedTypes.add(t);
                        mChoosedFeedTypes.add(BEHAVIOR_TYPE_ID);
                    }
                }

            }
            handleType(choosedTypes);
        }
    }

    /**
     * 设置参与人
     */
    private void initParticipants() {
        // Runs only on first load and only when the behavior module is on. An edited record's
        // users and classes are loaded from OrgCache; a new record may start with one default
        // class.
        if (mFirstLoad) {
            if (mSchoolConfig.behavior_module) {
                mChoosedClasses.clear();
                mChoosedUsers.clear();
                if (mFeedRecord != null && mFeedRecord.id != 0 && mFeedRecord.data != null) {
                    if (mFeedRecord.data.users != null && !mFeedRecord.data.users.isEmpty()) {
                        // User ids are mapped to cached users, and anyone in the school teacher
                        // list is removed so only students show as participants.
                        List<User> userCacheByIdList = OrgCache.THIS.getUserCacheByIdList(mFeedRecord.data.users);
                        if (userCacheByIdList != null && !userCacheByIdList.isEmpty()) {
                            List<Integer> schoolTeacherIds = OrgCache.THIS.getSchoolTeacherIds();
                            Iterator<User> userIterator = userCacheByIdList.iterator();
                            while (userIterator.hasNext()) {
                                User next = userIterator.next();
                                if (schoolTeacherIds.contains(next.id)) {
                                    userIterator.remove();
                                }
                            }
                            mChoosedUsers = userCacheByIdList;
                        } else {
                            // If none of the ids are found in the cache, the method returns here
                            // and skips class loading and the label update.
                            return;
                        }
                    }
                    if (mFeedRecord.class_ids != null && !mFeedRecord.class_ids.isEmpty()) {
                        for (Integer classId : mFeedRecord.class_ids) {
                            OrgClass orgClass = OrgCache.THIS.getClassById(classId);
                            if (orgClass != null) {
                                mChoosedClasses.add(orgClass);
                            }
                        }
                    }
                    // Classes win over students, the same rule mSubmitObserver applies when
                    // sending.
                    if (mChoosedClasses != null && !mChoosedClasses.isEmpty()) {
                        mChoosedUsers.clear();
                    }
                } else {
                    addDefaultClasses();
                }
                setDefaultClasses();
            }
        }
    }

    /**
     * Shows the chosen classes joined with "、", or the chosen students if there are no classes,
     * otherwise the please-select hint; only the first two cases grey the text.
     */
    private void setDefaultClasses() {
        if (!mChoosedClasses.isEmpty()) {
            mTvSelectParticipants.setText(OrgClass.classesToString(mChoosedClasses, "、"));
            mTvSelectParticipants.setTextColor(getResources().getColor(R.color.btn_text_disable));
        } else if (!mChoosedUsers.isEmpty()) {
            mTvSelectParticipants.setText(User.usersToString(mChoosedUsers, "、"));
            mTvSelectParticipants.setTextColor(getResources().getColor(R.color.btn_text_disable));
        } else {
            mTvSelectParticipants.setText(getString(R.string.hint_please_select));
        }
    }

    /**
     * Preselects a class only if exactly one of the user's joined classes has students: with three
     * joined classes of which one has students, that one is chosen; with two that have students,
     * none is.
     */
    private void addDefaultClasses() {
        if (mChoosedClasses == null) {
            mChoosedClasses = new ArrayList<>();
        }
        List<OrgClass> myJoinedClasses = OrgCache.THIS.getMyJoinedClasses();
        ArrayList<OrgClass> orgClasses = new ArrayList<>();
        for (OrgClass orgClass : myJoinedClasses) {
            if (orgClass.getStudentUserIds().size() > 0) {
                orgClasses.add(orgClass);
            }
        }
        if (orgClasses.size() == 1) {
            mChoosedClasses.addAll(orgClasses);
        }
    }

    /**
     * Ability, happen time and participant rows are shown only while the behavior type is chosen;
     * this runs on every resume and after type changes, as those rows depend on mChoosedFeedTypes.
     */
    private void handleUIVisibleWithType() {
        if (mChoosedFeedTypes.contains(BEHAVIOR_TYPE_ID)) {
            mAbilityLayout.setVisibility(View.VISIBLE);
            mDateTimeLayout.setVisibility(View.VISIBLE);
            mLlSelectParticipants.setVisibility(View.VISIBLE);
        } else {
            mAbilityLayout.setVisibility(View.GONE);
            mDateTimeLayout.setVisibility(View.GONE);
            mLlSelectParticipants.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the type options must exist before defaultShowTypes checks some of them, and
     * handleUIVisibleWithType reads the chosen types those steps produce. Everything inside the
     * mFirstLoad block runs once.
     */
    private void initFeedRecord() {
        initFeedType();
        defaultShowTypes();
        initParticipants();
        handleUIVisibleWithType();
        if (mFirstLoad) {
            // Cleared before the remaining setup so later resumes skip it even if a child activity
            // is opened during this pass.
            mFirstLoad = false;
            initTag();
            if (mFeedRecord != null && mFeedRecord.data != null && mFeedRecord.data.knowledge_evaluated) {
                mAbilityImg.setImageResource(R.mipmap.icon_ability_mark);
            } else {
                mAbilityImg.setImageResource(R.mipmap.icon_ability_unmark);
            }

            if (mFeedRecord != null && mFeedRecord.id != 0) {//编辑
                // In edit mode the record's own data becomes mNote, replacing whatever
                // onCreateView set, so all later edits go into mFeedRecord.data.
                mNote = mFeedRecord.data;
                mTextEdit.setText(mNote.text);
                if (StringUtils.isNotEmpty(mNote.address)) {
                    mLocationText.setText(mNote.address);
                }
                if (mSchoolConfig.record_tagnode_module) {
                    mHierarchyTagView.setVisibility(View.VISIBLE);
                    mHierarchyDivider.setVisibility(View.VISIBLE);
                    mChooseTagText.setVisibility(View.GONE);
                    if (mNote.choosedTagNodes != null && !mNote.choosedTagNodes.isEmpty()) {
                        StringBuilder tagStr;
                        List<String> tagViewList = new ArrayList<>();
                        tagStr = new StringBuilder();
                        // Each node's path is joined with " · ", so a path A, B, C gives "A · B ·
                        // C"; the joined text is also written back into the node's name.
                        for (TagNode t : mNote.choosedTagNodes) {
                            for (int i = 0; i < t.path.size(); i++) {
                                if (i == t.path.size() - 1) {
                                    tagStr.append(t.path.get(i).getName());
                                } else {
                                    tagStr.append(t.path.get(i).getName()).append(" · ");
                                }
                            }
                            t.name = tagStr.toString();
                            tagViewList.add(tagStr.toString());
                            tagStr.delete(0, tagStr.length());
                        }
                        // Setting the tags is delayed 200 ms instead of done at once, after the
                        // container was just made visible.
                        mHierarchyTagView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHierarchyTagView.setTags(tagViewList);
                            }
                        }, 200);
                    }
                } else {
                    mHierarchyTagView.setVisibility(View.GONE);
                    mHierarchyDivider.setVisibility(View.GONE);
                    mChooseTagText.setVisibility(View.VISIBLE);
                    if (mNote.choosedTags != null && !mNote.choosedTags.isEmpty()) {
                        StringBuilder tagStr;
                        tagStr = new StringBuilder();
                        for (int i = 0; i < mNote.choosedTags.size(); i++) {
                            Tag t = mNote.choosedTags.get(i);
                            tagStr.append("#").append(t.getName()).append(" ");
                        }
                        mChooseTagText.setText(tagStr.toString());
                    }
                }
                List<MediaBean> mediaBeans = LetuUtils.convertMedia(mNote.medias);
                // Records each existing media under its URL so onMediaSelected can skip media the
                // record already has.
                if (mFeedRecord.data.medias != null) {
                    for (Media m : mFeedRecord.data.medias) {
                        mSelectedMediaMap.put(UrlUtils.getUrl(m.media_id), m);
                    }
                }
                mMediaItemFragment.setMedias(mediaBeans);
                // The record's UTC time becomes the local creation time and the working
                // happened_at; submitFeedRecord converts it back to UTC since it no longer ends in
                // "Z".
                String date = DateTimeUtils.formatUTCToyyyyMMddHHmmss(mNote.happened_at);
                mDateTimeText.setText(formatUTCToTime(mNote.happened_at));
                mCreateDateTime = date;
                mNote.happened_at = date;
                mCurrentShowTime = String.format(CREATE_DATE_TIME, DateTimeUtils.formatUTCToYyyyMMddHHmmDateByLocale(DateTimeUtils.formatYyyyMMddHHmmToUTC(mCreateDateTime)));
                // A record without access gets the school's default from initPermission.
                if (StringUtils.isNotEmpty(mFeedRecord.access)) {
                    mPermissionText.setText(C.RecordPermissions.KEY_TEXT_ARRAY.get(C.RecordPermissions.KEY_ARRAY.indexOf(mFeedRecord.access)));
                } else {
                    initPermission();
                }
            } else {//发布
                initHappenTime();
                initPermission();
                initFeedAddDrafts();
            }
        }
    }

    /**
     * Restores text and media saved from a previous unfinished new record, then saves every later
     * text change to the draft cache. The restore runs before the watcher is added, so setting the
     * text does not save it back.
     */
    private void initFeedAddDrafts() {
        FeedAddDraftsCache feedAddDraftsCache = UserCache.THIS.getFeedAddDraftsCache();
        if (StringUtils.isNotEmpty(feedAddDraftsCache.text)) {
            mTextEdit.setText(feedAddDraftsCache.text);
        }
        if (feedAddDraftsCache.selectedMediaBeans != null && !feedAddDraftsCache.selectedMediaBeans.isEmpty()) {
            mMediaItemFragment.setMedias(feedAddDraftsCache.selectedMediaBeans);
        }
        mTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                UserCache.THIS.getFeedAddDraftsCache().updateText(s.toString());
            }
        });
    }

    /**
     * 处理类型变化后权限相关
     */
    private void handlePermissionWithType() {
        // A behavior record must be public, so choosing that type overrides any earlier
        // visibility.
        if (mChoosedFeedTypes != null && !mChoosedFeedTypes.isEmpty()) {
            if (mChoosedFeedTypes.contains(BEHAVIOR_TYPE_ID)) {
                mPermissionText.setText(C.RecordPermissions.KEY_TEXT_ARRAY.get(C.RecordPermissions.KEY_ARRAY.indexOf("public")));
                mFeedRecord.access = "public";
            }
        }
    }

    private void initPermission() {
        // School settings are checked in a fixed order: record_public gives public; no class or
        // role filter gives private; a role filter gives role access with every school role;
        // otherwise class access with every joined class. The texts come from fixed indexes 0 to
        // 3.
        if (mSchoolConfig.record_public) {
            mPermissionText.setText(C.RecordPermissions.KEY_TEXT_ARRAY.get(0));
            mFeedRecord.access = "public";
        } else if (!mSchoolConfig.class_filter_record && !mSchoolConfig.role_filter_record) {
            mPermissionText.setText(C.RecordPermissions.KEY_TEXT_ARRAY.get(1));
            mFeedRecord.access = "private";
        } else if (mSchoolConfig.role_filter_record) {
            mPermissionText.setText(C.RecordPermissions.KEY_TEXT_ARRAY.get(2));
            mFeedRecord.access = "role";
            ArrayList<SchoolRole> roles = UserCache.THIS.getSchoolRoles();
            if (roles != null) {
                Integer[] roleFrom = new Integer[roles.size()];
                for (int i = 0; i < roles.size(); i++) {
                    roleFrom[i] = roles.get(i).id;
                }
                mFeedRecord.access_roles = roleFrom;
            }
        } else {
            mPermissionText.setText(C.RecordPermissions.KEY_TEXT_ARRAY.get(3));
            mFeedRecord.access = "class";
            List<OrgClass> classes = OrgCache.THIS.getMyJoinedClasses();
            if (classes != null) {
                Integer[] classFrom = new Integer[classes.size()];
                for (int i = 0; i < classes.size(); i++) {
                    classFrom[i] = classes.get(i).id;
                }
                mFeedRecord.visible_class_ids = classFrom;
            }
        }

    }

    private void initHappenTime() {
        // Uses the device's local time; the display line converts it to UTC first because
        // formatUTCToTime expects a UTC string.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mCreateDateTime = sdf.format(new Date());
        mNote.happened_at = mCreateDateTime;
        mCurrentShowTime = String.format(CREATE_DATE_TIME, DateTimeUtils.formatUTCToYyyyMMddHHmmDateByLocale(DateTimeUtils.formatYyyyMMddHHmmToUTC(mCreateDateTime)));
        mDateTimeText.setText(formatUTCToTime(DateTimeUtils.formatYyyyMMddHHmmToUTC(mNote.happened_at)));
    }

    private void initFeedType() {
        if (mFirstLoad) {
            resetFeedType();
        }
    }

    /**
     * Rebuilds the unchecked option list from scratch, with the behavior type first when enabled,
     * then the cached server types; initCache's network reply calls it again once types arrive.
     */
    private void resetFeedType() {
        mFeedTypes.clear();
        mFeedTypeContainer.setVisibility(View.VISIBLE);
        if (mSchoolConfig.behavior_module) {
            Type t = new Type();
            t.setId(BEHAVIOR_TYPE_ID);
            t.setName(getString(R.string.feed_type_student_story));
            t.setChecked(false);
            addFeedType(t);
        }
        ArrayList<Tag> types = UserCache.THIS.getFeedTypes();
        if (types != null) {
            for (Tag tag : types) {
                Type t = new Type();
                t.setId(tag.getId());
                t.setName(tag.getName());
                t.setChecked(false);
                addFeedType(t);
            }
        }
        if ((types == null || types.isEmpty()) && !mSchoolConfig.behavior_module) {
            mFeedTypeContainer.setVisibility(View.GONE);
        }
        mFeedTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LetuUtils.isFastClick()) {
                    // The type screen gets the options, a copy of the chosen ids and the
                    // participant flag; its answer is handled under FEED_TYPE_SEARCH.
                    Intent intent = TeacherFeedTypeListActivity.getIntent(TeacherFeedAddActivity.this, (ArrayList<Type>) mFeedTypes, new ArrayList<Integer>(mChoosedFeedTypes), mIsHasChoosedParticipants);
                    startActivityForResult(intent, C.RequestCode.FEED_TYPE_SEARCH);
                }
            }
        });
    }

    /**
     * Hierarchical tags, when enabled, take precedence over flat tags; with neither module on,
     * both tag rows are hidden.
     */
    private void initTag() {
        if (mSchoolConfig.record_tagnode_module) {
            mTagContainer.setVisibility(View.GONE);
            mHierarchyTagContainer.setVisibility(View.VISIBLE);
            mHierarchyDivider.setVisibility(View.VISIBLE);
            mHierarchyTagView.setVisibility(View.VISIBLE);
            setHieraryTagViewClickListener();
        } else if (mSchoolConfig.record_tag_module) {
            mTagContainer.setVisibility(View.VISIBLE);
            mHierarchyTagContainer.setVisibility(View.GONE);
        } else {
            mTagContainer.setVisibility(View.GONE);
            mHierarchyTagContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 分层标签删除按钮点击事件
     */
    private void setHieraryTagViewClickListener() {
        mHierarchyTagView.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {

            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            /**
             * 点击删除按钮后的事件
             * @param position
             */
            @Override
            public void onTagCrossClick(int position) {
                // The view, mNote.choosedTagNodes and mNote.tag_nodes are kept in the same order,
                // so the same position is removed from all three.
                mHierarchyTagView.removeTag(position);
                mNote.choosedTagNodes.remove(position);
                if (mNote.choosedTagNodes.size() > 0) {
                    List<Integer> idList = new ArrayList<>(Arrays.asList(mNote.tag_nodes));
                    idList.remove(position);
                    mNote.tag_nodes = idList.toArray(new Integer[mNote.choosedTagNodes.size()]);
                } else {
                    // Removing the last tag hides the tag area, restores the hint and sends an
                    // empty id array.
                    mHierarchyTagView.setVisibility(View.GONE);
                    mHierarchyDivider.setVisibility(View.GONE);
                    mChooseHierarchyTagText.setText(R.string.hint_set_tag_teacher);
                    mNote.tag_nodes = new Integer[0];
                }
            }
        });
    }

    private void addFeedType(Type t) {
        mFeedTypes.add(t);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return from a child screen; only handleUIVisibleWithType and the
        // participant flag refresh each time, the rest is guarded by mFirstLoad.
        initFeedRecord();
        reflashHasChoosedParticipants();
        LetuUtils.startUploadScheduleService(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mItem.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // ParticipantsDataControl is a shared singleton filled by onViewClicked, so its selection
        // is cleared when this screen goes away.
        ParticipantsDataControl.INSTANCE.clear();
        EventBus.getDefault().unregister(this);
        UmengUtils.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case C.RequestCode.TAG_SEARCH:
                if (resultCode == RESULT_OK) {
                    // Each picker signals "nothing chosen" with "is_none", which defaults to true,
                    // so a result missing the flag resets the field.
                    boolean isNone = data.getBooleanExtra("is_none", true);
                    if (isNone) {
                        mChooseTagText.setText(R.string.hint_set_tag_teacher);
                        mNote.choosedTags = new ArrayList<>();
                    } else {
                        ArrayList<Tag> tags = data.getParcelableArrayListExtra("choosedTags");
                        mNote.choosedTags = tags;
                        if (tags != null) {
                            StringBuilder tagStr;
                            tagStr = new StringBuilder();
                            for (int i = 0; i < tags.size(); i++) {
                                Tag t = tags.get(i);
                                tagStr.append("#").append(t.getName()).append(" ");
                            }
                            mNote.choosedTags = tags;
                            mChooseTagText.setText(tagStr.toString());
                        }
                    }
                }
                break;
            case C.RequestCode.ADDRESS_SEARCH:
                if (resultCode == RESULT_OK) {
                    boolean isNone = data.getBooleanExtra("is_none", true);
                    if (isNone) {
                        mLocationText.setText(R.string.hint_not_public_location);
                    } else {
                        // The label is name plus "·" and city when a city exists. A geo with a
                        // non-zero id is stored as address, coordinates and geo_id; one without an
                        // id is put into mNote.extra as JSON whose "geo" field holds the Gson
                        // string of the geo.
                        Geo geo = (Geo) data.getSerializableExtra("geo");
                        mLocationText.setText("");
                        mLocationText.setText(geo.name);
                        if (geo.city != null) {
                            mLocationText.append("·");
                            mLocationText.append(geo.city);
                        }
                        if (geo.id != 0) {
                            mNote.address = geo.city != null ? geo.name + "·" + geo.city : geo.name;
                            mNote.latitude = geo.latitude;
                            mNote.longitude = geo.longitude;
                            mNote.geo_id = geo.id;
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("geo", GsonHelper.THIS.getGson().toJson(geo));
                                mNote.extra = jsonObject.toString();
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                }
                break;
            case C.RequestCode.HIERARCHY_TAG_SEARCH:
                if (resultCode == RESULT_OK) {
                    boolean isNone = data.getBooleanExtra("is_none", true);
                    if (isNone) {
                        mChooseHierarchyTagText.setText(R.string.hint_not_set_tags);
                        mNote.tag_nodes = new Integer[0];
                    } else {
                        ArrayList<TagNode> tagNodes = data.getParcelableArrayListExtra("choosedTags");
                        ArrayList<Tag> tags = new ArrayList<>();
                        // Picked nodes become Tag objects only to collect their ids, saved in
                        // mNote.tag_nodes, and their names, shown in the tag view.
                        for (TagNode tagNode : tagNodes) {
                            Tag tag = new Tag();
                            tag.setId(tagNode.id);
                            tag.setName(tagNode.name);
                            tags.add(tag);
                        }
                        mHierarchyTagView.removeAllTags();
                        if (tags != null) {
                            mHierarchyTagView.setVisibility(View.VISIBLE);
                            mHierarchyDivider.setVisibility(View.VISIBLE);
                            mChooseHierarchyTagText.setText(R.string.hint_set_tag_continue);
                            Integer[] tagIds = new Integer[tags.size()];
                            List<String> tagViewList = new ArrayList<>();
                            for (int i = 0; i < tags.size(); i++) {
                                Tag tag = tags.get(i);
                                tagIds[i] = tag.getId();
                                tagViewList.add(tag.getName());
                            }
                            mNote.tag_nodes = tagIds;
                            mNote.choosedTagNodes = tagNodes;
                            mHierarchyTagView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mHierarchyTagView.setTags(tagViewList);
                                }
                            }, 200);
                        } else {
                            mHierarchyTagView.setVisibility(View.GONE);
                            mHierarchyDivider.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case C.RequestCode.FEED_TYPE_SEARCH:
                if (resultCode == RESULT_OK) {
                    ArrayList<Type> types = (ArrayList<Type>) data.getSerializableExtra("type");
                    boolean isClearParticipants = data.getBooleanExtra("is_clear_participants", false);
                    // An empty type list from the picker is ignored and the previous selection
                    // stays.
                    if (types != null && !types.isEmpty()) {
                        mChoosedFeedTypes.clear();
                        for (Type type : types) {
                            mChoosedFeedTypes.add(type.getId());
                        }
                        // When the type screen asks for participants to be cleared, the lists are
                        // emptied and, if the behavior type is still chosen, refilled with the
                        // single default class when one applies.
                        if (isClearParticipants) {
                            if (mChoosedUsers != null) {
                                mChoosedUsers.clear();
                            }
                            if (mChoosedClasses != null) {
                                mChoosedClasses.clear();
                            }
                            if (mChoosedFeedTypes.contains(BEHAVIOR_TYPE_ID)) {
                                addDefaultClasses();
                                setDefaultClasses();
                            }
                        }
                        // Abilities belong only to behavior records, so they are dropped when that
                        // type is not chosen.
                        if (!mChoosedFeedTypes.contains(BEHAVIOR_TYPE_ID) && mFeedRecord.abilities != null) {
                            mFeedRecord.abilities.clear();
                        }
                        handlePermissionWithType();
                        // Any type change resets the happen time to now, replacing a custom or
                        // media time chosen earlier.
                        initHappenTime();
                        handleType(types);
                        mTvTypes.invalidate();
                    }
                }
                break;
            case 10008:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<Ability> abilityList = (ArrayList<Ability>) data.getSerializableExtra("ability_list");
                        mFeedRecord.abilities = abilityList;
                        if (abilityList == null || abilityList.isEmpty()) {
                            mAbilityImg.setImageResource(R.mipmap.icon_ability_unmark);
                        } else {
                            mAbilityImg.setImageResource(R.mipmap.icon_ability_mark);
                        }
                    }
                }
                break;
            case C.RequestCode.FEED_TYPE_PARTICIPANTS:
                if (resultCode == RESULT_OK) {
                    // The participant picker writes into ParticipantsDataControl, so the chosen
                    // lists are read from there; when both exist the class label overwrites the
                    // student label.
                    mChoosedUsers = ParticipantsDataControl.INSTANCE.getStudentSelectedShowList();
                    mChoosedClasses = ParticipantsDataControl.INSTANCE.getClassSelectedShowList();
                    if (mChoosedUsers != null && !mChoosedUsers.isEmpty()) {
                        mTvSelectParticipants.setText(User.usersToString(mChoosedUsers, "、"));
                    }
                    if (mChoosedClasses != null && !mChoosedClasses.isEmpty()) {
                        mTvSelectParticipants.setText(OrgClass.classesToString(mChoosedClasses, "、"));
                    }
                    mTvSelectParticipants.setTextColor(getResources().getColor(R.color.btn_text_disable));
                    mTvSelectParticipants.invalidate();
                }
                break;
            default:
                // Any other request code goes to the media fragment, so its codes must differ from
                // the ones handled here.
                mMediaItemFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * If the joined type names include the behavior type's name, the text from the first "(" to
     * the end is drawn at 14dp.
     */
    private void handleType(ArrayList<Type> types) {
        String typesStr = Type.typesToString(types);
        if (typesStr.contains(getString(R.string.feed_type_student_story))) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(typesStr);
            int start = typesStr.indexOf("(");
            ssb.setSpan(new AbsoluteSizeSpan(TextLayoutUtils.dp2px(this, 14)), start, typesStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mTvTypes.setText(ssb);
        } else {
            mTvTypes.setText(typesStr);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onMediaSelected(List<MediaBean> selected) {
        if (selected != null && !selected.isEmpty()) {
            // Only URLs starting with "http" are added to mNote.medias; in edit mode those already
            // on the record are skipped. Other entries stay only in the fragment's list, which
            // submission reads for the backup.
            final boolean isEditMode = mFeedRecord == null ? false : mFeedRecord.id != 0;
            for (MediaBean mediaBean : selected) {
                if (isEditMode) {
                    if (mediaBean.url.startsWith("http") && !mSelectedMediaMap.containsKey(mediaBean.url)) {
                        Media media = new Media();
                        media.media_id = mediaBean.media_id;
                        media.type = mediaBean.type;
                        media.extra = GsonHelper.THIS.getGson().fromJson(mediaBean.extra, MediaExtra.class);
                        mNote.medias.add(media);
                    }
                } else {
                    if (mediaBean.url.startsWith("http")) {
                        Media media = new Media();
                        media.media_id = mediaBean.media_id;
                        media.type = mediaBean.type;
                        media.extra = GsonHelper.THIS.getGson().fromJson(mediaBean.extra, MediaExtra.class);
                        mNote.medias.add(media);
                    }
                }
            }
            if (!isEditMode) {
                // New records keep the whole selection in the draft cache; edited records do not.
                UserCache.THIS.getFeedAddDraftsCache().updateSelectedMediaBean(selected);
            }
            MediaBean mediaBean = selected.get(0);
            try {
                // EXIF is read only from the first selected item, but when it has a date the
                // stored time is the latest creation time across the whole selection, and only if
                // no media time was stored before.
                ExifInterface exifInterface = new ExifInterface(mediaBean.url);
                String datetime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                if (!StringUtils.isEmpty(datetime)) {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String s = sdf.format(MediaUtils.getMaxMediaCreateTime(selected));
                    if (StringUtils.isEmpty(mMediaDateTime)) {
                        mMediaDateTime = s;
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Asks for a date and then a time, joining them as "date time". The pair is converted to UTC
     * and passed through DateTimeUtils.getUTCTimeOfLessCurrentDate, and that result drives the
     * stored local happened_at, the display and the custom-time label.
     */
    private void showDatePicker() {
        if (mDatetimePickerHelper == null) {
            mDatetimePickerHelper = new DatetimePickerHelper(this);
        }
        final StringBuilder sb = new StringBuilder();
        mDatetimePickerHelper.showDatePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
            @Override
            public void onDateTimeSelected(String object) {
                sb.append(object);
                sb.append(" ");
                mDatetimePickerHelper.showTimePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
                    @Override
                    public void onDateTimeSelected(String object) {
                        sb.append(object);
                        String choosedUTCDate = DateTimeUtils.formatYyyyMMddHHmmToUTC(sb.toString());
                        String dateDifferenceToUTC = DateTimeUtils.getUTCTimeOfLessCurrentDate(choosedUTCDate);
                        //需要转成本地字符的形式提交
                        mNote.happened_at = DateTimeUtils.formatUTCToYyyyMMddHHmm(dateDifferenceToUTC);
                        mDateTimeText.setText(formatUTCToTime(dateDifferenceToUTC));
                        mCurrentShowTime = String.format(CUSTOM_DATE_TIME, DateTimeUtils.formatUTCToYyyyMMddHHmmDateByLocale(dateDifferenceToUTC));
                    }
                });
            }
        });
    }

    /**
     * Lists the creation time, the newest media capture time if one can be found, and a custom
     * entry, and colors whichever entry matches mCurrentShowTime. Positions follow that order, so
     * with media present position 1 is the media time and 2 opens the pickers.
     */
    private void showDatePickerDialog() {
        // True whenever the fragment returns a list, even an empty one; the media entry then
        // depends on getMaxMediaCreateTime finding a date.
        boolean hasMedia = mMediaItemFragment.getMedias() != null;
        LinkedHashMap<String, CharSequence> itemsMap = new LinkedHashMap<>();
        itemsMap.put(CREATE_DATE_TIME, String.format(CREATE_DATE_TIME, DateTimeUtils.formatUTCToYyyyMMddHHmmDateByLocale(DateTimeUtils.formatYyyyMMddHHmmToUTC(mCreateDateTime))));
        if (hasMedia) {
            Date maxDate = MediaUtils.getMaxMediaCreateTime(mMediaItemFragment.getMedias());
            if (maxDate != null) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                mMediaDateTime = sdf.format(maxDate);
                itemsMap.put(MEDIA_DATE_TIME, String.format(MEDIA_DATE_TIME, DateTimeUtils.formatUTCToYyyyMMddHHmmDateByLocale(DateTimeUtils.formatYyyyMMddHHmmToUTC(mMediaDateTime))));
            }
        }
        itemsMap.put(CUSTOM_DATE_TIME, getString(R.string.action_custome_time));
        SpannableStringBuilder ssb = new SpannableStringBuilder(mCurrentShowTime);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.baseColor)), 0, mCurrentShowTime.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Formatting a label with an empty value gives its fixed text, so this finds which option
        // produced the current label and swaps that entry for the colored version.
        if (mCurrentShowTime.contains(String.format(CREATE_DATE_TIME, ""))) {
            itemsMap.put(CREATE_DATE_TIME, ssb);
        } else if (mCurrentShowTime.contains(String.format(MEDIA_DATE_TIME, ""))) {
            itemsMap.put(MEDIA_DATE_TIME, ssb);
        } else if (mCurrentShowTime.contains(String.format(CUSTOM_DATE_TIME, ""))) {
            itemsMap.put(CUSTOM_DATE_TIME, ssb);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (itemsMap.keySet().contains(MEDIA_DATE_TIME)) {
            builder.items(itemsMap.get(CREATE_DATE_TIME), itemsMap.get(MEDIA_DATE_TIME), itemsMap.get(CUSTOM_DATE_TIME));
        } else {
            builder.items(itemsMap.get(CREATE_DATE_TIME), itemsMap.get(CUSTOM_DATE_TIME));
        }
        builder.theme(Theme.LIGHT);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                switch (position) {
                    case 0:
                        mNote.happened_at = mCreateDateTime;
                        mCurrentShowTime = text.toString();
                        mDateTimeText.setText(formatUTCToTime(DateTimeUtils.formatYyyyMMddHHmmToUTC(mNote.happened_at)));
                        dialog.dismiss();
                        break;
                    case 1:
                        if (StringUtils.isNotEmpty(mMediaDateTime)) {
                            mNote.happened_at = mMediaDateTime;
                            mCurrentShowTime = text.toString();
                            mDateTimeText.setText(formatUTCToTime(DateTimeUtils.formatYyyyMMddHHmmToUTC(mNote.happened_at)));
                        } else {
                            dialog.dismiss();
                            showDatePicker();
                        }
                        break;
                    case 2:
                        dialog.dismiss();
                        showDatePicker();
                        break;
                }
            }
        });
        mMaterialDialog = builder.build();
        mMaterialDialog.show();
    }

    @Override
    public void onMediaDeleted(MediaBean mediaBean) {
        // Removes the media from mNote.medias when its URL is found, which returns -1 otherwise;
        // new records also drop it from the draft cache.
        int position = mNote.getMediaPositionByUrl(mediaBean.url);
        if (position != -1) {
            mNote.medias.remove(position);
        }
        final boolean isEditMode = mFeedRecord == null ? false : mFeedRecord.id != 0;
        if (!isEditMode) {
            UserCache.THIS.getFeedAddDraftsCache().deleteSelectedMediaBean(mediaBean);
        }
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    /**
     * Back and toolbar navigation both end here. An empty screen closes at once; otherwise the
     * user must confirm, and confirming also clears the draft cache.
     */
    private void finishPage() {
        if (StringUtils.isEmpty(mTextEdit.getText().toString()) && mMediaItemFragment.getMedias().isEmpty()) {
            finish();
        } else {
            new EtuDialog.Builder(this)
                    .content(R.string.confirm_exit)
                    .positiveText(getString(R.string.ok))
                    .onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                        @Override
                        public void onClick(@NotNull AlertDialog dialog, @NotNull View button, @NotNull View contentView) {
                            UserCache.THIS.clearFeedAddDraftsCache();
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .negativeText(getString(R.string.cancel))
                    .show();
        }
    }


    @OnClick(R.id.ll_select_participants)
    public void onViewClicked() {
        // Clicks are ignored until the student check has finished and when
        // LetuUtils.isFastClick(2000) reports a repeat click.
        if (isExecute && !LetuUtils.isFastClick(2000)) {
            if (!isHasStudent) {
                showToast(getString(R.string.prompt_the_school_without_students));
            } else {
                // Seeds the shared singleton with the current selection before opening the picker;
                // the result is read back from it under FEED_TYPE_PARTICIPANTS.
                ParticipantsDataControl.INSTANCE.bind(1);
                ParticipantsDataControl.INSTANCE.setClassShowList((ArrayList<OrgClass>) mChoosedClasses);
                ParticipantsDataControl.INSTANCE.setStudentShowList((ArrayList<User>) mChoosedUsers);
                Intent intent = TeacherFeedSelectParticipantsActivity.getIntent(TeacherFeedAddActivity.this);
                startActivityForResult(intent, C.RequestCode.FEED_TYPE_PARTICIPANTS);
            }
        }

    }


    /**
     * True when at least one student or class is chosen; the value is stored for the type screen
     * and returned.
     */
    public boolean reflashHasChoosedParticipants() {
        if ((mChoosedUsers == null || mChoosedUsers.isEmpty()) && (mChoosedClasses == null || mChoosedClasses.isEmpty())) {
            mIsHasChoosedParticipants = false;
        } else {
            mIsHasChoosedParticipants = true;
        }

        return mIsHasChoosedParticipants;
    }

    public void isHasSchoolStudent() {
        isExecute = false;
        // Observable.just receives the set already computed, so the cache lookup runs on the
        // calling thread; the io scheduler only affects emission, and the answer is handled on the
        // main thread.
        Observable.just(OrgCache.THIS.getSchoolStudentUserIds())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Set<Integer>>() {
                    @Override
                    public void accept(Set<Integer> integers) throws Exception {
                        isHasStudent = integers != null && !integers.isEmpty();
                        isExecute = true;
                    }
                });

    }
}
