/*
 * Hosts the media picker. It copies limits and flags from its arguments into static fields, builds
 * a ViewPager of image, video and cloud-gallery tabs, and keeps the running selection in
 * mSelectedMap keyed by URL. Tabs call onSelect before selecting an item, so the count, size and
 * duration limits can veto it. MediaSelectBean events on the event bus then add or remove the item
 * and rebuild the toolbar count. The confirm item hands the selection to MediaSelectorListener,
 * while the close button either returns it as an activity result or just finishes; the static
 * fields are shared, so the most recently created instance's arguments are what every instance
 * reads.
 */
package com.altavio.modules.view.common.selector.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.view.common.gallery.fragment.GalleryCloudChooseFragment;
import com.altavio.modules.view.common.selector.adapter.SelectorFragmentPagerAdapter;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaSelectBean;
import com.altavio.modules.view.common.selector.bean.MediaSelectEvent;
import com.altavio.modules.view.common.selector.listener.OnMediaSelectedListener;
import com.altavio.utils.LetuUtils;
import com.nispok.snackbar.Snackbar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaSelectorFragment extends BaseSupportFragment implements OnMediaSelectedListener {

    /**
     * Per-type caps, overwritten from the arguments in onCreateView; being static, they are shared
     * by all instances.
     */
    public static int MAX_IMAGE_SELECT = 7;
    public static int MAX_VIDEO_SELECTED = 2;
    /**
     * Request code 0, for the preview screen; a RESULT_OK result from it reposts the returned
     * media as selected.
     */
    public static final int MEDIA_SHOW_REQUEST_CODE = 0x000;
    private BaseMediaFragment mImageFragment;
    private BaseMediaFragment mVideoFragment;
    private GalleryCloudChooseFragment mCloudFragment;
    /**
     * Recomputed in onCreateView as image cap plus video cap; with the default arguments that is 7
     * + 2 = 9.
     */
    private int mSelectedLimit = 9;
    /**
     * Keyed by media URL, so one file counts once; insertion order is the order handed to
     * listeners and returned as the result.
     */
    private LinkedHashMap<String, MediaBean> mSelectedMap = new LinkedHashMap<>();
    public static Class mNextStepActivity;
    public static String mExtra;
    public static boolean mIsMustChoose;
    public static boolean mShowUploadedTag;
    public static boolean mSaveDataOnClose;
    /**
     * For both this byte-size cap and the duration cap, 0 means no limit; see onSelect.
     */
    public static int mMaxImageSize;
    public static int mMaxVideoDuration;

    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    @BindView(com.melsadex.santu.R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    private MediaSelectorListener mMediaSelectorListener;

    public void setMediaSelectorListener(MediaSelectorListener mediaSelectorListener) {
        mMediaSelectorListener = mediaSelectorListener;
    }

    @Override
    public int getLayout() {
        return R.layout.selector_fragment_layout;
    }

    @Override
    public void onCreateView(@Nullable View view, @Nullable Bundle savedInstanceState) {
        // Unregistering first keeps a rebuilt view on the same instance from registering twice,
        // which EventBus refuses with an exception.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        MAX_IMAGE_SELECT = getArguments().getInt("max_image_selected", 7);
        MAX_VIDEO_SELECTED = getArguments().getInt("max_video_selected", 2);
        mNextStepActivity = (Class) getArguments().get("net_step_activity");
        mExtra = getArguments().getString("extra");
        mIsMustChoose = getArguments().getBoolean("must_choosed");
        mShowUploadedTag = getArguments().getBoolean("show_uploaded_tag");
        mSaveDataOnClose = getArguments().getBoolean("save_data_on_close");
        mMaxImageSize = getArguments().getInt("max_image_size", 0);
        mMaxVideoDuration = getArguments().getInt("max_video_duration", 0);
        mSelectedLimit = MAX_IMAGE_SELECT + MAX_VIDEO_SELECTED;
        // initViews must run before initToolBar: it seeds mSelectedMap from the selected_media
        // argument, so the confirm item shows the right count from the start.
        initViews();
        initToolBar();
        initTabs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaSelect(MediaSelectBean mediaSelectBean) {
        // Removing a URL that is absent does nothing; in both cases the toolbar is rebuilt so its
        // count matches the map.
        if (mediaSelectBean.selected) {
            mSelectedMap.put(mediaSelectBean.mediaBean.url, mediaSelectBean.mediaBean);
        } else {
            mSelectedMap.remove(mediaSelectBean.mediaBean.url);
        }
        initToolBar();
        if (mMediaSelectorListener != null) {
            mMediaSelectorListener.onMediaSelect(mediaSelectBean.selected, mediaSelectBean.mediaBean);
        }
    }

    private void initToolBar() {
        mToolbar.setNavigationIcon(R.mipmap.icon_close);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mToolbar.setTitle(R.string.choose);
        String key = getString(R.string.title_media_sure);
        // This method runs on every selection change, so the old confirm item is cleared first;
        // without that, items would pile up.
        mToolbar.getMenu().clear();
        // The title resource is formatted with the map size; for example, three chosen items give
        // it the number 3.
        MenuItem menuItem = mToolbar.getMenu().add(String.format(key, mSelectedMap.size()));
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (LetuUtils.isFastClick()) {
                    return false;
                }
                // With must_choosed set, confirming an empty selection only shows a hint and
                // notifies no listener.
                if (mIsMustChoose && (getSelectedImageCount() + getSelectedVideoCount() == 0)) {
                    Snackbar.with(getActivity()).text(R.string.hint_at_least_one_image_or_video).show(getActivity());
                    return false;
                }
                if (mMediaSelectorListener != null) {
                    // The listener receives a fixed-size list built from a fresh array of the
                    // map's values, in insertion order.
                    mMediaSelectorListener.onFinishSelect(Arrays.asList(mSelectedMap.values().toArray(new MediaBean[0])));
                }
                return false;
            }
        });
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With save_data_on_close, closing returns the selection under selected_media,
                // together with the extra string, as RESULT_OK. Otherwise the activity finishes
                // with no result set.
                if (mSaveDataOnClose) {
                    Intent intent = new Intent();
                    intent.putExtra("selected_media", (Serializable) Arrays.asList(mSelectedMap.values().toArray(new MediaBean[0])));
                    intent.putExtra("extra", mExtra);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    // 不能保存，返回主页面
                    getActivity().finish();
                }
            }
        });
    }

    private void initViews() {
        // A limit of 3 keeps up to three pages alive on each side, so none of the at most three
        // tabs is destroyed while swiping.
        mViewPager.setOffscreenPageLimit(3);
        // The tab list is built inside an anonymous ArrayList initializer, which also fills
        // mSelectedMap from the selected_media argument before any tab is created.
        mViewPager.setAdapter(new SelectorFragmentPagerAdapter(((AppCompatActivity) getActivity()).getSupportFragmentManager(), new ArrayList<Fragment>() {
            {
                List<MediaBean> selectedMedias = (List<MediaBean>) getArguments().getSerializable("selected_media");
                if (selectedMedias != null) {
                    for (int i = 0; i < selectedMedias.size(); i++) {
                        MediaBean mediaBean = selectedMedias.get(i);
                        System.out.println(mediaBean.url);
                        mSelectedMap.put(mediaBean.url, mediaBean);
                    }
                }
                // video_only drops the image tab and image_only drops the video tab. cloud_only
                // defaults to true, so the cloud tab appears unless the flag is passed as false.
                if (!getArguments().getBoolean("video_only", false)) {
                    mImageFragment = ImageFragment.getInstance(selectedMedias, new ImageFragment(), mShowUploadedTag);
                    mImageFragment.setOnMediaSelectedListener(MediaSelectorFragment.this);
                    mImageFragment.setWithPreview(getArguments().getBoolean("with_preview"));
                    add(mImageFragment);
                }
                if (!getArguments().getBoolean("image_only", false)) {
                    mVideoFragment = VideoFragment.getInstance(selectedMedias, new VideoFragment(), mShowUploadedTag);
                    mVideoFragment.setOnMediaSelectedListener(MediaSelectorFragment.this);
                    mVideoFragment.setWithPreview(getArguments().getBoolean("with_preview"));
                    add(mVideoFragment);
                }
                if (getArguments().getBoolean("cloud_only", true)) {
                    // The cloud tab is given the current user's profile id from OrgCache.
                    mCloudFragment = GalleryCloudChooseFragment.getInstance(selectedMedias, OrgCache.THIS.getMyProfile().id);
                    mCloudFragment.setOnMediaSelectedListener(MediaSelectorFragment.this);
                    add(mCloudFragment);
                }
            }
        }));
        // The tab strip is shown only when more than one page exists.
        if (mViewPager.getAdapter().getCount() > 1) {
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    private void initTabs() {
    }

    /**
     * Counts by the type string that the capture flows set to video or picture; a bean with a null
     * type would throw a NullPointerException here.
     */
    private int getSelectedVideoCount() {
        int count = 0;
        for (MediaBean mediaBean : mSelectedMap.values()) {
            if (mediaBean.type.equals("video")) {
                count += 1;
            }
        }
        return count;
    }

    private int getSelectedImageCount() {
        int count = 0;
        for (MediaBean mediaBean : mSelectedMap.values()) {
            if (mediaBean.type.equals("picture")) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public boolean onSelect(boolean selected, MediaBean mediaBean) {
        // Returns whether the tab may apply the change. Deselection is always allowed, and picking
        // a URL already in the map passes without any limit check.
        if (!selected) return true;
        if (mSelectedMap.containsKey(mediaBean.url)) {
            return true;
        }
        if (mediaBean.isPicture()) {
            int count = getSelectedImageCount();

            // The URL is treated as a local file path; File.length gives 0 for a missing file, so
            // such a file never trips the size limit.
            File file = new File(mediaBean.url);
            // Because of <=, a file exactly at the limit is refused; for example, with a 1048576
            // limit, a 1048576-byte file is rejected.
            if (mMaxImageSize != 0 && mMaxImageSize <= file.length()) {
                Snackbar.with(getActivity())
                        .text(String.format(getString(R.string.hint_select_max_image_count), Formatter.formatFileSize(getActivity(), mMaxImageSize)))
                        .show(getActivity());
                return false;
            }
            // Blocks only when the count equals the cap exactly. With a cap of 7, the eighth image
            // is refused once seven are chosen; a cap of 0 never blocks.
            if (count != 0 && count == MAX_IMAGE_SELECT) {
                Snackbar.with(getActivity()).text(getString(R.string.hint_choose_image_not_more, MAX_IMAGE_SELECT)).show(getActivity());
                return false;
            }
        } else {
            // Duration is compared directly with the limit, and the hint divides the limit down to
            // whole minutes as milliseconds, for example 180000 / 60 / 1000 = 3.
            if (mMaxVideoDuration != 0 && mediaBean.duration > mMaxVideoDuration) {
                Snackbar.with(getActivity())
                        .text(String.format(getString(R.string.hint_select_max_video_duration), mMaxVideoDuration / 60 / 1000))
                        .show(getActivity());
                return false;
            }
            int count = getSelectedVideoCount();
            if (count != 0 && count == MAX_VIDEO_SELECTED) {
                Snackbar.with(getActivity()).text(getString(R.string.hint_choose_video_not_more, MAX_VIDEO_SELECTED)).show(getActivity());
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 0, the media from the preview screen is reposted as selected so the
        // matching tab marks it. Codes 1000 and 1001 reload the image and video tabs.
        switch (requestCode) {
            case MediaSelectorFragment.MEDIA_SHOW_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    MediaBean mediaBean = data.getParcelableExtra("media");
                    EventBus.getDefault().post(new MediaSelectEvent(mediaBean, true));
                }
                break;
            case 1000:
                mImageFragment.loadData();
                break;

            case 1001:
                mVideoFragment.loadData();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here means the bus no longer holds the destroyed fragment or delivers
        // events to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public List<MediaBean> getAllSelectedMedias() {
        // A fixed-size list over a fresh array, so it does not follow later selection changes.
        return Arrays.asList(mSelectedMap.values().toArray(new MediaBean[0]));
    }

    public LinkedHashMap<String, MediaBean> getAllSelectedMediaMap() {
        // Returns the live map itself, so a caller's edits change the selection directly without
        // rebuilding the toolbar.
        return mSelectedMap;
    }

    /**
     * Implemented by the host: onMediaSelect fires after each applied selection change, and
     * onFinishSelect fires when the confirm item is tapped.
     */
    public interface MediaSelectorListener {
        void onMediaSelect(boolean selected, MediaBean mediaBean);

        void onFinishSelect(List<MediaBean> selectedMedias);
    }
}
