/*
 * Fetches gallery pages from GalleryService and pushes the results to a view. Two methods load a
 * child's gallery for an IGalleryView, and two load media guarded by the current user for an
 * IGalleryGuargianView. Every request calls stopLoad on both success and failure, then either
 * hands over the page or shows the error text as a toast. Refresh and load-more differ only in the
 * cursor passed and the view method called.
 */
package com.altavio.modules.view.common.gallery.presenter;

import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.service.GalleryService;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.gallery.ui.IGalleryGuargianView;
import com.altavio.modules.view.common.gallery.ui.IGalleryView;

import retrofit2.Call;
import retrofit2.Response;

public class GalleryPresenter {
    private IGalleryView mGalleryView;
    private IGalleryGuargianView mGalleryGuargianView;

    /**
     * Each constructor sets one view and leaves the other null. A presenter built here must only
     * be used for the child-photo methods, and one built from the other constructor only for the
     * guardian methods.
     */
    public GalleryPresenter(IGalleryView galleryView) {
        mGalleryView = galleryView;
    }

    public GalleryPresenter(IGalleryGuargianView galleryGuargianView) {
        mGalleryGuargianView = galleryGuargianView;
    }

    public void refreshChildPhotos(String id, int pageSize) {
        // Passes a null cursor where loadMoreChildPhotos passes the next one; the reply's user
        // column updates the user cache before the view is notified.
        GalleryService.THIS.getChildGallery(id, null, pageSize).subscribe(new DataCallback<Gallery>() {
            @Override
            public void successful(Gallery gallery, Response response) {
                UserService.THIS.updateUserCache(gallery.getUserColumn());
                mGalleryView.stopLoad();
                mGalleryView.refreshComplete(gallery);
            }

            @Override
            public void failed(String error, Call<Gallery> call) {
                mGalleryView.stopLoad();
                mGalleryView.showToast(error);
            }
        });
    }

    public void loadMoreChildPhotos(String id, String nextCursor, int pageSize) {
        GalleryService.THIS.getChildGallery(id, nextCursor, pageSize).subscribe(new DataCallback<Gallery>() {
            @Override
            public void successful(Gallery gallery, Response response) {
                UserService.THIS.updateUserCache(gallery.getUserColumn());
                mGalleryView.stopLoad();
                mGalleryView.loadmoreComplete(gallery);
            }

            @Override
            public void failed(String error, Call<Gallery> call) {
                mGalleryView.stopLoad();
                mGalleryView.showToast(error);
            }
        });
    }

    public void refreshPhotosGuardianByMe(int size) {
        GalleryService.THIS.getGalleryGuardianByMe("", size).subscribe(new DataCallback<PagingResponse<Media>>() {
            @Override
            public void successful(PagingResponse<Media> mediaPagingResponse, Response response) {
                mGalleryGuargianView.stopLoad();
                // A null or empty result list, e.g. size 0, shows the empty state instead of a
                // refresh; the load-more path below has no such check and forwards every page.
                if (mediaPagingResponse.results == null || mediaPagingResponse.results.size() == 0) {
                    mGalleryGuargianView.showEmpty();
                } else {
                    mGalleryGuargianView.refreshComplete(mediaPagingResponse);
                }
            }

            @Override
            public void failed(String error, Call<PagingResponse<Media>> call) {
                mGalleryGuargianView.stopLoad();
                mGalleryGuargianView.showToast(error);
            }
        });
    }

    public void loadMorePhotosGuardianByMe(String nextCursor, int size) {
        GalleryService.THIS.getGalleryGuardianByMe(nextCursor, size).subscribe(new DataCallback<PagingResponse<Media>>() {
            @Override
            public void successful(PagingResponse<Media> mediaPagingResponse, Response response) {
                mGalleryGuargianView.stopLoad();
                mGalleryGuargianView.loadmoreComplete(mediaPagingResponse);
            }

            @Override
            public void failed(String error, Call<PagingResponse<Media>> call) {
                mGalleryGuargianView.stopLoad();
                mGalleryGuargianView.showToast(error);
            }
        });
    }

}
