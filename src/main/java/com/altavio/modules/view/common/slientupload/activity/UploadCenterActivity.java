/*
 * Shows the upload center: a list of uploads that have not yet succeeded, loaded off the main
 * thread and then kept current by upload events. initData fills mUploadingEntityList and
 * mUploadingEntityMap under a lock on the activity, choosing what to load by build role, and
 * initView then binds the list to the adapter or shows the empty view. The @Subscribe handlers are
 * registered in onCreateView and unregistered in onDestroy. They look entries up by scheduleId and
 * update status and percent, or remove entries together with any section header left without
 * items. The screen is kept on only while the activity is resumed.
 */
package com.altavio.modules.view.common.slientupload.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.draftbox.DraftBox;
import com.altavio.modules.pojo.newrecord.NewRecord;
import com.altavio.modules.view.common.slientupload.BaseSlientUploadModel;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.common.slientupload.adapter.BaseUploadSectionEntity;
import com.altavio.modules.view.common.slientupload.adapter.UploadCenterAdapter;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddDraftScheduleHandler;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddGalleryScheduleHandler;
import com.altavio.modules.view.common.slientupload.uploadhandler.AddRecordScheduleHandler;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.UploadUtils;
import com.altavio.views.CommonEmptyView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 上传中心
 */
public class UploadCenterActivity extends BaseHeadActivity {
    @BindView(R.id.list)
    RecyclerView mRecycleView;
    @BindView(R.id.empty_view)
    CommonEmptyView mEmptyView;
    LinearLayoutManager mLayoutManager;
    Random mRandom;

    /**
     * Keyed by upload schedule id; the start, progress and failed handlers check it to decide
     * whether an event belongs to a shown entry. Entries leave the map on success or give-up,
     * while the matching list row may stay one second longer.
     */
    LinkedHashMap<Long, BaseSlientUploadModel> mUploadingEntityMap = new LinkedHashMap<>();
    /**
     * Rows backing the adapter, in display order: header entries (isHeader) and data entries.
     * Positions from getPostionByScheduleId index into this list and go straight to notifyItem*
     * calls, so each change edits this list before notifying.
     */
    List<BaseUploadSectionEntity<BaseSlientUploadModel>> mUploadingEntityList = new ArrayList<>();
    /**
     * Stays null when initView found nothing to show or the load failed, which is why every
     * handler checks it before notifying.
     */
    UploadCenterAdapter mUploadCenterAdapter;

    public static void openUploadCenterActivity(Context context) {
        Intent intent = new Intent(context, UploadCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Marks a matching entry as uploading in both map and list. A reported percent of 0 is
     * replaced by getRandomUploadPercent (8), and the event object itself is changed too. The
     * synchronized block waits while initData's load holds the same lock. Events whose schedule id
     * is not in the map are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStart(UploadScheduleEvent uploadScheduleEvent) {
        if ("record.upload.start".equals(uploadScheduleEvent.action) ||
                "gallery.upload.start".equals(uploadScheduleEvent.action) ||
                "draft.upload.start".equals(uploadScheduleEvent.action)) {
            synchronized (this) {
                if (mUploadingEntityMap.containsKey(uploadScheduleEvent.scheduleId)) {
                    if (uploadScheduleEvent.uploadPercent == 0) {
                        uploadScheduleEvent.uploadPercent = getRandomUploadPercent();
                    }
                    mUploadingEntityMap.get(uploadScheduleEvent.scheduleId).uploadPercent = uploadScheduleEvent.uploadPercent;
                    mUploadingEntityMap.get(uploadScheduleEvent.scheduleId).uploadStatus = "uploading";
                    int position = BaseUploadSectionEntity.getPostionByScheduleId(uploadScheduleEvent.scheduleId, mUploadingEntityList);
                    if(position >=0 && position < mUploadingEntityList.size()) {
                        mUploadingEntityList.get(position).data.uploadPercent = uploadScheduleEvent.uploadPercent;
                        mUploadingEntityList.get(position).data.uploadStatus = "uploading";
                        if(mUploadCenterAdapter != null){
                            mUploadCenterAdapter.notifyItemChanged(position);
                        }
                    }
                }
            }
        }

    }

    /**
     * Same lookup as onUploadStart, but it updates only the percent and leaves uploadStatus as it
     * is; a 0 percent is again raised to 8.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgress(UploadScheduleEvent uploadScheduleEvent) {
        if ("record.upload.progress".equals(uploadScheduleEvent.action) ||
                "gallery.upload.progress".equals(uploadScheduleEvent.action) ||
                "draft.upload.progress".equals(uploadScheduleEvent.action)) {
            synchronized (this) {
                if (mUploadingEntityMap.containsKey(uploadScheduleEvent.scheduleId)) {
                    if (uploadScheduleEvent.uploadPercent == 0) {
                        uploadScheduleEvent.uploadPercent = getRandomUploadPercent();
                    }
                    mUploadingEntityMap.get(uploadScheduleEvent.scheduleId).uploadPercent = uploadScheduleEvent.uploadPercent;
                    int position = BaseUploadSectionEntity.getPostionByScheduleId(uploadScheduleEvent.scheduleId, mUploadingEntityList);
                    if(position >= 0 && position < mUploadingEntityList.size()) {
                        mUploadingEntityList.get(position).data.uploadPercent = uploadScheduleEvent.uploadPercent;
                        if(mUploadCenterAdapter != null){
                            mUploadCenterAdapter.notifyItemChanged(position);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the status to failed in both the map entry and the row, but keeps the entry in the map,
     * so a later start event for the same schedule id can mark it uploading again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadFailed(UploadScheduleEvent uploadScheduleEvent) {
        if ("record.upload.failed".equals(uploadScheduleEvent.action) ||
                "gallery.upload.failed".equals(uploadScheduleEvent.action) ||
                "draft.upload.failed".equals(uploadScheduleEvent.action)) {
            synchronized (this) {
                if (mUploadingEntityMap.containsKey(uploadScheduleEvent.scheduleId)) {
                    mUploadingEntityMap.get(uploadScheduleEvent.scheduleId).uploadStatus = "failed";
                    int position = BaseUploadSectionEntity.getPostionByScheduleId(uploadScheduleEvent.scheduleId, mUploadingEntityList);
                    if(position >= 0 && position < mUploadingEntityList.size()) {
                        mUploadingEntityList.get(position).data.uploadStatus = "failed";
                        if(mUploadCenterAdapter != null){
                            mUploadCenterAdapter.notifyItemChanged(position);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the start, progress and failed handlers, it does not require the id to be in the map:
     * it removes the id first, then shows the row as success at 100 percent and schedules its
     * removal one second later on the main looper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadSuccess(final UploadScheduleEvent eventMessage) {
        if ("record.upload.success".equals(eventMessage.action) ||
                "gallery.upload.success".equals(eventMessage.action) ||
                "draft.upload.success".equals(eventMessage.action)) {
            synchronized (this) {
                mUploadingEntityMap.remove(Long.valueOf(eventMessage.scheduleId));
                int position = BaseUploadSectionEntity.getPostionByScheduleId(eventMessage.scheduleId, mUploadingEntityList);
                if(position >= 0 && position < mUploadingEntityList.size()) {
                    mUploadingEntityList.get(position).data.uploadStatus = "success";
                    mUploadingEntityList.get(position).data.uploadPercent = 100;
                    if(mUploadCenterAdapter != null){
                        mUploadCenterAdapter.notifyItemChanged(position);
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed task does nothing once the activity is finishing. It
                            // looks the position up again because other removals during that
                            // second can shift the rows.
                            if (!isFinishing()) {
                                int currentPosition = BaseUploadSectionEntity.getPostionByScheduleId(
                                        eventMessage.scheduleId, mUploadingEntityList);
                                if(currentPosition >= 0 && currentPosition <mUploadingEntityList.size()) {
                                    mUploadingEntityList.remove(currentPosition);
                                    int patchSize = 0;
                                    // Called after the row is removed, so the check sees the rows
                                    // that now follow the header. Example: rows [header, A] with A
                                    // removed leave [header]; the header is the last row, so index
                                    // 0 is returned and removed, the list becomes empty and the
                                    // empty view is shown.
                                    int sectionViewPosition = getUnusedSectionHeader(currentPosition);
                                    if(sectionViewPosition != -1 && !mUploadingEntityList.isEmpty()) {
                                        mUploadingEntityList.remove(sectionViewPosition);
                                        patchSize = 1;
                                    }
                                    if(mUploadCenterAdapter != null) {
                                        // The header always lies before the removed row, so
                                        // notifying the row first and the header second keeps both
                                        // indices valid.
                                        mUploadCenterAdapter.notifyItemRemoved(currentPosition);
                                        if(patchSize == 1) {
                                            mUploadCenterAdapter.notifyItemRemoved(sectionViewPosition);
                                        }
                                    }
                                    if(mUploadingEntityList.isEmpty()){
                                        showEmpty();
                                    }
                                }
                            }
                        }
                    }, 1000);
                }

            }
        }
    }

    /**
     * Removes the row at once, without the one-second success delay, then drops its section header
     * if that header no longer has any items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiveUpUpload(UploadScheduleEvent uploadScheduleEvent) {
        if ("record.upload.giveup".equals(uploadScheduleEvent.action) ||
                "gallery.upload.giveup".equals(uploadScheduleEvent.action) ||
                "draft.upload.giveup".equals(uploadScheduleEvent.action)) {
            mUploadingEntityMap.remove(Long.valueOf(uploadScheduleEvent.scheduleId));
            int position = BaseUploadSectionEntity.getPostionByScheduleId(
                    uploadScheduleEvent.scheduleId, mUploadingEntityList);
            if(position >= 0 && position < mUploadingEntityList.size()) {
                mUploadingEntityList.remove(position);
                if(mUploadCenterAdapter != null) {
                    mUploadCenterAdapter.notifyItemRemoved(position);
                }
                int sectionViewPosition = getUnusedSectionHeader(position);
                if(sectionViewPosition != -1 && !mUploadingEntityList.isEmpty()) {
                    mUploadingEntityList.remove(sectionViewPosition);
                    if(mUploadCenterAdapter != null) {
                        mUploadCenterAdapter.notifyItemRemoved(sectionViewPosition);
                    }
                }
                if(mUploadingEntityList.isEmpty()){
                    showEmpty();
                }
            }
        }

    }

    @Override
    public int getLayout() {
        return R.layout.slientupload_uploadcenter_layout;
    }


    /**
     * EventBus refuses to register the same subscriber twice, so any earlier registration is
     * cleared first; registration happens before the load starts.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar mToolbar) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        initData();
    }

    /**
     * Builds the rows on an io thread. Parent builds get a gallery header followed by the
     * galleries, then records with no header of their own. Teacher builds get records, then
     * drafts, also without headers. Any other role leaves the list empty. Each 0 percent is set to
     * 8 before its row is added.
     */
    void initData() {
        showLoadingDialog();
        Observable
                .create(new ObservableOnSubscribe<VoidFunction.VoidData>() {
                    @Override
                    public void subscribe(ObservableEmitter<VoidFunction.VoidData> e) throws Exception {
                        synchronized (UploadCenterActivity.this) {
                        if (LetuUtils.isCurrentBuildRoleParent()) {
                            List<Gallery> galleries = new AddGalleryScheduleHandler().getNonSuccessSchedule();
                            if (galleries != null && !galleries.isEmpty()) {
                                mUploadingEntityList.add(new BaseUploadSectionEntity(true, getString(R.string.upload_center_type_gallery)));
                                for (Gallery i : galleries) {
                                    if (i.uploadPercent == 0) {
                                        i.uploadPercent = getRandomUploadPercent();
                                    }
                                    mUploadingEntityList.add(new BaseUploadSectionEntity(i));
                                    mUploadingEntityMap.put(i.uploadScheduleId, i);
                                }
                            }
                            List<NewRecord> newRecords = new AddRecordScheduleHandler().getNonSuccessSchedule();
                            if (!newRecords.isEmpty()) {
                                for (NewRecord i : newRecords) {
                                    if (i.uploadPercent == 0) {
                                        i.uploadPercent = getRandomUploadPercent();
                                    }
                                    mUploadingEntityList.add(new BaseUploadSectionEntity(i));
                                    mUploadingEntityMap.put(i.uploadScheduleId, i);
                                }
                            }
                        } else if (LetuUtils.isCurrentBuildRoleTeacher()) {
                            List<NewRecord> newRecords = new AddRecordScheduleHandler().getNonSuccessSchedule();
                            if (!newRecords.isEmpty()) {
                                for (NewRecord i : newRecords) {
                                    if (i.uploadPercent == 0) {
                                        i.uploadPercent = getRandomUploadPercent();
                                    }
                                    mUploadingEntityList.add(new BaseUploadSectionEntity(i));
                                    mUploadingEntityMap.put(i.uploadScheduleId, i);
                                }
                            }
                            List<DraftBox> draftBoxes = new AddDraftScheduleHandler().getNonSuccessSchedule();
                            if (!draftBoxes.isEmpty()) {
                                for (DraftBox i : draftBoxes) {
                                    if (i.uploadPercent == 0) {
                                        i.uploadPercent = getRandomUploadPercent();
                                    }
                                    mUploadingEntityList.add(new BaseUploadSectionEntity(i));
                                    mUploadingEntityMap.put(i.uploadScheduleId, i);
                                }
                            }
                        }
                        }
                        e.onNext(new VoidFunction.VoidData());
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<VoidFunction.VoidData>() {
                    @Override
                    public void successful(VoidFunction.VoidData data, Response response) {
                        initView();
                        dismissDialog();
                    }

                    @Override
                    public void failed(String message, Call<VoidFunction.VoidData> call) {
                        showEmpty();
                        dismissDialog();
                    }
                });
    }

    /**
     * When nothing was loaded, it shows the empty view and returns before creating the adapter.
     * Otherwise it sets up the layout, divider and adapter over the same list instance the
     * handlers edit.
     */
    void initView() {
        getToolbar().setTitle(getString(R.string.title_upload_center));
        if(mUploadingEntityList.isEmpty()){
            showEmpty();
            return;
        }
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setRecycleChildrenOnDetach(true);
        ((SimpleItemAnimator) mRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).
                color(Color.parseColor("#f6f4f5")).size(DensityUtil.dip2px(this, 8)).build());
        // The upload service is started whenever the list holds at least one entry.
        if(mUploadingEntityList.size() > 0) {
            UploadUtils.startUploadScheduleService(this);
        }

        mUploadCenterAdapter = new UploadCenterAdapter(mUploadingEntityList);
        mRecycleView.setAdapter(mUploadCenterAdapter);
    }

    void showEmpty() {
        mRecycleView.setVisibility(View.GONE);
        mEmptyView.showEmpty(getString(R.string.upload_center_empty), R.mipmap.icon_empty_uploadcenter);
    }

    /**
     * Returns a fixed 8, used wherever a reported or stored percent of 0 is replaced.
     */
    int getRandomUploadPercent() {
        return 8;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on only while the activity is resumed; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Walks back from currentPosition - 1 to the nearest header. It returns that header's index if
     * no data row follows it, that is, it is the last row or is directly followed by another
     * header. Otherwise, and when no header precedes the position, it returns -1. Example: rows
     * [H1, A, H2, B] with A removed become [H1, H2, B]; H1 is found at 0 and row 1 is a header, so
     * 0 is returned.
     */
    synchronized int getUnusedSectionHeader(int currentPosition){
        if(mUploadingEntityList != null){
            int headerPosition = -1;
            for(int i = currentPosition - 1; i >= 0; --i){
                if(mUploadingEntityList.get(i).isHeader){
                    headerPosition = i;
                    break;
                }
            }
            if(headerPosition != -1) {
                // headerPosition不为-1，说明当前位置之前存在header，
                // 开始判断  当前位置之后不能再有数据项
                int dataEndPosition = mUploadingEntityList.size() - 1;
                if (headerPosition == dataEndPosition) {
                    // 此时，header是列表最后一项，该section已没有数据项
                    return headerPosition;
                } else if (mUploadingEntityList.get(headerPosition + 1).isHeader) {
                    // 此时，如果下一位置是同类型的section
                    return headerPosition;
                }
            }
        }
        return -1;
    }

    @Override
    public int getHeadTitle() {
        return R.string.title_upload_center;
    }
}
