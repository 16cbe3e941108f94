/*
 * Creates, fetches, rates and deletes gallery photos through Retrofit models held by an enum
 * singleton. Creation goes through a separate gallery model built with an extra argument of 60.
 * Rating goes through its own rating model. The two delete methods unwrap a no-content response
 * and retry the whole request before delivering on the main thread. Other calls return their model
 * call wrapped by RxApi.
 */
package com.altavio.modules.service;

import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.GalleryModel;
import com.altavio.modules.network.model.RatingModel;
import com.altavio.modules.network.param.BulkCreateGalleryParam;
import com.altavio.modules.network.param.RatingSubmit;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RetryFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.media.Media;
import com.altavio.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public enum GalleryService {
    THIS;

    private GalleryModel mGalleryModel;
    /**
     * Built like mGalleryModel but with the extra argument 60; the two create methods use it.
     */
    private GalleryModel mLongRunningGalleryModel;
    private RatingModel mRatingNetModel;

    GalleryService() {
        mGalleryModel = RetrofitHelper.create("https://api.campus.example", GalleryModel.class);
        mLongRunningGalleryModel = RetrofitHelper.create("https://api.campus.example", 60, GalleryModel.class);
        mRatingNetModel = RetrofitHelper.create("https://api.campus.example", RatingModel.class);

    }

    public Observable<List<Media>> bulkCreateGallery(List<Integer> userIds, List<Media> photos, Integer[] tagIds) {
        // Copies the id list into an Integer array in order, because the request parameter takes
        // an array.
        Integer[] users = new Integer[userIds.size()];
        for (int i = 0; i < userIds.size(); i++) {
            users[i] = userIds.get(i);
        }
        BulkCreateGalleryParam bulkCreateGalleryParam = new BulkCreateGalleryParam();
        bulkCreateGalleryParam.medias = photos;
        bulkCreateGalleryParam.users = users;
        // tagIds is passed through as given, without copying or checking.
        bulkCreateGalleryParam.tags = tagIds;
        return RxApi.createApi(mLongRunningGalleryModel.bulkCreateGallery(bulkCreateGalleryParam));
    }

    public Observable<Gallery> createGallery(BulkCreateGalleryParam bulkCreateGalleryParam) {
        return mLongRunningGalleryModel
                .createGallery(bulkCreateGalleryParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<>())
                .map(new Function<List<Media>, Gallery>() {
                    @Override
                    public Gallery apply(List<Media> medias) throws Exception {
                        Gallery gallery = new Gallery();
                        gallery.galleries = medias;
                        return gallery;
                    }
                });
    }

    public Observable<Gallery> getChildGallery(String userId, String timestamp, int size) {
        // An empty userId requests the galleries of all children; otherwise the string must be
        // numeric, or Integer.valueOf throws before any request is made.
        if (StringUtils.isEmpty(userId)) {
            return RxApi.createApi(mGalleryModel.getAllChildGallery(timestamp, size));
        } else {
            int childId = Integer.valueOf(userId);
            return RxApi.createApi(mGalleryModel.getChildGallery(childId, timestamp, size));
        }
    }

    public Observable<PagingResponse<Media>> getGalleryGuardianByMe(String timestamp, int size) {
        return RxApi.createApi(mGalleryModel.getPhotosGuardianByMe(timestamp, size));
    }

    public Observable<Rating> ratingGallery(String galleryId, boolean like, int childId) {
        RatingSubmit ratingSubmit = new RatingSubmit();
        ratingSubmit.obj_id = galleryId;
        ratingSubmit.obj_label = "gallery";
        ratingSubmit.type = "thumbup";
        // A like is sent as rate 1 and an unlike as rate 0; the child id is sent as a string
        // sub-object labelled "user".
        ratingSubmit.rate = like ? 1 : 0;
        ratingSubmit.sub_obj_id = String.valueOf(childId);
        ratingSubmit.sub_obj_label = "user";
        return RxApi.createApi(mRatingNetModel.thumbUp(ratingSubmit));
    }

    public Observable<ResponseBody> deleteGallery(Integer userId, Integer galleryId) {
        return mGalleryModel
                .deleteGallery(userId, galleryId)
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction.NoContentResponseFunction())
                .retry(5, new RetryFunction())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseBody> deleteGalleryByMulitUsers(Integer galleryId, List<Integer> userIds) {
        List<String> ids = new ArrayList<>();
        for (Integer userId : userIds) {
            ids.add(String.valueOf(userId));
        }
        // User ids are joined with commas, so [3, 7] is sent as "3,7"; an empty list joins to an
        // empty string.
        String userIdsStr = StringUtils.join(ids.toArray(), ",");
        return mGalleryModel.deleteGalleryByMultiUsers(galleryId, userIdsStr)
                .subscribeOn(Schedulers.io())
                .map(new ResponseFunction.NoContentResponseFunction())
                .retry(5, new RetryFunction())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Gallery> getGalleryDetailByBulkId(String bulkId) {
        return RxApi.createApi(mGalleryModel.getGalleryDetailByBulkId(bulkId));
    }
}
