/*
 * Result of creating a comment along with its rating. It holds two nested records: the stored
 * comment in comment_result and the rating record in rating_result. Each nested type declares
 * fields named after the snake_case keys shown in its sample, so renaming a field changes which
 * key it mirrors.
 */
package com.altavio.modules.network.response;

import com.altavio.modules.pojo.media.Media;

import java.util.List;

public class CreateInterestingCommentResponse {

    /**
     * comment_result : {"content":"C好有趣","created_at":"2019-07-18T15:43:58.442+08:00","created_by":1,"deleted":false,"extras":"","id":2,"medias":[],"reply_comment":"","reply_comment_id":0,"reply_user":"","type":"text"}
     * rating_result : {"action":"create","created_at":"2019-07-18T15:43:58.443+08:00","created_by":1,"id":2,"obj_id":"19","obj_label":"interesting_comment","rate":3,"sub_obj_id":"default","sub_obj_label":"default","type":"interesting_comment","updated_at":"2019-07-18T15:43:58.443+08:00"}
     */

    public CreateInterestingCommentCommentResult comment_result;
    /**
     * The rating stored with the comment. In the sample its action is "create" and its obj_label
     * and type both read interesting_comment.
     */
    public CreateInterestingCommentRatingResult rating_result;

    /**
     * Stored comment with its text, author, deletion flag, attached media and reply fields.
     */
    public static class CreateInterestingCommentCommentResult {
        /**
         * content : C好有趣
         * created_at : 2019-07-18T15:43:58.442+08:00
         * created_by : 1
         * deleted : false
         * extras :
         * id : 2
         * medias : []
         * reply_comment :
         * reply_comment_id : 0
         * reply_user :
         * type : text
         */

        public String content;
        public String created_at;
        public int created_by;
        public boolean deleted;
        public String extras;
        public int id;
        public List<Media> medias;
        public String reply_comment;
        /**
         * Zero in the sample comment, where reply_comment and reply_user are also empty.
         */
        public int reply_comment_id;
        public String reply_user;
        public String type;
    }

    /**
     * Rating record whose target is named by obj_id and obj_label.
     */
    public static class CreateInterestingCommentRatingResult {
        /**
         * action : create
         * created_at : 2019-07-18T15:43:58.443+08:00
         * created_by : 1
         * id : 2
         * obj_id : 19
         * obj_label : interesting_comment
         * rate : 3
         * sub_obj_id : default
         * sub_obj_label : default
         * type : interesting_comment
         * updated_at : 2019-07-18T15:43:58.443+08:00
         */

        public String action;
        public String created_at;
        public int created_by;
        public int id;
        /**
         * Declared as a String, unlike the int ids, so the sample's target id 19 arrives quoted.
         */
        public String obj_id;
        public String obj_label;
        public int rate;
        public String sub_obj_id;
        public String sub_obj_label;
        public String type;
        public String updated_at;
    }
}
