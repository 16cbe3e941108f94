/*
 * Callbacks for a paged listing screen that also receives cities. For both refresh and load-more
 * the caller hands it either a PagingResponse of InterestingData with a Date, or an error text. It
 * can also be told to show its empty state, start an automatic refresh or stop.
 */
package com.altavio.modules.view.common.discovery.view;

import androidx.annotation.NonNull;

import com.altavio.base.IBaseView;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.City;
import com.altavio.modules.pojo.interesting.InterestingData;

import java.util.Date;
import java.util.List;

public interface IInterestingModeView extends IBaseView {
    void refreshCities(@NonNull List<City> cities);

    void refreshComplete(@NonNull PagingResponse<InterestingData> data, @NonNull Date date);

    void refreshError(String errorInfo);

    void loadMoreComplete(@NonNull PagingResponse<InterestingData> data, @NonNull Date date);

    void loadMoreError(String errorInfo);

    void showEmpty();

    void autoRefresh();

    void stop(); //出异常了停止所有操作
}
