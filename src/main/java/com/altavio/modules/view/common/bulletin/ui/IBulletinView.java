/*
 * Declares the callbacks a bulletin screen implements, so the presenter can drive list loading,
 * the empty-list state and the empty-school states without knowing the concrete view.
 */
package com.altavio.modules.view.common.bulletin.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.bulletin.Bulletin;
import com.altavio.modules.pojo.org.School;

public interface IBulletinView extends IBaseView {
    void showEmpty();

    void notifyView();

    void hideEmpty();

    void loadMoreComplete(Bulletin datas);

    void refreshComplete(Bulletin datas);

    void emptySchoolRefreshComplete(PagingResponse<School> datas);

    void stopLoad();

    void showEmptySchool();

    void showEmptySchoolWithApprovalHint();

    void hideEmptySchool();
}
