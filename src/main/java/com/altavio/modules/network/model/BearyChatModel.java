package com.altavio.modules.network.model;

import com.altavio.modules.network.rx.VoidFunction;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BearyChatModel {
    @POST("/YOUR_TEAM_ID/incoming/YOUR_WEBHOOK_TOKEN")
    Observable<Response<VoidFunction.VoidData>> sendMessage(@Body BearyChatBody body);

    /**
     * Body for sendMessage. The field names match the keys in the sample below.
     */
    class BearyChatBody {

        /**
         * text : markdown support
         * markdown : true
         * channel : #some_channel
         * attachments : [{"text":"# Can use *formatted text* here"}]
         */

        public String text;
        /**
         * When true, text is sent for markdown rendering.
         */
        public boolean markdown;
        public String channel;
        /**
         * Null unless set; each entry becomes one attachment object.
         */
        public List<AttachmentsBean> attachments;

        public static class AttachmentsBean {
            /**
             * text : # Can use *formatted text* here
             * color : #ffa500
             * title : attachment title
             * url : http://example.com
             */
            public String text;
            public String color;
            public String title;
            public String url;

            /**
             * Sets only text; color, title and url stay null.
             */
            public AttachmentsBean(String text) {
                this.text = text;
            }
        }
    }
}
