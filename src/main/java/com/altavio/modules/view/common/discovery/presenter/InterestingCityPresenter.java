/*
 * Loads the list of opened cities for a city view: a loading state when the request subscribes,
 * the cities on success, and an error state with the message on failure.
 */
package com.altavio.modules.view.common.discovery.presenter;

import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.City;
import com.altavio.modules.service.InterestingService;
import com.altavio.modules.view.common.discovery.view.IInterestingOpenedCityView;

import io.reactivex.disposables.Disposable;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class InterestingCityPresenter {

    private IInterestingOpenedCityView mCityView;

    public InterestingCityPresenter(IInterestingOpenedCityView IInterestingOpenedCityView) {
        this.mCityView = IInterestingOpenedCityView;
    }

    public void loadCities() {
        // RxLifecycle's bindToLifecycle from the view's activity disposes the request at the
        // matching end of that activity's lifecycle, so callbacks do not reach a view whose
        // activity has ended.
        InterestingService.THIS.getInterestingOpenedCities()
                .compose(mCityView.getBaseActivity().bindToLifecycle())
                .subscribe(new DataCallback<List<City>>() {
                    // Runs on subscription, before any response can arrive, so the loading state
                    // is shown first.
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCityView.showUILoading();
                    }

                    @Override
                    public void successful(List<City> cities, Response response) {
                        mCityView.dismissUIShow();
                        mCityView.notifyCities(cities);
                    }


                    @Override
                    public void failed(String message, Call<List<City>> call) {
                        mCityView.showErrorUIShow(message);
                    }
                });


    }

}
