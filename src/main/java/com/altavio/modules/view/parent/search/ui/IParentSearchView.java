package com.altavio.modules.view.parent.search.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.search.parent.ParentSearch;

/**
 * View contract for parent search. The presenter calls stopLoad before every result, empty-state
 * or error update.
 */
public interface IParentSearchView extends IBaseView {

    void loadMoreComplete(ParentSearch data);

    void refreshComplete(ParentSearch data);

    void stopLoad();

    void showEmpty();

    void hideEmpty();

    void notifyView();
}
