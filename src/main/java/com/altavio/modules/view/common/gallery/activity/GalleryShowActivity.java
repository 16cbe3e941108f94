/*
 * Shows a cached gallery full screen as a pager of image fragments, with a detail fragment in the
 * bottom frame, and lets the user delete the current photo. onCreate reads the gallery from
 * MediaCache, sets up the pager and toolbar, and registers with EventBus. Each page change updates
 * the toolbar counter, rebuilds the options menu and reloads the detail fragment. A confirmed
 * delete calls GalleryService, then posts a "gallery.delete_photo" event that this same activity
 * handles in onPhotoDeleted. That handler drops the item, saves the gallery back to the cache and
 * rebuilds the pager.
 */
package com.altavio.modules.view.common.gallery.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.library.StatusBarUtil;
import com.quadaren.emptylayout.EmptyLayout;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.service.GalleryService;
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment;
import com.altavio.modules.view.common.gallery.fragment.GalleryImageFragment;
import com.altavio.modules.view.common.gallery.ui.OnBottomLayoutControlListener;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.ToastUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.views.ILoadingController;
import com.altavio.views.LoadingController;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the image fragments' callbacks: onVisible toggles the toolbar and onMediaClick closes
 * the screen.
 */
public class GalleryShowActivity extends BaseActivity implements OnBottomLayoutControlListener, GalleryImageFragment.PlayVisibilityListener {
    ILoadingController<EmptyLayout, MaterialDialog> mLoadingController;
    @BindView(com.melsadex.santu.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.gallery_fl_bottom)
    FrameLayout mBottomLayout;
    int mCurrentPosition;
    Gallery mGallery;
    GalleryDetailFragment mGalleryDetailFragment;
    private int mLastPosition;
    boolean mShowIndicator;
    boolean mShowDelete;

    /**
     * Handles the event posted by deleteItem on the main thread; the event data must be an Integer
     * position within the current list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoDeleted(EventMessage message) {
        if ("gallery.delete_photo".equals(message.action)) {
            int position = (Integer) message.data;
            mGallery.galleries.remove(position);
            // Removing the last photo leaves nothing to show, so the screen closes instead of
            // rebuilding an empty pager.
            if (mGallery.galleries.isEmpty()) {
                //没有相片了 就关闭页面
                finish();
            } else {
                MediaCache.THIS.saveGallery(mGallery);
                // A new adapter replaces the old one so the pages are built again from the
                // shortened list.
                mViewPager.setAdapter(new GalleryShowFragmentAdapter(getSupportFragmentManager()));
                // Clamps to the new last index, e.g. deleting index 4 of 5 leaves size 4 so the
                // pager moves to 3; deleting index 1 keeps 1, which now shows the photo that moved
                // up.
                mCurrentPosition = position > mGallery.galleries.size() - 1 ? (mGallery.galleries.size() - 1) : position;
                mViewPager.setCurrentItem(mCurrentPosition);
                // Rebuilds the menu so the delete icon matches the newly current item.
                getDelegate().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.gallery_show_layout;
    }

    @Override
    public void finish() {
        // Unregisters before finishing so no further events reach a closing activity; the exit
        // uses R.anim.alpha with no enter animation.
        EventBus.getDefault().unregister(this);
        super.finish();
        overridePendingTransition(0, R.anim.alpha);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ButterKnife.bind(this);
        // EventBus throws if an already registered subscriber registers again, so any earlier
        // registration is dropped first.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        setSupportActionBar(mToolbar);
        // 隐藏标题栏
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Falls back to position 1 when the caller passes no "position" extra.
        mCurrentPosition = getIntent().getIntExtra("position", 1);

        mGallery = MediaCache.THIS.getGallery();
        // Without a cached gallery nothing can be shown; the return stops the rest of onCreate
        // from dereferencing null.
        if (mGallery == null) {
            ToastUtils.showToast(this, MainApplication.getInstance().getString(R.string.hint_get_data_failure));
            finish();
            return;
        }

        mShowIndicator = getIntent().getBooleanExtra("show_indicator", true);
        mShowDelete = getIntent().getBooleanExtra("show_delete", false);

        mLoadingController = new LoadingController(this);
        StatusBarUtil.setColor(this, Color.BLACK);

        mViewPager.setAdapter(new GalleryShowFragmentAdapter(getSupportFragmentManager()));
        // The listener is added after this call, so the initial position does not go through
        // onPageSelected; mGalleryDetailFragment is assigned further down and is used there only
        // on later page changes.
        mViewPager.setCurrentItem(mCurrentPosition);
        // Keeps three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                if (mShowIndicator)
                    mToolbar.setTitle(((position + 1) + " / " + mGallery.galleries.size()));

                getDelegate().invalidateOptionsMenu();
                mGalleryDetailFragment.loadData(mGallery, position);

                mToolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts only once scrolling settles on a page other than the last handled one;
                // mLastPosition starts at 0. The current fragment comes from the adapter's
                // setPrimaryItem.
                if (state == ViewPager.SCROLL_STATE_IDLE && mLastPosition != mCurrentPosition) {
                    mLastPosition = mCurrentPosition;
                    ((GalleryShowFragmentAdapter) mViewPager.getAdapter()).getCurrentImageFragment().playPause();
                }
            }

        });

        if (mShowIndicator) {
            // The counter is one-based, e.g. position 0 of a 5-photo gallery shows "1 / 5".
            mToolbar.setTitle(((mCurrentPosition + 1) + " / " + mGallery.galleries.size()));
            mToolbar.setTitleTextColor(Color.WHITE);
        }
        mToolbar.setNavigationIcon(R.mipmap.icon_close);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The detail fragment gets the gallery, the start position and the optional serializable
        // "extras" passed by the caller.
        mGalleryDetailFragment = GalleryDetailFragment.getInstance(mGallery, mCurrentPosition, (GalleryDetailFragment.GalleryDetailExtras) getIntent().getSerializableExtra("extras"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.gallery_fl_bottom, mGalleryDetailFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete icon appears only when the caller set "show_delete" and canDeleteMedia
        // accepts the current item; mGallery is checked because onCreate may finish early with it
        // null.
        if (mGallery != null && mShowDelete && canDeleteMedia(mGallery.galleries.get(mCurrentPosition))) {
            menu.add("show_delete")
                    .setIcon(R.mipmap.icon_delete_photo)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rapid repeat taps are ignored so the delete dialog is not opened twice.
        if (LetuUtils.isFastClick()) {
            return super.onOptionsItemSelected(item);
        }
        // Matches the title string that onCreateOptionsMenu used when it added the item.
        if ("show_delete".equals(item.getTitle())) {
            showDeleteItemDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示删除弹窗
     */
    private void showDeleteItemDialog() {
        EtuDialog.Builder builder = new EtuDialog.Builder(this);
        builder.title(getString(R.string.hint_friendly));
        builder.content(getString(R.string.hint_confirm_delete));
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.delete);
        builder.onPositive(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(AlertDialog dialog, View button, View view) {
                dialog.dismiss();
                // Deletes whichever item is current at the moment the user confirms.
                deleteItem(mGallery.galleries.get(mCurrentPosition));
            }
        });
        builder.show();
    }

    private void deleteItem(Media media) {
        showLoadingDialog();
        // Sends the media id together with the ids from UserRelationsCache; the loading dialog is
        // dismissed on both success and failure.
        GalleryService.THIS.deleteGalleryByMulitUsers(media.id, UserRelationsCache.THIS.getMyChildrenWithGuardianIds()).subscribe(new DataCallback<ResponseBody>() {
            @Override
            public void successful(ResponseBody responseBody, Response response) {
                dismissDialog();
                showToast(getString(R.string.hint_delete_success));
                // mCurrentPosition is read when the response arrives and goes out as the event's
                // data for onPhotoDeleted.
                EventBus.getDefault().post(new EventMessage<>("gallery.delete_photo", Integer.valueOf(mCurrentPosition)));
            }

            @Override
            public void failed(String message, Call<ResponseBody> call) {
                dismissDialog();
                showToast(message);
            }
        });
    }

    @Override
    public void onVisible(boolean visible) {
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMediaClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Guarded because finish may already have unregistered this activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Package-visible hook for the delete check; here it accepts every media item.
     */
    boolean canDeleteMedia(Media media) {
        return true;
    }

    /**
     * Builds one GalleryImageFragment per gallery position, wired to this activity's listeners,
     * and remembers which fragment is currently primary.
     */
    private class GalleryShowFragmentAdapter extends FragmentPagerAdapter {
        private GalleryImageFragment mCurrentImageFragment;

        GalleryShowFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            GalleryImageFragment fragment = GalleryImageFragment.getInstance(mGallery, position);
            fragment.setOnBottomLayoutControlListener(GalleryShowActivity.this);
            fragment.setPlayVisibilityListener(GalleryShowActivity.this);
            return fragment;
        }

        @Override
        public int getCount() {
            // Reports zero pages when the gallery or its list is null.
            return mGallery != null && mGallery.galleries != null ? mGallery.galleries.size() : 0;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this for the page it shows, which is what getCurrentImageFragment
            // returns to the scroll listener.
            mCurrentImageFragment = (GalleryImageFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public GalleryImageFragment getCurrentImageFragment() {
            return mCurrentImageFragment;
        }
    }
}
