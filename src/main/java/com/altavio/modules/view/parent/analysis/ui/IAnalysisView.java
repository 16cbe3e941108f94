/*
 * View contract for the analysis screen: empty state, refresh and load-more results, and stopping
 * loading.
 */
package com.altavio.modules.view.parent.analysis.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.analysis.Analysis;

public interface IAnalysisView extends IBaseView {
    void showEmpty();

    void hideEmpty();

    void refreshComplete(Analysis analysis);

    void loadMoreComplete(Analysis analysis);

    void stopLoad();
}
