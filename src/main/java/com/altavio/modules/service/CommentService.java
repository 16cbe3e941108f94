/*
 * Posts comments on feeds and stories and deletes comments through one shared Retrofit client;
 * each method starts an asynchronous call and hands its result or error to the caller's
 * DataCallback.
 */
package com.altavio.modules.service;

import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.CommentModel;
import com.altavio.modules.network.param.CommentSubmit;
import com.altavio.modules.pojo.Comment;

public enum CommentService {

    /**
     * THIS is the only instance, so the client built in the constructor is created once and reused
     * by every caller.
     */
    THIS;

    private CommentModel mCommentModel;

    CommentService() {
        mCommentModel = RetrofitHelper.create("https://api.school-platform.example", CommentModel.class);
    }

    public void feedSubmitComment(int id, CommentSubmit comment, DataCallback<Comment> dataCallback) {
        mCommentModel.feedSubmitComment(id, comment).enqueue(dataCallback);
    }

    public void storySubmitComment(int id, CommentSubmit comment, DataCallback<Comment> dataCallback) {
        mCommentModel.storySubmitComment(id, comment).enqueue(dataCallback);
    }

    public void deleteComment(int id, DataCallback<String> dataCallback) {
        mCommentModel.deleteComment(id).enqueue(dataCallback);
    }

}
