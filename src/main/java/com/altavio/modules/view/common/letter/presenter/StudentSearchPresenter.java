/*
 * Backs a student search screen: one call searches students by keyword, the other checks whether a
 * student of a class is already in a conversation group and routes the view to one of two next
 * steps. Both requests are tied to the hosting activity's lifecycle, run on the io scheduler and
 * deliver their callbacks on the main thread.
 */
package com.altavio.modules.view.common.letter.presenter;

import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.letter.StudentSearchResponse;
import com.altavio.modules.service.LetterService;
import com.altavio.modules.view.common.letter.ui.IStudentSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StudentSearchPresenter {

    private IStudentSearchView mStudentSearchView;

    public StudentSearchPresenter(IStudentSearchView studentSearchView) {
        this.mStudentSearchView = studentSearchView;
    }

    public void search(String keyword) {
        LetterService.THIS.searchStudent(keyword)
                .compose(mStudentSearchView.getBaseActivity().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DataCallback<List<StudentSearchResponse>>() {
                    @Override
                    public void successful(List<StudentSearchResponse> results, Response response) {
                        mStudentSearchView.notifySearchResult(results);
                    }


                    @Override
                    public void failed(String errorMsg, Call<List<StudentSearchResponse>> errorResponse) {
                        mStudentSearchView.showToast(errorMsg);
                    }
                });
    }

    /**
     * classId and userId are final because the callback captures them; both are passed back
     * unchanged to whichever next step is chosen.
     */
    public void isInGroup(final int classId , final int userId){
        mStudentSearchView.showLoadingDialog();
        LetterService.THIS.getConversationDetailByUser(classId,userId)
                .compose(mStudentSearchView.getBaseActivity().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DataCallback<ConversationDetail>() {
                    @Override
                    public void successful(ConversationDetail results, Response response) {
                        mStudentSearchView.dismissDialog();
                        // The returned detail's isInGroup decides the branch; both branches get
                        // the same detail and ids.
                        if (results.isInGroup()){
                            mStudentSearchView.inConversationNext(results, classId, userId);
                        }else {
                            mStudentSearchView.outConversationNext(results, classId, userId);
                        }
                    }


                    @Override
                    public void failed(String errorMsg, Call<ConversationDetail> errorResponse) {
                        mStudentSearchView.dismissDialog();
                        mStudentSearchView.showToast(errorMsg);
                    }
                });
    }
}
