/*
 * Shows media given by URL full screen in a pager, started either with a list and a start position
 * or with a single media item. Both starter methods put serializable extras that onCreate reads
 * back. The pager is set up only when a non-empty list or a single item arrived; otherwise a toast
 * is shown. The adapter's getItem prefers the list, while getCount returns one page when the
 * single item has a non-empty URL.
 */
package com.altavio.modules.view.common.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.jaeger.library.StatusBarUtil;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.pojo.media.MediaCommon;
import com.altavio.modules.view.common.gallery.fragment.GalleryShowByUrlFragment;
import com.altavio.utils.StringUtils;
import com.altavio.views.PhotoViewPager;

import java.util.ArrayList;

public class GalleryShowByUrlActivity extends BaseActivity {
    @BindView(R.id.pvp_viewpager)
    PhotoViewPager mViewPagetr;
    ArrayList<MediaCommon> mMediaList;
    MediaCommon mMedia;
    int mCurrentPosition;

    public static void startActivityByUrlList(Context context, ArrayList<MediaCommon> mediaUrlList, int currentPosition) {
        Intent intent = new Intent(context, GalleryShowByUrlActivity.class)
                .putExtra("mediaList", mediaUrlList)
                .putExtra("currentPosition", currentPosition);
        context.startActivity(intent);
    }

    public static void startActivityByUrl(Context context, MediaCommon media) {
        Intent intent = new Intent(context, GalleryShowByUrlActivity.class)
                .putExtra("media", media);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mMediaList = (ArrayList<MediaCommon>) getIntent().getSerializableExtra("mediaList");
        mMedia = (MediaCommon) getIntent().getSerializableExtra("media");
        // Defaults to the first page; the single-item starter never sets this extra.
        mCurrentPosition = getIntent().getIntExtra("currentPosition", 0);

        // On missing data the activity stays open with no adapter, showing only the toast.
        if ((mMediaList != null && mMediaList.size() > 0) || mMedia != null) {
            StatusBarUtil.setColor(this, Color.BLACK);
            handleViewPager();
        } else {
            showToast(getString(R.string.hint_get_data_failure));
        }
    }

    private void handleViewPager() {
        mViewPagetr.setAdapter(new GalleryShowByUrlFragmentAdapter(getSupportFragmentManager()));
        mViewPagetr.setCurrentItem(mCurrentPosition);
    }

    @Override
    public int getLayout() {
        return R.layout.gallery_show_by_url_layout;
    }

    private class GalleryShowByUrlFragmentAdapter extends FragmentPagerAdapter {

        GalleryShowByUrlFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // List pages get their index and the list size; a single item is built with index 0
            // and size 0.
            return mMediaList != null && mMediaList.size() > 0 ?
                    GalleryShowByUrlFragment.getInstanceByType(mMediaList.get(position).url, position, mMediaList.size(), mMediaList.get(position).type) :
                    GalleryShowByUrlFragment.getInstanceByType(mMedia.url, 0, 0, mMedia.type);
        }

        @Override
        public int getCount() {
            // Example: a 3-item list and no single media gives 3; a single media with a URL gives
            // 1.
            if (mMediaList == null && StringUtils.isEmpty(mMedia.url)) {
                return 0;
            } else if (mMedia != null && StringUtils.isNotEmpty(mMedia.url)) {
                return 1;
            } else {
                return mMediaList.size();
            }
        }
    }
}
