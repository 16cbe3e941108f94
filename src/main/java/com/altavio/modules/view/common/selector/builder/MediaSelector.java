/*
 * Collects media-picker options in a fluent Builder, then turns them into either an Intent for
 * MediaSelectorActivity or an argument Bundle for a MediaSelectorFragment. Builder.build() returns
 * a MediaSelector that points at the Builder, and open(), getOpenIntent() and
 * getOpenFragmentInstance() read the options at call time, so Builder changes made after build()
 * show up in the next call. setActivity must be called before open() or getOpenIntent(), because
 * getActivity reads the weak context reference that setActivity creates. The EXTRA_ constants are
 * the keys under which each option is stored on both paths.
 */
package com.altavio.modules.view.common.selector.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altavio.modules.view.common.selector.activity.MediaSelectorActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.fragment.MediaSelectorFragment;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class MediaSelector {

    /**
     * The Intent path and the Bundle path store their options under these same keys.
     */
    public static final String EXTRA_SELECTED_DATA = "selected_media";
    public static final String EXTRA_IMAGE_ONLY = "image_only";
    public static final String EXTRA_VIDEO_ONLY = "video_only";
    public static final String EXTRA_MAX_IMAGE_SELECTED = "max_image_selected";
    public static final String EXTRA_MAX_VIDEO_SELECTED = "max_video_selected";
    public static final String EXTRA_CLOUD_ONLY = "cloud_only";
    public static final String EXTRA_IS_PHOTO_ORIGINAL = "is_photo_original";
    public static final String EXTRA_SHOW_UPLOADED_TAG = "show_uploaded_tag";
    public static final String EXTRA_WITH_PREVIEW = "with_preview";
    public static final String EXTRA_MAX_VIDEO_DURATION = "max_video_duration";
    public static final String EXTRA_MAX_IMAGE_SIZE = "max_image_size";
    public static final String EXTRA_MAX_MEDIA_COUNT = "max_media_count";
    public static final String EXTRA_SAVE_DATA_ON_CLOSE = "save_data_on_close";
    public static final String EXTRA_MUST_CHOOSED = "must_choosed";
    public static final String EXTRA_EXTRA = "extra";
    public static final String EXTRA_NEXT_STEP_ACTIVITY = "net_step_activity";
    /**
     * The Builder is also held strongly by mBuilderHolder, so get() stays non-null for as long as
     * this selector is reachable.
     */
    private WeakReference<Builder> mBuilder;
    private Builder mBuilderHolder;

    /**
     * Launches for a result only when the Builder's context is an Activity, so the result returns
     * to that Activity under the Builder's request code; for any other context the Intent is built
     * and then dropped.
     */
    public void open() {
        Intent intent = getOpenIntent();
        if (mBuilder.get().getActivity() instanceof Activity) {
            ((Activity) mBuilder.get().getActivity()).startActivityForResult(intent,
                    mBuilder.get().getRequestCode());
        }
    }

    /**
     * Copies every option from the Builder into extras of an explicit Intent for
     * MediaSelectorActivity. Returns null only when no Builder is attached, which a selector from
     * build() always has.
     */
    public Intent getOpenIntent() {
        if (mBuilder != null) {
            Intent intent = new Intent(mBuilder.get().getActivity(), MediaSelectorActivity.class);
            // The list is null unless setSelectedMedias was called, and that setter never stores
            // null. The list must really be Serializable, such as an ArrayList or the empty list,
            // or the cast throws.
            if (mBuilder.get().getSelectedMedias() != null) {
                intent.putExtra(EXTRA_SELECTED_DATA, (Serializable) mBuilder.get().getSelectedMedias());
            }
            intent.putExtra(EXTRA_IMAGE_ONLY, mBuilder.get().isImageOnly());
            intent.putExtra(EXTRA_VIDEO_ONLY, mBuilder.get().isVideoOnly());
            intent.putExtra(EXTRA_MAX_IMAGE_SELECTED, mBuilder.get().getMaxImage());
            intent.putExtra(EXTRA_MAX_VIDEO_SELECTED, mBuilder.get().getMaxVideo());
            intent.putExtra(EXTRA_MUST_CHOOSED, mBuilder.get().isMustChoose());
            intent.putExtra(EXTRA_CLOUD_ONLY, mBuilder.get().isCloudShow());
            intent.putExtra(EXTRA_IS_PHOTO_ORIGINAL, mBuilder.get().isOriginal());
            intent.putExtra(EXTRA_SHOW_UPLOADED_TAG, mBuilder.get().isShowUploadedTag());
            // The Builder has no getter for withPreview, so its private field is read directly; it
            // defaults to true.
            intent.putExtra(EXTRA_WITH_PREVIEW, mBuilder.get().withPreview);
            intent.putExtra(EXTRA_MAX_VIDEO_DURATION, mBuilder.get().getMaxVideoDuration());
            intent.putExtra(EXTRA_MAX_IMAGE_SIZE, mBuilder.get().getMaxImageSize());
            intent.putExtra(EXTRA_MAX_MEDIA_COUNT, mBuilder.get().getMaxMediaCount());
            intent.putExtra(EXTRA_SAVE_DATA_ON_CLOSE, mBuilder.get().isSaveDataOnClose());
            return intent;
        }
        return null;
    }

    /**
     * Puts the same options as getOpenIntent into fragment arguments under the same keys. Without
     * a Builder it returns a fragment with no arguments, never null.
     */
    public MediaSelectorFragment getOpenFragmentInstance() {
        MediaSelectorFragment fragment = new MediaSelectorFragment();
        if (mBuilder != null) {
            Bundle extras = new Bundle();
            if (mBuilder.get().getSelectedMedias() != null) {
                extras.putSerializable(EXTRA_SELECTED_DATA, (Serializable) mBuilder.get().getSelectedMedias());
            }
            extras.putBoolean(EXTRA_IMAGE_ONLY, mBuilder.get().isImageOnly());
            extras.putBoolean(EXTRA_VIDEO_ONLY, mBuilder.get().isVideoOnly());
            extras.putInt(EXTRA_MAX_IMAGE_SELECTED, mBuilder.get().getMaxImage());
            extras.putInt(EXTRA_MAX_VIDEO_SELECTED, mBuilder.get().getMaxVideo());
            extras.putBoolean(EXTRA_MUST_CHOOSED, mBuilder.get().isMustChoose());
            extras.putBoolean(EXTRA_CLOUD_ONLY, mBuilder.get().isCloudShow());
            extras.putBoolean(EXTRA_IS_PHOTO_ORIGINAL, mBuilder.get().isOriginal());
            extras.putBoolean(EXTRA_SHOW_UPLOADED_TAG, mBuilder.get().isShowUploadedTag());
            extras.putBoolean(EXTRA_WITH_PREVIEW, mBuilder.get().withPreview);
            extras.putInt(EXTRA_MAX_VIDEO_DURATION, mBuilder.get().getMaxVideoDuration());
            extras.putInt(EXTRA_MAX_IMAGE_SIZE, mBuilder.get().getMaxImageSize());
            extras.putInt(EXTRA_MAX_MEDIA_COUNT, mBuilder.get().getMaxMediaCount());
            extras.putBoolean(EXTRA_SAVE_DATA_ON_CLOSE, mBuilder.get().isSaveDataOnClose());
            fragment.setArguments(extras);
            return fragment;
        }
        return fragment;
    }

    /**
     * Builder pattern
     */
    public static class Builder {
        /**
         * Held weakly so the Builder does not keep the Activity alive; getActivity returns null
         * once the Activity is collected.
         */
        private WeakReference<Context> mActivity;
        private List<MediaBean> selectedMedias;
        private int mMaxImage;
        private int mMaxVideo;
        private boolean mImageOnly;
        private boolean mVideoOnly;
        private boolean mCloudShow;
        private int requestCode;
        private boolean isOriginal;
        private boolean showUploadedTag;
        /**
         * withPreview and saveDataOnClose default to true, while the other flags default to false
         * and the limits to 0.
         */
        private boolean withPreview = true;
        private boolean isMustChoose;
        private int mMaxVideoDuration;
        private int mMaxImageSize;
        private int mMaxMediaCount;
        private boolean saveDataOnClose = true;

        public Context getActivity() {
            return mActivity.get();
        }

        /**
         * Only an Activity can be stored, so the instanceof check in open() passes while the
         * Activity is still referenced.
         */
        public Builder setActivity(Activity activity) {
            mActivity = new WeakReference<Context>(activity);
            return this;
        }

        public int getMaxMediaCount() {
            return mMaxMediaCount;
        }

        public Builder setMaxMediaCount(int maxMediaCount) {
            mMaxMediaCount = maxMediaCount;
            return this;
        }

        public int getMaxImageSize() {
            return mMaxImageSize;
        }

        public Builder setMaxImageSize(int maxImageSize) {
            mMaxImageSize = maxImageSize;
            return this;
        }

        public Builder setWithPreview(boolean me) {
            withPreview = me;
            return this;
        }

        public boolean isCloudShow() {
            return mCloudShow;
        }

        public Builder setCloudShow(boolean cloudShow) {
            mCloudShow = cloudShow;
            return this;
        }

        public int getMaxVideoDuration() {
            return mMaxVideoDuration;
        }

        public Builder setMaxVideoDuration(int maxVideoDuration) {
            this.mMaxVideoDuration = maxVideoDuration;
            return this;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * setIsMustChoose and setMustChoose write the same field, so either can be used.
         */
        public Builder setIsMustChoose(boolean mustChoose) {
            isMustChoose = mustChoose;
            return this;
        }

        public boolean isMustChoose() {
            return isMustChoose;
        }

        public Builder setMustChoose(boolean mustChoose) {
            isMustChoose = mustChoose;
            return this;
        }

        public boolean isSaveDataOnClose() {
            return saveDataOnClose;
        }

        public Builder setSaveDataOnClose(boolean saveDataOnClose) {
            this.saveDataOnClose = saveDataOnClose;
            return this;
        }

        public List<MediaBean> getSelectedMedias() {
            return selectedMedias;
        }

        /**
         * A null argument becomes an immutable empty list, so the selected-media extra is still
         * written, holding no items.
         */
        public Builder setSelectedMedias(List<MediaBean> datas) {
            this.selectedMedias = datas == null ? Collections.<MediaBean>emptyList() : datas;
            return this;
        }

        public int getMaxImage() {
            return mMaxImage;
        }

        public Builder setMaxImage(int maxImage) {
            mMaxImage = maxImage;
            return this;
        }

        public int getMaxVideo() {
            return mMaxVideo;
        }

        public Builder setMaxVideo(int maxVideo) {
            mMaxVideo = maxVideo;
            return this;
        }

        public boolean isImageOnly() {
            return mImageOnly;
        }

        public Builder setImageOnly(boolean imageOnly) {
            mImageOnly = imageOnly;
            return this;
        }

        public boolean isVideoOnly() {
            return mVideoOnly;
        }

        public Builder setVideoOnly(boolean videoOnly) {
            mVideoOnly = videoOnly;
            return this;
        }

        public boolean isOriginal() {
            return isOriginal;
        }

        public Builder setIsOriginal(boolean isOriginal) {
            this.isOriginal = isOriginal;
            return this;
        }

        public boolean isShowUploadedTag() {
            return showUploadedTag;
        }

        public Builder setShowUploadedTag(boolean showUploadedTag) {
            this.showUploadedTag = showUploadedTag;
            return this;
        }

        /**
         * Each call returns a new selector bound to this same Builder.
         */
        public MediaSelector build() {
            // Selectors built from one Builder share it, so a setter called after build() changes
            // what every such selector sends.
            MediaSelector mediaSelector = new MediaSelector();
            mediaSelector.mBuilderHolder = this;
            mediaSelector.mBuilder = new WeakReference<Builder>(this);
            return mediaSelector;
        }
    }
}
