/*
 * Shows the list of cities in a sectioned RecyclerView, with the launching city placed first.
 * onCreateView sets up a vertical list and asks InterestingCityPresenter to load cities. The
 * presenter answers through notifyCities, which builds the section entries and binds a new
 * adapter.
 */
package com.altavio.modules.view.common.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.pojo.City;
import com.altavio.modules.view.common.discovery.adapter.InterestingCityAdapter;
import com.altavio.modules.view.common.discovery.presenter.InterestingCityPresenter;
import com.altavio.modules.view.common.discovery.view.IInterestingOpenedCityView;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通趣物的城市
 */
public class InterestingCityChooseActivity extends BaseHeadActivity implements IInterestingOpenedCityView {
    public static Intent createIntent(Context context, City city) {
        Intent intent = new Intent(context, InterestingCityChooseActivity.class);
        intent.putExtra("extra_current_city", city);
        return intent;
    }

    /**
     * Reads the picked city from a result intent under "choosed_city", which is a different key
     * from the one createIntent writes. Returns null if the extra is absent.
     */
    public static City getChoosedCity(Intent intent) {
        return (City) intent.getSerializableExtra("choosed_city");
    }

    City mCurrentCity;
    InterestingCityPresenter mPresenter;
    @BindView(R.id.interesting_rv_city)
    RecyclerView mRecyclerView;

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setReverseLayout(false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        initUIShow(mRecyclerView);
        mPresenter = new InterestingCityPresenter(this);
        // The list stays empty until the presenter calls notifyCities.
        mPresenter.loadCities();
    }

    @Override
    public void notifyCities(List<City> cities) {
        // The current city is read from the launch intent on each call and matched to the loaded
        // cities by id.
        mCurrentCity = (City) getIntent().getSerializableExtra("extra_current_city");
        List<SectionEntity> mData = new ArrayList<>();
        boolean hasChoosedCityTitle = false;
        for (City city : cities) {
            // Example: cities are [A, B, C] and B is current. A adds the "chosen" header and then
            // A: [H2, A]. B inserts its header and itself at the front: [H1, B, H2, A]. C is
            // appended: [H1, B, H2, A, C]. The "chosen" header is added once, before the first
            // city that is not current.
            if (city.id == mCurrentCity.id) {
                mData.add(0, new SectionEntity(true, getString(R.string.hint_current_city)) {
                });
                mData.add(1, new SectionEntity(city) {
                });
            } else {
                if (!hasChoosedCityTitle) {
                    mData.add(new SectionEntity(true, getString(R.string.hint_current_choosed_city)) {
                    });
                    hasChoosedCityTitle = true;
                }
                mData.add(new SectionEntity(city) {
                });
            }
        }
        // A new adapter is bound on every call and replaces any earlier one.
        InterestingCityAdapter interestingTopicAdapter = new InterestingCityAdapter(mData);
        interestingTopicAdapter.bindToRecyclerView(mRecyclerView);
    }

    @Override
    public int getHeadTitle() {
        return R.string.title_cities_choose;
    }

    @Override
    public int getLayout() {
        return R.layout.interesting_city_choose_layout;
    }
}
