/*
 * Lets the user pick photos and videos, choose related children and tags, and hand them off as a
 * queued "record" upload. An embedded MediaSelectorFragment reports each selection to
 * onMediaSelect, which keeps a running byte total for the original-photo label. It reports the
 * final choice to onFinishSelect, which checks children, requests storage permission, loads the
 * parent template, passes the files through UploadScheduleService.bakUploadFilesObservable and
 * posts an upload-schedule event over EventBus. The original-photo flag is shared state: it is
 * toggled here or by a MediaOriginalEvent, mirrored into MediaCache, and cleared from that cache
 * when the screen is destroyed.
 */
package com.altavio.modules.view.common.gallery.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.view.RxView;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.cache.NewRecordTemplateCache;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.network.param.NewRecordSubmit;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.newrecord.db.TNewRecordTemplate;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.NewRecordTemplateService;
import com.altavio.modules.view.common.gallery.adapter.GalleryChildrenChooseAdapter;
import com.altavio.modules.view.common.media.activity.MediaPreviewPagerActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaOriginalEvent;
import com.altavio.modules.view.common.selector.bean.MediaSelectEvent;
import com.altavio.modules.view.common.selector.builder.MediaSelector;
import com.altavio.modules.view.common.selector.fragment.MediaSelectorFragment;
import com.altavio.modules.view.common.slientupload.AddScheduleParam;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.AddScheduleParamFile;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.modules.view.common.tag.activity.ChooseTagActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.UploadUtils;
import com.altavio.views.BorderTextView;
import com.nispok.snackbar.Snackbar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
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
    @BindView(R.id.children_list)
    RecyclerView mChildrenList;
    @BindView(R.id.tv_origin_photo_size)
    TextView mOriginPhotoSize;
    @BindView(R.id.btn_add_tag)
    BorderTextView mBtnAddTag;
    @BindView(R.id.btn_preview)
    BorderTextView mBtnPreview;
    @BindView(R.id.checkbox)
    CheckBox mCheckbox;
    @BindView(R.id.ll_origin_photo)
    LinearLayout mOriginPhotoContainer;
    @BindView(R.id.iv_expand)
    ImageView mExpand;

    private GalleryChildrenChooseAdapter mAdapter;

    /**
     * Running total in bytes of the selected local files, kept by onMediaSelect and shown only
     * while original mode is on; selecting files of 2,000 and 3,000 bytes gives 5,000, and
     * unselecting the first leaves 3,000.
     */
    private long mSelectedFileSize = 0;
    private MediaSelectorFragment mediaSelectorFragment;
    /**
     * Tags returned by ChooseTagActivity; replaced as a whole on each result and sent along in the
     * upload extra.
     */
    private ArrayList<Tag> mChoosedTags = new ArrayList<>();
    private float mChildListHeight; //列表展开时的高度
    private boolean isOriginPhoto = false; //是否是原图

    /**
     * Holds pair.first from the latest export in onFinishSelect; cleared before refilling so an
     * earlier attempt never mixes into the next one.
     */
    private List<AddScheduleParamFile> mBakUploadFile = new ArrayList<>();


    /**
     * Runs on the main thread because setOriginal touches views; lets a MediaOriginalEvent posted
     * elsewhere change the flag here while this activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIsOriginalChanged(MediaOriginalEvent event){
        this.isOriginPhoto = event.isOriginal();
        setOriginal();
    }


    /**
     * =====================================以下生命周期======================================
     */
    @Override
    public int getLayout() {
        return R.layout.activity_add_gallery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when the same subscriber registers twice, so any earlier registration is
        // dropped first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        // initEvent attaches click streams to bound views, so the views must already be bound at
        // this point.
        initData();
        initEvent();

        //初始化媒体选择内容
        mediaSelectorFragment = new MediaSelector.Builder()
                .setRequestCode(C.RequestCode.MEDIA_SELECT)
                .setActivity(this)
                .setMaxImage(C.Media.MAX_IMAGE_COUNT) //最大可选照片
                .setMaxVideo(C.Media.MAX_VIDEO_COUNT) //最大可选择视频
                .setIsMustChoose(true) //是否必须选择一个内容
                .setCloudShow(false) //是否显示上传到云相册
                .setShowUploadedTag(true) //是否显示已上传标识
                .setMaxVideoDuration(C.Media.MAX_VIDEO_DURATION)//单个视频最长时间限制
                .setMaxImageSize(C.Media.MAX_IMAGE_SIZE) //单个图片大小限制
                .build()
                .getOpenFragmentInstance();

        // The fragment reports each selection change and the final choice back to this activity
        // through onMediaSelect and onFinishSelect.
        mediaSelectorFragment.setMediaSelectorListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(com.melsadex.santu.R.id.container, mediaSelectorFragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved; the
        // added fragment may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        // Runs after the fragment is added; it may return early and leave mAdapter null.
        initView();

    }

    private void initView() {
        // Without related children the toast shows and no adapter is made, so getSelectedUsers
        // stays empty and onFinishSelect refuses every attempt.
        List<User> users = UserRelationsCache.THIS.getMyCloseRelationsChildren();
        if (users == null || users.isEmpty()) {
            showToast(getString(R.string.hint_has_no_related_children));
            return;
        }

        // Pre-checks both the user's own children and the guardian user ids, so by default every
        // such user is a recipient.
        List<Integer> checkedUserIds = new ArrayList<>();
        checkedUserIds.addAll(UserRelationsCache.THIS.getMyChildrenId());
        checkedUserIds.addAll(UserRelationsCache.THIS.getMyGuardianUserIds());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setRecycleChildrenOnDetach(true);
        mChildrenList.setLayoutManager(layoutManager);
        // The transparent 8 dp divider only adds spacing between the horizontal child items.
        mChildrenList.addItemDecoration(new VerticalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .size(DensityUtil.dip2px(this, 8f))
                .build());
        mAdapter = new GalleryChildrenChooseAdapter(this, users);
        mAdapter.setChecked(checkedUserIds);

        mChildrenList.setAdapter(mAdapter);

        // Starts with the plain label; the size appears only once original mode is turned on.
        setFileSize(false);
    }

    private void initEvent() {
        // throttleFirst passes the first click of each one-second window and drops the rest: taps
        // at 0 ms and 400 ms call onPreview once, and a tap at 1200 ms calls it again.
        RxView.clicks(mBtnPreview)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onPreview();
                    }
                });
        RxView.clicks(mOriginPhotoContainer)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onOriginPhotoClick();
                    }
                });
        RxView.clicks(mBtnAddTag)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onChooseTag();
                    }
                });
    }

    /**
     * With isShow true the label puts the formatted byte total into the hint format string;
     * otherwise it shows the plain label without a size.
     */
    private void setFileSize(boolean isShow){
        if (isShow) {
            String msg = getString(R.string.hint_origin_photo_size);
            mOriginPhotoSize.setText(String.format(msg, Formatter.formatFileSize(this, mSelectedFileSize)));
        } else {
            //原图隐藏时，
            mOriginPhotoSize.setText(getString(R.string.hint_origin_photo));
        }
    }

    /**
     * Returns the ids checked in the adapter as a fixed-size list in the set's iteration order;
     * empty when initView never created the adapter.
     */
    public List<Integer> getSelectedUsers() {
        if (mAdapter == null) {
            return new ArrayList<>();
        }
        return Arrays.asList(mAdapter.getCheckedSet().toArray(new Integer[]{}));
    }

    /**
     * Final step of selection: it validates, converts the media, then chains permission, template
     * lookup, file export and upload scheduling, with every failure ending in onError.
     */
    @Override
    public void onFinishSelect(List<MediaBean> pathList) {
        /**
         * 首先判断是否选择了相关的孩子，如果未选择，给与toast
         */

        if (getSelectedUsers().size() == 0) {
            showToast(getString(R.string.hint_please_choose_child));
            return;
        }

        // Each chosen MediaBean becomes an upload file entry with the same path, type and media
        // id, kept in selection order.
        final List<AddScheduleParamFile> mFiles = new ArrayList<>();
        for (MediaBean bean  : pathList) {
            AddScheduleParamFile file = new AddScheduleParamFile();
            file.path = bean.url;
            file.type = bean.type;
            file.fileId = bean.media_id;
            mFiles.add(file);
        }

        final NewRecordSubmit recordSubmit = new NewRecordSubmit();

        // RxPermissions emits one Boolean that is true only if both storage permissions are
        // granted; a refusal is thrown as PermissionRefusedException and ends in onError's
        // Snackbar.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .flatMap(new Function<Boolean, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> apply(Boolean isGranted) throws Exception {
                        if (isGranted) {
                            showLoadingDialog(getString(R.string.hint_upload_file_exporting));
                            // The parent template id is fetched on an io thread and delivered on
                            // the main thread, so the next step and its cache lookup run on the
                            // main thread.
                            return NewRecordTemplateService.INSTANCE.getParentTemplate()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                        throw new PermissionHelper.PermissionRefusedException();
                    }
                })
                .flatMap(new Function<Integer, Observable<Pair<List<AddScheduleParamFile>, List<AddScheduleParamFile>>>>() {
                    @Override
                    public Observable<Pair<List<AddScheduleParamFile>, List<AddScheduleParamFile>>> apply(Integer templateId) throws Exception {
                        // The template must be present in NewRecordTemplateCache; a null result
                        // throws on the next line and ends in the generic export failure toast.
                        TNewRecordTemplate template = NewRecordTemplateCache.INSTANCE.getTemplateById(templateId);

                        recordSubmit.setTemplate_id(template.getTemplateId());
                        recordSubmit.setCategory(template.getRecord_category());
                        recordSubmit.setAllow_top(template.getAllow_top());

                        // Emits a pair whose first list holds the exported files; both lists later
                        // go into the upload extra.
                        return UploadScheduleService.THIS.bakUploadFilesObservable(AddGalleryActivity.this, mFiles)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(new Observer<Pair<List<AddScheduleParamFile>, List<AddScheduleParamFile>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Pair<List<AddScheduleParamFile>, List<AddScheduleParamFile>> pair) {
                        mBakUploadFile.clear();
                        mBakUploadFile.addAll(pair.first);
                        // Success needs every chosen file exported: with 3 chosen and 2 exported,
                        // the dialog closes, the failure toast shows and nothing is posted.
                        if (mBakUploadFile.size() == mFiles.size() ) { //保存成功
                            recordSubmit.setLimit_of_access("public");
                            recordSubmit.setHappened_at(DateTimeUtils.formatYyyyMMddHHmmToUTC(new Date()));
                            recordSubmit.setParent_visible(true);
                            recordSubmit.setParent_like(true);
                            recordSubmit.setParent_comment(true);

                            ArrayList<NewRecordSubmit.NewRecordUser> users = new ArrayList<>();
                            // Each checked id is sent as a user with role "student".
                            for (Integer i : getSelectedUsers()) {
                                NewRecordSubmit.NewRecordUser user = new NewRecordSubmit.NewRecordUser();
                                user.setUser_id(i);
                                user.setRole("student");
                                users.add(user);
                            }
                            recordSubmit.setUsers(users);

                            AddScheduleParam addScheduleParam = new AddScheduleParam();
                            addScheduleParam.buinessType = "record";
                            addScheduleParam.files = AddScheduleParam.getNeedUploadFilePaths(mBakUploadFile);
                            addScheduleParam.isOriginal = isOriginPhoto;
                            // The extra carries the record as JSON together with the selected
                            // users, the tags and both lists of the export pair.
                            addScheduleParam.extra = AddScheduleParamExtra.createAddScheduleParamExtra(GsonHelper.THIS.getGson().toJson(recordSubmit),
                                    getSelectedUsers(), mChoosedTags, pair.first, pair.second);

                            // Hands the job to the subscribers of "upload.schedule.add"; this
                            // screen does no uploading itself.
                            EventBus.getDefault().post(new EventMessage<>("upload.schedule.add", addScheduleParam));

                            // The 500 ms delay keeps the loading dialog up briefly after posting,
                            // then closes the dialog and the screen.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    finish();
                                }
                            }, 500);
                        } else {
                            dismissDialog();
                            AddGalleryActivity.this.showToast(AddGalleryActivity.this.getString(R.string.hint_upload_file_export_fail));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        // A permission refusal gets a Snackbar asking for access; any other error,
                        // including a failed template lookup or export, gets the export failure
                        // toast.
                        if (e instanceof PermissionHelper.PermissionRefusedException) {
                            Snackbar.with(AddGalleryActivity.this)
                                    .text(R.string.hint_allow_relate_permission)
                                    .show(AddGalleryActivity.this);
                        } else {
                            AddGalleryActivity.this.showToast(AddGalleryActivity.this.getString(R.string.hint_upload_file_export_fail));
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

        // Started on every resume, not only on creation.
        UploadUtils.startUploadScheduleService(this);
    }

    @Override
    public void onMediaSelect(boolean isSelect, MediaBean mediaBean) {
        // Remote media whose url starts with "http" is not counted and also skips the preview
        // button update.
        if (mediaBean.url.startsWith("http")) {
            //服务器上下载下来的，不记录大小

        } else {
            File file = new File(mediaBean.url);
            long fileSize = file.length();
            if (isSelect) {
                mSelectedFileSize += fileSize;
            } else {
                mSelectedFileSize -= fileSize;
            }
            // The clamp stops the total going negative: a file selected at 1,000 bytes that has
            // grown to 1,500 by the time it is unselected would give -500, which becomes 0.
            if (mSelectedFileSize < 0) {
                mSelectedFileSize = 0;
            }

            // The preview button looks enabled while the fragment holds any selection.
            setPreviewStyle(mediaSelectorFragment.getAllSelectedMedias().size() > 0);

            // The size label updates live only in original mode.
            if (isOriginPhoto) {
                setFileSize(isOriginPhoto);
            }
        }
    }

    /**
     * Needs at least one selection; the flag and the selected list go to MediaCache before the
     * pager opens at position 0 with the selection map.
     */
    void onPreview() {
        if (mediaSelectorFragment.getAllSelectedMedias().size() == 0) {
            showToast(getString(R.string.hint_please_choose_photo));
            return;
        }

        MediaCache.THIS.setMediaIsOriginal(isOriginPhoto);
        MediaCache.THIS.saveMediaBeanList(mediaSelectorFragment.getAllSelectedMedias());

        MediaPreviewPagerActivity.openMediaPreviewPagerActivity(this, isOriginPhoto, 0, mediaSelectorFragment.getAllSelectedMediaMap());
    }

    /**
     * Passes the current tags only when there are some; the result comes back in onActivityResult
     * under TAG_SEARCH.
     */
    void onChooseTag() {
        Intent intent = new Intent(this, ChooseTagActivity.class);
        if (mChoosedTags != null && mChoosedTags.size() > 0) {
            intent.putParcelableArrayListExtra("choosedTags", mChoosedTags);
        }
        startActivityForResult(intent, C.RequestCode.TAG_SEARCH);
    }

    /**
     * Tapping the original row flips the flag, then setOriginal brings the checkbox, cache, style
     * and label into line.
     */
    void onOriginPhotoClick() {
        isOriginPhoto = !isOriginPhoto;
        setOriginal();
    }

    /**
     * Shared by the tap handler and onIsOriginalChanged, so both paths update the same four
     * things.
     */
    private void setOriginal(){
        mCheckbox.setChecked(isOriginPhoto);
        MediaCache.THIS.setMediaIsOriginal(isOriginPhoto);
        setOriginalPhotoStyle();
        setFileSize(isOriginPhoto);
    }

    /**
     * Collapses or expands the child list over 500 ms: the arrow turns to 180 degrees when the
     * list is hidden and back to 0 when it is shown, and the height is saved just before hiding.
     */
    @OnClick(R.id.add_gallery_ll_expand)
    void onExpandClick() {
        if (mChildrenList.getVisibility() == View.VISIBLE) {
            mChildListHeight = mChildrenList.getHeight();
            mChildrenList.setVisibility(View.GONE);
            mExpand.animate().rotation(180f).setDuration(500).start();
        } else {
            mChildrenList.setVisibility(View.VISIBLE);
            mExpand.animate().rotation(0f).setDuration(500).start();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A media item returned from the show screen is re-posted as a MediaSelectEvent with
            // true; data is read without a null check, so RESULT_OK must come with an intent.
            case MediaSelectorFragment.MEDIA_SHOW_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    MediaBean mediaBean = data.getParcelableExtra("media");
                    EventBus.getDefault().post(new MediaSelectEvent(mediaBean, true));
                }
                break;
            case C.RequestCode.TAG_SEARCH:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing "is_none" extra counts as true, which clears all tags and greys
                    // the button.
                    boolean isNone = data.getBooleanExtra("is_none", true);
                    if (isNone) {
                        mChoosedTags.clear();
                        mBtnAddTag.setTextColor(ContextCompat.getColor(this, R.color.btn_text_disable));
                        mBtnAddTag.setBorderColor(ContextCompat.getColor(this, R.color.btn_border_disable));
                    } else {
                        ArrayList<Tag> tags = data.getParcelableArrayListExtra("choosedTags");
                        // A null tag list keeps the previous tags and button colors.
                        if (tags != null) {
                            mChoosedTags.clear();
                            mChoosedTags.addAll(tags);

                            mBtnAddTag.setTextColor(ContextCompat.getColor(this, R.color.btn_text_enable));
                            mBtnAddTag.setBorderColor(ContextCompat.getColor(this, R.color.btn_border_enable));
                        }
                    }

                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no further main-thread event reaches the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        UploadUtils.checkSilentUploadStatusAfterStart(this);
        // Removes the original flag this screen wrote into MediaCache so it does not stay there
        // after the screen is gone.
        MediaCache.THIS.clearMediaOriginal();
        super.onDestroy();
    }


    /**
     * =====================================以下私有方法======================================
     */

    /**
     * 初始化数据
     */
    private void initData() {

    }

    /**
     * Original mode on gives enabled text color and the base-color border, off gives the disabled
     * color and the grey border.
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

    /**
     * Enabled text and border colors while anything is selected, disabled colors when nothing is.
     */
    void setPreviewStyle(boolean selected) {
        if (selected) {
            mBtnPreview.setTextColor(ContextCompat.getColor(this, R.color.btn_text_enable));
            mBtnPreview.setBorderColor(ContextCompat.getColor(this, R.color.btn_border_enable));
        } else {
            mBtnPreview.setTextColor(ContextCompat.getColor(this, R.color.btn_text_disable));
            mBtnPreview.setBorderColor(ContextCompat.getColor(this, R.color.btn_border_disable));
        }
    }

}
