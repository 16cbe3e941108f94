/*
 * Renders gallery media as square thumbnails in a multi-type quick adapter, with a cover overlay
 * for video items. Only view type 0 has a layout and binding; convert casts each such item to
 * Media and loads its thumbnail through GlideHelper.
 */
package com.altavio.modules.view.common.gallery.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.R;
import com.altavio.modules.pojo.media.Media;
import com.altavio.utils.GlideHelper;
import com.altavio.views.SquareImageView;

import java.util.List;

public class GalleryListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public GalleryListAdapter(List data) {
        super(data);
        addItemType(0, R.layout.gallery_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                // Any item reported as type 0 must be a Media, or this cast throws
                // ClassCastException.
                Media photo = (Media) item;
                Context context = helper.itemView.getContext();

                final SquareImageView itemPhoto = helper.getView(R.id.gallery_photo);
                final ImageView videoCover = helper.getView(R.id.gallery_video_cover);

                itemPhoto.setRatio(1.0f);
                // Calling equals on the literal means a null media_type hides the overlay instead
                // of throwing.
                videoCover.setVisibility("video".equals(photo.media_type) ? View.VISIBLE : View.GONE);
                GlideHelper.displayWithUrlToFile(context, photo.getItemThumbnailUrl(), photo.media_id, itemPhoto);
            default:
                break;
        }
    }

}
