/*
 * Opens a full-screen gallery for one note's media when a preview in the story feed is tapped. On
 * click it picks the note by its data position and builds a Gallery from that note's media, the
 * story's tags and the story's media extras for those ids. It stores the gallery in the shared
 * media cache and starts the gallery activity at the tapped media index, with tag, rating and
 * share controls turned off.
 */
package com.altavio.modules.view.parent.story.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment;

import java.util.HashMap;
import java.util.Map;

public class StoryMediaPreviewClickListener implements View.OnClickListener {
    /**
     * Index of the note within the story's behaviors list.
     */
    private int mDataPosition;
    private Story mSource;
    /**
     * Index of the tapped media inside that note, sent as the gallery's start position.
     */
    private int mPosition;

    public StoryMediaPreviewClickListener(final int position, final int dataPosition, Story source) {
        this.mPosition = position;
        this.mDataPosition = dataPosition;
        this.mSource = source;
    }

    @Override
    public void onClick(View v) {
        // With no notes there is nothing to preview, so the tap is ignored.
        if (null == mSource.behaviors || mSource.behaviors.isEmpty()) {
            return;
        }
        // mDataPosition must lie within the list; an index past its end makes get throw.
        Note note = mSource.behaviors.get(mDataPosition);

        GalleryDetailFragment.GalleryDetailExtras extras = new GalleryDetailFragment.GalleryDetailExtras();
        extras.showTags = false;
        extras.showRating = false;
        extras.showShare = false;

        Gallery gallery = new Gallery();
        gallery.galleries = note.medias;
        gallery.tags = mSource.tags;
        // Only media ids present in the story's media map are copied, so media without extras get
        // no entry.
        Map<String, MediaExtra> galleryMediaExtras = new HashMap<>();
        for (Media media : note.medias) {
            if (mSource.medias.containsKey(media.media_id)) {
                galleryMediaExtras.put(media.media_id, mSource.medias.get(media.media_id));
            }
        }
        gallery.medias = galleryMediaExtras;

        Context context = v.getContext();
        Intent intent = new Intent(context, GalleryShowActivity.class);
        intent.putExtra("position", this.mPosition);
        // The gallery reaches the activity through the cache, not the intent. It is saved before
        // startActivity, and the intent carries only the position, the indicator flag and the
        // extras.
        MediaCache.THIS.saveGallery(gallery);
        intent.putExtra("show_indicator", true);
        intent.putExtra("extras", extras);
        context.startActivity(intent);
    }
}
