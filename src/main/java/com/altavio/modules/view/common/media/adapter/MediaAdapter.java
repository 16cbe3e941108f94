/*
 * Adapts a list of selected MediaBean items into thumbnail cells, with an optional extra "add"
 * cell at the end. getCount adds one slot for that cell, and getView draws the last position as
 * the add tile whenever the flag is set. Clicks go to the MediaListener: the add tile calls
 * onCreateMedia, a thumbnail calls onPreview, and delete first removes the item from
 * MediaSelectorCache and then calls onDelete.
 */
package com.altavio.modules.view.common.media.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.cache.MediaSelectorCache;
import com.altavio.utils.GlideHelper;
import com.altavio.views.SquareImageView;
import com.altavio.views.ViewHolder;

import java.util.List;

public class MediaAdapter extends BaseArrayAdapter<MediaBean> {

    private MediaListener mMediaListener;

    /**
     * Width-to-height ratio handed to each SquareImageView on every bind. It defaults to 1.
     */
    private float mRatio;

    private boolean mShowAddButton;

    public MediaAdapter(Context context, List<MediaBean> items) {

        super(context, items);

        mRatio = 1;
        mShowAddButton = true;
    }

    public void setShowAddButton(boolean showAddButton) {

        mShowAddButton = showAddButton;
    }

    public void setMediaListener(MediaListener listener) {

        mMediaListener = listener;
    }

    public void setRatio(float ratio) {

        mRatio = ratio;
    }

    @Override
    public int getCount() {
        // With 3 items and the add cell shown, the count is 4: positions 0 to 2 are items and 3 is
        // the add tile.
        return mShowAddButton ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Rows are reused when possible. A new row is inflated with no parent.
            convertView = getInflater().inflate(R.layout.media_view_adatper, null);
        }
        SquareImageView imageView = ViewHolder.get(convertView, R.id.media_iv_image);
        ImageView coverView      = ViewHolder.get(convertView, R.id.media_iv_cover);
        ImageView deleteView     = ViewHolder.get(convertView, R.id.media_iv_delete);
        ImageView videoIconView  = ViewHolder.get(convertView, R.id.media_iv_video_icon);

        // Applied on every bind because a reused row may carry an older ratio.
        imageView.setRatio(mRatio);

        // Both branches set the visibility of all four views, so a recycled row never keeps the
        // state of a different cell type.
        if (mShowAddButton && position == getCount() - 1) {

            imageView.setVisibility(View.INVISIBLE);
            deleteView.setVisibility(View.GONE);
            videoIconView.setVisibility(View.GONE);

            coverView.setVisibility(View.VISIBLE);
            coverView.setBackgroundResource(R.drawable.shape_media_add_bg);
            coverView.setImageResource(R.mipmap.icon_media_add);
            coverView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mMediaListener != null) {
                        mMediaListener.onCreateMedia();
                    }
                }
            });
        } else {

            imageView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.GONE);

            // Reached only for positions below the item count, so getItem stays inside the list.
            final MediaBean item = getItem(position);
            GlideHelper.displayWithUrl(getContext(), item.thumbnailUrl, imageView);
            // The video icon is shown only when the type equals "video"; any other or null type
            // hides it.
            videoIconView.setVisibility("video".equals(item.type) ? View.VISIBLE : View.GONE);
            deleteView.setVisibility(View.VISIBLE);

            // New listeners are made on every bind so they capture this row's current position and
            // item.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mMediaListener != null) {
                        mMediaListener.onPreview(position);
                    }
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMediaListener != null) {
                        // The cache removal happens only when a listener is set, and it runs
                        // before onDelete, so the listener sees the cache already updated. The
                        // adapter's own list is not changed here.
                        MediaSelectorCache.INSTANCE.remove(item);
                        mMediaListener.onDelete(position, item);
                    }
                }
            });
        }
        return convertView;
    }

    public interface MediaListener {
        // 点击addMedia
        void onCreateMedia();

        // 点击删除
        void onDelete(int position, MediaBean media);

        // 点击预览
        void onPreview(int position);
    }
}
