package com.altavio.modules.network.response;

import com.altavio.modules.pojo.media.Media;

import java.util.List;

/**
 * Rating record returned after a book comment is created, with the new comment nested in comment.
 */
public class CreateBookCommentResponse {

    /**
     * action : create
     * comment : {"content":"B本书不错","created_at":"2019-07-23T18:20:43.999+08:00","created_by":1,"deleted":false,"extras":"","id":1,"medias":[],"reply_comment":"","reply_comment_id":0,"reply_user":"","type":"text"}
     * created_at : 2019-07-23T18:20:44.001+08:00
     * created_by : 1
     * id : 1
     * obj_id : 4
     * obj_label : book_comment
     * rate : 3
     * sub_obj_id : default
     * sub_obj_label : default
     * type : book_comment
     * updated_at : 2019-07-23T18:20:44.001+08:00
     */

    public String action;
    /**
     * This nested class shares its name with one in CreateInterestingCommentResponse. The two are
     * distinct types, so one cannot be assigned to the other.
     */
    public CreateInterestingCommentCommentResult comment;
    public String created_at;
    public int created_by;
    public int id;
    public String obj_id;
    public String obj_label;
    public int rate;
    public String sub_obj_id;
    public String sub_obj_label;
    public String type;
    public String updated_at;

    public static class CreateInterestingCommentCommentResult {
        /**
         * content : B本书不错
         * created_at : 2019-07-23T18:20:43.999+08:00
         * created_by : 1
         * deleted : false
         * extras :
         * id : 1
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
        public int reply_comment_id;
        public String reply_user;
        public String type;
    }
}
