/*
 * Callbacks for a search screen: the first search page and each further page arrive as a
 * PagingResponse of InterestingData with a Date, or fail with an error text.
 */
package com.altavio.modules.view.common.discovery.view;

import androidx.annotation.NonNull;

import com.altavio.base.IBaseView;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.interesting.InterestingData;

import java.util.Date;

public interface IInterestingSearchModelView extends IBaseView {
    void searchComplete(@NonNull PagingResponse<InterestingData> data, @NonNull Date date);

    void searchError(String errorInfo);

    void loadMoreComplete(@NonNull PagingResponse<InterestingData> data, @NonNull Date date);

    void loadMoreError(String errorInfo);
}
