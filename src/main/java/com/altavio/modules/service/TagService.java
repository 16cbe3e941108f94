/*
 * Looks up and creates tags as RxJava Observables over one TagModel built in the enum's
 * constructor.
 */
package com.altavio.modules.service;

import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.TagModel;
import com.altavio.modules.network.param.BulkCreateTagParam;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.Tag;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public enum TagService {
    THIS;
    private TagModel mTagModel;

    TagService() {
        mTagModel = RetrofitHelper.create("https://api.school-app.example", TagModel.class);
    }
    public Observable<PagingResponse<Tag>> getTagByName(String tagName) {
        return RxApi.createApi(mTagModel.searchTagByName(tagName));
    }

    public Observable<List<Tag>> bulkCreateTags(BulkCreateTagParam bulkCreateTagParam) {
        return  RxApi.createApi(mTagModel.bulkCreateTags(bulkCreateTagParam));
    }

    public Observable<List<Tag>> createTags(String[] tagNames) {
        // Wraps the names in a BulkCreateTagParam. Unlike bulkCreateTags, it sets the schedulers
        // itself and unwraps with ResponseFunction after moving to the main thread.
        return mTagModel.createTags(new BulkCreateTagParam(tagNames))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<>());
    }
}
