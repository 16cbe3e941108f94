/*
 * Loads one user by id through UserService and drives an ITeacherDetailView. The view first shows
 * its loading state, then either gets the first returned user or an error message. The presenter
 * keeps only the view passed to its constructor.
 */
package com.altavio.modules.view.parent.user.presenter;

import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.parent.user.ui.ITeacherDetailView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TeacherDetailPresenter {
    private ITeacherDetailView mITeacherDetailView;

    public TeacherDetailPresenter(ITeacherDetailView iTeacherDetailView) {
        mITeacherDetailView = iTeacherDetailView;
    }

    public void getUserInfo(final int id) {
        mITeacherDetailView.showUILoading();
        UserService.THIS.getUserById(id).subscribe(new DataCallback<List<User>>() {
            @Override
            public void successful(List<User> data, Response response) {
                mITeacherDetailView.dismissUIShow();
                // Only the first element of the returned list is used to fill the view.
                mITeacherDetailView.initView(data.get(0));
            }

            @Override
            public void failed(String message, Call<List<User>> response) {
                mITeacherDetailView.showErrorUIShow(message);
            }
        });
    }
}
