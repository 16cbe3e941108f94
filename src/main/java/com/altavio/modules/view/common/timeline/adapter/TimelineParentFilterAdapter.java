/*
 * Lists filter labels and shows a check mark on the row whose key matches the current filter type.
 * setCurrentFilterType does not refresh the list itself; the mark changes when rows are next
 * drawn.
 */
package com.altavio.modules.view.common.timeline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.constant.C;
import com.altavio.utils.StringUtils;
import com.altavio.views.ViewHolder;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class TimelineParentFilterAdapter extends BaseArrayAdapter<String> {

    private String mCurrentFilterType;

    public TimelineParentFilterAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    public void setCurrentFilterType(String type) {
        this.mCurrentFilterType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.timeline_item_filter_item_layout, null);
        }

        String filterText = getItem(position);

        ImageView ivChoosed = ViewHolder.get (convertView, R.id.iv_choosed);
        AutofitTextView tvFilterType = ViewHolder.get (convertView, R.id.timeline_filter);
        tvFilterType.setText(filterText);
        // Labels must follow the order of C.StoryFilterType.KEY_ARRAY, since row i is marked when
        // the current type equals key i. A null or empty type marks no row, and a label list
        // longer than KEY_ARRAY fails on get.
        boolean choosedFilter = StringUtils.isNotEmpty(mCurrentFilterType) && mCurrentFilterType.equals(C.StoryFilterType.KEY_ARRAY.get(position));
        ivChoosed.setVisibility(choosedFilter? View.VISIBLE : View.GONE);

        return convertView;
    }
}
