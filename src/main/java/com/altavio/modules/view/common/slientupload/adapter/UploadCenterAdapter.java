/*
 * Binds each row of the upload center list, which mixes section headers with three kinds of upload
 * task: gallery, timeline record and record draft. convert reads the row's view type and layout
 * position, convertView passes the row to the handler for that type, and then sets the row's top
 * margin from whether the row before it is a header. Rows that are neither uploading nor
 * successful show retry and give-up buttons. Each button binds SlientUploadService, posts an
 * UploadScheduleEvent with the row's schedule id on the default EventBus once the service
 * connects, and then unbinds. Timeline and draft rows can also open a dialog with the stored
 * failure message. The click handlers cast mContext to BaseActivity to show and dismiss the
 * loading dialog, so the adapter has to be used inside a BaseActivity.
 */
package com.altavio.modules.view.common.slientupload.adapter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.utils.ClipboardUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.draftbox.DraftBox;
import com.altavio.modules.pojo.draftbox.RecordDraft;
import com.altavio.modules.pojo.newrecord.NewRecord;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule;
import com.altavio.modules.view.common.slientupload.BaseSlientUploadModel;
import com.altavio.modules.view.common.slientupload.SlientUploadExceptionMessage;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.service.slientupload.SlientUploadService;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.ChildImageOverlayView;
import com.altavio.views.MediaThumbView;
import com.altavio.views.SquareFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Each element is a BaseUploadSectionEntity whose data field holds a BaseSlientUploadModel; the
 * view type decides which concrete model (Gallery, NewRecord or DraftBox) the handler casts data
 * to, so type and data must agree.
 */
public class UploadCenterAdapter extends BaseMultiItemQuickAdapter<BaseUploadSectionEntity<BaseSlientUploadModel>, BaseViewHolder> {


    /**
     * View type ids; initItemType pairs each with a layout, and convertView switches on the same
     * values, so a new type needs an entry in both places.
     */
    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_GALLERY = 3;
    public static final int ITEM_TYPE_TIMELINE = 5;
    public static final int ITEM_TYPE_DRAFT = 6;

    /**
     * Registers the type-to-layout pairs right after the superclass stores the data, so every type
     * is known before any row is bound.
     */
    public UploadCenterAdapter(List<BaseUploadSectionEntity<BaseSlientUploadModel>> data) {
        super(data);
        initItemType();
    }

    /**
     * 绑定项目类型布局
     */
    private void initItemType() {
        addItemType(ITEM_TYPE_HEADER, R.layout.uploadcenter_item_header_layout);
        addItemType(ITEM_TYPE_GALLERY, R.layout.uploadcenter_item_gallery_layout);
        addItemType(ITEM_TYPE_TIMELINE, R.layout.uploadcenter_item_timeline_layout);
        addItemType(ITEM_TYPE_DRAFT, R.layout.uploadcenter_item_draft_timeline_layout);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BaseUploadSectionEntity<BaseSlientUploadModel> item) {
        // The view type picks the handler; the layout position is later used to look up the
        // previous row for the margin rule.
        int itemType = baseViewHolder.getItemViewType();
        int position = baseViewHolder.getLayoutPosition();
        convertView(baseViewHolder, item, position, itemType);
    }

    /**
     * A type not listed in the switch binds no content, but it still goes through the margin step
     * below.
     */
    private void convertView(BaseViewHolder baseViewHolder, BaseUploadSectionEntity<BaseSlientUploadModel> item, int position, int itemType) {
        switch (itemType) {
            case ITEM_TYPE_HEADER:
                handleHeaderItem(baseViewHolder, item, position);
                break;
            case ITEM_TYPE_GALLERY:
                handleGalleryItem(baseViewHolder, item, position);
                break;
            case ITEM_TYPE_TIMELINE:
                handleTimelineItem(baseViewHolder, item, position);
                break;
            case ITEM_TYPE_DRAFT:
                handleDraftTimelineItem(baseViewHolder, item, position);
                break;
        }

        //紧跟分组头的项目不留顶部间距，其余项目留 8dp
        if (position != 0) {
            BaseUploadSectionEntity<BaseSlientUploadModel> previousItem = getItem(position - 1);
            if (previousItem.isHeader) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) baseViewHolder.itemView.getLayoutParams();
                params.topMargin = DensityUtil.dip2px(mContext, 0);
                baseViewHolder.itemView.setLayoutParams(params);
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) baseViewHolder.itemView.getLayoutParams();
                params.topMargin = DensityUtil.dip2px(mContext, 8);
                baseViewHolder.itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * Binds a Gallery row: thumbnail and media count, status text and progress bar by upload
     * state, retry and give-up actions when failed, and avatars of the users linked to the first
     * media item.
     */
    private void handleGalleryItem(BaseViewHolder baseViewHolder, BaseUploadSectionEntity<BaseSlientUploadModel> item, int position) {
        SquareFrameLayout flContainer = baseViewHolder.getView(R.id.fl_image_container);
        MediaThumbView ivMedia = baseViewHolder.getView(R.id.gallery_image);
        TextView tvMediaCount = baseViewHolder.getView(R.id.gallery_image_count);
        TextView tvRetry = baseViewHolder.getView(R.id.gallery_retry);
        TextView tvGiveUp = baseViewHolder.getView(R.id.story_giveup);
        TextView tvStatus = baseViewHolder.getView(R.id.gallery_status);
        ImageView ivAvatar = baseViewHolder.getView(R.id.gallery_avatar);
        ChildImageOverlayView cioAvatars = baseViewHolder.getView(R.id.gallery_avatars);
        NumberProgressBar npbProgress = baseViewHolder.getView(R.id.gallery_progressBar);
        final Gallery gallery = (Gallery) item.data;

        //选择图片的数量若大于0
        if (gallery != null && gallery.galleries != null && gallery.galleries.size() > 0) {
            flContainer.setVisibility(View.VISIBLE);
            tvMediaCount.setVisibility(View.VISIBLE);
            ivMedia.setRatio(1.0f);
            ivMedia.setMedia(gallery.galleries.get(0), 200);
            tvMediaCount.setText(String.valueOf(gallery.galleries.size()));
        }else {
            flContainer.setVisibility(View.INVISIBLE);
            tvMediaCount.setVisibility(View.GONE);
        }
        // Three states are handled: uploading, success, and everything else, which is shown as a
        // failure with retry and give-up buttons.
        if (gallery.isUploading()) {
            tvStatus.setVisibility(View.VISIBLE);
            tvRetry.setVisibility(View.GONE);
            tvGiveUp.setVisibility(View.GONE);
            tvStatus.setText(MainApplication.getInstance().getString(R.string.upload_center_gallery_uploading));
            // Uploading and success share one bar color and show the real uploadPercent. Only the
            // status text differs between them.
            npbProgress.setReachedBarColor(Color.parseColor("#b8e986"));
            npbProgress.setProgress(gallery.uploadPercent);
        } else if (gallery.isSuccess()) {
            tvStatus.setVisibility(View.VISIBLE);
            tvRetry.setVisibility(View.GONE);
            tvGiveUp.setVisibility(View.GONE);
            tvStatus.setText(MainApplication.getInstance().getString(R.string.upload_center_upload_success));
            npbProgress.setReachedBarColor(Color.parseColor("#b8e986"));
            npbProgress.setProgress(gallery.uploadPercent);
        } else {
            tvStatus.setVisibility(View.GONE);
            tvRetry.setVisibility(View.VISIBLE);
            tvGiveUp.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so a recycled row acts on the gallery captured
            // here and not on the item it showed before.
            tvRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is counted as a statistics event before the service is bound.
                    StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "storyReUpload_click");
                    ((BaseActivity) mContext).showLoadingDialog();

                    // The retry event is posted only after the connection succeeds, so
                    // SlientUploadService is running when it is sent. The connection unbinds
                    // itself straight away, and the loading dialog is dismissed on either connect
                    // or disconnect.
                    ServiceConnection conn = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            UploadScheduleEvent event = new UploadScheduleEvent("upload.schedule.retry");
                            event.scheduleId = gallery.uploadScheduleId;
                            EventBus.getDefault().post(event);
                            mContext.unbindService(this);
                            ((BaseActivity) mContext).dismissDialog();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {
                            ((BaseActivity) mContext).dismissDialog();
                        }
                    };
                    //bindService
                    Intent bindService = new Intent(mContext, SlientUploadService.class);
                    // BIND_AUTO_CREATE starts the service if it is not running. The loading dialog
                    // shown above stays up until one of the connection callbacks runs.
                    mContext.bindService(bindService, conn, Context.BIND_AUTO_CREATE);
                }
            });
            // Same bind, post and unbind sequence as retry, but it posts the give-up event for
            // this gallery's schedule id and logs a different statistics event.
            tvGiveUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "storyCancelUpload_click");
                    ((BaseActivity) mContext).showLoadingDialog();

                    ServiceConnection conn = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            UploadScheduleEvent event = new UploadScheduleEvent("upload.schedule.giveup");
                            event.scheduleId = gallery.uploadScheduleId;
                            EventBus.getDefault().post(event);
                            mContext.unbindService(this);
                            ((BaseActivity) mContext).dismissDialog();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {
                            ((BaseActivity) mContext).dismissDialog();
                        }
                    };
                    //bindService
                    Intent bindService = new Intent(mContext, SlientUploadService.class);
                    mContext.bindService(bindService, conn, Context.BIND_AUTO_CREATE);
                }
            });

            // A failed upload shows a full bar in a separate color, so the bar's color, not its
            // length, marks the failure.
            npbProgress.setReachedBarColor(Color.parseColor("#ff6735"));
            npbProgress.setProgress(100);
        }

        //有媒体时显示第一个媒体关联的用户头像
        if (gallery.galleries != null && !gallery.galleries.isEmpty()) {
            handleAvatar(cioAvatars, ivAvatar, gallery.galleries.get(0).users);
        } else {
            //传递空的id集合
            handleAvatar(cioAvatars, ivAvatar, new ArrayList<Integer>());
        }
    }

    /**
     * Binds a NewRecord row. Uploading and success both show the progress bar. Any other state
     * hides the bar and shows give-up, retry and a failure-message button.
     */
    private void handleTimelineItem(BaseViewHolder baseViewHolder, BaseUploadSectionEntity<BaseSlientUploadModel> item, int position) {
        ImageView ivFiles = baseViewHolder.getView(R.id.upload_iv_files);
        ImageView ivMulti = baseViewHolder.getView(R.id.upload_iv_multi);
        TextView tvText = baseViewHolder.getView(R.id.upload_tv_text);
        TextView tvGiveUp = baseViewHolder.getView(R.id.upload_tv_giveup);
        TextView tvRetry = baseViewHolder.getView(R.id.upload_tv_retry);
        TextView tvFailedMessage = baseViewHolder.getView(R.id.failed_message_btn);
        NumberProgressBar npbProgress = baseViewHolder.getView(R.id.upload_pb_progress);
        final NewRecord record = (NewRecord) item.data;
        if (record.isUploading() || record.isSuccess()) {
            tvGiveUp.setVisibility(View.GONE);
            tvRetry.setVisibility(View.GONE);
            npbProgress.setVisibility(View.VISIBLE);
            npbProgress.setProgress(record.uploadPercent);
            tvFailedMessage.setVisibility(View.GONE);
        } else {
            tvGiveUp.setVisibility(View.VISIBLE);
            tvRetry.setVisibility(View.VISIBLE);
            tvFailedMessage.setVisibility(View.VISIBLE);
            npbProgress.setVisibility(View.GONE);
            // The bar is filled to 100 here even though it is hidden; it is shown again, with the
            // real percent, only when the state becomes uploading or success.
            npbProgress.setProgress(100);
            // Same retry flow as the gallery row: bind the service, post the retry event with this
            // record's schedule id once connected, then unbind and dismiss the loading dialog.
            tvRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "storyReUpload_click");
                    ((BaseActivity) mContext).showLoadingDialog();

                    ServiceConnection conn = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            UploadScheduleEvent event = new UploadScheduleEvent("upload.schedule.retry");
                            event.scheduleId = record.uploadScheduleId;
                            EventBus.getDefault().post(event);
                            mContext.unbindService(this);
                            ((BaseActivity) mContext).dismissDialog();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {
                            ((BaseActivity) mContext).dismissDialog();
                        }
                    };
                    //bindService
                    Intent bindService = new Intent(mContext, SlientUploadService.class);
                    mContext.bindService(bindService, conn, Context.BIND_AUTO_CREATE);
                }
            });
            // Give-up flow for the record. It posts the give-up event for record.uploadScheduleId
            // after the service connects.
            tvGiveUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "storyCancelUpload_click");
                    ((BaseActivity) mContext).showLoadingDialog();

                    ServiceConnection conn = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            UploadScheduleEvent event = new UploadScheduleEvent("upload.schedule.giveup");
                            event.scheduleId = record.uploadScheduleId;
                            EventBus.getDefault().post(event);
                            mContext.unbindService(this);
                            ((BaseActivity) mContext).dismissDialog();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {
                            ((BaseActivity) mContext).dismissDialog();
                        }
                    };
                    //bindService
                    Intent bindService = new Intent(mContext, SlientUploadService.class);
                    mContext.bindService(bindService, conn, Context.BIND_AUTO_CREATE);
                }
            });
            // Looks up the stored schedule by id when clicked. If there is no schedule, or no
            // message can be built, the click does nothing.
            tvFailedMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SlientUploadSchedule schedule = UploadScheduleService.THIS.getUploadScheduleById(record.uploadScheduleId);
                    if (schedule != null) {
                        // 解析上传失败的异常信息
                        SlientUploadExceptionMessage uploadExceptionMessage = null;
                        // A non-empty exception_message is parsed as a Gson string. An empty one
                        // is replaced by the program-abort message, so a failure with no recorded
                        // reason still opens a dialog.
                        if (StringUtils.isNotEmpty(schedule.exception_message)) {
                            uploadExceptionMessage = SlientUploadExceptionMessage.parseFromGsonString(schedule.exception_message);
                        } else {
                            uploadExceptionMessage = SlientUploadExceptionMessage.createFromProgramAbort();
                        }
                        if (uploadExceptionMessage != null) {
                            // 创建一个视图，作为弹窗的内容
                            final View contentView = LayoutInflater.from(mContext).inflate(R.layout.upload_center_failed_message_list, null);
                            TextView textMessage = (TextView) contentView.findViewById(R.id.text_error_message);
                            TextView btnClose = (TextView) contentView.findViewById(R.id.btn_close);
                            TextView btnCopy = (TextView) contentView.findViewById(R.id.btn_copy_error_message);
                            textMessage.setText(uploadExceptionMessage.getDisplayMessage());

                            // 创建一个弹窗
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.EtuAlertDialog);
                            alertDialog.setView(contentView);
                            final Dialog dialog = alertDialog.create();
                            btnClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });
                            // Copied into a final local because the anonymous listener cannot
                            // capture the variable that was reassigned above.
                            final SlientUploadExceptionMessage finalUploadExceptionMessage = uploadExceptionMessage;
                            btnCopy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The copy text comes from getCopySpannableString, which can
                                    // differ from the displayed message. The dialog closes 300 ms
                                    // later, through a Handler on the thread that runs the click,
                                    // instead of closing at once.
                                    ClipboardUtils.copyText(MainApplication.getInstance().getApplicationContext(), finalUploadExceptionMessage.getCopySpannableString().toString());
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    }, 300);
                                }
                            });

                            // 显示弹窗
                            dialog.show();
                        }
                    }
                }
            });
        }

        // Uses the first content field's content. The placeholder text is used only when the
        // record has no content fields; an empty content string is shown as it is.
        String default_text = mContext.getString(R.string.upload_center_empty_text);
        tvText.setText(!record.getContent_fields().isEmpty() ? record.getContent_fields().get(0).getContent() : default_text);

        // The multi-file marker shows only for more than one file: 3 files show it, 1 hides it.
        // The thumbnail is the first file's local path with 5dp rounded corners, or the
        // empty-photos image when there are no files.
        ivMulti.setVisibility(record.getFiles().size() > 1 ? View.VISIBLE : View.GONE);
        if (!record.getFiles().isEmpty()) {
            GlideHelper.displayWithRoundCornerShape(mContext, record.getFiles().get(0).getLocalPath(), DensityUtil.dip2px(mContext, 5), ivFiles);
        } else {
            GlideHelper.displayWithRoundCornerShape(mContext, R.mipmap.empty_photos, DensityUtil.dip2px(mContext, 5), ivFiles);
        }
    }

    /**
     * Binds a DraftBox row with the same state, retry, give-up and failure-message logic as the
     * timeline row. It also adds a draft badge and reads its title and media from the draft's
     * record.
     */
    private void handleDraftTimelineItem(BaseViewHolder baseViewHolder, BaseUploadSectionEntity<BaseSlientUploadModel> item, int position) {
        ImageView ivFiles = baseViewHolder.getView(R.id.upload_iv_files);
        ImageView ivMulti = baseViewHolder.getView(R.id.upload_iv_multi);
        TextView tvText = baseViewHolder.getView(R.id.upload_tv_text);
        TextView tvGiveUp = baseViewHolder.getView(R.id.upload_tv_giveup);
        TextView tvRetry = baseViewHolder.getView(R.id.upload_tv_retry);
        TextView tvFailedMessage = baseViewHolder.getView(R.id.failed_message_btn);
        NumberProgressBar npbProgress = baseViewHolder.getView(R.id.upload_pb_progress);
        ImageView ivDraft = baseViewHolder.getView(R.id.upload_iv_draft);
        final DraftBox draft = (DraftBox) item.data;
        if (draft.isUploading() || draft.isSuccess()) {
            tvGiveUp.setVisibility(View.GONE);
            tvRetry.setVisibility(View.GONE);
            npbProgress.setVisibility(View.VISIBLE);
            npbProgress.setProgress(draft.uploadPercent);
            tvFailedMessage.setVisibility(View.GONE);
        } else {
            tvGiveUp.setVisibility(View.VISIBLE);
            tvRetry.setVisibility(View.VISIBLE);
            tvFailedMessage.setVisibility(View.VISIBLE);
            npbProgress.setVisibility(View.GONE);
            npbProgress.setProgress(100);
            // Retry for a draft posts the retry event with draft.uploadScheduleId once the service
            // connects, then unbinds.
            tvRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "storyReUpload_click");
                    ((BaseActivity) mContext).showLoadingDialog();

                    ServiceConnection conn = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            UploadScheduleEvent event = new UploadScheduleEvent("upload.schedule.retry");
                            event.scheduleId = draft.uploadScheduleId;
                            EventBus.getDefault().post(event);
                            mContext.unbindService(this);
                            ((BaseActivity) mContext).dismissDialog();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {
                            ((BaseActivity) mContext).dismissDialog();
                        }
                    };
                    //bindService
                    Intent bindService = new Intent(mContext, SlientUploadService.class);
                    mContext.bindService(bindService, conn, Context.BIND_AUTO_CREATE);
                }
            });
            // Give-up for a draft. Same sequence as retry, but with the give-up event and its own
            // statistics event.
            tvGiveUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "storyCancelUpload_click");
                    ((BaseActivity) mContext).showLoadingDialog();

                    ServiceConnection conn = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            UploadScheduleEvent event = new UploadScheduleEvent("upload.schedule.giveup");
                            event.scheduleId = draft.uploadScheduleId;
                            EventBus.getDefault().post(event);
                            mContext.unbindService(this);
                            ((BaseActivity) mContext).dismissDialog();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {
                            ((BaseActivity) mContext).dismissDialog();
                        }
                    };
                    //bindService
                    Intent bindService = new Intent(mContext, SlientUploadService.class);
                    mContext.bindService(bindService, conn, Context.BIND_AUTO_CREATE);
                }
            });
            // Same failure dialog as the timeline row, driven by the schedule stored under the
            // draft's schedule id.
            tvFailedMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SlientUploadSchedule schedule = UploadScheduleService.THIS.getUploadScheduleById(draft.uploadScheduleId);
                    if (schedule != null) {
                        // 解析上传失败的异常信息
                        SlientUploadExceptionMessage uploadExceptionMessage = null;
                        if (StringUtils.isNotEmpty(schedule.exception_message)) {
                            uploadExceptionMessage = SlientUploadExceptionMessage.parseFromGsonString(schedule.exception_message);
                        } else {
                            uploadExceptionMessage = SlientUploadExceptionMessage.createFromProgramAbort();
                        }
                        if (uploadExceptionMessage != null) {
                            // 创建一个视图，作为弹窗的内容
                            final View contentView = LayoutInflater.from(mContext).inflate(R.layout.upload_center_failed_message_list, null);
                            TextView textMessage = (TextView) contentView.findViewById(R.id.text_error_message);
                            TextView btnClose = (TextView) contentView.findViewById(R.id.btn_close);
                            TextView btnCopy = (TextView) contentView.findViewById(R.id.btn_copy_error_message);
                            textMessage.setText(uploadExceptionMessage.getDisplayMessage());

                            // 创建一个弹窗
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.EtuAlertDialog);
                            alertDialog.setView(contentView);
                            final Dialog dialog = alertDialog.create();
                            btnClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });
                            final SlientUploadExceptionMessage finalUploadExceptionMessage = uploadExceptionMessage;
                            btnCopy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardUtils.copyText(MainApplication.getInstance().getApplicationContext(), finalUploadExceptionMessage.getCopySpannableString().toString());
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    }, 300);
                                }
                            });

                            // 显示弹窗
                            dialog.show();
                        }
                    }
                }
            });
        }

        String noTitle = mContext.getString(R.string.upload_center_empty_text);
        // Unlike the timeline row, this one falls back to the placeholder whenever
        // StringUtils.isNotEmpty rejects the title, so an empty first content also shows the
        // placeholder.
        String title = draft.getRecordDraftFirstContent();
        tvText.setText(StringUtils.isNotEmpty(title) ? title : noTitle);

        List<RecordDraft.UploadFileAttribute.File> fileList = draft.getRecordDraftMedias();
        // Same rule as the timeline row: the multi marker shows for two or more media, and the
        // first media's local path is used as the thumbnail.
        ivMulti.setVisibility(fileList.size() > 1 ? View.VISIBLE : View.GONE);
        if (!fileList.isEmpty()) {
            GlideHelper.displayWithRoundCornerShape(mContext, fileList.get(0).getLocalPath(), DensityUtil.dip2px(mContext, 5), ivFiles);
        } else {
            GlideHelper.displayWithRoundCornerShape(mContext, R.mipmap.empty_photos, DensityUtil.dip2px(mContext, 5), ivFiles);
        }

        // The Chinese badge is used when the current language is Chinese. Every other language
        // gets the English badge.
        if (LetuUtils.isCurrentLanguageChina()) {
            ivDraft.setImageResource(R.mipmap.icon_uploadcenter_draft_zh);
        } else {
            ivDraft.setImageResource(R.mipmap.icon_uploadcenter_draft_en);
        }
    }

    /**
     * Header rows only show the entity's header text; they carry no upload state.
     */
    private void handleHeaderItem(BaseViewHolder baseViewHolder, BaseUploadSectionEntity<BaseSlientUploadModel> item, int position) {
        TextView tvTitle = baseViewHolder.getView(R.id.tv_header_name);
        tvTitle.setText(item.header);
    }

    /**
     * A null id list hides both views, with the single avatar left INVISIBLE so it keeps its
     * space. Exactly one id shows the single avatar. Zero or several ids show the overlay view.
     */
    private void handleAvatar(ChildImageOverlayView cioAvatars, ImageView ivAvatar, List<Integer> userIds) {
        if (userIds != null) {
            if (userIds.size() == 1) {
                ivAvatar.setVisibility(View.VISIBLE);
                cioAvatars.setVisibility(View.GONE);
                // A user missing from OrgCache clears the image, so a recycled row does not keep
                // the previous row's avatar.
                User u = OrgCache.THIS.getUserCacheById(userIds.get(0));
                if (u != null) {
                    u.displayUserAvatar(ivAvatar);
                } else {
                    ivAvatar.setImageDrawable(null);
                }
            } else {
                ivAvatar.setVisibility(View.GONE);
                cioAvatars.setVisibility(View.VISIBLE);

                // Ids not found in the cache are skipped. Found users also go into relationUsers
                // when their id is in the cache's relation id list. For example, ids [4, 7, 9],
                // where 7 is not cached and 9 is a relation id, give users [4, 9] and
                // relationUsers [9].
                List<User> users = new ArrayList<>();
                List<User> relationUsers = new ArrayList<>();
                List<Integer> relationIds = OrgCache.THIS.getUserRelationIds();
                for (Integer userId : userIds) {
                    User u = OrgCache.THIS.getUserCacheById(userId);
                    boolean isRelationId = relationIds.contains(userId);
                    if (u != null) {
                        users.add(u);
                        if (isRelationId) {
                            relationUsers.add(u);
                        }
                    }
                }

                // The overlay is set to 32dp images, at most 3 shown, with a 12dp overlap. Sizes
                // and lists are set before invalidate, so the redraw uses all of them.
                int imageWidth = DensityUtil.dip2px(mContext, 32);
                int maxImageCount = 3;
                int overlayImage = DensityUtil.dip2px(mContext, 12);
                cioAvatars.setImageWidth(imageWidth);
                cioAvatars.setMaxImageCount(maxImageCount);
                cioAvatars.setOverlayWidth(overlayImage);
                cioAvatars.setVisibility(View.VISIBLE);
                cioAvatars.setRelationUserList(relationUsers);
                cioAvatars.setUserList(users);
                cioAvatars.invalidate();
            }
        } else {
            ivAvatar.setVisibility(View.INVISIBLE);
            cioAvatars.setVisibility(View.GONE);
        }
    }

}
