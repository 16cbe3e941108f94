/*
 * Posts a message to the chat named by chatid through an app-chat send endpoint and parses the
 * reply as VoidFunction.VoidData.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.rx.VoidFunction;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WechatWorkModel {

    @POST("/api/v1/wx/appchat/send")
    Observable<Response<VoidFunction.VoidData>> sendMsg(@Body WechatWorkBody msg);

    class WechatWorkBody {
        /**
         * Defaults to markdown, the type whose text goes in the markdown field below.
         */
        public String msgtype = "markdown";
        public String chatid;
        public MarkdownBody markdown;

        static public class MarkdownBody {
            public String content;
        }
    }
}
