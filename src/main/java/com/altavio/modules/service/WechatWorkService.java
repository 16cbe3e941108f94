/*
 * Sends a markdown text message to one fixed group chat through the WechatWorkModel Retrofit API;
 * the callback ignores both success and failure.
 */
package com.altavio.modules.service;

import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.WechatWorkModel;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.network.rx.VoidFunction;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用于发送企业微信
 */

public enum WechatWorkService {
    THIS;

    WechatWorkModel mWechatWorkModel;

    WechatWorkService() {
        mWechatWorkModel = RetrofitHelper.create("https://wework.staging.chat.example", WechatWorkModel.class);
    }

    /**
     * synchronized serializes callers through building the body and subscribing, not through the
     * network response.
     */
    public synchronized void sendMsg2LogGroup(String title, String content) {
        //企业微信群聊的信息
        String chatId = "YOUR_LOG_CHAT_ID";
        WechatWorkModel.WechatWorkBody body = new WechatWorkModel.WechatWorkBody();
        body.chatid = chatId;
        WechatWorkModel.WechatWorkBody.MarkdownBody markdownBody = new WechatWorkModel.WechatWorkBody.MarkdownBody();
        // Title "sync" with content "failed" produces "task:  sync\n>failed"; the second line is
        // rendered as a quote.
        markdownBody.content = "task:  " +  title + "\n>" + content; //markdown标记语法 >代表引用
        body.markdown = markdownBody;
        RxApi.createApi(mWechatWorkModel.sendMsg(body)).subscribe(new DataCallback<VoidFunction.VoidData>() {
            @Override
            public void successful(VoidFunction.VoidData voidData, Response response) {
            }
            @Override
            public void failed(String errorMessage, Call<VoidFunction.VoidData> call) {

            }
        });

    }

}
