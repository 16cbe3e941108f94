/*
 * Shows media fetched by GalleryPresenter as a three-column selectable grid, with pull-to-refresh
 * and cursor-paged load-more, and pre-selects media passed in by the caller. getInstance packs the
 * user id and the preselected list into arguments. onCreateView registers on the EventBus, builds
 * the adapter and starts the first refresh. The presenter calls back refreshComplete,
 * loadmoreComplete, stopLoad or showEmpty. The completion handlers replace or append to
 * mMediaBeanList, the list the adapter reads, and store the cursor for the next page. Selection
 * changes made elsewhere arrive as MediaSelectEvent and are mirrored into the adapter.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.view.common.gallery.presenter.GalleryPresenter;
import com.altavio.modules.view.common.gallery.ui.IGalleryGuargianView;
import com.altavio.modules.view.common.selector.adapter.MediaItemAdapter;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaSelectEvent;
import com.altavio.modules.view.common.selector.listener.OnMediaSelectedListener;
import com.altavio.utils.LetuUtils;
import com.altavio.views.CommonEmptyView;
import com.altavio.views.GridSpacingItemDecoration;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryCloudChooseFragment extends BaseSupportFragment implements IGalleryGuargianView, PullLoadMoreRecyclerView.PullLoadMoreListener {

    public static final String EXTRA_SELECTED_MEDIA = "selected_media";
    @BindView(R.id.main_view)
    PullLoadMoreRecyclerView mRecycleView;
    @BindView(R.id.gallery_empty)
    CommonEmptyView mEmptyView;
    MediaItemAdapter mGalleryAdapter;
    private final int RECYCLEVIEW_GRID_SPAN_COUNT = 3;

    /**
     * Cursor returned with the latest page and sent back on load-more; an empty string until the
     * first refresh returns.
     */
    String mCursor = "";
    /**
     * The adapter is built over this exact list, so the refresh and load-more handlers edit it in
     * place and then notify.
     */
    List<MediaBean> mMediaBeanList = new ArrayList<>();
    GalleryPresenter mGalleryPresenter;
    int mUserId;

    private OnMediaSelectedListener mOnMediaSelectedListener;

    /**
     * Must be called before the view is created, since initView copies the current listener into
     * the adapter only once.
     */
    public void setOnMediaSelectedListener(OnMediaSelectedListener mOnMediaSelectedListener) {
        this.mOnMediaSelectedListener = mOnMediaSelectedListener;
    }

    public static GalleryCloudChooseFragment getInstance(List<MediaBean> medias, int userId) {
        GalleryCloudChooseFragment fragment = new GalleryCloudChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        // A null list is replaced by an empty one so initView can iterate it without a null check;
        // the cast relies on the given list being Serializable, as ArrayList is.
        bundle.putSerializable(EXTRA_SELECTED_MEDIA, (Serializable) (medias == null ? new ArrayList<MediaBean>() : medias));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delivered on the main thread, so the adapter is changed on the UI thread. Events that arrive
     * before initView has built the adapter are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mediaSelect(MediaSelectEvent event) {
        if (mGalleryAdapter != null) {
            if (event.isSelected()) {
                mGalleryAdapter.select(Collections.singletonList(event.getMediaBean()));
            } else {
                mGalleryAdapter.unSelect(Collections.singletonList(event.getMediaBean()));
            }
        }
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // Unregistering first keeps a repeated onCreateView from registering twice, which EventBus
        // would reject.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        mGalleryPresenter = new GalleryPresenter(this);
        mUserId = getArguments().getInt("user_id");

        mGalleryAdapter = new MediaItemAdapter(getActivity(), mMediaBeanList);
        mGalleryAdapter.setEditable(true);
        mGalleryAdapter.setTakeMedia(false);
        mGalleryAdapter.setOnMediaSelectedListener(mOnMediaSelectedListener);
        mRecycleView.setGridLayout(RECYCLEVIEW_GRID_SPAN_COUNT);
        mRecycleView.addItemDecoration(new GridSpacingItemDecoration(RECYCLEVIEW_GRID_SPAN_COUNT
                , getResources().getDimensionPixelSize(R.dimen.item_padding), false));
        //修改增删item时候的动画
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        // Marks each preselected item in the adapter before it is attached and before the first
        // page is requested.
        List<MediaBean> selectedMedia = (List<MediaBean>) getArguments().getSerializable(EXTRA_SELECTED_MEDIA);
        for (int i = 0; i < selectedMedia.size(); i++) {
            MediaBean mediaBean = selectedMedia.get(i);
            mGalleryAdapter.setSelected(mediaBean);
        }
        mRecycleView.setAdapter(mGalleryAdapter);
        mRecycleView.setOnPullLoadMoreListener(this);
        // Shows the spinner at once, because this first onRefresh is called directly rather than
        // by a user pull.
        mRecycleView.setRefreshing(true);
        mRecycleView.getSwipeRefreshLayout().setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.baseColor));
        onRefresh();
    }


    @Override
    public int getLayout() {
        return R.layout.gallery_choose_list_layout;
    }

    @Override
    public void refreshComplete(PagingResponse<Media> photoRepsonseCursor) {
        // Replaces the whole list with the new first page, so pages loaded earlier are discarded
        // on refresh.
        mCursor = photoRepsonseCursor.cursor;
        mMediaBeanList.clear();
        mMediaBeanList.addAll(LetuUtils.convertGalleryMedia(photoRepsonseCursor.results));
        mGalleryAdapter.notifyDataSetChanged();
        // A null page, or one with fewer than 20 items, turns off load-more. Any other page turns
        // it back on.
        if (photoRepsonseCursor.results == null || photoRepsonseCursor.results.size() < 20) {
            mRecycleView.setPushRefreshEnable(false);
        } else {
            mRecycleView.setPushRefreshEnable(true);
        }
    }

    @Override
    public void loadmoreComplete(PagingResponse<Media> photoRepsonseCursor) {
        mCursor = photoRepsonseCursor.cursor;
        // Appends to the current list. Unlike refresh, a full page never re-enables load-more
        // here, so once it is off it stays off until the next refresh.
        mMediaBeanList.addAll(LetuUtils.convertGalleryMedia(photoRepsonseCursor.results));
        mGalleryAdapter.notifyDataSetChanged();
        if (photoRepsonseCursor.results == null || photoRepsonseCursor.results.size() < 20) {
            mRecycleView.setPushRefreshEnable(false);
        }
    }

    @Override
    public void stopLoad() {
        mRecycleView.setPullLoadMoreCompleted();
    }




    @Override
    public void showEmpty() {
        mRecycleView.setVisibility(View.GONE);

        // Hides the grid and asks the empty view to show the no-cloud-gallery text and image.
        mEmptyView.showEmpty(getString(R.string.hint_none_cloud_gallery), R.mipmap.bg_empty_cloud_gallery);
    }

    @Override
    public void onRefresh() {
        // Requests 30 items per page, while the completion handlers turn load-more off only for
        // pages under 20. For example, a refresh that returns 25 items leaves load-more on.
        mGalleryPresenter.refreshPhotosGuardianByMe(30);
    }

    @Override
    public void onLoadMore() {
        // Passes the cursor stored by the last refresh or load-more, so each new page follows on
        // from the last one received.
        mGalleryPresenter.loadMorePhotosGuardianByMe(mCursor, 30);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so no event reaches the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
