/*
 * Hosts a MediaSelectorFragment in which the user picks story images and videos. It tracks the
 * byte size of the picked local files and a "send original photo" flag that is mirrored in
 * MediaCache. Clicks, EventBus MediaOriginalEvent messages and selector callbacks all update that
 * shared state through setOriginal and setFileSize. The intent supplies the initial selection, the
 * limits and an opaque extra string. Those same keys are returned in the result when the selection
 * finishes.
 */
package com.altavio.modules.view.parent.story.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.constant.C;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.media.activity.MediaPreviewPagerActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaOriginalEvent;
import com.altavio.modules.view.common.selector.bean.MediaSelectEvent;
import com.altavio.modules.view.common.selector.builder.MediaSelector;
import com.altavio.modules.view.common.selector.fragment.MediaSelectorFragment;
import com.altavio.utils.UmengUtils;
import com.altavio.views.BorderTextView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseStoryMediaActivity extends BaseActivity implements MediaSelectorFragment.MediaSelectorListener {


  @BindView(R.id.tv_origin_photo_size)
  TextView mOriginPhotoSize;

  @BindView(R.id.btn_preview)
  BorderTextView mBtnPreview;

  @BindView(R.id.checkbox)
  CheckBox mCheckbox;

  @BindView(R.id.ll_origin_photo)
  LinearLayout mOriginPhotoContainer;

  private List<MediaBean> mMedias = new ArrayList<>(); //mediaSelector initially selected data
  /**
   * Upper bounds passed to the selector. When the intent omits them, they default to 30 images and
   * 3 videos.
   */
  private int mMaxSelectImage;
  private int mMaxSelectVideo;
  private String mMediaSelectExtra;
  /**
   * Running total of File.length for the selected local files. It is clamped at zero after each
   * update.
   */
  private long mSelectedFileSize = 0L;
  private boolean isOriginPhoto = false;
  private MediaSelectorFragment mediaSelectorFragment;

  @Override
  public int getLayout() {
    return R.layout.activity_add_story_choose_media;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onIsOriginalChanged(MediaOriginalEvent eventMessage) {
    isOriginPhoto = eventMessage.isOriginal();
    setOriginal();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // EventBus throws if an already registered subscriber registers again, so any earlier
    // registration is removed first.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    EventBus.getDefault().register(this);
    // initData must run before the builder below, because the builder reads mMedias and both max
    // values from it.
    initData();
    initEvent();

    mediaSelectorFragment = new MediaSelector.Builder()
      .setRequestCode(C.RequestCode.MEDIA_SELECT)
      .setActivity(this)
      .setSelectedMedias(mMedias)
      .setMaxImage(mMaxSelectImage)
      .setMaxVideo(mMaxSelectVideo)
      .setCloudShow(false)
      .setShowUploadedTag(true)
      .build().getOpenFragmentInstance();
    // After recreation the restored selector is reused instead of adding a second one.
    Fragment restoredFragment = getSupportFragmentManager().findFragmentById(com.melsadex.santu.R.id.container);
    if (restoredFragment instanceof MediaSelectorFragment) {
      mediaSelectorFragment = (MediaSelectorFragment) restoredFragment;
    }
    mediaSelectorFragment.setMediaSelectorListener(this);
    // A new selector is committed only when none was restored. commitAllowingStateLoss lets this
    // transaction proceed even if the state has already been saved.
    if (!(restoredFragment instanceof MediaSelectorFragment)) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(com.melsadex.santu.R.id.container, mediaSelectorFragment);
      transaction.commitAllowingStateLoss();
    }

    initView();
  }

  private void initData() {
    // This can be null when the extra is absent, which is why initView checks mMedias for null.
    mMedias = (List<MediaBean>) getIntent().getSerializableExtra("selected_media");
    isOriginPhoto = getIntent().getBooleanExtra("is_photo_original", false);
    mMaxSelectImage = getIntent().getIntExtra("max_image_selected", 30);
    mMaxSelectVideo = getIntent().getIntExtra("max_video_selected", 3);
    mMediaSelectExtra = getIntent().getStringExtra("extra");
    // Seeds the shared cache so that other screens reading MediaCache see the flag even before the
    // user toggles it.
    MediaCache.THIS.setMediaIsOriginal(isOriginPhoto);
  }

  private void initEvent() {
    // throttleFirst passes the first click and drops any further clicks for the next second. This
    // keeps double taps from opening the preview twice.
    RxView.clicks(mBtnPreview).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
      @Override
      public void accept(@NonNull Object o) throws Exception {
        onPreview();
      }
    });
    RxView.clicks(mOriginPhotoContainer).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
      @Override
      public void accept(@NonNull Object o) throws Exception {
        onOriginPhotoClick();
      }
    });
  }

  private void initView() {
    setOriginalPhotoStyle();
    mCheckbox.setChecked(isOriginPhoto);

    if (mMedias != null) {
      setPreviewStyle(mMedias.size() > 0);
      for (MediaBean media : mMedias) {
        // Remote entries, those whose url starts with "http", have no local file and add nothing
        // to the size.
        if (!media.url.startsWith("http")) {
          File f = new File(media.url);
          mSelectedFileSize += f.length();
        }
      }
      // File.length returns 0 for a missing file, so this clamp only matters if the running total
      // has gone negative.
      if (mSelectedFileSize < 0) {
        mSelectedFileSize = 0;
      }
      setFileSize(isOriginPhoto);
    }
  }

  private void setFileSize(boolean isOriginChoosed) {
    // The size is shown only in original mode; otherwise the label shows the plain hint without a
    // number.
    if (isOriginChoosed) {
      String sizeTemplate = getString(R.string.hint_origin_photo_size);
      mOriginPhotoSize.setText(String.format(sizeTemplate, Formatter.formatFileSize(this, mSelectedFileSize)));
    } else {
      mOriginPhotoSize.setText(getString(R.string.hint_origin_photo));
    }
  }

  @Override
  public void onFinishSelect(List<MediaBean> medias) {
    Intent intent = new Intent();
    // The list is copied into an ArrayList so that it can be put as a Serializable extra. The keys
    // mirror those read in initData, so the caller can feed the result straight back in.
    intent.putExtra("selected_media", new ArrayList<>(medias));
    intent.putExtra("is_photo_original", isOriginPhoto);
    intent.putExtra("extra", mMediaSelectExtra);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onMediaSelect(boolean isChecked, MediaBean media) {
    // Only local files change the total. For example, selecting 2 MB and 1 MB files gives 3 MB,
    // and deselecting the 2 MB file leaves 1 MB.
    if (!media.url.startsWith("http")) {
      File f = new File(media.url);
      long size = f.length();
      if (isChecked) {
        mSelectedFileSize += size;
      } else {
        mSelectedFileSize -= size;
      }
      // If a deselected file now reports more bytes than were added for it, the total is clamped
      // to 0 rather than left negative.
      if (mSelectedFileSize < 0) {
        mSelectedFileSize = 0;
      }
      if (isOriginPhoto) {
        setFileSize(isOriginPhoto);
      }
    }
    // The enabled look depends on the fragment's full selection, not on the local-file total, so
    // picking only remote media still enables preview.
    setPreviewStyle(mediaSelectorFragment.getAllSelectedMedias().size() > 0);
  }

  void onPreview() {
    umengCommonPreview();
    // An empty selection shows a hint and stops here, before the cache is written or the preview
    // opens.
    if (mediaSelectorFragment.getAllSelectedMedias().size() == 0) {
      showToast(getString(R.string.hint_please_choose_photo));
      return;
    }
    // The flag and the list are written to MediaCache before the preview activity starts. The
    // preview opens at position 0 with the fragment's selection map.
    MediaCache.THIS.setMediaIsOriginal(isOriginPhoto);
    MediaCache.THIS.saveMediaBeanList(mediaSelectorFragment.getAllSelectedMedias());
    MediaPreviewPagerActivity.openMediaPreviewPagerActivity(ChooseStoryMediaActivity.this,
      isOriginPhoto,
      0,
      mediaSelectorFragment.getAllSelectedMediaMap());
  }

  private void umengCommonPreview() {
    if (UserCache.THIS.currentRoleIsParent()) {
      UmengUtils.umengPoint(this, "parChooseStoryMediaPreview");
    } else if (UserCache.THIS.currentRoleIsTeacher()) {
      UmengUtils.umengPoint(this, "teaChooseStoryMediaPreview");
    }
  }

  void onOriginPhotoClick() {
    // Toggles the flag. setOriginal then pushes the new value to the checkbox, the cache, the
    // reporting call, the styling and the size label.
    isOriginPhoto = !isOriginPhoto;
    setOriginal();
  }

  /**
   * This single path is shared by the container click and by MediaOriginalEvent from the bus, so
   * both sources leave the same UI and cache state.
   */
  private void setOriginal() {
    mCheckbox.setChecked(isOriginPhoto);
    MediaCache.THIS.setMediaIsOriginal(isOriginPhoto);
    umengCommonOriginPhoto();
    setOriginalPhotoStyle();
    setFileSize(isOriginPhoto);
  }

  private void umengCommonOriginPhoto() {
    if (UserCache.THIS.currentRoleIsParent()) {
      // The key carries the new flag value; for a parent who turns it on, the key is
      // "parChooseStoryMediaOriginPhoto_true".
      UmengUtils.umengPoint(this, "parChooseStoryMediaOriginPhoto_" + isOriginPhoto);
    } else if (UserCache.THIS.currentRoleIsTeacher()) {
      UmengUtils.umengPoint(this, "teaChooseStoryMediaOriginPhoto_" + isOriginPhoto);
    }
  }

  void setOriginalPhotoStyle() {
    if (isOriginPhoto) {
      mOriginPhotoSize.setTextColor(ContextCompat.getColor(this, R.color.btn_text_enable));
      mOriginPhotoContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_border_basecolor));
    } else {
      mOriginPhotoSize.setTextColor(ContextCompat.getColor(this, R.color.btn_text_disable));
      mOriginPhotoContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_border_gray));
    }
  }

  void setPreviewStyle(boolean isactive) {
    if (isactive) {
      mBtnPreview.setTextColor(ContextCompat.getColor(this, R.color.btn_text_enable));
      mBtnPreview.setBorderColor(ContextCompat.getColor(this, R.color.btn_border_enable));
    } else {
      mBtnPreview.setTextColor(ContextCompat.getColor(this, R.color.btn_text_disable));
      mBtnPreview.setBorderColor(ContextCompat.getColor(this, R.color.btn_border_disable));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 0 is handled. The returned media is posted as a selected MediaSelectEvent
    // to the default EventBus for its subscribers.
    if (requestCode == 0) {
      if (resultCode == RESULT_OK) {
        MediaBean media = (MediaBean) data.getParcelableExtra("media");
        MediaSelectEvent eventMessage = new MediaSelectEvent(media, true);
        EventBus.getDefault().post(eventMessage);
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Clears the cached original flag and unregisters from EventBus before super.onDestroy.
    MediaCache.THIS.clearMediaOriginal();
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
