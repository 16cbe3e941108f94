/*
 * Grid adapter for media thumbnails whose requested size depends on how many items are shown, and
 * whose ninth cell can carry a "+N" overlay for media beyond nine. mMediaCount is a total supplied
 * by the caller, separate from the size of the displayed list. Clicks are reported by layout
 * position to an optional listener.
 */
package com.altavio.modules.view.teacher.feed.adapter;

import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.pojo.media.Media;
import com.altavio.views.MediaThumbView;

import java.util.List;

public class GridImageAdapter extends BaseQuickAdapter<Media, BaseViewHolder> {
    /**
     * Total media count, which can exceed the displayed list; it is only compared with 9 to drive
     * the overlay.
     */
    private int mMediaCount;

    public GridImageAdapter(@Nullable List<Media> data, int photoCount) {
        super(data);
        mMediaCount = photoCount;
        mLayoutResId = R.layout.media_grid_image_layout;
    }

    public void setMediaCount(int mediaCount) {
        mMediaCount = mediaCount;
    }

    public interface OnImageClick {
        void onImageClick(int position);
    }

    private OnImageClick mClickListener;

    public void setOnImageClickListener(OnImageClick listener) {
        this.mClickListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, Media media) {
        final int position = baseViewHolder.getLayoutPosition();
        MediaThumbView mediaThumbView = (MediaThumbView) baseViewHolder.getView(R.id.media_image);
        ImageView mediaCover = (ImageView) baseViewHolder.getView(R.id.media_cover);
        TextView mediaCountTextView = (TextView) baseViewHolder.getView(R.id.media_count);

        mediaThumbView.setRatio(1.0f);
        // The displayed list size, not mMediaCount, picks the size passed to setMedia: 1 item
        // gives 900, 2 or 4 give 540, and 3 or 5 and more give 270.
        int mediaCount = getData().size();
        if (mediaCount == 1) { // 1 张图片
            mediaThumbView.setMedia(media, 900);
        } else if (mediaCount == 2) { // 2 张图片
            mediaThumbView.setMedia(media, 540);
        } else if (mediaCount == 4) { // 4 张图片
            mediaThumbView.setMedia(media, 540);
        } else { // 三张以上图片
            mediaThumbView.setMedia(media, 270);
        }

        // Position 8 is the ninth cell. With mMediaCount 12 it shows "+3"; with 9 or fewer no cell
        // shows the overlay.
        if (position == 8 && mMediaCount > 9) {
            mediaCover.setVisibility(View.VISIBLE);
            mediaCountTextView.setVisibility(View.VISIBLE);
            mediaCountTextView.setText(String.format("+%d", (mMediaCount - 9)));
        } else {
            // Hidden explicitly so a recycled holder that once showed the overlay does not keep
            // it.
            mediaCover.setVisibility(View.GONE);
            mediaCountTextView.setVisibility(View.GONE);
        }

        mediaThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // Reads the layout position at click time instead of the captured position, so
                    // the index stays right if the item moved after binding.
                    mClickListener.onImageClick(baseViewHolder.getLayoutPosition());
                }
            }
        });
    }
}
