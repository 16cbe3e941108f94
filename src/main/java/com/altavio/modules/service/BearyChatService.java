/*
 * Builds a markdown crash report and posts it to a chat webhook through BearyChatModel. The report
 * holds the role, build type, time, device and app version, a masked token prefix, the user id and
 * name, and the stack. The post is sent without waiting for or reporting its result.
 */
package com.altavio.modules.service;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.altavio.MainApplication;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.BearyChatModel;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public enum BearyChatService {

    THIS;

    BearyChatModel mBearyChatModel;

    /**
     * The webhook client is built once, when the enum constant is constructed.
     */
    BearyChatService() {
        mBearyChatModel = RetrofitHelper.create("https://hook.bearychat.com", BearyChatModel.class);
    }

    /**
     * Package info is looked up before anything is sent, so a NameNotFoundException leaves this
     * method before any request is made.
     */
    public void sendCrashStack(String crashStack) throws PackageManager.NameNotFoundException {
        Application context = MainApplication.getInstance();
        PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        StringBuilder builder = new StringBuilder();
        // The report opens with a role label: parent when the current role is parent, teacher
        // otherwise.
        if (UserCache.THIS.currentRoleIsParent()) {
            builder.append("家长");
        } else {
            builder.append("老师");
        }
        // A test-build label or a release-build label follows the role, chosen by
        // LetuUtils.isTestMode.
        if (LetuUtils.isTestMode(MainApplication.getInstance())) {
            builder.append("测试版");
            builder.append("; ");
        } else {
            builder.append("正式版");
            builder.append("; ");
        }

        // Each section puts a title, a blank line, then the value after ">", so the value renders
        // as a markdown quote.
        builder.append("时间\n\n>");

        // A new formatter is made per call, using the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        builder.append(sdf.format(new Date()));
        builder.append("\n\n");

        builder.append("DeviceInfo\n\n> ");
        builder.append(Build.BRAND);
        builder.append("; ");
        builder.append(Build.DEVICE);
        builder.append("; ");
        builder.append(Build.VERSION.SDK_INT);
        builder.append("; ");
        builder.append(packInfo.versionName);
        builder.append(";");
        builder.append("build ");
        builder.append(packInfo.versionCode);
        builder.append("\n\n");

        builder.append("version name\n\n>");
        builder.append(packInfo.versionName);
        builder.append("\n\n");

        String token = UserCache.THIS.getToken();
        // The token section is left out when the token is empty. A 10-character token shows its
        // first 4 characters plus four asterisks; 4 or fewer characters show asterisks only.
        if (StringUtils.isNotEmpty(token)) {
            builder.append("token\n\n>");
            // 只输出令牌前几位，避免完整令牌进入崩溃日志
            builder.append(token.length() > 4 ? token.substring(0, 4) + "****" : "****");
            builder.append("\n\n");
        }

        // The user id and username section appears only when a profile is cached.
        User me = OrgCache.THIS.getMyProfile();
        if (me != null) {
            builder.append("user id\n\n>");
            builder.append(me.id);
            builder.append("\n\n");
            builder.append("username\n\n>");
            builder.append(me.username);
            builder.append("\n\n");
        }
        // Triple backticks make the stack render as a markdown code block, which the markdown flag
        // below enables.
        builder.append("```").append(crashStack).append("```");

        BearyChatModel.BearyChatBody body = new BearyChatModel.BearyChatBody();
        body.text = builder.toString();
        body.markdown = true;
        // The full serialized body, stack included, is written to standard output before sending.
        System.out.println(GsonHelper.THIS.getGson().toJson(body));
        Observable<VoidFunction.VoidData> observable = RxApi.createApi(mBearyChatModel.sendMessage(body));
        // Both callbacks are empty, so the post's success or failure has no effect, and the method
        // returns as soon as it has subscribed.
        observable.subscribe(new DataCallback<VoidFunction.VoidData>() {
            @Override
            public void successful(VoidFunction.VoidData data, Response response) {
            }

            @Override
            public void failed(String errResp, Call<VoidFunction.VoidData> call) {

            }
        });
    }

}
