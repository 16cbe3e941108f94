/*
 * Binds a behavior notification, whose target is a Note, into a Behavior view holder. handle looks
 * up the note in the shared NotificationData and fills the related-children avatar. It then shows
 * one of four previews (reading image, text, file badge or image), followed by the name, content,
 * date and click listener. Last, the handler registered for the notification's action may
 * overwrite parts of that layout when its customUI returns true. handleContent registers one inner
 * handler per action key, and those handlers read the same data through getTarget and
 * getNotification.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;

import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.modules.view.parent.story.activity.StoryDetailActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BehaviorHandler extends AbsNotificationHandler<NotificationViewHolder.Behavior, Note> {

    /**
     * Opaque ARGB background colors for file badges, keyed by media type string; every key here
     * also appears in ICON_TEXT_MAP, which is the map that decides whether a type counts as a
     * file.
     */
    private static Map<String, Integer> ICON_COLOR_MAP = new HashMap<String, Integer>() {{
        put("pdf", 0xFFF98376);
        put("word", 0xFF498EE2);
        put("ppt", 0xFFF65948);
        put("excel", 0xFF52A931);
    }};
    /**
     * Badge label per media type; a first media whose type is a key here selects the file-badge
     * preview instead of the image preview.
     */
    private static Map<String, String> ICON_TEXT_MAP = new HashMap<String, String>() {{
        put("pdf", "PDF");
        put("word", "W");
        put("ppt", "P");
        put("excel", "X");
    }};


    BehaviorHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.Behavior holder, final int position) {
        /*
         * collect the related children for the avatar (at most two)
         */
        Note note = getTarget(position);
        // Children for the overlay avatar: only ids from note.users that are in OrgCache's
        // relation id list and have a cached User are kept, in note order.
        final ArrayList<User> users = new ArrayList<>();
        if (note != null) {
            List<Integer> userRelationIds = OrgCache.THIS.getUserRelationIds();
            for (Integer userId : note.users) {
                if (userRelationIds.contains(userId)) {
                    User user = OrgCache.THIS.getUserCacheById(userId);
                    if (user != null) {
                        users.add(user);
                        // Stops at two to match setMaxImageCount(2); e.g. note.users [5, 8, 9],
                        // all related and cached, gives users for 5 and 8 only.
                        if (users.size() >= 2) break;
                    }
                }
            }
        }
        /*
         * Get thumb media URL
         */
        String mediaURL = null;
        // The thumb is only looked up for an existing note; a null or empty URL later selects the
        // text preview.
        if (getTarget(position) != null) {
            mediaURL = LetuUtils.getNoteDisplayMediaThumb(getTarget(position));
        }

        // With no qualifying child the overlay is hidden; the sizes are converted from dp so they
        // scale with screen density.
        if (!users.isEmpty()) {
            holder.userOverlayAvatar.setVisibility(View.VISIBLE);
            holder.userOverlayAvatar.setImageWidth(DensityUtil.dip2px(getContext(), 34));
            holder.userOverlayAvatar.setMaxImageCount(2);
            holder.userOverlayAvatar.setOverlayWidth(DensityUtil.dip2px(getContext(), 24));
            holder.userOverlayAvatar.setOverlayHeight(DensityUtil.dip2px(getContext(), 10));
            holder.userOverlayAvatar.setUserList(users);
            holder.userOverlayAvatar.invalidate();
        } else {
            holder.userOverlayAvatar.setVisibility(View.GONE);
        }
        // A missing note (target_id absent from data.behaviors) hides every preview, clears the
        // click listener and returns before name, content and date are set.
        if (note == null) {
            holder.readingStoryImage.setVisibility(View.GONE);
            holder.mediaImage.setVisibility(View.GONE);
            holder.textText.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }

        /*
         * set media image and align
         */
        holder.textText.setTextSize(14);
        // Preview priority: reading records first, then a text preview when there is no thumb,
        // otherwise a file badge or an image chosen by the first media's type.
        if (note.hasReadRecords()) {    //there are some reading records in this record in story
            holder.readingStoryImage.setVisibility(View.VISIBLE);
            holder.mediaImage.setVisibility(View.GONE);
            holder.textText.setVisibility(View.GONE);
        } else if (StringUtils.isEmpty(mediaURL)) { //text story
            holder.readingStoryImage.setVisibility(View.GONE);
            holder.mediaImage.setVisibility(View.GONE);
            holder.textText.setVisibility(View.VISIBLE);
            // Text previews sit on the same rounded background as file badges, filled with the
            // press_gray color.
            holder.textText.setBackground(getFileIconBackground(getContext(), ContextCompat.getColor(getContext(), R.color.press_gray)));
            holder.textText.setTextColor(Color.parseColor("#89000000"));
            holder.textText.setGravity(Gravity.CENTER);
            holder.textText.setTextSize(14);
            holder.textText.setText(note.text);
        } else {    //image story or file story
            // Only the first media decides: a type of "word" gets the "W" label on its
            // ICON_COLOR_MAP color, while a type with no entry falls through to the Glide image.
            String fileType = getTarget(position).medias.get(0).type;
            if (ICON_TEXT_MAP.containsKey(fileType)) {  //file story
                holder.textText.setBackground(getFileIconBackground(getContext(), ICON_COLOR_MAP.get(fileType)));
                holder.textText.setText(ICON_TEXT_MAP.get(fileType));
                holder.textText.setGravity(Gravity.CENTER);
                holder.textText.setTextColor(0xFFFFFFFF);
                // Single-letter badges ("W", "P", "X") are enlarged to 18 while "PDF" keeps the
                // size 14 set at the start of handle; that earlier reset also stops an 18 left by
                // a previous binding of this holder from carrying into a text preview.
                if (holder.textText.getText().length() == 1) {
                    holder.textText.setTextSize(18);
                }
                holder.readingStoryImage.setVisibility(View.GONE);
                holder.mediaImage.setVisibility(View.GONE);
                holder.textText.setVisibility(View.VISIBLE);
            } else {    //image story
                // Draws the thumb with corner radius 20 into mediaImage, passing the first media's
                // media_id alongside the URL.
                GlideHelper.displayWithRoundCornerShape(mContext, mediaURL, 20, note.medias.get(0).media_id, holder.mediaImage);
                holder.readingStoryImage.setVisibility(View.GONE);
                holder.mediaImage.setVisibility(View.VISIBLE);
                holder.textText.setVisibility(View.GONE);
            }
        }

        /*
         * set name text
         */
        holder.nameText.setText(OrgCache.THIS.getBehaviorChildStringBuilder((ArrayList<Integer>) note.users));
        /*
         * set content text
         */
        holder.contentText.setText(Html.fromHtml(getContent(getNotification(position).action, position)));
        // Content is parsed as HTML, and the line is hidden when the resulting text is empty.
        holder.contentText.setVisibility(holder.contentText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        /*
         * set datetime text
         */
        try {
            // If created_at fails to parse, the date text is left unchanged.
            holder.datetimeText.setText(DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5));
        } catch (ParseException ignored) {
        }

        /*
         * HANDLER for record deleted
         */
        if (note.deleted_by != 0) { //item has been deleted

            // This runs after the preview choice, so a note with a non-zero deleted_by ends on the
            // gray deleted-record text whatever preview was picked above.
            holder.readingStoryImage.setVisibility(View.GONE);
            holder.mediaImage.setVisibility(View.GONE);
            holder.textText.setVisibility(View.VISIBLE);
            holder.textText.setText(R.string.notification_record_delete);
            holder.textText.setBackground(getFileIconBackground(getContext(),
                    ContextCompat.getColor(getContext(), R.color.press_gray)));
        }
        //set listeners
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing for deleted notes; otherwise it opens story detail with
                // the note id and its read-record flag, both read from the captured note at click
                // time.
                if (note.deleted_by == 0) {
                    Intent intent = new Intent(mContext, StoryDetailActivity.class);
                    intent.putExtra("note_id", note.id);
                    intent.putExtra("is_read_record", note.hasReadRecords());
                    mContext.startActivity(intent);
                }
            }
        });

        /*
         * handle `action` differently
         */
        if (getContentMap().get(getNotification(position).action).customUI()) {
            getContentMap().get(getNotification(position).action).handleUI(holder, note, position);
        }
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Behavior, Note>> contentMap) {
        // Keys are matched against the notification's action string, as in the customUI lookup at
        // the end of handle.
        contentMap.put("add_behavior", new AddBehaviorActionHandler());
        contentMap.put("comment", new AddCommentActionHandler());
        contentMap.put("rating", new RatingActionHandler());
        contentMap.put("reply", new AddReplyActionHandler());
    }

    @Override
    Note getTarget(int position) {
        // target_id is parsed to an Integer key into data.behaviors; a non-numeric id throws
        // NumberFormatException, and a missing key yields null, which handle treats as no note.
        return getData().behaviors.get(Integer.valueOf(getNotification(position).target.target_id));
    }

    private class RatingActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Behavior, Note> {

        @Override
        String handleContent(int position) {
            // A rating carries no text of its own, so its content is empty.
            return "";
        }

        @Override
        public boolean customUI() {
            return true;
        }

        @Override
        public void handleUI(NotificationViewHolder.Behavior holder, Note note, final int position) {
            // Replaces the children avatar and name with the sender's; if the sender is not
            // cached, nothing set by handle is overwritten.
            User userCache = OrgCache.THIS.getUserCacheById(getNotification(position).sender);
            if (userCache != null) {
                holder.userOverlayAvatar.setUser(userCache);
                holder.userOverlayAvatar.invalidate();
                holder.nameText.setText(userCache.name);
                if (getTarget(position) != null) {
                    // Notes with reading records use a different rating string; the bold span
                    // covers the first name.length() characters, which matches the name only when
                    // the string resource places the name first.
                    if (getTarget(position).hasReadRecords()) {
                        SpannableStringBuilder sbName = new SpannableStringBuilder(getString(R.string.notification_parent_reading_rating, userCache.name));
                        sbName.setSpan(new StyleSpan(Typeface.BOLD), 0, userCache.name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.nameText.setText(sbName);
                    } else {
                        SpannableStringBuilder sbName = new SpannableStringBuilder(getString(R.string.notification_parent_behavior_rating, userCache.name));
                        sbName.setSpan(new StyleSpan(Typeface.BOLD), 0, userCache.name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.nameText.setText(sbName);
                    }
                }
            }
        }
    }


    private class AddReplyActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Behavior, Note> {

        @Override
        String handleContent(int position) {
            // Reply text comes from data.comments keyed by source_id; a missing comment shows the
            // deleted-comment string instead.
            Comment comment = getData().comments.get(Integer.valueOf(getNotification(position).source.source_id));
            return comment == null ? getString(R.string.notification_comment_deleted) : comment.content;
        }

        @Override
        public boolean customUI() {
            return true;
        }


        @Override
        public void handleUI(NotificationViewHolder.Behavior holder, Note note, final int position) {
            User userCache = OrgCache.THIS.getUserCacheById(getNotification(position).sender);
            if (userCache != null) {
                holder.userOverlayAvatar.setUser(userCache);
                holder.userOverlayAvatar.invalidate();
                // set name
                SpannableStringBuilder sbName = new SpannableStringBuilder(getString(R.string.notification_add_reply
                        , userCache.name));
                // Same bolding rule as ratings: the formatted string must begin with the sender's
                // name for the span to cover exactly that name.
                sbName.setSpan(new StyleSpan(Typeface.BOLD), 0, userCache.name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.nameText.setText(sbName);
            }
        }
    }

    private class AddCommentActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Behavior, Note> {

        @Override
        String handleContent(int position) {
            // Same lookup as replies, so a comment absent from data.comments reads as deleted.
            Comment comment = getData().comments.get(Integer.valueOf(getNotification(position).source.source_id));
            return comment == null ? getString(R.string.notification_comment_deleted) : comment.content;
        }

        @Override
        public boolean customUI() {
            return true;
        }


        @Override
        public void handleUI(NotificationViewHolder.Behavior holder, Note note, final int position) {
            User userCache = OrgCache.THIS.getUserCacheById(getNotification(position).sender);
            if (userCache != null) {
                holder.userOverlayAvatar.setUser(userCache);
                holder.userOverlayAvatar.invalidate();
                // set name
                SpannableStringBuilder sbName = new SpannableStringBuilder(getString(R.string.notification_add_comment
                        , userCache.name));
                sbName.setSpan(new StyleSpan(Typeface.BOLD), 0, userCache.name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.nameText.setText(sbName);
            }
        }
    }

    private class AddBehaviorActionHandler extends AbsNotificationActionContentHandler<NotificationViewHolder.Behavior, Note> {

        @Override
        String handleContent(int position) {
            // The content is the note's own text.
            return getTarget(position).text;
        }

        @Override
        public boolean customUI() {
            // Only the parent role gets this custom layout; other roles keep the rendering from
            // handle.
            return UserCache.THIS.currentRoleIsParent();
        }


        @Override
        public void handleUI(NotificationViewHolder.Behavior holder, Note note, final int position) {
            if (note != null) {
                // set name:  first child just added a story
                SpannableStringBuilder ssbTitle = OrgCache.THIS.getBehaviorChildStringBuilder((ArrayList<Integer>)
                        getTarget(position).users);
                // The title is the related-children builder followed by the new-story suffix.
                ssbTitle.append(getString(R.string.notification_parent_has_new_story));
                holder.nameText.setText(ssbTitle);
                // set datetime and school name
                User user = getData().users.get(note.created_by);
                // The date line also names the note's creator, found in data.users by created_by;
                // without that user, the plain date from handle remains.
                if (user != null) {
                    try {
                        holder.datetimeText.setText(getString(R.string.notification_date_and_school_name
                                , DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5)
                                , user.getName()));
                    } catch (ParseException e) {
                        // A parse failure keeps the date already set by handle.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds a new rounded rectangle with a 4 dp radius, filled with the given color, on each
     * call.
     */
    private GradientDrawable getFileIconBackground(Context context, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dip2px(context, 4));
        background.setColor(color);
        return background;
    }
}
