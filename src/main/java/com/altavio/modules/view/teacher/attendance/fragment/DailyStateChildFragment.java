/*
 * Shows one class's attendance for today as a three-column grid of students, and lets a teacher
 * select students and record a missed sign-in or sign-out for them. refresh first fetches the
 * semester status, then fetches today's attendance, and sorts the roster into in-school and
 * unarrived maps that the select-all buttons and the selection callback read. The current
 * selection lives in the AttendanceDataControl singleton, so every path that changes it also
 * updates the button tags, the action bar and the detail icon. A missed check goes through a
 * network ping, an optional time picker, an optional confirmation, and then the service call,
 * followed by a delayed refresh.
 */
package com.altavio.modules.view.teacher.attendance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.utils.NetworkUtils;
import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.SchoolCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.event.AttendanceRedPointRefreshEvent;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.attendance.control.AttendanceDataControl;
import com.altavio.modules.pojo.attendance.data.Attendance;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.semester.SemesterTodayStatus;
import com.altavio.modules.service.DailyStateService;
import com.altavio.modules.service.SemesterService;
import com.altavio.modules.view.teacher.attendance.activity.AttendanceDetailActivity;
import com.altavio.modules.view.teacher.attendance.adapter.AttendanceStudentItemAdapter;
import com.altavio.modules.view.teacher.semester.SemesterSettingActivity;
import com.altavio.utils.StringUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.views.CommonEmptyView;
import com.altavio.views.DatetimePickerHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also serves as the adapter's selection listener and as the swipe-to-refresh listener, so the
 * grid and the buttons above it stay in sync from one place.
 */
public class DailyStateChildFragment extends BaseLoadDataSupportFragment implements
        SwipeRefreshLayout.OnRefreshListener, AttendanceStudentItemAdapter.OnStudentSelectedListener {
    @BindView(R.id.daily_state_srl_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.daily_state_rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.select_arrive)
    TextView mSelectArriveView;             //全选到校按钮
    @BindView(R.id.select_unarrive)
    TextView mSelectUnarriveView;           //全选未到校按钮
    @BindView(R.id.miss_sign)
    TextView mMissCheck;                    //漏签按钮
    @BindView(R.id.iv_detail)
    ImageView mDetailView;                  //详情按钮
    @BindView(R.id.common_empty_view)
    CommonEmptyView mEmptyView;
    /**
     * These values are stored as view tags on the two select-all buttons and act as their toggle
     * state; the click handlers compare the tag against NOT_ALL_SELECT.
     */
    private static int ALL_SELECT = 1;
    private static int NOT_ALL_SELECT = 0;
    /**
     * Read from the fragment arguments in onCreate; it selects the roster, the attendance request
     * and which status-refresh events apply to this fragment.
     */
    int mClassId;
    /**
     * Roster of the class taken from OrgCache; refresh drops any attendance entry whose user id is
     * not a key here.
     */
    Map<Integer, User> mUserMap;
    /**
     * The same list object is handed to the adapter in onCreate; refresh clears and refills it
     * instead of assigning a new list.
     */
    List<Integer> mUsers = new ArrayList<>();
    /**
     * Rebuilt on every refresh with only the students whose status is in_school; it feeds the
     * select-arrived button and is used to detect a full selection.
     */
    LinkedHashMap<Integer, Attendance.Result> mUserInSchoolMap = new LinkedHashMap<>();
    /**
     * Rebuilt on every refresh with only the unarrived students; a status other than in_school or
     * unarrived goes into neither map.
     */
    LinkedHashMap<Integer, Attendance.Result> mUserOutSchoolMap = new LinkedHashMap<>();
    AttendanceStudentItemAdapter mItemAdapter;
    /**
     * Holds an empty status object until the first refresh; it is written inside the flatMap on an
     * io thread and read in successful on the main thread.
     */
    SemesterTodayStatus mSemesterTodayStatus = new SemesterTodayStatus();

    /**
     * The class id goes into the arguments so that onCreate can read it back when the fragment is
     * recreated.
     */
    public static DailyStateChildFragment getInstance(Integer classId) {
        DailyStateChildFragment fragment = new DailyStateChildFragment();
        Bundle args = new Bundle();
        args.putInt("class_id", classId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Redraws every item without fetching again when the user cache reports a refresh, so the
     * cells can pick up changed user data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage message) {
        if ("cache.user.refresh".equals(message.action)) {
            mItemAdapter.notifyItemRangeChanged(0, mItemAdapter.getItemCount());
        }
    }

    /**
     * Fetches again only when the event carries this fragment's class id; the Integer payload is
     * unboxed for the comparison.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshStatusList(EventMessage<Integer> refreshResult) {
        if ("attendance_status_refresh".equals(refreshResult.action)) {
            Integer classId = refreshResult.data;
            if (mClassId == classId) {
                refresh();
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.daily_state_child_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard prevents a second registration; onDestroy is the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mClassId = getArguments().getInt("class_id");
        // The roster is read once per fragment creation, so later roster changes are not seen
        // until the fragment is created again.
        mUserMap = OrgCache.THIS.getClassUserMap(mClassId);
        mItemAdapter = new AttendanceStudentItemAdapter(mUsers, mUserMap);
    }

    @Override
    public void onCreateView(View rootView, Bundle savedInstanceState) {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.baseColor));
        // Three columns, so each row of the grid shows three students.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mItemAdapter);
        mItemAdapter.setOnStudentSelectedListener(this);
        // Puts a tag on both buttons before any click can happen; the select handlers call
        // getTag().equals, so they depend on this tag being set.
        setNotAllChooseView(mSelectArriveView);
        setNotAllChooseView(mSelectUnarriveView);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void loadData() {
        // Each time data is loaded, the shared selection and the buttons start from a cleared
        // state.
        setForceLoad(true);
        viewReset();
        // If the adapter already holds attendance, it is only redrawn; a network fetch happens
        // only when no attendance has been set yet.
        if (mItemAdapter != null && mItemAdapter.getAttendance() != null) {
            mItemAdapter.notifyDataSetChanged();
        } else {
            refresh();
        }
        EventBus.getDefault().post(new AttendanceRedPointRefreshEvent());
    }

    /**
     * Shows the spinner, then chains two requests: the semester status is fetched first and kept,
     * then today's attendance for the class. The result is filtered and sorted on the main thread,
     * and the screen state is chosen from the semester status.
     */
    private void refresh() {
        mRefreshLayout.setRefreshing(true);
        SemesterService.INSTANCE.getSemesterTodayStatus().
                observeOn(Schedulers.io()).
                flatMap(new Function<SemesterTodayStatus, ObservableSource<Attendance>>() {
                    @Override
                    public ObservableSource<Attendance> apply(final SemesterTodayStatus status) throws Exception {
                        mSemesterTodayStatus = status;
                        return DailyStateService.THIS.getTodayAttendance(mClassId);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).compose(this.<Attendance>bindToLifecycle()).
                map(new Function<Attendance, Attendance>() {
                    @Override
                    public Attendance apply(Attendance attendance) throws Exception {
                        // An explicit iterator is used so entries can be removed from results
                        // while looping over them.
                        Iterator<Integer> iterator = attendance.results.keySet().iterator();
                        mUserInSchoolMap = new LinkedHashMap<>();
                        mUserOutSchoolMap = new LinkedHashMap<>();
                        while (iterator.hasNext()) {
                            Integer userId = iterator.next();
                            // Removes students who are not in this class's roster, so neither the
                            // grid nor the select counts include them.
                            if (!mUserMap.containsKey(userId)) {
                                iterator.remove();
                                continue;
                            }
                            Attendance.Result result = attendance.results.get(userId);
                            if (result != null) {
                                switch (result.status) {
                                    case "in_school":
                                        mUserInSchoolMap.put(userId, result);
                                        break;
                                    case "unarrived":
                                        mUserOutSchoolMap.put(userId, result);
                                        break;
                                }
                            }
                        }
                        mUsers.clear();
                        // The remaining keys become the grid order, following the iteration order
                        // of the results map.
                        mUsers.addAll(new ArrayList<Integer>(attendance.results.keySet()));
                        return attendance;
                    }
                }).subscribe(new DataCallback<Attendance>() {
            @Override
            public void successful(Attendance attendance, Response response) {
                mRefreshLayout.setRefreshing(false);
                // The adapter gets the attendance before the status switch, so loadData later sees
                // it as loaded even when the grid stays hidden.
                mItemAdapter.setAttendance(attendance);
                switch (mSemesterTodayStatus.getStatus()) {
                    // When no semester is set, an empty state is shown in which only the text
                    // after the first comma of the hint can be clicked. For example, a hint "A,B"
                    // gives a span from index 2 to 3, which covers "B".
                    case "no_semester"://未设置学期
                        String hint = getString(R.string.hint_no_semester);
                        String[] split = hint.split(",");
                        SpannableStringBuilder sp = new SpannableStringBuilder(hint);
                        sp.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                // The semester settings screen opens only if the school has this
                                // module; otherwise only a message is shown.
                                if (SchoolCache.INSTANCE.hasSchoolModule("view-and-operate-set-semester-holiday")) {
                                    startActivityForResult(new Intent(getActivity(), SemesterSettingActivity.class), C.RequestCode.SEMESTER_SETTING);
                                } else {
                                    showToast(getString(R.string.hint_no_permission));
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(ContextCompat.getColor(getActivity(), R.color.baseColor));
                                ds.setUnderlineText(false);
                            }
                        }, split[0].length() + 1, hint.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        mEmptyView.showEmpty(sp, R.mipmap.icon_empty_plane);
                        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                        mEmptyView.getTextView().setMovementMethod(LinkMovementMethod.getInstance());
                        mRecyclerView.setVisibility(View.GONE);
                        break;
                    case "out_semester":
                        mEmptyView.showEmpty(getString(R.string.hint_is_holiday), R.mipmap.icon_empty_plane);
                        mRecyclerView.setVisibility(View.GONE);
                        break;
                    default:
                        // The holiday flag is checked before the student list, so on a holiday the
                        // holiday message is shown even if results exist.
                        if (attendance.school_time.is_holiday) {
                            mEmptyView.showEmpty(getString(R.string.hint_is_holiday), R.mipmap.icon_empty_plane);
                            mRecyclerView.setVisibility(View.GONE);
                            return;
                        }
                        // Both early returns leave the select buttons with whatever visibility
                        // they already had; only the full path below makes them visible.
                        if (attendance.results == null || attendance.results.isEmpty()) {
                            mRecyclerView.setVisibility(View.GONE);
                            mEmptyView.showEmpty(getString(R.string.hint_empty_student), R.mipmap.bg_empty_student_story);
                            return;
                        }
                        mEmptyView.hide();
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mItemAdapter.notifyDataSetChanged();
                        mSelectArriveView.setVisibility(View.VISIBLE);
                        mSelectUnarriveView.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void failed(String message, Call<Attendance> call) {
                mRefreshLayout.setRefreshing(false);
                showToast(message);
                // The grid is redrawn with the attendance it already held, so a failed refresh
                // keeps the previous data on screen.
                mItemAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * For miss_checkin or miss_checkout, the chosen time string is emitted when the user picks it
     * in the picker dialog. Any other check type emits an empty string at once, which missCheck
     * sends on without converting.
     */
    private Observable<String> showTimePicker(final String checkType) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                if ("miss_checkin".equals(checkType) || "miss_checkout".equals(checkType)) {
                    DatetimePickerHelper helper = new DatetimePickerHelper(getActivity());
                    helper.showTimePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
                        @Override
                        public void onDateTimeSelected(String time) {
                            e.onNext(time);
                        }
                    });
                } else {
                    e.onNext("");
                }
            }
        });
    }

    @OnClick(R.id.miss_sign)
    public void missSign() {
        // The ping blocks, so it runs off the main thread.
        final Activity activity = getActivity();
        // The ping result comes back on the main thread, and bindToLifecycle drops it if the
        // fragment's lifecycle has ended first.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NetworkUtils.isAvailableByPing(activity);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindToLifecycle())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isAvailableByPing) {
                        missSign(isAvailableByPing);
                    }
                });
    }

    /**
     * The check type comes from the shared selection state and decides whether a time is asked
     * for. If the selected students are reported absent, a confirmation dialog comes before the
     * submit; otherwise missCheck runs right away.
     */
    private void missSign(boolean isAvailableByPing) {
        if (isAvailableByPing) {
            Observable.just(AttendanceDataControl.INSTANCE.getCheckType()).flatMap(new Function<String, ObservableSource<String>>() {
                @Override
                public ObservableSource<String> apply(String s) throws Exception {
                    return showTimePicker(s);
                }
            }).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    if (AttendanceDataControl.INSTANCE.isStudentsAbsent()) {
                        showMissSignDialog(s);
                    } else {
                        missCheck(s);
                    }
                }
            });
        } else {
            showToast(getString(R.string.network_is_unavaliable));
        }
    }

    /**
     * Toggles select-all for the unarrived students. Selecting replaces the whole shared
     * selection, so any arrived students that were selected are dropped and the other button is
     * reset. With 4 unarrived out of 20 students, the action reads the sign-in label followed by
     * (4/20).
     */
    @OnClick(R.id.select_unarrive)
    public void selectUnArrive() {
        // With no unarrived students there is nothing to select, so the click is ignored and the
        // tag is left unchanged.
        if (mUserOutSchoolMap == null || mUserOutSchoolMap.isEmpty()) {
            return;
        }
        if (mSelectUnarriveView.getTag().equals(NOT_ALL_SELECT)) {//全选
            AttendanceDataControl.INSTANCE.clear();
            AttendanceDataControl.INSTANCE.getStudentsMap().putAll(mUserOutSchoolMap);
            setAllChooseView(mSelectUnarriveView);
            setNotAllChooseView(mSelectArriveView);
            mMissCheck.setText(getText(R.string.attendance_sign_in) + "(" + mUserOutSchoolMap.size() + "/" + mUsers.size() + ")");
            ((ViewGroup) mMissCheck.getParent()).setVisibility(View.VISIBLE);
        } else {//清空全选
            AttendanceDataControl.INSTANCE.clear();
            setNotAllChooseView(mSelectUnarriveView);
            ((ViewGroup) mMissCheck.getParent()).setVisibility(View.GONE);
        }
        // A select-all of exactly one student also shows the detail icon, because the same rule as
        // for single selection is applied.
        showDetailView(AttendanceDataControl.INSTANCE.getSelectedSize());
        mItemAdapter.notifyDataSetChanged();
    }

    /**
     * Works the same way as selectUnArrive, but for the in-school map and the sign-out label.
     */
    @OnClick(R.id.select_arrive)
    public void selectArrive() {
        if (mUserInSchoolMap == null || mUserInSchoolMap.isEmpty()) {
            return;
        }
        if (mSelectArriveView.getTag().equals(NOT_ALL_SELECT)) {
            AttendanceDataControl.INSTANCE.clear();
            AttendanceDataControl.INSTANCE.getStudentsMap().putAll(mUserInSchoolMap);
            setAllChooseView(mSelectArriveView);
            setNotAllChooseView(mSelectUnarriveView);
            mMissCheck.setText(getText(R.string.attendance_sign_out) + "(" + mUserInSchoolMap.size() + "/" + mUsers.size() + ")");
            ((ViewGroup) mMissCheck.getParent()).setVisibility(View.VISIBLE);
        } else {
            AttendanceDataControl.INSTANCE.clear();
            setNotAllChooseView(mSelectArriveView);
            ((ViewGroup) mMissCheck.getParent()).setVisibility(View.GONE);
        }
        showDetailView(AttendanceDataControl.INSTANCE.getSelectedSize());
        mItemAdapter.notifyDataSetChanged();
    }

    /**
     * The detail screen opens only when exactly one student is selected; it gets that student's
     * result and today's school time from the adapter's attendance.
     */
    @OnClick(R.id.iv_detail)
    public void onStudentDetail() {
        if (AttendanceDataControl.INSTANCE.getSelectedSize() != 1) {
            return;
        }
        //获取选择的学生
        int studentId = AttendanceDataControl.INSTANCE.getStudentsIds().get(0);
        //获取考勤数据
        Attendance attendance = mItemAdapter.getAttendance();
        //开启考勤记录activity
        AttendanceDetailActivity.openAttendanceDetailActivity(getContext(), studentId,
                attendance.results.get(studentId), attendance.school_time);
    }

    /**
     * The message depends on the check type; for any type other than the two miss types, no
     * content is set. Pressing OK closes the dialog before sending the missed check.
     */
    private void showMissSignDialog(final String time) {
        EtuDialog.Builder builder = new EtuDialog.Builder(getActivity());
        builder.title(R.string.tip);
        if ("miss_checkin".equals(AttendanceDataControl.INSTANCE.getCheckType())) {
            builder.content(R.string.hint_sure_student_in_school);
        } else if ("miss_checkout".equals(AttendanceDataControl.INSTANCE.getCheckType())) {
            builder.content(R.string.hint_sure_student_out_school);
        }
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(AlertDialog dialog, View v, View rootView) {
                dialog.dismiss();
                try {
                    missCheck(time);
                } catch (ParseException e) {

                }
            }
        });
        builder.show();
    }

    /**
     * A non-empty time is taken as HH:mm, because ":00" is appended and the string is parsed with
     * HH:mm:ss. The time gets today's date as it is in the school's time zone (the device zone if
     * no school config exists). It is then written as UTC with a literal Z. For example, 08:30 in
     * a UTC+8 school becomes 00:30 on the same date. Near midnight, the date used follows the
     * school zone, not the device zone.
     */
    private void missCheck(String time) throws ParseException {
        showLoadingDialog();
        // The check type is read once here, so the toasts below match what was submitted even if
        // the shared state changes during the request.
        final String checkType = AttendanceDataControl.INSTANCE.getCheckType();
        if(StringUtils.isNotEmpty(time)){
            SchoolData schoolData = UserCache.THIS.getSchoolData();
            final School.SchoolConfig config;
            if(schoolData==null || schoolData.school==null){
                config = null;
            }else{
                config = schoolData.school.config;
            }
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(config!=null?TimeZone.getTimeZone(config.timezone):TimeZone.getDefault());
            time = format.format(new Date())+" "+time+":00";
            dateTimeFormat.setTimeZone(config!=null?TimeZone.getTimeZone(config.timezone):TimeZone.getDefault());
            Date date = dateTimeFormat.parse(time);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = dateFormat.format(date);
        }
        // The current school id is parsed with Integer.parseInt, so it must be a numeric string.
        // The selected ids are read from the shared selection when this call is made.
        DailyStateService.THIS.missCheck(AttendanceDataControl.INSTANCE.getStudentsIds(),
                Integer.parseInt(UserCache.THIS.getCurrentSchool()), checkType, time)
                .subscribe(new DataCallback<List<Attendance.Data>>() {
                    @Override
                    public void successful(List<Attendance.Data> attendanceData, Response response) {
                        dismissDialog();
                        // After success, the selection and buttons are reset before the refresh,
                        // so no stale selection points at students whose status has changed.
                        viewReset();
                        // Any check type other than miss_checkin gets the sign-out toasts.
                        if ("miss_checkin".equals(checkType)) {
                            showToast(getString(R.string.attendance_miss_check_in_success));
                        } else {
                            showToast(getString(R.string.attendance_miss_check_out_success));
                        }
                        EventBus.getDefault().post(new EventMessage<Integer>("attendance_status_update"));
                        // The refetch is scheduled 300 ms later on a Handler instead of running at
                        // once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        }, 300);
                    }

                    @Override
                    public void failed(String message, Call<List<Attendance.Data>> call) {
                        // On failure, the selection is kept, so the same students can be submitted
                        // again.
                        dismissDialog();
                        if ("miss_checkin".equals(checkType)) {
                            showToast(getString(R.string.attendance_miss_check_in_failed));
                        } else {
                            showToast(getString(R.string.attendance_miss_check_out_failed));
                        }
                    }
                });
    }

    /**
     * Clears the shared selection and returns every control that depends on it to its idle state:
     * both tags set to not-all, the action bar and detail icon hidden, and both select buttons
     * clickable.
     */
    private void viewReset() {
        AttendanceDataControl.INSTANCE.clear();
        setNotAllChooseView(mSelectArriveView);
        setNotAllChooseView(mSelectUnarriveView);
        ((ViewGroup) mMissCheck.getParent()).setVisibility(View.GONE);
        mDetailView.setVisibility(View.GONE);
        mSelectArriveView.setClickable(true);
        mSelectUnarriveView.setClickable(true);
    }

    /**
     * 监听选择学生的回调
     */
    @Override
    public void onStudentSelected(int selectedSize,
                                  Boolean isAllArrive, Boolean isAllUnArrive) {
        //是否显示选择的是一个学生，决定是否显示详情按钮
        showDetailView(selectedSize);
        // With 3 selected students all in school and 3 in the in-school map, the arrive button is
        // marked as fully selected and the label reads sign-out (3/total). A mixed selection gets
        // the sign-in label and resets both buttons.
        if (selectedSize != 0) {
            //选择有学生，显示签到，签退按钮
            ((ViewGroup) mMissCheck.getParent()).setVisibility(View.VISIBLE);
            if (isAllArrive) {                  //选择的学生都是已到校学生
                mMissCheck.setText(getText(R.string.attendance_sign_out) + "(" + selectedSize + "/" + mUsers.size() + ")");
                if (mUserInSchoolMap != null && mUserInSchoolMap.size() == selectedSize) {  //全选
                    setAllChooseView(mSelectArriveView);
                } else {
                    setNotAllChooseView(mSelectArriveView);
                }
            } else {
                mMissCheck.setText(getText(R.string.attendance_sign_in) + "(" + selectedSize + "/" + mUsers.size() + ")");
                if (isAllUnArrive) {
                    if (mUserOutSchoolMap != null && mUserOutSchoolMap.size() == selectedSize) {
                        setAllChooseView(mSelectUnarriveView);
                    } else {
                        setNotAllChooseView(mSelectUnarriveView);
                    }
                } else {
                    setNotAllChooseView(mSelectUnarriveView);
                    setNotAllChooseView(mSelectArriveView);
                }
            }
        } else {
            setNotAllChooseView(mSelectUnarriveView);
            setNotAllChooseView(mSelectArriveView);
            ((ViewGroup) mMissCheck.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * The detail icon is visible only for exactly one selected student, which matches the guard in
     * onStudentDetail.
     */
    private void showDetailView(int selectedSize) {
        if (selectedSize == 1) {
            mDetailView.setVisibility(View.VISIBLE);
        } else {
            mDetailView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the tag to NOT_ALL_SELECT, so the next click on this button selects all; the colors
     * show the unselected look.
     */
    private void setNotAllChooseView(TextView tv) {
        tv.setBackgroundColor(Color.parseColor("#f1f4f1"));
        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.baseColor));
        tv.setTag(NOT_ALL_SELECT);
    }

    /**
     * Sets the tag to ALL_SELECT, so the next click on this button clears the selection.
     */
    private void setAllChooseView(TextView tv) {
        tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_base_color_button_6_radius));
        tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tv.setTag(ALL_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result triggers a refetch, whatever the request code; the semester settings
        // screen is the request started here.
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // The selection is held in a singleton, so it is cleared here to keep it from carrying
        // over to the next view.
        AttendanceDataControl.INSTANCE.clear();
        super.onDestroyView();
    }
}
