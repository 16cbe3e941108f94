/*
 * Binds a list of Tag items into a quick adapter, writing each tag's name into the gallery_tv_tag
 * text view of the row layout passed to the constructor.
 */
package com.altavio.modules.view.common.gallery.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.pojo.Tag;

import java.util.List;

public class GalleryTagAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {

    public GalleryTagAdapter(int layoutResId, List<Tag> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Tag item) {
        helper.setText(R.id.gallery_tv_tag, item.getName());
    }
}
