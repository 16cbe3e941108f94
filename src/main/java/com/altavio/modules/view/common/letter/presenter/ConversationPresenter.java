/*
 * Drives the conversation list screen: each request goes through the letter or school service
 * asynchronously, and on completion ends the loading state, then shows data, an empty state or an
 * error toast. Load-more and refresh make the same conversation request, but they judge an empty
 * result differently, and refresh first checks the user's role and school. Successful conversation
 * pages feed their class column into the school service's class cache. emptySchoolRefresh is a
 * separate path that fetches the school list behind a loading dialog.
 */
package com.altavio.modules.view.common.letter.presenter;

import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.letter.Conversation;
import com.altavio.modules.pojo.org.ClassInvitaion;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.service.LetterService;
import com.altavio.modules.service.SchoolService;
import com.altavio.modules.view.common.letter.ui.IConversationView;
import com.altavio.utils.LetuUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ConversationPresenter {


    /**
     * Receives every result; the callbacks below call it after the request finishes.
     */
    private IConversationView mConversationView;
    /**
     * Shared service instances taken from their THIS constants rather than created per presenter.
     */
    private LetterService mLetterService = LetterService.THIS;
    private SchoolService mSchoolService = SchoolService.THIS;


    public ConversationPresenter(IConversationView conversationView) {
        this.mConversationView = conversationView;
    }

    /**
     * Fetches a further page for classId; pageIndex and pageCount pick the page and noPage is
     * passed to the service unchanged.
     */
    public void loadMoreMineConversations(int pageIndex,int pageCount, boolean noPage,int classId) {
        mLetterService.getMyConversationList(pageIndex,pageCount, noPage,classId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<Conversation>() {
                    @Override
                    public void successful(Conversation results, Response response) {
                        mConversationView.stopLoad();
                        // The class cache is updated only when the page has entries, yet
                        // loadMoreComplete still receives the result, so the view gets empty or
                        // null pages too.
                        if (results != null && results.results != null && !results.results.isEmpty()) {
                            mSchoolService.updateClassCache(results.getClassColumn());
                        }
                        mConversationView.loadMoreComplete(results);
                    }

                    @Override
                    public void failed(String errorMsg, Call<Conversation> errorResponse) {
                        mConversationView.stopLoad();
                        mConversationView.showToast(errorMsg);

                    }
                });

    }

    public void refreshMineConversations(int pageIndex,int pageCount, boolean noPage,int classId) {
        // Requests conversations unless the build role is teacher and the current school is empty;
        // a teacher with a school, or any non-teacher, takes this branch.
        if (!UserCache.THIS.isCurrentSchoolEmpty() || !LetuUtils.isCurrentBuildRoleTeacher()) {
            mLetterService.getMyConversationList(pageIndex,pageCount, noPage,classId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DataCallback<Conversation>() {
                        @Override
                        public void successful(Conversation results, Response response) {
                            // Emptiness is judged by count, not by the results list: a null body
                            // or count 0 shows the empty state, and any other count goes to
                            // refreshComplete.
                            if (results != null && (results.count != 0)) {
                                mSchoolService.updateClassCache(results.getClassColumn());
                                mConversationView.stopLoad();
                                mConversationView.refreshComplete(results);

                            } else {
                                mConversationView.stopLoad();
                                mConversationView.showEmpty();
                            }

                        }

                        @Override
                        public void failed(String errorMsg, Call<Conversation> errorResponse) {
                            mConversationView.stopLoad();
                            // Unlike load-more, a failed refresh also switches to the empty state
                            // before the toast.
                            mConversationView.showEmpty();
                            mConversationView.showToast(errorMsg);

                        }

                    });
        } else {

            //当前身份为老师并且学校为空
            mSchoolService.getMyClassInvitations()
                    .subscribe(new DataCallback<List<ClassInvitaion>>() {
                        @Override
                        public void successful(List<ClassInvitaion> results, Response response) {
                            mConversationView.stopLoad();
                            // Any returned invitation selects the approval-hint variant; an empty
                            // or null list shows the plain empty-school state, as does a failed
                            // request.
                            if (results != null && !results.isEmpty()) {
                                mConversationView.showEmptySchoolWithApprovalHint();
                            } else {
                                mConversationView.showEmptySchool();
                            }

                        }

                        @Override
                        public void failed(String errorMsg, Call<List<ClassInvitaion>> errorResponse) {
                            mConversationView.stopLoad();
                            mConversationView.showEmptySchool();

                        }
                    });
        }

    }


    /**
     * The dialog is dismissed on both outcomes before the view gets the paged school list or the
     * error toast.
     */
    public void emptySchoolRefresh() {
        mConversationView.showLoadingDialog();
        mSchoolService.getSchoolList()
                .subscribe(new DataCallback<PagingResponse<School>>() {
                    @Override
                    public void successful(PagingResponse<School> results, Response response) {
                        mConversationView.dismissDialog();
                        mConversationView.emptySchoolRefreshComplete(results);

                    }

                    @Override
                    public void failed(String errorMsg, Call<PagingResponse<School>> errorResponse) {
                        mConversationView.dismissDialog();
                        mConversationView.showToast(errorMsg);
                    }
                });
    }
}
