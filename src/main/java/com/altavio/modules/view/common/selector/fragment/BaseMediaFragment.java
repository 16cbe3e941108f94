/*
 * Shows media in a grid RecyclerView through a MediaItemAdapter and reloads the list once storage
 * permission is granted. Subclasses supply the data (refreshData), the column count, the camera
 * label and the camera action. refreshData runs on a single background thread, and its result is
 * posted to the main thread into notifyData. getInstance seeds MediaSelectorCache and the
 * arguments with pre-selected items, which onCreateView marks as selected in the adapter.
 * onDestroy shuts the executor down and clears pending main-thread posts, so results that arrive
 * late are discarded.
 */
package com.altavio.modules.view.common.selector.fragment;

import android.Manifest;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsadex.android.log.MELog;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.selector.adapter.MediaItemAdapter;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.cache.MediaSelectorCache;
import com.altavio.modules.view.common.selector.listener.OnCameraListener;
import com.altavio.modules.view.common.selector.listener.OnMediaSelectedListener;
import com.altavio.utils.PermissionHelper;
import com.altavio.views.GridSpacingItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMediaFragment extends Fragment {

    public static final String EXTRA_SELECTED_MEDIA = "selected_media";
    public static final String EXTRA_SHOW_UPLOAD_TAG = "show_uploaded_tag";
    /**
     * Derived from this object through MELog; it prefixes the lifecycle log lines and is the Log
     * tag for load failures.
     */
    private String packageName = MELog.getObjectPackageName(this);
    private MediaItemAdapter mItemAdapter;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private GridSpacingItemDecoration mGridSpacingItemDecoration;
    /**
     * Only the initial list given to the adapter; later loads reach the adapter through setData
     * instead.
     */
    private List<MediaBean> mList = new ArrayList<>();
    private OnCameraListener mOnCameraListener;
    /**
     * A single worker thread, so repeated loadData calls queue and run one at a time in order
     * rather than overlap.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);
    /**
     * Carries load results and permission retries to the main thread; onDestroy empties its queue.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Callable<List<MediaBean>> mLoadData = new Callable<List<MediaBean>>() {
        @Override
        public List<MediaBean> call() throws Exception {
            return refreshData();
        }
    };
    private boolean withPreview = true;

    private boolean mWithCrop = false;
    private int mCropWidth;
    private int mCropHeight;

    private boolean isShowUploadedTag;
    private boolean isFirst;
    private View mCurrentView;
    private OnMediaSelectedListener mOnMediaSelectedListener;

    public void setOnMediaSelectedListener(OnMediaSelectedListener onMediaSelectedListener) {
        mOnMediaSelectedListener = onMediaSelectedListener;
    }

    /**
     * Crop and preview settings are copied into the adapter only in onCreateView, so they must be
     * set before the view is created.
     */
    public BaseMediaFragment setWithCrop(boolean withCrop, int cropWidth, int cropHeight) {
        mWithCrop = withCrop;
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        return this;
    }

    public BaseMediaFragment setWithPreview(boolean me) {
        withPreview = me;
        return this;
    }

    public MediaItemAdapter getItemAdapter() {
        return mItemAdapter;
    }

    /**
     * Clears the shared MediaSelectorCache and refills it with these items, so creating another
     * fragment replaces the earlier cached selection. A null list becomes an empty ArrayList, so
     * onCreateView always has a list to iterate.
     */
    public static BaseMediaFragment getInstance(List<MediaBean> datas, BaseMediaFragment mediaFragment, boolean isShowUploadedTag) {
        Bundle bundle = new Bundle();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        MediaSelectorCache.INSTANCE.clear();
        MediaSelectorCache.INSTANCE.addAll(datas);
        bundle.putSerializable(EXTRA_SELECTED_MEDIA, (Serializable) datas);
        bundle.putBoolean(EXTRA_SHOW_UPLOAD_TAG, isShowUploadedTag);
        mediaFragment.setArguments(bundle);
        return mediaFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MELog.i(">>> " + packageName + " onCreate <<<");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        MELog.i(">>> " + packageName + " onCreateView <<<");
        // A camera click first requests the CAMERA permission; the subclass's cameraClick runs
        // only if it is granted, and otherwise a hint is shown.
        mOnCameraListener = new OnCameraListener() {
            @Override
            public String cameraText() {
                return getCameraText();
            }

            @Override
            public void onCameraClick() {
                PermissionHelper.INSTANCE.requestPermission(getActivity(), new PermissionHelper.OnPermissionRequest() {
                    @Override
                    public void allowed() {
                        cameraClick();
                    }

                    @Override
                    public void refused() {
                        PermissionHelper.INSTANCE.showRefusedHint(getContext().getString(R.string.hint_allow_open_media), getActivity());
                    }
                }, Manifest.permission.CAMERA);
            }
        };
        // Inflated without a parent, so the layout parameters of the XML root are not applied.
        mCurrentView = inflater.inflate(R.layout.selector_fragment, null);
        mRecyclerView = (RecyclerView) mCurrentView.findViewById(com.melsadex.santu.R.id.recyclerView);
        mItemAdapter = new MediaItemAdapter(getActivity(), mList);
        isShowUploadedTag = getArguments().getBoolean(EXTRA_SHOW_UPLOAD_TAG);
        isFirst = true;
        if (isShowUploadedTag) {
            // Uploaded paths, listeners and pre-selected items are all set on the adapter before
            // any data is loaded into it.
            mItemAdapter.uploaded(UserCache.THIS.getUploadedImagePathSet());
        }
        mItemAdapter.setOnMediaSelectedListener(mOnMediaSelectedListener);
        mItemAdapter.setOnCameraListener(mOnCameraListener);

        // The arguments must hold an ArrayList under EXTRA_SELECTED_MEDIA, as getInstance stores;
        // another list type fails the cast, and a missing entry fails at size().
        ArrayList<MediaBean> medias = (ArrayList<MediaBean>) getArguments().getSerializable(EXTRA_SELECTED_MEDIA);
        for (int i = 0; i < medias.size(); i++) {
            MediaBean mediaBean = medias.get(i);
            mItemAdapter.setSelected(mediaBean);
        }
        mItemAdapter.setWithPreview(withPreview);
        mItemAdapter.setWithCrop(mWithCrop, mCropWidth, mCropHeight);

        mRecyclerView.setAdapter(mItemAdapter);
        // The span count comes from the subclass; setItemDecoration sets it again and adds the
        // matching spacing.
        mGridLayoutManager = new GridLayoutManager(getActivity(), getColumnNum());
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        setItemDecoration(getColumnNum());

        mCurrentView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        return mCurrentView;
    }


    public abstract String tag();

    public abstract void cameraClick();

    public abstract String getCameraText();

    public abstract int getColumnNum();

    public abstract List<MediaBean> refreshData();

    @Override
    public void onDestroy() {
        MELog.i(">>> " + packageName + " onDestroy <<<");
        mLoadData = null;
        mExecutor.shutdown();
        mMainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public int getCropWidth() {
        return mCropWidth;
    }

    public int getCropHeight() {
        return mCropHeight;
    }

    public boolean isWithCrop() {
        return mWithCrop;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MELog.i(">>> " + packageName + " onActivityCreated <<<");
        // 刷新数据
        loadData();
    }

    public void loadData() {
        PermissionHelper.INSTANCE.requestPermission(getActivity(), new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                // Once onDestroy has shut the executor down, a late permission grant submits
                // nothing, since submitting to a shut-down executor throws.
                if (null == mExecutor || mExecutor.isShutdown()) return;
                // refreshData runs on the executor thread. notifyData is then posted to the main
                // thread.
                final Callable<List<MediaBean>> loadTask = mLoadData;
                mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<MediaBean> data = loadTask.call();
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the main thread because the fragment may
                                    // have been destroyed while refreshData was running.
                                    if (mExecutor.isShutdown()) return;
                                    notifyData(data);
                                }
                            });
                        } catch (Exception e) {
                            // A failure is only logged, and the adapter keeps the data it already
                            // shows.
                            Log.e(packageName, "refreshData failed", e);
                        }
                    }
                });
            }

            @Override
            public void refused() {
                // After the hint, loadData is scheduled again one second later; while the user
                // keeps refusing, this repeats every second until onDestroy clears mMainHandler.
                PermissionHelper.INSTANCE.showRefusedHint(MainApplication.getInstance().getString(R.string.hint_allow_access_local_file), getActivity());
                // 一段时间后再次尝试获取权限
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }, 1000);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * RecyclerView keeps every decoration added to it, so the old spacing decoration is removed
     * first; otherwise the spacing would grow on each reload.
     */
    private void setItemDecoration(int columnNum) {
        mGridLayoutManager.setSpanCount(columnNum);
        if (null != mGridSpacingItemDecoration) {
            mRecyclerView.removeItemDecoration(mGridSpacingItemDecoration);
        }
        mGridSpacingItemDecoration =
                new GridSpacingItemDecoration(columnNum, getResources().getDimensionPixelSize(
                        R.dimen.item_padding), false);
        mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);
    }

    /**
     * Runs on the main thread after each load and applies the column count again, in case
     * getColumnNum now returns a different value.
     */
    public void notifyData(List<MediaBean> datas) {
        mItemAdapter.setData(datas);
        setItemDecoration(getColumnNum());
    }

    /**
     * Asks the media scanner to index the file and reloads once the scan completes, posting the
     * reload to the main thread. It uses a new Handler, so onDestroy's clearing of mMainHandler
     * does not cancel this post; loadData then submits nothing because the executor is shut down.
     */
    public void scanFile(String path) {
        if (null != path) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    });
                }
            });
        }
    }

    public View getCurrentView() {
        return mCurrentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MELog.i(">>> " + packageName + " setUserVisibleHint <<<");
        // isFirst is false until onCreateView sets it, so the adapter is touched only after it
        // exists; from then on, each time the page becomes visible every item is redrawn.
        if (getUserVisibleHint() && isFirst) {
            mItemAdapter.notifyDataSetChanged();
        }
    }
}
