/*
 * Runs the submit flow for a parent story: optional bulk tag creation, then an optional batch
 * upload of files to Qiniu, then creating or updating the note through StoryService. Every step
 * reports back through an asynchronous callback, and that callback starts the next step. This
 * helper is itself the upload listener, so onProgress, onSuccess and onFailed drive the progress
 * dialog and count results until every file is done. The instance holds state for a single
 * submission: the request, the file list, the chosen users, a snapshot of pre-existing media and
 * the running upload count.
 */
package com.altavio.utils;

import android.os.Handler;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.param.BulkCreateTagParam;
import com.altavio.modules.network.param.GetQiniuTokenParam;
import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.network.response.GetQiniuTokenResponse;
import com.altavio.modules.network.response.NoteWrapper;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.service.QiniuService;
import com.altavio.modules.service.StoryService;
import com.altavio.modules.service.TagService;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Submit parent story helper.
 * Title: SubmitParentStoryHelper
 */

public class SubmitParentStoryHelper implements QiniuUploadHelper.QiniuUploadListener {
    private BaseActivity mContext;
    /**
     * The request being built up: tags, uploaded media, users and parent visibility are written
     * into it before it is sent.
     */
    private NoteSubmit mNoteSubmit;
    /**
     * Progress dialog created lazily by onProgress; onSuccess only counts results while it is
     * showing.
     */
    private MaterialDialog mDialog;
    private List<String> mFiles;
    /**
     * Results received in the current upload attempt, reset by uploadFiles; reaching mFiles.size()
     * triggers submitNote.
     */
    private int mUploadFileCount = 0;
    private List<Integer> mChoosedStoryUsers = new ArrayList<>();   //provide student ids to note submit
    private List<Media> mMediasBeforeUpload = new ArrayList<>();    //以 medias 集合, 在上传文件前保存用户选择的媒体信息 (最终发布时合并到 '该动态' 中)
    private boolean isOriginal;

    /**
     * Instances come only from getInstance, and each call builds a new helper rather than
     * returning a shared one.
     */
    private SubmitParentStoryHelper() {
    }

    public static SubmitParentStoryHelper getInstance(BaseActivity context) {
        SubmitParentStoryHelper helper = new SubmitParentStoryHelper();
        helper.mContext = context;
        return helper;
    }

    /**
     * files must not be null, because later steps call isEmpty and size on it; an empty list skips
     * uploading entirely. A null userIds leaves the user list empty.
     */
    public void submitParentStory(NoteSubmit submit, List<Integer> userIds, List<String> files, boolean isOriginal) {
        this.mNoteSubmit = submit;
        //上传文件的路径列表
        this.mFiles = files;
        mChoosedStoryUsers.clear();
        this.isOriginal = isOriginal;
        if (userIds != null) {
            mChoosedStoryUsers.addAll(userIds);
        }
        // Snapshot taken before any upload appends to mNoteSubmit.medias, so the media the user
        // chose can be restored later.
        mMediasBeforeUpload.clear();
        mMediasBeforeUpload.addAll(mNoteSubmit.medias);
        //create tag
        bulkCreateTagBeforeSubmitNote();
    }

    private void uploadFiles() {
        // Restoring from the snapshot lets every attempt, including a retry from onFailed, start
        // from the user's media and append only that attempt's uploads, with no duplicates from a
        // failed run.
        mNoteSubmit.medias.clear();
        mNoteSubmit.medias.addAll(mMediasBeforeUpload);
        // Reset so the completion check in onSuccess counts only this attempt's results.
        mUploadFileCount = 0;
        GetQiniuTokenParam param = new GetQiniuTokenParam();
        param.bucket_type = "behavior";
        param.expires = 3600;
        QiniuService.THIS.getToken(param).subscribe(new DataCallback<GetQiniuTokenResponse>() {
            @Override
            public void successful(GetQiniuTokenResponse getQiniuTokenResponse, Response response) {
                // Passing this helper as the listener routes upload progress and results to
                // onProgress, onSuccess and onFailed.
                QiniuUploadHelper.THIS.uploadMultipartFiles(
                        mContext, getQiniuTokenResponse.token, mFiles, isOriginal, SubmitParentStoryHelper.this);
            }

            @Override
            public void failed(String message, Call<GetQiniuTokenResponse> call) {
                // A token failure ends the flow here: only a toast is shown and nothing is
                // submitted.
                Logger.e(message);
                ToastUtils.showToast(mContext, message);
            }
        });
    }

    /**
     * Bulk create tag before submit note.
     */
    private void bulkCreateTagBeforeSubmitNote() {
        //create tag
        if (mNoteSubmit.choosedTags != null && mNoteSubmit.choosedTags.size() > 0) {
            // Tag names are collected in the same order as choosedTags and sent in one bulk
            // request.
            String[] tagStr = new String[mNoteSubmit.choosedTags.size()];
            for (int i = 0; i < mNoteSubmit.choosedTags.size(); i++) {
                Tag tag = mNoteSubmit.choosedTags.get(i);
                tagStr[i] = tag.getName();
            }
            BulkCreateTagParam param = new BulkCreateTagParam();
            param.names = tagStr;
            TagService.THIS.bulkCreateTags(param).subscribe(new DataCallback<List<Tag>>() {
                @Override
                public void successful(List<Tag> tags, Response response) {
                    // Ids are read from the server's returned tags in response order and replace
                    // any tags already on the request.
                    Integer[] tagIds = new Integer[tags.size()];
                    for (int i = 0; i < tags.size(); i++) {
                        tagIds[i] = tags.get(i).getId();
                    }
                    mNoteSubmit.tags = tagIds;
                    if (mFiles.isEmpty()) {
                        submitNote();
                    } else {
                        uploadFiles();
                    }
                }

                @Override
                public void failed(String message, Call<List<Tag>> call) {
                    // A tag creation failure stops the chain, so the note is neither uploaded nor
                    // submitted.
                    Logger.e(message);
                    mContext.showToast(message);
                }
            });
        } else {
            // With no chosen tags, the request's tags field is left as it was and the flow moves
            // straight on.
            if (mFiles.isEmpty()) {
                submitNote();
            } else {
                uploadFiles();
            }
        }
    }

    private void submitNote() {
        // Every submission from this helper is marked parent-visible and carries the chosen user
        // ids.
        mNoteSubmit.parent_visible = true;
        mNoteSubmit.users = mChoosedStoryUsers;
        // The loading dialog shown here is dismissed by the failure branches below; on success it
        // is left to the activity being finished.
        mContext.showLoadingDialog();
        // An id of 0 means a new note, so it is created; any other id updates that note, with the
        // id passed as a string.
        if (mNoteSubmit.id == 0) {
            StoryService.THIS.submitNote(mNoteSubmit, mNoteSubmitCallback);
        } else {
            StoryService.THIS.updateNote(String.valueOf(mNoteSubmit.id), mNoteSubmit, mNoteSubmitCallback);
        }
    }

    /**
     * Shared by create and update; the toast text is chosen by the same id test as submitNote.
     */
    private DataCallback<Note> mNoteSubmitCallback = new DataCallback<Note>() {
        @Override
        public void successful(Note note, Response response) {
            if (mNoteSubmit.id != 0) {
                mContext.showToast(mContext.getString(R.string.hint_update_success));
            } else {
                mContext.showToast(mContext.getString(R.string.hint_create_success));
            }
            // A Handler built without a Looper uses the current thread's Looper, so marking files
            // as uploaded runs after this callback returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LetuUtils.setFileUploaded(mFiles);
                }
            });

            // 发布成功后获取完整动态, 通知其他页面并关闭当前页
            StoryService.THIS.getNoteById(note.id, new DataCallback<NoteWrapper>() {
                @Override
                public void successful(final NoteWrapper noteWrapper, Response response) {
                    // After a 500 ms delay the full note is posted under "story.submit" so other
                    // screens can refresh, and then the activity closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EventMessage<NoteWrapper>("story.submit", noteWrapper));
                            mContext.finish();
                        }
                    }, 500);

                }

                @Override
                public void failed(String message, Call<NoteWrapper> call) {
                    // If the full note can't be fetched, the user still sees the message, and
                    // after the same delay the dialog closes and the activity finishes, but no
                    // event is posted.
                    mContext.showToast(message);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContext.dismissDialog();
                            mContext.finish();
                        }
                    }, 500);
                }
            });

        }

        @Override
        public void failed(String message, Call<Note> call) {
            // On a submit failure the activity stays open, so the user can try again.
            mContext.dismissDialog();
            mContext.showToast(message);
        }
    };


    @Override
    public void onSuccess(List<String> filePaths, String filePath, JSONObject response) {

        // Results that arrive while no progress dialog is showing are dropped without being
        // counted; onProgress normally opens the dialog first.
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        // Counted before the null check, so a file that returns no response body still moves
        // progress toward completion.
        mUploadFileCount++;
        if (response != null) {
            Logger.json(response.toString());
            Media media = new Media();
            MediaExtra mediaExtra = GsonHelper.THIS.getGson().fromJson(response.toString(), MediaExtra.class);
            media.media_id = mediaExtra.id;
            media.is_original = mediaExtra.is_original;
            media.created_by = mediaExtra.created_by;
            media.extra = mediaExtra;
            // The kind is chosen by substring, e.g. "image/jpeg" gives picture and "video/mp4"
            // gives video; any other type is counted but not attached.
            if (mediaExtra.attrs.media_type.contains("image")) {
                if (mNoteSubmit != null) {
                    media.type = "picture";
                    media.media_type = "picture";
                    mNoteSubmit.medias.add(media);
                }
            } else if (mediaExtra.attrs.media_type.contains("video")) {
                if (mNoteSubmit != null) {
                    media.type = "video";
                    media.media_type = "video";
                    mNoteSubmit.medias.add(media);
                }
            }
        }
        mDialog.setProgress(mUploadFileCount);
        // With 3 files, the third result makes the count 3, which closes the dialog and submits
        // the note.
        if (mUploadFileCount == mFiles.size()) {
            mDialog.dismiss();
            submitNote();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (mDialog == null || !mDialog.isShowing()) {
            // A new dialog is built only when none is showing, so repeated progress calls reuse
            // it; the progress value itself is not used.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            // A determinate bar whose maximum is the file count, so each onSuccess moves it
            // forward by one.
            builder.progress(false, mFiles.size(), true);
            builder.title(R.string.hint_file_uploading);
            builder.cancelable(false);
            mDialog = builder.build();
            mDialog.show();
        }
    }

    @Override
    public void onFailed() {
        // Posted to the main Looper, so the dialog and the snackbar are touched on the UI thread
        // whatever thread reports the failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                Snackbar.with(mContext)
                        .text(R.string.hint_file_upload_failed)
                        .actionLabel(R.string.hint_retry)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                snackbar.dismiss();
                                // A retry repeats only the upload step, with a fresh token, media
                                // restored from the snapshot and the count reset; tags already
                                // created are kept.
                                uploadFiles();
                            }
                        }).show(mContext);
            }
        });
    }
}
