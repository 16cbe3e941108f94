/*
 * Renders each comment as one styled TextView line: the author's name in bold, an optional bold
 * reply target, then two spaces and the content. A comment with no creating user renders as empty
 * text. Every branch resets the text, so a recycled row keeps nothing from an earlier comment.
 */
package com.altavio.modules.view.common.timeline.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.timeline.TimelineComment;

import java.util.List;

public class TimelineCommentAdapter extends BaseArrayAdapter<TimelineComment> {

    public TimelineCommentAdapter(Context context, List<TimelineComment> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.timeline_item_comment_item, null);
        }

        //更新评论内容
        TimelineComment comment = getItem(position);
        User createUser = comment.getCreated_user();
        if (createUser != null) {
            SpannableStringBuilder itemSSB = new SpannableStringBuilder();
            StyleSpan nameSps = new StyleSpan(Typeface.BOLD);
            // The row layout's root must itself be a TextView, or this cast throws.
            TextView tv = (TextView)convertView;
            itemSSB.append(createUser.getName());
            // A reply_comment_id of 0 marks a top-level comment, whose author name is followed
            // directly by a colon.
            if (comment.getReply_comment_id() == 0) {
                itemSSB.append(":");
            }
            // For author "Ann", a top-level comment bolds "Ann:" over 0 to 4, while a reply bolds
            // "Ann" over 0 to 3 because the colon moves after the reply target.
            itemSSB.setSpan(nameSps, 0, comment.getReply_comment_id() == 0 ? createUser.getName().length()+1 : createUser.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(itemSSB);

            if (comment.getReply_comment_id() != 0){
                SpannableStringBuilder replySSB = new SpannableStringBuilder();
                StyleSpan replySps = new StyleSpan(Typeface.BOLD);
                User replyUser = comment.getReply_user();
                String replyName = replyUser == null? "null" : replyUser.getName();
                // setText has already replaced the row's text, so these appends extend only this
                // comment, giving for example "Ann  reply Bob:  hello", with "reply" coming from
                // the string resource.
                tv.append("  "+getContext().getString(R.string.reply) + " ");
                replySSB.append(replyName + ":");
                // The length plus one makes the bold cover the reply name and its colon.
                replySSB.setSpan(replySps, 0, replyName.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.append(replySSB);
            }

            // Two spaces separate the header from the content in both cases.
            tv.append("  ");
            tv.append(comment.getContent());
        } else {
            ((TextView)convertView).setText("");
        }
        return convertView;
    }
}
