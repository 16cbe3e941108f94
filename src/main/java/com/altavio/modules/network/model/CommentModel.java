/*
 * Retrofit service for comments: both submit methods post a CommentSubmit body under either a feed
 * record or a story behavior and decode the created Comment, while deletion addresses the comment
 * by its own id. Each returns a Call that the caller runs.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.CommentSubmit;
import com.altavio.modules.pojo.Comment;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CommentModel {
    @POST("/feed/api/v1/record/{record_id}/comment/")
    Call<Comment> feedSubmitComment(@Path("record_id") Integer record_id, @Body CommentSubmit commentSubmit);

    @POST("/story/api/v1/behavior/{behavior_id}/comment/")
    Call<Comment> storySubmitComment(@Path("behavior_id") Integer behavior_id, @Body CommentSubmit commentSubmit);

    @DELETE("/comment/api/v1/comment/{comment_id}/")
    Call<String> deleteComment(@Path("comment_id") int commentId);
}
