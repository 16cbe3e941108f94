/*
 * Submits a parent's gallery post as a chain of asynchronous steps. Chosen tag names are first
 * bulk-created to get ids. Any files are uploaded with a token from QiniuService, and each upload
 * result becomes a Media. Once every file is in, GalleryService bulk-creates the gallery from the
 * users, media and tag ids. submitParentGallery starts the chain, and the QiniuUploadListener
 * callbacks on this object drive it through shared per-instance state. A progress dialog tracks
 * uploads, and an upload failure offers a retry. On success the helper opens ParentMainActivity,
 * posts a refresh event and finishes the activity.
 */
package com.altavio.utils;

import android.content.Intent;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.param.BulkCreateTagParam;
import com.altavio.modules.network.param.GetQiniuTokenParam;
import com.altavio.modules.network.response.GetQiniuTokenResponse;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.service.GalleryService;
import com.altavio.modules.service.QiniuService;
import com.altavio.modules.service.TagService;
import com.altavio.modules.view.common.index.activity.ParentMainActivity;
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

public class SubmitParentGalleryHelper implements QiniuUploadHelper.QiniuUploadListener {

    /**
     * Counts files reported by onSuccess; it is reset to 0 for each upload run and compared with
     * mFiles.size() to detect when all files are in.
     */
    private int mUploadFileCount = 0;

    private BaseActivity mContext;

    /**
     * Upload progress dialog, created lazily in onProgress; onSuccess ignores results while it is
     * absent or not showing.
     */
    private MaterialDialog mDialog;

    private List<String> mFiles;

    private List<Integer> mChoosedStoryUsers = new ArrayList<>();
    private List<Media> mChoosedGalleryMedia = new ArrayList<>();

    private List<Tag> mChoosedTags = new ArrayList<>();
    /**
     * Server ids of the created tags; this stays empty when no tags are chosen, so the gallery is
     * created without tags.
     */
    private Integer[] mTagIds = new Integer[0];
    private boolean isOriginal;

    private SubmitParentGalleryHelper() {
    }

    /**
     * The constructor is private, so every helper comes from here with its activity set.
     */
    public static SubmitParentGalleryHelper getInstance(BaseActivity context) {
        SubmitParentGalleryHelper helper = new SubmitParentGalleryHelper();
        helper.mContext = context;
        return helper;
    }

    /**
     * files must not be null, because its isEmpty() decides between uploading and creating the
     * gallery directly. Users and tags are copied into the helper's own lists, and null is treated
     * as empty.
     */
    public void submitParentGallery(List<Integer> chosedStoryUsers, List<String> files, boolean isOriginal, List<Tag> tags) {
        mFiles = files;
        this.isOriginal = isOriginal;
        mChoosedStoryUsers.clear();
        if (chosedStoryUsers != null) {
            mChoosedStoryUsers.addAll(chosedStoryUsers);
        }

        mChoosedTags.clear();
        if (tags != null) {
            mChoosedTags.addAll(tags);
        }

        bulkCreateTagBeforeSubmitGallery();
    }

    private void uploadFiles() {
        // Clearing here means a retry from the snackbar starts without media from the failed run.
        if (mChoosedGalleryMedia != null) {
            mChoosedGalleryMedia.clear();
        }

        mUploadFileCount = 0;

        GetQiniuTokenParam param = new GetQiniuTokenParam();
        param.bucket_type = "gallery";
        param.expires = 3600;

        QiniuService.THIS.getToken(param).subscribe(new DataCallback<GetQiniuTokenResponse>() {
            @Override
            public void successful(GetQiniuTokenResponse message, Response response) {
                UmengUtils.umengPoint(mContext, "parAddGalleryConfirm");
                // The helper itself is the listener, so QiniuUploadHelper calls back into
                // onProgress, onSuccess and onFailed below.
                QiniuUploadHelper.THIS.uploadMultipartFiles(mContext, message.token, mFiles, isOriginal, SubmitParentGalleryHelper.this);
            }

            @Override
            public void failed(String errorMesage, Call<GetQiniuTokenResponse> rawCall) {
                Logger.e(errorMesage);
                mContext.dismissDialog();
                ToastUtils.showToast(mContext, errorMesage);
                // A token failure leads to the same retry snackbar as an upload failure.
                onFailed();
            }
        });
    }

    private void bulkCreateTagBeforeSubmitGallery() {
        // The loading dialog stays up across the whole chain until the gallery callback or a
        // failure dismisses it.
        mContext.showLoadingDialog();
        if (mChoosedTags != null && mChoosedTags.size() > 0) {
            String[] tagStr = new String[mChoosedTags.size()];
            for (int i = 0; i < mChoosedTags.size(); i++) {
                Tag tag = mChoosedTags.get(i);
                tagStr[i] = tag.getName();
            }

            BulkCreateTagParam param = new BulkCreateTagParam();
            param.names = tagStr;
            TagService.THIS.bulkCreateTags(param).subscribe(new DataCallback<List<Tag>>() {
                @Override
                public void successful(List<Tag> rawData, Response response) {
                    // Ids follow the order of the response; for example, tags returned with ids 12
                    // and 7 give mTagIds {12, 7}.
                    mTagIds = new Integer[rawData.size()];
                    for (int i = 0; i < rawData.size(); i++) {
                        mTagIds[i] = rawData.get(i).getId();
                    }

                    if (mFiles.isEmpty()) {
                        bulkCreateGallery();
                    } else {
                        uploadFiles();
                    }
                }

                @Override
                public void failed(String errorMesage, Call<List<Tag>> rawCall) {
                    // A tag failure shows only a toast and no retry action, so the user has to
                    // submit again.
                    Logger.e(errorMesage);
                    mContext.dismissDialog();
                    mContext.showToast(errorMesage);
                }
            });
        } else {
            if (mFiles.isEmpty()) {
                bulkCreateGallery();
            } else {
                uploadFiles();
            }
        }
    }

    private void bulkCreateGallery() {
        GalleryService.THIS.bulkCreateGallery(mChoosedStoryUsers, mChoosedGalleryMedia, mTagIds).subscribe(mGalleryBulkCreateCallback);
    }

    @Override
    public void onSuccess(List<String> filePaths, String responseInfo, JSONObject response) {
        // Results that arrive while the dialog is gone, for example after onFailed dismissed it,
        // are dropped and not counted.
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }

        mUploadFileCount++;

        // A null response still counts toward mUploadFileCount but adds no Media.
        if (response != null) {
            Logger.json(response.toString());

            Media media = new Media();
            MediaExtra mediaExtra = GsonHelper.THIS.getGson().fromJson(response.toString(), MediaExtra.class);
            media.media_id = mediaExtra.id;
            media.is_original = mediaExtra.is_original;
            media.created_by = mediaExtra.created_by;
            media.extra = mediaExtra;
            // media_type is matched by substring, so "image/jpeg" becomes a picture and
            // "video/mp4" a video. Any other type is counted but not submitted.
            if (mediaExtra.attrs.media_type.contains("image")) {
                if (mChoosedGalleryMedia != null) {
                    media.type = "picture";
                    media.media_type = "picture";
                    mChoosedGalleryMedia.add(media);
                }
            } else if (mediaExtra.attrs.media_type.contains("video")) {
                if (mChoosedGalleryMedia != null) {
                    media.type = "video";
                    media.media_type = "video";
                    mChoosedGalleryMedia.add(media);
                }
            }
        }

        mDialog.setProgress(mUploadFileCount);
        // With three files, the third onSuccess brings the count to 3, which closes the dialog and
        // creates the gallery once.
        if (mUploadFileCount == mFiles.size()) {
            mDialog.dismiss();

            bulkCreateGallery();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (mDialog == null || !mDialog.isShowing()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            // The determinate bar has a maximum of mFiles.size(), and onSuccess sets its value to
            // the number of finished files.
            builder.progress(false, mFiles.size(), true);
            builder.title(R.string.hint_file_uploading);
            // The dialog is not cancelable, so the user cannot dismiss it and cause later results
            // to be dropped.
            builder.cancelable(false);

            mDialog = builder.build();
            mDialog.show();
        }
    }

    @Override
    public void onFailed() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        SnackbarManager.show(Snackbar.with(mContext)
                .text(R.string.hint_file_upload_failed)
                .actionLabel(R.string.hint_retry)
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // A retry reruns only the token and upload step; tags already created keep
                        // their ids in mTagIds.
                        uploadFiles();
                    }
                }));
    }

    DataCallback<List<Media>> mGalleryBulkCreateCallback = new DataCallback<List<Media>>() {
        @Override
        public void successful(List<Media> bulkCreateResponseArrayList, Response response) {
            mContext.dismissDialog();
            mContext.showToast(mContext.getString(R.string.hint_create_success));
            Intent intent = new Intent(mContext, ParentMainActivity.class);
            mContext.startActivity(intent);

            // Posted to the current thread's looper, so the files are marked uploaded after this
            // callback returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LetuUtils.setFileUploaded(mFiles);
                }
            });

            // After a 500 ms delay the refresh event is posted and the activity finishes, rather
            // than in the same pass that launches ParentMainActivity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //刷新home页

                    EventBus.getDefault().post(new EventMessage<>("gallery.bulkcreate"));
                    mContext.finish();
                }
            }, 500);
        }

        @Override
        public void failed(String errorMesage, Call<List<Media>> rawCall) {
            mContext.dismissDialog();
            mContext.showToast(errorMesage);
        }
    };
}
