/*
 * Screen where a notice for parents is written with a title, body text, up to four media files and
 * recipients. Recipients are chosen either as whole classes or as single students. They pass
 * through the ParticipantsDataControl singleton: it is filled before the picker activity starts,
 * read back when that activity returns OK, and cleared in onDestroy. The chosen classes or
 * students appear as tags in mContactTag at matching positions, so tapping a tag's cross removes
 * the list entry with the same index. On send, media are uploaded first, and the returned Media
 * list goes with the recipient ids and text into a type 2 bulletin create request; success posts
 * an EventBus message and closes the page.
 */
package com.altavio.modules.view.common.bulletin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.event.bulletin.BulletinTemplateUseEvent;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.model.BulletinModel;
import com.altavio.modules.pojo.bulletin.BulletinResult;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.notification.BulletinTemplate;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.BulletinService;
import com.altavio.modules.view.common.bulletin.fragment.BulletinTemplateFragment;
import com.altavio.modules.view.common.media.fragment.MediaItemFragment;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.teacher.user.activity.BulletinSelectStudentActivity;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.RxQiniu;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.participants.ParticipantsDataControl;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.tagview.TagContainerLayout;
import com.altavio.views.tagview.TagView;
import com.thefinestartist.utils.ui.KeyboardUtil;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 为家长创建公告
 */
public class BulletinCreateForParentActivity extends BaseHeadActivity {
    /**
     * Request code for the recipient picker; onActivityResult tells it apart from
     * C.RequestCode.MEDIA_SELECT, which is forwarded to the media fragment.
     */
    public static final int REQUEST_CODE_SELECT_CONSTANTS = 0;
    @BindView(com.melsadex.santu.R.id.bulletin_tag)
    TagContainerLayout    mContactTag;
    @BindView(com.melsadex.santu.R.id.bulletin_et_content)
    EditText              mContentText;
    MediaItemFragment     mMediaItemFragment;
    @BindView(com.melsadex.santu.R.id.bulletin_tv_title)
    EditText              mTitle;
    /**
     * Recipient user ids, built at send time and cleared before each build; the LinkedHashSet
     * drops a student listed in two selected classes while keeping first-seen order.
     */
    LinkedHashSet<Integer> mPostUsers = new LinkedHashSet<>();
    List<User>     mSelectedUsers   = new ArrayList<>();
    List<OrgClass>       mSelectedClasses = new ArrayList<>();
    /**
     * Index of the single highlighted tag, or -1 when none is highlighted; every tag rebuild or
     * removal resets it to -1.
     */
    int mCurrentContactPosition = -1;
    /**
     * Stays null until a template is applied and is sent as template_id unchanged, so a notice
     * written by hand carries null.
     */
    Integer mCurrentTemplateId = null;
    private Disposable mCreateDisposable;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUseTemplate(BulletinTemplateUseEvent event) {
        BulletinTemplate data = event.data;
        // Only type 2 templates fill this form, the same type the template fragment is created
        // with and the bulletin body is sent as; any other event, or a null template, is ignored.
        if (data == null || data.getType() != 2) {
            return;
        }
        mTitle.setText(data.getTitleWithLanguage());
        mContentText.setText(data.getContentWithLanguage());
        mCurrentTemplateId = data.getTemplateId();
    }

    @OnClick(com.melsadex.santu.R.id.bulletin_iv_add_contact)
    void addConstantClick(View view) {
        StatisticHelper.Companion.getInstance().statisticCountEvent(
                this, "selectStudentPage_view", "source", "parentNotification");
        // Hands the current selection to the shared singleton so the picker can read it; the
        // result is read back in handleSelectedConstants.
        ParticipantsDataControl.INSTANCE.setSelectedStudent((ArrayList<User>) mSelectedUsers);
        ParticipantsDataControl.INSTANCE.setSelectedClass((ArrayList<OrgClass>) mSelectedClasses);
        startActivityForResult(BulletinSelectStudentActivity.getIntent(this), REQUEST_CODE_SELECT_CONSTANTS);
        KeyboardUtil.hide(mContentText);
    }

    /**
     * Called by the binding's TextWatcher after every edit of the body text; it strips span
     * styling from the Editable.
     */
    void afterTextChanged(Editable editable) {
        SpannableUtils.removeSpanStyle(editable);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        initTemplate();
        initContact();

        mMediaItemFragment = new MediaItemFragment();
        mMediaItemFragment.setMaxSelector(4);
        // Tapping add in the media fragment logs a view event, opens the bulletin picture picker
        // and hides the keyboard.
        mMediaItemFragment.setOnMediaAdd(new MediaItemFragment.OnMediaAdd() {
            @Override
            public void onMediaAdd() {
                StatisticHelper.Companion.getInstance().statisticCountEvent(
                        BulletinCreateForParentActivity.this, "uploadFileListPage_view", "source", "parentNotification");
                mMediaItemFragment.takeBulletinPictures();
                KeyboardUtil.hide(mContentText);
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.bulletin_fl_medias, mMediaItemFragment);
        // commitNow runs the transaction synchronously, so mMediaItemFragment is attached before
        // later calls such as getMedias in finishPage or createComplete.
        transaction.commitNowAllowingStateLoss();

        // The toolbar back arrow goes through finishPage, like the hardware back key, so unsaved
        // input gets the exit confirmation.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });

        getToolbar().setNavigationIcon(R.mipmap.icon_back_green_new);
        getToolbar().setTitleTextColor(Color.parseColor("#212121"));
    }

    private void initTemplate() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.templateContainer, BulletinTemplateFragment.Companion.getInstance(2));
        transaction.commitNowAllowingStateLoss();
    }

    private void setSelectedTag(int position){
        TagView tagView = mContactTag.getTagView(position);
        tagView.setEnableCross(true);
        tagView.setTagBackgroundColor(getResources().getColor(R.color.baseColor));
        tagView.setTagTextColor(Color.WHITE);
        tagView.postInvalidate();
        tagView.requestLayout();
    }

    private void setUnSelectedTag(int position){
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
                // Single-selection toggle. Example: tapping 0 with nothing chosen highlights 0;
                // tapping 2 then highlights 2 and clears 0; tapping 2 again clears it and stores
                // -1. Only the highlighted tag shows its cross.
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
                // Tags mirror classes when any are selected and students otherwise, in the order
                // handleSelectedConstants adds them, so the tag position is the list index to
                // delete. The break right after remove stops the for-each before it steps over the
                // changed list.
                int tempIndex = 0;
                if (mSelectedClasses != null && !mSelectedClasses.isEmpty()) {
                    for (OrgClass orgClass : mSelectedClasses) {
                        if (tempIndex == position) {
                            mSelectedClasses.remove(orgClass);
                            break;
                        }
                        ++tempIndex;
                    }
                } else if (mSelectedUsers != null && !mSelectedUsers.isEmpty()) {
                    for (User user : mSelectedUsers) {
                        if (tempIndex == position) {
                            mSelectedUsers.remove(user);
                            break;
                        }
                        ++tempIndex;
                    }
                }
                mContactTag.removeTag(position);
                mCurrentContactPosition = -1;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_CONSTANTS:
                // A cancelled picker leaves the current recipients and tags untouched.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                handleSelectedConstants();
                break;
            case C.RequestCode.MEDIA_SELECT:
                mMediaItemFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void handleSelectedConstants() {
        // Replaces both lists with the picker's latest result and rebuilds every tag from scratch.
        // Classes take precedence: when at least one class is chosen, only class tags are shown.
        mSelectedUsers = ParticipantsDataControl.INSTANCE.getLastSelectStudentList();
        mSelectedClasses = ParticipantsDataControl.INSTANCE.getLastSelectClassList();
        mContactTag.removeAllTags();
        mCurrentContactPosition = -1;
        int index = 0;
        if (!mSelectedClasses.isEmpty()) {
            for (OrgClass orgClass : mSelectedClasses) {
                // index++ gives the tags positions 0..n-1 in list order, which onTagCrossClick
                // relies on.
                mContactTag.addTag(orgClass.name, index++);
            }
            mContactTag.setVisibility(View.VISIBLE);
        } else if (!mSelectedUsers.isEmpty()) {
            for (User user : mSelectedUsers) {
                mContactTag.addTag(user.getChildName(), index++);
            }
            mContactTag.setVisibility(View.VISIBLE);
        } else {
            mContactTag.setVisibility(View.GONE);
        }

        // The tag layout's parent must be a ScrollView. After 300 ms the view smooth-scrolls to y
        // 2000, which ScrollView clamps to its real bottom.
        final ScrollView scrollView = (ScrollView) mContactTag.getParent();
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 2000);
            }
        }, 300);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(R.string.send);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item passed here starts the send; onCreateOptionsMenu adds only the Send item.
        createComplete();
        return super.onOptionsItemSelected(item);
    }

    private void createComplete() {
        if (LetuUtils.isFastClick()) {
            return;
        }

        // The checks stop at the first failure and show its toast. A title is required, then at
        // least one class or student, then either media or body text.
        if (StringUtils.isEmpty(mTitle.getText().toString())) {
            showToast(getString(R.string.hint_bulletin_please_input_title));
            return;
        }

        if (mSelectedUsers.isEmpty() && mSelectedClasses.isEmpty()) {
            showToast(getString(R.string.hint_bulletin_choose_who_send_to));
            return;
        }

        if (mMediaItemFragment.getMedias().isEmpty() && StringUtils.isEmpty(mContentText.getText().toString())) {
            showToast(getString(R.string.hint_bulletin_please_input_content));
            return;
        }

        // Only the url of each picked media item is passed to the upload, in the fragment's order.
        List<String> paths = new ArrayList<>();
        for (MediaBean bean : mMediaItemFragment.getMedias()) {
            paths.add(bean.url);
        }
        showLoadingDialog(getString(R.string.bulletin_create_sending));
        // The upload emits the uploaded Media list, and flatMap turns it into the create call.
        // subscribeOn(io) runs both off the main thread, and observeOn brings the callbacks back
        // to it.
        RxQiniu.THIS.uploadFile("bulletin", paths, false)
                .flatMap(new Function<List<Media>, ObservableSource<BulletinResult>>() {
                    @Override
                    public ObservableSource<BulletinResult> apply(List<Media> medias) throws Exception {
                        BulletinModel.BulletinCreateBody body = new BulletinModel.BulletinCreateBody();

                        mPostUsers.clear();
                        // Classes win here as on screen: each class adds all its student user ids
                        // into mPostUsers. Example: classes with students [1,2] and [2,3] give
                        // student_ids [1,2,3].
                        if (mSelectedClasses != null && !mSelectedClasses.isEmpty()) {
                            for (OrgClass orgClass : mSelectedClasses) {
                                mPostUsers.addAll(orgClass.getStudentUserIds());
                            }
                        } else if (mSelectedUsers != null && !mSelectedUsers.isEmpty()) {
                            for (User user : mSelectedUsers) {
                                mPostUsers.add(user.id);
                            }
                        }

                        body.student_ids = new ArrayList<>(mPostUsers);
                        body.medias = medias;
                        body.title = mTitle.getText().toString();
                        // Type 2 matches the template type accepted in onUseTemplate.
                        body.type = 2;
                        body.content = mContentText.getText().toString();
                        body.template_id = mCurrentTemplateId;

                        return BulletinService.THIS.createBulletin(body);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Keeps the subscription so onDestroy can dispose an upload or request
                        // still in flight.
                        mCreateDisposable = disposable;
                    }
                })
                .subscribe(new DataCallback<BulletinResult>() {
                    @Override
                    public void successful(BulletinResult result, Response response) {
                        dismissDialog();
                        // finish runs only after the success toast; the EventMessage posted next
                        // carries the key "bulletin.create.success" for its subscribers.
                        showToastDelay(getString(R.string.bulletin_create_send_success), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        EventBus.getDefault().post(new EventMessage("bulletin.create.success"));
                    }

                    @Override
                    public void failed(String msg, Call<BulletinResult> call) {
                        dismissDialog();
                        showToast(getString(R.string.bulletin_create_send_failed));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    private void finishPage() {
        // Leaves at once when title, body and media are all empty; otherwise a dialog asks for
        // confirmation, and cancelling keeps the page open.
        if (StringUtils.isEmpty(mTitle.getText().toString())
                && StringUtils.isEmpty(mContentText.getText().toString())
                && mMediaItemFragment.getMedias().isEmpty()) {
            finish();
            return;
        }

        new EtuDialog.Builder(BulletinCreateForParentActivity.this)
                .content(R.string.bulletin_create_confirm_exit)
                .positiveText(getString(R.string.ok))
                .onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog, View btn, View content) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .negativeText(getString(R.string.cancel))
                .show();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared recipient selection, which as a singleton would otherwise outlive this
        // activity.
        ParticipantsDataControl.INSTANCE.clear();
        if (mCreateDisposable != null) {
            mCreateDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public int getHeadTitle() {
        return R.string.title_bulletin_add_for_parent;
    }

    @Override
    public int getLayout() {
        return R.layout.bulletin_create_layout;
    }
}
