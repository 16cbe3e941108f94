/*
 * Binds a gallery-upload notification row to a Behavior holder. getTarget resolves the
 * notification's source id to a list of media in the notification data, and handle renders the
 * first media item: up to two related child avatars, a count of the uploaded items, a rounded
 * thumbnail, the tagged children's names and a date line. Tapping the row posts an EventBus
 * message carrying that media's bulk id. No per-action content handlers are registered, so all
 * text is built directly in handle.
 */
package com.altavio.modules.view.common.notification.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.notification.adapter.NotificationViewHolder;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GalleryHandler extends AbsNotificationHandler<NotificationViewHolder.Behavior, List<Media>> {

    GalleryHandler(Context context, NotificationData data) {
        super(context, data);
    }

    @Override
    public void handle(NotificationViewHolder.Behavior holder, int position) {
        // Only the first media item supplies thumbnail, users, creator and bulk id; the list size
        // is used just for the count text.
        final Media media = getTarget(position).get(0);
        ArrayList<User> userList = new ArrayList<>();
        List<Integer> userRelations = OrgCache.THIS.getUserRelationIds();
        // Keeps ids that are both in the current user's relation ids and in the org cache,
        // stopping at two: for users [3, 5, 8, 9] with 5 and 8 related and cached, the list
        // becomes [5, 8] and 9 is never checked.
        for (Integer id : media.users) {
            if (!userRelations.contains(id)) {
                continue;
            }
            User user = OrgCache.THIS.getUserCacheById(id);
            if (user == null) {
                continue;
            }
            userList.add(user);
            if (userList.size() >= 2) {
                break;
            }
        }

        // Sizes are given in dp and converted to px. With no matching users the overlay's user
        // list is only emptied.
        if (!userList.isEmpty()) {
            holder.userOverlayAvatar.setImageWidth(DensityUtil.dip2px(getContext(), 34));
            holder.userOverlayAvatar.setMaxImageCount(2);
            holder.userOverlayAvatar.setOverlayWidth(DensityUtil.dip2px(getContext(), 24));
            holder.userOverlayAvatar.setOverlayHeight(DensityUtil.dip2px(getContext(), 10));
            holder.userOverlayAvatar.setUserList(userList);
            holder.userOverlayAvatar.invalidate();
        } else {
            holder.userOverlayAvatar.setUserList(userList);
            holder.userOverlayAvatar.invalidate();
        }

        holder.contentText.setTextSize(14);
        holder.contentText.setTextColor(Color.parseColor("#89000000"));
        holder.contentText.setText(getString(R.string.notification_parent_gallery_add, getTarget(position).size()));
        String galleryDisplayMediaThumb = LetuUtils.getGalleryDisplayMediaThumb(media);
        holder.mediaImage.setVisibility(View.VISIBLE);
        GlideHelper.displayWithRoundCornerShape(getContext(), galleryDisplayMediaThumb,
                20, media.media_id, holder.mediaImage);
        // The name line is built from all users on the media, not only the two shown as avatars.
        holder.nameText.setText(OrgCache.THIS.getBehaviorChildStringBuilder((ArrayList) media.users));
        // With a known creator the date comes from the notification and is followed by the
        // creator's name; otherwise the date comes from the media's own created_at alone.
        User user = getData().users.get(media.created_by);
        if (user != null) {
            try {
                holder.datetimeText.setText(getString(R.string.notification_date_and_school_name,
                        DateTimeUtils.getNotificationDateDuration(getNotification(position).created_at, 5),
                        user.getName()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                holder.datetimeText.setText(DateTimeUtils.getNotificationDateDuration(media.created_at, 5));
            } catch (ParseException ignored) {
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus eventBus = EventBus.getDefault();
                // The bulk id is captured from the first media item at bind time, so the message
                // carries the data bound to this row.
                eventBus.post(new EventMessage<>("notification.gallery.detail.activity", media.bulk_id));
            }
        });
    }

    @Override
    List<Media> getTarget(int position) {
        // Unlike the other handlers, the source id is used unparsed as the key into the gallery
        // map.
        return getData().galleries.get(getData().notifications.get(position).source.source_id);
    }

    @Override
    void handleContent(HashMap<String, AbsNotificationActionContentHandler<NotificationViewHolder.Behavior, List<Media>>> contentMap) {

    }
}
