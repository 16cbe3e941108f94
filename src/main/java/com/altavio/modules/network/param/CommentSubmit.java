/*
 * Comment request body; reply fields name the comment being answered.
 */
package com.altavio.modules.network.param;

public class CommentSubmit {
    public String type;
    public String content;
    public String reply_user;
    public int reply_comment_id;
}
