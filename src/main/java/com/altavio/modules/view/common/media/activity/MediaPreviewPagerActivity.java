/*
 * Full-screen pager that previews media and lets the user change each item's selection and the
 * original-photo flag. The pages come from MediaCache's list, while the selected map, start
 * position, flag and extra string come from the intent built by openMediaPreviewPagerActivity.
 * Each change is recorded in MediaSelectorCache and the local map and posted on EventBus as a
 * MediaSelectEvent or MediaOriginalEvent, which is how the choosing screen learns of it. Done and
 * return only finish the screen, and the mSyncingCheck flag keeps checkbox changes made by code
 * from being treated as user choices.
 */
package com.altavio.modules.view.common.media.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.view.common.media.adapter.MediaShowAdapter;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaOriginalEvent;
import com.altavio.modules.view.common.selector.bean.MediaSelectEvent;
import com.altavio.modules.view.common.selector.cache.MediaSelectorCache;
import com.altavio.views.PhotoViewPager;
import com.nispok.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MediaPreviewPagerActivity extends BaseActivity {

    public static final String EXTRA_MEDIA_LIST = "media_list";

    public static final String EXTRA_SELECTED_MEDIA_MAP = "media_list_selected";

    public static final String EXTRA_POSITION = "position";

    public static final String EXTRA_IS_ORIGINAL = "is_original";

    public static final String EXTRA_EXTRA = "extra";

    /**
     * This overload leaves EXTRA_EXTRA out, so mExtra is null in onCreate and the posted events
     * carry a null extra.
     */
    public static void openMediaPreviewPagerActivity(Context activity, boolean isOriginal, int selectPosition, LinkedHashMap<String, MediaBean> selectedMap) {
        Intent intent = new Intent();
        intent.setClass(activity, MediaPreviewPagerActivity.class);
        intent.putExtra(MediaPreviewPagerActivity.EXTRA_SELECTED_MEDIA_MAP, selectedMap);
        intent.putExtra(MediaPreviewPagerActivity.EXTRA_POSITION, selectPosition);
        intent.putExtra(MediaPreviewPagerActivity.EXTRA_IS_ORIGINAL, isOriginal);
        activity.startActivity(intent);
    }

    public static void openMediaPreviewPagerActivity(Context activity, boolean isOriginal, int selectPosition, LinkedHashMap<String, MediaBean> selectedMap, String extra) {
        Intent intent = new Intent();
        intent.setClass(activity, MediaPreviewPagerActivity.class);
        intent.putExtra(MediaPreviewPagerActivity.EXTRA_SELECTED_MEDIA_MAP, selectedMap);
        intent.putExtra(MediaPreviewPagerActivity.EXTRA_POSITION, selectPosition);
        intent.putExtra(MediaPreviewPagerActivity.EXTRA_IS_ORIGINAL, isOriginal);
        intent.putExtra(MediaPreviewPagerActivity.EXTRA_EXTRA, extra);
        activity.startActivity(intent);
    }

    @BindView(R.id.media_iv_pager)
    PhotoViewPager mViewPager;

    @BindView(R.id.media_cb_choose)
    AppCompatCheckBox mChooseMediaCheckbox;

    @BindView(R.id.meida_ll_origin_photo)
    LinearLayout mOriginalContainer;

    @BindView(R.id.media_tv_done)
    TextView mDone;

    @BindView(R.id.media_cb_original)
    AppCompatCheckBox mIsOriginalCheckbox;

    @BindView(R.id.media_iv_return)
    ImageView mReturnView;

    int mCurrentPosition;

    int mMediaMaxCount;

    String mExtra = "";

    /**
     * Keyed by media url; onCreate replaces it with the map passed in the intent.
     */
    HashMap<String, MediaBean> mSelectedMap = new LinkedHashMap();

    /**
     * Page data in adapter order, so the pager index is used directly as an index into this list.
     */
    List<MediaBean> mMediaBeanList = new ArrayList();

    boolean isOriginal;

    /**
     * True only while code sets the choose checkbox, so that onMediaCheck ignores the change it
     * triggers.
     */
    boolean mSyncingCheck;

    @Override
    public int getLayout() {
        return R.layout.media_preview_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        StatusBarUtil.setColor(this, Color.BLACK);

        // The cached items are copied into this screen's own list, so later changes to the cached
        // list do not change the pages.
        List<MediaBean> mediaBeanList = MediaCache.THIS.getMediaBeanList();
        if (null != mediaBeanList) {
            this.mMediaBeanList.clear();
            this.mMediaBeanList.addAll(mediaBeanList);
        }
        mSelectedMap = (HashMap) getIntent().getSerializableExtra(EXTRA_SELECTED_MEDIA_MAP);
        mCurrentPosition = getIntent().getIntExtra(EXTRA_POSITION, 1);
        isOriginal = getIntent().getBooleanExtra(EXTRA_IS_ORIGINAL, false);
        mExtra = getIntent().getStringExtra(EXTRA_EXTRA);

        mIsOriginalCheckbox.setChecked(isOriginal);
        // The adapter gets an empty list when the cache holds none.
        if (null == mediaBeanList) {
            mediaBeanList = Collections.emptyList();
        }
        mMediaMaxCount = 33;
        System.out.println(String.valueOf(mediaBeanList.size()));
        // Skipped for an empty list, since get(mCurrentPosition) would throw.
        if (!mMediaBeanList.isEmpty()) {
            // Changing the checked state here only shows the stored state; onMediaCheck skips it.
            mSyncingCheck = true;
            mChooseMediaCheckbox.setChecked(mSelectedMap.containsKey(mMediaBeanList.get(mCurrentPosition).url));
            mSyncingCheck = false;
            mChooseMediaCheckbox.setText(MediaSelectorCache.INSTANCE
                    .getItemPosition(mMediaBeanList.get(mCurrentPosition)));
        }

        mViewPager.setAdapter(new MediaShowAdapter(getSupportFragmentManager(), mediaBeanList, false));
        mViewPager.setCurrentItem(mCurrentPosition);
        // Each new page re-syncs the checkbox and its label to the item now shown.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                mSyncingCheck = true;
                mChooseMediaCheckbox.setChecked(mSelectedMap.containsKey(mMediaBeanList.get(mCurrentPosition).url));
                mSyncingCheck = false;
                mChooseMediaCheckbox.setText(MediaSelectorCache.INSTANCE
                        .getItemPosition(mMediaBeanList.get(mCurrentPosition)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick(R.id.media_iv_return)
    void closePage() {
        finish();
    }

    @OnClick(R.id.media_tv_done)
    void done() {
        finish();
    }

    /**
     * Posts the new flag together with mExtra, and ChooseStoryMediaActivity applies it through
     * onIsOriginalChanged.
     */
    @OnClick(R.id.meida_ll_origin_photo)
    void onOriginalCheck() {
        isOriginal = !isOriginal;
        mIsOriginalCheckbox.setChecked(isOriginal);
        EventBus.getDefault().post(new MediaOriginalEvent(isOriginal, mExtra));
    }


    @OnCheckedChanged(R.id.media_cb_choose)
    void onMediaCheck(boolean isChecked) {
        if (mSyncingCheck) {
            return;
        }
        // When canAddMedia refuses, setChecked(false) calls this method again with false, which
        // runs the removal branch: it removes the item from the cache and the map and posts a
        // remove event.
        MediaBean mediaBean = mMediaBeanList.get(mCurrentPosition);
        if (isChecked) {
            if (canAddMedia(isChecked, mediaBean)) {
                MediaSelectorCache.INSTANCE.add(mediaBean);
                mChooseMediaCheckbox.setText(MediaSelectorCache.INSTANCE.getItemPosition(mediaBean));
                mSelectedMap.put(mediaBean.url, mediaBean);
                EventBus.getDefault().post(new MediaSelectEvent(mediaBean, isChecked, mExtra));
            } else {
                mChooseMediaCheckbox.setText("");
                mChooseMediaCheckbox.setChecked(false);
            }
        } else {
            MediaSelectorCache.INSTANCE.remove(mediaBean);
            mChooseMediaCheckbox.setText("");
            mSelectedMap.remove(mediaBean.url);
            EventBus.getDefault().post(new MediaSelectEvent(mediaBean, isChecked, mExtra));
        }
    }

    /**
     * Counts by the exact type strings "video" and "picture", so values with other spellings are
     * not counted.
     */
    private int getSelectedVideoCount() {
        int count = 0;
        Collection<MediaBean> collection = mSelectedMap.values();
        for (MediaBean bean : collection) {
            if (bean.type.equals("video")) {
                ++count;
            }
        }
        return count;
    }

    private int getSelectedImageCount() {
        int count = 0;
        Collection<MediaBean> collection = mSelectedMap.values();
        for (MediaBean bean : collection) {
            if (bean.type.equals("picture")) {
                ++count;
            }
        }
        return count;
    }


    /**
     * Unticking and items already in the map always pass. Example: with 30 pictures selected, a
     * 31st picture shows a snackbar and returns false, while with 29 it returns true; videos stop
     * at 3 in the same way.
     */
    private boolean canAddMedia(boolean isChecked, MediaBean media) {
        if (!isChecked) {
            return true;
        }
        if (mSelectedMap.containsKey(media.url)) {
            return true;
        }
        if (media.isPicture()) {
            int selectedImageCount = getSelectedImageCount();
            if (selectedImageCount != 0 && selectedImageCount == 30) {
                Snackbar.with(this)
                        .text(getString(R.string.hint_choose_image_not_more, 30))
                        .show(this);
                return false;
            }
        } else {
            int selectedVideoCount = getSelectedVideoCount();
            if (selectedVideoCount != 0 && selectedVideoCount == 3) {
                Snackbar.with(this)
                        .text(getString(R.string.hint_choose_video_not_more, 3))
                        .show(this);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
