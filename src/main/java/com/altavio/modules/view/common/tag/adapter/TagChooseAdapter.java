/*
 * Shows each TagView's text in a recycled search-result row; a row whose tag is null or has empty
 * text is left with whatever text the reused view already held.
 */
package com.altavio.modules.view.common.tag.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.utils.StringUtils;
import com.altavio.views.ViewHolder;
import com.altavio.views.tagview.TagView;

import java.util.ArrayList;
import java.util.List;

public class TagChooseAdapter extends BaseArrayAdapter<TagView> {
    private List<TagView> mCheckedList = new ArrayList<>();

    public TagChooseAdapter(Context context, List<TagView> tagViews) {
        super(context, tagViews);
        mCheckedList = tagViews;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout params declared on the row's root are
            // ignored.
            convertView = getInflater().inflate(R.layout.tag_search_item, null);
        }

        TagView tagView = getItem(position);
        TextView tvTagName = ViewHolder.get(convertView,R.id.tv_tag_name);
        // When this is skipped on a recycled row, that row keeps the previous tag's name.
        if (tagView != null && StringUtils.isNotEmpty(tagView.getText())) {
            tvTagName.setText(tagView.getText());
        }
        return convertView;
    }
}
