/*
 * Lets the user pick up to 30 images and 3 videos, choose which related children the post is for,
 * add tags and choose original or compressed upload, then queues the upload in the background and
 * closes. onCreate registers for event-bus messages, wires three throttled buttons, embeds the
 * media selector fragment and fills the child list. The fragment then reports back through
 * onMediaSelect and onFinishSelect. State is shared through fields: the running byte total, the
 * chosen tags, the original flag (mirrored into MediaCache) and the exported file paths. Finishing
 * asks for storage permission, exports the files, posts an upload.schedule.add event and closes
 * after half a second.
 */
package com.altavio.modules.view.parent.story.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.view.RxView;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.media.activity.MediaPreviewPagerActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaOriginalEvent;
import com.altavio.modules.view.common.selector.bean.MediaSelectEvent;
import com.altavio.modules.view.common.selector.builder.MediaSelector;
import com.altavio.modules.view.common.selector.fragment.MediaSelectorFragment;
import com.altavio.modules.view.common.slientupload.AddScheduleParam;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.modules.view.common.tag.activity.ChooseTagActivity;
import com.altavio.modules.view.parent.story.adapter.GalleryChildrenChooseAdapter;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.UmengUtils;
import com.altavio.views.BorderTextView;
import com.nispok.snackbar.Snackbar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddGalleryActivity extends BaseActivity implements MediaSelectorFragment.MediaSelectorListener {


    @BindView(R.id.ll_origin_photo)
    LinearLayout mOriginPhotoContainer;//查看原图的文字容器
    @BindView(R.id.tv_origin_photo_size)
    TextView mOriginPhotoSize;//文字说明

    @BindView(R.id.btn_preview)
    BorderTextView mBtnPreview;//预览按钮
    @BindView(R.id.checkbox)
    CheckBox mCheckbox;

    @BindView(R.id.btn_add_tag)
    BorderTextView mBtnAddTag;//添加标签按钮

    @BindView(R.id.children_list)
    RecyclerView mChildrenList;

    @BindView(R.id.iv_expand)
    ImageView mExpand;

    /**
     * Stays null when there are no related children, because initView returns before creating it;
     * getSelectedUsers guards for that case.
     */
    private GalleryChildrenChooseAdapter mAdapter;

    /**
     * Height of the child list, captured just before the list is hidden.
     */
    private float mChildListHeight;

    private MediaSelectorFragment mediaSelectorFragment;
    /**
     * Running byte total of the selected local files, kept by onMediaSelect. It is shown only
     * while original upload is on.
     */
    private long mSelectedFileSize = 0;
    /**
     * Cleared and refilled rather than reassigned, so the instance passed to the tag chooser and
     * into the upload extras is always the current one.
     */
    private ArrayList<Tag> mChoosedTags = new ArrayList<Tag>();
    private boolean isOriginPhoto = false;

    /**
     * Exported paths from the latest export. The same list object is handed to both param.files
     * and extra.files.
     */
    private List<String> mBakUploadFile = new ArrayList<String>();

    /**
     * Keeps the flag in step when a MediaOriginalEvent arrives. MAIN delivery lets setOriginal
     * update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIsOriginalChanged(MediaOriginalEvent eventMessage) {
        isOriginPhoto = eventMessage.isOriginal();
        setOriginal();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_add_gallery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistering first keeps EventBus from rejecting a second registration of the same
        // subscriber.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);

        initData();
        initEvent();

        // The selector allows at most 30 images and 3 videos, requires a choice, hides the cloud
        // source and marks items that were already uploaded.
        mediaSelectorFragment = new MediaSelector.Builder().setRequestCode(C.RequestCode.MEDIA_SELECT).setActivity(AddGalleryActivity.this).setMaxImage(30).setMaxVideo(3).setIsMustChoose(true).setCloudShow(false).setShowUploadedTag(true).build().getOpenFragmentInstance();
        mediaSelectorFragment.setMediaSelectorListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.melsadex.santu.R.id.container, mediaSelectorFragment);
        // Commits even if the state has already been saved, at the cost of possibly losing this
        // transaction on restore.
        transaction.commitAllowingStateLoss();

        initView();

    }

    private void initData() {

    }

    private void initView() {
        List<User> users = UserRelationsCache.THIS.getMyCloseRelationsChildren();
        // With no related children, a toast is shown and setup stops there, leaving mAdapter null
        // and the size text as laid out.
        if (users == null || users.isEmpty()) {
            showToast(getString(R.string.hint_has_no_related_children));
            return;
        }
        // Pre-checks the user's children ids plus the guardian user ids, so a post is tagged with
        // them unless the user unchecks them.
        List<Integer> checkedUser = new ArrayList<>();
        checkedUser.addAll(UserRelationsCache.THIS.getMyChildrenId());
        checkedUser.addAll(UserRelationsCache.THIS.getMyGuardianUserIds());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setRecycleChildrenOnDetach(true);
        mChildrenList.setLayoutManager(layoutManager);
        mChildrenList.addItemDecoration(new VerticalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .size(DensityUtil.dip2px(this, 8))
                .build());
        mAdapter = new GalleryChildrenChooseAdapter(this, users);
        mAdapter.setChecked(checkedUser);
        mChildrenList.setAdapter(mAdapter);
        // Starts with the plain hint, without a size.
        setFileSize(false);
    }

    private void initEvent() {

        // throttleFirst lets only the first click in each second through, so a double tap triggers
        // the action once.
        RxView.clicks(mBtnPreview)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                onPreview();
            }
        });
        //check
        RxView.clicks(mOriginPhotoContainer)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                onOriginPhotoClick();
            }
        });

        //tag
        RxView.clicks(mBtnAddTag)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                onChooseTag();
            }
        });

    }

    private void setFileSize(boolean isOriginChoosed) {
        // Records an analytics point whose name carries the flag, e.g.
        // parAddGalleryOriginPhoto_true.
        UmengUtils.umengPoint(this, "parAddGalleryOriginPhoto_" + isOriginChoosed);
        if (isOriginChoosed) {
            String fileSizeHint = getString(R.string.hint_origin_photo_size);
            // Shows the running total in the hint, formatted by Android's file-size formatter.
            mOriginPhotoSize.setText(String.format(fileSizeHint, Formatter.formatFileSize(this, mSelectedFileSize)));
        } else {
            mOriginPhotoSize.setText(getString(R.string.hint_origin_photo));
        }
    }

    public List<Integer> getSelectedUsers() {
        // Returns a fixed-size snapshot of the adapter's checked ids, in the set's iteration
        // order, or an empty list when no adapter was set up.
        if (mAdapter == null) {
            return new ArrayList<Integer>();
        }
        return Arrays.asList(mAdapter.getCheckedSet().toArray(new Integer[0]));
    }

    @Override
    public void onFinishSelect(final List<MediaBean> beans) {
        // At least one child must be checked before any permission request or export starts.
        if (getSelectedUsers().size() == 0) {
            showToast(getString(R.string.hint_please_choose_child));
            return;
        }

        // Local paths or URLs in selection order, used both for the export and to check the
        // exported count.
        final List<String> mFiles = new ArrayList<String>();
        for (MediaBean bean : beans) {
            mFiles.add(bean.url);
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits true only when every requested permission is granted.
        rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .flatMap(new Function<Boolean, ObservableSource<Pair<List<String>, List<String>>>>() {
            @Override
            public ObservableSource<Pair<List<String>, List<String>>> apply(Boolean aBoolean) throws Exception {
                if (!aBoolean) {
                    // Throwing routes the refusal to onError, which shows the permission snackbar
                    // instead of the export-failure toast.
                    throw new PermissionHelper.PermissionRefusedException();
                }
                // Each exit path below dismisses this dialog, after a 500 ms delay on success and
                // at once on failure.
                showLoadingDialog(getString(R.string.hint_upload_file_exporting));
                // The export runs on an IO thread, and its result comes back on the main thread,
                // so onNext can touch views and the event bus.
                return UploadScheduleService.THIS.bakUploadFilePathsObservable(AddGalleryActivity.this, mFiles)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        }).subscribe(new Observer<Pair<List<String>, List<String>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Pair<List<String>, List<String>> filePair) {
                // filePair.first holds the exported paths and filePair.second the source paths.
                // The submission goes ahead only if every file was exported; for example, 5
                // selected and 4 exported shows the failure toast.
                mBakUploadFile.clear();
                mBakUploadFile.addAll(filePair.first);
                if (mBakUploadFile.size() == mFiles.size()) {
                    // The note has empty text, public access, the current time in UTC, parent
                    // visibility and the checked users.
                    NoteSubmit noteSubmit = new NoteSubmit();
                    noteSubmit.text = "";
                    noteSubmit.choosedTags.addAll(mChoosedTags);
                    noteSubmit.access = "public";
                    noteSubmit.happened_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(new Date());
                    noteSubmit.parent_visible = true;
                    noteSubmit.users = getSelectedUsers();

                    AddScheduleParam param = new AddScheduleParam();
                    param.buinessType = "story";
                    param.files = mBakUploadFile;
                    param.isOriginal = isOriginPhoto;

                    AddScheduleParamExtra addScheduleExtra = new AddScheduleParamExtra();
                    // The note travels as JSON in the extra, next to the files, tags, user ids and
                    // source paths it refers to.
                    addScheduleExtra.data = GsonHelper.THIS.getGson().toJson(noteSubmit);
                    addScheduleExtra.files = mBakUploadFile;
                    addScheduleExtra.tags = mChoosedTags;
                    addScheduleExtra.userIds = getSelectedUsers();
                    addScheduleExtra.sourceFiles = filePair.second;
                    param.extra = addScheduleExtra;
                    // The upload is handed off as an event, and this activity does not wait for
                    // it.
                    EventBus.getDefault().post(new EventMessage<AddScheduleParam>("upload.schedule.add", param));
                    // The 500 ms delay keeps the dialog up briefly before it is dismissed and the
                    // activity closes.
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
                    Snackbar.with(AddGalleryActivity.this)
                            .text(R.string.hint_allow_relate_permission)
                            .show(AddGalleryActivity.this);
                } else {
                    showToast(getString(R.string.hint_upload_file_export_fail));
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The upload schedule service is started again on every resume.
        LetuUtils.startUploadScheduleService(this);
    }

    @Override
    public void onMediaSelect(boolean selected, MediaBean bean) {
        // Only local paths count toward the byte total and the preview style; media whose URL
        // starts with http leave both untouched.
        if (!bean.url.startsWith("http")) {
            long size = new File(bean.url).length();
            if (selected) {
                mSelectedFileSize += size;
            } else {
                mSelectedFileSize -= size;
            }
            // The total is clamped at zero, e.g. a total of 100 followed by deselecting a file now
            // 150 bytes long gives 0 instead of -50.
            if (mSelectedFileSize < 0) {
                mSelectedFileSize = 0;
            }
            setPreviewStyle(mediaSelectorFragment.getAllSelectedMedias().size() > 0);
            // The size text is refreshed only while it is being shown.
            if (isOriginPhoto) {
                setFileSize(isOriginPhoto);
            }

        }
    }

    /**
     * 预览按钮
     */
    void onPreview() {
        UmengUtils.umengPoint(this, "parAddGalleryPreview");
        // With nothing selected, a toast is shown and the preview does not open.
        if (mediaSelectorFragment.getAllSelectedMedias().size() == 0) {
            showToast(getString(R.string.hint_please_choose_photo));
            return;
        }
        // The flag and the selected list go into MediaCache before the preview opens at position
        // 0.
        MediaCache.THIS.setMediaIsOriginal(isOriginPhoto);
        MediaCache.THIS.saveMediaBeanList(mediaSelectorFragment.getAllSelectedMedias());
        MediaPreviewPagerActivity.openMediaPreviewPagerActivity(AddGalleryActivity.this, isOriginPhoto, 0, mediaSelectorFragment.getAllSelectedMediaMap());

    }

    /**
     * 添加标签
     */
    void onChooseTag() {
        UmengUtils.umengPoint(this, "parAddGalleryTag");
        Intent intent = new Intent(this, ChooseTagActivity.class);
        intent.putExtra("umeng", "_Gallery");
        // The current tags are passed only when there are some, so the chooser opens with them
        // already selected.
        if (mChoosedTags != null && mChoosedTags.size() > 0) {
            intent.putParcelableArrayListExtra("choosedTags", mChoosedTags);
        }
        startActivityForResult(intent, C.RequestCode.TAG_SEARCH);

    }

    /**
     * 查看原图
     */
    void onOriginPhotoClick() {
        // Toggles the flag; setOriginal then brings the checkbox, MediaCache, the style and the
        // size text in line with it.
        isOriginPhoto = !isOriginPhoto;
        setOriginal();

    }

    private void setOriginal() {
        mCheckbox.setChecked(isOriginPhoto);
        MediaCache.THIS.setMediaIsOriginal(isOriginPhoto);
        setOriginalPhotoStyle();
        setFileSize(isOriginPhoto);
    }

    @OnClick(R.id.iv_expand)
    void onExpandClick() {
        // Collapsing records the height, hides the list and turns the arrow to 180 degrees;
        // expanding shows the list and turns it back to 0, each over 500 ms.
        if (mChildrenList.getVisibility() == View.VISIBLE) {
            mChildListHeight = mChildrenList.getHeight();
            mChildrenList.setVisibility(View.GONE);
            mExpand.animate().rotation(180).setDuration(500).start();
        } else {
            mChildrenList.setVisibility(View.VISIBLE);
            mExpand.animate().rotation(0).setDuration(500).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // For request code 0, only a RESULT_OK result is used: its media extra is
                // rebroadcast as a selected MediaSelectEvent.
                if (resultCode != RESULT_OK) {
                    return;
                }

                MediaBean media = (MediaBean) data.getParcelableExtra("media");
                EventBus.getDefault().post(new MediaSelectEvent(media, true));
                break;

            case C.RequestCode.TAG_SEARCH:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // is_none defaults to true, so a result without that extra clears the tags and
                // greys the button.
                boolean isNone = data.getBooleanExtra("is_none", true);
                if (isNone) {
                    mChoosedTags.clear();
                    mBtnAddTag.setTextColor(ContextCompat.getColor(this, R.color.btn_text_disable));
                    mBtnAddTag.setBorderColor(ContextCompat.getColor(this, R.color.btn_border_disable));
                } else {
                    ArrayList<Tag> tags = data.getParcelableArrayListExtra("choosedTags");
                    // A null list leaves the current tags and the button style unchanged.
                    if (tags != null) {
                        mChoosedTags.clear();
                        mChoosedTags.addAll(tags);
                        mBtnAddTag.setTextColor(ContextCompat.getColor(this, R.color.btn_text_enable));
                        mBtnAddTag.setBorderColor(ContextCompat.getColor(this, R.color.btn_border_enable));
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate and resets the original flag in MediaCache so the
        // next screen starts without it.
        EventBus.getDefault().unregister(this);
        MediaCache.THIS.clearMediaOriginal();
        UmengUtils.release();
        super.onDestroy();
    }

    /**
     * 设置选中图片预览提示显示样式
     */
    void setPreviewStyle(boolean isactive) {
        // Enabled colors signal that the preview can open, and disabled colors that nothing is
        // selected.
        if (isactive) {
            mBtnPreview.setTextColor(ContextCompat.getColor(this, R.color.btn_text_enable));
            mBtnPreview.setBorderColor(ContextCompat.getColor(this, R.color.btn_border_enable));
        } else {
            mBtnPreview.setTextColor(ContextCompat.getColor(this, R.color.btn_text_disable));
            mBtnPreview.setBorderColor(ContextCompat.getColor(this, R.color.btn_border_disable));
        }
    }

    /**
     * 设置选择是原图 or 压缩图提示显示
     */
    void setOriginalPhotoStyle() {
        if (isOriginPhoto) {
            mOriginPhotoSize.setTextColor(ContextCompat.getColor(this, R.color.btn_text_enable));
            mOriginPhotoContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_border_basecolor));
        } else {
            mOriginPhotoSize.setTextColor(ContextCompat.getColor(this, R.color.btn_text_disable));
            mOriginPhotoContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_border_gray));
        }
    }

}
