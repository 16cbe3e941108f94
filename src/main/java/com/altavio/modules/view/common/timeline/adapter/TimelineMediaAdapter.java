/*
 * Shows a grid of timeline media thumbnails. The thumbnail size depends on how many items the
 * adapter holds. The ninth cell gets a "+N" overlay when the separately supplied total media count
 * exceeds nine. A tap on a thumbnail reports the holder's current layout position to the
 * OnMediaClick listener, if one is set.
 */
package com.altavio.modules.view.common.timeline.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.pojo.media.Media;
import com.altavio.views.TimelineMediaThumbView;

import java.util.List;

public class TimelineMediaAdapter extends BaseQuickAdapter<Media, BaseViewHolder> {

    private OnMediaClick mClickListener;

    /**
     * The total number of media, which can be larger than the number of items shown; it is used
     * only for the overflow label.
     */
    private int mMediaCount;

    public TimelineMediaAdapter(List<Media> data, int count) {
        super(data);
        this.mMediaCount = count;
        mLayoutResId = R.layout.timeline_item_media_item_layout;
    }

    public void setMediaCount(int count){
        this.mMediaCount = count;
    }


    public void setOnImageClickListener(OnMediaClick listener) {
        this.mClickListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, Media media) {
        final int position = baseViewHolder.getLayoutPosition();
        TimelineMediaThumbView mediaThumb = baseViewHolder.getView(R.id.media_image);
        ImageView mediaCover = baseViewHolder.getView(R.id.media_cover);
        TextView mediaCountTextView = baseViewHolder.getView(R.id.media_count);

        // Thumbnails are always square.
        mediaThumb.setRatio(1.0f);
        // One item passes 900 to setMedia, two or four items pass 540, and any other count,
        // including 3 or 9, passes 270.
        int size = getData().size();
        if (size == 1) {
            mediaThumb.setMedia(media, 900);
        } else if (size == 2 || size == 4) {
            mediaThumb.setMedia(media, 540);
        } else {
            mediaThumb.setMedia(media, 270);
        }

        // Position 8 is the ninth cell; with mMediaCount 14 it shows "+5". Every other cell hides
        // the overlay so recycled cells do not keep it.
        if (position == 8 && mMediaCount > 9) {
            mediaCover.setVisibility(View.VISIBLE);
            mediaCountTextView.setVisibility(View.VISIBLE);
            mediaCountTextView.setText(String.format("+%d", mMediaCount - 9));
        } else {
            mediaCover.setVisibility(View.GONE);
            mediaCountTextView.setVisibility(View.GONE);
        }

        mediaThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimelineMediaAdapter.this.mClickListener != null) {
                    // The position is read again at click time rather than taken from the
                    // bind-time value, so it stays correct if items have moved since binding.
                    TimelineMediaAdapter.this.mClickListener.onMediaClick(baseViewHolder.getLayoutPosition());
                }
            }
        });
    }

    public interface OnMediaClick {
        void onMediaClick(int mediaPosition);
    }
}
