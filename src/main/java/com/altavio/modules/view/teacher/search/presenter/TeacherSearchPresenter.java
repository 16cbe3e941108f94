/*
 * Drives the teacher search screen: each public method starts one request through SearchService or
 * SchoolService, binds it to the hosting activity's lifecycle, and turns the DataCallback outcome
 * into calls on ITeacherSearchView. Searches come in text, type and tag variants. Each variant has
 * a refresh method that checks for an empty result and a load-more method that hands pages
 * straight to the view. The type and tag refreshes first read UserCache; when the current school
 * is empty they query the user's class invitations instead of searching, so the view shows an
 * empty-school state. emptySchoolRefresh fetches the school list behind a loading dialog.
 */
package com.altavio.modules.view.teacher.search.presenter;

import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.org.ClassInvitaion;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.search.teacher.TeacherSearch;
import com.altavio.modules.service.SchoolService;
import com.altavio.modules.service.SearchService;
import com.altavio.modules.view.teacher.search.ui.ITeacherSearchView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TeacherSearchPresenter {

    /**
     * The view receives every outcome and also supplies, through getBaseActivity, the activity
     * each request is bound to.
     */
    private ITeacherSearchView mSearchView;

    private SearchService mSearchService;
    private SchoolService mSchoolService;

    public TeacherSearchPresenter(ITeacherSearchView searchView) {
        mSearchView = searchView;
        // Both services are taken from their shared THIS instances rather than created per
        // presenter.
        mSearchService = SearchService.THIS;
        mSchoolService = SchoolService.THIS;
    }

    /**
     * Fetches a further page of text results. Unlike the refresh, an empty page is not checked
     * here; it goes to loadMoreComplete like any other, and both outcomes end the loading
     * indicator first.
     */
    public void loadMoreTeacherTextSearch(final String searchText, int page) {
        // Load-more passes false for both leading flags where refreshTeacherTextSearch passes
        // true; the page number is forwarded unchanged.
        mSearchService.teacherSearchByText(false, false, searchText, page)
                .compose(mSearchView.getBaseActivity().<TeacherSearch>bindToLifecycle())
                .subscribe(new DataCallback<TeacherSearch>() {
                    @Override
                    public void successful(TeacherSearch data, Response response) {
                        // The searched text is written onto the result object before it reaches
                        // the view, so the view can read the keyword from the data it gets.
                        data.keyword = searchText;
                        mSearchView.stopLoad();
                        mSearchView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<TeacherSearch> call) {
                        mSearchView.stopLoad();
                        // On failure the DataCallback message is shown as a toast and no list
                        // method is called, so the view keeps its current list.
                        mSearchView.showToast(message);
                    }
                });
    }

    /**
     * Reloads text results from the given page. The result is tagged with the keyword and then
     * split: an empty result shows the empty state, and anything else replaces the list through
     * refreshComplete.
     */
    public void refreshTeacherTextSearch(final String searchText, int page) {
        mSearchService.teacherSearchByText(true, true, searchText, page)
                .compose(mSearchView.getBaseActivity().<TeacherSearch>bindToLifecycle())
                .subscribe(new DataCallback<TeacherSearch>() {
                    @Override
                    public void successful(TeacherSearch data, Response response) {
                        data.keyword = searchText;
                        if (data.isEmpty()) {
                            mSearchView.stopLoad();
                            mSearchView.showEmpty();
                        } else {
                            mSearchView.stopLoad();
                            mSearchView.refreshComplete(data);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void failed(String message, Call<TeacherSearch> call) {
                        mSearchView.stopLoad();
                        mSearchView.showToast(message);
                    }
                });
    }

    /**
     * Fetches another page for a type search. It skips the school check done by
     * refreshTeacherTypeSearch and hands every page, empty or not, to loadMoreComplete.
     */
    public void loadMoreTeacherTypeSearch(final String type, boolean searchMyClass, int page) {
        mSearchService.teacherSearchByType(type, searchMyClass, page)
                .compose(mSearchView.getBaseActivity().<TeacherSearch>bindToLifecycle())
                .subscribe(new DataCallback<TeacherSearch>() {
                    @Override
                    public void successful(TeacherSearch data, Response response) {
                        mSearchView.stopLoad();
                        mSearchView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<TeacherSearch> call) {
                        mSearchView.stopLoad();
                        mSearchView.showToast(message);
                    }
                });
    }

    /**
     * Reloads a type search, but only when the user has a current school. Example: with no current
     * school and two pending invitations, the view shows the empty-school hint with the approval
     * notice and no search is sent; type, searchMyClass and page go unused on that path.
     */
    public void refreshTeacherTypeSearch(final String type, boolean searchMyClass, int page) {
        boolean isSchoolEmpty = UserCache.THIS.isCurrentSchoolEmpty();
        if(isSchoolEmpty){
            mSchoolService.getMyClassInvitations()
                    .compose(mSearchView.getBaseActivity().<List<ClassInvitaion>>bindToLifecycle())
                    .subscribe(new DataCallback<List<ClassInvitaion>>() {
                        @Override
                        public void successful(List<ClassInvitaion> data, Response response) {
                            mSearchView.stopLoad();
                            // A null list and an empty list both fall to the plain empty-school
                            // state; any invitation at all selects the approval hint.
                            if(data != null && !data.isEmpty()){
                                mSearchView.showEmptySchoolWithApprovalHint();
                            }else{
                                mSearchView.showEmptySchool();
                            }
                        }

                        @Override
                        public void failed(String message, Call<List<ClassInvitaion>> call) {
                            mSearchView.stopLoad();
                            mSearchView.showEmptySchool();
                        }
                    });
        }else{
            mSearchService.teacherSearchByType(type, searchMyClass, page)
                    .compose(mSearchView.getBaseActivity().<TeacherSearch>bindToLifecycle())
                    .subscribe(new DataCallback<TeacherSearch>() {
                        @Override
                        public void successful(TeacherSearch data, Response response) {
                            // Same empty-versus-data split as the text refresh, without setting a
                            // keyword on the result.
                            if (data.isEmpty()) {
                                mSearchView.stopLoad();
                                mSearchView.showEmpty();
                            } else {
                                mSearchView.stopLoad();
                                mSearchView.refreshComplete(data);
                            }
                        }

                        @Override
                        public void failed(String message, Call<TeacherSearch> call) {
                            mSearchView.stopLoad();
                            mSearchView.showToast(message);
                        }
                    });
        }
    }

    /**
     * Fetches another page of a tag search; the int type is forwarded as the tag, and no school
     * check is made.
     */
    public void loadMoreTeacherTagSearch(int type, int page) {
        mSearchService.teacherSearchByTag(type, page)
                .compose(mSearchView.getBaseActivity().<TeacherSearch>bindToLifecycle())
                .subscribe(new DataCallback<TeacherSearch>() {
                    @Override
                    public void successful(TeacherSearch data, Response response) {
                        mSearchView.stopLoad();
                        mSearchView.loadMoreComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<TeacherSearch> call) {
                        mSearchView.stopLoad();
                        mSearchView.showToast(message);
                    }
                });
    }

    /**
     * Mirrors refreshTeacherTypeSearch for tag searches: the same UserCache check and invitation
     * branch, then a tag search only when a current school is set.
     */
    public void refreshTeacherTagSearch(int type, int page) {
        boolean isSchoolEmpty = UserCache.THIS.isCurrentSchoolEmpty();
        if(isSchoolEmpty){
            mSchoolService.getMyClassInvitations()
                    .compose(mSearchView.getBaseActivity().<List<ClassInvitaion>>bindToLifecycle())
                    .subscribe(new DataCallback<List<ClassInvitaion>>() {
                        @Override
                        public void successful(List<ClassInvitaion> data, Response response) {
                            mSearchView.stopLoad();
                            if(data != null && !data.isEmpty()){
                                mSearchView.showEmptySchoolWithApprovalHint();
                            }else{
                                mSearchView.showEmptySchool();
                            }
                        }

                        @Override
                        public void failed(String message, Call<List<ClassInvitaion>> call) {
                            mSearchView.stopLoad();
                            mSearchView.showEmptySchool();
                        }
                    });
        }else{
            mSearchService.teacherSearchByTag(type, page)
                    .compose(mSearchView.getBaseActivity().<TeacherSearch>bindToLifecycle())
                    .subscribe(new DataCallback<TeacherSearch>() {
                        @Override
                        public void successful(TeacherSearch data, Response response) {
                            if (data.isEmpty()) {
                                mSearchView.stopLoad();
                                mSearchView.showEmpty();
                            } else {
                                mSearchView.stopLoad();
                                mSearchView.refreshComplete(data);
                            }
                        }

                        @Override
                        public void failed(String message, Call<TeacherSearch> call) {
                            mSearchView.stopLoad();
                            mSearchView.showToast(message);
                        }
                    });
        }
    }

    /**
     * Loads the school list for the empty-school state. A loading dialog is shown before the
     * request and dismissed in both the success and the failure callback.
     */
    public void emptySchoolRefresh(){
        mSearchView.showLoadingDialog();
        mSchoolService.getSchoolList()
                .compose(mSearchView.getBaseActivity().<PagingResponse<School>>bindToLifecycle())
                .subscribe(new DataCallback<PagingResponse<School>>() {
                    @Override
                    public void successful(PagingResponse<School> data, Response response) {
                        mSearchView.dismissDialog();
                        // The whole paging response goes to the view; choosing or displaying a
                        // school is left to emptySchoolRefreshComplete.
                        mSearchView.emptySchoolRefreshComplete(data);
                    }

                    @Override
                    public void failed(String message, Call<PagingResponse<School>> call) {
                        mSearchView.dismissDialog();
                        mSearchView.showToast(message);
                    }
                });
    }
}
