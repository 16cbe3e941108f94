/*
 * Screen for writing and sending a bulletin with a title, body text, up to four media items and
 * recipients, where the recipients are either whole classes or single students. Recipients are
 * picked in a separate selection activity through the ParticipantsDataControl singleton: this
 * screen writes its current choice into it first, reads the new choice back in onActivityResult,
 * and clears it in onDestroy. The chosen list is shown as tags, and a highlighted tag can be
 * removed with its cross. Sending uploads the media files through RxQiniu, then builds the create
 * body inside flatMap and calls BulletinService, with results delivered on the main thread.
 */
package com.altavio.modules.view.common.bulletin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.model.BulletinModel;
import com.altavio.modules.pojo.bulletin.BulletinResult;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.BulletinService;
import com.altavio.modules.view.common.media.fragment.MediaItemFragment;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.teacher.user.activity.BulletinSelectStudentActivity;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.RxQiniu;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.participants.ParticipantsDataControl;
import com.thefinestartist.utils.ui.KeyboardUtil;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description:
 * 创建新的通知
 */

public class BulletinCreateActivity extends BaseHeadActivity {

    @BindView(R.id.bulletin_tag)
    TagContainerLayout mContactTag;
    @BindView(R.id.bulletin_et_content)
    EditText mContentText;
    @BindView(R.id.bulletin_tv_title)
    EditText mTitle;
    MediaItemFragment mMediaItemFragment;
    /**
     * Student ids rebuilt on every send; the LinkedHashSet keeps one copy of a student who is in
     * two selected classes, in first-seen order.
     */
    LinkedHashSet<Integer> mPostUsers = new LinkedHashSet<>();
    /**
     * Only one of the two selections is shown as tags: classes when that list is non-empty,
     * otherwise users. Tag positions therefore index into whichever list is on screen.
     */
    List<User> mSelectedUsers = new ArrayList<>();
    List<OrgClass> mSelectedClasses = new ArrayList<>();

    /**
     * Request code for the recipient picker, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_CONSTANTS = 0;

    @OnClick(R.id.bulletin_iv_add_contact)
    void addConstantClick(View view) {
        ParticipantsDataControl participantsDataControl = ParticipantsDataControl.INSTANCE;
        // Registers this screen with the shared selection holder before the picker opens, so that
        // it starts from the current choice.
        participantsDataControl.bind(2);
        // The raw casts assume both lists are ArrayList instances.
        participantsDataControl.setStudentShowList((ArrayList) mSelectedUsers);
        participantsDataControl.setClassShowList((ArrayList) mSelectedClasses);
        Intent intent = BulletinSelectStudentActivity.getIntent(this);
        startActivityForResult(intent, REQUEST_CODE_SELECT_CONSTANTS);
        // Hides the soft keyboard before the picker screen covers this one.
        KeyboardUtil.hide(mContentText);
    }

    @OnTextChanged(value = R.id.bulletin_et_content, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable s) {
        // Called after every edit of the content text, so any span styling on the editable is
        // cleared as soon as it appears.
        SpannableUtils.removeSpanStyle(s);
    }

    /**
     * Index of the one highlighted tag, or -1 when none is highlighted. It is reset whenever tags
     * are removed or rebuilt, because positions shift.
     */
    int mCurrentContactPosition = -1;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getHeadTitle() {
        return R.string.action_add_bulletin;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        initContact();
        mMediaItemFragment = new MediaItemFragment();
        // Caps the picked media at four items.
        mMediaItemFragment.setMaxSelector(4);
        mMediaItemFragment.setOnMediaAdd(new MediaItemFragment.OnMediaAdd() {
            @Override
            public void onMediaAdd() {
                // The picker result comes back to the activity as MEDIA_SELECT, and
                // onActivityResult forwards it to the fragment.
                mMediaItemFragment.takePictures();
                KeyboardUtil.hide(mContentText);
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.bulletin_fl_medias, mMediaItemFragment);
        // Commits synchronously, so the fragment is attached before getMedias is called in send or
        // exit checks. Allowing state loss avoids an exception if the state has already been
        // saved.
        ft.commitNowAllowingStateLoss();

        // The toolbar back arrow goes through the same unsaved-changes check as the back key.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    /**
     * A highlighted tag shows its cross, which is the only way to remove it, and uses the base
     * colour with white text.
     */
    private void setSelectedTag(int position) {
        TagView tagView = mContactTag.getTagView(position);
        tagView.setEnableCross(true);
        tagView.setTagBackgroundColor(getResources().getColor(R.color.baseColor));
        tagView.setTagTextColor(Color.WHITE);
        tagView.postInvalidate();
        tagView.requestLayout();
    }

    /**
     * Puts the tag back to the defaults set in initContact.
     */
    private void setUnSelectedTag(int position) {
        TagView tagView = mContactTag.getTagView(position);
        tagView.setEnableCross(false);
        tagView.setTagBackgroundColor(Color.parseColor("#f1f4f1"));
        tagView.setTagTextColor(ContextCompat.getColor(this, R.color.baseColor));
        tagView.postInvalidate();
        tagView.requestLayout();
    }

    private void initContact() {
        mContactTag.setIsTagViewClickable(true);
        mContactTag.setTagBackgroundColor(Color.parseColor("#f1f4f1"));
        mContactTag.setTagTextColor(ContextCompat.getColor(this, R.color.baseColor));
        mContactTag.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Tapping with nothing highlighted selects the tag, and tapping the highlighted
                // tag clears it. Tapping another tag moves the highlight. For example, with tag 1
                // highlighted, tapping tag 3 highlights 3, restores 1 and stores 3.
                if (mCurrentContactPosition == -1) {
                    setSelectedTag(position);
                    mCurrentContactPosition = position;
                } else if (mCurrentContactPosition == position) {
                    setUnSelectedTag(position);
                    mCurrentContactPosition = -1;
                } else {
                    setSelectedTag(position);
                    setUnSelectedTag(mCurrentContactPosition);
                    mCurrentContactPosition = position;
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {
                // Walks the list that the tags mirror to reach the element at the tag's position.
                // Breaking right after remove avoids a ConcurrentModificationException from
                // continuing the for-each loop.
                int i = 0;
                if (mSelectedClasses != null && !mSelectedClasses.isEmpty()) {
                    for (OrgClass bean : mSelectedClasses) {
                        if (i == position) {
                            mSelectedClasses.remove(bean);
                            // Once the last class is gone the tags are empty, so the users list is
                            // cleared too. Otherwise a send would target students who are not
                            // shown.
                            if (mSelectedClasses.isEmpty()) {
                                mSelectedUsers = new ArrayList<>();
                            }
                            break;
                        }
                        i++;
                    }
                } else if (mSelectedUsers != null && !mSelectedUsers.isEmpty()) {
                    for (User bean : mSelectedUsers) {
                        if (i == position) {
                            mSelectedUsers.remove(bean);
                            break;
                        }
                        i++;
                    }
                }
                mContactTag.removeTag(position);
                // Removal shifts later positions, so the highlight is dropped.
                mCurrentContactPosition = -1;
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.bulletin_create_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are handled, and super.onActivityResult is not called.
        switch (requestCode) {
            case REQUEST_CODE_SELECT_CONSTANTS:
                if (resultCode == RESULT_OK) {
                    handleSelectedConstants();
                }
                break;
            case C.RequestCode.MEDIA_SELECT:
                mMediaItemFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared selection so it does not carry over to the next screen that uses it.
        ParticipantsDataControl.INSTANCE.clear();
        super.onDestroy();
    }

    /**
     * Replaces both lists with the picker's result and rebuilds every tag from scratch. Classes
     * are shown when any are selected, and students only when no class is selected.
     */
    private void handleSelectedConstants() {
        mSelectedUsers = ParticipantsDataControl.INSTANCE.getStudentSelectedShowList();
        mSelectedClasses = ParticipantsDataControl.INSTANCE.getClassSelectedShowList();
        mContactTag.removeAllTags();
        mCurrentContactPosition = -1;
        int i = 0;
        if (!mSelectedClasses.isEmpty()) {
            for (OrgClass bean : mSelectedClasses) {
                mContactTag.addTag(bean.name, i++);
            }
        } else if (!mSelectedUsers.isEmpty()) {
            for (User bean : mSelectedUsers) {
                mContactTag.addTag(bean.getChildName(), i++);
            }
        }
        // Assumes the tag container sits directly in a ScrollView; any other parent throws
        // ClassCastException. The 300 ms delay lets the new tags lay out first, and scrolling to y
        // = 2000 moves toward the bottom, since ScrollView clamps to its maximum.
        final ScrollView scrollView = ((ScrollView) mContactTag.getParent());
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 2000);

            }
        }, 300);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item that reaches this method starts a send.
        createComplete();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in this order: the repeated-tap guard, a title, at least one recipient, then
     * content text or media. The first check that fails shows its hint and stops.
     */
    private void createComplete() {
        if (LetuUtils.isFastClick()) {
            return;
        }
        if (StringUtils.isEmpty(mTitle.getText().toString())) {
            showToast(getString(R.string.hint_bulletin_please_input_title));
            return;
        }
        if (mSelectedUsers.isEmpty() && mSelectedClasses.isEmpty()) {
            showToast(getString(R.string.hint_bulletin_choose_who_send_to));
            return;
        }
        // Body text is only required when no media is attached.
        if (mMediaItemFragment.getMedias().isEmpty()) {
            if (StringUtils.isEmpty(mContentText.getText().toString())) {
                showToast(getString(R.string.hint_bulletin_please_input_content));
                return;
            }
        }
        List<String> files = new ArrayList<>();
        // Local paths or URLs of the picked media are handed to the upload, which emits the
        // uploaded Media list used in the body.
        for (MediaBean mediaBean : mMediaItemFragment.getMedias())
            files.add(mediaBean.url);
        showLoadingDialog(getString(R.string.bulletin_create_sending));

        RxQiniu.THIS.uploadFile("bulletin", files, false).flatMap(new Function<List<Media>, ObservableSource<BulletinResult>>() {
            @Override
            public ObservableSource<BulletinResult> apply(List<Media> medias) throws Exception {
                BulletinModel.BulletinCreateBody body = new BulletinModel.BulletinCreateBody();
                // Cleared on every attempt so that ids from an earlier send are not kept. Classes
                // take precedence, and the student ids of each class are merged.
                mPostUsers.clear();
                if (mSelectedClasses != null && !mSelectedClasses.isEmpty()) {
                    for (OrgClass bean : mSelectedClasses) {
                        mPostUsers.addAll(bean.getStudentUserIds());
                    }
                } else if (mSelectedUsers != null && !mSelectedUsers.isEmpty()) {
                    for (User bean : mSelectedUsers) {
                        mPostUsers.add(bean.id);
                    }
                }
                body.student_ids = new ArrayList<>(mPostUsers);
                body.medias = medias;
                body.title = mTitle.getText().toString();
                body.content = mContentText.getText().toString();
                return BulletinService.THIS.createBulletin(body);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BulletinResult>bindToLifecycle())
                .subscribe(new DataCallback<BulletinResult>() {
                    @Override
                    public void successful(BulletinResult data, Response response) {
                        dismissDialog();
                        // The success toast is shown before the screen closes, and finish runs
                        // from the delayed callback.
                        showToastDelay(getString(R.string.bulletin_create_send_success), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        // Broadcasts the creation under the "bulletin.create.success" key for
                        // EventBus subscribers.
                        EventBus.getDefault().post(new EventMessage<>("bulletin.create.success"));
                    }

                    @Override
                    public void failed(String message, Call<BulletinResult> call) {
                        dismissDialog();
                        showToast(getString(R.string.bulletin_create_send_failed));
                    }
                });
    }


    @Override
    public void onBackPressed() {
        finishPage();
    }

    /**
     * Closes at once only when title, content and media are all empty; selected recipients alone
     * do not trigger the confirmation dialog.
     */
    private void finishPage() {
        if (StringUtils.isEmpty(mTitle.getText().toString())
                && StringUtils.isEmpty(mContentText.getText().toString())
                && mMediaItemFragment.getMedias().isEmpty()) {
            finish();
        } else {
            new EtuDialog.Builder(this).content(R.string.bulletin_create_confirm_exit)
                    .positiveText(getString(R.string.ok)).onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                @Override
                public void onClick(@NotNull AlertDialog dialog, @NotNull View button, @NotNull View contentView) {
                    dialog.dismiss();
                    finish();
                }
            }).negativeText(getString(R.string.cancel))
                    .show();
        }
    }
}
