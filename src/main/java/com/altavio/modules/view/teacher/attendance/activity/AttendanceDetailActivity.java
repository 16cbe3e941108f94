/*
 * Shows one student's attendance records in a content panel that slides up when the page opens and
 * slides down before it finishes. The records and school time come from the launching intent; when
 * either is missing, they are fetched for the intent's user id. initView then fills the avatar,
 * title, contacts and record list from that state. The contact button opens a picker over the
 * student's contacts that have a phone number, and choosing one places a call once CALL_PHONE is
 * granted.
 */
package com.altavio.modules.view.teacher.attendance.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.jaeger.library.StatusBarUtil;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.attendance.data.Attendance;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.DailyStateService;
import com.altavio.modules.view.teacher.attendance.adapter.AttendanceDetailAdapter;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.views.BorderTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class AttendanceDetailActivity extends BaseHeadActivity {

    @BindView(R.id.iv_avatar)
    ImageView mAvatar;

    @BindView(R.id.contact_parent)
    BorderTextView mContactParent;

    /**
     * Panel moved by addAnimation and finishPage; it is hidden when the close animation ends.
     */
    @BindView(com.melsadex.santu.R.id.content)
    LinearLayout mContent;

    @BindView(R.id.tv_empty_data)
    TextView mEmptyHint;

    /**
     * Resting Y offset of the panel, captured before the open animation. Both animations move
     * between this value and this value plus the panel height.
     */
    float mContentTranslationY;

    String mMissCheckType;

    Attendance.Result mResult;
    Attendance.SchoolTime mSchoolTime;
    /**
     * Records shown in the list; the adapter receives this same list object.
     */
    List<Attendance.Data> mData = new ArrayList<>();
    /**
     * Student id from the intent, or 0 when absent. It is used both for the fetch and for the user
     * cache lookup.
     */
    int mUserId;
    AttendanceDetailAdapter mAdapter;

    /**
     * Phone picker dialog, kept so that onDestroy can dismiss it.
     */
    MaterialDialog mMaterialDialog;

    /**
     * Starts the detail page. initData reads result and school time back with
     * getSerializableExtra. Passing null for either makes the page fetch today's attendance for
     * uid instead.
     */
    public static void openAttendanceDetailActivity(Context context, int uid, Attendance.Result result, Attendance.SchoolTime schoolTime) {
        Intent intent = new Intent(context, AttendanceDetailActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("school_time", schoolTime);
        intent.putExtra("user_id", uid);
        context.startActivity(intent);
    }

    @Override
    public int getHeadTitle() {
        // Returns 0 for the header title; initView sets the toolbar title to the child's name
        // instead.
        return 0;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_attendance_detail_layout;
    }

    @OnClick(R.id.close)
    public void closePage() {
        // Plays the slide-down animation; the activity finishes only when that animation ends.
        Observable.just("click").throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                finishPage();
            }
        });
    }

    @OnClick(R.id.contact_parent)
    public void contactParent() {
        Observable.just("click").throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // initView fills mContacts only with contacts that have a usable number. An empty
                // list shows a notice dialog instead of the picker.
                if (mContacts == null || mContacts.isEmpty()) {
                    showNoContactDailog();
                } else {
                    showChoosePhoneDialog();
                }
            }
        });
    }

    private void showNoContactDailog() {
        EtuDialog.Builder builder = new EtuDialog.Builder(this);
        builder.content(R.string.hint_attendance_no_contacts);
        builder.positiveText(R.string.ok);
        builder.onPositive(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(AlertDialog dialog, View view, View itemView) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Contacts with a usable telephone, filled by initView. Picker positions index directly into
     * this list.
     */
    List<User.Contact> mContacts = new ArrayList<>();

    /**
     * Builds one label per contact in mContacts order, so the picked position maps back to the
     * same contact. The label is the bare number when the name is empty or the text "null".
     * Otherwise it is the number followed by the name in parentheses: number 123 with name Ann
     * gives "123(Ann)".
     */
    private void showChoosePhoneDialog() {
        List<String> contacts = new ArrayList<>();
        for (User.Contact item:mContacts) {
            if (!StringUtils.isNotEmpty(item.name) || "null".equals(item.name)) {
                contacts.add(item.telephone);
            } else {
                contacts.add(item.telephone + "(" + item.name + ")");
            }
        }
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
        builder.items(contacts);
        builder.theme(Theme.LIGHT);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                telephone(mContacts.get(position).telephone);
            }
        });
        mMaterialDialog = builder.build();
        mMaterialDialog.show();
    }

    /**
     * Shows a toast and returns when no contacts are left. Otherwise it requests CALL_PHONE and
     * dials the number directly with ACTION_CALL only after the permission is allowed, showing a
     * hint toast if it is refused.
     */
    private void telephone(final String phoneNum) {
        if (mContacts.isEmpty()) {
            showToast(getString(R.string.attendance_no_contacts));
            return;
        }
        PermissionHelper.INSTANCE.requestPermission(this, new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                Intent phoneIntent = new Intent();
                phoneIntent.setAction(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + phoneNum));
                startActivity(phoneIntent);
            }

            @Override
            public void refused() {
                showToast(getString(R.string.hint_allow_relate_permission));
            }
        }, Manifest.permission.CALL_PHONE);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar mToolBar) {
        // Turns off the window transition so only the slide-up is seen, then colours the status
        // bar. Data loading, view filling and the animation follow in that order. With intent
        // data, initView sees the records at once; otherwise it runs again when the fetch returns.
        overridePendingTransition(0, 0);
        int baseColor = ContextCompat.getColor(this, R.color.baseColor);
        StatusBarUtil.setColor(this, baseColor, 0);
        initData();
        initView();
        addAnimation();
    }

    @OnClick(R.id.rv_parent)
    public void emptyClick() {

    }

    /**
     * Slides the panel up over 500 ms, from one panel height below its resting offset to the
     * resting offset, and makes it visible when the animation starts. Example: resting offset 0
     * and height 800 animate translationY from 800 to 0.
     */
    private void addAnimation() {
        mContentTranslationY = mContent.getTranslationY();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mContent, "translationY", mContentTranslationY + mContent.getHeight(), mContentTranslationY)
        );
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Reverses the slide over 300 ms, from the resting offset down by the panel height. The panel
     * is hidden and the activity finished only in onAnimationEnd, so the page closes after the
     * slide completes.
     */
    void finishPage() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mContent, "translationY", mContentTranslationY, mContentTranslationY + mContent.getHeight())
        );
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mContent.setVisibility(View.GONE);
                AttendanceDetailActivity.this.finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    @BindView(com.melsadex.santu.R.id.recyclerView)
    RecyclerView mRecycleView;

    /**
     * Reads the result, school time and user id from the intent. When either object is missing, it
     * fetches today's attendance for that user, takes the result looked up by the user id and the
     * school time, copies the result's records and calls initView again. Otherwise the records are
     * copied straight from the intent result.
     */
    void initData() {
        mResult = (Attendance.Result) getIntent().getSerializableExtra("result");
        mSchoolTime = (Attendance.SchoolTime) getIntent().getSerializableExtra("school_time");
        mUserId = getIntent().getIntExtra("user_id", 0);
        if (mResult == null || mSchoolTime == null) {
            DailyStateService.THIS.getTodayAttendanceByStudent(mUserId)
                    .compose(this.<Attendance>bindToLifecycle())
                    .subscribe(new DataCallback<Attendance>() {

                        @Override
                        public void successful(Attendance data, Response response) {
                            mResult = data.results.get(mUserId);
                            mSchoolTime = data.school_time;
                            // With no result, the record list stays as it was, empty on this path,
                            // so initView shows the empty hint.
                            if (mResult != null) {
                                mData.clear();
                                mData.addAll(mResult.data);
                                mMissCheckType = mResult.miss_check_type;
                            }
                            // Redraws with the fetched data; onCreateView has already called
                            // initView once with an empty list.
                            initView();
                        }

                        @Override
                        public void failed(String message, Call<Attendance> call) {
                            showToast(message);
                        }
                    });
        } else {
            mData.clear();
            mData.addAll(mResult.data);
            mMissCheckType = mResult.miss_check_type;
        }
    }

    /**
     * Fills the header from the cached user: the avatar, and the child name as title, which is
     * left blank when the user is not cached. It then rebuilds mContacts and shows either the
     * record list or the empty hint. It can run twice, from onCreateView and again after a fetch,
     * so the contacts and the adapter are rebuilt on each call.
     */
    void initView() {
        User userCache = OrgCache.THIS.getUserCacheById(mUserId);
        if (userCache != null) {
            userCache.displayUserAvatar(mAvatar);
        }

        getToolbar().setTitle(userCache == null ? "" : userCache.getChildName());
        getToolbar().setNavigationIcon(R.mipmap.icon_close_basecolor_new);
        getToolbar().setTitleTextColor(ContextCompat.getColor(this, R.color.black));

        // The contact button is always shown; when no contact has a number, tapping it opens the
        // no-contacts dialog.
        mContactParent.setVisibility(View.VISIBLE);
        //获取联系人
        if (userCache != null && (userCache.contacts == null || userCache.contacts.isEmpty())) {
            // Loads contacts only when the cached list is null or empty, and stores them back on
            // the user object so that later calls reuse them.
            userCache.contacts = userCache.getContacts();
        }
        // Keeps only contacts whose telephone is non-empty and not the text "null", so every entry
        // can be dialled from the picker.
        if (userCache != null && userCache.contacts != null && !userCache.contacts.isEmpty()) {
            mContacts.clear();
            for (User.Contact t:userCache.contacts) {
                if (StringUtils.isNotEmpty(t.telephone) && !"null".equals(t.telephone)) {
                    mContacts.add(t);
                }
            }
        }

        // Empty records hide the list and show the hint. Otherwise a new vertical layout manager
        // and a new adapter over mData and the school time are installed.
        if (mData.isEmpty()) {
            mRecycleView.setVisibility(View.GONE);
            mEmptyHint.setVisibility(View.VISIBLE);
        } else {
            mRecycleView.setVisibility(View.VISIBLE);
            mEmptyHint.setVisibility(View.GONE);
            LinearLayoutManager llManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mRecycleView.setLayoutManager(llManager);
            mAdapter = new AttendanceDetailAdapter(mData, mSchoolTime);
            mRecycleView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and drops the dialog and adapter references when the activity is destroyed.
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        }
        mMaterialDialog = null;
        mAdapter = null;
        super.onDestroy();
    }
}
