/*
 * Feeds a view that shows three paged lists of InterestingData: places for a chosen city, a
 * want-to-go list and a been-to list. Each list has a refresh and a load-more method, and items
 * can be deleted from the want-to-go list. Every list request stores the HTTP Date header in the
 * shared date field and unwraps the Retrofit Response into its PagingResponse body with
 * ResponseFunction. It then passes the body and that date to the view. Refresh paths stop the view
 * and show an empty state when the total count is 0, while load-more paths only report completion
 * or error.
 */
package com.altavio.modules.view.common.discovery.presenter;

import com.altavio.modules.cache.CityCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.rx.ResponseFunction;
import com.altavio.modules.pojo.City;
import com.altavio.modules.pojo.interesting.InterestingData;
import com.altavio.modules.service.InterestingService;
import com.altavio.modules.view.common.discovery.view.IInterestingModeView;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class InterestingPresenter {

    /**
     * Receives every result; set only by the constructor.
     */
    IInterestingModeView mIInterestingModeView;

    /**
     * Date header of the most recently received list response, written in each pipeline's map step
     * and read in the following successful callback. It is null before any response and becomes
     * null when the header is missing or unparsable, since OkHttp's Headers.getDate returns null
     * then.
     */
    Date date = null;

    public InterestingPresenter(IInterestingModeView mIInterestingModeView) {
        this.mIInterestingModeView = mIInterestingModeView;
    }

    /**
     * Cities are fetched first and the data request waits for them, so the view receives the city
     * list before the data. A city of 0 means none was chosen and is replaced with the default
     * city's id.
     */
    public void refreshInterestingData(final int page, final int city) {
        InterestingService.THIS.getInterestingOpenedCities()
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<List<City>>() {
                    @Override
                    public void accept(List<City> cities) throws Exception {
                        CityCache.THIS.updateCachedCities(cities);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<City>>() {
                    @Override
                    public void accept(List<City> cities) throws Exception {
                        mIInterestingModeView.refreshCities(cities);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<City>, ObservableSource<Response<PagingResponse<InterestingData>>>>() {
                    @Override
                    public ObservableSource<Response<PagingResponse<InterestingData>>> apply(List<City> cities) throws Exception {
                        // For example, city 0 is sent as City.getDefault().id while city 7 is sent
                        // as 7; the fetched cities list itself is not consulted.
                        int cityId = city == 0 ? City.getDefault().id : city;

                        return InterestingService.THIS.getInterestingData(page, cityId);
                    }
                })
                .map(new Function<Response<PagingResponse<InterestingData>>, Response<PagingResponse<InterestingData>>>() {
                    @Override
                    public Response<PagingResponse<InterestingData>> apply(Response<PagingResponse<InterestingData>> response) throws Exception {

                        // Read here, before ResponseFunction reduces the Response to its body and
                        // the headers are no longer reachable. The value waits in the field for
                        // the successful callback.
                        date = response.headers().getDate("Date");
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseFunction<PagingResponse<InterestingData>>())
                .subscribe(new DataCallback<PagingResponse<InterestingData>>() {
                    @Override
                    public void successful(PagingResponse<InterestingData> interestingDataPagingResponse, Response response) {
                        // Stops the view before choosing between empty and filled results, so it
                        // stops in both cases.
                        mIInterestingModeView.stop();

                        // count is the server's total. When it is 0, the empty state is shown and
                        // refreshComplete is skipped.
                        if(interestingDataPagingResponse.count==0){
                            mIInterestingModeView.showEmpty();
                            return;
                        }
                        mIInterestingModeView.refreshComplete(interestingDataPagingResponse,date);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<InterestingData>> call) {
                        mIInterestingModeView.refreshError(message);
                    }
                });
    }


    /**
     * city goes to the service unchanged; the 0-to-default replacement done by
     * refreshInterestingData does not happen here. No scheduler is set, so callbacks run on
     * whichever thread the service's observable delivers on.
     */
    public void loadMoreInterestingData(final int page, final int city) {
        InterestingService.THIS.getInterestingData(page, city)
                .map(new Function<Response<PagingResponse<InterestingData>>, Response<PagingResponse<InterestingData>>>() {
                    @Override
                    public Response<PagingResponse<InterestingData>> apply(Response<PagingResponse<InterestingData>> response) throws Exception {
                        // Overwrites the shared date with this page's header before the body is
                        // unwrapped.
                        date = response.headers().getDate("Date");

                        return response;
                    }
                })
                .map(new ResponseFunction<PagingResponse<InterestingData>>())
                .subscribe(new DataCallback<PagingResponse<InterestingData>>() {
                    @Override
                    public void successful(PagingResponse<InterestingData> interestingDataPagingResponse, Response response) {
                        // This path has no stop() call and no empty check; every page, empty or
                        // not, goes to loadMoreComplete with its date.
                        mIInterestingModeView.loadMoreComplete(interestingDataPagingResponse, date);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<InterestingData>> call) {
                        mIInterestingModeView.loadMoreError(message);
                    }
                });
    }

    /**
     * Same shape as the city refresh without the city step: one request for the given page of the
     * want-to-go list, with no explicit scheduler.
     */
    public void refreshWantToGoList(final int page) {
        InterestingService.THIS.getWantToGoList(page)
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
                        mIInterestingModeView.stop();

                        // A total of 0 shows the empty state in place of refreshComplete.
                        if(interestingDataPagingResponse.count==0){
                            mIInterestingModeView.showEmpty();
                            return;
                        }

                        mIInterestingModeView.refreshComplete(interestingDataPagingResponse,date);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<InterestingData>> call) {
                        mIInterestingModeView.refreshError(message);
                    }
                });
    }

    /**
     * Fetches a further page of the want-to-go list. It reports through the same loadMoreComplete
     * and loadMoreError methods used for the city data.
     */
    public void loadMoreWantToGoList(final int page) {
        InterestingService.THIS.getWantToGoList(page)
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
                        mIInterestingModeView.loadMoreComplete(interestingDataPagingResponse, date);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<InterestingData>> call) {
                        mIInterestingModeView.loadMoreError(message);
                    }
                });
    }

    /**
     * Refresh for the been-to list, following refreshWantToGoList with a different service call.
     */
    public void refreshBeenToList(final int page) {
        InterestingService.THIS.getBeenToList(page)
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
                        mIInterestingModeView.stop();

                        if(interestingDataPagingResponse.count==0){
                            mIInterestingModeView.showEmpty();
                            return;
                        }

                        mIInterestingModeView.refreshComplete(interestingDataPagingResponse,date);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<InterestingData>> call) {
                        mIInterestingModeView.refreshError(message);
                    }
                });
    }

    /**
     * Load-more for the been-to list; page goes straight to the service and is not captured by the
     * inner classes.
     */
    public void loadMoreBeenToList(int page) {
        InterestingService.THIS.getBeenToList(page)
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
                        mIInterestingModeView.loadMoreComplete(interestingDataPagingResponse, date);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<InterestingData>> call) {
                        mIInterestingModeView.loadMoreError(message);
                    }
                });
    }

    /**
     * Sends the delete by data.id. Success does nothing here, so the presenter leaves the
     * displayed list untouched, and only a failure reaches the view, as a toast.
     */
    public void deleteWantToGo(InterestingData data) {
        InterestingService.THIS.deleteWantToGo(data.id)
                .subscribe(new DataCallback<ResponseBody>() {
                    @Override
                    public void successful(ResponseBody responseBody, Response response) {

                    }
                    @Override
                    public void failed(String message, Call<ResponseBody> call) {
                        mIInterestingModeView.showToast(message);
                    }
                });
    }
}
