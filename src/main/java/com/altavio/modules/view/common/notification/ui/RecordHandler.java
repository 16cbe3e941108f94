/*
 * Binds one record notification row. The sender comes from the payload's users, or from OrgCache
 * if the payload lacks them. The target record's thumbnail and first file type choose one of three
 * previews: plain text, a coloured file-type badge or a rounded image. Name, HTML content and
 * relative time are filled in, and a click opens the timeline detail screen. After this shared
 * binding, the handler registered for the row's action (comment, reply or rating) may adjust the
 * row. Rows are reused, so each branch hides the views it does not use.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.newrecord.NewRecord;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.modules.view.common.timeline.activity.TimelineDetailActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.StringUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class RecordHandler extends AbsNotificationHandler<NotificationViewHolder.Record, NewRecord> {
    RecordHandler(Context context, NotificationData data) {
        super(context, data);
    }

    /**
     * Returns "" for a null record or one with no files; "" is not a key of ICON_TEXT_MAP, so such
     * records get the text preview or the image preview.
     */
    private String getNewRecordDisplayMediaTypeThumb(NewRecord newRecord){
        if (newRecord != null && !newRecord.getFiles().isEmpty()){
            return newRecord.getFiles().get(0).getType();
        }
        return "";
    }

    @Override
    public void handle(NotificationViewHolder.Record holder, final int position) {
        // The payload's users map is checked first; OrgCache is consulted only when the sender is
        // absent there.
        User sender = getData().users.get(getNotification(position).sender);
        if (sender == null)
            sender = OrgCache.THIS.getUserCacheById(getNotification(position).sender);

        // Both stay "" when the target record is missing, which forces the text preview below and
        // the deleted-record message.
        String content = "";
        String type = "";
        if (getTarget(position) != null) {
            content = getTarget(position).getNewRecordDisplayMediaThumb();
            type = getNewRecordDisplayMediaTypeThumb(getTarget(position));
        }
        // Hidden on every bind; only the comment and reply handlers show it again later in this
        // method, so a reused row never keeps an old label.
        holder.comment.setVisibility(View.GONE);
        if (sender != null) {
            sender.displayUserAvatar(holder.avatarImage);
            holder.textText.setTextSize(14);
            // Preview choice: no thumbnail shows grey text on a white rounded box; a thumbnail
            // whose file type is in ICON_TEXT_MAP shows a badge; any other thumbnail is loaded as
            // an image with corner radius 20.
            if (StringUtils.isEmpty(content)) {
                holder.textText.setTextColor(Color.parseColor("#666666"));
                holder.textText.setBackground(getFileIconBackground(getContext(), Color.WHITE));
                holder.textText.setGravity(Gravity.NO_GRAVITY);
                holder.textText.setTextSize(14);
                if (getTarget(position) == null) {
                    holder.textText.setText(R.string.notification_record_delete);
                } else {
                    holder.textText.setText(getTarget(position).getDisplayText());
                }
                holder.mediaImage.setVisibility(View.GONE);
                holder.textText.setVisibility(View.VISIBLE);
            } else if (ICON_TEXT_MAP.containsKey(type)) {
                // Both icon maps hold the same four keys, so a type found in ICON_TEXT_MAP always
                // has a colour here to unbox.
                int textColor = ICON_COLOR_MAP.get(type);
                holder.textText.setBackground(getFileIconBackground(getContext(), textColor));
                holder.textText.setText(ICON_TEXT_MAP.get(type));
                holder.textText.setGravity(Gravity.CENTER);
                holder.textText.setTextColor(Color.WHITE);
                // The one-letter badges "W", "P" and "X" are enlarged to 18; "PDF" keeps the size
                // 14 set above.
                if (holder.textText.getText().length() == 1) {
                    holder.textText.setTextSize(18);
                }
                holder.mediaImage.setVisibility(View.GONE);
                holder.textText.setVisibility(View.VISIBLE);
            } else {
                GlideHelper.displayWithRoundCornerShape(mContext, content, 20, holder.mediaImage);
                holder.mediaImage.setVisibility(View.VISIBLE);
                holder.textText.setVisibility(View.GONE);
            }

            holder.nameText.setText(sender.name);
            holder.heartImage.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(Html.fromHtml(getContent(getNotification(position).action, position)));
            // If the timestamp cannot be parsed, the exception is ignored and the date view keeps
            // whatever text it had.
            try {
                holder.datetimeText.setText(DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5));
            } catch (ParseException e) {
            }

            // The listener captures the position and re-reads the target and notification at click
            // time; if the record is gone by then, the click does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getTarget(position) != null) {
                        NotificationData.Notification notification = getNotification(position);
                        Intent intent = TimelineDetailActivity.Companion.getIntent(getContext(),
                                notification.target.target_id,
                                notification.target.target_label,
                                notification.source.source_id,
                                notification.source.source_label);
                        getContext().startActivity(intent);
                    }
                }
            });
        } else {
            // No sender: name, previews and click action are cleared, but the avatar, content and
            // date views are not reset here.
            holder.nameText.setText("");
            holder.mediaImage.setVisibility(View.GONE);
            holder.textText.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }
        // Runs in both branches and after the shared binding, so the action handler's changes win;
        // for example, rating hides the content text and shows the heart.
        if (getContentMap().get(getNotification(position).action).customUI()) {
            getContentMap().get(getNotification(position).action).handleUI(holder, getTarget(position), position);
        }
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Record, NewRecord>> contentHandlerMap) {
        // These keys are the notification action strings; each handler supplies the content text
        // and custom UI for its action.
        contentHandlerMap.put("comment", new CommentContentHandler());
        contentHandlerMap.put("reply", new ReplyContentHandler());
        contentHandlerMap.put("rating", new RatingActionHandler());
    }

    @Override
    NewRecord getTarget(int position) {
        // The string target_id is parsed to an Integer key into the payload's records map; a
        // non-numeric id throws NumberFormatException.
        NewRecord target = getData().records.get(Integer.valueOf(getNotification(position).target.target_id));
        if (target == null) {
            return null;
        }
        return target;
    }

    /**
     * ARGB colours for the badge background, keyed by the first file's type.
     */
    private static Map<String, Integer> ICON_COLOR_MAP = new HashMap<String, Integer>() {{
        put("pdf", 0xFFF98376);
        put("word", 0xFF498EE2);
        put("ppt", 0xFFF65948);
        put("excel", 0xFF52A931);
    }};
    private static Map<String, String> ICON_TEXT_MAP = new HashMap<String, String>() {{
        put("pdf", "PDF");
        put("word", "W");
        put("ppt", "P");
        put("excel", "X");
    }};
    /**
     * Builds a filled rounded rectangle with a 4dp corner radius, converted to pixels for the
     * current screen density.
     */
    private GradientDrawable getFileIconBackground(Context context, int color){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(context, 4));
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * The content is the text of the comment whose id is the notification's source_id, or the
     * deleted-comment string if the payload has no such comment.
     */
    private class CommentContentHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Record, NewRecord> {
        @Override
        String handleContent(int position) {
            Comment comment = getData().comments.get(Integer.valueOf(getNotification(position).source.source_id));
            if (null == comment) {
                return getString(R.string.notification_comment_deleted);
            } else {
                return getData().comments.get(Integer.valueOf(getNotification(position).source.source_id)).content;
            }
        }

        @Override
        public void handleUI(NotificationViewHolder.Record holder, NewRecord target, int position) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.setText(getString(R.string.message_new_comment));
        }

        @Override
        public boolean customUI() {
            return true;
        }
    }

    /**
     * Same content lookup as CommentContentHandler; only the label shown in holder.comment
     * differs.
     */
    private class ReplyContentHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Record, NewRecord> {
        @Override
        String handleContent(int position) {
            Comment comment = getData().comments.get(Integer.valueOf(getNotification(position).source.source_id));
            if (null == comment) {
                return getString(R.string.notification_comment_deleted);
            } else {
                return getData().comments.get(Integer.valueOf(getNotification(position).source.source_id)).content;
            }
        }

        @Override
        public void handleUI(NotificationViewHolder.Record holder, NewRecord target, int position) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.setText(getString(R.string.message_new_reply_comment));
        }

        @Override
        public boolean customUI() {
            return true;
        }
    }

    /**
     * The text is always the praise string; handleUI shows the heart, hides the content text and
     * rebinds avatar and name from OrgCache only.
     */
    private class RatingActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Record, NewRecord> {

        @Override
        String handleContent(int position) {
            return getString(R.string.praised_your_record);
        }

        @Override
        public void handleUI(NotificationViewHolder.Record holder, NewRecord target, int position) {
            holder.heartImage.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            User user = OrgCache.THIS.getUserCacheById(getNotification(position).sender);
            if (null != user) {
                user.displayUserAvatar(holder.avatarImage);
                holder.nameText.setText(user.name);
            }
        }

        @Override
        public boolean customUI() {
            return true;
        }
    }
}
