/*
 * Fills a comment row from comment_detail_item_layout with avatar, author name, relative time and
 * content. Views are found through ViewHolder and users through OrgCache. A reply's content is
 * prefixed with the author's name, the R.string.reply text and the replied-to user's name.
 */
package com.altavio.modules.view.common.comment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.DateTimeUtils;
import com.altavio.views.ViewHolder;

import java.text.ParseException;
import java.util.List;

public class CommentDetailAdapter extends BaseArrayAdapter<Comment> {

    public CommentDetailAdapter(Context context, List<Comment> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.comment_detail_item_layout, null);
        }
        Comment comment = getItem(position);
        ImageView iv = ViewHolder.get(convertView, R.id.comment_iv_avatar);
        TextView name = ViewHolder.get(convertView, R.id.comment_tv_name);
        TextView time = ViewHolder.get(convertView, R.id.comment_tv_datetime);
        TextView content = ViewHolder.get(convertView, R.id.comment_tv_content);
        // All four views are cleared first because rows are recycled. If the author is not cached,
        // the whole row, including the content, stays blank.
        content.setText("");
        name.setText("");
        time.setText("");
        iv.setImageDrawable(null);
        User user = OrgCache.THIS.getUserCacheById(comment.created_by);
        if (user != null) {
            name.setText(user.getName());
            if (comment.reply_comment_id != 0) {
                User replyUser = OrgCache.THIS.getUserCacheById(comment.reply_user);
                if (replyUser != null) {
                    // setText restarts the content before the reply prefix is added. The append
                    // after this block adds the comment body in both the reply and non-reply
                    // cases.
                    content.setText(user.getName());
                    content.append(" " + getContext().getString(R.string.reply) + " ");
                    content.append(replyUser.getName());
                    content.append(" : ");
                }
            }
            content.append(comment.content);
            try {
                // A created_at that fails to parse leaves the time field empty instead of breaking
                // the row.
                time.setText(DateTimeUtils.getDateDuration(comment.created_at, 7));
            } catch (ParseException ignored) {
            }

            // The avatar is loaded last, into the image view cleared above.
            user.displayUserAvatar(iv);
        }
        return convertView;
    }
}
