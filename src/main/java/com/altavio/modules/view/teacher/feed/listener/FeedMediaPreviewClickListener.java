/*
 * Opens the gallery viewer for one feed record's media when clicked. It builds a Gallery from the
 * record's media list and the feed's tags, and copies in only those feed media extras whose ids
 * appear in that record. It then stores the gallery in MediaCache and starts GalleryShowActivity
 * at the given position, with tags, rating and sharing switched off.
 */
package com.altavio.modules.view.teacher.feed.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.feed.Feed;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment;

import java.util.HashMap;
import java.util.Map;

public class FeedMediaPreviewClickListener implements View.OnClickListener {

    /**
     * Sent to the viewer as "position". It is separate from mDataPosition, which selects the
     * record in mSource.records.
     */
    private int mPosition;
    private Feed mSource;
    private int mDataPosition;

    public FeedMediaPreviewClickListener(int position, int dataPosition, Feed source) {
        mPosition = position;
        mDataPosition = dataPosition;
        mSource = source;
    }

    @Override
    public void onClick(View v) {
        FeedRecord feedRecord = mSource.records.get(mDataPosition);
        GalleryDetailFragment.GalleryDetailExtras extras = new GalleryDetailFragment.GalleryDetailExtras();
        extras.showTags = false;
        extras.showRating = false;
        extras.showShare = false;

        Gallery gallery = new Gallery();
        gallery.galleries = feedRecord.data.medias;
        gallery.tags = mSource.tags;

        Map<String, MediaExtra> medias = new HashMap<>();
        for (Media media : feedRecord.data.medias) {
            // Ids with no entry in the feed's map are skipped, so the gallery's map can hold fewer
            // entries than its media list.
            if (mSource.medias.containsKey(media.media_id)) {
                medias.put(media.media_id, mSource.medias.get(media.media_id));
            }
        }
        gallery.medias = medias;
        Context context = v.getContext();
        Intent intent = new Intent(context, GalleryShowActivity.class);
        intent.putExtra("position", mPosition);
        // The gallery reaches the viewer through MediaCache rather than the intent, and it is
        // saved before the activity is started.
        MediaCache.THIS.saveGallery(gallery);
        intent.putExtra("show_indicator", true);
        intent.putExtra("extras", extras);
        context.startActivity(intent);
    }
}
