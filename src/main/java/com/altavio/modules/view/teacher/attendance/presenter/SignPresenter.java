/*
 * Sends scanned card codes to DailyStateService to sign users in or out, and stops the same code
 * from being sent twice within a minute. Each call first pauses QR decoding on the view. A code
 * that succeeded less than 60 s ago is dropped without a request; otherwise a loading dialog is
 * shown and the service is called. Every outcome, including the drop, turns decoding back on after
 * a one-second delay. Sign-in and sign-out share one record of successful codes, so a code that
 * has just signed in also cannot sign out for a minute.
 */
package com.altavio.modules.view.teacher.attendance.presenter;

import android.os.Handler;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.network.DataCallbackWithError;
import com.altavio.modules.network.error.CardCheckError;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.DailyStateService;
import com.altavio.modules.view.teacher.attendance.ui.ISignView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class SignPresenter {
    /**
     * Maps each code to the time in ms of its last successful sign-in or sign-out; entries are
     * only added or overwritten here, never removed.
     */
    private Map<String, Long> mSignedCode = new HashMap<>();
    private ISignView mSignView;

    public SignPresenter(ISignView mSignView) {
        this.mSignView = mSignView;
    }

    public void signIn(final String code) {
        // Decoding is paused first so the scanner cannot submit another code while this one is
        // handled; each path below turns it back on.
        mSignView.enableQrDecode(false);
        if (mSignedCode.containsKey(code)) {
            long time = mSignedCode.get(code);
            long current = System.currentTimeMillis();
            // Example: a code recorded at 100000 ms and scanned again at 130000 ms gives 30000 <
            // 60000, so it is dropped with no message; scanned at 170000 ms it gives 70000 and is
            // sent again.
            if (current - time < 1000 * 60) {
                // new Handler() binds to the calling thread's Looper, so signIn has to be called
                // on a thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSignView.enableQrDecode(true);
                    }
                }, 1000);
                return;
            }
        }
        mSignView.showLoadingDialog();
        DailyStateService.THIS.cardSignIn(code).subscribe(new DataCallbackWithError<List<User>, CardCheckError>() {
            @Override
            public void successful(List<User> data, Response response) {
                // The time is recorded only on success, so a code that failed or was rejected can
                // be retried at once.
                mSignedCode.put(code, System.currentTimeMillis());
                mSignView.dismissDialog();
                mSignView.addUser(data);
                mSignView.showToast(MainApplication.getInstance().getString(R.string.sign_in_success));
                // Subscribers on the default EventBus receive an event tagged
                // attendance_status_update after each successful sign-in.
                EventBus.getDefault().post(new EventMessage<>("attendance_status_update"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSignView.enableQrDecode(true);
                    }
                }, 1000);
            }

            @Override
            public void failed(String reason, Call<List<User>> call) {
                mSignView.dismissDialog();
                mSignView.showToast(reason);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSignView.enableQrDecode(true);
                    }
                }, 1000);
            }

            @Override
            public void error(int status, com.altavio.modules.network.error.Error<CardCheckError> error) {
                mSignView.dismissDialog();
                // Only 400 and 404 responses show a message; for any other status the dialog
                // closes and nothing is shown. parseErrorContent runs before error.detail is read.
                if (status == 400 || status == 404) {
                    parseErrorContent(error, CardCheckError.class);
                    mSignView.showToast(error.detail);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSignView.enableQrDecode(true);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Follows the same steps as signIn but calls cardSignOut and shows the sign-out text. It
     * checks and updates the same mSignedCode map, so the 60 s block covers both directions.
     */
    public void signOut(final String code) {
        mSignView.enableQrDecode(false);
        if (mSignedCode.containsKey(code)) {
            long time = mSignedCode.get(code);
            long current = System.currentTimeMillis();
            if (current - time < 1000 * 60) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSignView.enableQrDecode(true);
                    }
                }, 1000);
                return;
            }
        }
        mSignView.showLoadingDialog();
        DailyStateService.THIS.cardSignOut(code).subscribe(new DataCallbackWithError<List<User>, CardCheckError>() {
            @Override
            public void successful(List<User> data, Response response) {
                mSignedCode.put(code, System.currentTimeMillis());
                mSignView.dismissDialog();
                mSignView.addUser(data);
                mSignView.showToast(MainApplication.getInstance().getString(R.string.sign_out_success));
                EventBus.getDefault().post(new EventMessage<>("attendance_status_update"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSignView.enableQrDecode(true);
                    }
                }, 1000);
            }

            @Override
            public void failed(String reason, Call<List<User>> call) {
                mSignView.dismissDialog();
                mSignView.showToast(reason);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSignView.enableQrDecode(true);
                    }
                }, 1000);
            }

            @Override
            public void error(int status, com.altavio.modules.network.error.Error<CardCheckError> error) {
                mSignView.dismissDialog();
                if (status == 400 || status == 404) {
                    parseErrorContent(error, CardCheckError.class);
                    mSignView.showToast(error.detail);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSignView.enableQrDecode(true);
                    }
                }, 1000);
            }
        });
    }
}
