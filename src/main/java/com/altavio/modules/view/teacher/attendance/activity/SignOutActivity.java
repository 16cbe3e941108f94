package com.altavio.modules.view.teacher.attendance.activity;

import com.altavio.R;

/**
 * The card scan of SignInActivity, signing each code out.
 */
public class SignOutActivity extends SignInActivity {

    @Override
    public int getHeadTitle() {
        return R.string.sign_out;
    }

    @Override
    void sign(String code) {
        mSignPresenter.signOut(code);
    }
}
