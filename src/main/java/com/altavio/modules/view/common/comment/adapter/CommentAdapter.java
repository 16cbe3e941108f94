/*
 * Renders each comment as a single TextView line from comment_item. The line reads author name,
 * then for replies the R.string.reply text and the replied-to user's name, then " : " and the
 * content. When the author is not in OrgCache, only the content is shown.
 */
package com.altavio.modules.view.common.comment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.org.User;

import java.util.List;

public class CommentAdapter extends BaseArrayAdapter<Comment> {
    public CommentAdapter(Context context, List<Comment> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. Every path below starts with setText before appending, so no text
        // from a previous row survives.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.comment_item, null);
        }
        Comment comment = getItem(position);
        User user = OrgCache.THIS.getUserCacheById(comment.created_by);
        if (user != null) {
            TextView textView = (TextView) convertView;
            textView.setText(user.getName());
            // A non-zero reply_comment_id marks a reply. If the replied-to user is not cached, the
            // line falls back to "author : content".
            if (comment.reply_comment_id != 0) {
                User replyUser = OrgCache.THIS.getUserCacheById(comment.reply_user);
                if (replyUser != null) {
                    textView.setText(user.getName());
                    textView.append("  " + getContext().getString(R.string.reply) + " ");
                    textView.append(replyUser.getName());
                }
            }
            textView.append(" : ");
            textView.append(comment.content);
        } else {
            ((TextView) convertView).setText(comment.content);
        }
        return convertView;
    }
}
