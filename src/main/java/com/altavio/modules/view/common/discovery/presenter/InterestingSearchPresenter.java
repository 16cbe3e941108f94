/*
 * Runs keyword searches over InterestingData for a city and pages through the results, passing
 * each page with the response's HTTP Date header to a search view. The first search always asks
 * for page 1, and later page numbers come from the caller. The date field carries the header from
 * the map step to the success callback.
 */
package com.altavio.modules.view.common.discovery.presenter;

import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.pojo.interesting.InterestingData;
import com.altavio.modules.service.InterestingService;
import com.altavio.modules.view.common.discovery.view.IInterestingSearchModelView;

import io.reactivex.functions.Function;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class InterestingSearchPresenter {

    IInterestingSearchModelView mModelView;

    public InterestingSearchPresenter(IInterestingSearchModelView modelView) {
        this.mModelView = modelView;
    }

    /**
     * Written by the search response that arrived last and read right after in its successful
     * callback. It is null when the header is absent or unparsable.
     */
    Date date = null;

    /**
     * Always requests page 1, so calling it again restarts the results from the top; keyword and
     * city are passed to the service unchanged.
     */
    public void searchInterestingData(String keyword, int city) {
        InterestingService.THIS.searchInterestingData(1, keyword, city)
                .map(new Function<Response<PagingResponse<InterestingData>>, Response<PagingResponse<InterestingData>>>() {
                    @Override
                    public Response<PagingResponse<InterestingData>> apply(Response<PagingResponse<InterestingData>> response) throws Exception {
                        // Taken before ResponseFunction turns the Response into its body, after
                        // which the headers are no longer reachable.
                        date = response.headers().getDate("Date");

                        return response;
                    }
                })
                .map(new ResponseFunction<PagingResponse<InterestingData>>())
                .subscribe(new DataCallback<PagingResponse<InterestingData>>() {
                    @Override
                    public void successful(PagingResponse<InterestingData> interestingDataPagingResponse, Response response) {
                        // Results go to the view with no check of count, so an empty search
                        // reaches searchComplete like any other.
                        mModelView.searchComplete(interestingDataPagingResponse,date);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<InterestingData>> call) {
                        mModelView.searchError(message);
                    }
                });
    }

    /**
     * The caller supplies the page together with the same keyword and city used for the first
     * search; the presenter does not remember them between calls.
     */
    public void searchLoadMoreInterestingData(String keyword, int page, int city) {
        InterestingService.THIS.searchInterestingData(page, keyword, city)
                .map(new Function<Response<PagingResponse<InterestingData>>, Response<PagingResponse<InterestingData>>>() {
                    @Override
                    public Response<PagingResponse<InterestingData>> apply(Response<PagingResponse<InterestingData>> response) throws Exception {

                        date = response.headers().getDate("Date");
                        return response;
                    }
                })
                .map(new ResponseFunction<PagingResponse<InterestingData>>())
                .subscribe(new DataCallback<PagingResponse<InterestingData>>() {
                    @Override
                    public void successful(PagingResponse<InterestingData> interestingDataPagingResponse, Response response) {

                        // Like the first search, no count check is made here, so an empty page
                        // also reaches loadMoreComplete with its date.
                        mModelView.loadMoreComplete(interestingDataPagingResponse,date);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<InterestingData>> call) {
                    mModelView.loadMoreError(message);
                    }
                });
    }

}
