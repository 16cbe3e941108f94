/*
 * Callbacks a teacher search screen implements for TeacherSearchPresenter. Paged results arrive
 * through refreshComplete or loadMoreComplete, and there are separate empty states for no results,
 * no school, and no school with pending approval.
 */
package com.altavio.modules.view.teacher.search.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.search.teacher.TeacherSearch;

public interface ITeacherSearchView extends IBaseView {

    void loadMoreComplete(TeacherSearch data);

    void refreshComplete(TeacherSearch data);

    void stopLoad();

    void showEmpty();

    void hideEmpty();

    void notifyView();

    void showEmptySchool();

    void hideEmptySchool();

    void emptySchoolRefreshComplete(PagingResponse<School> data);

    void showEmptySchoolWithApprovalHint();
}
