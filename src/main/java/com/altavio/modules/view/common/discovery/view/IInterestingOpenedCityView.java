/*
 * Single callback that receives the list of cities, which may be null.
 */
package com.altavio.modules.view.common.discovery.view;

import androidx.annotation.Nullable;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.City;

import java.util.List;

public interface IInterestingOpenedCityView extends IBaseView {
    void notifyCities(@Nullable List<City> cities);
}
