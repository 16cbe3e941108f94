/*
 * The callbacks a received-bulletins presenter uses to drive its screen: paging results, empty and
 * empty-school states, and the end of a load.
 */
package com.altavio.modules.view.common.bulletin.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.bulletin.BulletinRecevied;
import com.altavio.modules.pojo.org.School;

/**
 * View of the received-bulletins list.
 */
public interface IBulletinReceiveView extends IBaseView {
    void showEmpty();

    void notifyView();

    void hideEmpty();

    /**
     * Delivers a later page of received bulletins.
     */
    void loadMoreComplete(BulletinRecevied bulletinRecevied);

    void refreshComplete(BulletinRecevied bulletinRecevied);

    /**
     * Delivers the schools found while the user is on the no-school screen.
     */
    void emptySchoolRefreshComplete(PagingResponse<School> datas);

    /**
     * Signals that the current refresh or load-more has ended.
     */
    void stopLoad();

    void showEmptySchool();

    void showEmptySchoolWithApprovalHint();

    void hideEmptySchool();
}
