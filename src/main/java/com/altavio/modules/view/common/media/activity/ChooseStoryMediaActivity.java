/*
 * Hosts a media selector fragment for picking images and videos, keeps a running byte total of the
 * selected local files, and returns the final selection with an "original photo" flag. onCreate
 * registers on EventBus, reads the intent extras in initData and wires throttled clicks in
 * initEvent. It then builds the selector from those limits, reuses a restored fragment after
 * recreation, and lets initView paint the starting state. Selection changes arrive through
 * onMediaSelect, and original-flag changes arrive either from the local toggle or as a
 * MediaOriginalEvent from the preview screen. onFinishSelect both posts a MediaEvent and sets the
 * activity result, and onDestroy clears the original flag that initData put into MediaCache.
 */
package com.altavio.modules.view.common.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.constant.C;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.event.record.MediaEvent;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaOriginalEvent;
import com.altavio.modules.view.common.selector.bean.MediaSelectEvent;
import com.altavio.modules.view.common.selector.builder.MediaSelector;
import com.altavio.modules.view.common.selector.fragment.MediaSelectorFragment;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.BorderTextView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseStoryMediaActivity extends BaseActivity implements MediaSelectorFragment.MediaSelectorListener {

    /**
     * Replaced in initData by the intent's "selected_media" list, which is null when that extra is
     * missing; initView checks for null before using it.
     */
    private List<MediaBean> mMedias = new ArrayList<>();

    @BindView(R.id.btn_preview)
    BorderTextView mBtnPreview;

    @BindView(R.id.tv_origin_photo_size)
    TextView mOriginPhotoSize;

    @BindView(R.id.checkbox)
    CheckBox mCheckbox;

    @BindView(R.id.ll_origin_photo)
    LinearLayout mOriginPhotoContainer;

    private int mMaxSelectImage;
    private int mMaxSelectVideo;
    /**
     * Static, so the value read from the most recent intent is shared by every instance; initData
     * overwrites it on each onCreate, defaulting to true.
     */
    public static boolean mSaveDataOnClose = false;
    /**
     * Sum in bytes of File.length() over the selected items whose url does not start with "http",
     * kept at zero or above; it is only shown while the original flag is on.
     */
    private long mSelectedFileSize = 0;
    /**
     * Flipped by the local toggle or by MediaOriginalEvent, and copied into MediaCache by
     * setOriginal so both screens read the same value.
     */
    private boolean isOriginPhoto = false;

    // 扩展字段，选择结束时原样带回
    private String mMediaSelectExtra;


    private MediaSelectorFragment mediaSelectorFragment ;

    /**
     * Runs on the main thread because setOriginal touches views; the preview screen posts this
     * event when its own original toggle changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIsOriginalChanged(MediaOriginalEvent event) {
        isOriginPhoto = event.isOriginal();
        setOriginal();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // 注册事件总线
        if (EventBus.getDefault ().isRegistered (this)) {
            EventBus.getDefault ().unregister (this);
        }
        EventBus.getDefault ().register (this);

        // initData must run before the builder below, which reads the selected list and the image
        // and video limits it sets.
        initData ();
        initEvent ();

        // 初始化多媒体选择器的辅助类
        mediaSelectorFragment = new MediaSelector.Builder ()
                // 请求返回码
                .setRequestCode (C.RequestCode.MEDIA_SELECT)
                // 当前activity
                .setActivity (this)
                // 已选择的媒体
                .setSelectedMedias (mMedias)
                // 最大可选择数量 图片
                .setMaxImage (mMaxSelectImage)
                // 最大可选择数量 视频
                .setMaxVideo (mMaxSelectVideo)
                // 视频长度的最大长度，单位毫秒
                .setMaxVideoDuration (C.Media.MAX_VIDEO_DURATION)
                // 图片大小的最大长度，单位字节
                .setMaxImageSize (C.Media.MAX_IMAGE_SIZE)
                // 是否打开云盘
                .setCloudShow (false)
                // 是否显示已上传标记
                .setShowUploadedTag (true)
                // 是否需要在关闭窗口的时候保持数据
                .setSaveDataOnClose (mSaveDataOnClose)
                // 构建多媒体选择器辅助类的对象
                .build ()
                // 获取到辅助类对象
                .getOpenFragmentInstance ();
        // After recreation the restored selector is reused instead of adding a second one.
        Fragment restoredFragment = getSupportFragmentManager ().findFragmentById (com.melsadex.santu.R.id.container);
        if (restoredFragment instanceof MediaSelectorFragment) {
            mediaSelectorFragment = (MediaSelectorFragment) restoredFragment;
        }
        // 设置 多媒体选择器的监听
        mediaSelectorFragment.setMediaSelectorListener (this);
        // A new selector is added only when none was restored; commitAllowingStateLoss lets the
        // add go through even if the state was already saved, at the cost that this add is not
        // part of the saved state.
        if (!(restoredFragment instanceof MediaSelectorFragment)) {
            // 添加到fragment填充页面
            FragmentTransaction fragmentTransaction = getSupportFragmentManager ().beginTransaction ();
            fragmentTransaction.add (com.melsadex.santu.R.id.container, mediaSelectorFragment);
            fragmentTransaction.commitAllowingStateLoss ();
        }

        // initView runs last so the list and flag from initData are already in place.
        initView ();
    }

    private void initData() {
        mMedias = (List<MediaBean>) getIntent().getSerializableExtra("selected_media");
        isOriginPhoto = getIntent().getBooleanExtra("is_photo_original", false);
        // Without extras the limits are 30 images and 3 videos.
        mMaxSelectImage = getIntent().getIntExtra("max_image_selected", 30);
        mMaxSelectVideo = getIntent().getIntExtra("max_video_selected", 3);
        mSaveDataOnClose = getIntent().getBooleanExtra("save_data_on_close", true);
        // 扩展字段，选择结束时原样带回
        mMediaSelectExtra = getIntent().getStringExtra("extra");

        // Seeds MediaCache with the starting flag so other screens that read the cache start from
        // the same value.
        MediaCache.THIS.setMediaIsOriginal (isOriginPhoto);
    }

    private void initEvent() {
        // 预览
        RxView.clicks(mBtnPreview).throttleFirst (1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                StatisticHelper.Companion.getInstance ().statisticCountEvent (ChooseStoryMediaActivity.this, "uploadFile_preview");

                onPreview ();
            }
        });
        // 原图
        RxView.clicks(mOriginPhotoContainer).throttleFirst (1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onOriginPhotoClick ();
            }
        });
    }

    private void initView() {
        setOriginalPhotoStyle ();
        mCheckbox.setChecked (isOriginPhoto);
        if (null != mMedias) {
            setPreviewStyle (mMedias.size () > 0);
            // Example: local files of 1,000 and 2,500 bytes plus one "http" item give a total of
            // 3,500; remote items add nothing.
            for (MediaBean media : mMedias) {
                if (!media.url.startsWith ("http")) {
                    File file = new File (media.url);
                    mSelectedFileSize += file.length ();
                }
            }
            if (mSelectedFileSize < 0) {
                mSelectedFileSize = 0;
            }
            // With the flag off, the label shows the plain hint rather than the size.
            setFileSize (isOriginPhoto);
        }
    }

    /**
     * When selected is true, fills the hint_origin_photo_size template with the total rendered by
     * Formatter.formatFileSize as a readable size; otherwise it shows the hint_origin_photo
     * string.
     */
    private void setFileSize(boolean selected) {
        if (selected) {
            String originalSizeStr = getString(R.string.hint_origin_photo_size);
            originalSizeStr = String.format(originalSizeStr, Formatter.formatFileSize(this, mSelectedFileSize));
            mOriginPhotoSize.setText(originalSizeStr);
        } else {
            mOriginPhotoSize.setText (getString (R.string.hint_origin_photo));
        }
    }

    /**
     * Delivers the selection two ways: as a MediaEvent for EventBus subscribers and as the
     * RESULT_OK intent, which also carries the original flag and hands back the extra string
     * exactly as it was received.
     */
    @Override
    public void onFinishSelect(List<MediaBean> medias) {
        Intent intent = new Intent ();
        intent.putExtra ("selected_media",
                new ArrayList<MediaBean> (medias));
        intent.putExtra ("is_photo_original", isOriginPhoto);
        intent.putExtra ("extra", mMediaSelectExtra);
        MediaEvent event = new MediaEvent ();
        event.setDatas (medias);
        event.setPhotoOriginal (isOriginPhoto);
        EventBus.getDefault ().post (event);
        setResult (RESULT_OK, intent);
        finish ();
    }

    /**
     * Only local files change the total and the label; the preview style follows every item.
     */
    @Override
    public void onMediaSelect(boolean add, MediaBean media) {
        if (!media.url.startsWith ("http")) {
            File file = new File (media.url);
            long fileSize = file.length ();
            // Example: a total of 3,500 minus a removed 2,500-byte file leaves 1,000; if removals
            // go below zero, the clamp below resets the total to 0.
            if (add) {
                mSelectedFileSize += fileSize;
            } else {
                mSelectedFileSize -= fileSize;
            }
            if (mSelectedFileSize < 0) {
                mSelectedFileSize = 0;
            }
            // The label is refreshed only while the flag is on, because otherwise it shows the
            // plain hint with no size.
            if (isOriginPhoto) {
                setFileSize (isOriginPhoto);
            }
        }
        // Reads the fragment's current selection, since mMedias is not updated on each select.
        setPreviewStyle (mediaSelectorFragment.getAllSelectedMedias().size () > 0);
    }


    /**
     * An empty selection only shows a toast. Otherwise the flag and the list go into MediaCache
     * first, because the preview screen builds its pages from MediaCache.getMediaBeanList and gets
     * only the selected map, start position 0 and the flag through the intent.
     */
    void onPreview() {
        if (mediaSelectorFragment.getAllSelectedMedias ().size () == 0) {
            showToast (getString (R.string.hint_please_choose_photo));
            return;
        }
        MediaCache.THIS.setMediaIsOriginal (isOriginPhoto);
        MediaCache.THIS.saveMediaBeanList (mediaSelectorFragment.getAllSelectedMedias ());
        MediaPreviewPagerActivity.openMediaPreviewPagerActivity (this, isOriginPhoto, 0, mediaSelectorFragment.getAllSelectedMediaMap ());
    }

    void onOriginPhotoClick() {
        isOriginPhoto = !isOriginPhoto;
        setOriginal ();
    }

    /**
     * Keeps the checkbox, MediaCache, the container style and the size label in step with
     * isOriginPhoto; both the local toggle and the event handler go through here.
     */
    private void setOriginal() {
        mCheckbox.setChecked (isOriginPhoto);
        MediaCache.THIS.setMediaIsOriginal( isOriginPhoto);
        setOriginalPhotoStyle ();
        setFileSize (isOriginPhoto);
    }

    void setOriginalPhotoStyle() {
        if (isOriginPhoto) {
            mOriginPhotoSize.setTextColor (ContextCompat.getColor (this, R.color.btn_text_enable));
            mOriginPhotoContainer.setBackground (ContextCompat.getDrawable (this, R.drawable.bg_border_basecolor));
        } else {
            mOriginPhotoSize.setTextColor (ContextCompat.getColor (this, R.color.btn_text_disable));
            mOriginPhotoContainer.setBackground (ContextCompat.getDrawable (this, R.drawable.bg_border_gray));
        }
    }

    /**
     * Only changes colours; clicks are still handled, and onPreview guards against an empty
     * selection itself.
     */
    void setPreviewStyle(boolean enable) {
        if (enable) {
            mBtnPreview.setTextColor (ContextCompat.getColor (this, R.color.btn_text_enable));
            mBtnPreview.setBorderColor (ContextCompat.getColor (this, R.color.btn_border_enable));
        } else {
            mBtnPreview.setTextColor (ContextCompat.getColor (this, R.color.btn_text_disable));
            mBtnPreview.setBorderColor (ContextCompat.getColor (this, R.color.btn_border_disable));
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // 请求码为 0 且结果成功时，把返回的媒体作为选中事件发出
        if (requestCode == MediaSelectorFragment.MEDIA_SHOW_REQUEST_CODE && resultCode == RESULT_OK) {
            MediaBean media = data.getParcelableExtra ("media");
            EventBus.getDefault ().post (new MediaSelectEvent (media, true));
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the setup from initData and onCreate: clears the cached original flag and stops
        // receiving events.
        MediaCache.THIS.clearMediaOriginal ();
        EventBus.getDefault ().unregister (this);
        super.onDestroy ();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_add_story_choose_media;
    }
}
