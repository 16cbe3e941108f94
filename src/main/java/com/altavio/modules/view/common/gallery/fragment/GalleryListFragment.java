/*
 * Shows one user's media items in a three-column grid with pull-to-refresh and cursor-based
 * paging, filled through GalleryPresenter, which reports back through refreshComplete,
 * loadmoreComplete, stopLoad and showEmpty. mMedias is the list handed to the adapter, so every
 * change to it is followed by notifyDataSetChanged. mGallery holds the same items in the same
 * order plus the paging cursor, and it is put in MediaCache when an item is tapped so
 * GalleryShowActivity can read it. EventBus messages for bulk creation, photo deletion and upload
 * success trigger a refresh or a removal. initView must run before any refresh because it creates
 * the presenter and the adapter.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.gallery.adapter.GalleryListAdapter;
import com.altavio.modules.view.common.gallery.presenter.GalleryPresenter;
import com.altavio.modules.view.common.gallery.ui.IGalleryView;
import com.altavio.modules.view.common.slientupload.UploadScheduleEvent;
import com.altavio.utils.StringUtils;
import com.altavio.views.CommonEmptyView;
import com.altavio.views.GridSpacingItemDecoration;
import com.altavio.views.IBackToContentTopView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryListFragment extends BaseLoadDataSupportFragment implements IGalleryView, IBackToContentTopView {
    /**
     * The spacing decoration and the grid layout manager both use this span count, so they lay out
     * the same number of columns.
     */
    private final int RECYCLEVIEW_GRID_SPAN_COUNT = 3;
    @BindView(R.id.main_view)
    RecyclerView mRecycleView;
    @BindView(R.id.gallery_srl_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.gallery_empty)
    CommonEmptyView mEmptyView;
    /**
     * An empty value means no user filter. A "-1" argument is turned into "" in initView, and
     * isUploadingGalleryContainsChild treats "" as matching every upload.
     */
    String mUserId = "";
    /**
     * Holds the cursor from the last page received; an empty value turns load-more off.
     */
    String mCursor = "";
    GalleryPresenter mGalleryPresenter;
    GalleryListAdapter mGalleryAdapter;
    /**
     * Stays null until the first refreshComplete, and later calls rely on it being set.
     */
    Gallery mGallery;
    List<Media> mMedias = new ArrayList<>();

    boolean mHasLoaded = false;
    /**
     * When true, showEmpty shows only the empty image and leaves out the hint text.
     */
    boolean isConsiderParentMainDisplayChild = false;

    /**
     * The id is stored as a string under "user_id"; passing -1 ends up as an empty mUserId, which
     * means no user filter.
     */
    public static GalleryListFragment getInstance(int userId) {
        GalleryListFragment fragment = new GalleryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", String.valueOf(userId));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // Unregistering first lets onCreateView run again on the same instance, since EventBus
        // refuses to register a subscriber twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        // The presenter and adapter must exist before anything calls autoRefresh or loadData.
        initView();
        onVisible();
    }

    @Override
    public int getLayout() {
        return R.layout.gallery_list_layout;
    }

    /**
     * setRefreshing(true) only shows the spinner and does not fire the OnRefreshListener, so the
     * first page of 30 is requested here directly. The null check skips the call while the views
     * are not bound.
     */
    public void autoRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
            mGalleryPresenter.refreshChildPhotos(mUserId, 30);
        }
    }

    private void initView() {
        mGalleryPresenter = new GalleryPresenter(this);
        // The argument is read only while mUserId is still empty; for example, getInstance(-1)
        // gives "-1", which the next check turns into "".
        if (StringUtils.isEmpty(mUserId)) {
            mUserId = getArguments().getString("user_id");
        }
        if (mUserId.equals(String.valueOf(-1))) {
            mUserId = "";
        }
        mRecycleView.addItemDecoration(new GridSpacingItemDecoration(RECYCLEVIEW_GRID_SPAN_COUNT, getResources().getDimensionPixelSize(R.dimen.item_padding), false));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), RECYCLEVIEW_GRID_SPAN_COUNT);
        mRecycleView.setLayoutManager(layoutManager);

        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.baseColor));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mGalleryPresenter.refreshChildPhotos(mUserId, 30);
            }
        });
        mGalleryAdapter = new GalleryListAdapter(mMedias);
        mGalleryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mGalleryPresenter.loadMoreChildPhotos(mUserId, mCursor, 30);
            }
        });
        // Load-more starts off and is switched on by refreshComplete only when a cursor comes
        // back, so no next page is asked for before the first one arrives.
        mGalleryAdapter.setEnableLoadMore(false);
        mGalleryAdapter.bindToRecyclerView(mRecycleView);
        mGalleryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mMedias, which mirrors mGallery.galleries, so the same
                // index points into the cached gallery.
                Intent intent = new Intent(getActivity(), GalleryShowActivity.class);
                intent.putExtra("position", position);
                MediaCache.THIS.saveGallery(mGallery);
                intent.putExtra("show_indicator", false); //数据在缓存中，没有必要传递
                intent.putExtra("show_delete", true); //可以删除
                GalleryDetailFragment.GalleryDetailExtras extras = new GalleryDetailFragment.GalleryDetailExtras();
                extras.showRating = false;
                extras.showShare = false;
                extras.showTags = false;
                intent.putExtra("extras", extras);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Replaces the whole list with the first page. The cursor and user are stored before the
     * emptiness check, and an empty page returns early through showEmpty without changing the
     * load-more setting.
     */
    @Override
    public void refreshComplete(Gallery object) {
        stopLoad();
        mCursor = object.cursor;
        mGallery = object;
        mGallery.mCurrentUser = mUserId;
        // A null list is replaced with an empty one so isEmpty here and the removals in
        // onPhotoDeleted can use it.
        if (mGallery.galleries == null) {
            mGallery.galleries = new ArrayList<>();
        }
        if (mGallery.galleries.isEmpty()) {
            showEmpty();
            return;
        } else {
            mEmptyView.hide();
        }

        // Clearing and refilling keeps the same list instance the adapter was built with.
        mMedias.clear();
        mMedias.addAll(mGallery.galleries);
        mGalleryAdapter.notifyDataSetChanged();
        // For example, an empty cursor turns load-more off, and a non-empty one lets the adapter
        // call loadMoreChildPhotos with it.
        mGalleryAdapter.setEnableLoadMore(!StringUtils.isEmpty(mCursor));
    }

    /**
     * Appends the next page to both mGallery and mMedias so that their indices stay aligned for
     * clicks and deletions.
     */
    @Override
    public void loadmoreComplete(Gallery object) {
        mCursor = object.cursor;
        if (object.galleries == null) {
            object.galleries = new ArrayList<>();
        }
        mGallery.addAll(object);
        mMedias.addAll(object.galleries);
        mGalleryAdapter.notifyDataSetChanged();
        mGalleryAdapter.setEnableLoadMore(!StringUtils.isEmpty(mCursor));
    }

    @Override
    public void stopLoad() {
        mRefreshLayout.setRefreshing(false);
        mGalleryAdapter.loadMoreComplete();
    }

    @Override
    public void showEmpty() {
        stopLoad();
        mMedias.clear();
        mGalleryAdapter.notifyDataSetChanged();
        if (getActivity() != null) {
            if (isConsiderParentMainDisplayChild) {
                mEmptyView.showEmpty("", R.mipmap.bg_empty_cloud_gallery);
            } else {
                mEmptyView.showEmpty(getString(R.string.hint_none_cloud_gallery), R.mipmap.bg_empty_cloud_gallery);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void loadData() {
        autoRefresh();
    }

    @Override
    public void onBackToContentTop() {
        if (mRecycleView != null) {
            mRecycleView.smoothScrollToPosition(0);
        }
    }

    /**
     * 判断收到的 Page Event 拍照/录像 是否与当前显示页面内容相关联。
     */
    private boolean isUploadingGalleryContainsChild(List<Integer> refUsers) {
        // With no user filter every upload counts. Otherwise mUserId is parsed as an Integer: "42"
        // matches a list containing 42.
        if (StringUtils.isEmpty(mUserId)) {
            return true;
        }
        return refUsers.contains(Integer.valueOf(mUserId));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadGallery(EventMessage event) {
        // A bulk creation refetches the first page.
        if ("gallery.bulkcreate".equals(event.action)) {
            autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoDeleted(EventMessage event) {
        if ("gallery.delete_photo".equals(event.action)) {
            // The event data is the index of the removed item. It is unboxed and removed from both
            // lists at the same index so they stay aligned.
            int position = (int) event.data;
            mGallery.galleries.remove(position);
            mMedias.remove(position);
            mGalleryAdapter.notifyDataSetChanged();
            // The null check confirms the views are still bound before the empty view is shown.
            if (mMedias.isEmpty() && mRefreshLayout != null) {
                showEmpty();
            }
        }
    }

    /**
     * PageEvent 拍照/录像上传成功 消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadSuccess(UploadScheduleEvent<Gallery> event) {
        if ("gallery.upload.success".equals(event.action)) {
            // Only the first uploaded item's users are checked. With a user filter, an empty list
            // means no refresh.
            List<Integer> refUsers = new ArrayList<>();
            if (event.data.galleries != null && !event.data.galleries.isEmpty()) {
                refUsers = event.data.galleries.get(0).users;
            }

            if (mRefreshLayout != null && isUploadingGalleryContainsChild(refUsers)) {
                autoRefresh();
            }
        }
    }
}
