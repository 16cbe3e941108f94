package com.altavio.modules.view.teacher.attendance.activity;

import android.graphics.PointF;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.qrcode.fragment.QRCodeFragment;
import com.altavio.modules.view.teacher.attendance.adapter.SignStudentItemAdapter;
import com.altavio.modules.view.teacher.attendance.presenter.SignPresenter;
import com.altavio.modules.view.teacher.attendance.ui.ISignView;
import com.altavio.views.scan.OnDecodeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans student cards and signs each code in; the students of every accepted card are listed.
 */
public class SignInActivity extends BaseHeadActivity implements ISignView {

    RecyclerView mUserListView;

    QRCodeFragment mQRCodeFragment;

    SignPresenter mSignPresenter;

    SignStudentItemAdapter mAdapter;

    @Override
    public int getHeadTitle() {
        return R.string.sign_in;
    }

    @Override
    public int getLayout() {
        return R.layout.sign_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        mSignPresenter = new SignPresenter(this);
        mQRCodeFragment = new QRCodeFragment();
        mQRCodeFragment.setQRCodeReadListener(new OnDecodeListener() {
            @Override
            public void onCodeRead(String code, PointF[] points) {
                sign(code);
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(R.id.sign_fl_qr_code_decode, mQRCodeFragment)
                .commitAllowingStateLoss();
        mUserListView = findViewById(R.id.sign_rv_list);
        mUserListView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SignStudentItemAdapter(new ArrayList<User>());
        mAdapter.bindToRecyclerView(mUserListView);
    }

    void sign(String code) {
        mSignPresenter.signIn(code);
    }

    @Override
    public void enableQrDecode(boolean enable) {
        mQRCodeFragment.decodeQrEnable(enable);
    }

    @Override
    public void addUser(List<User> users) {
        mAdapter.addData(users);
        mUserListView.scrollToPosition(mAdapter.getItemCount() - 1);
    }
}
