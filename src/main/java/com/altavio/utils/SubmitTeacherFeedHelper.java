/*
 * Runs the submit flow for a teacher feed record: tags or tag nodes are resolved first, then any
 * files are uploaded to Qiniu, then FeedService creates or updates the record. A per-school config
 * flag, read once when the helper is built, picks between the tag path and the tag-node path. The
 * helper is its own upload listener: onProgress opens a counted progress dialog, onSuccess turns
 * each upload response into a Media on the record, and the last result triggers submission. A
 * loading dialog shown at the start stays open until a failure dismisses it or the activity
 * finishes.
 */
package com.altavio.utils;

import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.param.BulkCreateTagParam;
import com.altavio.modules.network.param.FeedRecordSubmit;
import com.altavio.modules.network.param.GetQiniuTokenParam;
import com.altavio.modules.network.response.FeedRecordWrapper;
import com.altavio.modules.network.response.GetQiniuTokenResponse;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.service.FeedService;
import com.altavio.modules.service.QiniuService;
import com.altavio.modules.service.TagService;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Submit teacher feed helper.
 * Title: SubmitTeacherFeedHelper
 */

public class SubmitTeacherFeedHelper implements QiniuUploadHelper.QiniuUploadListener {
    private BaseActivity mContext;
    /**
     * The request being filled in; media and users live under its data object, while tags and
     * tag_nodes sit on the request itself.
     */
    private FeedRecordSubmit mFeedRecordSubmit;
    private MaterialDialog mDialog;
    /**
     * Paths to upload, which must not be null; an empty list sends the record without uploading.
     */
    private List<String> mFiles;
    /**
     * Results received in the current attempt, reset by uploadFiles and compared with
     * mFiles.size().
     */
    private int mUploadFileCount = 0;
    private List<Integer> mChoosedStoryUsers = new ArrayList<>();   //provide student ids to note submit
    private List<Media> mMediasBeforeUpload = new ArrayList<>();    //以 medias 集合, 在上传文件前保存用户选择的媒体信息 (最终发布时合并到 '该动态' 中)
    /**
     * Read once when the helper is created; its record_tagnode_module flag picks the tag-node or
     * the tag path in submitFeedRecord.
     */
    private School.SchoolConfig mSchoolConfig = LetuUtils.getSchoolConfig();
    private boolean isOriginal;

    private SubmitTeacherFeedHelper() {
    }

    /**
     * Each call builds a new helper bound to the given activity; nothing is shared between
     * instances.
     */
    public static SubmitTeacherFeedHelper getInstance(BaseActivity context) {
        SubmitTeacherFeedHelper helper = new SubmitTeacherFeedHelper();
        helper.mContext = context;
        return helper;
    }

    /**
     * A null userIds gives an empty user list; the media snapshot is taken before any upload can
     * append to data.medias.
     */
    public void submitFeedRecord(FeedRecordSubmit behaviorSubmit, List<Integer> userIds, List<String> files, boolean isOriginal) {
        this.mFeedRecordSubmit = behaviorSubmit;
        //上传文件的路径列表
        this.mFiles = files;
        mChoosedStoryUsers.clear();
        this.isOriginal = isOriginal;
        if (userIds != null) {
            mChoosedStoryUsers.addAll(userIds);
        }
        mMediasBeforeUpload.clear();
        mMediasBeforeUpload.addAll(mFeedRecordSubmit.data.medias);
        // Shown before tag handling; the token, tag and submit failure branches dismiss it, and
        // success ends by finishing the activity.
        mContext.showLoadingDialog();
        if (mSchoolConfig.record_tagnode_module) {
            bulkCreateTagNodeBeforeSubmitFeedRecord();
        } else {
            bulkCreateTagBeforeSubmitFeedRecord();
        }
    }

    private void uploadFiles() {
        // Each attempt, a retry included, starts from the user's original media, so uploads from a
        // failed run are not kept twice.
        mFeedRecordSubmit.data.medias.clear();
        mFeedRecordSubmit.data.medias.addAll(mMediasBeforeUpload);
        mUploadFileCount = 0;
        GetQiniuTokenParam param = new GetQiniuTokenParam();
        param.bucket_type = "record";
        // Tokens are requested for the "record" bucket type.
        param.expires = 3600;
        QiniuService.THIS.getToken(param).subscribe(new DataCallback<GetQiniuTokenResponse>() {
            @Override
            public void successful(GetQiniuTokenResponse getQiniuTokenResponse, Response response) {
                QiniuUploadHelper.THIS.uploadMultipartFiles(
                        mContext, getQiniuTokenResponse.token, mFiles, isOriginal, SubmitTeacherFeedHelper.this);
            }

            @Override
            public void failed(String message, Call<GetQiniuTokenResponse> call) {
                Logger.e(message);
                // A token failure closes the loading dialog and ends the flow without submitting.
                mContext.dismissDialog();
                ToastUtils.showToast(mContext, message);
            }
        });
    }

    /**
     * Bulk create tag before submit feed record.
     */
    private void bulkCreateTagBeforeSubmitFeedRecord() {
        //create tag
        if(mFeedRecordSubmit.data.choosedTags != null && mFeedRecordSubmit.data.choosedTags.size() > 0) {
            // Names follow the order of choosedTags and go to the server in one bulk create call.
            String[] tagStr = new String[mFeedRecordSubmit.data.choosedTags.size()];
            for (int i = 0; i < mFeedRecordSubmit.data.choosedTags.size(); i++) {
                Tag tag = mFeedRecordSubmit.data.choosedTags.get(i);
                tagStr[i] = tag.getName();
            }
            BulkCreateTagParam param = new BulkCreateTagParam();
            param.names = tagStr;
            TagService.THIS.bulkCreateTags(param).subscribe(new DataCallback<List<Tag>>() {
                @Override
                public void successful(List<Tag> tags, Response response) {
                    // Returned tag ids replace request.tags in the order the server sent them.
                    Integer[] tagIds = new Integer[tags.size()];
                    for (int i = 0; i < tags.size(); i++) {
                        tagIds[i] = tags.get(i).getId();
                    }
                    mFeedRecordSubmit.tags = tagIds;
                    if (mFiles.isEmpty()) {
                        submitFeedRecord();
                    } else {
                        uploadFiles();
                    }
                }

                @Override
                public void failed(String message, Call<List<Tag>> call) {
                    Logger.e(message);
                    // A tag failure closes the loading dialog and stops; nothing is uploaded or
                    // submitted.
                    mContext.dismissDialog();
                    mContext.showToast(message);
                }
            });
        } else {
            // With no chosen tags, tags is set explicitly to an empty array, not left unset.
            mFeedRecordSubmit.tags = new Integer[]{};
            if (mFiles.isEmpty()) {
                submitFeedRecord();
            } else {
                uploadFiles();
            }
        }
    }

    /**
     * Bulk create tag node before submit feed record.
     */
    private void bulkCreateTagNodeBeforeSubmitFeedRecord() {
        // The tag-node path makes no server call: tag_nodes are copied from data only when nodes
        // were chosen, and tags is always sent empty.
        if(mFeedRecordSubmit.data.choosedTagNodes != null && mFeedRecordSubmit.data.choosedTagNodes.size() > 0) {
            mFeedRecordSubmit.tag_nodes = mFeedRecordSubmit.data.tag_nodes;
            mFeedRecordSubmit.tags = new Integer[]{};
            if (mFiles.isEmpty()) {
                submitFeedRecord();
            } else {
                uploadFiles();
            }
        } else {
            // With no chosen nodes, both arrays are sent empty.
            mFeedRecordSubmit.tag_nodes = new Integer[]{};
            mFeedRecordSubmit.tags = new Integer[]{};
            if (mFiles.isEmpty()) {
                submitFeedRecord();
            } else {
                uploadFiles();
            }
        }
    }

    private void submitFeedRecord() {
        // Unlike the parent flow, no loading dialog is shown here, because submitFeedRecord
        // already opened one.
        mFeedRecordSubmit.data.users = mChoosedStoryUsers;
        // An id of 0 creates a record; otherwise the whole request, carrying its id, is sent as an
        // update.
        if (mFeedRecordSubmit.id == 0) {
            FeedService.THIS.submitFeed(mFeedRecordSubmit, mFeedRecordSubmitCallback);
        } else {
           FeedService.THIS.updateFeed(mFeedRecordSubmit, mFeedRecordSubmitCallback);
        }
    }

    private DataCallback<Note> mFeedRecordSubmitCallback = new DataCallback<Note>() {
        @Override
        public void successful(Note note, Response response) {
            if (mFeedRecordSubmit.id != 0) {
                mContext.showToast(mContext.getString(R.string.hint_update_success));
            } else {
                mContext.showToast(mContext.getString(R.string.hint_create_success));
            }
            // This Handler uses the current thread's Looper, so marking the files uploaded is
            // deferred until this callback has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LetuUtils.setFileUploaded(mFiles);
                }
            });
            // 发布成功后获取完整记录, 通知其他页面并关闭当前页
            FeedService.THIS.getFeedById(note.id, new DataCallback<FeedRecordWrapper>() {
                @Override
                public void successful(final FeedRecordWrapper feedWrapper, Response response) {
                    // After 500 ms the full record is posted under "feed.submit" for other
                    // screens, and the activity closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EventMessage<FeedRecordWrapper>("feed.submit", feedWrapper));
                            mContext.finish();
                        }
                    }, 500);
                }

                @Override
                public void failed(String message, Call<FeedRecordWrapper> call) {
                    // If the full record can't be fetched, the message is shown and the activity
                    // finishes after the same delay, without posting an event.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContext.showToast(message);
                            mContext.finish();
                        }
                    }, 500);
                }
            });

        }

        @Override
        public void failed(String message, Call<Note> call) {
            // On a submit failure the loading dialog closes and the activity stays open for
            // another attempt.
            mContext.dismissDialog();
            mContext.showToast(message);
        }
    };


    @Override
    public void onSuccess(List<String> filePaths, String filePath, JSONObject response) {
        // Results that arrive after the activity has started finishing are ignored.
        if (mContext.isFinishing()) {
            return;
        }
        // Results are dropped uncounted while no progress dialog is showing; onProgress is what
        // opens it.
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        // Counted before the response is checked, so a file with a null response or no attrs still
        // counts toward completion.
        mUploadFileCount++;
        if (response != null) {
            Logger.json(response.toString());
            Media media = new Media();
            MediaExtra mediaExtra = GsonHelper.THIS.getGson().fromJson(response.toString(), MediaExtra.class);
            media.media_id = mediaExtra.id;
            media.is_original = mediaExtra.is_original;
            media.created_by = mediaExtra.created_by;
            media.extra = mediaExtra;
            // With no attrs the file is counted but attaches no media.
            if (mediaExtra.attrs != null) {
                // The kind is chosen by substring, e.g. "image/png" gives picture and "video/mp4"
                // gives video; other types add nothing.
                if (mediaExtra.attrs.media_type.contains("image")) {
                    if (mFeedRecordSubmit.data != null) {
                        media.type = "picture";
                        media.media_type = "picture";
                        mFeedRecordSubmit.data.medias.add(media);
                    }
                } else if (mediaExtra.attrs.media_type.contains("video")) {
                    if (mFeedRecordSubmit.data != null) {
                        media.type = "video";
                        media.media_type = "video";
                        mFeedRecordSubmit.data.medias.add(media);
                    }
                }
            }
        }
        mDialog.setProgress(mUploadFileCount);
        // With 2 files, the second result dismisses the progress dialog and submits the record.
        if (mUploadFileCount == mFiles.size()) {
            mDialog.dismiss();
            submitFeedRecord();
        }
    }

    @Override
    public void onProgress(int progress) {
        // Built only when no dialog is showing, so later progress calls reuse it; its maximum is
        // the file count, and the progress argument is not used.
        if (mDialog == null || !mDialog.isShowing()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.progress(false, mFiles.size(), true);
            builder.title(R.string.hint_file_uploading);
            builder.cancelable(false);
            mDialog = builder.build();
            mDialog.show();
        }
    }

    @Override
    public void onFailed() {
        // Runs directly on whatever thread reports the failure, with no hop to the main Looper.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        SnackbarManager.show(
                Snackbar.with(mContext)
                        .text(R.string.hint_file_upload_failed)
                        .actionLabel(R.string.hint_retry)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                // A retry reruns only the upload step: a new token, media restored
                                // from the snapshot and the count reset, with the resolved tags
                                // kept.
                                uploadFiles();
                            }
                        }));
    }
}
