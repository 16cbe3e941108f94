/*
 * Lets a teacher pick students and teachers as participants of a feed record, decide whether
 * parents can see it and when it happened, then queue it for background upload or refresh the
 * school roster. onCreateView reads the record, file paths and flags from the intent, and initView
 * builds a student tab and a teacher tab from OrgCache data. For a saved record (nonzero id), it
 * also preselects the saved users and restores visibility and time. Every menu tap goes through
 * onOptionsItemSelected into mSubmitObserver, which branches on the item title. mNoteSubmit is
 * shared mutable state, written by the time dialogs and by the publish path before it is
 * serialized.
 */
package com.altavio.modules.view.teacher.user.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.param.FeedRecordSubmit;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.slientupload.AddScheduleParam;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.modules.view.teacher.user.adapter.ChooseParticipantFragmentAdapter;
import com.altavio.modules.view.teacher.user.bean.ChooseParticipantDTO;
import com.altavio.modules.view.teacher.user.fragment.ChooseParticipantFragment;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.StringUtils;
import com.altavio.views.DatetimePickerHelper;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ParticipantChooseActivity extends BaseHeadActivity {

    @BindView(R.id.choose_participant_tab)
    TabLayout mTabLayout;


    @BindView(R.id.view_pager)
    ViewPager mViewPager;


    @BindView(R.id.tv_parent_visible)
    TextView mParentVisible;


    @BindView(R.id.tv_happen_time)
    TextView mHappenDate;


    @BindView(com.melsadex.santu.R.id.toolbar)
    Toolbar mToolbar;


    /**
     * The student fragment shows class groups and the teacher fragment does not; publish reads the
     * selected ids from both.
     */
    private ChooseParticipantFragment mStudentChooseFragment;
    private ChooseParticipantFragment mTeacherChooseFragment;

    /**
     * Only the default before initView runs; a new record switches it to false, and a saved one
     * takes its stored parent_visible.
     */
    private boolean mCanParentVisible = true;
    private List<String> mBakFile = new ArrayList<>();
    /**
     * Holds the subscription of the file backup started by publish, so onDestroy can stop that
     * pipeline.
     */
    private Disposable mBakDisposable;
    /**
     * The record passed in under "note_submit"; publish fills its users, visibility and
     * happened_at, then serializes it into the upload extra.
     */
    private FeedRecordSubmit mNoteSubmit;


    /**
     * Id-to-user maps for the whole roster, filled as a side effect of getStudentDto and
     * getTeacherDto; initView uses them to split a saved record's user ids by role.
     */
    private Map<Integer, User> mChoosedStudent = new HashMap<>();
    private Map<Integer, User> mChoosedTeacher = new HashMap<>();
    /**
     * Set by initString; CREATE_DATE_TIME is used as a String.format pattern whose one argument is
     * mCreateDateTime.
     */
    private static String CREATE_DATE_TIME;
    private static String CUSTOM_DATE_TIME;
    DatetimePickerHelper mDatetimePickerHelper;
    MaterialDialog mMaterialDialog;
    /**
     * The creation time as "yyyy-MM-dd HH:mm" text, offered as the first choice of the time
     * dialog.
     */
    private String mCreateDateTime;
    /**
     * Paths of the files to upload; publish only queues the upload when the backup returns as many
     * paths as this list holds.
     */
    private List<String> mFiles;
    private boolean mIsOriginal;
    private String mIntentExtra;


    @Override
    public int getHeadTitle() {
        return R.string.title_choose_participant;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        // getExtras() is dereferenced directly, so the launching intent must carry extras; "extra"
        // decides whether publish does anything beyond filling mNoteSubmit.
        mIntentExtra = this.getIntent().getExtras().getString("extra");
        mNoteSubmit = (FeedRecordSubmit) this.getIntent().getExtras().getSerializable("note_submit");
        mFiles = (List<String>) this.getIntent().getSerializableExtra("files");
        mIsOriginal = getIntent().getBooleanExtra("is_original", false);
        initToolBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LetuUtils.startUploadScheduleService(this);
    }

    @Override
    protected void onDestroy() {
        // Disposing here keeps the backup callbacks from dismissing dialogs or finishing an
        // activity that is already destroyed.
        if (mBakDisposable != null) {
            mBakDisposable.dispose();
        }
        super.onDestroy();
    }

    @OnClick(R.id.tv_parent_visible)
    void onParentVisibleClick() {
        toggleParentVisible(!mCanParentVisible);
    }

    /**
     * Stores the flag that publish copies into parent_visible, and restyles the label so its text
     * color, wording and icon match that flag.
     */
    private void toggleParentVisible(boolean canParentVisible) {
        mCanParentVisible = canParentVisible;
        Drawable drawable;
        if (canParentVisible) {
            mParentVisible.setTextColor(getResources().getColor(R.color.parent_visible_text));
            mParentVisible.setText(R.string.choose_participant_parent_visible);
            drawable = getResources().getDrawable(R.mipmap.icon_parent_visible);
        } else {
            mParentVisible.setTextColor(getResources().getColor(R.color.parent_not_visible_text));
            mParentVisible.setText(R.string.choose_participant_parent_invisible);
            drawable = getResources().getDrawable(R.mipmap.icon_parent_not_visible);
        }
        // Passing only the first drawable puts the icon on the left of the text and clears any
        // others.
        mParentVisible.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @OnClick(R.id.tv_happen_time)
    void onHappenAtDateClick() {
        showDatePickerDialog();
    }

    /**
     * Chains the date picker into the time picker and builds the text in sb as the date string, a
     * space, then the time string. The result must match the "yyyy-MM-dd HH:mm" form, because it
     * is converted to UTC with formatYyyyMMddHHmmToUTC.
     */
    private void showDatePicker() {
        if (mDatetimePickerHelper == null)
            mDatetimePickerHelper = new DatetimePickerHelper(this);
        final StringBuilder sb = new StringBuilder();
        mDatetimePickerHelper.showDatePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
            @Override
            public void onDateTimeSelected(String date) {
                sb.append(date);
                sb.append(" ");
                mDatetimePickerHelper.showTimePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
                    @Override
                    public void onDateTimeSelected(String date) {
                        sb.append(date);
                        mHappenDate.setText(sb.toString());
                        // Publish derives happened_at again from mHappenDate's text, so the shown
                        // text is what finally counts.
                        mNoteSubmit.data.happened_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(sb.toString());
                    }
                });
            }
        });

    }

    /**
     * Shows a two-item list: index 0 resets the time to mCreateDateTime, and index 1 dismisses
     * this dialog and opens the date-then-time picker.
     */
    private void showDatePickerDialog() {
        final List<String> listItems = new ArrayList<>();
        listItems.add(String.format(CREATE_DATE_TIME, mCreateDateTime));
        listItems.add(getString(R.string.action_custome_time));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.items(listItems);
        builder.theme(Theme.LIGHT);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                switch (which) {
                    case 0:
                        mNoteSubmit.data.happened_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(mCreateDateTime);
                        mHappenDate.setText(String.format(mCreateDateTime));
                        dialog.dismiss();
                        break;
                    case 1:
                        dialog.dismiss();
                        showDatePicker();
                }
            }
        });
        mMaterialDialog = builder.build();
        mMaterialDialog.show();
    }


    /**
     * The navigation icon finishes the activity without publishing, so the edits kept in
     * mNoteSubmit are not submitted.
     */
    private void initToolBar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setTitle(getString(R.string.title_choose_participant));
        mToolbar.setNavigationIcon(R.mipmap.icon_return);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Caches the two labels in static fields, because the time dialog uses CREATE_DATE_TIME later
     * as its format pattern.
     */
    private void initString() {
        CREATE_DATE_TIME = getString(R.string.label_creation_time);
        CUSTOM_DATE_TIME = getString(R.string.label_custome_time);
    }

    @SuppressLint("SimpleDateFormat")
    void initView() {
        // Must run before the time dialog can open, because showDatePickerDialog formats with
        // CREATE_DATE_TIME.
        initString();
        // Both DTOs are built before the branch below, because building them fills mChoosedStudent
        // and mChoosedTeacher, which the saved-record path looks up.
        ChooseParticipantDTO studentDto = getStudentDto();
        ChooseParticipantDTO teacherDto = getTeacherDto();
        // True when there is no record or its id is 0: such a record starts hidden from parents
        // and dated now, in local time to the minute.
        if (mNoteSubmit == null || !(mNoteSubmit.id != 0)) {
            toggleParentVisible(false);
            String createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            mHappenDate.setText(createDate);
            mCreateDateTime = createDate;
        } else {
            // Each saved user id goes to the student list, the teacher list or both, depending on
            // which roster map holds it; ids found in neither map are dropped.
            if (mNoteSubmit.data.users != null) {
                List<Integer> studentIds = new ArrayList<>();
                List<Integer> teacherIds = new ArrayList<>();
                for (Integer id : mNoteSubmit.data.users) {
                    if (mChoosedStudent.containsKey(id))
                        studentIds.add(id);
                    if (mChoosedTeacher.containsKey(id))
                        teacherIds.add(id);
                }
                studentDto.selectedUsers = studentIds;
                teacherDto.selectedUsers = teacherIds;
            }
            toggleParentVisible(mNoteSubmit.data.parent_visible);
            // A saved record without happened_at falls back to the current local time, just as a
            // new record does.
            if (StringUtils.isEmpty(mNoteSubmit.data.happened_at)) {
                String createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                mHappenDate.setText(createDate);
                mCreateDateTime = createDate;
            } else {
                String createDate = DateTimeUtils.formatUTCToYyyyMMddHHmm(mNoteSubmit.data.happened_at);
                mHappenDate.setText(createDate);
                mCreateDateTime = createDate;
            }
        }
        // The fragments are created after selectedUsers is set, because getInstance receives these
        // same DTOs.
        mStudentChooseFragment = ChooseParticipantFragment.getInstance(studentDto, true);
        mTeacherChooseFragment = ChooseParticipantFragment.getInstance(teacherDto, false);
        // The adapter gets the student fragment first, so the first tab set up from the pager is
        // the student tab.
        mViewPager.setAdapter(new ChooseParticipantFragmentAdapter(getSupportFragmentManager(), mStudentChooseFragment, mTeacherChooseFragment));
        mTabLayout.setupWithViewPager(mViewPager);

    }

    /**
     * Builds the teacher tab data without group display and records each teacher in
     * mChoosedTeacher. The loop needs getSchoolTeachers to return a non-null list.
     */
    private ChooseParticipantDTO getTeacherDto() {
        List<OrgClass> orgClasses = OrgCache.THIS.getSchoolClasses();
        ChooseParticipantDTO teacherDto = new ChooseParticipantDTO();
        teacherDto.selectable = true;
        teacherDto.showGroup = false;
        teacherDto.groups = orgClasses;
        teacherDto.users = OrgCache.THIS.getSchoolTeachers();
        for (User u : teacherDto.users)
            mChoosedTeacher.put(u.id, u);
        return teacherDto;
    }

    /**
     * Builds the student tab data with group display and records each student in mChoosedStudent.
     * Entries are only added or overwritten, even when called again on sync.
     */
    private ChooseParticipantDTO getStudentDto() {
        List<OrgClass> orgClasses = OrgCache.THIS.getSchoolClasses();
        ChooseParticipantDTO studentDto = new ChooseParticipantDTO();
        studentDto.selectable = true;
        studentDto.showGroup = true;
        studentDto.groups = orgClasses;
        studentDto.users = OrgCache.THIS.getSchoolStudents();
        for (User u : studentDto.users)
            mChoosedStudent.put(u.id, u);
        return studentDto;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first item is titled "async", which differs from hint_publish, so a tap on it takes
        // the sync branch of mSubmitObserver.
        menu.add("async").setIcon(R.mipmap.icon_sync).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(R.string.hint_publish).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Routes by menu title: hint_publish fills mNoteSubmit and starts the upload, and any other
     * title reloads school data and refreshes both tabs.
     */
    private Consumer<CharSequence> mSubmitObserver = new Consumer<CharSequence>() {
        @Override
        public void accept(CharSequence menuTitle) throws Exception {
            if (getString(R.string.hint_publish).equals(menuTitle)) {
                mNoteSubmit.data.parent_visible = mCanParentVisible;
                mNoteSubmit.data.happened_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(mHappenDate.getText().toString());

                List<Integer> choosedUserIds = new ArrayList<>();
                // Student ids come before teacher ids in the submitted users list.
                choosedUserIds.addAll(mStudentChooseFragment.getSelectedParticipantIds());
                choosedUserIds.addAll(mTeacherChooseFragment.getSelectedParticipantIds());
                mNoteSubmit.data.users = choosedUserIds;

                List<Integer> choosedGroupIds = new ArrayList<>();
                choosedGroupIds.addAll(mStudentChooseFragment.getSelectedParticipantGroupIds());
                choosedGroupIds.addAll(mTeacherChooseFragment.getSelectedParticipantGroupIds());

                // With no participant chosen, only a toast appears, though mNoteSubmit has already
                // been updated above.
                if (choosedUserIds.size() == 0) {
                    showToast(getString(R.string.hint_please_choose_participant));
                } else {
                    // The condition holds only when mIntentExtra is "extra_add_note"; for any
                    // other value, publish ends after filling mNoteSubmit.
                    if (!"extra_add_gallery".equals(mIntentExtra) && "extra_add_note".equals(mIntentExtra)) {
                        RxPermissions rxPermissions = new RxPermissions(ParticipantChooseActivity.this);
                        // RxPermissions emits true only when every requested permission is
                        // granted.
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .flatMap(new Function<Boolean, ObservableSource<Pair<List<String>, List<String>>>>() {
                                    @Override
                                    public ObservableSource<Pair<List<String>, List<String>>> apply(Boolean aBoolean) throws Exception {
                                        if (!aBoolean) {
                                            // Throwing here ends the chain in onError, which shows
                                            // the permission snackbar instead of the
                                            // export-failure toast.
                                            throw new PermissionHelper.PermissionRefusedException();
                                        }
                                        showLoadingDialog(getString(R.string.hint_upload_file_exporting));
                                        // The backup runs on the io scheduler and delivers on the
                                        // main thread, so onNext can touch dialogs and the
                                        // activity.
                                        return UploadScheduleService.THIS.bakUploadFilePathsObservable(ParticipantChooseActivity.this, mFiles)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread());
                                    }
                                })
                                .subscribe(new Observer<Pair<List<String>, List<String>>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        mBakDisposable = d;
                                    }

                                    @Override
                                    public void onNext(Pair<List<String>, List<String>> files) {
                                        // first holds the backed-up paths and second the source
                                        // paths; upload is queued only when every file was backed
                                        // up, for example 3 of 3, while 2 of 3 shows the
                                        // export-failure toast.
                                        if (files.first.size() == mFiles.size()) {
                                            AddScheduleParam param = new AddScheduleParam();
                                            param.buinessType = "feed";
                                            param.files = files.first;
                                            param.isOriginal = mIsOriginal;
                                            AddScheduleParamExtra extra = new AddScheduleParamExtra();
                                            // Serialized at this point, so the JSON already
                                            // carries the users, visibility and happened_at set
                                            // above.
                                            extra.data = GsonHelper.THIS.getGson().toJson(mNoteSubmit);
                                            extra.files = files.first;
                                            extra.tags = mNoteSubmit.data.choosedTags;
                                            extra.userIds = mNoteSubmit.data.users;
                                            extra.sourceFiles = files.second;
                                            param.extra = extra;
                                            // The upload itself is handed off through this
                                            // EventBus event; this screen only queues it.
                                            EventBus.getDefault().post(new EventMessage("upload.schedule.add", param));
                                            // Waits 500 ms before closing the loading dialog and
                                            // finishing the activity.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissDialog();
                                                    finish();
                                                }
                                            }, 500);
                                        } else {
                                            dismissDialog();
                                            showToast(getString(R.string.hint_upload_file_export_fail));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dismissDialog();
                                        if (e instanceof PermissionHelper.PermissionRefusedException) {
                                            Snackbar.with(ParticipantChooseActivity.this)
                                                    .text(R.string.hint_allow_relate_permission)
                                                    .show(ParticipantChooseActivity.this);
                                        } else {
                                            showToast(getString(R.string.hint_upload_file_export_fail));
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }
            } else {
                // Reloads school data and then rebuilds both DTOs from OrgCache; the new DTOs
                // carry no selectedUsers.
                showLoadingDialog();
                UserService.THIS.getInitSchoolData(new DataCallback<SchoolData>() {
                    @Override
                    public void successful(SchoolData data, Response response) {
                        dismissDialog();
                        mStudentChooseFragment.notifyView(getStudentDto());
                        mTeacherChooseFragment.notifyView(getTeacherDto());
                    }

                    @Override
                    public void failed(String failedMsg, Call<SchoolData> call) {
                        dismissDialog();
                        showToast(failedMsg);
                    }
                });
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fast repeat tap is reported as handled without reaching mSubmitObserver.
        if (LetuUtils.isFastClick()) return true;
        // Dispatches the item title to mSubmitObserver; throttleFirst passes the single emitted
        // title through at once on the calling thread.
        Observable.just(item.getTitle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(mSubmitObserver);
        // The base handler still runs after the dispatch, and its result is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayout() {
        return R.layout.participant_choose_layout;
    }
}
